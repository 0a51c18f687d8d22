/*
 * Holds the settings reply that Gson deserializes: the status fields, the text notes and terms for
 * each screen, three API timeouts and the device list.
 */
package com.lordafen.scandata

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so the class has a no-argument constructor. When a key is absent,
 * each timeout therefore stays at 30 and aepsdevicelist stays an empty list rather than null.
 */
data class SettingResponse(
    @SerializedName("statuscode")
    var statuscode: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("aepshomescreennotes")
    var aepshomescreennotes: String? = null,
    @SerializedName("ekycterms")
    var ekycterms: String? = null,
    @SerializedName("aepsefaterms")
    var aepsefaterms: String? = null,
    @SerializedName("aepsterms")
    var aepsterms: String? = null,
    @SerializedName("aepsscreennotes")
    var aepsscreennotes: String? = null,
    @SerializedName("ekycscreennotes")
    var ekycscreennotes: String? = null,
    @SerializedName("tfascreennotes")
    var tfascreennotes: String? = null,
    @SerializedName("ekycapitimeout")
    var ekycapitimeout: Int = 30,
    @SerializedName("aeps2faapitimeout")
    var aeps2faapitimeout: Int = 30,
    @SerializedName("aepsapitimeout")
    var aepsapitimeout: Int = 30,
    @SerializedName("aepsdevicelist")
    var aepsdevicelist: ArrayList<AepsDeviceList> = ArrayList()
)
