package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;

/**
 * Screen for paying a bill against one operator: it builds the form from that operator's settings,
 * and implements the listener and callback interfaces it uses.
 */
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener,
        OperatorListener, ResponseListener, PinTransactionHandler,
        ActionListener2, PaymentCallback {

    public static final String TAG;
    public TextView operatorLabel;
    public LinearLayout field4TextboxLayout;
    public EditText field6MultilineInput;
    public EditText field10DropdownInput;
    public ImageView logoImage;
    public EditText field4TextInput;
    public TextView field6MultilineError;
    public TextView field4TextError;
    public LinearLayout field6DropdownLayout;
    public LinearLayout field4MultilineLayout;
    public EditText field6DropdownInput;
    public AppSession appSession;
    public LinearLayout field2TextboxLayout;
    public EditText field4MultilineInput;
    public String selectedValue;
    public EditText field2TextInput;
    public TextView field4MultilineError;
    public LinearLayout field8FileLayout;
    public TextView field2TextError;
    public LinearLayout field4DropdownLayout;
    public ArrayList optionItems;
    public TextView field8FileLabel;
    public LinearLayout field10FileLayout;
    public LinearLayout field2MultilineLayout;
    public EditText field4DropdownInput;
    public ListView optionListView;
    public ImageView field8FilePreview;
    public TextView field10FileLabel;
    public EditText field2MultilineInput;
    public ImageView field10FilePreview;
    public TextView field2MultilineError;
    public LinearLayout field6FileLayout;
    public LinearLayout field2DropdownLayout;
    public TextView field6FileLabel;
    public EditText field2DropdownInput;
    public ImageView field6FilePreview;
    public EditText consumerNumberInput;
    public EditText accountInput;
    public TextView consumerNumberError;
    public TextView accountError;
    public LinearLayout field4FileLayout;
    public TextView field4FileLabel;
    public ImageView field4FilePreview;
    public LinearLayout field9TextboxLayout;
    public EditText amountEdit;
    public LinearLayout field2FileLayout;
    public EditText field9TextInput;
    public TextView amountError;
    public TextView field2FileLabel;
    public TextView noteLabel;
    public ImageView field2FilePreview;
    public LinearLayout field7TextboxLayout;
    public EditText field7TextInput;
    public TextView field7TextError;
    public LinearLayout field7MultilineLayout;
    public TextView field9TextError;
    public LinearLayout field5TextboxLayout;
    public EditText field7MultilineInput;
    public LinearLayout field9MultilineLayout;
    public EditText field5TextInput;
    public TextView field7MultilineError;
    public EditText field9MultilineInput;
    public Button payButton;
    public TextView field5TextError;
    public LinearLayout field7DropdownLayout;
    public TextView field9MultilineError;
    public LinearLayout field5MultilineLayout;
    public EditText field7DropdownInput;
    public LinearLayout field9DropdownLayout;
    public TextView customerIdLabel;
    public LinearLayout field3TextboxLayout;
    public EditText field5MultilineInput;
    public EditText field9DropdownInput;
    public TextView billCustomerNameLabel;
    public EditText field3TextInput;
    public TextView field5MultilineError;
    public TextView billNumberLabel;
    public TextView field3TextError;
    public LinearLayout field5DropdownLayout;
    public TextView billAmountLabel;
    public LinearLayout field3MultilineLayout;
    public EditText field5DropdownInput;
    public TextView billDateLabel;
    public LinearLayout field1TextboxLayout;
    public EditText field3MultilineInput;
    public TextView billPeriodLabel;
    public EditText field1TextInput;
    public TextView field3MultilineError;
    public LinearLayout field7FileLayout;
    public TextView billStatusLabel;
    public TextView field1TextError;
    public LinearLayout field3DropdownLayout;
    public TextView field7FileLabel;
    public LinearLayout field9FileLayout;
    public TextView billDueLabel;
    public LinearLayout field1MultilineLayout;
    public EditText field3DropdownInput;
    public ImageView field7FilePreview;
    public TextView field9FileLabel;
    public TextView billMaxLabel;
    public EditText field1MultilineInput;
    public ImageView field9FilePreview;
    public TextView acceptPaymentLabel;
    public TextView field1MultilineError;
    public LinearLayout field5FileLayout;
    public TextView partPaymentLabel;
    public LinearLayout field1DropdownLayout;
    public TextView field5FileLabel;
    public TextView addInfoView;
    public EditText field1DropdownInput;
    public ImageView field5FilePreview;
    public CheckBox checkBox1;
    public CheckBox checkBox2;
    public LinearLayout field3FileLayout;
    public CheckBox checkBox3;
    public TextView field3FileLabel;
    public CheckBox checkBox4;
    public ImageView field3FilePreview;
    public CheckBox checkBox5;
    public LinearLayout field8TextboxLayout;
    public LinearLayout field1FileLayout;
    public EditText field8TextInput;
    public LinearLayout field10TextboxLayout;
    public TextView field1FileLabel;
    public TextView field8TextError;
    public EditText field10TextInput;
    public ImageView field1FilePreview;
    public LinearLayout field8MultilineLayout;
    public TextView field10TextError;
    public LinearLayout field6TextboxLayout;
    public EditText field8MultilineInput;
    public LinearLayout field10MultilineLayout;
    public EditText field6TextInput;
    public TextView field8MultilineError;
    public EditText field10MultilineInput;
    public TextView field6TextError;
    public LinearLayout field8DropdownLayout;
    public TextView field10MultilineError;
    public LinearLayout field6MultilineLayout;
    public EditText field8DropdownInput;
    public LinearLayout field10DropdownLayout;
    public boolean fetchBillEnabled = false;
    /**
     * Stays "Recharge" unless set elsewhere. The fastag and "Electricity" checks in setupBillForm
     * compare against this value.
     */
    public String serviceType = "Recharge";
    public String operatorName = "";
    public String billerId = "";
    public String operatorIconUrl = "";
    /**
     * The defaults 1..9 for the number length and 1..100000 for the amount stay in force when no
     * enabled operator matches billerId.
     */
    public int minNumberLength = 1;
    public int maxNumberLength = 9;
    /**
     * The trailing space is there because setupBillForm appends the operator's label. An operator
     * with a null label gets "invalid null".
     */
    public String numberInvalidMessage = "invalid ";
    public int minAmount = 1;
    public int maxAmount = 100000;
    public String amountInvalidMessage = "invalid ";
    public boolean field1Active = false;
    public boolean field1TextboxActive = false;
    public boolean field1MultilineActive = false;
    public boolean field1DropdownActive = false;
    public boolean field1FileActive = false;
    public String field1InvalidMessage = "invalid ";
    public String field1DropdownLabel = "";
    public boolean field1Mandatory = false;
    public boolean field2Active = false;
    public boolean field2TextboxActive = false;
    public boolean field2MultilineActive = false;
    public boolean field2DropdownActive = false;
    public boolean field2FileActive = false;
    public String field2InvalidMessage = "invalid ";
    public String field2DropdownLabel = "";
    public boolean field2Mandatory = false;
    public boolean field3Active = false;
    public boolean field3TextboxActive = false;
    public boolean field3MultilineActive = false;
    public boolean field3DropdownActive = false;
    public boolean field3FileActive = false;
    public String field3InvalidMessage = "invalid ";
    public String field3DropdownLabel = "";
    /**
     * Holds no attachment until one is picked; setupBillForm never sets it.
     */
    public String attachmentPath3 = null;
    public boolean field3Mandatory = false;
    public boolean field4Active = false;
    public boolean field4TextboxActive = false;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    public String field4InvalidMessage = "invalid ";
    public String field4DropdownLabel = "";
    public boolean field4Mandatory = false;
    public boolean field5Active = false;
    public boolean field5TextboxActive = false;
    public boolean field5MultilineActive = false;
    public boolean field5DropdownActive = false;
    public boolean field5FileActive = false;

    /**
     * Builds the bill form for the operator in billerId. Any exception stops the rest of the setup
     * and is logged, so views after the failing step stay unconfigured and flags keep their
     * earlier values.
     */
    private void setupBillForm() {
        try {
            // Runs before any view lookup, so a failure here leaves the whole form unset.
            loadWalletBalance();

            logoImage = findViewById(R.id.icon);
            // operatorIconUrl must already hold the operator's icon. A load that throws here skips
            // everything below through the shared catch.
            Picasso.get().load(operatorIconUrl).into(logoImage);

            operatorLabel = findViewById(R.id.input_op);
            operatorLabel.setText(operatorName);
            accountInput = findViewById(R.id.mnlabel);
            focusField(accountInput);
            accountError = findViewById(R.id.errormnlabel);
            // Each watcher is tied to one input, so the same class can tell the three inputs
            // apart.
            accountInput.addTextChangedListener(new FieldTextWatcher(accountInput));
            amountEdit = findViewById(R.id.input_amount);
            amountError = findViewById(R.id.errorinputAmount);
            noteLabel = findViewById(R.id.note);
            amountEdit.addTextChangedListener(new FieldTextWatcher(amountEdit));
            consumerNumberInput = findViewById(R.id.mnno);
            focusField(consumerNumberInput);
            consumerNumberError = findViewById(R.id.errormnno);
            consumerNumberInput.addTextChangedListener(new FieldTextWatcher(consumerNumberInput));

            payButton = findViewById(R.id.recharge);
            // The pay button gets the activity as click handler even when fetch-bill mode later
            // hides it.
            findViewById(R.id.recharge).setOnClickListener(this);
            findViewById(R.id.view_bill).setOnClickListener(this);
            findViewById(R.id.change_op).setOnClickListener(this);

            // Keeps the keyboard closed on entry, even though inputs are given focus above.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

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
            // The view_bill listener is set a second time here. The later call replaces the
            // earlier one, with the same handler.
            findViewById(R.id.view_bill).setOnClickListener(this);
            // Hidden for every operator, before the operator loop runs.
            findViewById(R.id.txt).setVisibility(View.GONE);

            // configure the form from the settings of the selected, enabled operator;
            // each of the ten extra fields is shown as textbox, multiline, dropdown or file
            if (AppData.operatorList != null && AppData.operatorList.size() > 0) {
                // An entry counts only when providercode equals billerId and isenabled is the
                // exact string "true". Every such entry reapplies all settings, so the last match
                // wins. A null providercode or isenabled throws and ends the setup.
                for (int i = 0; i < AppData.operatorList.size(); i++) {
                    if (AppData.operatorList.get(i).getProvidercode().equals(billerId) && AppData.operatorList.get(i).getIsenabled().equals("true")) {
                        // The hint comes from the operator's own label for the number field.
                        accountInput.setHint(AppData.operatorList.get(i).getMnlabel());
                        // The min/max length is stored for validation elsewhere; nothing here
                        // enforces it.
                        minNumberLength = AppData.operatorList.get(i).getMnlengthmin();
                        maxNumberLength = AppData.operatorList.get(i).getMnlengthmax();

                        // Only "ALPHANUMERIC" and "NUMERIC" are recognised. Any other datatype
                        // leaves the input type the layout gave.
                        if (AppData.operatorList.get(i).getMndatatype().equals("ALPHANUMERIC")) {
                            accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        } else if (AppData.operatorList.get(i).getMndatatype().equals("NUMERIC")) {
                            accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        // For the fastag category this runs last, so it replaces whatever the
                        // datatype branch set.
                        if (serviceType.equals(ApiConfig.fastagCategory))
                            accountInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);


                        amountEdit.setHint(AppData.operatorList.get(i).getAmtlabel());
                        // The amount bounds are read from the operator, replacing the 1..100000
                        // defaults.
                        minAmount = AppData.operatorList.get(i).getMinamt();
                        maxAmount = AppData.operatorList.get(i).getMaxamt();

                        // A fixed price is the exact string "true" here, unlike the boolean
                        // getters used for mandatory and fetch-bill.
                        if (AppData.operatorList.get(i).getIsfixedprice().equals("true")) {

                            // The amount comes from the operator's price and is then locked. With
                            // the focus, enabled state, cursor and key listener all off, the user
                            // cannot change it.
                            amountEdit.setText(AppData.operatorList.get(i).getPrice());
                            amountEdit.setFocusable(false);
                            amountEdit.setEnabled(false);
                            amountEdit.setCursorVisible(false);
                            amountEdit.setKeyListener(null);
                            // The background is cleared so the locked amount reads as plain text
                            // rather than an input.
                            amountEdit.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // The note is set as a hint, so it shows only while the note view has no
                        // text.
                        noteLabel.setHint(AppData.operatorList.get(i).getNote());


                        // All four variants of field 1 are looked up and cleared before the type
                        // check. This way a repeated match does not keep text from an earlier
                        // pass.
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
                        // Tapping the dropdown search opens the option list handled in onClick.
                        // The listener is set whether or not the field uses the dropdown type.
                        findViewById(R.id.showfield1_dropdown_search).setOnClickListener(this);

                        field1FileLayout = findViewById(R.id.showfield1_1_file);
                        field1FileLabel = findViewById(R.id.showfield1_file);
                        field1FileLabel.setText("");
                        // The file field has two pickers, image and file, both routed to onClick.
                        findViewById(R.id.showfield1_image_search).setOnClickListener(this);
                        findViewById(R.id.showfield1_file_search).setOnClickListener(this);
                        field1FilePreview = findViewById(R.id.field1_file);

                        // Only one of the four variants can apply, chosen by the field type
                        // string. showfield1 must be the exact string "true".
                        if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textbox")) {
                            field1Active = true;
                            field1TextboxActive = true;
                            field1TextboxLayout.setVisibility(View.VISIBLE);
                            field1TextInput.setHint(AppData.operatorList.get(i).getField1label());

                            // An unknown datatype falls back to plain text for the extra fields.
                            // This differs from the account number, which keeps its layout type.
                            if (AppData.operatorList.get(i).getField1datatype().equals("ALPHANUMERIC")) {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            } else if (AppData.operatorList.get(i).getField1datatype().equals("NUMERIC")) {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            } else {
                                field1TextInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            }
                            // Field 1 is the only extra field that gets the fastag override.
                            // Fields 2 to 10 keep their datatype input type.
                            if (serviceType.equals(ApiConfig.fastagCategory))
                                field1TextInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

                            // Mandatory is read only in the shown branches. The hidden branch
                            // below leaves field1Mandatory as it was.
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();

                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("textboxmultiline")) {
                            field1Active = true;
                            // Each shown branch sets only its own variant flag. Flags of the other
                            // variants keep whatever an earlier match set.
                            field1MultilineActive = true;
                            field1MultilineLayout.setVisibility(View.VISIBLE);
                            field1MultilineInput.setHint(AppData.operatorList.get(i).getField1label());
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("dropdown")) {
                            field1Active = true;
                            field1DropdownActive = true;
                            field1DropdownLayout.setVisibility(View.VISIBLE);
                            // The label is kept in a field as well as the hint, so the dropdown
                            // list can reuse it.
                            field1DropdownLabel = AppData.operatorList.get(i).getField1label();
                            field1DropdownInput.setHint(field1DropdownLabel);
                            // The options are fetched only for the dropdown variant, after the
                            // hint is set.
                            loadField1Options();
                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield1().equals("true") && AppData.operatorList.get(i).getField1type().equals("file")) {
                            field1Active = true;
                            field1FileActive = true;
                            field1FileLayout.setVisibility(View.VISIBLE);
                            field1FileLabel.setHint(AppData.operatorList.get(i).getField1label());
                            // The preview starts hidden and stays so until a file is chosen.
                            field1FilePreview.setVisibility(View.GONE);

                            field1Mandatory = AppData.operatorList.get(i).isField1ismandatory();
                        } else {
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


                        // Fields 2 to 10 repeat the field 1 pattern: look up and clear all
                        // variants, then show at most one.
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


                        // Same selection rules as field 1, without the fastag override.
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
                            // The dropdown options load only when this variant is chosen.
                            loadField2Options();
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield2().equals("true") && AppData.operatorList.get(i).getField2type().equals("file")) {
                            field2Active = true;
                            field2FileActive = true;
                            field2FileLayout.setVisibility(View.VISIBLE);
                            field2FileLabel.setHint(AppData.operatorList.get(i).getField2label());
                            field2FilePreview.setVisibility(View.GONE);
                            field2Mandatory = AppData.operatorList.get(i).isField2ismandatory();
                        } else {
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

                        // Field 3 is cleared first so a later match starts empty.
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
                            loadField3Options();
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield3().equals("true") && AppData.operatorList.get(i).getField3type().equals("file")) {
                            field3Active = true;
                            field3FileActive = true;
                            field3FileLayout.setVisibility(View.VISIBLE);
                            field3FileLabel.setHint(AppData.operatorList.get(i).getField3label());
                            field3FilePreview.setVisibility(View.GONE);
                            field3Mandatory = AppData.operatorList.get(i).isField3ismandatory();
                        } else {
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


                        // Field 4 follows the same reset-then-select order.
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
                            loadField4Options();
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield4().equals("true") && AppData.operatorList.get(i).getField4type().equals("file")) {
                            field4Active = true;
                            field4FileActive = true;
                            field4FileLayout.setVisibility(View.VISIBLE);
                            field4FileLabel.setHint(AppData.operatorList.get(i).getField4label());
                            field4FilePreview.setVisibility(View.GONE);
                            field4Mandatory = AppData.operatorList.get(i).isField4ismandatory();
                        } else {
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


                        // Field 5 follows the same reset-then-select order.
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
                            loadField5Options();
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield5().equals("true") && AppData.operatorList.get(i).getField5type().equals("file")) {
                            field5Active = true;
                            field5FileActive = true;
                            field5FileLayout.setVisibility(View.VISIBLE);
                            field5FileLabel.setHint(AppData.operatorList.get(i).getField5label());
                            field5FilePreview.setVisibility(View.GONE);
                            field5Mandatory = AppData.operatorList.get(i).isField5ismandatory();
                        } else {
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


                        // Field 6 follows the same reset-then-select order.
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
                            loadField6Options();
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield6().equals("true") && AppData.operatorList.get(i).getField6type().equals("file")) {
                            field6Active = true;
                            field6FileActive = true;
                            field6FileLayout.setVisibility(View.VISIBLE);
                            field6FileLabel.setHint(AppData.operatorList.get(i).getField6label());
                            field6FilePreview.setVisibility(View.GONE);
                            field6Mandatory = AppData.operatorList.get(i).isField6ismandatory();
                        } else {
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


                        // Field 7 follows the same reset-then-select order.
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
                            loadField7Options();
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield7().equals("true") && AppData.operatorList.get(i).getField7type().equals("file")) {
                            field7Active = true;
                            field7FileActive = true;
                            field7FileLayout.setVisibility(View.VISIBLE);
                            field7FileLabel.setHint(AppData.operatorList.get(i).getField7label());
                            field7FilePreview.setVisibility(View.GONE);
                            field7Mandatory = AppData.operatorList.get(i).isField7ismandatory();
                        } else {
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


                        // Field 8 follows the same reset-then-select order.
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
                            loadField8Options();
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield8().equals("true") && AppData.operatorList.get(i).getField8type().equals("file")) {
                            field8Active = true;
                            field8FileActive = true;
                            field8FileLayout.setVisibility(View.VISIBLE);
                            field8FileLabel.setHint(AppData.operatorList.get(i).getField8label());
                            field8FilePreview.setVisibility(View.GONE);
                            field8Mandatory = AppData.operatorList.get(i).isField8ismandatory();
                        } else {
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


                        // Field 9 follows the same reset-then-select order.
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
                            loadField9Options();
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield9().equals("true") && AppData.operatorList.get(i).getField9type().equals("file")) {
                            field9Active = true;
                            field9FileActive = true;
                            field9FileLayout.setVisibility(View.VISIBLE);
                            field9FileLabel.setHint(AppData.operatorList.get(i).getField9label());
                            field9FilePreview.setVisibility(View.GONE);
                            field9Mandatory = AppData.operatorList.get(i).isField9ismandatory();
                        } else {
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


                        // Field 10 follows the same reset-then-select order.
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
                            loadField10Options();
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else if (AppData.operatorList.get(i).getShowfield10().equals("true") && AppData.operatorList.get(i).getField10type().equals("file")) {
                            field10Active = true;
                            field10FileActive = true;
                            field10FileLayout.setVisibility(View.VISIBLE);
                            field10FileLabel.setHint(AppData.operatorList.get(i).getField10label());
                            field10FilePreview.setVisibility(View.GONE);
                            field10Mandatory = AppData.operatorList.get(i).isField10ismandatory();
                        } else {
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

                        // The messages are built for all fields, shown or not. A null label gives
                        // the text "invalid null".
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

                        // With fetch-bill enabled, the amount input and pay button are hidden and
                        // only "view bill" stays. The amount is then expected to come from a
                        // fetched bill.
                        fetchBillEnabled = AppData.operatorList.get(i).isEnablefetchbill();
                        if (fetchBillEnabled) {
                            findViewById(R.id.view_bill).setVisibility(View.VISIBLE);
                            findViewById(R.id.Amt).setVisibility(View.GONE);
                            // The amount error is hidden only on this path. The else branch leaves
                            // its visibility unchanged.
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

            // The customer number row appears only when the session allows it and serviceType is
            // exactly "Electricity". This runs even when no operator matched.
            if (appSession.isConsumerNumberEnabled() && serviceType.equals("Electricity")) {
                findViewById(R.id.show_cust_no).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.show_cust_no).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors are logged and reported to Crashlytics but not shown to the user. The screen
            // stays partly built.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "UI");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
