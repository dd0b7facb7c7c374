/*
 * Concrete Room database over the events, event_properties, attributes and record_event tables. It
 * builds the four DAOs lazily and supplies the invalidation tracker and open helper that
 * RoomDatabase asks for during setup. It can also empty every table in one transaction.
 * createOpenHelper wires AppDatabaseSchema into a RoomOpenHelper, so schema work runs when the
 * framework helper first opens the file. All four DAO getters lock on the same instance monitor,
 * so each DAO is built at most once per database.
 */
package com.calvomex.insights.localrespository;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import app.store.AttributeDao;
import app.store.DeleteAllStatement;
import app.store.TableInsertionAdapter;
import app.store.EventDao;
import app.store.EventPropertyDao;
import app.store.RecordEventDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * The DAO caches are volatile so that the unlocked first check in each getter sees a reference
     * another thread assigned in full.
     */
    public volatile EventDao _eventDao;
    public volatile EventPropertyDao _eventPropertyDao;
    public volatile AttributeDao _attributeDao;
    public volatile RecordEventDao _recordEventDao;

    @Override
    public final EventDao getEventDao() {
        EventDao eventDao;
        // This is double-checked locking. The fast path returns the cached DAO without locking.
        // Otherwise the null check is repeated under the monitor, so two racing threads build only
        // one EventDao.
        if (this._eventDao != null) {
            return this._eventDao;
        }
        synchronized (this) {
            if (this._eventDao == null) {
                this._eventDao = new EventDao(this);
            }
            eventDao = this._eventDao;
        }
        return eventDao;
    }

    @Override
    public final EventPropertyDao getEventPropertyDao() {
        EventPropertyDao eventPropertyDao;
        if (this._eventPropertyDao != null) {
            return this._eventPropertyDao;
        }
        synchronized (this) {
            if (this._eventPropertyDao == null) {
                // This DAO is built by assigning its fields rather than through a constructor. The
                // same number goes to both the insertion adapter and the delete statement. The DAO
                // reaches the volatile field only after all three fields are set, so no thread
                // sees it half-built.
                EventPropertyDao eventPropertyDao2 = new EventPropertyDao();
                eventPropertyDao2.__db = this;
                eventPropertyDao2.__insertionAdapterOfEventPropertyRecord = new TableInsertionAdapter(this, 2);
                eventPropertyDao2.__preparedStmtOfDeleteAll = new DeleteAllStatement(this, 2);
                this._eventPropertyDao = eventPropertyDao2;
            }
            eventPropertyDao = this._eventPropertyDao;
        }
        return eventPropertyDao;
    }

    @Override
    public final AttributeDao getAttributeDao() {
        AttributeDao attributeDao;
        if (this._attributeDao != null) {
            return this._attributeDao;
        }
        synchronized (this) {
            if (this._attributeDao == null) {
                // This follows the same field-by-field pattern, with 0 passed to both helpers.
                AttributeDao attributeDao2 = new AttributeDao();
                attributeDao2.__db = this;
                attributeDao2.__insertionAdapterOfAttributeRecord = new TableInsertionAdapter(this, 0);
                attributeDao2.__preparedStmtOfDeleteAll = new DeleteAllStatement(this, 0);
                this._attributeDao = attributeDao2;
            }
            attributeDao = this._attributeDao;
        }
        return attributeDao;
    }

    @Override
    public final RecordEventDao getRecordEventDao() {
        RecordEventDao recordEventDao;
        if (this._recordEventDao != null) {
            return this._recordEventDao;
        }
        synchronized (this) {
            if (this._recordEventDao == null) {
                this._recordEventDao = new RecordEventDao(this);
            }
            recordEventDao = this._recordEventDao;
        }
        return recordEventDao;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        // Only these four tables are watched; the two empty maps mean there are no shadow tables
        // and no views.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "events", "event_properties", "attributes", "record_event");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // RoomOpenHelper receives the schema delegate, which holds this database, and the identity
        // hash; it uses them to create or check the schema when the file is opened.
        RoomOpenHelper openHelperCallback = new RoomOpenHelper(databaseConfiguration, new AppDatabaseSchema(7, this), AppDatabaseSchema.IDENTITY_HASH);
        String name = databaseConfiguration.name;
        Context context = databaseConfiguration.context;
        // The context check runs before any file is opened. A null name is passed through
        // unchanged, which makes the framework helper open an in-memory database.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelperCallback).build());
    }

    /** Empties the four tables in one transaction. */
    @Override
    public final void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // This is AppDatabase's final beginTransaction, so calling clearAllTables on the main
        // thread throws before any row is deleted.
        beginTransaction();
        try {
            for (String table : AppDatabaseSchema.TABLES) {
                db.execSQL("DELETE FROM `" + table + "`");
            }
            setTransactionSuccessful();
        } finally {
            // If any DELETE throws, setTransactionSuccessful is skipped and ending the transaction
            // rolls the whole clear back, leaving every table as it was.
            endTransaction();
        }
    }

    @Override
    public final List getAutoMigrations() {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Each DAO class maps to an empty list, which tells Room that none of them needs a type
        // converter.
        HashMap hashMap = new HashMap();
        hashMap.put(EventDao.class, Collections.emptyList());
        hashMap.put(EventPropertyDao.class, Collections.emptyList());
        hashMap.put(AttributeDao.class, Collections.emptyList());
        hashMap.put(RecordEventDao.class, Collections.emptyList());
        return hashMap;
    }
}
