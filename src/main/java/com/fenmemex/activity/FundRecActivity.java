/*
 * Shows the statement of funds received into the main or DMR wallet for a chosen date range.
 * onCreate reads the wallet type from the intent extras and wires the toolbar, search bar, date
 * spinner, calendar icons and pull-to-refresh. The spinner, the pickers and the refresh all load
 * data through requestFundReport. The response comes back through onResult, which either builds
 * the list in setupRecyclerView from the shared AppData.fundReceivedList or shows an empty-state
 * image. The range lives both as formatted text in the two date TextViews and as day, month and
 * year fields that seed the pickers. A custom range runs the from-picker first, then the
 * to-picker, whose minimum is parsed back from the from-date text.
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
import com.fenmemex.adapter.FundTransferAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.utilities.InputValidator;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.FundReceivedRequest;
import com.fenmemex.utils.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FundRecActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    private static final String TAG = FundRecActivity.class.getSimpleName();
    private EditText searchField;
    /**
     * Only one of these two adapters is created per screen, chosen by type, and the search watcher
     * filters that same one.
     */
    private FundTransferAdapter adapter, dmrAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView fromDateText, toDateText;
    private Calendar calendar;
    private DatePickerDialog fromDatePicker, toDatePicker;
    /**
     * Months here are zero-based, as in Calendar.MONTH and DatePickerDialog; the initial values of
     * 1 are replaced with today's date in onCreate.
     */
    private int fromDay = 01, fromMonth = 01, fromYear = 01;
    private int toDay = 01, toMonth = 01, toYear = 01;
    private Context context;
    private AppSession appSession;
    /**
     * Both listener fields point to this activity: the adapters get the first, and the request
     * gets the second as its callback.
     */
    private ActionListener2 itemListener;
    private ResponseListener responseListener;
    private LinearLayout searchBar;
    private PopupDialog progressDialog;
    /**
     * dateFilter holds the selected spinner label; type starts as "main" and any value other than
     * "dmr" takes the main-wallet paths.
     */
    private String dateFilter = "Today", type = "main";
    private Spinner dateSpinner;
    private AppCompatImageView searchAnim;

    static {
        // Lets AppCompat inflate vector drawables from resources, which is set once when the class
        // loads.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Keeps the soft keyboard hidden when the screen opens; focusAndShowKeyboard can later
        // switch it to visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_fundtransfer);
        // Window setup uses a separate session built on the activity context, while the appSession
        // field uses the application context.
        new AppSession(FundRecActivity.this).setupWindow(getWindow(), getWindow().getDecorView());
        context = FundRecActivity.this;
        responseListener = this;
        itemListener = this;
        appSession = new AppSession(getApplicationContext());
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A non-String extra throws ClassCastException before the assignment, so the catch
                // logs it and type stays "main".
                type = (String) bundle.get(ApiConfig.planTypeKey);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        swipeRefresh = findViewById(ViewIds.swirefersh);
        swipeRefresh.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        // The title is the wallet name for the type followed by the fund-receive string.
        if (type.equals("dmr")) {
            toolbar.setTitle(appSession.getDmrWalletName() + " " + getResources().getString(StringResourceIds.fund_receive));
        } else {
            toolbar.setTitle(appSession.getMainWalletName() + " " + getResources().getString(StringResourceIds.fund_receive));
        }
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
        calendar = Calendar.getInstance();
        // The from and to picker seeds both start at today; March, for example, is stored as month
        // 2.
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        fromMonth = calendar.get(Calendar.MONTH);
        fromYear = calendar.get(Calendar.YEAR);
        toDay = calendar.get(Calendar.DAY_OF_MONTH);
        toMonth = calendar.get(Calendar.MONTH);
        toYear = calendar.get(Calendar.YEAR);
        fromDateText = findViewById(ViewIds.inputDate1);
        toDateText = findViewById(ViewIds.inputDate2);
        searchAnim = findViewById(ViewIds.search_anim);
        // Formatting here and parsing in showToDatePicker both use ApiConfig.dateFormat with
        // Locale.ENGLISH, so text written into these views can be read back there.
        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        dateSpinner = findViewById(ViewIds.date);
        // onCreate itself sends no request, so list loads come from this listener, the date
        // pickers or pull-to-refresh.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The custom date row is hidden on every selection and shown again only in the
                    // Custom branch.
                    findViewById(ViewIds.date_section).setVisibility(View.GONE);
                    // A fresh local Calendar shadows the field, so subtracting days here leaves
                    // the field untouched.
                    Calendar calendar = Calendar.getInstance();
                    Date currDate = new Date(System.currentTimeMillis());
                    calendar.setTime(currDate);
                    // The label text is compared with fixed strings, so a label that matches none
                    // of the branches changes nothing and sends no request.
                    dateFilter = dateSpinner.getSelectedItem().toString();
                    if (dateFilter.equals("Today")) {
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        // Setting the shared static flag makes requestFundReport show a progress
                        // dialog for this load.
                        ApiConfig.isEnabledByDefault = true;
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (dateFilter.equals("Yesterday")) {
                        // Yesterday sets both ends to the previous day, so on the 10th both views
                        // show the 9th.
                        calendar.add(Calendar.DATE, -1);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(calendar.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(calendar.getTime()));
                        ApiConfig.isEnabledByDefault = true;
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (dateFilter.equals("Last 7 days")) {
                        // Only the from date moves back; on the 10th this gives the 3rd to the
                        // 10th, eight days counting both ends.
                        calendar.add(Calendar.DATE, -7);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(calendar.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (dateFilter.equals("Last 30 days")) {
                        // On the 31st, stepping back 30 days gives the 1st of the same month when
                        // that month has 31 days.
                        calendar.add(Calendar.DATE, -30);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(calendar.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (dateFilter.equals("Last 60 days")) {
                        // Sixty days back may cross month and year boundaries, which Calendar.add
                        // handles.
                        calendar.add(Calendar.DATE, -60);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(calendar.getTime()));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault = true;
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else if (dateFilter.equals("Custom")) {
                        // Custom resets both ends to today and opens the from picker; the request
                        // is sent only after the to date is chosen in the chained to picker.
                        findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);
                        fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        showFromDatePicker();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each calendar icon reopens its own picker, so one end of the range can be changed
        // without going through the other.
        findViewById(ViewIds.date_icon1).setOnClickListener(this);
        findViewById(ViewIds.date_icon2).setOnClickListener(this);
        try {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads whatever range the text views hold; if either date fails
                    // validation, the spinner is stopped, since no onResult will arrive to stop
                    // it.
                    if (isFromDateValid() && isToDateValid()) {
                        // Every load in this file asks for the first page: offset zero and the
                        // default page size.
                        requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                    } else {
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
     * Sends a fund-received statement request for the given page and date range to the main or DMR
     * endpoint by type. Results arrive through onResult.
     */
    private void requestFundReport(final String offset, final String rowCount,
                                   final String dateFrom, final String dateTo, final boolean showDialog) {
        try {
            // When offline, no request is sent; the refresh indicator is stopped and an alert is
            // shown instead.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                if (showDialog) {
                    // The dialog is kept in a field so onResult can dismiss it; without
                    // showDialog an older dialog reference may remain and is dismissed again.
                    progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }
                // The request carries the session API token, the paging values, the two date
                // strings as typed in the views, and a format parameter asking for JSON.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, rowCount);
                params.put(ApiConfig.dateFromKey, dateFrom);
                params.put(ApiConfig.dateToKey, dateTo);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Both endpoints report to the same listener, so onResult handles main and DMR
                // responses alike.
                if (type.equals("dmr")) {
                    FundReceivedRequest.getInstance(context).sendRequest(responseListener, ApiConfig.fundReceivedStatementDmrUrl, params);
                } else {
                    FundReceivedRequest.getInstance(context).sendRequest(responseListener, ApiConfig.fundReceivedStatementUrl, params);
                }
            } else {
                swipeRefresh.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Inside this callback the parameter named type shadows the wallet-type field and holds the
     * result kind, such as "FUND", "ERROR" or "ELSE".
     */
    @Override
    public void onResult(String type, String message) {
        try {
            // The dialog field is null until a request has shown one.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The refresh indicator is stopped for every result kind.
            swipeRefresh.setRefreshing(false);
            if (type.equals("FUND")) {
                // The list is read from the shared AppData.fundReceivedList, which the request
                // fills before this callback.
                if (AppData.fundReceivedList.size() > 0) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    // The recycler and its adapter are rebuilt from the shared list on each
                    // successful result.
                    setupRecyclerView();
                    searchAnim.setVisibility(View.GONE);
                    searchAnim.setImageResource(DrawableRes.searching_data);
                } else {
                    // An empty list is treated like no data: the list view is hidden and the
                    // not-found image is shown.
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    searchAnim.setVisibility(View.VISIBLE);
                    searchAnim.setImageResource(DrawableRes.no_search_found);
                }
            } else if (type.equals("ERROR") || type.equals("ELSE")) {
                // A message of "[]", an empty JSON array, is replaced by the not-found string
                // instead of being shown raw.
                if (message.equals("[]")) {
                    appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.not_found));
                } else {
                    appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
                }
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchAnim.setVisibility(View.VISIBLE);
                searchAnim.setImageResource(DrawableRes.no_search_found);
            } else {
                // Any other result kind is reported as not found, with the same empty-state image.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops),
                        getString(StringResourceIds.not_found));
                findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                searchAnim.setVisibility(View.VISIBLE);
                searchAnim.setImageResource(DrawableRes.no_search_found);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * This ActionListener2 callback does nothing here, even though the activity is passed to the
     * adapters as their listener.
     */
    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean bean, String status, String message, String balance) {

    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        try {
            // The search button and the search bar swap visibility, so exactly one of them is
            // shown.
            if (view.getId() == ViewIds.search_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.search_btn).setVisibility(View.GONE);
            } else if (view.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.search_btn).setVisibility(View.VISIBLE);
                // A failure to hide the keyboard is ignored; the soft input mode below is set
                // anyway.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                } catch (Exception e) {
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Once setupRecyclerView has attached its watcher, clearing the field runs
                // afterTextChanged with an empty string for the adapter's filter.
                searchField.setText("");
            } else if (view.getId() == ViewIds.date_icon1) {
                showFromDatePicker();
            } else if (view.getId() == ViewIds.date_icon2) {
                showToDatePicker();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sets the static flag back to true, then attaches a new adapter over
     * AppData.fundReceivedList, passing it the current date texts and wallet type. Each call also
     * adds a further touch listener and text watcher to the same views.
     */
    public void setupRecyclerView() {
        try {
            ApiConfig.isEnabledByDefault = true;
            RecyclerView recycleView = findViewById(ViewIds.activity_listview);
            // The recycler keeps a fixed size, and items are laid out in a vertical linear list.
            recycleView.setHasFixedSize(true);
            recycleView.setLayoutManager(new LinearLayoutManager(context));
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            recycleView.setItemAnimator(itemAnimator);
            if (type.equals("dmr")) {
                // The adapter receives the shared list itself together with the date strings
                // currently in the views.
                dmrAdapter = new FundTransferAdapter(FundRecActivity.this, AppData.fundReceivedList, itemListener, fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), type);
                recycleView.setAdapter(dmrAdapter);
            } else {
                adapter = new FundTransferAdapter(FundRecActivity.this, AppData.fundReceivedList, itemListener, fromDateText.getText().toString().trim(), toDateText.getText().toString().trim(), type);
                recycleView.setAdapter(adapter);
            }

            // Both touch handlers are empty, so item taps and long presses have no effect here.
            recycleView.addOnItemTouchListener(new RecyclerTouchListener(context, recycleView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onLongClick(View view, int position) {
                }

                @Override
                public void onClick(View view, int position) {
                }
            }));

            searchField = findViewById(ViewIds.search_field);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // filter your list from your input
                    if (type.equals("dmr")) {
                        // The query is lowercased with the default locale before filtering, and
                        // the adapter field for the current type is read when the text changes.
                        dmrAdapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
                    } else {
                        adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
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
     * Opens a picker at the stored from date with future days blocked. Choosing a date writes it
     * to the from view and the fields, then chains straight into the to picker.
     */
    private void showFromDatePicker() {
        try {
            fromDatePicker = new DatePickerDialog(FundRecActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // The picker month is zero-based, so month 0 and day 5 become "1/5/" plus the
                    // year, read as month/day/year by the Date string constructor.
                    Date date = new Date((month + 1) + "/" + day + "/" + year);
                    fromDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    fromYear = year;
                    fromMonth = month;
                    fromDay = day;
                    // Chaining makes a custom range always continue to the to date, which is where
                    // the request is sent.
                    showToDatePicker();
                }
            }, fromYear, fromMonth, fromDay);
            fromDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            fromDatePicker.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Opens a picker at the stored to date, limited to the span from the current from date through
     * today. A chosen date is written back, and the report is requested once both dates pass
     * validation.
     */
    private void showToDatePicker() {
        try {
            // This fallback is used if the from text cannot be parsed; the minimum and maximum
            // then both fall on now, leaving only today selectable.
            long fromMinDate = System.currentTimeMillis();
            toDatePicker = new DatePickerDialog(FundRecActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Date date = new Date((month + 1) + "/" + day + "/" + year);
                    toDateText.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(date));
                    toYear = year;
                    toMonth = month;
                    toDay = day;
                    // Both checks must pass before loading; a failure recolours the view and
                    // focuses it instead.
                    if (isFromDateValid()) {
                        if (isToDateValid()) {
                            requestFundReport(ApiConfig.zeroString, ApiConfig.defaultPageSize, fromDateText.getText().toString().trim(),
                                    toDateText.getText().toString().trim(), ApiConfig.isEnabledByDefault);
                        }
                    }
                }
            }, toYear, toMonth, toDay);
            try {
                String fromDateString = fromDateText.getText().toString().trim();
                // The minimum comes from the from text rather than the from fields, so a range set
                // by a spinner preset also limits this picker.
                Date date = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).parse(fromDateString);
                fromMinDate = date.getTime();
            } catch (ParseException e) {
                Log.e("Exception", " == " + e);
            }
            // The minimum stops the to date from coming before the from date, and the maximum
            // below blocks future days.
            toDatePicker.getDatePicker().setMinDate(fromMinDate);
            toDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePicker.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns false and marks the from view red when its text is blank or fails
     * InputValidator.isValidDate; valid text is turned black and returns true.
     */
    private boolean isFromDateValid() {
        if (fromDateText.getText().toString().trim().length() < 1) {
            fromDateText.setTextColor(Color.RED);
            focusAndShowKeyboard(fromDateText);
            return false;
        } else {
            if (InputValidator.isValidDate(
                    fromDateText.getText().toString().trim())) {
                fromDateText.setTextColor(Color.BLACK);
                return true;
            } else {
                fromDateText.setTextColor(Color.RED);
                focusAndShowKeyboard(fromDateText);
                return false;
            }
        }

    }

    /**
     * The soft input mode switches to always visible only if the view actually accepts focus;
     * otherwise nothing changes.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Same rules as isFromDateValid, applied to the to-date view.
     */
    private boolean isToDateValid() {
        if (toDateText.getText().toString().trim().length() < 1) {
            toDateText.setTextColor(Color.RED);
            focusAndShowKeyboard(toDateText);
            return false;
        } else {
            if (InputValidator.isValidDate(
                    toDateText.getText().toString().trim())) {
                toDateText.setTextColor(Color.BLACK);
                return true;
            } else {
                toDateText.setTextColor(Color.RED);
                focusAndShowKeyboard(toDateText);
                return false;
            }
        }

    }

}
