/*
 * Shows a ticket that is not yet active and lets the user activate it once they accept the ticket
 * conditions. onCreate reads the ticket and payload from the fragment arguments. onCreateView
 * binds the views. onActivityCreated fills in the stops, ticket id and fee rows. onResume shows
 * the payload's expiry time and starts a countdown towards it. Activation is handed to the hosting
 * activity, which onAttach requires to be an OnTicketActivatedListener. The countdown timer is
 * shared state: onResume replaces it, and onPause and onDetach cancel it.
 */
package no.dalletro.mobileticket.ui.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import no.dalletro.application.AppLog;
import no.dalletro.mobileticket.BaseFragment;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.factory.TicketTypeListFactory;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.dialog.CancelCallback;
import no.dalletro.mobileticket.dialog.OkCallback;
import no.dalletro.mobileticket.dialog.OkCancelDialog;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.DateUtils;
import no.dalletro.util.ToastHelper;

import org.json.JSONException;

public class TicketInactiveFragment extends BaseFragment implements View.OnClickListener, CancelCallback, OkCallback {

	Ticket ticket;
	private Payload payload;
	private UserPreferences store;
	private CheckBox checkConditionsBox;
	Button activateButton;
	private TextView fromDestination;
	private TextView toDestination;
	private TextView ticketIdText;
	/**
	 * Holds the running timer so that the lifecycle callbacks can cancel it; null until the first
	 * countdown starts.
	 */
	private CountDownTimer countDownTimer;
	private TableLayout orderLines;
	private Button seeConditionsButton;
	/**
	 * The hosting activity, set in onAttach; onClick uses it to activate the ticket.
	 */
	private OnTicketActivatedListener listener;
	ImageView imageTime;
	TextView countDown;
	private LinearLayout infoLayout;
	private ImageView image;
	private TextView fromZone;
	private TextView toZone;
	private TextView agreementTitle;
	private TextView inactiveInfoText;

	/**
	 * Log tag, the class's simple name.
	 */
	private final String tag = this.getClass().getSimpleName();

	@Override public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		AppLog.verbose(tag, "/Ticket Inaktive ");

		store = new UserPreferences(getActivity());

		// getArguments() must not be null here, so the fragment has to be created with an
		// arguments bundle; either parcelable may still be missing and is then null.
		ticket = (Ticket) getArguments().getParcelable("intent_ticket_object");

		payload = (Payload) getArguments().getParcelable("intent_payload_object");

