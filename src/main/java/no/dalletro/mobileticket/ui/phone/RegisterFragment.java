/*
 * Collects an email address and acceptance of the terms, then sends a registration request and
 * reports the outcome. The host activity must implement RegisterCallbacks, which onAttach checks,
 * and it receives showPage(2) after a successful response. Views are cached in findViews from
 * onCreateView, and listeners are wired in onActivityCreated; typing in the email field enables or
 * disables the register button. attemptRegistration validates the input, swaps the form for the
 * status view and calls requestRegistration through BaseFragment's dataManager. onRequestFinished
 * and onRequestFailed swap the form back.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.apache.http.HttpStatus;

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.StringUtils;
import no.dalletro.util.ToastHelper;

public class RegisterFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener {

    private static final String TAG = RegisterFragment.class.getSimpleName();

    // Views
    private View rootView;

    private TextView productCategoryHeader;
    private LinearLayout registerForm;
    private LinearLayout registerStatusLayout;
    private EditText emailField;
    private TextView registerStatusMessage;
    private Button registerButton;
    private Button eulaButton;
    private CheckBox termsCheckBox;

    // Data
    private String email;

    private RegisterCallbacks callbacks;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // Casting here fails at attach time with a message naming this fragment, rather than
            // later when callbacks is used in onRequestFinished.
            callbacks = (RegisterCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent activity must implement "
                    + TAG + " fragment's callbacks.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_register, container,
                false);
        findViews(rootView);

        return rootView;
    }

    /**
     * Runs after onCreateView, so the views cached by findViews are non-null when listeners are
     * attached.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        registerButton.setOnClickListener(this);
        emailField.addTextChangedListener(this);

        eulaButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Caches views from the inflated fragment_register layout and appends to the header's existing
     * text.
     */
    public void findViews(View rootView) {

        registerStatusLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_register_status);
        registerStatusMessage = (TextView) rootView
                .findViewById(R.id.textView_register_status_message);
        registerForm = (LinearLayout) rootView.findViewById(R.id.register_form);
        emailField = (EditText) rootView.findViewById(R.id.editText_username);
        termsCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_terms);
        productCategoryHeader = (TextView) rootView
                .findViewById(R.id.textView_ProductCategory_Header);
        productCategoryHeader.setText(productCategoryHeader.getText() + " "
                + "".toUpperCase());

        registerButton = (Button) rootView.findViewById(R.id.button_register);
        eulaButton = (Button) rootView.findViewById(R.id.button_see_eula);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    /**
     * The register button is enabled exactly when the email field holds at least one character;
     * whether the address is valid is only checked in attemptRegistration.
     */
    @Override
    public void afterTextChanged(Editable s) {

        registerButton.setEnabled(!TextUtils.isEmpty(emailField.getText()
                .toString()));
    }

    /**
     * Sends the registration request with this fragment as listener and keeps it in savedRequests
     * so BaseFragment can track it.
     */
    private void requestRegistration(String userName, final String userEmail) {

        Log.d(TAG, "callUserRegisterWS");

        Request request = RequestFactory.createRegisterRequest(1);

        request.put("no.dalletro.mobileticket.extras.userName", userName);
        request.put("no.dalletro.mobileticket.extras.userEmail", userEmail);

        dataManager.execute(request, this);
        savedRequests.add(request);
    }

    public void attemptRegistration() {

        // Reset errors.
        emailField.setError(null);

        // The lowercased address is stored in the email field for the checks below.
        email = emailField.getText().toString().toLowerCase();


        boolean cancel = false;
        View focusView = null;

        // Check user has accepted terms.
        if (!termsCheckBox.isChecked()) {
            // The terms check only sets the flags and shows a toast, so the email checks still run
            // and can add their own field error.
            ToastHelper
                    .showToast(
                            getActivity(),
                            getString(R.string.terms_not_accepted_error_title),
                            getString(R.string.terms_not_accepted_error_msg),
                            null);

            focusView = termsCheckBox;
            cancel = true;
        }

        // The email checks run after the terms check, so when both fail, focusView ends on the
        // email field. For example, terms unchecked and "abc" typed gives the terms toast, an
        // invalid-address error and focus on the email field.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.empty_emailaddress_error_msg));

            focusView = emailField;
            cancel = true;
        } else if (!StringUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.invalid_emailaddress_error_msg));

            focusView = emailField;
            cancel = true;
        }

        // When cancel is true, focusView is always set, because each branch that sets cancel also
        // assigns it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            registerStatusMessage.setText(R.string.register_progress_register);
            showRegisterStatus(true);

            // The username sent is empty, and the email is read from the field again and
            // lowercased.
            requestRegistration("",
					emailField.getText().toString().toLowerCase());
        }
    }

    private void showRegisterStatus(boolean show) {
        registerStatusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles every finished request the same way, without checking its type. A null bundle leaves
     * the status view showing.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        boolean responseOk = true;

        if (resultData != null) {

            Log.d("onRequestFinished", "bundle data not null");
            Log.d("onRequestFinished", "code = "
                    + resultData.get("no.dalletro.mobileticket.extras.code"));
            Log.d("onRequestFinished", "data = "
                    + resultData.get("no.dalletro.mobileticket.extras.data"));

            // A response carrying both a code and data is an error response
            if (resultData.get("no.dalletro.mobileticket.extras.code") != null
                    && resultData.get("no.dalletro.mobileticket.extras.data") != null) {
                responseOk = false;
            }

            // A response without userAddEditData also counts as a failure, even if no code was
            // returned.
            if (resultData.get("no.dalletro.mobileticket.extras.userAddEditData") == null) {
                responseOk = false;
            }

            if (!responseOk) {

                showRegisterStatus(false);
                String serverErrorMessage = "";
                // Reads the code as an int, or 0 when it is absent. Only 409 Conflict adds the
                // existing-user text, so any other code gives the generic message followed by a
                // trailing space.
                switch (resultData.getInt("no.dalletro.mobileticket.extras.code", 0)) {

                case HttpStatus.SC_CONFLICT:
                    serverErrorMessage = getString(R.string.registration_existing_user);
                    break;

                }
                ToastHelper
                        .showToast(
                                getActivity(),
                                getString(R.string.register_error_message_title),
                                getString(R.string.register_error_message_msg)
                                        + " " + serverErrorMessage, null);
            } else {

                showRegisterStatus(false);
                // Page 2 is requested from the host activity through RegisterCallbacks.
                callbacks.showPage(2);

                ToastHelper
                        .showToast(
                                getActivity(),
                                getString(R.string.registration_succesfull_title),
                                getString(R.string.registration_succesfull_msg),
                                null);
            }
        }
    }

    @Override
    public void onRequestFailed(Request request, Bundle errorData) {
        // Restores the form before delegating to BaseFragment's failure handling.
        showRegisterStatus(false);
        super.onRequestFailed(request, errorData);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.button_register:
            // Only registration needs connectivity; opening the terms screen does not check it.
            if (!NetworkUtils.isConnected(getActivity())) {
                ToastHelper.showToast(getActivity(),
                        getString(R.string.header_title_error),
                        getString(R.string.connection_failed), null);
            } else {
                attemptRegistration();
            }
            break;

        case R.id.button_see_eula:
            startActivity(new Intent(getActivity(), Activity_Terms.class));
            break;
        }

    }

}
