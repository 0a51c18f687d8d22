package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageParam
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.view.CardFormatWatcher
import com.payu.ui.view.fragments.FailureCallback
import com.payu.ui.viewmodel.EmiPaymentViewModel
import com.payu.ui.viewmodel.EmiViewModel

/**
 * Handles the logic for card number input, including text formatting, validation, and issuer image updates.
 * Acts as a handler for [FailureCallback] and [OnFocusChangeListener].
 *
 * @param emiViewModel The view model for EMI card entry. It receives the entered card number,
 * runs its validation and tracks the field's focus state.
 */
class CardNumberInputHandler(
    emiViewModel: EmiPaymentViewModel
) : FailureCallback, OnFocusChangeListener {

    /**
     * The EMI view model is kept under its wider EmiViewModel type. The Bajaj branch in onFailure
     * casts it back, which cannot fail because the constructor only takes EmiPaymentViewModel.
     */
    private val viewModel: EmiViewModel = emiViewModel

    private val separator = " "
    /**
     * The formatter gets the group size and the first character of the separator, so the separator
     * string must not be empty.
     */
    private val groupSize = 5

    private var cardNumberLabel: TextView? = null
    private var cardNumberField: MonitoringEditText? = null
    private var bajajCardNumberField: EditText? = null
    private var cardNumberContainer: ConstraintLayout? = null
    private var issuerImage: ImageView? = null
    private var offerText: TextView? = null
    private var cameraImage: ImageView? = null

    private var cardTextWatcher: CardFormatWatcher? = null
    private var bajajTextWatcher: CardFormatWatcher? = null

    private var emiOption: EMIOption? = null

    /**
     * Observes ViewModel LiveData to update the UI with state changes.
     *
     * @param context The context for the UI updates.
     */
    fun observeViewModel(context: Context) {
        // The context must be a LifecycleOwner, or the cast throws. Observers stop when that owner
        // is destroyed.
        val lifecycleOwner = context as LifecycleOwner

        viewModel.cardLabelText.observe(lifecycleOwner) { str -> setCardLabel(this, str) }
        viewModel.cardNumberError.observe(lifecycleOwner) { err -> onErrorChanged(this, context, err) }
        viewModel.cardScheme.observe(lifecycleOwner) { issuer -> updateIssuerImage(this, issuer) }
        viewModel.cardInputDisabled.observe(lifecycleOwner) { disabled -> setInputEnabled(this, disabled) }
        viewModel.cardNumberFocused.observe(lifecycleOwner) { isFocused ->
            updateCardStroke(context, this, isFocused)
        }
        // The validation flag is passed on under the name isEmiSelected. A true value marks the
        // card as validated for EMI.
        viewModel.cardNumberValidated.observe(lifecycleOwner) { isEmiSelected -> onEmiSelected(this, isEmiSelected) }
        viewModel.selectedEmiOption.observe(lifecycleOwner) { emiOption -> setEmiOption(this, emiOption) }
        viewModel.offerMessage.observe(lifecycleOwner) { message ->
            showOfferText(
                this,
                context,
                message
            )
        }

    }

    /**
     * Implements the [FailureCallback] interface to handle text changes from the formatters.
     */
    override fun onFailure(errorCode: Int, errorMessage: String) {
        // Update the appropriate ViewModel based on which field triggered the callback.
        if (errorCode == IdRes.et_add_card) {
            // The number, the entered and changed flags are all set before validation runs, so
            // validateCardNumber sees the new input.
            viewModel.cardNumber = errorMessage
            viewModel.cardNumberEntered.value = true
            viewModel.isCardNumberChanged = true
            // Run the view model's card number validation
            viewModel.validateCardNumber()
            // Publish the validation result
            viewModel.cardNumberValidated.value = viewModel.isValidCardNumber
        } else if (errorCode == IdRes.et_bajaj_card_no) {
            val paymentViewModel = viewModel as EmiPaymentViewModel
            paymentViewModel.cardNumberError.value = null // Clear previous errors
            // Whitespace, including the formatter's separators, is removed before the Bajaj check.
            // An empty value counts as invalid without calling the checker.
            val cleanValue = errorMessage.replace("\\s".toRegex(), "")
            paymentViewModel.isValidCardNumber = cleanValue.isNotEmpty() && Utils.isValidBajajcardNumber(cleanValue)
            paymentViewModel.refreshValidation(paymentViewModel.validationState)
        }
    }

    /**
     * Initializes and binds all views from the provided layout.
     *
     * @param view The root view of the layout.
     * @param isBajaj A boolean indicating if the Bajaj-specific view should be used.
     */
    fun bindViews(view: View, isBajaj: Boolean) {
        cardNumberLabel = view.findViewById(IdRes.tvCardNumberLabel)
        cardNumberField = view.findViewById(IdRes.et_add_card)
        cardNumberContainer = view.findViewById(IdRes.rlCardNumber)
        issuerImage = view.findViewById(IdRes.iv_issuer_image)
        offerText = view.findViewById(IdRes.tvOfferText)
        cameraImage = view.findViewById(IdRes.iv_camera_image)
        bajajCardNumberField = view.findViewById(IdRes.et_bajaj_card_no)

        // Set up visibility based on the 'isBajaj' flag
        if (isBajaj) {
            // In Bajaj mode the standard field is only hidden, not unbound, so its watcher and
            // focus listener below are still attached.
            bajajCardNumberField?.visibility = View.VISIBLE
            cardNumberField?.visibility = View.GONE
            issuerImage?.visibility = View.GONE
        }

        // Set up the card number formatting watchers
        cardNumberField?.apply {
            cardTextWatcher = CardFormatWatcher(this, groupSize, separator.first(), this@CardNumberInputHandler)
            addTextChangedListener(cardTextWatcher)
        }
        bajajCardNumberField?.apply {
            bajajTextWatcher = CardFormatWatcher(this, groupSize, separator.first(), this@CardNumberInputHandler)
            addTextChangedListener(bajajTextWatcher)
        }
        // Request focus and show the keyboard on the card number field as the initial focus
        cardNumberField?.apply {
            // Both fields request focus in turn. When both exist, the Bajaj field asks last and so
            // ends up with focus.
            requestFocus()
            if (id == IdRes.et_add_card) {
                // Set focus state in ViewModel
                viewModel.onCardNumberFocusChanged(true)
            }
            ViewUtils.showSoftKeyboard(this)
        }
        bajajCardNumberField?.apply {
            requestFocus()
            // This check only passes for the standard field's id, so the Bajaj field never marks
            // the card number as focused in the view model.
            if (id == IdRes.et_add_card) {
                // Set focus state in ViewModel
                viewModel.onCardNumberFocusChanged(true)
            }
            ViewUtils.showSoftKeyboard(this)
        }
        // Only the standard field reports focus changes. Focus changes on the Bajaj field leave
        // the view model's focus state unchanged.
        cardNumberField?.onFocusChangeListener = this

    }

    /**
     * Implements [OnFocusChangeListener] to handle UI changes when the field gains or loses focus.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel.onCardNumberFocusChanged(hasFocus)
    }

    /**
     * These helpers take the handler as a parameter, so the observers wired in observeViewModel
     * can call them and reach its private views.
     */
    companion object {
        /**
         * Updates the container's stroke color based on the field's focus state.
         */
        fun updateCardStroke(context: Context, handler: CardNumberInputHandler,isFocused: Boolean) {
            // A focused field uses the configured primary colour, with the SDK primary colour as
            // the fallback resource. Without focus the default stroke is restored.
            if (isFocused) {
                val color = SdkUiInitializer.apiLayer?.config?.primaryColor
                ViewUtils.updateStrokeColor(
                    context,
                    handler.cardNumberContainer,
                    color,
                    ColorRes.one_payu_colorPrimary
                )
            } else {
                ViewUtils.updateStrokeColor(context, handler.cardNumberContainer)
            }
        }

        /**
         * Updates the error state in the UI.
         */
        fun onErrorChanged(handler: CardNumberInputHandler, context: Context, errorToDisplay: String?) {
            if (errorToDisplay == null) {
                // When an error is cleared, the stroke goes back to the focus-based colour, and
                // the red message line is hidden.
                if (handler.cardNumberField?.hasFocus() == true) {
                    val color = SdkUiInitializer.apiLayer?.config?.primaryColor
                    ViewUtils.updateStrokeColor(
                        context,
                        handler.cardNumberContainer,
                        color,
                        ColorRes.one_payu_colorPrimary
                    )
                } else {
                    ViewUtils.updateStrokeColor(context, handler.cardNumberContainer)
                }
                handler.offerText?.visibility = View.GONE
            } else {
                ViewUtils.updateStrokeColor(
                    context,
                    handler.cardNumberContainer,
                    ColorRes.payu_color_de350b
                )
                // Errors share the offer text view, so an error message replaces any offer message
                // that was being shown.
                handler.offerText?.apply {
                    text = errorToDisplay
                    visibility = View.VISIBLE
                    setTextColor(ContextCompat.getColor(context, ColorRes.payu_color_de350b))
                }
            }
        }

        /**
         * Requests the card issuer image from the API layer, or shows the placeholder when no scheme is known.
         */
        fun updateIssuerImage(handler: CardNumberInputHandler,scheme: CardScheme?) {
            if (scheme != null) {
                // The image request uses the EMI option last set by setEmiOption. If no option has
                // arrived yet, it is sent with null.
                val imageParam = ImageParam(
                    handler.emiOption,
                    true,
                    DrawableIds.payu_cards_placeholder
                )
                SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                    imageParam,
                    ImageFetchListener(handler)
                )
            } else {
                // With no known scheme the placeholder is set directly, without a request to the
                // API layer.
                handler.issuerImage?.setImageResource(DrawableIds.payu_cards_placeholder)
            }
        }

        /**
         * Sets the currently selected EmiOption for use in the view.
         */
        fun setEmiOption(handler: CardNumberInputHandler,option: EMIOption?) {
            handler.emiOption = option
        }

        /**
         * Disables or enables the input field and its related UI elements.
         */
        fun setInputEnabled(handler: CardNumberInputHandler,isDisabled: Boolean) {
            handler.cardNumberField?.isEnabled = !isDisabled
            handler.cameraImage?.isEnabled = !isDisabled
            if (isDisabled) {
                handler.cardNumberContainer?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.offerText?.visibility = View.GONE
                // Disabling clears the typed number, which fires the formatter watcher and passes
                // the empty text to onFailure.
                handler.cardNumberField?.text = null
            }
            // Example: disabled input is drawn at 0.5 alpha, half opacity, and enabled input at
            // 1.0. The label, issuer and camera images fade along with the field.
            val alpha = if (isDisabled) 0.5f else 1.0f
            handler.cardNumberField?.alpha = alpha
            handler.issuerImage?.alpha = alpha
            handler.cardNumberLabel?.alpha = alpha
            handler.cameraImage?.alpha = alpha
        }

        /**
         * Sets the card number label text.
         */
        fun setCardLabel(handler: CardNumberInputHandler,labelText: String?) {
            handler.cardNumberLabel?.text = labelText
        }

        /**
         * Displays or hides the offer text message.
         */
        fun showOfferText(handler: CardNumberInputHandler,context: Context, offerMessage: String?) {
            if (offerMessage.isNullOrEmpty()) {
                handler.offerText?.visibility = View.GONE
            } else {
                // An offer message resets the container background and shows the message in green.
                // An empty or null message only hides the text.
                handler.cardNumberContainer?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.offerText?.apply {
                    text = offerMessage
                    visibility = View.VISIBLE
                    setTextColor(ContextCompat.getColor(context, ColorRes.payu_color_36b37e))
                }
            }
        }

        /**
         * Resets the container background and notifies the view model once the card number is validated.
         */
        fun onEmiSelected(handler: CardNumberInputHandler, isEmiSelected: Boolean) {
            // Only a true value acts, so a later false leaves the earlier background and the view
            // model's state as they were.
            if (isEmiSelected) {
                handler.cardNumberContainer?.setBackgroundResource(DrawableIds.payu_rounded_corner_image_for_edittext)
                handler.viewModel.onCardNumberValidated("EMI")
            }
        }
    }
}
