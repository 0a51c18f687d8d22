/*
 * Shows the logged-in phone number in a list row and sends taps on either the number or the
 * settings icon to the listener's showLoginSettings.
 */
package com.payu.ui.model.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.ui.IdRes;
import com.payu.ui.model.listeners.OnNetBankingAdapterListener;
import com.payu.ui.model.models.AdapterViewSections;

public final class LoginSectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tvLoggedInPhoneNumber;
    private ImageView ivLoginSettings;
    private OnNetBankingAdapterListener onNetBankingAdapterListener;

    public LoginSectionViewHolder(View view) {
        super(view);
        tvLoggedInPhoneNumber = view.findViewById(IdRes.tvGlobalVaultPhoneNumber);
        ivLoginSettings = view.findViewById(IdRes.ivGvSettings);
    }

    /**
     * Click handlers are attached only here, so before bind runs, taps on the row do nothing;
     * rebinding replaces the stored listener.
     */
    public final void bind(AdapterViewSections.LoginSection loginSection, OnNetBankingAdapterListener onNetBankingAdapterListener) {
        this.onNetBankingAdapterListener = onNetBankingAdapterListener;
        tvLoggedInPhoneNumber.setText(loginSection.getPhoneNumber());
        tvLoggedInPhoneNumber.setOnClickListener(this);
        ivLoginSettings.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which fails both checks; both views trigger the same
        // action, and a null listener turns the tap into a no-op.
        Integer id = v != null ? v.getId() : null;
        if ((id != null && id.equals(IdRes.tvGlobalVaultPhoneNumber))
                ||
                (id != null && id.equals(IdRes.ivGvSettings))) {
            if (onNetBankingAdapterListener != null) {
                onNetBankingAdapterListener.showLoginSettings();
            }
        }

    }
}
