package app.store;

import androidx.room.RoomDatabase;

/** Deletes the offline events (record_event) once they are uploaded. */
public final class RecordEventDeleteStatement extends DeleteAllStatement {
    public RecordEventDeleteStatement(RoomDatabase database) {
        super(database, 3);
    }
}
