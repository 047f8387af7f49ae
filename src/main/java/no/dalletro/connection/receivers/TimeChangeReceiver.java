/*
 * Shows a toast and closes the ticket screen when the device clock or time zone changes.
 * timeFilter is built once per process for registration; it also matches the minute tick, which
 * onReceive ignores.
 */
package no.dalletro.connection.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Ticket;
import no.dalletro.util.ToastHelper;

public class TimeChangeReceiver extends BroadcastReceiver {

  public static IntentFilter timeFilter = new IntentFilter();

  static {
    timeFilter.addAction(Intent.ACTION_TIME_TICK);
    timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // The receiver acts only when its context is an Activity_Ticket, which holds when that
    // activity registered it; with any other context, or for a tick, nothing happens.
    if ((action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED))
        && (context instanceof Activity_Ticket)) {
      ToastHelper.showToast(context, context.getString(R.string.app_name) + " - " + context.getString(R.string.time), context.getString(R.string.error_now_allowed_to_change_time), null);
      ((Activity_Ticket) context).finish();
    }
  }
}
