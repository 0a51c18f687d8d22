package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FieldFiveContent;
import com.fenmemex.model.FieldFourContent;
import com.fenmemex.model.FieldSixContent;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.util.ArrayList;
import java.util.List;

// Bill payment screen.
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements
        View.OnClickListener,
        OperatorListener,
        ResponseListener,
        PinTransactionHandler,
        ActionListener2,
        PaymentCallback
{

    /**
     * This tag is sent as the Crashlytics breadcrumb for every caught exception in this screen.
     */
    public static final String logTag;

    public LinearLayout billerLayout;
    public Context context;
    public LinearLayout customerLayout;
    public PopupDialog popupDialog;
    public EditText billAmountInput;
    public String fieldSixValue;
    public ArrayList billerNames2;
    public LinearLayout fieldFourLayout;
    public ListView fieldSixListView;
    public EditText fieldOneInput;
    public String fieldFourValue;
    public ArrayAdapter fieldSixAdapter;
    public TextView titleText;
    public ArrayList fieldFourOptions;
    public ListView fieldFourListView;
    public EditText accountInput;
    public ArrayAdapter billerAdapter;
    public EditText secondaryInput;
    public AlertDialog.Builder dialogBuilder;
    public EditText searchField;
    public TextView ifscSelectText;
    public LinearLayout fieldFiveLayout;
    public LinearLayout fieldSixLayout;
    public LinearLayout attachmentLayout;
    public ArrayList billList;
    public LinearLayout receiptLayout;
    public EditText secondFieldInput;
    public ListView bankListView3;
    public ArrayAdapter billAdapter;
    public TextView billerLabel;
    public LinearLayout amountLayout;
    public CheckBox agreeCheckBox;
    public TextView rechargeLabel;
    public ListView peerTwoListView;
    public ArrayAdapter peerTwoAdapter;
    public String billerId;
    public String billerName;
    public String categoryName;
    public String operatorCode;
    public boolean fieldThreeActive = false;
    /**
     * This text is used as a prefix for field three validation messages.
     */
    public String field3InvalidMessage = "invalid ";
    public String fieldThreeValue = null;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    /**
     * This text is used as a general prefix for validation errors.
     */
    public String errorPrefix = "invalid ";
    public String field4Label = "";
    public boolean field5MultilineActive = false;
    public boolean field5DropdownActive = false;
    public boolean field5FileActive = false;
    public String billNumber = "";
    public boolean field6MultilineActive = false;
    public boolean field6DropdownActive = false;
    public boolean field6FileActive = false;
    public String fieldSixHint = "";
    /**
     * This holds null until an attachment for field six is chosen.
     */
    public String attachmentPath6Value = null;

    /*
     *
     * This method is used for single dropdown list setup
     *
     * */
    public void showFieldFourDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            // The options must be loaded before the adapter below wraps the list.
            loadFieldFourOptions();
            ifscSelectText = (TextView) dialogView.findViewById(ViewIds.ifsc_select);
            fieldFourListView = (ListView) dialogView.findViewById(ViewIds.banklist);
            // The initial adapter holds the list object that exists right now. Filtering later
            // installs fresh adapters on the list view instead of changing this one.
            billerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldFourOptions);
            searchField = (EditText) dialogView.findViewById(ViewIds.search_field);
            // The search hint carries the field's label, so the user sees which field the dialog
            // is choosing for.
            searchField.setHint(field4Label);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty query reloads and shows the full list, which undoes any earlier
                    // filtering.
                    if (s.length() == 0) {
                        triggerFieldFourLoad(BbpsBillsActivity.this);
                        getFieldFourListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFourOptions(BbpsBillsActivity.this)));
                    } else {
                        // The option list is reloaded before each filter pass, so every keystroke
                        // filters the full list rather than the result of the previous keystroke.
                        // Without the reload, deleting a character could never bring back entries
                        // that were filtered out earlier.
                        triggerFieldFourLoad(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getFieldFourOptions(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getFieldFourOptions(BbpsBillsActivity.this).size(); i++) {
                            String b = (String) getFieldFourOptions(BbpsBillsActivity.this).get(i);
                            // The match is a case-insensitive substring test. For example, typing
                            // "ELE" keeps "Electricity" and "Kerala Electric", and an entry that
                            // is not a String would fail the cast above.
                            if (b.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(b);
                            }
                        }


                        // The stored options are replaced by the filtered ones because the item
                        // click listener looks up the tapped position in this same list. The list
                        // must stay in the order the ListView shows, or a tap would resolve to the
                        // wrong entry.
                        getFieldFourOptions(BbpsBillsActivity.this).clear();
                        setFieldFourOptions(BbpsBillsActivity.this, temp);
                        getFieldFourListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldFourOptions(BbpsBillsActivity.this)));
                    }
                    getBillerAdapter(BbpsBillsActivity.this).notifyDataSetChanged();

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            fieldFourListView.setAdapter(billerAdapter);
            fieldFourListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    List list = AppData.fieldFourContents;
                    // If the content list is null or empty, a tap changes nothing.
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < AppData.fieldFourContents.size(); j++) {
                            // The tapped row is matched back to its content entry by display name,
                            // and the first equal name wins. If two entries share a name, both
                            // rows resolve to the first entry's value.
                            if (((FieldFourContent) AppData.fieldFourContents.get(j)).getName().equals(getFieldFourOptions(BbpsBillsActivity.this).get(i))) {
                                // The input shows the chosen name, while the stored field value
                                // and the biller label both take the entry's value.
                                getBillAmountInput(BbpsBillsActivity.this).setText(((FieldFourContent) AppData.fieldFourContents.get(j)).getName());
                                setFieldFourValue(BbpsBillsActivity.this, ((FieldFourContent) AppData.fieldFourContents.get(j)).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(((FieldFourContent) AppData.fieldFourContents.get(j)).getValue());

                                break;
                            }
                        }
                    }
                }
            });

            // Both buttons have empty handlers, because the choice is applied as soon as a row is
            // tapped. Either button only closes the dialog, which is AlertDialog's default
            // behaviour on a button press.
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
            // Any failure while building the dialog is logged and sent to Crashlytics with the
            // class tag, and no dialog is shown.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showFieldFiveDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            // Field five follows the same flow as field four: load, wrap in an adapter, filter on
            // each keystroke, and resolve a tap by name.
            loadFieldFiveOptions();
            ifscSelectText = (TextView) dialogView.findViewById(ViewIds.ifsc_select);
            bankListView3 = (ListView) dialogView.findViewById(ViewIds.banklist);
            billAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, billList);
            searchField = (EditText) dialogView.findViewById(ViewIds.search_field);
            searchField.setHint(billNumber);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        triggerFieldFiveLoad(BbpsBillsActivity.this);
                        getOperatorListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getCategoryOptions(BbpsBillsActivity.this)));
                    } else {
                        // Reloading before filtering keeps each keystroke working against the full
                        // option set.
                        triggerFieldFiveLoad(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getCategoryOptions(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getCategoryOptions(BbpsBillsActivity.this).size(); i++) {
                            String b = (String) getCategoryOptions(BbpsBillsActivity.this).get(i);
                            if (b.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(b);
                            }
                        }


                        // The stored options are swapped for the filtered list so tap positions
                        // line up with the rows shown.
                        getCategoryOptions(BbpsBillsActivity.this).clear();
                        setCategoryOptions(BbpsBillsActivity.this, temp);
                        getOperatorListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getCategoryOptions(BbpsBillsActivity.this)));
                    }
                    getBillAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            bankListView3.setAdapter(billAdapter);
            bankListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    List list = AppData.fieldFiveContents;
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < AppData.fieldFiveContents.size(); j++) {
                            // The first entry whose name equals the tapped text supplies the
                            // value, and a null or empty content list leaves the inputs unchanged.
                            if (((FieldFiveContent) AppData.fieldFiveContents.get(j)).getName().equals(getCategoryOptions(BbpsBillsActivity.this).get(i))) {
                                getFieldOneInput(BbpsBillsActivity.this).setText(((FieldFiveContent) AppData.fieldFiveContents.get(j)).getName());
                                setFieldFiveValue(BbpsBillsActivity.this, ((FieldFiveContent) AppData.fieldFiveContents.get(j)).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(((FieldFiveContent) AppData.fieldFiveContents.get(j)).getValue());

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
    public void onResult(String str, String str2, RechargeBean rechargeBean) {
        try {
            // Any open progress popup is dismissed before the result dialog is shown, so the two
            // never stack.
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            // A null result code or a null status throws inside the try block. It ends in the
            // catch below, where nothing is shown to the user and only the log entry is made.
            if (str.equals("RECHARGE") && rechargeBean != null) {
                if (rechargeBean.getStatus().equals("SUCCESS")) {

                    // A successful result is shown as a non-cancellable success dialog, with the
                    // returned status as the heading and the remark as the text.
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
                    // A pending result also uses the success style, so the user sees it the same
                    // way as a completed payment.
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
                    // Only a FAILED status gets the failure style.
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
                    // Any status other than the three known ones is shown as an alert, with the
                    // raw status as the heading.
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

                // The inputs are cleared and the form is rebuilt after every RECHARGE response
                // that carries a bean, whatever its status, including FAILED.
                accountInput.setText("");

                secondaryInput.setText("");
                // Rebuilding the form after clearing resets the per-biller fields for the next
                // payment.
                setupBillForm();
            } else if (str.equals("ERROR")) {
                PopupDialog.with(BbpsBillsActivity.this)
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(str2)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else {
                // Any other result code becomes the heading itself, and the inputs are not
                // cleared.
                PopupDialog.with(BbpsBillsActivity.this)
                        .setType(DialogType.ALERT)
                        .setTitle(str)
                        .setMessage(str2)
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
            // The " oR" suffix marks exceptions from the response handler apart from those in the
            // dialog builders.
            FirebaseCrashlytics.getInstance().log(logTag + "  oR");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showFieldSixDialog(Context context) {
        try {
            View dialogView = View.inflate(context, LayoutRes.abc_unit, null);
            // Field six follows the same load, filter and name-lookup flow as the other two
            // dialogs.
            loadFieldSixOptions();
            ifscSelectText = (TextView) dialogView.findViewById(ViewIds.ifsc_select);
            fieldSixListView = (ListView) dialogView.findViewById(ViewIds.banklist);
            fieldSixAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, billerNames2);
            searchField = (EditText) dialogView.findViewById(ViewIds.search_field);
            searchField.setHint(fieldSixHint);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        triggerFieldSixLoad(BbpsBillsActivity.this);
                        getFieldTwoListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldSixOptions(BbpsBillsActivity.this)));
                    } else {
                        // Reloading first means the filter always starts from the complete list.
                        triggerFieldSixLoad(BbpsBillsActivity.this);
                        ArrayList temp = new ArrayList<>(getFieldSixOptions(BbpsBillsActivity.this).size());
                        for (int i = 0; i < getFieldSixOptions(BbpsBillsActivity.this).size(); i++) {
                            String b = (String) getFieldSixOptions(BbpsBillsActivity.this).get(i);
                            if (b.toLowerCase().contains(s.toString().toLowerCase())) {
                                temp.add(b);
                            }
                        }


                        // The stored list is replaced so the position in the click listener refers
                        // to the visible rows.
                        getFieldSixOptions(BbpsBillsActivity.this).clear();
                        setFieldSixOptions(BbpsBillsActivity.this, temp);
                        getFieldTwoListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldSixOptions(BbpsBillsActivity.this)));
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
                            // Duplicate names resolve to the first matching entry.
                            if (((FieldSixContent) AppData.fieldSixContents.get(j)).getName().equals(getFieldSixOptions(BbpsBillsActivity.this).get(i))) {
                                getSecondFieldInput(BbpsBillsActivity.this).setText(((FieldSixContent) AppData.fieldSixContents.get(j)).getName());
                                setFieldSixValue(BbpsBillsActivity.this, ((FieldSixContent) AppData.fieldSixContents.get(j)).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(((FieldSixContent) AppData.fieldSixContents.get(j)).getValue());

                                break;
                            }
                        }
                    }
                }
            });

            // The buttons only dismiss the dialog, since a tap on a row already applied the
            // selection.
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

}
