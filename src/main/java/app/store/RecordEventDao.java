package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import app.entities.EventJsonRecord;

import java.util.ArrayList;

/**
 * The events kept offline: the record_event table. PostEventNetworkCall runs deleteStatement once
 * they are uploaded.
 */
public final class RecordEventDao {
    public final RoomDatabase __db;
    public final TableInsertionAdapter __insertionAdapterOfEventJsonRecord;
    public final RecordEventDeleteStatement deleteStatement;

    public RecordEventDao(RoomDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfEventJsonRecord = new TableInsertionAdapter(db, 3);
        this.deleteStatement = new RecordEventDeleteStatement(db);
    }

    public void insert(EventJsonRecord eventJsonRecord) {
        __insertionAdapterOfEventJsonRecord.insertInTransaction(__db, eventJsonRecord);
    }

    /**
     * The stored events' JSON strings, oldest first. UploadOfflineEventsCoroutine joins them into
     * one JSON array and reads it back as the request's events.
     */
    public ArrayList<String> getAll() {
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT json FROM record_event ORDER BY id", 0);
        __db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            ArrayList<String> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }
}
