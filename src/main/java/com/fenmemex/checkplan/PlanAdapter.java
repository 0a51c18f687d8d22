/*
 * Displays PlanRecord entries in a RecyclerView, each row showing a price, an optional validity, a
 * description and a date. Search and tap handling follow the same pattern as DthPlanAdapter but
 * over a single price. The displayed list is the caller's own list, and an unfiltered copy taken
 * at construction backs filter. A tap on a row's container passes that row's price string to
 * ApiConfig.planListener, looked up again at each click.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.plan.model.PlanRecord;
import com.fenmemex.plan.planlistener.PlanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlanAdapter extends RecyclerView.Adapter {
    private final static String TAG = "f";

    private final Context context;
    /**
     * Same list object the caller passed in; filter clears and refills it.
     */
    private List<PlanRecord> plans;
    private List<PlanRecord> allPlans;
    private String planType;
    PlanListener listener;

    private LayoutInflater inflater;
    AppSession session;


    public PlanAdapter(Context context, List<PlanRecord> plans,String planType) {
        this.context = context;
        this.plans = plans;
        this.planType = planType;
        session = new AppSession(context);
        listener = ApiConfig.planListener;
        allPlans = new ArrayList<>();
        // Snapshot that filter rebuilds from. It has to be taken before the first filter call
        // clears plans.
        allPlans.addAll(plans);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Case-insensitive substring search over price, validity and description, in that order. A
     * plan is added once, on its first matching field, and original order is kept. For example,
     * "28" hits a plan with validity "28 Days" and also one priced "128". Empty input restores
     * every record.
     */
    public void filter(final String constraint) {
        try {
            String charText = constraint.toLowerCase(Locale.getDefault());
            plans.clear();
            if (charText.isEmpty()) {
                plans.addAll(allPlans);
            } else {
                for (PlanRecord plan : allPlans) {
                    if (plan.getRs().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }
                    if (plan.getValidity().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }
                    if (plan.getDescription().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                }
            }
            // Full refresh, since the number of rows can change arbitrarily.
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * Validity and its caption are set in both branches because holders are recycled. INVISIBLE
     * keeps their space, so rows keep the same height whether or not a validity is present.
     */
    public void bindItem(final PlanViewHolder holder, final int i) {
        try {
            if (plans.size() > 0) {
                if (plans != null) {
                    // Price is shown as raw text, without the rupee prefix DthPlanAdapter adds.
                    holder.price.setText(plans.get(i).getRs());

                    if (plans.get(i).getValidity().length() > 0) {
                        holder.validityText.setVisibility(TextView.VISIBLE);
                        holder.validity.setVisibility(TextView.VISIBLE);
                        holder.validity.setText(plans.get(i).getValidity());

                    } else {
                        holder.validityText.setVisibility(TextView.INVISIBLE);
                        holder.validity.setVisibility(TextView.INVISIBLE);
                    }

                    holder.details.setText(plans.get(i).getDescription());

                    holder.date.setText(plans.get(i).getLastUpdate());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutRes.list_plan, viewGroup, false);
        return new PlanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows filter.
        return plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates PlanViewHolder.
        bindItem((PlanViewHolder) viewHolder, i);
    }

    public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView price;
        private TextView validity, validityText;
        private TextView details, date;
        private LinearLayout liner;

        public PlanViewHolder(View view) {
            super(view);

            price = view.findViewById(ViewIds.price);
            validityText = view.findViewById(ViewIds.validity_text);
            validity = view.findViewById(ViewIds.validity);
            details = view.findViewById(ViewIds.details);
            date = view.findViewById(ViewIds.date);
            liner = view.findViewById(ViewIds.liner);


            // Only the liner container reacts to taps.
            view.findViewById(ViewIds.liner).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.liner) {
                    if (plans != null && plans.size() > 0) {
                        listener = ApiConfig.planListener;
                        if (listener != null) {
                            listener.onResult(plans.get(getAdapterPosition()).getRs(), "", "");
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }
    }
}
