/*
 * Collects a bank account beneficiary (account number, holder name, IFSC, account type and
 * verification mode) and starts the payment with it. A single fragment instance listens for focus,
 * clicks, text edits and bottom sheet events on every input and passes them to a fragment-scoped
 * BeneficiaryViewModel. observeViewModel then binds that view model's LiveData fields back to
 * small view-updating methods, so most visual changes go from a listener into the view model and
 * back through an observer. onCreate must read the "paymentModel" argument before onCreateView
 * hands it to the view model factory and may prefill and lock fields from the option's saved
 * beneficiary. The pay click writes a PayUBeneficiaryDetail into the shared SI params and moves
 * the payment state forward.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ImageDetails
import com.payu.base.models.NBOptions
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PaymentModel
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.BeneficiaryViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.PaymentViewModelFactory
import com.payu.base.models.InternalConfig

/**
 * One instance is registered as the focus, click, text and bottom sheet listener for all inputs,
 * so each callback branches on the view id or the sheet tag.
 */
internal class BeneficiaryDetailsFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, TextWatcher {
    /**
     * Holds whichever sheet was shown last, either account type or verification mode;
     * dismissBottomSheet closes only this instance.
     */
    private var orderBottomSheet: RoundedCornerBottomSheet? = null
    /**
     * Either the text of the chosen account type radio button or the prefilled type name;
     * Utils.getAccountType converts it when pay is clicked.
     */
    private var accountTypeName: String? = null
    private var paymentModel: PaymentModel? = null
    private var activityViewModel: PaymentViewModel2? = null

    private var accountNumberInput: EditText? = null
    private var accountHolderInput: EditText? = null
    private var ifscInput: EditText? = null
    private var ifscError: TextView? = null
    private var ifscRetryIcon: ImageView? = null
    private var ifscProgressBar: ProgressBar? = null
    private var accountTypeInput: EditText? = null
    private var verificationModeInput: EditText? = null
    private var bankImage: ImageView? = null
    private var accountNumberLayout: View? = null
    private var accountHolderLayout: View? = null
    private var ifscLayout: View? = null
    private var accountTypeLayout: View? = null
    private var verificationModeLayout: View? = null
    private var accountNumberLabel: TextView? = null
    private var payButton: Button? = null
    private var consentText: TextView? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryTitleLayout: ConstraintLayout? = null
    private var verificationModeGroup: Group? = null
    private var accountNumberMinLengthError: TextView? = null
    private var viewModel: BeneficiaryViewModel? = null

    private var changeOfferLayout: RelativeLayout? = null

    private var removeOfferButton: TextView? = null
    private var offerTitle: TextView? = null
    private var offerDiscount: TextView? = null

