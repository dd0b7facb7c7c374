/*
 * Answer to the set-attribute call: whether it succeeded, with an optional message.
 */
package com.calvomex.insights.networkservices.responses

data class PostAttributeResponse(val success: Boolean, val message: String?)
