/*
 * Part of the ticketing backend stand-in (see TicketingServer): the catalogue calls - products (with
 * their images), lines of a product with the stops of their routes, and fees priced
 * for a product, line, route and pair of stops - computed from products.json, network.json and
 * fees.json. The same pricing serves the purchase in TicketingTickets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TicketingCatalogue {

    private TicketingCatalogue() {
    }

    /** GET product/: every product, its image_url pointing at this server. */
    static void products(TicketingServer.Call call) throws JSONException, IOException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < TicketingServer.products.length(); i++) {
            JSONObject p = TicketingServer.products.getJSONObject(i);
            JSONObject json = new JSONObject();
            for (String key : new String[] {"id", "modified", "product_type_id", "type_code", "topology_id",
                    "topology_name", "topology_type", "return_ticket"}) {
                json.put(key, p.get(key));
            }
            json.put("image_url", "http://" + call.exchange.getRequestHeaders().getFirst("Host") + TicketingServer.basePath + "images/" + p.getString("image"));
            answer.put(json);
        }
        TicketingServer.sendJson(call.exchange, answer.toString());
    }

    static boolean image(HttpExchange exchange, String name) throws IOException {
        Path file = TicketingServer.dataDir.resolve("images").resolve(name).normalize();
        if (!file.startsWith(TicketingServer.dataDir.resolve("images")) || !Files.isRegularFile(file)) {
            return false;
        }
        TicketingServer.send(exchange, 200, "image/png", Files.readAllBytes(file));
        return true;
    }

    /** line/.../product/{id}: the product's lines; stop topologies also get from_route/to_route stops. */
    static void lines(TicketingServer.Call call) throws TicketingServer.Failure, JSONException, IOException {
        JSONObject product = product(call.intSegment("product"));
        JSONArray answer = new JSONArray();
        JSONArray lines = TicketingServer.network.getJSONArray("lines");
        for (int i = 0; product != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            if (!contains(line.getJSONArray("products"), product.getInt("id"))) {
                continue;
            }
            JSONObject json = new JSONObject().put("id", line.getInt("id")).put("line_name", line.getString("line_name"))
                    .put("from_route_id", line.getInt("from_route_id")).put("to_route_id", line.getInt("to_route_id"));
            if (hasStops(product)) {
                json.put("from_route", routeStops(line.getInt("from_route_id")));
                json.put("to_route", routeStops(line.getInt("to_route_id")));
            }
            answer.put(json);
        }
        TicketingServer.sendJson(call.exchange, answer.toString());
    }

    private static JSONArray routeStops(int routeId) throws JSONException {
        JSONArray ids = route(routeId).getJSONArray("stops");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject stop = stop(ids.getInt(i));
            JSONObject json = new JSONObject().put("id", stop.getInt("id")).put("name", stop.getString("name"))
                    .put("zone_id", stop.getInt("zone_id")).put("special", stop.getString("special"))
                    .put("latitude", stop.getDouble("latitude")).put("longitude", stop.getDouble("longitude"))
                    .put("entry", i < ids.length() - 1 ? 1 : 0).put("exit", i > 0 ? 1 : 0).put("sort_order", i + 1);
            answer.put(json);
        }
        return answer;
    }

    /**
     * fee/product/{p}/line/{l}/route/{r}/stop_1/{s1}/stop_2/{s2}[/special/{id}]/...: the product's fees
     * priced for the trip (an empty list when the line or stops don't belong to the product).
     */
    static void fees(TicketingServer.Call call) throws TicketingServer.Failure, JSONException, IOException {
        JSONObject special = null;
        if (call.segments.containsKey("special")) {
            special = specialById(call.intSegment("special"));
            if (special == null) {
                throw new TicketingServer.Failure(404, "no valid special fee found");
            }
        }
        int productId = call.intSegment("product");
        int hops = hops(productId, call.intSegment("line"), call.intSegment("route"), call.intSegment("stop_1"),
                call.intSegment("stop_2"));
        JSONArray answer = new JSONArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; hops >= 0 && i < TicketingServer.fees.length(); i++) {
            JSONObject fee = TicketingServer.fees.getJSONObject(i);
            if (fee.getInt("product_id") == productId) {
                answer.put(new JSONObject().put("id", fee.getInt("id")).put("fee_type_id", fee.getInt("fee_type_id"))
                        .put("name", fee.getString("name")).put("fee_type_description", fee.getString("fee_type_description"))
                        .put("price", price(fee, hops, false, special)).put("price_roundtrip", price(fee, hops, true, special))
                        .put("now", now));
            }
        }
        TicketingServer.sendJson(call.exchange, answer.toString());
    }

    /**
     * Stops travelled between stop1 and stop2 on the route of the product's line (0 when no stops are
     * given); -1 when the product, line, route or stops don't fit together.
     */
    static int hops(int productId, int lineId, int routeId, int stop1, int stop2) throws JSONException {
        JSONObject product = product(productId);
        if (product == null) {
            return -1;
        }
        JSONObject line = lineId == 0 ? null : line(lineId);
        if (lineId != 0 && (line == null || !contains(line.getJSONArray("products"), productId))) {
            return -1;
        }
        if (routeId != 0 && (line == null || (line.getInt("from_route_id") != routeId && line.getInt("to_route_id") != routeId))) {
            return -1;
        }
        if (stop1 == 0 && stop2 == 0) {
            return 0;
        }
        JSONArray stops = routeId == 0 ? null : route(routeId).getJSONArray("stops");
        int from = stops == null ? -1 : indexOf(stops, stop1);
        int to = stops == null ? -1 : indexOf(stops, stop2);
        return from < 0 || to < 0 || from == to ? -1 : Math.abs(to - from);
    }

    /** Price in øre: base (or round trip) price plus the price per stop, less the special's percent. */
    static int price(JSONObject fee, int hops, boolean roundtrip, JSONObject special) throws JSONException {
        int perStop = fee.getInt("price_per_stop") * hops;
        int price = roundtrip ? fee.getInt("price_roundtrip") + 2 * perStop : fee.getInt("price") + perStop;
        return special == null ? price : price * (100 - special.getInt("percent")) / 100;
    }

    static JSONObject product(int id) throws JSONException {
        return byId(TicketingServer.products, id);
    }

    static JSONObject fee(int id) throws JSONException {
        return byId(TicketingServer.fees, id);
    }

    static JSONObject line(int id) throws JSONException {
        return byId(TicketingServer.network.getJSONArray("lines"), id);
    }

    private static JSONObject route(int id) throws JSONException {
        return byId(TicketingServer.network.getJSONArray("routes"), id);
    }

    static JSONObject stop(int id) throws JSONException {
        return byId(TicketingServer.network.getJSONArray("stops"), id);
    }

    static JSONArray routeStopIds(int routeId) throws JSONException {
        return route(routeId).getJSONArray("stops");
    }

    /** The special fee with the code (case-insensitive), or null. */
    static JSONObject special(String code) {
        JSONArray specials = TicketingServer.network.optJSONArray("specials");
        for (int i = 0; !code.isEmpty() && i < specials.length(); i++) {
            if (specials.optJSONObject(i).optString("code").equalsIgnoreCase(code.trim())) {
                return specials.optJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject specialById(int id) throws JSONException {
        return byId(TicketingServer.network.getJSONArray("specials"), id);
    }

    static boolean hasStops(JSONObject product) {
        String topology = product.optString("topology_name");
        return topology.equalsIgnoreCase("stop_stop") || topology.equalsIgnoreCase("zone_zone_simple");
    }

    private static JSONObject byId(JSONArray array, int id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getInt("id") == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean contains(JSONArray ints, int value) throws JSONException {
        return indexOf(ints, value) >= 0;
    }

    private static int indexOf(JSONArray ints, int value) throws JSONException {
        for (int i = 0; i < ints.length(); i++) {
            if (ints.getInt(i) == value) {
                return i;
            }
        }
        return -1;
    }
}
