/*
 * Click listener that takes the given activity up to its declared parent through
 * NavUtils.navigateUpFromSameTask, finishing the current one.
 */
package no.dalletro.mobileticket.ui.util;

import android.app.Activity;
import android.support.v4.app.NavUtils;
import android.view.View;

class NavigateUpListener implements View.OnClickListener {
    private final Activity activity;

    NavigateUpListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NavUtils.navigateUpFromSameTask(activity);
    }
}
