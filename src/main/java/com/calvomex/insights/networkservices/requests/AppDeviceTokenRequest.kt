package com.calvomex.insights.networkservices.requests

/** Body of the device-token call: the push token of a customer's device. */
data class AppDeviceTokenRequest(val token: String, val deviceId: String, val customerId: String?)
