/*
 * Shows a fund-transfer statement for either the main wallet or, when the launching intent's plan
 * type is "dmr", the DMR wallet, over a chosen date range. The user picks a preset range from a
 * spinner or a custom range through two chained date pickers. The chosen dates are written into
 * two text views, which act as the single source of truth for each request. A reply comes back
 * through onResult, which fills a RecyclerView from the shared AppData.fundTransferList or shows a
 * not-found image. A search bar filters the list already shown, and a swipe refresh repeats the
 * request for the current range.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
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
import com.fenmemex.adapter.FundTransferAdapter2;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.config.Services;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.FundTransferRequest;
import com.fenmemex.utils.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Activity that acts as its own click handler, network result listener and adapter action
 * listener, so the adapter and request helper call straight back into it.
 */
public class FundTransferActivity extends AppCompatActivity implements
        View.OnClickListener, ResponseListener, ActionListener2 {

    /**
     * Tag written to Crashlytics before each recorded exception, and used in log output.
     */
    public static final String TAG = "FundTransferActivity";
    /**
     * Dialogs are rebuilt on every open, so each one starts from the current day, month and year
     * fields.
     */
    public DatePickerDialog fromDatePicker, toDatePicker;
    public Calendar calendar;
    /**
     * Day, month and year of each picker's starting selection, with months 0-based as Calendar and
     * DatePickerDialog use them; the placeholder 1s are replaced by today's values in onCreate.
     */
    public int fromDay = 1, fromMonth = 1, fromYear = 1, toDay = 1, toMonth = 1, toYear = 1;
    public Context activityContext;
    /**
     * Holds the most recent progress dialog; it is set only when a request asks for a progress bar
     * and is dismissed in onResult.
     */
    public PopupDialog progressDialog;
    public AppSession session;
    public Spinner dateSpinner;
    public LinearLayout searchBar;
    public EditText searchField;

    /**
     * Both point at this activity once onCreate runs; resultListener receives network replies and
     * adapterListener is handed to each adapter.
     */
    public ResponseListener resultListener;
    public ActionListener2 adapterListener;
    /**
     * Last spinner label chosen; the spinner handler compares it by exact text against "Today",
     * "Yesterday", "Last 7 days", "Last 30 days", "Last 60 days" and "Custom".
     */
    public String dateRange = "Today";
    public TextView fromDateView, toDateView;
    public AppCompatImageView searchStatusImage;
    /**
     * "dmr" switches the statement endpoint, the toolbar wallet name and which adapter field is
     * used; any other value takes the main-wallet path.
     */
    public String transferType = "main";
    /**
     * Only one of these two adapters is built and filtered per screen, chosen by transferType.
     */
    public FundTransferAdapter2 adapter;
    public FundTransferAdapter2 dmrAdapter;
    public SwipeRefreshLayout swipeRefresh;

    static {
        // Lets vector drawables be inflated from resources on older platform versions through
        // AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Handles the search toggle and the two calendar icons; all four views are registered to this
     * listener in onCreate.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            // Opening search swaps the search button for the search bar, so only one of them is
            // visible at a time.
            if (v.getId() == ViewIds.search_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.search_btn).setVisibility(View.GONE);
            } else if (v.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.search_btn).setVisibility(View.VISIBLE);
                try {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception ignored) {
                }
                // Hides the keyboard twice over: once right away through the input manager, and
                // again through the window's soft-input mode for later focus changes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the text fires the search field's text watcher (once a list has been
                // set up), which filters with an empty string and brings back the full list.
                searchField.setText("");
            } else if (v.getId() == ViewIds.date_icon1) {
                showFromDatePicker();
            } else if (v.getId() == ViewIds.date_icon2) {
                showToDatePicker();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Fetches the first page of the statement for the given range. The reply arrives later through
     * onResult.
     */
    private void sendTransferRequest(String offset, String rows, String fromDate, String toDate, boolean showProgressBar) {
        // The offset and rows values are passed through to the server unchanged; callers always
        // pass ApiConfig.zeroString and ApiConfig.defaultPageSize.
        try {
            // When offline, no request is sent and no progress dialog is opened, but the swipe
            // spinner is stopped so it does not keep turning.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                if (showProgressBar) {
                    progressDialog = session.showProgressDialog(activityContext, DialogType.PROGRESS,
                            0, false);
                }

                // Request body: the session API token, paging values, the two dates as shown in
                // the date views, and a format field asking for JSON.
                Map<String, String> requestParams = new HashMap<String, String>();
                requestParams.put(ApiConfig.apiTokenKey, session.getApiToken());
                requestParams.put(ApiConfig.offsetKey, offset);
                requestParams.put(ApiConfig.rowsKey, rows);
                requestParams.put(ApiConfig.dateFromKey, fromDate);
                requestParams.put(ApiConfig.dateToKey, toDate);
                requestParams.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Only the endpoint differs between the two wallets; the parameters are identical.
                if (transferType.equals("dmr")) {
                    FundTransferRequest.getInstance(activityContext).sendRequest(resultListener, ApiConfig.fundTransferStatementDmrUrl, requestParams);
                } else {
                    FundTransferRequest.getInstance(activityContext).sendRequest(resultListener, ApiConfig.fundTransferStatementUrl, requestParams);
                }
            } else {
                swipeRefresh.setRefreshing(false);
                session.showMessage(activityContext, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Receives the reply from FundTransferRequest; "FUND" means success, "ERROR" or "ELSE" carry a
     * server message, and any other code is treated as not found.
     */
    @Override
    public void onResult(String result, String message) {

        try {
            // Stops both loading indicators first, so each outcome, including an exception later
            // on, leaves no spinner running.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            swipeRefresh.setRefreshing(false);

            if (result.equals("FUND")) {
                // A success with an empty shared list is shown as the no-results image without an
                // alert, unlike the error branches.
                if (AppData.fundTransferList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    setupResultList();
                    searchStatusImage.setVisibility(View.GONE);
                    // The image is hidden here, so this resource only matters the next time the
                    // image is made visible.
                    searchStatusImage.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchStatusImage.setVisibility(View.VISIBLE);
                    searchStatusImage.setImageResource(DrawableRes.no_search_found);
                }
            } else if (result.equals("ERROR") || result.equals("ELSE")) {

                /*
                 * to handle [] response
                 */
                if (message.equals("[]")) {
                    session.showMessage(activityContext, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops),
                            this.getString(StringResourceIds.not_found));
                } else {
                    session.showMessage(activityContext, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops),
                            message);
                }

                // Whatever alert was shown, the list is hidden and the no-results image is shown,
                // so stale rows from an earlier range never stay visible.
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchStatusImage.setVisibility(View.VISIBLE);
                searchStatusImage.setImageResource(DrawableRes.no_search_found);

            } else {
                // Any unknown result code falls back to the same not-found alert and empty state.
                session.showMessage(activityContext, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops),
                        this.getString(StringResourceIds.not_found));
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchStatusImage.setVisibility(View.VISIBLE);
                searchStatusImage.setImageResource(DrawableRes.no_search_found);

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    //     show search results on screen
    public void setupResultList() {

        // Builds a fresh adapter over AppData.fundTransferList on every successful reply, passing
        // the current range text so the adapter knows which dates it shows.
        try {
            RecyclerView recyclerView;
            {
                // Sets the shared flag that later requests pass as showProgressBar, so refreshes
                // and picker-driven requests show a progress dialog from here on.
                ApiConfig.isEnabledByDefault = true;
                recyclerView = findViewById(ViewIds.activity_listview);
                recyclerView.setHasFixedSize(true);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activityContext);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // The adapter is stored in the field that matches transferType, because the search
                // watcher below reads from that same field.
                if (transferType.equals("dmr")) {
                    dmrAdapter = new FundTransferAdapter2(this, AppData.fundTransferList, adapterListener,
                            fromDateView.getText().toString().trim(),
                            toDateView.getText().toString().trim(),
                            transferType);
                    recyclerView.setAdapter(dmrAdapter);
                } else {
                    adapter = new FundTransferAdapter2(this, AppData.fundTransferList, adapterListener,
                            fromDateView.getText().toString().trim(),
                            toDateView.getText().toString().trim(),
                            transferType);
                    recyclerView.setAdapter(adapter);
                }
            }

            // Both click callbacks are empty; row taps are left to the adapter and its listener.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(activityContext,
                    recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            // Looks the search field up again before attaching the watcher, which filters the
            // current adapter after every edit using lowercase text in the device locale.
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
                    // Picks the adapter field that setupResultList filled for this transfer type.
                    if (transferType.equals("dmr")) {
                        dmrAdapter.filterTransactions(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                    } else {
                        adapter.filterTransactions(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                    }

                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Focuses the given view and, only if it actually took focus, asks the window to keep the soft
     * keyboard showing.
     */
    private void focusWithSoftInput(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Opens the start-date picker at the stored start date, limited to today at the latest;
     * choosing a date immediately opens the end-date picker.
     */
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker arg0, int year, int month, int day) {
                    // DatePicker months are 0-based, so month + 1 gives the calendar month for the
                    // month/day/year string; for example, month index 2 with day 5 becomes
                    // "3/5/year" before it is formatted in ApiConfig.dateFormat.
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                            Locale.ENGLISH).format(date));
                    // Stores the raw 0-based month so the next time the picker opens, it starts on
                    // the same date.
                    fromYear = year;
                    fromMonth = month;
                    fromDay = day;

                    // Chaining into the end-date picker means a custom range is only requested
                    // once both ends are chosen.
                    showToDatePicker();

                }
            }, fromYear, fromMonth, fromDay);
            // Prevents the start date from being set in the future.
            fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePicker.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Opens the end-date picker; setting a date validates both date views and, if both pass, sends
     * a first-page request for the new range.
     */
    private void showToDatePicker() {
        try {
            // Fallback lower bound: if the start-date text cannot be parsed, the end date cannot
            // be earlier than now, which with the max date below leaves only today selectable.
            long minDate = System.currentTimeMillis();
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker arg0, int year, int month, int day) {
                    Date date = new Date(month + 1 + "/" + day + "/" + year);
                    toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                            Locale.ENGLISH).format(date));
                    toYear = year;
                    toMonth = month;
                    toDay = day;

                    // Both views go through the shared validation, which turns a failing view red
                    // and focuses it instead of sending a request.
                    if (checkFromDateValid() && checkToDateValid()) {
                        sendTransferRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize,
                                fromDateView.getText().toString().trim(),
                                toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    }

                }
            }, toYear, toMonth, toDay);

            // the end date cannot be earlier than the selected start date
            try {
                // Reads the start date from the text view, not the stored fields, so preset ranges
                // written by the spinner also set the bound.
                String dateString = fromDateView.getText().toString().trim();
                Date date = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).parse(dateString);
                minDate = date.getTime();
            } catch (ParseException e) {
                Log.e("Exception", " == " + e);
            }

            // The minimum must be set on the dialog's picker before show() so the calendar opens
            // with the limit already in place.
            toDatePicker.getDatePicker().setMinDate(minDate);
            toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePicker.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    //    check from date is valid or not
    private boolean checkFromDateValid() {

        // Empty text and text that Services.utilities.isValidDate rejects are handled alike: red
        // text, focus with keyboard, and false; passing text is reset to black so an earlier red
        // mark clears.
        if (fromDateView.getText().toString().trim().length() < 1) {
            fromDateView.setTextColor(Color.RED);
            focusWithSoftInput(fromDateView);

            return false;
        } else if (!Services.utilities.isValidDate(fromDateView.getText().toString().trim())) {
            fromDateView.setTextColor(Color.RED);
            focusWithSoftInput(fromDateView);
            return false;
        } else {
            fromDateView.setTextColor(Color.BLACK);

        }
        return true;
    }

    //    check to date is valid or not
    private boolean checkToDateValid() {

        // Same rules as the start-date check, applied to the end-date view; callers use && so this
        // runs only after the start date passes.
        if (toDateView.getText().toString().trim().length() < 1) {
            toDateView.setTextColor(Color.RED);
            focusWithSoftInput(toDateView);
            return false;
        } else if (!Services.utilities.isValidDate(toDateView.getText().toString().trim())) {
            toDateView.setTextColor(Color.RED);
            focusWithSoftInput(toDateView);

            return false;
        } else {
            toDateView.setTextColor(Color.BLACK);
        }
        return true;
    }

    /**
     * Setup order matters: the content view must be set before any findViewById, and the listener
     * fields and session must exist before the spinner handler can send a request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, even though it holds focusable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_fundtransfer);
        // A separate AppSession built on the activity sets up the window and its decor view; the
        // application-context session stored below is used for everything else.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        activityContext = this;
        resultListener = this;
        adapterListener = this;
        // Session built on the application context provides the API token, wallet names, dialogs
        // and the network check.
        session = new AppSession(getApplicationContext());

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The launching intent's plan-type extra replaces the "main" default; without
                // extras, the default stays.
                transferType = (String) bundle.get(ApiConfig.planTypeKey);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        /**
         * SwipeRefreshLayout
         * */
        swipeRefresh = findViewById(ViewIds.swirefersh);
        // Colors the refresh spinner; the listener is attached at the end of onCreate.
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange,
                ColorRes.swipe_green,
                ColorRes.swipe_blue);
        //configure toolbar parameters
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Toolbar title is the wallet name for the transfer type followed by the localized fund
        // transfer label.
        if (transferType.equals("dmr")) {
            toolbar.setTitle(session.getDmrWalletName() + " " + this.getResources().getString(StringResourceIds.fund_transfer));
        } else {
            toolbar.setTitle(session.getMainWalletName() + " " + this.getResources().getString(StringResourceIds.fund_transfer));
        }
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*
        handle search bar
         */
        findViewById(ViewIds.search_btn).setOnClickListener(this);
        findViewById(ViewIds.search_x).setOnClickListener(this);
        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);

        /**
         * show from and to date
         * */
        calendar = Calendar.getInstance();
        // Seeds both pickers with today's date, with Calendar.MONTH already in the 0-based form
        // DatePickerDialog expects.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        fromDateView = findViewById(ViewIds.inputDate1);
        toDateView = findViewById(ViewIds.inputDate2);
        searchStatusImage = findViewById(ViewIds.search_anim);
        // Both date views start at today, so validation and the first request have a range before
        // the user picks one.
        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        dateSpinner = findViewById(ViewIds.date);
        // Every spinner choice rewrites both date views and, apart from Custom, sends a first-page
        // request at once with the progress dialog turned on.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                  @Override
                                                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                      try {
                                                          // The custom date row is hidden by default and shown
                                                          // again only in the Custom branch.
                                                          findViewById(ViewIds.date_section).setVisibility(View.GONE);
                                                          Calendar cal = Calendar.getInstance();
                                                          cal.setTime(new Date(System.currentTimeMillis()));
                                                          // Compared by exact label text, so a label outside
                                                          // the six handled ones changes nothing and sends no
                                                          // request.
                                                          dateRange = dateSpinner.getSelectedItem().toString();
                                                          // Today: start and end are both the current date.
                                                          if (dateRange.equals("Today")) {
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));

                                                              ApiConfig.isEnabledByDefault = true;
                                                              sendTransferRequest(ApiConfig.zeroString,
                                                                      ApiConfig.defaultPageSize,
                                                                      fromDateView.getText().toString().trim(),
                                                                      toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                                                          } else if (dateRange.equals("Yesterday")) {
                                                              // Yesterday moves the calendar back one day and uses
                                                              // it for both ends, giving a single-day range.
                                                              cal.add(Calendar.DATE, -1);
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(cal.getTime()));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(cal.getTime()));
                                                              ApiConfig.isEnabledByDefault = true;
                                                              sendTransferRequest(ApiConfig.zeroString,
                                                                      ApiConfig.defaultPageSize,
                                                                      fromDateView.getText().toString().trim(),
                                                                      toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                                                          } else if (dateRange.equals("Last 7 days")) {
                                                              // Only the start moves back, by seven days, while
                                                              // the end stays today; the 30 and 60 day cases below
                                                              // follow the same pattern.
                                                              cal.add(Calendar.DATE, -7);
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(cal.getTime()));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              ApiConfig.isEnabledByDefault = true;
                                                              sendTransferRequest(ApiConfig.zeroString,
                                                                      ApiConfig.defaultPageSize,
                                                                      fromDateView.getText().toString().trim(),
                                                                      toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                                                          } else if (dateRange.equals("Last 30 days")) {
                                                              cal.add(Calendar.DATE, -30);
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(cal.getTime()));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              ApiConfig.isEnabledByDefault = true;
                                                              sendTransferRequest(ApiConfig.zeroString,
                                                                      ApiConfig.defaultPageSize,
                                                                      fromDateView.getText().toString().trim(),
                                                                      toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                                                          } else if (dateRange.equals("Last 60 days")) {
                                                              cal.add(Calendar.DATE, -60);
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(cal.getTime()));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              ApiConfig.isEnabledByDefault = true;
                                                              sendTransferRequest(ApiConfig.zeroString,
                                                                      ApiConfig.defaultPageSize,
                                                                      fromDateView.getText().toString().trim(),
                                                                      toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                                                          } else if (dateRange.equals("Custom")) {
                                                              // Custom shows the date row, resets both ends to
                                                              // today and opens the start picker; the request
                                                              // waits until the end date is set in the chained
                                                              // picker.
                                                              findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);
                                                              fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat,
                                                                      Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                                                              // The request is sent from the end-date picker's
                                                              // callback, not here.
                                                              showFromDatePicker();
                                                          }

                                                      } catch (Exception e) {
                                                          FirebaseCrashlytics.getInstance().log(TAG);
                                                          FirebaseCrashlytics.getInstance().recordException(e);
                                                          Log.e("Exception", " == " + e);
                                                      }

                                                  }

                                                  @Override
                                                  public void onNothingSelected(AdapterView<?> parent) {

                                                  }

                                              }

        );
        // The calendar icons reopen the pickers through onClick, so the user can change one end of
        // a custom range without using the spinner.
        findViewById(ViewIds.date_icon1).setOnClickListener(this);
        findViewById(ViewIds.date_icon2).setOnClickListener(this);

        try {
            /*
              Swipe refresh to load new data
             */
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A refresh repeats the request for whatever range the date views show now,
                    // after the same validation as the pickers.
                    if (checkFromDateValid() && checkToDateValid()) {
                        sendTransferRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize,
                                fromDateView.getText().toString().trim(),
                                toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else {
                        // When validation fails, no request runs, so the refresh indicator has to
                        // be stopped here.
                        swipeRefresh.setRefreshing(false);
                    }

                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Empty: the activity implements ActionListener2 only so it can pass itself to the adapters as
     * adapterListener, and it takes no action on this callback.
     */
    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean rechargeBean, String result, String username, String mobile) {

    }


}
