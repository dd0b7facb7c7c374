package platform;

/**
 * Carries the context that DeviceInfo reads the development platform from.
 */
public final class ContextHolder {
    public final Object context;

    public ContextHolder(Object context) {
        this.context = context;
    }
}
