/*
 * Shows a grid of recharge and bill-payment services and opens the matching screen when a tile is
 * tapped. Only the services that the stored session enables appear in the grid. onCreate sets up
 * the window, toolbar and back handling, then setupGridView fills the grid from buildMenuTabs.
 * buildMenuTabs rebuilds the tile list from AppSession flags on every call. The click listener
 * looks tiles up by position in a freshly built list, so it relies on that list matching the one
 * given to the adapter. A service that requires KYC is redirected to openKycUpdate while KYC is
 * not approved; most other tiles open OperatorsSelectActivity with a title and a plan-type
 * category.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.adapter.MenuGridAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.model.MenuTabBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public and are set up in onCreate. context always holds this activity, which is
 * why the later casts of context to Activity succeed.
 */
public class MoreServiceActivity extends AppCompatActivity {

    /**
     * Written to the Crashlytics log as a breadcrumb just before each caught exception is
     * recorded, so crash reports can be traced back to this screen.
     */
    public static final String TAG = "MoreServiceActivity";
    public Context context;
    /**
     * Assigned in onCreate right before setupGridView runs and read by it. It is null until then,
     * so setupGridView must not be called earlier.
     */
    public GridView gridView;
    /**
     * Source of the per-service enable flags, the KYC status and per-type KYC requirement, and the
     * icon path. It is read both when the tiles are built and again on every tap.
     */
    public AppSession session;
    /**
     * Assigned only when buildMenuTabs returns at least one tile. If no service is enabled it
     * stays null and the grid has no adapter.
     */
    public MenuGridAdapter adapter;


    /**
     * The order matters: window flags come before super.onCreate, the content view is set before
     * any findViewById or window setup, and session is assigned before setupGridView reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate and setContentView so the soft keyboard stays hidden when this
        // screen opens, even if a view would otherwise take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreservice);

        // A separate AppSession instance is used only to configure the window and decor view and
        // is not stored. It needs the content view to exist, so it runs after setContentView.
        new AppSession(MoreServiceActivity.this).setupWindow(getWindow(), getWindow().getDecorView());

        // Holds the activity itself, not the application context; the click branches cast it to
        // Activity to start screens and override transitions.
        context = MoreServiceActivity.this;
        // This instance is bound to the application context and is replaced a few lines below.
        // From then on, session refers to an instance built on the activity context.
        session = new AppSession(getApplicationContext());

        // Runs before the toolbar and grid are set up, so back handling is in place even if grid
        // setup later throws and is caught.
        registerBackCallback();

        // This is the instance that setupGridView, buildMenuTabs and the click listener actually
        // use.
        session = new AppSession(context);

        // The toolbar's navigation arrow finishes the activity, the same action the registered
        // back callback takes.
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getString(R.string.more));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The try covers only the grid setup. A failure there leaves the toolbar and back handling
        // working and the screen showing an empty grid instead of crashing.
        try {

            gridView = findViewById(R.id.gridviewtab_more);
            setupGridView();

        } catch (Exception e) {
            // Records the exception in Crashlytics as a non-fatal error with TAG as context, then
            // also writes it to Logcat.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }


    }

    /**
     * Adds a back-press callback that closes this screen. Failures while registering are reported
     * to Crashlytics and printed rather than propagated into onCreate.
     */
    public final void registerBackCallback() {
        try {
            // Passing this as the LifecycleOwner ties the callback to the activity's lifecycle, so
            // the dispatcher drops it when the activity is destroyed. Because it is created
            // enabled, it handles every back press while the activity is alive.
            getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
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
     * Only forwards to the superclass; this class releases nothing else on destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    /**
     * Fills the grid and installs the tap handler. If buildMenuTabs yields no tiles, neither the
     * adapter nor the listener is set, and taps do nothing.
     */
    public final void setupGridView() {
        try {

            // The emptiness check builds one list and discards it. The adapter on the next line
            // receives a second, separately built list with the same contents as long as the
            // session flags are unchanged.
            if (!buildMenuTabs().isEmpty()) {
                adapter = new MenuGridAdapter(context, buildMenuTabs(), "");
                gridView.setAdapter(adapter);
                // The listener is attached once here. Every tap rebuilds the tile list to read the
                // tapped tile's id, name and type by position.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position indexes into a newly built list, so it must line up with the
                        // adapter's list. For example, with only electricity and water enabled,
                        // both lists are [204, 206]; tapping position 1 yields key 206 and opens
                        // the water category. Each getter call below rebuilds the list again.
                        int key = buildMenuTabs().get(position).getId();
                        String operatorName = buildMenuTabs().get(position).getName();
                        String operatorkey = buildMenuTabs().get(position).getType();

                        // Services that need KYC open the KYC update screen until KYC is approved
                        if (!(session.getKycStatus().equals("APPROVED")) && session.getKycRequired(operatorkey).equals("true"))
                            key = 11000;

                        // Each id maps to one destination. When the KYC rule above rewrote key to
                        // 11000, none of the numbered service branches match and control reaches
                        // the final branch. An id with no branch falls through every test and the
                        // tap does nothing.
                        if (key == 101) {
                            // Mobile recharge opens its own screen directly, with no title or
                            // category extras.
                            Intent intent = new Intent(context, MobileRechActivity.class);
                            ((Activity) context).startActivity(intent);

                        } else if (key == 102) {
                            // DTH and data card take the title from the tapped tile's name. Most
                            // later branches load their title from a string resource instead.
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, operatorName);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 103) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, operatorName);
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dataCardCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 104) {
                            // From here on the title comes from a string resource rather than the
                            // tile's name. The plan-type category tells OperatorsSelectActivity
                            // which operator group to list, and field1 is always sent empty.
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_WALLET_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 105) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_FASTAG_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.fastagCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 106) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_CABLETV_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.cableTvCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 107) {
                            // This branch skips operator selection and opens BbpsBillsActivity
                            // directly. It passes a fixed operator code, name, title and icon
                            // instead of values from the tapped tile.
                            Intent intent = new Intent(context, BbpsBillsActivity.class);

                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.walletsCategory);

