/*
 * Part of the ticketing backend stand-in (see TicketingServer): the two XML feeds on the same server -
 * GET /timetable.xml (data/timetable.xml with the file's time as Last-Modified) and
 * POST /get/positions.asmx/GetVehiclePositions (form CustomerId, UserName, Password, those of a
 * customer in data/vehicles.json) answering <SAGAsystem><VehicleList><VehicleUnit>... with each
 * vehicle of data/vehicles.json placed along its route by the current time.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TicketingFeeds {

    private TicketingFeeds() {
    }

    static void timetable(HttpExchange exchange) throws IOException {
        Path file = TicketingServer.dataDir.resolve("timetable.xml");
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(Files.getLastModifiedTime(file).toMillis())));
        TicketingServer.send(exchange, 200, "text/xml; charset=utf-8", Files.readAllBytes(file));
    }

    static void vehiclePositions(HttpExchange exchange, Map<String, String> params) throws IOException, JSONException {
        for (String name : new String[] {"CustomerId", "UserName", "Password"}) {
            if (params.get(name) == null || params.get(name).isEmpty()) {
                TicketingServer.send(exchange, 500, "text/plain; charset=utf-8", "Missing parameter: " + name + ".");
                return;
            }
        }
        if (!customer(params)) {
            TicketingServer.send(exchange, 500, "text/plain; charset=utf-8", "Invalid credentials.");
            return;
        }
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<SAGAsystem>\n<VehicleList>\n");
        JSONArray vehicles = TicketingServer.vehicles.getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject vehicle = vehicles.getJSONObject(i);
            JSONArray stops = TicketingCatalogue.routeStopIds(vehicle.getInt("route_id"));
            // the share of the trip done now, spread evenly over the legs between the route's stops
            long tripMillis = vehicle.getLong("minutes_per_trip") * 60000L;
            double done = ((now + vehicle.getLong("offset_minutes") * 60000L) % tripMillis) / (double) tripMillis;
            double legs = done * (stops.length() - 1);
            int leg = (int) legs;
            JSONObject from = TicketingCatalogue.stop(stops.getInt(leg));
            JSONObject to = TicketingCatalogue.stop(stops.getInt(leg + 1));
            double f = legs - leg;
            double lat = from.getDouble("latitude") + f * (to.getDouble("latitude") - from.getDouble("latitude"));
            double lon = from.getDouble("longitude") + f * (to.getDouble("longitude") - from.getDouble("longitude"));
            double course = (Math.toDegrees(Math.atan2((to.getDouble("longitude") - from.getDouble("longitude"))
                    * Math.cos(Math.toRadians(lat)), to.getDouble("latitude") - from.getDouble("latitude"))) + 360) % 360;
            xml.append("<VehicleUnit>\n<Plate>").append(vehicle.getString("plate")).append("</Plate>\n")
                    .append("<LastGPStime>").append(gmt.format(new Date(now))).append("</LastGPStime>\n")
                    .append("<LastLatitude>").append(String.format(Locale.US, "%.6f", lat)).append("</LastLatitude>\n")
                    .append("<LastLongitude>").append(String.format(Locale.US, "%.6f", lon)).append("</LastLongitude>\n")
                    .append("<LastSpeed>").append(vehicle.getInt("speed")).append("</LastSpeed>\n")
                    .append("<LastCourse>").append(String.format(Locale.US, "%.0f", course)).append("</LastCourse>\n")
                    .append("</VehicleUnit>\n");
        }
        xml.append("</VehicleList>\n</SAGAsystem>\n");
        TicketingServer.send(exchange, 200, "text/xml; charset=utf-8", xml.toString());
    }

    /** Whether the CustomerId, UserName and Password are those of a customer of the feed. */
    private static boolean customer(Map<String, String> params) throws JSONException {
        JSONArray customers = TicketingServer.vehicles.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("CustomerId").equals(params.get("CustomerId"))
                    && customer.getString("UserName").equals(params.get("UserName"))
                    && customer.getString("Password").equals(params.get("Password"))) {
                return true;
            }
        }
        return false;
    }
}
