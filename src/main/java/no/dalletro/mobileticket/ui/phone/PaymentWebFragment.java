/*
 * Shows the configured route URL in a WebView whose load events toggle the activity's progress
 * indicator through PaymentWebViewClient.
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
public class PaymentWebFragment extends BaseFragment {
	private WebView webView;
	private PaymentWebViewClient client;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_webview, null);
		webView = (WebView) layout.findViewById(R.id.webview);
		// The client is created once per view here and is attached again on each loadPage.
		client = new PaymentWebViewClient(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void loadPage() {
		webView.loadUrl(AppConfig.getRouteUrl());
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// loadPage runs on every resume, so the route page is fetched again each time the fragment
		// comes back to the foreground, not just once after creation.
		loadPage();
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
