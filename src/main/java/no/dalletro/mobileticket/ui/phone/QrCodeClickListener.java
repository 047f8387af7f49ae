/*
 * Opens the fragment's QR bitmap in a dialog when the code is tapped, and does nothing until the
 * background encode task has produced a bitmap.
 */
package no.dalletro.mobileticket.ui.phone;

import android.view.View;

import no.dalletro.mobileticket.dialog.QrCodeDialogFragment;

class QrCodeClickListener implements View.OnClickListener
{
	final TicketFragment ticketFragment;

	QrCodeClickListener(TicketFragment ticketFragment)
	{
		this.ticketFragment = ticketFragment;
	}

	@Override
	public void onClick(View v)
	{

		if (ticketFragment.qrBitmap != null)
		{
			// The dialog is stored on the fragment so that onDestroy can dismiss it.
			ticketFragment.qrDialog = QrCodeDialogFragment.newInstance(ticketFragment.qrBitmap);
			ticketFragment.qrDialog.show(ticketFragment.getFragmentManager(),
					"showQRCode");
		}
	}
}
