/*
 * Reads and writes the event_properties table through Room, where each row links a named, typed
 * property to an event by eventId. Inserts and deleteAll run in transactions of their own through
 * the public adapter and statement. These are assigned from outside and must be set before use.
 * Lookups share the private query, which maps each row to an EventPropertyRecord.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.entities.EventPropertyRecord;

import java.util.ArrayList;

/** The properties of the catalogue's events: the event_properties table. */
public final class EventPropertyDao {
    public RoomDatabase __db;
    public TableInsertionAdapter __insertionAdapterOfEventPropertyRecord;
    public DeleteAllStatement __preparedStmtOfDeleteAll;

    public void insert(EventPropertyRecord eventPropertyRecord) {
        __insertionAdapterOfEventPropertyRecord.insertInTransaction(__db, eventPropertyRecord);
    }

    /** Deletes every property, through the DAO's one delete statement. */
    public void deleteAll() {
        __preparedStmtOfDeleteAll.executeInTransaction(__db);
    }

    public ArrayList<EventPropertyRecord> getPropertyById(int id) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_properties WHERE id = ?", 1);
        statement.bindLong(1, id);
        return query(statement);
    }

    /** The property named key of the event eventId. */
    public ArrayList<EventPropertyRecord> getPropertyByKey(int eventId, String key) {
        // Both conditions must hold, so the key is looked up within one event, and the same name
        // under another eventId is not returned.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM event_properties WHERE eventId = ? AND name = ?", 2);
        statement.bindLong(1, eventId);
        // A null key binds SQL NULL and so matches no row.
        TableInsertionAdapter.bindText(statement, 2, key);
        return query(statement);
    }

    private ArrayList<EventPropertyRecord> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dataType = CursorUtil.getColumnIndexOrThrow(cursor, "dataType");
            int eventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
            ArrayList<EventPropertyRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The arguments follow the column order name, id, dataType, eventId, the same
                // order in which the kind 2 insert binds them.
                result.add(new EventPropertyRecord(cursor.getString(name), cursor.getInt(id), cursor.getString(dataType), cursor.getInt(eventId)));
            }
            return result;
        } finally {
            // Always runs, so the cursor is closed and the statement released even when a column
            // is missing.
            cursor.close();
            statement.release();
        }
    }
}
