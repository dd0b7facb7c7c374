/*
 * Stand-in for the tracker's endpoints, served by BackendStub under BASE_PATH + "tracker/". It keeps
 * real state: the smartlinks (link path -> app destination) and short links (code -> link) set up
 * through addLink/addShortLink, the payloads and clicks it receives, and the devices it has
 * attributed. Endpoints: POST identity_link, POST update (record the payload); GET smartlink?path=
 * [&original_path=] (the link's destination and its click URL, or an empty deeplink for an unknown
 * link); GET click (records the click); GET u/CODE (302 to the short link's target, 404 if unknown);
 * GET attribution?device_id= (first_install on a device's first ask, with the deferred link's
 * destination set by setDeferredLink).
 */
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TrackerEndpoints {
    public static final String PATH = BackendStub.BASE_PATH + "tracker/";

    private final Map<String, String> links = new HashMap<>();
    private final Map<String, String> shortLinks = new HashMap<>();
    private final Set<String> attributedDevices = new HashSet<>();
    private final List<JsonObject> received = new ArrayList<>();
    private String deferredLink;

    public synchronized void addLink(String path, String destination) {
        links.put(path, destination);
    }

    public synchronized void addShortLink(String code, String target) {
        shortLinks.put(code, target);
    }

    /** The link a new install was clicked from, for its deferred deeplink. */
    public synchronized void setDeferredLink(String path) {
        deferredLink = path;
    }

    /** What was received, oldest first: {endpoint, query, body}. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String endpoint = uri.getPath().substring(PATH.length());
        Map<String, String> query = query(uri.getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonObject answer = new JsonObject();
        String location = null;
        synchronized (this) {
            if (endpoint.startsWith("u/")) {
                location = shortLinks.get(endpoint.substring(2));
                status = location == null ? 404 : 302;
            } else if (endpoint.equals("smartlink")) {
                answer = smartlink(exchange, query.get("path"));
            } else if (endpoint.equals("attribution")) {
                answer = attribution(query.get("device_id"));
            } else if (!endpoint.equals("click") && !endpoint.equals("identity_link") && !endpoint.equals("update")) {
                status = 404;
            }
            if (status == 200) {
                JsonObject record = new JsonObject();
                record.addProperty("endpoint", endpoint);
                record.addProperty("query", uri.getRawQuery() == null ? "" : uri.getRawQuery());
                try {
                    record.add("body", body.isBlank() ? new JsonObject() : JsonParser.parseString(body));
                } catch (RuntimeException notJson) {
                    record.addProperty("body", body);
                }
                received.add(record);
            }
        }
        System.out.println("[backend-stub] " + exchange.getRequestMethod() + " " + uri + " " + body.trim() + " -> " + status
                + (location != null ? " " + location : " " + answer));
        byte[] bytes = status == 200 ? answer.toString().getBytes(StandardCharsets.UTF_8) : new byte[0];
        if (location != null) {
            exchange.getResponseHeaders().set("Location", location);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject smartlink(HttpExchange exchange, String path) {
        JsonObject answer = new JsonObject();
        JsonObject deeplink = new JsonObject();
        JsonObject appLink = new JsonObject();
        String destination = path == null ? null : links.get(path);
        if (destination != null) {
            deeplink.addProperty("destination", destination);
            appLink.addProperty("click_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH
                    + "click?link=" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&device_id={device_id}&type={type}");
        }
        answer.add("deeplink", deeplink);
        answer.add("app_link", appLink);
        answer.add("instant_app_app_link", new JsonObject());
        return answer;
    }

    private JsonObject attribution(String deviceId) {
        boolean firstInstall = deviceId != null && attributedDevices.add(deviceId);
        JsonObject deferred = new JsonObject();
        if (firstInstall && deferredLink != null && links.containsKey(deferredLink)) {
            deferred.addProperty("destination", links.get(deferredLink));
        }
        JsonObject data = new JsonObject();
        data.add("deferred_deeplink", deferred);
        JsonObject answer = new JsonObject();
        answer.addProperty("first_install", firstInstall);
        answer.add("data", data);
        return answer;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }
}
