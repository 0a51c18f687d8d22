/*
 * Runs a transaction search screen: the search button validates the typed number, sends it with
 * the api token to the search endpoint and clears the field, and the reply comes back to onResult.
 * onResult closes the progress dialog and, on the TRANS code, reads AppData.transactionList to
 * either build the list or show the no-result image. A separate filter bar, opened by the filter
 * button and closed by the x button, narrows the shown list through the adapter as the user types.
 * Filtering only works once setupRecyclerView has run after a reply with entries, because the
 * adapter and the text watcher are created there.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.adapter.TransactionAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.TransactionListRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen that searches transactions by a number typed into the search field and shows the results
 * in a list that can be filtered locally. The results come back through onResult, so this class
 * is both the click listener and the response listener for its own request.
 */
public class TransactionNumberActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the Crashlytics log line before each recorded exception, so reports name this
     * screen.
     */
    public static final String TAG = TransactionNumberActivity.class.getSimpleName();
    public Context context;
    public PopupDialog progressDialog;
    public AppSession appSession;
    /**
     * Set to this activity in onCreate and handed to the request, so the reply is delivered to
     * onResult here.
     */
    public ResponseListener listener;
    public LinearLayout searchBar;
    public EditText transactionSearchField;
    /**
     * Stays null until setupRecyclerView runs; the filter text watcher calls filterTransactions on
     * it.
     */
    public TransactionAdapter adapter;
    /**
     * Input of the filter bar, separate from transactionSearchField where the number is typed;
     * looked up in onCreate and again in setupRecyclerView.
     */
    public EditText searchField;
    /**
     * Shows either the searching image or the no-result image, and is hidden while the list has
     * entries.
     */
    public AppCompatImageView searchAnimView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; requestFocusAndShowKeyboard at the end of onCreate switches
        // it to always visible once the number field takes focus.
        this.getWindow().setSoftInputMode(WindowManager
                .LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_transaction);
        // A throwaway AppSession is used only for window setup; the appSession field gets its own
        // instance below.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = TransactionNumberActivity.this;
        listener = this;
        appSession = new AppSession(context);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search_trans));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.filter_btn).setOnClickListener(this);
        searchBar = findViewById(R.id.search_bar);
        searchField = findViewById(R.id.search_field);

        findViewById(R.id.search_x).setOnClickListener(this);
        transactionSearchField = findViewById(R.id.search_trans);
        findViewById(R.id.btn_search).setOnClickListener(this);
        searchAnimView = findViewById(R.id.search_anim);
        // The screen opens with focus and the keyboard on the number field.
        requestFocusAndShowKeyboard(transactionSearchField);
    }

    /**
     * Changes the soft input mode only when requestFocus succeeds; if the view refuses focus, the
     * hidden state set in onCreate stays.
     */
    private void requestFocusAndShowKeyboard(View v) {
        if (v.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The filter button and the filter bar swap visibility, so exactly one of them is
            // shown.
            if (v.getId() == R.id.filter_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(R.id.filter_btn).setVisibility(View.GONE);
            } else if (v.getId() == R.id.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(R.id.filter_btn).setVisibility(View.VISIBLE);
                // Kept in its own try so a failure hiding the keyboard does not stop the bar reset
                // below it.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Once setupRecyclerView has attached its watcher, clearing the text fires
                // afterTextChanged with an empty string, which is passed to filterTransactions.
                searchField.setText("");
            } else if (v.getId() == R.id.btn_search) {
                try {
                    // The number is read and trimmed before the field is cleared, so the request
                    // gets the typed value, for example "  123 " is sent as "123".
                    if (validateSearchInput()) {
                        searchTransactions(transactionSearchField.getText().toString().trim());
                        transactionSearchField.setText("");
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Runs whether or not validation passed, so the keyboard is set hidden after
                    // every search tap.
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e) {
                    transactionSearchField.setText("");
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String resultCode, String jsonString) {
        try {
            // Dismissed before any branch, so every result code closes the dialog opened by
            // searchTransactions.
            dismissProgress();
            // On TRANS the list size decides the view: with 0 entries the list is hidden and the
            // no-result image is shown, otherwise the list is rebuilt and the image hidden.
            if (resultCode.equals("TRANS")) {
                if (AppData.transactionList.size() > 0) {
                    findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
                    setupRecyclerView();
                    findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
                    searchAnimView.setVisibility(View.GONE);
                    // The image is set back to the searching picture while hidden.
                    searchAnimView.setImageResource(R.drawable.searching_data);
                } else {
                    findViewById(R.id.activity_listview).setVisibility(View.GONE);
                    searchAnimView.setVisibility(View.VISIBLE);
                    searchAnimView.setImageResource(R.drawable.no_search_found);
                }
            } else if (resultCode.equals("ERROR") || resultCode.equals("ELSE")) {
                if (jsonString.equals("[]")) {
                    appSession.showMessage(context, DialogType.ALERT,
                            getResources().getString(R.string.oops), getString(R.string.not_found));
                } else {
                    appSession.showMessage(context, DialogType.ALERT,
                            getResources().getString(R.string.oops), jsonString);
                }
                searchAnimView.setVisibility(View.VISIBLE);
                searchAnimView.setImageResource(R.drawable.no_search_found);
            } else {
                appSession.showMessage(context, DialogType.ALERT,
                        getResources().getString(R.string.oops), getString(R.string.not_found));
                findViewById(R.id.activity_listview).setVisibility(View.GONE);
                searchAnimView.setVisibility(View.VISIBLE);
                searchAnimView.setImageResource(R.drawable.no_search_found);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the search request with the api token, the number under mnKey, and the response
     * format. With no network, only an alert is shown, and no progress dialog is opened, so
     * nothing is left waiting for onResult.
     */
    public final void searchTransactions(String transactionNumber) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The handle is kept so that onResult can close this same dialog. A second
                // search before a reply overwrites it, and the earlier dialog is no longer
                // referenced here.
                progressDialog = appSession.showProgressDialog(context,
                        DialogType.PROGRESS, 0, false);
                Map<String, String> jsonParams = new HashMap<>();
                jsonParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                jsonParams.put(ApiConfig.mnKey, transactionNumber);
                jsonParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                TransactionListRequest.getInstance(context).requestTransactions(listener, ApiConfig.transactionSearchUrl, jsonParams);
            } else appSession.showMessage(context, DialogType.ALERT,
                    getResources().getString(R.string.oops), getString(R.string.internet));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Null until the first search with network, so a reply can arrive here with nothing to
     * dismiss.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Trims before checking length, so an empty or whitespace-only entry such as "   " fails and
     * shows an alert; any exception also returns false, which blocks the search.
     */
    private boolean validateSearchInput() {
        try {
            if (transactionSearchField.getText().toString().trim().length() < 1) {
                appSession.showMessage(context, DialogType.ALERT,
                        getResources().getString(R.string.oops), getString(R.string.enter_trans_search));
                return false;
            }
            return true;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /**
     * Called on each TRANS reply with entries; each call makes a new adapter over
     * AppData.transactionList and attaches it to the vertical list.
     */
    public void setupRecyclerView() {
        try {
            final RecyclerView recyclerView = findViewById(R.id.activity_listview);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFitsSystemWindows(true);
            adapter = new TransactionAdapter(context, AppData.transactionList);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Both callbacks are empty, so taps and long presses on rows do nothing.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, final int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            searchField = findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {
                    // The filter text is lowercased with the default locale before it reaches the
                    // adapter, for example "AB12" becomes "ab12".
                    adapter.filterTransactions(searchField.getText().toString()
                            .toLowerCase(Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(CharSequence arg0,
                                              int arg1, int arg2, int arg3) {
                }

                @Override
                public void onTextChanged(CharSequence arg0,
                                          int arg1, int arg2, int arg3) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
