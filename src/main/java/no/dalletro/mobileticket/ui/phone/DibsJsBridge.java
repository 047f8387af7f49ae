/*
 * Passes HTML text from page JavaScript to the payment activity.
 */
package no.dalletro.mobileticket.ui.phone;

import android.webkit.JavascriptInterface;

class DibsJsBridge {
    final Activity_Payment_Dibs activity;

    DibsJsBridge(Activity_Payment_Dibs activityPayment) {
        this.activity = activityPayment;
    }

    /**
     * The annotation exposes this method to page scripts; WebView calls it on a background thread,
     * not the UI thread.
     */
    @JavascriptInterface
    @SuppressWarnings("unused")
    public void processHTML(final String html) {
        this.activity.handleCallbackResponse(html);
    }
}
