/*
 * Shows DTH recharge plans in tabs for an operator chosen from a spinner. onCreateView reads the
 * operator code and name from the arguments and fills the spinner from the session's plan-operator
 * JSON. It lists either every operator with a plan value or only the preset one, and stores all
 * parsed operators in PlanLists.primaryList. Choosing a row maps its label back to an operator's
 * plan value, builds the plan URL and calls requestPlan, which shows a progress dialog and sends
 * the request with this fragment as listener. onResult dismisses that dialog and, on success,
 * makes one RechargePlanFragment tab per plan type in PlanLists.planList; otherwise it shows an
 * error popup.
 */
package com.fenmemex.plan.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.plan.adapters.PlanPagerAdapter;
import com.fenmemex.plan.adapters.PlanSpinnerAdapter;
import com.fenmemex.plan.model.LabelIndex;
import com.fenmemex.plan.model.PlanDetails;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.plan.requestplan.PlanListRequest;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives its own request replies: onCreate points the listener field back at this instance, so
 * PlanListRequest calls onResult here.
 */
public class PlanDthFragment extends Fragment implements ResponseListener{
    public View rootView;
    /**
     * Written to the Crashlytics log just before an exception is recorded, so reports show which
     * screen failed.
     */
    public static final String TAG = "a";
    /**
     * Static, so the value read in onCreateView is shared by every instance of this class; the
     * initial value is replaced from the arguments.
     */
    public static String operatorCode = "OPCODE";
    public static String operatorName = "OPNAME";
    /**
     * Kept so onResult can dismiss the progress dialog; it stays null until a request is sent
     * while a network is available.
     */
    public PopupDialog popupDialog;
    public ResponseListener listener;
    public AppSession session;

    /**
     * Distinct plan types in final tab order, rebuilt on each successful reply; createPlanPages
     * reads it by index, so page i and tab title i match.
     */
    public ArrayList tabTypes;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public PlanPagerAdapter pagerAdapter;

    /**
     * Every parsed operator, including those given no spinner row; also published as
     * PlanLists.primaryList.
     */
    public List operators;
    /**
     * LabelIndex rows backing the spinner. Spinner positions index this list, not operators,
     * because rows are filtered.
     */
    public ArrayList spinnerItems;
    public Spinner operatorSpinner;
    /**
     * Plan value of the chosen operator, or defaultOperator while no row matched an operator
     * title.
     */
    public String selectedOperator = "Select Operator";
    public String defaultOperator = "Select Operator";