    /**
     * Radio button id of the last account type choice, kept so that reopening the sheet shows the
     * same option checked.
     */
    private var selectedAccountTypeId: Int? = null
    /**
     * Set once fields are filled from a saved beneficiary; from then on updateIfscStrokeColor
     * ignores every update.
     */
    private var prefilledFromBeneficiary = false
    private var offerDetails: TextView? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Stays null when no argument is given; onCreateView later puts it in the bundle for
            // the view model factory and reads its payment option for amounts and prefill.
            paymentModel = it.getParcelable("paymentModel")
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Every focus change on any text field first clears both picker focus flags, so the
        // account type and verification mode pickers stop counting as focused.
        viewModel?.setAccountTypeFocused(false)
        viewModel?.setVerificationModeFocused(false)
        when (v?.id) {
            R.id.et_account_number -> {
                viewModel?.onAccountNumberFocusChanged(hasFocus)
                viewModel?.apply {
                    val accountNumberText = accountNumberInput?.text?.toString()
                    // Validation receives the current focus state, so the same text can be judged
                    // differently while editing and after leaving the field.
                    validateAccountNumber(accountNumberText, hasFocus)
                }
            }
            R.id.etIfsc -> {
                viewModel?.apply {
                    // The IFSC stroke colour is either a String (configured primary colour) or an
                    // Int colour resource; the update*StrokeColor methods tell the two apart with
                    // an is String check.
                    if (hasFocus) {
                        if (!isIfscValid) {
                            // Gaining focus clears a shown error only when the IFSC is currently
                            // invalid, so the user can retype without the old message.
                            ifscErrorMessage.value = null
                        }
                        if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                            ifscStrokeColor.value =
                                SdkUiInitializer.apiLayer?.config?.primaryColor
                        } else {
                            ifscStrokeColor.value =
                                ColorRes.one_payu_colorPrimary
                        }
                    } else {
                        // On leaving the field, a valid IFSC gets the 338f9dbd colour, while an
                        // invalid one gets the invalid-IFSC message and the de350b colour.
                        if (isIfscValid) {
                            ifscStrokeColor.value =
                                ColorRes.payu_color_338f9dbd
                        } else {
                            ifscErrorMessage.value = app.getString(
                                StringIds.payu_invalid_ifsc_code
                            )
                            ifscStrokeColor.value =
                                ColorRes.payu_color_de350b
                        }
                    }
                }
            }
            R.id.et_account_holder_name -> {
                viewModel?.apply {
                    if (hasFocus) {
                        // Besides the stroke colour, the holder name field drives keyboardVisible,
                        // which the observer turns into showing or hiding the soft keyboard.
                        keyboardVisible.value = true
                        if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                            accountHolderStrokeColor.value =
                                SdkUiInitializer.apiLayer?.config?.primaryColor
                        } else {
                            accountHolderStrokeColor.value =
                                ColorRes.one_payu_colorPrimary
                        }
                    } else {
                        keyboardVisible.value = false
                        if (isAccountHolderNameValid) {
                            accountHolderStrokeColor.value =
                                ColorRes.payu_color_338f9dbd
                        } else {
                            accountHolderStrokeColor.value =
                                ColorRes.payu_color_de350b
                        }
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Only the focused field is validated, so text set from code on an unfocused field
        // (prefill, account type choice) triggers no validation here, only the pay button refresh
        // below.
        when {
            accountNumberInput?.hasFocus() == true -> {
                viewModel?.validateAccountNumber(accountNumberInput?.text?.toString(), accountNumberInput?.hasFocus() == true)
            }

            ifscInput?.hasFocus() == true -> {
                val ifsc = String.format("%s", ifscInput?.text.toString())
                // Typing passes false as the second argument, while the prefill path passes true
                // for the same call.
                viewModel?.validateIfsc(ifsc, false)
            }

            accountHolderInput?.hasFocus() == true -> {
                val accountHolderName = accountHolderInput?.text?.toString()
                // The name is valid only with at least one non-whitespace character, e.g. "   "
                // gives false and " A " gives true.
                viewModel?.isAccountHolderNameValid =
                    !accountHolderName.isNullOrEmpty() && accountHolderName.trim().isNotEmpty()
            }
        }
        // Runs after every edit in any watched field, including accountTypeInput, so the pay
        // button state follows each change.
        viewModel?.updatePayButtonState()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRemoveOfferButton -> {
                // Asks the activity-level view model to hide the offer view; its showOfferView
                // observer then hides the offer layout in updateOfferUi.
                activityViewModel?.showChangeOfferView(false)
            }

            R.id.ivRetryIfscDetails -> {
                val ifsc = String.format("%s", ifscInput?.text.toString())
                // Retry repeats exactly the validation used while typing, with the current IFSC
                // text.
                viewModel?.validateIfsc(ifsc, false)
            }
            R.id.et_account_type -> {
                // Focus moves to the surrounding layout and the keyboard is hidden before the
                // sheet layout id is posted, and the accountTypeSheetLayout observer opens the
                // sheet through showAccountTypeSheet.
                accountTypeLayout?.requestFocus()
                viewModel?.keyboardVisible?.value = false
                viewModel?.apply {
                    keyboardVisible.value = false
                    accountTypeSheetLayout.value =
                        R.layout.account_type_bottom_sheet_layout
                }
            }

            R.id.et_verification_mode -> {
                // Same sequence as the account type picker, but posting to
                // verificationModeSheetLayout opens the verification mode sheet.
                verificationModeLayout?.requestFocus()
                viewModel?.keyboardVisible?.value = false
                viewModel?.apply {
                    keyboardVisible.value = false
                    verificationModeSheetLayout.value =
                        R.layout.mode_of_verification_type_bottom_sheet_layout
                }
            }

            R.id.btnPay -> {
                // Without a connection, a network receiver is registered and a snackbar is shown,
                // and the method returns before any beneficiary data is written.
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        resources.getString(StringIds.payu_no_internet_connection),
                        DrawableIds.payu_no_internet, activity
                    )
                    return
                }
                ViewUtils.dismissSnackBar()
                // Passes false to clear the screen protection that onAttach may have set, before
                // the payment moves on.
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
                viewModel?.apply {
                    // Every field is trimmed before building the detail, e.g. "  12345  " becomes
                    // "12345"; the account type comes from the stored name, not from the input
                    // text.
                    val holderName = accountHolderInput?.text.toString()
                    val accountNumber = accountNumberInput?.text.toString()
                    val ifsc = ifscInput?.text.toString()
                    val paymentParams = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
                    val accountType = Utils.getAccountType(accountTypeName)
                    // If the SI params are null, no beneficiary is stored, but the analytics event
                    // and the state update below still run.
                    paymentParams?.beneficiaryDetail = PayUBeneficiaryDetail.Builder()
                        .setBeneficiaryName(holderName.trim())
                        .setBeneficiaryAccountNumber(accountNumber.trim())
                        .setBeneficiaryIfsc(ifsc.trim())
                        .setBeneficiaryAccountType(accountType)
                        .setVerificationMode(verificationMode)
                        .build()
                    AnalyticsUtils.logMakePaymentEvent(
                        app,
                        paymentOption,
                        verificationMode?.modeName.orEmpty()
                    )
                    // Hands the payment model built from the view model's option and flow state,
                    // plus a toolbar that includes the option's additional charge, to the API
                    // layer.
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(paymentOption, paymentFlowState),
                        ViewUtils.getToolbar(
                            app,
                            paymentOption!!.additionalCharge,
                            paymentOption?.paymentType
                        )
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.add_net_banking_details_layout, container, false)

        accountNumberInput = view?.findViewById(R.id.et_account_number)
        accountHolderInput = view?.findViewById(R.id.et_account_holder_name)
        ifscInput = view?.findViewById(R.id.etIfsc)
        // IFSC input is forced to upper case and capped at 11 characters, e.g. typing "abcd" shows
        // "ABCD" and a twelfth character is dropped.
        ifscInput?.filters = arrayOf<InputFilter>(InputFilter.AllCaps(), InputFilter.LengthFilter(11))
        ifscError = view?.findViewById(R.id.tvIfscError)
        ifscRetryIcon = view?.findViewById(R.id.ivRetryIfscDetails)
        ifscProgressBar = view?.findViewById(R.id.pbfetchIfsc)
        accountTypeInput = view?.findViewById(R.id.et_account_type)
        bankImage = view?.findViewById(R.id.iv_bank_image)
        accountNumberLayout = view?.findViewById(R.id.rlAccountNumber)
        payButton = view?.findViewById(R.id.btnPay)
        consentText = view?.findViewById(R.id.tv_consent_text)
        accountNumberMinLengthError = view?.findViewById(R.id.tvAccountNumberMinLengthError)
        accountHolderLayout = view?.findViewById(R.id.rlAccountHolderName)
        ifscLayout = view?.findViewById(R.id.rlIfsc)
        accountTypeLayout = view?.findViewById(R.id.rlAccountType)
        accountNumberLabel = view?.findViewById(R.id.tvAccountNumberLabel)
        verificationModeLayout = view?.findViewById(R.id.rlVerificationMode)
        verificationModeGroup = view?.findViewById(R.id.llVerificationMode)
        verificationModeInput = view?.findViewById(R.id.et_verification_mode)
        siSummaryTitle = view?.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view?.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view?.findViewById(R.id.tvOfferTitle)
        offerDetails = view?.findViewById(R.id.tvOfferDetails)
        removeOfferButton = view?.findViewById(R.id.tvRemoveOfferButton)
        changeOfferLayout = view?.findViewById(R.id.changeOfferOption)
        offerDiscount = view?.findViewById(R.id.tvOfferDisc)

        val tpvAccountOptions =
            view?.findViewById<ConstraintLayout>(R.id.tpvAccountOptions)

        val tvTpvInfoText =
            view?.findViewById<TextView>(R.id.tvTpvInfo)

        val recommendedOption =
            view?.findViewById<ConstraintLayout>(R.id.recommendedOption)

        val rvRecommendedOptions =
            recommendedOption?.findViewById<RecyclerView>(R.id.rvrecommendedoptions)

        removeOfferButton?.setOnClickListener(this)
        // The pay button starts disabled and is enabled only through the payButtonEnabled
        // observer.
        ViewUtils.disableView(payButton)
        accountNumberInput?.onFocusChangeListener = this
        accountHolderInput?.onFocusChangeListener = this
        ifscInput?.onFocusChangeListener = this
        accountTypeInput?.setOnClickListener(this)
        verificationModeInput?.setOnClickListener(this)
        accountNumberInput?.addTextChangedListener(this)
        accountHolderInput?.addTextChangedListener(this)
        ifscInput?.addTextChangedListener(this)
        accountTypeInput?.addTextChangedListener(this)
        payButton?.setOnClickListener(this)
        ifscRetryIcon?.setOnClickListener(this)
        // Pay button colours come from the configured primary and base text colours, falling back
        // to one_payu_colorPrimary for the background.
        ViewUtils.updateBackgroundColor(
            requireContext(), payButton, SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        // The bundle carries paymentModel into PaymentViewModelFactory, which builds the
        // fragment's BeneficiaryViewModel from it.
        val bundle = HashMap<String, Any?>()
        bundle["paymentModel"] = paymentModel

        // When the activity is missing or closing, no view models are created, so both stay null
        // and observeViewModel attaches no observers.
        if (activity == null || requireActivity().isFinishing || requireActivity().isDestroyed) {
            observeViewModel()
            return view
        }
        // Scoped to this fragment, so it lives only as long as this screen.
        viewModel = ViewModelProvider(
            this,
            PaymentViewModelFactory(requireActivity().application, bundle)
        ).get(BeneficiaryViewModel::class.java)

        // Scoped to the activity, so it is shared with other screens of the same activity; offer
        // visibility and the total amount go through it.
        activityViewModel = ViewModelProvider(
            activity ?: throw Exception("Invalid Activity")
        ).get(PaymentViewModel2::class.java)
        // apply returns its non-null receiver, so run executes only when no discounted total
        // exists; the amount is then updated from the option's charge and GST alone.
        InternalConfig.selectedOfferInfo?.totalDiscountedAmount?.apply {
            activityViewModel?.updateTotalAmount(
                InternalConfig.selectedOfferInfo?.totalDiscountedAmount,
                paymentModel?.paymentOption?.additionalCharge,
                gstPercentageValue = paymentModel?.paymentOption?.gstPercentageValue,
                isEnachPayment = Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType)
            )
        } ?: run {
            activityViewModel?.updateTotalAmount(
                additionalCharge = paymentModel?.paymentOption?.additionalCharge,
                gstPercentageValue = paymentModel?.paymentOption?.gstPercentageValue,
                isEnachPayment = Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType)
            )
        }

