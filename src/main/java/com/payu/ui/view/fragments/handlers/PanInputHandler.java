/*
 * Keeps a PAN entry field in step with an EMI payment view model. onFailure, the FailureCallback
 * entry point, stores the PAN string it receives, recomputes its validity and re-posts the proceed
 * state. onFocusChange posts the panFocused, panError and panStrokeColor LiveData.
 * observeViewModel feeds those LiveData back into the static update methods, which enable or dim
 * the field, show or hide the error text and recolour the outline. Every update method skips a
 * view that is still null.
 */
package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.BaseConfig;
import com.payu.ui.ColorRes;
import com.payu.ui.DrawableIds;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.StringIds;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.view.CardFormatWatcher;
import com.payu.ui.view.fragments.FailureCallback;
import com.payu.ui.viewmodel.EmiPaymentViewModel;
import com.payu.ui.viewmodel.EmiViewModel;

public final class PanInputHandler
implements FailureCallback, View.OnFocusChangeListener {
    /**
     * Typed as EmiViewModel, but onFailure and onFocusChange act only when it is an
     * EmiPaymentViewModel.
     */
    public final EmiViewModel viewModel;
    /**
     * Used for the focus check, the enabled flag and the alpha.
     */
    public EditText panEditText;
    /**
     * Receives the outline colour and the disabled background.
     */
    public EditText panField;
    public CardFormatWatcher panWatcher;
    public TextView panErrorView;
    public TextView panHint;

    public PanInputHandler(EmiPaymentViewModel emiPaymentViewModel) {
        this.viewModel = emiPaymentViewModel;
    }

    /**
     * While panEditText has focus, colorRes is ignored and the outline uses the configured primary
     * colour string, with one_payu_colorPrimary as the fallback. Without focus, colorRes is
     * unboxed, so it must not be null here.
     */
    public static final void updateStrokeColor(PanInputHandler handler, Context context, Integer colorRes) {
        View panEditText = handler.panEditText;
        if (panEditText != null && panEditText.hasFocus()) {
            // A focused field is outlined with the configured primary colour
            ViewUtils utils = ViewUtils.INSTANCE;
            EditText panField = handler.panField;
            BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
            BaseConfig config;
            String primaryColor;
            if (apiLayer != null && (config = apiLayer.getConfig()) != null) {
                primaryColor = config.getPrimaryColor();
            } else {
                primaryColor = null;
            }
            utils.updateStrokeColor(context, panField, primaryColor, ColorRes.one_payu_colorPrimary);
            return;
        }
        ViewUtils.INSTANCE.updateStrokeColor(context, handler.panField, colorRes.intValue());
    }

    /**
     * disabled is unboxed and must not be null. True disables the field, swaps panField's
     * background and sets the field and hint to half opacity. False re-enables the field and
     * restores full opacity, but leaves panField's background unchanged.
     */
    public static final void updateEnabledState(PanInputHandler handler, Boolean disabled) {
        View panEditText = handler.panEditText;
        if (panEditText != null) {
            panEditText.setEnabled(!disabled);
        }
        if (disabled) {
            View panField = handler.panField;
            if (panField != null) {
                panField.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext);
            }
            View editText = handler.panEditText;
            if (editText != null) {
                editText.setAlpha(0.5F);
            }
            View panHint = handler.panHint;
            if (panHint != null) {
                panHint.setAlpha(0.5F);
            }
        } else {
            View editText = handler.panEditText;
            if (editText != null) {
                editText.setAlpha(1.0F);
            }
            View panHint = handler.panHint;
            if (panHint != null) {
                panHint.setAlpha(1.0F);
            }
        }
    }

    /**
     * Only null hides the error view. Any other string, including an empty one, makes the view
     * visible. onFocusChange posts null on gaining focus, so the error is hidden while the field
     * is being edited.
     */
    public static final void updateErrorMessage(PanInputHandler handler, String message) {
        if (message == null) {
            View errorView = handler.panErrorView;
            if (errorView != null) {
                errorView.setVisibility(8);
            }
        } else {
            View errorView = handler.panErrorView;
            if (errorView != null) {
                errorView.setVisibility(0);
            }
            TextView errorText = handler.panErrorView;
            if (errorText != null) {
                errorText.setText(message);
            }
        }
    }

    /**
     * context is cast to LifecycleOwner, so it must be one, such as the hosting activity. The
     * three observers stop with its lifecycle, and a null LiveData is skipped.
     */
    public final void observeViewModel(Context context) {
        LiveData enabled;
        EmiViewModel viewModel = this.viewModel;
        if (viewModel != null && (enabled = viewModel.panDisabled) != null) {
            enabled.observe((LifecycleOwner) context, (Observer<Boolean>) disabled -> updateEnabledState(this, disabled));
        }

        if (this.viewModel != null) {
            LiveData errorMessage = this.viewModel.panError;
            if (errorMessage != null) {
                errorMessage.observe((LifecycleOwner) context, (Observer<String>) message -> updateErrorMessage(this, message));
            }
        }

        if (this.viewModel != null) {
            LiveData strokeColor = this.viewModel.panStrokeColor;
            if (strokeColor != null) {
                // The lambda captures context because updateStrokeColor needs it to resolve
                // colours.
                strokeColor.observe((LifecycleOwner) context, (Observer<Integer>) color -> updateStrokeColor(this, context, color));
            }
        }
    }

    /**
     * errorCode is ignored. This callback returns without effect unless the view model is an
     * EmiPaymentViewModel.
     */
    @Override
    public final void onFailure(int errorCode, String feature) {
        EmiViewModel viewModel = this.viewModel;
        EmiPaymentViewModel paymentViewModel = null;
        if (viewModel instanceof EmiPaymentViewModel) {
            paymentViewModel = (EmiPaymentViewModel) viewModel;
        }
        if (paymentViewModel == null) {
            return;
        }
        paymentViewModel.panNumber = feature;
        // feature must be non-null. Unlike the mobile handler, this check does not trim the
        // string, so "ABCDE1234F " is validated as given, with the trailing space.
        paymentViewModel.isPanNumberValid = feature.length() > 0 && Utils.INSTANCE.isValidPanNumber(feature);
        // Re-posting the current proceed state makes its observers re-evaluate it against the new
        // validity.
        paymentViewModel.updateProceedState(paymentViewModel.proceedState);
    }

    /**
     * Validates the stored panNumber, not the field text, so it depends on onFailure having stored
     * the latest value. panNumber must be non-null.
     */
    @Override
    public final void onFocusChange(View view, boolean z) {
        EmiViewModel viewModel = this.viewModel;
        EmiPaymentViewModel paymentViewModel;
        if (viewModel instanceof EmiPaymentViewModel) {
            paymentViewModel = (EmiPaymentViewModel) viewModel;
        } else {
            paymentViewModel = null;
        }
        if (paymentViewModel != null) {
            paymentViewModel.panFocused.setValue(Boolean.valueOf(z));
            boolean validPanNumber = false;
            if (paymentViewModel.panNumber.length() > 0 && Utils.INSTANCE.isValidPanNumber(paymentViewModel.panNumber)) {
                validPanNumber = true;
            }
            paymentViewModel.isPanNumberValid = validPanNumber;
            // Gaining focus clears the error and posts the primary colour. Losing focus with a
            // valid PAN posts payu_color_338f9dbd. Losing focus with an invalid or empty PAN posts
            // the invalid-PAN string and payu_color_de350b.
            if (z) {
                paymentViewModel.panError.setValue(null);
                paymentViewModel.panStrokeColor.setValue(Integer.valueOf(ColorRes.one_payu_colorPrimary));
            } else {
                if (validPanNumber) {
                    paymentViewModel.panStrokeColor.setValue(Integer.valueOf(ColorRes.payu_color_338f9dbd));
                } else {
                    paymentViewModel.panError.setValue(paymentViewModel.context.getString(StringIds.payu_invalid_pan_number));
                    paymentViewModel.panStrokeColor.setValue(Integer.valueOf(ColorRes.payu_color_de350b));
                }
            }
        }
    }
}
