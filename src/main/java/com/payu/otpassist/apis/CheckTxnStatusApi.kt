/*
 * Builds a transaction-status request from the configured post data and asks the host callback to
 * hash it. requestTransactionStatus parses the "&"-separated post data, keeps the merchant key,
 * wraps the txnid in a JSON payload and hands it to generateHash. generateHash stamps the current
 * UTC time and sends "payload|date|" to OtpAssistState.callback, which answers through
 * onHashGenerated. All state lives on this shared object, and the timer is also cleared by
 * TxnStatusResponseHandler, so only the first of them to find it non-null reports an error or
 * result.
 */
package com.payu.otpassist.apis

import android.os.Handler
import android.os.Looper
import com.payu.otpassist.OtpAssistState
import com.payu.otpassist.listeners.OtpAssistListener
import com.payu.otpassist.listeners.PayUHashGenerationListener
import com.payu.otpassist.viewmodel.OtpAssistViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.StringTokenizer
import java.util.TimeZone
import java.util.Timer

object CheckTxnStatusApi : OtpAssistListener, PayUHashGenerationListener {

    private const val TXN_STATUS_HASH = "check_secure_txn_status"

    var viewModel: OtpAssistViewModel? = null
    var txnJsonPayload: String? = null
    var generatedHash: String? = null
    var timer: Timer? = Timer()
    var requestDate: String? = null
    var maxAttempts: Int = 0
    var attemptCount: Int = 0
    var merchantKey: String? = null


    fun requestTransactionStatus() {
        val postData = OtpAssistState.config?.postData ?: ""
        val parameters = HashMap<String, String>()
        val tokenizer = StringTokenizer(postData, "&")
        // StringTokenizer skips empty tokens. Each pair is split on "=", a pair with no "=" maps
        // to "", and a repeated name keeps its last value; "key=abc&txnid=T1&flag" gives key→abc,
        // txnid→T1, flag→"".
        while (tokenizer.hasMoreTokens()) {
            val tokens =
                tokenizer.nextToken().split("=").toTypedArray()
            if (tokens.isNotEmpty()) {
                parameters[tokens[0]] = if (tokens.size > 1) tokens[1] else ""
            }
        }

        merchantKey =
            if (parameters.containsKey("key")) parameters["key"].toString() else ""
        val txnId =
            if (parameters.containsKey("txnid")) parameters["txnid"].toString() else ""



        // For txnid "T1" this yields {"txnId":["T1"]}; a missing txnid gives an empty string in
        // the array.
        txnJsonPayload = "{\"txnId\":[\"" + txnId + "\"]}"
        generateHash(txnJsonPayload)
    }

    fun reportError(
        code: Int,
        reason: String?,
    ) {
        OtpAssistState.callback?.onError(code.toString(), reason)
    }

    fun handleError(
        code: Int,
        message: String?,
    ) {
        viewModel?.postResponseToHost("")
        // The first call cancels and clears the shared timer and posts the error on the main
        // thread; later calls still post an empty response and log, but report nothing.
        if (timer != null) {
            timer?.cancel()
            timer = null
            Handler(Looper.getMainLooper()).post { reportError(code, message) }
        }
        viewModel?.logAnalyticsEvent("otp_assist_event", "error")
    }

    fun generateHash(payload: String?) {
        var payload = payload
        payload = payload ?: ""
        val hashData = HashMap<String, String>()
        val date: Date = Date()
        val timeZone = TimeZone.getTimeZone("UTC")
        val calendar = Calendar.getInstance()
        calendar.timeZone = timeZone
        calendar.time = date
        // The current time is formatted in UTC. The same string goes
        // into the hash input and is kept in requestDate.
        val updatedTime = calendar.time
        // The formatter uses an English locale and the UTC time zone.
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        dateFormat.timeZone = timeZone
        requestDate = dateFormat.format(updatedTime)
        // The same date string is kept in requestDate, so a request sent later can carry exactly
        // the value that was hashed.
        val hashString = payload + "|" + requestDate + "|"
        hashData["hashString"] = hashString
        hashData["hashName"] = TXN_STATUS_HASH

        // With no callback set, nothing is hashed and onHashGenerated never runs.
        OtpAssistState.callback?.generateHash(hashData, this)
    }

    override fun onHashGenerated(hashMap: HashMap<Any?, Any?>) {
        // The hash is looked up under the same name sent as hashName; a null or empty value
        // becomes error 1001.
        val hash = hashMap[TXN_STATUS_HASH] as String?
        if (hash != null && hash.isNotEmpty()) {
            generatedHash = hash
        } else {
            handleError(1001, "Hash is null or empty, please verify.")
        }
    }
}
