/*
 * Fetches the login history for the session's API token and shows it in a list that can be
 * refreshed by swiping and filtered by typing. loadDeviceHistory checks the network, shows a
 * progress dialog and sends the request through LastLoginRequest with this activity as the
 * listener. onResult closes the dialog and the refresh spinner, then either builds the list with
 * showHistory or shows an alert. showHistory reads the rows from AppData.lastLoginList and wires
 * the search field so each change refilters the adapter. onClick toggles between the filter button
 * and the search bar.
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
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.adapter.LoginHistoryAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.LastLoginRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginDeviceHistoryActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = "LoginDeviceHistoryActivity";
    public Context context;
    /**
     * Holds this activity as the ResponseListener handed to LastLoginRequest, so the request's
     * outcome comes back through onResult.
     */
    public ResponseListener callback;
    /**
     * Set by each loadDeviceHistory call that finds a network, and read by dismissProgress to
     * close the dialog when a result arrives.
     */
    public PopupDialog progressDialog;
    public AppSession session;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout searchBar;
    public EditText searchField;
    /**
     * Created in showHistory, and the search TextWatcher calls into it. Filtering therefore only
     * starts after the first successful result.
     */
    public LoginHistoryAdapter adapter;


    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_logindevicehistory);
        AppSession appSession = new AppSession(LoginDeviceHistoryActivity.this);
        appSession.setupWindow(this.getWindow(), this.getWindow().getDecorView());
        context = LoginDeviceHistoryActivity.this;
        callback = this;

        session = new AppSession(getApplicationContext());

        swipeRefresh = findViewById(R.id.swirefersh);
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.last_login));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBar = findViewById(R.id.search_bar);
        searchField = findViewById(R.id.search_field);
        // onClick handles both the close button and the filter button, telling them apart by id.
        findViewById(R.id.search_x).setOnClickListener(this);
        findViewById(R.id.filter_btn).setOnClickListener(this);

        try {
            // The first load runs immediately. The refresh listener then reruns the same load on
            // each swipe down.
            loadDeviceHistory();
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadDeviceHistory();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    public final void loadDeviceHistory() {
        try {
            // Without a network no request goes out and onResult never runs, so the swipe spinner
            // is stopped here instead.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // The dialog is kept in the field so onResult can close it through
                // dismissProgress.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The request gets the application context, while the reply goes to callback,
                // which is this activity.
                LastLoginRequest.getInstance(getApplicationContext()).sendRequest(callback, ApiConfig.loginHistoryUrl, params);

            } else {
                swipeRefresh.setRefreshing(false);
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private void dismissProgress() {
        PopupDialog dialog = this.progressDialog;
        // The field stays null until a load has shown a dialog. The null check lets
        // dismissProgress be called at any time.
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    public void onResult(String response, String message) {
        try {
            // The dialog and swipe spinner are cleared before the response code is checked. Both
            // therefore stop on every outcome, including a null response that throws in the
            // comparison.
            dismissProgress();
            swipeRefresh.setRefreshing(false);
            // LASTLOGIN means success and builds the list. ERROR and ELSE show the server message,
            // except a message of "[]" (an empty JSON array), which shows the not-found text
            // instead. Any other code also shows not-found.
            if (response.equals("LASTLOGIN")) {
                showHistory();
            } else if (response.equals("ERROR") || response.equals("ELSE")) {
                if (message.equals("[]")) {
                    session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.not_found));
                } else {
                    session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), message);
                }
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.not_found));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.search_x) {
                // Closing search hides the bar, brings back the filter button, hides the keyboard
                // and clears the typed text.
                searchBar.setVisibility(View.GONE);
                findViewById(R.id.filter_btn).setVisibility(View.VISIBLE);
                // The inner try means a failure while hiding the keyboard is ignored, and the rest
                // of the close still runs.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Once showHistory has added its TextWatcher, clearing the field refilters the
                // list with an empty string.
                searchField.setText("");
            } else if (v.getId() == R.id.filter_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(R.id.filter_btn).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void showHistory() {
        try {
            ApiConfig.isEnabledByDefault = true;
            // This runs on every LASTLOGIN result, so each refresh builds a new adapter over the
            // current list.
            RecyclerView recyclerView = findViewById(R.id.activity_listview);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The rows come from the shared static AppData.lastLoginList, not from onResult's
            // arguments.
            adapter = new LoginHistoryAdapter(LoginDeviceHistoryActivity.this, AppData.lastLoginList);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));


            searchField = findViewById(R.id.search_field);
            searchField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // The query is lowercased with the device locale before filtering, so typing
                    // "Mobile" filters with "mobile".
                    adapter.filterLogins(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

}
