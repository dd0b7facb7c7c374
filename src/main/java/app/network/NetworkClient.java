/*
 * Bundles several unrelated roles behind one class, chosen by the constructor and recorded in
 * kind, while the generic fields context, uri, cache, body and factories hold different types in
 * each role. As an HTTP client (kind 5), execute waits for connectivity, opens the connection
 * through openConnection, writes the JSON body and parses the reply with readJsonStream;
 * requestTimed and buildResult then turn that outcome into a NetworkResult with a retry delay.
 * Kind 6 forwards Google API connection results to an ApiManager, and kind 0 caches media source
 * factory suppliers per content type. Kind 3 holds a Gson-style adapter registry used by
 * getAdapter, toJson, fromJson and writeValue. The casts in each method assume the field types of
 * the role it belongs to.
 */
package app.network;

import android.Manifest;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;

import apiclient.ApiClient;
import apimanager.ApiConnection;
import apimanager.ApiKey;
import apimanager.ApiManager;
import com.google.gson.internal.ConstructorConstructor;
import callback.ConnectionResultCallback;

import com.google.android.gms.common.ConnectionResult;
import app.util.Permissions;
import app.util.ContextHelpers;
import app.util.Values;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.ToNumberPolicy;

import config.Config;
import androidx.media3.datasource.DataSource;
import defaults.DefaultOption;
import androidx.media3.extractor.ExtractorsFactory;
import format.Messages;
import com.google.gson.internal.bind.ArrayTypeAdapter;
import com.google.gson.internal.bind.NumberTypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.JsonAdapterAnnotationTypeAdapterFactory;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.internal.bind.CollectionTypeAdapterFactory;
import com.google.gson.internal.bind.MapTypeAdapterFactory;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.LazilyParsedNumber;
import json.JsonArray;
import json.JsonElement;
import json.JsonElementApi;
import json.JsonObject;
import json.JsonObjectApi;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;
import androidx.media3.extractor.text.SubtitleParser;
import presets.PresetConfig;
import presets.PresetFallback;
import response.Evaluation;
import response.NetworkResult;
import response.ResultEvaluator;
import com.google.gson.internal.sql.SqlTypesSupport;
import supply.SourceFactorySupplier;
import tasks.CallbackRunnable;
import text.CharsetSource;
import tuple.Triple;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * onConnectionResult and notifyConnectionFailed only work for an instance built with the
 * ApiManager constructor, which puts the manager in factories and the key in cache.
 */
public final class NetworkClient implements ConnectionResultCallback {
   /**
    * Role tag set by the constructor: 0 media, 1 config, 3 JSON adapters, 4 presets, 5 HTTP
    * request and 6 API callback; toString is the only method that reads this field.
    */
   public final int kind;
   /**
    * Holds a Context in kinds 1, 4 and 5, the ApiClient in kind 6, the ExtractorsFactory in kind
    * 0, and in kind 3 the thread-local map of adapters still being built.
    */
   public Object context;
   /**
    * Holds the request Uri in kind 5, an empty HashMap in kind 0 and the ConstructorConstructor in
    * kind 3.
    */
   public Object uri;
   /**
    * Holds the extra request headers in kind 5 (filled by clearUserAgent), the ApiKey in kind 6,
    * the Config in kind 1, the supplier cache in kind 0, the resolved adapter cache in kind 3 and
    * the PresetConfig in kind 4.
    */
   public Object cache;
   /**
    * Holds the request JSON in kind 5, the DataSource.Factory in kind 0 (set later), the
    * annotation adapter factory in kind 3 and the preset fallback in kind 4.
    */
   public Object body;
   /**
    * Holds the ApiManager in kind 6, the subtitle parser factory in kind 0, DefaultOption in kind
    * 1 and the ordered factory list in kind 3; buildResult reads it as a long[] backoff schedule,
    * which is null in kind 5.
    */
   public Object factories;
   /**
    * In kind 5 this decides whether redirects are followed; in kind 3 it decides whether
    * JsonWriter escapes HTML characters.
    */
   public boolean enabled;

   /**
    * Sets up the API callback role: the manager receives posted results, and the key finds the
    * matching connection in the manager's map.
    */
   public NetworkClient(ApiManager manager, ApiClient client, ApiKey key) {
      this.kind = 6;
      this.factories = manager;
      this.uri = null;
      this.body = null;
      this.enabled = false;
      this.context = client;
      this.cache = key;
   }

