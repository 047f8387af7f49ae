/*
 * Runnable that toggles the soft keyboard for the given activity; being a toggle, it hides the
 * keyboard if it is already open.
 */
package no.dalletro.mobileticket.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    private final Activity activity;

    ShowKeyboardRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
