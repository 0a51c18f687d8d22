package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener,
        PinTransactionHandler, ActionListener2, PaymentCallback {

    public static final String logTag = BbpsBillsActivity.class.getSimpleName();

    public EditText field6TextboxInput;
    public EditText fieldTenInput;
    public ImageView logoImage;
    public TextView field6TextboxError;
    public LinearLayout field6DropLayout;
    public ArrayList fieldEightOptions;
    public EditText field6DropdownInput;
    public ListView fieldEightListView;
    public ArrayList fieldTenOptions;
    public String field6Label;
    public ListView fieldTenListView;
    public ArrayList billerNames2;
    public EditText field4DropdownInput;
    public ListView fieldSixListView;
    public ArrayList fieldFourItems;
    public EditText field2DropdownInput;
    public ListView fieldFourListView;
    public EditText extraInput;
    public EditText consumerNumberInput;
    public TextView extraLabel;
    public TextView consumerNumberError;
    public LinearLayout field4FileLayout;
    public ArrayList billerItemsB;
    public TextView attachmentLabel4;
    public ListView fieldTwoListView;
    public ImageView attachmentPreview4;
    public ArrayAdapter fieldTwoAdapter;
    public EditText amountField;
    public LinearLayout field2FileLayout;
    public TextView amountError;
    public TextView attachmentLabel2;
    public ImageView attachmentPreview2;
    public LinearLayout field5TextboxLayout;
    public TextView detailsText;
    public EditText field5TextboxInput;
    public Button payButton;
    public TextView field5TextboxError;
    public LinearLayout field5FileLayout;
    public EditText fieldSevenInput;
    public LinearLayout field3TextboxLayout;
    public EditText fieldNineInput;
    public EditText field3TextboxInput;
    public String selectedNumber;
    public TextView field3TextboxError;
    public LinearLayout field5DropdownLayout;
    public ArrayList fieldSevenOptions;
    public LinearLayout field3MultilineLayout;
    public EditText field5DropdownInput;
    public ListView fieldSevenListView;
    public ArrayList fieldNineOptions;
    public EditText field3MultilineInput;
    public ListView fieldNineListView;
    public TextView field3MultilineError;
    public LinearLayout field3DropdownLayout;
    public ArrayList billList;
    public EditText field3DropdownInput;
    public ListView fieldFiveListView;
    public String field3Label;
    public ArrayList fieldThreeNames;
    public EditText field1DropdownInput;
    public ListView fieldThreeListView;
    public CheckBox checkBox1;
    public String field1Label;
    public CheckBox checkBox2;
    public LinearLayout field3FileLayout;
    public CheckBox agreeCheckBox;
    public ArrayList fieldOneOptions;
    public TextView attachmentLabel3;
    public CheckBox checkBox4;
    public ListView fieldOneListView;
    public ImageView attachmentPreview3;
    public CheckBox checkBox5;
    public ArrayAdapter fieldOneAdapter;
    public String selectedAmount;
    public String billerName;
    public TextView attachmentLabel1;
    public String consumerNumber;
    public ImageView attachmentPreview1;
    public TextView field6SectionLabel;
    public LinearLayout field6TextLayout;
    public EditText fieldEightInput;
    /**
     * billerId starts empty and is replaced in onOperatorSelected. Until then, the load methods
     * keep only entries whose id equals the empty string.
     */
    public String operatorName = "";
    public String billerId = "";
    public String amountText = "";
    /**
     * Inclusive bounds used by validateAmount, compared as doubles against the entered text.
     */
    public int minAmount = 1;
    public int maxAmount = 100000;
    /**
     * The same message is shown for an empty amount, an amount that is too low and one that is too
     * high.
     */
    public String amountErrorMessage = "invalid ";
    public String field1SelectedValue = "";
    public String attachmentPath1 = null;
    public boolean checkedFlag0 = false;
    public boolean checkedFlag1 = false;
    public boolean checkedFlag2 = false;
    public String field2SelectedValue = "";
    public String attachmentPath2 = null;
    public boolean field2Active = false;
    public boolean field2TextboxActive = false;
    public boolean field2MultilineActive = false;
    public boolean field2DropdownActive = false;
    public boolean field2FileActive = false;
    public boolean field2Mandatory = false;
    public String field2InvalidMessage = "invalid ";
    public String field3SelectedValue = "";
    public String attachmentPath3 = null;
    public boolean field3Active = false;
    public boolean field3TextboxActive = false;
    public boolean field3MultilineActive = false;
    public boolean field3DropdownActive = false;
    public boolean field3FileActive = false;
    public boolean field3Mandatory = false;
    public String field3InvalidMessage = "invalid ";
    public String attachmentPath4 = null;
    public boolean field4Active = false;
    public boolean field4TextboxActive = false;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    public boolean field4Mandatory = false;
    public String field4InvalidMessage = "invalid ";
    public String field6SelectedValue = "";
    public String attachmentPath6 = null;
    public boolean field6TextboxActive = false;
    public boolean field6DropdownActive = false;
    public boolean field6FileActive = false;
    public String field6InvalidMessage = "invalid ";

    /**
     * The static accessors below give direct access to fields and private methods of a given
     * activity instance. The run... helpers call the load and validate methods, including the
     * private validateAmount, on that instance's current billerId and views.
     */
    public static CheckBox getCheckBox1(BbpsBillsActivity activity) {
        return activity.checkBox1;
    }

    public static void setSelectedNumber(BbpsBillsActivity activity, String selectedNumber) {
        activity.selectedNumber = selectedNumber;
    }

    public static CheckBox getCheckBox2(BbpsBillsActivity activity) {
        return activity.checkBox2;
    }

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
     * Checks the amount field against minAmount and maxAmount. On failure it shows
     * amountErrorMessage under the field, moves focus there and returns false; on success it hides
     * the error and returns true.
     */
    private boolean validateAmount() {
        try {
            // Empty or whitespace-only text and the literal word "null" are both treated as a
            // missing amount and get the same error message as an out-of-range value.
            if (!this.amountField.getText().toString().trim().isEmpty() && !this.amountField.getText().toString().trim().equals("null")) {
                // The bounds are inclusive, so with minAmount 1 and maxAmount 100000 both "1" and
                // "100000" pass, while "0.99" and "100000.01" fail. The int limits are turned into
                // text and parsed back to double before the comparison.
                if (Double.parseDouble(this.amountField.getText().toString().trim()) < Double.parseDouble(Integer.toString(minAmount))) {
                    this.amountError.setText(amountErrorMessage);
                    this.amountError.setVisibility(View.VISIBLE);
                    // Each failing branch both shows the error and moves focus to the field, so a
                    // failed validation leaves the keyboard open on the amount.
                    focusField(this.amountField);
                    return false;
                } else if (Double.parseDouble(this.amountField.getText().toString().trim()) > Double.parseDouble(Integer.toString(maxAmount))) {
                    this.amountError.setText(amountErrorMessage);
                    this.amountError.setVisibility(View.VISIBLE);
                    focusField(this.amountField);
                    return false;
                } else {
                    // A valid amount hides the label with GONE rather than INVISIBLE, so a label
                    // left visible by an earlier failure no longer takes up layout space.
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
        // Reached only when an exception was caught above, for example when Double.parseDouble
        // rejects text such as "12a" or "1.2.3": the amount then counts as valid, the error label
        // keeps its previous state and no focus is requested.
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

    public static void runLoadFieldNames(BbpsBillsActivity activity) {
        activity.loadFieldNames();
    }

    public static ListView getFieldOneListView(BbpsBillsActivity activity) {
        return activity.fieldOneListView;
    }

    public static void runLoadOperatorNames(BbpsBillsActivity activity) {
        activity.loadOperatorNames();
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
     * Returns true not only for a valid amount but also whenever validateAmount catches an
     * exception.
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

    public static ListView getFieldFiveListView(BbpsBillsActivity activity) {
        return activity.fieldFiveListView;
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

    public static ArrayList getBillerItemsB(BbpsBillsActivity activity) {
        return activity.billerItemsB;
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

    public static ArrayList getBillList(BbpsBillsActivity activity) {
        return activity.billList;
    }

    public static EditText getFieldEightInput(BbpsBillsActivity activity) {
        return activity.fieldEightInput;
    }

    public static ArrayList getBillerNames2(BbpsBillsActivity activity) {
        return activity.billerNames2;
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

    public static void setBillerItemsB(BbpsBillsActivity activity, ArrayList list) {
        activity.billerItemsB = list;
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

    public static void setBillList(BbpsBillsActivity activity, ArrayList list) {
        activity.billList = list;
    }

    /**
     * Rebuilds billerItemsB from scratch on every call, keeping entries of
     * AppData.fieldTwoContents whose id equals billerId, in list order. A null or empty source
     * list leaves it as a new empty list, never null.
     */
    public final void loadFieldTwoOptions() {
        // Collect the field two option names of the selected biller
        billerItemsB = new ArrayList();
        if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldTwoContents.size(); n++) {
                // Calls equals on the entry id, so an entry whose getId() returns null throws
                // NullPointerException. This method has no catch of its own.
                if (AppData.fieldTwoContents.get(n).getId().equals(this.billerId)) {
                    this.billerItemsB.add(k, AppData.fieldTwoContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Stores the chosen biller id, operator name and amount text before setupBillForm runs, so the
     * form built there already sees the new selection. Any exception is only logged and is not
     * sent to Crashlytics, which differs from validateAmount.
     */
    @Override
    public void onOperatorSelected(AppSession session, RechargeBean rechargeBean, String selectedBillerId,
            String selectedOperatorName, String selectedAmountText) {
        try {
            this.billerId = selectedBillerId;
            this.operatorName = selectedOperatorName;
            this.amountText = selectedAmountText;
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
                    this.fieldFourItems.add(k, AppData.fieldFourContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Same filtering, applied to AppData.fieldFiveContents. The result goes into billList,
     * which the static getBillList and setBillList also expose.
     */
    public final void loadFieldFiveOptions() {
        // Collect the field five option names of the selected biller
        this.billList = new ArrayList();

        if (AppData.fieldFiveContents != null && AppData.fieldFiveContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldFiveContents.size(); n++) {
                if (AppData.fieldFiveContents.get(n).getId().equals(this.billerId)) {
                    this.billList.add(k, AppData.fieldFiveContents.get(n).getName());
                    k++;
                }
            }
        }
    }

    /**
     * Same filtering, applied to AppData.fieldSixContents and stored in billerNames2. Duplicate
     * names in the source are kept as they are.
     */
    public final void loadFieldSixOptions() {
        // Collect the field six option names of the selected biller
        billerNames2 = new ArrayList();

        if (AppData.fieldSixContents != null && AppData.fieldSixContents.size() > 0) {
            int k = 0;

            for (int n = 0; n < AppData.fieldSixContents.size(); n++) {
                if (AppData.fieldSixContents.get(n).getId().equals(this.billerId)) {
                    this.billerNames2.add(k, AppData.fieldSixContents.get(n).getName());
                    k++;
                }
            }
        }
    }
}
