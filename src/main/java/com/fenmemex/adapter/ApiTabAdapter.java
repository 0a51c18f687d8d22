/*
 * Binds a list of TabBean items to grid cells, each showing an icon, a name and an optional
 * description taken from the bean's enable text. getView inflates the cell layout only when no
 * recycled view is passed in, keeping the child views in a GridViewHolder stored as the view's tag
 * so later calls skip the lookups. The item count comes from tabs. Any exception while filling a
 * cell is sent to Crashlytics instead of being thrown, so the cell is returned with whatever it
 * held before.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.model.TabBean;

import java.util.ArrayList;
import java.util.List;

public class ApiTabAdapter extends ArrayAdapter {
    public static final String TAG = "a";

    public final Context context;

    public List tabs;

    public List originalTabs;

    public ProgressDialog progressDialog;

    public String tabType = "";

    public LayoutInflater inflater;

    public ApiTabAdapter(Context context, List tabs, String tabType) {

        this.context = context;
        this.tabs = tabs;

        // A separate list holding the entries present at construction, so later edits to tabs do
        // not change it.
        this.originalTabs = new ArrayList<>();
        this.originalTabs.addAll(this.tabs);

        this.tabType = tabType;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Holds the four child views of one inflated cell so findViewById runs once per cell rather
     * than on every bind.
     */
    public static class GridViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView name, description;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        GridViewHolder holder;

        // A null convertView means there is no recycled cell; attachToRoot is false so the grid
        // adds the view itself while the parent's layout params still apply.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutRes.gridview_layout_apis, viewGroup, false);
            holder = new GridViewHolder();
            holder.layout = convertView.findViewById(ViewIds.bg_color);
            holder.icon = convertView.findViewById(ViewIds.android_gridview_image);
            holder.name = convertView.findViewById(ViewIds.android_gridview_text);
            holder.description = convertView.findViewById(ViewIds.android_gridview_des);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        try {
            // An index outside tabs makes get throw, which the catch below logs.
            if (!tabs.isEmpty()) {

                // getIcon supplies a drawable resource id that is resolved against the adapter's
                // context.
                holder.icon.setImageDrawable(ContextCompat.getDrawable(context, ((TabBean) tabs.get(position)).getIcon()));
                holder.name.setText(((TabBean) tabs.get(position)).getName());

                // Both branches set visibility, because a recycled cell keeps the visibility from
                // its last item; an empty enable text hides the description with GONE so it takes
                // no space.
                if (!((TabBean) tabs.get(position)).getEnable().isEmpty()) {
                    holder.description.setText(((TabBean) tabs.get(position)).getEnable());
                    holder.description.setVisibility(View.VISIBLE);
                } else {
                    holder.description.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return convertView;
    }
}
