/*
 * Collects a one-time code for the customer stored in the session and drives three requests from
 * it: verify, resend, and a follow-up call to the customers endpoint. onClick either validates the
 * input and calls verifyOtp, or calls resendOtp. Each request method shows a progress dialog,
 * builds a parameter map from session values and hands it to a request handler with this activity
 * as the listener. onResult dismisses the latest progress dialog and branches on the reply code:
 * "0" opens a popup whose dismissal triggers requestOtp, and "00" moves on to the beneficiary
 * screen and closes this one. progressDialog is the state shared between all three request methods
 * and onResult.
 */
package com.fenmemex.ekodmr.eko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.ekorequestmanager.LimitBalanceHandler;
import com.fenmemex.ekodmr.ekorequestmanager.OtpResponseHandler;
import com.fenmemex.ekodmr.ekorequestmanager.StatusResponseHandler;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen where the user enters the one-time code for the customer held in the session; every
 * network reply comes back through onResult, with the result code in the first argument.
 */
public class OTCActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
	/**
	 * Holds this activity, which is why the casts to Activity in onResult succeed.
	 */
	public Context context;
	/**
	 * Set to this activity and passed to every request handler, so all replies land in onResult.
	 */
	public ResponseListener listener;
	public PopupDialog progressDialog;
	public AppSession session;
	public EditText otpInput;
	public TextView errorView;
	public String extraValue;

	public static final String TAG = "OTCActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden; focusInput switches it to always visible only when
		// validation fails.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(LayoutRes.activity_eko_otc);
		// Window setup uses an AppSession built on the activity, while the session stored below
		// uses the application context and supplies the token, ids and dialogs.
		new AppSession(OTCActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
		this.context = OTCActivity.this;
		this.listener = this;
		session = new AppSession(getApplicationContext());

		Toolbar toolbar = findViewById(ViewIds.toolbar);
		toolbar.setTitle(getString(StringResourceIds.otp));
		toolbar.setNavigationIcon(DrawableRes.ic_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		errorView = findViewById(ViewIds.errorinputotp);
		otpInput = findViewById(ViewIds.input_otc);
		try {
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				extraValue = (String) extra.get(ApiConfig.emptyValue);
			}
		} catch (Exception er) {
			Log.e("Exception", " == " + er);
		}
		findViewById(ViewIds.btn_otc).setOnClickListener(this);
		findViewById(ViewIds.re_otc).setOnClickListener(this);
	}

	/**
	 * Called only from the dismiss handler of the "0" popup, with the session customer id. It
	 * posts the token, customer id and JSON format flag to ekoGetCustomersUrl through
	 * LimitBalanceHandler, whose reply re-enters onResult.
	 */
	private void requestOtp(String custid) {
		try {
			if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
				// Stored so onResult can dismiss it; a second request started before the reply
				// overwrites the reference, and only the newest dialog gets dismissed.
				progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
				Map<String, String> params = new HashMap<>();
				params.put(ApiConfig.apiTokenKey, session.getApiToken());
				params.put(ApiConfig.custIdKey, custid);
				params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
				LimitBalanceHandler.getInstance(context).sendRequest(listener, ApiConfig.ekoGetCustomersUrl, params);
			} else {
				// Without a network no request is made and no progress dialog is shown, so
				// progressDialog keeps its previous value.
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("Exception", " == " + e);
		}
	}

	@Override
	public void onResult(String success, String msg) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (success.equals("0")) {
				PopupDialog.with(this)
						.setType(DialogType.SUCCESS)
						.setTitle(context.getResources().getString(StringResourceIds.success))
						.setMessage(msg)
						.setCancelable(false)
						.show(new PopupDialogListener() {
							@Override
							public void onDismissClicked(Dialog popupDialog) {
								super.onDismissClicked(popupDialog);
								// Dismissing the popup chains into requestOtp, so a "0" reply to
								// that call shows this popup again and starts another call.
								requestOtp(session.getCustomerId());
							}
						});
			} else if (success.equals("00")) {
				// The "00" reply opens AddBeneMain with a slide animation and finishes this
				// screen, so Back does not return to it.
				startActivity(new Intent(context, AddBeneMain.class));
				((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
				((Activity) context).finish();
			} else if (success.equals("OTP")) {
				// The "OTP" reply only informs the user; dismissing it starts nothing, and the
				// user stays here to enter the code.
				PopupDialog.with(this)
						.setType(DialogType.SUCCESS)
						.setTitle(context.getResources().getString(StringResourceIds.success))
						.setMessage(msg)
						.setCancelable(false)
						.show(new PopupDialogListener() {
							@Override
							public void onDismissClicked(Dialog popupDialog) {
								super.onDismissClicked(popupDialog);
							}
						});
			} else {
				// Any other code, including an empty one, shows the server message as an alert.
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), msg);
			}
		} catch (Exception er) {
			Log.e("Exception", " == " + er);
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(er);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == ViewIds.btn_otc) {
				if (isOtpValid()) {
					// The text is trimmed here as in isOtpValid, so a code that passed validation
					// never carries surrounding spaces.
					verifyOtp(otpInput.getText().toString().trim());
				}
			} else if (v.getId() == ViewIds.re_otc) {
				resendOtp();
			}
		} catch (Exception er) {
			Log.e("Exception", " == " + er);
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(er);
		}
	}

	/**
	 * Sends the token, the session customer id, the session OTP reference id and the entered code
	 * to ekoVerificationUrl through StatusResponseHandler; the reply arrives in onResult.
	 */
	public final void verifyOtp(String otp) {
		try {
			if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
				progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
				Map<String, String> params = new HashMap<>();
				params.put(ApiConfig.apiTokenKey, session.getApiToken());
				params.put(ApiConfig.custIdKey, session.getCustomerId());
				params.put(ApiConfig.otpRefIdKey, session.getOtpRefId());
				params.put(ApiConfig.otpKey, otp);
				params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
				StatusResponseHandler.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.ekoVerificationUrl, params);
			} else {
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Asks ekoResendOtpUrl for a new code using only the token and the session customer id; the
	 * handler gets the activity context, unlike verifyOtp.
	 */
	public final void resendOtp() {
		try {
			if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
				progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
				Map<String, String> params = new HashMap<>();
				params.put(ApiConfig.apiTokenKey, session.getApiToken());
				params.put(ApiConfig.custIdKey, session.getCustomerId());
				params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
				OtpResponseHandler.getInstance(context).sendRequest(listener, ApiConfig.ekoResendOtpUrl, params);
			} else {
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * An input that is blank after trimming shows the hint text as an error, focuses the field and
	 * returns false; otherwise the error is hidden.
	 */
	public final boolean isOtpValid() {
		try {
			if (otpInput.getText().toString().trim().isEmpty()) {
				errorView.setText(getString(StringResourceIds.hint_otp));
				errorView.setVisibility(View.VISIBLE);
				focusInput(otpInput);
				return false;
			} else {
				errorView.setVisibility(View.GONE);
			}
			return true;
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		// Reached only when an exception was caught, so a failure counts as invalid input and no
		// request is sent.
		return false;
	}

	/**
	 * The keyboard is forced visible only if the field actually took focus.
	 */
	private void focusInput(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
