/*
 * Drives the card expiry and CVV inputs of an EMI payment form and keeps their views in step with
 * LiveData held on the view model. bindViews finds the views and attaches formatting watchers, a
 * shared focus listener and tooltip click listeners. observeViewModel then subscribes renderers
 * for strokes, error texts, focus, keyboard and tooltips. Input flows the other way: watcher
 * failures, focus changes and tooltip clicks write inputs, errors and flags into the view model,
 * and the observers turn those writes back into view updates. Views are nullable fields reached
 * through safe calls, so an update that arrives before bindViews has no visible effect.
 */
package com.payu.ui.view.fragments.handlers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardFormatWatcher
import com.payu.ui.view.fragments.FailureCallback
import com.payu.ui.viewmodel.EmiPaymentViewModel
import com.payu.ui.viewmodel.EmiViewModel

/**
 * One instance serves both fields: it is the FailureCallback of both watchers and the focus
 * listener of both EditTexts, and the code or view id decides which field's logic runs.
 */
class ExpiryCvvHandler(viewModel: EmiPaymentViewModel) : FailureCallback, View.OnFocusChangeListener {

    // View references set during binding
    var expiryEditText: EditText? = null
    var cvvEditText: EditText? = null
    var expiryWatcher: CardFormatWatcher? = null
    var cvvWatcher: CardFormatWatcher? = null
    var cvvLayout: ConstraintLayout? = null
    var expiryLayout: ConstraintLayout? = null
    var cvvErrorText: TextView? = null
    var expiryErrorText: TextView? = null
    var cvvLabel: TextView? = null
    var expiryLabel: TextView? = null
    var expiryTooltipIcon: ImageView? = null
    var cvvTooltipIcon: ImageView? = null
    /**
     * The constructor argument is stored under the EmiViewModel type, and every read and write
     * below goes through this reference.
     */
    val viewModel: EmiViewModel = viewModel
    // Formatting parameters for the expiry watcher
    val groupSize: Int = 3
    val separator: Char = '/'

    // === Public Lifecycle Methods ====================================================================================

    fun observeViewModel(v: FragmentActivity) {
        // The activity is cast to LifecycleOwner, so observers follow its lifecycle. LiveData
        // delivers the current value when an observer becomes active, so bindViews should run
        // first or that value lands on null views.
        viewModel.cvvError.observe(v as LifecycleOwner) { error -> onCvvErrorChanged(v, error) }
        viewModel.expiryError.observe(v) { error -> onExpiryErrorChanged(v, error) }
        viewModel.inputEnabled.observe(v) { enabled -> applyInputEnabledState(enabled) }
        // Fed by onFailure for expiry, so a valid expiry moves focus on to the CVV field.
        viewModel.cvvFocusRequest.observe(v) { event -> requestCvvFocus(event) }
        // Fed by onFailure for CVV, so a valid CVV hides the keyboard.
        viewModel.hideKeyboard.observe(v) { event -> hideKeyboardOnFlag(event) }
        viewModel.cvvStroke.observe(v) { s -> onCvvStrokeChanged(v, s) }
        viewModel.expiryStroke.observe(v) { s -> onExpiryStrokeChanged(v, s) }
        viewModel.noOpEvent.observe(v) { noOp -> onNoOpFlag(noOp) }
        viewModel.expiryTooltip.observe(v) { tooltip -> showExpiryTooltip(v, tooltip) }
        viewModel.cvvTooltip.observe(v) { tooltip -> showCvvTooltip(v, tooltip) }
        // Any input error closes an open tooltip.
        viewModel.hasInputError.observe(v) { e -> hideTooltipOnFlag(e) }
    }


    // === View Binding ================================================================================================

