/*
 * Reads and writes the attributes table through Room. Inserts and deleteAll run in transactions of
 * their own through the adapter and statement in the fields, and each lookup goes through the
 * private query, which maps every row to an AttributeRecord. The fields are public and assigned
 * from outside, so they must be set before any call.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.entities.AttributeRecord;

import java.util.ArrayList;

/** The attribute catalogue: the attributes table. */
public final class AttributeDao {
    public RoomDatabase __db;
    public TableInsertionAdapter __insertionAdapterOfAttributeRecord;
    public DeleteAllStatement __preparedStmtOfDeleteAll;

    /**
     * Whether a row whose id is already stored is ignored depends on the kind the adapter was
     * built with.
     */
    public void insert(AttributeRecord attributeRecord) {
        __insertionAdapterOfAttributeRecord.insertInTransaction(__db, attributeRecord);
    }

    /** Deletes every attribute, through the DAO's one delete statement. */
    public void deleteAll() {
        __preparedStmtOfDeleteAll.executeInTransaction(__db);
    }

    public ArrayList<AttributeRecord> getAllAttributes() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM attributes", 0));
    }

    public ArrayList<AttributeRecord> getAttributeById(int attributeId) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM attributes WHERE attributeId = ?", 1);
        statement.bindLong(1, attributeId);
        return query(statement);
    }

    public ArrayList<AttributeRecord> getRecordsByName(String name) {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM attributes WHERE name = ?", 1);
        // bindText binds SQL NULL for a null name, and name = NULL matches no row, so null gives
        // an empty list.
        TableInsertionAdapter.bindText(statement, 1, name);
        return query(statement);
    }

    private ArrayList<AttributeRecord> query(RoomSQLiteQuery statement) {
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            int attributeId = CursorUtil.getColumnIndexOrThrow(cursor, "attributeId");
            int name = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int deepLink = CursorUtil.getColumnIndexOrThrow(cursor, "deepLink");
            ArrayList<AttributeRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // deepLink is stored as an integer, and any nonzero value reads as true.
                result.add(new AttributeRecord(cursor.getInt(attributeId), cursor.getString(name), cursor.getInt(deepLink) != 0));
            }
            return result;
        } finally {
            // Runs even when getColumnIndexOrThrow throws, so the cursor is always closed and the
            // statement returned to Room's pool.
            cursor.close();
            statement.release();
        }
    }
}
