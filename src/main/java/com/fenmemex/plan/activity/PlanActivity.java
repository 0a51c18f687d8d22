/*
 * Plan browsing screen. It reads a plan type and several identifiers from the launching intent and
 * fills the spinner with one entry chosen from that type. For mobile it is simple or roffer,
 * decided by subscriberId, and for dth it is dth. Selecting a spinner entry maps its label back to
 * a string resource and replaces the container_mplan fragment with the matching plan fragment,
 * passing the identifiers as arguments. planList is shared: each load method rebuilds it, and the
 * selection listener indexes it by position, so the listener relies on a load method having run
 * first.
 */
package com.fenmemex.plan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.StringResourceIds;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.plan.adapters.PlanSpinnerAdapter;
import com.fenmemex.plan.fragments.PlanDthFragment;
import com.fenmemex.plan.fragments.PlanFragment;
import com.fenmemex.plan.fragments.PlanOffersFragment;
import com.fenmemex.plan.model.LabelIndex;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;

public class PlanActivity extends AppCompatActivity {

    public static final String TAG = PlanActivity.class.getSimpleName();

    public Context context;
    public AppSession session;
    public Toolbar toolbar;
    public ProgressDialog progressDialog;
    public Spinner planSpinner;
    /**
     * Raw list of LabelIndex entries. Each load method replaces it with a single entry, so
     * position is always 0 when the listener reads it.
     */
    public ArrayList planList;

    /**
     * Start empty but can become null in onCreate, because Bundle.get returns null for a key that
     * is absent.
     */
    public String mobileNumber = "", circleCode = "", operatorCode = "",
            subscriberId = "", accountId = "";
    /**
     * First holds the plan type from the intent. After a selection it holds the label of the
     * chosen spinner entry.
     */
    public String planTitle = "Mobile Plans";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate and keeps the keyboard closed on entry.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plan);
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        session = new AppSession(getApplicationContext());
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(DrawableRes.ic_arrow));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Each extra is cast to String; a non-String value throws ClassCastException,
                // which the outer catch handles, leaving the spinner without adapter or listener.
                planTitle = (String) bundle.get(ApiConfig.planTypeKey);
                mobileNumber = (String) bundle.get(ApiConfig.opCodeKey);
                circleCode = (String) bundle.get(ApiConfig.opNameKey);
                operatorCode = (String) bundle.get(ApiConfig.inputNumberType);
                subscriberId = (String) bundle.get(ApiConfig.simpleROfferType);
                accountId = (String) bundle.get(ApiConfig.mplanCircleKey);
            }

            planSpinner = findViewById(ViewIds.Spinner_type);

            // Comparing from the constant side keeps a null planTitle or subscriberId from
            // throwing. A type that is neither mobile nor dth leaves the spinner without an
            // adapter, so no fragment is shown.
            if (ApiConfig.mobileType.equals(planTitle)) {
                // A null subscriberId falls through to the simple plans.
                if (ApiConfig.simpleType.equals(subscriberId)) {
                    loadSimplePlans();
                } else if (ApiConfig.rOfferType.equals(subscriberId)) {
                    loadRofferPlans();
                } else {
                    loadSimplePlans();
                }
            } else if (ApiConfig.dthType.equals(planTitle)) {
                loadDthPlans();
            }

            // Spinner reports its initial selection after an adapter is set, so with a single
            // entry this listener is what shows the first fragment without any user tap.
            planSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                           int position, long id) {

                    try {
                        // The label is matched against the same string resources the load methods
                        // used to build the entries, which decides the fragment.
                        planTitle = ((LabelIndex) planList.get(position)).getLabel();
                        if (planTitle.equals(getResources().getString(StringResourceIds.plan_simple))) {
                            // Resets the shared recharge list so the new fragment does not start
                            // with entries from an earlier one; the dth branch leaves it alone.
                            PlanLists.rechargeList = new ArrayList();
                            Bundle bundle = new Bundle();
                            bundle.putString(ApiConfig.opCodeKey, mobileNumber);
                            bundle.putString(ApiConfig.opNameKey, circleCode);
                            // Only the simple fragment receives accountId under the mplan circle
                            // key, while the roffer fragment instead gets operatorCode under
                            // inputNumberType.
                            bundle.putString(ApiConfig.mplanCircleKey, accountId);
                            Fragment fragment = PlanFragment.newInstance();
                            fragment.setArguments(bundle);
                            // replace keeps a single plan fragment in the container instead of
                            // stacking one per selection.
                            getSupportFragmentManager().beginTransaction().replace(ViewIds.container_mplan, fragment).
                                    commit();
                        } else if (planTitle.equals(getResources().getString(StringResourceIds.plan_roffer))) {
                            PlanLists.rechargeList = new ArrayList();
                            Bundle bundle = new Bundle();
                            bundle.putString(ApiConfig.opCodeKey, mobileNumber);
                            bundle.putString(ApiConfig.opNameKey, circleCode);
                            bundle.putString(ApiConfig.inputNumberType, operatorCode);
                            Fragment fragment = PlanOffersFragment.newInstance();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().replace(ViewIds.container_mplan, fragment).
                                    commit();

                        } else if (planTitle.equals(getResources().getString(StringResourceIds.plan_dth))) {
                            Bundle bundle = new Bundle();
                            bundle.putString(ApiConfig.opCodeKey, mobileNumber);
                            bundle.putString(ApiConfig.opNameKey, circleCode);
                            Fragment fragment = PlanDthFragment.newInstance();
                            fragment.setArguments(bundle);
                            getSupportFragmentManager().beginTransaction().replace(ViewIds.container_mplan, fragment).
                                    commit();
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
        } catch (Exception e) {
            // Any failure in reading extras or wiring the spinner is logged and recorded, and the
            // screen stays with just its toolbar.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Puts the roffer label as the only entry. The three load methods differ only in the string
     * resource used for the label.
     */
    public final void loadRofferPlans() {
        try {
            planList = new ArrayList<>();
            // Inserting at index 0 of the fresh empty list is the same as appending.
            planList.add(0, new LabelIndex(getResources().getString(StringResourceIds.plan_roffer),
                    DrawableRes.ic_finger_right_direction));

            PlanSpinnerAdapter planAdapter = new PlanSpinnerAdapter(context, ViewIds.custome_txt,
                    planList, 0, 0, 0);
            // Setting a new adapter leads the spinner to report a selection again, so the listener
            // from onCreate loads the fragment for this entry.
            planSpinner.setAdapter(planAdapter);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Also the fallback for a mobile plan whose subscriberId matches neither simple nor roffer.
     */
    public final void loadSimplePlans() {
        try {
            planList = new ArrayList<>();
            planList.add(0, new LabelIndex(getResources().getString(StringResourceIds.plan_simple),
                    DrawableRes.ic_finger_right_direction));

            PlanSpinnerAdapter planAdapter = new PlanSpinnerAdapter(context, ViewIds.custome_txt,
                    planList, 0, 0, 0);
            planSpinner.setAdapter(planAdapter);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Used only when planTitle equals the dth type; the matching fragment receives just the first
     * two identifiers.
     */
    public final void loadDthPlans() {
        try {
            planList = new ArrayList<>();
            planList.add(0, new LabelIndex(getResources().getString(StringResourceIds.plan_dth),
                    DrawableRes.ic_finger_right_direction));

            PlanSpinnerAdapter planAdapter = new PlanSpinnerAdapter(context, ViewIds.custome_txt,
                    planList, 0, 0, 0);
            planSpinner.setAdapter(planAdapter);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

}
