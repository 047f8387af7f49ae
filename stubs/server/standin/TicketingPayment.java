/*
 * Stand-in for the card payment providers (PayEx, Nets, DIBS; the real billing services can't be had),
 * joined to the ticketing stand-in. POST api/card/... with usr/pwd opens a card registration and answers
 * {"redirectUrl": page}; the page is served beside the ticketing stand-in (same host, the next port, so
 * its address is not under the app's base URL, which the payment screens treat as the callback) and
 * links to api/card/callback/...?order=N&action=pay|cancel under the base URL. The callback answers 202
 * with the status as a JSON string: "CANCELED" for cancel, and for pay "NOT_OK" (the card is not
 * accepted, nothing is paid) unless a test called acceptCard(email) first: then "OK", and the ticketing
 * stand-in marks that user's card paid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class TicketingPayment {

    private static HttpServer pages;
    private static String pageUrl;
    private static String callbackUrl;
    private static int lastOrder;
    private static final Map<String, String> orders = new HashMap<String, String>();
    private static final Set<String> accepted = new HashSet<String>();

    private TicketingPayment() {
    }

    /** Starts the ticketing stand-in and the payment page once, and joins the card calls to it. */
    public static synchronized void start() {
        TicketingServer.start();
        if (pages != null) {
            return;
        }
        URI base = URI.create(System.getProperty("mobileticket.baseUrl", "http://127.0.0.1:18080/"));
        int port = (base.getPort() < 0 ? 80 : base.getPort()) + 1;
        pageUrl = "http://" + base.getHost() + ":" + port + "/payment";
        callbackUrl = base + "api/card/callback/format/json/p/android/v/1/";
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(base.getHost(), port), 0);
            s.createContext("/payment", TicketingPayment::page);
            s.start();
            pages = s;
        } catch (IOException e) {
            throw new IllegalStateException("payment stand-in could not start", e);
        }
        TicketingServer.handle(TicketingServer.basePath + "api/card/", TicketingPayment::card);
    }

    /** Test-only: the user's next card registration is accepted (and the card marked paid). */
    public static synchronized void acceptCard(String email) {
        accepted.add(email.toLowerCase());
    }

    private static void card(HttpExchange exchange) throws IOException {
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) exchange.getAttribute("params");
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.contains("/callback") && exchange.getRequestMethod().equals("GET")) {
                TicketingServer.send(exchange, 202, "application/json", JSONObject.quote(callback(params)));
            } else if (exchange.getRequestMethod().equals("POST")) {
                String email;
                synchronized (TicketingServer.class) {
                    email = TicketingServer.authenticate(new TicketingServer.Call(exchange, "card",
                            Collections.<String>emptyList(), params)).getString("email");
                }
                TicketingServer.sendJson(exchange, new JSONObject().put("redirectUrl", pageUrl + "?order=" + open(email)).toString());
            } else {
                TicketingServer.send(exchange, 405, "application/json", JSONObject.quote("Method not allowed"));
            }
        } catch (TicketingServer.Failure f) {
            TicketingServer.send(exchange, f.status, "application/json", JSONObject.quote(f.getMessage()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static synchronized String open(String email) {
        String order = String.valueOf(++lastOrder);
        orders.put(order, email);
        return order;
    }

    private static String callback(Map<String, String> params) throws TicketingServer.Failure {
        String email;
        boolean accept;
        synchronized (TicketingPayment.class) {
            email = orders.remove(String.valueOf(params.get("order")));
            if (email == null) {
                throw new TicketingServer.Failure(404, "unknown order");
            }
            accept = "pay".equals(params.get("action")) && accepted.remove(email.toLowerCase());
        }
        if (!"pay".equals(params.get("action"))) {
            return "CANCELED";
        }
        if (!accept) {
            return "NOT_OK";
        }
        TicketingServer.markCardPaid(email);
        return "OK";
    }

    private static void page(HttpExchange exchange) throws IOException {
        String order = exchange.getRequestURI().getRawQuery();
        String link = callbackUrl + "?" + order + "&action=";
        String html = "<html><body><h1>Registrering av betalingskort (stand-in)</h1>"
                + "<p><a id=\"pay\" href=\"" + link + "pay\">Registrer kort</a></p>"
                + "<p><a id=\"cancel\" href=\"" + link + "cancel\">Avbryt</a></p></body></html>";
        TicketingServer.send(exchange, 200, "text/html; charset=utf-8", html);
        exchange.close();
    }
}
