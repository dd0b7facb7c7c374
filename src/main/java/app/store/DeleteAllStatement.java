package app.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/** Deletes every row of one table, by kind as in TableInsertionAdapter. */
public class DeleteAllStatement extends SharedSQLiteStatement {
    private static final String[] TABLES = {"attributes", "events", "event_properties", "record_event"};
    public final int kind;

    public DeleteAllStatement(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM " + TABLES[kind];
    }

    /**
     * Runs the delete in a transaction of its own, as each DAO's deleteAll does.
     */
    public void executeInTransaction(RoomDatabase database) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = acquire();
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            release(statement);
        }
    }
}
