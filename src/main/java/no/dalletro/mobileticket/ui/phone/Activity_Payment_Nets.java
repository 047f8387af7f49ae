package no.dalletro.mobileticket.ui.phone;

/**
 * Registers a payment card on the Nets page; works as the PayEx activity with the Nets web view
 * client.
 */
public class Activity_Payment_Nets extends Activity_Payment_Payex {

    @Override
    void setupWebView() {
        webView.setWebViewClient(new NetsWebViewClient(this));
    }

    @Override
    void loadPaymentPage(String url) {
        runOnUiThread(new NetsLoadUrlTask(this, false, url, null));
    }
}
