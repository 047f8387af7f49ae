/*
 * Keeps navigation inside the WebView: each URL a page tries to open is loaded into the same view
 * and reported as handled.
 */
package no.dalletro.mobileticket.ui.phone;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InAppWebViewClient extends WebViewClient {

    final WebFragment webFragment;

    InAppWebViewClient(WebFragment webFragment) {
        super();
        this.webFragment = webFragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        view.loadUrl(url);
        return true;
    }
}
