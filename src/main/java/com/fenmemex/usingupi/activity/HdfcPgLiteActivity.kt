/*
 * Opens a payment page through HyperCheckoutLite and reports the outcome to the activity that
 * launched it. onCreate reads a JSON payload from the intent extra under ApiConfig.typeKey, shows
 * a non-cancelable progress dialog, and passes the parsed JSON and paymentCallback to
 * openPaymentPage. The callback dismisses the dialog on the hide_loader event. On process_result
 * it sets RESULT_OK with a keyName extra of USER_CANCELLED or PROCESS and finishes. The dialog
 * helpers depend on onCreate having created progressDialog first.
 */
package com.fenmemex.usingupi.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenmemex.LayoutRes
import com.fenmemex.appsession.AppSession
import com.fenmemex.config.ApiConfig
import `in`.juspay.hypercheckoutlite.HyperCheckoutLite
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import org.json.JSONObject

class HdfcPgLiteActivity : AppCompatActivity() {
    private var appSession: AppSession? = null
    private var context: Context? = null
    companion object {
        private val TAG: String = HdfcPgLiteActivity::class.java.simpleName
    }
    private var progressDialog: ProgressDialog? = null
    private var payload = "0"

    /**
     * Dismisses only while the dialog is visible, and the non-null assertion requires onCreate to
     * have assigned the dialog before any event arrives.
     */
    private fun dismissProgress() {
        if (progressDialog!!.isShowing) progressDialog!!.dismiss()
    }

    private fun showProgress() {
        if (!progressDialog!!.isShowing) progressDialog!!.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(LayoutRes.activity_hdfcpglite)
        AppSession(this).setupWindow(window, window.decorView)
        setContext(this)
        appSession = AppSession(applicationContext)
        progressDialog = ProgressDialog(this)
        progressDialog!!.setCancelable(false)

        // Update the security provider and set up a TLSv1.2 context
        ProviderInstaller.installIfNeeded(applicationContext)

        val sslContext: SSLContext = SSLContext.getInstance("TLSv1.2")
        sslContext.init(null, null, SecureRandom())
        val engine: SSLEngine = sslContext.createSSLEngine()
        engine.enabledProtocols


        try {
            val bundle = intent.extras
            if (bundle != null) {
                // If the extra is missing, toString() turns the null into the text "null", which
                // JSONObject rejects, so control jumps to the catch and the payment page is never
                // opened.
                payload = bundle.getString(ApiConfig.typeKey).toString()
                val jsonObject = JSONObject(payload)
                progressDialog!!.setMessage("Opening Payment Page....")
                showProgress()
                HyperCheckoutLite.openPaymentPage(this, jsonObject, paymentCallback)
            }
        }catch (exception: java.lang.Exception) {
            exception.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }
    private fun hideLoaderThis() {
        dismissProgress()
    }

    /**
     * Runs as a property initializer when the activity is constructed, so it is already set when
     * onCreate passes it to openPaymentPage, even though it is declared below onCreate.
     */
    private val paymentCallback: HyperPaymentsCallbackAdapter =
        object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject, handler: JuspayResponseHandler) {
                try {
                    val event: String = data.getString("event")
                    if (event == "hide_loader") {
                        hideLoaderThis()
                    }

                    if (event == "process_result") {
                        // optJSONObject gives null when the event has no payload object, and the
                        // getString call then throws, so the catch swallows it and the activity
                        // stays open.
                        val resultPayload = data.optJSONObject("payload")
                        val status = resultPayload.getString("status")
                        // Both branches return RESULT_OK, so the caller can tell a back press or
                        // user abort from a completed attempt only through the keyName extra.
                        if (status == "backpressed" || status == "user_aborted") {
                            val intent = Intent()
                            intent.putExtra("keyName", "USER_CANCELLED")
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            val intent = Intent()
                            intent.putExtra("keyName", "PROCESS")
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    fun setContext(context: Context) {
        this.context = context
    }
}
