/*
 * Tests NetworkClient, which across its constructors serves as a JSON codec, an HTTP requester, a
 * media-source-factory provider and a relay of connection results, and also tests
 * ValidationException. The request tests run a local HttpServer that echoes the method, User-Agent
 * and body, and answers by path: /hop redirects to /echo, /echo succeeds, and anything else is
 * 404. Results are read through their headers, the data parsed from the body, and a JSON summary
 * holding the response code and any error.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;

import apimanager.ApiKey;
import apimanager.ApiManager;
import app.http.NetworkResponse;
import app.json.JsonMap;
import app.json.JsonValue;

import app.store.MapTypeToken;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import response.NetworkResult;
import response.ResultEvaluator;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    /**
     * Its fields start as null or 0, so the encoding test can show that null fields are omitted
     * while primitives are kept.
     */
    static final class Sample {
        String name;
        int id;
        double score;
        List<String> tags;
        Sample inner;
    }

    // The deeplink unwrap step's evaluator: any finished exchange succeeds, anything else backs off
    private static final ResultEvaluator UNWRAP = new RequestHandler(12);

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jsonRoundTripsObjectsAndReadsTheErrorEventMapAsIntegers() {
        Sample sample = new Sample();
        sample.name = "<b>";
        sample.id = 7;
        sample.tags = Arrays.asList("x", "y");
        sample.inner = new Sample();
        // inner has no name or tags, so it encodes as only id and score.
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
        // Read through MapTypeToken's type, numeric values come back as Integer rather than
        // Double.
        Map<?, ?> map = (Map<?, ?>) new NetworkClient(3).fromJson(new NetworkClient(3).toJson(ids), new MapTypeToken().getType());
        assertEquals(Integer.valueOf(12), map.get("Android Error Log"));
        assertEquals(Integer.valueOf(34), map.get("error-message"));

        Map<String, List<Integer>> ours = new LinkedHashMap<>();
        ours.put("a", Arrays.asList(1, 2));
        ours.put("b", Collections.emptyList());
        List<Map<String, List<Integer>>> list = Arrays.asList(ours, new LinkedHashMap<>());
        Type type = new TypeToken<List<Map<String, List<Integer>>>>() { }.getType();
        // Nested generic types round-trip through a TypeToken, including an empty list and an
        // empty map.
        assertEquals(list, new NetworkClient(3).fromJson(new NetworkClient(3).toJson(list), type));

        // NaN is refused: toJson throws IllegalArgumentException.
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
        // Text after a value, a second value, and input cut off mid-object each throw
        // JsonSyntaxException.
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
        // Port 0 lets the system choose a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] in = exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
            exchange.getResponseHeaders().add("X-Agent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
            if (path.equals("/hop")) {
                exchange.getResponseHeaders().add("Location", "/echo");
            }
            // The body echoes the request body under "got", or null when the request had none.
            byte[] out = ("{\"got\":" + (in.length > 0 ? new String(in, StandardCharsets.UTF_8) : "null") + "}").getBytes(StandardCharsets.UTF_8);
            // The status is 302 for /hop, 200 for /echo and 404 for anything else.
            exchange.sendResponseHeaders(path.equals("/hop") ? 302 : path.equals("/echo") ? 200 : 404, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            NetworkClient hop = new NetworkClient(app, Uri.parse(base + "/hop"), null);
            // After disable(), the 302 comes back as the result with its Location header instead
            // of being followed.
            hop.disable();
            // read as the deeplink unwrap step reads it
            NetworkResponse redirect = hop.request(1, new RequestHandler(12));
            assertTrue(redirect.success);
            // Header names are looked up in lower case.
            assertEquals("/echo", redirect.headers.getString("location", ""));
            assertEquals("GET", redirect.headers.getString("x-method", ""));
            assertEquals(302, new JSONObject(redirect.summary.toString()).getInt("response_code"));

            JsonElement body = new JsonElement(JsonObject.parse("{\"a\":1}", false));
            NetworkClient post = new NetworkClient(app, Uri.parse(base + "/echo"), body);
            // The server then echoes an empty X-Agent, as asserted below.
            post.clearUserAgent();
            // A non-null body makes this request a POST.
            NetworkResult echo = post.request(1, UNWRAP);
            assertEquals("", echo.headers.getString("x-agent", "?"));
            assertEquals("POST", echo.headers.getString("x-method", ""));
            // The response body is parsed into data, here a JsonValue whose "got" map is the
            // posted object.
            JsonMap answer = ((JsonValue) echo.data).asMap();
            assertEquals("{\"a\":1}", answer.getMap("got", false).toString());

            // redirects followed by default
            NetworkResult followed = new NetworkClient(app, Uri.parse(base + "/hop"), null).request(1, UNWRAP);
            assertEquals("", followed.headers.getString("location", ""));
            assertEquals("GET", followed.headers.getString("x-method", ""));
            assertNotEquals("", followed.headers.getString("x-agent", ""));
            assertEquals(200, new JSONObject(followed.summary.toString()).getInt("response_code"));

            // A 404 fails but is marked for retry after 30000 ms. The summary's error text
            // includes the requested path.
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
        // No active network, so every connectivity check finds none.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        NetworkResult result = new NetworkClient(app, Uri.parse("http://localhost:1/"), null).request(9, UNWRAP);
        // The checks are spaced out, taking at least 1200 ms in total before the client gives up.
        assertTrue(System.currentTimeMillis() - start >= 1200);
        assertFalse(result.success);
        // Giving up yields a 1800000 ms (30 min) delay and the error "No network access".
        assertEquals(1800000L, result.delayMillis);
        assertEquals("No network access", new JSONObject(result.summary.toString()).getString("error"));
    }

    @Test
    public void mediaSourceFactoriesServeEachContentTypeOverTheDataSource() {
        NetworkClient loader = new NetworkClient(new DefaultExtractorsFactory(), new DefaultSubtitleParserFactory());
        loader.setDataSourceFactory(new DefaultDataSource.Factory(app));
        Class<?>[] classes = {DashMediaSource.Factory.class, SsMediaSource.Factory.class, HlsMediaSource.Factory.class,
                RtspMediaSource.Factory.class, ProgressiveMediaSource.Factory.class};
        // Indexed by content type. RTSP's entry is null, so no media source is built for it.
        String[] uris = {"a.mpd", "a.ism/Manifest", "a.m3u8", null, "a.mp4"};
        // The arrays are indexed by the type itself, which works because these C constants run
        // from 0 for DASH to 4 for OTHER.
        for (int type = C.CONTENT_TYPE_DASH; type <= C.CONTENT_TYPE_OTHER; type++) {
            MediaSource.Factory factory = loader.createMediaSourceFactory(type).get();
            assertEquals(classes[type], factory.getClass());
            assertEquals(type, factory.getSupportedTypes()[0]);
            if (uris[type] != null) {
                assertNotNull(factory.createMediaSource(MediaItem.fromUri("https://media.example/" + uris[type])));
            }
        }
        // Factories are cached: two calls for type 2 return the same instance.
        assertSame(loader.createMediaSourceFactory(2), loader.createMediaSourceFactory(2));
        try {
            // Type 5 is outside the range and is refused with the message checked below.
            loader.createMediaSourceFactory(5);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Unrecognized contentType: 5", expected.getMessage());
        }
    }

    @Test
    public void aFailedConnectionResultReachesItsConnectionOnTheManagersHandler() {
        ApiManager manager = new ApiManager(new Handler(Looper.getMainLooper()));
        ApiKey key = new ApiKey();
        List<ConnectionResult> told = new ArrayList<>();
        // The listener stored under key collects any results delivered for that connection.
        manager.connections.put(key, told::add);
        NetworkClient relay = new NetworkClient(manager, null, key);
        ConnectionResult failed = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        // The failed result is posted to the manager's handler rather than delivered at once. The
        // success result passed next never reaches the listener.
        relay.onConnectionResult(failed);
        relay.onConnectionResult(ConnectionResult.RESULT_SUCCESS);
        // Nothing arrives until the main looper runs.
        assertTrue(told.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(failed), told);
    }

    @Test
    public void validationExceptionReportsAMissingFieldAsMalformedManifest() {
        // Code 2 gives a "Missing required field" message, marks the content malformed and uses
        // the manifest data type. Code 0 keeps the message as given, is not malformed, and uses
        // the media data type.
        ValidationException missing = new ValidationException("Duration", 2);
        assertTrue(missing.getMessage().startsWith("Missing required field: Duration"));
        assertTrue(missing.contentIsMalformed);
        assertEquals(C.DATA_TYPE_MANIFEST, missing.dataType);
        ValidationException other = new ValidationException("odd value", 0);
        assertTrue(other.getMessage().startsWith("odd value"));
        assertFalse(other.contentIsMalformed);
        assertEquals(C.DATA_TYPE_MEDIA, other.dataType);
    }
}
