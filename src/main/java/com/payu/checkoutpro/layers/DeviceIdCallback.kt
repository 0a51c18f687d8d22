/*
 * Takes a fetched device id, with null turned into an empty string, and stores it in two places:
 * otherParams under "deviceId" and payuBizparams.deviceDetails on the layer. It then builds a
 * DeviceIdRequest from these, keeps it on the layer and runs it.
 */
package com.payu.checkoutpro.layers

import com.payu.checkoutpro.models.DeviceIdRequest
import java.util.HashMap

internal class DeviceIdCallback(
    private val otherParams: HashMap<String, String>,
    private val layer: PayUbizApiLayer,
    private val callback: (Any?) -> Unit,
) : (String?) -> Unit {

    override fun invoke(deviceId: String?) {
        otherParams["deviceId"] = deviceId.orEmpty()
        layer.payuBizparams.deviceDetails = deviceId.orEmpty()
        // The request is stored on the layer before it runs, so the layer keeps a reference to the
        // latest device-id request.
        layer.deviceIdRequest = DeviceIdRequest(
            layer.context,
            layer.payuBizparams,
            layer.payUPaymentParams,
            otherParams,
            callback,
        )
        layer.deviceIdRequest?.let { layer.execute(it) }
    }
}
