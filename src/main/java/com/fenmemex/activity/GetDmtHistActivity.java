/*
 * Shows the user's transaction history records for a chosen date range, with a text filter over
 * the loaded list. Picking a spinner range writes the from and to dates into two text views and
 * calls loadHistory with them. A Custom range instead opens the from-date picker, then the to-date
 * picker, and loads once both dates validate. loadHistory sends the request through
 * TransactionRecordManager with this activity as the listener. onResult then reads
 * DmrSharedState.messageList, which is filled before the callback, and builds the adapter from it.
 * The date views' text and the static ApiConfig.isEnabledByDefault flag are the state shared by
 * every path that triggers a load.
 */
package com.fenmemex.activity;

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
import com.fenmemex.ipaydmr.adapter.IPayHistoryAdapter;
import com.fenmemex.ipaydmr.ipayrequestmanager.TransactionRecordManager;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements both listener interfaces, so one instance handles its own button clicks and receives
 * its own request results.
 */
public class GetDmtHistActivity extends AppCompatActivity implements View.OnClickListener, com.fenmemex.listener.ResponseListener {
    public static final String TAG = GetDmtHistActivity.class.getSimpleName();

    static {
        // Allow vector drawables to be loaded from resources
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    public Calendar calendar;
    /**
     * Holds this activity itself; loadHistory passes it to the request manager, so results arrive
     * in onResult.
     */
    public ResponseListener responseListener;
    public AppSession sessionManager;
    public IPayHistoryAdapter historyAdapter;
    public DatePickerDialog fromDatePicker, toDatePicker;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView historyList;
    /**
     * Stays null until loadHistory runs with isEnabled true; onResult dismisses it only when it is
     * non-null.
     */
    public PopupDialog progressDialog;
    public AppCompatImageView searchAnimView;
    public TextView fromDateView, toDateView;
    public Spinner dateSpinner;
    public LinearLayout searchBar;
    public EditText searchField;
    public String statusFilter = "ALL";


    /**
     * Months use Calendar.MONTH's zero-based numbering, as DatePickerDialog expects. The starting
     * value of 1 is replaced in onCreate before any picker can open.
     */
    public int fromDay = 1, fromMonth = 1, fromYear = 1;
    public int toDay = 1, toMonth = 1, toYear = 1;

    /**
     * Holds the spinner's selected label, which is compared against literal range names in the
     * item listener.
     */
    public String selectedRange = "Today";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden at start; focusWithKeyboard can later switch it to always
        // visible, and onClick resets it to hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dmr_history);
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = GetDmtHistActivity.this;
        responseListener = GetDmtHistActivity.this;
        // Built on the application context and used for the token, dialogs and messages; the
        // session built just above only sets up the window.
        sessionManager = new AppSession(getApplicationContext());
        refreshLayout = findViewById(R.id.swirefersh);

        refreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.dmt_reports));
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

        // Seeds both the from and to picker fields with today, so the first picker opens on the
        // current date.
        calendar = Calendar.getInstance();
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);

        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);

        fromDateView = findViewById(R.id.inputDate1);
        toDateView = findViewById(R.id.inputDate2);

        historyList = findViewById(R.id.activity_listview);
        // Both views start at today in ApiConfig.dateFormat; their trimmed text is exactly what
        // later requests send as the range.
        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));

        searchAnimView = findViewById(R.id.search_anim);

        dateSpinner = findViewById(R.id.date);
        // Android normally calls onItemSelected once for the spinner's initial selection as well,
        // so the first history load for the default range usually starts here.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Hides the custom date row on every selection; only the Custom branch shows
                    // it again.
                    findViewById(R.id.date_section).setVisibility(View.GONE);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date(System.currentTimeMillis()));
                    // Labels must match the spinner entries exactly; a label matching no branch
                    // changes nothing and loads nothing.
                    selectedRange = dateSpinner.getSelectedItem().toString();
                    if (selectedRange.equals("Today")) {
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        // Static and shared beyond this screen; setting it true makes the later
                        // refresh, picker and search loads also show the progress dialog.
                        ApiConfig.isEnabledByDefault = true;
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedRange.equals("Yesterday")) {
                        // Yesterday uses the same day for both ends, e.g. on 10 March both views
                        // show 9 March.
                        cal.add(Calendar.DATE, -1);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        ApiConfig.isEnabledByDefault = true;
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                    } else if (selectedRange.equals("Last 7 days")) {
                        // From is today minus 7 and to is today, so on 10 March the range runs 3
                        // March to 10 March: eight calendar dates, inclusive.
                        cal.add(Calendar.DATE, -7);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                    } else if (selectedRange.equals("Last 30 days")) {
                        // Same pattern with 30 days back, e.g. 10 March gives 9 February to 10
                        // March in a leap year.
                        cal.add(Calendar.DATE, -30);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);

                    } else if (selectedRange.equals("Last 60 days")) {
                        cal.add(Calendar.DATE, -60);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));

                        ApiConfig.isEnabledByDefault = true;
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedRange.equals("Custom")) {
                        findViewById(R.id.date_section).setVisibility(View.VISIBLE);
                        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        showFromDatePicker();
                    }
                } catch (Exception e) {

                    // Any failure in the range handling is reported to Crashlytics and logcat and
                    // then swallowed, leaving the views as far as they got.
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        findViewById(R.id.date_icon1).setOnClickListener(this);
        findViewById(R.id.date_icon2).setOnClickListener(this);

        try {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads the current range only when both dates validate; otherwise the
                    // refresh indicator must be stopped here, or it keeps spinning.
                    if (validateFromDate() && validateToDate()) {
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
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
     * Switches the soft input mode only when the view actually takes focus; the mode stays visible
     * until onClick resets it.
     */
    private void focusWithKeyboard(View v) {
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are zero-based
                    int monthPlus = month + 1;
                    // Rebuilds a date from an "M/d/yyyy" string, e.g. month index 2, day 9, year
                    // 2024 gives "3/9/2024", then formats it in the app's date format.
                    Date date = (new Date(monthPlus + "/" + day + "/" + year));
                    fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    fromYear = year;
                    fromMonth = month;
                    fromDay = day;
                    // Choosing a from date always chains straight into the to-date picker.
                    showToDatePicker();
                }
            }, fromYear, fromMonth, fromDay);

            // Blocks future dates for the start of the range.
            fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());

            fromDatePicker.show();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }


    private void showToDatePicker() {
        try {
            // Defaults the to-picker's minimum to now; if the from text fails to parse, this
            // default stays, so only today can be chosen.
            long fromTime = System.currentTimeMillis();
            toDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // DatePicker months are zero-based
                    int monthPlus = month + 1;
                    Date date = (new Date(monthPlus + "/" + day + "/" + year));
                    toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    toYear = year;
                    toMonth = month;
                    toDay = day;
                    // The to date triggers the load itself, after both views pass validation.
                    if (validateFromDate() && validateToDate()) {
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    }
                }
            }, toYear, toMonth, toDay);
            try {
                String input = fromDateView.getText().toString().trim();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                Date date = simpleDateFormat.parse(input);
                fromTime = date.getTime();
            } catch (ParseException e) {
                Log.e("Exception", " == " + e);
            }
            // The minimum is the parsed from date, so the end of the range cannot come before its
            // start.
            toDatePicker.getDatePicker().setMinDate(fromTime);
            toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePicker.show();
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }


    private boolean validateFromDate() {
        // An empty from date is marked red and focused, and stops the load.
        if (fromDateView.getText().toString().trim().length() < 1) {
            fromDateView.setTextColor(Color.RED);
            focusWithKeyboard(fromDateView);
            return false;
        } else if (!Services.utilities.isValidDate(fromDateView.getText().toString().trim())) {
            fromDateView.setTextColor(Color.RED);
            focusWithKeyboard(fromDateView);
            return false;
        } else {
            // Resets the colour to black, so a date that was marked red earlier looks normal again
            // once valid.
            fromDateView.setTextColor(Color.BLACK);
            return true;
        }
    }

    private boolean validateToDate() {
        // Mirrors validateFromDate for the to date, with the same empty, invalid and valid
        // outcomes.
        if (toDateView.getText().toString().trim().length() < 1) {
            toDateView.setTextColor(Color.RED);
            focusWithKeyboard(toDateView);
            return false;
        } else if (!Services.utilities.isValidDate(toDateView.getText().toString().trim())) {
            toDateView.setTextColor(Color.RED);
            focusWithKeyboard(toDateView);
            return false;
        } else {
            toDateView.setTextColor(Color.BLACK);
            return true;
        }
    }


    @Override
    public void onResult(String responseCode, String message) {

        try {
            // The dialog only exists if the request was sent with isEnabled true.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Stops the pull-to-refresh indicator whichever way the request ended.
            refreshLayout.setRefreshing(false);
            // "IPAYH0" is the only code treated as success; any other code shows the response
            // message in an alert.
            if (responseCode.equals("IPAYH0")) {
                // An empty result list hides the list and shows the no-results image instead.
                if (DmrSharedState.messageList.size() > 0) {
                    findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
                    setupHistoryList();
                    searchAnimView.setVisibility(View.GONE);
                    // Resets the image to the searching picture while it is hidden.
                    searchAnimView.setImageResource(R.drawable.searching_data);
                } else {
                    findViewById(R.id.activity_listview).setVisibility(View.GONE);
                    searchAnimView.setVisibility(View.VISIBLE);
                    searchAnimView.setImageResource(R.drawable.no_search_found);
                }


            } else {
                sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), message);
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }

    }


    /**
     * Sends the history request when the device is online. A progress dialog is shown only when
     * isEnabled is true. The answer comes back through onResult.
     */
    public final void loadHistory(String fromDate, String toDate, boolean isEnabled) {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                if (isEnabled) {
                    // The dialog reference is kept so that onResult can dismiss it.
                    progressDialog = sessionManager.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }
                // The request carries the API token, both range dates and the response-format key.
                Map<String, String> dataset = new HashMap<>();

                dataset.put(ApiConfig.apiTokenKey, sessionManager.getApiToken());
                dataset.put(ApiConfig.dateFromKey, fromDate);
                dataset.put(ApiConfig.dateToKey, toDate);
                dataset.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                TransactionRecordManager.getInstance(this).sendRequest(responseListener,
                        ApiConfig.ipayDmrHistoryUrl, dataset);
            } else {
                // When offline no request is sent, so the refresh indicator is stopped here and an
                // internet alert is shown.
                refreshLayout.setRefreshing(false);
                sessionManager.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }


    public void setupHistoryList() {
        try {
            // Builds a new adapter over the shared message list on every successful result,
            // replacing the previous one.
            historyAdapter = new IPayHistoryAdapter(context, DmrSharedState.messageList);
            historyList.setHasFixedSize(true);
            RecyclerView.LayoutManager aLayoutManager = new LinearLayoutManager(context);
            historyList.setLayoutManager(aLayoutManager);
            historyList.setItemAnimator(new DefaultItemAnimator());
            historyList.setAdapter(historyAdapter);
            // The watcher reads the historyAdapter field at the moment text changes, so it always
            // filters whichever adapter is current.
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercases the query with the device locale before filtering, e.g. "ABC"
                    // becomes "abc".
                    historyAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }
            });

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }

    }

    @Override
    public void onClick(View view) {
        try {
            // Opening search swaps the search button for the search bar.
            if (view.getId() == R.id.search_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(R.id.search_btn).setVisibility(View.GONE);
            } else if (view.getId() == R.id.search_x) {
                // Closing search restores the button, hides the keyboard and clears the query.
                searchBar.setVisibility(View.GONE);
                findViewById(R.id.search_btn).setVisibility(View.VISIBLE);
                try {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the field runs the watcher, when one is attached, so the adapter is
                // filtered with an empty string.
                searchField.setText("");
            } else if (view.getId() == R.id.date_icon1) {
                showFromDatePicker();

            } else if (view.getId() == R.id.date_icon2) {
                // Opens the to-date picker directly, with its minimum taken from the current
                // from-date text.
                showToDatePicker();
            } else if (view.getId() == R.id.icon_search) {
                try {
                    // Loads only when both dates validate, then hides the keyboard; failures in
                    // this branch are ignored silently.
                    if (validateFromDate() && validateToDate()) {
                        loadHistory(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    }
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
        } catch (Exception e) {

            // Any other failure in click handling is reported to Crashlytics and logcat and then
            // swallowed.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }

}
