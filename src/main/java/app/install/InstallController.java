package app.install;

import app.attribution.Attribution;
import app.callback.AttributionCallback;
import app.http.NetworkResponse;
import app.jobs.JobContext;
import app.json.JsonValue;
import app.network.NetworkClient;
import app.network.RequestHandler;
import app.payload.PayloadType;
import app.register.RegisterApiTask;

import json.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the attribution endpoint, off the caller's thread, whether this device is a first install
 * and which deferred deeplink it came with; keeps the answer in the install state and hands it to
 * the callback. After a failed request the callback is not called (the job asking times out).
 */
public final class InstallController {
    public final JobContext context;

    public InstallController(JobContext context) {
        this.context = context;
    }

    public void requestAttribution(AttributionCallback callback) {
        Thread thread = new Thread(() -> {
            RegisterApiTask attribution = retrieve();
            if (attribution.isRetrieved()) {
                callback.onAttribution(new Attribution(attribution));
            }
        }, "install-attribution");
        thread.setDaemon(true);
        thread.start();
    }

    private RegisterApiTask retrieve() {
        String deviceId = context.tracker.getSessionTracker().getDeviceId();
        NetworkResponse response = new NetworkClient(context.instance.context,
                PayloadType.Attribution.getUrl().buildUpon().appendQueryParameter("device_id", deviceId).build(), null)
                .request(1, new RequestHandler(12));
        boolean firstInstall;
        try {
            firstInstall = new JSONObject(response.data.toString()).optBoolean("first_install");
        } catch (JSONException e) {
            return new RegisterApiTask();
        }
        app.tasks.RegisterApiTask attribution = new app.tasks.RegisterApiTask();
        attribution.retrieved = true;
        attribution.firstInstall = firstInstall;
        attribution.data = JsonObject.parse(((JsonValue) response.data).asMap().getMap("data", true).toString(), true);
        context.tracker.getInstallState().setRegisterApiTask(attribution);
        return attribution;
    }
}
