/*
 * Supplies the cells of a grid menu from a list of MenuTabBean items, one cell per item. getView
 * inflates a cell layout for each new view, keeps its icon, animation and label views in a holder
 * stored as the view's tag, and refills them for the requested position. An item whose enable
 * value is "true" shows a Lottie animation built from its icon value, and any other item shows a
 * static image resource. Errors while filling a cell are sent to Crashlytics, and the cell is
 * still returned.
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
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.model.MenuTabBean;

import java.util.List;

public class MenuGridAdapter extends ArrayAdapter {

    private static final String TAG = MenuGridAdapter.class.getSimpleName();
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's current list
     * contents.
     */
    private List menuTabs;
    private String label;

    static class MenuItemViewHolder {

        private LottieAnimationView animationView;
        private TextView nameText;
        private ImageView iconImage;

    }

    public MenuGridAdapter(Context context, List menuTabs, String label) {
        this.context = context;
        this.menuTabs = menuTabs;
        this.label = label;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return menuTabs.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MenuItemViewHolder holder;
        // A new cell is inflated and its children looked up once; recycled cells recover the
        // holder from the tag, which works only because every cell made here is given one.
        if (convertView == null) {

            vi = inflater.inflate(LayoutRes.gridview_layout_menu, parent, false);
            holder = new MenuItemViewHolder();

            holder.iconImage = vi.findViewById(ViewIds.android_gridview_image);
            holder.animationView = vi.findViewById(ViewIds.android_gridview_lottie);
            holder.nameText = vi.findViewById(ViewIds.android_gridview_text);

            vi.setTag(holder);
        } else {
            holder = (MenuItemViewHolder) vi.getTag();
        }
        try {
            if (menuTabs.size() > 0) {
                // The comparison is exact and case-sensitive, so "TRUE" goes to the image branch;
                // a null enable value throws and is logged by the catch below.
                if (((MenuTabBean)menuTabs.get(position)).getEnable().equals("true")){
                    // Each branch sets both visibilities because a recycled cell may still be
                    // showing the other kind of icon.
                    holder.iconImage.setVisibility(View.GONE);
                    holder.animationView.setVisibility(View.VISIBLE);
                    holder.animationView.setAnimation(((MenuTabBean) menuTabs.get(position)).getIcon());
                    holder.nameText.setText(((MenuTabBean) menuTabs.get(position)).getName());
                }
                else {
                    holder.animationView.setVisibility(View.GONE);
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageResource(((MenuTabBean) menuTabs.get(position)).getIcon());
                    holder.nameText.setText(((MenuTabBean) menuTabs.get(position)).getName());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return vi;
    }

}
