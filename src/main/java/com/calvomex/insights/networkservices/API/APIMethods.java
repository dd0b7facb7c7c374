/*
 * Declares the HTTP endpoints as a Retrofit interface. Each method maps to one relative path that
 * is resolved against the Retrofit base URL, and returns a Call that the caller executes or
 * enqueues. Every method takes a header map supplied per call. The POST and PUT methods also
 * serialize a request body with whatever converter the Retrofit instance uses.
 */
package com.calvomex.insights.networkservices.API;

import retrofit2.Call;

import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest;
import com.calvomex.insights.networkservices.requests.AttributeRequest;
import com.calvomex.insights.networkservices.requests.EventRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin;
import com.calvomex.insights.networkservices.responses.AddDeviceTokenResponse;
import com.calvomex.insights.networkservices.responses.AddEventResponse;
import com.calvomex.insights.networkservices.responses.AttributeListResponse;
import com.calvomex.insights.networkservices.responses.BrandVerificationResponse;
import com.calvomex.insights.networkservices.responses.EventListResponse;
import com.calvomex.insights.networkservices.responses.FeatureResponse;
import com.calvomex.insights.networkservices.responses.PostAttributeResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import java.util.Map;

public interface APIMethods {

    @POST("attribute/set-attribute")
    Call<PostAttributeResponse> postAttribute(@HeaderMap Map<String, String> headers, @Body AttributeRequest attributeRequest);

    /**
     * Both identification methods hit the same path and differ only in the request body type, so
     * the server sees one endpoint either way.
     */
    @POST("customer/set-identity")
    Call<BrandVerificationResponse> postIdentification(@HeaderMap Map<String, String> headers, @Body SetIdentificationRequest setUserIdentification);

    @POST("customer/set-identity")
    Call<BrandVerificationResponse> postIdentificationForLogin(@HeaderMap Map<String, String> headers, @Body SetIdentificationRequestForLogin setUserIdentification);

    /**
     * Sent with PUT, not POST, despite the method name.
     */
    @PUT("device/add-device-token-app")
    Call<AddDeviceTokenResponse> postToken(@HeaderMap Map<String, String> headers, @Body AppDeviceTokenRequest appDeviceToken);

    /**
     * The event endpoint is the only one under a v2 path.
     */
    @POST("v2/event/record-event")
    Call<AddEventResponse> postEvent(@HeaderMap Map<String, String> headers, @Body EventRequest eventRequest);

    /**
     * The GET methods send no body, so headers are their only input.
     */
    @GET("brand-features/android")
    Call<FeatureResponse> getFeaturesList(@HeaderMap Map<String, String> headers);

    @GET("brand")
    Call<BrandVerificationResponse> doValidateBrand(@HeaderMap Map<String, String> headers);

    @GET("attribute")
    Call<AttributeListResponse> getAttributeList(@HeaderMap Map<String, String> headers);

    @GET("event")
    Call<EventListResponse> getEventList(@HeaderMap Map<String, String> headers);
}
