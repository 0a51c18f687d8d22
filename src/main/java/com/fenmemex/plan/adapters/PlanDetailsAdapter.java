/*
 * Shows a list of PlanRecord entries, each row giving a price, an optional validity, a description
 * and last-update text, and returns the tapped row's price to a shared listener.
 * onCreateViewHolder inflates the rows, and onBindViewHolder fills them through bindItem. The
 * holder's click handler reads ApiConfig.planListener when the tap happens, passes the price
 * string on, then closes the hosting Activity. Binding and clicking both catch exceptions and log
 * them to Crashlytics and Logcat, so a bad row stays partly blank instead of crashing the list.
 */
package com.fenmemex.plan.adapters;

import android.app.Activity;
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

import java.util.List;

public class PlanDetailsAdapter extends RecyclerView.Adapter {
	public static final String TAG = "d";

	public AppSession appSession;
	public LayoutInflater inflater;
	public List items;
	public PlanListener listener, selectedListener;
	public final Context context;
	public String label;

	public PlanDetailsAdapter(Context context, List items, String label) {
		this.context = context;
		this.items = items;
		this.label = label;
		this.appSession = new AppSession(context);
		// This value is read once here, but onClick reads ApiConfig.planListener again, so a
		// listener set after construction is still used.
		listener = ApiConfig.planListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Binds one row. Validity shows only when it is non-empty, and INVISIBLE rather than GONE
	 * keeps the space those two views take.
	 */
	public void bindItem(final DetailsViewHolder holder, final int position) {
		try {
			if (items.size() > 0 && items != null) {
				holder.priceText.setText((((PlanRecord) items.get(position)).getRs()));
				if (((PlanRecord) items.get(position)).getValidity().length() > 0) {
					holder.validityLabel.setVisibility(View.VISIBLE);
					holder.validityText.setVisibility(View.VISIBLE);
					holder.validityText.setText(((PlanRecord) items.get(position)).getValidity());
				} else {
					holder.validityLabel.setVisibility(View.INVISIBLE);
					holder.validityText.setVisibility(View.INVISIBLE);
				}
				holder.detailsText.setText(((PlanRecord) items.get(position)).getDescription());
				holder.dateText.setText(((PlanRecord) items.get(position)).getLastUpdate());
			}

		} catch (Exception e) {
			// Any failure, such as a record whose validity is null, is logged with TAG to
			// Crashlytics and Logcat, and that row stays partly filled.
			FirebaseCrashlytics.getInstance().log(TAG);
			FirebaseCrashlytics.getInstance().recordException(e);
			Log.e("Exception", " == " + e);
		}
	}

	@Override
	public DetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_plan, parent, false);
		return new DetailsViewHolder(v);
	}


	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItem((DetailsViewHolder) holder, position);
	}


	public class DetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView priceText, validityText, validityLabel, detailsText, dateText;
		public LinearLayout container;

		public DetailsViewHolder(View itemView) {
			super(itemView);
			priceText = itemView.findViewById(ViewIds.price);
			validityLabel = itemView.findViewById(ViewIds.validity_text);
			validityText = itemView.findViewById(ViewIds.validity);
			detailsText = itemView.findViewById(ViewIds.details);
			dateText = itemView.findViewById(ViewIds.date);

			container = itemView.findViewById(ViewIds.liner);
			// The whole-row container carries the click, and onClick below checks for this same
			// id.
			itemView.findViewById(ViewIds.liner).setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			try {

				if (view.getId() == ViewIds.liner) {
					if (items != null && items.size() > 0) {
						listener = ApiConfig.planListener;
						selectedListener = ApiConfig.planListener;
						// Only the price string goes out, with two empty extra arguments. The
						// Activity is finished even when no listener is set, and a context that is
						// not an Activity throws ClassCastException, which the catch below
						// records.
						if (listener != null)
							listener.onResult((((PlanRecord) items.get(getAdapterPosition())).getRs()), "", "");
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
