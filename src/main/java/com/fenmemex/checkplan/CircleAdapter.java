/*
 * Backs a grid of plan entries, each shown as the same location icon with the plan's name, and
 * filters them by a case-insensitive substring of that name. The constructor keeps a private copy
 * of the starting list in allPlans, while visiblePlans stays the caller's own list. filterPlans
 * therefore rewrites the caller's list in place, and getCount and getView read from it. Row views
 * are recycled through a ViewHolder stored as each view's tag.
 */
package com.fenmemex.checkplan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.plan.model.RechargeAmounts;

public class CircleAdapter extends com.nhaarman.listviewanimations.ArrayAdapter {
    public static final String TAG = "a";
    /**
     * This is the list passed in by the caller, not a copy, so anyone else holding it sees the
     * filtered contents.
     */
    public List<RechargeAmounts> visiblePlans;
    public final Context context;
    public LayoutInflater inflater;
    /**
     * Snapshot of the initial entries, used as the source for every filter so that entries removed
     * from visiblePlans can come back.
     */
    public List<RechargeAmounts> allPlans;

    public CircleAdapter(Context context, List<RechargeAmounts> packListitems, String type) {
        this.context = context;
        this.visiblePlans = packListitems;
        this.allPlans = new ArrayList<RechargeAmounts>();
        this.allPlans.addAll(visiblePlans);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rebuilds visiblePlans from allPlans. An empty query restores every entry; otherwise only
     * names containing the lowercased query stay, e.g. "del" keeps "Delhi" but drops "Mumbai".
     * Exceptions are logged and reported, not thrown.
     */
    public void filterPlans(String charText) {
        try {
            charText = charText.toLowerCase(Locale.getDefault());
            visiblePlans.clear();
            if (charText.length() == 0) {
                visiblePlans.addAll(allPlans);
            } else {
                for (RechargeAmounts wp : allPlans) {
                    if (wp.getPlanName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        visiblePlans.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
        catch (Exception ex){
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return this.visiblePlans.size();
    }

    public static class ViewHolder {
        public ImageView icon;
        public TextView label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are cached in a holder tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.gridview_layout_op, parent, false);
            holder = new ViewHolder();
            holder.icon =convertView.findViewById(ViewIds.android_gridview_image);
            holder.label = convertView.findViewById(ViewIds.android_gridview_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // On an empty list no content is bound. A position past the end throws inside the try
            // and is reported, leaving the row's old content.
            if (this.visiblePlans.size() > 0) {
                Drawable myDrawable = ContextCompat.getDrawable(context, DrawableRes.per_location);
                // icon
                holder.icon.setImageDrawable(myDrawable);
                //label
                holder.label.setText(this.visiblePlans.get(position).getPlanName());
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        return convertView;
    }

}
