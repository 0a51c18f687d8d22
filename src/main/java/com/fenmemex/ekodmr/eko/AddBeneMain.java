/*
 * Hosts a three-tab pager (Beneficiary, Transactions, Bank A/C (+)) and a label that shows a
 * transfer limit. onCreate sends two requests, to ApiConfig.ekoGetBankListUrl and
 * ApiConfig.ekoGetAllRecipientsUrl, and both report back through onResult. onResult builds a fresh
 * adapter and picks the starting tab from whether the shared AppData.recipients list is empty. The
 * limit label is computed by updateBalance from the shared AppData.ekoLimits list, both at start
 * and whenever other code calls onOperatorSelected through the static ApiConfig.dmtListener.
 */
package com.fenmemex.ekodmr.eko;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.ekofragment.AddBeneFragment;
import com.fenmemex.ekodmr.ekofragment.EkoBeneficiariesFragment;
import com.fenmemex.ekodmr.ekofragment.EkoTransactionsFragment;
import com.fenmemex.ekodmr.ekomodel.EkoTransaction;
import com.fenmemex.ekodmr.ekorequestmanager.EkoBankListManager;
import com.fenmemex.ekodmr.ekorequestmanager.EkoRecipientListManager;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBeneMain extends AppCompatActivity implements ResponseListener, ActionListener2 {
    public static final String TAG = "AddBeneMain";
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView limitText, titleText;

    public Bundle savedState;
    public Context context;
    public AppSession session;
    public PopupDialog progressDialog;
    /**
     * Tab 0 is the Beneficiary page. This index and emptyListTab depend on the addFragment order
     * in setupPager.
     */
    public int defaultTab=0;
    /**
     * Index 2 is the "Bank A/C (+)" tab. It is chosen when AppData.recipients is empty.
     */
    public int emptyListTab=2;
    /**
     * Both callbacks are set to this activity in onCreate. requestCallback is what the request
     * managers receive, so their replies land in onResult.
     */
    public ResponseListener requestCallback;
    public ActionListener2 balanceCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens. The mode is set before the layout
        // is inflated.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_addben_benlist_tabs);
        new AppSession(AddBeneMain.this).setupWindow(getWindow(), getWindow().getDecorView());


        context = AddBeneMain.this;
        savedState = savedInstanceState;
        requestCallback = this;
        balanceCallback=this;
        // Static registration: any code that reads ApiConfig.dmtListener calls onOperatorSelected
        // on this instance, which refreshes the limit label. A later assignment elsewhere replaces
        // it.
        ApiConfig.dmtListener=this;
        session = new AppSession(getApplicationContext());

        titleText=findViewById(R.id.text);
        titleText.setText(ApiConfig.transferLimitAvailableMessage);
        limitText=findViewById(R.id.ekolimit);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both requests deliver to onResult, and each delivered response rebuilds the pager. The
        // tabs are created only after a reply arrives, not here.
        try{
            // When offline, each fetch method shows its own alert and sends nothing. These
            // requests then never call onResult, so the pager gets no adapter.
            fetchLimits();
            fetchUserDetails();

            // onResult calls setupPager(viewPager), so this field must be assigned before any
            // response is delivered. If it is not, that call fails and is caught there.
            viewPager = findViewById(R.id.viewpager);
            tabLayout = findViewById(R.id.tabs);
            tabLayout.setupWithViewPager(viewPager);


            // This shows the limit from whatever AppData.ekoLimits holds now. It does not
            // wait for the requests above.
            updateBalance(session);

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    /**
     * Builds a new adapter on each call, so a second response replaces the first adapter and its
     * fragments. Tab indices follow the addFragment order: 0 Beneficiary, 1 Transactions, 2 Bank
     * A/C (+).
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new EkoBeneficiariesFragment(), "Beneficiary");
        adapter.addFragment(new EkoTransactionsFragment(), "Transactions");
        adapter.addFragment(new AddBeneFragment(), "Bank A/C (+)");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onOperatorSelected(AppSession session, RechargeBean rechargeBean, String loadWalletBalance, String utilityBalance, String eBankBalance) {
        // The session passed by the caller is preferred, and a null one falls back to this
        // activity's own session. The other arguments are not used.
        if (session!=null){
            updateBalance(session);
        }else{
            updateBalance(this.session);
        }
    }

    @Override
    public void onResult(String s, String response) {
        try {
            // Only fetchUserDetails opens this dialog, but a response to either request dismisses
            // it, so the first reply to arrive closes it.
            if (progressDialog!= null) {
                progressDialog.dismiss();
            }
            // Status "0" picks the tab from AppData.recipients: a non-empty list opens tab 0 and
            // an empty one opens tab 2. Any other status still builds the pager and opens tab 0.
            // Example: status "0" with no recipients lands on the Bank A/C (+) form.
            if (s.equals("0")) {
                setupPager(viewPager);
                if (!AppData.recipients.isEmpty()) {
                    viewPager.setCurrentItem(defaultTab);
                }else{
                    viewPager.setCurrentItem(emptyListTab);
                }


            }else{
                setupPager(viewPager);
                viewPager.setCurrentItem(defaultTab);

            }
        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }
    }

    public void fetchUserDetails() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The progress dialog is shown only for this request; fetchLimits shows none.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                // Sends the API token, the customer id and the response format. fetchLimits sends
                // the same map without the customer id.
                map.put(ApiConfig.apiTokenKey,session.getApiToken());
               map.put(ApiConfig.custIdKey,session.getCustomerId());
               map.put(ApiConfig.formatKey,ApiConfig.jsonKey);
                EkoRecipientListManager.getInstance(getApplicationContext()).sendRequest(
                        requestCallback,
                        ApiConfig.ekoGetAllRecipientsUrl, map);


            } else {
                session.showMessage(context,
                        DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }


    }

    public void fetchLimits() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                Map<String, String> map = new HashMap<>();

                map.put(ApiConfig.apiTokenKey,session.getApiToken());

                map.put(ApiConfig.formatKey,ApiConfig.jsonKey);

                EkoBankListManager.getInstance(getApplicationContext()).sendRequest(
                        requestCallback,
                        ApiConfig.ekoGetBankListUrl, map);
            } else {
                session.showMessage(context,
                        DialogType.ALERT,
                        getResources().getString(R.string.oops),
                        getString(R.string.internet));
            }
        }catch (Exception e){
            // Unlike the other handlers in this class, this catch writes only to Crashlytics, not
            // to Logcat.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

        }

    }

    public static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel raw lists: addFragment appends to both, so index i holds the fragment and the
         * title of tab i. The casts in getItem and getPageTitle rely on only addFragment writing
         * to these lists.
         */
        public final List fragmentList = new ArrayList();
        public final List titleList = new ArrayList();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    // Sums the amounts of entries flagged "1" and shows the resulting limit
    public final void updateBalance(AppSession appSession){
        try {

            String amt;
            // With an empty list nothing is computed, and limitText keeps its earlier text.
            if (!AppData.ekoLimits.isEmpty()) {
                double amount = 0;
                for (int i = 0; i < AppData.ekoLimits.size(); i++) {
                    // Only entries whose getAmount() is "1" count, and the value added is
                    // getMobile() parsed as a double. Example: entries ("1","5000"), ("0","300")
                    // and ("1","2500") sum to 7500.0.
                    if (AppData.ekoLimits.get(i).getAmount().equals("1")) {
                        amount += Double.parseDouble(AppData.ekoLimits.get(i).getMobile());

                    }
                }
                amt = Double.toString(amount);
                // The sum is stored in the session in its Double.toString form, then read back and
                // parsed again for display. For the example above, the label shows
                // ApiConfig.rupeeSymbolPrefix, two spaces, then 7500.0.
                appSession.setEkoLimit(amt);

                limitText.setText(ApiConfig.rupeeSymbolPrefix +"  "+ Double.valueOf(appSession.getEkoLimit()).toString());

            }
        }catch (Exception e){
            // A non-numeric getMobile() value throws inside the loop, before the session is
            // updated. The exception is only logged, so the session value and the label stay as
            // they were.
            Log.e("Exception", " == " + e);

        }
    }
}
