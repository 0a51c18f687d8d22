/*
 * On each text change, clears and hides the first-field error on an MPinSetupBottomSheet. It then
 * has the sheet re-run validateInputs, so a fresh error can appear. The before and after callbacks
 * do nothing.
 */
package com.payu.ui.view.fragments.olw;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class FirstFieldErrorWatcher implements TextWatcher {
    public final MPinSetupBottomSheet host;

    public FirstFieldErrorWatcher(MPinSetupBottomSheet hostSheet) {
        this.host = hostSheet;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextView errorView = host.firstFieldError;
        if (errorView != null) {
            // The text is emptied and the view hidden (8 is View.GONE), so an old error does not
            // stay on screen while the field is being edited.
            errorView.setText((CharSequence) "");
        }

        TextView errorVisibilityView = host.firstFieldError;
        if (errorVisibilityView != null) {
            errorVisibilityView.setVisibility(8);
        }

        MPinSetupBottomSheet.validateInputs(host);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

}
