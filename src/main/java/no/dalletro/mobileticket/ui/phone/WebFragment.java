/*
 * Shows a WebView whose page is loaded on each resume from the string returned by
 * AppConfig.getSessionToken. JavaScript is enabled, and InAppWebViewClient keeps link clicks
 * inside the view. The WebView is found in onCreateView, so setUpWebView can only run after that.
 */
package no.dalletro.mobileticket.ui.phone;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.konkurrenten.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends BaseFragment {

    private WebView           webView;
    private InAppWebViewClient webViewClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, null);
        webView = (WebView) rootView.findViewById(R.id.webview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each call builds a new client, replacing the previous one, and then starts the load.
     */
    private void setUpWebView() {
        webViewClient = new InAppWebViewClient(this);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(AppConfig.getSessionToken());
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup runs here rather than once, so every return to the fragment reloads the page from
        // the start.
        setUpWebView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
