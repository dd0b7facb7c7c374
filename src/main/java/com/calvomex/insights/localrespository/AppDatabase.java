package com.calvomex.insights.localrespository;

import B1.d_2;

import C1.b_2;

import G0.a_2;

import a3.c_2;

import android.database.Cursor;
import android.os.Looper;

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

import w1.i_2;

/**
 * Base for the local database. Subclasses supply the four DAOs, the invalidation tracker and the
 * open helper.
 */
public abstract class AppDatabase {
    public static volatile AppDatabase INSTANCE;
    public volatile b_2 database;
    public a_2 openCallback;
    public B1.b_2 openHelper;
    public abstract AttributeDao getAttributeDao();

    public abstract i_2 createInvalidationTracker();

    public abstract B1.b_2 createOpenHelper(w1.b_2 dc);

    public abstract EventDao getEventDao();

    public abstract EventPropertyDao getEventPropertyDao();

    public abstract RecordEventDao getRecordEventDao();

    public final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public final i_2 invalidationTracker;
    public final ThreadLocal suspendingTransactionId = new ThreadLocal<>();

    public static final c_2 initLock = new c_2(19);

    public AppDatabase() {
        // the synchronized backing map is built but not kept
        Collections.synchronizedMap(new HashMap<>());
        // This calls an overridable method from the constructor. An override therefore runs before
        // the subclass's own field initialisers and must not read those fields.
        invalidationTracker = createInvalidationTracker();
        typeConverters = new HashMap<>();
        autoMigrationSpecs = new HashMap<>();
    }


    /**
     * Returns the helper itself when it is of the requested class. Otherwise it follows w1.c_2
     * wrappers through a() recursively, and returns null when no layer matches.
     */
    public static Object unwrapOpenHelper(Class<?> clazz, B1.b_2 openHelper) {
        if (clazz.isInstance(openHelper)) {
            return openHelper;
        }
        if (openHelper instanceof w1.c_2) {
            return unwrapOpenHelper(clazz, ((w1.c_2) openHelper).a());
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
     * Throws only when w().n() is false and this thread has a suspending transaction id set. The
     * id is held per thread, so other threads are not affected.
     */
    public final void assertNotSuspendingTransaction() {
        if (!(this.openHelper.w().n() || this.suspendingTransactionId.get() == null)) {
            throw new IllegalStateException("Cannot access database on a different coroutine context inherited from a suspending transaction.");
        }
    }


    public final HashMap autoMigrationSpecs;

    public final void triggerInvalidationRefresh() {
        this.openHelper.w().f();
        if (this.openHelper.w().n()) {
            return;
        }
        i_2 tracker = this.invalidationTracker;
        // Only the caller that flips the flag from false to true submits the refresh task, so
        // concurrent calls queue it once.
        if (tracker.d.compareAndSet(false, true)) {
            tracker.c.b.execute(tracker.i);
        }
    }

    public final Cursor query(d_2 query) {
        // Both checks run before the cursor is opened, so a rejected call touches nothing.
        assertNotMainThread();
        assertNotSuspendingTransaction();
        return this.openHelper.w().z(query);
    }


    public final void beginTransaction() {
        assertNotMainThread();
        assertNotMainThread();
        b_2 db = this.openHelper.w();
        // The tracker is handed the database before the transaction starts.
        this.invalidationTracker.c(db);
        if (db.q()) {
            db.b();
        } else {
            db.a();
        }
    }

    public final void checkpoint() {
        this.openHelper.w().B();
    }
}
