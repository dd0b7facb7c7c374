/*
 * Tests APICalls directly against the shared backend stub, with no SDK state involved. Each call
 * reports once through an APICallBack, and the run helper waits for that report while idling the
 * main looper. It also checks that no second report follows. The tests cover the brand and
 * catalogue reads, identification and login joining devices, and token, attribute and event posts.
 * They also check that HTTP errors and transport failures reach onError as text.
 */
package com.calvomex.insights.networkservices.API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest;
import com.calvomex.insights.networkservices.requests.AttributeRequest;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.requests.EventProperty;
import com.calvomex.insights.networkservices.requests.EventRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin;
import com.calvomex.insights.networkservices.responses.AddDeviceTokenResponse;
import com.calvomex.insights.networkservices.responses.AddEventResponse;
import com.calvomex.insights.networkservices.responses.AttributeListResponse;
import com.calvomex.insights.networkservices.responses.BrandVerificationResponse;
import com.calvomex.insights.networkservices.responses.Campaign;
import com.calvomex.insights.networkservices.responses.EventListItem;
import com.calvomex.insights.networkservices.responses.EventListResponse;
import com.calvomex.insights.networkservices.responses.FeatureResponse;
import com.calvomex.insights.networkservices.responses.PostAttributeResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class APICallsTest {
    /**
     * The stub accepts this authorization value; another value yields Unauthorized.
     */
    private static final Map<String, String> HEADERS = Map.of("Content-Type", "application/json", "authorization", "demo-api-key");

    private final APICalls calls = new APICalls();
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.shared();
    }

    /** Records each report; the body on success, "error: message" on error. */
    private static final class Reports implements APICallBack<Object> {
        /**
         * Reports may arrive on a thread other than the test's, so the list is one that is built
         * for concurrent access.
         */
        final List<Object> all = new CopyOnWriteArrayList<>();

        @Override
        public void onSuccess(Object response) {
            all.add(response);
        }

        @Override
        public void onError(String errorMessage) {
            all.add("error: " + errorMessage);
        }
    }

    /** Starts one call and returns its single report, idling the main looper, where Retrofit may deliver it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R> R run(Consumer<APICallBack> call) throws InterruptedException {
        Reports reports = new Reports();
        call.accept(reports);
        // Polls up to 1000 times at 10 ms for the first report, idling the main looper each round
        // in case delivery is posted there.
        for (int i = 0; i < 1000 && reports.all.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A short extra wait and idle give a second report the chance to show, so the count check
        // catches a call that reports twice.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertEquals("reports", 1, reports.all.size());
        // The cast is unchecked; the caller's target type picks R, and a wrong report type fails
        // at the caller's assignment.
        return (R) reports.all.get(0);
    }

    @Test
    public void brandAndCatalogueCallsAnswerFromTheBackendsData() throws Exception {
        BrandVerificationResponse brand = run(cb -> calls.getData(HEADERS, cb));
        assertTrue(brand.getSuccess());
        FeatureResponse features = run(cb -> calls.getFeaturesList(HEADERS, cb));
        assertTrue(features.getData().stream().anyMatch(f -> f.getName().equals("Register Api") && f.getEnabled()));
        EventListResponse events = run(cb -> calls.getEventList(HEADERS, cb));
        // Events and their properties are maps keyed by id strings.
        EventListItem launch = events.getData().get("1");
        assertEquals("App Launched", launch.getName());
        assertEquals("app-version", launch.getEventProperty().get("101").getName());
        AttributeListResponse attributes = run(cb -> calls.getAttributeList(HEADERS, cb));
        assertTrue(attributes.getData().get("1").getShould_set_identity());
    }

    @Test
    public void identificationGivesTheDevicesCustomerAndLoginJoinsOtherDevicesToIt() throws Exception {
        String customer = identify("phone-1");
        // The same device gets the same customer, and another device gets a new one.
        assertEquals(customer, identify("phone-1"));
        assertNotEquals(customer, identify("tablet-1"));
        BrandVerificationResponse login = run(cb -> calls.postIdentificationForLogin(HEADERS, new SetIdentificationRequestForLogin("phone-1", customer, "ana@example.com"), cb));
        assertEquals(customer, login.getCustomerId());
        // With no customer id, the tablet joins the customer that already holds this identity, and
        // the backend then lists the tablet under that customer.
        login = run(cb -> calls.postIdentificationForLogin(HEADERS, new SetIdentificationRequestForLogin("tablet-1", null, "ana@example.com"), cb));
        assertEquals(customer, login.getCustomerId());
        assertEquals(customer, backend.customerOf("tablet-1"));
    }

    private String identify(String deviceId) throws InterruptedException {
        BrandVerificationResponse answer = run(cb -> calls.postIdentification(HEADERS, new SetIdentificationRequest(deviceId), cb));
        return answer.getCustomerId();
    }

    @Test
    public void tokenAttributeAndEventPostsAreRecordedAndEventsStartTheirCampaigns() throws Exception {
        AddDeviceTokenResponse token = run(cb -> calls.postDeviceToken(HEADERS, new AppDeviceTokenRequest("token-9", "phone-2", "C9"), cb));
        assertTrue(token.getSuccess());
        assertEquals("token-9", backend.deviceToken("phone-2"));
        PostAttributeResponse attribute = run(cb -> calls.postAttribute(HEADERS, new AttributeRequest("C9", 3, "Lyon", Collections.emptyList()), cb));
        assertTrue(attribute.getSuccess());
        assertEquals(Map.of(3, "Lyon"), backend.attributesOf("C9"));

        Event addToCart = new Event(9, List.of(new EventProperty(901, "shoes")), "s-1", "", null, null);
        // Posting event 9 returns the campaigns it starts; the first is checked field by field.
        AddEventResponse answer = run(cb -> calls.postEvent(HEADERS, new EventRequest("C9", "phone-2", List.of(addToCart)), cb));
        Campaign campaign = answer.getData().getCampaigns().get(0);
        assertEquals("3001", campaign.getCampaignId());
        assertEquals("1500", campaign.getCampaignEntryTime());
        assertTrue(campaign.getMessage().getDesign().contains("u_content_button_1"));
        List<?> recorded = backend.recordedEvents();
        // The backend records the event by name, so the last recorded entry shows it.
        assertTrue(recorded.get(recorded.size() - 1).toString().contains("\"name\":\"Add To Cart\""));
    }

    @Test
    public void httpErrorsReportTheReasonPhrase() throws Exception {
        Map<String, String> wrongKey = Map.of("authorization", "not-a-key");
        // The explicit type argument is needed because assertEquals takes Object and gives R no
        // target type.
        assertEquals("error: Unauthorized", APICallsTest.<String>run(cb -> calls.getData(wrongKey, cb)));
        Event unknown = new Event(99, List.of(), "s-1", "", null, null);
        int recorded = backend.recordedEvents().size();
        // An unknown event id gives Not Found and records nothing.
        assertEquals("error: Not Found", APICallsTest.<String>run(cb -> calls.postEvent(HEADERS, new EventRequest("C9", "phone-2", List.of(unknown)), cb)));
        assertEquals(recorded, backend.recordedEvents().size());
    }

    @Test
    public void transportFailureReportsTheExceptionsMessage() throws Exception {
        int port = backend.port();
        // Stopping the shared backend makes the connection fail; finally restarts it on the same
        // port for the tests that follow.
        backend.stop();
        try {
            String error = run(cb -> calls.getData(HEADERS, cb));
            assertTrue(error, error.startsWith("error: Failed to connect to"));
            // The report carries a real message, not the text of a missing one.
            assertFalse(error.contains("null"));
        } finally {
            backend.start(port);
        }
    }
}
