/*
 * Shows one user's balance reports for a date range chosen with two date pickers. onCreate fills
 * both date fields with today's date, binds the views and requests the main account report right
 * away. Each request shows a progress dialog and sends the token and dates to a report URL, and
 * the answer comes back through onResult. A main report result fills the main card and, when the
 * session has DMR enabled, starts a second request with the same dates. The update methods read
 * the parsed report from AppData.mainReport and AppData.dmrReport, not from the result string, so
 * those fields must already hold the report when its callback arrives.
 */
package com.fenmemex.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.DmrReportRequest;
import com.fenmemex.request.MainReportRequest;
import com.fenmemex.utils.AppData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the date and view buttons and as the ResponseListener for both
 * report requests, so every result, including errors, goes to onResult.
 */
public class ReportBalActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    public static final String TAG = "ReportBalActivity";

    static {
        // Allows vector drawables to be loaded from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set to this activity in onCreate. It is used for network checks, dialogs and request
     * singletons, which need an activity context rather than the application one.
     */
    public Context context;
    /**
     * Rebuilt each time a picker is opened, so each dialog starts from the last stored selection.
     */
    public DatePickerDialog startDatePicker, endDatePicker;
    public Calendar calendar;
    public TextView fromDateView, toDateView;
    /**
     * The placeholder value 1 is overwritten in onCreate with today. Months are zero-based, as in
     * Calendar.MONTH, because the values are passed straight to DatePickerDialog.
     */
    public int startDay = 1, startMonth = 1, startYear = 1;
    public int endDay = 1, endMonth = 1, endYear = 1;

    public TextView userName, mainHeading, dmrHeading;

    public AppCompatImageView userPic;

    public TextView mainOpeningBal, mainClosingBal,
            mainAddBal, mainBalTransfer, mainTotalRecharge, mainAddOldRefund, mainCommission,
            mainSurcharge;

    public TextView dmrOpeningBal, dmrClosingBal,
            dmrAddBal, dmrBalTransfer, dmrTotalRecharge, dmrAddOldRefund, dmrCommission,
            dmrSurcharge;

    /**
     * Holds the dialog for the latest request, and onResult dismisses it. A second request
     * replaces the reference, so only the newest dialog can be dismissed through this field.
     */
    public PopupDialog progressDialog;
    public LinearLayout mainAccountLayout, dmrAccountLayout;
    public AppSession appSession;
    /**
     * Points to this activity and is handed to both request classes as the callback target.
     */
    public ResponseListener responseListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens, since the screen has no text
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_report);
        // This session uses the activity itself because setupWindow works on this activity's
        // window. The appSession field below uses the application context for data and dialogs.
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());

        context = ReportBalActivity.this;
        responseListener = this;

        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(ApiConfig.reportsLabel);
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The start and end fields are both set to today, so the first picker opens on the current
        // day.
        calendar = Calendar.getInstance();

        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        startMonth = calendar.get(Calendar.MONTH);
        startYear = calendar.get(Calendar.YEAR);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);
        endMonth = calendar.get(Calendar.MONTH);
        endYear = calendar.get(Calendar.YEAR);

        fromDateView = findViewById(ViewIds.dt1);
        toDateView = findViewById(ViewIds.dt2);

        userName = findViewById(ViewIds.user);
        userPic = findViewById(ViewIds.user_pic);

        // A non-empty picture path is appended to the base URL and loaded with Picasso, which
        // shows the default avatar if loading fails. An empty path shows the default avatar
        // without a network call.
        if (appSession.getKycSettings().getProfilepicturepath().length() > 0) {
            com.squareup.picasso.Picasso.get().load(appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath()).error(DrawableRes.ic_young_man).into(userPic);
        } else {
            ImageLoader.loadResource(userPic, DrawableRes.ic_young_man, true);
        }

        mainAccountLayout = findViewById(ViewIds.account_main);
        mainHeading = findViewById(ViewIds.main);
        // The heading shows the session's stored main balance from before this screen's request,
        // not a value from the report.
        mainHeading.setText(ApiConfig.reportsLabel + " ( " + appSession.getMainBalance() + " )");
        mainOpeningBal = findViewById(ViewIds.main_openingbal);
        mainClosingBal = findViewById(ViewIds.main_closingbalance);
        mainAddBal = findViewById(ViewIds.main_addbalance);
        mainBalTransfer = findViewById(ViewIds.main_baltransfer);
        mainTotalRecharge = findViewById(ViewIds.main_totalrecharge);
        mainAddOldRefund = findViewById(ViewIds.main_addoldrefund);
        mainCommission = findViewById(ViewIds.main_commission);
        mainSurcharge = findViewById(ViewIds.main_surcharge);


        dmrAccountLayout = findViewById(ViewIds.account_dmr);
        dmrHeading = findViewById(ViewIds.dmr);
        dmrHeading.setText(ApiConfig.reportsLabel + " ( " + appSession.getDmrBalance() + " )");
        dmrOpeningBal = findViewById(ViewIds.dmr_openingbal);
        dmrClosingBal = findViewById(ViewIds.dmr_closingbalance);
        dmrAddBal = findViewById(ViewIds.dmr_addbalance);
        dmrBalTransfer = findViewById(ViewIds.dmr_baltransfer);
        dmrTotalRecharge = findViewById(ViewIds.dmr_totalrecharge);
        dmrAddOldRefund = findViewById(ViewIds.dmr_addoldrefund);
        dmrCommission = findViewById(ViewIds.dmr_commission);
        dmrSurcharge = findViewById(ViewIds.dmr_surcharge);


        // Both fields start as today in ApiConfig.dateFormat. These strings are sent as the date
        // parameters, so the format must match what the report endpoints expect.
        fromDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));
        toDateView.setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(new Date(System.currentTimeMillis())));


        findViewById(ViewIds.date1).setOnClickListener(this);
        findViewById(ViewIds.date2).setOnClickListener(this);
        findViewById(ViewIds.btn_view).setOnClickListener(this);


        // The first load covers today to today, with no user action needed.
        requestMainReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());

    }

    @Override
    public void onClick(View view) {

        // Any exception while handling a click is logged to Crashlytics and logcat, and the screen
        // stays open.
        try {
            if (view.getId() == ViewIds.date1) {
                showStartDatePicker();
            } else if (view.getId() == ViewIds.date2) {
                showEndDatePicker();
            } else if (view.getId() == ViewIds.btn_view) {
                // The fields' current text is sent as shown, and the start date is not compared
                // with the end date.
                requestMainReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void showStartDatePicker() {
        try {
            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // DatePicker months are zero-based, so 1 is added to build an M/d/yyyy string.
                    // For example, selectedMonth 2 with day 5 gives "3/5/" followed by the year.
                    // The result is then formatted again with ApiConfig.dateFormat for display.
                    Date fromDate = new Date(selectedMonth + 1 + "/"
                            + selectedDay + "/" + selectedYear);
                    getFromDateView(ReportBalActivity.this).setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(fromDate));
                    // Storing the raw zero-based values makes the next picker reopen on this
                    // choice.
                    setStartYear(ReportBalActivity.this, selectedYear);
                    setStartMonth(ReportBalActivity.this, selectedMonth);
                    setStartDay(ReportBalActivity.this, selectedDay);


                }
            };


            // Opens on the last picked start date, or on today if nothing has been picked yet.
            startDatePicker = new DatePickerDialog(this, datePickerListener,
                    startYear, startMonth, startDay);

            // Dates after the current moment cannot be selected, so the range cannot reach into
            // the future.
            startDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());

            startDatePicker.show();
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void showEndDatePicker() {
        try {
            DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int selectedYear,
                                      int selectedMonth, int selectedDay) {
                    // Same conversion as the start picker: the zero-based month plus 1, then
                    // reformatted for display.
                    Date toDate = new Date(selectedMonth + 1 + "/"
                            + selectedDay + "/" + selectedYear);

                    getToDateView(ReportBalActivity.this).setText(new SimpleDateFormat(ApiConfig.dateFormat, Locale.ENGLISH).format(toDate));


                    // The stored end values only seed the next end picker, and requests read the
                    // text field.
                    setEndYear(ReportBalActivity.this, selectedYear);
                    setEndMonth(ReportBalActivity.this, selectedMonth);
                    setEndDay(ReportBalActivity.this, selectedDay);
                }
            };

            endDatePicker = new DatePickerDialog(this, datePickerListener,
                    endYear, endMonth, endDay);

            // The end date is capped at the present, like the start date.
            endDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());

            endDatePicker.show();
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requests the DMR report for the given dates and is called only from onResult after a main
     * report result. With no network it shows an alert, sends nothing and creates no progress
     * dialog.
     */
    public final void requestDmrReport(String datefrom, String dateto) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.dateFromKey, datefrom);
                params.put(ApiConfig.dateToKey, dateto);
                // The format parameter asks for a JSON response. The token comes from the session,
                // so a missing token is sent as stored.
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The response returns through onResult on this activity through responseListener.
                DmrReportRequest.getInstance(context).sendRequest(responseListener, ApiConfig.todaysReportDmrUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources()
                        .getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Shows the main card and copies each value from AppData.mainReport into its TextView, along
     * with the user name. If the report is null, the exception is logged and the card stays
     * visible with its old text.
     */
    public final void updateMainAccount() {
        try {
            mainAccountLayout.setVisibility(View.VISIBLE);

            userName.setText(AppData.mainReport.getUser());
            mainOpeningBal.setText(AppData.mainReport.getOpeningbal());
            mainClosingBal.setText(AppData.mainReport.getClosingbalance());
            mainAddBal.setText(AppData.mainReport.getAddbalance());
            mainBalTransfer.setText(AppData.mainReport.getBaltransfer());
            mainTotalRecharge.setText(AppData.mainReport.getTotalrecharge());
            mainAddOldRefund.setText(AppData.mainReport.getAddoldrefund());
            mainCommission.setText(AppData.mainReport.getCommission());
            mainSurcharge.setText(AppData.mainReport.getSurcharge());
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds the same parameter set as requestDmrReport but posts to ApiConfig.todaysReportUrl
     * through MainReportRequest. It runs on launch and on each tap of the view button.
     */
    public final void requestMainReport(String datefrom, String dateto) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.dateFromKey, datefrom);
                params.put(ApiConfig.dateToKey, dateto);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // When this succeeds, onResult also chains the DMR request, so one tap can lead to
                // two requests in a row.
                MainReportRequest.getInstance(context).sendRequest(responseListener, ApiConfig.todaysReportUrl, params);
            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources()
                        .getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Fills the DMR card from AppData.dmrReport. Unlike the main card, it does not change the user
     * name.
     */
    public final void updateDmrAccount() {
        try {
            dmrAccountLayout.setVisibility(View.VISIBLE);

            dmrOpeningBal.setText(AppData.dmrReport.getOpeningbal());
            dmrClosingBal.setText(AppData.dmrReport.getClosingbalance());
            dmrAddBal.setText(AppData.dmrReport.getAddbalance());
            dmrBalTransfer.setText(AppData.dmrReport.getBaltransfer());
            dmrTotalRecharge.setText(AppData.dmrReport.getTotalrecharge());
            dmrAddOldRefund.setText(AppData.dmrReport.getAddoldrefund());
            dmrCommission.setText(AppData.dmrReport.getCommission());
            dmrSurcharge.setText(AppData.dmrReport.getSurcharge());


        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String requestCode, String result) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            // "RPM" is the main account report, "RPD" the DMR account report.
            if (requestCode.equals("RPM")) {
                updateMainAccount();

                // The DMR report is requested only after the main one returns, using the dates
                // still shown in the fields. While it loads, the card is made visible with
                // whatever text it already holds.
                if (appSession.isDmrEnabled()) {
                    requestDmrReport(fromDateView.getText().toString().trim(), toDateView.getText().toString().trim());
                    dmrAccountLayout.setVisibility(View.VISIBLE);
                } else {
                    // With DMR disabled, the card is hidden so no stale DMR values from an earlier
                    // run stay on screen.
                    dmrAccountLayout.setVisibility(View.GONE);
                }

            } else if (requestCode.equals("RPD")) {
                updateDmrAccount();
            } else if (requestCode.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, requestCode,
                        result);
            } else appSession.showMessage(context, DialogType.ALERT, requestCode,
                    result);

        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Static accessors and setters used by the picker listeners to read the date fields and write
     * the stored start and end values on the given activity.
     */
    public static TextView getFromDateView(ReportBalActivity activity) {
        return activity.fromDateView;
    }

    public static TextView getToDateView(ReportBalActivity activity) {
        return activity.toDateView;
    }

    /**
     * Each setter writes one stored picker component and nothing else, and the text field is
     * updated separately by the listener.
     */
    public static void setStartDay(ReportBalActivity activity, int day) {
        activity.startDay = day;
    }

    public static void setEndDay(ReportBalActivity activity, int day) {
        activity.endDay = day;
    }

    public static void setStartMonth(ReportBalActivity activity, int month) {
        activity.startMonth = month;
    }

    public static void setEndMonth(ReportBalActivity activity, int month) {
        activity.endMonth = month;
    }

    public static void setStartYear(ReportBalActivity activity, int year) {
        activity.startYear = year;
    }

    public static void setEndYear(ReportBalActivity activity, int year) {
        activity.endYear = year;
    }
}
