package no.dalletro.mobileticket.ui.phone;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Refreshes the countdown fields on each tick. On finish it notifies the host and switches the
 * fragment to the expired state.
 */
class TicketCountdownTimer extends CountDownTimer
{
	final TicketFragment ticketFragment;

	TicketCountdownTimer(TicketFragment ticketFragment1, long millisInFuture1, long countDownInterval1)
	{
		super(millisInFuture1, countDownInterval1);
		ticketFragment = ticketFragment1;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		// Days are not wrapped. Example: 90061000 ms gives 1 day, 1 hour, 1 minute, 1 second.
		int days = (int) (millisUntilFinished / 86400000L);
		int secondsTotal = (int) (millisUntilFinished / 1000L);
		int seconds = secondsTotal % 60;
		int minutes = (int) ((millisUntilFinished / 60000L) % 60);
		int hours = (int) ((millisUntilFinished / 3600000L) % 24);

		ticketFragment.dayValue.setText(Integer.toString(days));
		ticketFragment.hourValue.setText(Integer.toString(hours));
		ticketFragment.minuteValue.setText(Integer.toString(minutes));
		ticketFragment.secondsValue.setText(Integer.toString(seconds));

		// Hour and day fields are hidden whenever their value is 0, even when a larger unit is
		// non-zero. Minutes and seconds always show.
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

	@Override
	public void onFinish()
	{
		// The host is notified before the ticket is cleared, since the callback receives it;
		// afterwards ticket is null.
		ticketFragment.listener.onTicketExpired(ticketFragment.ticket, true);
		ticketFragment.ticket = null;
		ticketFragment.showExpired();
		ticketFragment.payload = null;
		ticketFragment.dayValue.setText(Integer.toString(0));
		ticketFragment.hourValue.setText(Integer.toString(0));
		ticketFragment.minuteValue.setText(Integer.toString(0));
		ticketFragment.secondsValue.setText(Integer.toString(0));
	}
}
