/*
 * On each text change, clears and hides the third-field error on an MPinSetupBottomSheet, then has
 * the sheet re-validate all of its inputs. The before and after callbacks do nothing.
 */
package com.payu.ui.view.fragments.olw;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class ThirdFieldErrorWatcher implements TextWatcher {
    public final MPinSetupBottomSheet host;

    public ThirdFieldErrorWatcher(MPinSetupBottomSheet hostSheet) {
        this.host = hostSheet;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextView tvReMpinError = host.thirdFieldError;

        if (tvReMpinError != null) {
            tvReMpinError.setText("");
        }

        TextView errorDisplay = host.thirdFieldError;
        if (errorDisplay != null) {
            errorDisplay.setVisibility(8);
        }

        // Validation runs after the clearing, so an error it sets for the new text is not wiped by
        // this watcher.
        MPinSetupBottomSheet.validateInputs(host);
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

}
