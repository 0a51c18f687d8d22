/*
 * Carries the fields of an OLW API response, all nullable so that absent values stay null.
 */
package com.payu.base.models

data class OlwAPIResponse(

    val responseMessage: String?,
    val responseCode: String?,
    val messageCode: Long?,
    val responseDateTime: String?,
    val clientTxnID: String?,
    val token: String?
)
