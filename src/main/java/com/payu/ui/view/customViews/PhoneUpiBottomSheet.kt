/*
 * Builds and drives a bottom sheet that shows a phone number or UPI ID, lets the user edit and
 * verify it, and enables the pay button only once verification or consent allows it. The caller
 * sets the callback and state properties, then calls createSheet. When the sheet inflates its
 * layout, it calls back into getInflatedView. That method binds the views, applies the configured
 * colours, picks the first screen (info message, UPI success or verified phone) and wires the
 * listeners through setupListeners. A verify tap passes this instance to verificationListener, and
 * the answer comes back through onResult, which switches between the verified, UPI success and
 * error screens. verifiedLiveData is the shared state: the show methods write it, and an observer
 * enables or disables the proceed button from it.
 */
package com.payu.ui.view.customViews

import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.payu.base.models.BottomSheetType
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

import java.util.regex.Pattern

/**
 * Implements four listener interfaces so one instance receives sheet lifecycle calls, verification
 * results, input focus changes and offer validation results.
 */
class PhoneUpiBottomSheet(
    val fragmentManager: FragmentManager,
    val fragmentTag: String
) : RoundedCornerBottomSheet.OnBottomSheetListener, VerificationResultListener, View.OnFocusChangeListener, BottomSheetValidateResultListener {

    //    Callbacks
    var verificationListener: BottomSheetVerificationListener? = null
    /**
     * Runs only after the sheet is dismissed and only when the internet is available, after
     * paymentOption.shouldSaveCard has already been set from the checkbox.
     */
    var proceedClickListener: View.OnClickListener? = null
    /**
     * Receives the checkbox state after proceedClickListener runs; it gets false when the layout
     * has no checkbox.
     */
    var saveCardCallback: ((Boolean) -> Unit)? = null
    /**
     * Wired only if non-null when getInflatedView runs; after it fires, handleBottomSheetClose
     * invokes closeCallback.
     */
    var cancelClickListener: View.OnClickListener? = null
    /**
     * Asked to validate 300 ms after inflation when offers are enabled and the payment type is not
     * UPI, and again whenever showUpiSuccess shows a verified VPA; the answer arrives in
     * onValidateResultListener.
     */
    var validateApiListener: BottomSheetValidateApiListener? = null
    var offerApplyListener: OfferApplyListener? = null
    var closeCallback: (() -> Unit)? = null

    //    States
    var bottomSheetType: BottomSheetType? = null
    /**
     * Only true shows the cancel text. This check runs after setupRewardsConsent, so it overrides
     * the visibility that method sets.
     */
    var showCancel: Boolean? = null
    /**
     * Only true runs setupRewardsConsent, which replaces the quick-pay checkbox setup with a
     * rewards consent checkbox.
     */
    var showRewardsConsent: Boolean? = null
    var isConsentRequired: Boolean = false
    /**
     * Read only by showUpiSuccess to show or hide the edit icon.
     */
    var showEditIcon: Boolean = true

    //    Images / messages
    var logoUrl: String? = null
    /**
     * Set straight onto bnplImage during inflation, after the logo URL fetch has been started.
     */
    var logoDrawable: Drawable? = null
    /**
     * Sent to apiLayer with a PaymentOptionImageCallback when the view is inflated.
     */
    var paymentOptionImage: ImageParam? = null
    var bnplTitleText: String? = null
    /**
     * When non-null, the sheet shows only this message, hides all input views and marks itself
     * verified, so proceed is enabled without any check.
     */
    var infoMessage: String? = null
    var phoneHint: String? = null
    var proceedButtonText: String? = null
    var cancelButtonText: String? = null

    //    Phone / UPI related
    lateinit var phoneAndUpiLayout: ConstraintLayout
    /**
     * These lateinit views are bound in getInflatedView. Calling setupListeners, showPhoneInput,
     * showVerifiedState, showUpiSuccess or onResult before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var upiSuccessLayout: ConstraintLayout
    lateinit var phoneAndUpiEditLayout: ConstraintLayout
    lateinit var progressBar: ProgressBar
    lateinit var verifyButton: TextView
    lateinit var displayText: TextView
    lateinit var bnplTitle: TextView
    lateinit var upiName: TextView
    lateinit var offerView: TextView
    lateinit var messageView: TextView
    lateinit var numberLabel: TextView
    lateinit var errorView: TextView
    lateinit var tooltipIcon: ImageView
    lateinit var bnplImage: ImageView
    lateinit var editIcon: ImageView
    lateinit var greenTick: View
    lateinit var inputField: EditText

    // Action buttons
    lateinit var proceedButton: Button
    lateinit var cancelText: TextView

    // Save card / rewards consent
    var saveCardLayout: RelativeLayout? = null
    /**
     * Nullable because the layout lookup may find nothing. Its checked state is what the proceed
     * click copies into paymentOption and passes to saveCardCallback.
     */
    var saveCardCheckBox: CheckBox? = null

    /**
     * Filled from a successful VerificationResult with a non-empty result. showUpiSuccess needs
     * both this and upiId, or it falls back to the input screen.
     */
    var verifiedVpa: String? = null
    /**
     * When non-null, showPhoneInput sets up numeric entry and showVerifiedState shows the number
     * with a hyphen.
     */
    var registeredNumber: String? = null
    /**
     * Selects UPI mode in getInflatedView and showPhoneInput. showPhoneInput replaces it with the
     * typed text whenever the field is not empty, so it tracks the user's edits. If
     * registeredNumber is also set, the UPI settings are applied last and win.
     */
    var upiId: String? = null
    var paymentOption: PaymentOption? = null

    /**
     * Null means no decision yet, and showVerifiedState and showUpiSuccess treat null as verified.
     * The observer in setupListeners turns true into an enabled proceed button and false into a
     * disabled one.
     */
    val verifiedLiveData = MutableLiveData<Boolean>()

    /**
     * Used with matches(), so the whole text must fit: 2 to 256 letters, digits, dots, hyphens or
     * underscores, then @, then 2 to 64 letters. For example "ab.c@bank" passes, while "a@bank"
     * fails because the part before @ has only one character.
     */
    val upiPattern: Pattern =
        Pattern.compile("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}")

    /**
     * setListener(this) routes the sheet's inflate, detach and close calls back to this instance.
     * The caller shows the returned holder.
     */
    fun createSheet(isCancellable: Boolean): DialogFragmentHolder {
        val bottomSheet = RoundedCornerBottomSheet.newInstance(R.layout.bnpl_bottom_sheet_layout)
        bottomSheet.setListener(this)
        bottomSheet.setCancelable(isCancellable)

        return DialogFragmentHolder(fragmentManager, fragmentTag, bottomSheet)
    }

    /**
     * Runs after the quick-pay block in getInflatedView, so it overrides that setup. The checkbox
     * is shown, unchecked, only when offers are enabled and no user consent is stored; otherwise
     * it is hidden and unchecked.
     */
    fun setupRewardsConsent() {
        cancelText.visibility = View.VISIBLE
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE

        saveCardLayout?.let { layout ->
            if (InternalConfig.isOfferEnabled && Utils.getUserConsent(layout.context) == null) {
                layout.visibility = View.VISIBLE

                saveCardCheckBox?.isChecked = false
            } else {
                layout.visibility = View.GONE
                saveCardCheckBox?.isChecked = false
            }
        }

        saveCardCheckBox?.let { box ->
            box.text = box.context.resources.getString(R.string.payu_rewards_consent_message)
            // Color.parseColor throws IllegalArgumentException on a malformed value; a null
            // primary colour falls back to the white resource.
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            val checkboxTint = primaryColor?.let {
                ColorStateList.valueOf(Color.parseColor(it))
            } ?: run {
                ColorStateList.valueOf(ContextCompat.getColor(box.context, R.color.payu_color_ffffff))
            }

            box.buttonTintList = checkboxTint
        }

        // After setup, unchecking the box disables proceed and checking it enables proceed, so
        // consent gates payment.
        saveCardCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            if (this::proceedButton.isInitialized) {
                if (isChecked) {
                    ViewUtils.enableView(proceedButton)
                } else {
                    ViewUtils.disableView(proceedButton)
                }
            }
        }
    }

    /**
     * Called at the end of getInflatedView once every view is bound; it must not run earlier.
     */
    fun setupListeners(view: View, bottomSheet: RoundedCornerBottomSheet) {
        // showPhoneInput runs first and sets verifiedLiveData to false, then the input is swapped
        // for a progress bar. verificationListener gets this instance and reports back through
        // onResult.
        verifyButton.setOnClickListener {
            if (ViewUtils.isInternetAvailable(proceedButton.context)) {
                showPhoneInput()
                verifyButton.visibility = View.GONE
                tooltipIcon.visibility = View.GONE
                if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                    ViewUtils.changeProgressBarColor(progressBar, SdkUiInitializer.apiLayer?.config?.primaryColor)
                }

                progressBar.visibility = View.VISIBLE
                verificationListener?.onClick(view, this)
            } else {
                // The fragment is looked up by tag; if it is not found, the message and the
                // activity passed to showSnackBar are both null.
                ViewUtils.showSnackBar(
                    fragmentManager.findFragmentByTag(fragmentTag)?.context?.resources?.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    fragmentManager.findFragmentByTag(fragmentTag)?.activity
                )
            }
        }

        inputField.addTextChangedListener(
            PhoneTextWatcher(this)
        )

        // The sheet is dismissed before the connectivity check, so with no internet it closes and
        // only the snackbar remains.
        proceedButton.setOnClickListener {
            bottomSheet.dismissAllowingStateLoss()
            if (ViewUtils.isInternetAvailable(proceedButton.context)) {
                // Set before proceedClickListener runs so the listener already sees the user's
                // save choice.
                paymentOption?.shouldSaveCard = saveCardCheckBox?.isChecked ?: false
                proceedClickListener?.onClick(it)
                saveCardCallback?.invoke(saveCardCheckBox?.isChecked ?: false)
            } else {
                ViewUtils.showSnackBar(
                    fragmentManager.findFragmentByTag(fragmentTag)?.context?.resources?.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    fragmentManager.findFragmentByTag(fragmentTag)?.activity
                )
            }
        }

        editIcon.setOnClickListener {
            showPhoneInput()
        }
        // The observer is bound to the fragment's view lifecycle and gets the latest value once
        // that lifecycle is active, including the value getInflatedView set before this call. If
        // the fragment is not found by tag, proceed is never toggled by verification.
        val fragment: Fragment? = fragmentManager.findFragmentByTag(fragmentTag)
        fragment?.viewLifecycleOwner?.let {
            verifiedLiveData.observe(it) { isVerified ->
                if (isVerified) {
                    ViewUtils.enableView(
                        proceedButton
                    )
                } else {
                    ViewUtils.disableView(
                        proceedButton
                    )
                }
            }
        }
    }

    /**
     * Order matters: bind the views, apply theme colours, choose the first screen (which sets
     * verifiedLiveData), set up quick-pay, wire the listeners, then apply consent and cancel
     * settings that override earlier visibility.
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        phoneAndUpiLayout = view.findViewById(R.id.clPhoneAndUPIView)
        numberLabel = view.findViewById(R.id.tvNumberLabel)
        progressBar = view.findViewById(R.id.pbPhoneAndUPI)
        verifyButton = view.findViewById(R.id.tvVerifyBtn)
        tooltipIcon = view.findViewById(R.id.ivToolTipPhoneAndUPI)
        inputField = view.findViewById(R.id.etPhoneAndUPI)
        bnplImage = view.findViewById(R.id.ivBnpl)
        messageView = view.findViewById(R.id.tvMessage)
        editIcon = view.findViewById(R.id.ivEditPhoneAndUPI)
        bnplTitle = view.findViewById(R.id.tvBnplTitle)
        errorView = view.findViewById(R.id.tvErrorPhoneNumber)
        upiName = view.findViewById(R.id.tvUpiName)
        offerView = view.findViewById(R.id.tvOfferView)
        proceedButton = view.findViewById(R.id.btnProceedToPay)
        cancelText = view.findViewById(R.id.tvCancel)
        upiSuccessLayout = view.findViewById(R.id.clUPISuccessView)
        val editAndViewLayout: ConstraintLayout? = view.findViewById(R.id.clEditAndView)
        phoneAndUpiEditLayout = view.findViewById(R.id.clPhoneAndUPIEditView)
        displayText = view.findViewById(R.id.tvPhoneAndUPI)
        greenTick = view.findViewById(R.id.viewGreenTickPhone)
        saveCardLayout = view.findViewById(R.id.rlSwitchSaveCard)
        saveCardCheckBox = view.findViewById(R.id.switchSaveCard)

        // Routes focus changes of the input to onFocusChange, which changes the edit layout's
        // stroke colour.
        inputField.onFocusChangeListener = this
        bnplTitleText?.let { bnplTitle.text = it }

        phoneHint?.let { hint ->
            inputField.hint = hint
        }
        // Starts an image fetch through apiLayer; LogoCallback receives the result.
        logoUrl?.let { url ->
            SdkUiInitializer.apiLayer?.getBitmapImageFormURL(url, LogoCallback(this))
        }
        paymentOptionImage?.let {
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                it, PaymentOptionImageCallback(this)
            )
        }
        logoDrawable?.let { drawable ->
            bnplImage.setImageDrawable(drawable)
        }
        ViewUtils.updateBackgroundColor(
            proceedButton.context,
            proceedButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )

        // The 300 ms delay runs on the Handler of the current looper. UPI is skipped here because
        // showUpiSuccess starts its own validation once a VPA is verified.
        if (InternalConfig.isOfferEnabled) {
//            add a delay after showing bottom sheet
            Handler().postDelayed(
                {
                    if (PaymentType.UPI != paymentOption?.paymentType) {
                        validateApiListener?.validate(paymentOption, this)
                    }
                },
                300L
            )
        }

        // An empty primary color falls back to the default; a malformed one still reaches
        // Color.parseColor and throws.
        if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
            // API 29 and above uses BlendModeColorFilter; older versions use the deprecated
            // PorterDuff overload with the same SRC_ATOP mode.
            progressBar.indeterminateDrawable.let {
                val color = Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColor)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.colorFilter =
                        BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    it.setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        } else {
            // Without a configured primary colour, the progress bar is tinted with the SDK's
            // default primary resource.
            progressBar.indeterminateDrawable.let {
                @Suppress("DEPRECATION")
                val color = progressBar.context.resources.getColor(R.color.one_payu_colorPrimary)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    it.colorFilter =
                        BlendModeColorFilter(color, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    it.setColorFilter(
                        color,
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }

        ViewUtils.updateButtonTextColor(proceedButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)

        // The info message screen hides every input, error, offer and progress view and sets
        // verified to true, so the observer enables proceed.
        infoMessage?.let { message ->
            phoneAndUpiEditLayout.visibility = View.GONE
            verifyButton.visibility = View.GONE
            phoneAndUpiLayout.visibility = View.GONE
            errorView.visibility = View.GONE
            upiSuccessLayout.visibility = View.GONE
            offerView.visibility = View.GONE
            progressBar.visibility = View.GONE
            numberLabel.visibility = View.GONE

            messageView.visibility = View.VISIBLE
            verifiedLiveData.value = true
            messageView.text = message
        } ?: run {
            // With upiId set, showUpiSuccess runs, but it drops to showPhoneInput when verifiedVpa
            // is still null. Otherwise showVerifiedState shows registeredNumber, or the input
            // screen if that is null.
            upiId?.let {
                showUpiSuccess()
            } ?: run {
                showVerifiedState()
            }
        }

        // Quick-pay shows the save checkbox pre-checked unless this is an SI transaction;
        // setupRewardsConsent below can replace this.
        saveCardLayout?.let {
            if (InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn()) {
                saveCardLayout?.visibility = View.VISIBLE
                saveCardCheckBox?.isChecked = true
            } else {
                saveCardLayout?.visibility = View.GONE
                saveCardCheckBox?.isChecked = false
            }
        }
        setupListeners(view, bottomSheet)

        if (showRewardsConsent == true) {
            setupRewardsConsent()
        }

        if (showCancel == true) {
            cancelText.visibility = View.VISIBLE
        } else {
            cancelText.visibility = View.GONE
        }

        cancelButtonText?.let { cancelText.text = it }
        proceedButtonText?.let { proceedButton.text = it }

        // The cancel tap runs the caller's listener first, then closeCallback through
        // handleBottomSheetClose.
        cancelClickListener?.let { listener ->
            cancelText.setOnClickListener {
                listener.onClick(it)
                handleBottomSheetClose()
            }
        }
    }

    override fun bottomSheetAttach() {
        // no-op
    }

    /**
     * TRANS and ZERO do the same thing: remove an auto-applied offer if removeOfferIfNeeded allows
     * it, then reset both flags so the next sheet starts with removal enabled. Other types leave
     * InternalConfig unchanged.
     */
    override fun bottomSheetDetach() {
        when (bottomSheetType) {
            BottomSheetType.TRANS -> {
                if (InternalConfig.selectedOfferInfo != null &&
                    InternalConfig.selectedOfferInfo?.isAutoApply == true &&
                    InternalConfig.removeOfferIfNeeded
                ) {
                    offerApplyListener?.removeOffer(true)
                }
                InternalConfig.paymentOptionSelected = false
                InternalConfig.removeOfferIfNeeded = true
            }
            BottomSheetType.ZERO -> {
                if (InternalConfig.selectedOfferInfo != null &&
                    InternalConfig.selectedOfferInfo?.isAutoApply == true &&
                    InternalConfig.removeOfferIfNeeded
                ) {
                    offerApplyListener?.removeOffer(true)
                }
                InternalConfig.paymentOptionSelected = false
                InternalConfig.removeOfferIfNeeded = true
            }

            else -> {
            }
        }
    }

    override fun handleBottomSheetClose() {
        closeCallback?.invoke()
    }

    /**
     * Switches to edit mode and sets verified to false, which disables proceed through the
     * observer until onResult reports success.
     */
    fun showPhoneInput() {
        phoneAndUpiEditLayout.visibility = View.VISIBLE
        verifyButton.visibility = View.VISIBLE
        numberLabel.visibility = View.VISIBLE
        phoneAndUpiLayout.visibility = View.GONE
        errorView.visibility = View.GONE
        upiSuccessLayout.visibility = View.GONE
        offerView.visibility = View.GONE
        progressBar.visibility = View.GONE

        messageView.visibility = View.GONE
        verifiedLiveData.value = false
        // Phone mode limits input to 10 numeric characters and enables verify only when a number
        // is already filled in.
        registeredNumber?.let { number ->
            numberLabel.text =
                numberLabel.context.getString(R.string.payu_registered_mobile_number)
            inputField.filters =
                arrayOf(InputFilter.LengthFilter(10))
            inputField.inputType = InputType.TYPE_CLASS_NUMBER
            inputField.setText(number)
            if (number.isEmpty()) {
                ViewUtils.disableView(verifyButton)
            } else {
                ViewUtils.enableView(verifyButton)
            }
        }

        // UPI mode allows 50 characters. Verify starts disabled when the earlier upiId was empty;
        // otherwise it is enabled only if the field matches upiPattern.
        upiId?.let { code ->
            inputField.inputType =
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
            numberLabel.text = numberLabel.context.getString(R.string.payu_upi_id)
            inputField.filters =
                arrayOf(InputFilter.LengthFilter(50))
            // The upiId value is replaced by whatever is currently typed unless the field is empty,
            // while the empty check below still uses the value captured before this replacement.
            if (inputField.text.isNotEmpty()) upiId = inputField.text.toString()
            inputField.setText(upiId)

            if (code.isEmpty()) {
                ViewUtils.disableView(verifyButton)
            } else {
                // Tested against the text just put in the field; for example "name@okbank" enables
                // verify and "name@" disables it.
                if (upiPattern.matcher(inputField.text.toString()).matches()) {
                    ViewUtils.enableView(verifyButton)
                } else {
                    ViewUtils.disableView(verifyButton)
                }
            }
            ViewUtils.showSoftKeyboard(inputField)
        }
    }

    /**
     * Shows the stored phone number with a green tick, or falls back to the input screen when
     * verification failed or there is no number.
     */
    fun showVerifiedState() {
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE
        phoneAndUpiLayout.visibility = View.VISIBLE
        greenTick.visibility = View.VISIBLE
        upiSuccessLayout.visibility = View.GONE
        messageView.visibility = View.GONE

        if (verifiedLiveData.value == null || verifiedLiveData.value == true) {
            registeredNumber?.let { number ->
                displayText.text = if (number.length > 6) {
                    number.substring(0, 5) + "-" + number.substring(5, number.length)
                } else {
                    number
                }
            } ?: run {
                showPhoneInput()
            }
        } else {
            showPhoneInput()
        }
    }

    /**
     * Shows the UPI ID and the verified name. It needs both upiId and verifiedVpa and a verified
     * state that is null or true; otherwise it returns to the input screen.
     */
    fun showUpiSuccess() {
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE

        phoneAndUpiLayout.visibility = View.VISIBLE
        greenTick.visibility = View.GONE
        messageView.visibility = View.GONE

        upiSuccessLayout.visibility = View.VISIBLE

        if (showEditIcon) editIcon.visibility = View.VISIBLE else editIcon.visibility = View.GONE

        if (verifiedLiveData.value == null || verifiedLiveData.value == true) {
            if (upiId != null && verifiedVpa != null) {
                displayText.text = upiId
                upiName.text = verifiedVpa
                // Offer validation is scheduled again each time this screen is shown with a
                // verified VPA, 300 ms later.
                if (InternalConfig.isOfferEnabled) {
                    Handler().postDelayed(
                        {
                            validateApiListener?.validate(paymentOption, this)
                        },
                        300L
                    )
                }
            } else {
                showPhoneInput()
            }
        } else {
            showPhoneInput()
        }
    }

    /**
     * Reacts only to the input field. Gaining focus applies the primary stroke colour, clears any
     * error and brings back the verify button; losing focus applies the grey stroke.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (view != null && view.id == R.id.etPhoneAndUPI) {
            if (hasFocus) {
                ViewUtils.updateStrokeColor(
                    view.context,
                    phoneAndUpiEditLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )

                errorView.visibility = View.GONE
                tooltipIcon.visibility = View.GONE
                progressBar.visibility = View.GONE
                verifyButton.visibility = View.VISIBLE
            } else {
                ViewUtils.updateStrokeColor(view.context, phoneAndUpiEditLayout, R.color.payu_color_338f9dbd)
            }
        }
    }

    /**
     * verifiedLiveData is set to true before either screen is shown, because both show methods
     * fall back to input when it is false. An empty result means the phone was verified; a
     * non-empty one is kept as verifiedVpa and shown as the UPI name.
     */
    override fun onResult(result: VerificationResult) {
        if (result.status) {
            verifiedLiveData.value = true
            if (result.result.isEmpty()) {
                showVerifiedState()
            } else {
                verifiedVpa = result.result
                showUpiSuccess()
            }
        } else {
            // On failure, verifiedLiveData stays false from showPhoneInput. The message is shown
            // as error text and as the tooltip description, with a red stroke, and focus and the
            // keyboard are dropped so the error stays visible.
            val message = result.errorMessage
            phoneAndUpiLayout.visibility = View.GONE
            upiSuccessLayout.visibility = View.GONE
            progressBar.visibility = View.GONE
            verifyButton.visibility = View.GONE

            errorView.text = message
            tooltipIcon.contentDescription = message
            ViewUtils.updateStrokeColor(
                phoneAndUpiEditLayout.context,
                phoneAndUpiEditLayout,
                R.color.payu_color_de350b
            )
            numberLabel.visibility = View.VISIBLE
            phoneAndUpiEditLayout.visibility = View.VISIBLE
            tooltipIcon.visibility = View.VISIBLE
            errorView.visibility = View.VISIBLE
            inputField.clearFocus()
            ViewUtils.hideSoftKeyboard(inputField)
        }
    }

    /**
     * Only true shows the offer view; false leaves its current visibility unchanged.
     */
    override fun onValidateResultListener(result: Boolean) {
        if (result) {
            offerView.visibility = View.VISIBLE
        }
    }
}
