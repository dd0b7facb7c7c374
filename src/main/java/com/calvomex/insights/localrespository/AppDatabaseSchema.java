package com.calvomex.insights.localrespository;

import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Schema of the local database, at the version it is given (RoomOpenHelper's delegate for
 * AppDatabase_Impl): the event catalogue (events, event_properties), the attribute catalogue
 * (attributes) and the offline events (record_event).
 */
public final class AppDatabaseSchema extends RoomOpenHelper.Delegate {
    /** Identity of this schema, kept in the file; Room refuses a file that holds another one. */
    public static final String IDENTITY_HASH = "c3f2de594f50b24e3e76d5f688e28aa7";
    public static final String[] TABLES = {"events", "event_properties", "attributes", "record_event"};
    private static final String[][] COLUMNS = {
            {"id", "name"}, {"name", "id", "dataType", "eventId"}, {"attributeId", "name", "deepLink"}, {"id", "json"}};
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS `events` (`id` INTEGER NOT NULL, `name` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `event_properties` (`name` TEXT, `id` INTEGER NOT NULL, `dataType` TEXT, `eventId` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `attributes` (`attributeId` INTEGER NOT NULL, `name` TEXT, `deepLink` INTEGER NOT NULL, PRIMARY KEY(`attributeId`))",
            "CREATE TABLE IF NOT EXISTS `record_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT)"};
    public final AppDatabase database;

    public AppDatabaseSchema(int version, AppDatabase database) {
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        for (String sql : CREATE) {
            db.execSQL(sql);
        }
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }

    /** Checks that each table holds the columns of its entity. */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        for (int i = 0; i < TABLES.length; i++) {
            TableInfo found = TableInfo.read(db, TABLES[i]);
            if (!found.columns.keySet().equals(new HashSet<>(Arrays.asList(COLUMNS[i])))) {
                return new RoomOpenHelper.ValidationResult(false, TABLES[i] + "(" + Arrays.toString(COLUMNS[i]) + ").\n Found:\n" + found);
            }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
