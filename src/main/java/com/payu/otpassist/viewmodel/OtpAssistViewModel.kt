/*
 * Drives an OTP-based card payment and publishes each step to the UI through MutableLiveData
 * fields. startPayment posts the checkout data. onPayUAsyncTaskResponse then takes every network
 * reply, keyed by request type, and picks a branch: the SDK-less flow, a secure web view polled by
 * CheckTxnStatusApi, native OTP entry with resend and auto-read timers, or a web fallback through
 * proceedWebFlow. Native OTPs go out through submitOtp and come back into parseSubmitOtpResponse.
 * The final outcome reaches the host through the listener in OtpAssistState, and resetState then
 * cancels timers and pending requests and clears that shared listener and config.
 */
package com.payu.otpassist.viewmodel

import android.Manifest
import android.animation.TimeAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.otpassist.OtpAssistFragment
import com.payu.otpassist.OtpAssistState
import com.payu.otpassist.StringResources
import com.payu.otpassist.apis.CheckTxnStatusApi
import com.payu.otpassist.apis.StatusPollTask
import com.payu.otpassist.models.InitiateData
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.otpassist.models.TransactionResponse
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.utils.Constants
import com.payu.otpassist.utils.OtpAssistUtils
import com.payu.otpassist.utils.ResponseParser
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.StringTokenizer
import java.util.Timer
import kotlin.math.min

/**
 * Receives network callbacks as a PayUAsyncTaskResponse and animation frames as a
 * TimeAnimator.TimeListener, so the same instance is passed to networkHandler.executeApi and,
 * going by onTimeUpdate, registered on an animator.
 */
