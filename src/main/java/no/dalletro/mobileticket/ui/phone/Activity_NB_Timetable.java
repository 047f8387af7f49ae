package no.dalletro.mobileticket.ui.phone;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;

import java.util.Calendar;

import no.dalletro.mobileticket.BaseActivity;
import no.dalletro.mobileticket.dialog.SelectionListener;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.timetable.TimeTableListener;
import no.dalletro.mobileticket.timetable.TimeTableLoader;

/**
 * Today's timetable: each stop with its next departure (TimeTableLoader, request 19). A row opens
 * TimetableDialog with the stop's times; a time chosen there shows that trip at every stop.
 */
public class Activity_NB_Timetable extends BaseActivity implements TimeTableListener, SelectionListener {

	TimeTableLoader timetableData;
	TimetableAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nb_timetable);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.see_timetable);
		setActionBarIcon(R.drawable.ic_timetable_blue, getResources().getColor(R.color.white));

		// The loader sends request 19 and calls onTimeTableLoaded when it has ended.
		timetableData = new TimeTableLoader(this);
		adapter = new TimetableAdapter(this, this, R.layout.list_timetable_element);
		((ListView) findViewById(R.id.listview_timetable)).setAdapter(adapter);
	}

	/**
	 * Lists each stop's first departure from now on, today's day type.
	 */
	@Override
	public void onTimeTableLoaded() {
		timetableData.loadTimeTable(timetableData.getCurrentDayOfWeek(), -1, Calendar.getInstance());
		adapter.notifyDataSetChanged();
	}

	/**
	 * A time chosen in a stop's TimetableDialog: lists the departure at that position of every stop.
	 */
	@Override
	public void onSelect(int position, String value, boolean isAirport) {
		timetableData.loadTimeTable(timetableData.getCurrentDayOfWeek(), position, Calendar.getInstance());
		adapter.notifyDataSetChanged();
	}
}
