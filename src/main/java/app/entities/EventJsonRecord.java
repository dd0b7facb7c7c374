package app.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of the record_event table: an event kept offline as JSON until it can be uploaded. */
@Entity(tableName = "record_event")
public final class EventJsonRecord {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public final String json;

    public EventJsonRecord(String json) {
        this.json = json;
    }
}
