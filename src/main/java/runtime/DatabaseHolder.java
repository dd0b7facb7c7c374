package runtime;

/**
 * Hands the SDK's database (an AppDatabase) to the install-referrer handler's coroutine.
 */
public final class DatabaseHolder {
    public final Object database;

    public DatabaseHolder(Object database) {
        this.database = database;
    }
}
