/*
 * Fills a list row with the title and subtitle of an OTM message item.
 */
package com.payu.ui.model.adapters.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.ui.IdRes;
import com.payu.ui.model.models.AdapterViewSections;

public final class OtmMessageViewHolder extends RecyclerView.ViewHolder {

    private TextView tvOtmTitle, tvOtmSubtitle;

    public OtmMessageViewHolder(View view) {
        super(view);
        tvOtmTitle  = view.findViewById(IdRes.tv_otm_title);
        tvOtmSubtitle = view.findViewById(IdRes.tv_otm_subtitle);
    }

    public final void bind(AdapterViewSections.OTMMessageView otmMessageView) {
        // Each view is checked because findViewById returns null when the layout lacks that id; a
        // missing view is simply skipped.
        if (tvOtmTitle != null) {
            tvOtmTitle.setText(otmMessageView.getTitle());
        }

        if (tvOtmSubtitle != null) {
            tvOtmSubtitle.setText(otmMessageView.getSubTitle());
        }
    }
}
