/*
 * Watches the MPin entry on an EnterMPinBottomSheet. Each text change clears and hides the sheet's
 * error text. It then enables the proceed button only when the new text passes the MPin check in
 * Utils, and disables it otherwise.
 */
package com.payu.ui.view.fragments.olw;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;

public final class MPinTextWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }


    public final EnterMPinBottomSheet owner;

    public MPinTextWatcher(EnterMPinBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        TextView textView = owner.errorText;
        if (textView != null) {
            textView.setText("");
        }

        TextView errorView = owner.errorText;
        if (errorView != null) {
            errorView.setVisibility(8);
        }

        // String.valueOf turns a null sequence into the text "null", which is then checked like
        // any other input.
        String strValueOf = String.valueOf(charSequence);
        if (Utils.INSTANCE.isValidMPin$one_payu_ui_sdk_android_release(strValueOf)) {
            ViewUtils.INSTANCE.enableView(owner.proceedButton);
            return;
        }

        // Disabling on every failed check re-locks the button as soon as an edit makes the MPin
        // invalid again.
        ViewUtils.INSTANCE.disableView(owner.proceedButton);
    }
}
