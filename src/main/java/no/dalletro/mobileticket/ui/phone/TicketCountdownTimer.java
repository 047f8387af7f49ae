/*
 * Drives a countdown for one of two fragments. Whichever constructor was used leaves the other
 * fragment field null, and onTick and onFinish branch on that. The active path writes days, hours,
 * minutes and seconds into the TicketFragment's views. When it ends, it tells the listener and
 * clears the fragment's ticket and payload. The inactive path builds a localized sentence from
 * plural resources, and when it ends it clears the ticket's payload in the content provider.
 */
package no.dalletro.mobileticket.ui.phone;

import android.os.CountDownTimer;
import android.view.View;

import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.TicketQueries;

/**
 * Refreshes the countdown fields on each tick. On finish it notifies the host and switches the
 * fragment to the expired state. For the inactive ticket it updates the fragment's countdown text
 * each tick and on finish marks the ticket expired and drops its payload.
 */
class TicketCountdownTimer extends CountDownTimer
{
	/**
	 * Set only by the first constructor; null on the inactive path.
	 */
	final TicketFragment ticketFragment;

	/**
	 * A non-null value selects the inactive path in both onTick and onFinish.
	 */
	final TicketInactiveFragment fragment;

	TicketCountdownTimer(TicketFragment ticketFragment1, long millisInFuture1, long countDownInterval1)
	{
		super(millisInFuture1, countDownInterval1);
		ticketFragment = ticketFragment1;
		fragment = null;
	}

	TicketCountdownTimer(TicketInactiveFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.ticketFragment = null;
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		if (fragment != null) {
			tickInactive(millisUntilFinished);
		} else {
			tickActive(millisUntilFinished);
		}
	}

	@Override
	public void onFinish()
	{
		if (fragment != null) {
			finishInactive();
		} else {
			finishActive();
		}
	}

	private void tickActive(long millisUntilFinished)
	{
		// For 90061000 ms: days = 1; secondsTotal = 90061, so seconds = 1; minutes = 1501 % 60 =
		// 1; hours = 25 % 24 = 1.
		int days = (int) (millisUntilFinished / 86400000L);
		int secondsTotal = (int) (millisUntilFinished / 1000L);
		int seconds = secondsTotal % 60;
		int minutes = (int) ((millisUntilFinished / 60000L) % 60);
		int hours = (int) ((millisUntilFinished / 3600000L) % 24);

		ticketFragment.dayValue.setText(Integer.toString(days));
		ticketFragment.hourValue.setText(Integer.toString(hours));
		ticketFragment.minuteValue.setText(Integer.toString(minutes));
		ticketFragment.secondsValue.setText(Integer.toString(seconds));

		// The hour field is hidden whenever its component is 0, even while days are shown. Minutes
		// and seconds are never hidden here.
		if (0 == hours)
		{
			ticketFragment.hourValue.setVisibility(View.GONE);
			ticketFragment.hourLabel.setVisibility(View.GONE);
		}
		else
		{
			ticketFragment.hourValue.setVisibility(View.VISIBLE);
			ticketFragment.hourLabel.setVisibility(View.VISIBLE);
		}

		if (0 == days)
		{
			ticketFragment.dayValue.setVisibility(View.GONE);
			ticketFragment.dayLabel.setVisibility(View.GONE);
		}
		else
		{
			ticketFragment.dayValue.setVisibility(View.VISIBLE);
			ticketFragment.dayLabel.setVisibility(View.VISIBLE);
		}
	}

	private void finishActive()
	{
		// The listener is called before the ticket is nulled, so it receives the expired ticket
		// object.
		ticketFragment.listener.onTicketExpired(ticketFragment.ticket, true);
		// A null ticket makes the fragment's onResume skip starting another countdown.
		ticketFragment.ticket = null;
		ticketFragment.showExpired();
		ticketFragment.payload = null;
		// Pins all four fields at 0, because the last tick shown may have left nonzero values.
		ticketFragment.dayValue.setText(Integer.toString(0));
		ticketFragment.hourValue.setText(Integer.toString(0));
		ticketFragment.minuteValue.setText(Integer.toString(0));
		ticketFragment.secondsValue.setText(Integer.toString(0));
	}

	private void tickInactive(long millisUntilFinished) {
		// For 93780000 ms: minutes = 1563 % 60 = 3, hours = 26 % 24 = 2, days = 1. Seconds are not
		// shown on this path.
		long minutes = ((millisUntilFinished / (1000 * 60)) % 60);

		long hours = (long) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

		long days = (long) (millisUntilFinished / (1000 * 60 * 60 * 24));

		int minutesInt = (int) minutes;
		int hoursInt = (int) hours;
		int daysInt = (int) days;

		// Each plural lookup passes the count twice: once to pick the plural form and once as the
		// format argument.
		String countDownHours = fragment.getResources().getQuantityString(R.plurals.hours, hoursInt, hoursInt) + " " + fragment.getString(R.string.and) + " "
			+ fragment.getResources().getQuantityString(R.plurals.minutes, minutesInt, minutesInt);

		String countDownDays = fragment.getResources().getQuantityString(R.plurals.days, daysInt, daysInt);

		// When days are 0 the day text is left out, so under a day only hours and minutes appear.
		if (daysInt == 0) {

			fragment.countDown.setText(countDownHours);
		} else {

			fragment.countDown.setText(countDownDays + " " + countDownHours);
		}
	}

	private void finishInactive() {

		// Nothing happens while the fragment is detached, since getString, resources and the
		// content resolver need an activity.
		if (fragment.getActivity() != null) {

			if (fragment.countDown != null) {
				fragment.countDown.setText(fragment.getString(R.string.expired));
				fragment.countDown.setTextColor(fragment.getResources().getColor(R.color.text_color_red));
				fragment.imageTime.setImageResource(R.drawable.ic_time_red);

			}

			if (fragment.activateButton != null) {
				fragment.activateButton.setVisibility(View.GONE);
			}

			if (fragment.ticket != null) {

				// Also drops the in-memory payload, so the fragment's ticket no longer carries it.
				fragment.ticket.payload = null;
				// Clear the expired payload of this ticket in the content provider
				String[] selectionArgs = new String[] { String.valueOf(fragment.ticket.ticketId) };
				fragment.getActivity().getContentResolver().update(TicketTable.contentUri, TicketQueries.clearPayloadValues(), TicketQueries.wsIdSelection,
					selectionArgs);
			}

		}
	}
}
