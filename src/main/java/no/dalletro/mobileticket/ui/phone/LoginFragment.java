/*
 * Drives a sign-in screen. onCreateView inflates the layout and caches the views,
 * onActivityCreated wires the two buttons, and onClick validates the input before sending a login
 * request with the username lowercased and the password as a SHA-1 hex digest. Requests go through
 * dataManager with this fragment as listener and are kept in savedRequests, both from
 * BaseFragment. onRequestFinished dismisses any progress dialog and branches on request type: type
 * 13 checks the result bundle and either restores the form with an error toast or saves the
 * credentials and opens Activity_Main, while every other type shows the password-reset toast. A
 * reset-password dialog is shown with this fragment as its target, and sendResetPassword sends a
 * type 12 request.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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

import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.dialog.Callback;
import no.dalletro.mobileticket.dialog.OnSendResetPasswordListener;
import no.dalletro.mobileticket.dialog.ResetPasswordDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.LogoutHelper;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.StringUtils;
import no.dalletro.util.ToastHelper;

import org.apache.commons.codec.digest.DigestUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener,
        OnSendResetPasswordListener{

    /**
     * Both cancel handlers are built in onActivityCreated and, when invoked, call
     * showSigningIn(false) to bring the form back.
     */
    private Callback cancelCallback;
    private DialogInterface.OnClickListener cancelListener;

    private static final String TAG = LoginFragment.class.getSimpleName();

    //Flags
    private boolean requestPending = false;

    /**
     * Holds the "extra_ad_data" argument, or null when the fragment has no arguments.
     */
    private String extraAdData;

    //Views
    private View rootView;

    private LinearLayout signInForm;
    private EditText usernameField;
    private EditText passwordField;

    private CheckBox rememberLoginCheckBox;
    private TextView signInStatusMessage;
    private LinearLayout signInStatusLayout;

    private Button forgotPasswordButton;
    private Button signInButton;

    //user session
    private UserPreferences userSession;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields such as userSession and the cancel handlers across
        // configuration changes. The views are still rebuilt in onCreateView, which refreshes the
        // cached view fields.
        setRetainInstance(true);
        extraAdData = getArguments() != null ? getArguments().getString(
                "extra_ad_data") : null;
        setHasOptionsMenu(true);

        userSession = new UserPreferences(getActivity());
    }

    /**
     * Runs after onCreateView, so the buttons cached by findViews are already set when their
     * listeners are attached here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        signInButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        cancelListener = new LoginCancelListener(this);
        cancelCallback = new LoginCancelCallback(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        findViews(rootView);

        return rootView;
    }

    /**
     * Caches the form views by id. It must be called with the inflated fragment_login layout
     * before any method that touches these fields.
     */
    public void findViews(View rootView) {

        signInStatusLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_sign_in_status);
        signInStatusMessage = (TextView) rootView
                .findViewById(R.id.textView_sign_in_status_message);
        signInForm = (LinearLayout) rootView.findViewById(R.id.sign_in_form);
        usernameField = (EditText) rootView.findViewById(R.id.editText_username);
        passwordField = (EditText) rootView.findViewById(R.id.password);
        rememberLoginCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_remember_login);
        signInButton = (Button) rootView.findViewById(R.id.button_sign_in);
        forgotPasswordButton = (Button) rootView.findViewById(R.id.button_forgotten_password);

    }

    @Override
    public void onClick(View v) {

        // The connectivity check comes before the switch, so both sign-in and the forgot-password
        // dialog are refused while offline.
        if (!NetworkUtils.isConnected(getActivity())) {
            ToastHelper.showToast(getActivity(),
                    getString(R.string.header_title_error),
                    getString(R.string.connection_failed), null);
            return;
        }

        switch (v.getId()) {
        case R.id.button_sign_in:

            // Stored user data is cleared on every sign-in click, before any field is validated.
            LogoutHelper.clearUserData(getActivity(), userSession);

            // Checks run in order and only the first failure is reported: an empty username, then
            // a username that is not a valid email, then an empty password.
            if (TextUtils.isEmpty(usernameField.getText().toString())) {
                ToastHelper.showToast(getActivity(),
                        getString(R.string.title_general_error),
                        getString(R.string.field_cannot_be_empty), null);
            } else if (!TextUtils.isEmpty(usernameField.getText().toString())
                    && !StringUtils.isValidEmail(usernameField.getText()
                            .toString())) {

                ToastHelper.showToast(getActivity(),
                        getString(R.string.title_general_error),
                        getString(R.string.field_does_not_contain_a_valid_email, getString(R.string.username)), null);
            } else if (TextUtils.isEmpty(passwordField.getText().toString())) {
                ToastHelper.showToast(getActivity(),
                        getString(R.string.password_error_message_title),
                        getString(R.string.empty_pincode_error_msg), null);
            } else {

                // Only reached when all three checks pass. The status view then replaces the form
                // until a response or failure callback restores it.
                requestLogin(usernameField.getText().toString().toLowerCase(),
                        DigestUtils.shaHex(passwordField.getText().toString()));
                showSigningIn(true);
            }

            break;

        case R.id.button_forgotten_password:
            // The dialog is prefilled with the lowercased username and targets this fragment with
            // request code 0. This class implements OnSendResetPasswordListener, and its
            // sendResetPassword sends the reset request.
            DialogFragment dialogFragment = ResetPasswordDialogFragment
                    .newInstance(usernameField.getText().toString()
                            .toLowerCase());
            dialogFragment.setCancelable(true);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getActivity().getSupportFragmentManager(),
                    "reset_password");
            break;
        }

    }

    /**
     * Shows either the signing-in status layout or the form, never both: true hides the form and
     * false shows it.
     */
    void showSigningIn(boolean show) {
        signInStatusLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        signInForm.setVisibility(show ? View.GONE : View.VISIBLE);

    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        // Dismisses the progress dialog shown by requestPasswordReset; this runs for every
        // finished request.
        ProgressDialogs.dismissProgressDialog();
        boolean responseOk = true;

        if (resultData != null) {
            Log.d("onRequestFinished", "bundle data not null");
            Log.d("onRequestFinished", "code = "
                    + resultData.get("no.dalletro.mobileticket.extras.code"));
            Log.d("onRequestFinished", "data = "
                    + resultData.get("no.dalletro.mobileticket.extras.data"));
        }

        // Any request type other than 13, including the type 12 reset request, falls to default
        // and shows the password-reset toast.
        switch (request.getRequestType()) {
        default:
            ToastHelper.showToast(getActivity(), null, getActivity().getString(R.string.dialog_password_has_been_reset), null);
            break;
        case 13:
            // With a null bundle nothing happens for type 13, so the status view stays visible.
            if (resultData != null) {
                // A response carrying both a code and data is an error response
                if (resultData.get("no.dalletro.mobileticket.extras.code") != null
                        && resultData.get("no.dalletro.mobileticket.extras.data") != null) {
                    responseOk = false;
                }
                // Success also needs userAddEditData. For example, a bundle with only
                // userAddEditData passes. A bundle with code, data and userAddEditData fails, and
                // so does one without userAddEditData.
                if (resultData
                        .get("no.dalletro.mobileticket.extras.userAddEditData") == null) {
                    responseOk = false;
                }
                if (!responseOk) {
                    showSigningIn(false);
                    ToastHelper
                            .showToast(
                                    getActivity(),
                                    getString(R.string.login_error_message_title),
                                    getString(R.string.login_error_message_msg),
                                    null);
                } else {
                    // The password is read and hashed again from the field at response time, and
                    // the lowercased username fills both of the last two arguments.
                    userSession.saveCredentials(
                            DigestUtils.shaHex(passwordField
                                    .getText().toString()),
                            usernameField.getText()
                                    .toString().toLowerCase(),
                            usernameField.getText()
                                    .toString().toLowerCase());

                    userSession.setRememberMe(rememberLoginCheckBox
                            .isChecked());
                    Intent intent = new Intent(getActivity(), Activity_Main.class);
                    intent.putExtra("activity_name", Activity_Start.class.getSimpleName());
                    startActivity(intent);
                    // Finishing this activity after starting Activity_Main means Back from there
                    // does not return to the login screen.
                    getActivity().finish();
                }
            }
            break;
        }
    }

    @Override
    public void onRequestFailed(Request request, Bundle errorData) {
        // Restores the form before BaseFragment's failure handling runs.
        showSigningIn(false);
        super.onRequestFailed(request, errorData);
    }

    /**
     * Shows a progress dialog that onRequestFinished later dismisses, then sends a type 12 request
     * carrying the email under the userName key.
     */
    private void requestPasswordReset(final String userEmail) {
        ProgressDialogs.showProgressDialog(getActivity(),
                this, 0, null,
                getActivity().getString(R.string.progress_reset_password), true);

        Request request = new Request(12);
        request.put("no.dalletro.mobileticket.extras.userName", userEmail);
        dataManager.execute(request, this);
        savedRequests.add(request);
    }

    /**
     * Expects the username already lowercased and the password already hashed by onClick. The
     * request is tracked in savedRequests, like the reset request.
     */
    private void requestLogin(final String userName,
            final String hashedPassword) {

        Log.d(TAG, "callUserLoginWS");
        Request request = RequestFactory
                .createLoginRequest(1);
        request.put("no.dalletro.mobileticket.extras.userName", userName);
        request.put("no.dalletro.mobileticket.extras.userPwd",
                hashedPassword);

        dataManager.execute(request, this);
        savedRequests.add(request);
    }

    @Override
    public void sendResetPassword(String userEmail) {

        requestPasswordReset(userEmail);
    }

}
