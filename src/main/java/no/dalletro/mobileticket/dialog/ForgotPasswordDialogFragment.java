/*
 * Shows a notice that a wrong password was entered, with a button that starts the forgot-password
 * flow. In onCreate the fragment resolves its OnForgotPasswordListener, first from the target
 * fragment and then from the activity. onCreateDialog builds the view and attaches
 * ForgotPasswordOkListener and ForgotPasswordCancelListener, which read the listener from this
 * fragment. The listener must therefore be resolved before either button is pressed.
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
import no.dalletro.application.AppLog;

public class ForgotPasswordDialogFragment extends DialogFragment {

	private String tag = "InputDialog";
	
	/**
	 * Set in onCreate and read by ForgotPasswordOkListener. After onCreate returns it is never
	 * null, because failure to find a listener throws.
	 */
	OnForgotPasswordListener listener;
	
	Button cancelButton;
	Button forgotPasswordButton;
	EditText newValueEditText;
	
	/**
	 * Cached in onCreate and used by onCreateDialog, which relies on onCreate having run first.
	 */
	private Activity activity;

	public static ForgotPasswordDialogFragment newInstance() {
		ForgotPasswordDialogFragment instance = new ForgotPasswordDialogFragment();
		
		//Sets the arguments to pass on.
		Bundle arguments = new Bundle();
		// The Bundle stays empty; this fragment reads no arguments.
		instance.setArguments(arguments);
		
		return instance;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();

		Bundle arguments = getArguments();
		// Uses the target fragment as listener, else the activity.
		try {
			Fragment targetFragment = this.getTargetFragment();
			// Casting null succeeds, so a missing target fragment leaves listener null and falls
			// through to the activity check. A target that does not implement the interface throws
			// at this point.
			this.listener = (OnForgotPasswordListener) targetFragment;
		} catch (ClassCastException e) {
			AppLog.logException(tag, "Bad class", e);
			throw new ClassCastException(activity.toString() + " must implement OnForgotPasswordListener");
		}

		if (listener == null) {
			try {
				// The activity is used only when no target fragment supplied a listener.
				this.listener = (OnForgotPasswordListener) activity;
			} catch (ClassCastException e) {
				AppLog.logException(tag, "Bad class", e);
				throw new ClassCastException(activity.toString() + " must implement OnForgotPasswordListener");
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = activity.getLayoutInflater();
		
		// Creates the dialog.
		final Dialog dialog = new Dialog(activity, R.style.MobileTicketDialogTheme);
		// Reuses the confirm-pin layout. Its edit field serves as the message area, showing
		// multi-line text on a transparent background.
		LinearLayout dialogLayout = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_confirm_pin, null);
		
		newValueEditText = (EditText) dialogLayout.findViewById(R.id.editText_NewValue);
		TextView titleView = (TextView) dialogLayout.findViewById(R.id.textView_PinConfirmationTitle);
		
		newValueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		newValueEditText.setSingleLine(false);
		newValueEditText.setBackgroundResource(android.R.color.transparent);
		
		titleView.setText(R.string.invalid_pin_confirmation_error_msg);
		newValueEditText.setText(R.string.you_have_entered_wrong_password);
		
		forgotPasswordButton = (Button) dialogLayout.findViewById(R.id.button_positive);
		// The positive button is relabelled so it starts the forgot-password request.
		forgotPasswordButton.setText(R.string.dialog_forgot_password);
		
		cancelButton = (Button) dialogLayout.findViewById(R.id.button_negative);
		
		cancelButton.setOnClickListener(new ForgotPasswordCancelListener(this, dialog));
		forgotPasswordButton.setOnClickListener(new ForgotPasswordOkListener(this, dialog));
		
		dialog.setContentView(dialogLayout);
		
		return dialog;
	}
	
	
	
}