class OtpAssistViewModel(application: Application, val analytics: PayUAnalytics) :
    AndroidViewModel(application), PayUAsyncTaskResponse, TimeAnimator.TimeListener {

    // ================================
    // LiveData
    // ================================
    val errorMessageLiveData = MutableLiveData<String?>()
    val issuerUrlLiveData = MutableLiveData<String?>()
    val issuerPostDataLiveData = MutableLiveData<String?>()
    val progressMessageLiveData = MutableLiveData<String?>()
    val nativeFlowDataLiveData = MutableLiveData<String?>()
    val loadingLiveData = MutableLiveData<Boolean?>()
    val failureMessageLiveData = MutableLiveData<String?>()
    val pendingStatusLiveData = MutableLiveData<String?>()
    val processingStateLiveData = MutableLiveData<Boolean?>()
    val otpInputEnabledLiveData = MutableLiveData<Boolean?>()
    val messageLiveData = MutableLiveData<String?>()
    val statusTextLiveData = MutableLiveData<String?>()
    val acsTemplateLiveData = MutableLiveData<String?>()
    val loadingMessageLiveData = MutableLiveData<String?>()
    val showProgressLiveData = MutableLiveData<Boolean?>()
    val finishedLiveData = MutableLiveData<Boolean?>()
    val cancelledLiveData = MutableLiveData<Boolean?>()
    val timerExpiredLiveData = MutableLiveData<Boolean?>()
    val statusMessageLiveData = MutableLiveData<String?>()
    val uiEventLiveData = MutableLiveData<String?>()
    val timerProgressLiveData = MutableLiveData<Int?>()
    val timerFinishedLiveData = MutableLiveData<Boolean?>()
    val retryLiveData = MutableLiveData<Boolean?>()
    val resultLiveData = MutableLiveData<String?>()
    val secureWebViewLiveData = MutableLiveData<String?>()
    val submitEnabledLiveData = MutableLiveData<Boolean?>()
    val otpSubmittedLiveData = MutableLiveData<Boolean?>()
    val resendEnabledLiveData = MutableLiveData<Boolean?>()
    val paymentResultLiveData = MutableLiveData<String?>()
    val cancelLiveData = MutableLiveData<Boolean?>()
    val acsFlowStartedLiveData = MutableLiveData<Boolean?>()
    val resendLiveData = MutableLiveData<Boolean?>()
    val otpHintLiveData = MutableLiveData<String?>()
    val otpLengthLiveData = MutableLiveData<Int?>()
    val sdkLessResponseLiveData = MutableLiveData<InitiateData?>()

    // ================================
    // Timers
    // ================================
    var statusTimer: CountDownTimer? = null
    /**
     * Started by submitOtp and cancelled once the submit_otp response has been handled.
     */
    var submitTimer: CountDownTimer? = null
    var timeoutTimer: CountDownTimer? = null
    var resendTimer: CountDownTimer? = null

    // ================================
    // State Variables
    // ================================
    var animationProgress = 0
    /**
     * Exposed as a plain Java field, next to the getApplication() accessor that AndroidViewModel
     * already provides.
     */
    @JvmField
    val application: Application = application
    /**
     * Added to animationProgress on each animator frame, so a run from 0 to maxProgress takes
     * 10000 / 25 = 400 frames.
     */
    val timerStep = 25
    val maxProgress = 10_000
    /**
     * Three minutes, passed as the duration of the AutoReadTimer started when the native OTP flow
     * begins.
     */
    val otpTimeoutMillis = 180_000
    var paymentInitiated = false
    var submitInProgress = false
    /**
     * Overwritten with the count returned by each resend_otp response.
     */
    var resendAttempts = 1
    val networkHandler = PayUNetworkHandler()

    /**
     * Taken from the txnid field of the post data in startPayment and attached to every analytics
     * event.
     */
    var txnId: String? = null
    var merchantKey: String? = null
    /**
     * Set by submitOtp so the submit_otp response can log whether the OTP was typed or filled in
     * automatically.
     */
    var isManualSubmit = true
    /**
     * Appended as a suffix to every analytics value once it is non-empty, so it has to be set
     * before the events it should tag are logged.
     */
    var flowType = ""
    var referenceId: String? = null
    var submitUrl: String? = null
    var acsUrl = ""
    /**
     * Keeps the caller's original post data, without the parameters startPayment appends, so a
     * retry can resend it unchanged.
     */
    var otpPostData: String? = ""
    var responseData = ""
    /**
     * Lets a gateway timeout on the initiate call be retried only while this is zero; the retry
     * increments it first.
     */
    var initiateRetryCount = 0
    var transactionResponse: TransactionResponse? = null
    var lastRequestCode = -1
    val chromePackage = "com.android.chrome"

    var customTabsClient: androidx.browser.customtabs.c? = null
    var customTabsSession: androidx.browser.customtabs.f? = null
    var customTabOpened = false

    /**
     * When non-null, the activity that relaunchHostWithResponse restarts with the final response.
     */
    var hostActivity: Activity? = null

    val otpReceiverCallback = OtpReceiverCallback(this)

    /**
     * Stops every timer and the shared network handler, then detaches the listener and config from
     * OtpAssistState. After this, listener callbacks and config checks do nothing, so callers
     * invoke listener methods and vibrateOnSuccess before calling it.
     */
    fun resetState() {
        timeoutTimer?.cancel()
        statusTimer?.cancel()
        resendTimer?.cancel()
        submitTimer?.cancel()

        timeoutTimer = null
        statusTimer = null
        resendTimer = null
        submitTimer = null

        // Loading is switched back on, not off, as part of the reset.
        loadingLiveData.value = true
        // Cancels only the field's handler, not the separate handler that cancelTransaction
        // creates.
        networkHandler.cancel()

        OtpAssistState.listener = null
        OtpAssistState.config = null
    }

    /**
     * Used when the config asks for a secure web view: pulls the form target out of the ACS
     * template, fires one status check and then polls for status on a fixed schedule.
     */
    fun processSecureWebViewTemplate(response: TransactionResponse?) {
        showProgressLiveData.value = true

        val rawTemplate = response?.paymentInfo?.acsTemplate ?: ""
        val formattedTemplate = OtpAssistUtils.formatAcsTemplate(rawTemplate)

        // Takes the first action attribute: for a template containing <form action="X"
        // method="post">, parts[1] starts with X", and cutting at the next quote leaves X.
        val parts = formattedTemplate?.split("action=\"") ?: emptyList()
        acsUrl = if (parts.size > 1) parts[1].split("\"")[0] else ""

        // Polling starts only for a valid URL; otherwise the listener gets error 1004 and no timer
        // is created.
        if (URLUtil.isValidUrl(acsUrl)) {
            CheckTxnStatusApi.requestTransactionStatus()
            acsFlowStartedLiveData.value = true

            // The first poll runs 10 seconds after the immediate check above, then every 10
            // seconds. The timer is stored on CheckTxnStatusApi rather than on this view model.
            CheckTxnStatusApi.timer = Timer().apply {
                scheduleAtFixedRate(StatusPollTask(), 10_000, 10_000)
            }

        } else {
            val listener = OtpAssistState.listener
            listener?.onError("1004", "Acs Template url is null or empty, please verify.")
        }
    }

    /**
     * Hops to the main looper, so callers on any thread can hand over the final response before
     * the host activity is relaunched.
     */
    fun postResponseToHost(response: String) {
        Handler(Looper.getMainLooper()).post {
            relaunchHostWithResponse(this, response)
        }
    }

    /**
     * Builds one JSON analytics record and passes it to analytics.log. If flowType is
     * "secure_webview_flow", a value of "success" is sent as "success_secure_webview_flow". The
     * value is URL-encoded, so spaces become "+".
     */
    fun logAnalyticsEvent(eventName: String, eventValue: String) {
        val value =  if (!TextUtils.isEmpty(flowType)) "${eventValue}_$flowType" else eventValue
        val context = application

        // If building the object throws, the record falls back to "{}" instead of letting the
        // exception escape.
        val analyticsJson = try {
            JSONObject().apply {
                put("txnid", txnId)
                put("merchant_key", merchantKey)
                put(Constants.EVENT_KEY, eventName)

                put(Constants.VALUE, URLEncoder.encode(value, "UTF-8"))
                put("package_name", context.packageName)

                put(
                    Constants.TIMESTAMP, try {
                        // Formats with the device's default locale and time zone.
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                            Date(System.currentTimeMillis())
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                )

                // Stays empty when the package lookup fails, so the record is still sent.
                var versionName: String? = ""
                try {
                    versionName =
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
                put(Constants.VERSION_CODE, versionName)
            }.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "{}"
        }

        analytics.log(analyticsJson)
    }

    fun logApiRequest(url: String?, body: String?, method: String?) {
        // Request bodies carry OTPs and card data, so only their presence is logged
        logAnalyticsEvent(
            "api", "Request URL: $url Request Body: ${body?.let { "[hidden]" }} Request Method: $method"
        )
    }


    /**
     * Only acts when the network is up and a submit URL came from the initiate response; with an
     * empty submitUrl nothing is sent and no message is shown.
     */
    fun submitOtp(otp: String, manual: Boolean) {
        isManualSubmit = manual

        if (OtpAssistUtils.isNetworkAvailable(application)) {

            val url = submitUrl
            if (url?.isNotEmpty() == true) {
                submitInProgress = true

                // The timer starts before the request is sent, and the submit_otp branch of
                // onPayUAsyncTaskResponse cancels it.
                submitTimer = SubmitTimer(this).start()

                progressMessageLiveData.value =
                    application.getString(StringResources.payu_confirming_your_payment)

                // Form-encoded body, for example "referenceId=R1&otp=123456", posted to the submit
                // URL. The reply is dispatched by its "submit_otp" type.
                val postData = "referenceId=$referenceId&otp=$otp"

                val networkData = PayUNetworkData()
                networkData.request = postData
                networkData.url = url
                networkData.type = "submit_otp"

                logApiRequest(networkData.url, networkData.request, networkData.requestType)
                networkHandler.executeApi(networkData, this)
            }
        } else {
            messageLiveData.value = application.getString(StringResources.payu_otp_no_network)
        }
    }

    /**
     * Notifies the server and then tears down local state without waiting for the reply. The
     * listener gets error 1004 only when the caller asks for it, and gets error 1001 when offline.
     */
    fun cancelTransaction(cancelRequested: Boolean) {
        if (OtpAssistUtils.isNetworkAvailable(application)) {
            if (!referenceId.isNullOrEmpty()) {
                if (OtpAssistState.config?.paymentUrl != null) {
                    // A separate handler whose request resetState below does not cancel, because
                    // resetState only cancels the field.
                    val networkHandler = PayUNetworkHandler()
                    val data = PayUNetworkData()
                    // Joins the configured payment URL, the reference id and "/paytxn", so the
                    // base URL needs its own trailing slash for a well-formed path.
                    data.url =  OtpAssistState.config?.paymentUrl.toString() + referenceId + "/" + "paytxn"
                    // onPayUAsyncTaskResponse has no "paytxn" branch, so this reply is only logged
                    // as an analytics event.
                    data.type = "paytxn"
                    data.cookiesList = OtpAssistUtils.getCookies(application, OtpAssistState.config?.paymentUrl)

                    logApiRequest(data.url, data.request, data.requestType)
                    networkHandler.executeApi(data, this)
                }
            }
            if (cancelRequested) {
                reportError("1004", "User cancelled it, please verify with your server.", "cancelTransactionPayTxn")
            }
            resetState()
        } else {
            reportError("1001", "No Internet", "cancelTransactionPayTxn")
            resetState()
        }
    }

    /**
     * Fallback when native OTP entry is not possible. An issuer URL takes priority, then an ACS
     * template. The host listener decides through shouldHandleFallback whether the UI should
     * continue; false or a missing listener resets everything. If neither the URL nor the template
     * is present, the method changes nothing.
     */
    fun proceedWebFlow() {
        val response = transactionResponse
        val issuerUrl = response?.paymentInfo?.issuerUrl

        if (!issuerUrl.isNullOrEmpty()) {
            showProgressLiveData.value = true

            // Builds a form body with the three-domain-secure field names MD, PaReq and TermUrl,
            // joining the raw values without URL encoding.
            val issuerData = "MD=" + response?.paymentInfo?.issuerData?.md + "&" +
                    "PaReq=" + response?.paymentInfo?.issuerData?.paReq + "&" +
                    "TermUrl=" + response?.paymentInfo?.issuerData?.termUrl

            flowType = Constants.WEB_FLOW_THROUGH_ISSUER_URL
            logAnalyticsEvent(
                "otp_assist_event", Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ISSUER_URL
            )

            val request = PayUAcsRequest()
            request.issuerUrl = issuerUrl
            request.issuerPostData = issuerData

            // The answer is Boolean?, so a null listener is handled the same way as the host
            // declining.
            val sdkDecision = OtpAssistState.listener?.shouldHandleFallback(request)

            if (sdkDecision != null) {
                logAnalyticsEvent("otp_assist_event", Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + sdkDecision)

                if (sdkDecision) {
                    // Post data is set before the URL, so by the time the URL value changes, the
                    // post data value is already current.
                    issuerPostDataLiveData.value = issuerData
                    issuerUrlLiveData.value = issuerUrl

                    // Replaces referenceId only with a non-empty value, so an earlier reference
                    // survives a response that lacks one.
                    val acsReference = response?.acsInfo?.referenceId
                    if (!acsReference.isNullOrEmpty()) {
                        referenceId = response?.acsInfo?.referenceId
                    }
                } else {
                    resetState()
                }
            } else {
                resetState()
            }

        } else {
            val acsTemplate = response?.paymentInfo?.acsTemplate

            if (!acsTemplate.isNullOrEmpty()) {
                flowType = Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE

                logAnalyticsEvent(
                    "otp_assist_event", Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE
                )

                showProgressLiveData.value = true

                val formattedTemplate = OtpAssistUtils.formatAcsTemplate(acsTemplate)

                val request = PayUAcsRequest()
                request.acsTemplate = formattedTemplate
                // The template path forwards the merchant's original post data, not issuer form
                // fields.
                request.issuerPostData = otpPostData

                val sdkDecision = OtpAssistState.listener?.shouldHandleFallback(request)
                if (sdkDecision != null) {

                    logAnalyticsEvent(
                        "otp_assist_event",
                        Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + sdkDecision
                    )

                    if (sdkDecision) {
                        acsTemplateLiveData.value = formattedTemplate
                        val acsReference = response?.acsInfo?.referenceId
                        if (!acsReference.isNullOrEmpty()) {
                            referenceId = response?.acsInfo?.referenceId
                        }
                    } else {
                        resetState()
                    }
                } else {
                    resetState()
                }
            }
        }
    }


    /**
     * Interprets the submit_otp reply. "failed" with attempts left keeps the user on the OTP
     * screen and shows the server message. For example, attempts = 2 shows resultData.message,
     * while attempts = 0 or missing reports failure and resets. A status other than failed or
     * success does nothing.
     */
    fun parseSubmitOtpResponse(response: String) {
        try {
            val responseWrapper = ResponseParser.parseResponseWrapper(response)
            val resultData = responseWrapper.resultData
            val statusInfo = resultData?.statusInfo

            if (statusInfo != null && !statusInfo.status.isNullOrEmpty()) {

                when {

                    statusInfo.status?.lowercase(Locale.ROOT) == "failed" -> {
                        // OTP entry is reopened for a new try: resend becomes available and submit
                        // is disabled until new input arrives.
                        otpSubmittedLiveData.value = false
                        resendEnabledLiveData.value = true
                        submitEnabledLiveData.value = false

                        updateStatus(application.getString(StringResources.payu_submit_otp))

                        val attempts = statusInfo.attempts

                        if (attempts != null && attempts > 0) {
                            val message = resultData?.message
                            if (!message.isNullOrEmpty()) {
                                failureMessageLiveData.value = message
                            }
                        } else {
                            logAnalyticsEvent("trxn_status_otp_assist_sdk", "failure")

                            val listener = OtpAssistState.listener
                            listener?.onPaymentFailure(null, response)
                            resetState()
                        }
                    }

                    // Unlike "failed", the success status is matched case-sensitively
                    statusInfo.status == "success" -> {
                        logAnalyticsEvent("trxn_status_otp_assist_sdk", "success")

                        val listener = OtpAssistState.listener
                        // The listener is called before vibrateOnSuccess and resetState, because
                        // resetState clears both the listener and the config that vibration reads.
                        listener?.onPaymentSuccess(null, response)
                        vibrateOnSuccess()
                        resetState()
                    }
                }
            }
        } catch (e: JSONException) {
            // Catches JSON errors thrown while parsing inside this method, so the caller's own
            // catch is only reached by exceptions raised outside it.
            reportError("1000", "Something went wong.", "handleSubmitOtpResponse")
        }
    }

    /**
     * Logs the error as "code|source", for example "1001|startPayment", then forwards only the
     * code and message to the listener, if there is one.
     */
    fun reportError(code: String, message: String, source: String) {
        logAnalyticsEvent("otp_assist_event", "$code|$source")

        val listener = OtpAssistState.listener
        listener?.onError(code, message)
    }

    /**
     * Vibrates for 500 ms only when the config enables it and the VIBRATE permission is granted.
     * API 26 and later use VibrationEffect; older versions use the deprecated duration overload.
     */
    fun vibrateOnSuccess() {
        val config = OtpAssistState.config
        if (config?.shouldVibrateAfterPaymentSuccess == true) {
            val permission = Manifest.permission.VIBRATE
            val hasPermission = ContextCompat.checkSelfPermission(application, permission)

            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                val vibrator = application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator?.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator?.vibrate(500)
                }
            }
        }
    }

    /**
     * Posts the checkout data to the configured payment URL and tags the reply as
     * "initiate_payment_response". It returns right after dispatch; any path that does not
     * dispatch falls through to the error at the end.
     */
    fun startPayment(postData: String?) {

        if (OtpAssistUtils.isNetworkAvailable(application)) {

            if (OtpAssistState.config?.paymentUrl != null) {
                paymentInitiated = true
                otpPostData = postData

                val postParams: MutableMap<String, String> = HashMap()
                var sdkPlatform = ""
                // Splits "key=k1&txnid=t1&flag" into {key=k1, txnid=t1, flag=""}. StringTokenizer
                // skips empty tokens, so "a=1&&b=2" yields only the two pairs.
                if (postData != null) {
                    val tokenizer = StringTokenizer(postData, "&")
                    while (tokenizer.hasMoreTokens()) {
                        val parts = tokenizer.nextToken().split("=").toTypedArray()
                        if (parts.isNotEmpty()) {
                            postParams[parts[0]] = if (parts.size > 1) parts[1] else ""
                        }
                    }
                }

                // The merchant key and txnid are stored only when both are present, so analytics
                // and stored transaction details stay paired.
                if (postParams.containsKey("key") && postParams.containsKey("txnid")) {
                    merchantKey = postParams["key"].toString()
                    txnId = postParams["txnid"].toString()

                    OtpAssistUtils.storeTxnDetails(
                        postParams["key"].toString(),
                        application,
                        postParams["txnid"].toString()
                    )
                }

                // Built from the unmodified postData, so a retry started from otpPostData does not
                // append these parameters twice.
                var updatedPostData = "$postData&txn_s2s_flow=4"

                if (OtpAssistState.config?.shouldShowSecureWebView == true) {
                    flowType = "secure_webview_flow"
                    updatedPostData += "&additional_param={\"seamless_sdk\":\"0\"}"
                }

                progressMessageLiveData.value =
                    application.getString(StringResources.payu_processing_your_payment)

                val networkData = PayUNetworkData()

                val dataMap = HashMap<String, String>()
                // The string is parsed again because the appended parameters must also go into the
                // map that becomes the request body.
                val postDataTokenizer = StringTokenizer(updatedPostData, "&")
                while (postDataTokenizer.hasMoreTokens()) {
                    val token = postDataTokenizer.nextToken()
                    val pair = token.split("=").toTypedArray()

                    if (pair.isNotEmpty()) {
                        dataMap[pair[0]] = if (pair.size > 1) pair[1] else ""
                    }
                }

                // A caller-supplied sdk_platform value is expected to be a JSON array string; the
                // entry for this SDK is appended to it.
                if (dataMap.containsKey("sdk_platform")) {
                    sdkPlatform = dataMap["sdk_platform"].toString()
                }
                networkData.request = try {
                    val sdkArray = if (!TextUtils.isEmpty(sdkPlatform)) {
                        JSONArray(sdkPlatform)
                    } else {
                        JSONArray()
                    }
                    val sdkObj = JSONObject()
                    sdkObj.put("platform", "android")
                    sdkObj.put("name", "otp_assist")
                    sdkObj.put("version", "1.6.2")
                    sdkArray.put(sdkObj)

                    dataMap["sdk_platform"] = sdkArray.toString()
                    ResponseParser.buildRequestBody(dataMap)
                } catch (e: JSONException) {
                    ResponseParser.buildRequestBody(dataMap)
                }

                networkData.type = "initiate_payment_response"
                networkData.url = OtpAssistState.config?.paymentUrl.toString()

                logApiRequest(networkData.url, networkData.request, networkData.requestType)
                networkHandler.executeApi(networkData, this)

                // Gives the status polling in CheckTxnStatusApi a reference to this instance for
                // later status checks.
                CheckTxnStatusApi.viewModel = this
                return
            }
        }
        // Reached when the network is unavailable or no payment URL is configured; both cases
        // report code 1001.
        reportError("1001", "No Internet", "startPayment")
    }

    fun updateStatus(text: String) {
        statusTextLiveData.value = text
    }

    /**
     * Single entry point for every network reply, routed by the type string set on
     * PayUNetworkData. A responseCode of 0 is treated as a network timeout. Each raw response is
     * logged as an analytics event before routing.
     */
    override fun onPayUAsyncTaskResponse(
        networkType: String, response: String, headers: Headers, responseCode: Int
    ) {
        logAnalyticsEvent("api", "Response: $response")

        when (networkType) {


            "submit_otp" -> {
                // Cleared first so a submit can be tried again whichever branch runs below.
                submitInProgress = false

                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkSubmitOtpResponse")
                    resetState()
                } else {
                    // A response that is not JSON is treated as a gateway timeout
                    val isGatewayTimeout = try {
                        val errorObj = JSONObject(response)
                        errorObj.has("Gateway timeout, please verify with your server.")
                    } catch (e: JSONException) {
                        true
                    }

                    if (isGatewayTimeout) {
                        reportError("1003", "Gateway timeout, please verify with your server.", "checkSubmitOtpResponse")
                        resetState()
                    } else {
                        try {
                            if (isManualSubmit) {
                                logAnalyticsEvent("otp_assist_event", Constants.OTP_SUBMIT_MANUALLY)
                            } else {
                                logAnalyticsEvent("otp_assist_event", Constants.OTP_SUBMIT_AUTO)
                            }
                            parseSubmitOtpResponse(response)
                        } catch (e: JSONException) {
                            reportError("1000", "Something went wong.", "checkSubmitOtpResponse")
                        }
                    }
                }

                submitInProgress = false
                submitTimer?.cancel()
            }

            "initiate_payment_response" -> {
                // Cleared as soon as any initiate reply arrives, including timeouts.
                paymentInitiated = false

                // Network timeout
                if (responseCode == 0) {
                    reportError("1002", "Network timeout, please verify with your server.", "checkInitiateResponse")
                    resetState()
                } else {
                    // A response that is not JSON is treated as a gateway timeout
                    val isGatewayTimeout = try {
                        val errorObj = JSONObject(response)
                        errorObj.has("Gateway timeout, please verify with your server.")
                    } catch (e: JSONException) {
                        true
                    }

                    if (isGatewayTimeout) {
                        // The first gateway timeout silently resends the stored post data; the
                        // second reports 1003 and resets. If otpPostData is empty, the first
                        // timeout just ends without a retry or an error.
                        if (initiateRetryCount == 0) {
                            initiateRetryCount++
                            otpPostData?.takeIf { it.isNotEmpty() }?.let { startPayment(it) }
                        } else {
                            reportError("1003", "Gateway timeout, please verify with your server.", "checkInitiateResponse")
                            resetState()
                        }
                    } else {
                        try {
                            val listener = OtpAssistState.listener
                            // The listener gets the raw response before parsing, so it sees it
                            // even when parsing then throws.
                            listener?.onPaymentInitiate(response)
                            transactionResponse = ResponseParser.parseTransactionResponse(response)

                            val txnResponse = transactionResponse
                            val config = OtpAssistState.config

                            // The SDK-less branch runs first and skips the literal string "null"
                            // as well as empty payloads. Next comes the secure web view, and only
                            // then the ACS plus 3DS native path.
                            if (config?.isSdkLessFlow == true && !transactionResponse?.initiateData?.payload.isNullOrEmpty() && transactionResponse?.initiateData?.payload != "null") {
                                CheckTxnStatusApi.requestTransactionStatus()
                                sdkLessResponseLiveData.value = transactionResponse?.initiateData
                            } else if (OtpAssistState.config?.shouldShowSecureWebView == true) {
                                processSecureWebViewTemplate(transactionResponse)
                                referenceId = transactionResponse?.acsInfo?.referenceId
                            } else if (txnResponse?.acsInfo != null && txnResponse.threeDsInfo != null) {

                                // An ACS result of success, in any case, finishes the payment
                                // without asking for an OTP.
                                if ("success".equals(txnResponse.acsInfo?.resultStatus, ignoreCase = true)) {
                                    OtpAssistState.listener?.onPaymentSuccess(null, response)
                                    vibrateOnSuccess()
                                    resetState()
                                } else {
                                    val enrollmentStatus = txnResponse.acsInfo?.enrollmentStatus

                                    // These enrollment values are compared case-sensitively; any
                                    // other value, including null, is reported as a payment
                                    // failure.
                                    if (enrollmentStatus == "Enrolled" || enrollmentStatus == "pending") {
                                        val threeDsInfo = txnResponse.threeDsInfo

                                        if (threeDsInfo?.statusTitle != null && threeDsInfo.statusDetail != null) {
                                            statusMessageLiveData.value = "${threeDsInfo.statusTitle} ${threeDsInfo.statusDetail}"
                                        }

                                        // Native entry needs either 3DS marked as enabled or a
                                        // submit URL; when neither holds, proceedWebFlow takes
                                        // over.
                                        if (threeDsInfo?.enabled == true ||
                                            !txnResponse.paymentInfo?.submitUrl.isNullOrEmpty()
                                        ) {

                                            flowType = Constants.NATIVE_FLOW
                                            logAnalyticsEvent("otp_assist_event", Constants.PAYMENT_OPTION + "_" + Constants.NATIVE_FLOW)

                                            nativeFlowDataLiveData.value = response
                                            // Input stays disabled while the OTP is read
                                            // automatically, and a new resend timer and a
                                            // 180-second auto-read timer are started.
                                            otpInputEnabledLiveData.value = false

                                            resendTimer = ResendTimer(this).start()

                                            updateStatus(application.getString(StringResources.payu_auto_reading_otp))

                                            // Saved for submitOtp, which reads both values when
                                            // the OTP is sent.
                                            submitUrl = txnResponse.paymentInfo?.submitUrl
                                            referenceId = txnResponse.acsInfo?.referenceId
                                            timeoutTimer = AutoReadTimer(this, otpTimeoutMillis.toLong()).start()

                                        } else {
                                            proceedWebFlow()
                                        }
                                    } else {
                                        OtpAssistState.listener?.onPaymentFailure(null, response)
                                        resetState()
                                    }
                                }
                            } else {
                                errorMessageLiveData.value = "Something went wrong , please verify with your server."
                                resetState()
                            }

                        } catch (e: JSONException) {
                            errorMessageLiveData.value = "Something went wrong , please verify with your server."
                            resetState()
                        }
                    }
                }
            }

            "resend_otp" -> {
                logAnalyticsEvent("otp_assist_event", Constants.OTP_RESEND)

                try {
                    // A resend reply updates the remaining attempt count and, when that count is
                    // zero or more, restarts the resend countdown and tells the user a new OTP was
                    // sent.
                    val resendResponse = ResponseParser.parseResendResponse(response)
                    val resendAttemptsValue = resendResponse.resendData?.resendDetail?.resendAttempts

                    if (resendAttemptsValue != null) {
                        resendAttempts = resendAttemptsValue
                        // Input is disabled even when the count is negative; only then are the
                        // timer and the message skipped.
                        otpInputEnabledLiveData.value = false

                        if (resendAttempts >= 0) {
                            otpInputEnabledLiveData.value = false
                            resendTimer = ResendTimer(this).start()
                            messageLiveData.value = "Otp sent successfully!"
                        }
                    }
                } catch (e: JSONException) {
                    reportError("1000", "Something went wong.", "handleResendOtpResponse")
                }
            }
        }
    }

    /**
     * Publishes the current progress and then advances it, so the first frame reports 0. Once
     * maxProgress is reached, timerFinishedLiveData is set to true on every later frame for as
     * long as the animator keeps calling.
     */
    override fun onTimeUpdate(timeAnimator: TimeAnimator, totalTime: Long, deltaTime: Long) {
        timerProgressLiveData.setValue(animationProgress)

        if (animationProgress >= maxProgress) {
            timerFinishedLiveData.setValue(true)
        } else {
            // Clamping keeps the value at exactly 10000 even if the step does not divide the range
            // evenly.
            animationProgress = min(maxProgress, animationProgress + timerStep)
        }
    }

    companion object {
        /**
         * Stores the response and restarts the host activity's own class. With CLEAR_TOP and
         * SINGLE_TOP, a running instance receives the intent instead of having a copy stacked on
         * top. With no host activity, only responseData changes.
         */
        fun relaunchHostWithResponse(viewModel: OtpAssistViewModel, response: String) {

            viewModel.responseData = response

            viewModel.hostActivity?.let { activity ->

                val intent = Intent(activity, activity.javaClass).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    putExtra("response", response)
                }
                viewModel.hostActivity?.startActivity(intent)
            }
        }

        /**
         * Opens the given URL in the package set by setPackage. The launch is skipped when nothing
         * resolves the intent, so there is no ActivityNotFoundException, and the result returns to
         * the fragment under request code 102.
         */
        fun launchPhonePe(url: String?, activity: OtpAssistFragment) {
            val intent = Intent().apply {
                setPackage("com.phonepe.app")
                action = Intent.ACTION_VIEW
                // With a null or empty URL the intent carries no data and only names the package
                // and the view action.
                if (!url.isNullOrEmpty())
                    data = Uri.parse(url)
            }

            if (activity.requireActivity().packageManager != null && intent.resolveActivity(
                    activity.requireActivity().packageManager
                ) != null
            ) {
                activity.startActivityForResult(intent, 102)
            }
        }

    }
}
