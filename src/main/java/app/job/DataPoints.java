/*
 * One Device and one Install holder are made per instance and never replaced, so jobs share them
 * through the getters; every field is volatile, so a value set on one job thread is seen by
 * another that reads it later.
 */
package app.job;

import app.json.JsonObjectApi;

/** The latest device and install values the tracker jobs set, as payloads report them. */
public final class DataPoints {
    private final Device device = new Device();
    private final Install install = new Install();

    public Device getDeviceBuilder() {
        return device;
    }

    public Install getInstallBuilder() {
        return install;
    }

    public static final class Device {
        /**
         * Boxed so that null can mean not set yet.
         */
        public volatile Boolean appLimitAdTracking;
        public volatile JsonObjectApi customDeviceIdentifiers;

        public void setAppLimitAdTracking(boolean limited) {
            appLimitAdTracking = limited;
        }

        public void setCustomDeviceIdentifiers(JsonObjectApi identifiers) {
            customDeviceIdentifiers = identifiers;
        }
    }

    public static final class Install {
        public volatile JsonObjectApi customValues;

        public void setCustomValues(JsonObjectApi values) {
            customValues = values;
        }
    }
}
