/*
 * Part of the ticketing backend stand-in (see TicketingServer): the ticket calls - ticket list (which
 * also tells the server the device's public key), purchase (only with a card the billing stand-in has
 * marked paid) and activation - and the encrypted ticket payload: c1 = RSA/ECB/PKCS1 of a random key
 * string k with the device public key, c2 = 16-byte IV + AES/CBC/PKCS5 of the payload JSON with the key
 * SHA-256(k + device_hash), both Base64.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TicketingTickets {

    private static final String SALE_FAILED = "Error: Sale process did not succeed";

    private TicketingTickets() {
    }

    static void ticketCall(TicketingServer.Call call) throws Exception {
        if (call.segments.containsKey("id")) {
            activate(call);
        } else if (call.segments.containsKey("device_hash")) {
            list(call);
        } else {
            buy(call);
        }
    }

    /** ticket/.../device_hash/{h}/public_key/{K}/known/{ids} with usr/pwd: {valid, active, expired}. */
    private static void list(TicketingServer.Call call) throws Exception {
        JSONObject user = TicketingServer.authenticate(call);
        // the app encodes the key three times ('/' as %2f, then URLEncoder twice)
        String key = TicketingServer.percentDecode(TicketingServer.percentDecode(call.segment("public_key")));
        try {
            publicKey(key);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new TicketingServer.Failure(400, "unknown device");
        }
        TicketingServer.devices.put(TicketingServer.sha1(key), new String[] {key, call.segment("device_hash")});
        JSONObject answer = new JSONObject().put("valid", new JSONArray()).put("active", new JSONArray())
                .put("expired", new JSONArray());
        long now = System.currentTimeMillis();
        for (int i = 0; i < TicketingServer.tickets.length(); i++) {
            JSONObject ticket = TicketingServer.tickets.getJSONObject(i);
            if (ticket.getInt("user_id") == user.getInt("id")) {
                answer.getJSONArray(state(ticket, now)).put(answer(ticket));
            }
        }
        TicketingServer.sendJson(call.exchange, answer.toString());
    }

    /** POST ticket/ with public_key, device_hash, usr, pwd and the order as JSON in "ticket". */
    private static void buy(TicketingServer.Call call) throws Exception {
        JSONObject user = TicketingServer.authenticate(call);
        JSONObject order;
        try {
            order = new JSONObject(call.param("ticket"));
        } catch (JSONException e) {
            throw new TicketingServer.Failure(400, SALE_FAILED);
        }
        String[] device = TicketingServer.devices.get(call.param("public_key"));
        if (device == null || !device[1].equals(call.param("device_hash"))) {
            throw new TicketingServer.Failure(400, "unknown device");
        }
        JSONObject product = TicketingCatalogue.product(order.optInt("product_id"));
        int hops = TicketingCatalogue.hops(order.optInt("product_id"), order.optInt("line_id"), order.optInt("route_id"),
                order.optInt("from_bus_stop_id"), order.optInt("to_bus_stop_id"));
        boolean roundtrip = order.optInt("roundtrip") == 1;
        if (product == null || hops < 0 || (roundtrip && product.getInt("return_ticket") != 1)) {
            throw new TicketingServer.Failure(400, SALE_FAILED);
        }
        int id = 1000;
        for (int i = 0; i < TicketingServer.tickets.length(); i++) {
            id = Math.max(id, TicketingServer.tickets.getJSONObject(i).getInt("id"));
        }
        id++;
        JSONObject special = TicketingCatalogue.special(user.optString("special_fee_code"));
        JSONArray orderLines = order.optJSONArray("ticket_order_lines");
        JSONArray lines = new JSONArray();
        int price = 0;
        for (int i = 0; orderLines != null && i < orderLines.length(); i++) {
            JSONObject line = orderLines.getJSONObject(i);
            JSONObject fee = TicketingCatalogue.fee(line.optInt("fee_id"));
            int count = line.optInt("count");
            if (fee == null || fee.getInt("product_id") != product.getInt("id") || count <= 0) {
                throw new TicketingServer.Failure(400, SALE_FAILED);
            }
            int feePrice = TicketingCatalogue.price(fee, hops, false, special);
            int feeRoundtrip = TicketingCatalogue.price(fee, hops, true, special);
            price += count * (roundtrip ? feeRoundtrip : feePrice);
            lines.put(new JSONObject().put("fee_id", fee.getInt("id")).put("ticket_id", id).put("name", fee.getString("name"))
                    .put("count", count).put("price", feePrice).put("price_roundtrip", feeRoundtrip)
                    .put("fee_type_description", fee.getString("fee_type_description")));
        }
        if (lines.length() == 0) {
            throw new TicketingServer.Failure(400, SALE_FAILED);
        }
        if (!TicketingServer.isCardPaid(user)) {
            throw new TicketingServer.Failure(406, "NETS TICKET UNPAYED");
        }
        int vat = product.getInt("vat_percent");
        JSONObject ticket = new JSONObject().put("id", id).put("user_id", user.getInt("id"))
                .put("creation", System.currentTimeMillis()).put("device_hash", device[1]).put("device_key", device[0])
                .put("product_id", product.getInt("id")).put("type_code", product.getString("type_code"))
                .put("line_id", order.optInt("line_id")).put("from_bus_stop_id", order.optInt("from_bus_stop_id"))
                .put("to_bus_stop_id", order.optInt("to_bus_stop_id")).put("from_zone_id", order.optString("from_zone_id"))
                .put("to_zone_id", order.optString("to_zone_id")).put("roundtrip", roundtrip ? 1 : 0)
                .put("hash", order.optString("hash")).put("price", price)
                .put("tax", Math.round(price * vat / (100.0 + vat))).put("ticket_order_lines", lines)
                .put("valid", product.getInt("valid")).put("active", product.getInt("active"))
                .put("active_expiration_time", product.getString("active_expiration_time")).put("purchase_type", "mobile");
        TicketingServer.tickets.put(ticket);
        TicketingServer.sendJson(call.exchange, answer(ticket).toString());
    }

    /** ticket/.../id/{id} with usr, pwd, device_hash and activation ("yyyy-MM-dd kk:mm:ss"). */
    private static void activate(TicketingServer.Call call) throws Exception {
        JSONObject user = TicketingServer.authenticate(call);
        JSONObject ticket = null;
        for (int i = 0; i < TicketingServer.tickets.length(); i++) {
            JSONObject t = TicketingServer.tickets.getJSONObject(i);
            if (t.getInt("id") == call.intSegment("id") && t.getInt("user_id") == user.getInt("id")) {
                ticket = t;
            }
        }
        if (ticket == null) {
            throw new TicketingServer.Failure(404, "invalid activation");
        }
        if (!ticket.getString("device_hash").equals(call.param("device_hash"))) {
            throw new TicketingServer.Failure(400, "unknown device");
        }
        if (ticket.has("activation")) {
            throw new TicketingServer.Failure(409, "already activated");
        }
        Date activation;
        try {
            activation = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").parse(call.param("activation"));
        } catch (ParseException e) {
            throw new TicketingServer.Failure(400, "invalid activation");
        }
        if (activation.getTime() > ticket.getLong("creation") + ticket.getInt("valid") * 1000L) {
            throw new TicketingServer.Failure(400, "invalid activation");
        }
        ticket.put("activation", activation.getTime());
        TicketingServer.sendJson(call.exchange, answer(ticket).toString());
    }

    /** "valid" (not activated, within valid), "active" (activated, before its end) or "expired". */
    private static String state(JSONObject ticket, long now) throws JSONException {
        if (!ticket.has("activation")) {
            return now < ticket.getLong("creation") + ticket.getInt("valid") * 1000L ? "valid" : "expired";
        }
        return now < activeEnd(ticket) ? "active" : "expired";
    }

    /** Activation plus active seconds, cut at the next active_expiration_time ("H:M:S" of day) if set. */
    private static long activeEnd(JSONObject ticket) throws JSONException {
        long activation = ticket.getLong("activation");
        long end = activation + ticket.getInt("active") * 1000L;
        String[] time = ticket.getString("active_expiration_time").split(":");
        if (time.length == 3) {
            Calendar cut = Calendar.getInstance();
            cut.setTimeInMillis(activation);
            cut.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            cut.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            cut.set(Calendar.SECOND, Integer.parseInt(time[2]));
            if (cut.getTimeInMillis() <= activation) {
                cut.add(Calendar.DAY_OF_MONTH, 1);
            }
            end = Math.min(end, cut.getTimeInMillis());
        }
        return end;
    }

    /** The ticket as the app reads it, with a payload encrypted for the device it was bought on. */
    private static JSONObject answer(JSONObject ticket) throws JSONException, GeneralSecurityException {
        SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject json = new JSONObject();
        for (String key : new String[] {"id", "user_id", "valid", "active", "hash", "device_hash", "price", "tax",
                "from_zone_id", "to_zone_id", "from_bus_stop_id", "to_bus_stop_id", "ticket_order_lines", "product_id",
                "type_code", "roundtrip", "line_id", "purchase_type", "active_expiration_time"}) {
            json.put(key, ticket.get(key));
        }
        json.put("creation", seconds.format(new Date(ticket.getLong("creation"))));
        json.put("activation", ticket.has("activation") ? seconds.format(new Date(ticket.getLong("activation"))) : JSONObject.NULL);
        json.put("payload", payload(ticket));
        return json;
    }

    private static String payload(JSONObject ticket) throws JSONException, GeneralSecurityException {
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONObject plain = new JSONObject().put("active", ticket.getInt("active")).put("valid", ticket.getInt("valid"))
                .put("creation", minutes.format(new Date(ticket.getLong("creation")))).put("hash", ticket.getString("hash"))
                .put("active_expiration_time", ticket.getString("active_expiration_time"));
        // one colour per day from today (or the creation day) to the day the ticket ends, at most 31
        long end = ticket.has("activation") ? activeEnd(ticket) : ticket.getLong("creation") + ticket.getInt("valid") * 1000L;
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(Math.max(ticket.getLong("creation"), System.currentTimeMillis()));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        JSONArray colors = new JSONArray();
        while (day.getTimeInMillis() < end && colors.length() < 31) {
            long start = day.getTimeInMillis();
            int index = (int) ((start + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET)) / 86400000L);
            day.add(Calendar.DAY_OF_MONTH, 1);
            colors.put(new JSONObject().put("date", minutes.format(new Date(start)))
                    .put("hex", TicketingServer.colors.getString(index % TicketingServer.colors.length()))
                    .put("valid", (day.getTimeInMillis() - start) / 1000 - 1));
        }
        plain.put("colors", colors);

        String k = TicketingServer.sha1(Long.toString(TicketingServer.RANDOM.nextLong())).substring(0, 32);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey(ticket.getString("device_key")));
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest((k + ticket.getString("device_hash")).getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        TicketingServer.RANDOM.nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal(plain.toString().getBytes(StandardCharsets.UTF_8));
        byte[] c2 = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, c2, 0, iv.length);
        System.arraycopy(encrypted, 0, c2, iv.length, encrypted.length);
        return new JSONObject().put("c1", Base64.getEncoder().encodeToString(rsa.doFinal(k.getBytes(StandardCharsets.UTF_8))))
                .put("c2", Base64.getEncoder().encodeToString(c2)).toString();
    }

    private static PublicKey publicKey(String base64) throws GeneralSecurityException {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
    }
}
