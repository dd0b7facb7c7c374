package com.calvomex.insights.networkservices.responses

/** The brand's user attributes, keyed by attribute id. */
data class AttributeListResponse(val data: Map<String, AttributeListItem>?)

data class AttributeListItem(val id: Int, val name: String, val should_set_identity: Boolean)
