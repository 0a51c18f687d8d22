/*
 * On each text change, clears and hides the second-field error on an MPinSetupBottomSheet, then
 * has the sheet re-validate all of its inputs. The before and after callbacks do nothing.
 */
package com.payu.ui.view.fragments.olw;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class SecondFieldErrorWatcher implements TextWatcher {
    public final MPinSetupBottomSheet host;

    public SecondFieldErrorWatcher(MPinSetupBottomSheet hostSheet) {
        this.host = hostSheet;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextView textView = host.secondFieldError;
        if (textView != null) {
            textView.setText("");
        }

        TextView errorView = host.secondFieldError;
        if (errorView != null) {
            errorView.setVisibility(8);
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
