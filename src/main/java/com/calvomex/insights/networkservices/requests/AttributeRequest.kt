package com.calvomex.insights.networkservices.requests

/** Body of the set-attribute call: one attribute value of a customer. */
data class AttributeRequest(val customerId: String, val attributeId: Int, val value: String, val properties: List<Any>)
