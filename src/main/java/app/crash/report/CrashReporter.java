/*
 * Bundles three entry points in one class: a Firebase component factory that delegates to
 * AbtRegistrar, a mapper that encodes a Payload's data, and a switch whose behaviour depends on
 * the mode fixed at construction. With mode 7, setEnabled installs a CrashHandler once and, when
 * the crash-shield feature is on, uploads stored crash-shield reports. With mode 8 it uploads up
 * to 1000 sorted error reports. Any other mode starts the Monitor once and schedules the Sampler.
 * A call with enabled false does nothing in any mode. The static decodeBitmap turns decoder
 * failures into DecodeException.
 */
package app.crash.report;

import bitmap.BitmapDecoder;

import com.google.firebase.components.ComponentFactory;

import config.Feature;
import config.Features;
import config.Queue;
import config.Settings;
import config.Switchable;

import encoding.Encoder;

import mapping.Mapper;

import media.DecodeFailure;

import monitoring.Monitor;
import monitoring.Sampler;

import net.Availability;
import net.Batch;
import net.Network;
import net.UploadTask;

import payload.Payload;

import com.google.firebase.components.ComponentContainer;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.firebase.abt.component.AbtRegistrar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only setEnabled reads mode; create, apply and decodeBitmap behave the same for every instance.
 */
public final class CrashReporter implements ComponentFactory, Mapper, Switchable {
    public final int mode;

    public CrashReporter(int mode) {
        this.mode = mode;
    }

    /**
     * Passes i and bArr to BitmapDecoder. A DecodeFailure becomes a DecodeException whose message
     * carries both bArr.length and i, and an IOException is wrapped as the cause with no message.
     */
    public static Bitmap decodeBitmap(int i, byte[] bArr) throws DecodeException {
        try {
            return BitmapDecoder.decodeBytes(i, bArr);
        } catch (DecodeFailure e) {
            throw new DecodeException("Could not decode image data with BitmapFactory. (data.length = " + bArr.length + ", input length = " + i + ")", e);
        } catch (IOException e2) {
            throw new DecodeException(e2);
        }
    }

    @Override
    public Object create(ComponentContainer componentContainer) {
        // Uses the factory of the first component AbtRegistrar lists and passes the container
        // through, so the result is whatever that factory builds.
        return new AbtRegistrar().getComponents().get(0).getFactory().create(componentContainer);
    }

    @Override
    public Object apply(Object obj) {
        // Casts the argument to Payload, so any other type throws ClassCastException, then encodes
        // only its data field.
        return Encoder.encode(((Payload) obj).data);
    }

