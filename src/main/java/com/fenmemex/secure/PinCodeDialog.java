/*
 * Shows a PIN keypad in a plain Dialog and hands the entered code to a PinCodeCallback. show()
 * builds the dialog and stores it, the code view, the delete button and the callback in static
 * fields that every listener reads, so show() must run before any listener fires, and a later
 * show() replaces what earlier listeners see. Digit presses grow the code and delete presses
 * shrink or clear it, each change updating the delete button. When a callback is set, the fourth
 * character sends the code on and closes the dialog.
 */
package com.fenmemex.secure;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;

import java.util.Objects;

public abstract class PinCodeDialog {

    public static Dialog dialog;
    public static View deleteButton;
    public static PinPFCodeView codeView;
    public static PinCodeCallback callback;
    public static final View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view instanceof TextView) {
                final String digit = ((TextView) view).getText()
                        .toString();
                // A label that is not exactly one character returns here, before the completion
                // check.
                if (digit.length() != 1) {
                    return;
                }
                final int length = codeView.appendDigit(digit);
                updateDeleteButton(length);
            }
            // More than three characters means the fourth digit completes entry; this check also
            // runs for a click from a view that is not a TextView.
            if (codeView.getCode().length() > 3) {
                if (callback != null) {
                    // Captured before the callback runs, so the dialog that collected this code is
                    // the one dismissed even if the callback calls show() and replaces the static
                    // field.
                    final Dialog completedDialog = dialog;
                    callback.onPinEntered(codeView.getCode(),"","");
                    completedDialog.dismiss();
                }

            }

        }
    };

    public static final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int length = codeView.deleteLastDigit();
            updateDeleteButton(length);
        }
    };

    /**
     * Returning true consumes the long press, so the ordinary delete click does not also run after
     * clearing.
     */
    public static final View.OnLongClickListener deleteLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View view) {
            codeView.clearCode();
            updateDeleteButton(0);
            return true;
        }
    };
    public static void updateDeleteButton(final int length) {
        setDeleteButtonVisibility(length);
    }

    /**
     * Any positive length makes the delete button visible and enabled; zero or less hides it with
     * GONE, which frees its layout space. A null button, as before show() has run, raises an
     * exception that is only logged.
     */
    public static void setDeleteButtonVisibility(final int length) {
        try {
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            if (length > 0) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setEnabled(true);
          }

     } catch (Exception e) {
         Log.e("Exception", " == " + e);
     }
    }

    public static void show(Context context,PinCodeCallback pinCodeCallback) {
        try {
            callback = pinCodeCallback;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show; requireNonNull
            // turns a missing window into an exception caught below.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.pin_dialog);
            codeView = dialog.findViewById(ViewIds.code_view);
            dialog.findViewById(ViewIds.button_0).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_1).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_2).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_3).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_4).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_5).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_6).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_7).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_8).setOnClickListener(digitClickListener);
            dialog.findViewById(ViewIds.button_9).setOnClickListener(digitClickListener);
            deleteButton = dialog.findViewById(ViewIds.button_delete);
            // Hidden at first because the new code is empty; the listeners show it after the first
            // digit.
            deleteButton.setVisibility(View.GONE);
            deleteButton.setOnClickListener(deleteClickListener);
            deleteButton.setOnLongClickListener(deleteLongClickListener);
            dialog.show();
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log("PinCodeAPI");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }
}
