/*
 * Answer to the device-token call; DeviceInfoTask's success callback reads neither field.
 */
package com.calvomex.insights.networkservices.responses

data class AddDeviceTokenResponse(val success: Boolean, val message: String?)
