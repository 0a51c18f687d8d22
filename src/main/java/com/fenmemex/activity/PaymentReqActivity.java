/*
 * Shows a screen with a toolbar back arrow above two swipeable tabs: a PaymentRequestFragment page
 * and a PaymentRequestListFragment page. onCreate inflates the layout and styles the window
 * through AppSession. It then sets up the toolbar, fills the pager through setupViewPager and
 * binds the tab strip to that pager. If building the tabs throws, the error is logged to
 * Crashlytics and Logcat, and the screen stays open without pages.
 */
package com.fenmemex.activity;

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
import com.fenmemex.LayoutRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.fragment.PaymentRequestFragment;
import com.fenmemex.fragment.PaymentRequestListFragment;

import java.util.ArrayList;
import java.util.List;

public class PaymentReqActivity extends AppCompatActivity
{
    public static final String TAG = "PaymentReqActivity";
    public  AppSession  session;
    public Context context;

    public TabLayout         tabLayout;
    public ViewPager         viewPager;

    /**
     * Adds pages in order, so PaymentRequestFragment sits at index 0 and
     * PaymentRequestListFragment at index 1; each tab title gets the same index as its fragment.
     */
    public final void setupViewPager(ViewPager viewPager)
    {
        TabsPagerAdapter tabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        tabsAdapter.addFragment(new PaymentRequestFragment(), "Payment Request");
        tabsAdapter.addFragment(new PaymentRequestListFragment(), "All Payment Request");
        viewPager.setAdapter(tabsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
      	// Set before the layout is inflated so the soft keyboard is not opened automatically when
      	// the screen appears.
      	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	super.onCreate(savedInstanceState);
      	setContentView(LayoutRes.activity_request_and_list_tabs);

        // A short-lived AppSession built on the activity styles this window; the kept session
        // field is built on the application context instead.
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        session = new AppSession(getApplicationContext());

      Toolbar  toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.payment_request));

        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        // The back arrow only finishes this activity, returning to whatever screen is beneath it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try
        {
           viewPager = findViewById(ViewIds.viewpager);
            // The adapter must be set before setupWithViewPager, because the tab layout builds its
            // tabs from the pager adapter's page count and titles.
            setupViewPager(viewPager);
           tabLayout = findViewById(ViewIds.tabs);
           tabLayout.setupWithViewPager(viewPager);
        }catch (Exception e)
        {
            // The tag is logged as a breadcrumb first so the recorded exception can be traced to
            // this screen.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }

    }

    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so the same
     * position indexes a page and its title.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter
    {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String>   titles    = new ArrayList<>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Number of pages
        @Override
        public int getCount() {
            return fragments.size();
        }

        // Tab title for the page
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        // Fragment shown on the page
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
