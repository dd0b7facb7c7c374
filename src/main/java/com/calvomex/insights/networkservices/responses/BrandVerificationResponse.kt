package com.calvomex.insights.networkservices.responses

/** Answer to the brand check and to both identification calls, which carry the customer id. */
data class BrandVerificationResponse(val success: Boolean, val message: String?, val customerId: String?)
