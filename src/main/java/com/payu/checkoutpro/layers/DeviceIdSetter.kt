/*
 * Writes the device id it is called with, null included, into InternalConfig.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.InternalConfig

internal object DeviceIdSetter : (String?) -> Unit {
    override fun invoke(deviceId: String?) { InternalConfig.deviceId = deviceId }
}
