/*
 * Lets the user pick a date range, fetches the withdrawal history for it and shows the records in
 * a searchable list. A range can come from a spinner preset, from two chained date pickers (from,
 * then to), from the search icon or from pull-to-refresh, and each path validates both date fields
 * before it calls fetchReports. fetchReports sends the token and the range through
 * WithdrawReportFetcher with this activity as the listener. onResult then either rebuilds the list
 * from AppData.withdrawRecords or shows an alert. The from/to day, month and year fields hold the
 * last picked dates so the pickers reopen on them, and text typed in the search field filters the
 * adapter built by setupList.
 */
package com.fenmemex.payment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.utils.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WithdrawReportsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    public SwipeRefreshLayout swipeRefresh;
    public Calendar calendar;
    public DatePickerDialog fromDatePickerDialog, toDatePickerDialog;
    public TextView fromDateText, toDateText;
    public WithdrawReportAdapter mAdapter;
    public EditText searchField;
    public RecyclerView recyclerView;
    public ProgressDialog progressDialog;
    public CoordinatorLayout coordinatorLayout;
    public Context context;
    public Spinner date_spinner;
    public LinearLayout searchBar;
    public String filter = "ALL";
    public ResponseListener listener;
    /**
     * Seed values only: onCreate overwrites all six with today's date before any picker can open.
     * Months use Calendar's zero-based numbering, which is what DatePickerDialog expects.
     */
    public int fromDay = 1, fromMonth = 1, fromYear = 2025, toDay = 1, toMonth = 1, toYear = 2025;
    public AppSession session;
    /**
     * Text of the last selected spinner item, compared against literal labels in onItemSelected.
     */
    public String selectedSpinnerContent = "Today";
    public static final String TAG = "WithdrawReportsActivity";

    static {
        // Turns on AppCompat support for vector drawables referenced from resources. This is a
        // process-wide setting, applied once when the class loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public WithdrawReportsActivity() {
    }

    /**
     * Receives the fetch outcome. The progress dialog and the refresh indicator are cleared first
     * so they stop in either branch. Any status other than "WITH0" shows message in an alert under
     * the "oops" title, and any exception here is logged to Crashlytics instead of crashing the
     * screen.
     */
    @Override
    public void onResult(String status, String message) {
        try {
            hideProgress();
            swipeRefresh.setRefreshing(false);
            // "WITH0" is handled as an empty result rather than a failure. The list is rebuilt
            // from AppData.withdrawRecords instead of showing an alert.
            if (status.equals("WITH0")) {
                setupList();
            } else {
                session.showMessage(context, DialogType.ALERT,
                        getResources().getString(StringResourceIds.oops), message);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Sends from and to exactly as they appear in the date fields. isLoading only decides whether
     * the modal progress dialog appears, since pull-to-refresh has its own indicator. When
     * offline, the refresh indicator is stopped here because no reply will arrive for onResult to
     * stop it.
     */
    public final void fetchReports(String from, String to, boolean isLoading) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                if (isLoading) {
                    progressDialog.setMessage(getResources().getString(StringResourceIds.please_wait));
                    showProgress();
                }
                // The request carries the session's API token, both range bounds, and format set
                // to ApiConfig.jsonKey.
                Map map = new HashMap();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put(ApiConfig.dateFromKey, from);
                map.put(ApiConfig.dateToKey, to);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // listener was set to this activity in onCreate, so a reply delivered to it is
                // handled by onResult.
                WithdrawReportFetcher.getInstance(this).requestReport(listener, ApiConfig.walletWithdrawHistoryUrl, map);
            } else {
                swipeRefresh.setRefreshing(false);
                session.showMessage(context, DialogType.ALERT,
                        getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The callback is enabled from the start and tied to this activity's lifecycle, so it is
     * dropped when the activity is destroyed. While it is registered, a back press runs runnable
     * instead of the default handling.
     */
    public void registerBackCallback(final Runnable runnable) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    runnable.run();
                }
            });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds a fresh adapter over AppData.withdrawRecords each time it is called and attaches it
     * with a vertical LinearLayoutManager. The watcher lowercases the query with the default
     * locale and passes it to the adapter's filter after every edit.
     */
    public void setupList() {
        try {
            mAdapter = new WithdrawReportAdapter(context, AppData.withdrawRecords);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            searchField.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    mAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Dispatches by view id. The search button and the close icon toggle each other's visibility,
     * the two date icons open their pickers, and the search icon validates the range and fetches
     * it. Any exception is logged to Crashlytics.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ViewIds.search_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.search_btn).setVisibility(View.GONE);
            } else if (view.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.search_btn).setVisibility(View.VISIBLE);
                // A failure to hide the keyboard is swallowed so that closing search still goes on
                // to clear the field.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                // Keeps the keyboard from reappearing when focus returns to the window.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the text fires the watcher from setupList, if one is registered, with
                // an empty query.
                searchField.setText("");
            } else if (view.getId() == ViewIds.date_icon1) {
                showFromDatePicker();
            } else if (view.getId() == ViewIds.date_icon2) {
                showToDatePicker();
            } else if (view.getId() == ViewIds.icon_search) {
                try {
                    // Because && short-circuits, an invalid from date means the to date is neither
                    // checked nor recolored, and no request is sent.
                    if (validateFromDate() && validateToDate()) {
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    }
                    // The keyboard is hidden whether or not validation passed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Set before the layout is inflated so the window opens with the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_withdraw_reports);
        // Window setup uses an AppSession built on the activity itself, while the session field
        // below is built on the application context.
        new AppSession(this).setupWindow(this.getWindow(), this.getWindow().getDecorView());
        context = this;
        listener = this;
        session = new AppSession(getApplicationContext());
        coordinatorLayout = findViewById(ViewIds.coordinator);
        swipeRefresh = findViewById(ViewIds.swirefersh);
        // These three colors cycle in the pull-to-refresh spinner.
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.withdraw_report));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(ViewIds.search_btn).setOnClickListener(this);
        findViewById(ViewIds.search_x).setOnClickListener(this);
        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);
        progressDialog = new ProgressDialog(context);
        // Not cancelable, so the dialog stays up until hideProgress dismisses it from onResult.
        progressDialog.setCancelable(false);
        calendar = Calendar.getInstance();
        // MONTH is zero-based. Both pickers open on today.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        fromDateText = findViewById(ViewIds.inputDate1);
        toDateText = findViewById(ViewIds.inputDate2);
        recyclerView = findViewById(ViewIds.activity_listview);
        // Both fields start as today's date in ApiConfig.dateFormat with Locale.ENGLISH, so the
        // text does not vary with the device locale.
        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        date_spinner = findViewById(ViewIds.date);
        date_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int i, long j) {
                try {
                    // Hidden for every choice; only the Custom branch shows it again.
                    findViewById(ViewIds.date_section).setVisibility(View.GONE);
                    // Starts at now and is moved back for the past presets. The to date stays at
                    // now in every branch except Yesterday.
                    Calendar rangeStart = Calendar.getInstance();
                    rangeStart.setTime(new Date(System.currentTimeMillis()));
                    selectedSpinnerContent = date_spinner.getSelectedItem().toString();
                    if (selectedSpinnerContent.equals("Today")) {
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        ApiConfig.isEnabledByDefault = true;
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedSpinnerContent.equals("Yesterday")) {
                        // Yesterday uses the same day for both bounds.
                        rangeStart.add(Calendar.DAY_OF_MONTH, -1);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        ApiConfig.isEnabledByDefault = true;
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedSpinnerContent.equals("Last 7 days")) {
                        // For example, on the 10th this sends the 3rd as from and the 10th as to.
                        rangeStart.add(Calendar.DAY_OF_MONTH, -7);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedSpinnerContent.equals("Last 30 days")) {
                        rangeStart.add(Calendar.DAY_OF_MONTH, -30);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedSpinnerContent.equals("Last 60 days")) {
                        rangeStart.add(Calendar.DAY_OF_MONTH, -60);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(rangeStart.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (selectedSpinnerContent.equals("Custom")) {
                        // Custom resets both fields to today and opens the from picker. The to
                        // picker follows from that picker's callback, and the fetch runs only
                        // after a to date is chosen.
                        findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        showFromDatePicker();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        findViewById(ViewIds.date_icon1).setOnClickListener(this);
        findViewById(ViewIds.date_icon2).setOnClickListener(this);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    // A failed check must stop the indicator here, because no fetch runs and
                    // onResult would never clear it.
                    if (validateFromDate() && validateToDate()) {
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });
            // Back closes the activity, the same as the toolbar arrow.
            registerBackCallback(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Guarded so a dialog that is not showing is not dismissed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The keyboard mode changes only if the view actually took focus.
     */
    private void requestFocusView(View view) {
        if (view.requestFocus()) {
            // Asks for the keyboard once the field takes focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Opens on the last chosen from date, which is today on first use, and picking a date leads
     * straight into the to picker.
     */
    private void showFromDatePicker() {
        try {
            fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    // Picker months are zero-based, so adding 1 builds a month/day/year string for
                    // Date's parser. For example, month 0 and day 5 give "1/5/" followed by the
                    // year.
                    Date date = new Date((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
                    fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    fromYear = selectedYear;
                    fromMonth = selectedMonth;
                    fromDay = selectedDay;
                    showToDatePicker();
                }
            }, fromYear, fromMonth, fromDay);
            // Future dates cannot be picked.
            fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePickerDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Opens on the last chosen to date. Its selectable range runs from the current from date up to
     * now, and a date set here triggers a fetch when both fields validate.
     */
    private void showToDatePicker() {
        try {
            // Fallback lower bound: if the from text fails to parse below, the minimum stays at
            // now, and with the maximum also at now only today can be picked.
            long currentTimeMillis = System.currentTimeMillis();
            toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                    Date date = new Date((selectedMonth + 1) + "/" + selectedDay + "/" + selectedYear);
                    toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    toYear = selectedYear;
                    toMonth = selectedMonth;
                    toDay = selectedDay;
                    // Both bounds are checked again because the from field may have been edited
                    // since it was picked.
                    if (validateFromDate() && validateToDate()) {
                        fetchReports(fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    }
                }
            }, toYear, toMonth, toDay);
            try {
                // The parsed from date becomes the minimum, so the to date cannot precede it.
                currentTimeMillis = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).parse(fromDateText.getText().toString().trim()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            toDatePickerDialog.getDatePicker().setMinDate(currentTimeMillis);
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePickerDialog.show();
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e2);
            e2.printStackTrace();
        }
    }

    /**
     * Guarded so a dialog that is already visible is not shown a second time.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Returns false, turns the text red and requests focus when the trimmed text is empty or
     * Services.utilities.isValidDate rejects it. Otherwise it turns the text black and returns
     * true.
     */
    private boolean validateFromDate() {
        if (fromDateText.getText().toString().trim().length() < 1) {
            // Red marks the invalid field.
            fromDateText.setTextColor(Color.RED);
            requestFocusView(fromDateText);
            return false;
        } else if (!Services.utilities.isValidDate(fromDateText.getText().toString().trim())) {
            fromDateText.setTextColor(Color.RED);
            requestFocusView(fromDateText);
            return false;
        } else {
            // Black restores the normal color after a prior error.
            fromDateText.setTextColor(Color.BLACK);
            return true;
        }
    }

    /**
     * Applies the same checks and coloring as validateFromDate, to the to field.
     */
    private boolean validateToDate() {
        if (toDateText.getText().toString().trim().length() < 1) {
            toDateText.setTextColor(Color.RED);
            requestFocusView(toDateText);
            return false;
        } else if (!Services.utilities.isValidDate(toDateText.getText().toString().trim())) {
            toDateText.setTextColor(Color.RED);
            requestFocusView(toDateText);
            return false;
        } else {
            toDateText.setTextColor(Color.BLACK);
            return true;
        }
    }
}
