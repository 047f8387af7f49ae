package no.dalletro.mobileticket.data.factory;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.util.BusStopMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineListFactory {

    /**
     * Fills TicketOrder fields as they stand: id into zoneCount, from_route_id into priceCode,
     * to_route_id into ticketCount and lineType into validity.
     */
    public static ArrayList parseLines(String response, int lineType, String routeType)
            throws JSONException {

        ArrayList<TicketOrder> lines = new ArrayList<TicketOrder>();
        JSONArray linesArray = new JSONArray(response);
        int size = linesArray.length();
        TicketOrder t;
        Log.d("lineListFactory", response);

        for (int i = 0; i < size; i++) {
            JSONObject lineObj = linesArray.getJSONObject(i);
            t = new TicketOrder();
            t.zoneCount = lineObj.getInt("id");
            t.customerName = lineObj.getString("line_name");
            t.priceCode = lineObj.getInt("from_route_id");
            t.ticketCount = lineObj.getInt("to_route_id");
            t.validity = lineType;

            // Only these two route types carry route arrays; for others "to_route" and
            // "from_route" are not required.
            if (routeType.equalsIgnoreCase("stop_stop") || routeType
                    .equalsIgnoreCase("zone_zone_simple")) {
                JSONArray to_routes = lineObj.getJSONArray("to_route");
                JSONArray from_routes = lineObj.getJSONArray("from_route");
                // From-route stops are appended to t.tickets before to-route stops.
                t = parseRoutes(from_routes, t, t.priceCode, t.zoneCount, lineType);
                t = parseRoutes(to_routes, t, t.ticketCount, t.zoneCount, lineType);
            }
            lines.add(t);
        }

        return lines;
    }

    /**
     * Appends one BusStop per route element to t.tickets and returns the same t.
     */
    private static TicketOrder parseRoutes(JSONArray routes, TicketOrder t, int route_id,
                                           int line_id, int lineType) throws JSONException {
        List<BusStop> stops = new ArrayList<BusStop>();
        int size = routes.length();

        for (int i = 0; i < size; i++) {
            JSONObject stop = routes.getJSONObject(i);

            BusStop bStop = BusStopMapper
                    .stopFromJson(stop, lineType, route_id, line_id);
            t.tickets.add(bStop);
        }

        return t;
    }

}
