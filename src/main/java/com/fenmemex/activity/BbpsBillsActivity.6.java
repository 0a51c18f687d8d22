package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.secure.PinTransactionHandler;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {
    public static final String TAG = BbpsBillsActivity.class.getSimpleName();

    public EditText field6MultilineInput;
    public String sixthFixedValue;
    public EditText field4TextInput;
    public String optionAFixedValue;
    public Context context;
    public EditText field6DropdownInput;
    public AppSession appSession;
    public EditText amountField;
    public String billNumber;
    public EditText field2TextInput;
    public EditText billAmountInput;
    public EditText field2MultilineInput;
    public String fieldFourValue;
    public String optionCFixedValue;
    public EditText field9TextInput;
    public EditText field1Input;
    public EditText field2Input;
    public EditText customerInput;
    public TextView accountTitle;
    public EditText field9MultilineInput;
    public LinearLayout accountLayout;
    public EditText extraInput;
    public EditText accountField;
    public String fifthFixedValue;
    public EditText field9DropdownInput;
    public EditText accountField2;
    public TextView detailTitle;
    public String selectedNumber;
    public LinearLayout detailLayout;
    public ArrayList bankNames;
    public EditText confirmField;
    public EditText emailInput;
    public String customerId;
    public EditText field1TextInput;
    public ArrayList billList;
    public EditText selectedValueField;
    public ListView billListView;
    public EditText field1MultilineInput;
    public String firstFixedValue;
    public ArrayAdapter billAdapter;
    public LinearLayout listLayout;
    public String bankItemsA;
    public EditText field8TextInput;
    public EditText field10TextInput;
    public EditText field8MultilineInput;
    public EditText extraInput2;
    public EditText field10MultilineInput;
    public EditText field8DropdownInput;
    public boolean field1Active = false;
    public boolean field1TextboxActive = false;
    public boolean field1MultilineActive = false;
    public boolean field1DropdownActive = false;
    public boolean field1FileActive = false;
    public String attachmentPath1 = null;
    public boolean checkedFlag1 = false;
    public boolean checkedFlag2 = false;
    public boolean checkedFlag3 = false;
    public boolean checkedFlag4 = false;
    public boolean checkedFlag5 = false;
    public String attachmentPath2 = null;
    public boolean field3Active = false;
    public boolean field3TextboxActive = false;
    public boolean field3MultilineActive = false;
    public boolean field3DropdownActive = false;
    public boolean field3FileActive = false;
    public String field3InvalidMessage = "invalid ";
    public String attachmentPath3 = null;
    public boolean field3Mandatory = false;
    public boolean bankSearchActive = false;
    public boolean field4TextboxActive = false;
    public boolean field4MultilineActive = false;
    public boolean field4DropdownActive = false;
    public boolean field4FileActive = false;
    public String errorPrefix = "invalid ";
    public String attachmentPath4 = null;
    public boolean checkBoxFirstChecked = false;
    public boolean checkBoxSecondChecked = false;
    public boolean checkBoxThirdChecked = false;
    public boolean checkBoxFourthChecked = false;
    public boolean bankFilterActive = false;
    public boolean field5FileActive = false;
    public String invalidCustomerMessage = "invalid ";
    public String thirdDisplayValue = "";
    public String attachmentPath5 = null;
    public boolean thirdRequired = false;
    public boolean fourthActive = false;
    public boolean fourthUsesOne = false;
    public boolean fieldFourSearchValue = false;
    public boolean fieldFiveSearchValue = false;
    public boolean fieldSixSearchValue = false;
    public String amountErrorPrefix = "invalid ";
    public String attachmentPath6 = null;
    public boolean autoSubmit = false;
    public boolean fifthActive = false;
    public boolean fifthUsesOne = false;
    public boolean fieldSecondVerified = false;
    public boolean fieldThirdVerified = false;
    public boolean fieldFourthVerified = false;
    public String dateErrorPrefix = "invalid ";
    public String fifthDisplayValue = "";
    public String attachmentPath7 = null;
    public boolean fifthRequired = false;
    public boolean isPaymentLocked = false;
    public boolean sixthUsesOne = false;
    public boolean sixthUsesTwo = false;
    public boolean sixthUsesThree = false;
    public boolean sixthUsesText = false;
    public String sixthErrorMessage = "invalid ";
    public String attachmentPath8 = null;
    public boolean sixthRequired = false;
    public boolean seventhActive = false;
    public boolean seventhUsesOne = false;
    public boolean seventhUsesTwo = false;
    public boolean seventhUsesThree = false;
    public boolean seventhUsesText = false;
    public String seventhErrorMessage = "invalid ";
    public String attachmentPath9 = null;
    public boolean seventhRequired = false;
    public boolean group4Required = false;
    public boolean group4IsText = false;
    public boolean group4IsSpinner = false;
    public boolean group4IsNumeric = false;
    public boolean group4IsOther = false;
    public String attachmentPath10 = null;

    /**
     * Checks that group 3 has a value before submission, but only when the group is both shown
     * (field3Active) and mandatory (field3Mandatory). Otherwise it passes with no check. It
     * returns false after showing an alert for the first empty input it finds.
     */
    public final boolean validateFirstInput() {
        try {
            // Both flags must be set. A shown but optional group, or a mandatory but hidden one,
            // is never checked here.
            if (field3Active && field3Mandatory) {
                // The input-type flags are tested in a fixed order and only the first true one is
                // checked. If more than one is set, the textbox wins over the multiline, dropdown
                // and file inputs.
                if (field3TextboxActive) {
                    String userInput = accountField2.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3MultilineActive) {

                    String userInput = (emailInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3DropdownActive) {

                    // For the dropdown type this checks the text of selectedValueField.
                    // getFirstInput returns firstFixedValue for the same type.
                    String userInput = selectedValueField.getText().toString().trim();

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                field3InvalidMessage);
                        return false;
                    }

                } else if (field3FileActive) {

                    // attachmentPath3 starts as null. If no file has been picked, length() throws,
                    // the catch below records the exception, and the method returns false with no
                    // popup shown.
                    String userInput = attachmentPath3;
                    // A length below 1 after trim means empty or only whitespace. For example, "
                    // " trims to "" and is rejected.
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
     * Same rules as validateFirstInput, for the group gated by bankSearchActive and
     * checkBoxFirstChecked, with errorPrefix as the alert text. The multiline type reads
     * amountField and the dropdown type reads billAmountInput.
     */
    public final boolean validateSecondInput() {
        try {
            if (bankSearchActive && checkBoxFirstChecked) {
                if (field4TextboxActive) {
                    String userInput = field4TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                errorPrefix);
                        return false;
                    }

                } else if (field4MultilineActive) {

                    String userInput = (amountField.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                errorPrefix);
                        return false;
                    }

                } else if (field4DropdownActive) {

                    String userInput = (billAmountInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                errorPrefix);
                        return false;
                    }

                } else if (field4FileActive) {

                    // Starts null, so an unpicked file ends in the catch and returns false.
                    String userInput = attachmentPath4;
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                errorPrefix);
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
     * Same rules for the group gated by checkBoxSecondChecked and thirdRequired. Here the input
     * type is chosen by checkBoxThirdChecked, checkBoxFourthChecked, bankFilterActive and
     * field5FileActive, in that order.
     */
    public final boolean validateThirdInput() {
        try {
            if (checkBoxSecondChecked && thirdRequired) {
                if (checkBoxThirdChecked) {
                    String userInput = customerInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                invalidCustomerMessage);
                        return false;
                    }

                } else if (checkBoxFourthChecked) {

                    String userInput = (accountField.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                invalidCustomerMessage);
                        return false;
                    }

                } else if (bankFilterActive) {

                    // The dropdown type of this group checks confirmField, while getThirdInput
                    // returns customerId for it.
                    String userInput = confirmField.getText().toString().trim();

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                invalidCustomerMessage);
                        return false;
                    }

                } else if (field5FileActive) {

                    String userInput = attachmentPath5;
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                invalidCustomerMessage);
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
     * Same rules for the group gated by fourthActive and autoSubmit, with amountErrorPrefix as the
     * alert text.
     */
    public final boolean validateFourthInput() {
        try {
            if (fourthActive && autoSubmit) {
                if (fourthUsesOne) {
                    String userInput = extraInput2.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                amountErrorPrefix);
                        return false;
                    }

                } else if (fieldFourSearchValue) {

                    String userInput = (field6MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                amountErrorPrefix);
                        return false;
                    }

                } else if (fieldFiveSearchValue) {

                    // The dropdown type checks field6DropdownInput, while getFourthInput returns
                    // billNumber for it.
                    String userInput = (field6DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                amountErrorPrefix);
                        return false;
                    }

                } else if (fieldSixSearchValue) {

                    String userInput = (attachmentPath6);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                amountErrorPrefix);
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
     * Same rules for the group gated by fifthActive and fifthRequired, with dateErrorPrefix as the
     * alert text.
     */
    public final boolean validateFifthInput() {
        try {
            if (fifthActive && fifthRequired) {
                if (fifthUsesOne) {
                    String userInput = field1Input.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                dateErrorPrefix);
                        return false;
                    }

                } else if (fieldSecondVerified) {

                    String userInput = (field2Input.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                dateErrorPrefix);
                        return false;
                    }

                } else if (fieldThirdVerified) {

                    // The dropdown type checks extraInput, while getFifthInput returns
                    // fifthFixedValue for it.
                    String userInput = (extraInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                dateErrorPrefix);
                        return false;
                    }

                } else if (fieldFourthVerified) {

                    String userInput = (attachmentPath7);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                dateErrorPrefix);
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
     * Same rules for the group gated by isPaymentLocked and sixthRequired, with sixthErrorMessage
     * as the alert text.
     */
    public final boolean validateSixthInput() {
        try {
            if (isPaymentLocked && sixthRequired) {
                if (sixthUsesOne) {
                    String userInput = field8TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                sixthErrorMessage);
                        return false;
                    }

                } else if (sixthUsesTwo) {

                    String userInput = (field8MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                sixthErrorMessage);
                        return false;
                    }

                } else if (sixthUsesThree) {

                    // The dropdown type checks field8DropdownInput, while getSixthInput returns
                    // sixthFixedValue for it.
                    String userInput = (field8DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                sixthErrorMessage);
                        return false;
                    }

                } else if (sixthUsesText) {

                    String userInput = (attachmentPath8);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                sixthErrorMessage);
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
     * Same rules for the group gated by seventhActive and seventhRequired, with
     * seventhErrorMessage as the alert text.
     */
    public final boolean validateSeventhInput() {
        try {
            if (seventhActive && seventhRequired) {
                if (seventhUsesOne) {
                    String userInput = field9TextInput.getText().toString().trim();
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                seventhErrorMessage);
                        return false;
                    }

                } else if (seventhUsesTwo) {

                    String userInput = (field9MultilineInput.getText().toString().trim());
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                seventhErrorMessage);
                        return false;
                    }

                } else if (seventhUsesThree) {

                    // The dropdown type checks field9DropdownInput, while getSeventhInput returns
                    // selectedNumber for it.
                    String userInput = (field9DropdownInput.getText().toString().trim());

                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                seventhErrorMessage);
                        return false;
                    }

                } else if (seventhUsesText) {

                    String userInput = (attachmentPath9);
                    if (userInput.length() < 1) {
                        appSession.showMessage(context,
                                DialogType.ALERT,
                                getResources().getString(StringResourceIds.oops),
                                seventhErrorMessage);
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
     * Returns the value for the group gated by group4Required. There is no validate method for
     * this group here, so an empty value is not rejected before it is returned.
     */
    public final String getOptionValueA() {
        try {
            // Returns "" when the group is off or no type flag is set. The fixed-value and file
            // types return the stored field as it is, which may be null if nothing has been
            // chosen.
            if (group4Required) {
                if (group4IsText) {
                    return field10TextInput.getText().toString().trim();
                } else if (group4IsSpinner) {
                    return field10MultilineInput.getText().toString().trim();
                } else if (group4IsNumeric) {
                    // The numeric type returns the stored optionAFixedValue rather than text read
                    // from a view.
                    return optionAFixedValue;
                } else if (group4IsOther) {
                    return attachmentPath10;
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
     * Value getter for the group gated by field1Active. It has no matching validate method, and
     * the dropdown type returns bankItemsA.
     */
    public final String getOptionValueB() {
        try {
            if (field1Active) {
                if (field1TextboxActive) {
                    return field1TextInput.getText().toString().trim();
                } else if (field1MultilineActive) {
                    return field1MultilineInput.getText().toString().trim();
                } else if (field1DropdownActive) {
                    return bankItemsA;
                } else if (field1FileActive) {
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
     * Value getter for the group gated by checkedFlag1. The type flags checkedFlag2 to
     * checkedFlag5 pick the textbox, multiline, fixed value or file, in that order.
     */
    public final String getOptionValueC() {
        try {

            if (checkedFlag1) {
                if (checkedFlag2) {
                    return field2TextInput.getText().toString().trim();
                } else if (checkedFlag3) {
                    return field2MultilineInput.getText().toString().trim();
                } else if (checkedFlag4) {
                    return optionCFixedValue;
                } else if (checkedFlag5) {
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
     * Returns group 3's value using the same flag order as validateFirstInput. Only field3Active
     * is required here, not field3Mandatory, so an optional group still supplies its value.
     */
    public final String getFirstInput() {
        try {
            if (field3Active) {
                if (field3TextboxActive) {
                    return accountField2.getText().toString().trim();
                } else if (field3MultilineActive) {
                    return (emailInput.getText().toString().trim());
                } else if (field3DropdownActive) {
                    // The dropdown type returns the stored firstFixedValue, not the text that
                    // validateFirstInput checks.
                    return firstFixedValue;
                } else if (field3FileActive) {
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
     * Returns the bankSearchActive group's value. checkBoxFirstChecked is not needed, so an
     * optional group still returns its text.
     */
    public final String getSecondInput() {
        try {
            if (bankSearchActive) {
                if (field4TextboxActive) {
                    return field4TextInput.getText().toString().trim();
                } else if (field4MultilineActive) {
                    return amountField.getText().toString().trim();
                } else if (field4DropdownActive) {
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
     * Returns the checkBoxSecondChecked group's value. The type flags are tested in the same order
     * as in validateThirdInput.
     */
    public final String getThirdInput() {
        try {
            if (checkBoxSecondChecked) {
                if (checkBoxThirdChecked) {
                    return customerInput.getText().toString().trim();
                } else if (checkBoxFourthChecked) {
                    return accountField.getText().toString().trim();
                } else if (bankFilterActive) {
                    return customerId;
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
     * Returns the fourthActive group's value. It does not depend on autoSubmit, which only turns
     * on the empty check.
     */
    public final String getFourthInput() {
        try {
            if (fourthActive) {
                if (fourthUsesOne) {
                    return extraInput2.getText().toString().trim();
                } else if (fieldFourSearchValue) {
                    return field6MultilineInput.getText().toString().trim();
                } else if (fieldFiveSearchValue) {
                    return billNumber;
                } else if (fieldSixSearchValue) {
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
     * Returns the fifthActive group's value. Its flag order matches validateFifthInput.
     */
    public final String getFifthInput() {
        try {
            if (fifthActive) {
                if (fifthUsesOne) {
                    return field1Input.getText().toString().trim();
                } else if (fieldSecondVerified) {
                    return field2Input.getText().toString().trim();
                } else if (fieldThirdVerified) {
                    return fifthFixedValue;
                } else if (fieldFourthVerified) {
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
     * Returns the isPaymentLocked group's value. sixthRequired only controls validation, not
     * whether a value is returned.
     */
    public final String getSixthInput() {
        try {
            if (isPaymentLocked) {
                if (sixthUsesOne) {
                    return field8TextInput.getText().toString().trim();
                } else if (sixthUsesTwo) {
                    return field8MultilineInput.getText().toString().trim();
                } else if (sixthUsesThree) {
                    return sixthFixedValue;
                } else if (sixthUsesText) {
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
     * Returns the seventhActive group's value. seventhRequired only controls validation, not
     * whether a value is returned.
     */
    public final String getSeventhInput() {
        try {
            if (seventhActive) {
                if (seventhUsesOne) {
                    return field9TextInput.getText().toString().trim();
                } else if (seventhUsesTwo) {
                    return field9MultilineInput.getText().toString().trim();
                } else if (seventhUsesThree) {
                    return selectedNumber;
                } else if (seventhUsesText) {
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

}
