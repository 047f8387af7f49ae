/*
 * Shows one purchased ticket: a coloured animation while its payload is live, a countdown to the
 * end of validity, a QR code, a fee table, total and VAT, stops and purchase time. onCreate reads
 * the ticket and payload from the arguments and onCreateView only binds views. onActivityCreated
 * fills the views, so it relies on both having run. onResume starts the QR encode task when no
 * bitmap exists and starts a TicketCountdownTimer for an unexpired ticket. onPause cancels the
 * timer, and onDestroy recycles the bitmap, cancels the task and dismisses the dialog. The helper
 * classes in this package read and write its package-private fields directly.
 */
package no.dalletro.mobileticket.ui.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.client.android.encode.QRCodeEncoder;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.data.factory.TicketTypeListFactory;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.dialog.QrCodeDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.DateUtils;

@SuppressLint("ValidFragment")
public class TicketFragment extends BaseFragment
{
	/**
	 * Static, so the last encode run from any instance owns it; only QrCodeEncodeTask writes it.
	 */
	static Intent encodeIntent;

	/**
	 * The typefaces are static and are reloaded from assets on every onActivityCreated. The fee
	 * rows built there use them as well.
	 */
	private static Typeface boldCondensedTypeface;

	private static Typeface regularTypeface;

	private static Typeface thinTypeface;

	TextView totalLabel;

	TextView totalValue;

	TextView mvaLabel;

	TextView mvaValue;

	RelativeLayout ticketDataInfo;

	TextView fromZonesLabel;

	TextView fromZonesValue;

	TextView toZonesLabel;

	TextView toZonesValue;


	TextView validToLabel;

	TextView validToValue;


	TextView purchaseTypeLabel;

	TextView purchaseTypeValue;


	ViewGroup rootView;

	QrCodeDialogFragment qrDialog;

	QrCodeEncodeTask qrTask;

	QRCodeEncoder qrEncoder;

	/**
	 * Set from the arguments in onCreate and nulled by the countdown's finish. onResume checks it
	 * before starting a new timer.
	 */
	Ticket ticket;

	/**
	 * The animation is switched on only for a payload whose type equals the ticket's id.
	 */
	Payload payload;

	/**
	 * The host activity, cast in onAttach; it receives the expiry from the countdown timer.
	 */
	OnTicketExpireListener listener;

	ImageView animationView;

	AnimationDrawable animation;

	/**
	 * Replaced on each onResume and cancelled in onPause, so a paused fragment stops ticking.
	 */
	CountDownTimer countDownTimer;

	/**
	 * Computed in onActivityCreated and passed to startCountdown from onResume as the end of the
	 * countdown.
	 */
	Calendar validUntil;

	/**
	 * Filled by QrCodeEncodeTask. While it is null, onResume starts encoding and the click
	 * listener does nothing.
	 */
	Bitmap qrBitmap;

	FrameLayout ticketView;

	TextView dayValue;

	TextView hourValue;

	TextView minuteValue;

	TextView secondsValue;

	TextView dayLabel;

	TextView hourLabel;

	TextView minuteLabel;

	TextView secondsLabel;

	TextView expiredView;

	ProgressBar qrProgress;

	ImageButton qrButton;

	TextView purchaseDateView;

	TextView purchaseTimeView;

	TextView receiptText;

	FrameLayout animationContainer;

	TableLayout ticketDataTable;

	/**
	 * Only index 2 is used, as the animation background for a live payload.
	 */
	int[] animationFrames = {R.drawable.x_1, R.drawable.x_2, R.drawable.ic_reflector};

