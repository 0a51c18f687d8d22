/*
 * Shows service providers in a grid, one cell per ClickOperatorBean, each with a Picasso-loaded
 * icon and the provider name. getView reuses cells through a holder stored as the view's tag.
 * filter rebuilds the shown list in place from a copy of the full list taken at construction, then
 * tells the grid to redraw. Errors are sent to Crashlytics and do not stop a cell from being
 * returned.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.model.ClickOperatorBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OperatorGridAdapter extends ArrayAdapter {

    private static final String TAG = OperatorGridAdapter.class.getSimpleName();
    private final Context context;
    private LayoutInflater inflater;
    /**
     * providers is the caller's list and filter edits it in place, so the caller sees the narrowed
     * list too; allProviders is the copy that filter rebuilds from.
     */
    private List providers, allProviders;
    private String title;

    static class OperatorViewHolder {

        private TextView nameText;
        private ImageView logoImage;

    }

    public OperatorGridAdapter(Context context, List providers, String title) {
        this.context = context;
        this.providers = providers;
        this.title = title;
        this.allProviders = new ArrayList<>();
        this.allProviders.addAll(providers);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return providers.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        OperatorViewHolder holder;

        // A new cell is inflated and given a holder as its tag, and recycled cells read that
        // holder back instead of searching for their views again.
        if (convertView == null) {

            vi = inflater.inflate(LayoutRes.gridview_layout_op, parent, false);
            holder = new OperatorViewHolder();

            holder.logoImage = vi.findViewById(ViewIds.android_gridview_image);
            holder.nameText = vi.findViewById(ViewIds.android_gridview_text);

            vi.setTag(holder);
        } else {
            holder = (OperatorViewHolder) vi.getTag();
        }
        try {
            if (providers.size() > 0) {
                // The icon value is loaded by Picasso, with the logo resource shown if loading
                // fails.
                Picasso.get().load(((ClickOperatorBean) providers.get(position)).getProvidericon()).error(DrawableRes.logo).into(holder.logoImage);
                holder.nameText.setText(((ClickOperatorBean) providers.get(position)).getProvidername());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return vi;
    }

    // Narrows the shown providers to names containing the query; an empty query restores all of them.
    public void filter(String charText) {
        try {
            // The query is lower-cased in the default locale, so "NET" becomes "net" and matches a
            // provider named "Star Net".
            charText = charText.toLowerCase(Locale.getDefault());
            // The shown list is emptied first, so it has to be refilled from allProviders; the
            // full copy is never changed here.
            providers.clear();
            if (charText.isEmpty()) {
                providers.addAll(allProviders);
            } else {
                for (ClickOperatorBean bean : (List<ClickOperatorBean>) allProviders) {
                    if (bean.getProvidername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        providers.add(bean);
                    } else if (bean.getProvidername().toUpperCase(Locale.getDefault()).contains(charText)) {
                        providers.add(bean);
                    }
                }
            }
            // The grid redraws only after the list has been rebuilt, including when no provider
            // matched and the grid is empty.
            notifyDataSetChanged();
        } catch (Exception e) {
            // A null query throws on lower-casing and ends up here. The shown list is left as it
            // was, because clear has not run yet.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
