/*
 * Hosts a three-page tabbed pager: a beneficiary list, a transaction list and a form to add a bank
 * account. onCreate sets up the window and toolbar, then setupTabs builds the adapter, picks the
 * opening page from whether AppData.beneficiaryList is empty, and links the tab strip to the
 * pager. TabsPagerAdapter keeps fragments and their titles in two parallel lists filled through
 * addFragment.
 */
package com.fenmemex.clare.clareactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.clarefragments.BeneficiaryListFragment;
import com.fenmemex.clare.clarefragments.CreateBeneficiaryFragment;
import com.fenmemex.clare.clarefragments.TransferListFragment;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.List;

public class MoneyIconTextTabsActivity extends AppCompatActivity {

    public static final String logTag = "MoneyIconTextTabsActivity";

    public Context context;
    public AppSession session;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Page opened when beneficiaries exist; fallbackTabIndex 2 is the add-account page, the third
     * page added in setupViewPager.
     */
    public int firstTabIndex = 0;
    public int fallbackTabIndex = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate, keeping the keyboard hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_clare_icon_text_tabs);

        AppSession appSession = new AppSession(this);
        appSession.setupWindow(this.getWindow(), this.getWindow().getDecorView());

        this.context = this;
        this.session = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        // The toolbar title is the session's customer number.
        toolbar.setTitle(session.getCustomerNumber());
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // Reset to 0 before setupTabs so the beneficiary list is the default page.
            firstTabIndex = 0;
            setupTabs();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Setup view pager.
     */
    private void setupViewPager(ViewPager viewPager) {
        // Pages are added in order, giving positions 0 beneficiary list, 1 transactions, 2 add
        // bank account; fallbackTabIndex relies on this order.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BeneficiaryListFragment(), "Beneficiary");
        adapter.addFragment(new TransferListFragment(), "Transactions");
        adapter.addFragment(new CreateBeneficiaryFragment(), "Bank A/C (+)");
        viewPager.setAdapter(adapter);
    }

    /**
     * Sets up the view pager and attaches the tabs to it.
     */
    public final void setupTabs() {
        try {
            // Runs after setContentView in onCreate, since it looks up views from the inflated
            // layout.
            viewPager = findViewById(ViewIds.viewpager);
            setupViewPager(viewPager);

            // Select the first tab, or the fallback tab when the beneficiary list is empty.
            viewPager.setCurrentItem(firstTabIndex);
            // An empty beneficiary list opens position 2, the add-account page; otherwise position
            // 0 stays selected.
            if (!AppData.beneficiaryList.isEmpty()) {
                viewPager.setCurrentItem(firstTabIndex);
            } else {
                viewPager.setCurrentItem(fallbackTabIndex);
            }

            tabLayout = findViewById(ViewIds.tabs);
            // Tab labels come from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fragments and titles are parallel lists: addFragment appends to both, so index i of one
     * matches index i of the other, which getPageTitle depends on.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Called before the adapter is set on the pager in setupViewPager; pages added later would
         * need notifyDataSetChanged for the pager to show them.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Both lifecycle overrides only pass through to the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
