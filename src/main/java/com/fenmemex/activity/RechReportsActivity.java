/*
 * Shows a paged transaction report for one of two services, chosen by the plan type extra: the
 * value "dmr" sends queries to the DMR transactions endpoint and fills a HistoryAdapter, while any
 * other value uses the main transactions endpoint and a HistoryAdapter2. The date spinner, the
 * custom date pickers, the status spinner, swipe-to-refresh, the search icon and the adapter
 * callback all lead into requestReport with the two date fields and the current status.
 * requestReport sends form parameters with this activity as listener, and onResult later dismisses
 * the progress dialog, reads the matching shared list in AppData and either rebuilds the list
 * through populateList or shows the empty-result image. The date text views are the state every
 * request reads, so they are filled before any request goes out.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.adapter.HistoryAdapter;
import com.fenmemex.adapter.HistoryAdapter2;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.utilities.InputValidator;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.DmrHistoryRequest;
import com.fenmemex.request.HistoryRequestHandler;
import com.fenmemex.utils.AppData;
import com.fenmemex.R;
import com.fenmemex.ViewIds;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ColorRes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This screen shows a transaction report for the recharge or DMR service. The report is filtered
 * by date range, status and optional mobile number, and its results arrive through onResult.
 */
public class RechReportsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    /**
     * Log tag, also used as the Crashlytics breadcrumb written before each recorded exception.
     */
    public static final String TAG = RechReportsActivity.class.getSimpleName();
    /**
     * Passed to both request handlers; onCreate sets it to this activity, so server replies land
     * in onResult.
     */
    public ResponseListener retryListener;
    public Context context;
    public AppSession sessionHelper;
    /**
     * Handed to each adapter, so row actions call back into onOperatorSelected, which reloads the
     * report.
     */
    public ActionListener2 resultListener;
    /**
     * Set only when requestReport shows a progress dialog; onResult dismisses it when a reply
     * arrives.
     */
    public PopupDialog progressDialog;
    public HistoryAdapter2 historyAdapter;
    public HistoryAdapter dmrAdapter;
    public Calendar calendar;
    /**
     * Months are zero-based as in Calendar. onCreate overwrites these placeholders with today's
     * date, and this set seeds the "to" picker.
     */
    public int year2 = 1, month2 = 1, day2 = 1;
    /**
     * Seeds the "from" picker; showDate1 updates them, so reopening the picker starts at the last
     * chosen day.
     */
    public int year1 = 1, month1 = 1, day1 = 1;
    public LinearLayout searchBar;
    public EditText inputSearch, inputNumber;
    public AppCompatImageView mSearchAnim;
    public Spinner dateSpinner, statusSpinner;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Last label chosen in the date spinner; the listener matches exact labels, so the spinner's
     * entries must use these same strings.
     */
    public String date = "Today";
    /**
     * "Select Status" is the sentinel for no status filter; requestReport sends it as an empty
     * string.
     */
    public String status = "Select Status";
    public DatePickerDialog datePickerDialog;
    public TextView inputDate1, inputDate2;
    public DatePickerDialog datePickerDialog2;
    /**
     * Only "dmr" changes behaviour: it selects the endpoint, the adapter, the AppData list and the
     * wallet name in the title.
     */
    public String mplantype = "main";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the screen opens; focusView switches to always visible
        // when a date fails validation, and the search close and search icon paths switch back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_history);

        // This instance, built from the activity, only sets up the window and decor view;
        // sessionHelper below uses the application context for the token, wallet names and
        // dialogs, which still receive the activity context explicitly.
        AppSession appSession = new AppSession(RechReportsActivity.this);
        appSession.setupWindow(RechReportsActivity.this.getWindow(), this.getWindow().getDecorView());

        context = RechReportsActivity.this;
        retryListener = RechReportsActivity.this;
        resultListener = this;
        sessionHelper = new AppSession(getApplicationContext());

        swipeRefresh = this.findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // The plan type is read before the toolbar title and any request, since both
                // branch on it.
                mplantype = (String) bundle.get(ApiConfig.planTypeKey);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Toolbar toolbar = this.findViewById(ViewIds.toolbar);

        // The title names the wallet of the chosen plan type, as the reports hub tile does.
        if (mplantype.equals("dmr")) {
            toolbar.setTitle(sessionHelper.getDmrWalletName() + " " + getResources().getString(StringResourceIds.trans_report));
        } else {
            toolbar.setTitle(sessionHelper.getMainWalletName() + " " + getResources().getString(StringResourceIds.trans_report));
        }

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
        inputSearch = this.findViewById(ViewIds.search_field);

        // One Calendar snapshot seeds both pickers with today, so a first custom pick starts at
        // the current day.
        calendar = Calendar.getInstance();
        day1 = calendar.get(Calendar.DAY_OF_MONTH);
        month1 = calendar.get(Calendar.MONTH);
        year1 = calendar.get(Calendar.YEAR);

        day2 = calendar.get(Calendar.DAY_OF_MONTH);
        month2 = calendar.get(Calendar.MONTH);
        year2 = calendar.get(Calendar.YEAR);

        inputDate1 = this.findViewById(ViewIds.inputDate1);
        inputDate2 = this.findViewById(ViewIds.inputDate2);

        mSearchAnim = this.findViewById(ViewIds.search_anim);

        // Both fields start on today in ApiConfig.dateFormat; every request reads its range from
        // these texts, not from the numeric fields.
        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));

        dateSpinner = findViewById(ViewIds.date);

        // Android also reports a spinner's starting item once it is laid out, so this listener
        // runs for that item and issues the first report request; onCreate itself never calls
        // requestReport.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                try {
                    // Hides the custom range row on every selection; only Custom shows it again,
                    // so moving away from Custom collapses it.
                    findViewById(ViewIds.date_section).setVisibility(View.GONE);

                    // rangeStart begins at now and the presets move it back by whole days;
                    // Calendar rolls across month and year ends, so on the 3rd of a month, minus 7
                    // lands on a day near the end of the previous month.
                    Calendar rangeStart = Calendar.getInstance();
                    Date now = new Date(System.currentTimeMillis());

                    rangeStart.setTime(now);

                    // Matching is by label text, not position; a label that matches no branch
                    // below changes nothing and sends no request.
                    date = dateSpinner.getSelectedItem().toString();
                    if (date.equals("Today")) {
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        // Static flag on ApiConfig; true makes requestReport show a progress
                        // dialog. Being static, it is shared with any other code that reads
                        // ApiConfig.
                        ApiConfig.isEnabledByDefault = true;

                        // Asks for the first page, offset zeroString with defaultPageSize rows, an
                        // empty mobile number and the current status; the other presets use the
                        // same call.
                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);

                    } else if (date.equals("Yesterday")) {
                        // Start and end are the same single day, one day before today.
                        rangeStart.add(Calendar.DATE, -1);
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        ApiConfig.isEnabledByDefault = true;

                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);

                    } else if (date.equals("Last 7 days")) {
                        // The range runs from seven days before now up to today. The end is
                        // formatted from the current time, not from rangeStart, which has already
                        // been moved back.
                        rangeStart.add(Calendar.DATE, -7);
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;

                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);

                    } else if (date.equals("Last 30 days")) {
                        // Same as the seven-day case with thirty days back; the end stays at
                        // today.
                        rangeStart.add(Calendar.DATE, -30);
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;

                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);

                    } else if (date.equals("Last 60 days")) {
                        rangeStart.add(Calendar.DATE, -60);
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;

                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);

                    } else if (date.equals("Custom")) {
                        // Custom sends no request here: it reveals the date row and starts the
                        // picker chain, whose second picker requests once both dates are set.
                        // Cancelling either picker leaves both fields at today and sends nothing.
                        findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);
                        inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        showDate1();

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        inputNumber = this.findViewById(ViewIds.inputnumber);

        statusSpinner = findViewById(ViewIds.status);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                try {
                    // Kept in the field, so every later request from any path reuses the chosen
                    // status.
                    status = statusSpinner.getSelectedItem().toString();

                    // Choosing the sentinel again sends nothing; the list keeps the earlier
                    // results until another request, which then sends an empty status.
                    if (!status.equals("Select Status")) {
                        // Keeps the current date range but sends an empty mobile number, even if
                        // inputNumber holds text.
                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        findViewById(ViewIds.date_icon1).setOnClickListener(this);
        findViewById(ViewIds.date_icon2).setOnClickListener(this);
        findViewById(ViewIds.icon_search).setOnClickListener(this);

        try {

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // The && short-circuits, so when the from date fails, the to field is not
                    // checked and its colour is unchanged.
                    if (validateFromDate() && validateToDate()) {

                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                    } else {
                        // No request goes out on this branch, so onResult, which normally stops
                        // the indicator, will not run; without this it would keep spinning.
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
     * Row action callback from the adapters through resultListener; it ignores its arguments and
     * reloads the first page with the current range and status.
     */
    @Override
    public void onOperatorSelected(AppSession session, RechargeBean rechargeBean, String operation, String serviceCode, String url) {
        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
    }

    @Override
    public void onResult(String message, String reference) {

        try {

            // Null when no progress dialog has been shown, for instance when requests were sent
            // with isEnabledByDefault false.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Stops the refresh indicator on every reply, errors included.
            swipeRefresh.setRefreshing(false);

            // "HISTORY" answers the main request and "DMRHISTORY" the DMR one; each branch checks
            // its own AppData list, filled before this callback runs, and populateList picks the
            // adapter for that list by mplantype.
            if (message.equals("HISTORY")) {
                if (AppData.historyList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    populateList();

                    mSearchAnim.setVisibility(View.GONE);
                    mSearchAnim.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);

                    mSearchAnim.setVisibility(View.VISIBLE);
                    mSearchAnim.setImageResource(DrawableRes.no_search_found);
                }


            } else if (message.equals("DMRHISTORY")) {
                if (AppData.dmrHistoryList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    populateList();

                    mSearchAnim.setVisibility(View.GONE);
                    mSearchAnim.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);

                    mSearchAnim.setVisibility(View.VISIBLE);
                    mSearchAnim.setImageResource(DrawableRes.no_search_found);
                }


            } else if (message.equals("ERROR") || message.equals("ELSE")) {
                // A reference of "[]" is an empty JSON array and gets the generic not-found text;
                // any other reference is shown to the user as the message itself.
                if (reference.equals("[]")) {
                    sessionHelper.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.not_found));
                } else {
                    sessionHelper.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), reference);
                }

                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                mSearchAnim.setVisibility(View.VISIBLE);
                mSearchAnim.setImageResource(DrawableRes.no_search_found);
            } else {
                // Any other message code gets the generic not-found alert and the empty-result
                // image.
                sessionHelper.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.not_found));
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                mSearchAnim.setVisibility(View.VISIBLE);
                mSearchAnim.setImageResource(DrawableRes.no_search_found);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Opens the from picker at year1/month1/day1 capped at today; confirming writes the field,
     * stores the values and opens showDate2, so a custom range is picked as a pair.
     */
    private void showDate1() {
        try {
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, so one is added before building
                            // M/d/y text for the Date(String) parser, which reads it in the local
                            // time zone; monthOfYear 0 with dayOfMonth 5 gives "1/5/" plus the
                            // year, January 5.
                            Date date = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + years);

                            inputDate1.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                            year1 = years;
                            month1 = monthOfYear;
                            day1 = dayOfMonth;

                            // Chaining here means showDate2 reads the from text right after it has
                            // been updated.
                            showDate2();
                        }
                    }, year1, month1, day1);

            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Opens the to picker seeded from year2/month2/day2, bounded between the from date and today;
     * confirming stores the values and requests the first page when both fields validate.
     */
    private void showDate2() {
        try {
            // Fallback minimum: if the from text cannot be parsed, only today is selectable.
            long minDate = System.currentTimeMillis();
            datePickerDialog2 = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
                            Date date = new Date(monthOfYear + 1 + "/" + dayOfMonth + "/" + years);

                            inputDate2.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                            year2 = years;
                            month2 = monthOfYear;
                            day2 = dayOfMonth;
                            // The range request goes out here rather than in showDate1, so it is
                            // sent only once the end date is chosen.
                            if (validateFromDate() && validateToDate()) {
                                requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                        inputDate2.getText().toString().trim(), "", status, ApiConfig.isEnabledByDefault);
                            }
                        }
                    }, year2, month2, day2);

            // The "to" date may not be earlier than the chosen "from" date
            try {

                String fromText = inputDate1.getText().toString().trim();

                SimpleDateFormat longDateFormat = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                Date fromDate = longDateFormat.parse(fromText);

                // Text with no time part parses to midnight local time, so the from day itself
                // stays selectable.
                minDate = fromDate.getTime();
            } catch (ParseException e2) {
                Log.e("Exception", " == " + e2);
            }
            datePickerDialog2.getDatePicker().setMinDate(minDate);
            datePickerDialog2.getDatePicker().setMaxDate(System.currentTimeMillis());

            datePickerDialog2.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns false and marks the from field red and focused when its trimmed text is empty or
     * InputValidator rejects it; on success it sets the text back to black, clearing an earlier
     * red mark.
     */
    private boolean validateFromDate() {
        if (inputDate1.getText().toString().trim().length() < 1) {
            inputDate1.setTextColor(Color.RED);
            focusView(inputDate1);
            return false;
        } else {

            if (!InputValidator.isValidDate(inputDate1.getText().toString().trim())) {
                inputDate1.setTextColor(Color.RED);
                focusView(inputDate1);
                return false;
            }

            inputDate1.setTextColor(Color.BLACK);
        }

        return true;
    }

    /**
     * Same checks and marking as validateFromDate, for the to field.
     */
    private boolean validateToDate() {
        if (inputDate2.getText().toString().trim().length() < 1) {
            inputDate2.setTextColor(Color.RED);
            focusView(inputDate2);
            return false;
        } else {

            if (!InputValidator.isValidDate(inputDate2.getText().toString().trim())) {
                inputDate2.setTextColor(Color.RED);
                focusView(inputDate2);
                return false;
            }

            inputDate2.setTextColor(Color.BLACK);
        }

        return true;
    }


    /**
     * Sends one report query when the network is available; isTrue decides whether a progress
     * dialog is shown and kept for onResult to dismiss. Offline, it stops the refresh indicator
     * and shows the internet alert, and no reply follows.
     */
    public final void requestReport(String offset, String rows, String dateFrom, String dateTo, String mobileno, String status, boolean isTrue) {
        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                if (isTrue) {
                    progressDialog = sessionHelper.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }

                // This status is the parameter, which shadows the field, so swapping the sentinel
                // for "" changes only what is sent; the field keeps "Select Status".
                if (status.equals("Select Status")) {
                    status = "";
                }


                Map<String, String> params = new HashMap<>();

                // Each request carries the session API token and asks for JSON through formatKey;
                // the dates go in exactly as shown in the text fields.
                params.put(ApiConfig.apiTokenKey, sessionHelper.getApiToken());
                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, rows);
                params.put(ApiConfig.dateFromKey, dateFrom);
                params.put(ApiConfig.dateToKey, dateTo);
                params.put(ApiConfig.mnKey, mobileno);
                params.put(ApiConfig.statusKey, status);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (mplantype.equals("dmr")) {
                    // Results come back through retryListener, which is this activity, in
                    // onResult.
                    DmrHistoryRequest.getInstance(this).sendRequest(retryListener, ApiConfig.transactionsDmrUrl, params);
                } else {
                    // Same parameters as the DMR branch, sent to the main transactions endpoint.
                    HistoryRequestHandler.getInstance(this).sendRequest(retryListener, ApiConfig.transactionsUrl, params);
                }

            } else {
                swipeRefresh.setRefreshing(false);
                sessionHelper.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Rebuilds the list on each successful reply with a new layout manager, an adapter over the
     * shared AppData list plus the current date, number and status values, and a search watcher.
     */
    public void populateList() {
        try {

            // Sets the shared flag back to true, so later requests show the progress dialog again.
            ApiConfig.isEnabledByDefault = true;

            RecyclerView recyclerView = this.findViewById(ViewIds.activity_listview);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            if (mplantype.equals("dmr")) {
                //Set Dmr History
                dmrAdapter = new HistoryAdapter(RechReportsActivity.this, AppData.dmrHistoryList, resultListener, inputDate1.getText().toString().trim(),
                        inputDate2.getText().toString().trim(), inputNumber.getText().toString().trim(), status);
                recyclerView.setAdapter(dmrAdapter);

            } else {
                //Set Recharge History
                historyAdapter = new HistoryAdapter2(RechReportsActivity.this, AppData.historyList, resultListener, inputDate1.getText().toString().trim(),
                        inputDate2.getText().toString().trim(), inputNumber.getText().toString().trim(), status);
                recyclerView.setAdapter(historyAdapter);
            }

            // Both handlers are empty, so touches on rows do nothing here; row actions reach the
            // activity through resultListener instead.
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

            inputSearch = this.findViewById(ViewIds.search_field);

            // A watcher is added on every call, and each one reads the adapter field when the text
            // changes, so filtering always applies to the adapter set by the latest call.
            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {


                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // The query is lowercased in the default locale; the DMR adapter filters
                    // through filterItems, the main one through filter.
                    if (mplantype.equals("dmr")) {
                        dmrAdapter.filterItems(inputSearch.getText().toString().toLowerCase(Locale.getDefault()));
                    } else {
                        historyAdapter.filter(inputSearch.getText().toString().toLowerCase(Locale.getDefault()));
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
     * Shows the keyboard only when focus actually moved to the view; otherwise nothing changes.
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The lint check flags switching on R.id values because they may not be constant in every
     * build; the annotation silences it for the switch below.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.search_btn:
                    // Search button and search bar swap visibility; search_x swaps them back.
                    searchBar.setVisibility(View.VISIBLE);
                    findViewById(ViewIds.search_btn).setVisibility(View.GONE);
                    break;

                case R.id.search_x:
                    searchBar.setVisibility(View.GONE);
                    findViewById(ViewIds.search_btn).setVisibility(View.VISIBLE);

                    try {
                        // A failure while hiding the keyboard is ignored, so the remaining close
                        // steps still run.
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e2) {
                    }

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    // Clearing the text fires the watcher with an empty query, which resets the
                    // adapter's filter once a list has been shown.
                    inputSearch.setText("");

                    break;

                case R.id.date_icon1:
                    // As with Custom, this chains on to the to picker and then requests.
                    showDate1();
                    break;

                case R.id.date_icon2:
                    // Sets only the end date, then requests once both fields validate.
                    showDate2();
                    break;


                case R.id.icon_search:

                    if (validateFromDate() && validateToDate()) {

                        // The only path that sends the typed mobile number; all other requests
                        // send an empty one.
                        requestReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, inputDate1.getText().toString().trim(),
                                inputDate2.getText().toString().trim(), inputNumber.getText().toString().trim(), status, ApiConfig.isEnabledByDefault);

                    }


                    // The keyboard is hidden whether or not validation passed, since focusView may
                    // have just shown it for a bad date.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    } catch (Exception e2) {
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    break;

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
