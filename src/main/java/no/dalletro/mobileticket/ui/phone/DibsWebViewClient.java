/*
 * Tracks page loads in the card payment WebView: while a page loads the view is hidden behind the
 * progress view, on the callback page the first pre element's contents are sent to
 * window.HTMLOUT.processHTML, and any load error ends the activity.
 */
package no.dalletro.mobileticket.ui.phone;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DibsWebViewClient extends WebViewClient {
    final Activity_Payment_Dibs activity;

    DibsWebViewClient(Activity_Payment_Dibs activityPayment) {
        super();
        this.activity = activityPayment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Hide the WebView while loading and show the progress bar
        // instead
        activity.progressView.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.INVISIBLE);

        // The activity's certificate field is overwritten at every page start.
        activity.certificate = activity.webView.getCertificate();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // On the callback page the progress view stays visible and the WebView leaves the layout,
        // so the raw response is never shown while the script reads it.
        if (!url.contains("api/card/callback")) {
            activity.progressView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
        } else {
            activity.webView.setVisibility(View.GONE);
            activity.webView.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('pre')[0].innerHTML);");
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // setResult comes before finish so the caller receives code 20486.
        activity.setResult(20486);
        activity.finish();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
