/*
 * Runs a one-time onboarding pager of four illustrated pages, then sends the user to the login
 * screen, or straight to the PIN screen once AppSession already reports the intro as seen.
 * onCreate builds the page list, hands it to IntroPagerAdapter and ties the tab indicator to the
 * pager. Tab selection switches between a skip control and an animated get-started control through
 * onLastPageReached. Pressing get started stores the intro-seen flag, so the next launch takes the
 * PIN path. Each onCreate also sends an app-activation event through the Facebook SDK, with
 * failures reported to Crashlytics instead of thrown.
 */
package com.fenmemex.introscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.LoggingBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.LoginPageActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.secure.PinActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {
    public Context context;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TextView getStartedButton;

    public Animation buttonAnimation;
    public TextView skipButton;

    public int position = 0;
    /**
     * Holds the intro-seen flag that onCreate reads and the get-started click writes.
     */
    public AppSession appSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        this.context = this;
        appSession = new AppSession(context);
        // A returning user is sent to the PIN screen instead of the intro; the transition call
        // comes after finish so it replaces the default exit animation.
        if (appSession.isIntroSeen()) {
            startActivity(new Intent(IntroActivity.this, PinActivity.class));
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
        }

        setContentView(LayoutRes.activity_intro);
        this.getStartedButton  = findViewById(ViewIds.btn_get_started);
        this.tabLayout         = findViewById(ViewIds.tab_indicator);
        this.buttonAnimation   = AnimationUtils.loadAnimation(
                this.getApplicationContext(),
                AnimRes.button_animation
        );
        this.skipButton        = findViewById(ViewIds.tv_skip);


        // Insertion order sets page order, and the last index, screens.size() - 1 (3 for these
        // four), is what the tab listener treats as the final page.
        final List<IntroScreenItem> screens = new ArrayList<>();

        screens.add(new IntroScreenItem(
                getResources().getString(StringResourceIds.app_intro_one_title),
                getResources().getString(StringResourceIds.app_intro_one_body),
                DrawableRes.ic_mob1
        ));
        screens.add(new IntroScreenItem(
                getResources().getString(StringResourceIds.app_intro_two_title),
                getResources().getString(StringResourceIds.app_intro_two_body), DrawableRes.ic_mob2
        ));
        screens.add(new IntroScreenItem(
                getResources().getString(StringResourceIds.app_intro_three_title),
                getResources().getString(StringResourceIds.app_intro_three_body),
                DrawableRes.ic_mob3
        ));
        screens.add(new IntroScreenItem(
                getResources().getString(StringResourceIds.app_intro_four_title),
                getResources().getString(StringResourceIds.app_intro_four_body),
                DrawableRes.ic_mob4
        ));


        this.viewPager = findViewById(ViewIds.screen_viewpager);
        IntroPagerAdapter introPagerAdapter = new IntroPagerAdapter(this.getApplicationContext(), screens);
        viewPager.setAdapter(introPagerAdapter);
        // Tabs are built from the adapter's page count, so there is one indicator per item in
        // screens.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // With four screens, selecting tab 3 reveals get started, while tabs 0 to 2 hide
                // it and show skip; INVISIBLE keeps the button's layout space, so the page layout
                // does not shift.
                if (tab.getPosition() == screens.size() - 1) {
                    onLastPageReached();

                } else {
                    getStartedButton.setVisibility(View.INVISIBLE);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before leaving, so the get-started path is the one that makes
                // later launches go to the PIN screen.
                appSession.setIntroSeen(true);
                Intent loginIntent = new Intent(getApplicationContext(), LoginPageActivity.class);
                startActivity(loginIntent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);

            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index screens.size() (4) is one past the last page; ViewPager clamps it to count
                // - 1, so this lands on page 3, and the resulting tab selection runs
                // onLastPageReached.
                viewPager.setCurrentItem(screens.size());
            }
        });
        this.trackAppActivation();
    }

    /**
     * Turns on the SDK's advertiser ID collection, auto-init and automatic event logging, plus
     * debug and app-event logs when ApiConfig.debugMode is set. It then logs an activation event
     * carrying a version string, an install marker and a "manufacturer model" device name.
     * Catching Exception keeps an SDK failure from ending onCreate; the message and the exception
     * go to Crashlytics instead.
     */
    public final void trackAppActivation() {
        try {
            FacebookSdk.setAdvertiserIDCollectionEnabled(true);
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            if (ApiConfig.debugMode) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            AppEventsLogger appEventsLogger = AppEventsLogger.newLogger(this);
            Bundle b = new Bundle();
            b.putString(ApiConfig.versionNameKey, "1.5");
            b.putString(ApiConfig.installAppKey, "APP_INSTALL");
            b.putString(ApiConfig.deviceNameKey, Build.MANUFACTURER + " " + Build.MODEL);
            appEventsLogger.logEvent("fb_mobile_activate_app", b);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }


    /**
     * Reached from the tab listener when the last tab is selected; it depends on buttonAnimation,
     * which onCreate loads before any listener is attached.
     */
    public final void onLastPageReached() {
        getStartedButton.setVisibility(View.VISIBLE);
        skipButton.setVisibility(View.INVISIBLE);
        getStartedButton.setAnimation(buttonAnimation);
    }


}
