package app.store;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/** Deletes every row of one table, by kind as in DaoSupplier. */
public class DaoHelper extends SharedSQLiteStatement {
    private static final String[] TABLES = {"attributes", "events", "event_properties", "record_event"};
    public final int kind;

    public DaoHelper(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        return "DELETE FROM " + TABLES[kind];
    }
}
