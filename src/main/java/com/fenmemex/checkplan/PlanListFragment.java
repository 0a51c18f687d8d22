/*
 * Shows one category page of recharge plans in a list with a live search box. onCreateView reads
 * the category name from the "type" argument and copies every plan from the shared
 * PlanLists.rechargeList whose category equals it. It hands that subset to a PlanAdapter on the
 * RecyclerView. Each edit in the search field lowercases the text with the default locale and
 * passes it to the adapter's filter. If the shared list is null or empty, a toast is shown
 * instead. Any exception while building the view is logged and sent to Crashlytics, and the
 * inflated layout is still returned.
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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlanListFragment extends Fragment {

    public static final String TAG = "h";
    public View rootView;
    public AppSession appSession;
    public EditText searchEditText;
    public String planType = "Recharge";

    public PlanListFragment() {
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the page opens; onCreateView sets it again because a
        // fragment's view can be recreated without a new onCreate.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_plan, container, false);
        searchEditText = rootView.findViewById(R.id.input_searchplan);

        try {
            getArguments().getInt("position");
            // With no arguments bundle, getArguments() is null and throws here, so the catch below
            // leaves the list without an adapter.
            String title = getArguments().getString("type");
            List<PlanRecord> allPlanList = new ArrayList<>();

            if (null!= PlanLists.rechargeList && PlanLists.rechargeList.size()>0) {
                RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);

                // Keep only the plans of the category shown on this page.
                for (int i = 0; i < PlanLists.rechargeList.size(); i++) {
                    // Exact, case-sensitive match: with plans in categories "Data", "Talktime",
                    // "Data" and title "Data", the page gets the first and third. A null title
                    // matches nothing, while a plan with a null category throws and ends the
                    // setup.
                    if (((PlanRecord) PlanLists.rechargeList.get(i)).getCategory().equals(title)) {
                        allPlanList.add((PlanRecord) PlanLists.rechargeList.get(i));
                    }
                }
                // The adapter receives only this category's plans, so searching narrows within
                // this page and never shows other categories.
                final PlanAdapter adapter = new PlanAdapter(getActivity(), allPlanList, title);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(adapter);
                searchEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit, including deletions down to an empty string; the
                        // query is lowercased here, so the adapter receives lowercase text.
                        String text = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
                        adapter.filter(text);

                    }
                });
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.something_try), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The layout is returned even after a failure, so the fragment shows an empty page rather
        // than crashing.
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
