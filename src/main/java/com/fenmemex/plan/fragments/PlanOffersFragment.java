/*
 * Fetches recharge offers for a ten-digit number and an operator chosen from a spinner, and lists
 * them in a RecyclerView. onCreateView reads operator code, name and number from the arguments and
 * fills the spinner from the session's operator JSON, storing all parsed operators in
 * PlanLists.historyList. Both spinner selection and NumberTextWatcher send a request, each only
 * when the trimmed number has ten characters and a non-default operator is chosen. requestRoffers
 * shows a non-cancellable progress dialog and sends through OperatorPlanRequest; onResult hides it
 * and either lists PlanLists.rechargeList or shows a message.
 */
package com.fenmemex.plan.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ColorRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.plan.adapters.PlanDetailsAdapter;
import com.fenmemex.plan.adapters.PlanSpinnerAdapter;
import com.fenmemex.plan.model.LabelIndex;
import com.fenmemex.plan.model.PlanSummary;
import com.fenmemex.plan.planutils.PlanLists;
import com.fenmemex.plan.requestplan.OperatorPlanRequest;
import com.fenmemex.popupdialoglib.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives its own request replies: onCreate sets listener to this instance, so
 * OperatorPlanRequest calls onResult here.
 */
public class PlanOffersFragment extends Fragment implements ResponseListener {

    public View rootView;
    /**
     * Logged to Crashlytics before an exception is recorded, marking this screen in reports.
     */
    public static final String TAG = "b";
    public static String operatorCode = "OPCODE";
    public static String operatorName = "OPNAME";
    /**
     * Static like the operator fields, so the value read in onCreateView is shared by every
     * instance; a ten-character value locks the number field.
     */
    public static String phoneNumber = "";

    /**
     * Created in onCreate; showProgress and hideProgress use it directly, so they rely on onCreate
     * having run.
     */
    public ProgressDialog progressDialog;
    public ResponseListener listener;
    public EditText numberField;
    public AppSession session;
    public PlanDetailsAdapter planAdapter;


    /**
     * Every parsed operator, with or without a spinner row; also published as
     * PlanLists.historyList.
     */
    public List operators;
    /**
     * Spinner rows; a selected position indexes this list, not operators, because rows are
     * filtered.
     */
    public ArrayList spinnerItems;
    public Spinner operatorSpinner;
    /**
     * Roffer value of the chosen operator, or defaultOperator while no row matched an operator
     * title.
     */
    public String selectedOperator = "Select Operator";
    public String defaultOperator = "Select Operator";

    public static PlanOffersFragment newInstance() {
        return new PlanOffersFragment();
    }

