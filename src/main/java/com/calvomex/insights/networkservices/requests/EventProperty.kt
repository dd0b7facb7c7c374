package com.calvomex.insights.networkservices.requests

/** A property of an event: the id from the event catalogue and its value as text. */
data class EventProperty(val id: Int, val value: String)