        // Prefill happens only for NBOptions whose beneficiary has a non-empty account number;
        // IFSC, name, type and mode are then each filled and locked only when present.
        var isPrefilled = false
        (paymentModel?.paymentOption as? NBOptions)?.let { nbOption ->
            val beneficiary = nbOption.beneficiaryDetails
            if (beneficiary != null &&
                !beneficiary.beneficiaryAccountNumber.isNullOrEmpty()
            ) {
                isPrefilled = true
                prefilledFromBeneficiary = true

                accountNumberInput?.apply {
                    setText(beneficiary.beneficiaryAccountNumber)
                    disableEditText(this)
                }
                // Validated with hasFocus false, as if the user had just left the field.
                viewModel?.validateAccountNumber(beneficiary.beneficiaryAccountNumber, false)

                if (!beneficiary.beneficiaryIfsc.isNullOrEmpty()) {
                    ifscInput?.apply {
                        setText(beneficiary.beneficiaryIfsc)
                        disableEditText(this)
                    }
                    // Prefill passes true here, unlike the false used while typing or retrying.
                    viewModel?.validateIfsc(beneficiary.beneficiaryIfsc, true)
                }

                if (!beneficiary.beneficiaryName.isNullOrEmpty()) {
                    accountHolderInput?.apply {
                        setText(beneficiary.beneficiaryName)
                        disableEditText(this)
                    }
                    // A prefilled name is marked valid directly, because afterTextChanged skips it
                    // since the field is not focused.
                    viewModel?.isAccountHolderNameValid = !beneficiary.beneficiaryName.isNullOrBlank()
                }


                beneficiary.beneficiaryAccountType?.let { acctType ->
                    accountTypeInput?.apply {
                        setText(acctType.typeName)
                        disableEditText(this)
                    }
                    // Storing the name here makes the pay click use the prefilled type even though
                    // the picker sheet is never opened.
                    accountTypeName = acctType.typeName
                    viewModel?.onAccountTypeSelected(acctType.typeName)
                    // Removes all compound drawables from the locked account type field.
                    accountTypeInput?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }


                beneficiary.verificationMode?.let { mode ->
                    viewModel?.selectVerificationMode(mode, false)
                    disableEditText(verificationModeInput)
                    verificationModeInput?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }


                // Refreshes the pay button once, after all prefilled values have been validated.
                viewModel?.updatePayButtonState()
            }
        }

