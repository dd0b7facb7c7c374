package com.calvomex.insights.networkservices.requests

/** Body of the record-event call: the events of one customer on one device. */
data class EventRequest(val customerId: String, val deviceId: String, val events: List<Event>)
