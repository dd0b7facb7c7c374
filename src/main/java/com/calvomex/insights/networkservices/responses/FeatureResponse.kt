/*
 * Each Feature pairs a switch's name with whether it is enabled.
 */
package com.calvomex.insights.networkservices.responses

/** The brand's feature switches. */
data class FeatureResponse(val success: Boolean, val data: List<Feature>?)

data class Feature(val name: String, val enabled: Boolean)
