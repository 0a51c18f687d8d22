/*
 * Shows the signed-in user's transaction history for a chosen date range, status and optional
 * number, and refreshes it on swipe, search or picker changes. Each entry point gathers the two
 * date labels and the current status and calls requestHistory, which posts the parameters through
 * HistoryRequestHandler. The reply comes back asynchronously to onResult, which dismisses the
 * progress dialog, stops the refresh spinner, and either builds the list from AppData or shows the
 * empty-result image. The date labels are shared state: spinners and pickers write them, and every
 * request reads them back as text.
 */
package com.fenmemex.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.config.Services;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.HistoryRequestHandler;
import com.fenmemex.utils.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as its own click handler, as the receiver of request results, and as the retry callback
 * handed to each row adapter.
 */
public class HistoryActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    private static final String TAG = "HistoryActivity";
    private TextView fromDateView,toDateView;
    private Calendar calendar;
    private DatePickerDialog fromDatePicker,toDatePicker;
    private EditText searchField, numberInput;
    /**
     * "Select Status" is a placeholder meaning no status filter; it is stored as-is and only
     * turned into an empty string inside requestHistory.
     */
    private String dateRange="Today", status="Select Status";
    /**
     * Months follow Calendar and DatePicker numbering, from 0 to 11, so the date pickers can be
     * seeded with these values directly.
     */
    private int fromDay = 1, fromMonth = 1, fromYear = 1;
    private int toDay = 1, toMonth = 1, toYear = 1;

    private LinearLayout searchBar;
    private AppCompatImageView searchAnim;
    /**
     * Replaced each time populateList runs; the search field's watcher always reads this field, so
     * filtering applies to the newest adapter.
     */
    private TransactionHistoryAdapter adapter;
    private AppSession session;
    private Context context;
    private Spinner dateSpinner, statusSpinner;
    private ResponseListener resultListener;
    private ActionListener2 retryListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the most recent loading dialog so onResult can dismiss it; it stays null until the
     * first request that shows one.
     */
    private PopupDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens, because the search and number fields
        // would otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_history_mem);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = HistoryActivity.this;
        resultListener = this;
        retryListener = this;
        // Uses the application context for the session, while context keeps the activity itself
        // for dialogs and network checks.
        session = new AppSession(getApplicationContext());
        refreshLayout = findViewById(ViewIds.swirefersh);
        refreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(StringResourceIds.history));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ViewIds.search_btn).setOnClickListener(this);
        findViewById(ViewIds.search_x).setOnClickListener(this);

        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);

        // Seeds both from and to fields with today's date, so the first opening of either picker
        // starts on today.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        fromDateView = findViewById(ViewIds.inputDate1);
        toDateView = findViewById(ViewIds.inputDate2);
        searchAnim = findViewById(ViewIds.search_anim);
        // Both labels start as today in ApiConfig.dateFormat, so a refresh before any spinner
        // choice asks for today's history.
        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        dateSpinner = findViewById(ViewIds.date);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // Hides the custom date row for every choice; only the Custom branch shows it
                    // again.
                    findViewById(ViewIds.date_section).setVisibility(View.GONE);
                    Calendar cal = Calendar.getInstance();
                    // Each selection starts from the current time, so the ranges are relative to
                    // the moment of selection, not to when the screen opened.
                    cal.setTime(new Date(System.currentTimeMillis()));
                    dateRange = dateSpinner.getSelectedItem().toString();
                    if (dateRange.equals("Today")) {
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        // The shared ApiConfig flag is set before each preset request and passed
                        // on as isLoading, so these requests show the progress dialog.
                        ApiConfig.isEnabledByDefault = true;
                        // Always asks for the first page with an empty number filter; a number
                        // typed into numberInput is sent only by the search icon.
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                    else if (dateRange.equals("Yesterday")) {
                        // Moves back one day and uses that day for both ends, so the range covers
                        // exactly one calendar day.
                        cal.add(Calendar.DATE, -1);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        ApiConfig.isEnabledByDefault = true;
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                    else if (dateRange.equals("Last 7 days")) {
                        // The from date is seven days before today and the to date is today, so
                        // the range spans eight calendar days counting both ends, for example the
                        // 3rd through the 10th.
                        cal.add(Calendar.DATE, -7);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                    else if (dateRange.equals("Last 30 days")) {
                        cal.add(Calendar.DATE, -30);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    } else if (dateRange.equals("Last 60 days")) {
                        cal.add(Calendar.DATE, -60);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                    else if (dateRange.equals("Custom")) {
                        findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        showFromDatePicker();
                    }
                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == "+e);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        numberInput = findViewById(ViewIds.inputnumber);
        statusSpinner = findViewById(ViewIds.status);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                try {
                    // The selected label is kept in the field so later refreshes and date changes
                    // reuse it.
                    status = statusSpinner.getSelectedItem().toString();
                    // Choosing the placeholder sends nothing; the previous results stay on screen
                    // until another trigger runs.
                    if (!status.equals("Select Status")) {
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                } catch (Exception e){
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == "+e);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

                findViewById(ViewIds.date_icon1).setOnClickListener(HistoryActivity.this);
                findViewById(ViewIds.date_icon2).setOnClickListener(HistoryActivity.this);
                findViewById(ViewIds.icon_search).setOnClickListener(HistoryActivity.this);

        try {

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh runs only when both date labels pass validation; otherwise the
                    // spinner is stopped here, because onResult will not be called.
                    if (validateFromDate() && validateToDate()) {
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    } else refreshLayout.setRefreshing(false);
                }
            });;
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    /**
     * Sends a transactions request with the given paging, date range, number and status. The
     * result arrives later through onResult on resultListener.
     */
    private void requestHistory(String offset, String rows,String fromDate, String toDate, String number, String status, boolean isLoading) {

        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // The progress dialog is shown only for loading requests. onResult
                // dismisses it only when it is non-null.
                if (isLoading)
                    progressDialog = session.showProgressDialog(context,DialogType.PROGRESS, 0, false);
                // Reassigns only the parameter, so the status field keeps the placeholder and
                // later calls convert it again.
                if (status.equals("Select Status")) status = "";

                final Map<String, String> apiParam = new HashMap<>();
                // Each request carries the session's API token together with the paging, date,
                // number and status filters, and asks for a JSON response.
                apiParam.put(ApiConfig.apiTokenKey, session.getApiToken());
                apiParam.put(ApiConfig.offsetKey, offset);
                apiParam.put(ApiConfig.rowsKey, rows);
                apiParam.put(ApiConfig.dateFromKey, fromDate);
                apiParam.put(ApiConfig.dateToKey, toDate);
                apiParam.put(ApiConfig.mnKey, number);
                apiParam.put(ApiConfig.statusKey, status);
                apiParam.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Passes resultListener, which is this activity, so the reply is handled by
                // onResult.
                HistoryRequestHandler.getInstance(HistoryActivity.this).sendRequest(resultListener, ApiConfig.transactionsUrl, apiParam);

            } else {
                // Stops the swipe spinner here because no response will arrive to stop it.
                refreshLayout.setRefreshing(false);
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    @Override
    public void onOperatorSelected(AppSession session, RechargeBean model, String transferType, String accNumber, String amount) {
        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
    }

    /**
     * Switches the window to keep the keyboard visible only when the view actually took focus.
     */
    private void focusAndShowKeyboard(View view) {
        if(view.requestFocus()) getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Opens a picker that is seeded from the stored from fields and capped at today, so future
     * dates cannot be chosen.
     */
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // DatePicker months are zero-based, so 1 is added before building a
                    // month/day/year string; picking March 5 gives month 2 and the string "3/5/…".
                    // That string is parsed by the Date(String) constructor and then reformatted
                    // into ApiConfig.dateFormat.
                    Date date = new Date((selectedMonth + 1)+"/"+(selectedDay)+"/"+selectedYear);
                    fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    fromYear = selectedYear;
                    fromMonth = selectedMonth;
                    fromDay = selectedDay;
                    // Opens the to picker right away, so choosing a custom range is a two-step
                    // sequence that ends with a request.
                    showToDatePicker();
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePicker.show();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    private void showToDatePicker() {
        try {
            // Defaults the minimum date to now; if the from label cannot be parsed below, this
            // default stays and the picker allows only today.
            long time = System.currentTimeMillis();
            toDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    Date date = new Date((selectedMonth + 1)+"/"+(selectedDay)+"/"+selectedYear);
                    toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    toYear = selectedYear;
                    toMonth = selectedMonth;
                    toDay = selectedDay;
                    // Sends the request only after both labels validate, using the status
                    // currently selected.
                    if (validateFromDate() && validateToDate()) {
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }
                }
            }, toYear, toMonth, toDay);
            try {
                String fromDateText = fromDateView.getText().toString().trim();
                // Parses the from label back into milliseconds so the to picker cannot go earlier
                // than the chosen start date.
                time = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).parse(fromDateText).getTime();
            } catch (ParseException e) {
                Log.e("Exception", " == "+e);
            }
            toDatePicker.getDatePicker().setMinDate(time);
            // The maximum is also today, so the to date always falls between the from date and
            // today.
            toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePicker.show();
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    /**
     * Returns false and marks the label red for an empty or invalid from date, and turns it black
     * again when it is valid. Callers use this to block requests; note that validateToDate runs
     * only when this returns true, because of && short-circuiting.
     */
    private boolean validateFromDate() {
        if (fromDateView.getText().toString().trim().length() < 1) {
            fromDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(fromDateView);
            return false;
        }
        // Validity is decided by Services.utilities.isValidDate on the trimmed label text.
        if (!Services.utilities.isValidDate(fromDateView.getText().toString().trim())) {
            fromDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(fromDateView);
            return false;
        } else
            fromDateView.setTextColor(Color.BLACK);
        return true;
    }

    /**
     * Same checks as validateFromDate, applied to the to label.
     */
    private boolean validateToDate() {
        if (toDateView.getText().toString().trim().length() < 1) {
            toDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(toDateView);
            return false;
        }
        if (!Services.utilities.isValidDate(toDateView.getText().toString().trim())) {
            toDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(toDateView);
            return false;
        } else
            toDateView.setTextColor(Color.BLACK);
        return true;
    }

    @Override
    public void onResult(String result, String message) {
        try {
            // Dismisses the dialog only when one was shown; requests made with isLoading false
            // leave this field unchanged.
            if (progressDialog != null) progressDialog.dismiss();
            // Clears the swipe spinner for every kind of result, success or failure.
            refreshLayout.setRefreshing(false);
            if (result.equals("HISTORY")) {
                // A non-empty AppData.historyList shows and rebuilds the list; an empty one hides
                // it and shows the no-results image.
                if (AppData.historyList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    populateList();
                    searchAnim.setVisibility(View.GONE);
                    searchAnim.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchAnim.setVisibility(View.VISIBLE);
                    searchAnim.setImageResource(DrawableRes.no_search_found);
                }
            } else if (result.equals("DMRHISTORY")) {
                // Same display switch as the HISTORY branch, but the choice depends on the size of
                // AppData.dmrHistoryList.
                if (AppData.dmrHistoryList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    populateList();
                    searchAnim.setVisibility(View.GONE);
                    searchAnim.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchAnim.setVisibility(View.VISIBLE);
                    searchAnim.setImageResource(DrawableRes.no_search_found);
                }
            } else if (result.equals("ERROR") || result.equals("ELSE")) {
                // A message of "[]" is an empty JSON array, so the localized not-found text is
                // shown instead of the raw brackets.
                if (message.equals("[]"))
                    session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.not_found));
                else  session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchAnim.setVisibility(View.VISIBLE);
                searchAnim.setImageResource(DrawableRes.no_search_found);
            } else {
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.not_found));
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchAnim.setVisibility(View.VISIBLE);
                searchAnim.setImageResource(DrawableRes.no_search_found);
            }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    public void populateList() {
        // Sets up the RecyclerView each time results arrive, handing the adapter the current
        // filters so rows can rebuild the same request later.
        try {
            // Sets the shared loading flag to true, so later requests from this screen show the
            // progress dialog.
            ApiConfig.isEnabledByDefault = true;
            final RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter receives AppData.historyList, retryListener, both date labels, the typed
            // number and the raw status, which may still be the placeholder.
            adapter = new TransactionHistoryAdapter(HistoryActivity.this, AppData.historyList, retryListener,
                    fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), numberInput.getText().toString().trim(), status);
            recyclerView.setAdapter(adapter);
            // Both click callbacks are empty, so touches on rows do nothing here.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {
                }
                @Override
                public void onLongClick(View view, int position) {
                }
            }));
            searchField = findViewById(ViewIds.search_field);
            // Filters on every edit; the query is lower-cased with the default locale before it
            // reaches filterHistory.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    adapter.filterHistory(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

    //handle clicks for the search box, date pickers and search button
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        try {
            // Opening the search bar hides its own button; search_x reverses this.
            if (view.getId() == ViewIds.search_btn){
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.search_btn).setVisibility(View.GONE);
            } else if (view.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.search_btn).setVisibility(View.VISIBLE);
                // Hides the keyboard tied to the search bar; any failure is ignored, and the
                // window mode below still keeps the keyboard hidden.
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the text triggers the watcher added in populateList, if any, which
                // filters with an empty query.
                searchField.setText("");
            }

            else if (view.getId() == ViewIds.date_icon1) {
                        showFromDatePicker();
                    }

            else if (view.getId() == ViewIds.date_icon2) {
                        showToDatePicker();
                    }

            else if (view.getId() == ViewIds.icon_search) {

                            if (validateFromDate() && validateToDate()){
                        requestHistory(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), numberInput.getText().toString().trim(), status, ApiConfig.isEnabledByDefault);
                    }                             
                            // Hides the keyboard even when validation fails and no request is
                            // sent.
                            try {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+e);
        }
    }

}
