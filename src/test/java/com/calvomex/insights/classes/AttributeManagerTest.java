/*
 * Robolectric tests of AttributeManager.sendAttribute against a shared BackendStub, after
 * EventManager has been initialized with an API key. Each send counts the posted attributes, sends
 * one value, runs the host loop for a fixed time and returns only the new posts as
 * "customer:attributeId=value". The tests check that an unchanged value is not posted again, that
 * a switched-off feature, an unknown attribute or an unverified key posts nothing, that an
 * identity attribute stores the identity, and that the attribute catalogue download leaves an
 * existing record unchanged.
 */
package com.calvomex.insights.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.entities.AttributeRecord;
import app.store.SharedPrefs;

import com.calvomex.example.Database;
import com.calvomex.example.HostAppExample;
import com.calvomex.insights.localrespository.AppDatabase;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.backend.BackendStub;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class AttributeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state left by earlier tests before the shared backend is fetched.
        SdkReset.reset();
        backend = BackendStub.shared();
    }

    private void init() {
        new EventManager().initialize(app, "demo-api-key");
        // Fails the test unless the tracker reports ready within the 30-unit limit.
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
    }

    /** Sends one attribute, lets the post and its answer run, and lists what the stand-in accepted meanwhile. */
    private List<String> send(String name, String value, double seconds) {
        int before = backend.postedAttributes().size();
        new AttributeManager().sendAttribute(app, name, value);
        // The condition is never true, so the loop runs the full time given, letting the post and
        // its answer finish.
        HostAppExample.runUntil(() -> false, seconds);
        List<JsonObject> posted = backend.postedAttributes();
        return posted.subList(before, posted.size()).stream()
                .map(a -> a.get("customerId").getAsString() + ":" + a.get("attributeId") + "=" + a.get("value").getAsString())
                .collect(Collectors.toList());
    }

    @Test
    public void attributeIsSentOncePerDistinctValue() {
        init();
        String customer = SharedPrefs.getCustomerId();

        // "city" is posted as attribute 3.
        assertEquals(List.of(customer + ":3=Lisbon"), send("city", "Lisbon", 2));
        // The same value again posts nothing; a new value posts and replaces the backend's stored
        // value.
        assertEquals(List.of(), send("city", "Lisbon", 2));
        assertEquals(List.of(customer + ":3=Porto"), send("city", "Porto", 2));
        assertEquals("Porto", backend.attributesOf(customer).get(3));
    }

    @Test
    public void nothingIsSentWhenSwitchedOffUnverifiedOrUnknown() {
        backend.setFeature("Send Attribute", false);
        // The finally block switches the feature back on, so a failure here does not leave the
        // shared backend off for later tests.
        try {
            init();
            assertTrue(HostAppExample.runUntil(() -> !new EventManager().getFeatureStatus("Send Attribute"), 5));
            assertEquals(List.of(), send("city", "Faro", 1));
        } finally {
            backend.setFeature("Send Attribute", true);
        }
        // The feature is now on locally, so the empty results below come from the unknown "colour"
        // name and then from the key marked unverified.
        SharedPrefs.saveFeatureStatus("Send Attribute", true);
        assertEquals(List.of(), send("colour", "red", 1));
        SharedPrefs.saveApiKeyStatus(false);
        assertEquals(List.of(), send("city", "Faro", 1));
        // No log line may contain the API key string.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("demo-api-key")));

        SharedPrefs.saveApiKeyStatus(true);
        assertEquals(1, send("city", "Faro", 2).size());
    }

    @Test
    public void identityAttributeLogsInWithANewValueFirst() {
        // Sets the shared context the way the SDK's initialize does before init runs.
        CalvomexContext.INSTANCE.setContext(app); // as CalvomexSDK.initialize does
        init();

        assertEquals(1, send("email", "lin@example.com", 6).size());
        assertEquals("lin@example.com", SharedPrefs.getUniqueIdentity());
        assertTrue(SharedPrefs.isUniqueIdentityCaptured());

        // The stored identity already holds the value: no login again.
        SharedPrefs.saveIdentityStatus(false);
        assertEquals(List.of(), send("email", "lin@example.com", 2));
        assertFalse(SharedPrefs.isUniqueIdentityCaptured());
    }

    @Test
    public void catalogueDownloadStoresNewAttributesOnly() {
        SharedPrefs.init(app);
        SharedPrefs.saveApiKey("demo-api-key");
        // The DAO is reached through the database set here; Database.read wraps each DAO call.
        EventManager.Companion.setDatabase(AppDatabase.provider.getInstance(app));
        Database.read(() -> {
            EventManager.Companion.getDatabase().getAttributeDao().insert(new AttributeRecord(2, "given-name", false));
            return null;
        });

        new EventManager().getListOfAttribute();

        // Waits for the download to bring the table to 3 records; the pre-inserted record 2 keeps
        // its "given-name" name.
        assertTrue(HostAppExample.runUntil(() -> Database.attributes() == 3, 10));
        assertEquals("given-name", Database.read(() -> EventManager.Companion.getDatabase().getAttributeDao().getAttributeById(2).get(0).name));
    }
}
