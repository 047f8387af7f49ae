/*
 * Smoothly scrolls a TimetableDialog's list, over 100 ms, until the given position sits at the
 * top. The dialog posts this to its list view.
 */
package no.dalletro.mobileticket.dialog;

class ScrollToPositionRunnable implements Runnable {
    final TimetableDialog dialog;
	ScrollToPositionRunnable(final TimetableDialog dialog, final int selection) {
		this.dialog = dialog;
		this.position = selection;
	}
	
	private final int position;
	@Override
	public void run() {
		
		this.dialog.listView.smoothScrollToPositionFromTop(position, 0, 100);
		
		
	}
}
