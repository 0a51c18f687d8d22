/*
 * Runs a PayU payment in two stages: the pay button asks the app server for an order, and only a
 * successful reply opens the PayU CheckoutPro screen. Payer details come from the intent extras,
 * and the merchant key and salt come from the session. The server reply arrives in onResult, which
 * stores the returned order id in transactionId before startPayment builds the payment params from
 * it. Hash requests from CheckoutPro are answered locally with the merchant salt. Every payment
 * outcome shows a non-cancelable dialog whose dismiss button finishes the activity.
 */
package com.fenmemex.payu

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenmemex.appsession.AppSession
import com.fenmemex.config.ApiConfig
import com.fenmemex.DrawableRes
import com.fenmemex.LayoutRes
import com.fenmemex.MipmapRes
import com.fenmemex.StringResourceIds
import com.fenmemex.ViewIds
import com.fenmemex.listener.ActionListener2
import com.fenmemex.listener.ResponseListener
import com.fenmemex.popupdialoglib.DialogType
import com.fenmemex.popupdialoglib.PopupDialog
import com.fenmemex.popupdialoglib.listener.PopupDialogListener
import com.fenmemex.usingupi.UpiRequestManager
import com.fenmemex.usingupi.activity.UsingUPIActivity
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.PayUCheckoutPro
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import org.json.JSONObject

/**
 * The activity is its own ResponseListener, so the order-request reply comes back to onResult
 * below.
 */
