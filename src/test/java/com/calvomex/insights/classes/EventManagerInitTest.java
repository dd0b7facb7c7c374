/*
 * Tests EventManager's start-up and login against the shared backend stub. initialize checks the
 * brand once, identifies the device and stores its customer id. It also loads the event and
 * attribute catalogue into the database, along with the feature flags and the error event map.
 * Only then does EventTracker become ready, and a refused key stops it at validation. Login stores
 * the identity and the customer id the backend links to the device.
 */
package com.calvomex.insights.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.store.SharedPrefs;

import com.calvomex.example.Database;
import com.calvomex.example.HostAppExample;

import device.info.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class EventManagerInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        backend = BackendStub.shared();
    }

    @Test
    public void initValidatesIdentifiesAndDownloadsTheCatalogue() {
        // The backend's counter grows over all tests, so the brand check is measured as a
        // difference.
        int brandChecks = backend.served("GET brand");
        new EventManager().initialize(app, "demo-api-key");
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
        assertEquals(1, backend.served("GET brand") - brandChecks);

        assertTrue(SharedPrefs.getGenericKeyData("validate_brand_calvomex"));
        String customer = backend.customerOf(DeviceInfo.getUniqueDeviceId(app));
        assertEquals(customer, SharedPrefs.getCustomerId());
        assertEquals(10, Database.events());
        assertEquals(3, Database.attributes());
        assertTrue(new EventManager().getFeatureStatus("Send Attribute"));
        assertEquals(Integer.valueOf(7), SharedPrefs.getErrorEventMap().get("Android Error Log"));

        // A later sync, with every property already stored, keeps the property ids.
        SharedPrefs.removeKey("error_log_event_calvomex");
        // Removing the key lets the wait below see this sync finish when the key comes back.
        new EventManager().getListOfAllEvents();
        assertTrue(HostAppExample.runUntil(() -> SharedPrefs.isKeyContained("error_log_event_calvomex"), 10));
        assertEquals(Integer.valueOf(701), SharedPrefs.getErrorEventMap().get("error-message"));
    }

    @Test
    public void refusedKeyStopsInitAtValidation() {
        // An earlier test's setup may still complete in the background and set the process-wide
        // ready flag: let it settle first.
        HostAppExample.runUntil(() -> false, 3);
        // A second reset clears what the settled background setup left behind, so the asserts see
        // only this key's effect.
        SdkReset.reset();
        new EventManager().initialize(app, "not-a-key");
        // Nothing signals a refused init, so a condition that is never true acts as a fixed wait.
        HostAppExample.runUntil(() -> false, 3);

        assertFalse(SharedPrefs.getGenericKeyData("validate_brand_calvomex"));
        assertFalse(SharedPrefs.isApiKeyVerified());
        assertEquals("", SharedPrefs.getCustomerId());
        assertFalse(EventTracker.ready);
    }

    @Test
    public void loginIdentifiesTheUserAndStoresTheIdentity() {
        // Login needs only prefs and a saved key, not a full initialize.
        SharedPrefs.init(app);
        SharedPrefs.saveApiKey("demo-api-key");
        new EventManager().login("grace@example.com", app);
        // The stored identity is what shows the background login has finished.
        assertTrue(HostAppExample.runUntil(() -> "grace@example.com".equals(SharedPrefs.getUniqueIdentity()), 10));

        assertTrue(SharedPrefs.isUniqueIdentityCaptured());
        assertEquals(backend.customerOf(DeviceInfo.getUniqueDeviceId(app)), SharedPrefs.getCustomerId());
    }
}
