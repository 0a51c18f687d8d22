/*
 * Shows one tab's worth of plans. It reads the "type" argument, keeps only the PlanRecord entries
 * of the shared PlanLists.rechargeList whose category equals that type, and binds them to a
 * vertical RecyclerView through PlanDetailsAdapter. The page only reads the shared list, so the
 * list must already be filled when the view is built. If the list is null or empty, a toast
 * appears instead and the list stays blank. Any exception while building the list is logged and
 * sent to Crashlytics, and the inflated view is returned either way.
 */
package com.fenmemex.plan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.fenmemex.plan.adapters.PlanDetailsAdapter;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;

public class PlanDataFragment extends Fragment {

    /**
     * Short tag written as a Crashlytics log line before each recorded exception, so a report
     * shows which screen failed.
     */
    public static final String TAG = "f";
    public AppSession appSession;
    public View rootView;

    public String defaultType = "Recharge";

    public PlanDataFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this page is up. onCreateView repeats this because
        // it runs each time the view is rebuilt, while onCreate runs once per instance.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        appSession = new AppSession(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_plan, container, false);
        try {
            int position = getArguments().getInt("position");
            // PlanFragment.createFragments puts this category label in the bundle, one per tab.
            String type = getArguments().getString("type");
            if(PlanLists.rechargeList!=null&&PlanLists.rechargeList.size()>0) {
                List planArrayList = new ArrayList<PlanRecord>();
                RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_view);
                Log.e("Exception", " == " +PlanLists.rechargeList.size());
                for (int i = 0; i < PlanLists.rechargeList.size(); i++) {
                    // The match is exact and case-sensitive. PlanFragment builds its tab labels
                    // from these same category values, so a tab built from an unchanged list gets
                    // at least one row. Example: categories [Data, Topup, Data] with type Data
                    // keep entries 0 and 2.
                    if (((PlanRecord) PlanLists.rechargeList.get(i)).getCategory().equals(type)) {
                        planArrayList.add((PlanRecord) PlanLists.rechargeList.get(i));
                    }
                }

                PlanDetailsAdapter mAdapter = new PlanDetailsAdapter(getActivity(), planArrayList, type);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
            }else{
                // Reached when the shared list is null or empty; the RecyclerView keeps no
                // adapter.
                Toast.makeText(getActivity(),getResources().getString(StringResourceIds.something_try),Toast.LENGTH_LONG).show();
            }

        }catch (Exception e){
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;
    }



}
