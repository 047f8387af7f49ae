package no.dalletro.mobileticket.ui.phone;

import android.net.Uri;
import android.net.http.SslCertificate;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebView;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.config.PaymentStatusParser;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.rest.HttpMethod;
import no.dalletro.mobileticket.rest.RestLoader;
import no.dalletro.mobileticket.rest.RestResponse;
import no.dalletro.util.StringUtils;

/**
 * Registers a payment card on the PayEx page. The card URL gives the page to show; the page
 * leads back to a URL under the API base, which is fetched here and mapped to the result codes
 * 20481 (registered), 20482 (not accepted), 20483 (cancelled), 20484 (server error) and
 * 20485 (denied). Load errors of the page end with 20486.
 */
public class Activity_Payment_Payex extends BaseActivity implements LoaderManager.LoaderCallbacks<RestResponse> {
    static boolean debug = AppConfig.isDebugMode();
    WebView webView;
    View progressView;
    SslCertificate certificate;
    boolean callbackHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        webView = (WebView) findViewById(R.id.webview);
        progressView = findViewById(R.id.progress_payment);
        setupWebView();

        // Loader 0 asks the card URL for the payment page
        getSupportLoaderManager().initLoader(0, null, this);
    }

    void setupWebView() {
        webView.setWebViewClient(new PayexWebViewClient(this));
    }

    void loadPaymentPage(String url) {
        runOnUiThread(new PayexLoadUrlTask(this, false, url, null));
    }

    /**
     * Fetches the callback url the page led to with the given loader id.
     */
    void handleCallbackUrl(String url, int loaderId) {
        Bundle args = new Bundle();
        args.putString("url", url);
        getSupportLoaderManager().restartLoader(loaderId, args, this);
    }

    @Override
    public Loader<RestResponse> onCreateLoader(int id, Bundle args) {
        Bundle credentials = new Bundle();
        credentials.putString("no.dalletro.mobileticket.extras.userName", preferences.getUsername());
        credentials.putString("no.dalletro.mobileticket.extras.userPwd", preferences.getPassword());

        if (id == 0) {
            return new RestLoader(this, HttpMethod.POST, Uri.parse(ApiUrls.cardJsonUrl), credentials);
        }
        return new RestLoader(this, HttpMethod.GET, Uri.parse(args.getString("url")), credentials);
    }

    @Override
    public void onLoadFinished(Loader<RestResponse> loader, RestResponse response) {
        if (response.statusCode == 200 && !StringUtils.isEmpty(response.target)) {
            loadPaymentPage(response.target);
        } else {
            setResult(toResultCode(response));
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<RestResponse> loader) {
    }

    /**
     * 202 carries the payment status, 405 means the card registration was denied, anything else
     * is a server error.
     */
    static int toResultCode(RestResponse response) {
        switch (response.statusCode) {
            case 202:
                return PaymentStatusParser.parsePaymentStatus(response.message);
            case 405:
                return 20485;
            default:
                return 20484;
        }
    }
}
