/*
 * Enables or disables the sheet's verify button as the user types, and copies the current text
 * into either registeredNumber or upiId on the sheet.
 */
package com.payu.ui.view.customViews;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;

import com.payu.ui.model.utils.ViewUtils;

/*
 * Watcher for the input field
 */
public final class InputValidationWatcher implements TextWatcher {

    public final PhoneUpiBottomSheet this_;

    public InputValidationWatcher(PhoneUpiBottomSheet this_) {
        this.this_ = this_;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Number input shorter than 10 characters disables the button; e.g. 9 digits keeps it off,
        // and the 10th falls through to the final else and turns it on.
        if (this_.inputField.getInputType() == InputType.TYPE_CLASS_NUMBER && String.valueOf(editable).length() < 10) {
            ViewUtils.INSTANCE.disableView(this_.verifyButton);
        } else if (this_.inputField.getInputType() == (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)) {
            if ( this_.upiPattern.matcher(this_.inputField.getText().toString()).matches()) {
                ViewUtils.INSTANCE.enableView(this_.verifyButton);
            } else ViewUtils.INSTANCE.disableView(this_.verifyButton);

        } else {
            ViewUtils.INSTANCE.enableView(this_.verifyButton);
        }
        // isConsentRequired chooses which field receives the text; the other keeps its old value.
        if (this_.isConsentRequired)
            this_.registeredNumber = this_.inputField.getText().toString();
        else
            this_.upiId = this_.inputField.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
