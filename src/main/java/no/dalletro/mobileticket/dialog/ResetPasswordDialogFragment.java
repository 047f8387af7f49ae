/*
 * Asks for the e-mail to send a password reset to, prefilled with the username from the arguments.
 * onCreate schedules the keyboard to appear after a delay of 750, reads the username and resolves
 * OnSendResetPasswordListener, first from the target fragment and then from the activity.
 * onCreateDialog builds the view and attaches ResetPasswordConfirmListener and
 * ResetPasswordCancelListener. Both read this fragment's listener and edit field, so onCreate must
 * have run before either button is used.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.application.AppLog;

public class ResetPasswordDialogFragment extends DialogFragment {
	private String tag = ResetPasswordDialogFragment.class.getSimpleName();
	
	/**
	 * Read by ResetPasswordConfirmListener. It is non-null after onCreate, since failure to find a
	 * listener throws.
	 */
	OnSendResetPasswordListener listener;
	Button cancelButton;
	Button confirmButton;
	TextView titleView;
	/**
	 * Shared with the confirm listener, which validates and sends its text.
	 */
	EditText newValueEditText;
	
	/**
	 * Stays null when the fragment has no arguments, which leaves the field empty.
	 */
	private String username;

	private Activity activity;
	
	public static ResetPasswordDialogFragment newInstance(String username) {


		ResetPasswordDialogFragment instance = new ResetPasswordDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("username", username);
		
		instance.setArguments(arguments);
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
		
		// Asks for the keyboard after a delay of 750, the time units being set by ProgressDialogs.
		ProgressDialogs.showKeyboardDelayed(activity, 750);
		
		Bundle arguments = getArguments();
		
		if (arguments != null) {
			username = arguments.getString("username");
		}
		
		// Uses the target fragment as listener, else the activity.
		try {
			Fragment targetFragment = this.getTargetFragment();
			// Casting null succeeds, so a missing target leaves listener null and the activity is
			// tried next. A target that does not implement the interface throws here.
			this.listener = (OnSendResetPasswordListener) targetFragment;
		} catch (ClassCastException e) {
			AppLog.logException(tag, "Bad class", e);
			throw new ClassCastException(activity.toString() + " must implement OnSendResetPassword");
		}

		if (listener == null) {
			try {
				this.listener = (OnSendResetPasswordListener) activity;
			} catch (ClassCastException e) {
				AppLog.logException(tag, "Bad class", e);
				throw new ClassCastException(activity.toString() + " must implement OnSendResetPassword");
			}
		}	
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		LayoutInflater inflater = activity.getLayoutInflater();
		final Dialog dialog = new Dialog(activity, R.style.MobileTicketDialogTheme);
		// Reuses the confirm-pin layout with a new title, hint and input type.
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_confirm_pin, null);
		
		titleView = (TextView) dialogLayout.findViewById(R.id.textView_PinConfirmationTitle);
		titleView.setText(R.string.dialog_title_reset_passord);
		
		newValueEditText = (EditText) dialogLayout.findViewById(R.id.editText_NewValue);
		newValueEditText.setText(username);
		newValueEditText.setHint(R.string.dialog_title_reset_passord_hint);
		// Sets an e-mail input type so the keyboard is suited to addresses; the confirm listener
		// does the actual validation.
		newValueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); // android:inputType="textEmailAddress"
		
		confirmButton = (Button) dialogLayout.findViewById(R.id.button_positive);
		cancelButton = (Button) dialogLayout.findViewById(R.id.button_negative);
		
		confirmButton.setOnClickListener(new ResetPasswordConfirmListener(this, dialog));		
		cancelButton.setOnClickListener(new ResetPasswordCancelListener(this, dialog));
		
		dialog.setContentView(dialogLayout);
		
		return dialog;
	}

}
