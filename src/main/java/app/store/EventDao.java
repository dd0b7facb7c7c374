/*
 * Reads and writes the events table through Room. The constructor binds an insertion adapter and a
 * delete statement of kind 1 to the events table. Inserts and deleteAll each run in a transaction
 * of their own, and every lookup goes through the private query, which maps each row to an
 * EventIdName.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.entities.EventIdName;

import java.util.ArrayList;

/** The event catalogue: the events table. */
public final class EventDao {
    public final RoomDatabase __db;
    public final TableInsertionAdapter __insertionAdapterOfEventIdName;
    public final DeleteAllStatement __preparedStmtOfDeleteAll;

    public EventDao(RoomDatabase db) {
        this.__db = db;
        // Kind 1 makes the insert INSERT OR IGNORE INTO events, so an event whose id is already
        // stored keeps its old name.
        this.__insertionAdapterOfEventIdName = new TableInsertionAdapter(db, 1);
        // Kind 1 selects the events table from DeleteAllStatement's table list.
        this.__preparedStmtOfDeleteAll = new DeleteAllStatement(db, 1);
    }

    public void insert(EventIdName eventIdName) {
        __insertionAdapterOfEventIdName.insertInTransaction(__db, eventIdName);
    }

    public void deleteAll() {
        __preparedStmtOfDeleteAll.executeInTransaction(__db);
    }

    public ArrayList<EventIdName> getAllEvents() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM events", 0));
    }

    public ArrayList<EventIdName> getEventIdNameById(int id) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE id = ?", 1);
        statement.bindLong(1, id);
        return query(statement);
    }

    public ArrayList<EventIdName> findEventsByName(String name) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM events WHERE name = ?", 1);
        // A null name binds SQL NULL, which name = ? never matches, so the result is empty.
        TableInsertionAdapter.bindText(statement, 1, name);
        return query(statement);
    }

    private ArrayList<EventIdName> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            ArrayList<EventIdName> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new EventIdName(cursor.getInt(id), cursor.getString(name)));
            }
            return result;
        } finally {
            // Runs even if a column lookup throws, so the cursor is closed and the statement
            // returned to Room's pool.
            cursor.close();
            statement.release();
        }
    }
}
