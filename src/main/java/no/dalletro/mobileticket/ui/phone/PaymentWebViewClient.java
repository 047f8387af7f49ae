/*
 * Shows the hosting activity's indeterminate progress indicator while a page loads and hides it
 * when loading ends.
 */
package no.dalletro.mobileticket.ui.phone;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import no.dalletro.mobileticket.BaseActivity;

/**
 * The fragment must be attached to a BaseActivity when these callbacks fire, since each one casts
 * getActivity() to it.
 */
class PaymentWebViewClient extends WebViewClient {
	final PaymentWebFragment fragment;

	PaymentWebViewClient(PaymentWebFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning super's result lets the WebView load each link itself.
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		((BaseActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		((BaseActivity) fragment.getActivity()).setSupportProgressBarIndeterminate(true);
		((BaseActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
		super.onPageStarted(view, url, favicon);
	}
}
