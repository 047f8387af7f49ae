package no.dalletro.mobileticket.data.factory;

import android.util.Log;

import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.TicketOrder;
import no.dalletro.util.BusStopMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineListFactory {

    /**
     * Fills TicketOrder fields: id into wsId, from_route_id into fromRouteId, to_route_id into toRouteId
     * and productId into productWsId.
     */
    public static ArrayList parseLines(String response, int productId, String topologyName)
            throws JSONException {

        ArrayList<TicketOrder> lines = new ArrayList<TicketOrder>();
        JSONArray linesArray = new JSONArray(response);
        int size = linesArray.length();
        TicketOrder t;
        Log.d("lineListFactory", response);

        for (int i = 0; i < size; i++) {
            JSONObject lineObj = linesArray.getJSONObject(i);
            t = new TicketOrder();
            t.wsId = lineObj.getInt("id");
            t.name = lineObj.getString("line_name");
            t.fromRouteId = lineObj.getInt("from_route_id");
            t.toRouteId = lineObj.getInt("to_route_id");
            t.productWsId = productId;

            // Only these two topologies carry route arrays; for others "to_route" and
            // "from_route" are not required.
            if (topologyName.equalsIgnoreCase("stop_stop") || topologyName
                    .equalsIgnoreCase("zone_zone_simple")) {
                JSONArray to_routes = lineObj.getJSONArray("to_route");
                JSONArray from_routes = lineObj.getJSONArray("from_route");
                // From-route stops are appended to t.stops before to-route stops.
                t = parseRoutes(from_routes, t, t.fromRouteId, t.wsId, productId);
                t = parseRoutes(to_routes, t, t.toRouteId, t.wsId, productId);
            }
            lines.add(t);
        }

        return lines;
    }

    /**
     * Appends one BusStop per route element to t.stops and returns the same t.
     */
    private static TicketOrder parseRoutes(JSONArray routes, TicketOrder t, int routeId,
                                           int lineId, int productId) throws JSONException {
        int size = routes.length();

        for (int i = 0; i < size; i++) {
            JSONObject stop = routes.getJSONObject(i);

            BusStop bStop = BusStopMapper
                    .stopFromJson(stop, productId, routeId, lineId);
            t.stops.add(bStop);
        }

        return t;
    }

}
