/*
 * Renders the EMI tenure selector and its message texts from view model LiveData and reacts to
 * clicks and focus on it. The views, and formViewModel used by the click and focus paths, are
 * public vars assigned from outside; until they are set, safe calls skip them. Loading and
 * processing states disable the controls and dim them through applyEnabledState, while a loaded
 * item list undims them. onClick requests the tenure layout and forces expiry and CVV errors onto
 * the form view model. Focus changes are written back to focusState, whose observer restyles the
 * selector stroke.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.EmiPaymentViewModel
import com.payu.ui.viewmodel.EmiViewModel

/**
 * The activity is used only in applyEnabledState, for the lifecycle guard and for resolving the
 * placeholder string and grey colour.
 */
class InstallmentHandler(
        val fragmentActivity: FragmentActivity
) : View.OnClickListener, View.OnFocusChangeListener {

    // UI Components
    var installmentText: TextView? = null
    var emiContainer: ConstraintLayout? = null
    var emiIconContainer: TextView? = null
    var emiErrorText: TextView? = null
    var emiTenureTextView: TextView? = null
    var emiSelectorLayout: ConstraintLayout? = null
    var emiMessageText: TextView? = null
    var formViewModel: EmiViewModel? = null
    var installmentIcon:TextView?=null

    /**
     * Each call casts the Context to LifecycleOwner, so passing anything else throws
     * ClassCastException; a null LiveData is skipped by the safe call.
     */
    fun observeViewModel(viewModel: EmiPaymentViewModel, lifecycleOwner: Context) {
        viewModel.loading?.observe(lifecycleOwner as LifecycleOwner) { onLoadingChanged(installmentLayout = this, isLoading = it) }
        viewModel.focusState?.observe(lifecycleOwner as LifecycleOwner) { onFocusStyleChanged(lifecycleOwner, it) }
        viewModel.topText?.observe(lifecycleOwner as LifecycleOwner) { text -> setTopText(installmentLayout = this, text) }
        viewModel.installmentText?.observe(lifecycleOwner as LifecycleOwner) { tenureText -> setInstallmentText(installmentLayout = this, tenureText) }
        viewModel.placeholder?.observe(lifecycleOwner as LifecycleOwner) { onPlaceholderChanged(installmentLayout = this, value = it) }
        viewModel.items?.observe(lifecycleOwner as LifecycleOwner) { onItemsLoaded(installmentLayout = this, tenure = it) }
        viewModel.errorVisible?.observe(lifecycleOwner as LifecycleOwner) { onErrorVisibilityChanged(installmentLayout = this, enable = it) }
        viewModel.installmentText?.observe(lifecycleOwner as LifecycleOwner) { setInstallmentHint(installmentLayout = this, hint = it) }
        viewModel.topText?.observe(lifecycleOwner as LifecycleOwner) { setMessageText(installmentLayout = this, hint = it) }
        viewModel.loading?.observe(lifecycleOwner as LifecycleOwner) { onProcessingChanged(installmentLayout = this, isProcessing = it) }
        viewModel.iconVisible?.observe(lifecycleOwner as LifecycleOwner) { onIconVisibilityChanged(installmentLayout = this, lifecycleOwner = lifecycleOwner, hint = it) }
        viewModel.errorMessage?.observe(lifecycleOwner as LifecycleOwner){onError->showErrorMessage(installmentLayout = this,message =onError )}
    }

    private fun onLoadingChanged(
            installmentLayout: InstallmentHandler, isLoading: Boolean) {
        // While loading, the three controls are disabled and then dimmed by
        // applyEnabledState(true).
        installmentLayout.installmentText?.isEnabled = !isLoading
        installmentLayout.emiTenureTextView?.isEnabled = !isLoading
        installmentLayout.emiSelectorLayout?.isEnabled = !isLoading
        applyEnabledState(isLoading)
    }

    private fun onFocusStyleChanged(dialog: Context, isFocused: Boolean) {
        if (isFocused) {
            val layoutHandler = this
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            // When focused, the selector gets the primary-colour stroke, both texts turn dark, and
            // the container requests focus.
            ViewUtils.updateStrokeColor(dialog, layoutHandler.emiSelectorLayout,primaryColor,ColorRes.one_payu_colorPrimary)
                layoutHandler.installmentText?.setTextColor(ContextCompat.getColor(dialog, ColorRes.payu_color_0d1b2e))
            val layoutHandler1 = this
            layoutHandler1.emiTenureTextView?.setTextColor(ContextCompat.getColor(dialog, ColorRes.payu_color_0d1b2e))
            val layoutHandler2 = this
            layoutHandler2.emiContainer?.requestFocus()
        } else {
            val layoutHandler = this
            ViewUtils.updateStrokeColor(dialog, layoutHandler.emiSelectorLayout)

        }}
    private fun setTopText(installmentLayout: InstallmentHandler, text: String?) {
        // topText is written into emiErrorText; its visibility is controlled separately by
        // errorVisible.
        installmentLayout.emiErrorText?.setText(text)

    }

    private fun setInstallmentText(installmentLayout: InstallmentHandler, tenureText: String?) {
        installmentLayout.installmentText?.setText(tenureText)
    }

    private fun onPlaceholderChanged(installmentLayout: InstallmentHandler, value: String?) {
    }

    private fun onItemsLoaded(
            installmentLayout: InstallmentHandler, tenure: ArrayList<*>?) {
        // The tenure list contents are not read; a load only restores full alpha and, if the
        // placeholder is still shown, its grey colour.
        applyEnabledState(false)
    }

    override fun onClick(v: View) {
        // Focus is taken first, so onFocusChange writes true into focusState before the layout
        // event is posted.
        emiSelectorLayout?.requestFocus()

        // Requests the tenure layout by posting its layout resource id as the event value.
        formViewModel?.layoutEvent?.setValue(LayoutRes.layout_emi_tenure)
        formViewModel?.apply {
            if(!expiryFilled){
                // An incomplete expiry is completed before the validity checks below, so they see
                // the completed value.
                completeExpiry()
            }
// Invalid Expiry
            if(!expiryValid){
                // These writes set the same expiryError and cvvError LiveData that the expiry/CVV
                // handler observes, so a tenure click surfaces both field errors.
                expiryError.value = appContext.getString(StringIds.payu_invalid_expiry)
            }

            // Invalid CVV
            if (!cvvValid) {
                cvvError.value =appContext.getString(StringIds.payu_cvv_error)
            }}

            }

    private fun onErrorVisibilityChanged(
            installmentLayout: InstallmentHandler, enable: Boolean) {
        // A true value shows emiErrorText, which also holds the topText string, and false removes
        // it from layout.
        if (enable) {
            installmentLayout.emiErrorText?.setVisibility(View.VISIBLE)
        } else {
            installmentLayout.emiErrorText?.setVisibility(View.GONE)
        }
    }

    private fun onProcessingChanged(installmentLayout: InstallmentHandler, isProcessing: Boolean) {
        // Mirrors onLoadingChanged for the processing flag and uses the setter form of enabled on
        // the selector.
        installmentLayout.installmentText?.isEnabled = !isProcessing
        installmentLayout.emiTenureTextView?.isEnabled = !isProcessing
        installmentLayout.emiSelectorLayout?.setEnabled(!isProcessing)
        applyEnabledState(isProcessing)
    }

    private fun setInstallmentHint(installmentLayout: InstallmentHandler, hint: String?) {
        installmentLayout.installmentText?.setText(hint)
    }

    private fun setMessageText(installmentLayout: InstallmentHandler, hint: String?) {
        installmentLayout.emiErrorText?.setText(hint)
    }

    private fun onIconVisibilityChanged(
            installmentLayout: InstallmentHandler, lifecycleOwner: Context, hint: Boolean) {
        // When shown, the icon background is tinted with the configured primary colour or the
        // one_payu_colorPrimary resource; the Context argument only resolves colours.
        if (hint) {
            val layoutHandler = this
            layoutHandler.emiIconContainer?.visibility = View.VISIBLE
            val layoutHandler1 = this
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            ViewUtils.updateBackgroundColor(lifecycleOwner, layoutHandler1.emiIconContainer,primaryColor,ColorRes.one_payu_colorPrimary)
        } else {
            val layoutHandler = this
            layoutHandler.emiIconContainer?.setVisibility(View.GONE)
        }
    }

    fun applyEnabledState(isProcessing: Boolean) {

        // Dimming to half alpha also resets the selector background and hides emiErrorText.
        if (isProcessing) {

            installmentIcon?.setAlpha(0.5f)
            emiSelectorLayout?.setAlpha(0.5f)
            installmentText?.setAlpha(0.5f)
            emiSelectorLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
            emiErrorText?.visibility = View.GONE

        } else {
            // Enabled state
            installmentIcon?.setAlpha(1f)
            emiSelectorLayout?.setAlpha(1f)
            installmentText?.setAlpha(1f)
            // Resources are read from the activity only while it is neither finishing nor
            // destroyed.
            if (!fragmentActivity.isFinishing && !fragmentActivity.isDestroyed) {
                // The grey colour is applied only while the text still contains the
                // select-installment prompt, so a chosen tenure keeps its own colour.
                if (installmentText?.text?.contains(fragmentActivity.getString(StringIds.payu_select_installment)) == true) {
                    installmentText?.setTextColor(ContextCompat.getColor(fragmentActivity, ColorRes.payu_color_8f9dbd))
                }
            }
        }

    }

    private fun showErrorMessage(
        installmentLayout: InstallmentHandler,
        message:String?
    ) {
        // A non-null message is set and shown; null hides the view and leaves its old text in
        // place.
        if(message!=null){
            installmentLayout.emiMessageText?.text = message
            installmentLayout.emiMessageText?.visibility = View.VISIBLE
        }else{
            installmentLayout.emiMessageText?.visibility = View.GONE
        }
    }
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Feeds focusState, whose observer in observeViewModel applies the focused or default
        // stroke; nothing happens while formViewModel is null.
        formViewModel?.focusState?.value = hasFocus
    }
}
