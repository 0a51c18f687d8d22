/*
 * Holds an OLW error's type, message and issue code, all of them non-null.
 */
package com.payu.base.models

data class OlwErrorResponse(
    val errorType:String,
    val errorMessage:String,
    val issueCode:String
)
