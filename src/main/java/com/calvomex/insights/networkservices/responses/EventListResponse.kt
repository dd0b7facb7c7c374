package com.calvomex.insights.networkservices.responses

/** The brand's event catalogue, keyed by event id. */
data class EventListResponse(val data: Map<String, EventListItem>?)

data class EventListItem(val id: Int, val name: String, val eventProperty: Map<String, EventPropertyItem>)

data class EventPropertyItem(val id: Int, val name: String, val data_type: String)
