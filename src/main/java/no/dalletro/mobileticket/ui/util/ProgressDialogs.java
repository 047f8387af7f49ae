/*
 * Static helpers: one app-wide progress dialog, a delayed soft keyboard toggle, and a custom logo
 * action bar with or without an up button. Only the most recently shown progress dialog is
 * tracked, so dismissProgressDialog closes that one and an earlier one still showing stays open.
 */
package no.dalletro.mobileticket.ui.util;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.actionbarsherlock.app.ActionBar;

import no.dalletro.mobileticket.dialog.ProgressDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;

public class ProgressDialogs {

    public static DialogFragment progressDialog;

    public static void showProgressDialog(FragmentActivity activity, Fragment fragment, int requestCode, String title, String body, boolean cancelable) {
        progressDialog = ProgressDialogFragment.newInstance(title, body, true);
        // Activity_Main passes a null fragment, leaving the dialog without a target.
        progressDialog.setTargetFragment(fragment, requestCode);
        progressDialog.setCancelable(cancelable);
        progressDialog.show(activity.getSupportFragmentManager(), "progress");
    }

    public static void dismissProgressDialog() {
        try {
            // Any exception is swallowed, for example when no dialog has been shown yet and the
            // field is null.
            progressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    public static void showKeyboardDelayed(Activity activity, int delay) {
        // new Handler() binds to the calling thread's looper, so the caller needs a looper thread
        // such as the main thread; delay is in milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new ShowKeyboardRunnable(activity), delay);
    }

    public static ActionBar setupActionBar(Activity activity, ActionBar actionBar, boolean isNavigationEnabled) {
        View customView;

        if (isNavigationEnabled) {
            customView = activity.getLayoutInflater().inflate(R.layout.actionbar_main_logo_up, null);
            ImageButton upButton = (ImageButton) customView.findViewById(R.id.actionbar_up);
            upButton.setOnClickListener(new NavigateUpListener(activity));
        } else {
            customView = activity.getLayoutInflater().inflate(R.layout.actionbar_main_logo, null);
        }

        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // setDisplayOptions replaces all display flags with DISPLAY_SHOW_CUSTOM alone, so only the
        // custom view is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        return actionBar;
    }
}
