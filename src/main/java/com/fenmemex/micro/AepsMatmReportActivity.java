/*
 * Drives a report screen that picks a date range, requests AEPS or mATM transactions for it, and
 * shows the returned rows in a filterable list. The range comes either from spinner presets, which
 * fill the two date views and fetch at once, or from the Custom path, where the start picker
 * chains into the end picker and the fetch fires once an end date is set. Every fetch takes its
 * dates from the two text views, so those views are the state shared by the spinner, the pickers,
 * swipe refresh and the adapter. fetchReport turns the dates into request parameters for
 * TransactionFetcher, and onResult chooses between the list and the empty-state image. The list
 * and its search watcher are set up only after an A101 result that has rows.
 */
package com.fenmemex.micro;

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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.config.Services;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shows the AEPS or mATM transaction report for a date range picked from a preset spinner or two
 * date pickers. Results arrive through onResult, and rows are read from AppData.reportItems.
 */
public class AepsMatmReportActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Used as the breadcrumb message logged to Crashlytics before each recorded exception.
     */
    private static final String TAG = AepsMatmReportActivity.class.getSimpleName();

    // allow vector drawables to be loaded from resources on older platforms
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

   /**
     * Other global variables
     */
    private Context context;
    private Spinner dateSpinner;
    private AppSession sessionManager;
    private AepsReportAdapter reportAdapter;
    /**
     * Taken in onCreate only to seed the six picker fields with today's date.
     */
    private Calendar calendar;
    /**
     * Start picker position. The 1 defaults are overwritten in onCreate with today. Month values
     * are zero-based, as Calendar.MONTH and DatePickerDialog both expect, so January is 0.
     */
    int fromDay = 1;
    int fromMonth = 1;
    int fromYear = 1;
    /**
     * End picker position, seeded with today and then updated by each end date the user sets.
     */
    int toDay = 1;
    int toMonth = 1;
    int toYear = 1;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private TextView startDateView;
    private TextView endDateView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout searchBar;
    private EditText searchField;
    private AppCompatImageView searchAnimation;
    /**
     * Label of the last spinner item chosen. onItemSelected compares it against literal preset
     * labels, so a spinner entry acts only if its text matches one of them exactly.
     */
    String selectedRange = "Today";
    /**
     * Points at this activity and is passed to TransactionFetcher, so the request result comes
     * back to onResult.
     */
    private ResponseListener resultListener;
    /**
     * Selects both the toolbar title and the endpoint fetchReport calls. It defaults to the AEPS
     * URL and is replaced by the typeKey extra whenever the intent carries extras.
     */
    private String reportType = ApiConfig.aepsTxnsUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry. focusWithKeyboard later switches this mode to
        // visible when a date fails validation.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_aepsreport);
        // This session instance is bound to the activity for window setup. sessionManager below
        // uses the application context instead.
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        resultListener=this;
        // sessionManager supplies the API token and shows every alert dialog on this screen.
        sessionManager = new AppSession(getApplicationContext());
        refreshLayout = findViewById(R.id.swirefersh);
        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green,
                R.color.swipe_blue);
        // Whenever extras exist, the typeKey value replaces the default report type, and the title
        // and the request choice below depend on it.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                reportType = (String) extras.get(ApiConfig.typeKey);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title falls back to a generic Report for any type other than the two known URLs.
        if (reportType.equals(ApiConfig.aepsTxnsUrl)){
            toolbar.setTitle(getResources().getString(R.string.aeps_reports));}
        else if(reportType.equals(ApiConfig.matmTxnsUrl)){
            toolbar.setTitle(getResources().getString(R.string.matm_report));
        }
        else{
            toolbar.setTitle("Report");
        }
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.search_x).setOnClickListener(this);
        searchBar = findViewById(R.id.search_bar);
        searchField = findViewById(R.id.search_field);
        // Seeds both pickers with today, so the first dialog opens on the current date.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        startDateView = findViewById(R.id.inputDate1);
        endDateView = findViewById(R.id.inputDate2);
        searchAnimation = findViewById(R.id.search_anim);
        // Both views start on today's date in ApiConfig.dateFormat. This is the same format
        // fetchReport sends and showToDatePicker parses.
        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));      // prefill date for start date view
        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));        // prefill date for end date view
        dateSpinner = findViewById(R.id.date);
        // A Spinner also reports its initial selection, so this listener handles the first choice
        // shown when the screen opens as well as later user picks.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    // The custom date row is hidden for every choice and shown again only by the
                    // Custom branch.
                    findViewById(R.id.date_section).setVisibility(View.GONE);
                    Calendar c = Calendar.getInstance();
                    // A fresh calendar at the current time. Each preset shifts it back by whole
                    // days to get the start date.
                    c.setTime(new Date(System.currentTimeMillis()));
                    selectedRange = dateSpinner.getSelectedItem().toString();
                    if (selectedRange.equals("Today")) {
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));      // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));        // prefill date for end date view
                        ApiConfig.isEnabledByDefault = true;
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else if (selectedRange.equals("Yesterday")) {
                        // Start and end are both yesterday, which gives a single-day range.
                        c.add(Calendar.DATE, -1);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(c.getTime()));      // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(c.getTime()));        // prefill date for end date view
                        ApiConfig.isEnabledByDefault = true;
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else if (selectedRange.equals("Last 7 days")) {
                        // Start goes back seven days while end stays today, so the range covers
                        // eight calendar days counting both ends. The 30 and 60 day choices below
                        // follow the same rule.
                        c.add(Calendar.DATE, -7);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(c.getTime()));      // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));        // prefill date for end date view
                        ApiConfig.isEnabledByDefault = true;
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else if (selectedRange.equals("Last 30 days")) {
                        c.add(Calendar.DATE, -30);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(c.getTime()));      // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));        // prefill date for end date view
                        ApiConfig.isEnabledByDefault = true;
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else if (selectedRange.equals("Last 60 days")) {
                        c.add(Calendar.DATE, -60);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(c.getTime()));     // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));       // prefill date for end date view
                        ApiConfig.isEnabledByDefault = true;
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else if (selectedRange.equals("Custom")) {
                        findViewById(R.id.date_section).setVisibility(View.VISIBLE);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));      // prefill date for start date view
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));        // prefill date for end date view
                        showFromDatePicker();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The calendar icons reopen either picker through onClick.
        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);
        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Swipe refresh reuses whatever dates the views show. If either date fails
                    // validation, the indicator is stopped here, because no fetch will run to
                    // clear it.
                    if (validateFromDate() && validateToDate()) {
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    } else {
                        refreshLayout.setRefreshing(false);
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
     * Requests focus for the failed date view and, only if focus is granted, switches the window
     * to always show the keyboard.
     */
    private void focusWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * Opens the start picker at the stored from position, capped at today, and chains straight
     * into the end picker once a date is set.
     */
    private void showFromDatePicker() {

        try {
            fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Evaluation runs left to right, so monthOfYear + 1 is added as numbers before
                    // the text joins. Month index 2 with day 15 yields text starting 3/15/, which
                    // Date parses and the view reformats in ApiConfig.dateFormat.
                    String date = monthOfYear + 1 + "/" + dayOfMonth + "/" + year;
                    Date selecteddate = new Date(date);
                    startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(selecteddate));
                    // Stores the choice so the picker reopens on it next time.
                    fromYear = year;
                    fromMonth = monthOfYear;
                    fromDay = dayOfMonth;
                    // This chaining means a Custom range is always chosen start first.
                    showToDatePicker();
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePickerDialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Opens the end picker at the stored to position, bounded between the displayed start date and
     * today. It fetches once both views validate.
     */
    private void showToDatePicker() {

        try {
            long minDate = System.currentTimeMillis();
            toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Builds the same month/day/year text as the start picker.
                    String date = monthOfYear + 1 + "/" + dayOfMonth + "/" + year;
                    Date selecteddate = new Date(date);
                    endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(selecteddate));
                    toYear = year;
                    toMonth = monthOfYear;
                    toDay = dayOfMonth;
                    // Validation runs on the displayed text, not the picker fields, so both views
                    // must hold text that Services.utilities.isValidDate accepts.
                    if (validateFromDate() && validateToDate()) {
                        fetchReport(startDateView.getText().toString().trim(), endDateView.getText().toString().trim());
                    }
                }
            }, toYear, toMonth, toDay);
            // The end picker cannot go earlier than the start date shown on screen. If that text
            // does not parse with ApiConfig.dateFormat, minDate keeps the current time, and only
            // today can be chosen.
            try {
                String startText = startDateView.getText().toString().trim();
                DateFormat dateFormat = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                Date startDate = dateFormat.parse(startText);
                minDate = startDate.getTime();
            } catch (ParseException ex) {
                Log.e("Exception", " == " + ex);
            }
            toDatePickerDialog.getDatePicker().setMinDate(minDate);
            // Both bounds end at the current time, so a start date of today leaves today as the
            // only choice.
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePickerDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Checks the start view text. Empty text, or text rejected by isValidDate, turns it red and
     * focuses it. A valid value restores black, so an earlier error colour clears.
     */
    private boolean validateFromDate() {

        if (startDateView.getText().toString().trim().length() < 1) {
            startDateView.setTextColor(Color.RED);
            focusWithKeyboard(startDateView);
            return false;
        } else if (!Services.utilities.isValidDate(startDateView.getText().toString().trim())) {
            startDateView.setTextColor(Color.RED);
            focusWithKeyboard(startDateView);
            return false;
        } else {
            startDateView.setTextColor(Color.BLACK);
            return true;
        }
    }
    /**
     * Applies the same checks as validateFromDate to the end view.
     */
    private boolean validateToDate() {

        if (endDateView.getText().toString().trim().length() < 1) {
            endDateView.setTextColor(Color.RED);
            focusWithKeyboard(endDateView);
            return false;
        } else if (!Services.utilities.isValidDate(endDateView.getText().toString().trim())) {
            endDateView.setTextColor(Color.RED);
            focusWithKeyboard(endDateView);
            return false;
        } else {
            endDateView.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Callback received when a report fetch request has been completed
     *
     * @param resultCode The result code of the report fetch request
     * @param message    Message from the response of the report fetch request
     */
    @Override
    public void onResult(String resultCode, String message) {

        try {
            // Stops the indicator that fetchReport turned on, whatever the result code.
            refreshLayout.setRefreshing(false);
            // Only A101 can show the list, and only when AppData.reportItems holds rows. An A101
            // with no rows shows the no-results image without a dialog.
            if (resultCode.equals("A101")) {
                if (!AppData.reportItems.isEmpty()) {
                    findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
                    setupRecyclerView();
                    // Hides the image and resets it to searching_data, so it does not keep the
                    // no-results picture.
                    searchAnimation.setVisibility(View.GONE);
                    searchAnimation.setImageResource(R.drawable.searching_data);
                } else {
                    findViewById(R.id.activity_listview).setVisibility(View.GONE);
                    searchAnimation.setVisibility(View.VISIBLE);
                    searchAnimation.setImageResource(R.drawable.no_search_found);
                }
            } else if (resultCode.equals("ERROR") || resultCode.equals("ELSE")) {

                // A message of exactly [] is replaced with the not-found text instead of showing
                // the brackets.
                if (message.equals("[]")) {
                    sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops),getString(R.string.not_found));
                } else {
                    sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), message);
                }
                // After the dialog, these codes always end on the empty-state image.
                findViewById(R.id.activity_listview).setVisibility(View.GONE);
                searchAnimation.setVisibility(View.VISIBLE);
                searchAnimation.setImageResource(R.drawable.no_search_found);
            } else {
                // Any other code shows the generic not-found message and the empty state.
                sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops),getString(R.string.not_found));
                findViewById(R.id.activity_listview).setVisibility(View.GONE);
                searchAnimation.setVisibility(View.VISIBLE);
                searchAnimation.setImageResource(R.drawable.no_search_found);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * This sends an asynchronous report request for the given dates, which must already be
     * formatted with ApiConfig.dateFormat. The result is delivered to onResult.
     */
    private void fetchReport(final String dateFrom, final String dateTo) {
        try {

            // With no network, this stops the indicator and shows the internet message, and no
            // request is sent.
            if(!AppSession.Companion.isNetworkAvailable(getApplicationContext()))
            {
                refreshLayout.setRefreshing(false);
                sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
                return;
            }
            // The indicator stays on until onResult clears it.
            refreshLayout.setRefreshing(true);
            // Four parameters are sent: the session API token, both dates as given, and the format
            // key set to the JSON value.
            Map<String, String> params = new HashMap<>();
            params.put(ApiConfig.apiTokenKey, sessionManager.getApiToken());
            params.put(ApiConfig.dateFromKey, dateFrom);
            params.put(ApiConfig.dateToKey, dateTo);
            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
            // Only the two known report types send a request, and reportType picks the endpoint.
            if (reportType.equals(ApiConfig.aepsTxnsUrl)) {
                TransactionFetcher.getInstance(getApplicationContext()).sendRequest(resultListener , ApiConfig.aepsTxnsUrl, params);
            }
            else if(reportType.equals(ApiConfig.matmTxnsUrl)){
                TransactionFetcher.getInstance(getApplicationContext()).sendRequest(resultListener , ApiConfig.matmTxnsUrl, params);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds the list over AppData.reportItems with the current date texts and report type, then
     * hooks up the search field to filter it.
     */
    public void setupRecyclerView() {

        try {
            RecyclerView recyclerView = findViewById(R.id.activity_listview);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter is assigned before the watcher below is attached, so reportAdapter is
            // set whenever that watcher fires.
            reportAdapter = new AepsReportAdapter(AepsMatmReportActivity.this, AppData.reportItems, startDateView.getText().toString().trim(), endDateView.getText().toString().trim(),reportType);
            recyclerView.setAdapter(reportAdapter);
            // The row click and long-click handlers are empty, so touches on rows trigger nothing
            // here.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit filters with the text lower-cased in the default locale. Clearing
                    // the field therefore filters with an empty string.
                    reportAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Called when a view has been clicked
     *
     * @param v The view that was clicked
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Handles the search toggle and the two calendar icons. The case labels read resource ids,
        // which is what the lint suppression above covers.
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    searchBar.setVisibility(View.VISIBLE);
                    findViewById(R.id.search_btn).setVisibility(View.GONE);
                    break;
                // Closing search hides the bar, closes the keyboard and clears the field. Once the
                // list exists, clearing the field makes the watcher filter again with an empty
                // query.
                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    findViewById(R.id.search_btn).setVisibility(View.VISIBLE);
                    try {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e){}
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    searchField.setText("");
                    break;
                // Each icon opens its picker alone, so the end date can be changed without picking
                // the start again.
                case R.id.date_icon1:
                    showFromDatePicker();
                    break;
                case R.id.date_icon2:
                    showToDatePicker();
                    break;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
