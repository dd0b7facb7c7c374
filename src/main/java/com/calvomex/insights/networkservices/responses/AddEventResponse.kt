package com.calvomex.insights.networkservices.responses

/** Answer to the record-event call: the campaigns that the recorded events triggered. */
data class AddEventResponse(val success: Boolean, val data: Campaigns?)
