/*
 * Shows a searchable grid of circles read from the session's stored JSON and reports the tapped
 * circle through a static listener. onCreate reads the title, plan type and three extra fields
 * from the intent extras. loadPlans then parses each JSON object's title and code into a
 * RechargeAmounts in a new list published as PlanLists.packList, and setupGridView hands that same
 * list to a CircleAdapter. Because the adapter filters that list in place, the position-based
 * lookups made on a tap index the currently filtered entries.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.plan.model.RechargeAmounts;
import com.fenmemex.plan.planutils.PlanLists;

public class CircleSelectActivity extends AppCompatActivity {
    public GridView gridView;

    public AppSession sessionHelper;
    public List plans;
    public CircleAdapter adapter;
    public Context context;
    public EditText searchInput;
    public String headerTitle = "Operator";
    public String serviceType = "Recharge";
    public String extraPlanCode = "Recharge";
    public String extraFirst = "Recharge";
    public String extraSecond = "Recharge";
    public String selectedCode = "";
    public String selectedName = "";
    public static final String TAG = CircleSelectActivity.class.getSimpleName();

    static {
       // Runs once when the class loads and lets vector drawables be used from resources for every
       // instance.
       AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Keeps the keyboard hidden on open even though a search field is present.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_circleselect);
        // Window setup uses an AppSession bound to this activity, while sessionHelper below is
        // bound to the application context and reads the stored circle data.
        new AppSession(this).setupWindow(window, getWindow().getDecorView());
        context = this;
        sessionHelper = new AppSession(getApplicationContext());
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        // Shows the default plan type until the extras are read; it is replaced by the header
        // title below.
        toolbar.setTitle(serviceType);
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = findViewById(ViewIds.search_op);
        gridView = findViewById(ViewIds.gridview);
        try {
            //  setting intent values to variable for other usage.
            Bundle intent =  getIntent().getExtras();
            // The defaults survive only when no extras bundle exists; with a bundle, any missing
            // key sets its field to null.
            if (intent != null) {
                headerTitle = (String) intent.get(ApiConfig.titleKey);
                serviceType = (String) intent.get(ApiConfig.planTypeKey);
                extraPlanCode = (String) intent.get(ApiConfig.field1Key);
                extraFirst = (String) intent.get(ApiConfig.field2Key);
                extraSecond = (String) intent.get(ApiConfig.field3Key);
            }
            toolbar.setTitle(headerTitle);

            //  call to assort plan lists.
            loadPlans();
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     *  load plans
     */

    public final void loadPlans() {
        // A new list on each load, and the static PlanLists.packList refers to this same object.
        plans = new ArrayList();
        PlanLists.packList = plans;
        try {
            // Expects a JSON array of objects that each have "title" and "code" strings. Bad JSON
            // or a missing key throws and skips grid setup, and entries added before the failure
            // stay in the list.
            JSONArray json = new  JSONArray(sessionHelper.getCircleData());
            for (int i=0;i<json.length();i++){
                JSONObject obj = json.getJSONObject(i);
                RechargeAmounts rc = new RechargeAmounts();
                rc.setPlanName(obj.getString("title"));
                rc.setCode(obj.getString("code"));

                // PlanLists.packList is this load's fresh plans list, so each visit lists each
                // circle once.
                PlanLists.packList.add(rc);
            }
            // The grid is set up only after every entry has parsed.
            setupGridView();
        }
        catch (Exception ex){
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }


    /**
     * inflate plans data to the grid.
     */
    private void setupGridView() {
        try {
            //  inflating list plans to the respective view
            adapter = new CircleAdapter(context, PlanLists.packList, "");
            adapter.notifyDataSetChanged();

            //  setting adapter to the gridView.
            gridView.setAdapter(adapter);

            //  setting listener to the grid items.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Records the entry at the tapped position of the current list, which may be
                    // filtered.
                    selectedCode = getPlanCode(position);
                    selectedName =  getPlanName(position);
                    // Only the prepaid category reports and closes. For other plan types a tap
                    // just updates selectedCode and selectedName, and the screen stays open.
                    if (serviceType.equals(ApiConfig.prepaidCategory)){
                        if (ApiConfig.tertiaryListener != null) {
                            // The first two arguments are always null here. The listener is
                            // optional and skipped when unset, but the activity still finishes.
                            ApiConfig.tertiaryListener.onOperatorSelected(null, null,
                              extraPlanCode, selectedCode, selectedName);
                        }
                        finish();
                    }
                }
            });

            //  search text change listener and call filter method if trigger it.
            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Filters on every edit, including clearing the field, which restores the full
                    // list.
                    adapter.filterPlans(searchInput.getText().toString().toLowerCase(Locale.getDefault()));
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            });
        }
        catch (Exception ex){
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * Stores its result in selectedName as well as returning it. On a null or empty list, or a
     * position that fails the lookup, it returns the previously stored value, initially "".
     */
    public final String getPlanName(int position) {
        try {
            if (PlanLists.packList != null && PlanLists.packList.size() > 0) {
                selectedName = ((RechargeAmounts) PlanLists.packList.get(position)).getCode();
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return selectedName;
    }

    public final String getPlanCode(int position) {
        try {
            // Same fallback as in getPlanName: a null or empty list or a failed lookup returns the
            // last stored selectedCode.
            if (PlanLists.packList != null && PlanLists.packList.size() > 0) {
                selectedCode = ((RechargeAmounts) PlanLists.packList.get(position)).getPlanName();
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return selectedCode;
    }

}
