package com.calvomex.insights.networkservices.requests

/** Body of the login call: ties the user's unique identity to the customer on this device. */
data class SetIdentificationRequestForLogin(val deviceId: String, val customerId: String?, val uniqueIdentity: String)
