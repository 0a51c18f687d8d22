/*
 * Lets the user choose an operator and a circle, then fetches plans for that pair and shows one
 * PlanDataFragment tab per plan category. The operator and circle lists are parsed from JSON held
 * by AppSession. The parsed models are published in PlanLists.historyList and PlanLists.packList
 * so the spinner listeners can map a chosen label back to the code the request needs. Choosing a
 * circle while a valid operator is stored fills the token, circle and operator into the plan URL
 * from AppSession and sends it through PlanCategoryRequest. onResult then groups the shared
 * PlanLists.rechargeList by category into tabs. Errors are caught locally, logged and reported to
 * Crashlytics.
 */
package com.fenmemex.plan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.model.PlanSummary;
import com.fenmemex.plan.model.RechargeAmounts;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.plan.requestplan.PlanCategoryRequest;
import com.fenmemex.popupdialoglib.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lets the user pick an operator and a circle, builds the plan URL from them and shows
 * one tab per plan category in the response. This fragment is its own ResponseListener, so
 * onResult receives the plan request result.
 */
public class PlanFragment extends Fragment implements ResponseListener {
    /**
     * Crashlytics breadcrumb logged before recorded exceptions from this screen.
     */
    public static final String TAG = "d";
    public PlanPagerAdapter pagerAdapter;
    public AppSession appSession;
    /**
     * Set to this fragment in onCreate and handed to the request by callPlanUrl, so results come
     * back to onResult.
     */
    public ResponseListener listener;
    public List circles, operators;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * The two selected values start as the placeholder labels, which checkOperatorValid and
     * checkCircleValid reject by literal text. Each spinner listener falls back to the matching
     * default before it looks up a match. defaultCircle may be replaced by a circle passed in the
     * arguments.
     */
    public String selectedCircle = "Select Circle", selectedOperator = "Select Operator", defaultCircle = "Select Circle", defaultOperator = "Select Operator";
    public Spinner circleSpinner,operatorSpinner;
    public ArrayList circleItems,operatorItems,planTypes;
    public View rootView;
    public ProgressDialog progressDialog;
    /**
     * These are static, so every instance shares them, and each view creation overwrites them from
     * the arguments. When both are non-empty, the operator spinner is limited to the operator with
     * this code.
     */
    public static String opCode="OPCODE",opName="OPNAME";

    public PlanFragment() {
        // Required empty public constructor
    }

