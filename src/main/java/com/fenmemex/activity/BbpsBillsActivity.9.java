package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.OperatorListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FieldTenContent;
import com.fenmemex.model.FieldThreeContent;
import com.fenmemex.model.FieldTwoContent;
import com.fenmemex.payment.PaymentCallback;
import com.fenmemex.payment.PaymentExtras;
import com.fenmemex.secure.PinTransactionHandler;
import com.fenmemex.utils.AppData;
import java.util.ArrayList;

@SuppressLint("SetTextI18n")
public class BbpsBillsActivity extends AppCompatActivity implements View.OnClickListener, OperatorListener, ResponseListener, PinTransactionHandler, ActionListener2, PaymentCallback {

    public static final String logTag = BbpsBillsActivity.class.getSimpleName();
    public String serviceType = "Recharge", operatorName = "", billerId = "", amountText  ="", actionTitle = "Pay", billerSearchText  = "", billerHint  = "";
    public Context context;
    public ResponseListener apiErrorListener;
    public OperatorListener apiResponseListener;
    public AppSession appSession;
    public ActionListener2 selectListener = null;
    public PinTransactionHandler secureListener = null;
    public PaymentCallback paymentCallback;
    public AlertDialog.Builder dialogBuilder;
    public EditText searchField;
    public TextView ifscSelectText, headerText;
    public ListView bankListView, billListView, circleListView;
    public ArrayAdapter bankAdapter, fieldOneAdapter, operatorAdapter2;
    public ArrayList bankItems, billerItemsB, fieldThreeNames, billList, operatorList;
    public String bankHint = "", field3Label = "";
    public EditText mobileInput, field2TextInput, field3TextInput, field4TextInput, field6TextInput;
    public TextView operatorNameText, titleText, field2Error, field5Label, field6Label;
    public LinearLayout detailsLayout, field2Layout, field3Layout, field4Layout, field5Layout, field6Layout;
    public ImageView operatorLogo;
    public CheckBox agreeCheckBox;
    public String consumerNumber, billerName, billerCode, billAmount;
    public String field2FilePath = null, field3FilePath = null, field4FilePath = null, field5FilePath = null;
    public boolean field3TextboxActive = false, field3MultilineActive = false, field3DropdownActive = false;
    public boolean bankSearchActive = false, field4TextboxActive = false, field4MultilineActive = false, field4DropdownActive = false;
    public boolean field5TextboxActive = false, field5MultilineActive = false, field5DropdownActive = false;
    public boolean field6TextboxActive = false, field6MultilineActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the keyboard stays hidden when the form
        // first appears, even if an input gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_dyanmicbills);
        try {
            new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
            context = this;
            apiErrorListener = this;
            apiResponseListener = this;
            selectListener = this;
            // These static fields hold this instance, so callbacks sent through ApiConfig and
            // PaymentExtras reach whichever BbpsBillsActivity was created last.
            ApiConfig.tertiaryListener = this;
            paymentCallback = this;
            PaymentExtras.callback = this;
            secureListener = this;
            ApiConfig.secureHelper = this;

            // fetch bundle data
            Bundle bundle = getIntent().getExtras();
            // Without extras the field defaults above stay in place. With extras, a missing key
            // sets its field to null instead of keeping the default.
            if (bundle != null) {
                // A non-String extra throws ClassCastException here. The catch below records it,
                // and the toolbar, marquee and bill form are then never set up.
                serviceType = (String) bundle.get(ApiConfig.planTypeKey);
                billerId = (String) bundle.get(ApiConfig.opCodeKey);
                amountText = (String) bundle.get(ApiConfig.opIconKey);
                operatorName = (String) bundle.get(ApiConfig.opNameKey);
                actionTitle = (String) bundle.get(ApiConfig.titleKey);

            }

            appSession = new AppSession(context);

            // assign toolbar
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            // A null actionTitle from the bundle leaves the toolbar with no title.
            toolbar.setTitle(actionTitle);
            toolbar.setNavigationIcon(DrawableRes.ic_arrow);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });



            // fetch marquee
            headerText = findViewById(ViewIds.marqueetext);
            // Marquee text of one character or less hides the banner, so a single stray character
            // is treated like empty text.
            if (appSession.getMarqueeText().length() > 1) {
                headerText.setVisibility(View.VISIBLE);
                // FROM_HTML_MODE_LEGACY needs API 24 or higher.
                headerText.setText(Html.fromHtml(appSession.getMarqueeText(), Html.FROM_HTML_MODE_LEGACY));
                // Single line plus setSelected(true) is what lets a marquee TextView scroll.
                // Without selection the text stays still and is cut off.
                headerText.setSingleLine(true);
                headerText.setSelected(true);
            } else {
                headerText.setVisibility(View.GONE);
            }

           // load billerdetail
            setupBillForm();

        } catch (Exception e) {
            // Any failure during setup ends here and is sent to Crashlytics. The screen may then
            // be only partly built.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }



    /**
     * Shows a searchable picker for the field ten list. Tapping a row fills the fourth input,
     * stores the row's value and shows it in the biller label.
     */
    public void showTenContentDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Must run before the adapter is built, because the adapter takes bankItems as its
            // data.
            loadFieldTenNames(); // Load field ten names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            bankListView = promptUserView.findViewById(ViewIds.banklist);
            bankAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, bankItems);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            searchField.setHint(bankHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        triggerMainRefresh(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getFieldSixListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFiveOptions(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        triggerMainRefresh(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFiveOptions(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFiveOptions(BbpsBillsActivity.this).size(); a++) {
                            // The match is a case-insensitive substring test. For example, typing
                            // "ank" keeps "Bank One" and "HANK".
                            String tatekeyword = (String) getFiveOptions(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (tatekeyword.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(tatekeyword);
                            }
                        }

                        //Clear the previous data
                        getFiveOptions(BbpsBillsActivity.this).clear();
                        // The shared list now holds only the matches, and item clicks index into
                        // this filtered list.
                        setFiveOptions(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getFieldSixListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFiveOptions(BbpsBillsActivity.this)));

                    }
                    //Notify the adapter for changes
                    getBankAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            bankListView.setAdapter(bankAdapter);
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position refers to the filtered list. The name at that position
                    // is mapped back to its entry in AppData.fieldTenContents, and the first entry
                    // with an equal name wins.
                    if (AppData.fieldTenContents != null && AppData.fieldTenContents.size() > 0) {
                        int results = AppData.fieldTenContents.size();
                        for (int i = 0; i < results; i++) {
                            if (((FieldTenContent) AppData.fieldTenContents.get(i)).getName()
                                    .equals(getFiveOptions(BbpsBillsActivity.this).get(position))) {
                                getFourthInput(BbpsBillsActivity.this)
                                        .setText(((FieldTenContent) AppData.fieldTenContents.get(i)).getName());
                                setBankValue(BbpsBillsActivity.this, ((FieldTenContent) AppData.fieldTenContents.get(i)).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(((FieldTenContent) AppData.fieldTenContents.get(i)).getValue());
                                // Stops after the first match, so duplicate names always resolve
                                // to the earliest entry.
                                break;
                            }
                        }
                    }

                }
            });
            // Both buttons have empty handlers and only close the dialog. The selection is applied
            // when a row is tapped, not when Select is pressed.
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
            // Each call builds a new dialog and replaces dialogBuilder, so several pickers can be
            // opened one after another.
            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        }catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }



    /**
     * Same picker as above for the field two list. A tapped row fills the reference input and sets
     * the biller value.
     */
    public void showTwoContentDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Fills billerItemsB before it is handed to the adapter below.
            loadFieldTwoOptions(); // Load field two names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            billListView = promptUserView.findViewById(ViewIds.banklist);
            fieldOneAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, billerItemsB);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            searchField.setHint(billerHint);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        triggerFieldTwoLoad(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getFieldOneListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTwoOptions(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        triggerFieldTwoLoad(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFieldTwoOptions(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFieldTwoOptions(BbpsBillsActivity.this).size(); a++) {
                            String tatekeyword = (String) getFieldTwoOptions(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (tatekeyword.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(tatekeyword);
                            }
                        }

                        //Clear the previous data
                        getFieldTwoOptions(BbpsBillsActivity.this).clear();
                        // After this the shared options list holds only the matches, and click
                        // positions refer to it.
                        setFieldTwoOptions(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getFieldOneListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldTwoOptions(BbpsBillsActivity.this)));
                    }
                    //Notify the adapter for changes
                    getFieldOneAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            billListView.setAdapter(fieldOneAdapter);
            billListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the tapped name back to its entry in AppData.fieldTwoContents. With
                    // duplicate names, the first one found is used.
                    if (AppData.fieldTwoContents != null && AppData.fieldTwoContents.size() > 0) {
                        int results = AppData.fieldTwoContents.size();
                        for (int i = 0; i < results; i++) {
                            if (((FieldTwoContent) AppData.fieldTwoContents.get(i)).getName()
                                    .equals(getFieldTwoOptions(BbpsBillsActivity.this).get(position))) {
                                getReferenceInput(BbpsBillsActivity.this)
                                        .setText(((FieldTwoContent) AppData.fieldTwoContents.get(i)).getName());
                                setBillerValue(BbpsBillsActivity.this, ((FieldTwoContent) AppData.fieldTwoContents.get(i)).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(((FieldTwoContent) AppData.fieldTwoContents.get(i)).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            // Select and Cancel both just dismiss the dialog, because the choice is already
            // applied on tap.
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
     * Same picker for the field three list. A tapped row fills the name input and sets the circle
     * value.
     */
    public void showThreeContentDialog(Context context) {
        try {
            @SuppressLint("InflateParams") View promptUserView = View.inflate(context, LayoutRes.abc_unit, null);
            // Fills fieldThreeNames before the adapter wraps it.
            loadFieldThreeOptions(); // Load field three names
            ifscSelectText = promptUserView.findViewById(ViewIds.ifsc_select);
            circleListView = promptUserView.findViewById(ViewIds.banklist);
            operatorAdapter2 = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, fieldThreeNames);
            searchField = promptUserView.findViewById(ViewIds.search_field);
            searchField.setHint(field3Label);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        //Empty search: reload the full list
                        triggerFieldThreeLoad(BbpsBillsActivity.this);
                        //Set adapter to the list view
                        getCircleListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldThreeNames(BbpsBillsActivity.this)));
                    } else {

                        //Reload the full list before filtering
                        triggerFieldThreeLoad(BbpsBillsActivity.this);

                        //Array list which holds the matching entries
                        ArrayList<String> searchOption = new ArrayList<>(getFieldThreeNames(BbpsBillsActivity.this).size());

                        //Keep the entries that contain the search text
                        for (int a = 0; a < getFieldThreeNames(BbpsBillsActivity.this).size(); a++) {
                            String tatekeyword = (String) getFieldThreeNames(BbpsBillsActivity.this).get(a);

                            //checking of the matching word
                            if (tatekeyword.toLowerCase().contains(s.toString().toLowerCase())) {
                                //if matches then insert into the new array
                                searchOption.add(tatekeyword);
                            }
                        }

                        //Clear the previous data
                        getFieldThreeNames(BbpsBillsActivity.this).clear();
                        // The names list now holds only the filtered entries, and click positions
                        // below index into it.
                        setFieldThreeNames(BbpsBillsActivity.this, searchOption);

                        //Set adapter to the list view
                        getCircleListView(BbpsBillsActivity.this).setAdapter(new ArrayAdapter<>(BbpsBillsActivity.this.context, android.R.layout.simple_list_item_1, getFieldThreeNames(BbpsBillsActivity.this)));

                    }
                    //Notify the adapter for changes
                    getOperatorAdapter(BbpsBillsActivity.this).notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            circleListView.setAdapter(operatorAdapter2);
            circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Finds the entry in AppData.fieldThreeContents whose name equals the tapped
                    // row and uses the first match. If no name matches, nothing is changed.
                    if (AppData.fieldThreeContents != null && AppData.fieldThreeContents.size() > 0) {
                        int results = AppData.fieldThreeContents.size();
                        for (int i = 0; i < results; i++) {
                            if (((FieldThreeContent) AppData.fieldThreeContents.get(i)).getName()
                                    .equals(getFieldThreeNames(BbpsBillsActivity.this).get(position))) {
                                getNameInput(BbpsBillsActivity.this)
                                        .setText(((FieldThreeContent) AppData.fieldThreeContents.get(i)).getName());
                                setCircleValue(BbpsBillsActivity.this, ((FieldThreeContent) AppData.fieldThreeContents.get(i)).getValue());
                                getBillerLabel(BbpsBillsActivity.this)
                                        .setText(((FieldThreeContent) AppData.fieldThreeContents.get(i)).getValue());
                                break;
                            }
                        }
                    }

                }
            });
            // The dialog buttons carry no logic. Closing with either one keeps any selection
            // already made by tapping a row.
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

}
