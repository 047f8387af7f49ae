/*
 * Shows a themed dialog with a title and message, where the message always gets "..." appended.
 * Title, message and the finishOnCancel flag come from the arguments Bundle built by newInstance.
 * If there are no arguments, fixed text is used and finishOnCancel is true. ProgressKeyListener
 * uses that flag to finish the activity when back is pressed.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import no.dalletro.mobileticket.konkurrenten.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String title, String message, boolean finishOnCancel) {
        ProgressDialogFragment instance = new ProgressDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putBoolean("finishOnCancel", finishOnCancel);
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);

        String message;
        String title;
        boolean finishOnCancel;

        Bundle args = getArguments();

        if (args != null) {
            message = args.getString("message");
            title = args.getString("title");
            finishOnCancel = args.getBoolean("finishOnCancel");
        } else {
            // Fallback used when the fragment was created without newInstance.
            message = "Loading...";
            title = "Info";
            finishOnCancel = true;
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customProgDialog = inflater.inflate(R.layout.dialog_custom_progress, null);

        TextView dialogTitle = (TextView) customProgDialog.findViewById(R.id.textView_custom_dialog_title);
        TextView dialogContent = (TextView) customProgDialog.findViewById(R.id.textView_custom_dialog_content);

        dialogTitle.setText(title);
        // The suffix is added to every message, so the fallback "Loading..." is shown with six
        // dots.
        dialogContent.setText(message + "...");

        dialog.setContentView(customProgDialog);

        // The key listener only acts on back and leaves the dialog's own cancel handling in place.
        dialog.setOnKeyListener(new ProgressKeyListener(this, finishOnCancel));

        return dialog;
    }
}
