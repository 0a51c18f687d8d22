package com.payu.ui.view.fragments.handlers;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.EMIOption;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.PaymentOption;
import com.payu.ui.IdRes;
import com.payu.ui.SdkUiInitializer;
import com.payu.ui.model.utils.Utils;
import com.payu.ui.model.utils.ViewUtils;
import com.payu.ui.view.CardFormatWatcher;
import com.payu.ui.view.fragments.FailureCallback;
import com.payu.ui.viewmodel.EmiPaymentViewModel;
import com.payu.ui.viewmodel.EmiViewModel;

import java.util.ArrayList;

import kotlin.text.c0;

public final class MobileNumberInputHandler
implements FailureCallback, View.OnFocusChangeListener {
    public final EmiViewModel viewModel;
    public EditText mobileInput;
    public TextView label = null;
    public ProgressBar progressBar = null;

    public MobileNumberInputHandler(EmiPaymentViewModel emiPaymentViewModel) {
        this.viewModel = emiPaymentViewModel;
    }

    public static final void updateProgressVisibility(MobileNumberInputHandler handler, Boolean loading) {
        boolean isLoading = loading;
        View progressBar = handler.progressBar;
        if (progressBar == null) {
            return;
        }
        progressBar.setVisibility(isLoading ? 0 : 8);
    }

    public static final void updateLabelText(MobileNumberInputHandler handler, String text) {
        TextView label = handler.label;
        if (label == null) {
            return;
        }
        label.setText(text);
    }

    public final void observeViewModel(Context context) {
        LiveData liveData = this.viewModel.eligibilityLoading;
        LifecycleOwner owner = (LifecycleOwner) context;
        liveData.observe(owner, (Observer<Boolean>) loading -> updateProgressVisibility(this, loading));
        this.viewModel.mobileNumberLabel.observe(owner, (Observer<String>) text -> updateLabelText(this, text));
    }

    public final void bindViews(View view) {
        this.label = (TextView)view.findViewById(IdRes.tvMobileNumberLabel);
        this.progressBar = (ProgressBar)view.findViewById(IdRes.pbMobileNumber);
        this.mobileInput = (EditText)view.findViewById(IdRes.etMobileNumber);
        TextView textView = view.findViewById(IdRes.tvMobileNumberError);
        TextView textView2 = this.mobileInput;
        if (textView2 != null) {
            String string;
            BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
            PayUPaymentParams payUPaymentParams = apiLayer == null ? null : apiLayer.getPayUPaymentParams();
            if (payUPaymentParams == null) {
                string = null;
            } else {
                String phone = payUPaymentParams.getPhone();
                string = phone;
            }
            textView2.setText((CharSequence)string);
        }
        CardFormatWatcher cardFormatWatcher = new CardFormatWatcher(this.mobileInput, 6, (char)'\u0000', this);
        TextView textView3 = this.mobileInput;
        if (textView3 != null) {
            TextView textView4 = textView3;
            textView4.addTextChangedListener(cardFormatWatcher);
        }
        TextView textView5 = this.mobileInput;
        if (textView5 != null) {
            textView5.requestFocus();
        }
        EditText editText = this.mobileInput;
        Editable text;
        if (editText != null) {
            text = editText.getText();
        } else {
            text = null;
        }
        if (text != null) {
            EmiPaymentViewModel emiViewModel = (EmiPaymentViewModel) this.viewModel;
            String string = text.toString();
            emiViewModel.updateMobileNumber(string, true);
        }
        if (textView5 != null) {
            ViewUtils.INSTANCE.showSoftKeyboard$one_payu_ui_sdk_android_release(textView5);
        }
    }

    @Override
    public final void onFailure(int errorCode, String feature) {
        EmiViewModel viewModel = this.viewModel;
        EmiPaymentViewModel paymentViewModel = viewModel instanceof EmiPaymentViewModel ? (EmiPaymentViewModel) viewModel : null;
        if (paymentViewModel == null) {
            return;
        }
        paymentViewModel.mobileNumber = feature;
        String trimmed = c0.R0(feature).toString();
        boolean isValid = trimmed.length() > 0 && Utils.INSTANCE.isValidPhoneNumber(trimmed);
        paymentViewModel.isMobileNumberValid = isValid;
        if (isValid) {
            ArrayList paymentOptions = paymentViewModel.paymentOptionList;
            PaymentOption firstOption = paymentOptions != null ? (PaymentOption) paymentOptions.get(0) : null;
            EMIOption emiOption = null;
            if (firstOption instanceof EMIOption) {
                emiOption = (EMIOption) firstOption;
            }
            if (emiOption != null) {
                emiOption.setPhoneNumber(feature);
                paymentViewModel.eligibilityLoading.setValue(Boolean.TRUE);
                BaseApiLayer apiLayer = SdkUiInitializer.INSTANCE.getApiLayer();
                if (apiLayer != null) {
                    apiLayer.verifyEligibilityAPI(emiOption, paymentViewModel);
                }
            }
        }
        paymentViewModel.updateProceedState(paymentViewModel.proceedState);
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        EmiViewModel viewModel = this.viewModel;
        EditText mobileInput = this.mobileInput;
        viewModel.updateMobileNumber(String.valueOf(mobileInput != null ? mobileInput.getText() : null), z);
    }
}
