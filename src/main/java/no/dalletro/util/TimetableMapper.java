/*
 * Turns parsed timetable destinations into ContentValues rows for bulk insertion, and defines the
 * sort orders, selections and projections used to query timetable rows. buildTimetableValues turns
 * each departure time into milliseconds on one base day so that rows sort by TIME. Early-morning
 * times are pushed to the following day.
 */
package no.dalletro.util;

import android.content.ContentValues;

import no.dalletro.mobileticket.data.factory.Destination;
import no.dalletro.mobileticket.data.factory.TimetableEntry;
import no.dalletro.mobileticket.data.provider.TimetableColumn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimetableMapper {

	public static final String timeSortOrder = TimetableColumn.TIME.getName() + " ASC";

	public static final String stopIdSortOrder = TimetableColumn.STOP_ID.getName() + " ASC";

	/**
	 * The argument is wrapped in the SQLite date() function; cutoffArgs is a one-element argument
	 * array holding a time of day.
	 */
	public static final String afterTimeSelection = TimetableColumn.TIME.getName() + " > date(?)";

	public static final String[] cutoffArgs = { "02:00:00" };

	/**
	 * Excludes day types equal to 67, 6 or 7; since none of these patterns contains %, each LIKE
	 * here matches the whole value.
	 */
	public static final String dayTypeExcludeSelection = TimetableColumn.DAY_TYPE.getName() + " NOT LIKE '6"
			+ "7'" + " AND " + TimetableColumn.DAY_TYPE.getName()	+ " NOT LIKE '6'" 
			+ "  AND " + TimetableColumn.DAY_TYPE.getName() + " NOT LIKE '7'";

	/**
	 * Drops day types starting with DX6, and the exact value 7.
	 */
	public static final String dayTypeExcludeDxSelection = TimetableColumn.DAY_TYPE.getName() + " NOT LIKE 'DX6%'" 
			+ " AND " + TimetableColumn.DAY_TYPE.getName() + " NOT LIKE '7'";

	/**
	 * Drops day types that start with DX and end in 7, and the exact value 6.
	 */
	public static final String dayTypeExcludeDxSevenSelection = TimetableColumn.DAY_TYPE.getName() + " NOT LIKE 'DX%7'"
			+ " AND " + TimetableColumn.DAY_TYPE.getName() + " NOT LIKE '6'";
	
	public static final String[] idColumns = { TimetableColumn._ID.getName() };

	/**
	 * The DISTINCT keyword sits inside the projection string, so each value comes back once.
	 */
	public static final String[] distinctStopIdColumns = { "DISTINCT " + TimetableColumn.STOP_ID.getName() };

	public static final String[] distinctNameColumns = { "DISTINCT " + TimetableColumn.NAME.getName() };

	public static final String[] distinctStopIdNameColumns = { "DISTINCT " + TimetableColumn.STOP_ID + "," + TimetableColumn.NAME.getName() };

	public static final String[] countNameColumns = { "Count( " + TimetableColumn.NAME.getName() + ")" };
	
	
	/**
	 * Every map value must be a Destination whose entries are TimetableEntry objects with content
	 * like "HH:MM". Keys are ignored. All times share one fixed base day.
	 */
	public static ContentValues[] buildTimetableValues(HashMap destinations) {
		// One Calendar on the base day is reused for every entry; only the hour, the minute and,
		// for early times, the day change from row to row.
		Calendar c = Calendar.getInstance();
		c.set(2012, Calendar.FEBRUARY, 1);

		ArrayList<ContentValues> timesList = new ArrayList<ContentValues>();

		for (Map.Entry entry : ((Set<Map.Entry>)destinations.entrySet())) {			
			Destination d = (Destination) entry.getValue();
			String name = d.getName();
			int id = d.getId();
			int direction = d.getSequence();
			int type = d.getType();

			// Destinations with no entries add no rows; output order follows HashMap iteration and
			// is not sorted.
			if (d.entries.size() > 0) {
				for (TimetableEntry e : (ArrayList<TimetableEntry>) d.entries) {
					ContentValues values = new ContentValues();

					values.put(TimetableColumn.STOP_ID.getName(), id);
					values.put(TimetableColumn.NAME.getName(), name);
					values.put(TimetableColumn.DIRECTION.getName(), direction);
					values.put(TimetableColumn.TRIP_TYPE.getName(), type);
					values.put(TimetableColumn.DAY_TYPE.getName(), e.getDayType());

					// A value without a colon leaves time[1] missing and throws
					// ArrayIndexOutOfBoundsException; non-numeric parts throw
					// NumberFormatException.
					String[] time = e.getContent().split(":");

					c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
					c.set(Calendar.MINUTE, Integer.parseInt(time[1]));

					// All times from 00:00 to 02:59 are set to the next day
					if (c.get(Calendar.HOUR_OF_DAY) >= 0 && c.get(Calendar.HOUR_OF_DAY) <= 2) {
						// Moving these times to the second day makes them sort after late-evening
						// ones: 23:50 stays on day 1, while 01:15 lands on day 2, 85 minutes
						// later.
						c.set(Calendar.DATE, 2);
					}

					values.put(TimetableColumn.TIME.getName(), c.getTimeInMillis());
					// Resets to the base day so the next entry starts there again; without it, any
					// time after an entry from 00 to 02 would stay on day 2.
					c.set(Calendar.DATE, 1);
					timesList.add(values);
				}
			}
		}

		return timesList.toArray(new ContentValues[timesList.size()]);
	}	
}