    public static PlanFragment newInstance() {
        PlanFragment fragment = new PlanFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());
        listener = this;
        // Built once and made non-cancelable, so it stays up until onResult hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_plansimple, container, false);
        try {
            opCode=getArguments().getString(ApiConfig.opCodeKey);
            opName=getArguments().getString(ApiConfig.opNameKey);
            selectedCircle =getArguments().getString(ApiConfig.mplanCircleKey);
            // A circle counts as preset only if it is non-empty and not the text "null". A preset
            // becomes the default, so the placeholder row then resolves to that circle and allows
            // a request. Example: argument "5" sets defaultCircle to "5", and position 0 yields
            // "5" unless some circle title is also "5".
            if(!selectedCircle.isEmpty()&&!selectedCircle.equalsIgnoreCase("null")){
                defaultCircle =selectedCircle;
            }
            viewPager = rootView.findViewById(ViewIds.viewpagerrecharge);
            tabLayout = rootView.findViewById(ViewIds.tabs);
            operatorSpinner = rootView.findViewById(ViewIds.select_op);
            // With a known operator code the spinner shows only the matching operator. Otherwise
            // it lists every operator that has a usable "simple" value.
            if(opCode.length()>0&&opName.length()>0){
                loadOperatorsForCode(opCode);
            }else{
                loadOperators();
            }

            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Reset first, so an unmatched label such as the placeholder leaves the
                        // operator invalid instead of keeping an earlier pick.
                        selectedOperator =defaultOperator;
                        // Looked up by label, not position, because the spinner skips some
                        // operators, so its positions do not line up with historyList.
                        String name = ((LabelIndex) operatorItems.get(position)).getLabel();
                        if(PlanLists.historyList!=null&&PlanLists.historyList.size()>0){
                            for (int i = 0; i< PlanLists.historyList.size(); i++) {
                                if (((PlanSummary) PlanLists.historyList.get(i)).getTitle().equals(name)) {
                                    // Stores the operator's "simple" field from the JSON, not its
                                    // display name. With duplicate titles the last one wins,
                                    // because the loop does not stop at the first match.
                                    selectedOperator = ((PlanSummary) PlanLists.historyList.get(i)).getExtra();
                                }
                            }
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            circleSpinner = rootView.findViewById(ViewIds.select_circle);
            loadCircles();
            circleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    try {
                        // Reset to the default (placeholder or preset circle) so an unmatched
                        // label does not keep a stale circle.
                        selectedCircle =defaultCircle;
                        String name = ((LabelIndex) circleItems.get(position)).getLabel();
                        if(PlanLists.packList!=null&&PlanLists.packList.size()>0){
                            for (int i = 0; i< PlanLists.packList.size(); i++) {
                                if (((RechargeAmounts) PlanLists.packList.get(i)).getPlanName().equals(name)) {
                                    // loadCircles stores the circle's JSON "code" in the validity
                                    // field, so this yields the code for the chosen title.
                                    selectedCircle = ((RechargeAmounts) PlanLists.packList.get(i)).getValidity();
                                }
                            }
                        }

                        // Only a circle selection triggers the request here. Choosing an operator
                        // just stores it, so a request follows the next circle selection made
                        // after a valid operator is stored.
                        if (checkOperatorValid() && checkCircleValid()) {
                            // replaceAll treats each key as a regular expression and each inserted
                            // value as a replacement pattern. The last step turns spaces into %20,
                            // so a value "A B" becomes "A%20B".
                            String url = ApiConfig.utilityHost + appSession.getSimplePlanUrl().replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken()).replaceAll(ApiConfig.mplanCircleKey, selectedCircle).replaceAll(ApiConfig.mplanOperatorKey, selectedOperator).replaceAll(" ","%20");
                            callPlanUrl(url);
                        }

                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }



        return rootView;
    }

