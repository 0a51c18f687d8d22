/*
 * Shows the user's bank list in a swipe-to-refresh RecyclerView. onCreate sets up the window and
 * toolbar, then calls fetchBankDetails, which sends a request with this activity as the
 * ResponseListener. The answer comes back through onResult, which dismisses the progress dialog,
 * stops the refresh spinner, and then either builds the list from AppData.banks or shows an alert
 * and a no-results image. Pulling to refresh runs the same fetch again through refreshBankDetails.
 * Exceptions are logged and sent to Crashlytics rather than thrown.
 */
package com.fenmemex.activity;

import static com.fenmemex.config.ApiConfig.apiTokenKey;
import static com.fenmemex.config.ApiConfig.banksUrl;
import static com.fenmemex.config.ApiConfig.formatKey;
import static com.fenmemex.config.ApiConfig.jsonKey;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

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
import com.fenmemex.adapter.BankAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.BankListRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Map;

public class BankAccountDetailsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    public Context context;
    public BankAdapter listAdapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Holds this activity so the request object can call back into onResult.
     */
    public ResponseListener responseListener;
    /**
     * Stays null until the first online fetch, which is why hideProgress checks it.
     */
    public PopupDialog progressDialog;
    public AppSession appSession;
    public AppCompatImageView searchImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_bank);

        // This instance is built from the activity and used only for window setup. The appSession
        // field below uses the application context, and its dialogs are given the activity context
        // explicitly.
        AppSession session=new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = BankAccountDetailsActivity.this;
        responseListener = this;

        appSession = new AppSession(getApplicationContext());

        SwipeRefreshLayout sRefreshLayout = findViewById(R.id.swirefersh);
        refreshLayout = sRefreshLayout;
        sRefreshLayout.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        searchImage = findViewById(R.id.search_anim);
        /* toolbar title set */
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.bank_details));

        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        try {
            fetchBankDetails();
            // The listener is attached after the first fetch starts. Each pull calls
            // fetchBankDetails again, which opens a new progress dialog while online.
            refreshLayout.setOnRefreshListener(()-> refreshBankDetails(BankAccountDetailsActivity.this));
        }catch (Exception e){
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().recordException(e);}
    }


    /**
     * Shows the progress dialog and sends the bank list request; without a network it only stops
     * the refresh spinner and shows an alert. The result arrives in onResult.
     */
    public final void fetchBankDetails() {

        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // The dialog is kept in a field so onResult can dismiss it.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(apiTokenKey, appSession.getApiToken());
                map.put(formatKey, jsonKey);

                BankListRequest.getInstance(getApplicationContext()).requestBanks(responseListener, banksUrl, map);
            } else {
                // Offline, no request is sent and onResult never runs, so the spinner must be
                // stopped here or it would keep turning after a pull.
                refreshLayout.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        }
        catch (Exception e){
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    @Override
    public void onResult(String status, String response) {
try {


        // Both the dialog and the pull spinner are cleared first, so no loading indicator is left
        // behind whatever the status.
        hideProgress();
        refreshLayout.setRefreshing(false);
        if (status.equals("BANK")) {
            findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
            // The list is rebuilt from AppData.banks, so that data must be filled before
            // "BANK" is delivered.
            setupRecyclerView();
            searchImage.setVisibility(View.GONE);
            searchImage.setImageResource(R.drawable.searching_data);
        } else if (status.equals("ERROR") || status.equals("ELSE")) {

            // A response of "[]" (an empty JSON array) gets the fixed not-found message instead of
            // being shown raw; any other text is shown with the status as the alert title.
            if (response.equals("[]")) {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.not_found));




            } else {
                appSession.showMessage(context, DialogType.ALERT, status, response);
            }
            // The list view's visibility is left unchanged here, so rows from an earlier
            // successful load stay on screen under the alert.
            searchImage.setVisibility(View.VISIBLE);
            searchImage.setImageResource(R.drawable.no_search_found);
        } else {
            // Any other status hides the list entirely and shows the empty-result image.
            appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.not_found));
            findViewById(R.id.activity_listview).setVisibility(View.GONE);
            searchImage.setVisibility(View.VISIBLE);
            searchImage.setImageResource(R.drawable.no_search_found);
        }
    }catch (Exception e){
    Log.e("Exception"," == "+e);
    FirebaseCrashlytics.getInstance().recordException(e);}
}

    @Override
    public void onClick(View v) {

    }
    /**
     * Each call makes a new BankAdapter over the current AppData.banks and attaches it in place of
     * the previous adapter. The touch listener's click callbacks do nothing.
     */
    public void setupRecyclerView() {
        try {
            RecyclerView singleRecyclerView = findViewById(R.id.activity_listview);
            singleRecyclerView.setVisibility(View.VISIBLE);
            singleRecyclerView.setFitsSystemWindows(true);
            listAdapter = new BankAdapter(context, AppData.banks);
            singleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            singleRecyclerView.setItemAnimator(new DefaultItemAnimator());
            singleRecyclerView.setAdapter(listAdapter);
            singleRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, singleRecyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        }
        catch (Exception e){
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().recordException(e);}
    }
    private void hideProgress() {
        // Null before the first online fetch.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Static entry used by the refresh lambda; it forwards to fetchBankDetails on the given
     * activity.
     */
    public static void refreshBankDetails(BankAccountDetailsActivity activity) {
        activity.fetchBankDetails();
    }


}
