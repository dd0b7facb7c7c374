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

import c9.P_2;
import c9.c_2;
import c9.f_2;

import java.util.Map;

import s8.i_2;

/**
 * Thin wrappers over the API service. Each method checks that its arguments are non-null, then
 * starts the call and reports through the callback exactly once. On a successful response it calls
 * onSuccess with the body, on any other response onError with the response message, and on a
 * transport failure onError with the exception message.
 */
public final class APICalls {
    /**
     * Used as the log tag when an event post fails. The setter rejects null.
     */
    private String REQUEST_FAIL = "REQUEST_FAIL";

    public final String getREQUEST_FAIL() {
        return this.REQUEST_FAIL;
    }

    public final void setREQUEST_FAIL(String str) {
        i_2.f(str, "<set-?>");
        this.REQUEST_FAIL = str;
    }

    /**
     * Brand validation request, which takes only headers.
     */
    public final void getData(Map<String,String> headers, APICallBack<BrandVerificationResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(callback, "callback");
        // Nothing is returned, and the outcome reaches the caller only through the callback.
        RetrofitClient.INSTANCE.getApiService().doValidateBrand(headers).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                // The response message is reported, not the content of any error body.
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String message = th.getMessage();
                // Throwables without a message map to "Network error", so onError never receives
                // null.
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Sends the identification request and reports a BrandVerificationResponse.
     */
    public final void postIdentification(Map<String,String> headers, SetIdentificationRequest requestBody, APICallBack<BrandVerificationResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(requestBody, "requestBody");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postIdentification(headers, requestBody).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Login variant of identification, with the same response type and callback contract.
     */
    public final void postIdentificationForLogin(Map<String,String> headers, SetIdentificationRequestForLogin requestBody, APICallBack<BrandVerificationResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(requestBody, "requestBody");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postIdentificationForLogin(headers, requestBody).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<BrandVerificationResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Fetches the attribute list, using headers only.
     */
    public final void getAttributeList(Map<String,String> headers, APICallBack<AttributeListResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getAttributeList(headers).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<AttributeListResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
                APICallBack<AttributeListResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }

    /**
     * Fetches the event list, using headers only.
     */
    public final void getEventList(Map<String,String> headers, APICallBack<EventListResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getEventList(headers).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<EventListResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Fetches the feature list, using headers only.
     */
    public final void getFeaturesList(Map<String,String> headers, APICallBack<FeatureResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().getFeaturesList(headers).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<FeatureResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Sends the device token through the postToken endpoint.
     */
    public final void postDeviceToken(Map<String,String> headers, AppDeviceTokenRequest requestBody, APICallBack<AddDeviceTokenResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(requestBody, "requestBody");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postToken(headers, requestBody).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<AddDeviceTokenResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Posts an attribute and reports a PostAttributeResponse.
     */
    public final void postAttribute(Map<String,String> headers, AttributeRequest requestBody, APICallBack<PostAttributeResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(requestBody, "requestBody");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postAttribute(headers, requestBody).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<PostAttributeResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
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
     * Only postEvent logs on failure, and only for an unsuccessful response, not for a transport
     * failure.
     */
    public final void postEvent(Map<String, String> headers, final EventRequest requestBody, final APICallBack<AddEventResponse> callback) {
        i_2.f(headers, "headers");
        i_2.f(requestBody, "requestBody");
        i_2.f(callback, "callback");
        RetrofitClient.INSTANCE.getApiService().postEvent(headers, requestBody).e(new f_2() {
            @Override
            public void onResponse(c_2 call, P_2 response) {
                i_2.f(call, "call");
                i_2.f(response, "response");
                if (response.a.b()) {
                    ((APICallBack) callback).onSuccess(response.b);
                    return;
                }
                APICallBack<AddEventResponse> aPICallBack = callback;
                String str = response.a.d;
                i_2.e(str, "response.message()");
                aPICallBack.onError(str);
                // Logs after onError has already run and names only the first event's id. The
                // request must carry at least one event, since with an empty list get(0) fails
                // after the caller was notified.
                Log.d(APICalls.this.getREQUEST_FAIL(), "Event ID " + requestBody.getEvents().get(0).getEventId() + " has failed");
            }

            @Override
            public void onFailure(c_2 call, Throwable th) {
                i_2.f(call, "call");
                i_2.f(th, "t");
                APICallBack<AddEventResponse> aPICallBack = callback;
                String message = th.getMessage();
                if (message == null) {
                    message = "Network error";
                }
                aPICallBack.onError(message);
            }
        });
    }
}
