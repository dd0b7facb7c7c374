package flags;

/**
 * Process-wide flags of the lifecycle callbacks.
 */
public final class InstallFlags {
    /**
     * Set when the device info task is started, so that it runs once per process.
     */
    public static boolean launched;

    private InstallFlags() {
    }
}
