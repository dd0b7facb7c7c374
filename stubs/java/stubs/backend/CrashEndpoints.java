/*
 * Stand-in for the backend's report endpoint, POST <base URL>instruments, which cannot be reached
 * from here. It keeps every report posted to it (crash, watchdog and error reports, each under its
 * key) and answers {"success": true}; a body that is not a JSON object gets 400, another method 405.
 */
package stubs.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class CrashEndpoints implements HttpHandler {
    private final List<JsonObject> reports = new ArrayList<>();

    /** Serves the endpoint on the stand-in's server, beside its REST API. */
    void register(HttpServer server) {
        server.createContext(BackendStub.BASE_PATH + "instruments", this);
    }

    /** The posted bodies, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer = "{\"success\":true}";
        if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
            answer = "{\"success\":false,\"message\":\"POST only\"}";
        } else {
            try {
                JsonObject report = JsonParser.parseString(body).getAsJsonObject();
                synchronized (this) {
                    reports.add(report);
                }
            } catch (RuntimeException malformed) {
                status = 400;
                answer = "{\"success\":false,\"message\":\"not a JSON object\"}";
            }
        }
        String shown = body.length() > 200 ? body.substring(0, 200) + "..." : body;
        System.out.println("[backend-stub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + shown + " -> " + status);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
