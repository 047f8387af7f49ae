/*
 * Profile tab holding two code sections, each hidden when the app configuration disables the
 * matching payment type; a click while offline shows an error and closes the activity.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.ToastHelper;

public final class OtherProfileFragment extends
        BaseFragment implements
        android.view.View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.inflater = inflater;
        this.context = this.getActivity();

        View result = inflater.inflate(R.layout.fragment_userprofile_other, container, false);

        // The discount-code layout is held as smsPayment and is hidden when SMS payment is
        // disabled; the other code layout follows the card payment setting.
        LinearLayout smsPayment = (LinearLayout) result.findViewById(R.id.LinearLayout_DiscountCode);
        LinearLayout cardPayment = (LinearLayout) result.findViewById(R.id.LinearLayout_EurobonusCode);

        if(AppConfig.isSmsPaymentDisabled())
        	smsPayment.setVisibility(View.GONE);

        if(AppConfig.isCardPaymentDisabled())
        	cardPayment.setVisibility(View.GONE);

        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the offline case acts: a toast reports the failed connection and the hosting
        // activity finishes. When connected a click does nothing.
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastHelper.showToast(getActivity(), getString(R.string.header_title_error), getString(R.string.connection_failed), null);
            getActivity().finish();
        }
    }
}