    /**
     * Looks up the views and initializes watchers/listeners.
     *
     * @param view Parent view
     */
    fun bindViews(view: View) {
        // Initialize all view references
        expiryEditText = view.findViewById(IdRes.etExpiry)
        cvvEditText = view.findViewById(IdRes.etCvv)
        cvvLayout = view.findViewById(IdRes.rlCvv)
        expiryLayout = view.findViewById(IdRes.rlExpiry)
        cvvErrorText = view.findViewById(IdRes.tvErrorCvv)
        expiryErrorText = view.findViewById(IdRes.tvErrorExpiry)
        cvvLabel = view.findViewById(IdRes.tvCvv)
        expiryLabel = view.findViewById(IdRes.tvExpiry)
        expiryTooltipIcon = view.findViewById(IdRes.ivToolTipExpiry)
        cvvTooltipIcon = view.findViewById(IdRes.ivToolTipCvv)

        // Setup input listeners
        cvvEditText?.let { cvvWatcher = CardFormatWatcher(it, 6, '\u0000', this) }
        expiryEditText?.let {
            expiryWatcher = CardFormatWatcher(
                    it,
                    groupSize,
                    separator,
                    this
            )
        }

        // The watchers must exist before they are added, which is why this comes after the let
        // blocks.
        expiryEditText?.addTextChangedListener(expiryWatcher)
        cvvEditText?.addTextChangedListener(cvvWatcher)
        // Both fields share this listener; onFocusChange branches on the view id.
        expiryEditText?.onFocusChangeListener = this
        cvvEditText?.onFocusChangeListener = this
        // Tooltip triggers
        expiryTooltipIcon?.setOnClickListener { onExpiryTooltipClick(it) }
        cvvTooltipIcon?.setOnClickListener { onCvvTooltipClick(it) }
    }

    // === Observers ==================================================================================================

    /**
     * Display CVV tooltip. Show the CVV tooltip using ViewUtils.
     */
    private fun showCvvTooltip(activity: Activity, tooltip: ToolTipModel?) {
        // A null tooltip is ignored, and the CVV tooltip is shown as an image tooltip.
        tooltip?.let {
            // Show tooltip using util
            ViewUtils.showImageToolTip(activity, cvvTooltipIcon, null, it)
        }
    }

    /**
     * The expiry tooltip is shown as a text tooltip anchored on its icon.
     */
    private fun showExpiryTooltip(activity: Activity, tooltip: ToolTipModel?) {
        tooltip?.let {
            // Show tooltip using util
            ViewUtils.showTextToolTip(activity, expiryTooltipIcon, null, it)
        }
    }

