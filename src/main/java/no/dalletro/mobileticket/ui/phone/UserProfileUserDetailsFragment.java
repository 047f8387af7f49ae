/*
 * Shows the signed-in user's profile as a read-only form, and resetFormForEditing turns it into an
 * editable form for receipt email, password, card, EuroBonus and discount code. The displayed data
 * comes from the stored session user, and every server call goes through dataManager as a numbered
 * Request whose answer returns to onRequestFinished: 0 reloads the user, 1 saves edits, 18 deletes
 * the card and 12 resets the password. Saving first validates the form and then opens a PIN
 * dialog, whose onOk callback builds and sends the update. The host activity must implement
 * StateChangeListener and EnabledChangeListener, and the static lastDialogTag is shared with
 * DeleteCodeDialogFragment.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.config.PaymentProvider;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.dialog.ForgotPasswordDialogFragment;
import no.dalletro.mobileticket.dialog.OnForgotPasswordListener;
import no.dalletro.mobileticket.dialog.OnSendResetPasswordListener;
import no.dalletro.mobileticket.dialog.PinDialogType;
import no.dalletro.mobileticket.dialog.PinFailedCallback;
import no.dalletro.mobileticket.dialog.PinInputDialog;
import no.dalletro.mobileticket.dialog.PinOkCallback;
import no.dalletro.mobileticket.dialog.ResetPasswordDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.LogoutHelper;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.Digest;
import no.dalletro.util.NetworkUtils;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.StringUtils;
import no.dalletro.util.ToastHelper;

/**
 * A Fragment showing and editing the profile details of the user
 */

