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

/**
 * Suppressed because several labels here are set with concatenated text rather than string
 * resources.
 */
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {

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
    public String billerId;
    public String billerNameValue;
    public String categoryName;
    public String operatorCode;
    public String operatorName;
    public String circleCode;
    public TextView amountLabel;
    public TextView numberLabel;
    public ImageView providerLogo;
    public Context context;
    public PopupDialog popupDialog;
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
    /**
     * Defaults for the number field length check (1 to 9) until other values are set.
     */
    public int minLength = 1;
    public int maxLength = 9;
    /**
     * Default message text; it ends with a space.
     */
    public String numberErrorMessage = "invalid ";
    public EditText amountInput;
    public TextView amountError;
    public TextView amountHintText;
    /**
     * Default amount range, from 1 to 100000, until other values are set.
     */
    public int minAmount = 1;
    public int maxAmount = 100000;
    public String amountErrorMessage = "invalid ";
    public AlertDialog.Builder alertDialogBuilder;
    public EditText pinInput;
    public TextView pinError;
    public boolean numberVisible = false;
    public boolean amountVisible = false;
    /**
     * These flags track whether the bill must be fetched before paying, whether a fetch has
     * happened, and whether the user may change the amount.
     */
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
    /**
     * Starts empty rather than null, so it can be read before any dropdown choice is made.
     */
    public String field1DropdownValue = "";
    public ArrayList field1DropdownItems;
    public ListView field1DropdownListView;
    public ArrayAdapter field1DropdownAdapter;
    public LinearLayout field1UploadLayout;
    public TextView field1UploadText;
    public ImageView field1UploadImage;
    /**
     * Null until an upload is chosen for this field.
     */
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
    /**
     * Unlike fields 1 to 9, field 10 declares only the textbox visibility flag. It has no
     * multiline, dropdown or upload flags, and no mandatory or valid flags.
     */
    public boolean field10TextboxVisible = false;

    public EditText remarkInput;
    public TextView remarkError;
    public PinTransactionHandler pinTransactionHandler = null;
    public ActionListener2 actionListener = null;
    /**
     * The amount is kept both as a number (payAmount) and as text (mainAmount). The two start at
     * the same zero value.
     */
    public double payAmount = 0.0;
    public String mainAmount = "0.0";
    public String from = "main";
    public String paymentMode = "Wallet";
    public PaymentCallback paymentCallback;

    /**
     * False until data for the screen has been loaded.
     */
    public boolean dataLoaded = false;
    public Button payButton;
    public TextView customerNameText;
    public TextView billDateText;
    public TextView dueDateText;
    public TextView billAmountText;
    public TextView billNumberText;
    public TextView billPeriodText;

    /**
     * The static accessors below take the activity as an explicit argument and read or assign one
     * field directly, with no checks. A null activity throws NullPointerException.
     */
    public static String getOperatorCode(BbpsBillsActivity activity) {
        return activity.operatorCode;
    }

    /**
     * Stores the passed list itself, not a copy, so later changes to that list show up in field 6.
     */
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

    /**
     * Returns the current adapter, which is null until one is assigned.
     */
    public static ArrayAdapter getField1DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field1DropdownAdapter;
    }

    public static void setField9DropdownItems(BbpsBillsActivity activity, ArrayList list) {
        activity.field9DropdownItems = list;
    }

    public static ArrayAdapter getField10DropdownAdapter(BbpsBillsActivity activity) {
        return activity.field10DropdownAdapter;
    }

    /**
     * Replaces the hint text only; no view is updated here.
     */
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
        // The stream is closed by try-with-resources even when the read fails.
        try {
            File file = new File(path);
            // The buffer is sized from the file length plus 100 spare bytes, so the whole file
            // fits in it. The length is cast to int before the 100 is added.
            byte[] buffer = new byte[(int) file.length() + 100];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // Only the byte count returned by this single read call is encoded, so the spare
                // bytes of the buffer are never part of the output. NO_WRAP keeps the result on
                // one line with no inserted line breaks.
                return Base64.encodeToString(buffer, 0, inputStream.read(buffer), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            Log.e("Exception", " == " + e);
            // Any IOException, including a missing file, gives an empty string rather than an
            // exception. Callers must treat "" as "no content".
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
}