		if (ticket != null) {

		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer only exists once a payload has started the countdown
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.debug(tag, "onResume");
		// With no payload there is no expiry time, so no text is set and no timer is started. That
		// keeps countDownTimer null for onPause and onDetach.
		if (payload != null) {
			updateDateTime();
		}

	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the payload's expiry as a Calendar and formats it twice, as time ("kk:mm") and as day
	 * ("dd.MM.yyyy"). Both go into the info text, and the same Calendar is the countdown's target.
	 * It relies on onCreateView having already bound inactiveInfoText, which holds because
	 * onResume runs after view creation.
	 */
	public void updateDateTime() {
		Calendar payloadEndDate = Payload.getExpiryCalendar(getActivity(), payload, true);
		String endTime = DateUtils.formatCalendar(payloadEndDate, "kk:mm");

		String endDate = DateUtils.formatCalendar(payloadEndDate, "dd.MM.yyyy");

		inactiveInfoText.setText(getString(R.string.info_date_and_time, endTime, endDate));

		startCountdown(payloadEndDate);

	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params are set by hand to fill the container in
		// both directions.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_fragment_ticket_inactive, null);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		infoLayout = (LinearLayout) layout.findViewById(R.id.info_layout);
		image = (ImageView) layout.findViewById(R.id.image);
		inactiveInfoText = (TextView) layout.findViewById(R.id.inactive_info_text);
		fromZone = (TextView) layout.findViewById(R.id.from_zone_label);
		toZone = (TextView) layout.findViewById(R.id.to_zone_label);
		fromDestination = (TextView) layout.findViewById(R.id.from_destination);
		toDestination = (TextView) layout.findViewById(R.id.to_destination);
		countDown = (TextView) layout.findViewById(R.id.countDown);

		checkConditionsBox = (CheckBox) layout.findViewById(R.id.checkBox_agreement_check);
		activateButton = (Button) layout.findViewById(R.id.button_activate);
		seeConditionsButton = (Button) layout.findViewById(R.id.button_see_conditions);
		agreementTitle = (TextView) layout.findViewById(R.id.textview_ticket_agreement_title);
		imageTime = (ImageView) layout.findViewById(R.id.imageTime);
		ticketIdText = (TextView) layout.findViewById(R.id.inactive_info_ticket_id);
		orderLines = (TableLayout) layout.findViewById(R.id.tablelayout_orderlines);

		return layout;
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// One listener handles all three views, and onClick tells them apart by view id.
		activateButton.setOnClickListener(this);
		seeConditionsButton.setOnClickListener(this);
		checkConditionsBox.setOnClickListener(this);

		if (ticket != null) {
			String fromString = String.valueOf(ticket.fromBusStopName);
			String toString = String.valueOf(ticket.toBusStopName);

			fromDestination.setText(fromString);
			toDestination.setText(toString);
			ticketIdText.setText(getString(R.string.ticket_id, ticket.ticketId));
			populateFees();
		}

	}

	/**
	 * Adds one table row with one TextView per fee parsed from the ticket's order lines. A
	 * JSONException is swallowed and leaves ticketFees null.
	 */
	private void populateFees() {

		ArrayList<Fee> ticketFees = null;
		try {
			ticketFees = TicketTypeListFactory.parseTicketTypes(ticket.ticketOrderLines, false, ticket.routeId, ticket.lineId, ticket.productId);
		} catch (JSONException e) {
		}
		// Order lines that could not be parsed leave the table empty
		if (ticketFees == null) {
			return;
		}
		for (Fee fee : ticketFees) {
			TableRow row = new TableRow(getActivity());

			TextView feeText = new TextView(getActivity());
			feeText.setTextAppearance(getActivity(), R.style.TextListFeeTypesInInactiveTicket);
			try {
				// Row text is "count - type name", e.g. "2 - " followed by the type's string
				// resource.
				feeText.setText(fee.count + " - " + getString(Fee.typeNames.get(fee.description)));
			} catch (Exception e) {
				// No string resource for this fee type; fall back to its name
				feeText.setText(fee.count + " - " + fee.name);
			}
			row.addView(feeText);

			orderLines.addView(row);
		}

	}

	/**
	 * Starts a timer that ticks every 1000 ms until the given end time and keeps it in
	 * countDownTimer. Each call replaces the stored reference, so any earlier timer must already
	 * be cancelled, which onPause does before the next onResume.
	 */
	private void startCountdown(Calendar ticketEnd) {

		long millisUntilFinished = DateUtils.millisUntil(ticketEnd);
		countDownTimer = new TicketCountdownTimer(this, millisUntilFinished, 1000).start();

	}

	@Override public void onDestroy() {
		AppLog.debug(tag, "onDestroy");

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_activate:
			// Activation goes to the host only when the conditions box is ticked; otherwise a
			// warning toast explains why nothing happened.
			if (checkConditionsBox.isChecked()) {
				listener.activateTicket(ticket);
			} else {
				ToastHelper.showToast(getActivity(), getString(R.string.dialog_title_activation),
					getString(R.string.dialog_error_activation_conditions_not_accepted),
					getResources().getDrawable(R.drawable.ic_warning));
			}
			break;
		case R.id.checkBox_agreement_check:
			if (checkConditionsBox.isChecked()) {

			}

			break;
		case R.id.button_see_conditions:
			// Shows the conditions text in a dialog whose title is formatted with the activation
			// title string.
			OkCancelDialog okCancelDialog = OkCancelDialog.newInstance(
				getString(R.string.title_ticket_agreement, new String[] { getString(R.string.dialog_title_activation) }),
				getString(R.string.ticket_agreement), false);
			// Setting this fragment as target lets the dialog reach it through getTargetFragment.
			okCancelDialog.setTargetFragment(this, 0);
			okCancelDialog.show(getActivity().getSupportFragmentManager(), "agreement");
			break;
		}

	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast with a descriptive ClassCastException if the host activity cannot receive
			// activation requests, since onClick calls the listener without a null check.
			listener = (OnTicketActivatedListener) activity;
		} catch (ClassCastException e) {
			AppLog.logException(tag, "Bad class" ,e);
			throw new ClassCastException(activity.toString() + " must implement OnTicketActivatedListener");
		}
	}

	@Override public void onDetach() {
		super.onDetach();

		// Stops the countdown once the fragment leaves its activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Dialog callbacks with no effect: closing the conditions dialog either way leaves the
	 * checkbox and ticket unchanged.
	 */
	@Override
	public void onOk() {
	}

	@Override public void onCancel() {

	}
}
