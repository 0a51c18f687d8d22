/*
 * Fetches the payment-request list from ApiConfig.paymentRequestsUrl and shows it in a
 * RecyclerView that can be refreshed and searched. onCreate calls loadRequests, which sends the
 * request with this activity as the ResponseListener. The result arrives in onResult, which reads
 * the shared static AppData.paymentRequests (filled outside this class) and calls setupList to
 * bind it. The adapter gets this activity as its ActionListener, so its actions come back through
 * onAction and trigger a reload. The static ApiConfig.isEnabledByDefault decides whether a load
 * shows a blocking progress dialog.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.adapter.RequestsAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.PaymentRequestsListRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UserPaymentRequestActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener {
    public static final String TAG = "UserPaymentRequestActivity";
    public LinearLayout searchBar;
    public EditText searchField;
    public Context context;
    public RequestsAdapter adapter;
    /**
     * Holds this activity and is passed to RequestsAdapter, so adapter actions arrive in onAction.
     */
    public ActionListener refreshListener;
    public AppCompatImageView searchAnim;
    /**
     * Set only when a load shows the dialog. It is dismissed in onResult but never reset, so a
     * later load without a dialog dismisses the previous instance again.
     */
    public PopupDialog progressDialog;
    /**
     * Holds this activity, so network results are delivered to onResult.
     */
    public ResponseListener responseListener;
    public AppSession appSession;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the keyboard stays hidden when the window first appears,
        // even though the search field is in the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_user_requestlist);
        // Window setup needs the activity instance. The stored appSession below uses the
        // application context instead, but dialogs are still given the activity when they are
        // shown.
        new AppSession(UserPaymentRequestActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        refreshListener = this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());
        swipeRefresh = findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

        final Toolbar toolbar =  findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.user_payment_req));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view){
                finish();
            }
        });
        findViewById(ViewIds.filter_btn).setOnClickListener(this);

        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);
        findViewById(ViewIds.search_x).setOnClickListener(this);
        searchAnim = findViewById(ViewIds.search_anim);

        // The first load passes the shared static flag, so whether a progress dialog appears
        // depends on its current value. setupList sets that flag to true after any earlier
        // successful list.
        loadRequests(ApiConfig.isEnabledByDefault);

        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                   // A pull-to-refresh already shows the SwipeRefreshLayout spinner, so this load
                   // passes the other flag to control the blocking dialog. onResult stops the
                   // spinner.
                   loadRequests(ApiConfig.isDisabledByDefault);
                }
            });
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }

    }

    @Override
    public void onClick(View view) {
        try {
            // The filter button and the search bar swap visibility, so only one of them is on
            // screen at a time.
            if (view.getId() == ViewIds.filter_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.filter_btn).setVisibility(View.GONE);
            } else if (view.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.filter_btn).setVisibility(View.VISIBLE);
                // Hiding the keyboard is guarded on its own, so a failure here still lets the
                // soft-input mode reset and the field clearing below run.
                try {
                    InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                }catch (Exception e){
                    Log.e("Exception"," == "+e);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the text fires the TextWatcher added in setupList, if a list has been
                // bound. The adapter is then filtered with an empty query.
                searchField.setText("");
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }


    /**
     * isRunning only controls the progress dialog; the request itself is the same either way. The
     * response is handled asynchronously by onResult.
     */
    public void loadRequests(final boolean isRunning) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                if (isRunning) {
                    progressDialog = appSession.showProgressDialog(UserPaymentRequestActivity.this, DialogType.PROGRESS, 0, false);
                }
                final Map<String, String> jsonParams = new HashMap<String, String>();
                // The request parameters are the session's API token plus ApiConfig.formatKey
                // mapped to ApiConfig.jsonKey.
                jsonParams.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                jsonParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                PaymentRequestsListRequest.getInstance(context).sendRequest( responseListener, ApiConfig.paymentRequestsUrl, jsonParams);
            } else {
                // With no network, the refresh spinner is stopped here, because onResult will
                // never run to stop it.
                swipeRefresh.setRefreshing(false);
                appSession.showMessage(UserPaymentRequestActivity.this, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }
    @Override
    public void onResult(String resultCode, String message) {
        try{

            // The dialog is dismissed and the spinner stopped before the result code is examined,
            // so every outcome clears both loading indicators.
            if(progressDialog!=null) {
                progressDialog.dismiss();
            }
            swipeRefresh.setRefreshing(false);
            // "REQ" and "ELSE" both render the shared AppData.paymentRequests. An empty list
            // hides the RecyclerView and shows the no-results image in its place.
            if (resultCode.equals("REQ")) {
                if(AppData.paymentRequests.size()>0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    setupList();
                    searchAnim.setVisibility(View.GONE);
                    searchAnim.setImageResource(DrawableRes.searching_data);
                }else{
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchAnim.setVisibility(View.VISIBLE);
                    searchAnim.setImageResource(DrawableRes.no_search_found);
                }
            } else if (resultCode.equals("ERROR")) {
                appSession.showMessage(UserPaymentRequestActivity.this, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        message);
            }  else if (resultCode.equals("ELSE")) {
                if(!AppData.paymentRequests.isEmpty()) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    setupList();
                    searchAnim.setVisibility(View.GONE);
                    searchAnim.setImageResource(DrawableRes.searching_data);
                }else{
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchAnim.setVisibility(View.VISIBLE);
                    searchAnim.setImageResource(DrawableRes.no_search_found);
                }
            } else {
                appSession.showMessage(UserPaymentRequestActivity.this, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        message);
            }

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * Called on every successful result. It builds a new RequestsAdapter over
     * AppData.paymentRequests and adds a new touch listener and a new TextWatcher each time.
     */
    public void setupList() {
        try{
            // Sets the shared static flag to true, so later loads that pass it show the progress
            // dialog. This includes the reload in onAction and any later onCreate.
            ApiConfig.isEnabledByDefault=true;
            RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFitsSystemWindows(true);
            // The adapter receives the shared list itself and refreshListener, so its actions come
            // back through onAction.
            adapter = new RequestsAdapter(UserPaymentRequestActivity.this,AppData.paymentRequests, refreshListener);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Both click callbacks are empty, so taps on rows do nothing at this level.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            // The field is looked up again because setupList can run before the view reference is
            // needed. Every keystroke then filters the adapter by the whole field contents.
            searchField = findViewById(ViewIds.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The query is lower-cased with the device locale. For example, typing "Paid"
                    // filters the adapter with "paid".
                    adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * The action, tag and transaction number are all ignored. Any adapter action simply reloads
     * the full list, using the flag that setupList has set to true.
     */
    @Override
    public void onAction(String action, String tag, String transactionNo) {
        loadRequests(ApiConfig.isEnabledByDefault);
    }
}
