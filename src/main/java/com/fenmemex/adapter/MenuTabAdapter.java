/*
 * Backs a grid of menu tiles built from a list of MenuTabBean. Each tile shows the entry's name
 * and, depending on its enable text, either a Lottie animation or a still image for the entry's
 * icon resource. Recycled tile views reuse child lookups cached in a holder stored as the view's
 * tag.
 */
package com.fenmemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.model.MenuTabBean;

import java.util.List;

public class MenuTabAdapter extends com.nhaarman.listviewanimations.ArrayAdapter {
    public static final String TAG = "h";
    public final Context context;
    public List<MenuTabBean> menuItems;
    public LayoutInflater inflater;
    public String title;

    public MenuTabAdapter(Context context, List<MenuTabBean> menuItems, String title) {

        this.context = context;
        this.menuItems = menuItems;
        this.title = title;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuTabViewHolder viewHolder;

        // A new tile is inflated only when no recycled view is passed in. Its holder is stored as
        // the tag, so later calls skip findViewById.
        if (convertView == null) {
            // Set gridview_layout_list for each GridView item

            convertView = inflater.inflate(LayoutRes.gridview_layout_list, parent, false);

            viewHolder = new MenuTabViewHolder();
            viewHolder.iconView = convertView.findViewById(ViewIds.android_gridview_image);
            viewHolder.animationView = convertView.findViewById(ViewIds.android_gridview_lottie);
            viewHolder.labelView = convertView.findViewById(ViewIds.android_gridview_text);

            convertView.setTag(viewHolder);
        } else {
            //Get the holder from a convertView
            viewHolder = (MenuTabViewHolder) convertView.getTag();
        }

        try {
            if (menuItems.size() > 0) {

                // Only the exact text "true" selects the animation, and any other value, such as
                // "True", shows the still image. The same icon id is used as a raw animation
                // resource in one branch and as an image resource in the other.
                if (menuItems.get(position).getEnable().equals("true")) {
                    // Both branches set the visibility of both views, since a recycled tile may
                    // have been shown in the other mode.
                    viewHolder.iconView.setVisibility(View.GONE);
                    viewHolder.animationView.setVisibility(View.VISIBLE);
                    viewHolder.animationView.setAnimation(menuItems.get(position).getIcon());
                    viewHolder.labelView.setText(menuItems.get(position).getName());
                } else {
                    viewHolder.animationView.setVisibility(View.GONE);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    // Set the results into ImageView
                    viewHolder.iconView.setImageResource(menuItems.get(position).getIcon());
                    // Set the results into TextView
                    viewHolder.labelView.setText(menuItems.get(position).getName());
                }

            }
        } catch (Exception e) {
            // The exception is recorded, and the tile is returned with whatever its views already
            // held.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Caches the three child views of one tile.
     */
    public static class MenuTabViewHolder {
        public ImageView iconView;
        public LottieAnimationView animationView;
        public TextView labelView;
    }

}
