/*
 * Handles the reply to an attribute post for the request it was built with. Errors are only
 * logged, while a reply is logged and its success flag is stored in SharedPrefs under a key taken
 * from the request's attribute id.
 */
package com.calvomex.insights.classes;

import android.util.Log;

import app.store.SharedPrefs;

import com.calvomex.insights.networkservices.API.APICallBack;
import com.calvomex.insights.networkservices.requests.AttributeRequest;
import com.calvomex.insights.networkservices.responses.PostAttributeResponse;

public final class PostAttributeCallback implements APICallBack<PostAttributeResponse> {
    public final AttributeRequest request;
    public final AttributeManager manager;

    public PostAttributeCallback(AttributeManager attributeManager, AttributeRequest attributeRequest) {
        this.manager = attributeManager;
        this.request = attributeRequest;
    }

    @Override
    public void onError(String errorMessage) {
        // No status key is written on error, so any earlier stored value for this attribute stays
        // as it was.
        Log.d(this.manager.logTag, " Attribute Record Status : failed");
    }

    @Override
    public void onSuccess(PostAttributeResponse postAttributeResponse) {
        // A null response logs "null" here and leads to false being stored below.
        Log.d(this.manager.logTag, " Attribute Record Status : " + (postAttributeResponse != null ? Boolean.valueOf(postAttributeResponse.getSuccess()) : null));
        // The key is the attribute id followed by "status", e.g. id "42" gives "42status". It is
        // set to true only when the response reports success.
        SharedPrefs.saveGenericBoolean(this.request.getAttributeId() + "status", postAttributeResponse != null && postAttributeResponse.getSuccess());
    }
}
