package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.secure.PinTransactionHandler;
import java.util.ArrayList;

// Bill payment screen: onClick routes the operator change, bill fetch and payment buttons
// and the dropdown, image and PDF pickers of the biller fields.
@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {

    public static final String logTag = BbpsBillsActivity.class.getSimpleName();
    public Context context;
    public AppSession appSession;
    public ImageView logoImage;
    public TextView operatorLabel, accountLabel;
    public EditText accountInput, emailInput, consumerNumber, rechargeAmount, accountField, field1Input, field2Input, field3Input, extraInput;

    public LinearLayout field1Layout, field2Layout , field3Layout, detailLayout, dropdownContainer, extraLayout;
    public String serviceType = "Recharge";
    public String operatorName = "", billerId = "", actionTitle = "Pay", customerId;
    public boolean amountEdited = false;
    public ArrayAdapter billAdapter;
    public ListView bankListView3;
    public ArrayList bankNames, billList;
    public CheckBox checkBox1, checkBox4, agreeCheckBox;
    public TextView errorText2, field1Label, field2Label, attachmentLabel5;
    public String field3Label = "";
    public String attachmentPath3 =null;
    public boolean field3Mandatory = false;
    public String fifthFixedValue;
    public boolean bankSearchActive = false;
    public TextView headerText;
    public ImageView arrowImage,attachmentPreview6;
    public boolean field4TextboxActive = false;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    public String errorPrefix = "invalid ";
    public String billNumber = "";
    public String attachmentPath5 =null;
    public boolean secondGroupMandatory = false, secondGroupSearchActive = false, secondGroupTextboxActive = false, fieldFourSearchValue = false , fieldFiveSearchValue = false,fieldSixSearchValue = false;
    public String amountErrorPrefix = "invalid ";
    public boolean fifthActive = false;
    public boolean fieldThirdVerified = false;
    public boolean fieldFourthVerified = false;
    public String dateErrorPrefix = "invalid ";
    public String bankSearchHint = "";
    public boolean fifthRequired = false;
    public boolean isPaymentLocked = false;
    public String billerSearchHint = "";
    public String attachmentPath9 =null;
    public String billAmount, dueDate,billType, billerName, billStatus;
    public boolean group4IsSpinner = false;
    public String group4ErrorMessage = "invalid ";
    public boolean debugFlag = false;

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == com.fenmemex.R.id.change_op) {
                // Opening the operator list keeps this screen on the back stack. The slide
                // animation is applied to the new activity.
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
                    // This is the same chain as the payment branch but without validateAmount, so
                    // a bill can be fetched before an amount is entered. The checks stop at the
                    // first one that fails.
                    if (!validateOperator() || !validateNumber() || !validateElectricityNumber() || !validateGroup1Fields() || !validateGroup3Fields() || !validateFirstInput() || !validateSecondInput() || !validateThirdInput() || !validateFourthInput() || !validateFifthInput() || !validateSixthInput() || !validateSeventhInput() || !validateGroup2Fields() ){
                    }
                    else {
                        // The argument order must match the parameter order of fetchBillDetails.
                        // The account number comes first, then billerId, then the option values
                        // and inputs, and getOptionValueA comes last, after the seventh input.
                        fetchBillDetails(
                                accountInput.getText().toString().trim(),
                                billerId,
                                getOptionValueB(),
                                getOptionValueC(),
                                getFirstInput(),
                                getSecondInput(),
                                getThirdInput(),
                                getFourthInput(),
                                getFifthInput(),
                                getSixthInput(),
                                getSeventhInput(),
                                getOptionValueA()
                        );
                    }
                    // The keyboard is hidden whether or not validation passed, so any error on
                    // screen is not covered by the keyboard.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
                    // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard from opening again on its
                    // own when the window regains focus.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }
            }
            else if (view.getId() == com.fenmemex.R.id.recharge) {
                try {
                    // The checks are joined with ||, so they stop at the first failing one and the
                    // later validators do not run. When any check fails, this branch does nothing
                    // here and no payment starts. validateAmount is the only extra check compared
                    // with the bill fetch branch.
                    if (!validateOperator() || !validateNumber() || !validateElectricityNumber() || !validateGroup1Fields() || !validateGroup3Fields() || !validateFirstInput() || !validateSecondInput() || !validateThirdInput() || !validateFourthInput() || !validateFifthInput() || !validateSixthInput() || !validateSeventhInput() || !validateGroup2Fields() || !validateAmount()){
                    }
                    else {if (appSession.getUserRole().equals("Member")) {
                        // The "gateway" mode and "walletandgatewayseparate" mode both send the
                        // full amount to the gateway. Only "walletandgatewaycombine" subtracts the
                        // wallet balance. Any other mode falls through to the confirm popup.
                        if (appSession.getPaymentMode().equals("gateway")) {
                            // At least one of the two gateways must be enabled. If neither is
                            // enabled, a toast is shown and no payment is made.
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                // The amount is parsed from trimmed text. An empty or non-numeric
                                // amount throws here, and the catch below logs it to Crashlytics.
                                startGatewayPayment(Double.valueOf(rechargeAmount.getText().toString().trim()));
                            }
                        } else if (appSession.getPaymentMode().equals("walletandgatewayseparate")) {
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                startGatewayPayment(Double.valueOf(rechargeAmount.getText().toString().trim()));
                            }
                        } else if (appSession.getPaymentMode().equals("walletandgatewaycombine")) {
                            if (!appSession.isGatewayEnabled() && !appSession.isSecondaryGatewayEnabled()) {
                                Toast.makeText(context, com.fenmemex.R.string.pls_enable_gateway, Toast.LENGTH_LONG).show();
                            } else {
                                // Only the part of the amount not covered by the wallet goes through the gateway
                                if (Double.parseDouble(appSession.getMainBalance()) < Double.parseDouble(rechargeAmount.getText().toString().trim())) {
                                    // Only the shortfall goes to the gateway. For example, a
                                    // wallet balance of 300 and an amount of 500 send 200 through
                                    // the gateway. When the balance equals or exceeds the amount,
                                    // the confirm popup below is shown instead.
                                    Double remaining = Double.parseDouble(rechargeAmount.getText().toString().trim()) - Double.parseDouble(appSession.getMainBalance());
                                    startGatewayPayment(remaining);
                                } else {

                                    // The heading shows the operator, the account number and the
                                    // amount on separate lines, so the user can check them before
                                    // paying.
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
                                                    // Declining clears both amount fields, so the user
                                                    // must enter the amount again before the next
                                                    // attempt.
                                                    getAmountEdit(BbpsBillsActivity.this).setText("");
                                                    getAmountField(BbpsBillsActivity.this).setText("");
                                                }

                                                @Override
                                                public void onPositiveClicked(Dialog dialog) {
                                                    super.onPositiveClicked(dialog);
                                                    // The payment is submitted only from the positive
                                                    // button. Because setCancelable(false) is set, the
                                                    // user cannot dismiss the popup without picking one
                                                    // of the two buttons.
                                                    submitBillPayment();
                                                }
                                            });
                                }
                            }
                        } else {

                            // This is the wallet-only path for Member users whose payment mode is
                            // not one of the three gateway modes. It uses the same confirm popup
                            // as the other paths.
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

                        // This branch covers users who are not Members. It builds the popup with
                        // "this" instead of context, but otherwise the popup is the same.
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



                    // This step runs after the popup is shown. Because the popup does not block,
                    // the keyboard is hidden while the popup is still open.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rechargeAmount.getWindowToken(), 0);

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    // Failures on the payment path are also sent to Crashlytics. Most picker
                    // branches only write to the local log.
                    FirebaseCrashlytics.getInstance().log(logTag + "  rechclk()");
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }else if (view.getId() == com.fenmemex.R.id.showfield1_dropdown_search) {
                try{
                    // The picker opens only when its option list has been loaded and is not empty.
                    // Otherwise the tap does nothing.
                    if(com.fenmemex.utils.AppData.fieldOneContents != null && com.fenmemex.utils.AppData.fieldOneContents.size() > 0)
                    {
                        showBankPicker(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield1_file_search) {
                try{
                    Intent intent = new Intent();
                    // ACTION_GET_CONTENT with the application/pdf type lets the user pick any
                    // document provider that offers PDF files.
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/pdf");
                    // PDF pickers use request codes 111 to 119 for fields 1 to 9, and 1110 for
                    // field 10. Image pickers use 101 to 109, and 1010 for field 10. The result
                    // handler must tell the fields apart by these exact codes.
                    startActivityForResult(intent, 111);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield1_image_search) {
                try{
                    // Request code 101 marks an image chosen for field 1.
                    openImagePicker(101 );
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldTwoContents != null && com.fenmemex.utils.AppData.fieldTwoContents.size() > 0)
                    {
                        showTwoContentDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_image_search) {
                try{
                    // Request code 102 marks an image chosen for field 2.
                    openImagePicker(102);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield2_file_search) {
                try{
                    Intent intent2 = new Intent();
                    intent2.setAction(Intent.ACTION_GET_CONTENT);
                    intent2.setType("application/pdf");
                    startActivityForResult(intent2, 112);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield3_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldThreeContents != null && com.fenmemex.utils.AppData.fieldThreeContents.size() > 0)
                    {
                        showThreeContentDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield3_image_search) {
                try{
                    // Request code 103 marks an image chosen for field 3.
                    openImagePicker(103);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield3_file_search) {
                try{
                    Intent intent3 = new Intent();
                    intent3.setAction(Intent.ACTION_GET_CONTENT);
                    intent3.setType("application/pdf");
                    startActivityForResult(intent3, 113);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield4_dropdown_search) {
                try{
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
                    // Request code 104 marks an image chosen for field 4.
                    openImagePicker(104);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield4_file_search) {
                try{
                    Intent intent4 = new Intent();
                    intent4.setAction(Intent.ACTION_GET_CONTENT);
                    intent4.setType("application/pdf");
                    startActivityForResult(intent4, 114);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield5_dropdown_search) {
                try{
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
                    // Request code 105 marks an image chosen for field 5.
                    openImagePicker(105);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield5_file_search) {
                try{
                    Intent intent5 = new Intent();
                    intent5.setAction(Intent.ACTION_GET_CONTENT);
                    intent5.setType("application/pdf");
                    startActivityForResult(intent5, 115);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield6_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldSixContents != null && com.fenmemex.utils.AppData.fieldSixContents.size() > 0)
                    {
                        showFieldSixDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield6_image_search) {
                try{
                    // Request code 106 marks an image chosen for field 6.
                    openImagePicker(106);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield6_file_search) {
                try{
                    Intent intent6 = new Intent();
                    intent6.setAction(Intent.ACTION_GET_CONTENT);
                    intent6.setType("application/pdf");
                    startActivityForResult(intent6, 116);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield7_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldSevenContents != null && com.fenmemex.utils.AppData.fieldSevenContents.size() > 0)
                    {
                        showBankSearchDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield7_image_search) {
                try{
                    // Request code 107 marks an image chosen for field 7.
                    openImagePicker(107);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield7_file_search) {
                try{
                    Intent intent7 = new Intent();
                    intent7.setAction(Intent.ACTION_GET_CONTENT);
                    intent7.setType("application/pdf");
                    startActivityForResult(intent7, 117);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield8_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldEightList != null && com.fenmemex.utils.AppData.fieldEightList.size() > 0)
                    {
                        showStateSearchDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield8_image_search) {
                try{
                    // Request code 108 marks an image chosen for field 8.
                    openImagePicker(108);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield8_file_search) {
                try{
                    Intent intent8 = new Intent();
                    intent8.setAction(Intent.ACTION_GET_CONTENT);
                    intent8.setType("application/pdf");
                    startActivityForResult(intent8, 118);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield9_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldNineList != null && com.fenmemex.utils.AppData.fieldNineList.size() > 0)
                    {
                        showBillerSearchDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield9_image_search) {
                try{
                    // Request code 109 marks an image chosen for field 9.
                    openImagePicker(109);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield9_file_search) {
                try{
                    Intent intent9 = new Intent();
                    intent9.setAction(Intent.ACTION_GET_CONTENT);
                    intent9.setType("application/pdf");
                    startActivityForResult(intent9, 119);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }

            }else if (view.getId() == com.fenmemex.R.id.showfield10_dropdown_search) {
                try{
                    if(com.fenmemex.utils.AppData.fieldTenContents != null && com.fenmemex.utils.AppData.fieldTenContents.size() > 0)
                    {
                        showTenContentDialog(context);
                    }
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }
            else if (view.getId() == com.fenmemex.R.id.showfield10_image_search) {
                try{
                    // Field 10 uses 1010 instead of continuing the pattern after 109, so the
                    // result handler must match this value exactly.
                    openImagePicker(1010);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }
            }else if (view.getId() == com.fenmemex.R.id.showfield10_file_search) {
                try{
                    Intent intent10 = new Intent();
                    intent10.setAction(Intent.ACTION_GET_CONTENT);
                    intent10.setType("application/pdf");
                    // Field 10 uses 1110 for its PDF picker. This value must not collide with any
                    // of the other request codes.
                    startActivityForResult(intent10, 1110);
                }catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }

            }


        } catch (Exception ex) {
            // This is the outer catch for onClick. It catches any failure that escapes the inner
            // catches, such as in the operator change branch, and records it to Crashlytics under
            // the onClk tag.
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(logTag + "  onClk");
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

}
