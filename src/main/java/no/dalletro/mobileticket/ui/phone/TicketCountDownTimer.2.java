package no.dalletro.mobileticket.ui.phone;

import android.os.CountDownTimer;
import android.view.View;

import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.util.TicketQueries;

/**
 * Updates the fragment's countdown text each tick. On finish it marks the ticket expired and drops
 * its payload.
 */
class TicketCountDownTimer extends CountDownTimer {

	final TicketInactiveFragment fragment;

	TicketCountDownTimer(TicketInactiveFragment fragment, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.fragment = fragment;
	}

	@Override
	public void onTick(long millisUntilFinished)

	{
		// The remainder is split into days, hours and minutes; seconds are dropped. Example:
		// 90,061,000 ms gives 1 day, 1 hour, 1 minute.
		long minutes = ((millisUntilFinished / (1000 * 60)) % 60);

		long hours = (long) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

		long days = (long) (millisUntilFinished / (1000 * 60 * 60 * 24));

		int minutesInt = (int) minutes;
		int hoursInt = (int) hours;
		int daysInt = (int) days;

		String countDownHours = fragment.getResources().getQuantityString(R.plurals.hours, hoursInt, hoursInt) + " " + fragment.getString(R.string.and) + " "
			+ fragment.getResources().getQuantityString(R.plurals.minutes, minutesInt, minutesInt);

		String countDownDays = fragment.getResources().getQuantityString(R.plurals.days, daysInt, daysInt);

		// Under 24 hours the days part is left out entirely.
		if (daysInt == 0) {

			fragment.countDown.setText(countDownHours);
		} else {

			fragment.countDown.setText(countDownDays + " " + countDownHours);
		}
	}

	@Override public void onFinish() {

		// The timer can outlive the fragment's activity, and the update below needs its content
		// resolver.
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

				// Both the in-memory ticket and its stored row, matched by ticketId, lose the
				// payload.
				fragment.ticket.payload = null;
				// Clear the expired payload of this ticket in the content provider
				String[] selectionArgs = new String[] { String.valueOf(fragment.ticket.ticketId) };
				fragment.getActivity().getContentResolver().update(TicketTable.CONTENT_URI3, TicketQueries.clearPayloadValues(), TicketQueries.wsIdSelection,
					selectionArgs);
			}

		}
	}

}
