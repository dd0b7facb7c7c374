package com.calvomex.insights.networkservices.API;

import c9.c_2;

import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest;
import com.calvomex.insights.networkservices.requests.AttributeRequest;
import com.calvomex.insights.networkservices.requests.EventRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest;
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin;

import e9.a_2;
import e9.f_2;
import e9.j_2;
import e9.o_2;
import e9.p_2;

import java.util.Map;

public interface APIMethods {

    @o_2("attribute/set-attribute")
    c_2 postAttribute(@j_2 Map<String, String> params, @a_2 AttributeRequest attributes);

    @o_2("customer/set-identity")
    c_2 postIdentification(@j_2 Map<String, String> params, @a_2 SetIdentificationRequest setUserIdentification);

    @o_2("customer/set-identity")
    c_2 postIdentificationForLogin(@j_2 Map<String, String> params, @a_2 SetIdentificationRequestForLogin setUserIdentification);

    @p_2("device/add-device-token-app")
    c_2 postToken(@j_2 Map<String, String> params, @a_2 AppDeviceTokenRequest appDeviceToken);

    @o_2("v2/event/record-event")
    c_2 postEvent(@j_2 Map<String, String> params, @a_2 EventRequest myCustomEvent);

    @f_2("brand-features/android")
    c_2 getFeaturesList(@j_2 Map<String, String> h);

    @f_2("brand")
    c_2 doValidateBrand(@j_2 Map<String, String> h);

    @f_2("attribute")
    c_2 getAttributeList(@j_2 Map<String, String> h);

    @f_2("event")
    c_2 getEventList(@j_2 Map<String, String> h);
}
