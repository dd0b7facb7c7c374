package com.calvomex.insights.networkservices.requests

/**
 * One recorded event. eventSourceId names where it came from (the notification's origin or the
 * campaign instance shown); name is set only where a caller copies one in.
 */
data class Event @JvmOverloads constructor(
    val eventId: Int,
    val eventProperties: List<EventProperty>,
    val sessionId: String?,
    val eventSourceId: String?,
    val campaignId: String?,
    val campaignCustomerInstanceId: String?,
    val name: String? = null
)
