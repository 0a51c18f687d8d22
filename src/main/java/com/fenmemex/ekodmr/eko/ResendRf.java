/*
 * Lets the user confirm a refund with a one-time code, or ask for the code again, for the
 * transaction whose id arrives in the launch extras. onCreate reads that id into extraValue, and
 * both submitOtp and resendOtp send it with the session API token; submitOtp also adds the code
 * and a fixed state value. Each request stores its progress dialog and names this activity as
 * listener, so onResult can dismiss the dialog and branch on the reply code.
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
import com.fenmemex.ekodmr.ekorequestmanager.MessageResponseHandler;
import com.fenmemex.ekodmr.ekorequestmanager.OtpRequestHandler;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Refund screen: the code entered here and the transaction id from the launch extras are sent to
 * the refund endpoint, and replies arrive in onResult.
 */
public class ResendRf extends AppCompatActivity implements View.OnClickListener, ResponseListener {
	public Context context;
	public ResponseListener listener;
	public PopupDialog progressDialog;
	public AppSession session;
	public EditText otpInput;
	public TextView errorView;
	/**
	 * Stays "0" when the intent has no extras. If extras exist but lack the key, Bundle.get
	 * returns null and replaces this default, so null goes into the parameter maps.
	 */
	public String extraValue = "0";
	public String secondaryExtra = "";

	public static final String TAG = "ResendRf";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(LayoutRes.activity_eko_reotp);
		new AppSession(ResendRf.this).setupWindow(getWindow(), getWindow().getDecorView());
		this.context = ResendRf.this;
		this.listener = this;
		session = new AppSession(getApplicationContext());

		Toolbar toolbar = findViewById(ViewIds.toolbar);
		toolbar.setTitle(getString(StringResourceIds.ek_refund));
		toolbar.setNavigationIcon(DrawableRes.ic_arrow);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		errorView = findViewById(ViewIds.errorinputotp);
		otpInput = findViewById(ViewIds.input_otc);
		try {
			Bundle extra = getIntent().getExtras();
			if (extra != null) {
				// A non-String value makes the cast throw, and the catch logs it. If the first
				// cast fails, both fields keep their defaults; if only the second fails,
				// extraValue is already set.
				extraValue = (String) extra.get(ApiConfig.tidKey);
				secondaryExtra = (String) extra.get(ApiConfig.txnKey);
			}
		} catch (Exception er) {
			Log.e("Exception", " == " + er);
		}
		findViewById(ViewIds.btn_otc).setOnClickListener(this);
		findViewById(ViewIds.re_otc).setOnClickListener(this);
	}

	@Override
	public void onResult(String success, String msg) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Unlike OTCActivity, there is no "00" branch here; navigation on "0" waits until the
			// success popup is dismissed.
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
								// Finishing after starting AddBeneMain removes this screen from
								// the back stack.
								startActivity(new Intent(context, AddBeneMain.class));
								((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
								((Activity) context).finish();
							}
						});
			} else if (success.equals("OTP")) {
				// Shows a success message and stays on this screen.
				session.showMessage(context, DialogType.SUCCESS, getString(StringResourceIds.success), msg);
			} else {
				// Any other code shows the server message as an alert.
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
					// The trimmed text is sent, matching the check in isOtpValid.
					submitOtp(otpInput.getText().toString().trim());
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
	 * Posts the token, the transaction id from the extras, the entered code, the state value and
	 * the JSON format flag to ekoRefundUrl through MessageResponseHandler, with the application
	 * context.
	 */
	public final void submitOtp(String otp) {
		try {
			if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
				progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
				Map<String, String> params = new HashMap<>();
				params.put(ApiConfig.apiTokenKey, session.getApiToken());
				params.put(ApiConfig.tIdKey, extraValue);
				params.put(ApiConfig.otpKey, otp);
				// A constant: this screen never sends any other state value.
				params.put(ApiConfig.stateKey, "1");
				params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
				MessageResponseHandler.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.ekoRefundUrl, params);
			} else {
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Requests a new code from ekoResendRefundOtpUrl using only the token and the transaction id,
	 * through OtpRequestHandler with the activity context.
	 */
	private void resendOtp() {
		try {
			if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
				progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
				Map<String, String> params = new HashMap<>();
				params.put(ApiConfig.apiTokenKey, session.getApiToken());
				params.put(ApiConfig.tIdKey, extraValue);
				params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
				OtpRequestHandler.getInstance(context).sendRequest(listener, ApiConfig.ekoResendRefundOtpUrl, params);
			} else {
				session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Blank input after trimming shows the hint as an error, focuses the field and returns false;
	 * otherwise the error is hidden and it returns true.
	 */
	private boolean isOtpValid() {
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
		// Reached only after a caught exception, which blocks the submit.
		return false;
	}

	/**
	 * The keyboard is forced visible only when the field actually gains focus, overriding the
	 * hidden state set in onCreate.
	 */
	private void focusInput(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
