package com.calvomex.insights.networkservices.requests

/** Body of the identification call: the device whose customer id is asked for. */
data class SetIdentificationRequest(val deviceId: String)
