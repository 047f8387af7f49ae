/*
 * Dismisses the owning QrCodeDialogFragment when its OK button is pressed.
 */
package no.dalletro.mobileticket.dialog;

import android.view.View;

class QrCodeCloseListener implements View.OnClickListener {

	final QrCodeDialogFragment owner;
	
	QrCodeCloseListener(QrCodeDialogFragment owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.dismiss();
		
	}

}
