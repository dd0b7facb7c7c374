package com.calvomex.insights.localrespository;

import androidx.room.DatabaseConfiguration;
import androidx.room.DelegatingOpenHelper;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import android.os.Looper;

import app.database.DatabaseProvider;
import app.store.AttributeDao;
import app.store.EventDao;
import app.store.EventPropertyDao;
import app.store.RecordEventDao;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base for the local database. Subclasses supply the four DAOs, the invalidation tracker and the
 * open helper.
 */
public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase INSTANCE;
    public static final DatabaseProvider provider = new DatabaseProvider();
    public volatile SupportSQLiteDatabase database;
    public RoomDatabase.Callback openCallback;
    public SupportSQLiteOpenHelper openHelper;
    public abstract AttributeDao getAttributeDao();

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration dc);

    public abstract EventDao getEventDao();

    public abstract EventPropertyDao getEventPropertyDao();

    public abstract RecordEventDao getRecordEventDao();

    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public final InvalidationTracker invalidationTracker;
    public final ThreadLocal suspendingTransactionId = new ThreadLocal<>();

    public static final Object initLock = new Object();

    public AppDatabase() {
        // RoomDatabase's constructor has built the tracker through the overridable
        // createInvalidationTracker(), before the subclass's own field initialisers; this is that one.
        invalidationTracker = getInvalidationTracker();
        typeConverters = new HashMap<>();
        autoMigrationSpecs = new HashMap<>();
    }


    /**
     * Returns the helper itself when it is of the requested class. Otherwise it follows
     * DelegatingOpenHelper wrappers through getDelegate() recursively, and returns null when no
     * layer matches.
     */
    public static Object unwrapOpenHelper(Class<?> clazz, SupportSQLiteOpenHelper openHelper) {
        if (clazz.isInstance(openHelper)) {
            return openHelper;
        }
        if (openHelper instanceof DelegatingOpenHelper) {
            return unwrapOpenHelper(clazz, ((DelegatingOpenHelper) openHelper).getDelegate());
        }
        return null;
    }


    public Map getRequiredTypeConverters() {
        return Collections.emptyMap();
    }

    public List getAutoMigrations() {
        return Collections.emptyList();
    }

    public Set getRequiredAutoMigrationSpecs() {
        return Collections.emptySet();
    }


    public final HashMap typeConverters;

    public final void assertNotMainThread() {
        Thread mainThread = Looper.getMainLooper().getThread();
        if (mainThread == Thread.currentThread()) {
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
        }
    }

    /**
     * Throws only when no transaction is open and this thread has a suspending transaction id set.
     * The id is held per thread, so other threads are not affected.
     */
    public final void assertNotSuspendingTransaction() {
        if (!(getOpenHelper().getWritableDatabase().inTransaction() || getSuspendingTransactionId().get() == null)) {
            throw new IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.");
        }
    }


    public final HashMap autoMigrationSpecs;

    public final void endTransactionAndRefresh() {
        getOpenHelper().getWritableDatabase().endTransaction();
        if (getOpenHelper().getWritableDatabase().inTransaction()) {
            return;
        }
        // Only the caller that flips the tracker's pending flag from false to true submits the
        // refresh task, so concurrent calls queue it once.
        this.invalidationTracker.refreshVersionsAsync();
    }


    public final void beginTransaction() {
        assertNotMainThread();
        // Room's own beginTransaction hands the tracker the database before the transaction starts,
        // a non-exclusive one under write-ahead logging.
        super.beginTransaction();
    }

    public final void markTransactionSuccessful() {
        getOpenHelper().getWritableDatabase().setTransactionSuccessful();
    }

    /** Run by the schema delegate (AppDatabaseSchema) once the database is open: Room's open database. */
    @Override
    public final void internalInitInvalidationTracker(SupportSQLiteDatabase db) {
        database = mDatabase = db;
        super.internalInitInvalidationTracker(db);
    }
}
