/*
 * Shows downline transactions for one chosen user over a chosen date range. onCreate wires the
 * toolbar, the two spinners, the date views and the swipe refresh, then fills the user spinner
 * from cached data and asks the server for a fresh user list. Every server reply comes back
 * through onResult: "DOWNUSER" rebuilds the user spinner and "DOWN" rebuilds the list from
 * AppData.downLineTransactions. The preset date ranges, the date pickers, the search icon and
 * pull-to-refresh all end in sendDownLineRequest. The request takes its dates from the two date
 * text views and its user from selectedUserId, which the user spinner keeps in step with its
 * selection.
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
import android.widget.ArrayAdapter;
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
import com.fenmemex.adapter.DownLineAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.config.Services;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.DownLineRequest;
import com.fenmemex.request.DownLineUserRequest;
import com.fenmemex.utils.AppData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click handler for its own views, as the receiver of network replies
 * (ResponseListener) and as the action callback handed to the list adapter (ActionListener2).
 */
public class DownLineUsersActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2 {

    /**
     * Progress dialog, assigned only when a request is sent with its flag set; onResult dismisses
     * it if present.
     */
    public PopupDialog pDialog;

    public Context context;
    public Spinner statusSpinner;
    /**
     * Holds the default label at index 0 followed by the cached user names. The user spinner's
     * listener only resolves an id once this list exists.
     */
    public ArrayList userNames;

    /**
     * Both callback fields point at this activity. requestCallback goes to the request singletons
     * and responseCallback goes to the adapter.
     */
    public ResponseListener requestCallback;
    public ActionListener2 responseCallback;
    public LinearLayout searchBar;
    public EditText searchField;
    public AppSession session;

    public static final String LOG_TAG = DownLineUsersActivity.class.getSimpleName();
    public SwipeRefreshLayout mySwipeRefreshLayout;
    public AppCompatImageView search_anim;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources, such as the toolbar
        // arrow and the search animation images. It is set once per class load.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public DownLineAdapter adapter;

    //Date Picker
    public DatePickerDialog startDatePicker;
    public DatePickerDialog endDatePicker;
    public Calendar calendar;
    //Date Picker

    public int startDay = 1;
    /**
     * Months here follow Calendar and DatePicker, counting from zero. All six start/end values are
     * replaced with today's date in onCreate.
     */
    public int startMonth = 1;
    public int startYear = 2022;

    public int endDay = 1;
    public int endMonth = 1;
    public int endYear = 2022;

    /**
     * The user spinner always holds this label at position 0, and validateUserSelection refuses
     * any request while it is the selected item.
     */
    public String defaultUserLabel = "--Select User--";
    /**
     * Server id of the picked user, looked up by name in the user spinner listener and sent as the
     * username parameter.
     */
    public String selectedUserId ="";
    public TextView startDateView;
    public TextView endDateView;
    public Spinner dateSpinner;
    public String selectedUser = defaultUserLabel;
    /**
     * Text of the current date-range spinner item. It is compared against the literal labels
     * "Today", "Yesterday", "Last 7 days", "Last 30 days", "Last 60 days" and "Custom".
     */
    public String selectedDateRange = "Today";
    public String defaultTag = "main";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens. focusAndShowKeyboard switches this
        // mode only when a validation fails.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_down);

        AppSession appSession = new AppSession(this);
        appSession.setupWindow(getWindow(), getWindow().getDecorView());

        context = DownLineUsersActivity.this;
        requestCallback = this;
        responseCallback = this;

