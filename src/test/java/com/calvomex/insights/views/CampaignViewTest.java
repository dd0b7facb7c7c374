/*
 * Drives the SDK's campaign popup through Robolectric: open() posts an event to the shared
 * BackendStub server, waits for the CampaignView dialog that follows, and leaves that dialog's
 * WebView and JavaScript bridge in the page and bridge fields. The tests then act on the WebView's
 * client or on the bridge, and action() reads back the value each step posts under event id 6.
 * Page and bridge are set only by open(), so each test calls it before using them, and a later
 * call replaces both.
 */
package com.calvomex.insights.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import app.model.EventModel;

import com.calvomex.example.HostAppExample;
import com.calvomex.example.Network;
import com.calvomex.insights.R;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.SdkReset;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendStub;
import stubs.webview.PageLoadingWebView;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class CampaignViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;
    private Activity activity;
    private WebView page;
    private JavaScriptInterface bridge;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        CalvomexContext.INSTANCE.setContext(app);
        // shared() starts the server only on its first call and points the SDK's base-URL system
        // property at it, so every test in the run talks to one server whose event record is never
        // cleared.
        backend = BackendStub.shared();
        Network.prepare(app);
        new EventManager().initialize(app, "demo-api-key");
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Posts "View Offer", whose campaign the stand-in returns, and waits for its popup. */
    private CampaignView open() {
        // Kept so the wait below accepts only a dialog that appeared after this post, not one left
        // over from an earlier open() in the same test.
        Dialog before = ShadowDialog.getLatestDialog();
        new EventManager().postEvent(new EventModel("View Offer", List.of(new Pair<>("offer", "spring"))), activity, app);
        assertTrue(HostAppExample.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10));
        CampaignView popup = (CampaignView) ShadowDialog.getLatestDialog();
        page = popup.findViewById(R.id.web_view);
        // The page's script reaches the SDK through the object registered under the name
        // "Android"; the tests call its methods directly to act as that script.
        bridge = (JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        return popup;
    }

    /** The value of the given "Popup Action" property in the next action the stand-in records from the index on. */
    private String action(int from, String propertyId) {
        // A one-slot array because the lambda cannot assign a local. It stays null if no match is
        // recorded within the limit of 10; runUntil's result is ignored here, so a timeout
        // surfaces as the caller's assertEquals failing against null.
        String[] value = new String[1];
        HostAppExample.runUntil(() -> {
            List<JsonObject> events = backend.recordedEvents();
            // Only events at or after index from are scanned, oldest first, and the first match
            // wins, so callers take a fresh from before each step: reusing the earlier one, the
            // image click's 602 lookup would return the button click's value instead.
            for (JsonObject event : events.subList(from, events.size())) {
                for (JsonElement property : event.getAsJsonArray("eventProperties")) {
                    if (event.get("eventId").getAsInt() == 6 && property.getAsJsonObject().get("id").getAsString().equals(propertyId)) {
                        value[0] = property.getAsJsonObject().get("value").getAsString();
                        return true;
                    }
                }
            }
            return false;
        }, 10);
        return value[0];
    }

    @Test
    public void popupShowsTheCampaignAndPostsVisitButtonAndImageClicks() {
        int from = backend.recordedEvents().size();
        CampaignView popup = open();
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("spring_banner"));
        WindowManager.LayoutParams window = popup.getWindow().getAttributes();
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, window.width);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, window.height);
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.36f, window.dimAmount, 0.001f);
        assertEquals("3002", action(from, "601"));

        from = backend.recordedEvents().size();
        // The bridge's JSON argument comes back unchanged as the 602 value; a plain button click
        // leaves the popup open, while the image click below closes it.
        bridge.onButtonClick("{\"buttonId\":\"u_content_button_1\"}");
        assertEquals("{\"buttonId\":\"u_content_button_1\"}", action(from, "602"));
        assertTrue(popup.isShowing());

        from = backend.recordedEvents().size();
        bridge.onImageClicked("{\"imageId\":\"spring_banner\"}");
        assertEquals("{\"imageId\":\"spring_banner\"}", action(from, "602"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void blankLinkOpensOutsideAndClosesWhileOtherLinksStayInside() {
        CampaignView popup = open();
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/inside"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        int from = backend.recordedEvents().size();
        bridge.onButtonClick("{\"linkId\":\"terms\"}", "https://shop.example/terms", "_blank");
        // After the three-argument click names this URL with target _blank, the client takes it
        // over: it returns true and starts an ACTION_VIEW intent for the URL, the click's JSON is
        // posted under 602, and the popup closes.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/terms"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example/terms", opened.getDataString());
        assertEquals("{\"linkId\":\"terms\"}", action(from, "602"));
        assertFalse(popup.isShowing());
    }

    @Test
    public void formSubmitAndCloseArePostedAndCloseThePopup() {
        CampaignView popup = open();
        int from = backend.recordedEvents().size();
        bridge.onFormDataReceived("{\"formValues\":{\"email\":\"ada@example.com\"}}");
        assertEquals("{\"formValues\":{\"email\":\"ada@example.com\"}}", action(from, "605"));
        assertFalse(popup.isShowing());

        popup = open();
        from = backend.recordedEvents().size();
        bridge.onCloseWebView("{\"buttonId\":\"u-close-button\"}");
        assertEquals("{\"buttonId\":\"u-close-button\"}", action(from, "603"));
        assertFalse(popup.isShowing());

        // Once closed by its cross, a late button click only closes again and posts nothing.
        from = backend.recordedEvents().size();
        bridge.onButtonClick("{\"buttonId\":\"u_content_button_1\"}");
        // The condition is never true, so this just lets the full limit of 1 pass, giving any post
        // from the late click time to be recorded before the check below.
        HostAppExample.runUntil(() -> false, 1);
        List<JsonObject> events = backend.recordedEvents();
        assertTrue(events.subList(from, events.size()).stream().noneMatch(e -> e.get("eventId").getAsInt() == 6));

        // The cross icon's script loads the close-popup URL.
        popup = open();
        from = backend.recordedEvents().size();
        // The close URL is taken over too, and its 603 value is built by the SDK from the popup's
        // campaign id and a fixed button id, not passed in by a bridge call.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "myapp://closePopup"));
        assertEquals("{\"campaignId\":" + popup.getCampaignId() + ",\"buttonId\":\"icon-cross\"}", action(from, "603"));
        assertFalse(popup.isShowing());
    }
}