public final class UserProfileUserDetailsFragment extends BaseFragment implements View.OnClickListener,
		OnSendResetPasswordListener, OnForgotPasswordListener,	PinFailedCallback, PinOkCallback{
	
	private static final String TAG = UserProfileUserDetailsFragment.class.getSimpleName();
	
	// layouts
	private LinearLayout otherContainer;
	private LinearLayout statusContainer;
	/**
	 * The host activity, cast in onCreateView; it switches between edit and read-only mode and
	 * owns the edit menu item that is hidden while user data reloads.
	 */
	Activity_UserProfile userProfileActivity;
	private LayoutInflater inflater;
	/**
	 * Built from the host activity in onCreateView; supplies the cached user shown in the form and
	 * the username and password sent with every request.
	 */
	private UserPreferences userSession;
	/**
	 * Both listeners are the host activity itself, cast once in onCreateView; the null checks
	 * there keep the first cast when the view is recreated.
	 */
	private StateChangeListener switchViewListener;
	private EnabledChangeListener progressListener;
	
	private LinearLayout titleContainer;
	private EditText cardEditText;
	private EditText emailEditText;
	private EditText receiptEmailEditText;
	private EditText newPasswordEditText;
	private EditText repeatPasswordEditText;
	
	private LinearLayout discountContainer;
	private LinearLayout eurobonusContainer;
	
	private EditText eurobonusEditText;
	private EditText discountEditText;
	private Button addCardButton;
	private Button addEurobonusButton;
	private Button deleteCardButton;
	private Button deleteEurobonusButton;
	private Button deleteDiscountButton;
	
	/**
	 * Static, so one value is shared by all instances; DeleteCodeDialogFragment writes it in show
	 * and reads it in onCreateDialog to choose its texts.
	 */
	static String lastDialogTag = "";
	/**
	 * Filled from the EuroBonus PIN input in onOk, then copied into the user built for the next
	 * update when it is not blank.
	 */
	String eurobonusCode = "";
	/**
	 * When not blank, it takes precedence over the text in the discount field while the update is
	 * being built.
	 */
	String discountCode = "";
    String encryptedPassword = "";
	
	/**
	 * Read from the fragment arguments; when true, showUserDetails also flags the card field with
	 * a status error.
	 */
	boolean hasNoPaymentOptions = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.inflater = inflater;
		
		userProfileActivity = (Activity_UserProfile) getActivity(); 
		userSession = new UserPreferences(userProfileActivity);
		
		// With no stored user, the user sees an error toast and the host activity is asked to
		// finish.
		if(userSession.getUser() == null){
			ToastHelper.showToast(getActivity(),	getString(R.string.dialog_error_message), getString(R.string.dialog_user_error), null);
			
			getActivity().finish();
		}
		
		// Requires the fragment to have been created with an arguments bundle; the key defaults to
		// false when it is absent.
		hasNoPaymentOptions = getArguments().getBoolean("profile_has_no_payment_options", false);
		
		// Inflate the layout for this fragment
		final View view = this.inflater.inflate(R.layout.fragment_userprofile_user_detail, container, false);
		
		/* check that this fragment's Activity has implemented the StateChangeListener interface */
		if (switchViewListener == null) {
			// A host activity that does not implement the interface fails here with a
			// ClassCastException naming the activity.
			try {
				switchViewListener = (StateChangeListener) getActivity();
			} catch (ClassCastException e) {
			    AppLog.warning(TAG, "Bad class", e);
				throw new ClassCastException(getActivity() + " must implement switchProfileViewListener");
			}
		}
		
		/* check that this fragment's Activity has implemented the EnabledChangeListener interface */
		if (progressListener == null) {
			try {
				progressListener = (EnabledChangeListener) getActivity();
			} catch (ClassCastException e) {
                AppLog.warning(TAG, "Bad class", e);
				throw new ClassCastException(getActivity() + " must implement toggleActionBarIndeterminate");
			}
		}
		
		// Binding has to happen here, because onActivityCreated calls showUserDetails, which uses
		// every bound field.
		bindViews(view);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showUserDetails();
	}	
	
	/**
	 * Three cases, checked in order: canCard 0 with a blank card number asks the user to register
	 * a card, canCard 0 with a card number reports it locked, and any other value clears the
	 * error.
	 */
	private void showCardStatusError() {
		if (userSession.getUser().canCard == 0 && StringUtils.isBlank(userSession.getUser().cardNumber)) {
			cardEditText.setError(getActivity().getString(R.string.no_paytype_found_register_new));
			cardEditText.requestFocus();
		} else if (userSession.getUser().canCard == 0) {
			cardEditText.setError(getActivity().getString(R.string.MOBILETICKET_CARD_LOCKED));
			cardEditText.requestFocus();
		} else {
			cardEditText.setError(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

        // Refreshes from the server only when online; passing false shows the host's indicator
        // instead of a progress dialog.
        if (NetworkUtils.isConnected(getActivity()))
		    requestUserInfo(false);
	}
	
	/**
	 * Looks up every view the other methods use and routes all five add and delete buttons to
	 * onClick; it returns the same view it was given.
	 */
	private View bindViews(View itemView) {
		statusContainer = (LinearLayout) itemView.findViewById(R.id.layout_update_user_status);
	
		otherContainer = (LinearLayout)itemView.findViewById(R.id.linearlayout_include_user_profile_other);
		otherContainer.setVisibility(View.VISIBLE);
		discountContainer = (LinearLayout) itemView.findViewById(R.id.LinearLayout_DiscountCode);
		// The visibility of these two rows is fixed once at bind time, from the app configuration.
		eurobonusContainer = (LinearLayout) itemView.findViewById(R.id.LinearLayout_EurobonusCode);
		
		// The eurobonus row is hidden when card payment is disabled, and the discount row when SMS
		// payment is disabled.
		if (!AppConfig.isCardPaymentDisabled()) {
			eurobonusContainer.setVisibility(View.VISIBLE);
		} else {
			eurobonusContainer.setVisibility(View.GONE);
		}
		
		if (!AppConfig.isSmsPaymentDisabled()) {
			discountContainer.setVisibility(View.VISIBLE);
		} else {
			discountContainer.setVisibility(View.GONE);	
		}
		
		titleContainer = (LinearLayout)itemView.findViewById(R.id.linearLayout_title_container);
		titleContainer.setVisibility(View.VISIBLE);
		
		emailEditText = (EditText)itemView.findViewById(R.id.editText_email_value);
		receiptEmailEditText = (EditText)itemView.findViewById(R.id.EditText_ReceiptEmail);
	
		discountEditText = (EditText)itemView.findViewById(R.id.EditText_DiscountCode);
		eurobonusEditText = (EditText)itemView.findViewById(R.id.EditText_EurobonusCode);
		
		newPasswordEditText = (EditText)itemView.findViewById(R.id.EditText_New_Password);
		repeatPasswordEditText = (EditText)itemView.findViewById(R.id.EditText_Repeat_New_Password);
		
		cardEditText = (EditText)itemView.findViewById(R.id.EditText_Card);		
		
		addCardButton  = (Button)itemView.findViewById(R.id.button_add_card);
		addEurobonusButton = (Button)itemView.findViewById(R.id.button_add_eurobonus);
	
		deleteCardButton  = (Button)itemView.findViewById(R.id.button_delete_card);
		deleteEurobonusButton = (Button)itemView.findViewById(R.id.button_delete_eurobonus);
		deleteDiscountButton = (Button)itemView.findViewById(R.id.button_delete_discount_code);
		
		deleteCardButton.setOnClickListener(this);
		addCardButton.setOnClickListener(this);
		addEurobonusButton.setOnClickListener(this);
		deleteEurobonusButton.setOnClickListener(this);
		deleteDiscountButton.setOnClickListener(this);
		
		return itemView;
	}
	
	public void clearPasswordFields() {
		newPasswordEditText.setText("");
		repeatPasswordEditText.setText("");
	}
	
	/**
	 * Makes the fields editable and chooses the card, EuroBonus and discount controls from the
	 * cached user. For example, canCard 1 with a card number shows Delete, while canCard 0 with no
	 * number shows Add; the other two combinations leave the card buttons as they were.
	 */
	public void resetFormForEditing() {
		User user = userSession.getUser();
		userProfileActivity.enterEditMode();
		
		receiptEmailEditText.setBackgroundResource(R.drawable.edit_text_holo_light);
		eurobonusEditText.setBackgroundResource(R.drawable.edit_text_holo_light);
		discountEditText.setBackgroundResource(R.drawable.edit_text_holo_light);
		receiptEmailEditText.setBackgroundResource(R.drawable.edit_text_holo_light);
		newPasswordEditText.setBackgroundResource(R.drawable.edit_text_holo_light);
		
		emailEditText.setEnabled(true);
		newPasswordEditText.setEnabled(true);
		repeatPasswordEditText.setEnabled(true);
		
		eurobonusEditText.setEnabled(true);
		// The EuroBonus and discount fields are emptied so that the summary text shown in
		// read-only mode is not submitted as a code.
		eurobonusEditText.setText("");
		
		discountEditText.setEnabled(true);
		discountEditText.setText("");
		discountEditText.setHint(R.string.hint_enter_discount_code);
		
		receiptEmailEditText.setEnabled(true);
		cardEditText.setError(null);
    	
    	repeatPasswordEditText.setVisibility(View.VISIBLE);
    	newPasswordEditText.setHint(getString(R.string.password_hint, getString(R.string.password_explain)));
    	repeatPasswordEditText.setHint(getString(R.string.password_repeat_hint, getString(R.string.password_explain)));        	
		
    	if (1 == user.canCard && !StringUtils.isBlank(user.cardNumber)) {
    		addCardButton.setVisibility(View.GONE); 
    		deleteCardButton.setVisibility(View.VISIBLE);
    		
    		cardEditText.setEnabled(false);
    		cardEditText.setVisibility(View.VISIBLE);
    	} else if (user.canCard == 0 && StringUtils.isBlank(user.cardNumber)) {
    		addCardButton.setVisibility(View.VISIBLE);
    		deleteCardButton.setVisibility(View.GONE);
    		
    		cardEditText.setEnabled(false);
    		cardEditText.setVisibility(View.GONE);    	
    	}
    	
    	if (!StringUtils.isBlank(user.sasCard)) {
    		addEurobonusButton.setVisibility(View.GONE);
    		// When a card is already stored, the field stays locked with a masked hint, and only
    		// Delete is offered.
    		eurobonusEditText.setHint("**********");
    		deleteEurobonusButton.setVisibility(View.VISIBLE);
    		
    		eurobonusEditText.setEnabled(false);
    		eurobonusEditText.setVisibility(View.VISIBLE);
    	} else {
    		addEurobonusButton.setVisibility(View.VISIBLE);
 
    		deleteEurobonusButton.setVisibility(View.GONE);
    		eurobonusEditText.setEnabled(false);
    		eurobonusEditText.setVisibility(View.GONE);
    	}
    	
    	// A stored special fee name locks the discount field, shows the name as its hint and
    	// offers Delete; without one, the field stays open for a new code.
    	if (!StringUtils.isBlank(user.feeSpecialName)) {
    		discountEditText.setEnabled(false);
    		discountEditText.setHint(user.feeSpecialName);
    		discountEditText.setVisibility(View.VISIBLE);
    		
    		deleteDiscountButton.setVisibility(View.VISIBLE);
    	} else {
    		discountEditText.setEnabled(true);
    		discountEditText.setVisibility(View.VISIBLE);
    		
    		deleteDiscountButton.setVisibility(View.GONE);
    		discountEditText.setHint(R.string.hint_discount_code);
    	}
    	
    	// Any failure while showing the keyboard is swallowed, so edit mode is still set up even
    	// when no keyboard appears.
    	try {
				InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(receiptEmailEditText, 0);					
    	} catch (Exception ex) {
    		//do nothing
    	}
	}
	
	/**
	 * Puts the form into read-only mode: fields are disabled with their backgrounds removed, every
	 * add and delete button is hidden, and values are filled from the cached user.
	 */
	public void showUserDetails() {
		userProfileActivity.exitEditMode();
		
        User user = userSession.getUser();
        
		// View.setBackground exists only from API 16, so older devices use the deprecated
		// setBackgroundDrawable.
		if (DeviceInfo.isJellyBeanOrLater()){
			emailEditText.setBackground(null);
			newPasswordEditText.setBackground(null);
			
			eurobonusEditText.setBackground(null);
			
			discountEditText.setBackground(null);
			
			receiptEmailEditText.setBackground(null);
			
		}else{
			emailEditText.setBackgroundDrawable(null);
			newPasswordEditText.setBackgroundDrawable(null);
			
			eurobonusEditText.setBackgroundDrawable(null);
			
			discountEditText.setBackgroundDrawable(null);
			
			receiptEmailEditText.setBackgroundDrawable(null);
		}

		emailEditText.setEnabled(false);
		newPasswordEditText.setEnabled(false);
		repeatPasswordEditText.setEnabled(false);
		eurobonusEditText.setEnabled(false);
		discountEditText.setEnabled(false);
		receiptEmailEditText.setEnabled(false);
		
		addCardButton.setVisibility(View.GONE);		
		addEurobonusButton.setVisibility(View.GONE);
		
		deleteCardButton.setVisibility(View.GONE);
		deleteEurobonusButton.setVisibility(View.GONE);		
		deleteDiscountButton.setVisibility(View.GONE);
		   
		cardEditText.setEnabled(false);
		cardEditText.setVisibility(View.VISIBLE);
		cardEditText.setClickable(false);
		
		eurobonusEditText.setEnabled(false);
		eurobonusEditText.setVisibility(View.VISIBLE);
		eurobonusEditText.setClickable(false);

		discountEditText.setEnabled(false);
		discountEditText.setVisibility(View.VISIBLE);
		discountEditText.setClickable(false);
		
		emailEditText.setText(user.email);
		if (!StringUtils.isBlank(userSession.getUser().receiptEmail)) {
			receiptEmailEditText.setText(userSession.getUser().receiptEmail);
		} else {
			receiptEmailEditText.setText("");
		}
		
		cardEditText.setText(user.cardNumber);
		
		discountEditText.setHint(R.string.hint_discount_code);
		eurobonusEditText.setHint(R.string.hint_eurobonus);
				
		discountEditText.setText(user.feeSpecialName);
		
		// Points are shown only when both the sum and the card are present; for example, a sum of
		// "1200" gives the points label, then " 1200 ", then the points word.
		if (!StringUtils.isBlank(user.sasBonusSum) && !StringUtils.isBlank(user.sasCard)) {
			String displayText = getString(R.string.eurobonus_total_points_saved) + " " + user.sasBonusSum + " "  + getString(R.string.points);
			eurobonusEditText.setText(displayText);
		} else {
			eurobonusEditText.setText("");
		}
		
		// canCard 0 with a card number gets the can-card hint; every other case gets the plain
		// card hint.
		if (user.canCard == 0 && !StringUtils.isBlank(user.cardNumber)) {
			cardEditText.setVisibility(View.VISIBLE);
			cardEditText.setHint(R.string.can_card_text);
		} else {
			cardEditText.setHint(R.string.hint_card);
		}
    	
    	repeatPasswordEditText.setVisibility(View.GONE);
    	newPasswordEditText.setHint(getString(R.string.hint_password));
    	
    	if (hasNoPaymentOptions) {
    		showCardStatusError();
    	}
	}
		
	/**
	 * Two empty fields count as valid, meaning the password is not changed. If either field has
	 * text, both must match exactly, so "abc" and "" fail and both fields get the same error.
	 */
	public boolean validatePasswords() {
		boolean isValid = true;
		String newPassword = newPasswordEditText.getText().toString();
		String repeatPassword = repeatPasswordEditText.getText().toString();

		newPasswordEditText.setError(null);
		repeatPasswordEditText.setError(null);

		if (!newPassword.isEmpty() || !repeatPassword.isEmpty()) {
			if (!repeatPassword.equals(newPassword)) {
				newPasswordEditText.setError(getString(R.string.password_field_error_message));
				repeatPasswordEditText.setError(getString(R.string.password_field_error_message));
				isValid = false;
			}
		}
		return isValid;
	}
	
	public boolean validateEmail() {
		boolean isValid = true;
		String email =  receiptEmailEditText.getText().toString();
		
		// A blank receipt email passes; anything else has to pass StringUtils.isValidEmail.
		if (!StringUtils.isBlank(email)) {
			if (!StringUtils.isValidEmail(email)) {			
				receiptEmailEditText.setError(getString(R.string.invalid_emailaddress_error_msg));
				isValid = false;
			}
		}
		return isValid;
	}

	@Override
	public void onClick(View v) {
		
		// The tags passed to show for the two delete-code dialogs are the exact strings
		// DeleteCodeDialogFragment compares against, so the two places must stay in step.
		switch(v.getId()) {
			
			case R.id.button_delete_discount_code: {
				DialogFragment ec = new DeleteCodeDialogFragment(this);
				ec.show(getActivity().getSupportFragmentManager(), "delete_discount_code");
				break;
			}
			
			case R.id.button_delete_eurobonus: {
				DialogFragment ec = new DeleteCodeDialogFragment(this);
				ec.show(getActivity().getSupportFragmentManager(), "delete_eurobonus");
				break;
			}
			
			case R.id.button_add_eurobonus: {
				// The EuroBonus code comes back through onOk as the input for the INPUT_EUROBONUS
				// type, and the current session password goes to the dialog.
				DialogFragment ec = PinInputDialog.newInstance(PinDialogType.INPUT_EUROBONUS, getString(R.string.hint_enter_eurobonus_code), userSession.getPassword());
				ec.setCancelable(true);
				ec.setTargetFragment(this, 1);
				ec.show(getActivity().getSupportFragmentManager(), "USER_PROFILE_EUROBONUS");
				break;
			}
			
			case R.id.button_delete_card: {
				// The constructor makes this fragment the dialog's target, so its OK button calls
				// deleteCard here.
				DialogFragment ec = new DeleteCardDialogFragment(this);
				ec.show(getActivity().getSupportFragmentManager(), "delete_card");
				break;
			}
	
			case R.id.button_add_card: {
				// 4096: request code for registering a card
				if (AppConfig.getDefaultPaymentProvider() == PaymentProvider.DIBS) {
					startActivityForResult(new Intent(getActivity(), Activity_Payment_Dibs.class), 4096);
				} else if (AppConfig.getDefaultPaymentProvider() == PaymentProvider.NETS){
					startActivityForResult(new Intent(getActivity(), Activity_Payment_Nets.class), 4096);
				} else if (AppConfig.getDefaultPaymentProvider() == PaymentProvider.PAYEX) {
                    startActivityForResult(new Intent(getActivity(), Activity_Payment_Payex.class), 4096);
                }
				
				break;
			}
			default: break;

		}
	}
	
	/**
	 * Offline, the user sees a toast, the host activity is finished and false is returned. Online,
	 * the passwords are checked first, and the email is checked only if they pass, so only one set
	 * of errors shows at a time. True means the PIN dialog was opened, not that anything was
	 * saved.
	 */
	public boolean confirmChanges() {
		
		if (!NetworkUtils.isConnected(getActivity())) {
			ToastHelper.showToast(getActivity(), getString(R.string.header_title_error), getString(R.string.connection_failed), null);
        	getActivity().finish();
        	
		} else {
			boolean valid = this.validatePasswords();
			
			if (!valid || !validateEmail()) {
				return false;
			}
		
			DialogFragment ec = PinInputDialog.newInstance(PinDialogType.PINCODE, "", userSession.getPassword());
			ec.setCancelable(true);
			ec.setTargetFragment(this, 0);
			ec.show(getActivity().getSupportFragmentManager(), "confirm_pin_form");
			
			return true;
		}
		
		return false;
	}

	@Override
	public void onOk(int requestType, String input) {
		
		// PINCODE sends the update with the session credentials. INPUT runs confirmChanges again.
		// INPUT_EUROBONUS stores the code and then goes through confirmChanges, whose PIN dialog
		// leads to an update carrying that code. The types are matched by their ordinal.
		if (PinDialogType.PINCODE.ordinal() == requestType) {
			
			try {
				encryptedPassword = Digest.hash(newPasswordEditText.getText().toString(), 0);
				updateUser(userSession.getUsername(), userSession.getPassword());
				// This runs only when the hash above succeeds; a hashing exception skips both the
				// update and the state change.
				switchViewListener.onStateChanged(false);
			} catch (NoSuchAlgorithmException e) {
			} catch (UnsupportedEncodingException e) {}
			
		} else if (PinDialogType.INPUT.ordinal() == requestType) {
			confirmChanges();
		} else if (PinDialogType.INPUT_EUROBONUS.ordinal() == requestType) {
			eurobonusCode = input;
			confirmChanges();
		}
	}

	/**
	 * A wrong PIN opens the forgot-password dialog with request code 2 and reports state true to
	 * the host.
	 */
	@Override
	public void onFailed() {
    	DialogFragment ec = ForgotPasswordDialogFragment.newInstance();
    	ec.setCancelable(true);
    	ec.setTargetFragment(this, 2);
    	ec.show(getActivity().getSupportFragmentManager(), "wrong_password");
		switchViewListener.onStateChanged(true);
	}
	
	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		int requestTypeId = 0;
		
		// Results that arrive after the fragment has left its activity are ignored, so
		// getActivity() is never used while detached.
		if (isAdded()) {
			progressListener.onEnabledChanged(false);
			ProgressDialogs.dismissProgressDialog();
			
			requestTypeId = request.getRequestType();
			
			// user details
			if (requestTypeId == 0) {
				
				// requestUserInfo hid the edit menu item; it is shown again once the user details
				// arrive.
				if (userProfileActivity.editMenuItem != null) {
					userProfileActivity.editMenuItem.setVisible(true);
				}
				// The returned user is only checked for null; showUserDetails redraws the form
				// from userSession.
				User user = resultData.getParcelable("no.dalletro.mobileticket.extras.userAddEditData");
				
				if (user == null) {
					ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_message), getString(R.string.dialog_user_error), null);		        	
					getActivity().finish();
				} else {
					clearPasswordFields();
					showUserDetails();
				}
			
			// user update
			} else if (requestTypeId == 1) {
				Log.d(TAG, "onRequestFinished");
				if (resultData != null) {
					Log.d("onRequestFinished", "bundle data not null");   
					Log.d("onRequestFinished", "code = " + resultData.get("no.dalletro.mobileticket.extras.code"));
					Log.d("onRequestFinished", "data = " + resultData.get("no.dalletro.mobileticket.extras.data"));
				}
				ProgressDialogs.dismissProgressDialog();
				
				boolean errors = false;
				if (resultData != null) {
    				
					// The update counts as failed when the result has both an error code and data,
					// or when no user payload came back. A null result shows neither toast and
					// leaves the view as it is.
					if ((resultData.get("no.dalletro.mobileticket.extras.code") != null) &&
						(resultData.get("no.dalletro.mobileticket.extras.data") != null)) {
						errors = true;
    				
					} else if (resultData.get("no.dalletro.mobileticket.extras.userAddEditData") == null) {
						errors = true;
					}
					
					if (errors) {
						ToastHelper.showToast(getActivity(), getString(R.string.update_user_error_message_title),
    							getString(R.string.update_user_error_message_msg), null);
    					
					} else {
						ToastHelper.showToast(getActivity(), getString(R.string.update_user_success_message_title),
    							getString(R.string.update_user_success_message_msg), null);
    					
						switchViewListener.onStateChanged(false);
						requestUserInfo(false);
					}
				}
				
			// card deletion
			} else if (requestTypeId == 18) {
				// Only a DELETE-method result (7, as set in deleteCard) is handled; any other
				// method leaves the screen untouched.
				int httpMethod = resultData.getInt("no.dalletro.mobileticket.extras.http.method");
				
				if (httpMethod == 7) {
				    String response = resultData.getString("no.dalletro.mobileticket.extras.response");				    		    
				    // Quotes become spaces and are trimmed away, so a body of "\"deleted\""
				    // compares equal to "deleted", ignoring case. Any other body shows an error,
				    // and the user is reloaded in both cases.
				    response = response.replace('"', ' ').trim();
					
				    if (!response.equalsIgnoreCase("deleted")) {
						ToastHelper.showToast(getActivity(), getActivity().getString(R.string.dialog_error_title), getActivity().getString(R.string.an_error_occured_during_card_delete), null);
						
				    }					
					requestUserInfo(false);
					switchViewListener.onStateChanged(false);
				}
			// password reset
			} else if (request.getRequestType() == 12) {

				ToastHelper.showToast(getActivity(), null, getString(R.string.dialog_password_has_been_reset_logout), null);
				
				LogoutHelper.logout(getActivity(), userSession);
			}
		}

	}

	/**
	 * Only resultCode is checked, not requestCode. Each case replaces the default cancelled
	 * message except 20486, which keeps it. Code 0 is Activity.RESULT_CANCELED and is treated like
	 * 20483.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		 String resultMessage = getActivity().getString(R.string.registration_cancelled);
		
		// result codes returned by the card registration activities
		switch(resultCode) {
		
			case 20481: {
				resultMessage = getActivity().getString(R.string.register_card_response_new_card_registered);
				// A newly registered card makes card the session's payment type and enables card
				// payment before the user is reloaded.
				userSession.setPaymentType("px_card");
				userSession.setCardPaymentEnabled(true);
				
				requestUserInfo(false);
				switchViewListener.onStateChanged(false);
				break;
			}
			case 20482: {
				resultMessage = getActivity().getString(R.string.register_card_response_card_not_accepted);
				break;
			}
			case 0:
			case 20483: {
				resultMessage = getActivity().getString(R.string.register_card_response_register_card_canceled);
				break;
			}
			case 20485: {
				resultMessage = getActivity().getString(R.string.register_card_response_register_card_denied);
				break;
			}
			case 20484: {
				resultMessage = getActivity().getString(R.string.register_card_response_server_error);
				break;
			}
			case 20486: {
				break;
			}
			default: {
				resultMessage = getActivity().getString(R.string.register_card_response_unknown);
				break;
			}
		}
		
		ProgressDialogs.dismissProgressDialog();
		ToastHelper.showToast(getActivity(), getString(R.string.toast_title_card), resultMessage, null);
	}
	
	/**
	 * Only fields that are not blank are set on the new User, so a blank field is left out of the
	 * update. The discount text is set first and is then overridden by a non-blank discountCode. A
	 * new password is sent only as the hash returned by Digest.hash.
	 */
	private User buildUserFromForm() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		User user = new User();

		String email = receiptEmailEditText.getText().toString();
		
		if (!StringUtils.isBlank(email)) {
			user.receiptEmail = email;
		}
		
		if (!StringUtils.isBlank(eurobonusCode)) {
			user.sasCard = eurobonusCode;
		}
		
		if (!StringUtils.isBlank(discountEditText.getText().toString())) {
			user.specialFeeCode = discountEditText.getText().toString();
		}
		
		if (!StringUtils.isBlank(discountCode)) {
			user.specialFeeCode = discountCode;
		}
		
		String newPassword = newPasswordEditText.getText().toString();
		
		if (!StringUtils.isBlank(newPassword)) {
			String encryptedPassword = Digest.hash(newPasswordEditText.getText().toString(), 0);
			user.password = encryptedPassword;
		}
		return user;
	}
	
	/**
	 * Request type 18 with HTTP method 7 and the session credentials; the progress dialog opened
	 * here is closed in onRequestFinished.
	 */
	final void deleteCard() {
		Log.d("profile", "callDeleteCardWS");
		Request requestUpdate = new Request(18);
		requestUpdate.put("no.dalletro.mobileticket.extras.userName", userSession.getUsername());
		requestUpdate.put("no.dalletro.mobileticket.extras.userPwd", userSession.getPassword());
		requestUpdate.put("no.dalletro.mobileticket.extras.http.method", 7);
		dataManager.execute(requestUpdate, this);
		
		savedRequests.add(requestUpdate);
		
		ProgressDialogs.showProgressDialog(getActivity(), null, 0, null, getActivity().getString(R.string.dialog_removing_card), false);
	}

	/**
	 * Hides the edit menu until the type 0 answer shows it again. Progress appears either as a
	 * dialog or through the host's indicator, and onRequestFinished turns the indicator off.
	 */
	private void requestUserInfo(boolean displayProgressDialog) {
		Log.d("profile", "callUserInfoWS");
		if (userProfileActivity.editMenuItem != null) {
			userProfileActivity.editMenuItem.setVisible(false);
		}
		
		Request request = new Request(0);
		request.put("no.dalletro.mobileticket.extras.userName", userSession.getUsername());
		request.put("no.dalletro.mobileticket.extras.userPwd", userSession.getPassword());
		dataManager.execute(request, this);
		savedRequests.add(request);
		
		if (displayProgressDialog) {
			ProgressDialogs.showProgressDialog(getActivity(), null, 0, getActivity().getString(R.string.my_profile), getActivity().getString(R.string.retreiving_user_data), false);
		} else {
			progressListener.onEnabledChanged(true);
		}
	}

	/**
	 * Building the user can fail only on hashing; in that case updatedUser stays null and an error
	 * toast replaces the request.
	 */
	private void updateUser(String username, String password) {
		User updatedUser = null;
		
		try {
			updatedUser = buildUserFromForm();
    	
		} catch (NoSuchAlgorithmException e) {
    	} catch (UnsupportedEncodingException e) {
    	}
		
		if (updatedUser != null) {
			Request requestUpdate = new Request(1);
			requestUpdate.put("no.dalletro.mobileticket.extras.userName", username);
			requestUpdate.put("no.dalletro.mobileticket.extras.userPwd", password);
			requestUpdate.put("no.dalletro.mobileticket.extras.getUserData", updatedUser);
			dataManager.execute(requestUpdate, this);
			
			savedRequests.add(requestUpdate);
			
			ProgressDialogs.showProgressDialog(getActivity(), this, 0, getString(R.string.please_wait), getActivity().getString(R.string.dialog_message_updating), false);
		} else {
			ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_message), getString(R.string.dialog_user_error), null);
		}
	}

	@Override
	public void sendResetPassword(String username) {
		callResetPasswordWS(username);
	}


	/**
	 * Request type 12 carries only the username; its answer shows a toast and logs out in
	 * onRequestFinished.
	 */
	private void callResetPasswordWS(String username) {
    	ProgressDialogs.showProgressDialog(getActivity(), null, 0, null, getString(R.string.progress_reset_password), true);
    	
    	Request request = new Request(12);
    	request.put("no.dalletro.mobileticket.extras.userName", username);
    	dataManager.execute(request, this);
    	savedRequests.add(request);
	}

	@Override
	public void onForgotPassword() {
    	// The reset dialog is pre-filled with the session username and uses request code 3.
    	DialogFragment ec = ResetPasswordDialogFragment.newInstance(userSession.getUsername());
    	ec.setCancelable(true);
    	ec.setTargetFragment(this, 3);
    	ec.show(getActivity().getSupportFragmentManager(), "reset_password");
	}
}
