/*
 * Runs a wallet top-up through a payment SDK screen: the user picks a wallet mode and an amount,
 * the server creates an order, and a second activity runs the payment. A click on btn_add goes
 * through validateAmount and startPayment, and UpiRequestManager reports back to onResult on this
 * same activity. onResult saves orderId and starts HdfcPgLiteActivity through resultLauncher. On
 * RESULT_OK, onPaymentResult posts orderId to the callback URL off the main thread, and
 * PaymentStatusCallback shows the outcome dialog. That dialog finishes the activity when it is
 * dismissed. orderId and progressDialog are shared across these steps, and the activity, the
 * companion and the nested callback all write them.
 */
package com.fenmemex.usingupi.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenmemex.R
import com.fenmemex.appsession.AppSession
import com.fenmemex.config.ApiConfig
import com.fenmemex.listener.ResponseListener
import com.fenmemex.popupdialoglib.DialogType
import com.fenmemex.popupdialoglib.PopupDialog
import com.fenmemex.popupdialoglib.listener.PopupDialogListener
import com.fenmemex.usingupi.UpiRequestManager
import com.fenmemex.utils.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Implements ResponseListener itself, so order responses requested here are delivered back to its
 * own onResult.
 */
class HdfcPgActivity : AppCompatActivity(), View.OnClickListener,
    ResponseListener {

    lateinit var context: Context
    private var session: AppSession? = null
    private var progressDialog: PopupDialog? = null

    private var errorText: TextView? = null
    private var amountInput: EditText? = null


    
    /**
     * Assigned to this in onCreate and passed to UpiRequestManager, which routes the order
     * response to onResult.
     */
    lateinit var resultListener: ResponseListener

    /**
     * Either "main" or "dmr", set by the tab clicks and sent as the type field of the order
     * request; it starts as "main" to match the tab styling applied in onCreate.
     */
    private var selectedMode = "main"

    private var mainTabButton: Button? = null
    private var dmrTabButton: Button? = null
    private var dmrLayout: LinearLayout? = null

    /**
     * Overwritten in onResult with the server's "orderid", or "" when that key is absent.
     * postOrderStatus later reads it on a worker thread, so it must be set before the SDK activity
     * returns.
     */
    private var orderId = "0"
    /**
     * Appended to ApiConfig.baseHost to form the URL that postOrderStatus posts to.
     */
    private var callbackPath = "/integrations/UPINative/callback_v3.ashx"
    /**
     * Registered as a field initializer because an activity must register result launchers before
     * it reaches the STARTED state; launching later in onResult is allowed.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onPaymentResult(this, result)
    }

    /**
     * Checks the watched view's id and reacts only for input_amount, validating on every
     * keystroke.
     */
    inner class AmountTextWatcher(private val view: View) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when (view.id) {
                R.id.input_amount -> try {
                    // A lone "0" is cleared instead of validated. setText("") fires onTextChanged
                    // again with empty text, which reaches validateAmount's empty branch and shows
                    // the default-amount message.
                    if (amountInput!!.text.toString().trim() == "0") {
                        amountInput!!.setText("")
                    } else {
                        validateAmount()
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance()!!.log(TAG)
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            }
        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    /**
     * Returns true only when the trimmed text parses as a Double within [minAmount, maxAmount],
     * inclusive at both ends, and hides the error in that case. With min 100 and max 20000: "50"
     * fails with the default message, "25000" fails with the max message, "100" passes. Text that
     * does not parse, such as ".", throws and is caught, so it returns false and leaves errorText
     * as it was.
     */
    private fun validateAmount(): Boolean {
        try {

            when {
                amountInput!!.text.toString().trim().isEmpty() -> {
                    errorText!!.visibility = View.VISIBLE
                    errorText!!.text =
                        "Paying Default Amount ₹ " + session!!.minAmount
                    return false
                }

                // Both sides are converted to Double, so "100.50" and "100.5" compare equal.
                amountInput!!.text.toString().trim().toDouble() < session!!.minAmount.toDouble() -> {
                    errorText!!.visibility = View.VISIBLE
                    errorText!!.text =
                        "Paying Default Amount ₹ " + session!!.minAmount
                    return false
                }

                amountInput!!.text.toString().trim().toDouble() > session!!.maxAmount.toDouble() -> {
                    errorText!!.visibility = View.VISIBLE
                    errorText!!.text =
                        "Paying Max Amount ₹ " + session!!.maxAmount
                    return false
                }

                else -> {
                    errorText!!.visibility = View.GONE
                    return true
                }
            }

        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance()!!.log(TAG)
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("Exception", " == $e")
        }
        return false
    }

    /**
     * Sends nothing when offline and shows an alert instead. When online, it shows a progress
     * popup and posts the form map, and the answer arrives asynchronously in onResult through
     * resultListener.
     */
    private fun startPayment(type: String, amount: String) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // A progress popup is kept so onResult and onDestroy can close it.
                progressDialog = session!!.showProgressDialog(
                    context,
                    DialogType.PROGRESS, 0, false
                )

                // The amount is sent as the trimmed text the user entered, and the format key asks
                // the server for a JSON reply.
                val map = HashMap<String, String>()
                map[ApiConfig.apiTokenKey] = session!!.apiToken!!
                map[ApiConfig.typeKey] = type
                map[ApiConfig.amountKey] = amount
                map[ApiConfig.formatKey] = ApiConfig.jsonKey
                UpiRequestManager
                    .getInstance(context)
                    .sendRequest(
                        resultListener,
                        ApiConfig.hdfcPgOrderUrl,
                        map
                    )
            } else {
                session!!.showMessage(
                    context,
                    DialogType.ALERT,
                    resources.getString(R.string.oops),
                    getString(R.string.internet)
                )
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log(TAG)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()

        }

    }

    /**
     * Asserts that progressDialog is non-null. If it is null, the exception is thrown inside
     * onResult's try block, and the rest of onResult is skipped.
     */
    private fun dismissDialog() {
        progressDialog!!.dismiss()
    }

    /**
     * For status "ORDERID" with a usable body, it parses the order and launches the SDK screen.
     * For any other status except "SUCCESS", it shows an alert titled with the status. The order
     * reply carries "sdk_payload" as a JSON string nested inside the outer JSON, so it is parsed
     * twice.
     */
    override fun onResult(status: String, response: String) {
        try {
            dismissDialog()
            if (status == "ORDERID") {
                if (response != "null" && response.isNotEmpty() && response != "[]") {

                    val jsonObject = JSONObject(response)

                    orderId = if (jsonObject.has("orderid"))
                        jsonObject.getString("orderid")
                    else
                        ""

                    // getString throws JSONException when "sdk_payload" is missing. The catch
                    // below then skips the launch and also the input reset.
                    val sdkPayload = jsonObject.getString("sdk_payload")
                    val sdkPayloadObject = JSONObject(sdkPayload)

                    val intent = Intent(context, HdfcPgLiteActivity::class.java)
                    // The payload goes to the next activity as a re-serialized JSON string under
                    // the same typeKey used as a request field.
                    intent.putExtra(ApiConfig.typeKey, sdkPayloadObject.toString())
                    resultLauncher.launch(intent)

                } else {
                    Toast.makeText(context,
                        R.string.something_try,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

            } else if (status != "SUCCESS") {
                session!!.showMessage(
                    context, DialogType.ALERT,
                    status, response
                )
            }
            // Clearing the field fires AmountTextWatcher, so the default-amount message becomes
            // visible after each completed result.
            amountInput!!.setText("")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log(TAG)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }

    }

    /**
     * Dispatches on view id: two wallet tabs, the pay button and six preset-amount buttons.
     */
    @SuppressLint("SetTextI18n")
    override fun onClick(view: View) {
        try {
            if (view.id == R.id.main) {
                try {
                    // Selecting a tab swaps the white/black text and the two backgrounds so only
                    // the active tab looks selected. selectedMode is updated first, so a styling
                    // failure does not undo the mode change.
                    selectedMode = "main"
                    mainTabButton!!.setTextColor(Color.WHITE)
                    findViewById<View>(R.id.main)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor))
                    dmrTabButton!!.setTextColor(Color.BLACK)
                    findViewById<View>(R.id.dmr)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon))
                } catch (e: Exception) {
                    Log.e("Exception", " == $e")
                    FirebaseCrashlytics.getInstance()!!.recordException(e)
                }
            } else if (view.id == R.id.dmr) {
                try {
                    selectedMode = "dmr"
                    mainTabButton!!.setTextColor(Color.BLACK)
                    findViewById<View>(R.id.main)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon))
                    dmrTabButton!!.setTextColor(Color.WHITE)
                    findViewById<View>(R.id.dmr)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor))
                } catch (e: Exception) {
                    Log.e("Exception", " == $e")
                    FirebaseCrashlytics.getInstance()!!.recordException(e)
                }
            } else if (view.id == R.id.btn_add) {
                try {
                    // Payment starts only when validateAmount passes. An out-of-range amount just
                    // shows the error text.
                    if (validateAmount()) {
                        startPayment(selectedMode, amountInput!!.text.toString().trim())

                    }
                } catch (e: Exception) {
                    Log.e("Exception", " == $e")
                }
            } else if (view.id == R.id.five_hundred) {
                // The preset buttons write a fixed amount, which fires the watcher's validation,
                // then move the cursor to the end of the text.
                amountInput!!.setText("500")
                amountInput!!.setSelection(amountInput!!.length())
            } else if (view.id == R.id.one_thousand) {
                amountInput!!.setText("1000")
                amountInput!!.setSelection(amountInput!!.length())
            } else if (view.id == R.id.two_thousand) {
                amountInput!!.setText("2000")
                amountInput!!.setSelection(amountInput!!.length())
            } else if (view.id == R.id.five_thousand) {
                amountInput!!.setText("5000")
                amountInput!!.setSelection(amountInput!!.length())
            } else if (view.id == R.id.ten_thousand) {
                amountInput!!.setText("10000")
                amountInput!!.setSelection(amountInput!!.length())
            } else if (view.id == R.id.twenty_thousand) {
                amountInput!!.setText("20000")
                amountInput!!.setSelection(amountInput!!.length())
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log(TAG)
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e("Exception", " == $e")
        }

    }


    /**
     * setContentView has to run before any findViewById. context, resultListener and session are
     * set before click listeners are attached, because every handler dereferences them.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_hdfcpg)
        AppSession(this).setupWindow(window, window.decorView)

        context = this
        resultListener = this
        session = AppSession(applicationContext)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = session!!.appTitle
        toolbar.setNavigationIcon(R.drawable.ic_arrow)
        toolbar.setNavigationOnClickListener { finish() }

        amountInput = findViewById(R.id.input_amount)
        errorText = findViewById(R.id.errorinputAmount)

        amountInput = findViewById(R.id.input_amount)
        errorText = findViewById(R.id.errorinputAmount)

        amountInput!!.addTextChangedListener(AmountTextWatcher(amountInput!!))

        dmrLayout = findViewById(R.id.dmr_view)

        mainTabButton = findViewById(R.id.main)
        dmrTabButton = findViewById(R.id.dmr)

        mainTabButton!!.setText(session!!.mainWalletName)
        dmrTabButton!!.setText(session!!.dmrWalletName)

        // These initial tab styles match selectedMode's default "main".
        mainTabButton!!.setTextColor(Color.WHITE)

        mainTabButton!!.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_selector_iconcolor))

        dmrTabButton!!.setTextColor(Color.BLACK)

        dmrTabButton!!.setBackground(ContextCompat.getDrawable(context, R.drawable.abc_android_edittext_icon))

        // When DMR is disabled, the DMR tab's container is hidden, so selectedMode cannot be
        // switched to "dmr" from this screen.
        if (session!!.isDmrEnabled) {
            dmrLayout!!.visibility = View.VISIBLE
        } else {
            dmrLayout!!.visibility = View.GONE
        }

        findViewById<View>(R.id.main).setOnClickListener(this)
        findViewById<View>(R.id.dmr).setOnClickListener(this)
        findViewById<View>(R.id.five_hundred).setOnClickListener(this)
        findViewById<View>(R.id.one_thousand).setOnClickListener(this)
        findViewById<View>(R.id.two_thousand).setOnClickListener(this)
        findViewById<View>(R.id.five_thousand).setOnClickListener(this)
        findViewById<View>(R.id.ten_thousand).setOnClickListener(this)
        findViewById<View>(R.id.twenty_thousand).setOnClickListener(this)
        findViewById<View>(R.id.btn_add).setOnClickListener(this)
    }

    /**
     * Uses a safe call because progressDialog stays null when no payment or status dialog was ever
     * shown.
     */
    public override fun onDestroy() {
        super.onDestroy()
        progressDialog?.dismiss()
    }

    companion object {
        val TAG: String? = HdfcPgActivity::class.java.simpleName

        /**
         * Called from the companion's init block, so it runs once when the companion is first
         * loaded.
         */
        private fun enableVectorDrawables() {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }


        /**
         * Only RESULT_OK triggers the status check. Any other result code, such as a back press
         * out of the SDK screen, leaves the screen as it is. The status post runs on a new Thread
         * so that building the request stays off the main thread.
         */
        private fun onPaymentResult(
            hdfcPgActivity: HdfcPgActivity,
            result: ActivityResult
        ) {
            if (result.resultCode == Activity.RESULT_OK) {
                val toast = Toast.makeText(hdfcPgActivity, ApiConfig.pleaseWaitMessage, Toast.LENGTH_LONG)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()

                Thread { postOrderStatus(hdfcPgActivity) }.start()
            }
        }

        /**
         * Posts {"orderId": <orderId>} as a JSON string to baseHost + callbackPath. OkHttp
         * enqueues the call, and the outcome goes to PaymentStatusCallback.
         */
        private fun postOrderStatus(hdfcPgActivity: HdfcPgActivity) {
            val body = JSONObject()
            try {
                body.put("orderId", hdfcPgActivity.orderId)
            } catch (e: JSONException) {
                Log.e("Exception", " == $e")
            }

            if (ApiConfig.debugMode) {
                Log.e("map : ", ApiConfig.baseHost + hdfcPgActivity.callbackPath + body)
            }

            ApiClient.getInstance().post(
                ApiConfig.baseHost + hdfcPgActivity.callbackPath,
                body.toString()
            )
                .enqueue(
                    PaymentStatusCallback(
                        hdfcPgActivity
                    )
                )
        }

        init {
            enableVectorDrawables()
        }
    }

    /**
     * Holds a strong reference to the activity until the HTTP call completes. Any UI work is
     * pushed to the main thread with runOnUiThread.
     */
    private class PaymentStatusCallback(private val activity: HdfcPgActivity) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // OkHttp calls this on a background thread with no Looper, so the Toast is posted to
            // the main thread.
            activity.runOnUiThread {
                Toast.makeText(activity, "failed......", Toast.LENGTH_SHORT).show()
            }
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            // The response body can be read only once, so it is read fully into res here and
            // reused for both logging and parsing.
            val res = response.body!!.string()
            if (ApiConfig.debugMode) {
                Log.e("success........", "success$res")
            }
            // The server may answer with the literal text "null", an empty body or an empty JSON
            // array; none of these are parsed.
            if (res != "null" && res != "" && res != "[]") {
                try {

                    // If the activity is finishing, no dialog is built, because showing one on a
                    // closing window would fail.
                    if (!activity.isFinishing) {
                        val jsonObject = JSONObject(res)
                        // A missing key becomes "", which falls through to the failure dialog
                        // below.
                        val msgCode = if (jsonObject.has("statuscode")) jsonObject.getString("statuscode") else ""
                        val msg = if (jsonObject.has("status")) jsonObject.getString("status") else ""

                        activity.runOnUiThread {
                            // "SUCCESS" and "PENDING" both get the success-style dialog. Any other
                            // code, including "", gets the failed dialog. Either dialog replaces
                            // progressDialog, so onDestroy can dismiss it.
                            if (msgCode == "SUCCESS" || msgCode == "PENDING") {
                                activity.progressDialog = PopupDialog.with(activity.context)
                                activity.progressDialog!!.setType(DialogType.SUCCESS)
                                    .setTitle(msgCode)
                                    .setMessage(msg)
                                    .setCancelable(false)
                                    .show(PaymentSuccessListener(activity))
                            } else {
                                activity.progressDialog = PopupDialog.with(activity.context)
                                activity.progressDialog!!.setType(DialogType.FAILED)
                                    .setTitle(msgCode)
                                    .setMessage(msg)
                                    .setCancelable(false)
                                    .show(PaymentFailureListener(activity))
                            }
                        }
                    } else {
                        if (ApiConfig.debugMode) {
                            Log.e(TAG, "CLOSE")
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Whichever dialog was shown, dismissing it closes the top-up screen.
         */
        private class PaymentSuccessListener(private val activity: HdfcPgActivity) : PopupDialogListener() {
            override fun onDismissClicked(dialog: Dialog) {
                super.onDismissClicked(dialog)
                activity.finish()
            }
        }

        private class PaymentFailureListener(private val activity: HdfcPgActivity) : PopupDialogListener() {
            override fun onDismissClicked(dialog: Dialog) {
                super.onDismissClicked(dialog)
                activity.finish()
            }
        }
    }
}
