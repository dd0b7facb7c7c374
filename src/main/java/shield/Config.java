package shield;

/**
 * Set once the crash-shield feature has been found on.
 */
public final class Config {
    public static boolean crashShieldEnabled;

    private Config() {
    }
}