    /**
     * Builds the same URL as the circle listener and is called once the filtered operator list is
     * loaded. It does nothing unless both selections already pass their checks.
     */
    public final void requestPlanIfValid(){
        try{
            if(checkOperatorValid()&&checkCircleValid()){
                String mplantoken="";
                mplantoken=appSession.getSimplePlanUrl();
                String url = ApiConfig.utilityHost + mplantoken.replaceAll(ApiConfig.mplanTokenKey, appSession.getApiToken()).replaceAll(ApiConfig.mplanCircleKey, selectedCircle).replaceAll(ApiConfig.mplanOperatorKey, selectedOperator).replaceAll(" ","%20");
                callPlanUrl(url);

            }
        }catch (Exception e){
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Rejects only the literal placeholder or an empty string, so a preset circle held in
     * defaultCircle passes. A null selection throws inside the try, and the method returns false.
     */
    public final boolean checkCircleValid(){
        boolean ret=false;
        try{
            if(selectedCircle.equals("Select Circle")||selectedCircle.equals("")){
                ret=false;
            }else{
                ret=true;
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
        }
        return ret;
    }
    /**
     * Compares only against the literal placeholder text, so any other value, an empty string
     * included, counts as valid.
     */
    private boolean checkOperatorValid(){
        boolean ret=false;
        try{
            if(selectedOperator.equals("Select Operator")){
                ret=false;
            }else{
                ret=true;
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
        }
        return ret;
    }
    /**
     * Parses the circle JSON array from AppSession into RechargeAmounts (amount = 1-based serial,
     * planName = title, validity = code). It fills the spinner with a placeholder row followed by
     * one row per circle. Example: two circles give rows [placeholder, first title, second title]
     * with amounts "1" and "2". Nothing changes if there is no activity or no stored data.
     */
    public final void loadCircles() {

        try{
            if(getActivity()!=null){
                if (appSession.getCircleData() != null && appSession.getCircleData().length() > 0) {
                    circles = new ArrayList();
                    circleItems = new ArrayList<LabelIndex>();
                    LabelIndex placeholderItem = new LabelIndex(defaultCircle, DrawableRes.ic_finger_right_direction);
                    // The placeholder uses defaultCircle, so a preset circle shows as the first
                    // row.
                    circleItems.add(0, placeholderItem);

                    JSONArray array =new JSONArray(appSession.getCircleData());
                    int sl=1;
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        RechargeAmounts model=new RechargeAmounts();
                        model.setAmount(""+sl);
                        model.setPlanName(jsonObject.getString("title"));
                        model.setValidity(jsonObject.getString("code"));
                        circles.add(model);

                        LabelIndex listItem = new LabelIndex(jsonObject.getString("title"), DrawableRes.ic_india_republic);
                        // sl starts at 1, so circle i lands at position i+1, right after the
                        // placeholder.
                        circleItems.add(sl, listItem);
                        sl++;
                    }
                    // Published so the circle listener can map a chosen title back to its code.
                    PlanLists.packList = circles;


                    PlanSpinnerAdapter adapter = new PlanSpinnerAdapter(getActivity(), ViewIds.custome_txt, circleItems, 14, getResources().getColor(ColorRes.white), 48);
                    circleSpinner.setAdapter(adapter);
                }
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
    /**
     * Parses the operator JSON array into PlanSummary models (code = 1-based serial, title =
     * operator, detail = code, extra = simple, note = roffer). Every entry goes into historyList.
     * Only entries whose "simple" value is longer than one character get a spinner row after the
     * placeholder.
     */
    private void loadOperators() {

        try{
            if(getActivity()!=null){
                if (appSession.getOperatorData() != null && appSession.getOperatorData().length() > 0) {
                    operators = new ArrayList();
                    operatorItems = new ArrayList<LabelIndex>();
                    LabelIndex placeholderItem = new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction);
                    operatorItems.add(0, placeholderItem);

                    JSONArray array =new JSONArray(appSession.getOperatorData());
                    int sl=1;
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        PlanSummary model=new PlanSummary();
                        model.setCode(""+sl);
                        model.setTitle(jsonObject.getString("operator"));
                        model.setDetail(jsonObject.getString("code"));
                        model.setExtra(jsonObject.getString("simple"));
                        model.setNote(jsonObject.getString("roffer"));
                        operators.add(model);
                        // Operators that fail this test stay in historyList but cannot be chosen.
                        // Example: simple values "AT", "" and "VI" yield rows [placeholder, first,
                        // third].
                        if(jsonObject.getString("simple").length()>1) {
                            LabelIndex listItem = new LabelIndex(jsonObject.getString("operator"), DrawableRes.ic_tower);
                            operatorItems.add(listItem);
                        }
                        sl++;
                    }

                    // Shared so the operator listener can find the "simple" value by title.
                    PlanLists.historyList = operators;


                    PlanSpinnerAdapter adapter = new PlanSpinnerAdapter(getActivity(), ViewIds.custome_txt, operatorItems, 14, getResources().getColor(ColorRes.white), 48);
                    operatorSpinner.setAdapter(adapter);
                }
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }
    /**
     * Variant for a preset operator code. All operators still go into historyList, but the spinner
     * gets only entries whose code equals the given code and whose "simple" value is longer than
     * one character. The placeholder is added only when nothing matches. Afterwards it tries a
     * request in case both selections are already valid.
     */
    private void loadOperatorsForCode(String code) {

        try{
            if(getActivity()!=null){
                if (appSession.getOperatorData() != null && appSession.getOperatorData().length() > 0) {
                    operators = new ArrayList();
                    operatorItems = new ArrayList<LabelIndex>();

                    JSONArray array =new JSONArray(appSession.getOperatorData());
                    for(int i=0;i<array.length();i++){
                        JSONObject jsonObject=array.getJSONObject(i);
                        PlanSummary model=new PlanSummary();
                        model.setTitle(jsonObject.getString("operator"));
                        model.setDetail(jsonObject.getString("code"));
                        model.setExtra(jsonObject.getString("simple"));
                        model.setNote(jsonObject.getString("roffer"));
                        operators.add(model);
                        if(jsonObject.getString("simple").length()>1&&jsonObject.getString("code").equals(code)) {
                            LabelIndex listItem = new LabelIndex(jsonObject.getString("operator"), DrawableRes.ic_tower);
                            // Inserted at the front, so with several matches the last one in the
                            // JSON becomes the first row and the initial selection.
                            operatorItems.add(0, listItem);
                        }
                    }
                    if(operatorItems.size()==0){
                        LabelIndex placeholderItem = new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction);
                        operatorItems.add(0, placeholderItem);
                    }


                    PlanLists.historyList = operators;


                    PlanSpinnerAdapter adapter = new PlanSpinnerAdapter(getActivity(), ViewIds.custome_txt, operatorItems, 14, getResources().getColor(ColorRes.white), 48);
                    operatorSpinner.setAdapter(adapter);
                    requestPlanIfValid();
                }
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }


    /**
     * Builds one PlanDataFragment per category in planTypes, passing its index and category name
     * as arguments. onResult must set planTypes first. On an exception, the fragments made so far
     * are returned.
     */
    private List createFragments() {

        final List<Fragment> fragments = new ArrayList<>();

        try{
            for (int i = 0; i < planTypes.size(); i++) {

                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                bundle.putString("type", (String) planTypes.get(i));
                Fragment fragment = Fragment.instantiate(getActivity(), PlanDataFragment.class.getName(), bundle);
                fragments.add(fragment);
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception" , " == "+e);
        }

        return fragments;
    }


    /**
     * Sends the plan request only when the network is available, showing the wait dialog first.
     * The result arrives through listener in onResult, which hides the dialog. Without a network,
     * an alert is shown and no dialog appears. The params map is sent empty.
     */
    private void callPlanUrl(String url) {
        try{
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                progressDialog.setMessage(ApiConfig.pleaseWaitMessage);
                showProgress();

                HashMap<String, String> params = new HashMap<String, String>();
                PlanCategoryRequest.getInstance(getActivity()).sendRequest(listener, url, params);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception" , " == "+e);
        }

    }

    private void hideProgress() {

        // Guarded so a result that arrives with no dialog on screen does not try to dismiss it.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void showProgress() {

        // Guarded so repeated requests do not show the same dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Hides the wait dialog, then on SUCCESS rebuilds the tabs from PlanLists.rechargeList. FAILED
     * and ERROR show the message under the same generic title with different dialog types. Any
     * other status is used as the dialog title itself.
     */
    @Override
    public void onResult(String status, final String message) {

        try{
            hideProgress();
            if (status.equals("SUCCESS")) {
                planTypes = new ArrayList<>();
                if(PlanLists.rechargeList!=null&&!PlanLists.rechargeList.isEmpty()) {
                    for (int i = 0; i < PlanLists.rechargeList.size(); i++) {
                        // Collects distinct categories in first-seen order. Example: [Data, Topup,
                        // Data, SMS] yields tabs Data, Topup, SMS.
                        if (!planTypes.contains(((PlanRecord) PlanLists.rechargeList.get(i)).getCategory()))
                            planTypes.add(((PlanRecord) PlanLists.rechargeList.get(i)).getCategory());

                    }
                }

                final List<Fragment> fragments = createFragments();
                // Each successful result replaces the old tabs with a new adapter. An empty
                // category list produces no tabs.
                pagerAdapter = new PlanPagerAdapter(getActivity(), getActivity().getSupportFragmentManager(), fragments,planTypes);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);

            } else if (status.equals("FAILED")) {
                appSession.showMessage(getActivity(), DialogType.FAILED, getResources().getString(StringResourceIds.oops), message);
            } else if (status.equals("ERROR")) {
                appSession.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
            } else {
                appSession.showMessage(getActivity(), DialogType.ALERT, status, message);
            }
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception" , " == "+e);
        }


    }


}
