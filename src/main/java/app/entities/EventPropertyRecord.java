package app.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of the event_properties table: one property of the catalogue event eventId. */
@Entity(tableName = "event_properties")
public final class EventPropertyRecord {
    public final String name;
    @PrimaryKey
    public final int id;
    public final String dataType;
    public final int eventId;

    public EventPropertyRecord(String name, int id, String dataType, int eventId) {
        this.name = name;
        this.id = id;
        this.dataType = dataType;
        this.eventId = eventId;
    }
}
