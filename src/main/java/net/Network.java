package net;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import providers.ClientFactory;

/**
 * Where crash and error reports are sent, and the thread that sends them. Reports go to the SDK's
 * backend, at the base URL setting that the REST client reads.
 */
public final class Network {
    public static final Network INSTANCE = new Network();
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private Network() {
    }

    /** The backend's base URL without its trailing slash. */
    public static String getBaseUrl() {
        String url = ClientFactory.baseUrl();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static Executor getExecutor() {
        return executor;
    }
}
