package no.dalletro.mobileticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.util.ProgressDialogs;
import no.dalletro.util.StringUtils;

/**
 * Pin input dialog with close and ok buttons.
 * 
 * 
 */
public class PinInputDialog extends DialogFragment {
  /** Text input where the user inserts PIN code */
  EditText pinInput;
  /** Positive button */
  Button positiveButton;
  /** Negative button */
  Button negativeButton;
  /** Parent of this pin dialog */
  Activity activity;
  /** Callback for when the user input is OK */
  PinOkCallback okCallback;
  /** Callback for when the user Input is DROPPED */
  PinFailedCallback failedCallback;
  /** Original pin */
  String originalPin;
  private String title;
  /** This is used for differentiating normal pin confirmation and barcode input */
  int dialogType;
  private String tag = "InputDialog";

  /**
   * Create new instance of PinConfirmationDialog.
   * 
   * @param dialogType PIN dialog type
   * @param title Title for the dialog
   * @param originalPasscode the passcode to be set
   * @return new PinInputDialog instance
   */
  public static PinInputDialog newInstance(PinDialogType dialogType, final String title, final String originalPasscode) {
    PinInputDialog f = new PinInputDialog();

    Bundle args = new Bundle();
    args.putString("original_pin_number", originalPasscode);
    args.putString("dialog_title", title);
    // The type is stored as its ordinal, and PinOkClickListener compares it against ordinals.
    args.putInt("dialog_type", dialogType.ordinal());
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = this.getActivity();
    ProgressDialogs.showKeyboardDelayed(activity,750);

    Bundle args = getArguments();
    if (args != null) {
      originalPin = args.getString("original_pin_number");
      title = args.getString("dialog_title");
      dialogType = args.getInt("dialog_type");

    }
    try {
      // A target fragment of the wrong type throws right away. When no target is set, both
      // callbacks are taken from the activity below.
      okCallback = (PinOkCallback) getTargetFragment();
      failedCallback = (PinFailedCallback) getTargetFragment();
    } catch (ClassCastException e) {
      AppLog.logException(tag, "Bad class", e);
      throw new ClassCastException(activity.toString() + " must implement OnInputDialogOkListener AND OnInputDialogFailedListener");
    }
    // Only okCallback is checked. With a target fragment set, both callbacks already come from it.
    if (okCallback == null) {
      try {
        okCallback = (PinOkCallback) activity;
        failedCallback = (PinFailedCallback) activity;
      } catch (ClassCastException e) {
        AppLog.logException(tag, "Bad class", e);
        throw new ClassCastException(activity.toString() + " must implement OnInputDialogOkListener AND  OnInputDialogFailedListener");
      }
    }
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = activity.getLayoutInflater();
    Dialog d = new Dialog(activity, R.style.MobileTicketDialogTheme);
    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_fragment_confirm_pin, null);

    pinInput = (EditText) view.findViewById(R.id.editText_NewValue);
    TextView enteredPinTitle = (TextView) view.findViewById(R.id.textView_PinConfirmationTitle);
    // A non-empty title also switches the field to plain text input. Without one, the layout's own
    // input type stays.
    if (!StringUtils.isEmpty(title)) {
      enteredPinTitle.setText(title);
      pinInput.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    positiveButton = (Button) view.findViewById(R.id.button_positive);
    negativeButton = (Button) view.findViewById(R.id.button_negative);
    positiveButton.setOnClickListener(new PinOkClickListener(this, d));
    negativeButton.setOnClickListener(new PinCancelClickListener(this, d));

    d.setContentView(view);

    return d;
  }

  final boolean isEurobonusCode(final String text) {
    // Accepts EBB, EBS or EBG in all upper or all lower case, followed by any number of digits.
    // "EBB" alone passes, "Ebb12" does not.
    return text.matches("^(EBB|EBS|EBG|ebb|ebs|ebg)[0-9]*$");
  }


}
