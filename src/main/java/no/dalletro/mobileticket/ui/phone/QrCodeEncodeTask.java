/*
 * Builds the ticket's QR code off the main thread and shows it in the fragment when done.
 * doInBackground passes "ticketId,userId" through Digest.encode and encodes the result as a square
 * bitmap sized to the shorter screen side. It writes the encoder and bitmap straight into the
 * fragment's fields. onPostExecute then swaps the progress bar for the image button. The fragment
 * starts this task from onResume whenever qrBitmap is null, and the click listener reads the same
 * field.
 */
package no.dalletro.mobileticket.ui.phone;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import no.dalletro.application.AppLog;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;

class QrCodeEncodeTask extends AsyncTask<Void, Void, Void>
{
	final TicketFragment ticketFragment;

	QrCodeEncodeTask(TicketFragment ticketFragment)
	{
		super();
		this.ticketFragment = ticketFragment;
	}

	protected Void doInBackground(Void[] params)
	{
		Point screenSize = DeviceInfo.getScreenSize(ticketFragment.getActivity()
				.getWindowManager()
				.getDefaultDisplay());

		int qrImgDimenSize = 0;

		// Use the smaller screen dimension as the QR code size
		if (screenSize.x < screenSize.y)
		{
			qrImgDimenSize = screenSize.x;
		}
		else
		{
			qrImgDimenSize = screenSize.y;
		}

		{
			try
			{
				// encodeIntent is a static field on TicketFragment, so each run replaces the
				// intent shared by every instance.
				TicketFragment.encodeIntent = new Intent();
				TicketFragment.encodeIntent.setAction("com.google.zxing.client.android.ENCODE");
				TicketFragment.encodeIntent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());
				TicketFragment.encodeIntent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
				// For ticket id 42 and user id 7 the string handed to Digest.encode is "42,7".
				String digest = Digest.encode(ticketFragment.ticket.ticketId + "," + ticketFragment.ticket.userId,
						Base64.DEFAULT);
				TicketFragment.encodeIntent.putExtra("ENCODE_DATA", digest);
				TicketFragment.encodeIntent.putExtra("ENCODE_BACKGROUND_COLOR", Color.TRANSPARENT);
				ticketFragment.qrEncoder = new QRCodeEncoder(TicketFragment.encodeIntent,
						qrImgDimenSize);
				ticketFragment.qrBitmap = ticketFragment.qrEncoder.encodeAsBitmap();
				// On a null bitmap the encoder is dropped and qrBitmap stays null. The button
				// stays hidden and the next onResume retries.
				if (ticketFragment.qrBitmap == null)
				{
					AppLog.debug("TicketsFragment", "Could not encode barcode");
					ticketFragment.qrEncoder = null;
				}
			}
			catch (WriterException e)
			{
				AppLog.logException("TicketsFragment", "Could not encode barcode", e);
				AppLog.reportException(e);
				ticketFragment.qrEncoder = null;
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * On cancel, for example from the fragment's onDestroy, any bitmap already stored on the
	 * fragment is recycled.
	 */
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (ticketFragment.qrBitmap != null)
		{
			ticketFragment.qrBitmap.recycle();
		}
	}

	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		// Runs on the main thread. If encoding failed, the spinner keeps showing and the image
		// button stays hidden.
		if (ticketFragment.qrBitmap != null)
		{
			ticketFragment.qrButton.setImageBitmap(ticketFragment.qrBitmap);
			ticketFragment.qrProgress.setVisibility(View.GONE);
			ticketFragment.qrButton.setVisibility(View.VISIBLE);
		}
	}
}