    /**
     * The check keeps a second request from calling show on a dialog already visible.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Called on every reply; the check makes a reply with no visible dialog harmless.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * True only for a non-null value different from the default label; both request paths require
     * it.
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
     * Rebuilds the list from PlanLists.rechargeList on each successful reply, with a new adapter
     * each time. The click and long-click callbacks are empty, so taps on rows do nothing here.
     */
    public void showPlanList() {
        try {
            RecyclerView recyclerView = rootView.findViewById(ViewIds.activity_listview);
            planAdapter = new PlanDetailsAdapter(getActivity(), PlanLists.rechargeList, "");
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(planAdapter);
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onLongClick(View view, int position) {

                }

                @Override
                public void onClick(View view, int position) {
                }
            }));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == "+ e);
        }
    }

    // Required empty public constructor
    public PlanOffersFragment() {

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
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new AppSession(getActivity());
        listener = this;
        // The dialog cannot be cancelled, so it stays until onResult hides it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_planroffers, container, false);

        try {
            // These reads overwrite the static fields; if one throws, the catch below skips the
            // remaining setup and the bare view is returned.
            operatorCode = getArguments().getString(ApiConfig.opCodeKey);
            operatorName = getArguments().getString(ApiConfig.opNameKey);
            phoneNumber = getArguments().getString(ApiConfig.inputNumberType);

            operatorSpinner= rootView.findViewById(ViewIds.select_op);

            // Non-empty code and name limit the spinner to that operator; otherwise every operator
            // with an roffer value is offered.
            if(operatorCode.length() > 0 && operatorName.length() > 0){
                populateOperatorSpinnerForCode(operatorCode);
            }else {
                populateOperatorSpinner();
            }

            // A Spinner also reports its initial selection here, so a preset operator sends the
            // request at once when the number field already holds ten characters.
            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Reset first so an unmatched label leaves the default and no request goes
                        // out.
                        selectedOperator = defaultOperator;
                        String operatorName = ((LabelIndex) spinnerItems.get(position)).getLabel();
                        if(PlanLists.historyList != null && PlanLists.historyList.size() > 0) {
                            // The whole list is scanned, so a repeated title yields the last
                            // matching roffer value.
                            for(int i=0; i < PlanLists.historyList.size();i++){
                                if(((PlanSummary) PlanLists.historyList.get(i)).getTitle().equals(operatorName)) {
                                     selectedOperator = ((PlanSummary) PlanLists.historyList.get(i)).getNote();
                                }
                            }
                        }
                        // Both conditions are needed: exactly ten characters after trimming, and a
                        // chosen operator; a nine-digit entry sends nothing.
                        if (numberField.getText().toString().trim().length() == 10 && hasOperatorChanged()) {
                            // Token, number and roffer value replace their keys in the template;
                            // replaceAll reads the keys as regular expressions, and spaces in the
                            // filled-in path then become %20 before the host is prepended.
                            String plan_url = ApiConfig.utilityHost + session.getRofferUrl()
                                    .replaceAll(ApiConfig.mplanTokenKey, session.getApiToken())
                                    .replaceAll(ApiConfig.mplanNumberKey, numberField.getText().toString().trim())
                                    .replaceAll(ApiConfig.mplanOperatorKey, selectedOperator).replaceAll(" ", "%20");
                            requestRoffers(plan_url);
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


            numberField = rootView.findViewById(ViewIds.input_number);
            // A preset ten-character number is shown and locked against editing; any other length
            // leaves the field editable.
            if(phoneNumber.length() == 10){
                numberField.setClickable(false);
                numberField.setFocusable(false);
                // setText runs before the watcher is added below, so the preset number does not
                // send a request by itself; the spinner selection does.
                numberField.setText(phoneNumber);
                numberField.setSelection(numberField.length());
                numberField.setEnabled(false);
            }

            // From here every edit reaches NumberTextWatcher, which sends the request when the
            // trimmed text is ten characters long.
            numberField.addTextChangedListener(new NumberTextWatcher(numberField));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    @Override
    public void onResult(String responseType,String message) {
        try{
            // Hidden first so the dialog closes whatever the outcome.
            hideProgress();
            if (responseType.equals("SUCCESS")) {
                // Shows whatever PlanLists.rechargeList holds when the reply arrives; this class
                // never fills that list itself.
                showPlanList();
            }else if (responseType.equals("FAILED")) {
                // FAILED uses the failure dialog type and ERROR the alert type, both titled with
                // the oops string; any other type becomes the title itself.
                session.showMessage(getActivity(), DialogType.FAILED, getResources().getString(StringResourceIds.oops), message);
            } else if(responseType.equals("ERROR")) {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), message);
            }else{
                session.showMessage(getActivity(), DialogType.ALERT, responseType, message);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends only while a network is available; otherwise a connectivity alert is shown and no
     * progress dialog appears. The params map is always empty, so the URL carries all request
     * data.
     */
    public final void requestRoffers(String plan_url){
        try {
            if (AppSession.Companion.isNetworkAvailable(getActivity())) {
                // The message is set before showing so the dialog opens with it.
                progressDialog.setMessage(ApiConfig.pleaseWaitMessage);
                showProgress();
                HashMap<String, String> params = new HashMap<String, String>();
                OperatorPlanRequest.getInstance(getActivity()).sendRequest(listener, plan_url, params);

            } else {
                session.showMessage(getActivity(), DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


    /* spinner logic*/
    public final void populateOperatorSpinner() {
        try {
            // Runs only with an attached activity and non-empty operator data; otherwise the
            // spinner keeps its current adapter.
            if (getActivity() != null && session.getOperatorData() != null && session.getOperatorData().length() > 0) {
                operators = new ArrayList<PlanSummary>();
                spinnerItems = new ArrayList<LabelIndex>();
                // Row 0 is the default label, which normally matches no operator title, so
                // selecting it sends nothing.
                spinnerItems.add(0, new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction));


                JSONArray jsonArray = new JSONArray(session.getOperatorData());
                // 1-based count over all JSON entries, hidden ones included, stored as each
                // operator's detail; the fourth entry gets "4" even if earlier entries have no
                // row.
                int spinnerCount = 1;
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getString throws on a missing key, ending the fill before the spinner
                    // adapter is set.
                    JSONObject operatorObject = jsonArray.getJSONObject(i);
                    PlanSummary operator = new PlanSummary();
                    operator.setDetail("" + spinnerCount);
                    operator.setTitle(operatorObject.getString("operator"));
                    operator.setCode(operatorObject.getString("code"));
                    operator.setExtra(operatorObject.getString("simple"));
                    operator.setNote(operatorObject.getString("roffer"));
                    operators.add(operator);


                    // Only roffer values longer than one character produce a row.
                    if (operatorObject.getString("roffer").length() > 1) {
                        spinnerItems.add(new LabelIndex(operatorObject.getString("operator"), DrawableRes.ic_tower));
                    }
                    spinnerCount++;
                }
                // Lets the selection listener map a row label back to its roffer value.
                PlanLists.historyList = operators;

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
     * Like populateOperatorSpinner, but adds a row only for operators whose code equals
     * operatorCode and whose roffer value is longer than one character. Each match is inserted at
     * index 0, so the last match comes first, and details are not numbered. When nothing matches,
     * only the default row is shown and the spinner cannot start a request.
     */
    public final void populateOperatorSpinnerForCode(String operatorCode) {
        try {
            if (getActivity() != null && session.getOperatorData() != null && session.getOperatorData().length() > 0) {
                operators = new ArrayList<PlanSummary>();
                spinnerItems = new ArrayList<LabelIndex>();

                JSONArray jsonArray = new JSONArray(session.getOperatorData());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject operatorObject = jsonArray.getJSONObject(i);
                    PlanSummary operator = new PlanSummary();
                    operator.setTitle(operatorObject.getString("operator"));
                    operator.setCode(operatorObject.getString("code"));
                    operator.setExtra(operatorObject.getString("simple"));
                    operator.setNote(operatorObject.getString("roffer"));
                    operators.add(operator);


                    if (operatorObject.getString("roffer").length() > 1 && operatorObject.getString("code").equals(operatorCode)) {
                        spinnerItems.add(0,
                                new LabelIndex(operatorObject.getString("operator"), DrawableRes.ic_tower));
                    }
                }

                if (spinnerItems.size() == 0) {
                    spinnerItems.add(0, new LabelIndex(defaultOperator, DrawableRes.ic_finger_right_direction));
                }
                PlanLists.historyList = operators;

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
     * An inner class, so it reads numberField, selectedOperator and session of the enclosing
     * fragment; the switch on the watched view's id ignores views other than the number field.
     */
    public class NumberTextWatcher implements TextWatcher {
        public View watchedView;

        public NumberTextWatcher(View view) {
            watchedView = view;
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            switch (watchedView.getId()) {
                case com.fenmemex.R.id.input_number:
                    try {
                        // Acts whenever the trimmed text is exactly ten characters: typing the
                        // tenth digit sends a request, and deleting one and typing it again sends
                        // another.
                        if (!numberField.getText().toString().trim().isEmpty() && numberField.getText().toString().trim().length() == 10) {
                            // Without a chosen operator only the keyboard is hidden; picking an
                            // operator later sends the request through the spinner listener.
                            if (hasOperatorChanged()) {
                                String plan_url = ApiConfig.utilityHost + session.getRofferUrl().replaceAll(ApiConfig.mplanTokenKey, session.getApiToken())
                                        .replaceAll(ApiConfig.mplanNumberKey, numberField.getText().toString().trim())
                                        .replaceAll(ApiConfig.mplanOperatorKey, selectedOperator).replaceAll(" ", "%20");
                                requestRoffers(plan_url);
                            }
                            // A failure while hiding the keyboard is ignored so the soft input
                            // mode below is still set.
                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(numberField.getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG + "  input_pn");
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
            }
        }
    }
}
