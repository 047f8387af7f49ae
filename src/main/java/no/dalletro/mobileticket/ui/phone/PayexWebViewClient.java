package no.dalletro.mobileticket.ui.phone;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.konkurrenten.R;

/**
 * Drives the PayEx payment page and catches navigation back to the app's API.
 */
class PayexWebViewClient extends WebViewClient {
    final Activity_Payment_Payex activity;

    PayexWebViewClient(Activity_Payment_Payex activityPayment) {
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

        // Overwritten at every page start, so it reflects the most recent load.
        activity.certificate = activity.webView.getCertificate();

        // A load that reaches the API base URL without passing through shouldOverrideUrlLoading is
        // still handed to the activity here.
        if (url.contains(ApiUrls.baseUrl)) {
            this.shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Once the callback is handled, the page stays hidden. The flag is never reset in this
        // class.
        if (!activity.callbackHandled) {
            activity.progressView.setVisibility(View.GONE);
            activity.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;

        // Matches the base URL anywhere in the address, not only as a prefix.
        if (url.contains(ApiUrls.baseUrl)) {
            // Hand the callback url to the activity and stop loading it
            activity.handleCallbackUrl(url, 1);
            activity.callbackHandled = true;
            result = activity.callbackHandled;
        }

        return result;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Never continue past a certificate error
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse result;

        if (AppLog.logEnabled) {
            result = super.shouldInterceptRequest(view, url);
        } else if (url.contains("https://")) {
            result = super.shouldInterceptRequest(view, url);
        } else if (url.contains("payex.com")) {
            result = super.shouldInterceptRequest(view, url);
        } else {
            // Build JS response containing a not implemented message
            result = this.buildNotImplementedResponse();
        }

        return result;
    }

    private WebResourceResponse buildNotImplementedResponse() {
        // The body is a script that raises an alert naming the support email.
        return buildResponse(new ByteArrayInputStream((
                "alert('!NOT IMPLEMENTED! Contact: " + activity.getString(R.string.support_email) + "')")
                .getBytes(StandardCharsets.UTF_8)));
    }

    private WebResourceResponse buildResponse(InputStream data) {
        return new WebResourceResponse("text/css", "UTF-8", data);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        // Any load error ends the payment with result code 20486.
        activity.setResult(20486);
        activity.finish();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
