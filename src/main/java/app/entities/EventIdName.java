package app.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of the events table: one event of the catalogue, by its id and name. */
@Entity(tableName = "events")
public final class EventIdName {
    @PrimaryKey
    public final int id;
    public final String name;

    public EventIdName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
