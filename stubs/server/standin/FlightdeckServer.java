/*
 * Stand-in for the analytics SDK's server ("flightdeck", used by com.app.*), which can't be had here.
 * A small msgpack-over-HTTP server: POST /flightdeck/1.0/tokens.mpack registers an application token
 * and answers the settings kept for it in data/flightdeck.json, read at start (valid false for a token
 * not there); POST /flightdeck/1.0/sessions.mpack takes a batch of session events
 * from a registered token and answers ok "yup". It checks each body's shape, keeps what it got in
 * memory for tests to read, and listens on the com.app.sdk.host setting (127.0.0.1:19010 under tests).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;
import org.msgpack.unpacker.BufferUnpacker;

public final class FlightdeckServer {

  private static HttpServer server;
  /** The applications of data/flightdeck.json: their tokens and settings. */
  private static JSONArray applications;
  private static final List<String> tokens = new ArrayList<String>();
  private static final List<List<Map<String, Object>>> batches = new ArrayList<List<Map<String, Object>>>();

  private FlightdeckServer() {}

  public static synchronized void start() {
    if (server != null) {
      return;
    }
    String[] host = System.getProperty("com.app.sdk.host", "127.0.0.1:19010").split(":");
    try {
      applications = new JSONObject(new String(Files.readAllBytes(
          Paths.get("stubs", "server", "standin", "data", "flightdeck.json")), StandardCharsets.UTF_8))
          .getJSONArray("applications");
      server = HttpServer.create(new InetSocketAddress(host[0], Integer.parseInt(host[1])), 0);
    } catch (IOException | JSONException e) {
      throw new IllegalStateException(e);
    }
    server.createContext("/flightdeck/1.0/tokens.mpack", FlightdeckServer::tokens);
    server.createContext("/flightdeck/1.0/sessions.mpack", FlightdeckServer::sessions);
    server.start();
  }

  /** Takes the server off the network, as when the device is offline; start() brings it back. */
  public static synchronized void stop() {
    if (server != null) {
      server.stop(0);
      server = null;
    }
  }

  /** The application tokens registered, one entry per registration. */
  public static synchronized List<String> tokens() {
    return new ArrayList<String>(tokens);
  }

  /** The event batches received, in order; each event as a map of plain Java values. */
  public static synchronized List<List<Map<String, Object>>> batches() {
    return new ArrayList<List<Map<String, Object>>>(batches);
  }

  /** Every event received, in order. */
  public static synchronized List<Map<String, Object>> events() {
    List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
    for (List<Map<String, Object>> batch : batches) {
      all.addAll(batch);
    }
    return all;
  }

  private static void tokens(HttpExchange exchange) throws IOException {
    Map<String, Object> body = read(exchange);
    if (body == null || !(body.get("device_info") instanceof Map) || !(body.get("bundle_info") instanceof Map)) {
      answer(exchange, 400, error("bad request"));
      return;
    }
    JSONObject application = application(body.get("application_token"));
    Map<String, Object> settings = new LinkedHashMap<String, Object>();
    settings.put("valid", application != null);
    if (application != null) {
      synchronized (FlightdeckServer.class) {
        tokens.add(application.optString("application_token"));
      }
      for (String flag : new String[] {"send_logs", "send_checkpoints", "send_crashes"}) {
        settings.put(flag, application.optBoolean(flag));
      }
    }
    answer(exchange, 200, settings);
  }

  /** The application with this token in data/flightdeck.json, or null. */
  private static JSONObject application(Object token) throws IOException {
    try {
      for (int i = 0; i < applications.length(); i++) {
        if (applications.getJSONObject(i).getString("application_token").equals(token)) {
          return applications.getJSONObject(i);
        }
      }
      return null;
    } catch (JSONException e) {
      throw new IOException(e);
    }
  }

  @SuppressWarnings("unchecked")
  private static void sessions(HttpExchange exchange) throws IOException {
    Map<String, Object> body = read(exchange);
    if (body == null || !(body.get("events") instanceof List) || !(body.get("sdk_version") instanceof String)
        || !(body.get("device_info") instanceof Map)) {
      answer(exchange, 400, error("bad request"));
      return;
    }
    List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
    for (Object event : (List<Object>) body.get("events")) {
      if (!(event instanceof Map) || !(((Map<String, Object>) event).get("type") instanceof String)
          || !(((Map<String, Object>) event).get("timestamp") instanceof Long)) {
        answer(exchange, 400, error("bad request"));
        return;
      }
      events.add((Map<String, Object>) event);
    }
    synchronized (FlightdeckServer.class) {
      if (!tokens.contains(body.get("application_token"))) {
        answer(exchange, 403, error("unknown application token"));
        return;
      }
      batches.add(events);
    }
    Map<String, Object> ok = new LinkedHashMap<String, Object>();
    ok.put("ok", "yup");
    answer(exchange, 200, ok);
  }

  /** The body as one msgpack map, or null when it is anything else. */
  @SuppressWarnings("unchecked")
  private static Map<String, Object> read(HttpExchange exchange) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      return null;
    }
    try {
      BufferUnpacker unpacker = new MessagePack().createBufferUnpacker(exchange.getRequestBody().readAllBytes());
      Object body = plain(unpacker.readValue());
      return body instanceof Map ? (Map<String, Object>) body : null;
    } catch (IOException | RuntimeException e) {
      return null;
    }
  }

  private static Object plain(Value value) {
    if (value.isMapValue()) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
        map.put(entry.getKey().asRawValue().getString(), plain(entry.getValue()));
      }
      return map;
    } else if (value.isArrayValue()) {
      List<Object> list = new ArrayList<Object>();
      for (Value item : value.asArrayValue()) {
        list.add(plain(item));
      }
      return list;
    } else if (value.isRawValue()) {
      return value.asRawValue().getString();
    } else if (value.isIntegerValue()) {
      return value.asIntegerValue().getLong();
    } else if (value.isFloatValue()) {
      return value.asFloatValue().getDouble();
    } else if (value.isBooleanValue()) {
      return value.asBooleanValue().getBoolean();
    }
    return null;
  }

  private static Map<String, Object> error(String reason) {
    Map<String, Object> error = new LinkedHashMap<String, Object>();
    error.put("error", reason);
    return error;
  }

  private static void answer(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
    BufferPacker packer = new MessagePack().createBufferPacker();
    packer.writeMapBegin(body.size());
    for (Map.Entry<String, Object> entry : body.entrySet()) {
      packer.write(entry.getKey());
      packer.write(entry.getValue());
    }
    packer.writeMapEnd();
    byte[] bytes = packer.toByteArray();
    exchange.getResponseHeaders().set("Content-Type", "application/x-msgpack");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
