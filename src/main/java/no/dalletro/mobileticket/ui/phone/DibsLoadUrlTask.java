/*
 * Sets up the payment activity's WebView and starts the page load as a POST, with the given body
 * or with none.
 */
package no.dalletro.mobileticket.ui.phone;

import android.annotation.SuppressLint;

class DibsLoadUrlTask implements Runnable {
    private final String url;
    private final String postData;
    final Activity_Payment_Dibs activity;
    private final boolean usePost;

    DibsLoadUrlTask(Activity_Payment_Dibs activityPayment, boolean usePost,
            String url, String postData) {
        this.activity = activityPayment;
        this.usePost = usePost;
        this.url = url;
        this.postData = postData;
    }

    /**
     * Settings are applied before the load so the first page already runs with JavaScript on; in
     * debug mode the cache is emptied first, disk files included.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run() {
        if (Activity_Payment_Dibs.debug) {
            this.activity.webView.clearCache(true);
        }
        this.activity.webView.getSettings().setJavaScriptEnabled(true);
        this.activity.webView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        this.activity.webView.getSettings().setSupportZoom(false);
        this.activity.webView.getSettings().setBuiltInZoomControls(true);

        if (!usePost) {
            this.activity.webView.postUrl(url, null);
        } else {
            // getBytes() with no argument encodes the post body in the platform default charset.
            this.activity.webView
                    .postUrl(url, postData.getBytes());
        }
    }
}
