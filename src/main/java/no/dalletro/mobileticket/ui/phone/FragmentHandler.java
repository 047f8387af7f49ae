/*
 * Runs the loading-prices progress dialog for BusStopFragment on this handler's thread: message 1
 * shows it with the fragment as owner and message 0 dismisses it; other codes are ignored.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.Handler;
import android.os.Message;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;

class FragmentHandler extends Handler {
    final BusStopFragment fragment;

    FragmentHandler(BusStopFragment busStopFragment) {
        super();
        fragment = busStopFragment;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            ProgressDialogs.dismissProgressDialog();
        } else if (message.what == 1) {
            ProgressDialogs.showProgressDialog(fragment.getActivity(), fragment, 0, fragment.getString(R.string.please_wait), fragment.getString(R.string.loading_prices), true);
        }
    }
}
