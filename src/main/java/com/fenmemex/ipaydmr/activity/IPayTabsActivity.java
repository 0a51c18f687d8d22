/*
 * Shows a money-transfer sender's session header (name, id, validity and limit totals) above a
 * three-tab pager, and reacts to network replies and callbacks from other code. onCreate registers
 * this activity as every listener, including the static ApiConfig callbacks, then initSession
 * sends a history request and a provider-specific discount request, builds the pager and fills the
 * header from AppSession. Replies arrive in onResult, which branches on a link code.
 * onOperatorSelected refreshes the header and can override the validity text or close the screen.
 * Which tab opens depends on whether DmrSharedState.pendingList has entries.
 */
package com.fenmemex.ipaydmr.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ViewIds;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.ipayfragment.AddBeneficiaryFragment;
import com.fenmemex.ipaydmr.ipayfragment.BankListFragment;
import com.fenmemex.ipaydmr.ipayfragment.BeneficiaryListFragment;
import com.fenmemex.ipaydmr.ipayrequestmanager.TransactionRecordManager;
import com.fenmemex.ipaydmr.listener.DmrListener;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.DisputeRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IPayTabsActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ActionListener2, DmrListener {
    public static final String TAG = IPayTabsActivity.class.getSimpleName();
    public Context context;
    public ResponseListener requestListener;
    public ActionListener2 responseListener;
    public DmrListener dmrListener;
    public AppSession sessionManager;
    public ViewPager viewPager;
    public Bundle savedInstanceState;
    public PopupDialog loaderDialog;
    /**
     * Position of the "Bank A/C (+)" page, the third one added by setupViewPager; it must change
     * if the pages are reordered.
     */
    public int thirdTabIndex = 2;
    public TextView senderNameView, validityView, totalLimitView, totalConsumedView, totalRemainingView;
    public TabLayout tabLayout;
    public String gender = "FEMALE";

    static {
        // Runs once when the class loads, before any instance is created, so AppCompat can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ipay_tabs);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;


        this.savedInstanceState = savedInstanceState;

        requestListener = this;
        responseListener = this;
        dmrListener = this;
        // These static references point at the most recently created instance, so code that reads
        // ApiConfig calls back into this activity.
        ApiConfig.dmrCallbackListener = this;
        ApiConfig.ipayDmrListener = this;
        // Page 0 is the Beneficiary tab, selected later only when pendingList has entries.
        tabIndex = 0;

        // Built on the application context; every later method uses this instance, not the one
        // made for setupWindow above.
        sessionManager = new AppSession(this.getApplicationContext());

        senderNameView = findViewById(ViewIds.sendername);
        validityView = findViewById(ViewIds.validitysession);
        totalLimitView = findViewById(ViewIds.totallimit);
        totalConsumedView = findViewById(ViewIds.totalconsumed);
        totalRemainingView = findViewById(ViewIds.totalremaining);

        initSession();

    }

    /**
     * Page chosen when DmrSharedState.pendingList is not empty; 0 means the first page.
     */
    public int tabIndex = 0;

    /**
     * Each call makes a new adapter with three new fragments, so a rebuild from onResult replaces
     * the pages. The addFragment order fixes positions 0, 1 and 2, which tabIndex and
     * thirdTabIndex depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BeneficiaryListFragment(), "Beneficiary");
        adapter.addFragment(new BankListFragment(), "Transactions");
        adapter.addFragment(new AddBeneficiaryFragment(), "Bank A/C (+)");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }


    private void initSession() {
        try {
            // Both requests are sent before the pager is built. Their replies come back later
            // through onResult, which rebuilds the pager when the code is "IPAYH0".
            requestRemitterStatus();

            // The provider picks the operator code; if it matches neither name, no discount
            // request is sent. If getDmrProvider returned null, equals would throw and the catch
            // would skip the whole pager and header setup.
            if (sessionManager.getDmrProvider().equals(ApiConfig.ipayName)) {
                // "1" goes in as mobileNumber, which sendRemitterRequest puts under amountKey.
                sendRemitterRequest("1", "504");
            } else if (sessionManager.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                sendRemitterRequest("1", "DMR6ACVERIFY");
            }

            viewPager = findViewById(ViewIds.viewpager);
            setupViewPager(viewPager);

            // The first call is overridden by the branch below. For example, an empty pendingList
            // leaves page 2, "Bank A/C (+)", selected.
            viewPager.setCurrentItem(tabIndex);
            if (!DmrSharedState.pendingList.isEmpty()) {
                viewPager.setCurrentItem(tabIndex);
            } else {
                viewPager.setCurrentItem(thirdTabIndex);
            }

            tabLayout = findViewById(ViewIds.tabs);
            // Tab captions come from TabPagerAdapter.getPageTitle, so the tabs read the titles
            // passed to addFragment.
            tabLayout.setupWithViewPager(viewPager);

            // Both stored amounts must parse as numbers. A non-numeric or empty string throws
            // NumberFormatException, which the catch below records, leaving
            // the header text unset. For example, remaining "4000" and consumed "1000" show a
            // total limit of 5000.0.
            double TotalLimit = Double.parseDouble(sessionManager.getRemainingAmount()) + Double.parseDouble(sessionManager.getConsumedAmount());
            // With sender name "N" and remitter id "7" the header reads "N ( 7 )".
            senderNameView.setText(sessionManager.getSenderName() + " ( " + sessionManager.getRemitterId() + " )");
            validityView.setText("Session valid till : " + sessionManager.getValidTill());

            // Double.valueOf(double).toString() adds ".0" to a whole number, so 5000 is shown as "5000.0".
            totalLimitView.setText(ApiConfig.totalLimitLabel + Double.valueOf(TotalLimit).toString());
            // Double.valueOf parses the stored string again, so the consumed and remaining lines
            // show the same ".0" form as the total.
            totalConsumedView.setText(ApiConfig.consumedLabel + Double.valueOf(sessionManager.getConsumedAmount()).toString());
            totalRemainingView.setText(ApiConfig.remainingLabel + Double.valueOf(sessionManager.getRemainingAmount()).toString());

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Fills the header from the given session, or from this activity's session when it is null,
     * using the same arithmetic as initSession. Only action and expiry are read after that: "VAL"
     * replaces the validity text with expiry, and "OUT" closes the activity. A null action throws
     * after the header is updated, and the catch records it.
     */
    @Override
    public void onOperatorSelected(AppSession appSession_, RechargeBean rechargeBean, String expiry, String action, String dataString) {


        try {

            if (appSession_ != null) {
                double TotalLimit = Double.parseDouble(appSession_.getRemainingAmount()) + Double.parseDouble(appSession_.getConsumedAmount());
                senderNameView.setText(appSession_.getSenderName() + " ( " + appSession_.getRemitterId() + " )");
                validityView.setText("Session valid till : " + appSession_.getValidTill());
                totalLimitView.setText(ApiConfig.totalLimitLabel + Double.valueOf(TotalLimit).toString());
                totalConsumedView.setText(ApiConfig.consumedLabel + Double.valueOf(appSession_.getConsumedAmount()).toString());
                totalRemainingView.setText(ApiConfig.remainingLabel + Double.valueOf(appSession_.getRemainingAmount()).toString());

            } else {

                double TotalLimit = Double.parseDouble(sessionManager.getRemainingAmount()) + Double.parseDouble(sessionManager.getConsumedAmount());
                senderNameView.setText(sessionManager.getSenderName() + " ( " + sessionManager.getRemitterId() + " )");
                validityView.setText("Session valid till : " + sessionManager.getValidTill());
                totalLimitView.setText(ApiConfig.totalLimitLabel + Double.valueOf(TotalLimit).toString());
                totalConsumedView.setText(ApiConfig.consumedLabel + Double.valueOf(sessionManager.getConsumedAmount()).toString());
                totalRemainingView.setText(ApiConfig.remainingLabel + Double.valueOf(sessionManager.getRemainingAmount()).toString());

            }

            // Checked after the header refresh so that expiry overrides the validity text set just
            // above.
            if (action.equals("VAL")) {
                validityView.setText("Session valid till : " + expiry);
            }
            if (action.equals("OUT")) {
                finish();
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Receives replies to both requests. The loader is dismissed first so that it closes whichever
     * branch runs. "IPAYH1" changes nothing, "RGH1" shows the message as a toast, and any
     * unmatched code, error codes included, shows it in an alert.
     */
    @Override
    public void onResult(String linkCode, String message) {

        try {

            if (loaderDialog != null)
                loaderDialog.dismiss();

            if (linkCode.equals("IPAYH0")) {

                // Uses the viewPager assigned in initSession; if setup failed before that
                // assignment, this throws and the catch records it.
                setupViewPager(viewPager);
                if (!DmrSharedState.pendingList.isEmpty()) {
                    viewPager.setCurrentItem(tabIndex);
                } else {
                    viewPager.setCurrentItem(thirdTabIndex);
                }
            } else if (linkCode.equals("IPAYH1")) {
                return;

            } else if (linkCode.equals("RGH1")) {

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else if (linkCode.equals("DIS")) {
                // The message must be a JSON object with a "total" field, so {"total":"250"}
                // stores "250" through updateTotalAmount. Other text makes JSONObject or getString
                // throw, and the catch records it.
                JSONObject jsonObject = new JSONObject(message);
                String amount = jsonObject.getString("total");

                sessionManager.updateTotalAmount(amount);

            } else {
                sessionManager.showMessage(context, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops), message);

            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * The mobileNumber argument is sent under amountKey. The reply arrives in onResult through
     * requestListener.
     */
    public final void sendRemitterRequest(String mobileNumber, String operator) {
        try {
            // With no network only an alert is shown, nothing is posted, and onResult is never
            // called for this request.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, sessionManager.getApiToken());
                params.put(ApiConfig.operatorKey, operator);
                params.put(ApiConfig.amountKey, mobileNumber);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Posts the token, operator code, amount and format fields to
                // calculateDiscountUrl.
                DisputeRequest.getInstance(context).postRequest(requestListener, ApiConfig.calculateDiscountUrl, params);
            } else {
                sessionManager.showMessage(context, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    /**
     * Sends the token and remitter id to the history URL of the current provider. If the provider
     * matches neither name, nothing is sent and no message appears. The reply reaches onResult
     * through requestListener.
     */
    public void requestRemitterStatus() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, sessionManager.getApiToken());
                params.put("remitter_id", sessionManager.getRemitterId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (sessionManager.getDmrProvider().equals(ApiConfig.ipayName)) {
                    TransactionRecordManager.getInstance(context).sendRequest(requestListener, ApiConfig.ipayHistoryUrl, params);
                } else if (sessionManager.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    TransactionRecordManager.getInstance(context).sendRequest(requestListener, ApiConfig.dmr6HistoryUrl, params);
                }
            } else {
                sessionManager.showMessage(context, DialogType.ALERT, this.getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }


    /**
     * Keeps two parallel lists that addFragment always grows together, so one position indexes
     * both a page and its title. A position beyond the last page throws IndexOutOfBoundsException.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragmentList = new ArrayList<>();
        public final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        // Page count
        @Override
        public int getCount() {
            return fragmentList.size();
        }

        // Page title
        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        // Page fragment
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        /**
         * Must be called before the adapter is set on the pager; pages added later are not shown
         * unless the pager is told the data changed.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }
}
