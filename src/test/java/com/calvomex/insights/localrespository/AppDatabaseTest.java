/*
 * Tests AppDatabase and its DAOs on a real SQLite file. The provider hands out one instance until
 * INSTANCE is nulled, and rows survive a close and reopen. An insert whose id is already stored
 * leaves the old row in place, and each table is emptied only by its own delete statement. Each
 * DAO step runs on a single worker thread because the database rejects main-thread access. After
 * each test the database is closed and the worker shut down.
 */
package com.calvomex.insights.localrespository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.entities.AttributeRecord;
import app.entities.EventIdName;
import app.entities.EventJsonRecord;
import app.entities.EventPropertyRecord;
import app.store.AttributeDao;
import app.store.EventDao;
import app.store.EventPropertyDao;
import app.store.RecordEventDao;

import com.calvomex.insights.classes.SdkReset;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One thread keeps the submitted steps in order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** The database refuses the main thread, so each step runs on a worker as the SDK's IO does. */
    private void onWorker(Callable<Object> step) throws Exception {
        // get blocks until the step ends and rethrows any failure, so a failed assert inside a
        // step fails the test.
        worker.submit(step).get();
    }

    /**
     * The rows are linked: property 70 belongs to event 7, and the stored record refers to event
     * 7.
     */
    private void insertOneOfEach(AppDatabase db) throws Exception {
        onWorker(() -> {
            db.getEventDao().insert(new EventIdName(7, "App Launched"));
            db.getEventPropertyDao().insert(new EventPropertyRecord("screen", 70, "string", 7));
            db.getAttributeDao().insert(new AttributeRecord(3, "email", true));
            db.getRecordEventDao().insert(new EventJsonRecord("{ eventId :7}"));
            return null;
        });
    }

    @Before
    public void setUp() {
        SdkReset.reset();
    }

    @After
    public void closeDatabase() {
        // Closing and nulling lets the next test open a fresh instance instead of a closed one.
        if (AppDatabase.INSTANCE != null) {
            AppDatabase.INSTANCE.close();
            AppDatabase.INSTANCE = null;
        }
        worker.shutdown();
    }

    @Test
    public void storedStateIsReadBackAfterTheDatabaseIsReopened() throws Exception {
        AppDatabase first = AppDatabase.provider.getInstance(context);
        // Until INSTANCE is cleared, the provider returns the same object.
        assertSame(first, AppDatabase.provider.getInstance(context));
        insertOneOfEach(first);
        // A row whose id is already stored is kept as it is.
        onWorker(() -> { first.getEventDao().insert(new EventIdName(7, "Renamed")); return null; });
        assertTrue(first.isOpen());
        first.close();
        assertFalse(first.isOpen());
        // Without this the provider would return the closed instance.
        AppDatabase.INSTANCE = null;

        AppDatabase db = AppDatabase.provider.getInstance(context);
        assertNotSame(first, db);
        // The file name is the fixed prefix followed by the package name.
        assertTrue(context.getDatabasePath("calvomex-database" + context.getPackageName()).exists());
        onWorker(() -> {
            EventDao events = db.getEventDao();
            // Still one event: the insert of id 7 as "Renamed" was ignored.
            assertEquals(1, events.getAllEvents().size());
            assertEquals("App Launched", events.getEventIdNameById(7).get(0).name);
            // An unknown id gives an empty list.
            assertTrue(events.getEventIdNameById(8).isEmpty());
            assertEquals(7, events.findEventsByName("App Launched").get(0).id);
            EventPropertyDao properties = db.getEventPropertyDao();
            assertEquals("string", properties.getPropertyById(70).get(0).dataType);
            // A property is looked up by its event id and key together, so the same key under
            // event 8 finds nothing.
            assertEquals(70, properties.getPropertyByKey(7, "screen").get(0).id);
            assertTrue(properties.getPropertyByKey(8, "screen").isEmpty());
            AttributeDao attributes = db.getAttributeDao();
            assertEquals(1, attributes.getAllAttributes().size());
            assertEquals("email", attributes.getAttributeById(3).get(0).name);
            assertTrue(attributes.getRecordsByName("email").get(0).deepLink);
            assertEquals(Collections.singletonList("{ eventId :7}"), db.getRecordEventDao().getAll());
            return null;
        });
        // The same call on the main thread is refused.
        assertThrows(IllegalStateException.class, () -> db.getEventDao().getAllEvents());
    }

    @Test
    public void deleteStatementsRemoveTheirTablesRows() throws Exception {
        AppDatabase db = AppDatabase.provider.getInstance(context);
        insertOneOfEach(db);
        onWorker(() -> {
            db.getEventDao().deleteAll();
            db.getEventPropertyDao().deleteAll();
            // The other catalogue and the offline events stay until their own statement runs.
            assertEquals(1, db.getAttributeDao().getAllAttributes().size());
            assertEquals(1, db.getRecordEventDao().getAll().size());
            db.getAttributeDao().deleteAll();
            // Offline events are deleted as PostEventNetworkCall does once they are uploaded.
            RecordEventDao offline = db.getRecordEventDao();
            // The statement is shared, so it is released in finally for later reuse even if the
            // delete throws.
            SupportSQLiteStatement statement = offline.deleteStatement.acquire();
            db.beginTransaction();
            try {
                statement.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only because setTransactionSuccessful ran first;
                // otherwise the delete is rolled back.
                db.endTransaction();
                offline.deleteStatement.release(statement);
            }
            assertTrue(db.getEventDao().getAllEvents().isEmpty());
            assertTrue(db.getEventPropertyDao().getPropertyById(70).isEmpty());
            assertTrue(db.getAttributeDao().getAllAttributes().isEmpty());
            assertTrue(offline.getAll().isEmpty());
            return null;
        });
    }
}
