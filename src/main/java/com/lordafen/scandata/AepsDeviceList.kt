/*
 * Holds one device entry that Gson parses from the settings reply. Each property maps to the JSON
 * key given in its SerializedName, and a key missing from the JSON leaves that property null.
 */
package com.lordafen.scandata

import com.google.gson.annotations.SerializedName

data class AepsDeviceList(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("desc")
    var desc: String? = null,
    @SerializedName("requestaeps")
    var requestaeps: String? = null,
    @SerializedName("request2fa")
    var request2fa: String? = null,
    @SerializedName("requestekyc")
    var requestekyc: String? = null,
    @SerializedName("image")
    var image: String? = null,
    @SerializedName("rdservicepackage")
    var rdservicepackage: String? = null
)
