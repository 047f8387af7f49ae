package no.dalletro.mobileticket.ui.phone;

import no.dalletro.mobileticket.config.PaymentResultParser;

/**
 * Registers a payment card on the DIBS page. The page leads to the callback page, whose status
 * text the web view client hands to the HTMLOUT bridge.
 */
public class Activity_Payment_Dibs extends Activity_Payment_Payex {

    @Override
    void setupWebView() {
        webView.setWebViewClient(new DibsWebViewClient(this));
        webView.addJavascriptInterface(new DibsJsBridge(this), "HTMLOUT");
    }

    @Override
    void loadPaymentPage(String url) {
        runOnUiThread(new DibsLoadUrlTask(this, false, url, null));
    }

    void handleCallbackResponse(String html) {
        setResult(PaymentResultParser.parsePaymentResult(html));
        finish();
    }
}
