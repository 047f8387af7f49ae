/*
 * Shows a QR code bitmap in a title-less, transparent-background dialog that closes via its OK
 * button or by cancelling. The bitmap travels as a Parcelable in the arguments Bundle and is read
 * in onCreateDialog. If the bitmap is missing, an error toast is shown instead.
 */
package no.dalletro.mobileticket.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Display;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.ToastHelper;

public class QrCodeDialogFragment extends DialogFragment {
	
	private String tag = QrCodeDialogFragment.class.getSimpleName();
	
	/**
	 * Filled from the arguments in onCreateDialog; it stays null when there are no arguments or no
	 * image under the key.
	 */
	Bitmap qrCode;
	
	public static QrCodeDialogFragment newInstance(Bitmap image) {
		QrCodeDialogFragment frag = new QrCodeDialogFragment();
		
		Bundle args = new Bundle();
		args.putParcelable("image_qr_code", image);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		
		if (args != null) {
			qrCode = args.getParcelable("image_qr_code");
		}
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point screenSize = DeviceInfo.getScreenSize(display);
		final Dialog dialog = new Dialog(getActivity(), R.style.MobileTicketDialogTheme);
		
		// Hide the title bar.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		dialog.setContentView(R.layout.layout_dialog_qr_code);
		dialog.setTitle(null);
		
		ImageView qrCodeImage = (ImageView) dialog.findViewById(R.id.imageView_qr_code);
		
		// Calculates a size from the smaller screen side.
		int x = screenSize.x;
		int y = screenSize.y;
		// Takes the shorter screen side.
		int minimumSize = x < y ? x : y;
		
		// Multiplies before dividing so integer division keeps more precision. For example, 1080
		// gives 945, and 1007 gives 881 here against 875 if divided first.
		minimumSize *= 7;
		minimumSize /= 8;
		
		
		if (qrCode == null) {
			// Shows the error.
			ToastHelper.showToast(getActivity(), getString(R.string.dialog_error_title_qr_code_error), getString(R.string.dialog_error_qr_code_error_message), null);
			
			// Dismisses the dialog right after the toast when there is no image to show.
			dialog.dismiss();
		} else {
			// Sets the bitmap to the widget.
			qrCodeImage.setImageBitmap(qrCode);
		}


		
		Button okButton = (Button) dialog.findViewById(R.id.dialog_button_ok);
		okButton.setOnClickListener(new QrCodeCloseListener(this));

		dialog.setCancelable(true);
		// A transparent window background lets the layout's own shape show without the theme's
		// frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

}