        // A second session bound to the application context. It supplies the API token and shows
        // the alert and progress dialogs, always passed the activity context.
        session = new AppSession(getApplicationContext());
        mySwipeRefreshLayout = this.findViewById(ViewIds.swirefersh);
        mySwipeRefreshLayout.setColorSchemeResources(ColorRes.swipe_orange, ColorRes.swipe_green, ColorRes.swipe_blue);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.downline_trans));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View filerBtn = findViewById(ViewIds.filter_btn);
        filerBtn.setOnClickListener(this);

        searchBar = findViewById(ViewIds.search_bar);
        searchField = findViewById(ViewIds.search_field);
        findViewById(ViewIds.search_x).setOnClickListener(this);
        search_anim = findViewById(ViewIds.search_anim);

        calendar = Calendar.getInstance();
        // Seeds the picker fields with today, so the first picker opens on the current day.
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);

        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);


        startDateView = findViewById(ViewIds.inputDate1);
        endDateView = findViewById(ViewIds.inputDate2);

        // Both views start with today formatted by ApiConfig.dateFormat. Locale.ENGLISH keeps any
        // month or day names the same on every device, and the validators and the end picker read
        // these strings back.
        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));


        dateSpinner = findViewById(ViewIds.date);
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {

                try {

                    // The manual date row is hidden for every choice, and only the "Custom" branch
                    // below shows it again.
                    findViewById(ViewIds.date_section).setVisibility(View.GONE);

                    Calendar cal = Calendar.getInstance();
                    // Every preset measures back from this moment. "Last 30 days" subtracts 30
                    // from the date field, which rolls month and year as needed.
                    cal.setTime(new Date(System.currentTimeMillis()));

                    selectedDateRange = dateSpinner.getSelectedItem().toString();

                    // The preset branches send the request at once with the current selectedUserId
                    // and do not call the validate methods.
                    if (selectedDateRange.equals("Today")) {
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        // Setting the shared flag makes sendDownLineRequest show the progress
                        // dialog. Every later request reads this same static value.
                        ApiConfig.isEnabledByDefault =true;
                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);

                    } else if (selectedDateRange.equals("Yesterday")) {

                        // The start and end both become the day before today.
                        cal.add(Calendar.DATE, -1);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        ApiConfig.isEnabledByDefault =true;
                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);


                    } else if (selectedDateRange.equals("Last 7 days")) {

                        // Only the start moves back; the end stays today, so the range runs from
                        // seven days ago up to now.
                        cal.add(Calendar.DATE, -7);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault =true;
                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);


                    } else if (selectedDateRange.equals("Last 30 days")) {

                        cal.add(Calendar.DATE, -30);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault =true;
                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);


                    } else if (selectedDateRange.equals("Last 60 days")) {

                        cal.add(Calendar.DATE, -60);
                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(cal.getTime()));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        ApiConfig.isEnabledByDefault =true;
                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);


                    } else if (selectedDateRange.equals("Custom")) {

                        // "Custom" sends nothing itself. It resets both views to today and opens
                        // the start picker, whose handler opens the end picker, which sends the
                        // request once all checks pass.
                        findViewById(ViewIds.date_section).setVisibility(View.VISIBLE);

                        startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
                        endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));

                        // The picker opens at startYear/startMonth/startDay. The presets never
                        // change these, so it shows the last picked start date, or today.
                        showStartDatePickerDialog();

                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(LOG_TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }


            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        findViewById(ViewIds.date_icon1).setOnClickListener(this);
        findViewById(ViewIds.date_icon2).setOnClickListener(this);

        findViewById(ViewIds.icon_search).setOnClickListener(this);

        statusSpinner = findViewById(ViewIds.status);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                try {
                    // Runs on every selection, including the default label, so selectedUser always
                    // mirrors the spinner text.
                    selectedUser = statusSpinner.getSelectedItem().toString();

                    if (userNames != null) {
                        // Turns the displayed name back into the server id through the session's
                        // lookup, which is keyed by name.
                        selectedUserId = AppSession.getUserIdByName(context, selectedUser);

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(LOG_TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }


            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Fills the spinner from whatever users are already cached. The fetch below refreshes the
        // cache, and its "DOWNUSER" reply calls loadUserSpinner again.
        loadUserSpinner();
        fetchUserList();


        try {

            // Setup refresh listener which triggers new data loading
            mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    // A refresh sends a request only when both dates and the user pass their
                    // checks. Otherwise the spinner is stopped here, because no reply will arrive
                    // to stop it.
                    if(validateStartDate() && validateEndDate() && validateUserSelection()) {

                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);

                    }else{
                        mySwipeRefreshLayout.setRefreshing(false);
                    }

                }
            });


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }


    /*USER DATA AND SPINNER -START */

    private void loadUserSpinner() {

        try {
            // With cached users, the list becomes the label followed by each name in cache order.
            // Otherwise it holds the label alone, so the spinner is never empty.
            if(AppData.downLineUsers !=null && AppData.downLineUsers.size() >0 ) {
                userNames = new ArrayList();
                userNames.add(0, defaultUserLabel);
                // k is always i + 1, placing cached user i just after the label; three users give
                // positions 1, 2 and 3.
                int k = 1;
                for (int i = 0; i < AppData.downLineUsers.size(); i++) {
                    userNames.add(k, AppData.downLineUsers.get(i).getName());
                    k++;
                }


                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);

                dataAdapter.setDropDownViewResource
                        (android.R.layout.simple_list_item_1);

                // Installing a new adapter replaces the previous choices. The label stays at
                // position 0, so requests stay blocked until a real name is picked.
                statusSpinner.setAdapter(dataAdapter);

            }else{
                userNames = new ArrayList();
                userNames.add(0, defaultUserLabel);

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, userNames);

                dataAdapter.setDropDownViewResource
                        (android.R.layout.simple_list_item_1);

                statusSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }
    /*USER DATA AND SPINNER -END */

    @Override
    public void onOperatorSelected(AppSession session, RechargeBean bean, String message, String order_id, String balance) {

    }


    @Override
    public void onResult(String service, String response) {

        try {
            // The dialog exists only if the last request showed one. Dismissing it and stopping
            // the refresh spinner first ends both indicators whatever service name the reply
            // carries.
            if (pDialog != null) {
                pDialog.dismiss();
            }

            mySwipeRefreshLayout.setRefreshing(false);
            // The service string picks the branch. "DOWNUSER" and "DOWN" are data replies, "ELSE"
            // and "ERROR" show the response under the generic oops title, and any other name
            // becomes the dialog title itself.
            if (service.equals("DOWNUSER")) {
                loadUserSpinner();
            } else if (service.equals("DOWN")) {
                // A non-empty result shows and rebuilds the list and hides the animation. An empty
                // one hides the list and shows the no-results image instead.
                if (!AppData.downLineTransactions.isEmpty()) {
                    findViewById(ViewIds.activity_listview).setVisibility(View.VISIBLE);
                    setupRecyclerView();
                    search_anim.setVisibility(View.GONE);
                    search_anim.setImageResource(DrawableRes.searching_data);
                } else {
                    findViewById(ViewIds.activity_listview).setVisibility(View.GONE);
                    search_anim.setVisibility(View.VISIBLE);
                    search_anim.setImageResource(DrawableRes.no_search_found);


                }

            } else if (service.equals("ELSE")) {

                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            } else if (service.equals("ERROR")) {

                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), response);
            } else {
                session.showMessage(context, DialogType.ALERT, service, response);

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }


    /**
     * Posts a first-page query: every caller passes zeroString as the offset and defaultPageSize
     * as the row count. The reply comes back through onResult as "DOWN". The thisWeek flag only
     * decides whether a progress dialog is shown.
     */
    public final void sendDownLineRequest(String offset, String rows, String dateFrom, String dateTo, String user, boolean thisWeek) {


        try {
            // Without a network, nothing is sent. The refresh spinner is stopped here, since
            // onResult will not run, and an alert is shown.
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {


                if (thisWeek) {
                    pDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                }

                Map<String, String> params = new HashMap<String, String>();
                // The token comes from the session. dateFrom and dateTo are the trimmed view
                // strings in ApiConfig.dateFormat, and user is the resolved id, not the display
                // name.
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, rows);
                params.put(ApiConfig.dateFromKey, dateFrom);
                params.put(ApiConfig.dateToKey, dateTo);
                params.put(ApiConfig.usernameKey, user);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);


                DownLineRequest.getInstance(this).sendRequest(requestCallback, ApiConfig.downlineTransactionsUrl, params);


            } else {

                mySwipeRefreshLayout.setRefreshing(false);
                session.showMessage(context, DialogType.ALERT,getResources().getString(StringResourceIds.oops) , getString(StringResourceIds.internet));

            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /*FETCH USER LIST - START */
    public final void fetchUserList() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                // The refresh spinner stays on until onResult receives a response.
                mySwipeRefreshLayout.setRefreshing(true);

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                DownLineUserRequest.getInstance(this).sendRequest(requestCallback, ApiConfig.downlineUsersUrl, params);

            } else {

                mySwipeRefreshLayout.setRefreshing(false);
                session.showMessage(context, DialogType.ALERT,getResources().getString(StringResourceIds.oops) , getString(StringResourceIds.internet));

            }


        } catch (Exception e) {
            // Stops the spinner started above, since a failure before sending means no reply will
            // turn it off.
            mySwipeRefreshLayout.setRefreshing(false);
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }



    /**
     * Runs on each non-empty "DOWN" reply and builds a new adapter over the shared transaction
     * list. The adapter is given the current date range and user id, and the list view, touch
     * listener and search watcher are set up again each time.
     */
    public void setupRecyclerView() {

        try {

        RecyclerView recyclerView = findViewById(ViewIds.activity_listview);
        recyclerView.setVisibility(View.VISIBLE);
        // A fixed size lets the RecyclerView skip re-measuring itself when items change, since its
        // bounds do not depend on the item count.
        recyclerView.setFitsSystemWindows(true);
        adapter = new DownLineAdapter(this, AppData.downLineTransactions, responseCallback, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));



        searchField = findViewById(ViewIds.search_field);
        // Each edit lowercases the search text with the default locale and hands it to the
        // adapter's filter. The filter runs on whatever adapter the field holds at that moment, so
        // it always applies to the newest list.
        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                adapter.filter(searchField.getText().toString().toLowerCase(Locale.getDefault()));
            }
        });



        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public final void showStartDatePickerDialog() {

        try {

        // The chosen start date goes into the view and the start fields, then the end picker opens
        // at once. A custom range is therefore always picked start first.
        startDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                // selectedMonth + 1 is summed before the first "/" is appended, so a picker month
                // index of 2 gives "3/…" rather than "21/…". The string is in month/day/year order
                // for the Date(String) constructor.
                Date dateObject = new Date(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);

                startDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(dateObject));

                startYear = selectedYear;
                startMonth = selectedMonth;
                startDay = selectedDay;

                showEndDatePickerDialog();

            }
        }, startYear, startMonth, startDay);
        // The start picker stops at the current moment, so no future start can be picked.
        startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        startDatePicker.show();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    public final void showEndDatePickerDialog() {

        try {
            // The end picker's lower bound defaults to now. If the start view cannot be parsed,
            // this value stays and the only day left to pick is today.
            long minStartDateMillis = System.currentTimeMillis();

            endDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                // Stores the end date, then sends the request only when both dates and the user
                // pass their checks. A custom range without a picked user sends nothing and shows
                // the select-user alert.
                public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                    Date dateObject = new Date(selectedMonth + 1 + "/" + selectedDay + "/" + selectedYear);

                    endDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(dateObject));

                    endYear = selectedYear;
                    endMonth = selectedMonth;
                    endDay = selectedDay;

                    if(validateStartDate() && validateEndDate() && validateUserSelection()) {

                        sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(),endDateView.getText().toString().trim(), selectedUserId , ApiConfig.isEnabledByDefault);

                    }


                }
            }, endYear, endMonth, endDay);


            // The end date may not precede the chosen start date
            try {
                String minStartDate = startDateView.getText().toString().trim();
                SimpleDateFormat sdf = new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH);
                // The start view is parsed with the same pattern and locale it was formatted with,
                // turning the displayed start date into the millisecond minimum for the end
                // picker.
                Date mDate = sdf.parse(minStartDate);
                minStartDateMillis = mDate.getTime();

            } catch (ParseException e) {
                Log.e("Exception", " == " + e);
            }


            endDatePicker.getDatePicker().setMinDate(minStartDateMillis);
            // The upper bound is now, so the end picker allows any day from the start date to
            // today.
            endDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            endDatePicker.show();


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }


    /*DATE VALIDATION -START */
    public final boolean validateStartDate() {

        // Fails on blank text first, then on text Services.utilities.isValidDate rejects. A
        // failing view turns red and takes focus, and a passing view returns to black, clearing
        // any earlier red.
        if (startDateView.getText().toString().trim().length() < 1) {

            startDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(startDateView);
            return false;
        }else if (!Services.utilities.isValidDate(startDateView.getText().toString().trim())) {

            startDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(startDateView);
            return false;
        } else {
            startDateView.setTextColor(Color.BLACK);
            return true;
        }
    }

    public final boolean validateEndDate() {

        // Same two checks as the start date, applied to the end view.
        if (endDateView.getText().toString().trim().length() < 1) {

            endDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(endDateView);
            return false;
        }else if (!Services.utilities.isValidDate(endDateView.getText().toString().trim())) {

            endDateView.setTextColor(Color.RED);
            focusAndShowKeyboard(endDateView);
            return false;
        } else {
            endDateView.setTextColor(Color.BLACK);
            return true;
        }
    }


    /*DATE VALIDATION -END */


    /*USER VALIDATION -START */
    public final boolean validateUserSelection() {

        try {

            // Compares the spinner text to the default label. A match means no user was picked,
            // and an alert asks for one.
            if (selectedUser.equals(defaultUserLabel)) {

                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_user));
                return false;
            } else {

                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        // Reached only when the check throws, so an error also counts as a failed selection.
        return false;
    }

    /*USER VALIDATION -END */



    /*FILTER BUTTON - START*/
    @Override
    public void onClick(View v) {

        try {
            // The filter button and the close icon swap places: opening the search bar hides the
            // button, and closing it brings the button back.
            if (v.getId() == ViewIds.filter_btn) {
                searchBar.setVisibility(View.VISIBLE);
                findViewById(ViewIds.filter_btn).setVisibility(View.GONE);

            } else if (v.getId() == ViewIds.search_x) {
                searchBar.setVisibility(View.GONE);
                findViewById(ViewIds.filter_btn).setVisibility(View.VISIBLE);
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);


                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // Clearing the field fires afterTextChanged when a list has been built, which
                // filters with an empty string.
                searchField.setText("");

            }else if (v.getId() == ViewIds.date_icon1) {
                showStartDatePickerDialog();

            } else if (v.getId() == ViewIds.date_icon2) {
                // Opening the end picker directly uses the current start view as its minimum, the
                // same as after picking a start date.
                showEndDatePickerDialog();

            } else if (v.getId() == ViewIds.icon_search) {
                try {

                    try {
                        // The search icon re-sends the query for the dates and user on screen, but
                        // only after all three checks pass. The keyboard is hidden whether or not
                        // a request goes out.
                        if (validateStartDate() && validateEndDate() && validateUserSelection()) {

                            sendDownLineRequest(ApiConfig.zeroString, ApiConfig.defaultPageSize, startDateView.getText().toString().trim(), endDateView.getText().toString().trim(), selectedUserId, ApiConfig.isEnabledByDefault);

                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);

                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                    // Set after the checks, so a visible-keyboard mode set by focusAndShowKeyboard
                    // during a failed check is replaced by the hidden mode again.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(LOG_TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }


            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void focusAndShowKeyboard(View view) {
        // The keyboard mode changes only when the view actually takes focus. A view that refuses
        // focus leaves the window mode as it was.
        if(view.requestFocus()) {

            DownLineUsersActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /*FILTER BUTTON - END*/

}
