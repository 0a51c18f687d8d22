package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.fenmemex.model.AddInfo;
import com.fenmemex.model.AmtInfo;
import com.fenmemex.model.FieldSevenContent;
import com.fenmemex.model.ViewBillBean;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener,
        OperatorListener,
        ResponseListener,
        PinTransactionHandler,
        ActionListener2,
        PaymentCallback {

    public static final String TAG;
    public PopupDialog popupDialog;

    public String selectedAmount, billerName, consumerNumber, billType, dueDate,
            billAmount;
    public String billerId = "";

    public ArrayList billList, billerItemsB;
    public Context context;
    public TextView billCustomerNameLabel, billNumberLabel, billAmountLabel,
            billDateLabel, billPeriodLabel, billStatusLabel, billDueLabel,
            billMaxLabel, partPayView, titleText, addInfoView;
    public Button payButton;
    public LinearLayout billerLayout, accountLayout, field2FileLayout, extraLayout;
    public ArrayAdapter fieldOneAdapter;

    public OperatorListener operatorListener;
    public ResponseListener responseListener;

    public AppSession appSession;

    public ListView billListView;

    public EditText amountInput;
    public boolean checkedFlag0 = false, checkedFlag1 = false, checkedFlag2 = false,
            checkedFlag3 = false, checkedFlag4 = false, checkedFlag5 = false;

    public String billerHint = "";
    public boolean amountEdited = false;
    public String errorPrefix = "invalid ";
    public String billNumber = "";
    public String fieldSixHint = "";

    public CheckBox checkBox1, checkBox2, agreeCheckBox, checkBox4, checkBox5;
    public boolean fieldSecondVerified = false;
    public boolean debugFlag = false;
    public ArrayList bankNames;

    @Override
    public void onResult(String type, String message) {

        try {

            // The pending dialog is dismissed before anything else, so it never stays on screen
            // behind a result or an alert. This happens even when the response is an error.
            if (popupDialog != null)
                popupDialog.dismiss();

            // Only "BILL", "ERROR" and any other type get separate handling. Any other type is
            // shown as an alert whose title is the type string itself.
            if (type.equals("BILL")) {
                try {
                    // The message is compared as the exact strings "true" and "false". Any other
                    // text is treated as a server message and shown as it is.
                    if (message.equals("true")) {

                        // Only the first bill in the list fills the screen. Any further entries
                        // are ignored here.
                        if (AppData.viewBillList != null) {
                            if (!AppData.viewBillList.isEmpty()) {
                                findViewById(R.id.txt).setVisibility(View.VISIBLE);

                                // A value counts as missing when it is null, empty, or the literal
                                // text "null". When missing, the label is cleared and hidden
                                // instead of showing an empty caption.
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

                                // The bill amount controls more than its label. It also pre-fills
                                // the amount field, sets the selected amount and shows the pay
                                // section. With no amount, that section is hidden and the field is
                                // emptied.
                                if (AppData.viewBillList.get(0).getBillAmount() != null
                                        && !AppData.viewBillList.get(0).getBillAmount().equals("null")
                                        && AppData.viewBillList.get(0).getBillAmount().length() > 0) {
                                    billAmountLabel.setText("\u20b9 " + AppData.viewBillList.get(0).getBillAmount());

                                    amountInput.setText(AppData.viewBillList.get(0).getBillAmount());
                                    // This puts the cursor after the inserted text. For example,
                                    // "450.00" gives selection 6, so the user edits from the end.
                                    amountInput.setSelection(AppData.viewBillList.get(0).getBillAmount().length());
                                    focusField(amountInput);
                                    selectedAmount = AppData.viewBillList.get(0).getBillAmount();
                                    findViewById(R.id.recharge).setVisibility(View.VISIBLE);
                                } else {
                                    billAmountLabel.setText("N/A");
                                    billAmountLabel.setVisibility(View.GONE);
                                    amountInput.setText("");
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

                                // The due date also counts as missing when it is "NA", unlike the
                                // other fields.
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
                                    billMaxLabel.setText("Max Bill Amt : " + AppData.viewBillList.get(0).getMaxBillAmount());
                                } else {
                                    billMaxLabel.setText("");
                                    billMaxLabel.setVisibility(View.GONE);
                                }

                                partPayView.setVisibility(View.GONE);
                                titleText.setVisibility(View.GONE);

                                // The Amt view is shown only when the flag is exactly "true". If
                                // the flag is missing, neither branch runs and the Amt view and
                                // button text are left as they were. The button text must be set
                                // after the amount field is filled, because it reads the field's
                                // current text.
                                if (AppData.viewBillList.get(0).getAcceptPartPay() != null && !AppData.viewBillList.get(0).getAcceptPartPay().equals("null") && AppData.viewBillList.get(0).getAcceptPartPay().length() > 0) {

                                    if (AppData.viewBillList.get(0).getAcceptPartPay().equals("true")) {
                                        findViewById(R.id.Amt).setVisibility(View.VISIBLE);
                                        payButton.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                                    } else {
                                        findViewById(R.id.Amt).setVisibility(View.GONE);
                                        payButton.setText(getString(R.string.rech_pay) + "  " + ApiConfig.rupeeSymbolPrefix + amountInput.getText().toString().trim());
                                    }
                                }


                                // Each additional-info entry becomes one "name : value" line. For
                                // example, two entries give "A : 1\nB : 2\n", with a trailing
                                // newline.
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
                                            // Every option box starts unchecked, so no amount
                                            // option is preselected after a new bill response.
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

                                    // The check boxes act as a single-choice group. Checking one
                                    // unchecks the other four, then writes its own value into the
                                    // amount field. The unchecks must come first. Each one fires
                                    // that box's listener with false, which overwrites the amount
                                    // field. Writing the chosen value last makes sure it is what
                                    // stays in the field.
                                    checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBoxSecond(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxThird(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFourth(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFifth(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedState(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getSelectedState(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedBiller(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // This is the same single-choice rule as the first box,
                                    // applied to the second option.
                                    checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBoxFirst(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxThird(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFourth(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFifth(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedCity(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getSelectedCity(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedBiller(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // This is the same single-choice rule, applied to the third
                                    // option.
                                    agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBoxSecond(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFirst(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFourth(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFifth(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getOptionValueA(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getOptionValueA(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedBiller(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // This is the same single-choice rule, applied to the fourth
                                    // option.
                                    checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBoxSecond(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxThird(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFirst(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFifth(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getOptionValueB(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getOptionValueB(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedBiller(BbpsBillsActivity.this));
                                            }
                                        }
                                    });

                                    // This is the same single-choice rule, applied to the fifth
                                    // option.
                                    checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                getCheckBoxSecond(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxThird(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFourth(BbpsBillsActivity.this).setChecked(false);
                                                getCheckBoxFirst(BbpsBillsActivity.this).setChecked(false);
                                                getAmountField(BbpsBillsActivity.this).setText(getOptionValueC(BbpsBillsActivity.this));
                                                getAmountField(BbpsBillsActivity.this).setSelection(getOptionValueC(BbpsBillsActivity.this).length());
                                            } else {
                                                getAmountField(BbpsBillsActivity.this).setText(getSelectedBiller(BbpsBillsActivity.this));
                                            }


                                        }
                                    });
                                }
                            }
                        }

                    } else if (message.equals("false")) {

                        // The failure text comes from the first bill's status message. If the bill
                        // list is null or empty, this call throws. The inner catch then logs it
                        // and no alert is shown.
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
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG + " BILL ST");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (type.equals("ERROR")) {
                PopupDialog.with(this).setType(DialogType.ALERT)
                        .setTitle(getString(R.string.oops)).setMessage(message)
                        .setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {

                        super.onDismissClicked(dialog);
                    }

                });

            } else {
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
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " ONST");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This rebuilds the name list from scratch on every call. It keeps only entries whose id
     * equals the current billerId, in their original order.
     */
    public final void loadFieldNames() {
        bankNames = new ArrayList<>();
        // With a null or empty source list, the result is an empty list rather than null.
        if (AppData.fieldSevenContents != null && AppData.fieldSevenContents.size() > 0) {
            for (int i = 0, n = 0; i < AppData.fieldSevenContents.size(); i++) {
                // The id is compared with equals on the entry side. An entry with a null id
                // therefore throws here.
                if (AppData.fieldSevenContents.get(i).getId().equals(billerId)) {
                    // n always equals the current size of the list, so this insert appends at the
                    // end. For example, matches at source indices 2 and 5 land at positions 0 and
                    // 1.
                    bankNames.add(n, AppData.fieldSevenContents.get(i).getName());
                    n++;
                }
            }

        }
    }


}
