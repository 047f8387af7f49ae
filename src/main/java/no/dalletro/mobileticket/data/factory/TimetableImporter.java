/*
 * Replaces the stored timetable with one parsed from a JSON object. saveTimetable first builds a
 * map from stop id to Destination with parseDestinations, then turns the map into rows with
 * TimetableMapper.buildTimetableValues. It then deletes every row behind
 * NbTimetableTable.contentUri and bulk-inserts the new ones. Parsing runs before the delete, so a
 * JSONException leaves the old rows untouched.
 */
package no.dalletro.mobileticket.data.factory;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;

import no.dalletro.mobileticket.data.provider.NbTimetableTable;
import no.dalletro.mobileticket.timetable.TimetableDirection;
import no.dalletro.util.TimetableMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableImporter {

    public static String TIMETABLE = "timetable";
    public static String DESTINATIONS = "destinations";
    public static String DESTINATION = "destination";
    public static String STOPS = "stops";
    public static String STOP = "stop";
    public static String ID = "id";
    public static String STOP_ID = "stopid";
    public static String NAME = "name";
    public static String SEQUENCE = "sequence";
    public static String DIRECTION = "direction";
    public static String DEPARTURE = "departure";
    public static String ARRIVAL = "arrival";
    public static String DAYTYPE = "daytype";
    public static String CONTENT = "content";

    /**
     * Maps an autoboxed Integer stop id to its Destination. It is replaced on each successful
     * saveTimetable call.
     */
    HashMap destinationMap;

    public void saveTimetable(Context context, JSONObject timetable) throws JSONException {
        try {
            destinationMap = parseDestinations(timetable);
        } catch (JSONException e) {

            e.printStackTrace();
            throw e;
        }
        ContentValues[] timetableValues = TimetableMapper.buildTimetableValues(destinationMap);
        context.getContentResolver().delete(NbTimetableTable.contentUri, null, null);
        context.getContentResolver().bulkInsert(NbTimetableTable.contentUri, timetableValues);
    }

    private HashMap parseDestinations(JSONObject timetable) throws JSONException {

        HashMap destinations = new HashMap();


        // Without a "timetable" key an empty map is returned, and saveTimetable still clears the
        // table before inserting what TimetableMapper builds from that map.
        if (timetable.has(TIMETABLE)) {

            // Each stop under timetable.stops.stop becomes a Destination keyed by its id. A later
            // stop with the same id replaces the earlier one.
            JSONArray stops = timetable.getJSONObject(TIMETABLE).getJSONObject(STOPS)
                    .getJSONArray(STOP);

            int size = stops.length();
            for (int i = 0; i < size; i++) {
                Destination dest = new Destination(this);
                JSONObject destObj = stops.getJSONObject(i);

                dest.setName(destObj.getString(NAME));
                dest.setId(destObj.getInt(ID));
                destinations.put(dest.getId(), dest);

            }

            JSONArray sequences = timetable.getJSONObject(TIMETABLE).getJSONArray(SEQUENCE);
            size = sequences.length();
            for (int i = 0; i < size; i++) {
                JSONObject sequenceObj = sequences.getJSONObject(i);
                int seq = sequenceObj.getInt(DIRECTION);
                // Sequences with any other direction add nothing. A stop that appears only in
                // those sequences keeps sequence 0, type 0 and an empty entry list.
                if (seq == 1) {
                    JSONArray sequenceStops = sequenceObj.getJSONArray(STOP);
                    int stopCount = sequenceStops.length();

                    for (int j = 0; j < stopCount; j++) {
                        JSONObject sequenceStop = sequenceStops.getJSONObject(j);

                        int stopId = sequenceStop.getInt(STOP_ID);

                        JSONArray entries = new JSONArray();
                        // The -1 is never written to a Destination, because setType runs only
                        // inside the entry loop, which does not run when there are no entries.
                        int entryType = -1;

                        // When a stop has both, departures win and arrivals are ignored; with
                        // neither, the stop gets no entries.
                        if (sequenceStop.has(DEPARTURE)) {
                            entries = sequenceStop.getJSONArray(DEPARTURE);
                            // The stored type is the enum ordinal, so reordering the
                            // TimetableDirection constants changes the saved values.
                            entryType = TimetableDirection.DEPARTURE.ordinal();
                        } else if (sequenceStop.has(ARRIVAL)) {
                            entries = sequenceStop.getJSONArray(ARRIVAL);
                            entryType = TimetableDirection.ARRIVAL.ordinal();
                        }

                        int entryCount = entries.length();
                        for (int k = 0; k < entryCount; k++) {
                            JSONObject entry = entries.getJSONObject(k);

                            // Entries for one stop accumulate across all direction 1 sequences.
                            // Sequence and type are overwritten by each entry, so the last one
                            // processed decides both.
                            Destination dest = (Destination) destinations.get(stopId);

                            String content = entry.getString(CONTENT);
                            String dayType = entry.getString(DAYTYPE);
                            dest.setSequence(seq);
                            dest.entries.add(new TimetableEntry(this, dayType, content));
                            dest.setType(entryType);

                        }


                    }

                }
            }

        }

        return destinations;
    }

}
