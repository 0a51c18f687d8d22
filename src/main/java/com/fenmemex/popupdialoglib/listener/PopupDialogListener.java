package com.fenmemex.popupdialoglib.listener;

import android.app.Dialog;

/**
 * Receives the button presses of a PopupDialog. Each callback closes the dialog; subclasses
 * override the ones they need and call super.
 * <p>
 * One name per role: {@code onPositiveClicked} (the positive button of a STANDARD or IOS
 * dialog), {@code onNegativeClicked} (its negative button) and {@code onDismissClicked} (the one
 * button of a SUCCESS, FAILED or ALERT dialog, which closes it).
 */
public abstract class PopupDialogListener {

    public void onPositiveClicked(Dialog dialog) {
        dialog.dismiss();
    }

    public void onNegativeClicked(Dialog dialog) {
        dialog.dismiss();
    }

    public void onDismissClicked(Dialog dialog) {
        dialog.dismiss();
    }
}
