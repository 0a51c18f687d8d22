/*
 * Shows the plans of one type from the shared PlanLists.planList. It reads the "type" argument,
 * keeps the PlanItem entries whose plan type equals it, and lists them in a vertical RecyclerView
 * through PlanListAdapter. It mirrors PlanDataFragment but works on a different shared list and
 * item class. That list must be filled before the view is created. A null or empty list shows a
 * toast and leaves the page blank. Exceptions are logged and reported to Crashlytics, and the
 * inflated view is returned either way.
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
import com.fenmemex.plan.adapters.PlanListAdapter;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planutils.PlanLists;

import java.util.ArrayList;
import java.util.List;

public class RechargePlanFragment extends Fragment {

    /**
     * Crashlytics breadcrumb written before each recorded exception from this screen.
     */
    public static final String TAG = "e";
    public AppSession appSession;
    public View rootView;

    public String defaultType = "Recharge";

    public RechargePlanFragment() {
        // Required empty public constructor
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
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Hidden again here because onCreate runs once per instance, while the view can be
        // rebuilt.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_plan, container, false);
        try {
            int position = getArguments().getInt("position");
            String type = getArguments().getString("type");
            if(PlanLists.planList!=null&&PlanLists.planList.size()>0) {
                List planArrayList = new ArrayList<PlanItem>();
                RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_view);
                for (int i = 0; i < PlanLists.planList.size(); i++) {
                    // The match is exact and case-sensitive, so type "Topup" skips an entry typed
                    // "topup". getPlanType must be non-null for every entry in the shared list.
                    if (((PlanItem) PlanLists.planList.get(i)).getPlanType().equals(type)) {
                        planArrayList.add((PlanItem) PlanLists.planList.get(i));
                    }
                }

                PlanListAdapter mAdapter = new PlanListAdapter(getActivity(), planArrayList, type);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(mAdapter);
            }else{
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