    @Override
    public void setEnabled(boolean enabled) {
        switch (this.mode) {
            case 7:
                if (enabled) {
                    // Holding CrashHandler.lock makes the check and the install one step, so
                    // concurrent calls cannot install two handlers; a later call only logs a
                    // warning.
                    synchronized (handler.CrashHandler.lock) {
                        if (Availability.isAvailable()) {
                            diagnostics.Diagnostics.flush();
                        }
                        if (handler.CrashHandler.installedHandler != null) {
                            Log.w("A2.c", "Already enabled!");
                        } else {
                            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                            // The handler that was the default before this call is passed into the
                            // new CrashHandler before the new one replaces it.
                            handler.CrashHandler crashHandler = new handler.CrashHandler(defaultUncaughtExceptionHandler);
                            // Set before the default handler is swapped; its non-null value is
                            // what marks the handler as already installed.
                            handler.CrashHandler.installedHandler = crashHandler;
                            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
                        }
                    }
                    if (Features.isEnabled(Feature.CrashShield)) {
                        shield.Config.crashShieldEnabled = true;
                        if (Availability.isAvailable() && !Settings.isOptedOut()) {
                            File file = storage.ReportStore.getReportDir();
                            // A missing report directory and a null listFiles result (an I/O error
                            // or a non-directory path) both become an empty array, so the loop
                            // below runs zero times.
                            File[] arrFilter = file == null ? new File[0] : file.listFiles(new reporting.FileFilter(8));
                            if (arrFilter == null) {
                                arrFilter = new File[0];
                            }
                            ArrayList arrayList = new ArrayList();
                            for (File file2 : arrFilter) {
                                model.CrashData crashDataRead = files.CrashFiles.read(file2);
                                // Crash data that fails isValid is skipped and never posted.
                                if (crashDataRead.isValid()) {
                                    JSONObject jSONObject = new JSONObject();
                                    // Each valid report becomes its own POST to the instruments
                                    // path under the network base URL, with the report's string
                                    // form under crash_shield; a JSONException drops only that
                                    // report.
                                    try {
                                        jSONObject.put("crash_shield", crashDataRead.toString());
                                        arrayList.add(requests.ReportRequest.post(null, String.format("%s/instruments", Network.getBaseUrl()), jSONObject, new reporting.ReportCallback(3, crashDataRead)));
                                    } catch (JSONException unused) {
                                    }
                                }
                            }
                            // All posts go into one Batch, which is queued and then run on the
                            // network executor; with no valid reports nothing is queued or sent.
                            if (!arrayList.isEmpty()) {
                                Batch batch = new Batch(arrayList);
                                Queue.enqueue(batch);
                                new UploadTask(batch).executeOnExecutor(Network.getExecutor(), new Void[0]);
                            }
                        }
                        // Set whenever the crash-shield feature is on, even when the network is
                        // unavailable or the user has opted out and nothing was uploaded.
                        safety.Guard.enabled = true;
                    }
                    Features.isEnabled(Feature.ThreadCheck);
                }
                return;
            case 8:
                if (enabled) {
                    // Error reports are gathered and uploaded only when the network is available
                    // and the user has not opted out.
                    if (Availability.isAvailable() && !Settings.isOptedOut()) {
                        File file5 = storage.ReportStore.getReportDir();
                        File[] arrFilter3;
                        if (file5 == null) {
                            arrFilter3 = new File[0];
                        } else {
                            arrFilter3 = file5.listFiles(new reporting.FileFilter(0));
                            Intrinsics.checkNotNullExpressionValue(arrFilter3, "reportDir.listFiles { di\u2026OR_REPORT_PREFIX)))\n    }");
                        }
                        ArrayList arrayList3 = new ArrayList();
                        for (File file6 : arrFilter3) {
                            reporting.ReportEntry reportEntryPopulate2 = new reporting.ReportEntry();
                            String name = file6.getName();
                            reportEntryPopulate2.name = name;
                            JSONObject jSONObjectReadReport2 = storage.ReportStore.readReport(name);
                            // optLong falls back to 0, so any report that parses gets a timestamp.
                            // An entry is therefore dropped only when its file cannot be read or
                            // it has no error_message.
                            if (jSONObjectReadReport2 != null) {
                                reportEntryPopulate2.timestamp = Long.valueOf(jSONObjectReadReport2.optLong("timestamp", 0L));
                                reportEntryPopulate2.errorMessage = jSONObjectReadReport2.optString("error_message", null);
                            }
                            if (reportEntryPopulate2.errorMessage != null && reportEntryPopulate2.timestamp != null) {
                                arrayList3.add(reportEntryPopulate2);
                            }
                        }
                        handler.ReportComparator reportComparator2 = new handler.ReportComparator(1);
                        // Order follows ReportComparator(1); a list of zero or one entries is left
                        // as is.
                        if (arrayList3.size() > 1) {
                            Collections.sort(arrayList3, reportComparator2);
                        }
                        JSONArray jSONArray2 = new JSONArray();
                        // Only the first 1000 sorted entries go into the array. For example, 1500
                        // kept reports send indices 0 to 999, while the callback still receives
                        // the full list of 1500.
                        for (int i2 = 0; i2 < arrayList3.size() && i2 < 1000; i2++) {
                            jSONArray2.put(arrayList3.get(i2));
                        }
                        storage.ReportStore.upload("error_reports", jSONArray2, new reporting.ReportCallback(0, arrayList3));
                        return;
                    }
                    return;
                }
                return;
            default:
                if (enabled) {
                    // The class lock plus getAndSet let the start happen only once, even under
                    // concurrent calls. A class that has failed under the Guard is skipped.
                    synchronized (Monitor.class) {
                        if (!safety.Guard.hasFailed(Monitor.class)) {
                            try {
                                if (!Monitor.started.getAndSet(true)) {
                                    if (Availability.isAvailable()) {
                                        Monitor.start();
                                    }
                                    // Reached only on the first start, even if Monitor.start was
                                    // skipped because the network was unavailable. The task then
                                    // runs at once and again 500 ms after each run ends.
                                    if (!safety.Guard.hasFailed(Sampler.class)) {
                                        try {
                                            Sampler.executor.scheduleWithFixedDelay(Sampler.task, 0L, 500L, TimeUnit.MILLISECONDS);
                                        } catch (Throwable th) {
                                            // A scheduling failure is reported against Sampler; if
                                            // that report throws in turn, it is reported against
                                            // Monitor instead.
                                            try {
                                                safety.Guard.report(th, Sampler.class);
                                            } catch (Throwable th2) {
                                                safety.Guard.report(th2, Monitor.class);
                                            }
                                        }
                                    }
                                }
                                break;
                            } catch (Throwable th3) {
                                safety.Guard.report(th3, Monitor.class);
                                break;
                            }
                        }
                    }
                }
                break;
        }
    }
}
