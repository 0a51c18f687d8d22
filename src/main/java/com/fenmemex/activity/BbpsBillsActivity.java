/*
 * Runs a bill payment screen whose form is built at run time from the entry in
 * AppData.operatorList that matches the chosen biller id. onCreate reads the biller and service
 * type from the launching intent and calls setupBillForm. That method sets length and amount
 * limits and input types, and configures up to ten extra fields, each shown as a text box,
 * multiline box, searchable dropdown or image/PDF attachment. The view-bill button runs the
 * validators in a fixed order and calls fetchBillDetails; the two-argument onResult then fills the
 * bill labels and amount options from AppData.viewBillList. The pay button validates again and
 * chooses wallet, gateway or split payment by role and payment mode, ending in submitBillPayment,
 * which gathers every field value for proceedWithPayment. Several member names point at one view,
 * so a write through one name changes what the others read.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.secure.PinTransactionHandler;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import android.graphics.Color;
import android.text.InputType;
import android.view.WindowManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;
import com.fenmemex.model.RechargeBean;
import android.app.Dialog;
import android.widget.CompoundButton;
import com.fenmemex.model.AddInfo;
import com.fenmemex.model.AmtInfo;
import com.fenmemex.model.FieldSevenContent;
import com.fenmemex.model.ViewBillBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import com.fenmemex.AnimRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.request.RechargeRequest;
import com.fenmemex.request.ViewBillRequest;
import com.fenmemex.secure.TransactionPinActivity;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.Toast;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.model.FieldOneContent;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.payment.PaymentManager;
import java.text.DecimalFormat;
import android.view.inputmethod.InputMethodManager;
import android.os.Bundle;
import android.text.Html;
import androidx.appcompat.widget.Toolbar;
import com.fenmemex.DrawableRes;
import com.fenmemex.model.FieldTenContent;
import com.fenmemex.model.FieldThreeContent;
import com.fenmemex.model.FieldTwoContent;
import com.fenmemex.model.FieldFiveContent;
import com.fenmemex.model.FieldFourContent;
import com.fenmemex.model.FieldSixContent;
import com.fenmemex.model.FieldEightContent;
import com.fenmemex.model.FieldNineContent;

/**
 * The activity is its own click, response, operator, PIN, action and payment listener, and
 * onCreate also stores it in static hooks on ApiConfig and PaymentExtras so other screens can call
 * back into the live instance. The lint warning for concatenated setText arguments is suppressed
 * because labels such as the pay button and the bill lines are built by joining strings.
 */
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {

    /**
     * Simple class name, used as the Crashlytics log prefix in setupBillForm, the two-argument
     * onResult and validators 3 to 9 and the value getters; logTag below holds the same value and
     * is used everywhere else.
     */
    public static final String TAG = BbpsBillsActivity.class.getSimpleName();

    public TextView titleTextView;
    public TextView operatorNameTextView;
    public TextView billerNameTextView;
    public TextView billerCategoryTextView;
    public TextView balanceTextView;
    public TextView noteTextView;
    public CheckBox consentCheckBox;
    public CheckBox agreeCheckBox;
    public CheckBox fetchCheckBox;
    public CheckBox quickPayCheckBox;
    public CheckBox remindCheckBox;
    public String billerNameValue;
    public String categoryName;
    public String operatorCode;
    public String circleCode;
    public TextView amountLabel;
    public TextView numberLabel;
    public ImageView providerLogo;
    /**
     * Set to this in onCreate and used wherever a Context is needed for dialogs, toasts, intents
     * and network requests; until onCreate runs it is null.
     */
    public Context context;
    /**
     * Holds the progress dialog opened by fetchBillDetails or by the direct branch of
     * proceedWithPayment; both onResult overloads dismiss it first when it is not null, so a reply
     * always removes the spinner before any message appears.
     */
    public PopupDialog popupDialog;
    /**
     * Session helper created in onCreate after the intent extras are read. It supplies the API
     * token, balances, role, payment mode and feature switches, and it must exist before
     * setupBillForm runs, because loadWalletBalance and the consumer-number check both read it.
     */
    public AppSession appSession;
    public ResponseListener responseListener;
    public OperatorListener operatorListener;
    public String rechargeType = "Recharge";
    public String selectedOperatorId = "";
    public String selectedCircleId = "";
    public String selectedPlan = "";
    public String lType = "Pay";
    public EditText numberInput;
    public TextView numberError;
    public int minLength = 1;
    public int maxLength = 9;
    public String numberErrorMessage = "invalid ";
    public EditText amountInput;
    public TextView amountError;
    public TextView amountHintText;
    public int minAmount = 1;
    public int maxAmount = 100000;
    public String amountErrorMessage = "invalid ";
    public AlertDialog.Builder alertDialogBuilder;
    public EditText pinInput;
    public TextView pinError;
    public boolean numberVisible = false;
    public boolean amountVisible = false;
    public boolean fetchBillEnabled = false;
    public boolean billFetched = false;
    public boolean amountEditable = false;

    // Input field 1
    public String field1ErrorMessage = "invalid ";
    public LinearLayout field1TextboxLayout;
    public EditText field1TextboxInput;
    public TextView field1TextboxError;
    public LinearLayout field1MultilineLayout;
    public EditText field1MultilineInput;
    public TextView field1MultilineError;
    public LinearLayout field1DropdownLayout;
    public EditText field1DropdownInput;
    public String field1DropdownHint;
    public String field1DropdownValue = "";
    public ArrayList field1DropdownItems;
    public ListView field1DropdownListView;
    public ArrayAdapter field1DropdownAdapter;
    public LinearLayout field1UploadLayout;
    public TextView field1UploadText;
    public ImageView field1UploadImage;
    public String field1ImagePath = null;
    public boolean field1TextboxVisible = false;
    public boolean field1MultilineVisible = false;
    public boolean field1DropdownVisible = false;
    public boolean field1UploadVisible = false;
    public boolean field1Mandatory = false;
    public boolean field1Valid = false;

    // Input field 2
    public String field2ErrorMessage = "invalid ";
    public LinearLayout field2TextboxLayout;
    public EditText field2TextboxInput;
    public TextView field2TextboxError;
    public LinearLayout field2MultilineLayout;
    public EditText field2MultilineInput;
    public TextView field2MultilineError;
    public LinearLayout field2DropdownLayout;
    public EditText field2DropdownInput;
    public String field2DropdownHint;
    public String field2DropdownValue = "";
    public ArrayList field2DropdownItems;
    public ListView field2DropdownListView;
    public ArrayAdapter field2DropdownAdapter;
    public LinearLayout field2UploadLayout;
    public TextView field2UploadText;
    public ImageView field2UploadImage;
    public String field2ImagePath = null;
    public boolean field2TextboxVisible = false;
    public boolean field2MultilineVisible = false;
    public boolean field2DropdownVisible = false;
    public boolean field2UploadVisible = false;
    public boolean field2Mandatory = false;
    public boolean field2Valid = false;

    // Input field 3
    public String field3ErrorMessage = "invalid ";
    public LinearLayout field3TextboxLayout;
    public EditText field3TextboxInput;
    public TextView field3TextboxError;
    public LinearLayout field3MultilineLayout;
    public EditText field3MultilineInput;
    public TextView field3MultilineError;
    public LinearLayout field3DropdownLayout;
    public EditText field3DropdownInput;
    public String field3DropdownHint;
    public String field3DropdownValue = "";
    public ArrayList field3DropdownItems;
    public ListView field3DropdownListView;
    public ArrayAdapter field3DropdownAdapter;
    public LinearLayout field3UploadLayout;
    public TextView field3UploadText;
    public ImageView field3UploadImage;
    public String field3ImagePath = null;
    public boolean field3TextboxVisible = false;
    public boolean field3MultilineVisible = false;
    public boolean field3DropdownVisible = false;
    public boolean field3UploadVisible = false;
    public boolean field3Mandatory = false;
    public boolean field3Valid = false;

    // Input field 4
    public String field4ErrorMessage = "invalid ";
    public LinearLayout field4TextboxLayout;
    public EditText field4TextboxInput;
    public TextView field4TextboxError;
    public LinearLayout field4MultilineLayout;
    public EditText field4MultilineInput;
    public TextView field4MultilineError;
    public LinearLayout field4DropdownLayout;
    public EditText field4DropdownInput;
    public String field4DropdownHint;
    public String field4DropdownValue = "";
    public ArrayList field4DropdownItems;
    public ListView field4DropdownListView;
    public ArrayAdapter field4DropdownAdapter;
    public LinearLayout field4UploadLayout;
    public TextView field4UploadText;
    public ImageView field4UploadImage;
    public String field4ImagePath = null;
    public boolean field4TextboxVisible = false;
    public boolean field4MultilineVisible = false;
    public boolean field4DropdownVisible = false;
    public boolean field4UploadVisible = false;
    public boolean field4Mandatory = false;
    public boolean field4Valid = false;

    // Input field 5
    public String field5ErrorMessage = "invalid ";
    public LinearLayout field5TextboxLayout;
    public EditText field5TextboxInput;
    public TextView field5TextboxError;
    public LinearLayout field5MultilineLayout;
    public EditText field5MultilineInput;
    public TextView field5MultilineError;
    public LinearLayout field5DropdownLayout;
    public EditText field5DropdownInput;
    public String field5DropdownHint;
    public String field5DropdownValue = "";
    public ArrayList field5DropdownItems;
    public ListView field5DropdownListView;
    public ArrayAdapter field5DropdownAdapter;
    public LinearLayout field5UploadLayout;
    public TextView field5UploadText;
    public ImageView field5UploadImage;
    public String field5ImagePath = null;
    public boolean field5TextboxVisible = false;
    public boolean field5MultilineVisible = false;
    public boolean field5DropdownVisible = false;
    public boolean field5UploadVisible = false;
    public boolean field5Mandatory = false;
    public boolean field5Valid = false;

    // Input field 6
    public String field6ErrorMessage = "invalid ";
    public LinearLayout field6TextboxLayout;
    public EditText field6TextboxInput;
    public TextView field6TextboxError;
    public LinearLayout field6MultilineLayout;
    public EditText field6MultilineInput;
    public TextView field6MultilineError;
    public LinearLayout field6DropdownLayout;
    public EditText field6DropdownInput;
    public String field6DropdownHint;
    public String field6DropdownValue = "";
    public ArrayList field6DropdownItems;
    public ListView field6DropdownListView;
    public ArrayAdapter field6DropdownAdapter;
    public LinearLayout field6UploadLayout;
    public TextView field6UploadText;
    public ImageView field6UploadImage;
    public String field6ImagePath = null;
    public boolean field6TextboxVisible = false;
    public boolean field6MultilineVisible = false;
    public boolean field6DropdownVisible = false;
    public boolean field6UploadVisible = false;
    public boolean field6Mandatory = false;
    public boolean field6Valid = false;

    // Input field 7
    public String field7ErrorMessage = "invalid ";
    public LinearLayout field7TextboxLayout;
    public EditText field7TextboxInput;
    public TextView field7TextboxError;
    public LinearLayout field7MultilineLayout;
    public EditText field7MultilineInput;
    public TextView field7MultilineError;
    public LinearLayout field7DropdownLayout;
    public EditText field7DropdownInput;
    public String field7DropdownHint;
    public String field7DropdownValue = "";
    public ArrayList field7DropdownItems;
    public ListView field7DropdownListView;
    public ArrayAdapter field7DropdownAdapter;
    public LinearLayout field7UploadLayout;
    public TextView field7UploadText;
    public ImageView field7UploadImage;
    public String field7ImagePath = null;
    public boolean field7TextboxVisible = false;
    public boolean field7MultilineVisible = false;
    public boolean field7DropdownVisible = false;
    public boolean field7UploadVisible = false;
    public boolean field7Mandatory = false;
    public boolean field7Valid = false;

    // Input field 8
    public String field8ErrorMessage = "invalid ";
    public LinearLayout field8TextboxLayout;
    public EditText field8TextboxInput;
    public TextView field8TextboxError;
    public LinearLayout field8MultilineLayout;
    public EditText field8MultilineInput;
    public TextView field8MultilineError;
    public LinearLayout field8DropdownLayout;
    public EditText field8DropdownInput;
    public String field8DropdownHint;
    public String field8DropdownValue = "";
    public ArrayList field8DropdownItems;
    public ListView field8DropdownListView;
    public ArrayAdapter field8DropdownAdapter;
    public LinearLayout field8UploadLayout;
    public TextView field8UploadText;
    public ImageView field8UploadImage;
    public String field8ImagePath = null;
    public boolean field8TextboxVisible = false;
    public boolean field8MultilineVisible = false;
    public boolean field8DropdownVisible = false;
    public boolean field8UploadVisible = false;
    public boolean field8Mandatory = false;
    public boolean field8Valid = false;

    // Input field 9
    public String field9ErrorMessage = "invalid ";
    public LinearLayout field9TextboxLayout;
    public EditText field9TextboxInput;
    public TextView field9TextboxError;
    public LinearLayout field9MultilineLayout;
    public EditText field9MultilineInput;
    public TextView field9MultilineError;
    public LinearLayout field9DropdownLayout;
    public EditText field9DropdownInput;
    public String field9DropdownHint;
    public String field9DropdownValue = "";
    public ArrayList field9DropdownItems;
    public ListView field9DropdownListView;
    public ArrayAdapter field9DropdownAdapter;
    public LinearLayout field9UploadLayout;
    public TextView field9UploadText;
    public ImageView field9UploadImage;
    public String field9ImagePath = null;
    public boolean field9TextboxVisible = false;
    public boolean field9MultilineVisible = false;
    public boolean field9DropdownVisible = false;
    public boolean field9UploadVisible = false;
    public boolean field9Mandatory = false;
    public boolean field9Valid = false;

    // Input field 10
    public String field10ErrorMessage = "invalid ";
    public LinearLayout field10TextboxLayout;
    public EditText field10TextboxInput;
    public TextView field10TextboxError;
    public LinearLayout field10MultilineLayout;
    public EditText field10MultilineInput;
    public TextView field10MultilineError;
    public LinearLayout field10DropdownLayout;
    public EditText field10DropdownInput;
    public String field10DropdownHint;
    public String field10DropdownValue = "";
    public ArrayList field10DropdownItems;
    public ListView field10DropdownListView;
    public ArrayAdapter field10DropdownAdapter;
    public LinearLayout field10UploadLayout;
    public TextView field10UploadText;
    public ImageView field10UploadImage;
    public String field10ImagePath = null;
    public boolean field10TextboxVisible = false;

    public EditText remarkInput;
    public TextView remarkError;
    public PinTransactionHandler pinTransactionHandler = null;
    public ActionListener2 actionListener = null;
    public double payAmount = 0.0;
    public String mainAmount = "0.0";
    public String from = "main";
    public String paymentMode = "Wallet";
    public PaymentCallback paymentCallback;

    public boolean dataLoaded = false;
    public Button payButton;
    public TextView customerNameText;
    public TextView billDateText;
    public TextView dueDateText;
    public TextView billAmountText;
    public TextView billNumberText;
    public TextView billPeriodText;

    public static String getOperatorCode(BbpsBillsActivity activity) {
        return activity.operatorCode;
    }

    public static void setField6DropdownItems(BbpsBillsActivity activity, ArrayList list) {
        activity.field6DropdownItems = list;
    }

    public static String getOperatorName(BbpsBillsActivity activity) {
        return activity.operatorName;
    }

    public static void setField7DropdownItems(BbpsBillsActivity activity, ArrayList list) {
        activity.field7DropdownItems = list;
    }

    public static String getCircleCode(BbpsBillsActivity activity) {
        return activity.circleCode;
    }

    public static void setField8DropdownItems(BbpsBillsActivity activity, ArrayList list) {
        activity.field8DropdownItems = list;
    }

    public static ArrayAdapter getField1DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field1DropdownAdapter;
    }

    public static void setField9DropdownItems(BbpsBillsActivity activity, ArrayList list) {
        activity.field9DropdownItems = list;
    }

    public static ArrayAdapter getField10DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field10DropdownAdapter;
    }

    public static void setField1DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field1DropdownHint = hint;
    }

    public static ArrayAdapter getField2DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field2DropdownAdapter;
    }

    public static void setField10DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field10DropdownHint = hint;
    }

    public static ArrayAdapter getField3DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field3DropdownAdapter;
    }

    public static void setField2DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field2DropdownHint = hint;
    }

    public static ArrayAdapter getField4DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field4DropdownAdapter;
    }

    public static void setField3DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field3DropdownHint = hint;
    }

    public static ArrayAdapter getField5DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field5DropdownAdapter;
    }

    public static void setField4DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field4DropdownHint = hint;
    }

    // Reads the file at the given path and returns its bytes as Base64 without line wraps
    public static String encodeFileToBase64(String path) {
        try {
            File file = new File(path);
            byte[] buffer = new byte[(int) file.length() + 100];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return Base64.encodeToString(buffer, 0, inputStream.read(buffer), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            Log.e("Exception", " == " + e);
            return "";
        }
    }

    public static ArrayAdapter getField6DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field6DropdownAdapter;
    }

    public static void setField5DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field5DropdownHint = hint;
    }

    public static ArrayAdapter getField7DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field7DropdownAdapter;
    }

    public static void setField6DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field6DropdownHint = hint;
    }

    public static ArrayAdapter getField8DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field8DropdownAdapter;
    }

    public static void setField7DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field7DropdownHint = hint;
    }

    public static ArrayAdapter getField9DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field9DropdownAdapter;
    }

    public static void setField8DropdownHint(BbpsBillsActivity activity, String hint) {
        activity.field8DropdownHint = hint;
    }
    public TextView operatorLabel;
    public ImageView logoImage;
    public EditText field4TextInput;
    public TextView field4TextError;
    public String selectedValue;
    public EditText field2TextInput;
    public LinearLayout field8FileLayout;
    public TextView field2TextError;
    public ArrayList optionItems;
    public TextView field8FileLabel;
    public LinearLayout field10FileLayout;
    public ListView optionListView;
    public ImageView field8FilePreview;
    public TextView field10FileLabel;
    public ImageView field10FilePreview;
    public LinearLayout field6FileLayout;
    public TextView field6FileLabel;
    public ImageView field6FilePreview;
    /**
     * Separate consumer number box, shown only when the session enables it and serviceType is
     * Electricity. Its trimmed text is read directly by fetchBillDetails and proceedWithPayment
     * and sent under customerMnKey in both the bill fetch and the payment, so it must be empty
     * when it does not apply.
     */
    public EditText consumerNumberInput;
    /**
     * Main number box whose hint, input type and length range come from the matched operator
     * entry; its trimmed text is the first argument of both fetchBillDetails and
     * proceedWithPayment and is cleared after each payment.
     */
    public EditText accountInput;
    public TextView consumerNumberError;
    /**
     * Error view for the account box; setupBillForm also assigns it to amountLabel, and that alias
     * is the name validateNumber and the account watcher use to show and hide it.
     */
    public TextView accountError;
    public LinearLayout field4FileLayout;
    public TextView field4FileLabel;
    public ImageView field4FilePreview;
    /**
     * Amount box at input_amount. setupBillForm points amountInput, amountField, rechargeAmount,
     * referenceInput and secondaryInput at this same view, so every one of those names reads and
     * writes this box.
     */
    public EditText amountEdit;
    public LinearLayout field2FileLayout;
    public EditText field9TextInput;
    public TextView field2FileLabel;
    public TextView noteLabel;
    public ImageView field2FilePreview;
    public EditText field7TextInput;
    public TextView field7TextError;
    public TextView field9TextError;
    public EditText field5TextInput;
    public TextView field5TextError;
    public TextView customerIdLabel;
    public TextView billCustomerNameLabel;
    public EditText field3TextInput;
    public TextView billNumberLabel;
    public TextView field3TextError;
    public TextView billAmountLabel;
    public TextView billDateLabel;
    public TextView billPeriodLabel;
    public EditText field1TextInput;
    public LinearLayout field7FileLayout;
    public TextView billStatusLabel;
    public TextView field1TextError;
    public TextView field7FileLabel;
    public LinearLayout field9FileLayout;
    public TextView billDueLabel;
    public ImageView field7FilePreview;
    public TextView field9FileLabel;
    public TextView billMaxLabel;
    public ImageView field9FilePreview;
    public TextView acceptPaymentLabel;
    public LinearLayout field5FileLayout;
    public TextView partPaymentLabel;
    public TextView field5FileLabel;
    public TextView addInfoView;
    public ImageView field5FilePreview;
    /**
     * The five amount-option boxes filled by the two-argument onResult from
     * AppData.amountInfoList, one option per box, with checkBox3 reached through the agreeCheckBox
     * alias.
     */
    public CheckBox checkBox1;
    public CheckBox checkBox2;
    public LinearLayout field3FileLayout;
    public CheckBox checkBox3;
    public TextView field3FileLabel;
    public CheckBox checkBox4;
    public ImageView field3FilePreview;
    public CheckBox checkBox5;
    public LinearLayout field1FileLayout;
    public EditText field8TextInput;
    public TextView field1FileLabel;
    public TextView field8TextError;
    public EditText field10TextInput;
    public ImageView field1FilePreview;
    public TextView field10TextError;
    public EditText field6TextInput;
    public TextView field6TextError;
    /**
     * Service category from the intent's plan type extra. It selects the wallet in
     * loadWalletBalance, the PIN rule in proceedWithPayment, the capital-characters input for the
     * fastag category and the Electricity-only consumer-number check, and it is forwarded to the
     * operator picker and the PIN screen.
     */
    public String serviceType = "Recharge";
    public String operatorName = "";
    /**
     * Provider code of the chosen biller. It selects the operator entry in setupBillForm, filters
     * every dropdown name list by id, and is sent as the operator parameter of both requests;
     * while it is empty validateOperator stops both buttons.
     */
    public String billerId = "";
    /**
     * Icon address from the intent extras or from onOperatorSelected; setupBillForm loads it into
     * the logo with Picasso and proceedWithPayment forwards it to the PIN screen.
     */
    public String operatorIconUrl = "";
    /**
     * Inclusive length range for the account box, overwritten with the operator's mnlengthmin and
     * mnlengthmax. validateNumber rejects trimmed text outside it; with a range of 10 to 10, a
     * 9-character entry and an 11-character entry are both rejected.
     */
    public int minNumberLength = 1;
    public int maxNumberLength = 9;
    /**
     * Account error text, rebuilt in setupBillForm as the prefix followed by the operator's number
     * label and shown by validateNumber when the length check fails.
     */
    public String numberInvalidMessage = "invalid ";
    public String amountInvalidMessage = "invalid ";
    /**
     * State of extra field 1. field1Active says whether the field is shown; setupBillForm sets the
     * one type flag that matches the operator's field1type, and validateField1Input and
     * getField1Value use the first set flag in textbox, multiline, dropdown, file order.
     */
    public boolean field1Active = false;
    public boolean field1TextboxActive = false;
    public boolean field1MultilineActive = false;
    public boolean field1DropdownActive = false;
    public boolean field1FileActive = false;
    /**
     * Alert text for field 1, set in setupBillForm to the prefix plus the operator's field1label,
     * for example invalid Account Id when the label is Account Id.
     */
    public String field1InvalidMessage = "invalid ";
    /**
     * Label of field 1 when it is a dropdown; setupBillForm stores it and uses it as the dropdown
     * input's hint.
     */
    public String field1DropdownLabel = "";
    public boolean field2Active = false;
    public boolean field2TextboxActive = false;
    public boolean field2MultilineActive = false;
    public boolean field2DropdownActive = false;
    public boolean field2FileActive = false;
    public String field2InvalidMessage = "invalid ";
    public String field2DropdownLabel = "";
    public boolean field3Active = false;
    public boolean field3TextboxActive = false;
    public boolean field3MultilineActive = false;
    public boolean field3DropdownActive = false;
    public boolean field3FileActive = false;
    public String field3InvalidMessage = "invalid ";
    public String field3DropdownLabel = "";
    /**
     * Base64 content of the file attached to field 3, written by onActivityResult for request
     * codes 103 (camera image) and 113 (PDF); it stays null until a file is attached and is what
     * validateField3Input and getField3Value read.
     */
    public String attachmentPath3 = null;
    public boolean field4Active = false;
    public boolean field4TextboxActive = false;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    public String field4InvalidMessage = "invalid ";
    public String field4DropdownLabel = "";
    public boolean field5Active = false;
    public boolean field5TextboxActive = false;
    public boolean field5MultilineActive = false;
    public boolean field5DropdownActive = false;
    public boolean field5FileActive = false;
    public String field5InvalidMessage = "invalid ";
    public String field5DropdownLabel = "";

    /**
     * Builds the whole form for billerId. It resolves the wallet, binds fixed views and listeners,
     * then scans AppData.operatorList for an enabled entry whose provider code equals billerId and
     * applies its labels, limits, input types, fixed price, ten extra fields, error texts and
     * fetch-bill switch. onCreate, onOperatorSelected, the PIN branch of proceedWithPayment, a
     * payment result and onTransactionComplete all call it, so it is written to be rerun: each run
     * re-finds views and clears field text. Any exception is logged and sent to Crashlytics with
     * the UI tag.
     */
    private void setupBillForm() {
        try {
            // Runs first so sourceScreen and walletBalance match serviceType before any payment
            // can start from this form.
            loadWalletBalance();

            logoImage = findViewById(R.id.icon);
            // Picasso loads the icon into the logo asynchronously; the drawable that ends up in
            // this view is later used as the icon of the payment confirmation dialog.
            Picasso.get().load(operatorIconUrl).into(logoImage);

            operatorLabel = findViewById(R.id.input_op);
            operatorLabel.setText(operatorName);
            accountInput = findViewById(R.id.mnlabel);
            // focusField moves focus to the account box and asks for the keyboard; the consumer
            // number box below is focused next, and the hidden mode set after both requests
            // replaces the visible mode focusField chose.
            focusField(accountInput);
            accountError = findViewById(R.id.errormnlabel);
            // FieldTextWatcher decides what to check from the id of the view it was built with, so
            // one class serves the account, amount and consumer number boxes.
            accountInput.addTextChangedListener(new FieldTextWatcher(accountInput));
            amountEdit = findViewById(R.id.input_amount);
            amountError = findViewById(R.id.errorinputAmount);
            noteLabel = findViewById(R.id.note);
            // The amount watcher is attached before the operator's limits and any fixed price are
            // applied below, so writing a fixed price already runs validation and updates the pay
            // button label.
            amountEdit.addTextChangedListener(new FieldTextWatcher(amountEdit));
            consumerNumberInput = findViewById(R.id.mnno);
            focusField(consumerNumberInput);
            consumerNumberError = findViewById(R.id.errormnno);
            consumerNumberInput.addTextChangedListener(new FieldTextWatcher(consumerNumberInput));

            // The recharge button doubles as the pay button; the amount watcher and the bill
            // result rewrite its label with the amount.
            payButton = findViewById(R.id.recharge);
            // Recharge, view bill and change operator all route to onClick, which tells them apart
            // by view id.
            findViewById(R.id.recharge).setOnClickListener(this);
            findViewById(R.id.view_bill).setOnClickListener(this);
            findViewById(R.id.change_op).setOnClickListener(this);

            // Replaces the always-visible mode that focusField set above, so the screen opens with
            // the keyboard hidden even though an input holds focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Labels and boxes of the fetched-bill block, filled and hidden one by one by the
            // two-argument onResult.
            customerIdLabel = findViewById(R.id.ca_text);
            billCustomerNameLabel = findViewById(R.id.bill_cust_name);
            billNumberLabel = findViewById(R.id.bill_number);
            billAmountLabel = findViewById(R.id.b_amt);
            billDateLabel = findViewById(R.id.billdate);
            billPeriodLabel = findViewById(R.id.billperiod);
            billStatusLabel = findViewById(R.id.b_status);
            billDueLabel = findViewById(R.id.b_due);
            billMaxLabel = findViewById(R.id.b_max);
            acceptPaymentLabel = findViewById(R.id.ac_pay);
            partPaymentLabel = findViewById(R.id.ac_part_ment);
            addInfoView = findViewById(R.id.addinfo);
            checkBox1 = findViewById(R.id.check1);
            checkBox2 = findViewById(R.id.check2);
            checkBox3 = findViewById(R.id.check3);
            checkBox4 = findViewById(R.id.check4);
            checkBox5 = findViewById(R.id.check5);
            // Other names this screen uses for the amount input, the third amount option, the
            // number error and the accept-payment labels.
            amountInput = amountField = rechargeAmount = referenceInput = secondaryInput = amountEdit;
            // With the five amount names sharing one EditText, the amount validator, the payment
            // submit and both result handlers all read and clear the same box, and
            // submitBillPayment's referenceInput argument is the amount. agreeCheckBox becomes the
            // third option box, which onResult fills from the third amount option.
            agreeCheckBox = checkBox3;
            // After this assignment amountLabel is the account error view errormnlabel, which
            // validateNumber and the account watcher write to.
            amountLabel = accountError;
            // partPayView and titleText become the part-payment and accept-payment labels, which
            // the bill result hides.
            partPayView = partPaymentLabel;
            titleText = acceptPaymentLabel;
            findViewById(R.id.view_bill).setOnClickListener(this);
            // Hides the fetched-bill block; the bill result shows it again, and a rerun after a
            // payment hides it once more.
            findViewById(R.id.txt).setVisibility(View.GONE);

            // configure the form from the settings of the selected, enabled operator;
            // each of the ten extra fields is shown as textbox, multiline, dropdown or file
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                // Every enabled entry whose provider code matches is applied in turn, so if
                // several match, the last one decides the final settings; if none matches, the
                // limits keep their earlier values and the extra-field views are not looked up.
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    // isenabled is compared with the exact string true, so any other spelling
                    // leaves the entry out.
                    if (AppData.operatorList.get(i).getProvidercode().equals(billerId) && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                        accountInput.setHint(AppData.operatorList.get(i).getMnlabel());
                        minNumberLength = AppData.operatorList.get(i).getMnlengthmin();
                        maxNumberLength = AppData.operatorList.get(i).getMnlengthmax();

                        // Number input type follows mndatatype: ALPHANUMERIC gives a text
                        // keyboard, NUMERIC a number keyboard, and any other value leaves the
                        // input type the view already had.
                        if (AppData.operatorList.get(i).getMndatatype().equals("ALPHANUMERIC")) {
                            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (AppData.operatorList.get(i).getMndatatype().equals("NUMERIC")) {
                            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        // For the fastag category the input type is replaced by the
                        // capital-characters flag, overriding the class chosen just above.
                        if (serviceType.equals(ApiConfig.fastagCategory))
                            accountInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);


                        amountEdit.setHint(AppData.operatorList.get(i).getAmtlabel());
                        // The amount range is stored before any fixed price is written below, so
                        // the watcher run by that write checks against this operator's limits
                        // rather than the defaults.
                        minAmount = AppData.operatorList.get(i).getMinamt();
                        maxAmount = AppData.operatorList.get(i).getMaxamt();

                        // For a fixed-price operator the price is written into the amount box,
                        // which is then locked against focus, editing and typing and drawn without
                        // a background; the write still runs FieldTextWatcher, which validates the
                        // price and puts it on the pay button.
                        if (AppData.operatorList.get(i).getIsfixedprice().equals("true")) {

                            amountEdit.setText(AppData.operatorList.get(i).getPrice());
                            amountEdit.setFocusable(false);
                            amountEdit.setEnabled(false);
                            amountEdit.setCursorVisible(false);
                            amountEdit.setKeyListener(null);
                            amountEdit.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // The operator's note is shown as the hint of the note view, so it appears
                        // while that view has no text.
                        noteLabel.setHint(AppData.operatorList.get(i).getNote());


                        // Each of the ten field blocks re-finds its textbox, multiline, dropdown
                        // and file layouts, clears their text, wires the dropdown search, image
                        // and PDF buttons to onClick, and only then picks the layout to show from
                        // showfieldN and fieldNtype.
                        field1TextboxLayout = findViewById(R.id.showfield1_1_textbox);
                        field1TextInput = findViewById(R.id.showfield1_textbox);
                        field1TextInput.setText("");
                        field1TextError = findViewById(R.id.error_showfield1_textbox);

                        field1MultilineLayout = findViewById(R.id.showfield1_1_textboxmultiline);
                        field1MultilineInput = findViewById(R.id.showfield1_textboxmultiline);
                        field1MultilineInput.setText("");
                        field1MultilineError = findViewById(R.id.error_showfield1_textboxmultiline);

                        field1DropdownLayout = findViewById(R.id.showfield1_1_dropdown);
                        field1DropdownInput = findViewById(R.id.showfield1_dropdown);
                        field1DropdownInput.setText("");
                        findViewById(R.id.showfield1_dropdown_search).setOnClickListener(this);

                        field1FileLayout = findViewById(R.id.showfield1_1_file);
                        field1FileLabel = findViewById(R.id.showfield1_file);
                        field1FileLabel.setText("");
                        findViewById(R.id.showfield1_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield1_file_search).setOnClickListener(this);
                        field1FilePreview = findViewById(R.id.field1_file);

                        // A field is shown only when showfield1 is the string true and field1type
                        // is textbox, textboxmultiline, dropdown or file; any other combination
                        // reaches the last branch, which clears all four flags and hides all four
                        // layouts.
                        if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textbox")) {
                            field1Active = true;
                            field1TextboxActive = true;
                            field1TextboxLayout.setVisibility(View.VISIBLE);
                            field1TextInput.setHint(AppData.operatorList.get(i).getField1label());

                            // ALPHANUMERIC and any unrecognised data type give a text keyboard;
                            // only NUMERIC gives a number keyboard.
                            if (AppData.operatorList.get(i).getField1datatype().equals("ALPHANUMERIC")) {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField1datatype().equals("NUMERIC")) {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            // Same fastag rule as the account box: the field's input type becomes
                            // the capital-characters flag for that category.
                            if (serviceType.equals(ApiConfig.fastagCategory))
                                field1TextInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                            // The mandatory flag only has effect together with field1Active, since
                            // validateField1Input checks nothing unless both are set.
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();

                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textboxmultiline")) {
                            field1Active = true;
                            field1MultilineActive = true;
                            field1MultilineLayout.setVisibility(View.VISIBLE);
                            field1MultilineInput.setHint(AppData.operatorList.get(i).getField1label());
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("dropdown")) {
                            field1Active = true;
                            field1DropdownActive = true;
                            field1DropdownLayout.setVisibility(View.VISIBLE);
                            // Kept in its own field because it becomes the dropdown input's hint;
                            // the search box inside the picker dialog takes its hint from
                            // fieldOneHint instead.
                            field1DropdownLabel = AppData.operatorList.get(i).getField1label();
                            field1DropdownInput.setHint(field1DropdownLabel);
                            // Fills fieldOneNames for this biller now; showFieldOneDialog reloads
                            // the list again each time the picker opens, so later changes to
                            // AppData are picked up there.
                            loadFieldOneNames();
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("file")) {
                            field1Active = true;
                            field1FileActive = true;
                            field1FileLayout.setVisibility(View.VISIBLE);
                            field1FileLabel.setHint(AppData.operatorList.get(i).getField1label());
                            // The preview is hidden here; onActivityResult later sets a picked
                            // camera image into it but does not change its visibility.
                            field1FilePreview.setVisibility(View.GONE);

                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else {
                            // Clearing every flag in this branch means the validator and value
                            // getter treat the field as absent for this operator.
                            field1Active = false;
                            field1TextboxActive = false;
                            field1TextboxLayout.setVisibility(View.GONE);
                            field1MultilineActive = false;
                            field1MultilineLayout.setVisibility(View.GONE);
                            field1DropdownActive = false;
                            field1DropdownLayout.setVisibility(View.GONE);
                            field1FileActive = false;
                            field1FileLayout.setVisibility(View.GONE);
                        }


                        // Field 2 block, built the same way as field 1: views re-found, text
                        // cleared, buttons wired, then one layout chosen.
                        field2TextboxLayout = findViewById(R.id.showfield2_2_textbox);
                        field2TextInput = findViewById(R.id.showfield2_textbox);
                        field2TextInput.setText("");
                        field2TextError = findViewById(R.id.error_showfield2_textbox);

                        field2MultilineLayout = findViewById(R.id.showfield2_2_textboxmultiline);
                        field2MultilineInput = findViewById(R.id.showfield2_textboxmultiline);
                        field2MultilineInput.setText("");
                        field2MultilineError = findViewById(R.id.error_showfield2_textboxmultiline);

                        field2DropdownLayout = findViewById(R.id.showfield2_2_dropdown);
                        field2DropdownInput = findViewById(R.id.showfield2_dropdown);
                        field2DropdownInput.setText("");
                        findViewById(R.id.showfield2_dropdown_search).setOnClickListener(this);

                        field2FileLayout = findViewById(R.id.showfield2_2_file);
                        field2FileLabel = findViewById(R.id.showfield2_file);
                        field2FileLabel.setText("");
                        findViewById(R.id.showfield2_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield2_file_search).setOnClickListener(this);
                        field2FilePreview = findViewById(R.id.field2_file);


                        // Same four-way choice as field 1, except that the textbox type has no
                        // fastag capital-characters override.
                        if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("textbox")) {
                            field2Active = true;
                            field2TextboxActive = true;
                            field2TextboxLayout.setVisibility(View.VISIBLE);
                            field2TextInput.setHint(AppData.operatorList.get(i).getField2label());
                            if (AppData.operatorList.get(i).getField2datatype().equals("ALPHANUMERIC")) {
                                field2TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField2datatype().equals("NUMERIC")) {
                                field2TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field2TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("textboxmultiline")) {
                            field2Active = true;
                            field2MultilineActive = true;
                            field2MultilineLayout.setVisibility(View.VISIBLE);
                            field2MultilineInput.setHint(AppData.operatorList.get(i).getField2label());
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("dropdown")) {
                            field2Active = true;
                            field2DropdownActive = true;
                            field2DropdownLayout.setVisibility(View.VISIBLE);
                            field2DropdownLabel = AppData.operatorList.get(i).getField2label();
                            field2DropdownInput.setHint(field2DropdownLabel);
                            // loadFieldTwoOptions fills fieldTwoNames with the option names of
                            // this biller for the picker.
                            loadFieldTwoOptions();
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("file")) {
                            field2Active = true;
                            field2FileActive = true;
                            field2FileLayout.setVisibility(View.VISIBLE);
                            field2FileLabel.setHint(AppData.operatorList.get(i).getField2label());
                            field2FilePreview.setVisibility(View.GONE);
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else {
                            // Hides every layout of field 2 and clears its flags, so it is neither
                            // validated nor sent.
                            field2Active = false;
                            field2TextboxActive = false;
                            field2TextboxLayout.setVisibility(View.GONE);
                            field2MultilineActive = false;
                            field2MultilineLayout.setVisibility(View.GONE);
                            field2DropdownActive = false;
                            field2DropdownLayout.setVisibility(View.GONE);
                            field2FileActive = false;
                            field2FileLayout.setVisibility(View.GONE);
                        }

                        // Field 3 block, with the same view lookup, clearing and button wiring as
                        // the fields before it.
                        field3TextboxLayout = findViewById(R.id.showfield3_3_textbox);
                        field3TextInput = findViewById(R.id.showfield3_textbox);
                        field3TextInput.setText("");
                        field3TextError = findViewById(R.id.error_showfield3_textbox);

                        field3MultilineLayout = findViewById(R.id.showfield3_3_textboxmultiline);
                        field3MultilineInput = findViewById(R.id.showfield3_textboxmultiline);
                        field3MultilineInput.setText("");
                        field3MultilineError = findViewById(R.id.error_showfield3_textboxmultiline);

                        field3DropdownLayout = findViewById(R.id.showfield3_3_dropdown);
                        field3DropdownInput = findViewById(R.id.showfield3_dropdown);
                        field3DropdownInput.setText("");
                        findViewById(R.id.showfield3_dropdown_search).setOnClickListener(this);

                        field3FileLayout = findViewById(R.id.showfield3_3_file);
                        field3FileLabel = findViewById(R.id.showfield3_file);
                        field3FileLabel.setText("");
                        findViewById(R.id.showfield3_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield3_file_search).setOnClickListener(this);
                        field3FilePreview = findViewById(R.id.field3_file);


                        // The operator's showfield3 and field3type choose textbox, multiline,
                        // dropdown or file, exactly as for the earlier fields.
                        if (AppData.operatorList.get(i).getShowfield3().equals("true") && AppData.operatorList.get(i).getField3type().equals("textbox")) {
                            field3Active = true;
                            field3TextboxActive = true;
                            field3TextboxLayout.setVisibility(View.VISIBLE);
                            field3TextInput.setHint(AppData.operatorList.get(i).getField3label());
                            if (AppData.operatorList.get(i).getField3datatype().equals("ALPHANUMERIC")) {
                                field3TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField3datatype().equals("NUMERIC")) {
                                field3TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field3TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield3().equals("true") && AppData.operatorList.get(i).getField3type().equals("textboxmultiline")) {
                            field3Active = true;
                            field3MultilineActive = true;
                            field3MultilineLayout.setVisibility(View.VISIBLE);
                            field3MultilineInput.setHint(AppData.operatorList.get(i).getField3label());
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield3().equals("true") && AppData.operatorList.get(i).getField3type().equals("dropdown")) {
                            field3Active = true;
                            field3DropdownActive = true;
                            field3DropdownLayout.setVisibility(View.VISIBLE);
                            field3DropdownLabel = AppData.operatorList.get(i).getField3label();
                            field3DropdownInput.setHint(field3DropdownLabel);
                            // Loads the field-three option names for this biller into
                            // fieldThreeNames.
                            loadFieldThreeOptions();
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield3().equals("true") && AppData.operatorList.get(i).getField3type().equals("file")) {
                            field3Active = true;
                            field3FileActive = true;
                            field3FileLayout.setVisibility(View.VISIBLE);
                            field3FileLabel.setHint(AppData.operatorList.get(i).getField3label());
                            field3FilePreview.setVisibility(View.GONE);
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else {
                            // No usable type for field 3: all layouts hidden and all of its flags
                            // cleared.
                            field3Active = false;
                            field3TextboxActive = false;
                            field3TextboxLayout.setVisibility(View.GONE);
                            field3MultilineActive = false;
                            field3MultilineLayout.setVisibility(View.GONE);
                            field3DropdownActive = false;
                            field3DropdownLayout.setVisibility(View.GONE);
                            field3FileActive = false;
                            field3FileLayout.setVisibility(View.GONE);
                        }


                        // Field 4 block; its views are re-found on each run because setupBillForm
                        // can be rerun for a new biller.
                        field4TextboxLayout = findViewById(R.id.showfield4_4_textbox);
                        field4TextInput = findViewById(R.id.showfield4_textbox);
                        field4TextInput.setText("");
                        field4TextError = findViewById(R.id.error_showfield4_textbox);

                        field4MultilineLayout = findViewById(R.id.showfield4_4_textboxmultiline);
                        field4MultilineInput = findViewById(R.id.showfield4_textboxmultiline);
                        field4MultilineInput.setText("");
                        field4MultilineError = findViewById(R.id.error_showfield4_textboxmultiline);

                        field4DropdownLayout = findViewById(R.id.showfield4_4_dropdown);
                        field4DropdownInput = findViewById(R.id.showfield4_dropdown);
                        field4DropdownInput.setText("");
                        findViewById(R.id.showfield4_dropdown_search).setOnClickListener(this);

                        field4FileLayout = findViewById(R.id.showfield4_4_file);
                        field4FileLabel = findViewById(R.id.showfield4_file);
                        field4FileLabel.setText("");
                        findViewById(R.id.showfield4_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield4_file_search).setOnClickListener(this);
                        field4FilePreview = findViewById(R.id.field4_file);


                        // showfield4 true plus a known field4type picks the layout; the text
                        // type's keyboard follows field4datatype.
                        if (AppData.operatorList.get(i).getShowfield4().equals("true") && AppData.operatorList.get(i).getField4type().equals("textbox")) {
                            field4Active = true;
                            field4TextboxActive = true;
                            field4TextboxLayout.setVisibility(View.VISIBLE);
                            field4TextInput.setHint(AppData.operatorList.get(i).getField4label());
                            if (AppData.operatorList.get(i).getField4datatype().equals("ALPHANUMERIC")) {
                                field4TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField4datatype().equals("NUMERIC")) {
                                field4TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field4TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield4().equals("true") && AppData.operatorList.get(i).getField4type().equals("textboxmultiline")) {
                            field4Active = true;
                            field4MultilineActive = true;
                            field4MultilineLayout.setVisibility(View.VISIBLE);
                            field4MultilineInput.setHint(AppData.operatorList.get(i).getField4label());
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield4().equals("true") && AppData.operatorList.get(i).getField4type().equals("dropdown")) {
                            field4Active = true;
                            field4DropdownActive = true;
                            field4DropdownLayout.setVisibility(View.VISIBLE);
                            field4DropdownLabel = AppData.operatorList.get(i).getField4label();
                            field4DropdownInput.setHint(field4DropdownLabel);
                            // Loads the field-four option names into fieldFourItems, the list
                            // showFieldFourDialog wraps.
                            loadFieldFourOptions();
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield4().equals("true") && AppData.operatorList.get(i).getField4type().equals("file")) {
                            field4Active = true;
                            field4FileActive = true;
                            field4FileLayout.setVisibility(View.VISIBLE);
                            field4FileLabel.setHint(AppData.operatorList.get(i).getField4label());
                            field4FilePreview.setVisibility(View.GONE);
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else {
                            // Field 4 disabled for this operator: hidden and skipped by validation
                            // and by getField4Value.
                            field4Active = false;
                            field4TextboxActive = false;
                            field4TextboxLayout.setVisibility(View.GONE);
                            field4MultilineActive = false;
                            field4MultilineLayout.setVisibility(View.GONE);
                            field4DropdownActive = false;
                            field4DropdownLayout.setVisibility(View.GONE);
                            field4FileActive = false;
                            field4FileLayout.setVisibility(View.GONE);
                        }


                        // Field 5 block, same structure as the earlier fields.
                        field5TextboxLayout = findViewById(R.id.showfield5_5_textbox);
                        field5TextInput = findViewById(R.id.showfield5_textbox);
                        field5TextInput.setText("");
                        field5TextError = findViewById(R.id.error_showfield5_textbox);

                        field5MultilineLayout = findViewById(R.id.showfield5_5_textboxmultiline);
                        field5MultilineInput = findViewById(R.id.showfield5_textboxmultiline);
                        field5MultilineInput.setText("");
                        field5MultilineError = findViewById(R.id.error_showfield5_textboxmultiline);

                        field5DropdownLayout = findViewById(R.id.showfield5_5_dropdown);
                        field5DropdownInput = findViewById(R.id.showfield5_dropdown);
                        field5DropdownInput.setText("");
                        findViewById(R.id.showfield5_dropdown_search).setOnClickListener(this);

                        field5FileLayout = findViewById(R.id.showfield5_5_file);
                        field5FileLabel = findViewById(R.id.showfield5_file);
                        field5FileLabel.setText("");
                        findViewById(R.id.showfield5_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield5_file_search).setOnClickListener(this);
                        field5FilePreview = findViewById(R.id.field5_file);

                        // Type choice for field 5 from showfield5 and field5type, with NUMERIC as
                        // the only data type that gives a number keyboard.
                        if (AppData.operatorList.get(i).getShowfield5().equals("true") && AppData.operatorList.get(i).getField5type().equals("textbox")) {
                            field5Active = true;
                            field5TextboxActive = true;
                            field5TextboxLayout.setVisibility(View.VISIBLE);
                            field5TextInput.setHint(AppData.operatorList.get(i).getField5label());
                            if (AppData.operatorList.get(i).getField5datatype().equals("ALPHANUMERIC")) {
                                field5TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField5datatype().equals("NUMERIC")) {
                                field5TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field5TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield5().equals("true") && AppData.operatorList.get(i).getField5type().equals("textboxmultiline")) {
                            field5Active = true;
                            field5MultilineActive = true;
                            field5MultilineLayout.setVisibility(View.VISIBLE);
                            field5MultilineInput.setHint(AppData.operatorList.get(i).getField5label());
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield5().equals("true") && AppData.operatorList.get(i).getField5type().equals("dropdown")) {
                            field5Active = true;
                            field5DropdownActive = true;
                            field5DropdownLayout.setVisibility(View.VISIBLE);
                            field5DropdownLabel = AppData.operatorList.get(i).getField5label();
                            field5DropdownInput.setHint(field5DropdownLabel);
                            // Loads the field-five option names for this biller into
                            // fieldFiveNames.
                            loadFieldFiveOptions();
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield5().equals("true") && AppData.operatorList.get(i).getField5type().equals("file")) {
                            field5Active = true;
                            field5FileActive = true;
                            field5FileLayout.setVisibility(View.VISIBLE);
                            field5FileLabel.setHint(AppData.operatorList.get(i).getField5label());
                            field5FilePreview.setVisibility(View.GONE);
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else {
                            // Field 5 not shown: every layout hidden and every flag cleared.
                            field5Active = false;
                            field5TextboxActive = false;
                            field5TextboxLayout.setVisibility(View.GONE);
                            field5MultilineActive = false;
                            field5MultilineLayout.setVisibility(View.GONE);
                            field5DropdownActive = false;
                            field5DropdownLayout.setVisibility(View.GONE);
                            field5FileActive = false;
                            field5FileLayout.setVisibility(View.GONE);
                        }


                        // Field 6 block; the multiline flag for this field is the one declared
                        // further down with the other field-6 state.
                        field6TextboxLayout = findViewById(R.id.showfield6_6_textbox);
                        field6TextInput = findViewById(R.id.showfield6_textbox);
                        field6TextInput.setText("");
                        field6TextError = findViewById(R.id.error_showfield6_textbox);

                        field6MultilineLayout = findViewById(R.id.showfield6_6_textboxmultiline);
                        field6MultilineInput = findViewById(R.id.showfield6_textboxmultiline);
                        field6MultilineInput.setText("");
                        field6MultilineError = findViewById(R.id.error_showfield6_textboxmultiline);

                        field6DropdownLayout = findViewById(R.id.showfield6_6_dropdown);
                        field6DropdownInput = findViewById(R.id.showfield6_dropdown);
                        field6DropdownInput.setText("");
                        findViewById(R.id.showfield6_dropdown_search).setOnClickListener(this);

                        field6FileLayout = findViewById(R.id.showfield6_6_file);
                        field6FileLabel = findViewById(R.id.showfield6_file);
                        field6FileLabel.setText("");
                        findViewById(R.id.showfield6_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield6_file_search).setOnClickListener(this);
                        field6FilePreview = findViewById(R.id.field6_file);


                        // Type choice for field 6, done like the other fields.
                        if (AppData.operatorList.get(i).getShowfield6().equals("true") && AppData.operatorList.get(i).getField6type().equals("textbox")) {
                            field6Active = true;
                            field6TextboxActive = true;
                            field6TextboxLayout.setVisibility(View.VISIBLE);
                            field6TextInput.setHint(AppData.operatorList.get(i).getField6label());
                            if (AppData.operatorList.get(i).getField6datatype().equals("ALPHANUMERIC")) {
                                field6TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField6datatype().equals("NUMERIC")) {
                                field6TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field6TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield6().equals("true") && AppData.operatorList.get(i).getField6type().equals("textboxmultiline")) {
                            field6Active = true;
                            this.field6MultilineActive = true;
                            field6MultilineLayout.setVisibility(View.VISIBLE);
                            field6MultilineInput.setHint(AppData.operatorList.get(i).getField6label());
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield6().equals("true") && AppData.operatorList.get(i).getField6type().equals("dropdown")) {
                            field6Active = true;
                            field6DropdownActive = true;
                            field6DropdownLayout.setVisibility(View.VISIBLE);
                            field6DropdownLabel = AppData.operatorList.get(i).getField6label();
                            field6DropdownInput.setHint(field6DropdownLabel);
                            // Loads the field-six option names for this biller into fieldSixNames.
                            loadFieldSixOptions();
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield6().equals("true") && AppData.operatorList.get(i).getField6type().equals("file")) {
                            field6Active = true;
                            field6FileActive = true;
                            field6FileLayout.setVisibility(View.VISIBLE);
                            field6FileLabel.setHint(AppData.operatorList.get(i).getField6label());
                            field6FilePreview.setVisibility(View.GONE);
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else {
                            // Field 6 not shown for this operator: all four flags cleared and all
                            // four layouts hidden.
                            field6Active = false;
                            field6TextboxActive = false;
                            field6TextboxLayout.setVisibility(View.GONE);
                            this.field6MultilineActive = false;
                            field6MultilineLayout.setVisibility(View.GONE);
                            field6DropdownActive = false;
                            field6DropdownLayout.setVisibility(View.GONE);
                            field6FileActive = false;
                            field6FileLayout.setVisibility(View.GONE);
                        }


                        // Field 7 block, same lookup and wiring as before.
                        field7TextboxLayout = findViewById(R.id.showfield7_7_textbox);
                        field7TextInput = findViewById(R.id.showfield7_textbox);
                        field7TextInput.setText("");
                        field7TextError = findViewById(R.id.error_showfield7_textbox);

                        field7MultilineLayout = findViewById(R.id.showfield7_7_textboxmultiline);
                        field7MultilineInput = findViewById(R.id.showfield7_textboxmultiline);
                        field7MultilineInput.setText("");
                        field7MultilineError = findViewById(R.id.error_showfield7_textboxmultiline);

                        field7DropdownLayout = findViewById(R.id.showfield7_7_dropdown);
                        field7DropdownInput = findViewById(R.id.showfield7_dropdown);
                        field7DropdownInput.setText("");
                        findViewById(R.id.showfield7_dropdown_search).setOnClickListener(this);

                        field7FileLayout = findViewById(R.id.showfield7_7_file);
                        field7FileLabel = findViewById(R.id.showfield7_file);
                        field7FileLabel.setText("");
                        findViewById(R.id.showfield7_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield7_file_search).setOnClickListener(this);
                        field7FilePreview = findViewById(R.id.field7_file);


                        // Type choice for field 7 from showfield7 and field7type.
                        if (AppData.operatorList.get(i).getShowfield7().equals("true") && AppData.operatorList.get(i).getField7type().equals("textbox")) {
                            field7Active = true;
                            field7TextboxActive = true;
                            field7TextboxLayout.setVisibility(View.VISIBLE);
                            field7TextInput.setHint(AppData.operatorList.get(i).getField7label());
                            if (AppData.operatorList.get(i).getField7datatype().equals("ALPHANUMERIC")) {
                                field7TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField7datatype().equals("NUMERIC")) {
                                field7TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field7TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield7().equals("true") && AppData.operatorList.get(i).getField7type().equals("textboxmultiline")) {
                            field7Active = true;
                            field7MultilineActive = true;
                            field7MultilineLayout.setVisibility(View.VISIBLE);
                            field7MultilineInput.setHint(AppData.operatorList.get(i).getField7label());
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield7().equals("true") && AppData.operatorList.get(i).getField7type().equals("dropdown")) {
                            field7Active = true;
                            field7DropdownActive = true;
                            field7DropdownLayout.setVisibility(View.VISIBLE);
                            field7DropdownLabel = AppData.operatorList.get(i).getField7label();
                            field7DropdownInput.setHint(field7DropdownLabel);
                            // Fills fieldSevenNames with the names of this biller's field-seven
                            // entries.
                            loadFieldSevenNames();
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield7().equals("true") && AppData.operatorList.get(i).getField7type().equals("file")) {
                            field7Active = true;
                            field7FileActive = true;
                            field7FileLayout.setVisibility(View.VISIBLE);
                            field7FileLabel.setHint(AppData.operatorList.get(i).getField7label());
                            field7FilePreview.setVisibility(View.GONE);
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else {
                            // Field 7 not shown: flags cleared and layouts hidden.
                            field7Active = false;
                            field7TextboxActive = false;
                            field7TextboxLayout.setVisibility(View.GONE);
                            field7MultilineActive = false;
                            field7MultilineLayout.setVisibility(View.GONE);
                            field7DropdownActive = false;
                            field7DropdownLayout.setVisibility(View.GONE);
                            field7FileActive = false;
                            field7FileLayout.setVisibility(View.GONE);
                        }


                        // Field 8 block; its dropdown options come from AppData.fieldEightList
                        // rather than a contents list.
                        field8TextboxLayout = findViewById(R.id.showfield8_8_textbox);
                        field8TextInput = findViewById(R.id.showfield8_textbox);
                        field8TextInput.setText("");
                        field8TextError = findViewById(R.id.error_showfield8_textbox);

                        field8MultilineLayout = findViewById(R.id.showfield8_8_textboxmultiline);
                        field8MultilineInput = findViewById(R.id.showfield8_textboxmultiline);
                        field8MultilineInput.setText("");
                        field8MultilineError = findViewById(R.id.error_showfield8_textboxmultiline);

                        field8DropdownLayout = findViewById(R.id.showfield8_8_dropdown);
                        field8DropdownInput = findViewById(R.id.showfield8_dropdown);
                        field8DropdownInput.setText("");
                        findViewById(R.id.showfield8_dropdown_search).setOnClickListener(this);

                        field8FileLayout = findViewById(R.id.showfield8_8_file);
                        field8FileLabel = findViewById(R.id.showfield8_file);
                        field8FileLabel.setText("");
                        findViewById(R.id.showfield8_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield8_file_search).setOnClickListener(this);
                        field8FilePreview = findViewById(R.id.field8_file);


                        // Type choice for field 8, using field8datatype for the text keyboard.
                        if (AppData.operatorList.get(i).getShowfield8().equals("true") && AppData.operatorList.get(i).getField8type().equals("textbox")) {
                            field8Active = true;
                            field8TextboxActive = true;
                            field8TextboxLayout.setVisibility(View.VISIBLE);
                            field8TextInput.setHint(AppData.operatorList.get(i).getField8label());
                            if (AppData.operatorList.get(i).getField8datatype().equals("ALPHANUMERIC")) {
                                field8TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField8datatype().equals("NUMERIC")) {
                                field8TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field8TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield8().equals("true") && AppData.operatorList.get(i).getField8type().equals("textboxmultiline")) {
                            field8Active = true;
                            field8MultilineActive = true;
                            field8MultilineLayout.setVisibility(View.VISIBLE);
                            field8MultilineInput.setHint(AppData.operatorList.get(i).getField8label());
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield8().equals("true") && AppData.operatorList.get(i).getField8type().equals("dropdown")) {
                            field8Active = true;
                            field8DropdownActive = true;
                            field8DropdownLayout.setVisibility(View.VISIBLE);
                            field8DropdownLabel = AppData.operatorList.get(i).getField8label();
                            field8DropdownInput.setHint(field8DropdownLabel);
                            // Fills fieldEightNames from AppData.fieldEightList for this biller.
                            loadFieldEightNames();
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield8().equals("true") && AppData.operatorList.get(i).getField8type().equals("file")) {
                            field8Active = true;
                            field8FileActive = true;
                            field8FileLayout.setVisibility(View.VISIBLE);
                            field8FileLabel.setHint(AppData.operatorList.get(i).getField8label());
                            field8FilePreview.setVisibility(View.GONE);
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else {
                            // Field 8 not shown: flags cleared and layouts hidden.
                            field8Active = false;
                            field8TextboxActive = false;
                            field8TextboxLayout.setVisibility(View.GONE);
                            field8MultilineActive = false;
                            field8MultilineLayout.setVisibility(View.GONE);
                            field8DropdownActive = false;
                            field8DropdownLayout.setVisibility(View.GONE);
                            field8FileActive = false;
                            field8FileLayout.setVisibility(View.GONE);
                        }


                        // Field 9 block; its dropdown options come from AppData.fieldNineList.
                        field9TextboxLayout = findViewById(R.id.showfield9_9_textbox);
                        field9TextInput = findViewById(R.id.showfield9_textbox);
                        field9TextInput.setText("");
                        field9TextError = findViewById(R.id.error_showfield9_textbox);

                        field9MultilineLayout = findViewById(R.id.showfield9_9_textboxmultiline);
                        field9MultilineInput = findViewById(R.id.showfield9_textboxmultiline);
                        field9MultilineInput.setText("");
                        field9MultilineError = findViewById(R.id.error_showfield9_textboxmultiline);

                        field9DropdownLayout = findViewById(R.id.showfield9_9_dropdown);
                        field9DropdownInput = findViewById(R.id.showfield9_dropdown);
                        field9DropdownInput.setText("");
                        findViewById(R.id.showfield9_dropdown_search).setOnClickListener(this);

                        field9FileLayout = findViewById(R.id.showfield9_9_file);
                        field9FileLabel = findViewById(R.id.showfield9_file);
                        field9FileLabel.setText("");
                        findViewById(R.id.showfield9_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield9_file_search).setOnClickListener(this);
                        field9FilePreview = findViewById(R.id.field9_file);


                        // Type choice for field 9, same rules as the other fields.
                        if (AppData.operatorList.get(i).getShowfield9().equals("true") && AppData.operatorList.get(i).getField9type().equals("textbox")) {
                            field9Active = true;
                            field9TextboxActive = true;
                            field9TextboxLayout.setVisibility(View.VISIBLE);
                            field9TextInput.setHint(AppData.operatorList.get(i).getField9label());
                            if (AppData.operatorList.get(i).getField9datatype().equals("ALPHANUMERIC")) {
                                field9TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField9datatype().equals("NUMERIC")) {
                                field9TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field9TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield9().equals("true") && AppData.operatorList.get(i).getField9type().equals("textboxmultiline")) {
                            field9Active = true;
                            field9MultilineActive = true;
                            field9MultilineLayout.setVisibility(View.VISIBLE);
                            field9MultilineInput.setHint(AppData.operatorList.get(i).getField9label());
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield9().equals("true") && AppData.operatorList.get(i).getField9type().equals("dropdown")) {
                            field9Active = true;
                            field9DropdownActive = true;
                            field9DropdownLayout.setVisibility(View.VISIBLE);
                            field9DropdownLabel = AppData.operatorList.get(i).getField9label();
                            field9DropdownInput.setHint(field9DropdownLabel);
                            // Fills fieldNineNames from AppData.fieldNineList for this biller.
                            loadFieldNineNames();
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield9().equals("true") && AppData.operatorList.get(i).getField9type().equals("file")) {
                            field9Active = true;
                            field9FileActive = true;
                            field9FileLayout.setVisibility(View.VISIBLE);
                            field9FileLabel.setHint(AppData.operatorList.get(i).getField9label());
                            field9FilePreview.setVisibility(View.GONE);
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else {
                            // Field 9 not shown: flags cleared and layouts hidden.
                            field9Active = false;
                            field9TextboxActive = false;
                            field9TextboxLayout.setVisibility(View.GONE);
                            field9MultilineActive = false;
                            field9MultilineLayout.setVisibility(View.GONE);
                            field9DropdownActive = false;
                            field9DropdownLayout.setVisibility(View.GONE);
                            field9FileActive = false;
                            field9FileLayout.setVisibility(View.GONE);

                        }


                        // Field 10 block; its image and PDF request codes are 1010 and 1110 rather
                        // than the three-digit pattern of fields 1 to 9.
                        field10TextboxLayout = findViewById(R.id.showfield10_10_textbox);
                        field10TextInput = findViewById(R.id.showfield10_textbox);
                        field10TextInput.setText("");
                        field10TextError = findViewById(R.id.error_showfield10_textbox);

                        field10MultilineLayout = findViewById(R.id.showfield10_10_textboxmultiline);
                        field10MultilineInput = findViewById(R.id.showfield10_textboxmultiline);
                        field10MultilineInput.setText("");
                        field10MultilineError = findViewById(R.id.error_showfield10_textboxmultiline);

                        field10DropdownLayout = findViewById(R.id.showfield10_10_dropdown);
                        field10DropdownInput = findViewById(R.id.showfield10_dropdown);
                        field10DropdownInput.setText("");
                        findViewById(R.id.showfield10_dropdown_search).setOnClickListener(this);

                        field10FileLayout = findViewById(R.id.showfield10_10_file);
                        field10FileLabel = findViewById(R.id.showfield10_file);
                        field10FileLabel.setText("");
                        findViewById(R.id.showfield10_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield10_file_search).setOnClickListener(this);
                        field10FilePreview = findViewById(R.id.field10_file);


                        // Type choice for field 10 from showfield10 and field10type.
                        if (AppData.operatorList.get(i).getShowfield10().equals("true") && AppData.operatorList.get(i).getField10type().equals("textbox")) {
                            field10Active = true;
                            field10TextboxActive = true;
                            field10TextboxLayout.setVisibility(View.VISIBLE);
                            field10TextInput.setHint(AppData.operatorList.get(i).getField10label());
                            if (AppData.operatorList.get(i).getField10datatype().equals("ALPHANUMERIC")) {
                                field10TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField10datatype().equals("NUMERIC")) {
                                field10TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field10TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield10().equals("true") && AppData.operatorList.get(i).getField10type().equals("textboxmultiline")) {
                            field10Active = true;
                            field10MultilineActive = true;
                            field10MultilineLayout.setVisibility(View.VISIBLE);
                            field10MultilineInput.setHint(AppData.operatorList.get(i).getField10label());
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield10().equals("true") && AppData.operatorList.get(i).getField10type().equals("dropdown")) {
                            field10Active = true;
                            field10DropdownActive = true;
                            field10DropdownLayout.setVisibility(View.VISIBLE);
                            field10DropdownLabel = AppData.operatorList.get(i).getField10label();
                            field10DropdownInput.setHint(field10DropdownLabel);
                            // Fills fieldTenNames for this biller.
                            loadFieldTenNames();
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield10().equals("true") && AppData.operatorList.get(i).getField10type().equals("file")) {
                            field10Active = true;
                            field10FileActive = true;
                            field10FileLayout.setVisibility(View.VISIBLE);
                            field10FileLabel.setHint(AppData.operatorList.get(i).getField10label());
                            field10FilePreview.setVisibility(View.GONE);
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else {
                            // Field 10 not shown: flags cleared and layouts hidden.
                            field10Active = false;
                            field10TextboxActive = false;
                            field10TextboxLayout.setVisibility(View.GONE);
                            field10MultilineActive = false;
                            field10MultilineLayout.setVisibility(View.GONE);
                            field10DropdownActive = false;
                            field10DropdownLayout.setVisibility(View.GONE);
                            field10FileActive = false;
                            field10FileLayout.setVisibility(View.GONE);
                        }

                        // Every alert text is the prefix followed by the operator's label; with a
                        // number label of Consumer Number the account error reads invalid Consumer
                        // Number.
                        numberInvalidMessage = "invalid " + AppData.operatorList.get(i).getMnlabel();
                        amountInvalidMessage = "invalid " + AppData.operatorList.get(i).getAmtlabel();
                        field1InvalidMessage = "invalid " + AppData.operatorList.get(i).getField1label();
                        field2InvalidMessage = "invalid " + AppData.operatorList.get(i).getField2label();
                        field3InvalidMessage = "invalid " + AppData.operatorList.get(i).getField3label();
                        field4InvalidMessage = "invalid " + AppData.operatorList.get(i).getField4label();
                        field5InvalidMessage = "invalid " + AppData.operatorList.get(i).getField5label();
                        field6InvalidMessage = "invalid " + AppData.operatorList.get(i).getField6label();
                        field7InvalidMessage = "invalid " + AppData.operatorList.get(i).getField7label();
                        field8InvalidMessage = "invalid " + AppData.operatorList.get(i).getField8label();
                        field9InvalidMessage = "invalid " + AppData.operatorList.get(i).getField9label();
                        field10InvalidMessage = "invalid " + AppData.operatorList.get(i).getField10label();

                        // Operators that support fetching a bill show only the view-bill button:
                        // the amount section, its error and the pay button stay hidden until a
                        // fetched bill supplies an amount. Other operators show the amount section
                        // and pay button straight away.
                        fetchBillEnabled = AppData.operatorList.get(i).isEnablefetchbill();
                        if (fetchBillEnabled) {
                            findViewById(R.id.view_bill).setVisibility(View.VISIBLE);
                            findViewById(R.id.Amt).setVisibility(View.GONE);
                            findViewById(R.id.errorinputAmount).setVisibility(View.GONE);
                            findViewById(R.id.recharge).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.view_bill).setVisibility(View.GONE);
                            findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                            findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The consumer number section depends on the session switch and on serviceType being
            // exactly Electricity; validateElectricityNumber applies the same condition.
            if (appSession.isConsumerNumberEnabled() && serviceType.equals("Electricity")) {
                findViewById(R.id.show_cust_no).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.show_cust_no).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure part way through leaves the form partly built; it is logged and sent to
            // Crashlytics with the UI tag.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "UI");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    /**
     * Simple class name used as the Crashlytics log prefix by most handlers; getLogTag exposes it
     * to the text watcher.
     */
    public static final String logTag = BbpsBillsActivity.class.getSimpleName();
    public EditText fieldTenInput;
    public LinearLayout field6DropLayout;
    public ArrayList fieldEightOptions;
    public ListView fieldEightListView;
    public ArrayList fieldTenOptions;
    public String field6Label;
    public ListView fieldTenListView;
    public ArrayList fieldSixNames;
    public ListView fieldSixListView;
    public ArrayList fieldFourItems;
    public ListView fieldFourListView;
    public EditText extraInput;
    public TextView extraLabel;
    public ArrayList fieldTwoNames;
    public ListView fieldTwoListView;
    public ArrayAdapter fieldTwoAdapter;
    public EditText amountField;
    public TextView detailsText;
    public EditText fieldSevenInput;
    public EditText fieldNineInput;
    public String fieldNineValue;
    public ArrayList fieldSevenOptions;
    public ListView fieldSevenListView;
    public ArrayList fieldNineOptions;
    public ListView fieldNineListView;
    public ArrayList fieldFiveNames;
    public ListView fieldNinePickerListView;
    public ArrayList fieldThreeNames;
    public ListView fieldThreeListView;
    public String field1Label;
    public ArrayList fieldOneOptions;
    public ListView fieldOneListView;
    public ArrayAdapter fieldTwoPickerAdapter;
    /**
     * Bill amount text from the last successful fetch; unchecking any amount option puts this
     * value back into the amount box.
     */
    public String selectedAmount;
    /**
     * Holds the value of the first amount option from the fetched bill; checking checkBox1 copies
     * it into the amount box.
     */
    public String billerName;
    /**
     * Holds the value of the second amount option from the fetched bill; checking checkBox2 copies
     * it into the amount box.
     */
    public String consumerNumber;
    public TextView field6SectionLabel;
    public LinearLayout field6TextLayout;
    public EditText fieldEightInput;
    public String amountText = "";
    public String field1SelectedValue = "";
    public String attachmentPath1 = null;
    public boolean checkedFlag0 = false;
    public boolean checkedFlag1 = false;
    public boolean checkedFlag2 = false;
    public String field2SelectedValue = "";
    public String attachmentPath2 = null;
    public String field3SelectedValue = "";
    public String attachmentPath4 = null;
    public String field6SelectedValue = "";
    public String attachmentPath6 = null;
    public boolean field6TextboxActive = false;
    public boolean field6DropdownActive = false;
    public boolean field6FileActive = false;
    public String field6InvalidMessage = "invalid ";
    public boolean field6Active = false;
    public String field6DropdownLabel = "";
    public boolean field7Active = false, field7TextboxActive = false, field7MultilineActive = false, field7DropdownActive = false, field7FileActive = false;
    public String field7InvalidMessage = "invalid ", field7DropdownLabel = "";
    public boolean field8Active = false, field8TextboxActive = false, field8MultilineActive = false, field8DropdownActive = false, field8FileActive = false;
    public String field8InvalidMessage = "invalid ", field8DropdownLabel = "";
    public boolean field9Active = false, field9TextboxActive = false, field9MultilineActive = false, field9DropdownActive = false, field9FileActive = false;
    public String field9InvalidMessage = "invalid ", field9DropdownLabel = "";
    public boolean field10Active = false, field10TextboxActive = false, field10MultilineActive = false, field10DropdownActive = false, field10FileActive = false;
    public String field10InvalidMessage = "invalid ", field10DropdownLabel = "";
    /**
     * Set from the operator's field10ismandatory when field 10 is shown; validateField10Input
     * checks the field only when this and field10Active are both true.
     */
    public boolean field10Mandatory = false;

    public static CheckBox getCheckBox1(BbpsBillsActivity activity) {
        return activity.checkBox1;
    }

    public static void setFieldNineValue(BbpsBillsActivity activity, String fieldNineValue) {
        activity.fieldNineValue = fieldNineValue;
    }

    public static CheckBox getCheckBox2(BbpsBillsActivity activity) {
        return activity.checkBox2;
    }

    /**
     * Static wrappers like this let the anonymous text watchers call the loaders; each call builds
     * a new list, so a caller must fetch the list again afterwards instead of keeping the old
     * reference.
     */
    public static void runLoadFieldOneNames(BbpsBillsActivity activity) {
        activity.loadFieldOneNames();
    }

    public static CheckBox getAgreeCheckBox(BbpsBillsActivity activity) {
        return activity.agreeCheckBox;
    }

    public static void runLoadFieldTenNames(BbpsBillsActivity activity) {
        activity.loadFieldTenNames();
    }

    public static CheckBox getCheckBox4(BbpsBillsActivity activity) {
        return activity.checkBox4;
    }

    public static void runLoadFieldTwoOptions(BbpsBillsActivity activity) {
        activity.loadFieldTwoOptions();
    }

    // Focuses the view and keeps the soft keyboard shown
    private void focusField(View view) {
        // requestFocus returns false when the view cannot take focus, for example when it is
        // hidden or disabled, and the keyboard mode is then left as it was.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public static CheckBox getCheckBox5(BbpsBillsActivity activity) {
        return activity.checkBox5;
    }

    public static void runLoadFieldThreeOptions(BbpsBillsActivity activity) {
        activity.loadFieldThreeOptions();
    }

    /**
     * Checks the trimmed amount against the inclusive range minAmount to maxAmount, which
     * setupBillForm copies from the operator entry. Empty text or the literal text null fails. On
     * failure the error text is shown and focus moves to the amount box. With the defaults of 1
     * and 100000, 0.5 fails, 250 passes and 100001 fails. It reads amountField, which only exists
     * after setupBillForm has set the aliases.
     */
    private boolean validateAmount() {
        try {
            if (!this.amountField.getText().toString().trim().isEmpty() && !this.amountField.getText().toString().trim().equals("null")) {
                // The integer limits are compared as doubles, so decimal amounts work: 99.5
                // against a maximum of 100 passes, and 0.99 against a minimum of 1 fails.
                if (Double.parseDouble(this.amountField.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
                    this.amountError.setText(amountErrorMessage);
                    this.amountError.setVisibility(View.VISIBLE);
                    focusField(this.amountField);
                    return false;
                } else if (Double.parseDouble(this.amountField.getText().toString().trim()) > Double.parseDouble(Integer.toString(maxAmount))) {
                    this.amountError.setText(amountErrorMessage);
                    this.amountError.setVisibility(View.VISIBLE);
                    focusField(this.amountField);
                    return false;
                } else {
                    // A passing amount hides the error but, unlike the failure branches, does not
                    // move focus.
                    this.amountError.setVisibility(View.GONE);
                    return true;
                }
            } else {
                this.amountError.setText(amountErrorMessage);
                this.amountError.setVisibility(View.VISIBLE);
                focusField(this.amountField);
                return false;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  validateAmount");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    public static TextView getAmountError(BbpsBillsActivity activity) {
        return activity.amountError;
    }

    public static void runLoadFieldFourOptions(BbpsBillsActivity activity) {
        activity.loadFieldFourOptions();
    }

    public static TextView getConsumerNumberError(BbpsBillsActivity activity) {
        return activity.consumerNumberError;
    }

    public static void runLoadFieldFiveOptions(BbpsBillsActivity activity) {
        activity.loadFieldFiveOptions();
    }

    public static TextView getExtraLabel(BbpsBillsActivity activity) {
        return activity.extraLabel;
    }

    public static void runLoadFieldSixOptions(BbpsBillsActivity activity) {
        activity.loadFieldSixOptions();
    }

    public static EditText getAmountField(BbpsBillsActivity activity) {
        return activity.amountField;
    }

    public static void runLoadFieldSevenNames(BbpsBillsActivity activity) {
        activity.loadFieldSevenNames();
    }

    public static ListView getFieldOneListView(BbpsBillsActivity activity) {
        return activity.fieldOneListView;
    }

    public static void runLoadFieldEightNames(BbpsBillsActivity activity) {
        activity.loadFieldEightNames();
    }

    public static ListView getFieldTenListView(BbpsBillsActivity activity) {
        return activity.fieldTenListView;
    }

    public static void runLoadFieldNineNames(BbpsBillsActivity activity) {
        activity.loadFieldNineNames();
    }

    public static ListView getFieldTwoListView(BbpsBillsActivity activity) {
        return activity.fieldTwoListView;
    }

    /**
     * Static wrapper the amount watcher uses; it returns the validator's result, which the watcher
     * ignores apart from the error it shows.
     */
    public static boolean runValidateAmount(BbpsBillsActivity activity) {
        return activity.validateAmount();
    }

    public static ListView getFieldThreeListView(BbpsBillsActivity activity) {
        return activity.fieldThreeListView;
    }

    public static boolean runValidateElectricityNumber(BbpsBillsActivity activity) {
        return activity.validateElectricityNumber();
    }

    public static ListView getFieldFourListView(BbpsBillsActivity activity) {
        return activity.fieldFourListView;
    }

    public static boolean runValidateNumber(BbpsBillsActivity activity) {
        return activity.validateNumber();
    }

    public static ListView getFieldNinePickerListView(BbpsBillsActivity activity) {
        return activity.fieldNinePickerListView;
    }

    public static String getLogTag() {
        return logTag;
    }

    public static ListView getFieldSixListView(BbpsBillsActivity activity) {
        return activity.fieldSixListView;
    }

    public static ListView getFieldSevenListView(BbpsBillsActivity activity) {
        return activity.fieldSevenListView;
    }

    public static ListView getFieldEightListView(BbpsBillsActivity activity) {
        return activity.fieldEightListView;
    }

    public static ListView getFieldNineListView(BbpsBillsActivity activity) {
        return activity.fieldNineListView;
    }

    public static EditText getConsumerNumberInput(BbpsBillsActivity activity) {
        return activity.consumerNumberInput;
    }

    public static EditText getExtraInput(BbpsBillsActivity activity) {
        return activity.extraInput;
    }

    public static Button getPayButton(BbpsBillsActivity activity) {
        return activity.payButton;
    }

    public static TextView getDetailsText(BbpsBillsActivity activity) {
        return activity.detailsText;
    }

    public static EditText getFieldTenInput(BbpsBillsActivity activity) {
        return activity.fieldTenInput;
    }

    public static EditText getField1DropdownInput(BbpsBillsActivity activity) {
        return activity.field1DropdownInput;
    }

    public static EditText getField2DropdownInput(BbpsBillsActivity activity) {
        return activity.field2DropdownInput;
    }

    public static ArrayList getFieldOneOptions(BbpsBillsActivity activity) {
        return activity.fieldOneOptions;
    }

    public static EditText getField3DropdownInput(BbpsBillsActivity activity) {
        return activity.field3DropdownInput;
    }

    public static ArrayList getFieldTenOptions(BbpsBillsActivity activity) {
        return activity.fieldTenOptions;
    }

    public static EditText getField4DropdownInput(BbpsBillsActivity activity) {
        return activity.field4DropdownInput;
    }

    public static ArrayList getFieldTwoNames(BbpsBillsActivity activity) {
        return activity.fieldTwoNames;
    }

    public static EditText getField5DropdownInput(BbpsBillsActivity activity) {
        return activity.field5DropdownInput;
    }

    public static ArrayList getFieldThreeNames(BbpsBillsActivity activity) {
        return activity.fieldThreeNames;
    }

    public static EditText getField6DropdownInput(BbpsBillsActivity activity) {
        return activity.field6DropdownInput;
    }

    public static ArrayList getFieldFourItems(BbpsBillsActivity activity) {
        return activity.fieldFourItems;
    }

    public static EditText getFieldSevenInput(BbpsBillsActivity activity) {
        return activity.fieldSevenInput;
    }

    public static ArrayList getFieldFiveNames(BbpsBillsActivity activity) {
        return activity.fieldFiveNames;
    }

    public static EditText getFieldEightInput(BbpsBillsActivity activity) {
        return activity.fieldEightInput;
    }

    public static ArrayList getFieldSixNames(BbpsBillsActivity activity) {
        return activity.fieldSixNames;
    }

    public static EditText getFieldNineInput(BbpsBillsActivity activity) {
        return activity.fieldNineInput;
    }

    public static ArrayList getFieldSevenOptions(BbpsBillsActivity activity) {
        return activity.fieldSevenOptions;
    }

    public static void setFieldOneOptions(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldOneOptions = list;
    }

    public static ArrayList getFieldEightOptions(BbpsBillsActivity activity) {
        return activity.fieldEightOptions;
    }

    public static void setFieldTenOptions(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldTenOptions = list;
    }

    public static ArrayList getFieldNineOptions(BbpsBillsActivity activity) {
        return activity.fieldNineOptions;
    }

    public static void setFieldTwoNames(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldTwoNames = list;
    }

    public static String getSelectedAmount(BbpsBillsActivity activity) {
        return activity.selectedAmount;
    }

    public static void setFieldThreeNames(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldThreeNames = list;
    }

    public static String getBillerName(BbpsBillsActivity activity) {
        return activity.billerName;
    }

    public static void setFieldFourItems(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldFourItems = list;
    }

    public static String getConsumerNumber(BbpsBillsActivity activity) {
        return activity.consumerNumber;
    }

    public static void setFieldFiveNames(BbpsBillsActivity activity, ArrayList list) {
        activity.fieldFiveNames = list;
    }

    /*
     * Accessors the listeners and pickers above call, in the style of the others: each reads or
     * assigns one field of the given activity.
     */
    public static EditText getAccountInput(BbpsBillsActivity activity) {
        return activity.accountInput;
    }

    public static EditText getAmountEdit(BbpsBillsActivity activity) {
        return activity.amountEdit;
    }

    public static TextView getAmountLabel(BbpsBillsActivity activity) {
        return activity.amountLabel;
    }

    public static String getBillType(BbpsBillsActivity activity) {
        return activity.billType;
    }

    public static String getDueDate(BbpsBillsActivity activity) {
        return activity.dueDate;
    }

    public static String getBillAmount(BbpsBillsActivity activity) {
        return activity.billAmount;
    }

    /**
     * Returns ifscSelectText, the label view of the most recently opened picker dialog, not a view
     * on the form itself.
     */
    public static TextView getBillerLabel(BbpsBillsActivity activity) {
        return activity.ifscSelectText;
    }

    public static ListView getFieldOnePickerListView(BbpsBillsActivity activity) {
        return activity.fieldOnePickerListView;
    }

    public static ArrayList getFieldOneNames(BbpsBillsActivity activity) {
        return activity.fieldOneNames;
    }

    public static void setFieldOneNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldOneNames = value;
    }

    public static ArrayAdapter getFieldOneAdapter(BbpsBillsActivity activity) {
        return activity.fieldOneAdapter;
    }

    public static void setFieldOneValue(BbpsBillsActivity activity, String value) {
        activity.fieldOneValue = value;
    }

    public static ListView getFieldTwoPickerListView(BbpsBillsActivity activity) {
        return activity.fieldTwoPickerListView;
    }

    public static ArrayAdapter getFieldTwoPickerAdapter(BbpsBillsActivity activity) {
        return activity.fieldTwoPickerAdapter;
    }

    public static void setFieldTwoValue(BbpsBillsActivity activity, String value) {
        activity.fieldTwoValue = value;
    }

    public static ListView getFieldThreePickerListView(BbpsBillsActivity activity) {
        return activity.fieldThreePickerListView;
    }

    public static ArrayAdapter getFieldThreeAdapter(BbpsBillsActivity activity) {
        return activity.fieldThreeAdapter;
    }

    public static void setFieldThreeValue(BbpsBillsActivity activity, String value) {
        activity.fieldThreeValue = value;
    }

    public static ArrayAdapter getFieldFourAdapter(BbpsBillsActivity activity) {
        return activity.fieldFourAdapter;
    }

    public static void setFieldFourValue(BbpsBillsActivity activity, String value) {
        activity.fieldFourValue = value;
    }

    public static ListView getFieldFiveListView(BbpsBillsActivity activity) {
        return activity.fieldFiveListView;
    }

    public static ArrayAdapter getFieldFiveAdapter(BbpsBillsActivity activity) {
        return activity.fieldFiveAdapter;
    }

    public static void setFieldFiveValue(BbpsBillsActivity activity, String value) {
        activity.fieldFiveValue = value;
    }

    public static void setFieldSixNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldSixNames = value;
    }

    public static ArrayAdapter getFieldSixAdapter(BbpsBillsActivity activity) {
        return activity.fieldSixAdapter;
    }

    /**
     * Stores the picked field-6 value in billNumber, which is the member getField6Value returns
     * for the dropdown type.
     */
    public static void setFieldSixValue(BbpsBillsActivity activity, String value) {
        activity.billNumber = value;
    }

    public static ListView getFieldSevenPickerListView(BbpsBillsActivity activity) {
        return activity.fieldSevenPickerListView;
    }

    public static ArrayAdapter getFieldSevenAdapter(BbpsBillsActivity activity) {
        return activity.fieldSevenAdapter;
    }

    public static EditText getField7DropdownInput(BbpsBillsActivity activity) {
        return activity.field7DropdownInput;
    }

    public static ArrayList getFieldSevenNames(BbpsBillsActivity activity) {
        return activity.fieldSevenNames;
    }

    public static void setFieldSevenNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldSevenNames = value;
    }

    public static void setFieldSevenValue(BbpsBillsActivity activity, String value) {
        activity.fieldSevenValue = value;
    }

    public static ListView getFieldEightPickerListView(BbpsBillsActivity activity) {
        return activity.fieldEightPickerListView;
    }

    public static ArrayList<String> getFieldEightNames(BbpsBillsActivity activity) {
        return activity.fieldEightNames;
    }

    public static void setFieldEightNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldEightNames = value;
    }

    public static ArrayAdapter getFieldEightAdapter(BbpsBillsActivity activity) {
        return activity.fieldEightAdapter;
    }

    public static EditText getField8DropdownInput(BbpsBillsActivity activity) {
        return activity.field8DropdownInput;
    }

    public static void setFieldEightValue(BbpsBillsActivity activity, String value) {
        activity.fieldEightValue = value;
    }

    public static ArrayAdapter getFieldNineAdapter(BbpsBillsActivity activity) {
        return activity.fieldNineAdapter;
    }

    public static EditText getField9DropdownInput(BbpsBillsActivity activity) {
        return activity.field9DropdownInput;
    }

    public static ArrayList<String> getFieldNineNames(BbpsBillsActivity activity) {
        return activity.fieldNineNames;
    }

    public static void setFieldNineNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldNineNames = value;
    }

    public static ListView getFieldTenPickerListView(BbpsBillsActivity activity) {
        return activity.fieldTenPickerListView;
    }

    public static ArrayList getFieldTenNames(BbpsBillsActivity activity) {
        return activity.fieldTenNames;
    }

    public static void setFieldTenNames(BbpsBillsActivity activity, ArrayList value) {
        activity.fieldTenNames = value;
    }

    public static ArrayAdapter getFieldTenAdapter(BbpsBillsActivity activity) {
        return activity.fieldTenAdapter;
    }

    public static EditText getField10DropdownInput(BbpsBillsActivity activity) {
        return activity.field10DropdownInput;
    }

    public static void setFieldTenValue(BbpsBillsActivity activity, String value) {
        activity.fieldTenValue = value;
    }

    /**
     * Rebuilds fieldTwoNames from scratch on every call, keeping entries of
     * AppData.fieldTwoContents whose id equals billerId, in list order. A null or empty source
     * list leaves it as a new empty list, never null.
     */
    public final void loadFieldTwoOptions() {
        // Collect the field two option names of the selected biller
        fieldTwoNames = new ArrayList();
        // A null or empty source leaves fieldTwoNames as the new empty list created just above.
        if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldTwoContents.size(); n++) {
                if (AppData.fieldTwoContents.get(n).getId().equals(this.billerId)) {
                    // Inserting at k, which always equals the current size, appends, so matches
                    // keep their source order. With ids A, B, A and names x, y, z and billerId A,
                    // the list becomes x, z.
                    this.fieldTwoNames.add(k, AppData.fieldTwoContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Stores the chosen biller id, operator name and icon before setupBillForm runs, so the
     * form built there already sees the new selection. Any exception is only logged and is not
     * sent to Crashlytics, which differs from validateAmount.
     */
    @Override
    public void onOperatorSelected(AppSession session, RechargeBean rechargeBean, String selectedBillerId,
            String selectedOperatorName, String selectedAmountText) {
        try {
            // All three fields are written before setupBillForm runs because that method reads
            // billerId and operatorName and loads operatorIconUrl into the logo.
            this.billerId = selectedBillerId;
            this.operatorName = selectedOperatorName;
            // The fifth parameter is what becomes operatorIconUrl, so the caller must pass the
            // icon address in that position.
            this.operatorIconUrl = selectedAmountText;
            setupBillForm();
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Same filtering as loadFieldTwoOptions, applied to AppData.fieldThreeContents.
     * fieldThreeNames is replaced with a new list, so any adapter still holding the old list does
     * not see the new names.
     */
    public final void loadFieldThreeOptions() {
        // Collect the field three option names of the selected biller
        fieldThreeNames = new ArrayList();

        if (AppData.fieldThreeContents != null && AppData.fieldThreeContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldThreeContents.size(); n++) {
                if (AppData.fieldThreeContents.get(n).getId().equals(this.billerId)) {
                    // Same appending insert as the field-two loader; names with other ids are
                    // skipped.
                    this.fieldThreeNames.add(k, AppData.fieldThreeContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Same filtering, applied to AppData.fieldFourContents and stored in fieldFourItems. After
     * this call the field is empty rather than null when nothing matches.
     */
    public final void loadFieldFourOptions() {
        // Collect the field four option names of the selected biller
        fieldFourItems = new ArrayList();

        if (AppData.fieldFourContents != null && AppData.fieldFourContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldFourContents.size(); n++) {
                if (AppData.fieldFourContents.get(n).getId().equals(this.billerId)) {
                    // k counts matches so far, so each matching name goes to the end of
                    // fieldFourItems.
                    this.fieldFourItems.add(k, AppData.fieldFourContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Same filtering, applied to AppData.fieldFiveContents. The result goes into fieldFiveNames,
     * which the static getFieldFiveNames and setFieldFiveNames also expose.
     */
    public final void loadFieldFiveOptions() {
        // Collect the field five option names of the selected biller
        this.fieldFiveNames = new ArrayList();

        if (AppData.fieldFiveContents != null && AppData.fieldFiveContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldFiveContents.size(); n++) {
                if (AppData.fieldFiveContents.get(n).getId().equals(this.billerId)) {
                    // Appends each matching name in source order; ids are compared with equals, so
                    // case must match exactly.
                    this.fieldFiveNames.add(k, AppData.fieldFiveContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Same filtering, applied to AppData.fieldSixContents and stored in fieldSixNames. Duplicate
     * names in the source are kept as they are.
     */
    public final void loadFieldSixOptions() {
        // Collect the field six option names of the selected biller
        fieldSixNames = new ArrayList();

        if (AppData.fieldSixContents != null && AppData.fieldSixContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldSixContents.size(); n++) {
                if (AppData.fieldSixContents.get(n).getId().equals(this.billerId)) {
                    // Appends each matching name; an entry whose id does not equal billerId is
                    // left out.
                    this.fieldSixNames.add(k, AppData.fieldSixContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Values of the third, fourth and fifth amount options from the fetched bill, copied into the
     * amount box when agreeCheckBox, checkBox4 or checkBox5 is checked.
     */
    public String billType, dueDate,
            billAmount;
    /**
     * Aliases set in setupBillForm to the part-payment and accept-payment labels; the bill result
     * hides both.
     */
    public TextView partPayView, titleText;
    public LinearLayout billerLayout, accountLayout, extraLayout;

    public ListView fieldTwoPickerListView;
    public boolean checkedFlag3 = false, checkedFlag4 = false, checkedFlag5 = false;

    public String fieldTwoHint = "";
    public boolean amountEdited = false;
    public String errorPrefix = "invalid ";
    /**
     * Written by setFieldSixValue when a field-6 dropdown entry is picked and returned by
     * getField6Value for that type; showFieldFiveDialog also uses it as its search hint.
     */
    public String billNumber = "";
    public String fieldSixHint = "";
    public boolean fieldSecondVerified = false;
    public boolean debugFlag = false;
    /**
     * Names shown in the field-seven picker, rebuilt by loadFieldSevenNames and replaced by the
     * filtered copy on each search keystroke.
     */
    public ArrayList fieldSevenNames;

    /**
     * Handles results keyed by type. For BILL, the message true means AppData.viewBillList holds a
     * fetched bill to display, false means its first entry carries a status message to show, and
     * any other message is shown as it is. ERROR shows the message under the oops title, and any
     * other type becomes the dialog title. The progress popup from fetchBillDetails is dismissed
     * first in every case.
     */
    @Override
    public void onResult(String type, String message) {

        try {

            if (popupDialog != null)
                popupDialog.dismiss();

            if (type.equals("BILL")) {
                try {
                    if (message.equals("true")) {

                        // Only the first bill in AppData.viewBillList is displayed; an empty list
                        // leaves the fetched-bill block hidden.
                        if (AppData.viewBillList != null) {
                            if (!AppData.viewBillList.isEmpty()) {
                                findViewById(R.id.txt).setVisibility(View.VISIBLE);

                                // Each bill field counts as missing when it is null, the literal
                                // text null, or empty; a missing field's label is blanked and
                                // hidden, and a present one is shown with its caption.
                                if (AppData.viewBillList.get(0).getCustomername() != null
                                        && !AppData.viewBillList.get(0).getCustomername().equals("null")
                                        && AppData.viewBillList.get(0).getCustomername().length() > 0) {

                                    billCustomerNameLabel.setText(AppData.viewBillList.get(0).getCustomername());
                                } else {
                                    billCustomerNameLabel.setText("");
                                    billCustomerNameLabel.setVisibility(View.GONE);
                                }

                                if (AppData.viewBillList.get(0).getBillnumber() != null
                                        && !AppData.viewBillList.get(0).getBillnumber().equals("null")
                                        && AppData.viewBillList.get(0).getBillnumber().length() > 0) {
                                    billNumberLabel.setText("Bill Number : " + AppData.viewBillList.get(0).getBillnumber());
                                } else {
                                    billNumberLabel.setText("Bill Number : ");
                                    billNumberLabel.setVisibility(View.GONE);
                                }

                                if (AppData.viewBillList.get(0).getBillAmount() != null
                                        && !AppData.viewBillList.get(0).getBillAmount().equals("null")
                                        && AppData.viewBillList.get(0).getBillAmount().length() > 0) {
                                    billAmountLabel.setText("\u20b9 " + AppData.viewBillList.get(0).getBillAmount());

                                    // Writing the amount runs the amount watcher, which validates
                                    // it and puts it on the pay button; the cursor is moved to the
                                    // end so editing continues after the digits. For a bill amount
                                    // of 1250.00 the box shows 1250.00 and selectedAmount keeps
                                    // that text for the option boxes.
                                    amountInput.setText(AppData.viewBillList.get(0).getBillAmount());
                                    amountInput.setSelection(AppData.viewBillList.get(0).getBillAmount().length());
                                    focusField(amountInput);
                                    selectedAmount = AppData.viewBillList.get(0).getBillAmount();
                                    // The pay button, hidden for fetch-bill operators in
                                    // setupBillForm, appears only once a bill amount has come
                                    // back.
                                    findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                                } else {
                                    billAmountLabel.setText("N/A");
                                    billAmountLabel.setVisibility(View.GONE);
                                    amountInput.setText("");
                                    // Without an amount the box is emptied and the pay button
                                    // stays hidden, so nothing can be paid for this bill.
                                    findViewById(R.id.recharge).setVisibility(View.GONE);
                                }

                                if (AppData.viewBillList.get(0).getBilldate() != null
                                        && !AppData.viewBillList.get(0).getBilldate().equals("null")
                                        && AppData.viewBillList.get(0).getBilldate().length() > 0) {
                                    billDateLabel.setText("Bill Date : " + AppData.viewBillList.get(0).getBilldate());
                                } else {
                                    billDateLabel.setText("Bill Date : ");
                                    billDateLabel.setVisibility(View.GONE);
                                }

                                if (AppData.viewBillList.get(0).getBillperiod() != null
                                        && !AppData.viewBillList.get(0).getBillperiod().equals("null")
                                        && AppData.viewBillList.get(0).getBillperiod().length() > 0) {
                                    billPeriodLabel.setText("Bill Period : " + AppData.viewBillList.get(0).getBillperiod());
                                } else {
                                    billPeriodLabel.setText("Bill Period : ");
                                    billPeriodLabel.setVisibility(View.GONE);
                                }

                                billStatusLabel.setVisibility(View.GONE);

                                // The due date also counts as missing when it is NA.
                                if (AppData.viewBillList.get(0).getDueDate() != null
                                        && !AppData.viewBillList.get(0).getDueDate().equals("null")
                                        && !AppData.viewBillList.get(0).getDueDate().equals("NA")
                                        && AppData.viewBillList.get(0).getDueDate().length() > 0) {
                                    AppData.viewBillList.get(0).getDueDate();
                                    billDueLabel.setText("Bill Due Date : " + AppData.viewBillList.get(0).getDueDate());
                                } else {
                                    billDueLabel.setText("");
                                    billDueLabel.setVisibility(View.GONE);

                                }

                                AppData.viewBillList.get(0).getMaxBillAmount();
                                if (AppData.viewBillList.get(0).getMaxBillAmount() != null && !AppData.viewBillList.get(0).getMaxBillAmount().equals("null")
                                        && AppData.viewBillList.get(0).getMaxBillAmount().length() > 0) {
                                    // Shows the maximum bill amount when the bill carries one;
                                    // otherwise the label is blanked and hidden.
                                    billMaxLabel.setText("Max Bill Amt : " + AppData.viewBillList.get(0).getMaxBillAmount());
                                } else {
                                    billMaxLabel.setText("");
                                    billMaxLabel.setVisibility(View.GONE);
                                }

                                partPayView.setVisibility(View.GONE);
                                titleText.setVisibility(View.GONE);

                                // When acceptPartPay is present, true shows the amount section so
                                // the amount can be changed and any other value hides it; both
                                // branches label the pay button with the current amount. A missing
                                // acceptPartPay leaves the section as it was.
                                if (AppData.viewBillList.get(0).getAcceptPartPay() != null && !AppData.viewBillList.get(0).getAcceptPartPay().equals("null") && AppData.viewBillList.get(0).getAcceptPartPay().length() > 0) {

                                    if (AppData.viewBillList.get(0).getAcceptPartPay().equals("true")) {
                                        findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                                        payButton.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                                    } else {
                                        findViewById(R.id.Amt).setVisibility(View.GONE);
                                        payButton.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                                    }
                                }


                                // Each additional-info entry becomes one line of the form name :
                                // value, for example Units : 120, ending with a line break.
                                if (!AppData.addInfoList.isEmpty()) {
                                    findViewById(R.id.addinfo).setVisibility(View.VISIBLE);
                                    StringBuilder addInfo = new StringBuilder("");
                                    for (int i = 0; i < AppData.addInfoList.size(); i++) {
                                        addInfo.append(AppData.addInfoList.get(i).getName()).append(" : ").append(AppData.addInfoList.get(i).getValue()).append("\n");
                                    }
                                    addInfoView.setText(addInfo);
                                }


                                if (!AppData.amountInfoList.isEmpty()) {
                                    findViewById(R.id.amtinfo).setVisibility(View.VISIBLE);

                                    // Up to five amount options, each shown on its own check box
                                    for (int i = 0; i < AppData.amountInfoList.size(); i++) {
                                        if (i == 0) {
                                            checkBox1.setVisibility(View.VISIBLE);
                                            checkBox1.setText(AppData.amountInfoList.get(i).getName());
                                            billerName = AppData.amountInfoList.get(i).getValue();
                                            checkBox1.setChecked(false);
                                        } else if (i == 1) {
                                            checkBox2.setVisibility(View.VISIBLE);
                                            checkBox2.setText(AppData.amountInfoList.get(i).getName());
                                            consumerNumber = AppData.amountInfoList.get(i).getValue();
                                            checkBox2.setChecked(false);
                                        } else if (i == 2) {
                                            agreeCheckBox.setVisibility(View.VISIBLE);
                                            agreeCheckBox.setText(AppData.amountInfoList.get(i).getName());
                                            billType = AppData.amountInfoList.get(i).getValue();
                                            agreeCheckBox.setChecked(false);
                                        } else if (i == 3) {
                                            checkBox4.setVisibility(View.VISIBLE);
                                            checkBox4.setText(AppData.amountInfoList.get(i).getName());
                                            dueDate = AppData.amountInfoList.get(i).getValue();
                                            checkBox4.setChecked(false);
                                        } else if (i == 4) {
                                            checkBox5.setVisibility(View.VISIBLE);
                                            checkBox5.setText(AppData.amountInfoList.get(i).getName());
                                            billAmount = AppData.amountInfoList.get(i).getValue();
                                            checkBox5.setChecked(false);
                                        }
                                    }

                                    // Checking a box first unchecks the other four, and each of
                                    // those listeners puts selectedAmount back; only then is this
                                    // box's value written, so the amount box ends with the checked
                                    // option. Unchecking the box itself restores selectedAmount.
                                    // These listeners are attached after the loop above has reset
                                    // every box.
                                    checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBox2(BbpsBillsActivity.this).setChecked(false);
                                                getAgreeCheckBox(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox4(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox5(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getBillerName(BbpsBillsActivity.this));
                                                // The cursor goes to the end of the option value so
                                                // further typing appends to it.
                                                getAmountField(BbpsBillsActivity.this).setSelection(getBillerName(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedAmount(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // Second option: same exclusive behaviour, with its value held
                                    // in consumerNumber.
                                    checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBox1(BbpsBillsActivity.this).setChecked(false);
                                                getAgreeCheckBox(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox4(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox5(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getConsumerNumber(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getConsumerNumber(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedAmount(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // Third option on the agreeCheckBox alias of checkBox3, with
                                    // its value held in billType.
                                    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBox2(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox1(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox4(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox5(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getBillType(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getBillType(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedAmount(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // Fourth option, value held in dueDate.
                                    checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBox2(BbpsBillsActivity.this).setChecked(false);
                                                getAgreeCheckBox(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox1(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox5(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getDueDate(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getDueDate(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedAmount(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // Fifth option, value held in billAmount.
                                    checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBox2(BbpsBillsActivity.this).setChecked(false);
                                                getAgreeCheckBox(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox4(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBox1(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getBillAmount(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getBillAmount(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedAmount(BbpsBillsActivity.this));
                                            }


                                        }
                                    });
                                }
                            }
                        }

                    } else if (message.equals("false")) {

                        // A failed fetch shows the status message of the first bill entry in an
                        // alert that cannot be cancelled by tapping outside it.
                        PopupDialog.with(this).setType(DialogType.ALERT)
                                .setTitle(getString(R.string.oops))
                                .setMessage(AppData.viewBillList.get(0).getStatusMessage())
                                .setCancelable(false).show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {

                                super.onDismissClicked(dialog);
                            }

                        });
                    } else {
                        // Any other message is shown as it is under the oops title.
                        PopupDialog.with(this).setType(DialogType.ALERT)
                                .setTitle(getString(R.string.oops)).setMessage(message)
                                .setCancelable(false).show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }

                        });
                    }

                } catch (Exception e) {
                    // Errors while rendering the bill are caught here and reported with the BILL
                    // ST tag, so the outer handler is not reached.
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + " BILL ST");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (type.equals("ERROR")) {
                // Transport or server errors arrive with type ERROR and show their message under
                // the oops title.
                PopupDialog.with(this).setType(DialogType.ALERT)
                        .setTitle(getString(R.string.oops)).setMessage(message)
                        .setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {

                        super.onDismissClicked(dialog);
                    }

                });

            } else {
                // Any other type is used as the dialog title with the message as body.
                PopupDialog.with(this).setType(DialogType.ALERT)
                        .setTitle(type).setMessage(message)
                        .setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);

                    }

                });
            }

        } catch (Exception e) {
            // Outer catch for failures before or outside the BILL branch, reported with the ONST
            // tag.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " ONST");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds a new fieldSevenNames from AppData.fieldSevenContents, keeping names whose id equals
     * billerId in source order; n counts matches so each add appends. A null or empty source gives
     * an empty list.
     */
    public final void loadFieldSevenNames() {
        fieldSevenNames = new ArrayList<>();
        if (AppData.fieldSevenContents != null && AppData.fieldSevenContents.size() > 0) {
            for (int i = 0, n = 0; i < AppData.fieldSevenContents.size(); i++) {
                if (AppData.fieldSevenContents.get(i).getId().equals(billerId)) {
                    fieldSevenNames.add(n, AppData.fieldSevenContents.get(i).getName());
                    n++;
                }
            }

        }
    }
    public ImageView arrowImage, operatorImage;
    public String operatorIcon = "";
    public LinearLayout field1Layout;
    public LinearLayout field2Layout;
    public LinearLayout field3Layout;
    /**
     * Name lists for the field-eight and field-nine pickers, typed as string lists, rebuilt by
     * their loaders from AppData.fieldEightList and AppData.fieldNineList.
     */
    public ArrayList<String> fieldEightNames, fieldNineNames;
    public EditText billerField, accountInput2;
    public TextView field2Label;
    /**
     * Listener handed to the bill fetch request; onCreate sets it to this activity.
     */
    public ResponseListener apiErrorListener;
    /**
     * Listener handed to the direct payment request; onCreate sets it to this activity.
     */
    public OperatorListener apiResponseListener;
    public String mobileInvalidMessage = "invalid ";

    public boolean autoSubmit = false;
    public String selectedAttachment = null;
    public boolean fifthActive = false, fifthUsesOne = false;
    public boolean fieldFourthVerified = false, fieldFifthVerified = false;
    public String dateErrorPrefix = "invalid ";
    public boolean group4Required = false, group4IsText = false, group4IsSpinner = false, group4IsNumeric = false, group4IsOther = false;
    public String group4ErrorMessage = "invalid ";
    /**
     * Base64 content of the file attached to field 10, written for request codes 1010 and 1110;
     * null until a file is attached.
     */
    public String attachmentPath10 = null;
    //Wallet info
    public double walletBalance = 0.00;
    /**
     * Either main or dmr, chosen by loadWalletBalance for the current serviceType and passed to
     * the payment manager as the payment type.
     */
    public String sourceScreen = "main";

    /**
     * Rebuilds fieldEightNames from the shared list, keeping only entries whose id matches billerId,
     * in their original order.
     */
    public final void loadFieldEightNames() {
        // A new list is created on every call, so a picker adapter built earlier keeps the
        // previous list object.
        fieldEightNames = new ArrayList<>();
        if (AppData.fieldEightList != null && AppData.fieldEightList.size() > 0) {
            int counter = 0;
            for (int i = 0; i < AppData.fieldEightList.size(); i++) {
                if (AppData.fieldEightList.get(i).getId().equals(billerId)) {
                    // counter equals the current size, so each matching name is appended in source
                    // order.
                    fieldEightNames.add(counter, AppData.fieldEightList.get(i).getName());
                    counter++;
                }
            }
        }
    }

    /**
     * Same filtering as loadFieldEightNames, applied to the second shared list and stored in
     * fieldNineNames.
     */
    public final void loadFieldNineNames() {
        fieldNineNames = new ArrayList<>();
        if (AppData.fieldNineList != null && AppData.fieldNineList.size() > 0) {
            int counter = 0;
            for (int i = 0; i < AppData.fieldNineList.size(); i++) {
                if (AppData.fieldNineList.get(i).getId().equals(billerId)) {
                    // Appends names whose id equals billerId; other billers' entries are skipped.
                    fieldNineNames.add(counter, AppData.fieldNineList.get(i).getName());
                    counter++;
                }
            }
        }
    }

    public String getFileNameFromUri(Uri uri) {
        String result = "";
        try {
            String uriString = uri.toString();
            // The File is built from the whole URI string and is only used to take the last
            // segment as the name in the file branch.
            File myFile = new File(uriString);
            if (uriString.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            } else if (uriString.startsWith("file://")) {
                result = myFile.getName();
                // Decodes escapes such as %20 as UTF-8 so the name shows as the user would expect.
                result = URLDecoder.decode(result, "UTF-8");
            }

            return result;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 into memory and returns it as Base64 without
     * line breaks. A null bitmap or a failure returns an empty string, which the mandatory
     * attachment check treats as no file.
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
     * Sends the bill lookup. type is the account number and operator the biller id; field1 to
     * field5 and img1 to img5 fill field1Key to field10Key in that order, which is why onClick
     * passes the values of fields 1 to 10 positionally. The consumer number box is read directly
     * here rather than passed in. Without a network connection it shows the internet alert and
     * sends nothing.
     */
    public final void fetchBillDetails(String type, String operator, String field1, String field2, String field3
            , String field4, String field5, String img1, String img2, String img3, String img4, String img5) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progress dialog is kept in popupDialog so the result handler can dismiss it.
                popupDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.mnKey, type);
                params.put(ApiConfig.operatorKey, operator);
                // The consumer number is always included, empty when the Electricity check does
                // not apply because that validator clears the box.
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

                // Asks the server for a JSON reply.
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The request goes through the shared ViewBillRequest instance with
                // apiErrorListener, which onCreate points at this activity.
                ViewBillRequest.getInstance(context).sendRequest(apiErrorListener, ApiConfig.viewBillUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " GETALOP");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public final void proceedWithPayment(String type, String amount, String operator, String field1, String field2, String field3
            , String field4, String field5, String img1, String img2, String img3, String img4, String img5) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // With a transaction PIN enabled the payment is confirmed on the PIN screen
                if (AppSession.getPinRequired(serviceType).equals("true") && appSession.isPinEnabled()) {
                    // Summary shown on the PIN screen. For operator X, number 1234567890 and
                    // amount 450 it reads Operator : X, then Number : 1234567890, then Amount
                    // followed by ApiConfig.rupeeSymbolPrefix and 450, one item per line.
                    String transactionDetails = "Operator : " + operatorName + "\nNumber : " + type + "\nAmount " + ApiConfig.rupeeSymbolPrefix + amount;
                    // Every value needed for the payment travels in the intent extras, since this
                    // form is cleared right after the PIN screen is started.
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
                    i.putExtra(ApiConfig.opIconKey, operatorIconUrl);
                    i.putExtra(ApiConfig.textKey, transactionDetails);
                    ((Activity) context).startActivity(i);
                    ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                    // Clearing both inputs fires their watchers, which hide the account error and
                    // reset the pay button label; the form is then rebuilt for the same biller.
                    accountInput.setText("");
                    amountInput.setText("");
                    setupBillForm();
                } else {
                    // Without the PIN requirement the payment is sent straight away, with the
                    // amount added to the same parameters the bill fetch uses.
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

                    // The shared RechargeRequest instance sends it with apiResponseListener, which
                    // onCreate points at this activity.
                    RechargeRequest.getInstance(context).sendRequest(apiResponseListener, ApiConfig.rechargeUrl, params);
                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            // A failure is logged and reported; the progress dialog opened above is not dismissed
            // on this path.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Every argument is ignored: the call simply resubmits with the current form values through
     * submitBillPayment, so the form must still hold the account, amount and field values when the
     * gateway finishes.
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
     * Opens the image picker library in camera-only mode with cropping, passing 1024 to compress
     * and capping results at 1080 by 1080. The image comes back through onActivityResult under the
     * given request code, 101 to 109 or 1010 for fields 1 to 10.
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
            // When provider types are known, the entry whose providertype equals serviceType
            // decides: usemainwallet true means the main wallet, anything else the dmr wallet. If
            // no entry matches, sourceScreen and walletBalance keep their earlier values.
            if (AppData.providerTypesList != null && !AppData.providerTypesList.isEmpty()) {
                for (int i = 0; i < AppData.providerTypesList.size(); i++) {
                    if (AppData.providerTypesList.get(i).getProvidertype().equals(serviceType)) {
                        if (AppData.providerTypesList.get(i).getUsemainwallet().equals("true")) {
                            sourceScreen = "main";
                            // The balance string from the session is parsed here; a value that is
                            // not a number throws and is caught below.
                            walletBalance = Double.parseDouble(appSession.getMainBalance());
                        } else {
                            sourceScreen = "dmr";
                            walletBalance = Double.parseDouble(appSession.getDmrBalance());
                        }
                    }
                }
            } else {
                // Without provider type data the session's dmr switch decides which wallet and
                // balance are used.
                if (appSession.isDmrEnabled()) {
                    sourceScreen = "dmr";
                    walletBalance = Double.parseDouble(appSession.getDmrBalance());
                } else {
                    sourceScreen = "main";
                    walletBalance = Double.parseDouble(appSession.getMainBalance());
                }
            }

        } catch (Exception e) {
            // A parse failure is only logged; sourceScreen may already be set while walletBalance
            // keeps its previous value.
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Applies only when the session enables the consumer number and serviceType is Electricity:
     * empty text fails with one message, 1 to 9 characters fail with another, and 10 or more pass,
     * for example 1234567890. Otherwise the box is cleared and the method returns true, so the
     * customer number sent with a request is empty.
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
                // setText also runs the consumer number watcher, which sees empty text and hides
                // the error.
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
     * Checks the trimmed account length against minNumberLength and maxNumberLength, both
     * inclusive, and shows numberInvalidMessage in the account error view, reached through
     * amountLabel, when it falls outside. Focus moves to the account box in every outcome,
     * including success.
     */
    public final boolean validateNumber() {
        try {
            if (accountInput.getText().toString().trim().length() < minNumberLength) {
                amountLabel.setText(numberInvalidMessage);
                amountLabel.setVisibility(View.VISIBLE);
                focusField(accountInput);
                return false;
            } else if (accountInput.getText().toString().trim().length() > maxNumberLength) {
                amountLabel.setText(numberInvalidMessage);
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
     * Fails with an alert when no biller is selected, that is when billerId is empty; onClick
     * checks it before any other validator.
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
     * Checks field 1 only when it is active (field1Active) and mandatory (field1Mandatory); the
     * first input-type flag that is set decides which input must be filled.
     */
    public final boolean validateField1Input() {
        try {
            if (field1Active && field1Mandatory) {
                if (field1TextboxActive) {
                    // The text is trimmed, so a value of only spaces counts as empty.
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
                    // The dropdown choice is read from field1DropdownInput.
                    if (field1DropdownInput.getText().toString().trim().length() < 1) {
                        // The dropdown input only gets text when a row is tapped in the picker, so
                        // this fails until an entry has been chosen.
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field1InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field1FileActive) {
                    // attachmentPath1 holds the Base64 content written by onActivityResult and
                    // stays null until a file is attached.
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
        // Reached only after an exception has been caught, in which case the field counts as
        // invalid.
        return false;
    }


    /**
     * Checks field 10, gated by field10Active and field10Mandatory; text, multiline,
     * dropdown and attachment are tried in that order.
     */
    public final boolean validateField10Input() {
        try {
            if (field10Active && field10Mandatory) {
                if (field10TextboxActive) {
                    // Trimmed text of field 10's textbox must have at least one character.
                    if (field10TextInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field10InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field10MultilineActive) {
                    // field10MultilineActive is tested against the multiline input and field10DropdownActive
                    // against the dropdown input, as the code stands.
                    if (field10MultilineInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field10InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field10DropdownActive) {
                    if (field10DropdownInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field10InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field10FileActive) {
                    // attachmentPath10 is written for request codes 1010 and 1110; until then it
                    // is null.
                    if (attachmentPath10.length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field10InvalidMessage);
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
        return false;
    }


    /**
     * Checks field 2 when field2Active and field2Mandatory are both set; field2TextboxActive to
     * field2FileActive pick text, multiline, dropdown or attachment, first set flag wins.
     */
    public final boolean validateField2Input() {
        try {
            if (field2Active && field2Mandatory) {
                if (field2TextboxActive) {
                    // Spaces alone do not satisfy the check because the text is trimmed first.
                    if (field2TextInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field2MultilineActive) {
                    if (field2MultilineInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field2DropdownActive) {
                    if (field2DropdownInput.getText().toString().trim().length() < 1) {
                        appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), field2InvalidMessage);
                        return false;
                    } else {
                        return true;
                    }

                } else if (field2FileActive) {
                    // attachmentPath2 is written for request codes 102 and 112.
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
        return false;
    }
    /**
     * Value of the picked field-8 dropdown entry, set by showFieldEightDialog and returned by
     * getField8Value; null until a pick.
     */
    public String fieldEightValue;
    public String fieldTenValue;
    public EditText billAmountInput;
    public String fieldFourValue;
    public String fieldTwoValue;
    public EditText field1Input;
    public EditText field2Input;
    public EditText customerInput;
    public TextView accountTitle;
    public EditText accountField;
    public String fieldSevenValue;
    public EditText accountField2;
    public TextView detailTitle;
    public LinearLayout detailLayout;
    public EditText confirmField;
    public EditText emailInput;
    public String fieldFiveValue;
    public EditText selectedValueField;
    public String firstFixedValue;
    public ArrayAdapter fieldFiveAdapter;
    public LinearLayout listLayout;
    /**
     * Value of the picked field-1 dropdown entry, set by showFieldOneDialog and returned by
     * getField1Value; null until a pick.
     */
    public String fieldOneValue;
    public EditText extraInput2;
    public boolean bankSearchActive = false;
    public boolean checkBoxFirstChecked = false;
    public boolean checkBoxSecondChecked = false;
    public boolean checkBoxThirdChecked = false;
    public boolean checkBoxFourthChecked = false;
    public boolean bankFilterActive = false;
    public String invalidCustomerMessage = "invalid ";
    public String thirdDisplayValue = "";
    /**
     * Base64 content attached to field 5, written for request codes 105 and 115.
     */
    public String attachmentPath5 = null;
    public boolean thirdRequired = false;
    public boolean fourthActive = false;
    public boolean fourthUsesOne = false;
    public boolean fieldFourSearchValue = false;
    public boolean fieldFiveSearchValue = false;
    public boolean fieldSixSearchValue = false;
    public String amountErrorPrefix = "invalid ";
    public boolean fieldThirdVerified = false;
    public String fifthDisplayValue = "";
    /**
     * Base64 content attached to field 7, written for request codes 107 and 117.
     */
    public String attachmentPath7 = null;
    public boolean fifthRequired = false;
    public boolean isPaymentLocked = false;
    public boolean sixthUsesOne = false;
    public boolean sixthUsesTwo = false;
    public boolean sixthUsesThree = false;
    public boolean sixthUsesText = false;
    public String sixthErrorMessage = "invalid ";
    /**
     * Base64 content attached to field 8, written for request codes 108 and 118.
     */
    public String attachmentPath8 = null;
    public boolean sixthRequired = false;
    public boolean seventhActive = false;
    public boolean seventhUsesOne = false;
    public boolean seventhUsesTwo = false;
    public boolean seventhUsesThree = false;
    public boolean seventhUsesText = false;
    public String seventhErrorMessage = "invalid ";
    /**
     * Base64 content attached to field 9, written for request codes 109 and 119.
     */
    public String attachmentPath9 = null;
    public boolean seventhRequired = false;

    /**
     * Same checks as validateField1Input for field 3: only an active, mandatory field is tested,
     * the first set type flag decides which input must be non-empty after trimming, and a failure
     * shows field3InvalidMessage in an alert. Every path that does not fail falls through to true,
     * and an exception returns false.
     */
    public final boolean validateField3Input() {
        try {
            if (field3Active && field3Mandatory) {
                if (field3TextboxActive) {
                    String userInput = field3TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3MultilineActive) {

                    String userInput = (field3MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3DropdownActive) {

                    // For the dropdown type this checks the text of field3DropdownInput.
                    // getField3Value returns fieldThreeValue for the same type.
                    String userInput = field3DropdownInput.getText().toString().trim();

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3FileActive) {

                    // attachmentPath3 is written for request codes 103 and 113.
                    String userInput = attachmentPath3;
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules as validateField3Input, for the group gated by field4Active and
     * field4Mandatory, with field4InvalidMessage as the alert text. The multiline type reads
     * field4MultilineInput and the dropdown type reads field4DropdownInput.
     */
    public final boolean validateField4Input() {
        try {
            if (field4Active && field4Mandatory) {
                if (field4TextboxActive) {
                    // Trimmed text of field 4's textbox must have at least one character.
                    String userInput = field4TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field4InvalidMessage);
                        return false;
                    }

                } else if (field4MultilineActive) {

                    String userInput = (field4MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field4InvalidMessage);
                        return false;
                    }

                } else if (field4DropdownActive) {

                    String userInput = (field4DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field4InvalidMessage);
                        return false;
                    }

                } else if (field4FileActive) {

                    // attachmentPath4 is written for request codes 104 and 114.
                    String userInput = attachmentPath4;
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field4InvalidMessage);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules for the group gated by field5Active and field5Mandatory. Here the input
     * type is chosen by field5TextboxActive, field5MultilineActive, field5DropdownActive and
     * field5FileActive, in that order.
     */
    public final boolean validateField5Input() {
        try {
            if (field5Active && field5Mandatory) {
                if (field5TextboxActive) {
                    // Trimmed text of field 5's textbox must have at least one character.
                    String userInput = field5TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field5InvalidMessage);
                        return false;
                    }

                } else if (field5MultilineActive) {

                    String userInput = (field5MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field5InvalidMessage);
                        return false;
                    }

                } else if (field5DropdownActive) {

                    // The dropdown type of this group checks field5DropdownInput, while getField5Value
                    // returns fieldFiveValue for it.
                    String userInput = field5DropdownInput.getText().toString().trim();

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field5InvalidMessage);
                        return false;
                    }

                } else if (field5FileActive) {

                    // attachmentPath5 holds the encoded camera image or PDF chosen for field 5.
                    String userInput = attachmentPath5;
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field5InvalidMessage);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules for field 6, gated by field6Active and field6Mandatory, with field6InvalidMessage as the
     * alert text.
     */
    public final boolean validateField6Input() {
        try {
            if (field6Active && field6Mandatory) {
                if (field6TextboxActive) {
                    // Trimmed text of field 6's textbox must have at least one character.
                    String userInput = field6TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field6InvalidMessage);
                        return false;
                    }

                } else if (field6MultilineActive) {

                    String userInput = (field6MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field6InvalidMessage);
                        return false;
                    }

                } else if (field6DropdownActive) {

                    // The dropdown type checks field6DropdownInput, while getField6Value returns
                    // billNumber for it.
                    String userInput = (field6DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field6InvalidMessage);
                        return false;
                    }

                } else if (field6FileActive) {

                    // attachmentPath6 is written for request codes 106 and 116.
                    String userInput = (attachmentPath6);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field6InvalidMessage);
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules for field 7, gated by field7Active and field7Mandatory, with field7InvalidMessage as the
     * alert text.
     */
    public final boolean validateField7Input() {
        try {
            if (field7Active && field7Mandatory) {
                if (field7TextboxActive) {
                    // Trimmed text of field 7's textbox must have at least one character.
                    String userInput = field7TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field7InvalidMessage);
                        return false;
                    }

                } else if (field7MultilineActive) {

                    String userInput = (field7MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field7InvalidMessage);
                        return false;
                    }

                } else if (field7DropdownActive) {

                    // The dropdown type checks field7DropdownInput, while getField7Value returns
                    // fieldSevenValue for it.
                    String userInput = (field7DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field7InvalidMessage);
                        return false;
                    }

                } else if (field7FileActive) {

                    // attachmentPath7 holds the encoded file chosen for field 7.
                    String userInput = (attachmentPath7);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field7InvalidMessage);
                        return false;
                    }
                }

            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules for the group gated by field8Active and field8Mandatory, with field8InvalidMessage
     * as the alert text.
     */
    public final boolean validateField8Input() {
        try {
            if (field8Active && field8Mandatory) {
                if (field8TextboxActive) {
                    // Trimmed text of field 8's textbox must have at least one character.
                    String userInput = field8TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field8InvalidMessage);
                        return false;
                    }

                } else if (field8MultilineActive) {

                    String userInput = (field8MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field8InvalidMessage);
                        return false;
                    }

                } else if (field8DropdownActive) {

                    // The dropdown type checks field8DropdownInput, while getField8Value returns
                    // fieldEightValue for it.
                    String userInput = (field8DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field8InvalidMessage);
                        return false;
                    }

                } else if (field8FileActive) {

                    // attachmentPath8 holds the encoded file chosen for field 8.
                    String userInput = (attachmentPath8);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field8InvalidMessage);
                        return false;
                    }
                }

            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Same rules for the group gated by field9Active and field9Mandatory, with
     * field9InvalidMessage as the alert text.
     */
    public final boolean validateField9Input() {
        try {
            if (field9Active && field9Mandatory) {
                if (field9TextboxActive) {
                    // Trimmed text of field 9's textbox must have at least one character.
                    String userInput = field9TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field9InvalidMessage);
                        return false;
                    }

                } else if (field9MultilineActive) {

                    String userInput = (field9MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field9InvalidMessage);
                        return false;
                    }

                } else if (field9DropdownActive) {

                    // The dropdown type checks field9DropdownInput, while getField9Value returns
                    // fieldNineValue for it.
                    String userInput = (field9DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field9InvalidMessage);
                        return false;
                    }

                } else if (field9FileActive) {

                    // attachmentPath9 holds the encoded file chosen for field 9.
                    String userInput = (attachmentPath9);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field9InvalidMessage);
                        return false;
                    }
                }

            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Returns the value for the group gated by field10Active. An empty value is not rejected
     * here; validateField10Input does that check.
     */
    public final String getField10Value() {
        try {
            if (field10Active) {
                if (field10TextboxActive) {
                    return field10TextInput.getText().toString().trim();
                } else if (field10MultilineActive) {
                    return field10MultilineInput.getText().toString().trim();
                } else if (field10DropdownActive) {
                    // The dropdown type returns the stored fieldTenValue rather than text read
                    // from a view.
                    return fieldTenValue;
                } else if (field10FileActive) {
                    // For the file type the value sent is the Base64 content itself.
                    return attachmentPath10;
                }
            }
            // An inactive field, or an active one with no type flag set, gives an empty string.
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Value getter for the group gated by field1Active. validateField1Input checks it, and
     * the dropdown type returns fieldOneValue.
     */
    public final String getField1Value() {
        try {
            if (field1Active) {
                if (field1TextboxActive) {
                    return field1TextInput.getText().toString().trim();
                } else if (field1MultilineActive) {
                    return field1MultilineInput.getText().toString().trim();
                } else if (field1DropdownActive) {
                    // fieldOneValue is the entry's value from the picker, which can differ from
                    // the name shown in field1DropdownInput.
                    return fieldOneValue;
                } else if (field1FileActive) {
                    // For the file type the Base64 content of the attachment is returned.
                    return attachmentPath1;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Value getter for the group gated by field2Active. The type flags field2TextboxActive to
     * field2FileActive pick the textbox, multiline, fixed value or file, in that order.
     */
    public final String getField2Value() {
        try {

            if (field2Active) {
                if (field2TextboxActive) {
                    return field2TextInput.getText().toString().trim();
                } else if (field2MultilineActive) {
                    return field2MultilineInput.getText().toString().trim();
                } else if (field2DropdownActive) {
                    // fieldTwoValue is set by showFieldTwoDialog when a row is tapped; it is null
                    // until then.
                    return fieldTwoValue;
                } else if (field2FileActive) {
                    // Returns the Base64 content attached to field 2.
                    return attachmentPath2;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns group 3's value using the same flag order as validateField3Input. Only field3Active
     * is required here, not field3Mandatory, so an optional group still supplies its value.
     */
    public final String getField3Value() {
        try {
            if (field3Active) {
                if (field3TextboxActive) {
                    return field3TextInput.getText().toString().trim();
                } else if (field3MultilineActive) {
                    return (field3MultilineInput.getText().toString().trim());
                } else if (field3DropdownActive) {
                    // The dropdown type returns the stored fieldThreeValue, not the text that
                    // validateField3Input checks.
                    return fieldThreeValue;
                } else if (field3FileActive) {
                    // Returns the Base64 content attached to field 3.
                    return attachmentPath3;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field4Active group's value. field4Mandatory is not needed, so an
     * optional group still returns its text.
     */
    public final String getField4Value() {
        try {
            if (field4Active) {
                if (field4TextboxActive) {
                    return field4TextInput.getText().toString().trim();
                } else if (field4MultilineActive) {
                    return field4MultilineInput.getText().toString().trim();
                } else if (field4DropdownActive) {
                    // fieldFourValue is set by showFieldFourDialog when a row is tapped.
                    return fieldFourValue;
                } else if (field4FileActive) {
                    return attachmentPath4;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field5Active group's value. The type flags are tested in the same order
     * as in validateField5Input.
     */
    public final String getField5Value() {
        try {
            if (field5Active) {
                if (field5TextboxActive) {
                    return field5TextInput.getText().toString().trim();
                } else if (field5MultilineActive) {
                    return field5MultilineInput.getText().toString().trim();
                } else if (field5DropdownActive) {
                    // fieldFiveValue is set by showFieldFiveDialog when a row is tapped.
                    return fieldFiveValue;
                } else if (field5FileActive) {
                    return attachmentPath5;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field6Active group's value. It ignores field6Mandatory, which only turns
     * on the empty check.
     */
    public final String getField6Value() {
        try {
            if (field6Active) {
                if (field6TextboxActive) {
                    return field6TextInput.getText().toString().trim();
                } else if (field6MultilineActive) {
                    return field6MultilineInput.getText().toString().trim();
                } else if (field6DropdownActive) {
                    // billNumber is where setFieldSixValue stores the field-6 pick.
                    return billNumber;
                } else if (field6FileActive) {
                    return attachmentPath6;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field7Active group's value. Its flag order matches validateField7Input.
     */
    public final String getField7Value() {
        try {
            if (field7Active) {
                if (field7TextboxActive) {
                    return field7TextInput.getText().toString().trim();
                } else if (field7MultilineActive) {
                    return field7MultilineInput.getText().toString().trim();
                } else if (field7DropdownActive) {
                    // fieldSevenValue is set by showFieldSevenDialog when a row is tapped.
                    return fieldSevenValue;
                } else if (field7FileActive) {
                    return attachmentPath7;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field8Active group's value. field8Mandatory only controls validation, not
     * whether a value is returned.
     */
    public final String getField8Value() {
        try {
            if (field8Active) {
                if (field8TextboxActive) {
                    return field8TextInput.getText().toString().trim();
                } else if (field8MultilineActive) {
                    return field8MultilineInput.getText().toString().trim();
                } else if (field8DropdownActive) {
                    // fieldEightValue is set by showFieldEightDialog when a row is tapped.
                    return fieldEightValue;
                } else if (field8FileActive) {
                    return attachmentPath8;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Returns the field9Active group's value. field9Mandatory only controls validation, not
     * whether a value is returned.
     */
    public final String getField9Value() {
        try {
            if (field9Active) {
                if (field9TextboxActive) {
                    return field9TextInput.getText().toString().trim();
                } else if (field9MultilineActive) {
                    return field9MultilineInput.getText().toString().trim();
                } else if (field9DropdownActive) {
                    // fieldNineValue is set by showFieldNineDialog when a row is tapped.
                    return fieldNineValue;
                } else if (field9FileActive) {
                    return attachmentPath9;
                }
            }
            return "";
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " VDO");
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }
    public LinearLayout attachmentLayout;
    public TextView accountLabel,
            errorMessageView;
    public EditText referenceInput, searchField;
    public ArrayList fieldOneNames;
    public ArrayAdapter fieldOneAdapter, fieldSixAdapter;
    public ListView fieldOnePickerListView, categoryListView;
    /**
     * payableAmount holds the gateway amount as a two-decimal string produced by
     * startGatewayPayment.
     */
    public String fieldOneHint = "", field3Label = "", payableAmount = "0.0";

    public boolean billSearchActive = false;
    /**
     * Label view inside the most recently opened picker dialog; each picker reassigns it on open,
     * and a tapped row writes the entry's value into it.
     */
    public TextView ifscSelectText;
    public CheckBox checkBox;
    public AlertDialog.Builder dialogBuilder;
    /**
     * Name of the gateway passed to the payment manager; startGatewayPayment resets it on every
     * call.
     */
    public String selectedGateway = "Wallet";

    /**
     * Starts the payment manager for totalAmount. The gateway name is reset on each call and set
     * only when the session has the payment gateway enabled and reports the one provider key
     * checked below; with no gateway chosen a toast is shown and nothing starts. The amount is
     * formatted to two decimals and raised to 1 when it is 0.99 or less: 150.5 becomes 150.50, and
     * 0.75 becomes 1.
     */
    public final void startGatewayPayment(Double totalAmount) {
        try {
            selectedGateway = "";

            if (appSession.isPgEnabled() && appSession.isQrProvider("payumoneypg")) {
                selectedGateway = "payumoneypg";
            }

            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            // The pattern drops the leading zero, so 0.75 formats as .75, which still parses back
            // to 0.75 for the comparison below.
            payableAmount = decimalFormat.format(totalAmount);
            Double payableValue = Double.parseDouble(payableAmount);
            if (payableValue <= 0.99) {
                payableAmount = "1";
            }
           
            if (!selectedGateway.isEmpty()) {
                Intent intent = new Intent(context, PaymentManager.class);
                intent.putExtra(PaymentExtras.upiPgTypeKey, selectedGateway);
                intent.putExtra(PaymentExtras.amountKey, payableAmount);
                // sourceScreen tells the payment manager which wallet, main or dmr, the payment
                // belongs to.
                intent.putExtra(PaymentExtras.typeKey, sourceScreen);
                ((Activity) context).startActivity(intent);

            } else {
                Toast.makeText(context, "Please Select gateway..", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Gathers the trimmed account and reference text plus the values of fields 1 to 10 and
     * passes them to proceedWithPayment in this fixed positional order. Note that getField10Value
     * is passed last, after getField9Value, not first; the order must match
     * proceedWithPayment's parameters.
     */
    public void submitBillPayment() {
        try {
            // referenceInput is the amount box through the alias in setupBillForm, so the second
            // argument is the amount the user confirmed.
            proceedWithPayment(
                    accountInput.getText().toString().trim(),
                    referenceInput.getText().toString().trim(),
                    billerId, getField1Value(), getField2Value(),
                    getField3Value(), getField4Value(), getField5Value(),
                    getField6Value(), getField7Value(), getField8Value(),
                    getField9Value(), getField10Value());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the picker dialog. loadFieldOneNames runs before the adapter is created so that
     * fieldOneNames is filled when the ArrayAdapter wraps it.
     */
    public void showFieldOneDialog(Context context) {
        try {
            // The picker layout holds a label, a list and a search box, looked up by id below.
            View layout = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldOneNames();

            // ifscSelectText is reassigned to this dialog's label on every open, so getBillerLabel
            // writes the picked value inside the latest dialog.
            ifscSelectText = layout.findViewById(ViewIds.ifsc_select);
            fieldOnePickerListView = layout.findViewById(ViewIds.banklist);
            fieldOneAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, fieldOneNames);

            searchField = layout.findViewById(ViewIds.search_field);
            searchField.setHint(fieldOneHint);
            // Each keystroke reloads the full name list for billerId and keeps the names that
            // contain the query, ignoring case; with Alpha, Beta and Gamma and the query TA, only
            // Beta stays. Because the reload comes first, every query filters the full list rather
            // than the previous result.
            searchField.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.length() == 0) {
                        runLoadFieldOneNames(BbpsBillsActivity.this);
                        getFieldOnePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldOneNames(BbpsBillsActivity.this)));
                    } else {
                        runLoadFieldOneNames(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(getFieldOneNames(BbpsBillsActivity.this).size());
                        for (int i3 = 0; i3 < getFieldOneNames(BbpsBillsActivity.this).size(); i3++) {
                            String name = (String) getFieldOneNames(BbpsBillsActivity.this).get(i3);
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(name);
                            }
                        }
                        // clear empties the freshly reloaded list before the filtered copy
                        // replaces it, so fieldOneNames always matches what the list view shows
                        // and tapped positions line up.
                        getFieldOneNames(BbpsBillsActivity.this).clear();
                        setFieldOneNames(BbpsBillsActivity.this, arrayList);
                        getFieldOnePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldOneNames(BbpsBillsActivity.this)));
                    }
                    // Notifies the stored field-one adapter even though a fresh adapter was just
                    // set on the list view.
                    getFieldOneAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                public void afterTextChanged(Editable editable) {
                }
            });

            // The first adapter shows every name for the biller until a search replaces it.
            fieldOnePickerListView.setAdapter(fieldOneAdapter);
            fieldOnePickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {

                        for (int i2 = 0; i2 < AppData.fieldOneContents.size(); i2++) {
                            // Position i indexes the field-one name list, so it must stay aligned
                            // with what the list currently displays, including after filtering.
                            if (AppData.fieldOneContents.get(i2).getName().equals(getFieldOneNames(BbpsBillsActivity.this).get(i))) {
                                // The match compares names over the whole of fieldOneContents, so
                                // the first entry with that name supplies the value, whatever its
                                // id. The pick fills the dropdown input that validateField1Input
                                // checks and the value getField1Value returns.
                                getField1DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldOneContents.get(i2).getName());
                                setFieldOneValue(BbpsBillsActivity.this, AppData.fieldOneContents.get(i2).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldOneContents.get(i2).getValue());
                                return;
                            }
                        }
                    }
                }
            });

            // Select and Cancel have empty handlers and simply close the dialog; the choice itself
            // is made by tapping a row.
            dialogBuilder = new AlertDialog.Builder(context).setView(layout)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            dialogBuilder.create().show();
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Receives image and PDF picks for the attachment fields. Codes 101 to 109 and 1010 are camera
     * images from openImagePicker for fields 1 to 10; 111 to 119 and 1110 are PDF picks from the
     * file buttons. Any result other than RESULT_OK returns before anything is read. Images are
     * shown in the preview and re-encoded from its bitmap as JPEG Base64; PDFs are read from the
     * URI path and encoded as they are. Each result goes into attachmentPath1 to attachmentPath10.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != RESULT_OK) {
            return;
        }
        // The URI of the picked image or document, used for the file name, the preview and the
        // encoding.
        Uri data = intent.getData();
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 101) {
            try {
                // Field 1 camera image: name shown on the label, image set into the preview, then
                // encoded.
                this.field1FileLabel.setText(getFileNameFromUri(data));
                this.field1FilePreview.setImageURI(data);
                // The bitmap is read back from the preview after setImageURI, so the stored Base64
                // is the decoded image recompressed at quality 80, not the original file bytes.
                this.attachmentPath1 = encodeBitmapToBase64(((BitmapDrawable) this.field1FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                try {
                    this.field1FileLabel.setText(getFileNameFromUri(data));
                    // getPath gives the path component of the URI, which encodeFileToBase64 opens
                    // as a local file; if it cannot be opened the stored content is an empty
                    // string.
                    this.attachmentPath1 = encodeFileToBase64(data.getPath());
                    // The file name is shown in a long toast to confirm which PDF was attached.
                    Toast.makeText(this, this.field1FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                Toast.makeText(this, getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 102) {
            try {
                // Slot 2 writes its file name into field2FileLabel and stores the encoded data in
                // attachmentPath2.
                this.field2FileLabel.setText(getFileNameFromUri(data));
                // Field 2 camera image goes through the same preview-then-encode steps as field 1.
                this.field2FilePreview.setImageURI(data);
                this.attachmentPath2 = encodeBitmapToBase64(((BitmapDrawable) this.field2FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 112) {
            try {
                this.field2FileLabel.setText(getFileNameFromUri(data));
                // Field 2 PDF, encoded from the URI path.
                this.attachmentPath2 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field2FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 103) {
            try {
                // Field 3 camera image, stored in attachmentPath3.
                this.field3FileLabel.setText(getFileNameFromUri(data));
                this.field3FilePreview.setImageURI(data);
                this.attachmentPath3 = encodeBitmapToBase64(((BitmapDrawable) this.field3FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 113) {
            try {
                this.field3FileLabel.setText(getFileNameFromUri(data));
                // Field 3 PDF, stored in attachmentPath3.
                this.attachmentPath3 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field3FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 104) {
            try {
                // Field 4 camera image, stored in attachmentPath4.
                this.field4FileLabel.setText(getFileNameFromUri(data));
                this.field4FilePreview.setImageURI(data);
                this.attachmentPath4 = encodeBitmapToBase64(((BitmapDrawable) this.field4FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 114) {
            try {
                this.field4FileLabel.setText(getFileNameFromUri(data));
                // Field 4 PDF, stored in attachmentPath4.
                this.attachmentPath4 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field4FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 105) {
            try {
                // Field 5 camera image, stored in attachmentPath5.
                this.field5FileLabel.setText(getFileNameFromUri(data));
                this.field5FilePreview.setImageURI(data);
                this.attachmentPath5 = encodeBitmapToBase64(((BitmapDrawable) this.field5FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 115) {
            try {
                this.field5FileLabel.setText(getFileNameFromUri(data));
                // Field 5 PDF, stored in attachmentPath5.
                this.attachmentPath5 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field5FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 106) {
            try {
                // Field 6 camera image, stored in attachmentPath6.
                this.field6FileLabel.setText(getFileNameFromUri(data));
                this.field6FilePreview.setImageURI(data);
                this.attachmentPath6 = encodeBitmapToBase64(((BitmapDrawable) this.field6FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 116) {
            try {
                this.field6FileLabel.setText(getFileNameFromUri(data));
                // Field 6 PDF, stored in attachmentPath6.
                this.attachmentPath6 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field6FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 107) {
            try {
                // Field 7 camera image, stored in attachmentPath7.
                this.field7FileLabel.setText(getFileNameFromUri(data));
                this.field7FilePreview.setImageURI(data);
                this.attachmentPath7 = encodeBitmapToBase64(((BitmapDrawable) this.field7FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 117) {
            try {
                this.field7FileLabel.setText(getFileNameFromUri(data));
                // Field 7 PDF, stored in attachmentPath7.
                this.attachmentPath7 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field7FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 108) {
            try {
                // Field 8 camera image, stored in attachmentPath8.
                this.field8FileLabel.setText(getFileNameFromUri(data));
                this.field8FilePreview.setImageURI(data);
                this.attachmentPath8 = encodeBitmapToBase64(((BitmapDrawable) this.field8FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 118) {
            try {
                this.field8FileLabel.setText(getFileNameFromUri(data));
                // Field 8 PDF, stored in attachmentPath8.
                this.attachmentPath8 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field8FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 109) {
            try {
                // Field 9 camera image, stored in attachmentPath9.
                this.field9FileLabel.setText(getFileNameFromUri(data));
                this.field9FilePreview.setImageURI(data);
                this.attachmentPath9 = encodeBitmapToBase64(((BitmapDrawable) this.field9FilePreview.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 119) {
            try {
                this.field9FileLabel.setText(getFileNameFromUri(data));
                // Field 9 PDF, stored in attachmentPath9.
                this.attachmentPath9 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field9FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        if (requestCode == 1010) {
            try {
                // Field 10 uses 1010 for its camera image, stored in attachmentPath10.
                this.field10FileLabel.setText(getFileNameFromUri(data));
                this.field10FilePreview.setImageURI(data);
                this.attachmentPath10 = encodeBitmapToBase64(((BitmapDrawable) this.field10FilePreview.getDrawable()).getBitmap());

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (requestCode == 1110) {
            try {
                // Field 10 uses 1110 for its PDF, stored in attachmentPath10.
                this.field10FileLabel.setText(getFileNameFromUri(data));
                this.attachmentPath10 = encodeFileToBase64(data.getPath());
                Toast.makeText(this, this.field10FileLabel.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
    public EditText rechargeAmount, field3Input;

    public LinearLayout dropdownContainer;
    /**
     * Toolbar title from the intent's title extra, also forwarded to the operator picker.
     */
    public String actionTitle = "Pay";
    public ListView fieldFiveListView;
    public TextView errorText2;
    public TextView headerText;
    public boolean secondGroupMandatory = false, secondGroupSearchActive = false, secondGroupTextboxActive = false;
    /**
     * Search box hints for the field-seven and field-nine pickers; both start empty.
     */
    public String fieldSevenHint = "";
    public String fieldNineHint = "";
    public String billStatus;

    /**
     * Routes every button on the form by view id: change operator, view bill, pay, and for each of
     * the ten fields its dropdown search, image button and PDF button. Each branch catches its own
     * failures, so one failing branch is logged there and does not reach the outer catch.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == com.fenmemex.R.id.change_op) {
                // Opens the operator picker with the current title and service type, sliding it in
                // with the custom animations.
                Intent intent = new Intent(context, OperatorsSelectActivity.class);
                intent.putExtra(ApiConfig.titleKey, actionTitle);
                intent.putExtra(ApiConfig.planTypeKey, serviceType);
                // The value "1" is passed under field1Key to OperatorsSelectActivity together
                // with the title and the plan type.
                intent.putExtra(ApiConfig.field1Key, "1");
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(com.fenmemex.R.anim.slide_right, com.fenmemex.R.anim.abc_anim);
            }
            else if (view.getId() == com.fenmemex.R.id.view_bill) {
                try {
                    // The validators run left to right and stop at the first failure, which has
                    // already shown its own message; the empty block means nothing is sent. Only
                    // when every check passes is the bill fetched.
                    if (!validateOperator() || !validateNumber() || !validateElectricityNumber() || !validateField1Input() || !validateField2Input() || !validateField3Input() || !validateField4Input() || !validateField5Input() || !validateField6Input() || !validateField7Input() || !validateField8Input() || !validateField9Input() || !validateField10Input() ){
                    }
                    else {
                        // The argument order must match the parameter order of fetchBillDetails.
                        // The account number comes first, then billerId, then the values of
                        // fields 1 to 9, and getField10Value comes last, after getField9Value.
                        fetchBillDetails(
                                accountInput.getText().toString().trim(),
                                billerId,
                                getField1Value(),
                                getField2Value(),
                                getField3Value(),
                                getField4Value(),
                                getField5Value(),
                                getField6Value(),
                                getField7Value(),
                                getField8Value(),
                                getField9Value(),
                                getField10Value()
                        );
                    }
                    // The keyboard is hidden after every view-bill tap, whether or not validation
                    // passed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }
            }
            else if (view.getId() == com.fenmemex.R.id.recharge) {
                try {
                    // Paying repeats every view-bill check and adds validateAmount last, so the
                    // amount is only checked once everything else is valid.
                    if (!validateOperator() || !validateNumber() || !validateElectricityNumber() || !validateField1Input() || !validateField2Input() || !validateField3Input() || !validateField4Input() || !validateField5Input() || !validateField6Input() || !validateField7Input() || !validateField8Input() || !validateField9Input() || !validateField10Input() || !validateAmount()){
                    }
                    else {if (appSession.getUserRole().equals("Member")) {
                        // Members pay according to the session's payment mode; every other role
                        // goes straight to the confirmation dialog at the end of this branch.
                        if (appSession.getPaymentMode().equals("gateway")) {
                            // The gateway modes need at least one of the two gateways enabled;
                            // otherwise a toast asks for one and nothing is paid.
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                // In pure gateway mode the whole amount goes through the gateway,
                                // parsed from the amount box text.
                                startGatewayPayment(Double.valueOf(rechargeAmount.getText().toString().trim()));
                            }
                        } else if (appSession.getPaymentMode().equals("walletandgatewayseparate")) {
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                // Separate wallet-and-gateway mode also sends the whole amount
                                // through the gateway from this button.
                                startGatewayPayment(Double.valueOf(rechargeAmount.getText().toString().trim()));
                            }
                        } else if (appSession.getPaymentMode().equals("walletandgatewaycombine")) {
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                // Only the part of the amount not covered by the wallet goes through the gateway
                                if (Double.parseDouble(appSession.getMainBalance()) < Double.parseDouble(rechargeAmount.getText().toString().trim())) {
                                    // With a main balance of 300 and an amount of 500, the
                                    // difference of 200 goes to the gateway. With a balance of 600
                                    // the else branch shows the confirmation dialog and submits
                                    // the full payment.
                                    Double remaining = Double.parseDouble(rechargeAmount.getText().toString().trim()) - Double.parseDouble(appSession.getMainBalance());
                                    startGatewayPayment(remaining);
                                } else {

                                    // The confirmation title has three lines: operator name,
                                    // account number, and the currency prefix followed by the
                                    // amount.
                                    PopupDialog.with(context)
                                            .setType(DialogType.STANDARD)
                                            .setTitle(operatorName + "\n" + accountInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + rechargeAmount.getText().toString().trim())
                                            .setMessage(getString(com.fenmemex.R.string.disclaimer_bills))
                                            .setIcon(logoImage.getDrawable())
                                            .setPositiveText(getResources().getString(com.fenmemex.R.string.pay))
                                            .setNegativeText(getResources().getString(com.fenmemex.R.string.negative))
                                            .setCancelable(false)
                                            .show(new PopupDialogListener() {
                                                @Override
                                                public void onNegativeClicked(Dialog dialog) {
                                                    super.onNegativeClicked(dialog);
                                                    // Declining clears the amount; both calls reach the
                                                    // same EditText through the aliases, and the watcher
                                                    // resets the pay button label.
                                                    getAmountEdit(BbpsBillsActivity.this).setText("");
                                                    getAmountField(BbpsBillsActivity.this).setText("");
                                                }

                                                @Override
                                                public void onPositiveClicked(Dialog dialog) {
                                                    super.onPositiveClicked(dialog);
                                                    // Confirming submits with the current form values
                                                    // through submitBillPayment.
                                                    submitBillPayment();
                                                }
                                            });
                                }
                            }
                        } else {

                            // Any other payment mode pays from the wallet after the same
                            // confirmation dialog.
                            PopupDialog.with(context)
                                    .setType(DialogType.STANDARD)
                                    .setTitle(operatorName + "\n" + accountInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + rechargeAmount.getText().toString().trim())
                                    .setMessage(getString(com.fenmemex.R.string.disclaimer_bills))
                                    .setIcon(logoImage.getDrawable())
                                    .setPositiveText(getResources().getString(com.fenmemex.R.string.pay))
                                    .setNegativeText(getResources().getString(com.fenmemex.R.string.negative))
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            super.onNegativeClicked(dialog);
                                            getAmountEdit(BbpsBillsActivity.this).setText("");
                                            getAmountField(BbpsBillsActivity.this).setText("");
                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            super.onPositiveClicked(dialog);
                                            submitBillPayment();
                                        }
                                    });
                        }
                    } else {

                        // Non-member roles always get the confirmation dialog, whatever the
                        // payment mode.
                        PopupDialog.with(this)
                                .setType(DialogType.STANDARD)
                                .setTitle(operatorName + "\n" + accountInput.getText().toString().trim() + "\n" + ApiConfig.rupeeSymbolPrefix + rechargeAmount.getText().toString().trim())
                                .setMessage(getString(com.fenmemex.R.string.disclaimer_bills))
                                .setIcon(logoImage.getDrawable())
                                .setPositiveText(getResources().getString(com.fenmemex.R.string.pay))
                                .setNegativeText(getResources().getString(com.fenmemex.R.string.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                        getAmountEdit(BbpsBillsActivity.this).setText("");
                                        getAmountField(BbpsBillsActivity.this).setText("");
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        submitBillPayment();
                                    }
                                });
                    }}



                    // The keyboard is hidden after every pay tap, passed or not.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().log(logTag + "  rechclk()");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }else if (view.getId() == com.fenmemex.R.id.showfield1_dropdown_search) {
                try{
                    // The picker opens only when the field-one source list has entries; otherwise
                    // the tap does nothing.
                    if(com.fenmemex.utils.AppData.fieldOneContents != null && com.fenmemex.utils.AppData.fieldOneContents.size() > 0)
                    {
                        showFieldOneDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield1_file_search) {
                try{
                    // Asks any app that can supply a PDF; the answer comes back to
                    // onActivityResult under 111, field 1's PDF code.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    startActivityForResult(intent, 111);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield1_image_search) {
                try{
                    // Camera image for field 1, returned under code 101.
                    openImagePicker(101 );
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_dropdown_search) {
                try{
                    // Field 2's picker opens only when AppData.fieldTwoContents has entries.
                    if(com.fenmemex.utils.AppData.fieldTwoContents != null && com.fenmemex.utils.AppData.fieldTwoContents.size() > 0)
                    {
                        showFieldTwoDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_image_search) {
                try{
                    // Camera image for field 2, returned under code 102.
                    openImagePicker(102);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 2, returned under code 112.
                    startActivityForResult(intent, 112);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield3_dropdown_search) {
                try{
                    // Field 3's picker opens only when AppData.fieldThreeContents has entries.
                    if(com.fenmemex.utils.AppData.fieldThreeContents != null && com.fenmemex.utils.AppData.fieldThreeContents.size() > 0)
                    {
                        showFieldThreeDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield3_image_search) {
                try{
                    // Camera image for field 3, code 103.
                    openImagePicker(103);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield3_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 3, code 113.
                    startActivityForResult(intent, 113);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield4_dropdown_search) {
                try{
                    // Field 4's picker opens only when AppData.fieldFourContents has entries.
                    if(com.fenmemex.utils.AppData.fieldFourContents != null && com.fenmemex.utils.AppData.fieldFourContents.size() > 0)
                    {
                        showFieldFourDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield4_image_search) {
                try{
                    // Camera image for field 4, code 104.
                    openImagePicker(104);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield4_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 4, code 114.
                    startActivityForResult(intent, 114);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield5_dropdown_search) {
                try{
                    // Field 5's picker opens only when AppData.fieldFiveContents has entries.
                    if(com.fenmemex.utils.AppData.fieldFiveContents != null && com.fenmemex.utils.AppData.fieldFiveContents.size() > 0)
                    {
                        showFieldFiveDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield5_image_search) {
                try{
                    // Camera image for field 5, code 105.
                    openImagePicker(105);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield5_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 5, code 115.
                    startActivityForResult(intent, 115);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield6_dropdown_search) {
                try{
                    // Field 6's picker opens only when AppData.fieldSixContents has entries.
                    if(com.fenmemex.utils.AppData.fieldSixContents != null && com.fenmemex.utils.AppData.fieldSixContents.size() > 0)
                    {
                        showFieldSixDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield6_image_search) {
                try{
                    // Camera image for field 6, code 106.
                    openImagePicker(106);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield6_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 6, code 116.
                    startActivityForResult(intent, 116);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield7_dropdown_search) {
                try{
                    // Field 7's picker opens only when AppData.fieldSevenContents has entries.
                    if(com.fenmemex.utils.AppData.fieldSevenContents != null && com.fenmemex.utils.AppData.fieldSevenContents.size() > 0)
                    {
                        showFieldSevenDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield7_image_search) {
                try{
                    // Camera image for field 7, code 107.
                    openImagePicker(107);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield7_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 7, code 117.
                    startActivityForResult(intent, 117);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield8_dropdown_search) {
                try{
                    // Field 8's picker checks AppData.fieldEightList, the list its loader reads.
                    if(com.fenmemex.utils.AppData.fieldEightList != null && com.fenmemex.utils.AppData.fieldEightList.size() > 0)
                    {
                        showFieldEightDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield8_image_search) {
                try{
                    // Camera image for field 8, code 108.
                    openImagePicker(108);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield8_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 8, code 118.
                    startActivityForResult(intent, 118);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield9_dropdown_search) {
                try{
                    // Field 9's picker checks AppData.fieldNineList, the list its loader reads.
                    if(com.fenmemex.utils.AppData.fieldNineList != null && com.fenmemex.utils.AppData.fieldNineList.size() > 0)
                    {
                        showFieldNineDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield9_image_search) {
                try{
                    // Camera image for field 9, code 109.
                    openImagePicker(109);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield9_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 9, code 119.
                    startActivityForResult(intent, 119);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }

            }else if (view.getId() == com.fenmemex.R.id.showfield10_dropdown_search) {
                try{
                    // Field 10's picker opens only when AppData.fieldTenContents has entries.
                    if(com.fenmemex.utils.AppData.fieldTenContents != null && com.fenmemex.utils.AppData.fieldTenContents.size() > 0)
                    {
                        showFieldTenDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield10_image_search) {
                try{
                    // Camera image for field 10, code 1010.
                    openImagePicker(1010);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield10_file_search) {
                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF for field 10, code 1110.
                    startActivityForResult(intent, 1110);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }

            }


        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(logTag + "  onClk");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    public ActionListener2 selectListener = null;
    public PinTransactionHandler secureListener = null;
    public ListView fieldTenPickerListView, fieldThreePickerListView;
    /**
     * Adapters the field-ten and field-three pickers build on open; the search watchers call
     * notifyDataSetChanged on them after setting a fresh adapter on the list.
     */
    public ArrayAdapter fieldTenAdapter, fieldThreeAdapter;
    public ArrayList fieldTenNames, operatorList;
    public String fieldTenHint = "";
    public EditText mobileInput;
    public TextView operatorNameText, field2Error, field5Label;
    public LinearLayout detailsLayout, field4Layout, field5Layout, field6Layout;
    public ImageView operatorLogo;
    public String billerCode;
    public String field2FilePath = null, field3FilePath = null, field4FilePath = null, field5FilePath = null;
    public boolean field6MultilineActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_dyanmicbills);
        try {
            // A temporary session object styles the window; the session kept in appSession is
            // created a few lines later.
            new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
            context = this;
            // Both request listeners point at this activity, so bill and payment replies come back
            // to its onResult methods.
            apiErrorListener = this;
            apiResponseListener = this;
            selectListener = this;
            // Static hooks on ApiConfig and PaymentExtras now reference this instance, which is
            // how the gateway and PIN screens reach onPaymentResult and the other callbacks.
            ApiConfig.tertiaryListener = this;
            paymentCallback = this;
            PaymentExtras.callback = this;
            secureListener = this;
            ApiConfig.secureHelper = this;

            // fetch bundle data
            Bundle bundle = getIntent().getExtras();
            // Bundle.get returns null for a missing key, so a launch without, for example, the
            // title extra leaves actionTitle null.
            if (bundle != null) {
                serviceType = (String) bundle.get(ApiConfig.planTypeKey);
                billerId = (String) bundle.get(ApiConfig.opCodeKey);
                operatorIconUrl = (String) bundle.get(ApiConfig.opIconKey);
                operatorName = (String) bundle.get(ApiConfig.opNameKey);
                actionTitle = (String) bundle.get(ApiConfig.titleKey);

            }

            // Created after the extras are read and before setupBillForm, which needs it for
            // balances and the consumer number switch.
            appSession = new AppSession(context);

            // assign toolbar
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            toolbar.setTitle(actionTitle);
            toolbar.setNavigationIcon(DrawableRes.ic_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toolbar arrow closes this screen.
                    finish();
                }
            });



            // fetch marquee
            headerText = findViewById(ViewIds.marqueetext);
            // The marquee is shown only when its text is longer than one character; it is parsed
            // as HTML, kept on one line and selected so it scrolls.
            if (appSession.getMarqueeText().length() > 1) {
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
                headerText.setSingleLine(true);
                headerText.setSelected(true);
            } else {
                headerText.setVisibility(View.GONE);
            }

           // load billerdetail
            setupBillForm();

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * Shows a searchable picker for the field ten list. Tapping a row fills field 10's dropdown,
     * stores the row's value and shows it in the biller label.
     */
    public void showFieldTenDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Must run before the adapter is built, because the adapter takes fieldTenNames as its
            // data.
            loadFieldTenNames(); // Load field ten names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            fieldTenPickerListView = promptUserView.findViewById(ViewIds.banklist);
            // The adapter wraps the list loaded just above, so that list must be filled first.
            fieldTenAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldTenNames);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            searchField.setHint(fieldTenHint);
            // Search works as in showFieldOneDialog: each keystroke reloads the full field-ten
            // list for the biller, then keeps names containing the query, ignoring case.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        runLoadFieldTenNames(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getFieldTenPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTenNames(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        runLoadFieldTenNames(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFieldTenNames(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFieldTenNames(BbpsBillsActivity.this).size(); a++) {
                            String name = (String) getFieldTenNames(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(name);
                            }
                        }

                        //Clear the previous data
                        getFieldTenNames(BbpsBillsActivity.this).clear();
                        // The filtered copy replaces fieldTenNames, so the tapped position below
                        // indexes exactly what the list view shows.
                        setFieldTenNames(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getFieldTenPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTenNames(BbpsBillsActivity.this)));

                    }
                    //Notify the adapter for changes
                    getFieldTenAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            fieldTenPickerListView.setAdapter(fieldTenAdapter);
            fieldTenPickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppData.fieldTenContents != null && AppData.fieldTenContents.size() > 0) {
                        int results = AppData.fieldTenContents.size();
                        for (int i = 0; i < results; i++) {
                            // The first entry with an equal name supplies the value; the pick
                            // fills field 10's dropdown input and fieldTenValue, which
                            // getField10Value returns.
                            if (AppData.fieldTenContents.get(i).getName()
                                    .equals(getFieldTenNames(BbpsBillsActivity.this).get(position))) {
                                getField10DropdownInput(BbpsBillsActivity.this)
                                        .setText(AppData.fieldTenContents.get(i).getName());
                                setFieldTenValue(BbpsBillsActivity.this, AppData.fieldTenContents.get(i).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(AppData.fieldTenContents.get(i).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            // The dialog buttons only close it; a choice is made by tapping a row.
            dialogBuilder = new AlertDialog.Builder(context).setView(promptUserView)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }



    /**
     * Same picker as above for the field two list. A tapped row fills field 2's dropdown and sets
     * fieldTwoValue.
     */
    public void showFieldTwoDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Fills fieldTwoNames before it is handed to the adapter below.
            loadFieldTwoOptions(); // Load field two names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            fieldTwoPickerListView = promptUserView.findViewById(ViewIds.banklist);
            // The picker adapter wraps fieldTwoNames as loaded just above.
            fieldTwoPickerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldTwoNames);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            searchField.setHint(fieldTwoHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        runLoadFieldTwoOptions(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getFieldTwoPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTwoNames(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        runLoadFieldTwoOptions(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFieldTwoNames(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFieldTwoNames(BbpsBillsActivity.this).size(); a++) {
                            String name = (String) getFieldTwoNames(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(name);
                            }
                        }

                        //Clear the previous data
                        getFieldTwoNames(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldTwoNames, keeping tapped positions
                        // aligned with the displayed rows.
                        setFieldTwoNames(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getFieldTwoPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTwoNames(BbpsBillsActivity.this)));
                    }
                    //Notify the adapter for changes
                    getFieldTwoPickerAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            fieldTwoPickerListView.setAdapter(fieldTwoPickerAdapter);
            fieldTwoPickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
                        int results = AppData.fieldTwoContents.size();
                        for (int i = 0; i < results; i++) {
                            // Names are compared across all of fieldTwoContents; the first equal
                            // one supplies fieldTwoValue and the label text.
                            if (AppData.fieldTwoContents.get(i).getName()
                                    .equals(getFieldTwoNames(BbpsBillsActivity.this).get(position))) {
                                getField2DropdownInput(BbpsBillsActivity.this)
                                        .setText(AppData.fieldTwoContents.get(i).getName());
                                setFieldTwoValue(BbpsBillsActivity.this, AppData.fieldTwoContents.get(i).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(AppData.fieldTwoContents.get(i).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            dialogBuilder = new AlertDialog.Builder(context).setView(promptUserView)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }



    /**
     * Same picker for the field three list. A tapped row fills field 3's dropdown and sets
     * fieldThreeValue.
     */
    public void showFieldThreeDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Rebuilds fieldThreeNames for the current biller before the adapter below wraps it.
            loadFieldThreeOptions(); // Load field three names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            fieldThreePickerListView = promptUserView.findViewById(ViewIds.banklist);
            fieldThreeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldThreeNames);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            // The search hint comes from field3Label, which starts empty.
            searchField.setHint(field3Label);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        runLoadFieldThreeOptions(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getFieldThreePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldThreeNames(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        runLoadFieldThreeOptions(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFieldThreeNames(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFieldThreeNames(BbpsBillsActivity.this).size(); a++) {
                            String name = (String) getFieldThreeNames(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(name);
                            }
                        }

                        //Clear the previous data
                        getFieldThreeNames(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldThreeNames, so positions match the rows
                        // on screen.
                        setFieldThreeNames(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getFieldThreePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldThreeNames(BbpsBillsActivity.this)));

                    }
                    //Notify the adapter for changes
                    getFieldThreeAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            fieldThreePickerListView.setAdapter(fieldThreeAdapter);
            fieldThreePickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (AppData.fieldThreeContents != null && AppData.fieldThreeContents.size() > 0) {
                        int results = AppData.fieldThreeContents.size();
                        for (int i = 0; i < results; i++) {
                            // The first entry with an equal name fills field 3's dropdown input
                            // and fieldThreeValue, which getField3Value returns.
                            if (AppData.fieldThreeContents.get(i).getName()
                                    .equals(getFieldThreeNames(BbpsBillsActivity.this).get(position))) {
                                getField3DropdownInput(BbpsBillsActivity.this)
                                        .setText(AppData.fieldThreeContents.get(i).getName());
                                setFieldThreeValue(BbpsBillsActivity.this, AppData.fieldThreeContents.get(i).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(AppData.fieldThreeContents.get(i).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            dialogBuilder = new AlertDialog.Builder(context).setView(promptUserView)
                    .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }
    public LinearLayout customerLayout;
    public String fieldSixValue;
    public LinearLayout fieldFourLayout;
    public EditText fieldOneInput;
    public ArrayList fieldFourOptions;
    public ArrayAdapter fieldFourAdapter;
    public EditText secondaryInput;
    public LinearLayout fieldFiveLayout;
    public LinearLayout fieldSixLayout;
    public LinearLayout receiptLayout;
    public EditText secondFieldInput;
    public TextView billerLabel;
    public LinearLayout amountLayout;
    public TextView rechargeLabel;
    public ListView peerTwoListView;
    public ArrayAdapter peerTwoAdapter;
    public boolean fieldThreeActive = false;
    /**
     * Value of the picked field-3 dropdown entry; null until a pick.
     */
    public String fieldThreeValue = null;
    public String field4Label = "";
    public String attachmentPath6Value = null;

    /*
     *
     * This method is used for single dropdown list setup
     *
     * */
    public void showFieldFourDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            // Rebuilds fieldFourItems for the current biller before the adapter below wraps it.
            loadFieldFourOptions();
            ifscSelectText = dialogView.findViewById(ViewIds.ifsc_select);
            fieldFourListView = dialogView.findViewById(ViewIds.banklist);
            fieldFourAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldFourItems);
            searchField = dialogView.findViewById(ViewIds.search_field);
            // The search hint comes from field4Label, which starts empty.
            searchField.setHint(field4Label);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty query reloads the full list; any other query reloads and then keeps
                    // names containing it, ignoring case.
                    if (s.length() == 0) {
                        runLoadFieldFourOptions(BbpsBillsActivity.this);
                        getFieldFourListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFourItems(BbpsBillsActivity.this)));
                    } else {
                        runLoadFieldFourOptions(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getFieldFourItems(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getFieldFourItems(BbpsBillsActivity.this).size(); i++) {
                            String name = (String) getFieldFourItems(BbpsBillsActivity.this).get(i);
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(name);
                            }
                        }


                        getFieldFourItems(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldFourItems, so the tapped index below
                        // matches the displayed rows.
                        setFieldFourItems(BbpsBillsActivity.this, temp);
                        getFieldFourListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFourItems(BbpsBillsActivity.this)));
                    }
                    getFieldFourAdapter(BbpsBillsActivity.this).notifyDataSetChanged();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            fieldFourListView.setAdapter(fieldFourAdapter);
            fieldFourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    List list = AppData.fieldFourContents;
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < AppData.fieldFourContents.size(); j++) {
                            // The first entry in fieldFourContents with an equal name supplies the
                            // value stored in fieldFourValue and shown on the dialog label.
                            if (AppData.fieldFourContents.get(j).getName().equals(getFieldFourItems(BbpsBillsActivity.this).get(i))) {
                                getField4DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldFourContents.get(j).getName());
                                setFieldFourValue(BbpsBillsActivity.this, AppData.fieldFourContents.get(j).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldFourContents.get(j).getValue());

                                break;
                            }
                        }
                    }
                }
            });

            dialogBuilder = new AlertDialog.Builder(context).setView(
                    dialogView).setPositiveButton("Select",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });


            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Searchable picker for field 5, built like the others: loadFieldFiveOptions fills
     * fieldFiveNames, each keystroke filters a fresh reload, and a tapped row writes the entry's
     * name into field 5's dropdown input and its value into fieldFiveValue and the dialog label.
     * Its search hint is billNumber.
     */
    public void showFieldFiveDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldFiveOptions();
            ifscSelectText = dialogView.findViewById(ViewIds.ifsc_select);
            fieldFiveListView = dialogView.findViewById(ViewIds.banklist);
            fieldFiveAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldFiveNames);
            searchField = dialogView.findViewById(ViewIds.search_field);
            searchField.setHint(billNumber);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        runLoadFieldFiveOptions(BbpsBillsActivity.this);
                        getFieldFiveListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFiveNames(BbpsBillsActivity.this)));
                    } else {
                        runLoadFieldFiveOptions(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getFieldFiveNames(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getFieldFiveNames(BbpsBillsActivity.this).size(); i++) {
                            String name = (String) getFieldFiveNames(BbpsBillsActivity.this).get(i);
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(name);
                            }
                        }


                        getFieldFiveNames(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldFiveNames, keeping positions aligned with
                        // the rows.
                        setFieldFiveNames(BbpsBillsActivity.this, temp);
                        getFieldFiveListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFiveNames(BbpsBillsActivity.this)));
                    }
                    getFieldFiveAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            fieldFiveListView.setAdapter(fieldFiveAdapter);
            fieldFiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    List list = AppData.fieldFiveContents;
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < AppData.fieldFiveContents.size(); j++) {
                            // First entry with an equal name in fieldFiveContents supplies the
                            // value.
                            if (AppData.fieldFiveContents.get(j).getName().equals(getFieldFiveNames(BbpsBillsActivity.this).get(i))) {
                                getField5DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldFiveContents.get(j).getName());
                                setFieldFiveValue(BbpsBillsActivity.this, AppData.fieldFiveContents.get(j).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldFiveContents.get(j).getValue());

                                break;
                            }
                        }
                    }
                }
            });

            dialogBuilder = new AlertDialog.Builder(context).setView(
                    dialogView).setPositiveButton("Select",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });


            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResult(String result, String message, RechargeBean rechargeBean) {
        try {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            // A RECHARGE result without a bean falls through to the final branch and is shown with
            // RECHARGE as the title.
            if (result.equals("RECHARGE") && rechargeBean != null) {
                if (rechargeBean.getStatus().equals("SUCCESS")) {

                    PopupDialog.with(BbpsBillsActivity.this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });

                } else if (rechargeBean.getStatus().equals("PENDING")) {
                    PopupDialog.with(BbpsBillsActivity.this)
                            .setType(DialogType.SUCCESS)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else if (rechargeBean.getStatus().equals("FAILED")) {
                    PopupDialog.with(BbpsBillsActivity.this)
                            .setType(DialogType.FAILED)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else {
                    PopupDialog.with(BbpsBillsActivity.this)
                            .setType(DialogType.ALERT)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                }

                accountInput.setText("");

                // secondaryInput is the amount box through the alias in setupBillForm.
                secondaryInput.setText("");
                // The rebuild clears every extra field and hides the fetched-bill block for the
                // next payment.
                setupBillForm();
            } else if (result.equals("ERROR")) {
                PopupDialog.with(BbpsBillsActivity.this)
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else {
                PopupDialog.with(BbpsBillsActivity.this)
                        .setType(DialogType.ALERT)
                        .setTitle(result)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  oR");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Picker for field 6, built like the others around fieldSixNames and fieldSixContents. A pick
     * goes through setFieldSixValue, which stores the value in billNumber, the member
     * getField6Value reads for the dropdown type.
     */
    public void showFieldSixDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldSixOptions();
            ifscSelectText = dialogView.findViewById(ViewIds.ifsc_select);
            fieldSixListView = dialogView.findViewById(ViewIds.banklist);
            fieldSixAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldSixNames);
            searchField = dialogView.findViewById(ViewIds.search_field);
            // The search hint comes from fieldSixHint, which starts empty.
            searchField.setHint(fieldSixHint);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        runLoadFieldSixOptions(BbpsBillsActivity.this);
                        getFieldSixListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldSixNames(BbpsBillsActivity.this)));
                    } else {
                        runLoadFieldSixOptions(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getFieldSixNames(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getFieldSixNames(BbpsBillsActivity.this).size(); i++) {
                            String name = (String) getFieldSixNames(BbpsBillsActivity.this).get(i);
                            if (name.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(name);
                            }
                        }


                        getFieldSixNames(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldSixNames so positions line up with what
                        // is displayed.
                        setFieldSixNames(BbpsBillsActivity.this, temp);
                        getFieldSixListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldSixNames(BbpsBillsActivity.this)));
                    }
                    getFieldSixAdapter(BbpsBillsActivity.this).notifyDataSetChanged();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            fieldSixListView.setAdapter(fieldSixAdapter);
            fieldSixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    List list = AppData.fieldSixContents;
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < AppData.fieldSixContents.size(); j++) {
                            // The first entry with an equal name supplies the value written to
                            // billNumber and the label.
                            if (AppData.fieldSixContents.get(j).getName().equals(getFieldSixNames(BbpsBillsActivity.this).get(i))) {
                                getField6DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldSixContents.get(j).getName());
                                setFieldSixValue(BbpsBillsActivity.this, AppData.fieldSixContents.get(j).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldSixContents.get(j).getValue());

                                break;
                            }
                        }
                    }
                }
            });

            dialogBuilder = new AlertDialog.Builder(context).setView(dialogView).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });


            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    public EditText inputField;
    public ListView fieldEightPickerListView;
    /**
     * Adapter of the field-eight picker, created on each open and notified by its search watcher.
     */
    public ArrayAdapter fieldEightAdapter;
    public LinearLayout bottomLayout;
    public ListView operatorListView;
    public LinearLayout detailsContainer;
    public TextView errorText;
    public LinearLayout emailLayout;
    public TextView balanceLabel;
    public ListView fieldSevenPickerListView;
    public ArrayAdapter fieldSevenAdapter;
    public ArrayAdapter fieldNineAdapter;
    public LinearLayout fileLayout;
    public String fixedOptionValue;
    public LinearLayout multilineLayout;
    public EditText balanceInput;
    public TextView emailError;
    public TextView ifscText;
    public LinearLayout textboxLayout;
    public String fieldEightHint = "";

    /**
     * Picker for field 7, built like the others around fieldSevenNames and
     * AppData.fieldSevenContents; a tapped row fills field 7's dropdown input and fieldSevenValue,
     * which getField7Value returns.
     */
    public void showFieldSevenDialog(Context context) {
        try {
            View listView = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldSevenNames();
            ifscSelectText = listView.findViewById(ViewIds.ifsc_select);
            fieldSevenPickerListView = listView.findViewById(ViewIds.banklist);
            fieldSevenAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldSevenNames);
            EditText editText = listView.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(fieldSevenHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if (charSequence.length() == 0) {
                        // An empty query reloads the full list for the biller and shows it in a
                        // fresh adapter.
                        BbpsBillsActivity.runLoadFieldSevenNames(BbpsBillsActivity.this);
                        BbpsBillsActivity.getFieldSevenPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this)));
                    } else {
                        BbpsBillsActivity.runLoadFieldSevenNames(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this).size(); i4++) {
                            String name = (String) BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this).get(i4);
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(name);
                            }
                        }
                        BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this).clear();
                        // The filtered copy becomes fieldSevenNames, so tapped positions index the
                        // displayed rows.
                        BbpsBillsActivity.setFieldSevenNames(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getFieldSevenPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this)));
                    }
                    BbpsBillsActivity.getFieldSevenAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            fieldSevenPickerListView.setAdapter(fieldSevenAdapter);
            fieldSevenPickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    List list = AppData.fieldSevenContents;
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldSevenContents.size(); i2++) {
                            // The first entry with an equal name supplies the value; the return
                            // stops the scan after that match.
                            if (AppData.fieldSevenContents.get(i2).getName().equals(BbpsBillsActivity.getFieldSevenNames(BbpsBillsActivity.this).get(i))) {
                                BbpsBillsActivity.getField7DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldSevenContents.get(i2).getName());
                                BbpsBillsActivity.setFieldSevenValue(BbpsBillsActivity.this,AppData.fieldSevenContents.get(i2).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldSevenContents.get(i2).getValue());
                                return;
                            }
                        }
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(context).setView(listView).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onTransactionComplete(AppSession session, String code, String message, Map map) {
        try {
            setupBillForm();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Validates the watched input field as its text changes.
    public class FieldTextWatcher implements TextWatcher {
        /**
         * The view this watcher was built for; onTextChanged compares its id to decide which check
         * to run.
         */
        public View watchedView;

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        public FieldTextWatcher(View view) {
            this.watchedView = view;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            // mnlabel is the account box, mnno the consumer number box and input_amount the amount
            // box; text changes in any other view are ignored.
            if (this.watchedView.getId() == ViewIds.mnlabel) {
                try {
                    // A non-empty account is checked against the length range; clearing it hides
                    // the error instead of showing one.
                    if (!getAccountInput(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                        runValidateNumber(BbpsBillsActivity.this);
                    } else {
                        getAmountLabel(BbpsBillsActivity.this).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(getLogTag() + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (this.watchedView.getId() == ViewIds.mnno) {
                try {
                    // A non-empty consumer number runs the Electricity check; an empty one only
                    // hides its error.
                    if (!getConsumerNumberInput(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                        runValidateElectricityNumber(BbpsBillsActivity.this);
                    } else {
                        getConsumerNumberError(BbpsBillsActivity.this).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(getLogTag() + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (this.watchedView.getId() == ViewIds.input_amount) {
                // A non-empty amount is validated against the operator's range before the button
                // label is updated.
                if (!getAmountField(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                    runValidateAmount(BbpsBillsActivity.this);
                    // A lone 0 is wiped. That setText runs this watcher again with empty text,
                    // which hides the error and resets the label, and the return keeps this call
                    // from overwriting that label.
                    if (getAmountField(BbpsBillsActivity.this).getText().toString().trim().equals("0")) {
                        getAmountField(BbpsBillsActivity.this).setText("");
                        return;
                    }
                    // The pay button shows the amount; typing 250 makes it read the rech_pay text,
                    // two spaces, ApiConfig.rupeeSymbolPrefix and 250.
                    getPayButton(BbpsBillsActivity.this).setText(getString(StringResourceIds.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + getAmountField(BbpsBillsActivity.this).getText().toString().trim());
                    return;
                }
                // With the box empty the error is hidden and the button goes back to the plain
                // rech_pay text.
                getAmountError(BbpsBillsActivity.this).setVisibility(View.GONE);
                getPayButton(BbpsBillsActivity.this).setText(getString(StringResourceIds.rech_pay));
            }
        }
    }

    /**
     * This dialog follows the same pattern as showFieldSevenDialog, using fieldEightNames and
     * fieldEightList. A pick writes the name into one input and the value into the stored field
     * and the biller label.
     */
    public void showFieldEightDialog(Context context) {
        try {
            View viewInflated = View.inflate(context, LayoutRes.abc_unit, null);
            // Rebuilds fieldEightNames for the current biller before the adapter below wraps it.
            loadFieldEightNames();
            ifscSelectText = viewInflated.findViewById(ViewIds.ifsc_select);
            fieldEightPickerListView = viewInflated.findViewById(ViewIds.banklist);
            // The adapter starts with the full list of names for the biller.
            fieldEightAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldEightNames);
            EditText editText = viewInflated.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(fieldEightHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Clearing the query rebinds to the current fieldEightNames, which earlier
                    // filtering may already have shrunk.
                    if (charSequence.length() == 0) {
                        BbpsBillsActivity.runLoadFieldEightNames(BbpsBillsActivity.this);
                        BbpsBillsActivity.getFieldEightPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this)));
                    } else {
                        BbpsBillsActivity.runLoadFieldEightNames(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this).size(); i4++) {
                            String name = BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this).get(i4);
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(name);
                            }
                        }
                        // The filtered copy replaces fieldEightNames, so each new query narrows the
                        // previous result.
                        BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this).clear();
                        BbpsBillsActivity.setFieldEightNames(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getFieldEightPickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this)));
                    }
                    BbpsBillsActivity.getFieldEightAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            fieldEightPickerListView.setAdapter(fieldEightAdapter);
            fieldEightPickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    List list = AppData.fieldEightList;
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldEightList.size(); i2++) {
                            // The tapped position indexes the current fieldEightNames, and the match
                            // against fieldEightList is by exact name, first match only.
                            if (AppData.fieldEightList.get(i2).getName().equals(BbpsBillsActivity.getFieldEightNames(BbpsBillsActivity.this).get(i))) {
                                // The pick writes the entry's name into field 8's dropdown input,
                                // which validateField8Input checks, and its value into
                                // fieldEightValue, which getField8Value returns.
                                BbpsBillsActivity.getField8DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldEightList.get(i2).getName());
                                BbpsBillsActivity.setFieldEightValue(BbpsBillsActivity.this,AppData.fieldEightList.get(i2).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldEightList.get(i2).getValue());
                                return;
                            }
                        }
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(context).setView(viewInflated).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This dialog follows the same pattern, using fieldNineNames and fieldNineList. The value of the
     * chosen entry becomes fieldNineValue and is also shown on the biller label.
     */
    public void showFieldNineDialog(Context context) {
        try {
            View viewInflated = View.inflate(context, LayoutRes.abc_unit, null);
            // Rebuilds fieldNineNames for the current biller before the adapter below wraps it.
            loadFieldNineNames();
            ifscSelectText = viewInflated.findViewById(ViewIds.ifsc_select);
            fieldNinePickerListView = viewInflated.findViewById(ViewIds.banklist);
            fieldNineAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, fieldNineNames);
            EditText editText = viewInflated.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(fieldNineHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // An empty query reloads and shows the full list for the biller.
                    if (charSequence.length() == 0) {
                        BbpsBillsActivity.runLoadFieldNineNames(BbpsBillsActivity.this);
                        BbpsBillsActivity.getFieldNinePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this)));
                    } else {
                        BbpsBillsActivity.runLoadFieldNineNames(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this).size(); i4++) {
                            String name = BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this).get(i4);
                            if (name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(name);
                            }
                        }
                        // The filtered copy replaces fieldNineNames, so a later search only sees the
                        // names this one kept.
                        BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this).clear();
                        BbpsBillsActivity.setFieldNineNames(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getFieldNinePickerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this)));
                    }
                    BbpsBillsActivity.getFieldNineAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            fieldNinePickerListView.setAdapter(fieldNineAdapter);
            fieldNinePickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    List list = AppData.fieldNineList;
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldNineList.size(); i2++) {
                            // The first entry in fieldNineList with an equal name supplies the
                            // value; the return ends the scan.
                            if (AppData.fieldNineList.get(i2).getName().equals(BbpsBillsActivity.getFieldNineNames(BbpsBillsActivity.this).get(i))) {
                                // The name goes into field 9's dropdown input, which
                                // validateField9Input checks for non-empty text.
                                BbpsBillsActivity.getField9DropdownInput(BbpsBillsActivity.this).setText(AppData.fieldNineList.get(i2).getName());
                                BbpsBillsActivity.setFieldNineValue(BbpsBillsActivity.this,AppData.fieldNineList.get(i2).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(AppData.fieldNineList.get(i2).getValue());
                                return;
                            }
                        }
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(context).setView(viewInflated).setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds fieldOneNames from scratch with the names of entries whose id equals billerId, keeping
     * their order in AppData. A null or empty source leaves an empty list, not null.
     */
    public final void loadFieldOneNames() {
        // A new list is created on each call, so adapters built earlier keep their old list
        // object.
        fieldOneNames = new ArrayList();
        List list = AppData.fieldOneContents;
        int i = 0;
        if (list != null && list.size() > 0) {
            int i2 = 0;
            while (i < AppData.fieldOneContents.size()) {
                if (AppData.fieldOneContents.get(i).getId().equals(billerId)) {
                    // i2 counts matches, so each matching name is appended and source order is
                    // kept.
                    fieldOneNames.add(i2, AppData.fieldOneContents.get(i).getName());
                    i2++;
                }
                i++;
            }
        }
    }

    /**
     * Works the same way for AppData.fieldTenContents into fieldTenNames: a new list on each call,
     * holding only the names whose id matches billerId, in source order.
     */
    public final void loadFieldTenNames() {
        // A new list on each call; with a null or empty source it stays empty rather than null.
        fieldTenNames = new ArrayList();
        List list = AppData.fieldTenContents;
        int i = 0;
        if (list != null && list.size() > 0) {
            int i2 = 0;
            while (i < AppData.fieldTenContents.size()) {
                if (AppData.fieldTenContents.get(i).getId().equals(billerId)) {
                    // Appends each name whose id equals billerId; ids of other billers are
                    // skipped.
                    fieldTenNames.add(i2, AppData.fieldTenContents.get(i).getName());
                    i2++;
                }
                i++;
            }
        }
    }
}
