package runtime;

/**
 * Hands the SDK's database (an AppDatabase) to the install-referrer handler's coroutine.
 */
public final class CoroutineScopeHolder {
    public final Object database;

    public CoroutineScopeHolder(Object database) {
        this.database = database;
    }
}
