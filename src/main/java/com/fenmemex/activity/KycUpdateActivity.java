/*
 * Lets a user review and complete a KYC profile. populateFields fills the form from AppSession and
 * its KYC settings, and the stored status (REQUIRED, SCREENING, REJECTED or APPROVED) decides
 * which fields stay editable and whether the upload button shows. Each verify button runs its
 * validator and then submitVerification; onResult branches on the reply's tag to pick the next
 * step, such as an OTP dialog whose submit calls submitVerification again with the matching
 * confirm type. The upload button runs a chain of validators and then submitKyc, which
 * Base64-encodes the images picked through pickImage and onActivityResult. Every request passes
 * this activity as its listener, and onResult first closes the shared progressDialog before
 * refreshing through fetchKycStatus or populateFields.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imagepicker.ImagePicker;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.utilities.InputValidator;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.ekokyc.KycRequestHelper;
import com.fenmemex.ekokyc.TransferRequestHelper;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.LogoutRequest;
import com.fenmemex.request.RawResultRequest;
import com.fenmemex.request.StatusRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

/**
 * The activity is both the click handler for the form's buttons and the ResponseListener for every
 * request it sends. UI events therefore meet in onClick, and server replies meet in onResult,
 * which must tell them apart by tag alone.
 */
public class KycUpdateActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Most catch blocks log this simple class name to Crashlytics before recording the exception,
     * so crash reports can be traced back to this screen.
     */
    public static final String TAG = KycUpdateActivity.class.getSimpleName();
    /**
     * Set to this activity in onCreate. It is used for dialogs, popups, toasts and intents, and it
     * is cast back to Activity wherever finish or overridePendingTransition is needed.
     */
    public Context context;
    /**
     * Set to this activity in onCreate and handed to every request helper, which is how each
     * server reply finds its way into onResult.
     */
    public ResponseListener listener;
    /**
     * The wrappers carry each field's error message and hint. Validators set and clear errors on
     * them, and populateFields replaces the hints of the document fields with the Title values
     * from the KYC settings.
     */
    public TextInputLayout firstNameLayout, lastNameLayout,outletNameLayout, mobileLayout, emailLayout, aadhaarLayout, panLayout, gstLayout,middleNameLayout,
    bankLayout,ifscLayout,voterLayout,stateLayout,cityLayout,districtLayout,addressLayout,pincodeLayout,dobLayout;
    /**
     * All of these are looked up in populateFields, which onCreate calls before any click can
     * arrive. Until that call they are null, and validators, the text watcher and onClick all read
     * them directly.
     */
    public EditText firstNameField,middleNameField, lastNameField, mobileField, emailField, aadhaarField, panField, gstField, bankField, ifscField, voterField,outletNameField,stateField,cityField,districtField,addressField,pincodeField,dobField;
    /**
     * There is one image view per document slot: Aadhaar front and back, profile, PAN, shop, GST,
     * bank passbook and passport. The order matches request codes 101 to 108 in onClick and
     * onActivityResult.
     */
    public ImageView aadhaarFrontImage, aadhaarBackImage, profileImage, panImage, shopImage, gstImage, bankPassbookImage, passportImage,thumbImage;
    /**
     * pdfLabel1 to pdfLabel8 follow the same slot order as the image views. populateFields sets a
     * label to view_pdf when that slot's stored file ends in pdf, and it gives labels 1 and 2
     * their titles from the session. kycStatusText and kycReasonText show the status and the
     * reason text.
     */
    public TextView pdfLabel1, pdfLabel2, pdfLabel3, pdfLabel4, pdfLabel5, pdfLabel6, pdfLabel7, pdfLabel8,kycStatusText,kycReasonText;
    /**
     * Built on the application context in onCreate. It supplies the stored profile values, KYC
     * settings, status, API token and service flags, and it also shows the alert and progress
     * popups.
     */
    public AppSession appSession;
    /**
     * Holds the URI of the most recently picked image. It is overwritten by whichever slot's
     * result arrived last.
     */
    public Uri imageUri;
    /**
     * "false" is the default when no extra is passed. "true" and "JAI" change the behaviour
     * described in onCreate and onResult.
     */
    public String source = "false";
    /**
     * The eight bitmaps below hold the images picked in this session and stay null until their
     * slot receives a result. submitKyc passes each one to encodeBitmap, which turns null into an
     * empty string, so a slot left unpicked is sent as an empty value.
     */
    public Bitmap aadhaarFrontBitmap = null;
    public Bitmap aadhaarBackBitmap = null;
    public Bitmap panBitmap = null;
    public Bitmap profileBitmap = null;
    public Bitmap shopBitmap = null;
    public Bitmap gstBitmap = null;
    public Bitmap bankBitmap = null;
    public Bitmap passportBitmap = null;
    /**
     * The camera icons follow the slot order. populateFields changes one to a PDF symbol only when
     * that slot's stored file is a PDF.
     */
    public ImageView cameraIcon1, cameraIcon2, cameraIcon3, cameraIcon4, cameraIcon5, cameraIcon6, cameraIcon7, cameraIcon8;

    /**
     * Holds the popup opened by submitKyc, sendKycOtp or submitVerification. Each new request
     * replaces the reference, and dismissProgress in onResult closes whichever one is stored.
     */
    public PopupDialog progressDialog;
    /**
     * A fresh dialog is built on every showDatePicker call, so this field only keeps the latest
     * one.
     */
    public DatePickerDialog datePickerDialog;
    /**
     * These values set the date the picker opens at. populateFields replaces the initial values
     * with today's date, and each pick writes the chosen date back. month is zero-based, as it is
     * in Calendar and DatePicker.
     */
    public int dayOfMonth = 1, month = 1, year = 2022;
    /**
     * Read once in populateFields to seed dayOfMonth, month and year with the current date.
     */
    public Calendar calendar;

    static {
        // The static block runs once when the class loads, before any instance inflates its
        // layout. It lets AppCompat resolve vector drawables from resources, such as the
        // fingerprint and PDF icons set later.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Startup order: hide the keyboard, inflate the layout, wire the toolbar, read the launch
     * extra, possibly start the e-KYC OTP flow, then fill the form and ask the server for fresh
     * status. populateFields runs before fetchKycStatus, so stored session values show at once;
     * the form is filled again when the status reply reaches the SUCCESS branch of onResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ALWAYS_HIDDEN keeps the keyboard closed when the screen opens. focusView switches the
        // mode to ALWAYS_VISIBLE when a validator moves focus to a failing field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_kyc);
        // This AppSession is built on the activity and is used only to set up the window. The
        // stored appSession below is a separate instance on the application context.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        listener = this;
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.title_nav_kyc));
        // The back arrow finishes this activity and returns to whatever screen started it.
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // extras.get returns Object and is cast to String. If extras exist but lack the
                // key, source becomes null, the equals call below throws, the catch logs it, and
                // startup carries on. populateFields compares with "JAI".equals, so a null source
                // simply hides the logout button.
                source = (String) extras.get(ApiConfig.planTypeKey);
            }
            // The e-KYC OTP request starts only when source is "true", at least one of the two
            // service flags is on, and the session says that KYC is not yet complete. A source of
            // "JAI" or "false" never starts it.
            if (source.equals("true") && (appSession.isEkoServiceEnabled() || appSession.isEkoAepsEnabled()) && !appSession.isEkoKycCompleted()) {
                startEkoKyc();
            }
        } catch (Exception e) {
            // The failure is logged and recorded without rethrowing, so the form is still filled
            // and the status request is still sent.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // populateFields runs after source is read from the extras above, so the logout button
        // follows it.
        populateFields();
        // Asks the server for the current status. The SUCCESS reply calls populateFields again, so
        // the form is rebuilt from whatever the session holds at that point.
        fetchKycStatus();

    }

    /**
     * Fails when the trimmed text is empty, so a name made only of spaces is rejected. On failure
     * it sets the error and focuses the field. If reading the view throws, the method returns
     * false, which stops the upload chain at this point.
     */
    public final boolean validateFirstName() {
        try {
            if (firstNameField.getText().toString().trim().length() < 1) {
                firstNameLayout.setError(getString(StringResourceIds.err_msg_first_name));
                focusView(firstNameField);
                return false;
            }
            firstNameLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same rule as the first name. The middle name has no validator and may be left empty.
     */
    public final boolean validateLastName() {
        try {
            if (lastNameField.getText().toString().trim().length() < 1) {
                lastNameLayout.setError(getString(StringResourceIds.err_msg_last_name));
                focusView(lastNameField);
                return false;
            }
            lastNameLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same non-empty rule, but the outlet field shows the error_shop message.
     */
    public final boolean validateOutletName() {
        try {
            if (outletNameField.getText().toString().trim().length() < 1) {
                outletNameLayout.setError(getString(StringResourceIds.error_shop));
                focusView(outletNameField);
                return false;
            }
            outletNameLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Both checks show the same message: an empty value fails, a value of 1 to 9 characters fails,
     * and 10 or more characters passes. The text is never parsed as a date here. There is no try
     * block, so an exception here surfaces in onClick's catch and the upload is skipped.
     */
    public final boolean validateDob() {
        if (dobField.getText().toString().trim().length() < 1) {
            dobLayout.setError(getString(StringResourceIds.err_msg_datedob));
            focusView(dobField);
            return false;
        } else if (dobField.getText().toString().trim().length() <= 9) {
            dobLayout.setError(getString(StringResourceIds.err_msg_datedob));
            focusView(dobField);
            return false;
        } else
            dobLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Checks only that the value is not empty, with no length or digit rule. This method and the
     * address, district, city and state validators below return true from their catch block, so an
     * exception there lets the upload chain continue; the name validators return false instead.
     */
    private boolean validatePincode() {
        try {
            if (pincodeField.getText().toString().trim().length() < 1) {
                pincodeLayout.setError(getString(StringResourceIds.err_msg_pincode));
                focusView(pincodeField);
                return false;
            }
            pincodeLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
    /**
     * Non-empty check. When the session already holds an address, populateFields fills the field
     * and locks it, so the stored text is what passes here.
     */
    private boolean validateAddress() {
        try {
            if (addressField.getText().toString().trim().length() < 1) {
                addressLayout.setError(getString(StringResourceIds.err_msg_pincode));
                focusView(addressField);
                return false;
            }
            addressLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
    /**
     * Non-empty check on the district field.
     */
    private boolean validateDistrict() {
        try {
            if (districtField.getText().toString().trim().length() < 1) {
                districtLayout.setError(getString(StringResourceIds.err_msg_district));
                focusView(districtField);
                return false;
            }
            districtLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
    /**
     * Non-empty check on the city field, which shows the err_msg_taluk message on failure.
     */
    public final boolean validateCity() {
        try {
            if (cityField.getText().toString().trim().length() < 1) {
                cityLayout.setError(getString(StringResourceIds.err_msg_taluk));
                focusView(cityField);
                return false;
            }
            cityLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
    /**
     * Non-empty check on the state field.
     */
    public final boolean validateState() {
        try {
            if (stateField.getText().toString().trim().length() < 1) {
                stateLayout.setError(getString(StringResourceIds.err_msg_state));
                focusView(stateField);
                return false;
            }
            stateLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }
    /**
     * requestFocus returns false when the view cannot take focus, and in that case the keyboard
     * mode is left alone. Fields that populateFields made non-focusable, the date field included,
     * therefore never bring the keyboard up; the date field is filled through the calendar button
     * instead.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates live while the user types, but only for the Aadhaar and PAN fields; the stored
     * view tells which one fired. It calls the check with fromClick false, so the verified-state
     * rule is never demanded while typing.
     */
    public class MyTextWatcher implements TextWatcher {

        public View view;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher compares view ids rather than references, so it works for whichever
            // field it was constructed with.
            if (view.getId() == ViewIds.input_aadhaarnumber) {
                try {
                    // An empty field clears the error instead of showing the minimum-length
                    // message, so erasing the value leaves no red text until the next check.
                    if (aadhaarField.getText().toString().trim().isEmpty()) {
                        aadhaarLayout.setErrorEnabled(false);
                    }
                    else
                        checkAadhaar(false);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ViewIds.input_pan) {
                try {
                    if (panField.getText().toString().trim().isEmpty()) {
                        panLayout.setErrorEnabled(false);
                    }
                    else
                        checkPan(false);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        /**
         * Each populateFields run creates a new watcher for each of the two fields, so after
         * several refreshes the same check runs once per attached watcher.
         */
        public MyTextWatcher(View view) {
            this.view = view;
        }
    }

    /**
     * Checks only when the settings mark Aadhaar as mandatory; otherwise it returns true without
     * looking at the field or clearing any old error. Callers are the text watcher and the verify
     * button (fromClick false) and the upload chain (fromClick true).
     */
    public final boolean checkAadhaar(boolean fromClick) {
        if (appSession.getKycSettings().Aadhaarverify.Ismandatory) {
            // The length bounds come from the settings and apply to trimmed text. For example,
            // with Minlength 10 and Maxlength 12, 9 characters gives err_msg_kyc_aadhaar, 13 gives
            // err_msg_kyc_valid_aadhaar, and 10 to 12 goes on to the next step.
            if (aadhaarField.getText().toString().trim().length() < appSession.getKycSettings().Aadhaarverify.Minlength) {
                aadhaarLayout.setError(getString(StringResourceIds.err_msg_kyc_aadhaar));
                focusView(aadhaarField);
                return false;
            } else if (aadhaarField.getText().toString().trim().length() > appSession.getKycSettings().Aadhaarverify.Maxlength) {
                aadhaarLayout.setError(getString(StringResourceIds.err_msg_kyc_valid_aadhaar));
                focusView(aadhaarField);
                return false;
            } else if (fromClick) {
                if (appSession.getKycSettings().Aadhaarverify.Verify) {
                    if (!appSession.getKycSettings().Aadhaarverify.Isverified) {
                        aadhaarLayout.setError(getString(StringResourceIds.verify));
                       return false;
                    }
                }
                aadhaarLayout.setErrorEnabled(false);
            } else
                aadhaarLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same rules as checkAadhaar, plus the format check through InputValidator.isValidPan, which runs
     * before the verified check.
     */
    public final boolean checkPan(boolean fromClick) {
        // The order is minimum length, maximum length, format, then verified state, and the first
        // failure wins. Too short gets err_msg_kyc_pan, while too long and bad format share
        // err_msg_kyc_valid_pan.
        if (appSession.getKycSettings().Pancardverify.Ismandatory) {
            if (panField.getText().toString().trim().length() < appSession.getKycSettings().Pancardverify.Minlength) {
                panLayout.setError(getString(StringResourceIds.err_msg_kyc_pan));
                focusView(panField);
                return false;
            } else if (panField.getText().toString().trim().length() > appSession.getKycSettings().Pancardverify.Maxlength) {
                panLayout.setError(getString(StringResourceIds.err_msg_kyc_valid_pan));
                focusView(panField);
                return false;
            } else if (!InputValidator.isValidPan(panField.getText().toString().trim())) {
                panLayout.setError(getString(StringResourceIds.err_msg_kyc_valid_pan));
                focusView(panField);
                return false;
            } else if (fromClick) {
                if (appSession.getKycSettings().Pancardverify.Verify) {
                    if (!appSession.getKycSettings().Pancardverify.Isverified) {
                        panLayout.setError(getString(StringResourceIds.verify));
                        return false;
                    }
                }
                panLayout.setErrorEnabled(false);
            } else
                panLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Same shape as checkAadhaar for the GSTIN, but every length error uses the hint_kyc_gst text,
     * and an exception returns false. In this class it is called only from the GST verify button,
     * so GST never blocks the upload.
     */
    public final boolean validateGst(boolean fromclick) {
        try {
            if (appSession.getKycSettings().Gstinverify.Ismandatory) {
                if (gstField.getText().toString().trim().length() < appSession.getKycSettings().Gstinverify.Minlength) {
                    gstLayout.setError(getString(StringResourceIds.hint_kyc_gst));
                    focusView(gstField);
                    return false;
                } else if (gstField.getText().toString().trim().length() > appSession.getKycSettings().Gstinverify.Maxlength) {
                    gstLayout.setError(getString(StringResourceIds.hint_kyc_gst));
                    focusView(gstField);
                    return false;
                } else if (fromclick) {
                    if (appSession.getKycSettings().Gstinverify.Verify) {
                        if (!appSession.getKycSettings().Gstinverify.Isverified) {
                            gstLayout.setError(getString(StringResourceIds.verify));
                            return false;
                        }
                    }
                    gstLayout.setErrorEnabled(false);
                }
                gstLayout.setErrorEnabled(false);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Same shape for the bank account number, using the hint_kyc_bank text. It runs only from the
     * bank verify button, together with validateIfsc, and it is not part of the upload chain.
     */
    public final boolean validateVerifiedBank(boolean fromclick) {
        try {
            if (appSession.getKycSettings().Bankacverify.Ismandatory) {
                if (bankField.getText().toString().trim().length() < appSession.getKycSettings().Bankacverify.Minlength) {
                    bankLayout.setError(getString(StringResourceIds.hint_kyc_bank));
                    focusView(bankField);
                    return false;
                } else if (bankField.getText().toString().trim().length() > appSession.getKycSettings().Bankacverify.Maxlength) {
                    bankLayout.setError(getString(StringResourceIds.hint_kyc_bank));
                    focusView(bankField);
                    return false;
                } else if (fromclick) {
                    if (appSession.getKycSettings().Bankacverify.Verify) {
                        if (!appSession.getKycSettings().Bankacverify.Isverified) {
                            bankLayout.setError(getString(StringResourceIds.verify));
                            return false;
                        }
                    }
                    bankLayout.setErrorEnabled(false);
                }
                bankLayout.setErrorEnabled(false);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Only requires a non-empty IFSC. In onClick it runs after validateVerifiedBank through &&, so
     * it is skipped whenever the account number has already failed, and only one error shows at a
     * time.
     */
    public final boolean validateIfsc() {
        try {
            if (ifscField.getText().toString().trim().length() < 1) {
                ifscLayout.setError(getString(StringResourceIds.ifsc_code));
                focusView(ifscField);
                return false;
            }
            ifscLayout.setErrorEnabled(false);
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    /**
     * Same shape for the voter ID, using the hint_kyc_voter text. Unlike GST and bank, it is part
     * of the upload chain with fromclick true.
     */
    public final boolean validateVoter(boolean fromclick) {
        try {
            if (appSession.getKycSettings().Voteridverify.Ismandatory) {
                if (voterField.getText().toString().trim().length() < appSession.getKycSettings().Voteridverify.Minlength) {
                    voterLayout.setError(getString(StringResourceIds.hint_kyc_voter));
                    focusView(voterField);
                    return false;
                } else if (voterField.getText().toString().trim().length() > appSession.getKycSettings().Voteridverify.Maxlength) {
                    voterLayout.setError(getString(StringResourceIds.hint_kyc_voter));
                    focusView(voterField);
                    return false;
                } else if (fromclick) {
                    if (appSession.getKycSettings().Voteridverify.Verify) {
                        if (!appSession.getKycSettings().Voteridverify.Isverified) {
                            voterLayout.setError(getString(StringResourceIds.verify));
                           return false;
                        }
                    }
                    voterLayout.setErrorEnabled(false);
                }
                voterLayout.setErrorEnabled(false);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Same shape for the mobile number. populateFields locks the mobile field, so the value
     * checked here is normally the Value from the settings rather than anything typed.
     */
    public final boolean validateMobile(boolean fromClick) {
        try {
            if (appSession.getKycSettings().Mobileverify.Ismandatory) {
                if (mobileField.getText().toString().trim().length() < appSession.getKycSettings().Mobileverify.Minlength) {
                    mobileLayout.setError(getString(StringResourceIds.error_mobilenumber));
                    focusView(mobileField);
                    return false;
                } else if (mobileField.getText().toString().trim().length() > appSession.getKycSettings().Mobileverify.Maxlength) {
                    mobileLayout.setError(getString(StringResourceIds.error_mobilenumber));
                    focusView(mobileField);
                    return false;
                } else if (fromClick) {
                    if (appSession.getKycSettings().Mobileverify.Verify) {
                        if (!appSession.getKycSettings().Mobileverify.Isverified) {
                            mobileLayout.setError(getString(StringResourceIds.verify));
                           return false;
                        }
                    }
                    mobileLayout.setErrorEnabled(false);
                }
                mobileLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * When email is mandatory, the trimmed value must match the email pattern. There are no length
     * bounds and no focusView call, so a failure neither moves focus nor opens the keyboard. If
     * email is not mandatory the method returns true untouched.
     */
    public final boolean validateEmail(boolean fromClick) {
        try {
            if(appSession.getKycSettings().Emailidverify.Ismandatory) {
                String email = emailField.getText().toString().trim();
                if (email.isEmpty() || !isValidEmail(email)) {
                    emailLayout.setError(getString(StringResourceIds.err_v_msg_email));
                    return false;
                } else if (fromClick) {
                    if (appSession.getKycSettings().Emailidverify.Verify) {
                        if (!appSession.getKycSettings().Emailidverify.Isverified) {
                            emailLayout.setError(getString(StringResourceIds.verify));
                            return false;
                        }
                    }
                }
                emailLayout.setErrorEnabled(false);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }


    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Receives the picker result. requestCode is the slot code that pickImage passed on, and a
     * RESULT_OK code outside 101 to 108 matches no case and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns the saved image's URI in the result intent's data.
            Uri uri = data.getData();
            switch (requestCode) {
                case 101:
                    imageUri = uri;
                    aadhaarFrontImage.setImageURI(uri);
                    findViewById(ViewIds.aadhaar_front_hide).setVisibility(View.GONE);
                    // The upload bitmap is read from the drawable that setImageURI has just
                    // installed, so this line must stay after setImageURI and before
                    // ImageLoader.loadUri works on the same view. The other seven cases repeat the
                    // same four steps for their own slot.
                    aadhaarFrontBitmap = ((BitmapDrawable) aadhaarFrontImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(aadhaarFrontImage, uri, false);
                    break;
                case 102:
                    imageUri = uri;
                    aadhaarBackImage.setImageURI(uri);
                    findViewById(ViewIds.aadhaar_back_hide).setVisibility(View.GONE);
                    aadhaarBackBitmap = ((BitmapDrawable) aadhaarBackImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(aadhaarBackImage, uri, false);
                    break;
                case 103:
                    imageUri = uri;
                    profileImage.setImageURI(uri);
                    findViewById(ViewIds.profile_hide).setVisibility(View.GONE);
                    profileBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(profileImage, uri, false);
                    break;
                case 104:
                    imageUri = uri;
                    panImage.setImageURI(uri);
                    findViewById(ViewIds.pan_hide).setVisibility(View.GONE);
                    panBitmap = ((BitmapDrawable) panImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(panImage, uri, false);
                    break;
                case 105:
                    imageUri = uri;
                    shopImage.setImageURI(uri);
                    findViewById(ViewIds.shop_hide).setVisibility(View.GONE);
                    shopBitmap = ((BitmapDrawable) shopImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(shopImage, uri, false);
                    break;
                case 106:
                    imageUri = uri;
                    gstImage.setImageURI(uri);
                    findViewById(ViewIds.gst_hide).setVisibility(View.GONE);
                    gstBitmap = ((BitmapDrawable) gstImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(gstImage, uri, false);
                    break;
                case 107:
                    imageUri = uri;
                    bankPassbookImage.setImageURI(uri);
                    findViewById(ViewIds.bankpassbook_hide).setVisibility(View.GONE);
                    bankBitmap = ((BitmapDrawable) bankPassbookImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(bankPassbookImage, uri, false);
                    break;
                case 108:
                    imageUri = uri;
                    passportImage.setImageURI(uri);
                    findViewById(ViewIds.passport_hide).setVisibility(View.GONE);
                    passportBitmap = ((BitmapDrawable) passportImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(passportImage, uri, false);
                    break;
            }
        } else if (resultCode == 64) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches on view id. The whole handler sits in one try, so a throwing validator or request
     * is logged instead of crashing the screen.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        try {
            // The eight slot buttons map to request codes 101 to 108 in slot order.
            // onActivityResult uses the same numbers to know which image view and bitmap to fill.
            if (view.getId() == ViewIds.aadhaar_front_click) {
                pickImage(101);
            } else if (view.getId() == ViewIds.aadhaar_back_click) {
                pickImage(102);
            } else if (view.getId() == ViewIds.profile_click) {
                pickImage(103);
            } else if (view.getId() == ViewIds.pan_click) {
                pickImage(104);
            } else if (view.getId() == ViewIds.shop_click) {
                pickImage(105);
            } else if (view.getId() == ViewIds.gst_click) {
                pickImage(106);
            } else if (view.getId() == ViewIds.bankpassbook_click) {
                pickImage(107);
            } else if (view.getId() == ViewIds.passport_click) {
                pickImage(108);
            } else if(view.getId()==ViewIds.calender){
                if(appSession.getKycStatus().equals("REQUIRED")||appSession.getKycStatus().equals("REJECTED"))
                    showDatePicker();
            }else if (view.getId()==ViewIds.verify_mob) {
                    if (validateMobile(false))
                        submitVerification("0", mobileField.getText().toString().trim(),"","");
            }else if (view.getId()==ViewIds.verify_email) {
                if (validateEmail(false))
                    submitVerification("2", emailField.getText().toString().trim(),"","");
            }else if (view.getId()==ViewIds.verify_aadhaar) {
                if (checkAadhaar(false))
                    submitVerification("4", aadhaarField.getText().toString().trim(),"","");
            }else if (view.getId()==ViewIds.verify_pan) {
                if (checkPan(false))
                    submitVerification("6", panField.getText().toString().trim(),"","");
            }else if (view.getId()==ViewIds.verify_gst) {
                if (validateGst(false))
                    submitVerification("7", gstField.getText().toString().trim(),"","");
            }else if (view.getId()==ViewIds.verify_bank) {
                // The bank step is the only one that sends a second value: the IFSC travels in
                // submitVerification's third argument.
                if (validateVerifiedBank(false)&&validateIfsc())
                    submitVerification("8", bankField.getText().toString().trim(),ifscField.getText().toString().trim(),"");
            }else if (view.getId()==ViewIds.verify_voter) {
                if (validateVoter(false))
                    submitVerification("9", voterField.getText().toString().trim(),"","");
            }else if (view.getId() == ViewIds.logout) {
                requestOtp( true);
            } else if (view.getId() == ViewIds.btn_upload) {
                if (validateMobile(true) && validateEmail(true) && checkAadhaar(true) &&checkPan(true)&& validateVoter(true)&&validateFirstName()&&validateLastName()&&validateOutletName()&& validateDob()&& validatePincode()&&validateAddress()&&validateDistrict()&&validateCity()&&validateState())
                    submitKyc(firstNameField.getText().toString().trim(),middleNameField.getText().toString().trim(),lastNameField.getText().toString().trim(),
                            outletNameField.getText().toString().trim(),aadhaarField.getText().toString().trim(), panField.getText().toString().trim(),
                            dobField.getText().toString().trim(),pincodeField.getText().toString().trim(),mobileField.getText().toString().trim(),
                            emailField.getText().toString().trim(), addressField.getText().toString().trim(),cityField.getText().toString().trim()
                            ,districtField.getText().toString().trim(),stateField.getText().toString().trim(),gstField.getText().toString().trim(),
                            voterField.getText().toString().trim(),bankField.getText().toString().trim(),
                            aadhaarFrontBitmap, aadhaarBackBitmap, panBitmap, profileBitmap, shopBitmap, gstBitmap, bankBitmap, passportBitmap);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * code comes back to onActivityResult as the request code. When the session allows the
     * gallery, the picker is built with crop, compress and maxResultSize; otherwise it adds
     * cameraOnly, and the two builders are otherwise identical.
     */
    public void pickImage(int code) {
        try {
            if (appSession.isGalleryAllowed()) {
                ImagePicker.with(this).crop()
                        .compress(1024)
                        .maxResultSize(1080, 1080)
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(null)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DCIM)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_PICTURES)))
                        .saveDir(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker"))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir("ImagePicker")))
                        .saveDir(new File(getExternalCacheDir(), "ImagePicker"))
                        .saveDir(new File(getCacheDir(), "ImagePicker"))
                        .saveDir(new File(getFilesDir(), "ImagePicker"))
                        .start(code);
            } else {
                ImagePicker.with(this).crop()
                        .cameraOnly()
                        .compress(1024)
                        .maxResultSize(1080, 1080)
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(null)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DCIM)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir(Environment.DIRECTORY_PICTURES)))
                        .saveDir(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker"))
                        .saveDir(Objects.requireNonNull(getExternalFilesDir("ImagePicker")))
                        .saveDir(new File(getExternalCacheDir(), "ImagePicker"))
                        .saveDir(new File(getCacheDir(), "ImagePicker"))
                        .saveDir(new File(getFilesDir(), "ImagePicker"))
                        .start(code);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 80 and Base64-encodes it with NO_WRAP, so the
     * result is one line with no line breaks, as form parameters need. A null bitmap, or a failure
     * while compressing, returns the empty string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        String encodedImage = "";
        if (null != bitmap) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();
                encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
        return encodedImage;
    }

    /**
     * Reads the stored values, finds the views, wires the listeners, applies the per-document
     * settings, then locks or loads fields by status. It runs from onCreate and again on each
     * SUCCESS reply, and the setters simply overwrite. Everything sits in one try, so an exception
     * at any step skips all later steps, leaving those views unfound or unconfigured.
     */
    public final void populateFields() {
        try {
            // The logout button shows only when the screen was opened with source "JAI", which
            // onResult also uses when it restarts this screen.
            if ("JAI".equals(source))
                findViewById(ViewIds.logout).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.logout).setVisibility(View.GONE);
            // The listener is attached whether or not the button is visible; a GONE view cannot be
            // clicked, so the listener has no effect while hidden.
            findViewById(ViewIds.logout).setOnClickListener(this);
            thumbImage=findViewById(ViewIds.thumb);
            kycStatusText=findViewById(ViewIds.kyc_status);
            kycReasonText=findViewById(ViewIds.kyc_reason);
            firstNameLayout = findViewById(ViewIds.input_layout_firstname);
            firstNameField = findViewById(ViewIds.input_firstname);
            firstNameField.setText(appSession.getFirstName());
            middleNameLayout = findViewById(ViewIds.input_layout_middlename);
            middleNameField = findViewById(ViewIds.input_middlename);
            middleNameField.setText(appSession.getMiddleName());
            lastNameLayout = findViewById(ViewIds.input_layout_lastname);
            lastNameField = findViewById(ViewIds.input_lastname);
            lastNameField.setText(appSession.getLastName());
            outletNameLayout = findViewById(ViewIds.input_layout_outletname);
            outletNameField = findViewById(ViewIds.input_outletname);
            outletNameField .setText(appSession.getOutletName());
            dobLayout = findViewById(ViewIds.input_layout_dob);
            dobField = findViewById(ViewIds.input_dob);
            dobField.setText(appSession.getDob());
            // The date cannot be typed in. It is filled only by showDatePicker, and validateDob's
            // focusView cannot focus the field.
            dobField.setFocusable(false);
            dobField.setEnabled(false);
            // Seeds the picker with today's date, replacing the field initialisers, so the first
            // opening starts at today.
            calendar =Calendar.getInstance();
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            month = calendar.get(Calendar.MONTH);
            year = calendar.get(Calendar.YEAR);
            pincodeLayout = findViewById(ViewIds.input_layout_pincode);
            pincodeField = findViewById(ViewIds.input_pincode);
            pincodeField.setText(appSession.getPincode());
            addressLayout=findViewById(ViewIds.input_layout_address);
            addressField=findViewById(ViewIds.input_address);
            addressField.setText(appSession.getAddress());
            // Once the session holds an address, the field is locked and shows the stored text,
            // which then satisfies validateAddress. An empty stored address leaves the field
            // editable.
            if(appSession.getAddress().length()>0){
                addressField.setFocusable(false);
                addressField.setEnabled(false);
                addressField.setCursorVisible(false);
                addressField.setKeyListener(null);
                addressField.setBackgroundColor(Color.TRANSPARENT);
            }
            districtLayout =findViewById(ViewIds.input_layout_district);
            districtField =findViewById(ViewIds.input_district);
            districtField.setText(appSession.getDistrict());
            cityLayout =findViewById(ViewIds.input_layout_city);
            cityField =findViewById(ViewIds.input_city);
            cityField.setText(appSession.getCity());
            stateLayout =findViewById(ViewIds.input_layout_state);
            stateField =findViewById(ViewIds.input_state);
            stateField.setText(appSession.getState());
            // Each document block follows the same pattern: Enabled shows or hides the row, Title
            // becomes the hint, Value fills the field, and Verify with Isverified decides between
            // the verify button and the verified mark.
            if (appSession.getKycSettings().Mobileverify.Enabled)
                findViewById(ViewIds.mobileverify).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.mobileverify).setVisibility(View.GONE);
            mobileLayout = findViewById(ViewIds.input_layout_mobile);
            mobileField = findViewById(ViewIds.input_mobile);
            mobileLayout.setHint(appSession.getKycSettings().Mobileverify.Title);
            mobileField.setText(appSession.getKycSettings().Mobileverify.Value);
            mobileField.setSelection(mobileField.length());
            // The mobile field is locked regardless of its verify state, so the number can be
            // verified here but never edited.
            mobileField.setFocusable(false);
            mobileField.setEnabled(false);
            mobileField.setCursorVisible(false);
            mobileField.setKeyListener(null);
            mobileField.setBackgroundColor(Color.TRANSPARENT);
            // There are four combinations. Verify without Isverified shows the button; Verify with
            // Isverified shows the mark and locks the field; neither flag hides both views. The
            // fourth, Isverified without Verify, matches no inner branch and leaves both views at
            // their layout defaults.
            if (appSession.getKycSettings().Mobileverify.Verify) {
                if (!appSession.getKycSettings().Mobileverify.Isverified) {
                    findViewById(ViewIds.verify_mob).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.mob_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Mobileverify.Isverified) {
                    findViewById(ViewIds.verify_mob).setVisibility(View.GONE);
                    findViewById(ViewIds.mob_verify).setVisibility(View.VISIBLE);
                    mobileField.setSelection(mobileField.length());
                    mobileField.setFocusable(false);
                    mobileField.setEnabled(false);
                    mobileField.setCursorVisible(false);
                    mobileField.setKeyListener(null);
                    mobileField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Mobileverify.Verify) {
                if (!appSession.getKycSettings().Mobileverify.Isverified){
                    findViewById(ViewIds.verify_mob).setVisibility(View.GONE);
                    findViewById(ViewIds.mob_verify).setVisibility(View.GONE);
                }
            }
            // Unlike the mobile field, the email field stays editable until the settings report it
            // as verified.
            if (appSession.getKycSettings().Emailidverify.Enabled)
                findViewById(ViewIds.emailverify).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.emailverify).setVisibility(View.GONE);
            emailLayout = findViewById(ViewIds.input_layout_email);
            emailField = findViewById(ViewIds.input_email);
            emailLayout.setHint(appSession.getKycSettings().Emailidverify.Title);
            emailField.setText(appSession.getKycSettings().Emailidverify.Value);
            if (appSession.getKycSettings().Emailidverify.Verify) {
                if (!appSession.getKycSettings().Emailidverify.Isverified) {
                    findViewById(ViewIds.verify_email).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.email_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Emailidverify.Isverified) {
                    findViewById(ViewIds.verify_email).setVisibility(View.GONE);
                    findViewById(ViewIds.email_verify).setVisibility(View.VISIBLE);
                    emailField.setSelection(emailField.length());
                    emailField.setFocusable(false);
                    emailField.setEnabled(false);
                    emailField.setCursorVisible(false);
                    emailField.setKeyListener(null);
                    emailField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Emailidverify.Verify) {
                if (!appSession.getKycSettings().Emailidverify.Isverified){
                    findViewById(ViewIds.verify_email).setVisibility(View.GONE);
                    findViewById(ViewIds.email_verify).setVisibility(View.GONE);
                }
            }
            // Same pattern for Aadhaar. While the number is unverified it stays editable, and the
            // text watcher added further down checks it as the user types.
            if (appSession.getKycSettings().Aadhaarverify.Enabled)
                findViewById(ViewIds.aadhaarverify).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.aadhaarverify).setVisibility(View.GONE);
            aadhaarLayout = findViewById(ViewIds.input_layout_aadhaar);
            aadhaarField = findViewById(ViewIds.input_aadhaarnumber);
            aadhaarLayout.setHint(appSession.getKycSettings().Aadhaarverify.Title);
            aadhaarField.setText(appSession.getKycSettings().Aadhaarverify.Value);
            if (appSession.getKycSettings().Aadhaarverify.Verify) {
                if (!appSession.getKycSettings().Aadhaarverify.Isverified) {
                    findViewById(ViewIds.verify_aadhaar).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.aadhaar_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Aadhaarverify.Isverified) {
                    findViewById(ViewIds.verify_aadhaar).setVisibility(View.GONE);
                    findViewById(ViewIds.aadhaar_verify).setVisibility(View.VISIBLE);
                    aadhaarField.setSelection(aadhaarField.length());
                    aadhaarField.setFocusable(false);
                    aadhaarField.setEnabled(false);
                    aadhaarField.setCursorVisible(false);
                    aadhaarField.setKeyListener(null);
                    aadhaarField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Aadhaarverify.Verify) {
                if (!appSession.getKycSettings().Aadhaarverify.Isverified){
                    findViewById(ViewIds.verify_aadhaar).setVisibility(View.GONE);
                    findViewById(ViewIds.aadhaar_verify).setVisibility(View.GONE);
                }
            }
            // Same pattern for PAN. Once verified, the field is locked so the verified number
            // cannot be changed.
            if (appSession.getKycSettings().Pancardverify.Enabled)
                findViewById(ViewIds.panverify).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.panverify).setVisibility(View.GONE);
            panLayout = findViewById(ViewIds.input_layout_pan);
            panField = findViewById(ViewIds.input_pan);
            panLayout.setHint(appSession.getKycSettings().Pancardverify.Title);
            panField.setText(appSession.getKycSettings().Pancardverify.Value);
            if (appSession.getKycSettings().Pancardverify.Verify) {
                if (!appSession.getKycSettings().Pancardverify.Isverified) {
                    findViewById(ViewIds.verify_pan).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.pan_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Pancardverify.Isverified) {
                    findViewById(ViewIds.verify_pan).setVisibility(View.GONE);
                    findViewById(ViewIds.pan_verify).setVisibility(View.VISIBLE);
                    panField.setSelection(panField.length());
                    panField.setFocusable(false);
                    panField.setEnabled(false);
                    panField.setCursorVisible(false);
                    panField.setKeyListener(null);
                    panField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Pancardverify.Verify) {
                if (!appSession.getKycSettings().Pancardverify.Isverified){
                    findViewById(ViewIds.verify_pan).setVisibility(View.GONE);
                    findViewById(ViewIds.pan_verify).setVisibility(View.GONE);
                }
            }
            // The GST row is set to GONE whatever Gstinverify.Enabled says. The rest of this block
            // still sets the hint, value and verify views inside the hidden row.
            findViewById(ViewIds.gstverify).setVisibility(View.GONE);
            gstLayout = findViewById(ViewIds.input_layout_gst);
            gstField = findViewById(ViewIds.input_gst);
            gstLayout.setHint(appSession.getKycSettings().Gstinverify.Title);
            gstField.setText(appSession.getKycSettings().Gstinverify.Value);
            if (appSession.getKycSettings().Gstinverify.Verify) {
                if (!appSession.getKycSettings().Gstinverify.Isverified) {
                    findViewById(ViewIds.verify_gst).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.gst_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Gstinverify.Isverified) {
                    findViewById(ViewIds.verify_gst).setVisibility(View.GONE);
                    findViewById(ViewIds.gst_verify).setVisibility(View.VISIBLE);
                    gstField.setSelection(gstField.length());
                    gstField.setFocusable(false);
                    gstField.setEnabled(false);
                    gstField.setCursorVisible(false);
                    gstField.setKeyListener(null);
                    gstField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Gstinverify.Verify) {
                if (!appSession.getKycSettings().Gstinverify.Isverified){
                    findViewById(ViewIds.verify_gst).setVisibility(View.GONE);
                    findViewById(ViewIds.gst_verify).setVisibility(View.GONE);
                }
            }
            // Enabled controls both the account row and the separate IFSC row.
            if (appSession.getKycSettings().Bankacverify.Enabled) {
                findViewById(ViewIds.bankverify).setVisibility(View.VISIBLE);
                findViewById(ViewIds.bank_ifsc).setVisibility(View.VISIBLE);
            }else {
                findViewById(ViewIds.bankverify).setVisibility(View.GONE);
                findViewById(ViewIds.bank_ifsc).setVisibility(View.GONE);
            }
            bankLayout = findViewById(ViewIds.input_layout_bank);
            bankField = findViewById(ViewIds.input_bank);
            bankLayout.setHint(appSession.getKycSettings().Bankacverify.Title);
            // The bank block reads Number and Ifsc from its settings instead of Value. When
            // verified, both fields are locked together.
            bankField.setText(appSession.getKycSettings().Bankacverify.Number);
            ifscLayout = findViewById(ViewIds.input_layout_ifsc);
            ifscField = findViewById(ViewIds.input_ifsc);
            ifscField.setText(appSession.getKycSettings().Bankacverify.Ifsc);
            if (appSession.getKycSettings().Bankacverify.Verify) {
                if (!appSession.getKycSettings().Bankacverify.Isverified) {
                    findViewById(ViewIds.verify_bank).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.bank_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Bankacverify.Isverified) {
                    findViewById(ViewIds.verify_bank).setVisibility(View.GONE);
                    findViewById(ViewIds.bank_verify).setVisibility(View.VISIBLE);
                    bankField.setSelection(bankField.length());
                    bankField.setFocusable(false);
                    bankField.setEnabled(false);
                    bankField.setCursorVisible(false);
                    bankField.setKeyListener(null);
                    bankField.setBackgroundColor(Color.TRANSPARENT);
                    ifscField.setSelection(ifscField.length());
                    ifscField.setFocusable(false);
                    ifscField.setEnabled(false);
                    ifscField.setCursorVisible(false);
                    ifscField.setKeyListener(null);
                    ifscField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Bankacverify.Verify) {
                if (!appSession.getKycSettings().Bankacverify.Isverified){
                    findViewById(ViewIds.verify_bank).setVisibility(View.GONE);
                    findViewById(ViewIds.bank_verify).setVisibility(View.GONE);
                }
            }
            // Same pattern for the voter ID, whose value also goes into the upload.
            if (appSession.getKycSettings().Voteridverify.Enabled)
                findViewById(ViewIds.voterverify).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.voterverify).setVisibility(View.GONE);
            voterLayout = findViewById(ViewIds.input_layout_voter);
            voterField = findViewById(ViewIds.input_voter);
            voterLayout.setHint(appSession.getKycSettings().Voteridverify.Title);
            voterField.setText(appSession.getKycSettings().Voteridverify.Value);
            if (appSession.getKycSettings().Voteridverify.Verify) {
                if (!appSession.getKycSettings().Voteridverify.Isverified) {
                    findViewById(ViewIds.verify_voter).setVisibility(View.VISIBLE);
                    findViewById(ViewIds.voter_verify).setVisibility(View.GONE);
                } else if (appSession.getKycSettings().Voteridverify.Isverified) {
                    findViewById(ViewIds.verify_voter).setVisibility(View.GONE);
                    findViewById(ViewIds.voter_verify).setVisibility(View.VISIBLE);
                    voterField.setSelection(voterField.length());
                    voterField.setFocusable(false);
                    voterField.setEnabled(false);
                    voterField.setCursorVisible(false);
                    voterField.setKeyListener(null);
                    voterField.setBackgroundColor(Color.TRANSPARENT);
                }
            }else if(!appSession.getKycSettings().Voteridverify.Verify) {
                if (!appSession.getKycSettings().Voteridverify.Isverified){
                    findViewById(ViewIds.verify_voter).setVisibility(View.GONE);
                    findViewById(ViewIds.voter_verify).setVisibility(View.GONE);
                }
            }
            // The verify buttons get listeners even when they are GONE; visibility alone decides
            // whether they can be pressed.
            findViewById(ViewIds.verify_mob).setOnClickListener(this);
            findViewById(ViewIds.verify_email).setOnClickListener(this);
            findViewById(ViewIds.verify_aadhaar).setOnClickListener(this);
            findViewById(ViewIds.verify_pan).setOnClickListener(this);
            findViewById(ViewIds.verify_gst).setOnClickListener(this);
            findViewById(ViewIds.verify_bank).setOnClickListener(this);
            findViewById(ViewIds.verify_voter).setOnClickListener(this);
            aadhaarFrontImage = findViewById(ViewIds.aadhaar_front_img);
            aadhaarBackImage = findViewById(ViewIds.aadhaar_back_img);
            profileImage = findViewById(ViewIds.profile_img);
            panImage = findViewById(ViewIds.pan_img);
            shopImage = findViewById(ViewIds.shop_img);
            gstImage = findViewById(ViewIds.gst_img);
            bankPassbookImage = findViewById(ViewIds.bankpassbook_img);
            passportImage = findViewById(ViewIds.passport_img);

            cameraIcon1 = findViewById(ViewIds.camera1);
            cameraIcon2 = findViewById(ViewIds.camera2);
            cameraIcon3 = findViewById(ViewIds.camera3);
            cameraIcon4 = findViewById(ViewIds.camera4);
            cameraIcon5 = findViewById(ViewIds.camera5);
            cameraIcon6 = findViewById(ViewIds.camera6);
            cameraIcon7 = findViewById(ViewIds.camera7);
            cameraIcon8 = findViewById(ViewIds.camera8);
            pdfLabel1 = findViewById(ViewIds.text1);
            pdfLabel2 = findViewById(ViewIds.text2);
            pdfLabel3 = findViewById(ViewIds.text3);
            pdfLabel4 = findViewById(ViewIds.text4);
            pdfLabel5 = findViewById(ViewIds.text5);
            pdfLabel6 = findViewById(ViewIds.text6);
            pdfLabel7 = findViewById(ViewIds.text7);
            pdfLabel8 = findViewById(ViewIds.text8);

            // These listeners must be set before the status blocks below. setOnClickListener makes
            // a view clickable again, so the setClickable(false) calls further down only hold
            // because they come afterwards.
            findViewById(ViewIds.aadhaar_front_click).setOnClickListener(this);
            findViewById(ViewIds.aadhaar_back_click).setOnClickListener(this);
            findViewById(ViewIds.profile_click).setOnClickListener(this);
            findViewById(ViewIds.pan_click).setOnClickListener(this);
            findViewById(ViewIds.shop_click).setOnClickListener(this);
            findViewById(ViewIds.gst_click).setOnClickListener(this);
            findViewById(ViewIds.bankpassbook_click).setOnClickListener(this);
            findViewById(ViewIds.passport_click).setOnClickListener(this);

            // Only the two Aadhaar slots take their label text from the session; the other labels
            // keep their layout text unless a stored PDF replaces it.
            pdfLabel1 = findViewById(ViewIds.text1);
            // Each slot button shows or hides by its own session flag, so a hidden slot can never
            // be picked and its bitmap stays null.
            if (appSession.isAadhaarFrontEnabled()) {
                findViewById(ViewIds.aadhaar_front_click).setVisibility(View.VISIBLE);
                pdfLabel1.setText(appSession.getAadhaarFrontTitle());
            } else
                findViewById(ViewIds.aadhaar_front_click).setVisibility(View.GONE);
            pdfLabel2 = findViewById(ViewIds.text2);
            if (appSession.isAadhaarBackEnabled()) {
                findViewById(ViewIds.aadhaar_back_click).setVisibility(View.VISIBLE);
                pdfLabel2.setText(appSession.getAadhaarBackTitle());
            } else
                findViewById(ViewIds.aadhaar_back_click).setVisibility(View.GONE);
            if (appSession.isProfilePhotoEnabled())
                findViewById(ViewIds.profile_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.profile_click).setVisibility(View.GONE);
            if (appSession.isPanPhotoEnabled())
                findViewById(ViewIds.pan_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.pan_click).setVisibility(View.GONE);
            if (appSession.isShopPhotoEnabled())
                findViewById(ViewIds.shop_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.shop_click).setVisibility(View.GONE);
            if (appSession.isGstPhotoEnabled())
                findViewById(ViewIds.gst_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.gst_click).setVisibility(View.GONE);
            if (appSession.isBankPassbookEnabled())
                findViewById(ViewIds.bankpassbook_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.bankpassbook_click).setVisibility(View.GONE);
            if (appSession.isPassportPhotoEnabled())
                findViewById(ViewIds.passport_click).setVisibility(View.VISIBLE);
            else
                findViewById(ViewIds.passport_click).setVisibility(View.GONE);
            findViewById(ViewIds.btn_upload).setOnClickListener(this);
            findViewById(ViewIds.calender).setOnClickListener(this);

            // The watchers are added after the first setText calls, so the initial fill does not
            // trigger live checks. The setText calls in the status branches below come later,
            // though, and do run through the watchers.
            aadhaarField.addTextChangedListener(new MyTextWatcher(aadhaarField));
            panField.addTextChangedListener(new MyTextWatcher(panField));

            // REQUIRED leaves every field editable, uses the default status colour and shows the
            // upload button. Stored files are not loaded in this branch. A status outside the four
            // handled here matches no branch, so the form stays editable and the upload button
            // keeps its layout visibility.
            if (appSession.getKycStatus().equals("REQUIRED")){
                thumbImage.setImageResource(DrawableRes.ic_fingerprint_black);
                // The status line is the your_kyc string, a space and the raw status value, for
                // example the text for your_kyc followed by " SCREENING".
                kycStatusText.setText(context.getResources().getString(StringResourceIds.your_kyc)+" "+appSession.getKycStatus());
                kycReasonText.setText(appSession.getKycReason());
                findViewById(ViewIds.btn_upload).setVisibility(View.VISIBLE);
            }
            else if (appSession.getKycStatus().equals("SCREENING")){
                thumbImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_fingerprint_orange));
                kycStatusText.setText(context.getResources().getString(StringResourceIds.your_kyc)+" "+appSession.getKycStatus());
                kycStatusText.setTextColor(Color.parseColor("#FF9900"));
                kycReasonText.setText(appSession.getKycReason());
                // The locking steps work together: not focusable, disabled, no cursor, and a null
                // key listener so no typing is possible, with a transparent background so the
                // field reads as plain text. Every field below repeats the same steps.
                firstNameField.setText(appSession.getFirstName());
                firstNameField.setSelection(firstNameField.length());
                firstNameField.setFocusable(false);
                firstNameField.setEnabled(false);
                firstNameField.setCursorVisible(false);
                firstNameField.setKeyListener(null);
                firstNameField.setBackgroundColor(Color.TRANSPARENT);
                middleNameField.setText(appSession.getMiddleName());
                middleNameField.setSelection(middleNameField.length());
                middleNameField.setFocusable(false);
                middleNameField.setEnabled(false);
                middleNameField.setCursorVisible(false);
                middleNameField.setKeyListener(null);
                middleNameField.setBackgroundColor(Color.TRANSPARENT);
                lastNameField.setText(appSession.getLastName());
                lastNameField.setSelection(lastNameField.length());
                lastNameField.setFocusable(false);
                lastNameField.setEnabled(false);
                lastNameField.setCursorVisible(false);
                lastNameField.setKeyListener(null);
                lastNameField.setBackgroundColor(Color.TRANSPARENT);
                outletNameField.setText(appSession.getOutletName());
                outletNameField.setSelection(outletNameField.length());
                outletNameField.setFocusable(false);
                outletNameField.setEnabled(false);
                outletNameField.setCursorVisible(false);
                outletNameField.setKeyListener(null);
                outletNameField.setBackgroundColor(Color.TRANSPARENT);
                dobField.setText(appSession.getDob());
                dobField.setSelection(dobField.length());
                dobField.setFocusable(false);
                dobField.setEnabled(false);
                dobField.setCursorVisible(false);
                dobField.setKeyListener(null);
                dobField.setBackgroundColor(Color.TRANSPARENT);
                pincodeField.setText(appSession.getPincode());
                pincodeField.setSelection(pincodeField.length());
                pincodeField.setFocusable(false);
                pincodeField.setEnabled(false);
                pincodeField.setCursorVisible(false);
                pincodeField.setKeyListener(null);
                pincodeField.setBackgroundColor(Color.TRANSPARENT);
                addressField.setText(appSession.getAddress());
                addressField.setSelection(addressField.length());
                addressField.setFocusable(false);
                addressField.setEnabled(false);
                addressField.setCursorVisible(false);
                addressField.setKeyListener(null);
                addressField.setBackgroundColor(Color.TRANSPARENT);
                districtField.setText(appSession.getDistrict());
                districtField.setSelection(districtField.length());
                districtField.setFocusable(false);
                districtField.setEnabled(false);
                districtField.setCursorVisible(false);
                districtField.setKeyListener(null);
                districtField.setBackgroundColor(Color.TRANSPARENT);
                cityField.setText(appSession.getCity());
                cityField.setSelection(cityField.length());
                cityField.setFocusable(false);
                cityField.setEnabled(false);
                cityField.setCursorVisible(false);
                cityField.setKeyListener(null);
                cityField.setBackgroundColor(Color.TRANSPARENT);
                stateField.setText(appSession.getState());
                stateField.setSelection(stateField.length());
                stateField.setFocusable(false);
                stateField.setEnabled(false);
                stateField.setCursorVisible(false);
                stateField.setKeyListener(null);
                stateField.setBackgroundColor(Color.TRANSPARENT);
                emailField.setText(appSession.getKycSettings().Emailidverify.Value);
                emailField.setSelection(emailField.length());
                emailField.setFocusable(false);
                emailField.setEnabled(false);
                emailField.setCursorVisible(false);
                emailField.setKeyListener(null);
                emailField.setBackgroundColor(Color.TRANSPARENT);
                aadhaarField.setText(appSession.getKycSettings().Aadhaarverify.Value);
                aadhaarField.setSelection(aadhaarField.length());
                aadhaarField.setFocusable(false);
                aadhaarField.setEnabled(false);
                aadhaarField.setCursorVisible(false);
                aadhaarField.setKeyListener(null);
                aadhaarField.setBackgroundColor(Color.TRANSPARENT);
                panField.setText(appSession.getKycSettings().Pancardverify.Value);
                panField.setFocusable(false);
                panField.setEnabled(false);
                panField.setCursorVisible(false);
                panField.setKeyListener(null);
                panField.setBackgroundColor(Color.TRANSPARENT);
                gstField.setText(appSession.getKycSettings().Gstinverify.Value);
                gstField.setFocusable(false);
                gstField.setEnabled(false);
                gstField.setCursorVisible(false);
                gstField.setKeyListener(null);
                gstField.setBackgroundColor(Color.TRANSPARENT);
                // A slot is shown only when its stored path is non-empty. The URL is the base host
                // plus that path, and the part after the last dot decides between the PDF view and
                // loading the image. The seven slots below repeat this logic.
                if (appSession.getKycSettings().getAadhaarfilepathfront().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathfront();
                    // For example, a path ending in card.pdf gives "pdf". A path ending in .PDF
                    // gives "PDF", which fails the case-sensitive equals and is sent to Picasso. A
                    // URL with no dot makes lastIndexOf return -1, so substring(0) yields the
                    // whole URL.
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon1.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel1.setText(getResources().getString(StringResourceIds.view_pdf));
                        // For a PDF the image itself becomes a link, and tapping it hands the URL
                        // to any app that handles ACTION_VIEW.
                        aadhaarFrontImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        // For an image, the slot button stops taking clicks so no new picture can
                        // be picked over a file under review. The placeholder overlay is hidden
                        // and Picasso loads the picture into the view asynchronously.
                        findViewById(ViewIds.aadhaar_front_click).setClickable(false);
                        findViewById(ViewIds.aadhaar_front_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarFrontImage);
                    }
                }
                if (appSession.getKycSettings().getAadhaarfilepathback().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathback();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon2.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel2.setText(getResources().getString(StringResourceIds.view_pdf));
                        aadhaarBackImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.aadhaar_back_click).setClickable(false);
                        findViewById(ViewIds.aadhaar_back_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarBackImage);
                    }
                }
                if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getProfilepicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon3.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel3.setText(getResources().getString(StringResourceIds.view_pdf));
                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.profile_click).setClickable(false);
                        findViewById(ViewIds.profile_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(profileImage);
                    }
                }
                if (appSession.getKycSettings().getPancardfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPancardfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon4.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel4.setText(getResources().getString(StringResourceIds.view_pdf));
                        panImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.pan_click).setClickable(false);
                        findViewById(ViewIds.pan_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(panImage);
                    }
                }
                if (appSession.getKycSettings().getShoppicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getShoppicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon5.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel5.setText(getResources().getString(StringResourceIds.view_pdf));
                        shopImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.shop_click).setClickable(false);
                        findViewById(ViewIds.shop_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(shopImage);
                    }
                }
                if (appSession.getKycSettings().getGstfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getGstfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon6.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel6.setText(getResources().getString(StringResourceIds.view_pdf));
                        gstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.gst_click).setClickable(false);
                        findViewById(ViewIds.gst_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(gstImage);
                    }
                }
                if (appSession.getKycSettings().getBankpassbookfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getBankpassbookfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon7.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel7.setText(getResources().getString(StringResourceIds.view_pdf));
                        bankPassbookImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.bankpassbook_click).setClickable(false);
                        findViewById(ViewIds.bankpassbook_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(bankPassbookImage);
                    }
                }
                if (appSession.getKycSettings().getPassportphotofilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPassportphotofilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon8.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel8.setText(getResources().getString(StringResourceIds.view_pdf));
                        passportImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.passport_click).setClickable(false);
                        findViewById(ViewIds.passport_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(passportImage);
                    }
                }
                // INVISIBLE hides the upload button but keeps its space in the layout, so the rest
                // of the screen does not shift.
                findViewById(ViewIds.btn_upload).setVisibility(View.INVISIBLE);
            } else if (appSession.getKycStatus().equals("REJECTED")){
                thumbImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_fingerprint_red));
                kycStatusText.setText(context.getResources().getString(StringResourceIds.your_kyc)+" "+appSession.getKycStatus());
                // The status text takes the red colour string from ApiConfig, which
                // Color.parseColor must be able to parse.
                kycStatusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                kycReasonText.setText(appSession.getKycReason());
                firstNameField.setText(appSession.getFirstName());
                firstNameField.setSelection(firstNameField.length());
                firstNameField.setCursorVisible(false);
                middleNameField.setText(appSession.getMiddleName());
                middleNameField.setSelection(middleNameField.length());
                middleNameField.setCursorVisible(false);
                lastNameField.setText(appSession.getLastName());
                lastNameField.setSelection(lastNameField.length());
                lastNameField.setCursorVisible(false);
                outletNameField.setText(appSession.getOutletName());
                outletNameField.setSelection(outletNameField.length());
                outletNameField.setCursorVisible(false);
                dobField.setText(appSession.getDob());
                dobField.setSelection(dobField.length());
                dobField.setCursorVisible(false);
                pincodeField.setText(appSession.getPincode());
                pincodeField.setSelection(pincodeField.length());
                pincodeField.setCursorVisible(false);
                addressField.setText(appSession.getAddress());
                addressField.setSelection(addressField.length());
                addressField.setCursorVisible(false);
                cityField.setText(appSession.getCity());
                cityField.setSelection(cityField.length());
                cityField.setCursorVisible(false);
                stateField.setText(appSession.getState());
                stateField.setSelection(stateField.length());
                stateField.setCursorVisible(false);
                emailField.setText(appSession.getKycSettings().Emailidverify.Value);
                emailField.setSelection(emailField.length());
                emailField.setCursorVisible(false);
                aadhaarField.setText(appSession.getKycSettings().Aadhaarverify.Value);
                aadhaarField.setSelection(aadhaarField.length());
                aadhaarField.setCursorVisible(false);
                districtField.setText(appSession.getDistrict());
                districtField.setSelection(districtField.length());
                districtField.setCursorVisible(false);
                panField.setText(appSession.getKycSettings().Pancardverify.Value);
                panField.setSelection(panField.length());
                panField.setCursorVisible(false);
                gstField.setText(appSession.getKycSettings().Gstinverify.Value);
                gstField.setSelection(gstField.length());
                gstField.setCursorVisible(false);
                if (appSession.getKycSettings().getAadhaarfilepathfront().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathfront();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon1.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel1.setText(getResources().getString(StringResourceIds.view_pdf));
                        aadhaarFrontImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.aadhaar_front_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarFrontImage);
                    }
                }
                if (appSession.getKycSettings().getAadhaarfilepathback().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathback();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon2.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel2.setText(getResources().getString(StringResourceIds.view_pdf));
                        aadhaarBackImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.aadhaar_back_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarBackImage);
                    }
                }
                if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getProfilepicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon3.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel3.setText(getResources().getString(StringResourceIds.view_pdf));
                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.profile_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(profileImage);
                    }
                }
                if (appSession.getKycSettings().getPancardfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPancardfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon4.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel4.setText(getResources().getString(StringResourceIds.view_pdf));
                        panImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.pan_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(panImage);
                    }
                }
                if (appSession.getKycSettings().getShoppicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getShoppicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon5.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel5.setText(getResources().getString(StringResourceIds.view_pdf));
                        shopImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.shop_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(shopImage);
                    }
                }
                if (appSession.getKycSettings().getGstfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getGstfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon6.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel6.setText(getResources().getString(StringResourceIds.view_pdf));
                        gstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.gst_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(gstImage);
                    }
                }
                if (appSession.getKycSettings().getBankpassbookfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getBankpassbookfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon7.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel7.setText(getResources().getString(StringResourceIds.view_pdf));
                        bankPassbookImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.bankpassbook_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(bankPassbookImage);
                    }
                }
                if (appSession.getKycSettings().getPassportphotofilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPassportphotofilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon8.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel8.setText(getResources().getString(StringResourceIds.view_pdf));
                        passportImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.passport_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(passportImage);
                    }
                }
                // The upload button stays visible so the corrected form can be sent again.
                findViewById(ViewIds.btn_upload).setVisibility(View.VISIBLE);
            }else if (appSession.getKycStatus().equals("APPROVED")) {
                thumbImage.setImageDrawable(ContextCompat.getDrawable(context, DrawableRes.ic_fingerprint_green));
                kycStatusText.setText(context.getResources().getString(StringResourceIds.your_kyc)+" "+appSession.getKycStatus());
                kycStatusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                kycReasonText.setText(appSession.getKycReason());
                firstNameField.setText(appSession.getFirstName());
                firstNameField.setFocusable(false);
                firstNameField.setEnabled(false);
                firstNameField.setCursorVisible(false);
                firstNameField.setKeyListener(null);
                firstNameField.setBackgroundColor(Color.TRANSPARENT);
                middleNameField.setText(appSession.getMiddleName());
                middleNameField.setSelection(middleNameField.length());
                middleNameField.setFocusable(false);
                middleNameField.setEnabled(false);
                middleNameField.setCursorVisible(false);
                middleNameField.setKeyListener(null);
                middleNameField.setBackgroundColor(Color.TRANSPARENT);
                lastNameField.setText(appSession.getLastName());
                lastNameField.setSelection(lastNameField.length());
                lastNameField.setFocusable(false);
                lastNameField.setEnabled(false);
                lastNameField.setCursorVisible(false);
                lastNameField.setKeyListener(null);
                lastNameField.setBackgroundColor(Color.TRANSPARENT);
                outletNameField.setText(appSession.getOutletName());
                outletNameField.setFocusable(false);
                outletNameField.setEnabled(false);
                outletNameField.setCursorVisible(false);
                outletNameField.setKeyListener(null);
                outletNameField.setBackgroundColor(Color.TRANSPARENT);
                dobField.setText(appSession.getDob());
                dobField.setFocusable(false);
                dobField.setEnabled(false);
                dobField.setCursorVisible(false);
                dobField.setKeyListener(null);
                dobField.setBackgroundColor(Color.TRANSPARENT);
                pincodeField.setText(appSession.getPincode());
                pincodeField.setFocusable(false);
                pincodeField.setEnabled(false);
                pincodeField.setCursorVisible(false);
                pincodeField.setKeyListener(null);
                pincodeField.setBackgroundColor(Color.TRANSPARENT);
                addressField.setText(appSession.getAddress());
                addressField.setFocusable(false);
                addressField.setEnabled(false);
                addressField.setCursorVisible(false);
                addressField.setKeyListener(null);
                addressField.setBackgroundColor(Color.TRANSPARENT);
                districtField.setText(appSession.getDistrict());
                districtField.setSelection(districtField.length());
                districtField.setFocusable(false);
                districtField.setEnabled(false);
                districtField.setCursorVisible(false);
                districtField.setKeyListener(null);
                districtField.setBackgroundColor(Color.TRANSPARENT);
                cityField.setText(appSession.getCity());
                cityField.setFocusable(false);
                cityField.setEnabled(false);
                cityField.setCursorVisible(false);
                cityField.setKeyListener(null);
                cityField.setBackgroundColor(Color.TRANSPARENT);
                stateField.setText(appSession.getState());
                stateField.setFocusable(false);
                stateField.setEnabled(false);
                stateField.setCursorVisible(false);
                stateField.setKeyListener(null);
                stateField.setBackgroundColor(Color.TRANSPARENT);
                emailField.setText(appSession.getKycSettings().Emailidverify.Value);
                emailField.setFocusable(false);
                emailField.setEnabled(false);
                emailField.setCursorVisible(false);
                emailField.setKeyListener(null);
                emailField.setBackgroundColor(Color.TRANSPARENT);
                aadhaarField.setText(appSession.getKycSettings().Aadhaarverify.Value);
                aadhaarField.setFocusable(false);
                aadhaarField.setEnabled(false);
                aadhaarField.setCursorVisible(false);
                aadhaarField.setKeyListener(null);
                aadhaarField.setBackgroundColor(Color.TRANSPARENT);
                panField.setText(appSession.getKycSettings().Pancardverify.Value);
                panField.setFocusable(false);
                panField.setEnabled(false);
                panField.setCursorVisible(false);
                panField.setKeyListener(null);
                panField.setBackgroundColor(Color.TRANSPARENT);
                gstField.setText(appSession.getKycSettings().Gstinverify.Value);
                gstField.setFocusable(false);
                gstField.setEnabled(false);
                gstField.setCursorVisible(false);
                gstField.setKeyListener(null);
                gstField.setBackgroundColor(Color.TRANSPARENT);
                if (appSession.getKycSettings().getAadhaarfilepathfront().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathfront();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon1.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel1.setText(getResources().getString(StringResourceIds.view_pdf));
                        aadhaarFrontImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.aadhaar_front_click).setClickable(false);
                        findViewById(ViewIds.aadhaar_front_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarFrontImage);
                    }
                }
                if (appSession.getKycSettings().getAadhaarfilepathback().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getAadhaarfilepathback();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon2.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel2.setText(getResources().getString(StringResourceIds.view_pdf));
                        aadhaarBackImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.aadhaar_back_click).setClickable(false);
                        findViewById(ViewIds.aadhaar_back_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(aadhaarBackImage);
                    }
                }
                if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getProfilepicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon3.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel3.setText(getResources().getString(StringResourceIds.view_pdf));
                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.profile_click).setClickable(false);
                        findViewById(ViewIds.profile_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(profileImage);
                    }
                }
                if (appSession.getKycSettings().getPancardfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPancardfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon4.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel4.setText(getResources().getString(StringResourceIds.view_pdf));
                        panImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.pan_click).setClickable(false);
                        findViewById(ViewIds.pan_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(panImage);
                    }
                }
                if (appSession.getKycSettings().getShoppicturepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getShoppicturepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon5.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel5.setText(getResources().getString(StringResourceIds.view_pdf));
                        shopImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.shop_click).setClickable(false);
                        findViewById(ViewIds.shop_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(shopImage);
                    }
                }
                if (appSession.getKycSettings().getGstfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getGstfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon6.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel6.setText(getResources().getString(StringResourceIds.view_pdf));
                        gstImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.gst_click).setClickable(false);
                        findViewById(ViewIds.gst_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(gstImage);
                    }
                }
                if (appSession.getKycSettings().getBankpassbookfilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getBankpassbookfilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon7.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel7.setText(getResources().getString(StringResourceIds.view_pdf));
                        bankPassbookImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.bankpassbook_click).setClickable(false);
                        findViewById(ViewIds.bankpassbook_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(bankPassbookImage);
                    }
                }
                if (appSession.getKycSettings().getPassportphotofilepath().length() > 0) {
                    String url = ApiConfig.baseHost + appSession.getKycSettings().getPassportphotofilepath();
                    String ext = url.substring(url.lastIndexOf(".") + 1);
                    if (ext.equals("pdf")) {
                        cameraIcon8.setImageResource(DrawableRes.ic_pdf);
                        pdfLabel8.setText(getResources().getString(StringResourceIds.view_pdf));
                        passportImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            }
                        });
                    } else {
                        findViewById(ViewIds.passport_click).setClickable(false);
                        findViewById(ViewIds.passport_hide).setVisibility(View.GONE);
                        Picasso.get()
                                .load(url)
                                .into(passportImage);
                    }
                }
                // As in SCREENING, the upload button is hidden but keeps its space.
                findViewById(ViewIds.btn_upload).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Every reply closes the current progress popup first, whatever its tag. The tag then picks
     * the branch; any tag not listed falls to the generic failure message at the end. All JSON
     * reading sits in the outer try, so a missing key is logged, and the user sees no message
     * because the popup has already been closed.
     */
    @Override
    public void onResult(String tag, String response) {
        try {
            dismissProgress();
            if (tag.equals("UPDATE")) {
                // The status refresh starts before the success popup is built, so the reply can
                // arrive while the popup is still open.
                fetchKycStatus();
                // The popup cannot be cancelled, so the user has to press its dismiss button. The
                // tag itself serves as the title.
                PopupDialog.with(this).setType(DialogType.SUCCESS).setTitle(tag).setMessage(response).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        // The status is read from appSession when the popup is dismissed, not when
                        // the reply arrived. With source "JAI" and no approval yet, a new copy of
                        // this screen starts with the same extra, and this one finishes.
                        if(source.equals("JAI") && !appSession.getKycStatus().equals("APPROVED")) {
                            Intent intent =new Intent(context, KycUpdateActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, "JAI");
                            ((Activity)context).startActivity(intent);
                            ((Activity) context).finish();
                        }
                    }
                });
                // The static secondary listener, when one is set, is told about the update with
                // the fixed "PROVIDER_TYPE" argument.
                if(null != ApiConfig.secondaryListener)
                    ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "PROVIDER_TYPE", "", "");
            } else if (tag.equals("LOGOUT")) {
                // A logout reply clears the login flag, opens the login screen, finishes this one
                // and shows the server's message as a toast.
                appSession.setLoggedIn(ApiConfig.loggedOut);
                Intent loginScreen = new Intent(context, LoginPageActivity.class);
                startActivity(loginScreen);
                ((Activity) context).finish();
                Toast.makeText(context, response, Toast.LENGTH_LONG).show();
            } else if (tag.equals("SUCCESS")) {
                try {
                    // A SUCCESS reply rebuilds the whole form. Its own catch keeps a failure here
                    // from reaching the outer handler.
                    populateFields();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (tag.equalsIgnoreCase("FAILED") && response.equalsIgnoreCase("LOGIN FAILED")) {
                // Same exit as logout, but with a slide transition applied right after finish.
                appSession.setLoggedIn(ApiConfig.loggedOut);
                Intent loginScreen = new Intent(context, LoginPageActivity.class);
                startActivity(loginScreen);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(context, "" + response, Toast.LENGTH_LONG).show();
            }else if(tag.equals("1317")){
                // this status code needs no handling
            }else if(tag.equals("1282")){
                // This reply opens the single-field OTP prompt with the server text as its
                // summary. The prompt's submit calls sendKycOtp.
                showOtpPrompt(response);
            }else if(tag.equals("876")){
                // The reply text is shown as a short toast centred on screen instead of a popup.
                Toast toast = Toast.makeText(context, response, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else if(tag.equals("302")){
                // Handled the same way as the other tag that opens showOtpPrompt.
                showOtpPrompt(response);
            }else if (tag.equals("0")) {
                // A literal "null", an empty body or "[]" is skipped silently, with no message
                // shown. Otherwise statuscode and status must both be present, or getString throws
                // into the outer catch.
                if(!response.equals("null")&&!response.isEmpty()&&!response.equals("[]")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String statuscode = jsonObject.getString("statuscode");
                    String msg = jsonObject.getString("status");
                    // A SUCCESS reply without a data member shows nothing and opens no dialog.
                    if (statuscode.equals("SUCCESS")) {
                        if (jsonObject.has("data")) {
                            // getString followed by new JSONObject accepts data either as a nested
                            // object or as a JSON-encoded string, because org.json returns the
                            // nested object's JSON text.
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            // The OTP reference and hash from this reply must go back with the
                            // OTP, which showOtpDialog passes on as otpReferenceOrIfsc and hash.
                            showOtpDialog(tag, msg, data.getString("otpreference"), data.getString("hash"));
                        }
                    }else
                        appSession.showMessage(context, DialogType.ALERT, statuscode, msg);
                }
            }else if (tag.equals("2")) {
                // The email send step needs no reference or hash, so the dialog gets empty
                // strings, which the confirm step 3 does not send.
                if(!response.equals("null")&&!response.equals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String statuscode = jsonObject.getString("statuscode");
                    String msg = jsonObject.getString("status");
                    if (statuscode.equals("SUCCESS")) {
                        showOtpDialog(tag, msg, "", "");
                    }else
                        appSession.showMessage(context, DialogType.ALERT, statuscode, msg);
                }
            }else if (tag.equals("4")) {
                // The Aadhaar send step mirrors step 0: the reference and hash from data come back
                // with the OTP under confirm type 5.
                if(!response.equals("null")&&!response.equals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String statuscode = jsonObject.getString("statuscode");
                    String msg = jsonObject.getString("status");
                    if (statuscode.equals("SUCCESS")) {
                        if (jsonObject.has("data")) {
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            showOtpDialog(tag, msg, data.getString("otpreference"), data.getString("hash"));
                        }
                    }else
                        appSession.showMessage(context, DialogType.ALERT, statuscode, msg);
                }
            }else if (tag.equals("1") || tag.equals("3") || tag.equals("5") || tag.equals("6") || tag.equals("7") || tag.equals("8") ||tag.equals("9")) {
                // These tags end a verification: the confirm steps 1, 3 and 5 and the direct
                // checks 6 to 9. The message is shown as success or alert by statuscode.
                if(!response.equals("null")&&!response.equals("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    String statuscode = jsonObject.getString("statuscode");
                    String msg = jsonObject.getString("status");
                    if (statuscode.equals("SUCCESS")) {
                        appSession.showMessage(context, DialogType.SUCCESS, statuscode, msg);
                    } else
                        appSession.showMessage(context, DialogType.ALERT, statuscode, msg);
                    // The status is refreshed after success and failure alike, so verify buttons
                    // and locked fields follow the server's current state.
                    fetchKycStatus();
                }

            }else
                appSession.showMessage(context, DialogType.FAILED, tag, response);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * The "1" is LoginHandler's mode (send the session's token and device values), not a tag: the
     * reply reaches onResult under the server's statuscode, and "SUCCESS" refills the fields.
     */
    public final void fetchKycStatus() {
        try {
            // Offline, no request is sent and only an alert appears. No progress popup is opened
            // here, so there is none to close in that case.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                LoginHandler.getInstance(getApplicationContext()).sendRequest(listener, "1", ApiConfig.verifyTokenUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Requests the e-KYC OTP with only the token and format. No progress popup is opened; the OTP
     * itself later goes out through showOtpPrompt and sendKycOtp.
     */
    public final void startEkoKyc() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                KycRequestHelper.getInstance(context).sendRequest(listener, ApiConfig.ekoKycRequestOtpUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Takes the trimmed field values and the slot bitmaps from onClick, encodes the images and
     * posts everything in one request through StatusRequest. The reply is handled by onResult,
     * which closes the popup opened here.
     */
    public final void submitKyc(String firstname,String middlename, String lastname,String outlet_name, String aadhaarnumber, String pannumber,String dob,String pin_code,String mobile, String email,
                           String address,String city,String district,String state,String gstin,String voter_id,String bank_account,Bitmap aadhaarFrontImage, Bitmap aadhaarBackImage, Bitmap panImage, Bitmap profileImage, Bitmap shopImage,
                           Bitmap gstImage, Bitmap bankPassbookImage,Bitmap passportImage) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // The popup opens before encoding, so it is already showing while up to eight
                // images are compressed and encoded on the calling thread.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // An unpicked slot encodes to the empty string and is still sent under its key.
                String aadhaarFrontImageString = encodeBitmap(aadhaarFrontImage);
                String aadhaarBackImageString = encodeBitmap(aadhaarBackImage);
                String panImageString = encodeBitmap(panImage);
                String profileImageString = encodeBitmap(profileImage);
                String shopImageString = encodeBitmap(shopImage);
                String gstImageString = encodeBitmap(gstImage);
                String bankPassbookImageString = encodeBitmap(bankPassbookImage);
                String passportImageString = encodeBitmap(passportImage);

                // Every key name comes from ApiConfig. The format key asks for a JSON reply, as
                // the other requests in this class do.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.firstNameKey, firstname);
                params.put(ApiConfig.middleNameKey, middlename);
                params.put(ApiConfig.lastNameKey, lastname);
                params.put(ApiConfig.outletNameKey, outlet_name);
                params.put(ApiConfig.mobileKey, mobile);
                params.put(ApiConfig.emailKey, email);
                params.put(ApiConfig.dobKey, dob);
                params.put(ApiConfig.pincodeKey, pin_code);
                params.put(ApiConfig.addressKey,address);
                params.put(ApiConfig.cityKey, city);
                params.put(ApiConfig.districtKey, district);
                params.put(ApiConfig.stateKey, state);
                params.put(ApiConfig.aadhaarNumberFieldKey, aadhaarnumber);
                params.put(ApiConfig.panCardFieldKey, pannumber);
                params.put(ApiConfig.gstinFieldKey, gstin);
                params.put(ApiConfig.voterIdNumberKey, voter_id);
                params.put(ApiConfig.aadhaarCopyFrontKey, aadhaarFrontImageString);
                params.put(ApiConfig.aadhaarCopyBackKey, aadhaarBackImageString);
                params.put(ApiConfig.panCopyFieldKey, panImageString);
                params.put(ApiConfig.profileImageFieldKey, profileImageString);
                params.put(ApiConfig.shopImageKey, shopImageString);
                params.put(ApiConfig.gstFileKey, gstImageString);
                params.put(ApiConfig.bankPassbookKey, bankPassbookImageString);
                params.put(ApiConfig.passportPhotoKey, passportImageString);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                StatusRequest.getInstance(getApplicationContext()).sendRequest(listener, ApiConfig.updateKycUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * true posts to logoutUrl and false to logoutAllDevicesUrl. Both send only the API token and
     * format.
     */
    public void requestOtp( boolean validate){
        try {
            // Offline, no request goes out and only the standard alert appears.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if(validate)
                    LogoutRequest.getInstance(context).postRequest( listener, ApiConfig.logoutUrl, params);
                else
                    LogoutRequest.getInstance(context).postRequest( listener, ApiConfig.logoutAllDevicesUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Builds the e-KYC OTP dialog. It cannot be cancelled, so the back key and outside touches
     * leave it open; only the cancel button or a valid submit closes it.
     */
    public final void showOtpPrompt(String msg) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // A transparent window background lets the kycotp layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.kycotp);
            TextView summaryMsg = dialog.findViewById(ViewIds.summary);
            summaryMsg.setText(msg);
            final EditText input_otp = dialog.findViewById(ViewIds.input_otp);
            Button btn_cancel = dialog.findViewById(ViewIds.cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button btn_submit = dialog.findViewById(ViewIds.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed OTP needs at least two characters. For example, "7" is ignored
                    // and the dialog stays open, while " 12 " is trimmed to "12" and sent.
                    if (input_otp.getText().toString().trim().length() > 1) {
                        dialog.dismiss();
                        sendKycOtp(input_otp.getText().toString().trim());
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Sends the e-KYC OTP with the session ID. The progress popup opened here is closed in
     * onResult.
     */
    public final void sendKycOtp( String  otp){
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // sendKycOtp opens its own progress popup and posts through TransferRequestHelper.
                // The network check comes first, so nothing is opened when offline.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.otpKey, otp);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                TransferRequestHelper.getInstance(context).sendRequest(listener, ApiConfig.ekoKycVerifyUserUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }
    /**
     * Shows the verification OTP dialog. type names the send step that produced it, and each
     * confirm type is one more than its send type: 0 to 1, 2 to 3, 4 to 5.
     */
    public final void showOtpDialog( final String type,String msg,final String otpreference,final String hash) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.kycotp);
            TextView summaryMsg = dialog.findViewById(ViewIds.summary);
            summaryMsg.setText(msg);
            final EditText input_otp = dialog.findViewById(ViewIds.input_otp);
            Button btn_cancel = dialog.findViewById(ViewIds.cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button btn_submit = dialog.findViewById(ViewIds.btn_submit);
            btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same two-character minimum as showOtpPrompt. A type other than 0, 2 or 4
                    // matches no branch, so submit does nothing and the dialog stays open.
                    if (input_otp.getText().toString().trim().length() > 1) {
                        if (type.equals("0")) {
                            dialog.dismiss();
                            // The mobile confirm step must send back the reference and hash taken
                            // from the send reply.
                            submitVerification("1", input_otp.getText().toString().trim(),otpreference,hash);
                        }else if(type.equals("2")){
                            dialog.dismiss();
                            submitVerification("3", input_otp.getText().toString().trim(),"","");
                        }else if(type.equals("4")){
                            dialog.dismiss();
                            // The Aadhaar confirm step also sends the reference and hash from its
                            // send reply; the email step at 3 sends neither.
                            submitVerification("5", input_otp.getText().toString().trim(),otpreference,hash);
                        }
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * type picks both the endpoint and the extra parameters. value holds the main value.
     * otpReferenceOrIfsc and hash are used only by the OTP confirm steps and the bank step, which takes
     * the IFSC. Session ID and app type are always sent.
     */
    public final void submitVerification( String type,final String value,final String otpReferenceOrIfsc,final String hash) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The popup stays open until onResult dismisses it. Each new request replaces
                // the previous reference.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The send steps 0, 2 and 4 start an OTP. Step 0 sends only the token and format,
                // while the email and Aadhaar steps also send the value being verified.
                if (type.equals("0")) {
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycMobileSendOtpUrl, params,type);
                }else if (type.equals("1")) {
                    params.put(ApiConfig.otpKey, value);
                    params.put(ApiConfig.otpReferenceKey, otpReferenceOrIfsc);
                    params.put(ApiConfig.hashKey, hash);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycMobileVerifyOtpUrl, params,type);
                }else if (type.equals("2")) {
                    params.put(ApiConfig.emailKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycEmailSendOtpUrl, params,type);
                }else if (type.equals("3")) {
                    params.put(ApiConfig.otpKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycEmailVerifyOtpUrl, params,type);
                }else if (type.equals("4")) {
                    params.put(ApiConfig.aadhaarNumberKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycAadhaarSendOtpUrl, params,type);
                }else if (type.equals("5")) {
                    params.put(ApiConfig.otpKey, value);
                    params.put(ApiConfig.otpReferenceKey, otpReferenceOrIfsc);
                    params.put(ApiConfig.hashKey, hash);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycAadhaarVerifyOtpUrl, params,type);
                }else if (type.equals("6")) {
                    params.put(ApiConfig.panCardKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycPanUrl, params,type);
                }else if (type.equals("7")) {
                    params.put(ApiConfig.gstinKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener, ApiConfig.kycGstUrl, params,type);
                }else if (type.equals("8")) {
                    params.put(ApiConfig.acNumberKey, value);
                    params.put(ApiConfig.ifscQueryKey, otpReferenceOrIfsc);
                    RawResultRequest.getInstance(context).sendRequest(listener,ApiConfig.kycBankAccountUrl, params,type);
                }else if (type.equals("9")) {
                    params.put(ApiConfig.voterIdNumberKey, value);
                    RawResultRequest.getInstance(context).sendRequest(listener,ApiConfig.kycVoterIdUrl, params,type);
                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }


    /**
     * Replies to requests that opened no popup also pass through here. Before any popup has been
     * opened the field is null, which the check skips.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    /**
     * Opens the picker at the stored day, month and year, and writes the chosen date into the
     * read-only date field.
     */
    private void showDatePicker() {
        try {
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, so one is added to build a month/day/year
                    // string. For example, monthOfYear 0 and dayOfMonth 9 give a string starting
                    // "1/9/".
                    String	dob_Str =(monthOfYear+1)+"/"+
                            dayOfMonth+"/"+
                            year;
                    // The Date(String) constructor reads a slash-separated value as month first,
                    // then day, then year, in local time, matching how the string was built above.
                    Date date = new Date(dob_Str);
                    // The output pattern comes from ApiConfig.dateFormat. An English locale keeps
                    // any month or day names the same on every device.
                    SimpleDateFormat formatter = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                    dobField.setText(formatter.format(date));
                    // The chosen date is stored back, so reopening the picker starts at the last
                    // pick instead of today.
                    KycUpdateActivity.this.year = year;
                    KycUpdateActivity.this.month = monthOfYear;
                    KycUpdateActivity.this.dayOfMonth = dayOfMonth;
                }
            }, year, month, dayOfMonth);
            // Capping the picker at the current time stops a date of birth from being set in the
            // future.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }
}
