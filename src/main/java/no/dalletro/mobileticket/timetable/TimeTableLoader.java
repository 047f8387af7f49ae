/*
 * Downloads a timetable, passes it on for import, and reads the imported rows back as one list of
 * departure times per stop. The constructor casts its context to TimeTableListener and at once
 * starts request type 19 with itself as the request listener. onRequestFinished converts the XML
 * reply to JSON, gives it to TimetableImporter and then calls onTimeTableLoaded. After that
 * callback the caller runs loadTimeTable and reads the results through getElements and
 * getAirportElement.
 */
package no.dalletro.mobileticket.timetable;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.factory.TimetableImporter;
import no.dalletro.mobileticket.data.model.NbTimetableElement;
import no.dalletro.mobileticket.data.provider.NbTimetableTable;
import no.dalletro.mobileticket.data.provider.TimetableColumn;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.util.TimetableMapper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

public class TimeTableLoader implements no.dalletro.mobileticket.data.requests.RequestManager.RequestListener {

    /**
     * The kk pattern gives hours 1 to 24, so midnight prints as 24:00, unlike formatTime, which
     * uses HOUR_OF_DAY and prints 00:00.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("kk:mm");

    private Context context;

    /**
     * Scratch calendar used only by formatTime; the loadTimeTable parameter of the same name
     * shadows it, so inside that method calendar means the caller's time.
     */
    private Calendar calendar;
    TimeTableListener listener;
    ArrayList elements;

    private Calendar loadedAt;
    UserPreferences settings;
    /**
     * Element for the stop named Oslo Lufthavn with direction 1; null until a load finds one, and
     * a later load without such a stop leaves the earlier value in place.
     */
    NbTimetableElement airportElement;

