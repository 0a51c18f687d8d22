/*
 * Shows the user's settlement accounts and lets them add a new one, using a location fix for each
 * request. onCreate sends a bank-list request and a settlement-account request, and binds
 * LocationUpdatesService. Both replies come back through onResult, which dismisses any progress
 * dialog and redraws the list when the code is SETTLEMENT. The add button goes through a chain of
 * permission and location-settings checks before it opens the add-account dialog. That dialog
 * takes the bank id from a searchable bank picker, which writes into the shared fields bankInput,
 * branchCode and ifscSelectText.
 */
package com.fenmemex.ekosettlement.act;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekosettlement.adapter.BeneficiaryAdapter;
import com.fenmemex.ekosettlement.request.BankListRequest;
import com.fenmemex.ekosettlement.request.SettlementRequest;
import com.fenmemex.ekosettlement.request.StatusRequest;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Activity for managing Eko settlement accounts.
 */
public class EkoSettlementActivity extends AppCompatActivity implements OnClickListener, ResponseListener, ActionListener {

    /**
     * Tag passed to the Crashlytics log before each caught exception is recorded.
     */
    public static final String TAG = "EkoSettlementActivity";
    /**
     * Set to this activity in onCreate. The dialogs built here use it, so it must be an activity
     * context rather than the application context.
     */
    public Context context;
    /**
     * Holds the most recently shown progress dialog, so onResult can close it through
     * dismissProgress. A newer dialog overwrites the reference to an older one.
     */
    public PopupDialog progressDialog;
    /**
     * Built from the application context in onCreate; supplies the API token, location string,
     * balance and message dialogs.
     */
    public AppSession appSession;
    /**
     * Set to this activity in onCreate and handed to every request class, so all replies arrive in
     * onResult.
     */
    public ResponseListener responseListener;
    public BeneficiaryAdapter settlementAdapter;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout settlementAmountLayout;
    public TextView ifscSelectText, balanceText;
    /**
     * These hold the last submitted account details, so the add dialog opens prefilled after a
     * FAILED reply. branchCode holds the bank id picked in the bank search list. It starts as ""
     * so the submit check can call length() on it before any bank is chosen.
     */
    public String accountNumber, bankName, ifscCode, branchCode = "";

