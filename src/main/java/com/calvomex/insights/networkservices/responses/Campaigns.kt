package com.calvomex.insights.networkservices.responses

data class Campaigns(val campaigns: List<Campaign>?)

/** A triggered campaign; campaignEntryTime is the delay before it shows, in ms, as text. */
data class Campaign(
    val campaignId: String,
    val campaignCustomerInstanceId: String,
    val campaignEntryTime: String,
    val message: CampaignMessage
)

/** The popup's HTML. */
data class CampaignMessage(val design: String)
