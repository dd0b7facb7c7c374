package state;

/**
 * Process-wide state shared by the SDK's tasks. Every field is static, so each caller sees the same
 * values for the life of the process.
 */
public final class AppState {
    /**
     * How long after start-up "App Launched" is tracked, in milliseconds.
     */
    public static final long APP_LAUNCH_TRIGGER_TIME = 5000L;
    /**
     * "Y" while setup waits for the app to come to the foreground, "N" once it has.
     */
    public static String foregroundFlag = "";
    public static boolean appLaunched;
    public static int failCount;
    public static int eventCount;
    public static boolean launchHandled;
    /**
     * "Y" until the first resume of this process, which runs the device info task and sets "N".
     */
    public static String instanceExist = "Y";
    public static String uniqueIdentity = "";

    private AppState() {
    }

    public static long getLaunchTriggerTime() {
        return APP_LAUNCH_TRIGGER_TIME;
    }
}
