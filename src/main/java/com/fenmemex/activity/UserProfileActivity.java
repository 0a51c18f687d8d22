/*
 * Lets a signed-in user view and edit their profile: outlet name, first and last name, email, date
 * of birth and a picture. onCreate fills the fields from AppSession and sends clicks to onClick.
 * The save button runs the validators in turn, and when all pass, updateProfile sends the fields
 * plus any picked image, as Base64 JPEG, through UpdateRequest. The activity is its own
 * ResponseListener, so replies land in onResult. There an "UPDATE" reply triggers reloadProfile,
 * whose "SUCCESS" reply refills the fields from the session. A picked image comes back through
 * onActivityResult under request code 101 and is held in selectedBitmap until the next save, while
 * ValidationWatcher rechecks fields as they are typed.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.UpdateRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = UserProfileActivity.class.getSimpleName();
    /**
     * usernameInput and numberInput are display-only; each of the other five inputs has an error
     * label of matching name, which its validator shows or hides.
     */
    public EditText usernameInput, numberInput,outletInput,emailInput, firstNameInput, lastNameInput,dboInput;
    public TextView usernameError, numberError,outletError,emailError, firstNameError,lastNameError,dboError;
    public ImageView profileImage;
    public Context context;
    public DatePickerDialog datePicker;
    /**
     * These seed the date picker and are overwritten by every pick, so reopening it starts on the
     * last chosen date; month is zero-based as DatePickerDialog expects, so the starting value 1
     * shows the second month.
     */
    public int day = 1, month = 1, year=2023;
    public ResponseListener responseListener;
    public AppSession appSession;
    public PopupDialog progressDialog;
    /**
     * Stays null until an image is picked, in which case updateProfile sends an empty image
     * string.
     */
    public Bitmap selectedBitmap = null;
    public Uri imageUri;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, which the toolbar
        // icon and fallback picture may need on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard is forced visible only when focus was actually taken; onCreate starts the
     * window with the keyboard hidden.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The dialog opens on the stored day, month and year, and a pick both fills dboInput and
     * updates those fields.
     */
    private void showDatePicker() {
        try {
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // The picker gives a zero-based month, hence the +1: month index 4 and day 9
                    // give the prefix "5/9/", which the Date string constructor reads as
                    // month/day/year.
                    String dob = month + 1 + "/" + day + "/" + year;
                    Date date = new Date(dob);
                    // Reformats the parsed date into the API's date pattern; the English locale
                    // keeps month names and digits the same on every device language.
                    SimpleDateFormat sdf = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                    dboInput.setText(sdf.format(date));
                    // Saving the pick here makes the next showDatePicker call open on it.
                    UserProfileActivity.this.year = year;
                    UserProfileActivity.this.month = month;
                    UserProfileActivity.this.day = day;
                }
            }, year, month, day);
            // Capping at the current time keeps future birth dates from being chosen.
            datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePicker.show();
        }
        catch (Exception e) {
            // Failures are reported to Crashlytics and logged rather than thrown, so a bad pick
            // leaves the field unchanged.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Checks presence only; dboInput is disabled, so its text comes from the session or the
     * picker, already in the API format.
     */
    private boolean validateDob() {
        if (dboInput.getText().toString().trim().length() < 1) {
            dboError.setText(getString(StringResourceIds.hint_DateOfBirth));
            dboError.setVisibility(View.VISIBLE);
            focusView(dboInput);
            return false;
        } else {
            dboError.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Any exception while reading the field counts as invalid, so the save chain stops here rather
     * than sending an unchecked email.
     */
    private boolean validateEmail() {
        try {
            String email = emailInput.getText().toString().trim();
            if (email.isEmpty() || !isValidEmail(email)) {
                emailError.setText(getString(StringResourceIds.err_v_msg_email));
                emailError.setVisibility(View.VISIBLE);
                focusView(emailInput);
                return false;
            } else {
                emailError.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Whitespace-only names trim to length 0 and are rejected, with the error shown and focus
     * moved to the field.
     */
    private boolean validateFirstName() {
        try {
            if (firstNameInput.getText().toString().trim().length() < 1) {
                firstNameError.setText(getString(StringResourceIds.err_msg_first_name));
                firstNameError.setVisibility(View.VISIBLE);
                focusView(firstNameInput);
                return false;
            } else {
                firstNameError.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Same rule as validateFirstName, applied to the last-name field.
     */
    public final boolean validateLastName() {
        try {
            if (lastNameInput.getText().toString().trim().length() < 1) {
                lastNameError.setText(getString(StringResourceIds.err_msg_last_name));
                lastNameError.setVisibility(View.VISIBLE);
                focusView(lastNameInput);
                return false;
            } else {
                lastNameError.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * The outlet name must be non-blank; unlike the name and email fields, it is checked only on
     * save, since ValidationWatcher has no branch for it.
     */
    public final boolean validateOutlet() {
        try {
            if (outletInput.getText().toString().trim().length() < 1) {
                outletError.setText(getString(StringResourceIds.error_outlet));
                outletError.setVisibility(View.VISIBLE);
                focusView(outletInput);
                return false;
            } else {
                outletError.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }

    /**
     * Without a network, an alert is shown and no request is made, so the fields keep whatever was
     * last set.
     */
    private void reloadProfile() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Mode "1" makes LoginHandler send the session's token and device values in place
                // of this empty map; the answer comes back through onResult under its statuscode.
                LoginHandler.getInstance(getApplicationContext()).sendRequest(responseListener,"1",ApiConfig.verifyTokenUrl,map);
            }
            else appSession.showMessage(context, DialogType.ALERT,getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Compresses to JPEG at quality 80 and encodes with NO_WRAP, so the request value holds no
     * line breaks; returns "" for a null bitmap or a failure, which the server receives the same
     * as no image.
     */
    public String encodeBitmap(Bitmap selectedBitmap) {
        try {
            if (selectedBitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] imageBytes = stream.toByteArray();
                return Base64.encodeToString(imageBytes, Base64.NO_WRAP).toString();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return "";
    }

    /**
     * Crops to a square no larger than 200 by 200 pixels, which keeps the Base64 upload small; 101
     * is the request code that onActivityResult matches, and the interceptor and dismiss listener
     * only log.
     */
    public void openImagePicker() {
        try {
            com.imagepicker.ImagePicker.with(this)
                    .cropSquare()
                    .setImageProviderInterceptor(new Function1<com.imagepicker.constant.ImageProvider, Unit>() {
                        @Override
                        public Unit invoke(com.imagepicker.constant.ImageProvider it) {
                            Log.d("ImagePicker", "Selected ImageProvider: " + it.toString());
                            return null;
                        }
                    })
                    .setDismissListener(new com.imagepicker.listener.DismissListener() {
                        @Override
                        public void onDismiss() {
                            Log.d("ImagePicker", "Dialog Dismiss");
                        }
                    })
                    .maxResultSize(200, 200)
                    .start(101);    //use custom request code
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResult(String from, String response) {
        try {
            // Closes the dialog opened by updateProfile whatever the outcome; it is still null
            // when no update has run.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // After a successful update, the profile is fetched again, and the server's text is
            // shown in a non-cancelable success dialog.
            if (from.equals("UPDATE")) {
                reloadProfile();
                PopupDialog.with(this)
                        .setType(DialogType.SUCCESS)
                        .setTitle(getString(StringResourceIds.success))
                        .setMessage(response)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        });
            }
            else if (from.equals("SUCCESS")) {
                // Refills the editable fields from the session; username and number are not
                // refreshed here, and the secondary listener, when set, is told to refresh with
                // "BAL" for every string argument.
                outletInput.setText(appSession.getOutletName());
                emailInput.setText(appSession.getEmail());
                firstNameInput.setText(appSession.getFirstName());
                lastNameInput.setText(appSession.getLastName());
                dboInput.setText(appSession.getDob());
                if (ApiConfig.secondaryListener != null) ApiConfig.secondaryListener.onOperatorSelected(appSession, null, "BAL", "BAL", "BAL");
            }
            else if (from.equalsIgnoreCase("FAILED") && response.equalsIgnoreCase("LOGIN FAILED")) {
                appSession.setLoggedIn(ApiConfig.loggedOut);
                Intent intent = new Intent(context, LoginPageActivity.class);
                startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(context, "" + response, Toast.LENGTH_LONG).show();
            }
            else if (from.equals("ERROR")) appSession.showMessage(context, DialogType.FAILED, getResources().getString(StringResourceIds.oops), response);
            else appSession.showMessage(context, DialogType.FAILED, from, response);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requires a network; otherwise an alert is shown and nothing is sent, and no progress dialog
     * is opened.
     */
    public final void updateProfile(Bitmap bitmap) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // The progress dialog is kept so onResult can close it when the request
                // finishes.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS,0,false);
                String selectedImageString = "";
                // Encoding happens only when a bitmap exists, and encodeBitmap also returns "" on
                // failure, so the image key is always present in the map.
                if (bitmap != null) selectedImageString = encodeBitmap(bitmap);
                Map<String, String> params = new HashMap<String, String>();
                // Every value is trimmed as the validators saw it, so what passes the non-blank
                // checks is what gets sent.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.outletNameKey, outletInput.getText().toString().trim());
                params.put(ApiConfig.firstNameKey, firstNameInput.getText().toString().trim());
                params.put(ApiConfig.lastNameKey, lastNameInput.getText().toString().trim());
                params.put(ApiConfig.emailKey, emailInput.getText().toString().trim());
                params.put(ApiConfig.profileImageKey, selectedImageString);
                params.put(ApiConfig.dobKey, dboInput.getText().toString().trim());
                // Asks the server to answer in the format named by ApiConfig.jsonKey.
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                UpdateRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.updateProfileUrl, params);
            }
            else appSession.showMessage(context, DialogType.ALERT,getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Stack details reach the log only in debug mode; Crashlytics receives the exception
            // either way.
            if (ApiConfig.debugMode) Log.e(TAG, e.toString());
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            // The else-if chain stops at the first failing validator, so one error is shown and
            // focused at a time, in the order outlet, first name, last name, email, birth date;
            // only when all pass is the update sent.
            if (v.getId() == ViewIds.btn_reg) {
                if (!validateOutlet()) {
                } else if (!validateFirstName()) {
                } else if (!validateLastName()) {
                } else if (!validateEmail()) {
                } else if (!validateDob()) {
                } else {
                    updateProfile(selectedBitmap);
                }
            } else if (v.getId() == ViewIds.fab_add_photo) {
                openImagePicker();
            } else if (v.getId() == ViewIds.dbo) {
                // The dbo view opens the picker because the birth-date input itself is disabled
                // and takes no taps.
                showDatePicker();
            }
        }
        catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry until focusView asks for it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_profile);

        // A separate session on the activity context styles the window, while appSession below
        // uses the application context for stored data.
        AppSession windowSession = new AppSession(this);
        windowSession.setupWindow(getWindow(), getWindow().getDecorView());

        context = UserProfileActivity.this;
        // The activity is its own response listener, so both update and reload results arrive in
        // onResult.
        responseListener = this;
        // appSession must be set before the field setup below, since every input reads its
        // starting text from it.
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.edit_profile));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        usernameError = findViewById(ViewIds.errorinputUsername);
        numberError = findViewById(ViewIds.errorinputNumber);
        outletError = findViewById(ViewIds.errorinputOutletname);
        emailError = findViewById(ViewIds.errorinputEmail);
        firstNameError = findViewById(ViewIds.errorinputFirst);
        lastNameError = findViewById(ViewIds.errorinputLast);
        dboError = findViewById(ViewIds.errorinputDBO);

        usernameInput = findViewById(ViewIds.input_username);
        // Username and number are disabled with hidden cursors, and both are filled from
        // getUsername.
        usernameInput.setEnabled(false);
        usernameInput.setCursorVisible(false);
        usernameInput.setText(appSession.getUsername());

        numberInput = findViewById(ViewIds.input_number);
        numberInput.setCursorVisible(false);
        numberInput.setEnabled(false);
        numberInput.setText(appSession.getUsername());
        profileImage = findViewById(ViewIds.imgProfile);

        outletInput = findViewById(ViewIds.input_outletname);
        outletInput.setText(appSession.getOutletName());

        emailInput = findViewById(ViewIds.input_email);
        emailInput.setText(appSession.getEmail());

        firstNameInput = findViewById(ViewIds.input_first);
        firstNameInput.setText(appSession.getFirstName());

        lastNameInput = findViewById(ViewIds.input_last);
        lastNameInput.setText(appSession.getLastName());

        dboInput = findViewById(ViewIds.input_dbo);
        // Disabled so that only the date picker can change the birth date.
        dboInput.setCursorVisible(false);
        dboInput.setEnabled(false);
        dboInput.setText(appSession.getDob());

        // Watchers are attached after the fields are filled, so the initial setText calls do not
        // trigger validation.
        outletInput.addTextChangedListener(new ValidationWatcher(outletInput));
        firstNameInput.addTextChangedListener(new ValidationWatcher(firstNameInput));
        lastNameInput.addTextChangedListener(new ValidationWatcher(lastNameInput));
        emailInput.addTextChangedListener(new ValidationWatcher(emailInput));
        dboInput.addTextChangedListener(new ValidationWatcher(dboInput));

        // With a non-empty stored path, the picture is loaded from the base URL plus that path,
        // and the default drawable is shown if loading fails; with an empty path, the default is
        // shown at once.
        if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
            String imageURL = appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath();
            Picasso.get()
                .load(imageURL)
                .error(DrawableRes.ic_young_man)
                .into(profileImage);
        }
        else ImageLoader.loadResource(profileImage, DrawableRes.ic_young_man, true);

        // The three click targets are all handled by onClick, which tells them apart by view id.
        findViewById(ViewIds.dbo).setOnClickListener(this);
        findViewById(ViewIds.fab_add_photo).setOnClickListener(this);
        findViewById(ViewIds.btn_reg).setOnClickListener(this);
    }

    /**
     * Rechecks a field as it is typed in, but clearing a field hides its error instead of flagging
     * it, so empty fields are reported only on save.
     */
    public class ValidationWatcher implements TextWatcher {
        public View watchedView;

        public ValidationWatcher(View from) {
            watchedView = from;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * The field is picked by the watched view's id; views without a branch, such as the outlet
         * input, are ignored.
         */
        public void afterTextChanged(Editable editable) {
            try {
                if (watchedView.getId() == ViewIds.input_first) {
                    String firstName = firstNameInput.getText().toString().trim();
                    if (!firstName.isEmpty()) validateFirstName();
                    else firstNameError.setVisibility(View.GONE);
                } else if (watchedView.getId() == ViewIds.input_last) {
                    String lastName = lastNameInput.getText().toString().trim();
                    if (!lastName.isEmpty()) validateLastName();
                    else lastNameError.setVisibility(View.GONE);
                } else if (watchedView.getId() == ViewIds.input_email) {
                    String email = emailInput.getText().toString().trim();
                    if (!email.isEmpty()) validateEmail();
                    else emailError.setVisibility(View.GONE);
                } else if (watchedView.getId() == ViewIds.input_dbo) {
                    String dob = dboInput.getText().toString().trim();
                    if (!dob.isEmpty()) validateDob();
                    else dboError.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On RESULT_OK, data is read without a null check, so the picker must return an intent
        // with a uri.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            switch (requestCode) {
                case 101:
                    imageUri = uri;
                    profileImage.setImageURI(uri);
                    // The upload bitmap is read from the drawable that setImageURI just set, so
                    // the cast requires a BitmapDrawable; ImageLoader then redraws the view from
                    // the same uri.
                    selectedBitmap = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
                    ImageLoader.loadUri(profileImage, uri, true);
                    break;
            }
        } else if (resultCode == 64) {
            // the image picker reports an error with this result code
            Toast.makeText(this, com.imagepicker.ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            // Any other result code, including a user cancel, only shows a short toast and leaves
            // the previous picture and bitmap in place.
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }
    }
}
