/*
 * Turns a JSON array of stop objects for one route into a list of BusStop models, and records
 * stops marked "locked" in UserPreferences instead of adding them to the list. Kept stops get zero
 * coordinates and the routeId passed in. A missing "special", "id", "name" or "zone_id" key ends
 * parsing with a JSONException.
 */
package no.dalletro.mobileticket.data.factory;

import android.content.Context;

import java.util.ArrayList;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.BusStop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusStopListFactory {

    public static ArrayList parseBusStops(String response, int routeId, Context context)
            throws JSONException {

        ArrayList busStops = new ArrayList();
        JSONArray busStopsArray = new JSONArray(response);
        int size = busStopsArray.length();

        UserPreferences preferences = new UserPreferences(context);

        for (int i = 0; i < size; i++) {
            JSONObject busStopObj = busStopsArray.getJSONObject(i);
            BusStop b;

            String special = busStopObj.getString("special");

            // Both sides are upper-cased, so "Locked" also matches. A locked entry at index 0 is
            // saved as the start stop and one at any later index as the end stop, so the last such
            // entry wins.
            if (special.toUpperCase().equals("locked".toUpperCase())) {
                if (i == 0)
                    preferences.setStartBusStop(busStopObj.getInt("id"));
                else
                    preferences.setEndBusStop(busStopObj.getInt("id"));

                continue;
            }

            b = new BusStop();
            b.wsId = busStopObj.getInt("id");
            b.name = busStopObj.getString("name");
            b.latitude = 0.0d;
            b.longitude = 0.0d;
            b.zoneId = busStopObj.getInt("zone_id");
            b.routeId = routeId;

            busStops.add(b);
        }

        return busStops;
    }

}
