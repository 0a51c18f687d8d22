/*
 * Displays DTH plans in a RecyclerView. Each row shows a name, a description, update text and up
 * to four price cards, for one, three and six months and one year. The adapter uses the caller's
 * list as the displayed list and keeps an unfiltered copy taken at construction. filter rebuilds
 * the displayed list from that copy and redraws it. bindItem fills a recycled holder from the
 * displayed list. A tap on a price card sends that card's price string to
 * ApiConfig.planSecondaryListener, which is read again at click time.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.plan.model.PlanItem;
import com.fenmemex.plan.planlistener.PlanListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DthPlanAdapter extends RecyclerView.Adapter {
    private final static String TAG = "c";

    private final Context context;
    /**
     * Rows currently shown. This is the very list passed to the constructor, so filter clears and
     * refills the caller's list as well.
     */
    private List<PlanItem> plans;
    /**
     * Unfiltered snapshot taken once in the constructor. filter always rebuilds from it, so later
     * changes made to the caller's list outside filter are not seen here.
     */
    private List<PlanItem> allPlans;
    private String planType;
    PlanListener listener;

    private LayoutInflater inflater;
    AppSession session;


    public DthPlanAdapter(Context context, List<PlanItem> plans, String planType) {
        this.context = context;
        this.plans = plans;
        this.planType = planType;
        session = new AppSession(context);
        // Initial value only; onClick reads the static listener again before each use.
        listener = ApiConfig.planSecondaryListener;
        allPlans = new ArrayList<>();
        // The copy must exist before the first filter call. filter clears plans first, so without
        // this snapshot a search would wipe the data it searches.
        allPlans.addAll(plans);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Matches a case-insensitive substring against seven fields in turn. On the first hit the plan
     * is added and continue moves to the next one, so each plan is added at most once and original
     * order is kept. For example, "299" matches a plan whose one-month price is "299" or "1299",
     * and "sports" matches the description "HD Sports Pack".
     */
    public void filter(final String constraint) {
        try {
            String charText = constraint.toLowerCase(Locale.getDefault());
            plans.clear();
            // An empty query restores every plan from the snapshot.
            if (charText.isEmpty()) {
                plans.addAll(allPlans);
            } else {

                for (PlanItem plan : allPlans) {
                    if (plan.getPlanType().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }
                    if (plan.getDescription().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                    if (plan.getPlanName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                    // Prices are matched as text. A query of "0" therefore also hits plans that
                    // hold the "0" placeholder for a period they lack.
                    if (plan.getOneMonthPrice().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                    if (plan.getOneYearPrice().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                    if (plan.getThreeMonthPrice().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                    if (plan.getSixMonthPrice().toLowerCase(Locale.getDefault()).contains(charText)) {
                        plans.add(plan);
                        continue;
                    }

                }
            }
            // Full refresh, since any number of rows can appear or vanish.
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }
    /**
     * Called for each row RecyclerView binds. Every view gets its visibility set in both branches
     * because holders are reused. Without that, a card hidden for one plan would stay hidden when
     * the holder is rebound to a plan that has that period.
     */
    public void bindItem(final DthPlanViewHolder holder, final int i) {
        try {

            if (plans.size() > 0) {

                // Both the empty string and the literal text "null" count as no name. In either
                // case the name view is removed from layout (GONE) rather than left blank.
                if (!plans.get(i).getPlanName().equals("") &&
                        !plans.get(i).getPlanName().equals("null")) {
                    holder.planName.setText(plans.get(i).getPlanName());
                    holder.planName.setVisibility(View.VISIBLE);
                }else{
                    holder.planName.setVisibility(View.GONE);
                }

                // a price of "0" means the plan has no such period, so its card is hidden
                if (!plans.get(i).getOneMonthPrice().equals("0")) {
                    holder.oneCard.setVisibility(CardView.VISIBLE);
                    holder.oneMonthLabel.setText("1 MONTHS");
                    // The price is the raw string with ApiConfig.rupeeSymbolPrefix put in front;
                    // the label text is fixed per card.
                    holder.oneMonthPrice.setText(ApiConfig.rupeeSymbolPrefix + plans.get(i).getOneMonthPrice());
                } else {
                    holder.oneCard.setVisibility(CardView.GONE);
                }

                if (!plans.get(i).getThreeMonthPrice().equals("0")) {
                    holder.threeCard.setVisibility(CardView.VISIBLE);
                    holder.threeMonthLabel.setText("3 MONTHS");
                    holder.threeMonthPrice.setText(ApiConfig.rupeeSymbolPrefix + plans.get(i).getThreeMonthPrice());
                } else {
                    holder.threeCard.setVisibility(CardView.GONE);
                }

                if (!plans.get(i).getSixMonthPrice().equals("0")) {
                    holder.sixCard.setVisibility(CardView.VISIBLE);
                    holder.sixMonthLabel.setText("6 MONTHS");
                    holder.sixMonthPrice.setText(ApiConfig.rupeeSymbolPrefix + plans.get(i).getSixMonthPrice());
                } else {
                    holder.sixCard.setVisibility(CardView.GONE);
                }


                if (!plans.get(i).getOneYearPrice().equals("0")) {
                    holder.oneYearCard.setVisibility(CardView.VISIBLE);
                    holder.oneYearLabel.setText("1 YEAR");
                    holder.oneYearPrice.setText(ApiConfig.rupeeSymbolPrefix + plans.get(i).getOneYearPrice());
                } else {
                    holder.oneYearCard.setVisibility(CardView.GONE);
                }

                // Description and update text are always set and never hidden, even when empty.
                holder.desc.setText(plans.get(i).getDescription());

                holder.lastUpdate.setText(plans.get(i).getLastUpdate());

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
     * lets the layout params of list_dthplan apply.
     */
    @Override
    public DthPlanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(LayoutRes.list_dthplan, viewGroup, false);
        return new DthPlanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows each filter call.
        return plans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates DthPlanViewHolder.
        bindItem((DthPlanViewHolder) viewHolder, i);
    }

    /**
     * Looks up all views once per holder. The holder itself is the click listener for the four
     * period cards.
     */
    public class DthPlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView oneMonthLabel, oneMonthPrice;
        private TextView threeMonthLabel, threeMonthPrice;
        private TextView sixMonthLabel, sixMonthPrice;
        private TextView oneYearLabel, oneYearPrice;
        private TextView desc, lastUpdate, planName;

        private CardView oneCard, threeCard,sixCard,oneYearCard;

        public DthPlanViewHolder(View view) {
            super(view);

            oneCard = view.findViewById(ViewIds.one);
            oneMonthLabel = view.findViewById(ViewIds.one_month);
            oneMonthPrice = view.findViewById(ViewIds.one_month_rs);

            threeCard = view.findViewById(ViewIds.three);
            threeMonthLabel = view.findViewById(ViewIds.three_month);
            threeMonthPrice = view.findViewById(ViewIds.three_month_rs);

            sixCard = view.findViewById(ViewIds.six);
            sixMonthLabel = view.findViewById(ViewIds.six_month);
            sixMonthPrice = view.findViewById(ViewIds.six_month_rs);

            oneYearCard = view.findViewById(ViewIds.oneyear);
            oneYearLabel = view.findViewById(ViewIds.one_year);
            oneYearPrice = view.findViewById(ViewIds.one_year_rs);

            planName = view.findViewById(ViewIds.plan_name);
            desc = view.findViewById(ViewIds.desc);
            lastUpdate = view.findViewById(ViewIds.last_update);



            // Only the four cards take taps; the name, description and update text don't.
            view.findViewById(ViewIds.one).setOnClickListener(this);
            view.findViewById(ViewIds.three).setOnClickListener(this);
            view.findViewById(ViewIds.six).setOnClickListener(this);
            view.findViewById(ViewIds.oneyear).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.one) {
                    if (plans != null && plans.size() > 0) {
                        // Read again at click time, so a listener placed in ApiConfig after this
                        // adapter was built still gets the result. A null listener makes the tap
                        // do nothing.
                        listener = ApiConfig.planSecondaryListener;
                        if (listener != null) {
                            listener.onResult(plans.get(getAdapterPosition()).getOneMonthPrice(), "", "");
                        }
                    }
                }else if (v.getId() == ViewIds.three) {

                    if (plans != null && plans.size() > 0) {
                        listener = ApiConfig.planSecondaryListener;
                       if (listener != null) {
                            listener.onResult(plans.get(getAdapterPosition()).getThreeMonthPrice(), "", "");
                        }
                    }

                }else if (v.getId() == ViewIds.six) {

                    if (plans != null && plans.size() > 0) {
                        listener = ApiConfig.planSecondaryListener;
                        if (listener != null) {
                            listener.onResult(plans.get(getAdapterPosition()).getSixMonthPrice(), "", "");
                        }
                    }

                }else if (v.getId() == ViewIds.oneyear) {

                    if (plans != null && plans.size() > 0) {
                        listener = ApiConfig.planSecondaryListener;
                        if (listener != null) {
                            listener.onResult(plans.get(getAdapterPosition()).getOneYearPrice(), "", "");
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
