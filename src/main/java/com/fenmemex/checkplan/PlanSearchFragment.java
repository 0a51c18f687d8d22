/*
 * Shows the DTH plans of one type and narrows them as the user types. The plans come from the list
 * PlanFetcher publishes in PlanLists.planList. The fragment's "type" argument selects the items
 * whose plan type equals it exactly, and a DthPlanAdapter shows them. Every edit of the search
 * field calls the adapter's filter. When no plans are loaded it shows a toast instead.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlanSearchFragment extends Fragment {

    private final static String TAG = "d";
    View rootView;
    String title = "Recharge";
    AppSession session;

    EditText searchInput;

    public PlanSearchFragment() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so the search field does not raise
        // it by itself. The mode is set again in onCreateView.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        session = new AppSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_plan, container, false);
        searchInput = rootView.findViewById(ViewIds.input_searchplan);
        try {

            // Arguments must be set before this fragment is shown. Without them this throws, the
            // error is logged, and the view comes back with no list.
            int position = this.getArguments().getInt("position");
            String ope = this.getArguments().getString("type");

            if (PlanLists.planList != null && PlanLists.planList.size() > 0) {

                // The adapter gets a fresh list, so its filter clears only this copy and never the
                // shared PlanLists.planList.
                List<PlanItem> plans = new ArrayList<>();
                RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_view);
                // keep only the plans of the requested type
                for (int i = 0; i < PlanLists.planList.size(); i++) {
                    // Exact, case-sensitive match, such as "Plan" or "Add-On Pack" as tagged by
                    // PlanFetcher. Any other spelling yields an empty list.
                    if (((PlanItem) PlanLists.planList.get(i)).getPlanType().equals(ope)) {
                        plans.add((PlanItem) PlanLists.planList.get(i));
                    }
                }

                final DthPlanAdapter adapter = new DthPlanAdapter(getActivity(), plans, ope);
                // Row changes never resize the RecyclerView itself, so filtering only lays out the
                // rows again.
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);

                searchInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        adapter.filter(searchInput.getText().toString().toLowerCase(Locale.getDefault()));

                    }
                });
            } else {
                // Reached when no fetch has published plans yet or the last one produced none.
                Toast.makeText(getActivity(), getResources().getString(StringResourceIds.something_try), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}
