/*
 * Connects an EMI view model's error-message LiveData to an error container and its text view.
 * observe registers a lifecycle-aware observer, and each emitted message goes through showError.
 * showError shows the container and sets the text for a non-empty message, and hides the container
 * for a null or empty one. The view fields must be assigned before messages arrive, because a null
 * view is skipped.
 */
package com.payu.ui.view.fragments.handlers;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.payu.ui.viewmodel.EmiPaymentViewModel;
import com.payu.ui.viewmodel.EmiViewModel;

public final class ErrorMessageBinder {
    public EmiViewModel viewModel;
    public ConstraintLayout errorContainer;
    public TextView errorText;

    public ErrorMessageBinder(EmiPaymentViewModel emiPaymentViewModel) {
        this.viewModel = emiPaymentViewModel;
    }

    /**
     * Static so the observer lambda can pass the binder in. Visibility 0 is View.VISIBLE and 8 is
     * View.GONE; hiding the container leaves the old text in place.
     */
    public static final void showError(ErrorMessageBinder binder, String message) {
        if (message != null && message.length() != 0) {
            View container = binder.errorContainer;
            if (container != null) {
                container.setVisibility(0);
            }
            TextView errorText = binder.errorText;
            if (errorText != null) {
                errorText.setText(message);
            }
        } else {
            View container = binder.errorContainer;
            if (container != null) {
                container.setVisibility(8);
            }
        }
    }

    public final void observe(LifecycleOwner lifecycleOwner) {
        LiveData errorMsg;
        EmiViewModel viewModel = this.viewModel;
        // If the view model or its errorMessage LiveData is null, nothing is observed and no error
        // is ever shown.
        if (viewModel != null) {
            errorMsg = viewModel.errorMessage;
            if (errorMsg != null) {
                errorMsg.observe(lifecycleOwner, (Observer<String>) message -> showError(this, message));
            }
        }
    }

}
