package no.dalletro.mobileticket.ui.phone;

import android.util.Base64;

/**
 * Configures the WebView and starts the PayEx page. It must run on the UI thread.
 */
class PayexLoadUrlTask implements Runnable {
    private final String url;
    private final String html;
    final Activity_Payment_Payex activity;
    private final boolean usePost;

    PayexLoadUrlTask(Activity_Payment_Payex activityPayment, boolean usePost,
            String url, String html) {
        this.activity = activityPayment;
        this.usePost = usePost;
        this.url = url;
        this.html = html;
    }

    @Override
    public void run() {
        // Debug builds clear the cache, including disk files, before loading.
        if (Activity_Payment_Payex.debug) {
            this.activity.webView.clearCache(true);
        }
        this.activity.webView.getSettings().setJavaScriptEnabled(true);
        this.activity.webView.getSettings()
                .setJavaScriptCanOpenWindowsAutomatically(true);
        this.activity.webView.getSettings().setSupportZoom(false);
        this.activity.webView.getSettings().setBuiltInZoomControls(true);

        // usePost selects the given HTML, loaded inline, instead of the url. No HTTP POST is made
        // here. The HTML goes in base64, so a '#' or '%' in it is read as itself.
        if (!usePost) {
            this.activity.webView.loadUrl(url);
        } else {
            this.activity.webView.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
    }
}
