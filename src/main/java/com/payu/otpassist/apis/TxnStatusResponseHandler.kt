/*
 * Turns the transaction-status response into host callbacks. It logs the response, drops status
 * codes 504 and 0, and reads the top-level status, message and the first entry of the result
 * array. A nonzero status sends the inner status to the pending, success or failure path, and a
 * zero status goes to the error path. The terminal callbacks fire only while
 * CheckTxnStatusApi.timer is non-null, and each clears it, so at most one terminal callback is
 * sent.
 */
package com.payu.otpassist.apis

import com.payu.otpassist.OtpAssistState
import com.payu.otpassist.listeners.OtpAssistListener
import com.payu.otpassist.models.OtpResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import okhttp3.Headers
import org.json.JSONObject

class TxnStatusResponseHandler : PayUAsyncTaskResponse {

    val listener: OtpAssistListener = CheckTxnStatusApi

    override fun onPayUAsyncTaskResponse(
        apiName: String?,
        responseText: String?,
        responseHeaders: Headers,
        statusCode: Int,
    ) {
        CheckTxnStatusApi.viewModel?.logAnalyticsEvent("api", "Response: $responseText")

        // These codes return before parsing, so the timer and view model stay untouched.
        if (statusCode == 504) {
            return
        }

        if (statusCode == 0) {
            return
        }

        val json = JSONObject(responseText)
        val response = OtpResponse().also {
            it.status = json.optInt("status")
            it.message = json.optString("message")
            val resultArray = json.optJSONArray("result")
            // Only the first element of "result" is kept, as a string; a missing array gives "".
            it.result = if (resultArray == null) "" else resultArray[0]?.toString() ?: ""
        }

        val status = response.status
        // optInt returns 0 for a missing "status", so a response without it takes the error
        // branch.
        if (status == null || status != 0) {
            val result = response.result
            if (result != null) {
                val resultJson = JSONObject(result)
                CheckTxnStatusApi.viewModel?.showProgress?.value = false
                // getString throws if the inner JSON has no "status".
                val txnStatus = resultJson.getString("status")
                // Pending returns without cancelling the timer, so a later response can still
                // finish the payment.
                if (txnStatus == "pending") {
                    val viewModel = CheckTxnStatusApi.viewModel
                    if (viewModel != null && viewModel.pendingStatusEnabled) {
                        viewModel.showPendingStatus.value = true
                    }
                    return
                }
                // Any inner status other than "pending" or "success" counts as failure; both paths
                // post the result to the host every time.
                if (txnStatus == "success") {
                    CheckTxnStatusApi.viewModel?.postResponseToHost(response.result ?: "")
                    val timer = CheckTxnStatusApi.timer
                    if (timer != null) {
                        timer.cancel()
                        CheckTxnStatusApi.timer = null
                        OtpAssistState.callback?.onPaymentSuccess(response.result, response.result)
                    }
                } else {
                    CheckTxnStatusApi.viewModel?.postResponseToHost(response.result ?: "")
                    val timer = CheckTxnStatusApi.timer
                    if (timer != null) {
                        timer.cancel()
                        CheckTxnStatusApi.timer = null
                        OtpAssistState.callback?.onPaymentFailure(response.result, response.result)
                    }
                }
            }
        } else {
            val timer = CheckTxnStatusApi.timer
            if (timer != null) {
                timer.cancel()
                CheckTxnStatusApi.timer = null
                // The error code is the top-level status as text, such as "0".
                OtpAssistState.callback?.onError(response.status.toString(), response.message)
            }
        }
    }
}