	/**
	 * Raw list from TicketTypeListFactory; it stays null if parsing throws.
	 */
	ArrayList fees = null;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try
		{
			listener = (OnTicketExpireListener) activity;
		}
		catch (ClassCastException e)
		{
			AppLog.logException("TicketFragment", "Bad class", e);
			throw new ClassCastException(activity.toString() + " must implement OnTicketExpireListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both objects come only from the arguments, so a fragment created without arguments
		// throws here.
		ticket = getArguments().getParcelable("intent_ticket_object");
		payload = getArguments().getParcelable("intent_payload_object");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		ViewGroup view = null;
		{
			// The layout is inflated without a parent, so explicit MATCH_PARENT layout params are
			// set on the root.
			view = (ViewGroup) inflater.inflate(R.layout.layout_fragment_ticket, null);
			rootView = view;
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			animationView = (ImageView) view.findViewById(R.id.animation);
			ticketView = (FrameLayout) view.findViewById(R.id.ticketview);
			qrButton = (ImageButton) view.findViewById(R.id.image_qr_code);
			animationContainer = (FrameLayout) view.findViewById(R.id.animation_container);

			ticketDataTable = (TableLayout) view.findViewById(R.id.table_ticket_data);
			ticketDataInfo = (RelativeLayout) view.findViewById(R.id.table_ticket_data_info);

			dayLabel = (TextView) view.findViewById(R.id.text_countdown_valid_day);
			hourLabel = (TextView) view.findViewById(R.id.text_countdown_valid_hour);
			minuteLabel = (TextView) view.findViewById(R.id.text_countdown_valid_minute);
			secondsLabel = (TextView) view.findViewById(R.id.text_countdown_valid_seconds);

			dayValue = (TextView) view.findViewById(R.id.text_countdown_valid_value_day);
			hourValue = (TextView) view.findViewById(R.id.text_countdown_valid_value_hour);
			minuteValue = (TextView) view.findViewById(R.id.text_countdown_valid_value_minute);
			secondsValue = (TextView) view.findViewById(R.id.text_countdown_valid_value_seconds);

			purchaseDateView = (TextView) view.findViewById(R.id.text_ticket_purchase_date);
			purchaseTimeView = (TextView) view.findViewById(R.id.text_ticket_purchase_time);
			receiptText = (TextView) view.findViewById(R.id.text_ticket_receipt_text);

			totalLabel = (TextView) view.findViewById(R.id.text_ticket_total_label);
			totalValue = (TextView) view.findViewById(R.id.text_ticket_total_value);

			mvaLabel = (TextView) view.findViewById(R.id.text_ticket_mva_label);
			mvaValue = (TextView) view.findViewById(R.id.text_ticket_mva_value);

			fromZonesLabel = (TextView) view.findViewById(R.id.text_ticket_from_zones_label);
			fromZonesValue = (TextView) view.findViewById(R.id.text_ticket_from_zones_value);

			toZonesLabel = (TextView) view.findViewById(R.id.text_ticket_to_zones_label);
			toZonesValue = (TextView) view.findViewById(R.id.text_ticket_to_zones_value);

			validToLabel = (TextView) view.findViewById(R.id.text_ticket_valid_to_label);
			validToValue = (TextView) view.findViewById(R.id.text_ticket_valid_to_value);

			purchaseTypeValue = (TextView) view.findViewById(R.id.text_ticket_purchase_type_value);
			purchaseTypeLabel = (TextView) view.findViewById(R.id.text_ticket_purchase_type_label);

			qrProgress = (ProgressBar) view.findViewById(R.id.progressbar_qr_code);

			expiredView = (TextView) view.findViewById(R.id.textview_expired);

		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Hidden by default; only the live-payload branch below makes it visible.
		animationContainer.setVisibility(View.INVISIBLE);

		boldCondensedTypeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/Roboto-BoldCondensed.ttf");
		regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
		thinTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Thin.ttf");

		purchaseDateView.setTypeface(boldCondensedTypeface);
		purchaseTimeView.setTypeface(boldCondensedTypeface);
		receiptText.setTypeface(boldCondensedTypeface);

		dayValue.setTypeface(regularTypeface);
		hourValue.setTypeface(regularTypeface);
		minuteValue.setTypeface(regularTypeface);
		secondsValue.setTypeface(regularTypeface);

		dayLabel.setTypeface(regularTypeface);
		hourLabel.setTypeface(regularTypeface);
		minuteLabel.setTypeface(regularTypeface);
		secondsLabel.setTypeface(regularTypeface);

		totalLabel.setTypeface(regularTypeface);
		totalValue.setTypeface(regularTypeface);

		mvaLabel.setTypeface(regularTypeface);
		mvaValue.setTypeface(regularTypeface);

		validToLabel.setTypeface(regularTypeface);
		validToValue.setTypeface(regularTypeface);

		purchaseTypeValue.setTypeface(regularTypeface);
		purchaseTypeLabel.setTypeface(regularTypeface);

		if (ticket != null)
		{
			// The live path needs a payload whose type equals the ticket id and a ticket not
			// marked expired. Values from the payload then override the ticket's active, valid,
			// expiration and creation fields.
			if (payload != null && payload.type == ticket.ticketId && ticket.getTicketExpired() == 0)
			{
				ticket.setActive(payload.getActive());
				ticket.setValid(payload.getValid());
				ticket.setActiveExpirationTime(payload.getActiveExpirationTime());
				ticket.creationTime = payload.getCreation();

				animationContainer.setVisibility(View.VISIBLE);
				animationView.setBackgroundResource(animationFrames[2]);
				animation = (AnimationDrawable) animationView.getBackground();
				animation.start();
				try
				{
					// Long.decode accepts 0x, # and decimal forms; the result is cut to an int
					// ARGB colour. Any failure keeps the default background and is only reported.
					animationContainer.setBackgroundColor(Long.decode(Payload.getCurrentColor(payload))
							.intValue());
				}
				catch (Exception e)
				{
					AppLog.reportException(e);
				}
			}
			else if (1 == ticket.getTicketExpired())
			{
				// A ticket marked expired gets the expired label and zeroed countdown. A ticket
				// that is neither live nor expired keeps the animation hidden.
				showExpired();
				dayValue.setText(Integer.toString(0));
				hourValue.setText(Integer.toString(0));
				minuteValue.setText(Integer.toString(0));
				secondsValue.setText(Integer.toString(0));
			}

			// The listener is attached even for expired tickets, since it only acts once a bitmap
			// exists.
			qrButton.setOnClickListener(new QrCodeClickListener(this));

			try
			{
				fees = TicketTypeListFactory.parseTicketTypes(ticket.ticketOrderLines,
						false,
						ticket.routeId,
						ticket.lineId,
						ticket.productId);
			}
			catch (JSONException e)
			{
				AppLog.reportException(e);
			}
			// Parsed fees replace the ticket's own only when the list is non-empty; otherwise any
			// fees the ticket already holds are shown.
			if (fees != null && fees.size() > 0)
			{
				ticket.setFees(fees);
			}
			if (ticket.getFees() != null)
			{
				for (int i = 0; i < ticket.getFees().size(); i++)
				{
					// Only fees with a count above 0 get a row in the table.
					if (ticket.getFees().get(i).getCount() > 0)
					{
						TableRow tableRow = new TableRow(getActivity());

						TextView labelText = new TextView(getActivity());
						String name;
						try
						{
							// Any exception in this lookup, such as a description with no mapped
							// id, falls back to the fee's own name.
							int nameId = Fee.typeNames.get(ticket.getFees().get(i).getDescription());
							name = getString(nameId);
						}
						catch (Exception e)
						{
							name = ticket.getFees().get(i).getName();
						}
						labelText.setTextColor(getActivity().getResources()
								.getColor(R.color.dark_text_color));
						labelText.setTextSize(20);
						labelText.setText(ticket.getFees().get(i).getCount() + " " + name);
						labelText.setTypeface(boldCondensedTypeface);
						tableRow.addView(labelText);

						TextView priceText = new TextView(getActivity());
						priceText.setTextColor(getActivity().getResources()
								.getColor(R.color.dark_text_color));
						priceText.setGravity(Gravity.RIGHT);
						priceText.setTextSize(18);
						// Prices use a comma as the decimal separator: 12.5 is shown as "Kr.
						// 12,50".
						priceText.setText("Kr. "
								+ String.format("%.2f", ticket.getFees().get(i).getPrice(false))
										.replace(".", ","));
						priceText.setTypeface(regularTypeface);
						tableRow.addView(priceText);
						ticketDataTable.addView(tableRow);
					}
				}
			}
			// The ticket price is in hundredths: 12500 becomes 125.0 and is shown as "Kr. 125,00".
			float priceValue = ((((float) ticket.getPrice())) / 100);
			String priceString = String.format("%.2f", priceValue).replace(".", ",");
			totalValue.setText("Kr. " + priceString);

			// VAT is taken as 8% of the gross total, so 125.00 gives an mvaValue of "Kr. 10,00".
			double mvaPercent = 0.08;
			float mvaPriceValue = (float) (priceValue * mvaPercent);
			float netPriceValue = priceValue - mvaPriceValue;
			String textLabel = "Herav 8,00% MVA av " + String.format("%.2f", priceValue).replace(".", ",");
			mvaLabel.setText(textLabel);

			textLabel = "Kr. " + String.format("%.2f", mvaPriceValue).replace(".", ",");
			mvaValue.setText(textLabel);

			fromZonesValue.setText(ticket.getFromBusStopName());
			toZonesValue.setText(ticket.getToBusStopName());

			// Any parse failure leaves the purchase date and time views as inflated.
			try
			{
				Calendar cal = Calendar.getInstance();
				// A literal "null" string counts as missing, so the creation time is used instead.
				if (ticket.activationTime != null && !ticket.activationTime.equalsIgnoreCase("null"))
				{
					cal.setTime(DateUtils.DATE_TIME_SECOND_FORMAT.parse(ticket.activationTime));
					purchaseDateView.setText(DateUtils.formatCalendar(cal, "dd.MM.yyyy"));
					purchaseTimeView.setText(DateUtils.formatDateString(ticket.activationTime,
							true));
				}
				else
				{
					cal.setTime(DateUtils.DATE_TIME_SECOND_FORMAT.parse(ticket.creationTime));
					purchaseDateView.setText(DateUtils.formatCalendar(cal, "dd.MM.yyyy"));
					purchaseTimeView.setText(DateUtils.formatDateString(ticket.creationTime,
							true));
				}
			}
			catch (Exception e)
			{

			}

			// The same calendar later becomes the countdown's end in onResume. A null result
			// leaves the valid-to text as inflated.
			validUntil = Ticket.getValidityCalendar(getActivity(), ticket, true, true, false);
			if (validUntil != null)
			{
				// kk gives hours 01 to 24, so midnight is shown as 24:00.
				String validityText = getString(R.string.time_and_date,
						DateUtils.formatCalendar(validUntil, "kk:mm"),
						DateUtils.formatCalendar(validUntil, "dd.MM.yyyy"));
				validToValue.setText(validityText);
			}

			purchaseTypeValue.setText(ticket.purchaseType);
			// The purchase type row is shown only when ticket search is enabled in AppConfig.
			if (!AppConfig.isTicketSearchEnabled())
			{
				purchaseTypeLabel.setVisibility(View.GONE);
				purchaseTypeValue.setVisibility(View.GONE);
			}
		}
		else
		{
			// With no ticket the fragment removes itself. commitAllowingStateLoss lets this run
			// even after state was saved.
			getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}

	}

	/**
	 * Called here for tickets already marked expired and from the countdown's finish. It stops the
	 * animation and swaps the coloured area for the expired label, so the views must already be
	 * bound.
	 */
	final void showExpired()
	{
		if (animation != null)
		{
			animation.stop();
		}
		animationContainer.setBackgroundColor(Color.WHITE);
		animationContainer.setForeground(null);
		animationContainer.setVisibility(View.INVISIBLE);
		animationView.setVisibility(View.INVISIBLE);
		expiredView.setVisibility(View.VISIBLE);
	}


	private void startCountdown(Calendar validUntil)
	{
		// The timer ticks every 1000 ms from the time left now. Its finish marks the fragment
		// expired through the listener.
		long timeBefore = DateUtils.millisUntil(validUntil);
		countDownTimer = new TicketCountdownTimer(this, timeBefore, 1000);
		countDownTimer.start();
	}

	@Override
	public void onPause()
	{
		AppLog.debug("TicketFragment", "onPause");
		super.onPause();
		// Once cancelled, no ticks touch the views while paused; onResume builds a fresh timer
		// from the current time.
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume()
	{
		super.onResume();
		// Encoding runs only while no bitmap exists, so after a failure every resume retries.
		if (qrBitmap == null)
		{
			qrTask = new QrCodeEncodeTask(this);
			qrTask.execute();
		}

		// Only a ticket not marked expired gets a countdown; the countdown's end has cleared it.
		if (ticket != null && ticket.getTicketExpired() == 0)
		{
			startCountdown(validUntil);
		}
	}

	/**
	 * Left empty, so nothing extra is saved. On recreation onCreate reads the ticket and payload
	 * from the arguments again.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	}

	@Override
	public void onDestroy()
	{
		AppLog.debug("TicketFragment", "onDestroy");
		// The task is cancelled after this, so a bitmap it stores later is recycled by its
		// onCancelled.
		if (qrBitmap != null)
		{
			qrBitmap.recycle();
			qrBitmap = null;
		}
		if (qrTask != null)
		{
			qrTask.cancel(true);
		}
		// Dismissed with state loss allowed, because onDestroy can run after state has been saved.
		if (qrDialog != null && qrDialog.isVisible())
		{
			qrDialog.dismissAllowingStateLoss();
		}
		super.onDestroy();

	}

}