                            // The operator code is a fixed literal, and the same label constant
                            // below serves as operator name, title and part of the icon file name.
                            intent.putExtra(ApiConfig.opCodeKey, "999");
                            // The icon URL is plain string concatenation of base host, session
                            // icon path, label and PNG extension, with no separators added. Each
                            // piece must therefore carry its own slashes, and a null icon path
                            // would appear as the text "null".
                            intent.putExtra(ApiConfig.opIconKey, ApiConfig.baseHost + session.getIconPath() + ApiConfig.googlePlayLabel + ApiConfig.pngExtension);
                            intent.putExtra(ApiConfig.opNameKey, ApiConfig.googlePlayLabel);
                            intent.putExtra(ApiConfig.titleKey, ApiConfig.googlePlayLabel);
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 201) {
                            // Bill-payment ids in the 200 range follow the same pattern as the
                            // recharge branches: OperatorsSelectActivity with a resource title, a
                            // category constant and an empty field1.
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_POSTPAID_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.postpaidCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 202) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_LANDLINE_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.landlineCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 203) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_BROADBAND_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.broadbandCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 204) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_ELECTRICITY_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.electricityCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 205) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_GAS_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.gasCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 206) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_WATER_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.waterBillCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 299) {
                            // Utilities, id 299, opens OperatorsSelectActivity with the general
                            // utilities category.
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_UTILITIES_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.utilitiesCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 300) {
                            // Ids 300 to 321 are further payment categories handled the same way;
                            // only the title resource and category constant change between
                            // branches.
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_DTH_CONN_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.dthConnectionCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 301) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_PREMIUM_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.insurancePaymentCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 302) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_TRAFFIC_CHALLAN_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.trafficChallanCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 303) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_LOAN_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.loanRepaymentCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 304) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_CLUBSANDASSOCIATIONS_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.clubsCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 305) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_CREDITCARD_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.creditCardBillCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 306) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_EDUCATIONFEES_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.educationFeesCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 307) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_HEALTHINSURANCE_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.healthInsuranceCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 308) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_HOSPITAL_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.hospitalCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 309) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_HOUSINGSOCIETY_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.housingSocietyCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 310) {
                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_LIFEINSURANCE_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.lifeInsuranceCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 311) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_LPGGAS_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.lpgGasCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 312) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MUNICIPALSERVICES_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.municipalServicesCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 313) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MUNICIPALTAXES_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.municipalTaxesCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 314) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_MUTUALFUND_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.mutualFundCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 315) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.TITLE_SUBSCRIPTIONFEES_HOME));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.subscriptionFeesCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);

                        } else if (key == 316) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            // Branches 316 to 321 also apply the slide-in transition after
                            // starting the screen. Their titles come from lowercase resource
                            // names, while the tile labels built in buildMenuTabs use separate
                            // uppercase *_HOME resources.
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.national_pension));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.nationalPensionCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 317) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.ncmc_rech));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.ncmcRechargeCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 318) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.prepaid_meter));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.prepaidMeterCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 319) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.recurring_deposit));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.recurringDepositCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 320) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.rental));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.rentalCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 321) {

                            Intent intent = new Intent(context, OperatorsSelectActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(R.string.antivirus));
                            intent.putExtra(ApiConfig.planTypeKey, ApiConfig.antivirusCategory);
                            intent.putExtra(ApiConfig.field1Key, "");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);

                        } else if (key == 11000) {
                            // Reached only through the KYC rewrite above: the tapped service needs
                            // KYC and the session's status is not exactly "APPROVED". The
                            // comparison is case-sensitive, so any other value, such as a pending
                            // status, counts as not approved.
                            openKycUpdate();
                        }

                    }
                });
            }
        } catch (Exception e) {
            // This catch covers only building the adapter and attaching the listener. Code inside
            // onItemClick runs later, on a tap, outside this try, so exceptions thrown there are
            // not caught here.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Starts KycUpdateActivity with the slide transition. Any exception while starting it is
     * logged to Crashlytics and Logcat instead of crashing the tap handler.
     */
    public void openKycUpdate() {
        try {
            Intent intent = new Intent(context, KycUpdateActivity.class);
            // Sends the literal string "false" under the plan-type key. How KycUpdateActivity
            // interprets it is decided in that activity.
            intent.putExtra(ApiConfig.planTypeKey, "false");
            ((Activity) context).startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_right, R.anim.abc_anim);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /**
     * Builds a new tile list on every call from the session's enable flags, with one optional tile
     * per service. The order of the if-statements below fixes both the grid order and the
     * positions the click listener relies on.
     */
    public List<MenuTabBean> buildMenuTabs() {
        // A fresh list is created per call, so callers never share or mutate a cached list.
        List<MenuTabBean> menuTabList = new ArrayList<>();
        try {


            // Each tile carries its id, icon, label, a string field and a category. The id is what
            // the click listener's branches switch on, so ids here must match those branches.
            if (session.isMobileEnabled())
                menuTabList.add(new MenuTabBean(101, R.drawable.mobile_recharge, context.getResources().getString(R.string.TITLE_MOBILE_HOME), "false", ApiConfig.prepaidCategory));

            if (session.isDthEnabled())
                menuTabList.add(new MenuTabBean(102, R.drawable.dth_recharge, context.getResources().getString(R.string.TITLE_DTH_HOME), "false", ApiConfig.dthCategory));

            if (session.isDataCardEnabled())
                menuTabList.add(new MenuTabBean(103, R.drawable.datacrad_recharge, context.getResources().getString(R.string.TITLE_DATACARD_HOME), "false", ApiConfig.dataCardCategory));

            if (session.isWalletEnabled())
                menuTabList.add(new MenuTabBean(104, R.drawable.wallet_recharge, context.getResources().getString(R.string.TITLE_WALLET_HOME), "false", ApiConfig.walletsCategory));

            if (session.isFastagEnabled())
                menuTabList.add(new MenuTabBean(105, R.drawable.fastag_recharge, context.getResources().getString(R.string.TITLE_FASTAG_HOME), "false", ApiConfig.fastagCategory));

            if (session.isCableTvEnabled())
                menuTabList.add(new MenuTabBean(106, R.drawable.cabletv_recharge, context.getResources().getString(R.string.TITLE_CABLETV_HOME), "false", ApiConfig.dthCategory));

            // Postpaid
            if (session.isPostpaidEnabled())
                menuTabList.add(new MenuTabBean(201, R.drawable.mobile_recharge, context.getResources().getString(R.string.TITLE_POSTPAID_HOME), "false", ApiConfig.postpaidCategory));

            if (session.isLandlineEnabled())
                menuTabList.add(new MenuTabBean(202, R.drawable.landline_bill, context.getResources().getString(R.string.TITLE_LANDLINE_HOME), "false", ApiConfig.landlineCategory));

            if (session.isBroadbandEnabled())
                menuTabList.add(new MenuTabBean(203, R.drawable.broadband_bill, context.getResources().getString(R.string.TITLE_BROADBAND_HOME), "false", ApiConfig.broadbandCategory));

            if (session.isElectricityEnabled())
                menuTabList.add(new MenuTabBean(204, R.drawable.electricity_bill, context.getResources().getString(R.string.TITLE_ELECTRICITY_HOME), "false", ApiConfig.electricityCategory));

            if (session.isGasEnabled())
                menuTabList.add(new MenuTabBean(205, R.drawable.gas_cylinder_bill, context.getResources().getString(R.string.TITLE_GAS_HOME), "false", ApiConfig.gasCategory));

            if (session.isWaterEnabled())
                menuTabList.add(new MenuTabBean(206, R.drawable.water_bill, context.getResources().getString(R.string.TITLE_WATER_HOME), "false", ApiConfig.waterBillCategory));

            // Utilities
            if (session.isUtilitiesEnabled())
                menuTabList.add(new MenuTabBean(299, R.drawable.ic_utilities, context.getResources().getString(R.string.TITLE_UTILITIES_HOME), "false", ApiConfig.utilitiesCategory));

            if (session.isDthConnectionEnabled())
                menuTabList.add(new MenuTabBean(300, R.drawable.dthconn_utility, context.getResources().getString(R.string.TITLE_DTH_CONN_HOME), "false", ApiConfig.dthConnectionCategory));

            if (session.isInsurancePremiumEnabled())
                menuTabList.add(new MenuTabBean(301, R.drawable.insurance_utility, context.getResources().getString(R.string.TITLE_PREMIUM_HOME), "false", ApiConfig.lpgGasCategory));

            if (session.isTrafficChallanEnabled())
                menuTabList.add(new MenuTabBean(302, R.drawable.traffic_challan_utility, context.getResources().getString(R.string.TITLE_TRAFFIC_CHALLAN_HOME), "false", ApiConfig.trafficChallanCategory));

            if (session.isLoanRepaymentEnabled())
                menuTabList.add(new MenuTabBean(303, R.drawable.loan_repaymnent_utility, context.getResources().getString(R.string.TITLE_LOAN_HOME), "false", ApiConfig.loanRepaymentCategory));

            // The clubs tile passes "302" in the string slot where most tiles pass "false". How
            // that value is used is decided by MenuTabBean and MenuGridAdapter.
            if (session.isClubsEnabled())
                menuTabList.add(new MenuTabBean(304, R.drawable.ic_club, context.getResources().getString(R.string.TITLE_CLUBSANDASSOCIATIONS_HOME), "302", ApiConfig.clubsCategory));

            if (session.isCreditCardEnabled())
                menuTabList.add(new MenuTabBean(305, R.drawable.creditcard_payment, context.getResources().getString(R.string.TITLE_CREDITCARD_HOME), "false", ApiConfig.creditCardBillCategory));

            if (session.isEducationFeesEnabled())
                menuTabList.add(new MenuTabBean(306, R.drawable.education_fees, context.getResources().getString(R.string.TITLE_EDUCATIONFEES_HOME), "false", ApiConfig.educationFeesCategory));

            if (session.isHealthInsuranceEnabled())
                menuTabList.add(new MenuTabBean(307, R.drawable.health_insurance, context.getResources().getString(R.string.TITLE_HEALTHINSURANCE_HOME), "false", ApiConfig.healthInsuranceCategory));

            if (session.isHospitalEnabled())
                menuTabList.add(new MenuTabBean(308, R.drawable.hospital, context.getResources().getString(R.string.TITLE_HOSPITAL_HOME), "false", ApiConfig.hospitalCategory));

            if (session.isHousingSocietyEnabled())
                menuTabList.add(new MenuTabBean(309, R.drawable.housing_society, context.getResources().getString(R.string.TITLE_HOUSINGSOCIETY_HOME), "false", ApiConfig.housingSocietyCategory));

            if (session.isLifeInsuranceEnabled())
                menuTabList.add(new MenuTabBean(310, R.drawable.life_insurance, context.getResources().getString(R.string.TITLE_LIFEINSURANCE_HOME), "false", ApiConfig.lifeInsuranceCategory));

            if (session.isLpgGasEnabled())
                menuTabList.add(new MenuTabBean(311, R.drawable.gas_pipeline, context.getResources().getString(R.string.TITLE_LPGGAS_HOME), "false", ApiConfig.lpgGasCategory));

            if (session.isMunicipalServicesEnabled())
                menuTabList.add(new MenuTabBean(312, R.drawable.municipal_building, context.getResources().getString(R.string.TITLE_MUNICIPALSERVICES_HOME), "false", ApiConfig.municipalServicesCategory));

            if (session.isMunicipalTaxesEnabled())
                menuTabList.add(new MenuTabBean(313, R.drawable.taxes, context.getResources().getString(R.string.TITLE_MUNICIPALTAXES_HOME), "false", ApiConfig.municipalTaxesCategory));

            if (session.isMutualFundEnabled())
                menuTabList.add(new MenuTabBean(314, R.drawable.mutualfund, context.getResources().getString(R.string.TITLE_MUTUALFUND_HOME), "false", ApiConfig.mutualFundCategory));

            if (session.isSubscriptionFeesEnabled())
                menuTabList.add(new MenuTabBean(315, R.drawable.subscription, context.getResources().getString(R.string.TITLE_SUBSCRIPTIONFEES_HOME), "false", ApiConfig.subscriptionFeesCategory));

            // Tiles 316 to 321 pass their own id as a string in that slot and use uppercase *_HOME
            // label resources. Their click branches take titles from other resources.
            if (session.isNationalPensionEnabled())
                menuTabList.add(new MenuTabBean(316, R.drawable.pension, context.getResources().getString(R.string.NATIONAL_PENSION_HOME), "316", ApiConfig.nationalPensionCategory));

            if (session.isNcmcRechargeEnabled())
                menuTabList.add(new MenuTabBean(317, R.drawable.ncmc, context.getResources().getString(R.string.NCMC_RECH_HOME), "317", ApiConfig.ncmcRechargeCategory));

            if (session.isPrepaidMeterEnabled())
                menuTabList.add(new MenuTabBean(318, R.drawable.prepaid_meter, context.getResources().getString(R.string.PREPAID_METER_HOME), "318", ApiConfig.prepaidMeterCategory));

            if (session.isRecurringDepositEnabled())
                menuTabList.add(new MenuTabBean(319, R.drawable.recurring_deposit, context.getResources().getString(R.string.RECURRING_DEPOSIT_HOME), "319", ApiConfig.recurringDepositCategory));

            if (session.isRentalEnabled())
                menuTabList.add(new MenuTabBean(320, R.drawable.rental, context.getResources().getString(R.string.RENT_HOME), "320", ApiConfig.rentalCategory));

            if (session.isAntivirusEnabled())
                menuTabList.add(new MenuTabBean(321, R.drawable.antivirus, context.getResources().getString(R.string.ANTI_VIRUS_HOME), "321", ApiConfig.antivirusCategory));


        } catch (Exception e) {
            // If a session lookup or resource read throws partway through, the tiles added so far
            // are kept. The grid then shows a shorter list instead of none.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // The result is never null; when no service is enabled, or the first lookup fails, it is
        // an empty list, and setupGridView then skips the adapter.
        return menuTabList;
    }
}
