/*
 * Stand-in for the SDK's REST backend (https://api.analytics-sdk.example/sdk-management/api/),
 * which cannot be reached from here. It serves the endpoints of APIMethods on 127.0.0.1, accepts
 * only the API keys of its data file in the "authorization" header, and answers from state kept in
 * memory: the event and attribute catalogue, feature switches and campaigns seeded from
 * stubs/backend-data.json, and the identities, events, attributes and device tokens posted to it.
 * Start it alone with the command in README.md ("Stand-ins").
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class BackendStub {
    public static final String BASE_PATH = "/sdk-management/api/";
    /** The SDK's base URL setting (see providers.ClientFactory). */
    public static final String BASE_URL_PROPERTY = providers.ClientFactory.BASE_URL_PROPERTY;

    private static BackendStub shared;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> apiKeys = new HashMap<>();
    private final Map<String, Boolean> features = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> events = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> attributes = new LinkedHashMap<>();
    private final List<JsonObject> campaigns = new ArrayList<>();

    private final List<JsonObject> recordedEvents = new ArrayList<>();
    private final Map<String, String> customerByDevice = new HashMap<>();
    private final Map<String, String> customerByIdentity = new HashMap<>();
    private final Map<String, Map<Integer, String>> attributeValues = new HashMap<>();
    private final List<JsonObject> postedAttributes = new ArrayList<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final Map<String, Integer> served = new HashMap<>();
    private int nextCustomer = 1;
    private int nextCampaignInstance = 1;
    private HttpServer server;
    /** The report endpoint (crash, watchdog and error reports). */
    public final CrashEndpoints crashEndpoints = new CrashEndpoints();
    /** The tracker's endpoints on the same server. */
    public final TrackerEndpoints tracker = new TrackerEndpoints();

    /** Seeds the state from backend-data.json on the class path. */
    public BackendStub() {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                BackendStub.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("apiKeys").entrySet().forEach(e -> apiKeys.put(e.getKey(), e.getValue().getAsString()));
        data.getAsJsonObject("features").entrySet().forEach(e -> features.put(e.getKey(), e.getValue().getAsBoolean()));
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            JsonObject properties = new JsonObject();
            for (JsonElement property : event.getAsJsonArray("properties")) {
                properties.add(property.getAsJsonObject().get("id").getAsString(), property);
            }
            JsonObject entry = new JsonObject();
            entry.add("id", event.get("id"));
            entry.add("name", event.get("name"));
            entry.add("eventProperty", properties);
            events.put(event.get("id").getAsInt(), entry);
        }
        for (JsonElement attribute : data.getAsJsonArray("attributes")) {
            attributes.put(attribute.getAsJsonObject().get("id").getAsInt(), attribute.getAsJsonObject());
        }
        data.getAsJsonArray("campaigns").forEach(c -> campaigns.add(c.getAsJsonObject()));
    }

    /** Serves on 127.0.0.1 at the given port (0 picks a free one); after stop() it may start again. */
    public synchronized BackendStub start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
        crashEndpoints.register(server);
        server.createContext(TrackerEndpoints.PATH, tracker::handle);
        // Each exchange on its own thread: a client that stalls mid-request holds up only its own.
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return this;
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    /** One stand-in for the whole test run, on a free port, with the SDK's base URL setting pointed at it. */
    public static synchronized BackendStub shared() throws IOException {
        if (shared == null) {
            shared = new BackendStub().start(0);
            System.setProperty(BASE_URL_PROPERTY, shared.baseUrl());
        }
        return shared;
    }

    public synchronized List<JsonObject> recordedEvents() {
        return new ArrayList<>(recordedEvents);
    }

    public synchronized String customerOf(String deviceId) {
        return customerByDevice.get(deviceId);
    }

    public synchronized Map<Integer, String> attributesOf(String customerId) {
        return new HashMap<>(attributeValues.getOrDefault(customerId, Map.of()));
    }

    /** Every attribute request accepted, in order. */
    public synchronized List<JsonObject> postedAttributes() {
        return new ArrayList<>(postedAttributes);
    }

    /** Switches a feature on or off for the brand-features list. */
    public synchronized void setFeature(String name, boolean enabled) {
        features.put(name, enabled);
    }

    public synchronized String deviceToken(String deviceId) {
        return deviceTokens.get(deviceId);
    }

    /** How many requests with an accepted key the route (e.g. "GET brand") has had. */
    public synchronized int served(String route) {
        return served.getOrDefault(route, 0);
    }

    /** An HTTP error: the status goes out with its standard reason phrase, the message in the body. */
    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        JsonObject answer;
        try {
            synchronized (this) {
                answer = answer(method + " " + path.substring(BASE_PATH.length()),
                        exchange.getRequestHeaders().getFirst("authorization"), body);
            }
        } catch (Failure failure) {
            status = failure.status;
            answer = reply(false, failure.getMessage());
        } catch (RuntimeException malformed) {
            status = 400;
            answer = reply(false, "malformed request: " + malformed.getMessage());
        }
        String json = gson.toJson(answer);
        String shown = json.length() > 200 ? json.substring(0, 200) + "..." : json;
        System.out.println("[backend-stub] " + method + " " + path + " " + body.trim() + " -> " + status + " " + shown);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonObject answer(String route, String apiKey, String body) {
        if (apiKey == null || !apiKeys.containsKey(apiKey)) {
            throw new Failure(401, "unknown API key");
        }
        served.merge(route, 1, Integer::sum);
        JsonObject request = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (route) {
            case "GET brand":
                return reply(true, "brand " + apiKeys.get(apiKey) + " verified");
            case "GET brand-features/android": {
                JsonArray list = new JsonArray();
                features.forEach((name, enabled) -> {
                    JsonObject feature = new JsonObject();
                    feature.addProperty("name", name);
                    feature.addProperty("enabled", enabled);
                    list.add(feature);
                });
                JsonObject answer = reply(true, null);
                answer.add("data", list);
                return answer;
            }
            case "GET event":
                return catalogue(events);
            case "GET attribute":
                return catalogue(attributes);
            case "POST customer/set-identity":
                return setIdentity(request);
            case "PUT device/add-device-token-app":
                deviceTokens.put(text(request, "deviceId"), text(request, "token"));
                return reply(true, "device token saved");
            case "POST attribute/set-attribute": {
                int attributeId = request.get("attributeId").getAsInt();
                if (!attributes.containsKey(attributeId)) {
                    throw new Failure(404, "unknown attribute id " + attributeId);
                }
                attributeValues.computeIfAbsent(text(request, "customerId"), c -> new HashMap<>())
                        .put(attributeId, request.get("value").getAsString());
                postedAttributes.add(request);
                return reply(true, "attribute saved");
            }
            case "POST v2/event/record-event":
                return recordEvents(request);
            default:
                throw new Failure(404, "no endpoint " + route);
        }
    }

    /** Without a unique identity, the device's customer (a new one on first sight); with one, its customer. */
    private JsonObject setIdentity(JsonObject request) {
        String deviceId = text(request, "deviceId");
        String identity = request.has("uniqueIdentity") ? text(request, "uniqueIdentity") : null;
        String customerId = identity == null ? null : customerByIdentity.get(identity);
        if (customerId == null && request.has("customerId") && !request.get("customerId").getAsString().isEmpty()) {
            customerId = request.get("customerId").getAsString();
        }
        if (customerId == null) {
            customerId = customerByDevice.get(deviceId);
        }
        if (customerId == null) {
            customerId = "C" + nextCustomer++;
        }
        customerByDevice.put(deviceId, customerId);
        if (identity != null) {
            customerByIdentity.put(identity, customerId);
        }
        JsonObject answer = reply(true, "identity set");
        answer.addProperty("customerId", customerId);
        return answer;
    }

    /** Checks every event and property id against the catalogue, records them, and starts the campaigns they trigger. */
    private JsonObject recordEvents(JsonObject request) {
        String customerId = text(request, "customerId");
        String deviceId = text(request, "deviceId");
        JsonArray posted = request.getAsJsonArray("events");
        if (posted.isEmpty()) {
            throw new Failure(400, "no events");
        }
        for (JsonElement element : posted) {
            int eventId = element.getAsJsonObject().get("eventId").getAsInt();
            JsonObject known = events.get(eventId);
            if (known == null) {
                throw new Failure(404, "unknown event id " + eventId);
            }
            for (JsonElement property : element.getAsJsonObject().getAsJsonArray("eventProperties")) {
                String propertyId = property.getAsJsonObject().get("id").getAsString();
                if (!known.getAsJsonObject("eventProperty").has(propertyId)) {
                    throw new Failure(404, "unknown property id " + propertyId + " of event " + eventId);
                }
            }
        }
        JsonArray started = new JsonArray();
        for (JsonElement element : posted) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            String name = events.get(event.get("eventId").getAsInt()).get("name").getAsString();
            event.addProperty("name", name);
            event.addProperty("customerId", customerId);
            event.addProperty("deviceId", deviceId);
            recordedEvents.add(event);
            for (JsonObject campaign : campaigns) {
                if (campaign.get("triggerEvent").getAsString().equals(name)) {
                    JsonObject message = new JsonObject();
                    message.add("design", campaign.get("design"));
                    JsonObject instance = new JsonObject();
                    instance.add("campaignId", campaign.get("campaignId"));
                    instance.addProperty("campaignCustomerInstanceId", nextCampaignInstance++);
                    instance.add("campaignEntryTime", campaign.get("campaignEntryTime"));
                    instance.add("message", message);
                    started.add(instance);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("campaigns", started);
        JsonObject answer = reply(true, null);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject catalogue(Map<Integer, JsonObject> entries) {
        JsonObject data = new JsonObject();
        entries.forEach((id, entry) -> data.add(String.valueOf(id), entry));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject reply(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        if (message != null) {
            answer.addProperty("message", message);
        }
        return answer;
    }

    private static String text(JsonObject request, String field) {
        JsonElement value = request.get(field);
        if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
            throw new Failure(400, "missing " + field);
        }
        return value.getAsString();
    }

    public static void main(String[] args) throws Exception {
        BackendStub stub = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend-stub] serving " + stub.baseUrl() + " (set -D" + BASE_URL_PROPERTY + " to it)");
        Thread.currentThread().join();
    }
}
