/*
 * Passes the advertising id to the listener as text; when the info or the id is missing, the
 * template turns it into the string "null".
 */
package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnFetchGaidListener
import com.payu.base.models.GoogleAdIdInfo

internal class GaidFetchCallback(
    private val onFetchGaidListener: OnFetchGaidListener,
) : (GoogleAdIdInfo?) -> Unit {

    override fun invoke(adIdInfo: GoogleAdIdInfo?) {
        val id = adIdInfo?.info?.id
        onFetchGaidListener.onFetchGaidResponse("$id")
    }
}
