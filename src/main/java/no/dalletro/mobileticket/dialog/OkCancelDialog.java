package no.dalletro.mobileticket.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.konkurrenten.R;

/**
 * OK/CANCEL dialog which contains title and content.
 *
 */
public class OkCancelDialog extends DialogFragment {
    /** Activity that uses this dialog fragment */
    private Activity activity;
    /** Title of the dialog */
    private String title;
    /** Content of the dialog */
    private String message;
    /** Tag for debugging */
    private String tag = OkCancelDialog.class.getSimpleName();
    /** View titleView */
    TextView titleView;
    /** View contentView */
    TextView contentView;
    /** Button okButton */
    Button okButton;
    /** Button cancelButton */
    Button cancelButton;
    /** show cancel button to user?*/
    boolean showCancelButton = true;
    /** OK callback */
    OkCallback okListener;
    /** Cancel callback */
    CancelCallback cancelListener;
    /**
     * Create new instance of Dialog with a cancel button.
     * @param title Title of dialog
     * @param message Content of dialog
     * @return new instance of the the dialog
     */
    public static OkCancelDialog newInstance(String title, String message) {
        OkCancelDialog f = new OkCancelDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Same as the three-argument factory with showCancelButton set to true.
        args.putBoolean("show_cancel_button", true);
        f.setArguments(args);
        return f;
    }

    /**
     * Create new instance of Dialog.
     * @param title Title of dialog
     * @param message Content of dialog
     * @param showCancelButton boolean indicating whether a canel button should be displayed
     * @return new instance of the the dialog
     */
    public static OkCancelDialog newInstance(String title, String message, boolean showCancelButton) {
        OkCancelDialog f = new OkCancelDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        // Both factories always store this key. Without it, getBoolean would return false and hide
        // the cancel button.
        args.putBoolean("show_cancel_button", showCancelButton);
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        activity = this.getActivity();
        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
            showCancelButton = args.getBoolean("show_cancel_button");
        }
        try {
            // A target fragment of the wrong type throws right away and does not fall back to the
            // activity.
            okListener = (OkCallback) getTargetFragment();
            cancelListener = (CancelCallback) getTargetFragment();
        } catch (ClassCastException e) {
            AppLog.logException(tag, "Bad class", e);
            throw new ClassCastException(activity.toString() + " must implement OnGeneralDialogOk AND OnGeneralDialogCancel");
        }
        // If the parent is not setup to receive callback, try setup the parent activity instead.
        if (okListener == null || cancelListener == null) {
            try {
                okListener = (OkCallback) activity;
                cancelListener = (CancelCallback) activity;
            } catch (ClassCastException e) {
                AppLog.logException(tag, "Bad class", e);
                throw new ClassCastException(activity.toString() + " must implement OnGeneralDialogOk AND OnGeneralDialogCancel");
            }
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {    
        LayoutInflater inflater = activity.getLayoutInflater();
        // Content comes from the fields read in onCreate, so onCreate must have run first.
        Dialog d = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.dialog_custom_ok_cancel, null);

        /* get reference */
        titleView = (TextView) view.findViewById(R.id.textView_custom_dialog_title);
        contentView = (TextView) view.findViewById(R.id.textView_custom_dialog_content);
        okButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);

        titleView.setText(title);
        contentView.setText(message);

        okButton.setOnClickListener(new OkButtonListener(this));
        cancelButton.setOnClickListener(new CancelButtonListener(this));       
        
        // GONE removes the cancel button from layout, not just from view.
        if (!showCancelButton) cancelButton.setVisibility(View.GONE);
        
        d.setContentView(view);
        
        return d;
    }
}