    /**
     * A null error restores the default stroke and hides the message. Any other value paints the
     * error stroke and shows that text.
     */
    private fun onCvvErrorChanged(activity: Activity, error: String?) {
        if (error == null) {
            ViewUtils.updateStrokeColor(activity, cvvLayout)
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, cvvLayout, ColorRes.payu_color_de350b)
            cvvErrorText?.visibility = View.VISIBLE
            cvvErrorText?.text = error
        }
    }

    private fun onExpiryErrorChanged(activity: Activity, error: String?) {
        if (error == null) {
            ViewUtils.updateStrokeColor(activity, expiryLayout)
            expiryErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, expiryLayout, ColorRes.payu_color_de350b)
            expiryErrorText?.visibility = View.VISIBLE
            expiryErrorText?.text = (error)
        }
    }

    private fun applyInputEnabledState(enabled: Boolean) {

        cvvEditText?.isEnabled = !enabled
        expiryEditText?.isEnabled = !enabled
        if (enabled) {
            cvvLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
            expiryLayout?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
            cvvEditText?.alpha = 0.5f
            expiryEditText?.alpha = 0.5f
            cvvLabel?.alpha = 0.5f
            expiryLabel?.alpha = 0.5f
        } else {
            cvvEditText?.alpha = 1f
            expiryEditText?.alpha = 1f
            cvvLabel?.alpha = 1f
            expiryLabel?.alpha = 1f
        }

    }

    private fun onCvvStrokeChanged(activity: Activity, highlight: Boolean) {
        if (highlight) {
            // The configured primary colour, which may be null, is passed along with the
            // one_payu_colorPrimary resource. Highlighting also hides the error text, but cvvError
            // keeps its value.
            ViewUtils.updateStrokeColor(activity, cvvLayout, SdkUiInitializer.apiLayer?.config?.primaryColor,ColorRes.one_payu_colorPrimary)
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, cvvLayout)
        }
    }

    private fun onExpiryStrokeChanged(activity: Activity, highlight: Boolean) {
        if (highlight) {
            ViewUtils.updateStrokeColor(activity, expiryLayout, SdkUiInitializer.apiLayer?.config?.primaryColor,ColorRes.one_payu_colorPrimary)
            expiryErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, expiryLayout)
        }

    }

    /**
     * Only true acts, by moving focus to CVV; false leaves focus where it is.
     */
    private fun requestCvvFocus(noOp: Boolean) {
        if (noOp) cvvEditText?.requestFocus()
    }

    private fun hideKeyboardOnFlag(flag: Boolean) {
        if (flag) {
            cvvEditText?.let { ViewUtils.hideSoftKeyboard(it) }
            // Clearing focus fires onFocusChange for the CVV field with hasFocus false, which
            // revalidates and sets or clears cvvError.
            cvvEditText?.clearFocus()
        }
    }

    private fun onNoOpFlag(noOp: Boolean) {
        // no-op
    }

    private fun hideTooltipOnFlag(noOp: Boolean) {
        if (noOp) ViewUtils.hideToolTip()
    }


    // === Callbacks ===
    override fun onFailure(code: Int, data: String) {
        // Dispatches on code by comparing it with the field ids; data is stored as that field's
        // input before it is validated.
        when (code) {
            IdRes.etCvv -> {
                viewModel.cvvInput = data
                viewModel.hasInputError.value = true
                viewModel.validateCvv()
                // Posts cvvValid. True hides the keyboard and clears CVV focus via
                // hideKeyboardOnFlag, and false is ignored by that observer.
                viewModel.hideKeyboard.value = viewModel.cvvValid

            }

            IdRes.etExpiry -> {
                viewModel.expiryInput = data
                viewModel.hasInputError.value = true
                viewModel.validateExpiry()
                // Posts expiryValid. True jumps focus to the CVV field through requestCvvFocus,
                // and false leaves focus unchanged.
                viewModel.cvvFocusRequest.value = viewModel.expiryValid

            }
        }
    }
    // Click handlers
    private fun onExpiryTooltipClick(v: View) {
        viewModel.expiryTooltipVisible.value = true
        // Posting the model triggers showExpiryTooltip through its observer; the strings come from
        // the view model's appContext.
        viewModel.expiryTooltip.value = ToolTipModel(
            viewModel.appContext.getString(StringIds.payu_card_expiry),
            viewModel.appContext.getString(StringIds.payu_credit_card_expiry),null
        )
    }

    private fun onCvvTooltipClick(v: View) {
        // The CVV tooltip path is left to the view model, which shows it by posting cvvTooltip.
        viewModel.showCvvInfo()
    }

    /**
     * The view id decides whether the expiry or the CVV steps run, so focus on one field only
     * updates that field.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // Expiry focus
        if (v.id == IdRes.etExpiry && hasFocus) {
            // On gaining focus, the field is validated and marked focused.
            viewModel.validateExpiry()
            viewModel.isExpiryFocused = true

            // The highlight stroke is applied only when there is no error, so a red error stroke
            // stays visible while the user corrects the field.
            if (viewModel.expiryError.value == null) {
                viewModel.expiryStroke.value = true
            }
        } else if (v.id == IdRes.etExpiry) {
            // On losing focus, the flag is cleared before validation, and the result then decides
            // whether an error string is posted for onExpiryErrorChanged to render.
            viewModel.isExpiryFocused = false
            viewModel.validateExpiry()

            if (viewModel.expiryValid) {
                viewModel.expiryError.value = null
            } else {
                viewModel.expiryError.value = viewModel.appContext.getString(StringIds.payu_invalid_expiry)
            }
        }

        // CVV focus
        if (v.id == IdRes.etCvv && hasFocus) {
            // Same sequence as expiry: validate, mark focused, then highlight only if cvvError is
            // null.
            viewModel.validateCvv()
            viewModel.isCvvFocused = true

            if (viewModel.cvvError.value == null) {
                viewModel.cvvStroke.value = true
            }
        } else if (v.id == IdRes.etCvv) {
            // Blur clears the flag, revalidates, and posts either null or the CVV error text.
            viewModel.isCvvFocused = false
            viewModel.validateCvv()

            if (viewModel.cvvValid) {
                viewModel.cvvError.value = null
            } else {
                viewModel.cvvError.value = viewModel.appContext.getString(StringIds.payu_cvv_error)
            }
        }
    }
}
