package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FieldOneContent;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.payment.PaymentManager;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.text.DecimalFormat;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements
        View.OnClickListener, OperatorListener, ResponseListener,
        PinTransactionHandler, ActionListener2, PaymentCallback {

    public static final String logTag;
    public LinearLayout detailLayout, attachmentLayout, billerLayout, accountLayout, field6FileLayout;
    public TextView titleText, attachmentLabel1, amountHint, attachmentLabel3, attachmentLabel4,
            attachmentLabel5, attachmentLabel6, attachmentLabel7, attachmentLabel8, attachmentLabel9, attachmentLabel10, accountLabel,
            errorMessageView;
    public EditText accountInput, referenceInput, amountField, selectedValueField, searchField, confirmField, accountField, accountInput2;
    public ImageView attachmentPreview1, attachmentPreview2, attachmentPreview3, attachmentPreview4,
            attachmentPreview5, attachmentPreview6, attachmentPreview7, attachmentPreview8, attachmentPreview9, attachmentPreview10;
    public ArrayList bankNames2, billList;
    public ArrayAdapter bankAdapter3, fieldSixAdapter, billAdapter;
    public ListView bankList, categoryListView;
    public String billerId = "", billerSearchText = "", attachmentPath1 = null, field2InvalidMessage = "invalid ", attachmentPath2 = null, field3Label = "", attachmentPath3 = null, attachmentPath4 = null,
            billNumber = "", attachmentPath5 = null, attachmentPath6= null, attachmentPath7= null, attachmentPath8= null, attachmentPath9= null, attachmentPath10= null,customerId, payableAmount = "0.0", sourceScreen = "main";

    public boolean field3Active = false, field3Mandatory = false, bankSearchActive = false, billSearchActive = false;
    public TextView ifscSelectText;
    public AppSession appSession;
    public Context context;
    public CheckBox checkBox;
    public AlertDialog.Builder dialogBuilder;
    public String selectedGateway = "Wallet";

    /**
     * Chooses a gateway and launches PaymentManager with the amount formatted to two decimals. The
     * gateway is reset to empty on every call, so payment only starts when PG is enabled and
     * "payumoneypg" is configured; otherwise a toast is shown and nothing launches.
     */
    public final void startGatewayPayment(Double totalAmount) {
        try {
            selectedGateway = "";

            if (appSession.isPgEnabled() && appSession.isQrProvider("payumoneypg")) {
                selectedGateway = "payumoneypg";
            }

            // "#.00" drops the leading zero for values under one, e.g. 0.5 formats as ".50" and
            // 12.345 as "12.35" (HALF_EVEN rounding by default). Double.parseDouble still reads
            // ".50" back as 0.5.
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            payableAmount = decimalFormat.format(totalAmount);
            Double valueOf = Double.parseDouble(payableAmount);
            // Any amount at or below 0.99, including zero and negatives, is raised to "1", so the
            // gateway never receives less than one unit. For example, 0.75 becomes "1" but 1.00
            // stays "1.00".
            if (valueOf <= 0.99) {
                payableAmount = "1";
            }
           
            if (!selectedGateway.isEmpty()) {
                // The cast assumes the context field holds an Activity; if it holds any other
                // Context, the ClassCastException is caught below and only recorded, so no payment
                // screen opens.
                Intent intent = new Intent(context, PaymentManager.class);
                intent.putExtra(PaymentExtras.upiPgTypeKey, selectedGateway);
                intent.putExtra(PaymentExtras.amountKey, payableAmount);
                intent.putExtra(PaymentExtras.typeKey, sourceScreen);
                ((Activity) context).startActivity(intent);

            } else {
                Toast.makeText(context, "Please Select gateway..", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Failures are logged under logTag and reported to Crashlytics, and the user sees no
            // message.
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Gathers the trimmed account and reference text plus every optional and numbered input and
     * passes them to proceedWithPayment in this fixed positional order. Note that getOptionValueA
     * is passed last, after the seventh input, not first; the order must match
     * proceedWithPayment's parameters.
     */
    public void submitBillPayment() {
        try {
            proceedWithPayment(
                    accountInput.getText().toString().trim(),
                    referenceInput.getText().toString().trim(),
                    billerId, getOptionValueB(), getOptionValueC(),
                    getFirstInput(), getSecondInput(), getThirdInput(),
                    getFourthInput(), getFifthInput(), getSixthInput(),
                    getSeventhInput(), getOptionValueA());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the picker dialog. loadFieldOneNames runs before the adapter is created so that
     * bankNames2 is filled when the ArrayAdapter wraps it.
     */
    public void showBankPicker(Context context) {
        try {
            View layout = View.inflate(context, LayoutRes.abc_unit, null);
            loadFieldOneNames();

            ifscSelectText = (TextView) layout.findViewById(ViewIds.ifsc_select);
            bankList = (ListView) layout.findViewById(ViewIds.banklist);
            bankAdapter3 = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, bankNames2);

            searchField = (EditText) layout.findViewById(ViewIds.search_field);
            searchField.setHint(billerSearchText);
            // Filtering rewrites the shared name list in place. Each non-empty keystroke narrows
            // the current list rather than the full one, so deleting characters cannot widen
            // results until the text becomes empty and the list is rebuilt.
            searchField.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An empty query restores the unfiltered adapter on the category list.
                    if (charSequence.length() == 0) {
                        triggerTitleRefresh(BbpsBillsActivity.this);
                        getCategoryListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, 17367043, getFieldTwoNames(BbpsBillsActivity.this)));
                    } else {
                        triggerTitleRefresh(BbpsBillsActivity.this);
                        ArrayList arrayList = new ArrayList(getFieldTwoNames(BbpsBillsActivity.this).size());
                        for (int i3 = 0; i3 < getFieldTwoNames(BbpsBillsActivity.this).size(); i3++) {
                            String str = (String) getFieldTwoNames(BbpsBillsActivity.this).get(i3);
                            String lowerCase = str.toLowerCase();
                            // Matching is a case-insensitive substring test, so "ele" matches
                            // "Electricity Board".
                            if (lowerCase.contains(charSequence.toString().toLowerCase())) {
                                arrayList.add(str);
                            }
                        }
                        // The old list is cleared before the filtered copy replaces it; the copy
                        // was built first, so clearing does not lose the matches.
                        getFieldTwoNames(BbpsBillsActivity.this).clear();
                        setFieldTwoNames(BbpsBillsActivity.this, arrayList);
                        getCategoryListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter(BbpsBillsActivity.this.context, 17367043, getFieldTwoNames(BbpsBillsActivity.this)));
                    }
                    // Notifies the stored field-two adapter even though a fresh adapter was just
                    // set on the list view.
                    getFieldTwoAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                public void afterTextChanged(Editable editable) {
                }
            });

            bankList.setAdapter(bankAdapter3);
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Finds the first FieldOneContent whose name equals the tapped entry and
                    // copies its name and value into the form. Duplicate names resolve to the
                    // earliest entry; no match leaves the form unchanged.
                    if (AppData.fieldOneContents != null && AppData.fieldOneContents.size() > 0) {

                        for (int i2 = 0; i2 < AppData.fieldOneContents.size(); i2++) {
                            // Position i indexes the field-two name list, so it must stay aligned
                            // with what the list currently displays, including after filtering.
                            if (((FieldOneContent) AppData.fieldOneContents.get(i2)).getName().equals(getFieldTwoNames(BbpsBillsActivity.this).get(i))) {
                                getAccountInput(BbpsBillsActivity.this).setText(((FieldOneContent) AppData.fieldOneContents.get(i2)).getName());
                                setAmountValue(BbpsBillsActivity.this, ((FieldOneContent) AppData.fieldOneContents.get(i2)).getValue());
                                getBillerLabel(BbpsBillsActivity.this).setText(((FieldOneContent) AppData.fieldOneContents.get(i2)).getValue());
                                return;
                            }
                        }
                    }
                }
            });

            // Both buttons only dismiss the dialog; the selection itself is applied by the item
            // click listener above.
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

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Any result other than RESULT_OK (-1), including a cancelled picker, is ignored before
        // the intent is read, so the intent and its data are only used on success.
        if (i2 != -1) {
            return;
        }
        Uri data = intent.getData();
        super.onActivityResult(i, i2, intent);
        if (i == 101) {
            try {
                String fileNameFromUri = getFileNameFromUri(data);
                this.attachmentLabel1.setText(fileNameFromUri);
                this.attachmentPreview1.setImageURI(data);
                // The bitmap is read back from the ImageView after setImageURI; if the drawable is
                // not a BitmapDrawable the cast throws and the catch below leaves attachmentPath1
                // unchanged.
                this.attachmentPath1 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview1.getDrawable()).getBitmap());
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (i == 111) {
            // This check is always true here, because non-OK results have already returned, so the
            // "something" toast branch is never reached.
            if (i2 == -1) {
                try {
                    String fileNameFromUri2 = getFileNameFromUri(data);
                    this.attachmentLabel1.setText(fileNameFromUri2);
                    // data.getPath() returns the URI path, not necessarily a filesystem path, so
                    // content URIs may not resolve to a readable file; failures end in the catch.
                    this.attachmentPath1 = encodeFileToBase64(data.getPath());
                    Toast.makeText((Context) this, this.attachmentLabel1.getText().toString().trim(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                Toast.makeText((Context) this, getResources().getString(StringResourceIds.something), Toast.LENGTH_LONG).show();
            }
        }
        // Each slot uses its own if/else-if pair, so exactly one branch runs per request code even
        // though the pairs are not chained together.
        if (i == 102) {
            try {
                String fileNameFromUri3 = getFileNameFromUri(data);
                // Slot 2 writes its file name into amountHint instead of an attachmentLabel2
                // field, and stores the encoded data in attachmentPath2.
                this.amountHint.setText(fileNameFromUri3);
                this.attachmentPreview2.setImageURI(data);
                this.attachmentPath2 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview2.getDrawable()).getBitmap());
            } catch (Exception e2) {
                Log.e("Exception", " == " + e2);
                FirebaseCrashlytics.getInstance().recordException(e2);
            }
        } else if (i == 112) {
            try {
                String fileNameFromUri4 = getFileNameFromUri(data);
                this.amountHint.setText(fileNameFromUri4);
                this.attachmentPath2 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.amountHint.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e3) {
                Log.e("Exception", " == " + e3);
                FirebaseCrashlytics.getInstance().recordException(e3);
            }
        }
        if (i == 103) {
            try {
                String fileNameFromUri5 = getFileNameFromUri(data);
                this.attachmentLabel3.setText(fileNameFromUri5);
                this.attachmentPreview3.setImageURI(data);
                this.attachmentPath3 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview3.getDrawable()).getBitmap());
            } catch (Exception e4) {
                Log.e("Exception", " == " + e4);
                FirebaseCrashlytics.getInstance().recordException(e4);
            }
        } else if (i == 113) {
            try {
                String fileNameFromUri6 = getFileNameFromUri(data);
                this.attachmentLabel3.setText(fileNameFromUri6);
                this.attachmentPath3 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel3.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e5) {
                Log.e("Exception", " == " + e5);
                FirebaseCrashlytics.getInstance().recordException(e5);
            }
        }
        if (i == 104) {
            try {
                String fileNameFromUri7 = getFileNameFromUri(data);
                this.attachmentLabel4.setText(fileNameFromUri7);
                this.attachmentPreview4.setImageURI(data);
                this.attachmentPath4 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview4.getDrawable()).getBitmap());
            } catch (Exception e6) {
                Log.e("Exception", " == " + e6);
                FirebaseCrashlytics.getInstance().recordException(e6);
            }
        } else if (i == 114) {
            try {
                String fileNameFromUri8 = getFileNameFromUri(data);
                this.attachmentLabel4.setText(fileNameFromUri8);
                this.attachmentPath4 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel4.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e7) {
                Log.e("Exception", " == " + e7);
                FirebaseCrashlytics.getInstance().recordException(e7);
            }
        }
        if (i == 105) {
            try {
                String fileNameFromUri9 = getFileNameFromUri(data);
                this.attachmentLabel5.setText(fileNameFromUri9);
                this.attachmentPreview5.setImageURI(data);
                this.attachmentPath5 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview5.getDrawable()).getBitmap());
            } catch (Exception e8) {
                Log.e("Exception", " == " + e8);
                FirebaseCrashlytics.getInstance().recordException(e8);
            }
        } else if (i == 115) {
            try {
                String fileNameFromUri10 = getFileNameFromUri(data);
                this.attachmentLabel5.setText(fileNameFromUri10);
                this.attachmentPath5 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel5.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e9) {
                Log.e("Exception", " == " + e9);
                FirebaseCrashlytics.getInstance().recordException(e9);
            }
        }
        if (i == 106) {
            try {
                String fileNameFromUri11 = getFileNameFromUri(data);
                this.attachmentLabel6.setText(fileNameFromUri11);
                this.attachmentPreview6.setImageURI(data);
                this.attachmentPath6 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview6.getDrawable()).getBitmap());
            } catch (Exception e10) {
                Log.e("Exception", " == " + e10);
                FirebaseCrashlytics.getInstance().recordException(e10);
            }
        } else if (i == 116) {
            try {
                String fileNameFromUri12 = getFileNameFromUri(data);
                this.attachmentLabel6.setText(fileNameFromUri12);
                this.attachmentPath6 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel6.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e11) {
                Log.e("Exception", " == " + e11);
                FirebaseCrashlytics.getInstance().recordException(e11);
            }
        }
        if (i == 107) {
            try {
                String fileNameFromUri13 = getFileNameFromUri(data);
                this.attachmentLabel7.setText(fileNameFromUri13);
                this.attachmentPreview7.setImageURI(data);
                this.attachmentPath7 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview7.getDrawable()).getBitmap());
            } catch (Exception e12) {
                Log.e("Exception", " == " + e12);
                FirebaseCrashlytics.getInstance().recordException(e12);
            }
        } else if (i == 117) {
            try {
                String fileNameFromUri14 = getFileNameFromUri(data);
                this.attachmentLabel7.setText(fileNameFromUri14);
                this.attachmentPath7 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel7.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e13) {
                Log.e("Exception", " == " + e13);
                FirebaseCrashlytics.getInstance().recordException(e13);
            }
        }
        if (i == 108) {
            try {
                String fileNameFromUri15 = getFileNameFromUri(data);
                this.attachmentLabel8.setText(fileNameFromUri15);
                this.attachmentPreview8.setImageURI(data);
                this.attachmentPath8 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview8.getDrawable()).getBitmap());
            } catch (Exception e14) {
                Log.e("Exception", " == " + e14);
                FirebaseCrashlytics.getInstance().recordException(e14);
            }
        } else if (i == 118) {
            try {
                String fileNameFromUri16 = getFileNameFromUri(data);
                this.attachmentLabel8.setText(fileNameFromUri16);
                this.attachmentPath8 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel8.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e15) {
                Log.e("Exception", " == " + e15);
                FirebaseCrashlytics.getInstance().recordException(e15);
            }
        }
        if (i == 109) {
            try {
                String fileNameFromUri17 = getFileNameFromUri(data);
                this.attachmentLabel9.setText(fileNameFromUri17);
                this.attachmentPreview9.setImageURI(data);
                this.attachmentPath9 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview9.getDrawable()).getBitmap());
            } catch (Exception e16) {
                Log.e("Exception", " == " + e16);
                FirebaseCrashlytics.getInstance().recordException(e16);
            }
        } else if (i == 119) {
            try {
                String fileNameFromUri18 = getFileNameFromUri(data);
                this.attachmentLabel9.setText(fileNameFromUri18);
                this.attachmentPath9 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel9.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e17) {
                Log.e("Exception", " == " + e17);
                FirebaseCrashlytics.getInstance().recordException(e17);
            }
        }
        // Slot 10 uses 1010 and 1110 rather than the 10x/11x pattern, because 110 would be the
        // file code for slot 1's sibling range.
        if (i == 1010) {
            try {
                String fileNameFromUri19 = getFileNameFromUri(data);
                this.attachmentLabel10.setText(fileNameFromUri19);
                this.attachmentPreview10.setImageURI(data);
                this.attachmentPath10 = encodeBitmapToBase64(((BitmapDrawable) this.attachmentPreview10.getDrawable()).getBitmap());

            } catch (Exception e18) {
                Log.e("Exception", " == " + e18);
                FirebaseCrashlytics.getInstance().recordException(e18);
            }
        } else if (i == 1110) {
            try {
                String fileNameFromUri20 = getFileNameFromUri(data);
                this.attachmentLabel10.setText(fileNameFromUri20);
                this.attachmentPath10 = encodeFileToBase64(data.getPath());
                Toast.makeText((Context) this, this.attachmentLabel10.getText().toString().trim(), Toast.LENGTH_LONG).show();
            } catch (Exception e19) {
                Log.e("Exception", " == " + e19);
                FirebaseCrashlytics.getInstance().recordException(e19);
            }
        }
    }
}