        if (!isPrefilled) {
            // Only an empty form focuses the account number field and tells the view model about
            // it; a prefilled form has that field disabled.
            accountNumberInput?.requestFocus()
            viewModel?.onAccountNumberFocusChanged(true)
        }
        observeViewModel()
        return view
    }

    override fun onDetach() {
        super.onDetach()
        // Clears screen protection when the fragment leaves its activity, matching the flag set in
        // onAttach.
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Protection is turned on only when the config's isProtectedScreen is true; a missing
        // config counts as false.
        val windowFlag =
            SdkUiInitializer.apiLayer?.config?.isProtectedScreen == true
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), windowFlag)
    }

    private fun observeViewModel() {
        // Each LiveData maps to one view-updating method; viewLifecycleOwner ties the observers to
        // the fragment's view, so they stop when that view is destroyed.
        viewModel?.apply {
            bankImageDetails.observe(viewLifecycleOwner) { imageDetails: ImageDetails? ->
                setBankImage(imageDetails)
            }
            keyboardVisible.observe(viewLifecycleOwner) { visible ->
                setKeyboardVisible(visible)
            }
            accountNumberStrokeColor.observe(viewLifecycleOwner) { updateColor ->
                updateAccountNumberStrokeColor(updateColor)
            }
            verificationModeSheetLayout.observe(viewLifecycleOwner) { layout: Int ->
                showVerificationModeSheet(layout)
            }
            accountTypeSheetLayout.observe(viewLifecycleOwner) { layoutId ->
                showAccountTypeSheet(layoutId)
            }
            payButtonEnabled.observe(viewLifecycleOwner) { enable: Boolean ->
                setPayButtonEnabled(enable)
            }
            closeBottomSheet.observe(viewLifecycleOwner) { close: Boolean ->
                dismissBottomSheet(close)
            }

            consentVisible.observe(viewLifecycleOwner) { visible: Boolean ->
                setConsentVisible(visible)
            }

            minLengthErrorVisible.observe(viewLifecycleOwner) { visible: Boolean ->
                setAccountNumberMinLengthErrorVisible(visible)
            }

            accountHolderStrokeColor.observe(viewLifecycleOwner) { updateColor ->
                updateAccountHolderStrokeColor(updateColor)
            }
            ifscStrokeColor.observe(viewLifecycleOwner) { updateColor ->
                updateIfscStrokeColor(updateColor)
            }
            accountTypeStrokeColor.observe(viewLifecycleOwner) { updateColor ->
                updateAccountTypeStrokeColor(updateColor)
            }
            verificationModeStrokeColor.observe(viewLifecycleOwner) { updateColor ->
                updateVerificationStrokeColor(updateColor)
            }
            ifscProgressVisible.observe(viewLifecycleOwner) { visible: Boolean ->
                setIfscProgressVisible(visible)
            }

            // Retry visibility arrives wrapped in an Event, so setIfscRetryVisible acts on each
            // value only once.
            ifscRetryVisible.observe(viewLifecycleOwner) { visible: Event<Boolean> ->
                setIfscRetryVisible(visible)
            }

            ifscErrorMessage.observe(viewLifecycleOwner) { error: String? ->
                showIfscError(error)
            }

            ifscInfoMessage.observe(viewLifecycleOwner) { msg: String? ->
                showIfscMessage(msg)
            }

            accountNumberLabelText.observe(viewLifecycleOwner) { label: String? ->
                setAccountNumberLabel(label)
            }

            siSummaryTitleText.observe(viewLifecycleOwner) { title: String? ->
                showSiSummaryTitle(title)
            }

            verificationModeName.observe(viewLifecycleOwner) { accountTypeName: String? ->
                setVerificationModeText(accountTypeName)
            }
            verificationModeGroupVisible.observe(viewLifecycleOwner) { visible ->
                setVerificationModeGroupVisible(visible)
            }
            verificationModeLocked.observe(viewLifecycleOwner) { locked ->
                lockVerificationMode(locked)
            }

        }
        // Offer visibility is observed from the activity-scoped view model, so changes made by
        // other screens also update this layout.
        activityViewModel?.showOfferView?.observe(viewLifecycleOwner) { showOffer ->
            updateOfferUi(showOffer)
        }
    }

    /**
     * Counts distinct offerKey values across the selected offers; e.g. entries with keys A, A and
     * B give 2, which shows the "offer applied" text with "2" and hides the discount line.
     */
    private fun updateOfferUi(showOffer: Boolean?) {
        if (showOffer == true) {
            changeOfferLayout?.visibility = View.VISIBLE

            // Get unique offer keys
            val offerKeys = mutableSetOf<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach {
                it.offerKey?.let { key -> offerKeys.add(key) }
            }
            val offerCount = offerKeys.size

            when {
                offerCount > 1 -> {
                    offerTitle?.text = requireContext().getString(
                        StringIds.payu_offer_applied_text,
                        offerCount.toString()
                    )
                    offerDiscount?.visibility = View.GONE
                }
                offerCount == 1 -> {
                    // With one distinct offerKey, the title and description come from the map's
                    // first entry; two entries sharing one offerKey therefore show only the first
                    // entry.
                    val singleOfferKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()

                    offerTitle?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(singleOfferKey)?.title
                    offerDiscount?.visibility = View.VISIBLE

                    offerDiscount?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(singleOfferKey)?.description
                }
                else -> {
                    // Zero keys, including a missing map, hides the offer layout even though
                    // showOffer is true.
                    changeOfferLayout?.visibility = View.GONE
                }
            }
            // The details text is shown only for an SKU offer and hidden otherwise, whatever the
            // offer count.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            }
            else{
                offerDetails?.visibility = View.GONE
            }

        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }
    /**
     * A String value only selects the configured primary colour (its own content is not read); any
     * other value is cast to Int and used as a colour resource.
     */
    private fun updateAccountNumberStrokeColor(updateColor: Any?) {
        when (updateColor) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                accountNumberLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )

            else -> ViewUtils.updateStrokeColor(
                requireContext(), accountNumberLayout, updateColor as Int
            )
        }
    }

    private fun updateAccountHolderStrokeColor(updateColor: Any?) {
        when (updateColor) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                accountHolderLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )

            else -> ViewUtils.updateStrokeColor(
                requireContext(), accountHolderLayout, updateColor as Int
            )
        }
    }

    private fun updateIfscStrokeColor(updateColor: Any?) {
        // A prefilled IFSC field keeps its stroke colour
        if (prefilledFromBeneficiary) return
        when (updateColor) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                ifscLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )

            else -> ViewUtils.updateStrokeColor(
                requireContext(), ifscLayout, updateColor as Int
            )
        }
    }

    private fun updateAccountTypeStrokeColor(updateColor: Any?) {
        when (updateColor) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                accountTypeLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )

            else -> ViewUtils.updateStrokeColor(
                requireContext(), accountTypeLayout, updateColor as Int
            )
        }
    }

    private fun updateVerificationStrokeColor(updateColor: Any?) {
        when (updateColor) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(), verificationModeLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor, ColorRes.one_payu_colorPrimary
            )

            else -> ViewUtils.updateStrokeColor(
                requireContext(), verificationModeLayout, updateColor as Int
            )
        }
    }

    private fun setBankImage(image: ImageDetails?) {
        ImageViewUtils.setImage(bankImage, image)
    }

    private fun setKeyboardVisible(visible: Boolean) {
        if (visible) {
            ViewUtils.showSoftKeyboard(requireActivity())
        } else {
            ViewUtils.hideSoftKeyboard(requireActivity())
        }
    }

    private fun setPayButtonEnabled(enabled: Boolean) {
        if (enabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
        }
    }

    private fun setConsentVisible(visible: Boolean) {
        if (visible) {
            consentText?.visibility = View.VISIBLE
        } else {
            consentText?.visibility = View.GONE
        }
    }

    private fun dismissBottomSheet(close: Boolean) {
        if (close) orderBottomSheet?.dismiss()
    }

    private fun setAccountNumberMinLengthErrorVisible(visible: Boolean) {
        if (visible) {
            accountNumberMinLengthError?.visibility = View.VISIBLE
        } else {
            accountNumberMinLengthError?.visibility = View.GONE
        }
    }

    /**
     * The bar is tinted only when a non-empty primary colour is configured; otherwise it keeps its
     * layout colour.
     */
    private fun setIfscProgressVisible(visible: Boolean) {
        if (visible) {
            ifscProgressBar?.visibility = View.VISIBLE
            SdkUiInitializer.apiLayer?.config?.primaryColor?.apply {
                if (isNotEmpty()) {
                    ViewUtils.changeProgressBarColor(
                        ifscProgressBar,
                        SdkUiInitializer.apiLayer?.config?.primaryColor
                    )
                }
            }
        } else {
            ifscProgressBar?.visibility = View.GONE
        }
    }

    private fun setIfscRetryVisible(visible: Event<Boolean>) {
        // contentIfNotHandled gives null for an already handled event, and the method then leaves
        // the retry icon's visibility unchanged.
        val value = visible.contentIfNotHandled ?: return
        ifscRetryIcon?.visibility = if (value) View.VISIBLE else View.GONE
    }

    private fun showIfscError(error: String?) {
        // A null error hides the text view; a non-null one is shown in the de350b colour.
        if (error != null) {
            ifscError?.text = error
            ifscError?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    ColorRes.payu_color_de350b
                )
            )
            ifscError?.visibility = View.VISIBLE
        } else {
            ifscError?.visibility = View.GONE
        }
    }

    private fun showIfscMessage(msg: String?) {
        // The same text view used for errors also shows info messages, in the primary colour or
        // 0065ff; a null message still makes the view visible.
        ifscError?.text = msg
        ViewUtils.updateTextColor(
            requireContext(), ifscError, SdkUiInitializer.apiLayer
                ?.config?.primaryColor, ColorRes.payu_color_0065ff
        )
        ifscError?.visibility = View.VISIBLE
    }

    private fun setAccountNumberLabel(label: String?) {
        accountNumberLabel?.text = label
    }

    private fun showSiSummaryTitle(title: String?) {
        // Null or empty titles are ignored, and nothing here hides the title layout once it is
        // shown.
        if (title.isNullOrEmpty()) return
        siSummaryTitleLayout?.visibility = View.VISIBLE
        siSummaryTitle?.text = title
    }

    private fun showAccountTypeSheet(layout: Int) {
        // The sheet is shown only while the activity is alive; its tag is what getInflatedView
        // uses to choose how to set up the content.
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            orderBottomSheet = RoundedCornerBottomSheet.newInstance(layout)
            orderBottomSheet?.show(
                requireActivity().supportFragmentManager,
                "AccountType_Bottom_Sheet_Tag"
            )
            // The listener is set after show, and getInflatedView, bottomSheetAttach and
            // handleBottomSheetClose come back through it.
            orderBottomSheet?.setListener(this)
        }
    }

    private fun showVerificationModeSheet(modeOfVerificationLayout: Int) {
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            orderBottomSheet = RoundedCornerBottomSheet.newInstance(modeOfVerificationLayout)
            orderBottomSheet?.show(
                requireActivity().supportFragmentManager,
                "VerificationMode_Bottom_Sheet_Tag"
            )
            orderBottomSheet?.setListener(this)
        }
    }

    private fun setVerificationModeText(accountTypeName: String?) {
        verificationModeInput?.setText(accountTypeName)
    }

    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {
    }

    override fun getInflatedView(v: View?, bottomSheet: RoundedCornerBottomSheet) {
        // The tag picks the branch: the verification mode tag sets up the mode radios, and any
        // other sheet is treated as the account type sheet.
        if (bottomSheet.tag == "VerificationMode_Bottom_Sheet_Tag") {
            viewModel?.setAccountTypeFocused(false)
            viewModel?.setVerificationModeFocused(true)
            val rbNetBanking: RadioButton = v?.findViewById<RadioButton>(R.id.rb_net_banking)!!
            val rbDebitCard: RadioButton = v.findViewById<RadioButton>(R.id.rb_debit_card)!!
            val rbAadhaar: RadioButton = v.findViewById(R.id.rb_aadhaar)
            val rlNetBanking: RelativeLayout = v.findViewById(R.id.rl_net_banking)
            val rlDebitCard: RelativeLayout = v.findViewById(R.id.rl_debit_card)
            val rlAadhaar: RelativeLayout = v.findViewById(R.id.rl_aadhaar)
            // Each mode row is shown only when its mode is in the view model's verificationModes
            // list.
            rlNetBanking.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.NET_BANKING) == true) View.VISIBLE else View.GONE
            rlDebitCard.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.DEBIT_CARD) == true) View.VISIBLE else View.GONE
            rlAadhaar.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.AADHAAR) == true) View.VISIBLE else View.GONE
            // Pre-checks the current mode; the else branch checks Aadhaar for any mode other than
            // net banking or debit card.
            if (viewModel?.verificationMode != null) {
                when (viewModel?.verificationMode) {
                    PayUBeneficiaryVerificationMode.NET_BANKING -> {
                        rbNetBanking.isChecked = true
                        rbDebitCard.isChecked = false
                        rbAadhaar.isChecked = false
                    }

                    PayUBeneficiaryVerificationMode.DEBIT_CARD -> {
                        rbNetBanking.isChecked = false
                        rbDebitCard.isChecked = true
                        rbAadhaar.isChecked = false
                    }

                    else -> {
                        rbNetBanking.isChecked = false
                        rbDebitCard.isChecked = false
                        rbAadhaar.isChecked = true
                    }
                }
            }
            rbNetBanking.setOnClickListener {
                // Choosing in the sheet passes true as the second argument, unlike the false used
                // for a prefilled mode.
                viewModel?.selectVerificationMode(
                    PayUBeneficiaryVerificationMode.NET_BANKING,
                    true
                )
            }
            rbDebitCard.setOnClickListener {
                viewModel?.selectVerificationMode(
                    PayUBeneficiaryVerificationMode.DEBIT_CARD,
                    true
                )
            }
            rbAadhaar.setOnClickListener { viewModel?.selectVerificationMode(PayUBeneficiaryVerificationMode.AADHAAR, true) }
        } else {
            viewModel?.setVerificationModeFocused(false)
            viewModel?.setAccountTypeFocused(true)
            // The previous choice is restored before the change listener is attached, so
            // RadioGroup.check does not fire it, and reopening the sheet neither reselects the
            // type nor closes the sheet at once.
            selectedAccountTypeId?.let { id ->
                val accountTypeRadioBtn: RadioGroup? = v?.findViewById(R.id.rg_account_type)
                accountTypeRadioBtn?.check(id)
            }

            val accountTypeRadioBtn: RadioGroup? = v?.findViewById(R.id.rg_account_type)

            accountTypeRadioBtn?.setOnCheckedChangeListener { group, checkedId ->
                // Save ID in Fragment property
                selectedAccountTypeId = checkedId

                // The chosen type name is the button's visible text; closeBottomSheet set to true
                // reaches dismissBottomSheet through its observer.
                val checkedRadioButton = group.findViewById<RadioButton>(checkedId)
                accountTypeName = checkedRadioButton?.text?.toString()
                viewModel?.onAccountTypeSelected(accountTypeName)
                accountTypeInput?.setText(accountTypeName)
                viewModel?.closeBottomSheet?.setValue(true)
            }
        }

        // The close icon works the same way in both sheets, through closeBottomSheet.
        val closeIcon: ImageView? = v?.findViewById(R.id.ivCloseIcon)
        closeIcon?.setOnClickListener {
            viewModel?.closeBottomSheet?.setValue(true)
        }
    }

    override fun handleBottomSheetClose() {
        // Keeps the soft keyboard hidden after either sheet closes.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun setVerificationModeGroupVisible(visible: Boolean) {
        if (visible) {
            verificationModeGroup?.visibility = View.VISIBLE
        } else {
            verificationModeGroup?.visibility = View.GONE
        }
    }

    private fun lockVerificationMode(locked: Event<Boolean>) {
        // Locking happens once per event; a repeated or false event leaves the field as it is.
        if (locked.contentIfNotHandled == true) {
            disableEditText(verificationModeInput)
        }
    }

    /**
     * Used for prefilled fields and locked verification mode: the field can no longer be edited or
     * focused and is drawn at half opacity.
     */
    private fun disableEditText(editText: EditText?) {
        editText?.apply {
            isEnabled = false
            isFocusable = false
            isFocusableInTouchMode = false
            alpha = 0.5f

        }
    }
}