   /**
    * Reads the whole stream, then wraps the text as an object, failing that as an array, and
    * failing both as the raw text. The stream is closed whether reading succeeds or not.
    */
   public static JsonElement readJsonStream(InputStream stream) throws IOException {
      StringBuilder builder = new StringBuilder();
      InputStreamReader streamReader = new InputStreamReader(stream, CharsetSource.charset());
      BufferedReader reader = new BufferedReader(streamReader);

      try {
         String line;
         // readLine strips line terminators, so a multi-line reply is joined with no separator;
         // JSON still parses, but a plain-text reply loses its line breaks.
         while ((line = reader.readLine()) != null) {
            builder.append(line);
         }
      } catch (IOException e) {
         // The caught exception is not attached as the cause, so callers see only this message.
         throw new IOException("Failed to read string from input stream");
      } finally {
         // Closing the BufferedReader already closes the reader and stream it wraps, so the two
         // later calls only repeat that close.
         try {
            reader.close();
            streamReader.close();
            stream.close();
         } catch (IOException ignored) {
         }
      }

      String text = builder.toString();
      // A null result means the text did not parse as an object, which sends the fallback below to
      // try an array.
      JsonObject object = JsonObject.parse(text, false);
      JsonElement element;
      if (object != null) {
         element = new JsonElement(object);
      } else {
         // Falls back to an array, then to the raw text
         JsonArray array = JsonArray.parse(text, false);
         if (array != null) {
            element = new JsonElement(array);
         } else {
            element = new JsonElement(text);
         }
      }

      return element;
   }

   /**
    * Sets up a single JSON request: a null body makes it a GET, any other body a POST, and
    * redirects are followed until disable is called.
    */
   public NetworkClient(Context context, Uri uri, JsonElement body) {
      this.kind = 5;
      this.cache = null;
      this.factories = null;
      this.enabled = true;
      this.context = context;
      this.uri = uri;
      this.body = body;
   }

