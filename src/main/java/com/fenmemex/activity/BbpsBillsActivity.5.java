package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.RechargeRequest;
import com.fenmemex.request.ViewBillRequest;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.secure.TransactionPinActivity;
import com.fenmemex.utils.AppData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener,
        OperatorListener, ResponseListener,
        PinTransactionHandler,
        ActionListener2, PaymentCallback {

    public static final String logTag;
    public ImageView arrowImage, operatorImage;
    public AppSession appSession;
    public Context context;
    public String serviceType = "Recharge";
    public String operatorName = "";
    public String billerId = "";
    public String operatorIcon = "";
    public LinearLayout accountLayout, billerLayout;
    public LinearLayout field1Layout;
    public LinearLayout field2Layout;
    public LinearLayout field3Layout;
    public ArrayList<String> billerNames, billOptions;
    public ArrayList billList, billerNames2;
    public EditText billerField, consumerNumberInput, accountInput, accountInput2, amountInput,
            field1TextInput, field2TextInput, field1MultilineInput, field2MultilineInput, field2DropdownInput, field10TextInput, field10MultilineInput, field10DropdownInput;
    public TextView consumerNumberError, amountLabel, field1Label, field2Label;

    public ListView fieldSixListView;
    public ResponseListener apiErrorListener;
    public OperatorListener apiResponseListener;
    public PopupDialog popupDialog;

    public int minNumberLength = 1, maxNumberLength = 9;
    public String mobileInvalidMessage = "invalid ";
    public boolean field1Active = false, field1TextboxActive = false, field1MultilineActive = false, field1DropdownActive = false, field1FileActive = false;
    public String field1InvalidMessage = "invalid ";
    public String attachmentPath1 = null;

    public boolean checkedFlag0 = false, checkedFlag1 = false, checkedFlag2 = false, checkedFlag3 = false, checkedFlag4 = false, checkedFlag5 = false;
    public String field2InvalidMessage = "invalid ";
    public String attachmentPath2 = null;

    public boolean autoSubmit = false;
    public String selectedAttachment = null;
    public String attachmentPath3 = null;
    public boolean fifthActive = false, fifthUsesOne = false;
    public boolean fieldSecondVerified = false, fieldFourthVerified = false, fieldFifthVerified = false;
    public String dateErrorPrefix = "invalid ";
    public boolean group4Required = false, group4IsText = false, group4IsSpinner = false, group4IsNumeric = false, group4IsOther = false;
    public String group4ErrorMessage = "invalid ";
    public String attachmentPath10 = null;
    public boolean debugFlag = false;
    //Wallet info
    public double walletBalance = 0.00;
    public String sourceScreen = "main";

    /**
     * Rebuilds billerNames from the shared list, keeping only entries whose id matches billerId,
     * in their original order.
     */
    public final void loadOperatorNames() {
        billerNames = new ArrayList<>();
        if (AppData.fieldEightList != null && AppData.fieldEightList.size() > 0) {
            int counter = 0;
            for (int i = 0; i < AppData.fieldEightList.size(); i++) {
                if (AppData.fieldEightList.get(i).getId().equals(billerId)) {
                    // counter equals the current size, so inserting at it is the same as
                    // appending.
                    billerNames.add(counter, AppData.fieldEightList.get(i).getName());
                    counter++;
                }
            }
        }
    }

    /**
     * Same filtering as loadOperatorNames, applied to the second shared list and stored in
     * billOptions.
     */
    public final void loadFieldNineNames() {
        billOptions = new ArrayList<>();
        if (AppData.fieldNineList != null && AppData.fieldNineList.size() > 0) {
            int counter = 0;
            for (int i = 0; i < AppData.fieldNineList.size(); i++) {
                if (AppData.fieldNineList.get(i).getId().equals(billerId)) {
                    billOptions.add(counter, AppData.fieldNineList.get(i).getName());
                    counter++;
                }
            }
        }
    }

    /**
     * Returns the display name of a picked file URI, or an empty string when no name can be found.
     */
    public String getFileNameFromUri(Uri uri) {
        String result = "";
        try {
            String uriString = uri.toString();
            File myFile = new File(uriString);
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // For a content URI the name comes from the provider's DISPLAY_NAME column
                        // of the first row, not from the URI path.
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // The cursor is closed in finally so it is released whether or not the
                    // display-name lookup succeeds.
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                result = myFile.getName();
                // File URIs keep percent-escapes in their last segment, so the name is
                // URL-decoded; "my%20bill.pdf" becomes "my bill.pdf".
                result = URLDecoder.decode(result, "UTF-8");
            }

            return result;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any failure, including a decode error, is reported to Crashlytics and yields an
            // empty name, so callers never get null.
            return "";
        }
    }

    /**
     * Encodes a bitmap as a JPEG at quality 80 and returns it as single-line Base64; a null image
     * or a failed encoding gives an empty string.
     */
    public String encodeBitmapToBase64(Bitmap image) {
        String encImage = "";

        if (image != null) {
            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] b = byteArrayOutputStream.toByteArray();
                //generate base64 string of image
                encImage = Base64.encodeToString(b, Base64.NO_WRAP).toString();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().log(logTag);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return encImage;
        }
        return encImage;
    }

    /**
     * Asks the server for the bill of the selected biller; the reply goes to apiErrorListener.
     */
    public final void fetchBillDetails(String type, String operator, String field1, String field2, String field3
            , String field4, String field5, String img1, String img2, String img3, String img4, String img5) {
        try {
            boolean isConnected = AppSession.Companion.isNetworkAvailable(context);
            if (isConnected) {
                // The progress dialog is kept in popupDialog so the response handler can dismiss
                // it.
                popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.mnKey, type);
                params.put(ApiConfig.operatorKey, operator);
                // The consumer number is read from the input field at call time, not passed in by
                // the caller.
                params.put(ApiConfig.customerMnKey, consumerNumberInput.getText().toString().trim());
                params.put(ApiConfig.field1Key, field1);
                params.put(ApiConfig.field2Key, field2);
                params.put(ApiConfig.field3Key, field3);
                params.put(ApiConfig.field4Key, field4);
                params.put(ApiConfig.field5Key, field5);
                params.put(ApiConfig.field6Key, img1);
                params.put(ApiConfig.field7Key, img2);
                params.put(ApiConfig.field8Key, img3);
                params.put(ApiConfig.field9Key, img4);
                params.put(ApiConfig.field10Key, img5);

                // Every request asks the server for a JSON reply.
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                ViewBillRequest.getInstance(context).serverRequest(apiErrorListener, ApiConfig.viewBillUrl, params);

            } else {
                // With no network no request is sent; the user only sees an alert.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " GETALOP");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Submits a payment either through the transaction PIN screen or straight to the recharge
     * endpoint, depending on the PIN setting.
     */
    public final void proceedWithPayment(String type, String amount, String operator, String field1, String field2, String field3
            , String field4, String field5, String img1, String img2, String img3, String img4, String img5) {
        try {
            boolean isConnected = AppSession.Companion.isNetworkAvailable(context);
            if (isConnected) {

                // With a transaction PIN enabled the payment is confirmed on the PIN screen
                if (AppSession.getPinRequired(serviceType).equals("true") && appSession.isPinEnabled()) {
                    // Summary shown on the PIN screen; the "Number" line shows the value passed as
                    // type.
                    String transactionDetails = "Operator : " + operatorName + "\nNumber : " + type + "\nAmount " + ApiConfig.rupeeSymbolPrefix + amount;
                    // The PIN screen receives the same fields as the direct request, so it can
                    // submit the payment itself once the PIN is confirmed.
                    Intent i = new Intent(context, TransactionPinActivity.class);
                    i.putExtra(ApiConfig.typeKey, serviceType);
                    i.putExtra(ApiConfig.mnKey, type);
                    i.putExtra(ApiConfig.operatorKey, operator);
                    i.putExtra(ApiConfig.amountKey, amount);
                    i.putExtra(ApiConfig.customerMnKey, consumerNumberInput.getText().toString().trim());
                    i.putExtra(ApiConfig.field1Key, field1);
                    i.putExtra(ApiConfig.field2Key, field2);
                    i.putExtra(ApiConfig.field3Key, field3);
                    i.putExtra(ApiConfig.field4Key, field4);
                    i.putExtra(ApiConfig.field5Key, field5);
                    i.putExtra(ApiConfig.field6Key, img1);
                    i.putExtra(ApiConfig.field7Key, img2);
                    i.putExtra(ApiConfig.field8Key, img3);
                    i.putExtra(ApiConfig.field9Key, img4);
                    i.putExtra(ApiConfig.field10Key, img5);
                    i.putExtra(ApiConfig.opIconKey, operatorIcon);
                    i.putExtra(ApiConfig.textKey, transactionDetails);
                    ((Activity) context).startActivity(i);
                    ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    // The form is cleared right after the PIN screen opens, so a user coming back
                    // starts with a blank form.
                    accountInput.setText("");
                    amountInput.setText("");
                    setupBillForm();
                } else {
                    // Direct path: a progress dialog is shown and the reply goes to
                    // apiResponseListener.
                    popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    Map<String, String> params = new HashMap<String, String>();

                    params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                    params.put(ApiConfig.mnKey, type);
                    params.put(ApiConfig.operatorKey, operator);
                    params.put(ApiConfig.amountKey, amount);
                    params.put(ApiConfig.customerMnKey, consumerNumberInput.getText().toString().trim());
                    params.put(ApiConfig.field1Key, field1);
                    params.put(ApiConfig.field2Key, field2);
                    params.put(ApiConfig.field3Key, field3);
                    params.put(ApiConfig.field4Key, field4);
                    params.put(ApiConfig.field5Key, field5);
                    params.put(ApiConfig.field6Key, img1);
                    params.put(ApiConfig.field7Key, img2);
                    params.put(ApiConfig.field8Key, img3);
                    params.put(ApiConfig.field9Key, img4);
                    params.put(ApiConfig.field10Key, img5);

                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    // Unlike fetchBillDetails, this call includes the amount and posts to the
                    // recharge endpoint.
                    RechargeRequest.getInstance(context).serverRequest(apiResponseListener, ApiConfig.rechargeUrl, params);
                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Called when a PIN-confirmed request completes; it submits the bill payment, and any error
     * there is only logged.
     */
    @Override
    public void onPaymentResult(String result, String tid, String pin, com.google.gson.JsonElement message) {
        try {
            submitBillPayment();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Opens the image picker; requestCode is passed through so the result can be matched to the
     * field that asked for it.
     */
    public void openImagePicker(int requestCode) {
        try {
            com.imagepicker.ImagePicker.with(this)
                    .crop()
                    .cameraOnly()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .saveDir(getExternalFilesDir(null))
                    .saveDir(getExternalFilesDir(Environment.DIRECTORY_DCIM))
                    .saveDir(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
                    .saveDir(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    .saveDir(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ImagePicker"))
                    .saveDir(getExternalFilesDir("ImagePicker"))
                    .saveDir(new File(getExternalCacheDir(), "ImagePicker"))
                    .saveDir(new File(getCacheDir(), "ImagePicker"))
                    .saveDir(new File(getFilesDir(), "ImagePicker"))
                    .start(requestCode);

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    // Picks the wallet (main or dmr) used for the current service type
    public void loadWalletBalance() {
        try {
            // With no provider list loaded, the session's default-wallet setting decides between
            // the dmr and main wallet.
            if (AppData.providerTypesList != null && !AppData.providerTypesList.isEmpty()) {
                for (int i = 0; i < AppData.providerTypesList.size(); i++) {
                    if (AppData.providerTypesList.get(i).getProvidertype().equals(serviceType)) {
                        // Only the exact string "true" selects the main wallet; any other value
                        // selects the dmr wallet.
                        if (AppData.providerTypesList.get(i).getUsemainwallet().equals("true")) {
                            sourceScreen = "main";
                            walletBalance = Double.parseDouble(appSession.getMainBalance());
                        } else {
                            sourceScreen = "dmr";
                            walletBalance = Double.parseDouble(appSession.getDmrBalance());
                        }
                    }
                }
            } else {
                if (appSession.isDmrEnabled()) {
                    sourceScreen = "dmr";
                    walletBalance = Double.parseDouble(appSession.getDmrBalance());
                } else {
                    sourceScreen = "main";
                    walletBalance = Double.parseDouble(appSession.getMainBalance());
                }
            }

        } catch (Exception e) {
            // If a stored balance does not parse as a number, walletBalance and sourceScreen keep
            // their earlier values.
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Checks the consumer number only for Electricity with the consumer-number option on; for
     * every other service the field is cleared and the check passes.
     */
    public final boolean validateElectricityNumber() {
        try {
            if (appSession.isConsumerNumberEnabled() && serviceType.equals("Electricity")) {
                if (consumerNumberInput.getText().toString().trim().length() < 1) {
                    consumerNumberError.setText(getString(StringResourceIds.err_msg_number));
                    consumerNumberError.setVisibility(View.VISIBLE);
                    focusField(consumerNumberInput);
                    return false;
                } else if (consumerNumberInput.getText().toString().trim().length() <= 9) {
                    consumerNumberError.setText(getString(StringResourceIds.err_msg_vnumber));
                    consumerNumberError.setVisibility(View.VISIBLE);
                    focusField(consumerNumberInput);
                    return false;
                } else {
                    consumerNumberError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                // Clearing the field keeps a stale consumer number out of requests for other
                // services, since both request paths read this field.
                consumerNumberInput.setText("");
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " VN");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
        return true;
    }


    /**
     * Accepts an account number whose trimmed length lies within minNumberLength..maxNumberLength
     * inclusive; with the defaults that is 1 to 9 characters.
     */
    public final boolean validateNumber() {
        try {
            if (accountInput.getText().toString().trim().length() < minNumberLength) {
                // Length errors are shown in amountLabel.
                amountLabel.setText(mobileInvalidMessage);
                amountLabel.setVisibility(View.VISIBLE);
                focusField(accountInput);
                return false;
            } else if (accountInput.getText().toString().trim().length() > maxNumberLength) {
                amountLabel.setText(mobileInvalidMessage);
                amountLabel.setVisibility(View.VISIBLE);
                focusField(accountInput);
                return false;
            } else {
                amountLabel.setVisibility(View.GONE);
                focusField(accountInput);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  validateNumber");
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * An empty billerId means no biller is chosen; the user is asked to pick one again.
     */
    public final boolean validateOperator() {
        try {
            if (billerId.equals("")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_op_again));
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  validateOP");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Checks the first optional field only when it is active and checkedFlag0 is set; the first
     * input-type flag that is set decides which input must be filled.
     */
    public final boolean validateGroup1Fields() {
        try {
            if (field1Active && checkedFlag0) {
                if (field1TextboxActive) {
                    if (field1TextInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field1InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field1MultilineActive) {
                    if (field1MultilineInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field1InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field1DropdownActive) {
                    // The dropdown choice is read from accountInput2.
                    if (accountInput2.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field1InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field1FileActive) {
                    // For a file field, attachmentPath1 must hold at least one character.
                    if (attachmentPath1.length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field1InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else {
                    return true;
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only when an exception is caught, so a failed check blocks submission.
        return false;
    }


    /**
     * Checks the fourth field group, gated by group4Required and debugFlag; text, multiline,
     * dropdown and attachment are tried in that order.
     */
    public final boolean validateGroup2Fields() {
        try {
            if (group4Required && debugFlag) {
                if (group4IsText) {
                    if (field10TextInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), group4ErrorMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (group4IsSpinner) {
                    // group4IsSpinner is tested against the multiline input and group4IsNumeric
                    // against the dropdown input, as the code stands.
                    if (field10MultilineInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), group4ErrorMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (group4IsNumeric) {
                    if (field10DropdownInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), group4ErrorMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (group4IsOther) {
                    if (attachmentPath10.length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), group4ErrorMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else {
                    return true;
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only after an exception, so the check fails.
        return false;
    }


    /**
     * Checks the second field group when checkedFlag1 and autoSubmit are both set; checkedFlag2 to
     * checkedFlag5 pick text, multiline, dropdown or attachment, first set flag wins.
     */
    public final boolean validateGroup3Fields() {
        try {
            if (checkedFlag1 && autoSubmit) {
                if (checkedFlag2) {
                    if (field2TextInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (checkedFlag3) {
                    if (field2MultilineInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (checkedFlag4) {
                    if (field2DropdownInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (checkedFlag5) {
                    if (attachmentPath2.length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else {
                    return true;
                }

            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Reached only after an exception, so the check fails.
        return false;
    }
}