class PayuMActivity : AppCompatActivity() , ResponseListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var nameView: TextView
    lateinit var userNameView: TextView
    lateinit var amountText: TextView
    lateinit var payNowButton: Button

    /**
     * Set only in startPayment and rebuilt on each accepted start, so it always reflects the
     * current transactionId.
     */
    var paymentParams: PayUPaymentParams? = null

    lateinit var session: AppSession
    lateinit var resultListener: ResponseListener
    private lateinit var context: Context
    /**
     * Taken from ApiConfig.secondaryListener and may be null, which is why every call to it uses
     * ?.
     */
    var callbackListener: ActionListener2? = null

    /**
     * These fields start with defaults and are replaced in onCreate from the extras; a missing
     * extra keeps the default shown here.
     */
    var amount: String = "0"
    var firstName: String = "Abc"
    var phone: String = "1234567890"
    var email: String = "demo@abc.com"
    var productInfo: String = "Load Wallet"
    var extraInfo: String = "0"
    var successUrl: String = ""
    var failureUrl: String = ""
    /**
     * Both the key and the salt are overwritten from the session in onCreate, and every HashUtil
     * digest in this class uses them.
     */
    var merchantKey: String = "0"
    var merchantSalt: String = "0"
    /**
     * Holds "0" until an ORDERID reply replaces it with the server's "orderid", or with "" if that
     * field is absent.
     */
    var transactionId: String = "0"
    val sampleCode: String = "123"

    private val tag  = PayuMActivity::class.java.simpleName

    /**
     * Sent to the server as the type query parameter when the order is requested.
     */
    var flowType = "main"

    /**
     * Shown by sendOrderRequest and dismissed at the start of onResult, whatever the reply is.
     */
    var progressDialog: PopupDialog? = null
    val placeholder: String = ""

    /**
     * Elapsed-realtime milliseconds of the last start that passed the one-second check in
     * startPayment.
     */
    var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(LayoutRes.activity_payu)
        AppSession(this).setupWindow(window, window.decorView)
        context = this
        resultListener = this
        callbackListener = ApiConfig.secondaryListener
        // This session instance comes from the application context and is separate from the one
        // used to set up the window above.
        session = AppSession(applicationContext)

        // get key details
        merchantKey = session.getPayuMerchantKey()
        merchantSalt = session.getPayuMerchantSalt()

        coordinatorLayout = findViewById(ViewIds.coordinator)
        val toolbar: Toolbar = findViewById(ViewIds.toolbar)
        toolbar.title = session.getAppTitle()
        toolbar.setNavigationIcon(DrawableRes.ic_arrow)
        toolbar.setNavigationOnClickListener { finish() }

        nameView = findViewById(ViewIds.name)
        nameView.text = session.getFirstName() + " " + session.getLastName()

        userNameView = findViewById(ViewIds.user_name)
        userNameView.text = session.getUsername()

        amountText = findViewById(ViewIds.amt)
        payNowButton = findViewById(ViewIds.pay_now_button)

        // Any exception while reading extras is only printed, and fields not yet assigned keep
        // their defaults.
        try {
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                val amountExtra: String?= bundle.getString(ApiConfig.amountKey)
                val nameExtra: String?= bundle.getString(ApiConfig.nameKey)
                val mobileExtra: String?= bundle.getString(ApiConfig.mobileKey)
                val emailExtra: String?= bundle.getString(ApiConfig.emailKey)
                val tokenExtra: String?= bundle.getString(ApiConfig.apiTokenKey)
                val flowExtra: String?= bundle.getString(ApiConfig.typeKey)

                amount = if(amountExtra != null) amountExtra else "0"
                firstName = if(nameExtra != null) nameExtra else "Abc"
                phone = if(mobileExtra != null) mobileExtra else "1234567890"
                email = if(emailExtra != null) emailExtra else "demo@abc.com"
                extraInfo = if(tokenExtra != null) tokenExtra else "0"
                flowType = if(flowExtra != null) flowExtra else "main"

                // The callback URLs are set only when extras exist; without a bundle they stay
                // empty strings.
                successUrl = ApiConfig.payUSuccessCallbackUrl
                failureUrl = ApiConfig.payUFailCallbackUrl

                amountText.text = ApiConfig.rupeeSymbolPrefix + amountExtra
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The button never opens checkout directly; payment starts only after the server replies
        // ORDERID with statuscode SUCCESS.
        payNowButton.setOnClickListener {
            sendOrderRequest(flowType, amount)
        }
    }

    private fun startPayment() {
        // ignore repeated starts within one second
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        paymentParams = buildPaymentParams()
        // The !! cannot fail here, because paymentParams was assigned on the line above.
        initUiSdk(paymentParams!!)
    }

    private fun dismissProgress() {
        progressDialog?.dismiss()
    }

    fun buildPaymentParams(): PayUPaymentParams {
        // Two hashes are precomputed for the SDK's mobile commands. With key K and email E, the
        // second input is "K|payment_related_details_for_mobile_sdk|K:E|". Its K:E part matches
        // the user credential set below.
        val hash1 = HashUtil.INSTANCE.digest(merchantKey + "|" + "vas_for_mobile_sdk" + "|" + "default" + "|", merchantSalt, null)
        val hash2 = HashUtil.INSTANCE.digest(merchantKey + "|" + "payment_related_details_for_mobile_sdk" + "|" + merchantKey + ":" + email + "|", merchantSalt, null)

        // Holds fixed udf1–udf5 values plus the two hashes, each keyed by its command name.
        val params = HashMap<String, Any?>()
        params["udf1"] = "udf1"
        params["udf2"] = "udf2"
        params["udf3"] = "udf3"
        params["udf4"] = "udf4"
        params["udf5"] = "udf5"

        params["vas_for_mobile_sdk"] = hash1
        params["payment_related_details_for_mobile_sdk"] = hash2

        // This targets PayU's production environment and passes no standing-instruction params.
        return PayUPaymentParams.Builder()
            .setAmount(amount)
            .setIsProduction(true)
            .setKey(merchantKey)
            .setProductInfo(productInfo)
            .setPhone(phone)
            .setTransactionId(transactionId)
            .setFirstName(firstName)
            .setEmail(email)
            .setSurl(successUrl)
            .setFurl(failureUrl)
            .setUserCredential("$merchantKey:$email")
            .setAdditionalParams(params)
            .setPayUSIParams(null)
            .build()
    }

    fun showSnackbar(msg: String) {
        Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG).show()
    }

    /**
     * Without a network, only an alert is shown and no request is sent. Otherwise the request
     * carries the API token, type, amount and format, and its reply arrives asynchronously in
     * onResult through resultListener.
     */
    fun sendOrderRequest(type: String, amount: String) {
        try {
            if(AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false)
                val queryParams: MutableMap<String, String> = HashMap()
                queryParams[ApiConfig.apiTokenKey] = session.getApiToken()
                queryParams[ApiConfig.typeKey] = type
                queryParams[ApiConfig.amountKey] = amount
                queryParams[ApiConfig.formatKey] = ApiConfig.jsonKey
                UpiRequestManager.getInstance(context).sendRequest(resultListener, ApiConfig.payUOrderUrl, queryParams)
            } else {
                session.showMessage(
                    context, DialogType.ALERT, getString(StringResourceIds.oops), getString(
                        StringResourceIds.internet))
            }
        } catch (e: Exception) {
            // Failures are logged to Crashlytics under UsingUPIActivity's tag, not this class's
            // tag.
            FirebaseCrashlytics.getInstance().log(UsingUPIActivity.TAG)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * Dispatches on the request id the manager reports. Each branch runs after the progress dialog
     * has been dismissed, so a failure below still clears it.
     */
    override fun onResult(requestId: String, result: String) {
        try {
            dismissProgress()
            when (requestId) {
                "SUCCESS" -> {
                    // Passes the same fixed arguments that the ERROR, FAILED and fallback branches
                    // use.
                    callbackListener?.onOperatorSelected(session, null, "1", "2", placeholder)
                }

                "ORDERID" -> {
                    var txnId = ""
                    var status = ""
                    var statusCode: String

                    // The literal replies "null", "" and "[]" are treated as no order and shown as
                    // a generic toast.
                    if (result != "null" && result != "" && result != "[]") {
                        // A non-object reply throws here, and the catch below logs it to
                        // Crashlytics.
                        val orderJson = JSONObject(result)
                        // Example: {"orderid":"A1","statuscode":"SUCCESS"} sets transactionId to
                        // A1 and starts payment. {"statuscode":"FAILED","status":"Low balance"}
                        // toasts "Low balance". If "statuscode" is missing, it becomes "" and the
                        // status is toasted.
                        transactionId = if (orderJson.has("orderid")) orderJson.getString("orderid") else txnId
                        statusCode = if (orderJson.has("statuscode")) orderJson.getString("statuscode") else status
                        status = if (orderJson.has("status")) orderJson.getString("status") else status
                        if (statusCode == "SUCCESS") {
                            startPayment()
                        } else {
                            Toast.makeText(context, status, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(context, StringResourceIds.something_try, Toast.LENGTH_LONG).show()
                    }
                }

                "ERROR" -> {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show()
                    callbackListener?.onOperatorSelected(session, null, "1", "2", placeholder)
                }

                "FAILED" -> {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show()
                    callbackListener?.onOperatorSelected(session, null, "1", "2", placeholder)
                }

                else -> {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show()
                    callbackListener?.onOperatorSelected(session, null, "1", "2", placeholder)
                }
            }
        }catch (e : Exception){
            FirebaseCrashlytics.getInstance().log(tag)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    /**
     * The dialog listeners cast this to Activity to finish it, which works because context is set
     * to the activity itself in onCreate.
     */
    fun getContext() = context


    /**
     * Google Pay is listed as UPI, and PhonePe and PAYTM as wallets. The list order is handed to
     * setPaymentModesOrder.
     */
    fun buildPaymentModes(): ArrayList<PaymentMode> {

        val googlePay = PaymentMode(PaymentType.UPI, "Google Pay")
        val phonePe = PaymentMode(PaymentType.WALLET, "PhonePe")
        val payTm = PaymentMode(PaymentType.WALLET, "PAYTM")

        val paymentModes = ArrayList<PaymentMode>()
        paymentModes.add(googlePay)
        paymentModes.add(phonePe)
        paymentModes.add(payTm)

        return paymentModes
    }

    /**
     * Exit confirmations are off on both screens, so backing out reaches onPaymentCancel without a
     * prompt. The merchant name and logo come from app resources.
     */
    fun buildCheckoutConfig(): PayUCheckoutProConfig {

        val config = PayUCheckoutProConfig()
        config.setPaymentModesOrder(buildPaymentModes())
        config.setShowCbToolbar(true)
        config.setAutoSelectOtp(true)
        config.setAutoApprove(true)
        config.setSurePayCount(0)
        config.setShowExitConfirmationOnPaymentScreen(false)
        config.setShowExitConfirmationOnCheckoutScreen(false)
        config.setMerchantName(getString(StringResourceIds.app_name))
        config.setMerchantLogo(MipmapRes.ic_launcher)
        config.setWaitingTime(45000)
        config.setMerchantResponseTimeout(15000)

        return config
    }

    /**
     * CheckoutPro drives the rest of the flow through the listener below. An exception thrown
     * while opening is only printed, so the user sees no message.
     */
    fun initUiSdk(payUPaymentParams: PayUPaymentParams) {

        try {
            PayUCheckoutPro.open(
                this,
                payUPaymentParams,
                buildCheckoutConfig(),
                object : PayUCheckoutProListener {
                    override fun generateHash(
                        map: HashMap<String, String?>,
                        payUHashGenerationListener: PayUHashGenerationListener) {

                        // A request lacking "hashString" or "hashName" gets no reply, as does one
                        // whose digest is empty.
                        if (map.containsKey("hashString") && map.containsKey("hashName")) {

                            val hashData = map["hashString"]
                            var postSalt = merchantSalt
                            val hashName = map["hashName"]

                            // A postSalt is appended to the merchant salt. For example, salt S
                            // with postSalt P digests with "SP".
                            if (map.containsKey("postSalt"))
                                postSalt += map["postSalt"]

                            // Only "lookup_api_hash", matched case-insensitively, passes the
                            // merchant key as the third digest argument; all other names pass
                            // null.
                            val hash = if (hashName.equals("lookup_api_hash", ignoreCase = true)) {
                                HashUtil.INSTANCE.digest(hashData!!, postSalt, merchantKey)
                            } else {
                                HashUtil.INSTANCE.digest(hashData!!, postSalt, null)
                            }
                            if (!TextUtils.isEmpty(hash)) {
                                val dataMap = HashMap<String, String?>()
                                // The reply map holds a single entry, keyed by the requested hash
                                // name so the SDK can match it.
                                dataMap[hashName!!] = hash
                                payUHashGenerationListener.onHashGenerated(dataMap)
                            }
                        }
                    }
                    override fun setWebViewProperties(webView: WebView?, payUCustomBrowser: Any?) {}
                    // The snackbar text falls back to the some_error_occurred string when the
                    // error message is null or empty. The dialog shows the message as it stands.
                    override fun onError(errorResponse: ErrorResponse) {

                        val result = if(errorResponse.errorMessage != null && errorResponse.errorMessage!!.isNotEmpty())
                            errorResponse.errorMessage!! else getResources().getString(StringResourceIds.some_error_occurred)

                        PopupDialog.with(context)
                            .setType(DialogType.ALERT)
                            .setTitle(getString(StringResourceIds.oops))
                            .setMessage("" + errorResponse.errorMessage)
                            .setCancelable(false)
                            .show(object : PopupDialogListener() {
                                override fun onDismissClicked(dialog: Dialog) {
                                    super.onDismissClicked(dialog)
                                    (getContext() as Activity).finish()
                                }
                            })
                        showSnackbar(result)
                    }

                    // The dialog and snackbar appear together. Because the dialog is
                    // non-cancelable, only its dismiss button closes it, and that finishes the
                    // activity.
                    override fun onPaymentFailure(p0: Any) {

                        PopupDialog.with(context)
                            .setType(DialogType.ALERT)
                            .setTitle(getString(StringResourceIds.failed))
                            .setMessage("Payment Failed")
                            .setCancelable(false)
                            .show(object : PopupDialogListener() {
                                override fun onDismissClicked(dialog: Dialog) {
                                    super.onDismissClicked(dialog)
                                    (getContext() as Activity).finish()
                                }
                            })
                        showSnackbar(getResources().getString(StringResourceIds.failed))
                    }

                    // The response object is not read; success only shows the dialog and snackbar,
                    // and dismissing the dialog finishes the activity.
                    override fun onPaymentSuccess(response: Any) {

                        PopupDialog.with(context)
                            .setType(DialogType.SUCCESS)
                            .setTitle(getString(StringResourceIds.success))
                            .setMessage("Payment Success")
                            .setCancelable(false)
                            .show(object : PopupDialogListener() {
                                override fun onDismissClicked(dialog: Dialog) {
                                    super.onDismissClicked(dialog)
                                    (getContext() as Activity).finish()
                                }
                            })

                        showSnackbar(getResources().getString(StringResourceIds.success))
                    }
                    // The boolean argument is ignored, so every cancel shows the same message and
                    // finishes on dismiss.
                    override fun onPaymentCancel(boolean: Boolean) {

                        PopupDialog.with(context)
                            .setType(DialogType.ALERT)
                            .setTitle(getString(StringResourceIds.oops))
                            .setMessage(getResources().getString(StringResourceIds.transaction_cancelled_by_user))
                            .setCancelable(false)
                            .show(object : PopupDialogListener() {
                                override fun onDismissClicked(dialog: Dialog) {
                                    super.onDismissClicked(dialog)
                                    (getContext() as Activity).finish()
                                }
                            })

                        showSnackbar(getResources().getString(StringResourceIds.transaction_cancelled_by_user))
                    }

                })
        } catch (exception: java.lang.Exception) {
            exception.printStackTrace()
        }
    }
}
