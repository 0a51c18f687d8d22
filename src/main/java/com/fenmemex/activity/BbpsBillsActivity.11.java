package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FieldEightContent;
import com.fenmemex.model.FieldNineContent;
import com.fenmemex.model.FieldOneContent;
import com.fenmemex.model.FieldSevenContent;
import com.fenmemex.model.FieldTenContent;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Applies to the whole class, so labels can be built by concatenating strings, such as the pay
 * button's text with the amount.
 */
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {
    public static final String logTag;
    public TextView titleText;
    public ImageView logoImage;
    public EditText inputField;
    public Context context;
    public TextView headerText;
    public ArrayList billerNames;
    public LinearLayout billerLayout;
    public ListView billerListView;
    public ArrayList bankItems;
    public ArrayAdapter stateAdapter;
    public ArrayList billerNames2;
    public ListView bankListView;
    public LinearLayout bottomLayout;
    public EditText emailInput;
    public ListView operatorListView;
    public String billType;
    public ArrayAdapter billerAdapter;
    public LinearLayout detailsContainer;
    public EditText customerInput;
    public TextView errorText;
    public ImageView attachmentPreview1;
    public AlertDialog.Builder dialogBuilder;
    public EditText searchField;
    public LinearLayout dropdownContainer;
    public TextView ifscSelectText;
    public EditText accountField;
    public Button payButton;
    public TextView operatorLabel;
    public LinearLayout emailLayout;
    public EditText extraInput;
    public TextView balanceLabel;
    public LinearLayout accountLayout;
    public ArrayList bankNames;
    public LinearLayout amountLayout;
    public ListView bankListView2;
    public ArrayList billOptions;
    public EditText selectedValueField;
    public ArrayAdapter bankAdapter2;
    public ListView fieldFiveListView;
    public TextView amountHint;
    public ArrayAdapter operatorAdapter;
    public LinearLayout attachmentLayout;
    public ArrayList billList;
    public LinearLayout fileLayout;
    public EditText billerField;
    public TextView errorMessageView;
    public CheckBox agreeCheckBox;
    public ArrayList bankNames2;
    public ImageView attachmentPreview2;
    public TextView accountError;
    public ImageView attachmentPreview3;
    public String fixedOptionValue;
    public LinearLayout multilineLayout;
    public EditText balanceInput;
    public TextView emailError;
    public TextView ifscText;
    public LinearLayout textboxLayout;
    /**
     * An empty id matches only list entries whose id is also empty, so before a biller is chosen
     * the name lists fill from those entries alone.
     */
    public String billerId = "";
    public String attachmentPath1 = null;
    public String attachmentPath2 = null;
    public boolean amountEdited = false;
    public String attachmentPath3 = null;
    public boolean field3Mandatory = false;
    /**
     * These three start as the same prefix and are kept as separate fields, so each error message
     * can be given its own wording without affecting the others.
     */
    public String errorPrefix = "invalid ";
    public boolean bankFilterActive = false;
    public boolean field5FileActive = false;
    public String invalidCustomerMessage = "invalid ";
    public String amountErrorPrefix = "invalid ";
    public String fieldSixHint = "";
    public String attachmentPath6 = null;
    public String bankSearchHint = "";
    public String stateSearchHint = "";
    public String billerSearchHint = "";
    public boolean debugFlag = false;

    /**
     * Builds and shows a searchable list dialog. Any exception while building it is logged and
     * reported to Crashlytics under logTag instead of crashing the activity.
     */
    public void showBankSearchDialog(Context context) {
        try {
            View listView = View.inflate(context, LayoutRes.abc_unit, null);
            // Runs before the adapter is created, so the adapter is handed the list reference that
            // exists at this point.
            loadFieldNames();
            ifscSelectText = (TextView) listView.findViewById(ViewIds.ifsc_select);
            bankListView2 = (ListView) listView.findViewById(ViewIds.banklist);
            bankAdapter2 = new ArrayAdapter(context, android.R.layout.simple_list_item_1, bankNames);
            EditText editText = (EditText) listView.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(bankSearchHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // An empty query rebinds the list view to whatever the option list holds now.
                    // Earlier filtering has already replaced that list, so clearing the search
                    // does not bring back entries that were removed.
                    if (charSequence.length() == 0) {
                        BbpsBillsActivity.triggerBillerRefresh(BbpsBillsActivity.this);
                        BbpsBillsActivity.getFieldThreeListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this)));
                    } else {
                        // This call runs on both branches, before the list is touched.
                        BbpsBillsActivity.triggerBillerRefresh(BbpsBillsActivity.this);
                        // Sized to the current count, which is the most the filter can keep.
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this).size(); i4++) {
                            String str = (String) BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this).get(i4);
                            // The match is case-insensitive and can fall anywhere in the name:
                            // with the query "Sb", the name "State SBI" is kept.
                            if (str.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(str);
                            }
                        }
                        // The old list is emptied before the filtered copy takes its place, so the
                        // next query only searches the entries that survived this one.
                        BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this).clear();
                        BbpsBillsActivity.setFieldThreeOptions(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getFieldThreeListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this)));
                    }
                    // Notifies the adapter held in a field. The list view has already been given a
                    // fresh adapter above.
                    BbpsBillsActivity.getBankAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            bankListView2.setAdapter(bankAdapter2);
            bankListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // The row position indexes the current, possibly filtered, name list. The
                    // entry is then found again by its name, so it does not depend on its position
                    // in AppData.
                    List list = AppData.fieldSevenContents;
                    // With a null or empty source list, a tap does nothing.
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldSevenContents.size(); i2++) {
                            // Names are compared exactly, and the first entry with a matching name
                            // wins. Later entries with the same name are never picked.
                            if (((FieldSevenContent) AppData.fieldSevenContents.get(i2)).getName().equals(BbpsBillsActivity.getFieldThreeOptions(BbpsBillsActivity.this).get(i))) {
                                BbpsBillsActivity.getExtraInput(BbpsBillsActivity.this).setText(((FieldSevenContent) AppData.fieldSevenContents.get(i2)).getName());
                                BbpsBillsActivity.setFieldThreeValue(BbpsBillsActivity.this,((FieldSevenContent) AppData.fieldSevenContents.get(i2)).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(((FieldSevenContent) AppData.fieldSevenContents.get(i2)).getValue());
                                // Stops at the first match. If no name matches, none of the fields
                                // change.
                                return;
                            }
                        }
                    }
                }
            });
            // Neither button does any work of its own; the choice is already applied when a row is
            // tapped, so both buttons only close the dialog.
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
         * The id of this view decides which of the three branches runs below. A view with any
         * other id is ignored.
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
            // Empty input hides the error label rather than validating, so clearing the field also
            // clears the error it showed.
            if (this.watchedView.getId() == ViewIds.mnlabel) {
                try {
                    if (!getAmountEdit(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                        isNumberValid(BbpsBillsActivity.this);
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
                    if (!getBalanceInput(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                        isCustomerValid(BbpsBillsActivity.this);
                    } else {
                        getSummaryText(BbpsBillsActivity.this).setVisibility(View.GONE);
                    }
                } catch (Exception e2) {
                    Log.e("Exception", " == " + e2);
                    FirebaseCrashlytics.getInstance().log(getLogTag() + "  input_pn");
                    FirebaseCrashlytics.getInstance().recordException(e2);
                }
            } else if (this.watchedView.getId() == ViewIds.input_amount) {
                // Validation runs before the zero check, so the error label can change for "0"
                // before the text is cleared.
                if (!getAmountField(BbpsBillsActivity.this).getText().toString().trim().isEmpty()) {
                    isAmountValid(BbpsBillsActivity.this);
                    // A lone "0" is wiped. The setText call fires this watcher again with empty
                    // text, and that pass hides the error and resets the button label. The return
                    // keeps the old amount from being written into the button.
                    if (getAmountField(BbpsBillsActivity.this).getText().toString().trim().equals("0")) {
                        getAmountField(BbpsBillsActivity.this).setText("");
                        return;
                    }
                    // The button shows the trimmed amount after the currency prefix, for example
                    // "<pay label>  " followed by the prefix and "250".
                    getSubmitButton(BbpsBillsActivity.this).setText(getString(StringResourceIds.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + getAmountField(BbpsBillsActivity.this).getText().toString().trim());
                    return;
                }
                // An empty amount resets the button to the plain pay label, so no stale amount
                // stays on it.
                getAmountError(BbpsBillsActivity.this).setVisibility(View.GONE);
                getSubmitButton(BbpsBillsActivity.this).setText(getString(StringResourceIds.rech_pay));
            }
        }
    }

    /**
     * This dialog follows the same pattern as showBankSearchDialog, using billerNames and
     * fieldEightList. A pick writes the name into one input and the value into the stored field
     * and the biller label.
     */
    public void showStateSearchDialog(Context context) {
        try {
            View viewInflated = View.inflate(context, LayoutRes.abc_unit, null);
            loadOperatorNames();
            ifscSelectText = (TextView) viewInflated.findViewById(ViewIds.ifsc_select);
            billerListView = (ListView) viewInflated.findViewById(ViewIds.banklist);
            stateAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, billerNames);
            EditText editText = (EditText) viewInflated.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(stateSearchHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Clearing the query rebinds to the current billerNames, which earlier
                    // filtering may already have shrunk.
                    if (charSequence.length() == 0) {
                        BbpsBillsActivity.triggerCustomerRefresh(BbpsBillsActivity.this);
                        BbpsBillsActivity.getBillerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this)));
                    } else {
                        BbpsBillsActivity.triggerCustomerRefresh(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this).size(); i4++) {
                            String str = (String) BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this).get(i4);
                            if (str.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(str);
                            }
                        }
                        // The filtered copy replaces billerNames, so each new query narrows the
                        // previous result.
                        BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this).clear();
                        BbpsBillsActivity.setBillerNames(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getBillerListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this)));
                    }
                    BbpsBillsActivity.getStateAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            billerListView.setAdapter(stateAdapter);
            billerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    List list = AppData.fieldEightList;
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldEightList.size(); i2++) {
                            // The tapped position indexes the current billerNames, and the match
                            // against fieldEightList is by exact name, first match only.
                            if (((FieldEightContent) AppData.fieldEightList.get(i2)).getName().equals(BbpsBillsActivity.getBillerNames(BbpsBillsActivity.this).get(i))) {
                                BbpsBillsActivity.getPhoneInput(BbpsBillsActivity.this).setText(((FieldEightContent) AppData.fieldEightList.get(i2)).getName());
                                BbpsBillsActivity.setFieldEightValue(BbpsBillsActivity.this,((FieldEightContent) AppData.fieldEightList.get(i2)).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(((FieldEightContent) AppData.fieldEightList.get(i2)).getValue());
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
     * This dialog follows the same pattern, using billOptions and fieldNineList. The value of the
     * chosen entry becomes the selected number and is also shown on the biller label.
     */
    public void showBillerSearchDialog(Context context) {
        try {
            View viewInflated = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldNineNames();
            ifscSelectText = (TextView) viewInflated.findViewById(ViewIds.ifsc_select);
            fieldFiveListView = (ListView) viewInflated.findViewById(ViewIds.banklist);
            operatorAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, billOptions);
            EditText editText = (EditText) viewInflated.findViewById(ViewIds.search_field);
            searchField = editText;
            editText.setHint(billerSearchHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    if (charSequence.length() == 0) {
                        BbpsBillsActivity.triggerAccountRefresh(BbpsBillsActivity.this);
                        BbpsBillsActivity.getFieldFiveListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this)));
                    } else {
                        BbpsBillsActivity.triggerAccountRefresh(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this).size());
                        for (int i4 = 0; i4 < BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this).size(); i4++) {
                            String str = (String) BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this).get(i4);
                            if (str.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(str);
                            }
                        }
                        // The filtered copy replaces billOptions, so a later search only sees the
                        // names this one kept.
                        BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this).clear();
                        BbpsBillsActivity.setBillOptions(BbpsBillsActivity.this,arrayList);
                        BbpsBillsActivity.getFieldFiveListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this)));
                    }
                    BbpsBillsActivity.getBillerAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            fieldFiveListView.setAdapter(operatorAdapter);
            fieldFiveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    List list = AppData.fieldNineList;
                    if (list != null && list.size() > 0) {
                        for (int i2 = 0; i2 < AppData.fieldNineList.size(); i2++) {
                            // The match is by exact name against fieldNineList, in list order. If
                            // nothing matches, no field is updated.
                            if (((FieldNineContent) AppData.fieldNineList.get(i2)).getName().equals(BbpsBillsActivity.getBillOptions(BbpsBillsActivity.this).get(i))) {
                                BbpsBillsActivity.getRemarksInput(BbpsBillsActivity.this).setText(((FieldNineContent) AppData.fieldNineList.get(i2)).getName());
                                BbpsBillsActivity.setSelectedNumber(BbpsBillsActivity.this,((FieldNineContent) AppData.fieldNineList.get(i2)).getValue());
                                BbpsBillsActivity.getBillerLabel(BbpsBillsActivity.this).setText(((FieldNineContent) AppData.fieldNineList.get(i2)).getValue());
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
     * Rebuilds bankNames2 from scratch with the names of entries whose id equals billerId, keeping
     * their order in AppData. A null or empty source leaves an empty list, not null.
     */
    public final void loadFieldOneNames() {
        bankNames2 = new ArrayList();
        List list = AppData.fieldOneContents;
        int i = 0;
        if (list != null && list.size() > 0) {
            int i2 = 0;
            while (i < AppData.fieldOneContents.size()) {
                if (((FieldOneContent) AppData.fieldOneContents.get(i)).getId().equals(billerId)) {
                    // i2 always equals the current size, so inserting at i2 appends to the end.
                    // Duplicate names are all kept.
                    bankNames2.add(i2, ((FieldOneContent) AppData.fieldOneContents.get(i)).getName());
                    i2++;
                }
                i++;
            }
        }
    }

    /**
     * Works the same way for fieldTenList into bankItems: a new list on each call, holding only
     * the names whose id matches billerId, in source order.
     */
    public final void loadFieldTenNames() {
        bankItems = new ArrayList();
        List list = AppData.fieldTenContents;
        int i = 0;
        if (list != null && list.size() > 0) {
            int i2 = 0;
            while (i < AppData.fieldTenContents.size()) {
                if (((FieldTenContent) AppData.fieldTenContents.get(i)).getId().equals(billerId)) {
                    bankItems.add(i2, ((FieldTenContent) AppData.fieldTenContents.get(i)).getName());
                    i2++;
                }
                i++;
            }
        }
    }
}
