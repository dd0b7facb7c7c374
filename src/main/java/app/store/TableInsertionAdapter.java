/*
 * Gives Room's EntityInsertionAdapter the insert SQL and the bindings for one of four tables,
 * chosen by the kind fixed at construction. The DAOs call insertInTransaction, which wraps the
 * inherited insert in a transaction of its own. insert takes its SQL from createQuery and fills
 * the placeholders through bind, and the entity must be of the class that the kind expects.
 */
package app.store;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entities.AttributeRecord;
import app.entities.EventIdName;
import app.entities.EventJsonRecord;
import app.entities.EventPropertyRecord;

/**
 * Inserts the rows of one table, by kind: 0 attributes, 1 events, 2 event_properties,
 * 3 record_event. A catalogue row whose id is already stored is kept as it is.
 */
public final class TableInsertionAdapter extends EntityInsertionAdapter<Object> implements RecordInsertionAdapter {
    /**
     * Any value other than 0, 1 or 2 is treated as record_event by both switches.
     */
    public final int kind;

    public TableInsertionAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 0:
                return "INSERT OR IGNORE INTO `attributes` (`attributeId`,`name`,`deepLink`) VALUES (?,?,?)";
            case 1:
                return "INSERT OR IGNORE INTO `events` (`id`,`name`) VALUES (?,?)";
            case 2:
                return "INSERT OR IGNORE INTO `event_properties` (`name`,`id`,`dataType`,`eventId`) VALUES (?,?,?,?)";
            default:
                // There is no OR IGNORE here, so every offline event becomes a new row.
                return "INSERT INTO `record_event` (`json`) VALUES (?)";
        }
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, Object entity) {
        switch (kind) {
            case 0:
                AttributeRecord attribute = (AttributeRecord) entity;
                statement.bindLong(1, attribute.attributeId);
                bindText(statement, 2, attribute.name);
                // The flag is stored as 1 or 0, and the attribute query reads it back with != 0.
                statement.bindLong(3, attribute.deepLink ? 1 : 0);
                break;
            case 1:
                EventIdName event = (EventIdName) entity;
                statement.bindLong(1, event.id);
                bindText(statement, 2, event.name);
                break;
            case 2:
                EventPropertyRecord property = (EventPropertyRecord) entity;
                bindText(statement, 1, property.name);
                statement.bindLong(2, property.id);
                bindText(statement, 3, property.dataType);
                statement.bindLong(4, property.eventId);
                break;
            default:
                // An entity whose class does not match the kind fails at the cast with a
                // ClassCastException.
                bindText(statement, 1, ((EventJsonRecord) entity).json);
        }
    }

    /**
     * Inserts the entity in a transaction of its own, as each DAO's insert does.
     */
    public void insertInTransaction(RoomDatabase database, Object entity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insert(entity);
            database.setTransactionSuccessful();
        } finally {
            // setTransactionSuccessful is reached only when insert returns, and without it
            // endTransaction rolls the insert back.
            database.endTransaction();
        }
    }

    /**
     * Binds SQL NULL for a null string and the text otherwise. The DAOs also use it for their
     * query parameters.
     */
    static void bindText(SupportSQLiteProgram statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