    public TimeTableLoader(Context ctx) {
        context = ctx;
        settings = new UserPreferences(ctx);
        elements = new ArrayList();
        calendar = Calendar.getInstance();

        // Any context that is not a TimeTableListener fails here with a ClassCastException, before
        // a request is sent.
        try {
            listener = (TimeTableListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement TimeTableLoaded interface");
        }

        // Building a loader always hands a request of type 19 to RequestManager; the reply comes
        // back through the callbacks below.
        RequestManager.getInstance(context).execute(new Request(19), this);
    }

    /**
     * If the XML-to-JSON conversion or the import fails, the error is logged and thrown on, and
     * the stored timetable is kept.
     */
    private void saveTimeTable(String timeTableString) throws XmlPullParserException, IOException, ParseException,
            ParserConfigurationException, SAXException, JSONException {
        // Stamped before conversion, so loadedAt changes even when the XML fails to convert or
        // import.
        loadedAt = Calendar.getInstance();

        JSONObject json = null;
        try {
            json = XML.toJSONObject(timeTableString);
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
            throw e;
        }

        TimetableImporter ti = new TimetableImporter();
        ti.saveTimetable(context, json);

    }

    /**
     * Calendar numbers days from 1 for Sunday to 7 for Saturday, which is the form loadTimeTable's
     * first argument expects.
     */
    public int getCurrentDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Rebuilds elements for one day type and picks one departure per stop. An index of 0 or more
     * selects that row in every stop's time list; a negative index picks the first departure at or
     * after calendar in the first stop that has rows, then uses that row number for all later
     * stops.
     */
    public void loadTimeTable(int currentDayOfWeek, int index,
                              Calendar calendar) {
        boolean changeTime = true;
        if (index < 0) {
            changeTime = false;
        }

        elements.clear();

        // Day type selection for Saturday, Sunday or other days
        String selection = "";
        // Saturday and Sunday get their own TimetableMapper filters; every other value, including
        // ones outside 1 to 7, falls to the weekday filter.
        if (currentDayOfWeek == Calendar.SATURDAY) {
            selection += TimetableMapper.dayTypeExcludeDxSelection;
        } else if (currentDayOfWeek == Calendar.SUNDAY) {
            selection += TimetableMapper.dayTypeExcludeDxSevenSelection;
        } else {
            selection += TimetableMapper.dayTypeExcludeSelection;
        }

        Calendar.getInstance().set(2012, Calendar.FEBRUARY, 1);

        String stopOrderBy = null;
        String timeOrderBy = TimetableMapper.timeSortOrder;

        ContentResolver cr = context.getContentResolver();

        // Returns stops ordered by number
        stopOrderBy = TimetableMapper.stopIdSortOrder;

        Cursor cursor = cr.query(NbTimetableTable.contentUri,
                TimetableMapper.distinctStopIdNameColumns, null, null,
                stopOrderBy);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                String where = selection;
                where += " AND " + TimetableColumn.STOP_ID + " = " + id;
                // Per-stop query: that stop's rows for the chosen day type ordered by time, so
                // each rowIndex matches the same position in el.times.
                Cursor cursorUtgang = cr.query(NbTimetableTable.contentUri, null,
                        where, null, timeOrderBy);

                if (cursorUtgang.getCount() > 0) {
                    boolean hasFirstStopForwardTimeIndex = false;
                    String firstDepartureText = "";
                    int rowIndex = 0;

                    Calendar goAfterTime = calendar;
                    Calendar firstStopForwardTime = null;
                    // Loops through timetable elements for a stop and add them to array
                    cursorUtgang.moveToFirst();
                    Calendar tempCal = Calendar.getInstance();
                    NbTimetableElement el = new NbTimetableElement();
                    boolean isFirstRow = true;
                    while (!cursorUtgang.isAfterLast()) {
                        if (isFirstRow) {
                            el.id = cursorUtgang.getInt(TimetableColumn._ID.getIndex());
                            el.stopId = cursorUtgang.getInt(TimetableColumn.STOP_ID.getIndex());
                            el.dayType = cursorUtgang.getString(TimetableColumn.DAY_TYPE.getIndex());
                            el.direction = cursorUtgang.getInt(TimetableColumn.DIRECTION.getIndex());
                            el.name = cursorUtgang.getString(TimetableColumn.NAME.getIndex());
                            el.tripType = cursorUtgang.getInt(TimetableColumn.TRIP_TYPE.getIndex());
                            el.startIndex = rowIndex;
                        }

                        long departTime = cursorUtgang.getLong(TimetableColumn.TIME.getIndex());

                        el.times.add(formatTime(departTime));
                        // tempCal keeps the departure's clock time but takes the caller's day,
                        // month and year, so a stored 14:30 is compared as 14:30 on the requested
                        // date; seconds and milliseconds still come from the stored value.
                        tempCal.setTimeInMillis(departTime);
                        tempCal.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
                        tempCal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
                        tempCal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));

                        // Finds the forward index to select initial depature time
                        if (!hasFirstStopForwardTimeIndex) {

                            // Only the first row at or after the requested time sets
                            // nextDepartureIndex; the flag stops later rows from moving it.
                            if (isAtOrAfter(goAfterTime, tempCal)) {
                                firstStopForwardTime = (Calendar) tempCal.clone();
                                firstDepartureText = firstStopForwardTime.get(Calendar.HOUR_OF_DAY) + ":" + padTwoDigits(firstStopForwardTime.get(Calendar.MINUTE));
                                el.nextDepartureIndex = rowIndex;
                                hasFirstStopForwardTimeIndex = true;
                            }
                        }

                        isFirstRow = false;
                        rowIndex++;
                        cursorUtgang.moveToNext();
                    }

                    // Sets departing time to specified or first departure
                    // time
                    // so far
                    if (changeTime) {
                        // A stop with too few rows for the index gets an empty string, because
                        // ArrayList.get throws and is caught. Example: index -1, time 14:20, first
                        // stop 14:00, 14:30, 15:00 fixes row 1; a later stop with 14:10, 14:40
                        // shows 14:40, and a stop with one departure shows nothing.
                        try {
                            el.departureTime = (String) el.times.get(index);
                        } catch (Exception e) {
                            el.departureTime = "";
                        }
                    } else {
                        // First stop with rows when no index was given: its first departure at or
                        // after the requested time becomes the row for every later stop.
                        if (hasFirstStopForwardTimeIndex) {
                            el.departureTime = padTwoDigits(firstStopForwardTime.get(Calendar.HOUR_OF_DAY)) + ":" + padTwoDigits(firstStopForwardTime.get(Calendar.MINUTE));
                            index = el.nextDepartureIndex;
                            changeTime = true;
                        } else {
                            // No departure at or after the requested time, so the earliest is
                            // shown; times is not empty here because the cursor count was checked.
                            el.departureTime = (String) el.times.get(0);
                            index = el.nextDepartureIndex;
                            changeTime = true;
                        }
                    }

                    // Adds the element to the array if it is not Oslo
                    // Lufthavn
                    if (!el.name.equalsIgnoreCase("Oslo Lufthavn")) {
                        // The name check ignores case, and that stop is never added to elements
                        // whatever its direction.
                        elements.add(el);
                    }

                    // Sets the airportElement if the stop is Oslo
                    // Lufthavn
                    if (el.name.equalsIgnoreCase("Oslo Lufthavn")
                            && el.direction == 1) {
                        airportElement = el;
                    }
                }
                cursorUtgang.close();

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Converts milliseconds to zero-padded 24-hour text, e.g. 7:05 gives 07:05 and 13:00 stays
     * 13:00.
     */
    private String formatTime(Long time) {
        calendar.setTimeInMillis(time);
        return padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
                + padTwoDigits(calendar.get(Calendar.MINUTE));
    }

    private boolean isAtOrAfter(Calendar time, Calendar tempCal) {
        return tempCal.equals(time) || tempCal.after(time);
    }

    private String padTwoDigits(int n) {
        return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    public ArrayList getElements() {
        return elements;
    }

    public NbTimetableElement getAirportElement() {
        return airportElement;
    }

    /**
     * Connection, data and custom errors do nothing, so onTimeTableLoaded is not called on those
     * paths.
     */
    @Override
    public void onRequestConnectionError(Request request, int responseCode) {
    }

    @Override
    public void onRequestDataError(Request request) {
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {

        if (resultData.containsKey("bundle_nb_time_table_data")) {
            String data = resultData
                    .getString("bundle_nb_time_table_data");
            String lastModified = resultData
                    .getString("bundle_nb_time_table_last_modified");
            try {
                saveTimeTable(data);
                listener.onTimeTableLoaded();
                // Recorded only after a successful save and after the listener has returned.
                settings.setNbTimetableLastModified(lastModified);
            } catch (XmlPullParserException | IOException | ParseException | ParserConfigurationException | SAXException | JSONException e) {
                // A failed save still notifies the listener but leaves the stored last-modified
                // value unchanged.
                listener.onTimeTableLoaded();
            }
        } else {
            listener.onTimeTableLoaded();
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
    }

}
