/*
 * Wraps endpoints of the API service in asynchronous calls that report back through an
 * APICallBack. Each method checks its arguments and fetches the shared service from
 * RetrofitClient.INSTANCE. It then enqueues the request and returns without waiting for the
 * network. The result arrives later in an anonymous Retrofit callback: a 2xx response goes to
 * onSuccess with the decoded body, and anything else goes to onError with a text message. The only
 * state is the REQUEST_FAIL string, which postEvent reads as its log tag when a request is
 * rejected.
 */
package com.calvomex.insights.networkservices.API;

import com.calvomex.insights.networkservices.RetrofitClient;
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

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class APICalls {
    /**
     * This is the log tag for rejected event posts. It can be changed through the setter and is
     * read when each response arrives, not when the request is sent, so a change also affects
     * calls already in flight.
     */
    private String REQUEST_FAIL = "REQUEST_FAIL";

    public final String getREQUEST_FAIL() {
        return this.REQUEST_FAIL;
    }

    public final void setREQUEST_FAIL(String str) {
        // A null tag is rejected with an exception, and the field starts non-null, so the log call
        // in postEvent gets a non-null tag.
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.REQUEST_FAIL = str;
    }

    /**
     * Calls doValidateBrand with only the given headers and no request body.
     */
    public final void getData(Map<String,String> headers, APICallBack<BrandVerificationResponse> callback) {
        // Null arguments throw here, before any request is built or enqueued.
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().doValidateBrand(headers).enqueue(new Callback<BrandVerificationResponse>() {
            @Override
            public void onResponse(Call<BrandVerificationResponse> call, Response<BrandVerificationResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                // isSuccessful means an HTTP status from 200 to 299. The body is passed on as
                // decoded and can be null, for example on a 204, so onSuccess must accept null.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                // For other statuses only the HTTP status message is reported, not the error body.
                // Over HTTP/2 that message is an empty string rather than null, so the not-null
                // check still passes.
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<BrandVerificationResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Sends the identification body with the headers. The result type matches getData, so one
     * callback type can serve both.
     */
    public final void postIdentification(Map<String,String> headers, SetIdentificationRequest requestBody, APICallBack<BrandVerificationResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postIdentification(headers, requestBody).enqueue(new Callback<BrandVerificationResponse>() {
            @Override
            public void onResponse(Call<BrandVerificationResponse> call, Response<BrandVerificationResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // Each request ends in a single onSuccess or onError, from whichever of
                    // Retrofit's two callbacks fires.
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<BrandVerificationResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * This is the same flow as postIdentification, using the login variant of the request body and
     * its own service method.
     */
    public final void postIdentificationForLogin(Map<String,String> headers, SetIdentificationRequestForLogin requestBody, APICallBack<BrandVerificationResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The call is enqueued, not executed, so this method returns without waiting for the
        // network to answer.
        RetrofitClient.INSTANCE.getApiService().postIdentificationForLogin(headers, requestBody).enqueue(new Callback<BrandVerificationResponse>() {
            @Override
            public void onResponse(Call<BrandVerificationResponse> call, Response<BrandVerificationResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<BrandVerificationResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Fetches the attribute list. The response object is handed to the callback unchanged; nothing
     * is cached or stored here.
     */
    public final void getAttributeList(Map<String,String> headers, APICallBack<AttributeListResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getAttributeList(headers).enqueue(new Callback<AttributeListResponse>() {
            @Override
            public void onResponse(Call<AttributeListResponse> call, Response<AttributeListResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // An empty attribute list is still a success, because only the status code
                    // decides which branch runs.
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<AttributeListResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<AttributeListResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<AttributeListResponse> aPICallBack = callback;
                String message = th.getMessage();
                // A non-null exception message is passed on unchanged, so callers see the
                // library's own text, such as a timeout description. Only a null message becomes
                // Network error.
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * The event list fetch is built the same way: headers only, no request body.
     */
    public final void getEventList(Map<String,String> headers, APICallBack<EventListResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getEventList(headers).enqueue(new Callback<EventListResponse>() {
            @Override
            public void onResponse(Call<EventListResponse> call, Response<EventListResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // An error status such as 404 skips this branch even when the server sent a
                    // JSON body. Retrofit leaves body() null in that case and puts the payload in
                    // errorBody(), which is not read here.
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<EventListResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<EventListResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<EventListResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Like getData, the feature list fetch sends no request body.
     */
    public final void getFeaturesList(Map<String,String> headers, APICallBack<FeatureResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getFeaturesList(headers).enqueue(new Callback<FeatureResponse>() {
            @Override
            public void onResponse(Call<FeatureResponse> call, Response<FeatureResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // Success is decided only by the status code, so a 200 whose body carries an
                    // application-level error field still reaches onSuccess.
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<FeatureResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<FeatureResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<FeatureResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Posts the device token body through the service's postToken method.
     */
    public final void postDeviceToken(Map<String,String> headers, AppDeviceTokenRequest requestBody, APICallBack<AddDeviceTokenResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postToken(headers, requestBody).enqueue(new Callback<AddDeviceTokenResponse>() {
            @Override
            public void onResponse(Call<AddDeviceTokenResponse> call, Response<AddDeviceTokenResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<AddDeviceTokenResponse> aPICallBack = callback;
                // Example: a 401 response with the reason phrase Unauthorized leads to
                // onError("Unauthorized").
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<AddDeviceTokenResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<AddDeviceTokenResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Posts an attribute body. The callback receives no reference to the request, so a caller that
     * needs to retry must keep the AttributeRequest itself.
     */
    public final void postAttribute(Map<String,String> headers, AttributeRequest requestBody, APICallBack<PostAttributeResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postAttribute(headers, requestBody).enqueue(new Callback<PostAttributeResponse>() {
            @Override
            public void onResponse(Call<PostAttributeResponse> call, Response<PostAttributeResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<PostAttributeResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(Call<PostAttributeResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<PostAttributeResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * requestBody and callback are final because the anonymous callback captures them. The request
     * body is read again when a rejected response arrives.
     */
    public final void postEvent(Map<String, String> headers, final EventRequest requestBody, final APICallBack<AddEventResponse> callback) {
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(requestBody, "requestBody");
        Intrinsics.checkNotNullParameter(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postEvent(headers, requestBody).enqueue(new Callback<AddEventResponse>() {
            @Override
            public void onResponse(Call<AddEventResponse> call, Response<AddEventResponse> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // A successful post only calls onSuccess with the decoded AddEventResponse;
                    // nothing is logged.
                    callback.onSuccess(response.body());
                    return;
                }
                APICallBack<AddEventResponse> aPICallBack = callback;
                String str = response.message();
                Intrinsics.checkNotNullExpressionValue(str, "response.message()");
                aPICallBack.onError(str);
                // The log line is written after onError returns. It uses the current REQUEST_FAIL
                // tag and names the event id of the first event in the request.
                Log.d(APICalls.this.getREQUEST_FAIL(), "Event ID " + requestBody.getEvents().get(0).getEventId() + " has failed");
            }

            @Override
            public void onFailure(Call<AddEventResponse> call, Throwable th) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(th, "t");
                APICallBack<AddEventResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                // Transport failures go to onError without the log line written for rejected
                // responses.
                aPICallBack.onError(message);
            }
        });
    }
}