   /**
    * Performs the request and records in details the body, url, method, request headers, response
    * code, lower-cased response headers and parsed response, returning response, headers and code
    * as a Triple. Any failure after the connectivity wait, including runtime errors, is rethrown
    * as an IOException that wraps the cause.
    */
   public Triple execute(JsonObject details) throws IOException {
      JsonElement requestBody = (JsonElement) this.body;
      if (requestBody != null) {
         details.putElement("request", requestBody);
      }
      Uri requestUri = (Uri) this.uri;
      details.putString("url", requestUri.toString());
      int attempts = 0;

      boolean connected;
      // Waits for a connection, giving up after the fifth failed check
      do {
         connected = true;
         attempts++;
         Context appContext = (Context) this.context;
         // Without ACCESS_NETWORK_STATE the check is skipped and the device counts as connected;
         // an error from the lookup also leaves connected true.
         if (Permissions.isGranted(appContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            try {
               NetworkInfo networkInfo = ContextHelpers.connectivityManager(appContext).getActiveNetworkInfo();
               if (networkInfo == null || !networkInfo.isConnected()) {
                  connected = false;
               }
            } catch (Throwable ignored) {
            }
         }

         if (!connected) {
            // Trace: failed checks 1 to 4 each pause 300 ms, and the fifth failed check throws, so
            // the wait lasts about 1.2 s at most.
            if (attempts > 4) {
               throw new IOException("No network access");
            }

            try {
               // An interrupt only ends this pause early, and the loop then checks again.
               Thread.sleep(300L);
            } catch (InterruptedException ignored) {
            }
         }
      } while (!connected);

      HttpURLConnection connection = null;
      Triple result;
      try {
         byte[] payload;
         if (requestBody == null) {
            payload = null;
         } else {
            // Encoded with the same charset that readJsonStream decodes with; the byte length, not
            // the character count, sets the fixed streaming size.
            payload = requestBody.toString().getBytes(CharsetSource.charset());
         }

         // A length of -1 means there is no body, which openConnection turns into a GET; cache
         // supplies the extra headers and may be null.
         connection = openConnection(details, requestUri, (HashMap<String, String>) this.cache, this.enabled, payload != null ? payload.length : -1);
         connection.connect();
         if (payload != null) {
            OutputStream outputStream = connection.getOutputStream();
            BufferedOutputStream bufferedStream = new BufferedOutputStream(outputStream);

            try {
               bufferedStream.write(payload);
            } catch (IOException e) {
               // As in readJsonStream, the write error is not attached as the cause.
               throw new IOException("Failed to write output stream");
            } finally {
               try {
                  bufferedStream.close();
                  outputStream.close();
               } catch (IOException ignored) {
               }
            }
         }

         // getResponseCode sends the request if it has not been sent yet, then reads the status
         // line.
         int responseCode = connection.getResponseCode();
         details.putInt(responseCode, "response_code");
         JsonObject responseHeaders = JsonObject.create();

         // getHeaderFields lists the status line under a null key, so it is skipped; names are
         // lower-cased, so callers must look headers up in lower case.
         for (String name : connection.getHeaderFields().keySet()) {
            if (name != null) {
               // For a header that appears several times, getHeaderField(name) returns only the
               // last value.
               responseHeaders.putString(name.toLowerCase(Locale.US), connection.getHeaderField(name));
            }
         }

         details.putObject(responseHeaders, "response_headers");
         // getInputStream throws for error statuses such as 404, so those replies reach the catch
         // below even though their code was already recorded in details.
         JsonElement response = readJsonStream(connection.getInputStream());
         details.putElement("response", response);
         result = new Triple(response, responseHeaders, Integer.valueOf(responseCode));
      } catch (Throwable t) {
         // Everything is wrapped, including unchecked errors, so callers only have to handle
         // IOException.
         throw new IOException(t);
      } finally {
         if (connection != null) {
            // The connection is released on success and failure alike.
            connection.disconnect();
         }
      }

      return result;
   }

   /**
    * Throws for NaN and for either infinity, which JSON has no literal for; every finite value
    * passes, zero and negatives included.
    */
   public static void checkFiniteDouble(double value) {
      if (Double.isNaN(value) || Double.isInfinite(value)) {
         throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification. To override this behavior, use GsonBuilder.serializeSpecialFloatingPointValues() method.");
      }
   }

   /**
    * After this call openConnection receives false, so later requests stop following redirects; it
    * shares the instance lock with request.
    */
   public synchronized void disable() {
      this.enabled = false;
   }

   /**
    * Creates the header map on first use; with a User-Agent key present, openConnection skips the
    * http.agent property and sends the empty value instead.
    */
   public synchronized void clearUserAgent() {
      if (this.cache == null) {
         this.cache = new HashMap<String, String>();
      }
      // A blank entry keeps the system agent off outgoing requests
      ((HashMap<String, String>) this.cache).put("User-Agent", "");
   }

   /**
    * Configures the connection without connecting it: 20 s connect and read timeouts, with
    * contentLength >= 0 selecting a fixed-length JSON POST and a negative value a GET. The system
    * agent goes on first, and only when headers lack User-Agent; every caller header follows, and
    * each header is echoed into details under request_headers.
    */
   public static HttpURLConnection openConnection(JsonObject details, Uri uri, HashMap<String, String> headers, boolean followRedirects, int contentLength) throws IOException {
      HttpURLConnection connection = (HttpURLConnection) (new URL(uri.toString())).openConnection();
      connection.setInstanceFollowRedirects(followRedirects);
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(20000);
      connection.setDoInput(true);
      // Output has to be enabled before execute can call getOutputStream and write the body.
      connection.setDoOutput(contentLength >= 0);

      if (contentLength >= 0) {
         // Fixed-length mode sends Content-Length and streams the body without buffering it; a
         // zero-length body still gives a POST, because 0 >= 0.
         connection.setFixedLengthStreamingMode(contentLength);
         connection.setRequestProperty("Content-Type", "application/json");
         connection.setRequestMethod("POST");
         details.putString("method", "POST");
      } else {
         connection.setRequestMethod("GET");
         details.putString("method", "GET");
      }

      JsonObject requestHeaders = JsonObject.create();
      details.putObject(requestHeaders, "request_headers");

      // A User-Agent key in headers suppresses the system agent, even when its value is empty.
      if (headers == null || !headers.containsKey("User-Agent")) {
         String agent = System.getProperty("http.agent");
         if (agent != null) {
            connection.setRequestProperty("User-Agent", agent);
            requestHeaders.putString("User-Agent", agent);
         }
      }

      if (headers != null) {
         for (Map.Entry<String, String> entry : headers.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
            requestHeaders.putString(entry.getKey(), entry.getValue());
         }
      }

      return connection;
   }

   /**
    * Asks the evaluator about this attempt. On success the response and headers are kept with a
    * zero delay. On failure they are replaced by an empty element and an empty object, and the
    * result carries the evaluator's retry flag and a delay: delayMillis when it is zero or more,
    * otherwise a backoff.
    */
   public NetworkResult buildResult(int attempt, ResultEvaluator evaluator, long startTime, long duration, JsonObject details, boolean success, JsonElementApi response, JsonObjectApi headers, int responseCode) {
      Evaluation evaluation = evaluator.evaluate(attempt, success, response);
      if (evaluation.success) {
         return new NetworkResult(true, false, 0L, startTime, duration, details, response, headers);
      } else {
         long delay = evaluation.delayMillis;
         // A negative delay from the evaluator asks for the backoff schedule instead of a fixed
         // wait.
         if (delay < 0L) {
            boolean retry = evaluation.retry;
            long backoff;
            // factories is read under the instance lock, the same lock that request and
            // requestTimed hold.
            synchronized (this) {
               long[] backoffSchedule = (long[]) this.factories;
               if (backoffSchedule != null && backoffSchedule.length != 0) {
                  // Attempts count from 1 and are clamped into the array: with a schedule of
                  // {1000, 5000}, attempts 0 and 1 give 1000, attempt 2 gives 5000, and attempt 9
                  // also gives 5000.
                  int index = Math.min(backoffSchedule.length - 1, Math.max(0, attempt - 1));
                  backoff = backoffSchedule[index];
               } else {
                  // Default backoff when no schedule is configured
                  int step = Math.max(1, attempt);
                  switch (step) {
                  case 1:
                     backoff = 7000L;
                     break;
                  case 2:
                     backoff = 30000L;
                     break;
                  case 3:
                     backoff = 300000L;
                     break;
                  default:
                     backoff = 1800000L;
                     break;
                  }
               }
            }

            return new NetworkResult(false, retry, backoff, startTime, duration, details, new JsonElement(""), JsonObject.create());
         } else {
            boolean retry = evaluation.retry;
            return new NetworkResult(false, retry, delay, startTime, duration, details, new JsonElement(""), JsonObject.create());
         }
      }
   }

   /**
    * requestTimed is also synchronized, so the reentrant lock is taken twice, and concurrent
    * callers on one client run their requests one at a time.
    */
   public synchronized NetworkResult request(int attempt, ResultEvaluator evaluator) {
      return requestTimed(attempt, evaluator);
   }

   /**
    * An IOException from execute is recorded in details as error and stacktrace and becomes a
    * failed result, not an exception. Any other throwable still escapes once duration is recorded.
    * duration is stored in seconds, so 1530 ms becomes 1.53.
    */
   public synchronized NetworkResult requestTimed(int attempt, ResultEvaluator evaluator) {
      long startTime = System.currentTimeMillis();
      JsonObject details = JsonObject.create();
      JsonElement response = new JsonElement("");
      JsonObject headers = JsonObject.create();
      boolean completed = false;
      int responseCode = 0;

      try {
         try {
            Triple result = execute(details);
            response = (JsonElement) result.first;
            headers = (JsonObject) result.second;
            responseCode = (Integer) result.third;
            completed = true;
         } catch (IOException e) {
            String message = Values.asString(e.getMessage());
            // A null message or stack text is stored as an empty string, so both keys are present
            // after any IOException.
            details.putString("error", message != null ? message : "");
            String stackTrace = Values.asString(Log.getStackTraceString(e));
            details.putString("stacktrace", stackTrace != null ? stackTrace : "");
         }
      } catch (Throwable t) {
         details.putDouble((System.currentTimeMillis() - startTime) / 1000.0, "duration");
         throw t;
      }

      if (completed) {
         // Here duration is written before the result is built; the millisecond duration passed
         // below is measured again and can be slightly larger.
         details.putDouble((System.currentTimeMillis() - startTime) / 1000.0, "duration");
         return buildResult(attempt, evaluator, startTime, System.currentTimeMillis() - startTime, details, true, response, headers, responseCode);
      }

      long duration = System.currentTimeMillis() - startTime;
      try {
         // success false and a code of 0 tell the evaluator that no response arrived; response is
         // still the empty element created above.
         return buildResult(attempt, evaluator, startTime, duration, details, false, response, headers, 0);
      } finally {
         // On this path duration is added only after buildResult finishes, or after it throws.
         details.putDouble((System.currentTimeMillis() - startTime) / 1000.0, "duration");
      }
   }

   @Override
   public void onConnectionResult(ConnectionResult result) {
      ApiManager manager = (ApiManager) this.factories;
      manager.handler.post(new CallbackRunnable(this, 6, result));
   }

   /**
    * Looks up the connection for this client's ApiKey in the manager's connection map; if no entry
    * is present, nothing happens.
    */
   public void notifyConnectionFailed(ConnectionResult result) {
      ApiManager manager = (ApiManager) this.factories;
      ApiConnection connection = (ApiConnection) manager.connections.get((ApiKey) this.cache);
      if (connection != null) {
         connection.onConnectionFailed(result);
      }
   }

   /**
    * Keeps the application context rather than the one passed in, so the client does not keep a
    * shorter-lived context alive.
    */
   public NetworkClient(Context context, Config config) {
      this.kind = 1;
      this.context = context.getApplicationContext();
      this.cache = config;
      this.factories = DefaultOption.INSTANCE;
   }

   /**
    * Returns one supplier per content type, built on the first request and cached until
    * setDataSourceFactory clears the cache. DASH, SmoothStreaming and HLS wrap the data source
    * from body in modes 0 to 2, RTSP uses its factory class alone, and OTHER wraps this client in
    * mode 3. Any other type throws IllegalArgumentException with the number appended.
    */
   public SourceFactorySupplier createMediaSourceFactory(int contentType) {
      HashMap suppliers = (HashMap) this.cache;
      SourceFactorySupplier cached = (SourceFactorySupplier) suppliers.get(contentType);
      if (cached != null) {
         return cached;
      }

      DataSource.Factory dataSourceProvider = (DataSource.Factory) this.body;
      // Null check on the data source
      dataSourceProvider.getClass();
      SourceFactorySupplier supplier;
      switch (contentType) {
      case C.CONTENT_TYPE_DASH: {
         // asSubclass checks at runtime that the class really is a MediaSource.Factory before the
         // supplier stores it.
         Class factoryClass = DashMediaSource.Factory.class.asSubclass(MediaSource.Factory.class);
         supplier = new DataSourceFactorySupplier(factoryClass, dataSourceProvider, 0);
         break;
      }
      case C.CONTENT_TYPE_SS: {
         Class factoryClass = SsMediaSource.Factory.class.asSubclass(MediaSource.Factory.class);
         supplier = new DataSourceFactorySupplier(factoryClass, dataSourceProvider, 1);
         break;
      }
      case C.CONTENT_TYPE_HLS: {
         Class factoryClass = HlsMediaSource.Factory.class.asSubclass(MediaSource.Factory.class);
         supplier = new DataSourceFactorySupplier(factoryClass, dataSourceProvider, 2);
         break;
      }
      case C.CONTENT_TYPE_RTSP: {
         Class factoryClass = RtspMediaSource.Factory.class.asSubclass(MediaSource.Factory.class);
         supplier = new ClassFactorySupplier(0, factoryClass);
         break;
      }
      case C.CONTENT_TYPE_OTHER:
         supplier = new DataSourceFactorySupplier(this, dataSourceProvider, 3);
         break;
      default:
         throw new IllegalArgumentException(Messages.withNumber(contentType, "Unrecognized contentType: "));
      }

      // Only a supplier that was built is cached, so an unrecognized type leaves the map
      // unchanged.
      suppliers.put(contentType, supplier);
      return supplier;
   }

   /**
    * cache becomes the supplier cache and uri gets its own empty map; body stays null until
    * setDataSourceFactory is called.
    */
   public NetworkClient(ExtractorsFactory context, SubtitleParser.Factory factories) {
      this.kind = 0;
      this.context = context;
      this.factories = factories;
      this.cache = new HashMap<>();
      this.uri = new HashMap<>();
      this.enabled = true;
   }

   /**
    * Sets the data source that createMediaSourceFactory reads from body (the extractors-and-parsers
    * constructor leaves it unset); suppliers built over an earlier one are dropped.
    */
   public void setDataSourceFactory(DataSource.Factory dataSourceFactory) {
      this.body = dataSourceFactory;
      ((HashMap) this.cache).clear();
   }

   /**
    * Only 3 does any setup; every other value leaves all object fields null and enabled false. In
    * kind 3, getAdapter tries the factories in list order and the first match wins: the excluder
    * precedes every type-specific factory, and the reflective factory comes last to handle any
    * class nothing earlier matched.
    */
   public NetworkClient(int kind) {
      this.kind = kind;
      switch (kind) {
      case 3: {
         Excluder excluder = Excluder.DEFAULT;
         // Uses no custom instance creators and no reflection filters.
         Map instanceCreators = Collections.emptyMap();
         List reflectionFilters = Collections.emptyList();
         this.context = new ThreadLocal<>();
         this.cache = new ConcurrentHashMap<>();
         ConstructorConstructor creators = new ConstructorConstructor(instanceCreators, true, reflectionFilters);
         this.uri = creators;
         this.enabled = true;
         ArrayList list = new ArrayList<>();
         list.add(TypeAdapters.JSON_ELEMENT_FACTORY);
         // Values typed as Object read numbers as Double, so 3 reads as 3.0.
         list.add(ObjectTypeAdapter.getFactory(ToNumberPolicy.DOUBLE));
         list.add(excluder);
         list.add(TypeAdapters.STRING_FACTORY);
         list.add(TypeAdapters.INTEGER_FACTORY);
         list.add(TypeAdapters.BOOLEAN_FACTORY);
         list.add(TypeAdapters.BYTE_FACTORY);
         list.add(TypeAdapters.SHORT_FACTORY);
         TypeAdapter longAdapter = TypeAdapters.LONG;
         list.add(TypeAdapters.newFactory(long.class, Long.class, longAdapter));
         // Adapter mode 0 is registered for double and mode 1 for float below.
         FloatingPointAdapter doubleAdapter = new FloatingPointAdapter(0);
         list.add(TypeAdapters.newFactory(double.class, Double.class, doubleAdapter));
         FloatingPointAdapter floatAdapter = new FloatingPointAdapter(1);
         list.add(TypeAdapters.newFactory(float.class, Float.class, floatAdapter));
         // Values typed as Number read as LazilyParsedNumber, which keeps the digits as text until
         // a numeric value is asked for.
         list.add(NumberTypeAdapter.getFactory(ToNumberPolicy.LAZILY_PARSED_NUMBER));
         list.add(TypeAdapters.ATOMIC_INTEGER_FACTORY);
         list.add(TypeAdapters.ATOMIC_BOOLEAN_FACTORY);
         AtomicLongAdapter atomicLongAdapter = new AtomicLongAdapter(longAdapter, 0);
         // nullSafe writes null and reads JSON null without calling the wrapped adapter.
         TypeAdapter nullSafeAtomicLongAdapter = atomicLongAdapter.nullSafe();
         list.add(TypeAdapters.newFactory(AtomicLong.class, nullSafeAtomicLongAdapter));
         AtomicLongAdapter atomicLongArrayAdapter = new AtomicLongAdapter(longAdapter, 1);
         TypeAdapter nullSafeAtomicLongArrayAdapter = atomicLongArrayAdapter.nullSafe();
         list.add(TypeAdapters.newFactory(AtomicLongArray.class, nullSafeAtomicLongArrayAdapter));
         list.add(TypeAdapters.ATOMIC_INTEGER_ARRAY_FACTORY);
         list.add(TypeAdapters.CHARACTER_FACTORY);
         list.add(TypeAdapters.STRING_BUILDER_FACTORY);
         list.add(TypeAdapters.STRING_BUFFER_FACTORY);
         list.add(TypeAdapters.newFactory(BigDecimal.class, TypeAdapters.BIG_DECIMAL));
         list.add(TypeAdapters.newFactory(BigInteger.class, TypeAdapters.BIG_INTEGER));
         list.add(TypeAdapters.newFactory(LazilyParsedNumber.class, TypeAdapters.LAZILY_PARSED_NUMBER));
         list.add(TypeAdapters.URL_FACTORY);
         list.add(TypeAdapters.URI_FACTORY);
         list.add(TypeAdapters.UUID_FACTORY);
         list.add(TypeAdapters.CURRENCY_FACTORY);
         list.add(TypeAdapters.LOCALE_FACTORY);
         list.add(TypeAdapters.INET_ADDRESS_FACTORY);
         list.add(TypeAdapters.BIT_SET_FACTORY);
         list.add(DateTypeAdapter.FACTORY);
         list.add(TypeAdapters.CALENDAR_FACTORY);
         // The java.sql time, date and timestamp factories are added only where those classes
         // exist at runtime.
         if (SqlTypesSupport.SUPPORTS_SQL_TYPES) {
            list.add(SqlTypesSupport.TIME_FACTORY);
            list.add(SqlTypesSupport.DATE_FACTORY);
            list.add(SqlTypesSupport.TIMESTAMP_FACTORY);
         }

         list.add(ArrayTypeAdapter.FACTORY);
         list.add(TypeAdapters.CLASS_FACTORY);
         list.add(new CollectionTypeAdapterFactory(creators));
         list.add(new MapTypeAdapterFactory(creators, false));
         JsonAdapterAnnotationTypeAdapterFactory annotationFactory = new JsonAdapterAnnotationTypeAdapterFactory(creators);
         // The annotation factory is kept in body as well as being passed to the reflective factory.
         this.body = annotationFactory;
         list.add(annotationFactory);
         list.add(TypeAdapters.ENUM_FACTORY);
         // Catches any remaining class: fields are found by reflection, keep their names under
         // IDENTITY, are filtered by the excluder, and honour @JsonAdapter through the same
         // annotation factory.
         list.add(new ReflectiveTypeAdapterFactory(creators, FieldNamingPolicy.IDENTITY, excluder, annotationFactory, reflectionFilters));
         // The list is unmodifiable, so the lookup order that getAdapter depends on cannot change
         // after construction.
         this.factories = Collections.unmodifiableList(list);
         return;
      }
      default:
         return;
      }
   }

   @Override
   public String toString() {
      // Kind 3 reports the fixed serializeNulls setting, the factory list and the constructor
      // registry; every other kind uses Object's default text.
      switch (this.kind) {
      case 3:
         return "{serializeNulls:false,factories:" + this.factories + ",instanceCreators:" + this.uri + "}";
      default:
         return super.toString();
      }
   }

   /**
    * Writers start strict, take HTML escaping from enabled (true in kind 3) and skip null fields;
    * writeValue loosens leniency only while it writes.
    */
   public JsonWriter newJsonWriter(Writer writer) {
      JsonWriter jsonWriter = new JsonWriter(writer);
      jsonWriter.setHtmlSafe(this.enabled);
      jsonWriter.setLenient(false);
      jsonWriter.setSerializeNulls(false);
      return jsonWriter;
   }

   // The real Gson that the factories resolve nested types through (kind 3).
   private static final Gson GSON = new Gson();

   /**
    * Adapters are cached per TypeToken. The outermost call on a thread owns the thread-local pending
    * map, and nested lookups made while a factory runs get the placeholder, so recursive types
    * resolve. Only the owner clears the map and copies every resolved entry into the shared cache.
    */
   public TypeAdapter getAdapter(TypeToken typeRef) {
      // Checked first, so a null token fails with this message before any cache lookup.
      Objects.requireNonNull(typeRef, "type must not be null");
      ConcurrentHashMap adapterCache = (ConcurrentHashMap) this.cache;
      // Fast path: the shared map holds finished adapters from earlier outermost calls on any
      // thread.
      TypeAdapter cached = (TypeAdapter) adapterCache.get(typeRef);
      if (cached != null) {
         return cached;
      }

      ThreadLocal pendingCalls = (ThreadLocal) this.context;
      Map pending = (Map) pendingCalls.get();
      boolean ownsPending;
      if (pending == null) {
         pending = new HashMap<>();
         pendingCalls.set(pending);
         ownsPending = true;
      } else {
         // A placeholder breaks cycles between types that refer to each other
         TypeAdapter inProgress = (TypeAdapter) pending.get(typeRef);
         if (inProgress != null) {
            return inProgress;
         }
         ownsPending = false;
      }

      TypeAdapter adapter;
      try {
         // The placeholder is registered before any factory runs, so a factory that asks for this
         // same type while building gets the future and resolves through its delegate later.
         FutureTypeAdapter future = new FutureTypeAdapter();
         adapter = null;
         pending.put(typeRef, future);
         for (Object factory : (List) this.factories) {
            adapter = ((TypeAdapterFactory) factory).create(GSON, typeRef);
            if (adapter != null) {
               if (future.delegate != null) {
                  throw new AssertionError("Delegate is already set");
               }
               future.delegate = adapter;
               // Replacing the placeholder lets the owning call copy the real adapter into the
               // cache.
               pending.put(typeRef, adapter);
               break;
            }
         }
      } finally {
         // The map is removed even when a factory throws, so a failed lookup cannot make the next
         // call on this thread look nested.
         if (ownsPending) {
            pendingCalls.remove();
         }
      }

      if (adapter == null) {
         throw new IllegalArgumentException("GSON (2.10.1) cannot handle " + typeRef);
      }

      if (ownsPending) {
         // Only the outermost call publishes, so the adapters of a recursive group reach the
         // shared cache together once they are complete.
         adapterCache.putAll(pending);
      }

      return adapter;
   }

   /**
    * Serializes using the runtime class of value, so a subclass is written with its own fields and
    * a null value throws NullPointerException.
    */
   public String toJson(Object value) {
      Class<?> type = value.getClass();
      StringWriter writer = new StringWriter();
      writeValue(value, type, newJsonWriter(writer));
      return writer.toString();
   }

   /**
    * Null input or an empty document returns null; a truncated document or leftover content after
    * the value throws JsonSyntaxException. Only the value itself is read leniently.
    */
   public Object fromJson(String json, Type type) {
      TypeToken typeRef = TypeToken.get(type);
      Object value = null;
      if (json != null) {
         StringReader stringReader = new StringReader(json);
         JsonReader reader = new JsonReader(stringReader);
         boolean isEmpty = true;
         reader.setLenient(true);

         try {
            // peek is the only step that can reach end of input while isEmpty is still true, so an
            // EOF after it means the document was cut short.
            reader.peek();
            isEmpty = false;
            value = getAdapter(typeRef).read(reader);
         } catch (EOFException e) {
            // An empty document reads as null
            if (!isEmpty) {
               throw new JsonSyntaxException(e);
            }
         } catch (IllegalStateException e) {
            throw new JsonSyntaxException(e);
         } catch (IOException e) {
            throw new JsonSyntaxException(e);
         } catch (AssertionError e) {
            throw new AssertionError("AssertionError (GSON 2.10.1): " + e.getMessage(), e);
         } finally {
            // Leniency is turned off before the trailing check below, so anything after the value
            // is read strictly.
            reader.setLenient(false);
         }

         // The trailing check is skipped when the value read as null.
         if (value != null) {
            try {
               if (reader.peek() != JsonToken.END_DOCUMENT) {
                  throw new JsonSyntaxException("JSON document was not fully consumed.");
               }
            } catch (MalformedJsonException e) {
               throw new JsonSyntaxException(e);
            } catch (IOException e) {
               throw new JsonIOException(e);
            }
         }
      }

      return value;
   }

   /**
    * Looks up the adapter by the declared type given, not the value's class, then forces lenient
    * output, this registry's HTML escaping and no null serialization while writing; the writer's
    * previous settings are restored in finally even when the write fails.
    */
   public void writeValue(Object value, Class<?> type, JsonWriter writer) {
      TypeAdapter adapter = this.getAdapter(TypeToken.get(type));
      boolean oldLenient = writer.isLenient();
      writer.setLenient(true);
      boolean oldHtmlSafe = writer.isHtmlSafe();
      writer.setHtmlSafe(this.enabled);
      boolean oldSerializeNulls = writer.getSerializeNulls();
      writer.setSerializeNulls(false);

      try {
         adapter.write(writer, value);
      } catch (IOException e) {
         throw new JsonIOException(e);
      } catch (AssertionError e) {
         throw new AssertionError("AssertionError (GSON 2.10.1): " + e.getMessage(), e);
      } finally {
         writer.setLenient(oldLenient);
         writer.setHtmlSafe(oldHtmlSafe);
         writer.setSerializeNulls(oldSerializeNulls);
      }
   }

   /**
    * Sets up the preset role with the given context, the default preset config in cache and the
    * preset fallback in body.
    */
   public NetworkClient(Context context) {
      this.kind = 4;
      this.context = context;
      this.cache = PresetConfig.DEFAULT;
      this.body = PresetFallback.INSTANCE;
   }
}
