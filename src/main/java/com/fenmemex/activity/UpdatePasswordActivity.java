/*
 * Runs a change-password form with three password fields, each with its own eye toggle that flips
 * the field between plain and masked text. Submit checks that the old password is not empty, then
 * that the new one is not empty and equals the confirmation, and only then sends the old and
 * confirmation values to the change-password endpoint through StatusRequest2. The reply returns to
 * onResult, which first closes the progress dialog. On SUCCESS it clears the fields and, when the
 * success dialog is dismissed, empties the stored api token and opens the login screen; other
 * codes show an alert with the code as title.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.StatusRequest2;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance is both the click handler for every button and the listener for its own request.
 */
public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the Crashlytics log line before each recorded exception, so reports name this
     * screen.
     */
    public static final String TAG = UpdatePasswordActivity.class.getSimpleName();
    public Context context;
    /**
     * Set to this activity in onCreate and passed to StatusRequest2 so the reply reaches onResult.
     */
    public ResponseListener listener;
    public TextView oldPasswordError, newPasswordError, confirmPasswordError, eyeOld, eyeNew, eyeConfirm;
    public EditText oldPasswordField, newPasswordField, confirmPasswordField;
    /**
     * Each flag starts true, meaning the next click on that toggle reveals the text; every click
     * flips it.
     */
    public boolean oldPasswordVisible = true;
    public boolean newPasswordVisible = true;
    public boolean confirmPasswordVisible = true;
    public String mShowLabel = "Show";
    public String mHideLabel = "Hide";
    /**
     * Stays null until a submit with network opens the progress dialog; dismissProgress checks for
     * that.
     */
    public PopupDialog mPopupDialog;
    public AppSession appSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_updatepassword);
        // A throwaway AppSession is used only for window setup; the appSession field gets its own
        // instance below.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = UpdatePasswordActivity.this;
        listener = this;
        appSession = new AppSession(context);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.change_password));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPasswordField = findViewById(R.id.input_old);
        oldPasswordError = findViewById(R.id.errorinputold);
        eyeOld = findViewById(R.id.eye);
        newPasswordField = findViewById(R.id.input_new);
        newPasswordError = findViewById(R.id.errorinputnew);
        eyeNew = findViewById(R.id.eye_new);
        confirmPasswordField = findViewById(R.id.input_conf);
        confirmPasswordError = findViewById(R.id.errorinputconf);
        eyeConfirm = findViewById(R.id.eye_conf);
        // The click handlers sit on the show_hide containers; the eye text views are only
        // recoloured to show the state.
        findViewById(R.id.show_hide_pw).setOnClickListener(this);
        findViewById(R.id.show_hide_pw_new).setOnClickListener(this);
        findViewById(R.id.show_hide_pw_conf).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onResult(String resultCode, String jsonString) {
        try {
            // Dismissed before any branch, so each result code closes the progress dialog.
            dismissProgress();
            if (resultCode.equals("SUCCESS")) {
                // The dialog title is the result code itself and the message is the reply body; it
                // cannot be cancelled, so the dismiss button is the only way out, and that is
                // where logout happens.
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle(resultCode)
                        .setMessage(jsonString)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                // The token is emptied before the login screen starts; CLEAR_TOP
                                // drops any copy of that screen above it from the back stack, and
                                // this screen is finished.
                                appSession.setApiToken(ApiConfig.emptyString);
                                Intent intent = new Intent(context, LoginPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).finish();
                            }
                        });
                // The fields are cleared at once, while the success dialog is still showing.
                oldPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
            } else if (resultCode.equals("FAILED"))
                appSession.showMessage(context, DialogType.FAILED, resultCode, jsonString);
            else
                appSession.showMessage(context, DialogType.ALERT, resultCode, jsonString);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_submit) {
                try {
                    // The && short-circuits, so an empty old password stops before the new one is
                    // checked and only one error is shown. The confirmation text is sent as the
                    // new password; it equals the new field once trimmed, as validateNewPassword
                    // checked.
                    if (validateOldPassword() && validateNewPassword())
                        changePassword(oldPasswordField.getText().toString().trim(),
                                confirmPasswordField.getText().toString().trim());
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == R.id.show_hide_pw) {
                // The reveal branch; the bold typeface is set again after the input type changes,
                // and the cursor goes to the end of the text.
                if (oldPasswordVisible) {
                    oldPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldPasswordField.setTypeface(null, Typeface.BOLD);
                    oldPasswordField.setSelection(oldPasswordField.getText().length());
                    oldPasswordVisible = false;
                    // Black marks the text as shown; #40000000 is a mostly transparent black that
                    // marks it as masked.
                    eyeOld.setTextColor(Color.BLACK);
                } else {
                    // This input type masks the text again.
                    oldPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    oldPasswordField.setTypeface(null, Typeface.BOLD);
                    oldPasswordField.setSelection(oldPasswordField.getText().length());
                    oldPasswordVisible = true;
                    eyeOld.setTextColor(Color.parseColor("#40000000"));
                }
            } else if (v.getId() == R.id.show_hide_pw_new) {
                // Same toggle for the new password field, with its own flag and eye.
                if (newPasswordVisible) {
                    newPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newPasswordField.setTypeface(null, Typeface.BOLD);
                    newPasswordField.setSelection(newPasswordField.getText().length());
                    newPasswordVisible = false;
                    eyeNew.setTextColor(Color.BLACK);
                } else {
                    newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPasswordField.setTypeface(null, Typeface.BOLD);
                    newPasswordField.setSelection(newPasswordField.getText().length());
                    newPasswordVisible = true;
                    eyeNew.setTextColor(Color.parseColor("#40000000"));
                }
            } else if (v.getId() == R.id.show_hide_pw_conf) {
                // Same toggle for the confirmation field, with its own flag and eye.
                if (confirmPasswordVisible) {
                    confirmPasswordField.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordField.setTypeface(null, Typeface.BOLD);
                    confirmPasswordField.setSelection(confirmPasswordField.getText().length());
                    confirmPasswordVisible = false;
                    eyeConfirm.setTextColor(Color.BLACK);
                } else {
                    confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordField.setTypeface(null, Typeface.BOLD);
                    confirmPasswordField.setSelection(confirmPasswordField.getText().length());
                    confirmPasswordVisible = true;
                    eyeConfirm.setTextColor(Color.parseColor("#40000000"));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Changes the soft input mode only when requestFocus succeeds, so the keyboard opens on the
     * field that failed validation.
     */
    private void requestFocusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Compares trimmed values, so new "abc" and confirm "abc " pass. On a mismatch both error
     * views are shown without new text, so they show the text set on them before. On success both
     * are hidden.
     */
    public final boolean validateNewPassword() {
        try {
            if (newPasswordField.getText().toString().trim().isEmpty()) {
                newPasswordError.setText(getString(R.string.err_msg_new));
                newPasswordError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(newPasswordField);
                return false;
            } else if (!newPasswordField.getText().toString().trim().
                    equals(confirmPasswordField.getText().toString().trim())) {
                newPasswordError.setVisibility(View.VISIBLE);
                confirmPasswordError.setVisibility(View.VISIBLE);
                return false;
            } else {
                newPasswordError.setVisibility(View.GONE);
                confirmPasswordError.setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /**
     * Reached from onClick only after both checks pass; newPassword is the trimmed confirmation
     * text.
     */
    public final void changePassword(String oldPassword, String newPassword) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The dialog is kept so that onResult can dismiss it. With no network, none is
                // opened, and dismissProgress skips a null.
                mPopupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS,
                        0, false);
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                jsonParams.put(ApiConfig.oldPasswordKey, oldPassword);
                jsonParams.put(ApiConfig.newPasswordKey, newPassword);
                jsonParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The token, the old and new password, and the format are sent as a flat string
                // map. The reply arrives asynchronously through onResult on this activity.
                StatusRequest2.getInstance(context).sendRequest(listener, ApiConfig.changePasswordUrl, jsonParams);
            } else appSession.showMessage(context, DialogType.ALERT,
                    getResources().getString(R.string.oops), getString(R.string.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * A whitespace-only entry counts as empty: the error is shown and focus moves to the field.
     * Any exception returns false, which blocks the submit.
     */
    public final boolean validateOldPassword() {
        try {
            if (oldPasswordField.getText().toString().trim().isEmpty()) {
                oldPasswordError.setText(getString(R.string.err_msg_old));
                oldPasswordError.setVisibility(View.VISIBLE);
                requestFocusAndShowKeyboard(oldPasswordField);
                return false;
            } else oldPasswordError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /**
     * Null before the first submit with network, so a reply can arrive here with nothing to
     * dismiss.
     */
    private void dismissProgress() {
        if (mPopupDialog != null)
            mPopupDialog.dismiss();
    }
}
