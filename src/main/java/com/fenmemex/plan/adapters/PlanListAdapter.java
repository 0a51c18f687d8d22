/*
 * Shows subscription plans, each row with a name, a description, a last update and up to four
 * duration cards (one, three and six months, and one year), and returns the price of the tapped
 * card to a shared listener. bindItem, reached through onBindViewHolder, shows a card only when
 * its price string is not exactly "0". The holder wires all four cards to one onClick, which maps
 * the clicked card id to the matching price getter. The listener is read again from
 * ApiConfig.planSecondaryListener on every tap, and the hosting Activity is finished after the
 * result is passed. Exceptions in binding and clicking are logged to Crashlytics and Logcat
 * instead of being thrown.
 */
package com.fenmemex.plan.adapters;

import android.app.Activity;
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

import java.util.List;

public class PlanListAdapter extends RecyclerView.Adapter {
	public static final String TAG = "b";

	public AppSession appSession;
	public final Context context;
	public List items;
	public LayoutInflater inflater;
	public PlanListener listener;
	public String label;

	public PlanListAdapter(Context context, List items, String label) {
		this.context = context;
		this.items = items;
		this.label = label;
		this.appSession = new AppSession(context);
		// This is only the first read; onClick fetches ApiConfig.planSecondaryListener again
		// before each callback.
		listener = ApiConfig.planSecondaryListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The four cards follow the same rule. A price of exactly "0" hides the card with GONE, which
	 * collapses its space. Any other string, such as "0.00" or "149", shows the card with a fixed
	 * duration label and the price after ApiConfig.rupeeSymbolPrefix.
	 */
	public void bindItem(final PlanViewHolder holder, final int position) {
		try {
			if (items.size() > 0) {
				holder.planName.setText(((PlanItem) items.get(position)).getPlanName());
				// The price is compared as a string, so a null price throws here. The catch then
				// ends binding for this row, and the later cards and the description stay unset.
				if (!((PlanItem) items.get(position)).getOneMonthPrice().equals("0")) {
					holder.oneCard.setVisibility(View.VISIBLE);
					holder.oneMonthText.setText(("1 MONTHS"));
					holder.oneMonthPrice.setText((ApiConfig.rupeeSymbolPrefix + ((PlanItem) items.get(position)).getOneMonthPrice()));
				} else
					holder.oneCard.setVisibility(View.GONE);

				if (!((PlanItem) items.get(position)).getThreeMonthPrice().equals("0")) {
					holder.threeCard.setVisibility(View.VISIBLE);
					holder.threeMonthText.setText("3 MONTHS");
					holder.threeMonthPrice.setText((ApiConfig.rupeeSymbolPrefix + ((PlanItem) items.get(position)).getThreeMonthPrice()));
				} else holder.threeCard.setVisibility(View.GONE);

				if (!((PlanItem) items.get(position)).getSixMonthPrice().equals("0")) {
					holder.sixCard.setVisibility(View.VISIBLE);
					holder.sixMonthText.setText("6 MONTHS");
					holder.sixMonthPrice.setText((ApiConfig.rupeeSymbolPrefix + ((PlanItem) items.get(position)).getSixMonthPrice()));
				} else holder.sixCard.setVisibility(View.GONE);

				if (!((PlanItem) items.get(position)).getOneYearPrice().equals("0")) {
					holder.oneYearCard.setVisibility(View.VISIBLE);
					holder.oneYearText.setText("1 YEAR");
					holder.oneYearPrice.setText((ApiConfig.rupeeSymbolPrefix + ((PlanItem) items.get(position)).getOneYearPrice()));
				} else holder.oneYearCard.setVisibility(View.GONE);

				holder.description.setText(((PlanItem) items.get(position)).getDescription());
				holder.lastUpdate.setText(((PlanItem) items.get(position)).getLastUpdate());
			}
		} catch (Exception e) {
			// The record carries TAG ahead of the exception, both in Crashlytics and in Logcat.
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("Exception", " == " + e);
		}
	}

	@Override
	public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_dthplan, parent, false);
		return new PlanViewHolder(v);
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((PlanViewHolder) holder, position);
	}


	public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CardView oneCard, threeCard, sixCard, oneYearCard;
		public TextView oneMonthText, oneMonthPrice, threeMonthText, threeMonthPrice,
				sixMonthText, sixMonthPrice, oneYearText, oneYearPrice, planName, description, lastUpdate;

		public PlanViewHolder(View itemView) {
			super(itemView);
			oneCard = itemView.findViewById(ViewIds.one);
			oneMonthText = itemView.findViewById(ViewIds.one_month);
			oneMonthPrice = itemView.findViewById(ViewIds.one_month_rs);

			threeCard = itemView.findViewById(ViewIds.three);
			threeMonthText = itemView.findViewById(ViewIds.three_month);
			threeMonthPrice = itemView.findViewById(ViewIds.three_month_rs);

			sixCard = itemView.findViewById(ViewIds.six);
			sixMonthText = itemView.findViewById(ViewIds.six_month);
			sixMonthPrice = itemView.findViewById(ViewIds.six_month_rs);

			oneYearCard = itemView.findViewById(ViewIds.oneyear);
			oneYearText = itemView.findViewById(ViewIds.one_year);
			oneYearPrice = itemView.findViewById(ViewIds.one_year_rs);

			planName = itemView.findViewById(ViewIds.plan_name);
			description = itemView.findViewById(ViewIds.desc);
			lastUpdate = itemView.findViewById(ViewIds.last_update);

			// The four card ids are the only click targets. onClick dispatches on these same ids,
			// so a card added to the layout needs both a listener here and a branch there.
			itemView.findViewById(ViewIds.one).setOnClickListener(this);
			itemView.findViewById(ViewIds.three).setOnClickListener(this);
			itemView.findViewById(ViewIds.six).setOnClickListener(this);
			itemView.findViewById(ViewIds.oneyear).setOnClickListener(this);
		}

		/**
		 * getAdapterPosition gives the row's current index. If the row is being removed it returns
		 * NO_POSITION (-1), items.get throws, and the catch records the error instead of sending a
		 * price.
		 */
		@Override
		public void onClick(View view) {
			try {

				if (view.getId() == ViewIds.one) {
					if (items != null && items.size() > 0) {
						listener = ApiConfig.planSecondaryListener;
						// The price string is the only value passed, and the other two arguments
						// are always empty here. The Activity finishes whether or not a listener
						// was set, and casting a context that is not an Activity throws into the
						// catch.
						if (listener != null)
							listener.onResult(((PlanItem) items.get(getAdapterPosition())).getOneMonthPrice(), "", "");
						((Activity) context).finish();
					}
				} else if (view.getId() == ViewIds.three) {
					if (items != null && items.size() > 0) {
						listener = ApiConfig.planSecondaryListener;
						if (listener != null)
							listener.onResult(((PlanItem) items.get(getAdapterPosition())).getThreeMonthPrice(), "", "");
						((Activity) context).finish();
					}
				} else if (view.getId() == ViewIds.six) {
					if (items != null && items.size() > 0) {
						listener = ApiConfig.planSecondaryListener;
						if (listener != null)
							listener.onResult(((PlanItem) items.get(getAdapterPosition())).getSixMonthPrice(), "", "");
						((Activity) context).finish();
					}
				} else if (view.getId() == ViewIds.oneyear) {
					if (items != null && items.size() > 0) {
						listener = ApiConfig.planSecondaryListener;
						if (listener != null)
							listener.onResult(((PlanItem) items.get(getAdapterPosition())).getOneYearPrice(), "", "");
						((Activity) context).finish();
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
