/*
 * Polls for vehicle positions: each run asks the map activity for vehicles unless a request of
 * that type is already in savedRequests, then reposts itself.
 */
package no.dalletro.mobileticket.ui.phone;

import com.foxykeep.datadroid.requestmanager.Request;

class BusRefreshRunnable implements Runnable {
	final Activity_Map owner;

	BusRefreshRunnable(Activity_Map activityMap) {
		owner = activityMap;
	}

	@Override
	public void run() {
		// Only request vehicles when no such request (type 17) is pending
		boolean pending = false;
		for (Request r : owner.savedRequests) {
			if (17 == r.getRequestType()) {
				pending = true;
				break;
			}
		}
		if (!pending)
			owner.requestVehicles();
		// Reposted after 10000 ms on every run, skipped or not, so polling keeps a fixed pace
		// while a slow request is still outstanding.
		owner.handler.postDelayed(this, 10000);
	}
}