    /**
     * Bound afresh each time the add dialog is built, so the bank picker's click handler writes
     * into the dialog that is currently open.
     */
    public EditText bankInput, ifscInput;
    public AlertDialog.Builder bankDialogBuilder;
    /**
     * Rebuilt as a new list by loadBankNames and replaced by the filtered list while searching.
     * The picker's click position indexes into whichever list is current, so it always matches the
     * rows on screen.
     */
    public ArrayList<String> bankNames;
    public SettingsClient settingsClient;
    public LocationSettingsRequest locationSettingsRequest;
    public ListView bankListView;
    public EditText searchField;
    public ArrayAdapter bankAdapter;
    public String bankFilter = "";
    /**
     * Stays null until onServiceConnected runs. Calls to requestLocationUpdates on it assume the
     * bind has already completed.
     */
    public LocationUpdatesService locationService = null;
    public boolean isServiceBound = false;
    /**
     * Keeps locationService and isServiceBound in step with the binding that onCreate, onRestart
     * and onStop manage.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast expects the binder returned by LocationUpdatesService to be its
            // LocalBinder.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only if the bound service is lost unexpectedly. It clears the reference so it
            // is not used afterwards.
            locationService = null;
            isServiceBound = false;
        }
    };

    /**
     * Checks if location permission is granted.
     *
     * @return True if permission is granted, else false.
     */
    private boolean checkLocationPermission() {
        // Only fine location is checked, and it is the only permission that
        // requestLocationPermissionDialog asks for.
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows error or success messages based on the API response.
     *
     * @param code Response status code.
     * @param msg  The error/success message.
     */
    @Override
    public void onResult(String code, String msg) {
        // Every reply code first closes the progress dialog and stops the swipe spinner, whichever
        // request it answers. SETTLEMENT redraws the balance and the list. SUCCESS shows a success
        // message, and FAILED shows an alert that reopens the add dialog. Any other code,
        // including ELSE, ERROR or an unknown one, shows the same "oops" alert with the server
        // message.
        try {
            dismissProgress();
            swipeRefreshLayout.setRefreshing(false);
            // A null code throws here. The catch below logs it, and no message is shown.
            if (code.equals("SETTLEMENT")) {
                // Reads the balance again from the session, so the header matches the latest
                // settlement reply.
                balanceText.setText(appSession.getMainBalance());
                showSettlementList();
            } else if (code.equals("SUCCESS")) {
                appSession.showMessage(context, DialogType.SUCCESS, code, msg);
            } else if (code.equals("FAILED")) {
                // Cannot be cancelled, so the user must press dismiss. Dismissing reopens the add
                // dialog, prefilled with the values saved just before the failed request.
                PopupDialog.with(this)
                        .setType(DialogType.ALERT)
                        .setTitle(code)
                        .setMessage(msg)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                showAddAccountDialog();
                            }
                        });

            } else if (code.equals("ELSE")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), msg);
            } else if (code.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), msg);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), msg);
            }

        } catch (Exception e) {
            // Failures are only logged and recorded to Crashlytics. The screen stays as it was,
            // with no message to the user.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Shows the dialog for entering a new settlement account.
     */
    public final void showAddAccountDialog() {
        // Builds the add-account form. On submit, each empty field shows its own error label, and
        // the request is sent only when both fields are filled and a bank has been picked.
        // Example: account "123" and IFSC "X1" with no bank picked hides both errors, but the
        // dialog stays open and nothing is sent. The bank name text itself is not checked.
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // requireNonNull throws if the dialog has no window. The catch below absorbs it, so no
            // dialog appears.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.settlement_add_eko);
            TextView title = dialog.findViewById(ViewIds.title);

            final EditText editText = dialog.findViewById(ViewIds.ac_no);
            // On the very first open accountNumber is still null, so the field shows no text. The
            // selection then puts the cursor at the end of any prefilled text.
            editText.setText(accountNumber);
            editText.setSelection(editText.length());
            final TextView errAccount = dialog.findViewById(ViewIds.errorac_no);

            // Stored in a field rather than a local variable so that showBankSearchDialog can fill
            // in the chosen bank name.
            bankInput = dialog.findViewById(ViewIds.input_bank);
            bankInput.setText(bankName);
            bankInput.setSelection(bankInput.length());

            ifscInput = dialog.findViewById(ViewIds.ifsc);
            ifscInput.setText(ifscCode);
            ifscInput.setSelection(ifscInput.length());
            final TextView errifsc = dialog.findViewById(ViewIds.errorifsc);

            // Opens the bank picker. The picker sets branchCode, which the submit button requires
            // before it sends anything.
            ImageView search = dialog.findViewById(ViewIds.search);
            search.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBankSearchDialog(context);
                }
            });

            Button btn_cancel = dialog.findViewById(ViewIds.cancel);
            btn_cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });


            final Button btn_submit = dialog.findViewById(ViewIds.btn_submit);
            btn_submit.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    // The two error labels are updated separately, so both can show at once when
                    // both fields are blank. Trimming means input made only of spaces counts as
                    // empty.
                    if (editText.getText().toString().trim().length() < 1) {
                        errAccount.setVisibility(View.VISIBLE);
                    } else {
                        errAccount.setVisibility(View.GONE);
                    }

                    if (ifscInput.getText().toString().trim().length() < 1) {
                        errifsc.setVisibility(View.VISIBLE);
                    } else {
                        errifsc.setVisibility(View.GONE);
                    }

                    if (editText.getText().toString().trim().length() > 0 && ifscInput.getText().toString().trim().length() > 0) {
                        // Without a picked bank, branchCode is still "" and the tap does nothing
                        // further. No error label is shown for this case.
                        if (branchCode.length() > 0) {
                            dialog.dismiss();
                            // The values are saved before the request so that a FAILED reply can
                            // reopen the form with them.
                            accountNumber = editText.getText().toString().trim();
                            bankName = bankInput.getText().toString().trim();
                            ifscCode = ifscInput.getText().toString().trim();
                            // The bank id picked from the list goes into the request's bankId
                            // parameter.
                            sendAddAccountRequest(editText.getText().toString().trim(), ifscInput.getText().toString().trim(), branchCode);
                        }

                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the new account, the IFSC code, the bank id, the session's API token and its lat/long
     * string. The reply, handled by StatusRequest, comes back to onResult. When offline, no
     * request is sent and only an alert is shown.
     */
    public void sendAddAccountRequest(String accountNo, String ifsc, String bankId) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // This progress dialog is dismissed in onResult when the reply
                // arrives.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.accountNoKey, accountNo);
                params.put(ApiConfig.ifscQueryKey, ifsc);
                // The lat/long is read from the session at send time. It is the location that the
                // bound service and the settings checks are meant to keep available.
                params.put(ApiConfig.latLongKey, appSession.getLatLong());
                params.put(ApiConfig.bankIdKey, bankId);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                StatusRequest.getInstance(context).sendRequest(responseListener, ApiConfig.ekoAddSettlementAccountUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Shows a searchable list of banks; picking one fills the bank name, bank id and IFSC hint.
     */
    public void showBankSearchDialog(Context context) {
        // The list starts with every cached bank name. Each keystroke filters it again from the
        // full cache with a case-insensitive substring match. Tapping a row finds the matching
        // bank in AppData.bankList and fills the bank name, branchCode and the IFSC hint.
        try {
            View abc_dialog = View.inflate(context, LayoutRes.abc_dialog, null);
            bankDialogBuilder = new AlertDialog.Builder(context);
            // Must run before the adapter is built, so bankNames is a fresh list of every cached
            // name.
            loadBankNames();
            ifscSelectText = abc_dialog.findViewById(ViewIds.ifsc_select);
            bankListView = abc_dialog.findViewById(ViewIds.banklist);

            bankAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, bankNames);

            searchField = abc_dialog.findViewById(ViewIds.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence query, int start, int before, int count) {
                    // An empty query, such as after deleting all the text, restores the full list
                    // under a new adapter.
                    if (query.length() == 0) {
                        loadBankNames();
                        bankListView.setAdapter(new ArrayAdapter(EkoSettlementActivity.this.context, android.R.layout.simple_list_item_1, bankNames));
                    } else {
                        // Filtering always starts from the full cache, so a shorter query widens
                        // the results again. Example: "sta" keeps every name containing "sta",
                        // "STA" or "Sta".
                        loadBankNames();
                        final ArrayList<String> list = new ArrayList<String>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            final String text = bankNames.get(i);
                            if (text.toLowerCase().contains(query.toString().toLowerCase())) {
                                list.add(text);
                            }
                        }
                        bankNames.clear();
                        // bankNames becomes the filtered list, so the click handler's position
                        // refers to the row the user actually sees.
                        bankNames = list;
                        bankListView.setAdapter(new ArrayAdapter(EkoSettlementActivity.this.context, android.R.layout.simple_list_item_1, bankNames));
                    }
                    bankAdapter.notifyDataSetChanged();
                }

                public void afterTextChanged(Editable editable) {

                }
            });

            bankListView.setAdapter(bankAdapter);
            // The first bank in AppData.bankList whose name equals the tapped row wins, so
            // duplicate names resolve to the earliest entry. Nothing changes if the cache is null
            // or empty.
            bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                    if (AppData.bankList != null && !AppData.bankList.isEmpty()) {
                        for (int b = 0; b < AppData.bankList.size(); b++) {
                            if (AppData.bankList.get(b).getBankName().equals(bankNames.get(pos))) {
                                bankInput.setText(AppData.bankList.get(b).getBankName());
                                // This id is what the submit check in showAddAccountDialog waits
                                // for, and it is sent as bankId.
                                branchCode = AppData.bankList.get(b).getBankId();
                                // Shows the selected bank's code in the picker as a guide for the
                                // IFSC field. It does not fill ifscInput.
                                ifscSelectText.setText(AppData.bankList.get(b).getBankCode());
                                break;
                            }
                        }
                    }
                }
            });
            // Both buttons only close the picker. A row tap has already applied the selection, so
            // Cancel does not undo it.
            bankDialogBuilder.setView(abc_dialog)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // ignore, just dismiss
                        }
                    });

            bankDialogBuilder.create().show();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }


    /**
     * Rebuilds the bank name list from the cached bank data.
     */
    public final void loadBankNames() {
        // A new list is allocated on each call, so the caller's filtered list is replaced rather
        // than changed. It stays empty when the bank cache is null or empty.
        bankNames = new ArrayList();
        if (AppData.bankList != null && !AppData.bankList.isEmpty()) {
            for (int b = 0; b < AppData.bankList.size(); b++) {
                bankNames.add(b, AppData.bankList.get(b).getBankName());
            }
        }
    }

    /**
     * Requests the bank list with only the token and format. No progress dialog is shown, but its
     * reply still goes through onResult.
     */
    public void loadSettlementInfo() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                BankListRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ekoGetBankListUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the settlement account data.
     *
     * @param progress True to show a progress dialog.
     */
    public final void fetchSettlementData(boolean progress) {
        // Only onCreate passes true. Swipe refresh already shows its own spinner, and onAction
        // reloads silently, so both pass false.
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                if (progress)
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SettlementRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.ekoGetSettlementAccountsUrl, params);

            } else {
                // When offline no reply will reach onResult, so the spinner is stopped here
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Shows the settlement account list.
     */
    public void showSettlementList() {
        try {
            ApiConfig.isEnabledByDefault = true;
            // A new adapter is attached each time over the current AppData.settlementAccounts. The
            // layout manager and animator are set again on the same RecyclerView.
            RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
            // A new adapter is built over AppData.settlementAccounts on every SETTLEMENT reply, so the
            // list always reflects the latest fetched data.
            settlementAdapter = new BeneficiaryAdapter(EkoSettlementActivity.this, AppData.settlementAccounts);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(settlementAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Dismisses a progress dialog.
     */
    private void dismissProgress() {
        // Still null until the first progress dialog has been shown.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Handles the result of the location settings resolution.
     *
     * @param requestCode The request code.
     * @param resultCode  The resolution result code.
     * @param data        The result intent data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code passed to startResolutionForResult in requestLocationUpdates.
        if (requestCode == 100) {
            try {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user turned location on from the system prompt, so updates start
                        // right away. This expects the service to be bound already; otherwise the
                        // catch below records the exception.
                        locationService.requestLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        if (AppSession.isLocationEnabled(context)) {

                        } else {
                            // The prompt was declined while location is still off, so the settings
                            // check runs again and shows the prompt again.
                            requestLocationUpdates();
                        }
                        break;


                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);

            }
        }
    }

    /**
     * Handles clicks on the add button.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        try {
            // Only the add button is routed here. The add dialog opens only when permission is
            // granted and location is on. In the other cases this tap just starts the permission
            // or settings flow, and the user taps again afterwards.
            if (v.getId() == ViewIds.add) {
                if (!checkLocationPermission()) {
                    PopupDialog.with(EkoSettlementActivity.this)
                            .setType(DialogType.STANDARD)
                            .setTitle(getString(StringResourceIds.location_permission))
                            .setMessage(getString(StringResourceIds.location_des))
                            .setIcon(DrawableRes.per_location)
                            .setPositiveText(getResources().getString(StringResourceIds.positive))
                            .setNegativeText(getResources().getString(StringResourceIds.negative))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    if (!checkLocationPermission()) {
                                        // The permission is still missing when positive is
                                        // pressed, so the system permission request (code 34) is
                                        // made.
                                        requestLocationPermissionDialog();
                                    } else {
                                        if (!AppSession.isLocationEnabled(context)) {
                                            requestLocationUpdates();
                                        }
                                    }
                                }
                            });
                } else {
                    if (AppSession.isLocationEnabled(context)) {
                        showAddAccountDialog();
                        // The dialog is shown first, and location updates are then started through
                        // the bound service.
                        locationService.requestLocationUpdates();
                    } else {
                        if (!AppSession.isLocationEnabled(context)) {
                            requestLocationUpdates();
                        }
                    }

                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Initializes the activity and sets up the necessary components.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context and responseListener are set before any request is sent, because the requests
        // pass responseListener and the dialogs use context. Loading, service binding and the
        // permission prompt then run in that order.
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_ekosettlement);
        // This AppSession is built with the activity for window setup. The one kept in appSession
        // uses the application context.
        new AppSession(EkoSettlementActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        context = EkoSettlementActivity.this;
        responseListener = this;
        // This static listener is set to this activity, so callbacks made through it, such as
        // onAction, reach this instance.
        ApiConfig.eventListener = this;
        appSession = new AppSession(getApplicationContext());
        swipeRefreshLayout = findViewById(ViewIds.swirefersh);
        swipeRefreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // The toolbar title comes from the session's KYC settings.
        toolbar.setTitle(appSession.getKycSettings().getSettlementname());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        settlementAmountLayout = findViewById(ViewIds.settlement_amt);
        balanceText = findViewById(ViewIds.bal);
        balanceText.setText(appSession.getMainBalance());
        // Routed to this activity's onClick, which only handles this id.
        findViewById(ViewIds.add).setOnClickListener(this);

        loadSettlementInfo();
        // Shows a blocking progress dialog for the first load. onResult closes it.
        fetchSettlementData(true);
        try {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    fetchSettlementData(false);
                }
            });

            //location service
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            // Same permission and settings flow as the add button, run once when the screen opens.
            // When permission is already granted and location is on, nothing more is done here.
            if (!checkLocationPermission()) {
                PopupDialog.with(EkoSettlementActivity.this)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.location_permission))
                        .setMessage(getString(StringResourceIds.location_des))
                        .setIcon(DrawableRes.per_location)
                        .setPositiveText(getResources().getString(StringResourceIds.positive))
                        .setNegativeText(getResources().getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(Dialog dialog) {
                                super.onPositiveClicked(dialog);
                                if (!checkLocationPermission()) {
                                    requestLocationPermissionDialog();
                                } else {
                                    if (!AppSession.isLocationEnabled(context)) {
                                        requestLocationUpdates();
                                    }
                                }
                            }
                        });

            } else {
                if (!AppSession.isLocationEnabled(context)) {
                    requestLocationUpdates();
                }
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requests location permission from the user.
     */
    private void requestLocationPermissionDialog() {
        // Both branches make the same request with code 34, which onRequestPermissionsResult
        // matches.
        boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (shouldProvideRationale) {
            ActivityCompat.requestPermissions(EkoSettlementActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);

        } else {

            ActivityCompat.requestPermissions(EkoSettlementActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }


    /**
     * Checks the location settings; starts location updates when they are satisfied,
     * otherwise asks the user to turn location on.
     */
    private void requestLocationUpdates() {
        // Builds a high-accuracy request with a 10 second interval and a 5 second fastest
        // interval, then asks Play services whether device settings allow it. On success the
        // service starts updates. If the settings can be resolved, the system prompt is started
        // with code 100 and its answer arrives in onActivityResult. Other failure codes are
        // dropped with no message.
        settingsClient = LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        locationSettingsRequest = builder.build();
        try {

            final Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient.checkLocationSettings(locationSettingsRequest);
            locationSettingsResponseTask.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // This relies on the service bind having completed. If it has not,
                    // locationService is null here.
                    locationService.requestLocationUpdates();
                }

            });
            locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // The cast assumes the failure is an ApiException. Play services reports
                    // settings failures that way.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) e;
                                // The user's choice is returned to onActivityResult with
                                // requestCode 100.
                                resolvable.startResolutionForResult(EkoSettlementActivity.this, 100);
                            } catch (IntentSender.SendIntentException sendEx) {
                                // Ignore the error.
                            }
                            break;

                    }
                }
            });

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Handles the result of a permission request.
     *
     * @param requestCode  The permission request code.
     * @param permissions  The permissions requested.
     * @param grantResults The results of the permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ApiConfig.debugMode) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        // 34 matches the request made in requestLocationPermissionDialog.
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                //If user interaction was interrupted, the permission request is cancelled and you
                //receive empty arrays.
                if (ApiConfig.debugMode) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Only checks settings when location is off. When location is already on, updates
                // begin later, from the add button.
                if (!AppSession.isLocationEnabled(context)) {
                    requestLocationUpdates();
                }
            } else {
                // Permission denied.
                Snackbar.make(findViewById(ViewIds.coordinator),
                        StringResourceIds.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(StringResourceIds.settings, new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The Uri names the package given here as a literal string, rather
                                // than reading it from the context.
                                Uri uri = Uri.fromParts("package",
                                        "com.fenmemex", null);
                                intent.setData(uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Called when the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Called when the activity is stopped.
     */
    @Override
    public void onStop() {
        // onServiceDisconnected is not called on an explicit unbind, so the flag is cleared here.
        // This lets onRestart know to bind again.
        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        super.onStop();
    }

    /**
     * Called when the activity is started.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Called when the activity is started again after a stop; binds the service that onStop
     * released.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Binds again after onStop has released the service. onCreate makes the first bind, so
        // this runs only on later starts.
        if (!isServiceBound) {
            bindService(new Intent(this, LocationUpdatesService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reloads the settlement accounts without a progress dialog.
     *
     * @param code The status code.
     * @param msg  The message.
     * @param key  The associated key.
     */
    @Override
    public void onAction(String code, String msg, String key) {
        // Reached through ApiConfig.eventListener, which onCreate points at this activity. The
        // arguments are ignored, and the settlement list reloads without a progress dialog.
        fetchSettlementData(false);
    }
}
