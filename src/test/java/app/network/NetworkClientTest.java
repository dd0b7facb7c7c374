package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import app.store.MapTypeToken;

import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonElement;
import json.JsonObject;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import response.Evaluation;
import response.NetworkResult;
import response.ResultEvaluator;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    static final class Sample {
        String name;
        int id;
        double score;
        List<String> tags;
        Sample inner;
    }

    // Any finished exchange succeeds; anything else asks for the backoff
    private static final ResultEvaluator UNWRAP = (attempt, completed, response) ->
            new Evaluation(completed, true, completed ? 0 : -1);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jsonRoundTripsObjectsAndReadsTheErrorEventMapAsIntegers() {
        Sample sample = new Sample();
        sample.name = "<b>";
        sample.id = 7;
        sample.tags = Arrays.asList("x", "y");
        sample.inner = new Sample();
        String json = new NetworkClient(3).toJson(sample);
        // HTML-safe and without nulls
        assertEquals("{\"name\":\"\\u003cb\\u003e\",\"id\":7,\"score\":0.0,\"tags\":[\"x\",\"y\"],"
                + "\"inner\":{\"id\":0,\"score\":0.0}}", json);
        Sample back = (Sample) new NetworkClient(3).fromJson(json, Sample.class);
        assertEquals("<b>", back.name);
        assertEquals(Arrays.asList("x", "y"), back.tags);
        assertEquals(0, back.inner.id);

        Map<String, Integer> ids = new LinkedHashMap<>();
        ids.put("Android Error Log", 12);
        ids.put("error-message", 34);
        Map<?, ?> map = (Map<?, ?>) new NetworkClient(3).fromJson(new NetworkClient(3).toJson(ids), new MapTypeToken().getType());
        assertEquals(Integer.valueOf(12), map.get("Android Error Log"));
        assertEquals(Integer.valueOf(34), map.get("error-message"));

        sample.score = Double.NaN;
        try {
            new NetworkClient(3).toJson(sample);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void fromJsonReadsEmptyInputAsNullAndRefusesTrailingOrCutContent() {
        NetworkClient gson = new NetworkClient(3);
        assertNull(gson.fromJson(null, Sample.class));
        assertNull(gson.fromJson("  ", Sample.class));
        // content after a null value is not examined
        assertNull(gson.fromJson("null ]", Sample.class));
        for (String bad : new String[] {"{\"id\":1} x", "{\"id\":1} {}", "{\"id\":"}) {
            try {
                gson.fromJson(bad, Sample.class);
                fail(bad);
            } catch (JsonSyntaxException expected) {
            }
        }
    }

    @Test
    public void requestsGetAndPostJsonCaptureHeadersAndBackOffOnErrorStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] in = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
            exchange.getResponseHeaders().add("Location", "/next");
            byte[] out = ("{\"got\":" + (in.length > 0 ? new String(in, StandardCharsets.UTF_8) : "null") + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/hop") ? 302 : path.equals("/echo") ? 200 : 404, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            NetworkClient hop = new NetworkClient(app, Uri.parse(base + "/hop"), null);
            hop.disable();
            NetworkResult redirect = hop.request(1, UNWRAP);
            assertTrue(redirect.success);
            assertEquals("/next", redirect.headers.getString("location", ""));
            assertEquals("GET", redirect.headers.getString("x-method", ""));
            assertEquals(302, new JSONObject(redirect.summary.toString()).getInt("response_code"));

            JsonElement body = new JsonElement(JsonObject.parse("{\"a\":1}", false));
            NetworkResult echo = new NetworkClient(app, Uri.parse(base + "/echo"), body).request(1, UNWRAP);
            assertEquals("POST", echo.headers.getString("x-method", ""));
            assertEquals("{\"a\":1}", echo.data.asMap().getMap("got", false).toString());

            NetworkResult missing = new NetworkClient(app, Uri.parse(base + "/missing"), null).request(2, UNWRAP);
            assertFalse(missing.success);
            assertTrue(missing.retry);
            assertEquals(30000L, missing.delayMillis);
            assertEquals("", missing.headers.getString("location", ""));
            JSONObject summary = new JSONObject(missing.summary.toString());
            assertEquals(404, summary.getInt("response_code"));
            assertTrue(summary.getString("error").contains("/missing"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void requestGivesUpAfterFiveChecksWithoutNetwork() throws Exception {
        // a normal permission, granted at install on a device
        Shadows.shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        NetworkResult result = new NetworkClient(app, Uri.parse("http://localhost:1/"), null).request(9, UNWRAP);
        assertTrue(System.currentTimeMillis() - start >= 1200);
        assertFalse(result.success);
        assertEquals(1800000L, result.delayMillis);
        assertEquals("No network access", new JSONObject(result.summary.toString()).getString("error"));
    }
}