    /**
     * Sends the plan request only when a network is available. The progress dialog is stored so
     * that onResult can dismiss it. The params map is always empty.
     */
    private void requestPlan(String plan_url){
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                popupDialog = session.showProgressDialog(getActivity(),DialogType.PROGRESS,0,false);
                HashMap<String, String> params = new HashMap<String, String>();
                PlanListRequest.getInstance(getActivity()).sendRequest(listener, plan_url, params);

            } else {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns true only for a non-null plan value different from the default label; every plan
     * request in this class depends on it.
     */
    private boolean hasOperatorChanged() {
        try {
            if (selectedOperator != null && !selectedOperator.equals(defaultOperator)) {
                return true;
            }
        }catch (Exception e){
            Log.e("Exception", " == " + e);
        }
        return false;
    }


    /**
     * Builds one RechargePlanFragment per entry of tabTypes, passing its index as position and its
     * string as type, so it must run after tabTypes has its final order. If tabTypes is null or an
     * entry throws, the pages built so far are returned, possibly none.
     */
    private List createPlanPages()
    {
        List<Fragment> fragments = new ArrayList<>();
        try {
            for (int i = 0; i < tabTypes.size() ; i++) {
                Bundle args = new Bundle();
                args.putInt("position", i);
                args.putString("type", (String) tabTypes.get(i));
                fragments.add(Fragment.instantiate(getActivity(),
                        RechargePlanFragment.class.getName(), args));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return fragments;
    }

    public PlanDthFragment() {
        // Required empty public constructor
    }

    public static PlanDthFragment newInstance() {
        return new PlanDthFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden on this screen; onCreateView sets the same mode again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The session and listener must exist before onCreateView, because spinner filling and
        // requests both use them.
        session = new AppSession(getActivity());
        listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_plandth, container, false);
        try {
            // Both reads overwrite the static fields; if either throws, the catch below skips the
            // spinner setup and the bare view is returned.
            operatorCode = getArguments().getString(ApiConfig.opCodeKey);
            operatorName = getArguments().getString(ApiConfig.opNameKey);

            viewPager = rootView.findViewById(ViewIds.viewpagerrecharge);
            tabLayout = rootView.findViewById(ViewIds.tabs);
            operatorSpinner= rootView.findViewById(ViewIds.select_op);

            // A non-empty code and name limit the spinner to that operator; otherwise the user
            // picks from all operators with a plan value.
            if (operatorCode.length() > 0 && operatorName.length() > 0) {
                populateOperatorSpinnerForCode(operatorCode);
            } else {
                populateOperatorSpinner();
            }

            // A Spinner also reports its initial selection to this listener, so a preset operator
            // with a usable plan value starts the request without any tap.
            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Reset first, so a label that matches no operator leaves the default and
                        // nothing is sent.
                        selectedOperator = defaultOperator;
                        String operatorName = ((LabelIndex) spinnerItems.get(position)).getLabel();
                        if (PlanLists.primaryList != null && PlanLists.primaryList.size() > 0) {
                            // Scans the whole list without stopping, so if several operators share
                            // a title the last one's plan value wins.
                            for (int i = 0; i < PlanLists.primaryList.size(); i++) {
                                if (((PlanDetails) PlanLists.primaryList.get(i)).getTitle().equals(operatorName)) {
                                    selectedOperator = ((PlanDetails) PlanLists.primaryList.get(i)).getNote();
                                }
                            }
                        }
                        if (hasOperatorChanged()) {
                            // replaceAll reads each ApiConfig key as a regular expression and
                            // treats $ and backslash in the replacement specially. The last step
                            // encodes spaces in the filled-in path, so a plan value "A B" arrives
                            // as "A%20B"; the host is prepended after that.
                            String plan_url = ApiConfig.utilityHost + session.getDthPlanUrl()
                                    .replaceAll(ApiConfig.mplanTokenKey, session.getApiToken())
                                    .replaceAll(ApiConfig.mplanOperatorKey, selectedOperator).replaceAll(" ", "%20");
                            requestPlan(plan_url);
                        }
                    }catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            Log.e("Exception"," == "+ e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    @Override
    public void onResult(String responseType,String message) {
        try{
            // Dismissed before branching so the dialog closes for every response type.
            if(popupDialog != null){ popupDialog.dismiss();}
            if (responseType.equals("SUCCESS")) {
                // One entry per plan item, duplicates included, before they are removed below.
                tabTypes=new ArrayList();
                if(PlanLists.planList != null && PlanLists.planList.size() > 0) {
                    for(int i=0;i < PlanLists.planList.size();i++){
                        tabTypes.add(((PlanItem) PlanLists.planList.get(i)).getPlanType());
                    }
                }

                // The HashSet drops duplicates but gives the remaining types no fixed order.
                Set<String> uniqueValue = new HashSet<String>(tabTypes);
                tabTypes.clear();
                tabTypes.addAll(uniqueValue);

                ArrayList<String> newValue = new ArrayList<String>();
                // Types named here move to the front in this order and the rest follow in set
                // order. Example: Top, Plan, Top, Add-On Pack becomes Plan, Add-On Pack, Top.
                ArrayList<String> rearrangedTabs = new ArrayList<>(Arrays.asList("Plan","Add-On Pack"));
                for(int i=0;i < rearrangedTabs.size(); i++){
                    String existsValue = rearrangedTabs.get(i);
                    if(tabTypes.contains(existsValue)){
                        newValue.add(existsValue);
                        tabTypes.remove(existsValue);
                    }
                }
                newValue.addAll(tabTypes);
                tabTypes = newValue;

                // Built only after reordering, so the page for each type sits at the same index as
                // its tab title.
                List<Fragment> fragments =  createPlanPages();
                 // Pages are managed by the activity's fragment manager, not this fragment's child
                 // manager.
                 pagerAdapter = new PlanPagerAdapter(getActivity(),getActivity().getSupportFragmentManager(), fragments,tabTypes);
                viewPager.setAdapter(pagerAdapter);
                // Tab titles come from the adapter, so setupWithViewPager has to follow
                // setAdapter.
                tabLayout.setupWithViewPager(viewPager);

            }else if (responseType.equals("FAILED")) {
                // FAILED gets the failure style and ERROR the alert style, both titled with the
                // oops string; none of these popups can be cancelled, only closed through the
                // dismiss button.
                PopupDialog.with(getActivity())
                        .setType(DialogType.FAILED)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            } else if(responseType.equals("ERROR")) {
                PopupDialog.with(getActivity())
                        .setType(DialogType.ALERT)
                        .setTitle(getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            }else{
                // Any other response type becomes the popup title, with the message below it.
                PopupDialog.with(getActivity())
                        .setType(DialogType.ALERT)
                        .setTitle(responseType)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /* spinner logic*/
    public final void populateOperatorSpinner() {
        try {
            // Runs only with an attached activity and non-empty operator JSON; otherwise the
            // spinner gets no new adapter.
            if (getActivity() != null && session.getPlanOperators() != null && session.getPlanOperators().length() > 0) {
                operators = new ArrayList<PlanDetails>();
                spinnerItems = new ArrayList<LabelIndex>();
                // Row 0 is the default label, which normally matches no operator title, so
                // selecting it sends nothing.
                spinnerItems.add(0, new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction));


                JSONArray jsonArray = new JSONArray(session.getPlanOperators());
                // 1-based count over every JSON entry, shown or not, stored as each operator's
                // detail; the third entry gets "3" even if earlier ones have no row.
                int spinnerCount = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString throws on a missing key, which ends the whole fill before the
                    // adapter is set.
                    JSONObject operatorObject = jsonArray.getJSONObject(i);
                    PlanDetails operator = new PlanDetails();
                    operator.setDetail("" + spinnerCount);
                    operator.setTitle(operatorObject.getString("operator"));
                    operator.setCode(operatorObject.getString("code"));
                    operator.setExtra(operatorObject.getString("custinfo"));
                    operator.setNote(operatorObject.getString("plan"));
                    operators.add(operator);


                    // Only plan values longer than one character get a spinner row; every entry
                    // still goes into operators.
                    if (operatorObject.getString("plan").length() > 1) {
                        spinnerItems.add(new LabelIndex(operatorObject.getString("operator"), DrawableRes.ic_tower));
                    }
                    spinnerCount++;
                }
                // Published so the selection listener can map a row label back to its plan value.
                PlanLists.primaryList = operators;

                PlanSpinnerAdapter adapter = new PlanSpinnerAdapter(getActivity(), ViewIds.custome_txt, spinnerItems, 14,getResources().getColor(ColorRes.white),
                        Gravity.TOP);
                operatorSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Parses the same JSON but adds a row only for operators whose code equals operatorCode and
     * whose plan value is longer than one character. Each match is inserted at index 0, so with
     * several matches the last one is first, and details are not numbered here. The default row is
     * added only when nothing matched, so the spinner then offers no request.
     */
    public final void populateOperatorSpinnerForCode(String operatorCode) {
        try {
            if (getActivity() != null && session.getPlanOperators() != null && session.getPlanOperators().length() > 0) {
                operators = new ArrayList<PlanDetails>();
                spinnerItems = new ArrayList<LabelIndex>();

                JSONArray jsonArray = new JSONArray(session.getPlanOperators());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject operatorObject = jsonArray.getJSONObject(i);
                    PlanDetails operator = new PlanDetails();
                    operator.setTitle(operatorObject.getString("operator"));
                    operator.setCode(operatorObject.getString("code"));
                    operator.setExtra(operatorObject.getString("custinfo"));
                    operator.setNote(operatorObject.getString("plan"));
                    operators.add(operator);
                    if (operatorObject.getString("plan").length() > 1 && operatorObject.getString("code").equals(operatorCode)) {
                        spinnerItems.add(0,
                                new LabelIndex(operatorObject.getString("operator"), DrawableRes.ic_tower));
                    }
                }

                if (spinnerItems.size() == 0) {
                    spinnerItems.add(0, new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction));
                }
                PlanLists.primaryList = operators;

                PlanSpinnerAdapter adapter = new PlanSpinnerAdapter(getActivity(), ViewIds.custome_txt, spinnerItems, 14,getResources().getColor(ColorRes.white),
                        Gravity.TOP);
                operatorSpinner.setAdapter(adapter);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
