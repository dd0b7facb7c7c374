package app.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the attributes table: one user attribute of the catalogue. deepLink holds the
 * catalogue's should_set_identity flag: the attribute's value identifies the user.
 */
@Entity(tableName = "attributes")
public final class AttributeRecord {
    @PrimaryKey
    public final int attributeId;
    public final String name;
    public final boolean deepLink;

    public AttributeRecord(int attributeId, String name, boolean deepLink) {
        this.attributeId = attributeId;
        this.name = name;
        this.deepLink = deepLink;
    }
}
