/*
 * Runs the screen where a buyer types a new card and pays with it. onCreateView binds the views,
 * creates a CardViewModel for this fragment and reads a PaymentViewModel2 shared across the
 * activity, then attaches CardFormatWatcher instances and registers observers. Typed values reach
 * the card model through onFailure, keyed by field id, and the model answers through LiveData that
 * observeViewModels routes to small private handlers that restyle strokes, errors, offer banners
 * and EMI views. Offer and amount state moves between both models and the global InternalConfig
 * fields. Clicks and switches post values to the models or open bottom sheets wired in
 * getInflatedView, and submitCardPayment copies the entered fields into the chosen option and
 * either pays or moves an EMI option to tenure eligibility.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.nfc.NfcAdapter
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.q
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.cardscanner.PayU
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.nfc.NfcHelper
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardFormatWatcher
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.PaymentViewModelFactory
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.CardViewModel

/**
 * Serves as its own listener for clicks, checked changes, focus changes, bottom sheet inflation
 * and paste events, so the handlers below branch on the id of the view they receive.
 */
class AddCardFragment : q(
), FailureCallback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,
        RoundedCornerBottomSheet.OnBottomSheetListener, MonitoringEditText.OnMonitorListener {

    /*
     * Views For Add New Card layout
     **/
    var cardNumberInput: MonitoringEditText? = null
    var expiryInput: EditText? = null
    var cvvInput: EditText? = null
    var nameOnCardInput: EditText? = null
    var mobileNumberInput: EditText? = null
    /**
     * Set up like the other plain fields, but onFailure has no branch for it, so its text reaches
     * no validation here.
     */
    var bajajCardInput: EditText? = null
    var saveCardCheckBox: CheckBox? = null
    var payButton: Button? = null
    var scrollView: NestedScrollView? = null

    var cardNumberLayout: ConstraintLayout? = null
    var cvvLayout: ConstraintLayout? = null
    var expiryLayout: ConstraintLayout? = null
    var nameOnCardLayout: ConstraintLayout? = null

    var issuerImage: ImageView? = null
    var cvvTooltipIcon: ImageView? = null
    var expiryTooltipIcon: ImageView? = null
    var cameraIcon: ImageView? = null
    var nfcIcon : ImageView? = null
    var expiryErrorText: TextView? = null
    var cvvErrorText: TextView? = null

    var payProgressBar: ProgressBar? = null
    var payButtonLayout : ConstraintLayout? = null

    var nameOnCardRow : View? = null

    var offerText: TextView? = null
    var addNewCardTitle : TextView? = null

    var transparentOverlay : View? = null
    var addCardLayout : ConstraintLayout? = null

    /**
     * Holds only the sheet most recently opened by showEmiBottomSheet; dismissEmiBottomSheet acts
     * on this reference, so opening a second sheet replaces the one it can close.
     */
    var emiBottomSheet: RoundedCornerBottomSheet? = null
    var emiInstallmentLayout: ConstraintLayout? = null
    var emiTenuresLayout: ConstraintLayout? = null
    /**
     * Created the first time a tenure list is inflated and reused on later inflations through
     * setList; both reset handlers clear its selection by passing -1.
     */
    var emiTenuresAdapter: EmiTenuresAdapter? = null
    var selectInstallmentText: TextView? = null
    var emiInterestText: TextView? = null
    var noCostEmiText: TextView? = null
    var saveCardSwitchLayout: ConstraintLayout? = null
    var emiSwitch: SwitchCompat? = null
    var cardNumberLabel: TextView? = null

    var siSummaryTitle: TextView? = null
    var siSummaryLayout: ConstraintLayout? = null

    /**
     * One instance is added both to the regular card number input and to the second card number
     * input, so typing in either field goes through the same watcher.
     */
    var cardNumberWatcher: CardFormatWatcher? = null
    var expiryWatcher: CardFormatWatcher? = null
    var cvvWatcher: CardFormatWatcher? = null
    var nameOnCardWatcher: CardFormatWatcher? = null
    var mobileNumberWatcher: CardFormatWatcher? = null
    var bajajCardWatcher: CardFormatWatcher? = null

    var offerTitle: TextView? = null
    var offerDetailsText: TextView? = null
    var offerDiscText: TextView? = null
    var removeOfferButton: TextView? = null

    var totalAmountText: TextView? = null
    /**
     * Read from the "paymentOption" argument in onCreate; used only to load the secondary issuer
     * image and to show the saved card's last four digits.
     */
    var selectedPaymentOption: PaymentOption? = null

    /**
     * Returned by ViewUtils.attachViewTreeListener while the tooltip overlay is visible;
     * toggleTransparentOverlay and onDestroy pass it back for removal.
     */
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var continueWithoutSavingText: TextView? = null
    var saveCardNudgePayButton: Button? = null

    var emiSummaryLayout: ConstraintLayout? = null
    var processingFeeLayout: ConstraintLayout? = null

    var emiSummaryTitle: TextView? = null
    var processingFeeTitle: TextView? = null
    var emiCashbackText: TextView? = null

    // Global Vault cards
    var gvCardNumberInput: MonitoringEditText? = null
    /**
     * Shows the saved card's last four characters; onFailure appends this text to what is typed in
     * the second card number input to build the full number.
     */
    var last4DigitsText: TextView? = null
    var gvIssuerIcon: ImageView? = null

    // EMI options
    var emiOptions: ArrayList<EMIOption>? = null
    /**
     * Mirrors the EMI switch. calculateEmi and requestEmiWithOffers fetch EMI details only while
     * it is true, so it has to be set before any request is posted.
     */
    var emiEnabled: Boolean = false
    var emiSwitchGroup: Group? = null

    var consentText: TextView? = null

    val logTag = "AddCardFragment"
    /**
     * Defaults to "Cards" and is replaced by the "initiated_from" argument when one is present; it
     * is compared with "GlobalVault", "Sodexo" and PaymentType.EMI.name to choose which fields and
     * labels to show.
     */
    var initiatedFrom = "Cards"

    // text watcher settings for the card number and expiry fields
    val cardNumberFieldType = 5
    val expiryFieldType = 3
    val expirySeparator = '/'

    // offers view model
    var offerViewModel: PaymentViewModel2? = null

    /**
     * Cached from the additionalChargeValue observer and passed into every amount recalculation;
     * it can become null if the model posts null, which updateInstallmentOptions maps back to 0.0.
     */
    var additionalCharge: Double? = 0.0
    /**
     * Both GST values come from the gstCharges pair: first is the percentage, second is the flat
     * amount.
     */
    var gstFlatCharge: Double? = 0.0
    var gstPercentCharge: Double? = 0.0

    /**
     * Set by the saveCardNudgeBackMode observer before the nudge sheet is inflated, and read once
     * in setupSaveCardNudge to choose between the back button and the save-and-pay buttons.
     */
    var showBackButton = false

    // card view model
    var cardViewModel: CardViewModel? = null

    /*
     * onAttach
     *
     * @param(context)
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passes the config's protected-screen flag to updateLayoutSecurity, or false when no
        // config is loaded; onDetach and submitCardPayment both pass false again.
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(),
                SdkUiInitializer.apiLayer?.config?.isProtectedScreen ?: false)
    }

    /*
     * onDetach
     */
    override fun onDetach() {
        super.onDetach()
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    /*
     * onCreate
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them the fragment keeps the "Cards" default and has no
        // selected payment option, so neither the secondary image load nor the last-four label
        // runs.
        arguments?.let {
            if (it.get("initiated_from") != null)
                initiatedFrom = it.getString("initiated_from").toString()
            selectedPaymentOption = it.getParcelable("paymentOption")
        }
        NfcAdapter.getDefaultAdapter(activity)

    }

    /*
     * onCreateView
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     *
     * @return View
     */
    @Throws(Exception::class)
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        val view = inflater.inflate(R.layout.add_card_layout, container, false)
        consentText = view.findViewById(R.id.tv_consent_text)
        cardNumberInput = view.findViewById(R.id.et_add_card)
        bajajCardInput = view.findViewById(R.id.et_bajaj_card_no)
        cardNumberLayout = view.findViewById(R.id.rlCardNumber)
        cvvLayout = view.findViewById(R.id.rlCvv)
        expiryInput = view.findViewById(R.id.etExpiry)
        nameOnCardInput = view.findViewById(R.id.etNameOnCard)
        expiryLayout = view.findViewById(R.id.rlExpiry)
        saveCardCheckBox = view.findViewById(R.id.switchSaveCard)
        emiSwitch = view.findViewById(R.id.switchEmiLayout)
        cvvInput = view.findViewById(R.id.etCvv)
        cvvTooltipIcon = view.findViewById(R.id.ivToolTipCvv)
        issuerImage = view.findViewById(R.id.iv_issuer_image)
        cameraIcon = view.findViewById(R.id.iv_camera_image)
        cameraIcon?.setOnClickListener(this)
        expiryTooltipIcon = view.findViewById(R.id.ivToolTipExpiry)
        expiryErrorText = view.findViewById(R.id.tvErrorExpiry)
        cvvErrorText = view.findViewById(R.id.tvErrorCvv)
        offerText = view.findViewById(R.id.tvOfferText)
        addNewCardTitle = view.findViewById(R.id.tvAddNewCard)
        payButtonLayout = view.findViewById(R.id.payButtonLayout)
        // The pay button and its progress bar are looked up inside payButtonLayout, so only the
        // copies within that layout are bound.
        payButton = payButtonLayout?.findViewById(R.id.btnPay)
        payProgressBar = payButtonLayout?.findViewById(R.id.cpbProgressBarBtn)
        transparentOverlay = view.findViewById<View>(R.id.transparentView)
        addCardLayout = view.findViewById(R.id.llAddCard)
        scrollView = view.findViewById(R.id.scrollViewAddCard)
        emiInstallmentLayout = view.findViewById(R.id.rlEmiInstallment)
        emiTenuresLayout = view.findViewById(R.id.rlEmiTenuresLayout)
        cardNumberLabel = view.findViewById(R.id.tvCardNumberLabel)

        val mobileNumberLabel = view.findViewById<TextView>(R.id.tvMobileNumberLabel)
        val rlMobileNumber = view.findViewById<ConstraintLayout>(R.id.rlMobileNumber)
        val mobileNumberError = view.findViewById<TextView>(R.id.tvMobileNumberError)
        mobileNumberInput = view.findViewById(R.id.etMobileNumber)
        // Prefills the mobile number field with the phone from the payment params, if present.
        mobileNumberInput?.setText(SdkUiInitializer.apiLayer?.payUPaymentParams?.phone)
        nameOnCardLayout = view.findViewById(R.id.llNameOnCard)
        val progressBar = view.findViewById<ProgressBar>(R.id.pbMobileNumber)
        val emiIcon = view.findViewById<ImageView>(R.id.ivEmiIcon)
        val emiName = view.findViewById<TextView>(R.id.tvFooterEmiName)
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout = view.findViewById(R.id.siSummary)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetailsText = view.findViewById(R.id.tvOfferDetails)
        offerDiscText = view.findViewById(R.id.tvOfferDisc)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        // changeOfferLayout is declared further down the class but bound here with the other offer
        // views that showAppliedOffers toggles.
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        totalAmountText = view.findViewById(R.id.tvTotalAmountDisplay)
        saveCardSwitchLayout = view.findViewById(R.id.rlSwitchSaveCard)
        selectInstallmentText = view.findViewById(R.id.tvSelectInstallment)
        emiInterestText = view.findViewById(R.id.tvEmiInterest)
        noCostEmiText = view.findViewById(R.id.tvNoCostEmi)
        emiSummaryLayout = view.findViewById(R.id.emiSummary)
        processingFeeLayout = view.findViewById(R.id.emiSummaryProcessingFee)
        // Both summary rows reuse the id tv_emi_summary_title, so each title is looked up inside
        // its own parent layout to get two separate TextViews instead of the first match twice.
        emiSummaryTitle = emiSummaryLayout?.findViewById(R.id.tv_emi_summary_title)
        processingFeeTitle = processingFeeLayout?.findViewById(R.id.tv_emi_summary_title)
        emiCashbackText = view.findViewById(R.id.tvEmiCashBackText)

        removeOfferButton?.setOnClickListener(this)
        transparentOverlay?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        expiryTooltipIcon?.setOnClickListener(this)
        cvvTooltipIcon?.setOnClickListener(this)
        // The fragment handles focus for every input, and the card number input also reports paste
        // events through setOnMonitorListener so onTextPaste can move the caret.
        cardNumberInput?.onFocusChangeListener = this
        mobileNumberInput?.onFocusChangeListener = this
        bajajCardInput?.onFocusChangeListener = this
        cardNumberInput?.setOnMonitorListener(this)
        expiryInput?.onFocusChangeListener = this
        cvvInput?.onFocusChangeListener = this
        nameOnCardInput?.onFocusChangeListener = this
        saveCardCheckBox?.setOnCheckedChangeListener(this)
        emiSwitch?.setOnCheckedChangeListener(this)
        emiInstallmentLayout?.setOnClickListener(this)
        nameOnCardRow = view.findViewById(R.id.rlNameOnCard)
        // Tints the pay button with the configured primary color, falling back to
        // R.color.one_payu_colorPrimary, and applies the configured text color.
        ViewUtils.updateBackgroundColor(requireContext(), payButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)

        //Global Vault
        gvCardNumberInput = view.findViewById(R.id.etAddCardGv)
        last4DigitsText = view.findViewById(R.id.last4digitCards)

        // Evaluates to 0 when the selected option is not a SavedCardOption or has no card number,
        // and the length check below then leaves the label unset.
        val savedCardNumberLength = (selectedPaymentOption as? SavedCardOption)?.cardNumber?.length ?: 0

        // For a 16-character number, substring(12, 16) takes the last four characters; a number of
        // four characters or fewer is skipped, which also keeps the start index from going
        // negative.
        if (savedCardNumberLength > 4) {
            val last4Digits = (selectedPaymentOption as? SavedCardOption)?.cardNumber
                    ?.substring(savedCardNumberLength - 4, savedCardNumberLength)
            last4DigitsText?.text = last4Digits
        }
        gvIssuerIcon = view.findViewById(R.id.iv_issuer_image_gv)
        gvCardNumberInput?.onFocusChangeListener = this
        gvCardNumberInput?.setOnMonitorListener(this)

        emiSwitchGroup = view.findViewById(R.id.rlSwitchEmi)

        //save card nudge bottomsheet
        val ivSavedCardNudge = view.findViewById<ImageView>(R.id.ivSavedCardNudge)
        ivSavedCardNudge?.setOnClickListener(this)


        // The camera icon is shown only when the scanner class can be found at runtime; onClick
        // repeats the check before opening the scanner.
        if (!Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
            cameraIcon?.visibility = View.GONE
        }

        // An image is requested only when a payment option came in through the arguments; the
        // result goes to a SecondaryImageListener, while scheme images found later go to a
        // PrimaryImageListener.
        val imageParam = selectedPaymentOption?.let {
            ImageParam(it,
                    isDarkImage = true,
                    placeholder = R.drawable.payu_cards_placeholder)
        }
        imageParam?.also { imageParam ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, SecondaryImageListener(this))
        }

        if (initiatedFrom == "GlobalVault"){
            last4DigitsText?.visibility = View.VISIBLE
        }

        offerDetailsText?.setOnClickListener(this)

        nfcIcon = view.findViewById(R.id.iv_nfc_image)
        nfcIcon?.setOnClickListener(this)

        // The NFC icon is shown only when both the internal flag and the device support NFC;
        // otherwise it keeps its layout visibility.
        if(InternalConfig.isNfcEnabled){
            if (NfcHelper.isNfcSupported(activity)) nfcIcon?.visibility = View.VISIBLE
        }

        // Requires an attached activity; without one the next line throws, which is why
        // onCreateView is declared @Throws.
        offerViewModel = activity?.let { ViewModelProvider(it)[PaymentViewModel2::class.java] }
        val offerViewModel = offerViewModel ?: throw Exception("Invalid Activity")

        // An empty parameter map is handed to the view model factory.
        val param = HashMap<String, Any>()
        val cardNumberField = cardNumberInput
        cardNumberField?.requestFocus()

        cardViewModel?.onCardNumberFocusChanged(true)
        cardNumberField?.let { ViewUtils.showSoftKeyboard(it) }

        // Both card number inputs ask for focus in turn, so the last request that succeeds keeps
        // it, and the soft keyboard is requested for each field that exists.
        val gvCardNumberField = gvCardNumberInput
        gvCardNumberField?.requestFocus()
        cardViewModel?.onCardNumberFocusChanged(true)
        gvCardNumberField?.let { ViewUtils.showSoftKeyboard(it) }


        // Scoped to this fragment, so a new CardViewModel comes with each fragment instance,
        // unlike the activity-scoped offer model.
        cardViewModel = ViewModelProvider(
                    this,
                    PaymentViewModelFactory(
                            requireActivity().application,
                            param
                    )
            ).get(CardViewModel::class.java)
        // Copied before the branch below so the view model can make its own decisions by entry
        // point.
        cardViewModel?.initiatedFrom = initiatedFrom
        if (cardViewModel!=null) {

            val viewModel = cardViewModel!!

          viewModel.apply {
                // isL3SodexoTextToShow drives fadeCardFields and showL3GlobalVaultText drives
                // toggleCardFields through the observers registered below; each branch also loads
                // the custom note for the matching payment type, which reaches showSiSummary.
                if (initiatedFrom.isNotEmpty() && initiatedFrom == "Sodexo") {
                    isL3SodexoTextToShow.value = true
                    customNoteDetails.value = Utils.getCustomeNoteDetails(PaymentType.SODEXO,
                            SdkUiInitializer.apiLayer?.config?.customNoteDetails)
                } else if (initiatedFrom.isNotEmpty() && initiatedFrom == "GlobalVault"){
                    showL3GlobalVaultText.value = true
                    customNoteDetails.value = Utils.getCustomeNoteDetails(PaymentType.CARD,
                            SdkUiInitializer.apiLayer?.config?.customNoteDetails)
                } else{
                    showL3GlobalVaultText.value = false
                    customNoteDetails.value = Utils.getCustomeNoteDetails(PaymentType.CARD,
                            SdkUiInitializer.apiLayer?.config?.customNoteDetails)
                }
            }
            // The plain card option starts unsaved; its flag is read from the save checkbox again
            // when the pay button is clicked.
            cardViewModel?.cardOption?.shouldSaveCard = false
            cardViewModel?.sodexoCardOption?.shouldSaveCard = true

            // Labels the selection for the offer model, for example "L4 EMI" when entered from EMI
            // and "L3 Cards" by default.
            if (initiatedFrom == PaymentType.EMI.name) offerViewModel.selectedOption.value =
                    "L4 $initiatedFrom"
            else offerViewModel.selectedOption.value = "L3 $initiatedFrom"


            // The choice only decides which input the card number watcher is built around;
            // attachTextWatchers adds that watcher to both card number inputs either way.
            if( initiatedFrom == "GlobalVault"){
                attachTextWatchers(gvCardNumberInput)
            }else{
                attachTextWatchers(cardNumberInput)
            }
                    // Observers are registered last so that the flags set above are delivered to
                    // their handlers as current values.
                    observeViewModels()
        }
        return view
    }

    /*
     * attachTextWatchers
     *
     * @param cardNumberInput
     */
    fun attachTextWatchers(cardNumberInput: MonitoringEditText?) {
        // Needs cardViewModel to exist, since its first separator character is read with !!; the
        // separator is read once, so later changes to it do not reach the watcher.
        cardNumberWatcher = CardFormatWatcher(
                cardNumberInput, cardNumberFieldType,
                cardViewModel!!.cardNumberSeparator[0], this)

        expiryWatcher = CardFormatWatcher(
                expiryInput, expiryFieldType,
                expirySeparator, this)

        // The CVV, name, mobile and third card fields share field type 6 and the NUL character as
        // separator.
        cvvWatcher = CardFormatWatcher(
                cvvInput, 6,
                '\u0000', this)

        nameOnCardWatcher = CardFormatWatcher(
                nameOnCardInput, 6,
                '\u0000', this)

        mobileNumberWatcher = CardFormatWatcher(
                mobileNumberInput, 6,
                '\u0000', this)

        bajajCardWatcher = CardFormatWatcher(
                bajajCardInput, 6,
                '\u0000', this)

        // The parameter shadows the field of the same name, so this. is needed to attach to the
        // fragment's own input.
        this.cardNumberInput?.addTextChangedListener(cardNumberWatcher)
        expiryInput?.addTextChangedListener(expiryWatcher)
        cvvInput?.addTextChangedListener(cvvWatcher)
        nameOnCardInput?.addTextChangedListener(nameOnCardWatcher)
        mobileNumberInput?.addTextChangedListener(mobileNumberWatcher)
        bajajCardInput?.addTextChangedListener(bajajCardWatcher)

        // The same watcher instance also listens on the second card number input, so typing in
        // either one goes through cardNumberWatcher.
        gvCardNumberInput?.addTextChangedListener(cardNumberWatcher)

    }

    /**
     * Binds every LiveData of the card model, plus three of the offer model, to a handler; all are
     * tied to viewLifecycleOwner, so they stop when the view is destroyed and do not pile up
     * across view recreations.
     */
    fun observeViewModels() {

        cardViewModel?.apply {
            cardScheme.observe(viewLifecycleOwner) { cardType ->
                updateCardScheme(cardType)
            }

            // Only caches the charge; it is used the next time amounts are recalculated and does
            // not trigger a recalculation by itself.
            additionalChargeValue.observe(viewLifecycleOwner) { charges ->
                additionalCharge = charges
            }

            gstCharges.observe(viewLifecycleOwner) { charges ->
                updateOfferAmounts(charges)
            }

            cvvMaxLength.observe(viewLifecycleOwner) {
                setCvvMaxLength(it)
            }

            // Each new list replaces emiOptions with fresh clones, so the tenure sheet always
            // shows the latest list.
            emiOptionList.observe(viewLifecycleOwner) {
                copyEmiOptions(it)
            }

            // A null error means the card number is fine and restores the normal stroke; a string
            // is shown in red under the field.
            cardNumberError.observe(viewLifecycleOwner) {
                updateOfferText(it)
            }

            cardNumberMessage.observe(viewLifecycleOwner) {
                showCardNumberMessage(it)
            }
            customNoteDetails.observe(viewLifecycleOwner) {
                showSiSummary(it)
            }

            expiryError.observe(viewLifecycleOwner) {
                showExpiryError(it)
            }

            cvvError.observe(viewLifecycleOwner) {
                showCvvError(it)
            }

            isBankDown.observe(viewLifecycleOwner) {
                updateBankDownState(it)
            }
            cardNumberFocused.observe(viewLifecycleOwner) {
                updateCardNumberStroke(it)
            }

            nameOnCardFocused.observe(viewLifecycleOwner) {
                updateNameOnCardStroke(it)
            }

            expiryFocused.observe(viewLifecycleOwner) {
                updateExpiryStroke(it)
            }
            cvvFocused.observe(viewLifecycleOwner) {
                updateCvvStroke(it)
            }

            payButtonEnabled.observe(viewLifecycleOwner) {
                setPayButtonEnabled(it)
            }
            clearExpiry.observe(viewLifecycleOwner) {
                clearNameOnCard(it)
            }

            offerTextColor.observe(viewLifecycleOwner) {
                setEmiTextColor(it)
            }

            showOverlay.observe(viewLifecycleOwner) {
                toggleTransparentOverlay(it)
            }

            expiryToolTip.observe(viewLifecycleOwner) {
                showExpiryTooltip(it)
            }

            cvvToolTip.observe(viewLifecycleOwner) {
                showCardTooltip(it)
            }

            hideToolTip.observe(viewLifecycleOwner) {
                hideTooltipOnFalse(it)
            }

            cardNumberLabelText.observe(viewLifecycleOwner) {
                setCardNumberLabel(it)
            }

            // Posting a layout id to bottomSheetLayoutId is how every sheet on this screen is
            // opened, both the tenure list and the save-card nudge.
            bottomSheetLayoutId.observe(viewLifecycleOwner) {
                showEmiBottomSheet(it)
            }

            dismissBottomSheet.observe(viewLifecycleOwner) {
                dismissEmiBottomSheet(it)
            }

            selectInstallmentLabel.observe(viewLifecycleOwner) {
                setSelectInstallmentText(it)
            }

            summaryText.observe(viewLifecycleOwner) {
                onSiSummaryChanged(it)
            }

            resetTenure.observe(viewLifecycleOwner) {
                resetEmiSelection(it)
            }
            showEmiInterest.observe(viewLifecycleOwner) {
                toggleEmiInterestVisibility(it)
            }

            emiInterest.observe(viewLifecycleOwner) {
                setEmiInterestText(it)
            }

            emiInstallmentFocused.observe(viewLifecycleOwner) {
                updateEmiInstallmentStroke(it)
            }

            hideKeyboard.observe(viewLifecycleOwner) {
                hideKeyboardOnChange(it)
            }
            cardCategory.observe(viewLifecycleOwner) {
                updateCardCategory(it)
            }
            cardType.observe(viewLifecycleOwner) {
                updateCardType(it)
            }

            showConsent.observe(viewLifecycleOwner) {
                toggleConsentText(it)
            }

            isL3SodexoTextToShow.observe(viewLifecycleOwner) {
                fadeCardFields(it)
            }

            showProgress.observe(viewLifecycleOwner) {
                toggleProgressDialog(it)
            }
            progressEvent.observe(viewLifecycleOwner) {
                handleProgressEvent(it)
            }

            cardNumberValidity.observe(viewLifecycleOwner) {
                resetCardBackground(it)
            }

            cvvValidity.observe(viewLifecycleOwner) {
                hideKeyboardAndClearFocus(it)
            }

            expiryValidity.observe(viewLifecycleOwner) {
                requestCardNumberFocus(it)
            }

            //observer for applied offers
            offerViewModel?.offersApplied?.observe(viewLifecycleOwner) {
                showAppliedOffers(it)
            }
            //observer for instant discount
            offerViewModel?.instantDiscountApplied?.observe(viewLifecycleOwner) {
                updateInstantDiscount(it)
            }

            acknowledgement.observe(viewLifecycleOwner) {
                acknowledge(it)
            }
            showL3GlobalVaultText.observe(viewLifecycleOwner) {
                toggleCardFields(it)
            }
            showEmiSwitch.observe(viewLifecycleOwner) {
                setEmiSwitchVisibility(it)
            }

            emiOptionError.observe(viewLifecycleOwner) {
                showEmiOptionError(it)
            }

            emiSwitchChecked.observe(viewLifecycleOwner) {
                resetEmiTenureSelection(it)
            }

            offerCode.observe(viewLifecycleOwner) {
                onOfferCodeChanged(it)
            }

            offerChanged.observe(viewLifecycleOwner) {
                handleOfferChange(it)
            }

            offerApplied.observe(viewLifecycleOwner) {
                showSavedCardNudge(it)
            }

            offerFailure.observe(viewLifecycleOwner) {
                handleOfferFailure(it)
            }
            showSaveCardSwitch.observe(viewLifecycleOwner) {
                toggleSaveCardSwitch(it)
            }
            saveCardNudgeBackMode.observe(viewLifecycleOwner) {
                updateBackButtonMode(it)
            }
            emiOfferRecalculation.observe(viewLifecycleOwner) {
                requestEmiWithOffers(it)
            }
            emiOptionError.observe(viewLifecycleOwner) {
                showTenureRevisitMessage(it)
            }
            // A posted request only triggers a fetch when the EMI switch is on; see calculateEmi.
            calculateEmiRequest.observe(viewLifecycleOwner) {
                calculateEmi(it)
            }

            showNoCostEmi.observe(viewLifecycleOwner) {
                updateNoCostEmiVisibility(it)
            }
            emiSummary.observe(viewLifecycleOwner) {
                showEmiSummary(it)
            }
            processingFee.observe(viewLifecycleOwner) {
                showProcessingFee(it)
            }

            emiCashback.observe(viewLifecycleOwner) {
                showEmiCashback(it)
            }

            offerViewModel?.refreshCard?.observe(viewLifecycleOwner) {
                refreshCardState(it)
            }

            interestCharged.observe(viewLifecycleOwner) {
                updateInstallmentOptions(it)
            }

            // Wrapped in Event so the loading state is applied only once, even if the observer is
            // attached again.
            payButtonLoading.observe(viewLifecycleOwner) {
                setPayButtonLoading(it)
            }
        }
    }

    private fun refreshCardState(isActive: Boolean) {
        // Asks the card model to recompute EMI details only when the offer model sends true.
        if (isActive) {
            cardViewModel?.refreshEmiDetails()
        }
    }

    private fun updateNoCostEmiVisibility(visible: Boolean) {
        if (visible) {
            noCostEmiText?.visibility = View.VISIBLE
        } else {
            noCostEmiText?.visibility = View.GONE
        }
        // The let runs on every call, since initiatedFrom is never null, so the no-cost label is
        // tinted with the primary color each time its visibility changes.
        initiatedFrom.let {
            ViewUtils.updateBackgroundColor(requireContext(),
                    noCostEmiText,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary)
        }
    }


    /*
     * updateCardScheme
     *
     * @param cardType
     */

    private fun updateCardScheme(cardType: CardScheme?) {
        // The scheme is stored only if the option already has bin info, then the scheme image is
        // requested; a null scheme resets the issuer icon to the placeholder.
        if (cardType != null) {
            cardViewModel?.cardOption?.cardBinInfo?.cardScheme = cardType
            val imageParam = ImageParam(cardViewModel?.cardOption, isDarkImage = true, placeholder = R.drawable.payu_cards_placeholder)
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, PrimaryImageListener(this))
        } else {
            issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
        }
    }

    /*
     * updateCardType
     *
     * @param cardType
     */

    private fun updateCardType(cardType: CardType?) {
        if (cardType != null) {
            // Unlike updateCardScheme, this creates bin info when it is missing, so the type is
            // not lost when the type arrives before any bin info.
            if (cardViewModel?.cardOption?.cardBinInfo == null) {
                cardViewModel?.cardOption?.cardBinInfo = CardBinInfo()

            }
            cardViewModel?.cardOption?.cardBinInfo?.cardType = cardType
        }

    }

    /*
     * updateCardCategory
     *
     * @param cardCategory
     */
    private fun updateCardCategory(cardCategory: String?) {
        // Same pattern as updateCardType: creates bin info when missing before storing the
        // category.
        if (cardCategory != null) {
            if (cardViewModel?.cardOption?.cardBinInfo == null) {
                cardViewModel?.cardOption?.cardBinInfo = CardBinInfo()

            }
            cardViewModel?.cardOption?.cardBinInfo?.cardCategory = cardCategory
        }
    }

    /*
     * updateOfferAmounts
     *
     * @param charges
     */
    private fun updateOfferAmounts(charges: kotlin.Pair<Double?, Double?>?) {
        // first is the GST percentage and second the flat GST. Both are cached for later
        // recalculations before the totals are rebuilt.
        gstPercentCharge = charges?.first
        gstFlatCharge = charges?.second
        if (InternalConfig.selectedOfferInfo?.totalInstantDiscount != null) {
            val offerTotal: Double? = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                    ?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount!!)
            offerViewModel?.updateAmountDetails(offerTotal, additionalCharge,
                    charges?.second, charges?.first, isOfferApplied = true)
        } else {
            // Without an instant discount the total is left to the offer model's default, and only
            // charges and GST are passed.
            offerViewModel?.updateAmountDetails(additionalCharge = additionalCharge,
                    gstFlatValue = charges?.second, gstPercentageValue = charges?.first, isOfferApplied = false)
        }
    }

    /*
     * calculateEmi
     *
     * @param calculateEmiRequest
     */
   private fun calculateEmi(calculateEmiRequest: CalculateEmiRequest?) {
        // Ignores requests while the EMI switch is off, so a request posted before the switch is
        // turned on fetches nothing.
        if (emiEnabled) {
            cardViewModel?.fetchEmiDetails(calculateEmiRequest)
        }

    }

    /*
     * updateEmiInstallmentStroke
     *
     * @param request
     */
    private fun updateEmiInstallmentStroke(request: Boolean) {
        // The focused state uses the primary stroke and dark text for the label and total; the
        // unfocused state resets only the stroke and leaves the text colors as they are.
        if (request) {
            ViewUtils.updateStrokeColor(requireContext(), emiInstallmentLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            if (context != null) {
                selectInstallmentText?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.payu_color_0d1b2e))
                totalAmountText?.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.payu_color_0d1b2e))
            }
        }else{
            ViewUtils.updateStrokeColor(requireContext(), emiInstallmentLayout)
        }
    }
    /*
     * updateInstallmentOptions
     *
     * @param interestCharged
     */

    private fun updateInstallmentOptions(interestCharged: Double?) {
        // Charges are the values last received from cardViewModel and default to 0.0.
        offerViewModel?.let { viewModelPayment ->
            val gstFlatCharge =
                    this.gstFlatCharge ?: 0.0
            val gstPercentCharge = this.gstPercentCharge
                    ?: 0.0
            val additionalCharge =
                    this.additionalCharge ?: 0.0
            // Counts as an offer when either an instant discount or an EMI offer exists.
            val isOfferAvailable =
                    InternalConfig.selectedOfferInfo?.totalInstantDiscount != null || InternalConfig.emiOfferInfo != null

            // The interest charged takes the first argument, the slot other callers fill with the
            // discounted total.
            viewModelPayment.updateAmountDetails(interestCharged, additionalCharge, gstFlatCharge, gstPercentCharge,
                    isOfferApplied = isOfferAvailable)

        }
    }

    /*
     * setCvvMaxLength
     *
     * @param maxLength
     */
    private fun setCvvMaxLength(maxLength: Int) {
        // Replaces every input filter on the CVV field with one length limit; for example, 4 lets
        // at most four characters be entered.
        cvvInput?.filters = arrayOf(InputFilter.LengthFilter(maxLength))

    }

    /*
     * updateCardNumberStroke
     *
     * @param pass
     */
    private fun updateCardNumberStroke(cardNumberPass : Boolean) {
        // A true value gives the card number box the primary-color stroke, and false restores the
        // default stroke.
        if (cardNumberPass) {
            ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout)
        }
    }

    /*
     * showCardNumberMessage
     *
     * @param message
     */
    private fun showCardNumberMessage(message: String?) {
        // A non-empty message resets the card box background and shows the text under the field;
        // null or empty hides it.
        if (!message.isNullOrEmpty()) {
            cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            offerText?.text = message
            offerText?.visibility = View.VISIBLE
        } else {
            offerText?.visibility = View.GONE
        }
        // Keeps focus on the card number while the model reports it invalid.
        if (cardNumberInput != null && cardViewModel?.isCardNumberValid == false) {
            cardNumberInput?.requestFocus()
        }
    }

    /*
     * updateNameOnCardStroke
     *
     * @param state
     */
    private fun updateNameOnCardStroke(state: Boolean?) {

        // Null is treated the same as false and restores the default stroke.
        if (state == true) {
            ViewUtils.updateStrokeColor(requireContext(), nameOnCardRow,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), nameOnCardRow)
        }
    }

    private fun updateExpiryStroke(state: Boolean?) {
        if (state == true) {
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            // Focusing the expiry field hides any earlier error text; the error comes back through
            // showExpiryError when the field loses focus and fails validation.
            expiryErrorText?.visibility = View.GONE

        } else {
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout)
        }

    }

    /*
     * updateCvvStroke
     *
     * @param state
     */
    private fun updateCvvStroke(state: Boolean?) {
        if (state == true) {
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout)
        }
    }

    /*
     * setPayButtonEnabled
     *
     * @param isEnabled
     */
    private fun setPayButtonEnabled(isEnabled: Boolean) {
        // Enables or disables the pay button through ViewUtils, according to the model's
        // validation state.
        if (isEnabled) ViewUtils.enableView(payButton)
        else ViewUtils.disableView(payButton)
    }

    /*
     * clearNameOnCard
     *
     * @param shouldClear
     */
    private fun clearNameOnCard(shouldClear: Boolean?) {
        // Bound to clearExpiry; when true it empties the expiry input, and the name field is left
        // alone.
        if(shouldClear == true) expiryInput?.text?.clear()
    }

    /*
     * setEmiTextColor
     *
     * @param colorResId
     */
    private fun setEmiTextColor(colorResId: Int) {
        // The value is a color resource id, resolved against the current context before being
        // applied to the offer text.
        offerText?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                colorResId
            )
        )
    }

    /*
     * showCardTooltip
     *
     * @param tooltip
     */
    private fun showCardTooltip(tooltip: ToolTipModel?) {
        // Null tooltips are ignored; otherwise an image tooltip is anchored to the CVV info icon.
        tooltip ?: return
        ViewUtils.showImageToolTip(requireActivity(), cvvTooltipIcon, null, tooltip)
    }

    /*
     * hideTooltipOnFalse
     *
     * @param shouldHide
     */
    private fun hideTooltipOnFalse(shouldHide: Boolean?) {
        // Only true hides the tooltip; false and null do nothing.
        if (shouldHide == true) ViewUtils.hideToolTip()
    }

    /*
     * setCardNumberLabel
     *
     * @param label
     */
    private fun setCardNumberLabel(label: String?) {
        cardNumberLabel?.text = label
    }

    /*
     * setSelectInstallmentText
     *
     * @param text
     */
    private fun setSelectInstallmentText(text: String?) {
        selectInstallmentText?.text = text
    }

    /*
     * onOfferCodeChanged
     *
     * @param code
     */
    private fun onOfferCodeChanged(code: String?) {
        // Passes the offer code from the card model's own LiveData back into the model.
        cardViewModel?.updateOfferCode(code)
    }

    /*
     * showExpiryTooltip
     *
     * @param tooltip
     */
    private fun showExpiryTooltip(tooltip: ToolTipModel?) {
        // Null tooltips are ignored; the expiry uses a text tooltip, unlike the image tooltip for
        // CVV.
        tooltip ?: return
        ViewUtils.showTextToolTip(requireActivity(), expiryTooltipIcon, null, tooltip)
    }

    /*
     * toggleTransparentOverlay
     *
     * @param visible
     */
    private fun toggleTransparentOverlay(visible: Boolean) {
        // Showing adds the overlay and blocks scrolling through attachLayoutListener; hiding
        // removes the layout listener, hides the overlay and clears the touch listener so the
        // scroll view scrolls again.
        if (visible) {
           attachLayoutListener()
        } else {
            ViewUtils.removeViewTreeListener(layoutListener, addCardLayout)
            transparentOverlay?.visibility = View.GONE
            scrollView?.setOnTouchListener(null)
        }
    }

    /*
     * acknowledge
     *
     * @param acknowledged
     */
    private fun acknowledge(acknowledged: Boolean?) {
        acknowledged ?: return
    }

    /*
     * hideKeyboardAndClearFocus
     *
     * @param shouldHide
     */
    private fun hideKeyboardAndClearFocus(shouldHide: Boolean?) {
        // Bound to cvvValidity, so once the CVV is valid the keyboard closes and the CVV field
        // gives up focus.
        if (shouldHide == true) {
            ViewUtils.hideSoftKeyboard(activity)
            cvvInput?.clearFocus()
        }
    }

    /*
     * resetCardBackground
     *
     * @param shouldReset
     */
    private fun resetCardBackground(shouldReset: Boolean?) {
        // Bound to cardNumberValidity; a valid number restores the normal card box background and
        // recomputes EMI details for it.
        if(shouldReset == true){
            cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            cardViewModel?.refreshEmiDetails()
        }

    }

    /*
     * hideKeyboardOnChange
     *
     * @param shouldHide
     */
    private fun hideKeyboardOnChange(shouldHide: Boolean?) {
        // Only true hides the soft keyboard; false and null do nothing.
        if(shouldHide == true) ViewUtils.hideSoftKeyboard(activity)
    }

    /*
     * toggleConsentText
     *
     * @param visible
     */
    private fun toggleConsentText(visible: Boolean) {
        // Shows the consent text when true and hides it when false.
        if (visible) {
            consentText?.visibility = View.VISIBLE
        } else {
            consentText?.visibility = View.GONE
        }
    }

    /*
     * toggleProgressDialog
     *
     * @param show
     */
    private fun toggleProgressDialog(show: Boolean) {
        // The progress dialog needs a context and is not shown when the fragment is detached.
        if (show) ViewUtils.showProgressDialog(context)
        else ViewUtils.hideProgressDialog()
    }

    /*
     * handleProgressEvent
     *
     * @param event
     */
    private fun handleProgressEvent(event: Event<*>) {
        // Shows the dialog only when the event content is true; any other content hides it.
        if (event.contentIfNotHandled == true) ViewUtils.showProgressDialog(context)
        else ViewUtils.hideProgressDialog()
    }

    /*
     * setPayButtonLoading
     *
     * @param isLoading
     */
    private fun setPayButtonLoading(isLoading: Event<*>?) {
        // Checks hasBeenHandled first, then reads the content as a Boolean; while loading, the
        // progress bar shows and the pay button is disabled so it cannot be tapped twice.
        if (isLoading?.hasBeenHandled == false) {
            (isLoading.contentIfNotHandled as? Boolean)?.let {
                val loading = it
                payProgressBar?.visibility = if (loading) View.VISIBLE else View.GONE
                payButton?.isEnabled = !loading
            }
        }
    }

    /*
     * resetEmiSelection
     *
     * @param shouldReset
     */
    private fun resetEmiSelection(shouldReset: Boolean?) {
        // Runs no matter what value arrives: it clears the adapter selection with -1 and restores
        // the default installment label.
        emiTenuresAdapter?.setSelectedPosition(-1)
        selectInstallmentText?.text = requireContext().getText(R.string.payu_select_installment)
    }

    /*
     * onSiSummaryChanged
     *
     * @param summary
     */
    private fun onSiSummaryChanged(summary: String?) { /* no-op */
    }

    /*
     * showEmiCashback
     *
     * @param cashbackText
     */
    private fun showEmiCashback(cashbackText: String?) {
        // A null text hides the cashback line; any other text, even empty, is shown.
        if (cashbackText != null) {
            emiCashbackText?.text = cashbackText
            emiCashbackText?.visibility = View.VISIBLE
        } else {
            emiCashbackText?.visibility = View.GONE
        }
    }

    /*
     * requestCardNumberFocus
     *
     * @param shouldRequest
     */
    private fun requestCardNumberFocus(shouldRequest: Boolean?) {
            // Bound to expiryValidity, so a valid expiry moves focus on to the CVV field.
            if(shouldRequest == true) cvvInput?.requestFocus()
    }

    /*
     * showAppliedOffers
     *
     * @param isOfferApplied
     */
    private fun showAppliedOffers(isOfferApplied: Boolean) {
        // offers are shown unless a payment option is selected whose offer is not validated
        if (isOfferApplied && (!InternalConfig.isPaymentOptionSelected ||
                        InternalConfig.selectedOfferInfo?.isValidated == true)) {
            changeOfferLayout?.visibility = View.VISIBLE
            // Offers are counted by distinct offerKey rather than by map entry; for example, three
            // entries sharing two keys give a count of 2, which shows the count title and hides
            // the description.
            val offerKeys = HashSet<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { offerInfo ->
                offerInfo.offerKey?.let { offerKeys.add(it) }
            }
            val offerCount = offerKeys.size
            if (offerCount > 1) {
                offerTitle?.text = requireContext().getString(R.string.payu_offer_applied_text, offerCount.toString())
                offerDiscText?.visibility = View.GONE
            } else if (offerCount == 1) {
                // The single-offer case reads the first map entry for both title and description,
                // since one distinct key is assumed to belong to that entry.
                val offerKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()
                offerTitle?.text = offerKey?.let { InternalConfig.selectedOfferInfo?.offerMap?.get(it) }?.title
                offerDiscText?.visibility = View.VISIBLE
                offerDiscText?.text = offerKey?.let { InternalConfig.selectedOfferInfo?.offerMap?.get(it) }?.description
            } else {
                changeOfferLayout?.visibility = View.GONE
            }
            // SKU offers also show the details link, which opens the offer details through
            // onClick.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetailsText?.visibility = View.VISIBLE
            } else {
                offerDetailsText?.visibility = View.GONE
            }
            // Returns early so the hide below runs only when no offer should be shown.
            return
        }
        changeOfferLayout?.visibility = View.GONE
    }

    /*
     * updateInstantDiscount
     *
     * @param isOfferApplied
     */
    private fun updateInstantDiscount(isOfferApplied: Boolean) {
        if(isOfferApplied){
            // The total is discounted only when an instant discount exists and otherwise passed as
            // null; a false value resets amounts instead of recalculating them.
            val offerTotal: Double? = if (InternalConfig.selectedOfferInfo?.totalInstantDiscount != null) {
                SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount!!)
            } else null
            offerViewModel?.updateAmountDetails(offerTotal, additionalCharge, gstFlatCharge, gstPercentCharge,
                    isOfferApplied = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null)

        }else offerViewModel?.resetAmountDetails(isOfferApplied = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null)
    }

    /*
     * updateOfferText
     *
     * @param offerText
     */
    private fun updateOfferText(offerText: String?) {
        // Null means no card number error: the stroke follows focus and the offer text is reset,
        // hidden and turned green. cardNumberInput has to be bound, because of the !!.
        if (offerText == null) {
            if (cardNumberInput!!.hasFocus()) {
                ViewUtils.updateStrokeColor(requireActivity(), cardNumberLayout,
                        SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
            } else {
                ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout)
            }
            this.offerText?.text = resources.getString(R.string.payu_offer_s)
            this.offerText?.visibility = View.GONE
            this.offerText?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.payu_color_36b37e
                )
            )
        } else {
            // An error turns the stroke and the text red and shows the message under the card
            // field.
            ViewUtils.updateStrokeColor(requireContext(), cardNumberLayout, R.color.payu_color_de350b)
            this.offerText?.text = offerText
            this.offerText?.visibility = View.VISIBLE
            this.offerText?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.payu_color_de350b
                )
            )
        }
    }

    /*
     * handleOfferChange
     *
     * @param isOfferChange
     */

    private fun handleOfferChange(isOfferChange: Event<*>?) {
        (isOfferChange?.contentIfNotHandled as? Boolean)?.let { isChanged ->
            offerViewModel?.showChangeOfferView(isChanged)
            // Clears the card model's offer-applied flag only when the offer was removed, then
            // recomputes totals either way with the cached charges.
            if(!isChanged)cardViewModel?.updateOfferApplied(false)
            if(InternalConfig.selectedOfferInfo?.totalInstantDiscount != null){
                val offerTotal: Double? = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount!!)
                offerViewModel?.updateAmountDetails(offerTotal, additionalCharge, gstFlatCharge, gstPercentCharge,
                        isOfferApplied = true)
            } else{
                offerViewModel?.updateAmountDetails(additionalCharge = additionalCharge, gstFlatValue = gstFlatCharge,
                        gstPercentageValue = gstPercentCharge, isOfferApplied = false)
            }
        }

    }

    /*
     * showSavedCardNudge
     *
     * @param shouldShow
     */
    private fun showSavedCardNudge(shouldShow: Event<*>?){
        // Consumes the event, shows the offer-applied dialog with the offer model's details and
        // marks the offer as applied in the card model.
        if(shouldShow?.contentIfNotHandled == true){
            OfferAppliedDialog(requireContext()).showOfferApplied(offerViewModel?.offerDetails)
            cardViewModel?.updateOfferApplied(true)
        }
    }

    /*
     * requestEmiWithOffers
     *
     * @param isOfferChange
     */

    private fun requestEmiWithOffers(isOfferChange: Event<*>?) {
        if (isOfferChange?.contentIfNotHandled == true) {
            val listOfferKeys = mutableListOf<String>()
            // Rebuilds the EMI request only when the card has EMI bank codes and the switch is on,
            // and sends every selected offer key so tenures are priced with the offers.
            if (cardViewModel?.getEmiBankCodes()?.isNotEmpty() == true && emiEnabled) {
                InternalConfig.selectedOfferInfo?.offerMap?.keys?.forEach { key ->
                    listOfferKeys.add(key)
                }
                // An amount that does not parse, such as "abc", becomes 0.0 here instead of
                // throwing.
                val calculateEmiRequest = CalculateEmiRequest(
                        isEligibilityCheck = false,
                        bankCode = cardViewModel?.getEmiBankCodes() ?: listOf(),
                        offerKeys = listOfferKeys,
                        amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                                ?: 0.0
                )
                cardViewModel?.fetchEmiDetails(calculateEmiRequest)
            }
        }
    }

    /*
     * handleOfferFailure
     *
     * @param pair
     */
    private fun handleOfferFailure(pair: kotlin.Pair<Event<*>, String?>?) {
        // Only a true first value counts as a failure; the second element of the pair is not read.
        val pairObj = pair?.first?.contentIfNotHandled as? Boolean?
        if (pairObj == true) {
            var showText: String? = null
            // A snackbar appears only when an offer is selected, preferring its failure reason
            // over the generic not-applicable text; the applied flag is cleared in both cases.
            if (InternalConfig.selectedOfferInfo != null) {
                if (InternalConfig.selectedOfferInfo?.failureReason != null) {
                    showText = InternalConfig.selectedOfferInfo?.failureReason
                } else {
                    showText = requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                }
                ViewUtils.showSnackBar(showText, R.drawable.verification, requireActivity(), R.color.payu_color_FCE9E9)
            }
            cardViewModel?.updateOfferApplied(false)
        }
    }

    /*
     * showEmiSummary
     *
     * @param emiTitle
     */
    private fun showEmiSummary(emiTitle: String?) {
        // A null title hides the summary row; any other value shows it in emiSummaryTitle.
        if (emiTitle != null) {
            emiSummaryLayout?.visibility = View.VISIBLE
            emiSummaryTitle?.text = emiTitle
        } else {
            emiSummaryLayout?.visibility = View.GONE
        }

    }

    /*
     * showProcessingFee
     *
     * @param processingFeeTitle
     */
    private fun showProcessingFee(processingFeeTitle: String?) {
        // The parameter shadows the field of the same name, so this. is needed to reach the
        // TextView.
        if (processingFeeTitle != null) {
            processingFeeLayout?.visibility = View.VISIBLE
            this.processingFeeTitle?.text = processingFeeTitle
        } else {
            processingFeeLayout?.visibility = View.GONE
        }
    }

    /*
     * updateBankDownState
     *
     * @param isBankDown
     */
    private fun updateBankDownState(isBankDown: Boolean?) {
        // Null does not overwrite the stored status. The red bank-down banner needs both a true
        // value and a fetched BIN, and a later false does not clear it here.
        isBankDown?.let { cardViewModel?.bankDownStatus = it }
        val isOfferSelected = cardViewModel?.cardBinFetched == true
        if (isBankDown == true && isOfferSelected) {
            cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_red)
            offerText?.text = resources.getString(R.string.payu_bankdown)
            offerText?.visibility = View.VISIBLE
            offerText?.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.payu_color_de350b
                    )
            )
        }

    }

    /*
     * showEmiOptionError
     *
     * @param isOfferSelected
     */
    private fun showEmiOptionError(isOfferSelected: Boolean?) {

       // The snackbar is skipped while the activity is finishing or destroyed; the flag itself is
       // not read.
       if(activity?.isDestroyed == false && activity?.isFinishing == false){
          ViewUtils.showSnackBar(getString(R.string.payu_payment_option_error_message), R.drawable.payu_emi, activity)
       }
    }

    /*
     * copyEmiOptions
     *
     * @param options
     */
    private fun copyEmiOptions(options: ArrayList<PaymentOption>?) {
        // Every element must be an EMIOption, or the cast throws. The list is rebuilt from clones,
        // so the adapter works on copies and not on the model's objects.
        emiOptions = arrayListOf()
        options?.forEach { paymentOption ->
            emiOptions?.add((paymentOption as EMIOption).clone() as EMIOption)
        }
    }

    /*
     * toggleCardFields
     *
     * @param isSiCard
     */
    private fun toggleCardFields(isSiCard: Boolean) {
        // True swaps the regular card number field for the second input with its last four digits
        // and icon. False hides the second input but does not show the regular field again.
        if (isSiCard) {
            gvCardNumberInput?.visibility = View.VISIBLE
            last4DigitsText?.visibility = View.VISIBLE
            gvIssuerIcon?.visibility = View.VISIBLE

            cardNumberLayout?.visibility = View.GONE
            cardNumberInput?.visibility = View.GONE
        } else {
            gvCardNumberInput?.visibility = View.GONE
            last4DigitsText?.visibility = View.GONE
            gvIssuerIcon?.visibility = View.GONE
        }
    }

    /*
     * setEmiSwitchVisibility
     *
     * @param isEnabled
     */
    private fun setEmiSwitchVisibility(isEnabled: Boolean?) {
        // Shows or hides the EMI switch group.
        if (isEnabled == true) {
            emiSwitchGroup?.visibility = View.VISIBLE
        } else {
            emiSwitchGroup?.visibility = View.GONE
        }

        // Unchecks the switch on every visibility change; if it was checked, that fires
        // onCheckedChanged and resets all EMI state.
        emiSwitch?.isChecked = false
    }

    /*
     * showTenureRevisitMessage
     *
     * @param showMessage
     */
    private fun showTenureRevisitMessage(showMessage: Boolean?) {
        // Shows the tenure revisit snackbar whenever emiOptionError changes, alongside
        // showEmiOptionError, which is bound to the same LiveData.
        ViewUtils.showSnackBar(requireContext().resources.getString(R.string.payu_tenure_revisit_message),
                R.drawable.payu_emi, requireActivity())
    }

    /*
     * resetEmiTenureSelection
     *
     * @param shouldReset
     */
    private fun resetEmiTenureSelection(shouldReset: Boolean?) {
        // Checking the EMI switch shows the tenure row with no selection, a grey default label and
        // no interest text; unchecking hides the row.
        if (shouldReset == true) {
            emiTenuresLayout?.visibility = View.VISIBLE
            emiTenuresAdapter?.setSelectedPosition(-1)
            selectInstallmentText?.text = requireContext().getText(R.string.payu_select_installment)
            selectInstallmentText?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.payu_color_8f9dbd
                )
            )
            emiInterestText?.text = null
        } else emiTenuresLayout?.visibility = View.GONE
    }

    /*
     * setEmiInterestText
     *
     * @param interestText
     */
    private fun setEmiInterestText(interestText: String?) {
        emiInterestText?.text = interestText
    }

    /*
     * toggleEmiInterestVisibility
     *
     * @param visible
     */
    private fun toggleEmiInterestVisibility(visible: Boolean) {
        // Shows or hides the EMI interest text.
        if (visible) {
            emiInterestText?.visibility = View.VISIBLE
        } else {
            emiInterestText?.visibility = View.GONE
        }
    }

    /*
     * setupSaveCardNudge
     *
     * @param view
     */
    fun setupSaveCardNudge(view: View) {
        // Called for every inflated sheet, so in the tenure layout these lookups return null and
        // the ?. calls below do nothing.
        saveCardNudgePayButton = view.findViewById(R.id.btnSaveCardNudgePayNow)
        continueWithoutSavingText = view.findViewById(R.id.tvContinueWithoutSaving)

        ViewUtils.updateBackgroundColor(requireContext(), saveCardNudgePayButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(saveCardNudgePayButton,
                SdkUiInitializer.apiLayer?.config?.baseTextColor)

        // Back mode, opened from the nudge icon, shows only a back button. Pay mode, opened from
        // the pay button, offers save-and-pay or continuing without saving.
        if (showBackButton) {
            saveCardNudgePayButton?.text = resources.getString(R.string.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            saveCardNudgePayButton?.setOnClickListener(this::onBackClicked)
        } else {
            saveCardNudgePayButton?.text = resources.getString(R.string.payu_save_card_and_pay)
            saveCardNudgePayButton?.setOnClickListener(this::onSaveCardAndPayClicked)
            continueWithoutSavingText?.setOnClickListener(this::onContinueWithoutSaving)
        }


    }

    private fun toggleSaveCardSwitch(shouldSave: Boolean?) {
        // Null leaves the save switch row as it is.
        shouldSave?.let {
            if (it) saveCardSwitchLayout?.visibility = View.VISIBLE
            else saveCardSwitchLayout?.visibility = View.GONE
        }
    }


    private fun showExpiryError(error: String?) {
        // Null clears the error and resets the stroke; a message turns the stroke red and shows
        // the text under the expiry field.
        if (error == null) {
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout)
            expiryErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(requireContext(), expiryLayout, R.color.payu_color_de350b)
            expiryErrorText?.visibility = View.VISIBLE
            expiryErrorText?.text = error
        }
    }

    /**
     * Same pattern as showExpiryError, applied to the CVV field.
     */
    private fun showCvvError(error: String?) {
        if (error == null) {
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout)
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(requireContext(), cvvLayout, R.color.payu_color_de350b)
            cvvErrorText?.visibility = View.VISIBLE
            cvvErrorText?.text = error
        }

    }

    /**
     * Fade length in milliseconds for both showing and hiding the name on card row.
     */
    val fadeDurationMillis = 500L
    /**
     * Set when a fade-out starts so that repeated false values do not start another fade while one
     * is still running.
     */
    var isFadingOut = false

    /*
     * fadeCardFields
     *
     * @param isSiSummary
     */
    private fun fadeCardFields(isSiSummary : Boolean?) {
        // True makes the name row visible and fades it in; false fades it out only if it is
        // visible and no fade-out is already running, and FadeOutAnimationListener receives the
        // end of that animation.
        if (isSiSummary == true) {
            nameOnCardLayout?.visibility = View.VISIBLE
            val fadeIn = AlphaAnimation(0.0f, 1.0f).apply {
                interpolator = DecelerateInterpolator()
                duration = fadeDurationMillis
            }
            nameOnCardLayout?.animation = fadeIn
        } else {
            if (nameOnCardLayout?.visibility == View.VISIBLE && !isFadingOut) {
                isFadingOut = true
                val fadeOut = AlphaAnimation(1.0f, 0.0f).apply {
                    interpolator = AccelerateInterpolator()
                    duration = fadeDurationMillis
                }
                nameOnCardLayout?.animation = fadeOut
                fadeOut.setAnimationListener(FadeOutAnimationListener(this))
            }
        }
    }


    /*
     * onContinueWithoutSaving
     *
     * @param view
     */
    private fun onContinueWithoutSaving(view: View) {
        // Dismisses the nudge and pays with the save flag as the pay button left it, which is
        // false, since the nudge only opens when the checkbox is unchecked.
        cardViewModel?.dismissBottomSheet?.value = true
        submitCardPayment()
    }

    /*
     * onSaveCardAndPayClicked
     *
     * @param view
     */
    private fun onSaveCardAndPayClicked(view: View) {
        // Marks both the card option and any selected EMI option to be saved before the sheet
        // closes and payment starts.
        cardViewModel?.apply {
            cardOption.shouldSaveCard = true
            selectedEmiOption?.shouldSaveCard = true
            dismissBottomSheet.value = true
        }
        submitCardPayment()
    }

    /*
     * showSiSummary
     *
     * @param summary
     */
    private fun showSiSummary(summary: String?) {
        // Null or empty summaries leave the summary row unchanged, so it stays visible once shown.
        summary?.let {
            if (it.isNotEmpty()) {
                siSummaryLayout?.visibility = View.VISIBLE
                siSummaryTitle?.text = it
            }
        }

    }

    /*
     * updateBackButtonMode
     *
     * @param isBackMode
     */
    private fun updateBackButtonMode(isBackMode: Boolean?) {
        // Null counts as false.
        showBackButton = isBackMode == true
    }

    /*
     * onBackClicked
     *
     * @param view
     */
    private fun onBackClicked(view: View) {
        // Closes the nudge without paying.
        cardViewModel?.dismissBottomSheet?.value = true
    }

    /*
     * onCloseIconClicked
     *
     * @param view
     */
    private fun onCloseIconClicked(view: View) {
        // Closes whichever sheet is open; used for the close icon in every inflated sheet.
        cardViewModel?.dismissBottomSheet?.value = true
    }


    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        // The save switch updates the title, shows a snackbar and sets the flag on the other
        // options; the plain card option's flag is copied from the checkbox later, in onClick for
        // the pay button.
        if (compoundButton?.id == R.id.switchSaveCard) {
            if (!isChecked) {
                addNewCardTitle?.text = resources.getString(R.string.payu_enter_card_details)
                ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_not_be_saved), R.drawable.payu_cards_placeholder, activity)
            } else {
                addNewCardTitle?.text = resources.getString(R.string.payu_add_new_card)
                ViewUtils.showSnackBar(resources.getString(R.string.payu_this_card_will_be_saved), R.drawable.payu_cards_placeholder, activity)
            }
            cardViewModel?.sodexoCardOption?.shouldSaveCard = isChecked
            cardViewModel?.selectedEmiOption?.shouldSaveCard = isChecked
        } else if (compoundButton?.id == R.id.switchEmiLayout) {
            // Set before the request is posted below, because calculateEmi, which observes that
            // request, only fetches while emiEnabled is true.
            emiEnabled = isChecked
            cardViewModel?.apply {
                // Turning EMI on or off clears any chosen tenure, interest, cashback and
                // offer-change state so no stale EMI pricing carries over.
                InternalConfig.isPaymentOptionSelected = false
                tenureSelected = false
                emiSwitchChecked.value = isChecked
                selectInstallmentLabel.value = appContext.getString(R.string.payu_select_installment)
                emiInterest.value = null
                isEmiSelected = isChecked
                selectedEmiOption = null
                offerChanged.value = Event(false)
                showNoCostEmi.value = false
                emiCashback.value = null
                emiEligibilityChecked = false
                // Checking posts the full EMI list and a request built from its bank codes and the
                // amount, which is 0.0 if the amount does not parse. Unchecking clears the summary
                // and fee rows and refreshes EMI details.
                if (isChecked) {
                    emiOptionList.value = allEmiOptions
                    val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                            ?: 0.0
                    val listBankCode = EmiViewModel.getBankCodes(this)
                    val request = CalculateEmiRequest(bankCode = listBankCode,
                            amount = amount)
                    calculateEmiRequest.value = request
                } else {
                    emiSummary.value = null
                    processingFee.value = null
                    refreshEmiDetails()
                }
                updatePayButtonState()
                // Cleared after updatePayButtonState runs.
                InternalConfig.interestCharged = null
            }

            // Re-filters offers for the EMI choice, using the cloned options, and hides the
            // change-offer view.
            offerViewModel?.apply {
                OfferFilterManager.handlePayUsingEMI(isChecked, emiOptions, this)
                showChangeOfferView(false)
                InternalConfig.userSelectedOfferInfo = null
            }
            // After EMI is turned off, the tenure is dropped and the card number is validated
            // again for plain card payment.
            if (!isChecked) {
                cardViewModel?.apply {
                    selectedTenure = null
                    validateCardNumber()
                }
            }
        }
    }

    /*
     * onClick
     *
     * @param view
     */
    override fun onClick(view: View?) {

        // The whole dispatch is skipped when MultipleClickHandler rejects the click, which filters
        // out rapid repeat taps.
        if (MultipleClickHandler.isSafeOnClickListener()) {
            Log.d(logTag, "onClick called")
            when (view?.id) {
                R.id.btnPay -> {
                    ViewUtils.hideSoftKeyboard(requireActivity())
                    // The checkbox must be bound, because of the !!. Its state decides whether the
                    // plain card option is saved.
                    cardViewModel?.cardOption?.shouldSaveCard = saveCardCheckBox!!.isChecked
                    // With the save switch row and checkbox both visible and unchecked, the
                    // save-card nudge opens instead of paying; back mode is set to false before
                    // the sheet id so setupSaveCardNudge sees pay mode.
                    if(saveCardSwitchLayout?.visibility == View.VISIBLE && saveCardCheckBox?.visibility == View.VISIBLE && saveCardCheckBox?.isChecked == false) {
                        cardViewModel?.apply {
                            hideKeyboard.value = true
                            saveCardNudgeBackMode.value = false
                            bottomSheetLayoutId.value = R.layout.save_card_nudge_bottomsheet
                        }
                    } else submitCardPayment()
                }

                R.id.ivToolTipExpiry -> {
                    cardViewModel?.apply {
                        // The overlay is shown before the tooltip, and tapping the overlay later
                        // hides both.
                        showOverlay.value = true
                        expiryToolTip.value = ToolTipModel(
                                appContext.getString(R.string.payu_card_expiry),
                                appContext.getString(R.string.payu_credit_card_expiry),
                                null
                        )
                    }
                }

                R.id.ivToolTipCvv -> {
                    cardViewModel?.showCvvToolTip()
                }

                R.id.transparentView -> {
                    cardViewModel?.apply {
                        showOverlay.value = false
                        hideToolTip.value = true
                    }
                }
                R.id.tvRemoveOfferButton -> {
                    offerViewModel?.showChangeOfferView(false)
                    InternalConfig.userSelectedOfferInfo = null
                    cardViewModel?.removeOffer()
                    cardViewModel?.updateOfferApplied(false)
                }
               R.id.tvOfferDetails ->{
                    offerViewModel?.showOfferDetails(true)
                }
                R.id.iv_camera_image -> {
                    if (Utils.isSdkAvailable("com.payu.cardscanner.PayU")) {
                        PayU.openScanner(requireContext(), CardScannerListener(this))
                    }
                }

                // Turning focusableInTouchMode on and off again lets the installment row take
                // focus once without staying focusable; the tenure sheet then opens and any
                // invalid card field shows its error.
                R.id.rlEmiInstallment -> {
                    emiInstallmentLayout?.setFocusableInTouchMode(true)
                    emiInstallmentLayout?.requestFocus()
                    emiInstallmentLayout?.setFocusableInTouchMode(false)
                    cardViewModel?.bottomSheetLayoutId?.value = R.layout.layout_emi_tenure
                    cardViewModel?.apply {
                        if (!isCardNumberValid) showCardNumberError()
                        if (!isExpiryValid) expiryError.value = appContext.getString(R.string.payu_invalid_expiry)
                        if (!isCvvValid) cvvError.value = appContext.getString(R.string.payu_cvv_error)
                    }
                }
                R.id.iv_nfc_image ->{
                   // If NFC is on, the reader starts and the screen opening is logged; if not, the
                   // NFC settings open.
                   val isNfcEnabled = NfcHelper.isNfcEnabled(activity)
                   ViewUtils.hideSoftKeyboard(activity)
                   if(isNfcEnabled){
                       AnalyticsUtils.logNFCImpression(activity as Context,"NFC Page Opened")
                       NfcHelper.readCard(activity, NfcCardListener(this))
                   }else NfcHelper.openNfcSettings(activity)

                }
                R.id.ivSavedCardNudge -> {
                    // Back mode is set before the sheet id is posted so the nudge opens with only
                    // a back button.
                    cardViewModel?.apply {
                        hideKeyboard.value = true
                        saveCardNudgeBackMode.value = true
                        bottomSheetLayoutId.value = R.layout.save_card_nudge_bottomsheet
                    }
                }

            }
        }
    }

    /*
     * onFocusChange
     *
     * @param view, hasFocus
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        when (view?.id) {
            R.id.et_add_card -> {
                // Without internet, a network receiver is registered and a snackbar shown, but the
                // focus change is still passed on to the model.
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                            resources.getString(R.string.payu_no_internet_connection),
                            R.drawable.payu_no_internet, activity
                    )
                }
                cardViewModel?.onCardNumberFocusChanged(hasFocus)
            }
            R.id.etExpiry -> {
                cardViewModel?.apply {
                    // Leaving the field validates it and shows or clears the error; entering it
                    // validates again and highlights the field only when no error is on screen.
                    if (!hasFocus) {
                        expiryHasFocus = false
                        validateExpiry()
                        if (isExpiryValid) expiryError.value = null
                        else expiryError.value = appContext.getString(R.string.payu_invalid_expiry)
                    } else {
                        validateExpiry()
                        expiryHasFocus = true
                        if (expiryError.value == null) expiryFocused.value = true
                    }
                }
            }
            R.id.etCvv -> {
                cardViewModel?.apply {
                    // Same focus rules as expiry, applied to the CVV.
                    if (!hasFocus) {
                        cvvHasFocus = false
                        validateCvv()
                        if (isCvvValid) cvvError.value = null
                        else cvvError.value = appContext.getString(R.string.payu_cvv_error)
                    } else {
                        validateCvv()
                        cvvHasFocus = true
                        if (cvvError.value == null) cvvFocused.value = true
                    }
                }
            }
            R.id.etNameOnCard -> {
                cardViewModel?.nameOnCardFocused?.value = hasFocus
            }
        }
    }

    // ------------------------------------------------------------------------------------
//    Payment Functions

    /*
     * submitCardPayment
     *
     */
    fun submitCardPayment() {
        when {
            // Payment starts only while online; otherwise the offline branch below registers a
            // network receiver and shows a snackbar.
            ViewUtils.isInternetAvailable(requireContext()) -> {
                ViewUtils.dismissSnackBar()
                // The name is trimmed, so a name of spaces only becomes empty.
                cardViewModel?.cardOption?.nameOnCard =
                        nameOnCardInput?.text.toString().trim()
                cardViewModel?.let { viewModel ->
                    viewModel.payButtonLoading.value = Event(true)
                    // The scheme decides which option receives the entered fields: the separate
                    // sodexoCardOption, marked new, or the regular cardOption.
                    if (viewModel.cardScheme.value == CardScheme.SODEXO) {
                        viewModel.sodexoCardOption.apply {
                            isNewCard = true
                            expiryMonth = viewModel.expiryMonth
                            expiryYear = viewModel.expiryYear
                            // Separators are removed ignoring case; for example, "1234-5678" with
                            // "-" as separator becomes "12345678".
                            cardNumber = viewModel.cardNumberText.replace(
                                viewModel.cardNumberSeparator, "", true
                            )
                            cvv = viewModel.cvvText
                            paymentType = PaymentType.SODEXO
                            cardBinInfo?.additionalCharge = viewModel.additionalChargeValue.value
                        }
                        AnalyticsUtils.logSaveCard(viewModel.appContext, "L3 Sodexo")
                        AnalyticsUtils.logMakePaymentEvent(
                                viewModel.appContext.applicationContext,
                                viewModel.sodexoCardOption
                        )
                    } else {
                        viewModel.cardOption.apply {
                            expiryMonth = viewModel.expiryMonth
                            expiryYear = viewModel.expiryYear
                            cardNumber = viewModel.cardNumberText.replace(
                                viewModel.cardNumberSeparator, "", true
                            )
                            cvv = viewModel.cvvText
                            paymentType = PaymentType.CARD
                            cardBinInfo?.additionalCharge = viewModel.additionalChargeValue.value
                        }
                    }
                    AnalyticsUtils.logSaveCard(viewModel.appContext, "L3 Cards")
                    AnalyticsUtils.logMakePaymentEvent(
                            viewModel.appContext.applicationContext,
                            viewModel.cardOption
                    )

                    // When standing instruction params exist, the card model's bin info values are
                    // written to them before paying.
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.apply {
                        ccCategory = viewModel.cardOption.cardBinInfo?.cardType?.name
                        ccCardType = viewModel.cardOption.cardBinInfo?.cardCategory
                    }
                    // In EMI mode, nothing is paid yet: the card fields are copied onto the
                    // selected EMI option and the flow moves to CardTenureEligibility. If no EMI
                    // option is selected, nothing happens.
                    if (viewModel.isEmiSelected) {
                        viewModel.selectedEmiOption?.let { emiOption ->
                            emiOption.cardNumber = viewModel.cardOption.cardNumber
                            emiOption.cardBinInfo = viewModel.cardOption.cardBinInfo
                            emiOption.cvv = viewModel.cardOption.cvv
                            emiOption.expiryMonth = viewModel.cardOption.expiryMonth
                            emiOption.expiryYear = viewModel.cardOption.expiryYear

                            val paymentFlowState = PaymentFlowState().apply {
                                paymentState = PaymentState.CardTenureEligibility
                            }
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                Utils.getPaymentModel(
                                    emiOption, paymentFlowState
                                ),
                                ViewUtils.getToolbar(viewModel.appContext, emiOption.additionalCharge)
                            )
                        }
                    } else {
                        // Without EMI, the option filled above is passed to makePayment.
                        if (viewModel.cardScheme.value == CardScheme.SODEXO) {
                            viewModel.makePayment(viewModel.sodexoCardOption)
                        } else {
                            viewModel.makePayment(viewModel.cardOption)
                        }
                    }
                }
                // Passes false to updateLayoutSecurity once payment is started, whether or not the
                // card model existed.
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)

            }
            else -> {
                NetworkManager.registerReceiver(requireContext().applicationContext)
                ViewUtils.showSnackBar(
                        (resources.getString(R.string.payu_no_internet_connection)),
                        R.drawable.payu_no_internet, activity
                )
            }
        }
    }

    /**
     * Bound in onCreateView and shown or hidden by showAppliedOffers.
     */
    var changeOfferLayout: ConstraintLayout? = null

    /*
     * onFailure
     *
     * @param idRes, value
     */
    override fun onFailure(idRes: Int, value: String?) {
        // Entry point for typed values, keyed by field id; each branch stores the text in the card
        // model, validates it and posts the result, which then drives the stroke, focus and
        // keyboard handlers.
        when (idRes) {
            R.id.et_add_card -> {
                cardViewModel?.let {
                    // A null value is stored as an empty string, which makes validation fail
                    // rather than crash.
                    it.cardNumberText = value ?: ""
                    it.hideToolTip.value = true
                    it.cardNumberEdited = true
                    it.validateCardNumber()
                    // Posting the result triggers resetCardBackground, which refreshes EMI details
                    // when the number is valid.
                    it.cardNumberValidity.value = it.isCardNumberValid
                }
            }
            R.id.etExpiry -> {
                cardViewModel?.let {
                    it.expiryText = value ?: ""
                    it.hideToolTip.value = true
                    it.validateExpiry()
                    // A valid expiry posted here moves focus to the CVV through
                    // requestCardNumberFocus.
                    it.expiryValidity.value = it.isExpiryValid
                }
            }
            R.id.etCvv -> {
                cardViewModel?.let {
                    it.cvvText = value ?: ""
                    it.hideToolTip.value = true
                    it.validateCvv()
                    // A valid CVV posted here hides the keyboard and clears focus.
                    it.cvvValidity.value = it.isCvvValid
                }
            }
            R.id.etNameOnCard -> {
                cardViewModel?.let {
                    // The name and phone only update their validity flags and the pay button
                    // state; they post no stroke or error changes.
                    it.isNameOnCardValid = Utils.isValidNameOnCard(value)
                    it.updatePayButtonState()
                }
            }
            R.id.etMobileNumber -> {
                cardViewModel?.let {
                    val valueString = value?.trim().toString()
                    // The trimmed text must be non-empty and pass Utils.isValidPhoneNumber.
                    it.isPhoneNumberValid = valueString.isNotEmpty() && Utils.isValidPhoneNumber(valueString)
                    it.updatePayButtonState()
                }
            }
            R.id.etAddCardGv -> {
                cardViewModel?.let {
                    // The full number joins the typed digits to the shown last four; for example,
                    // "411111111111" plus "1234" gives "4111111111111234".
                    it.cardNumberText = "$value${last4DigitsText?.text ?: "null"}"
                    it.hideToolTip.value = true
                    it.cardNumberEdited = true
                    it.validateCardNumber()
                    it.cardNumberValidity.value = it.isCardNumberValid
                }
            }
        }
    }

    /*
     * onTextPaste
     *
     * @param textPaste
     */
    override fun onTextPaste() {
        // Moves the caret to the end after a paste so typing goes on from the last digit.
        cardNumberInput?.let { it.setSelection(it.text.length) }
    }

    /*
     * onPause
     *
     */
    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the screen pauses so it does not stay open over the next screen.
        ViewUtils.hideSoftKeyboard(activity)
    }

    /*
     * onDestroy
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removes any layout listener still attached from an open tooltip overlay.
        ViewUtils.removeViewTreeListener(layoutListener, addCardLayout)
    }

    /*
     * attachLayoutListener
     *
     */
    fun attachLayoutListener() {
        // The touch listener returns true, so it consumes every touch on the scroll view and
        // blocks scrolling while the overlay is up.
        layoutListener = ViewUtils.attachViewTreeListener(addCardLayout, transparentOverlay)
        transparentOverlay?.visibility = View.VISIBLE
        scrollView?.setOnTouchListener { _, _ -> true }
    }

    /*
     * showEmiBottomSheet
     *
     * @param layoutResId
     */
    private fun showEmiBottomSheet(layoutResId: Int) {
        // Skipped while the activity is finishing or destroyed; each call creates a new sheet for
        // the given layout and sets this fragment as its listener.
        if (activity?.isDestroyed == false && activity?.isFinishing == false) {

            emiBottomSheet = RoundedCornerBottomSheet.newInstance(layoutResId)
            emiBottomSheet?.show(requireActivity().supportFragmentManager, emiBottomSheet?.tag)
            emiBottomSheet?.setListener(this)
        }
    }

    /*
     * dismissEmiBottomSheet
     *
     * @param shouldDismiss
     */
    private fun dismissEmiBottomSheet(shouldDismiss: Boolean?) {
        // Only true dismisses, and only the sheet most recently opened.
        if (shouldDismiss == true) {
            emiBottomSheet?.dismiss()
        }
    }

    /*
     * getInflatedView
     *
     * @param view, bottomSheet
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet?) {
        // bottom sheet views

        val closeIcon: ImageView? = view.findViewById(R.id.ivCloseIcon)
        // One routine serves every sheet layout; each lookup may return null, so views missing
        // from the layout are skipped.
        closeIcon?.setOnClickListener(this::onCloseIconClicked)

        val amount : TextView? = view.findViewById(R.id.tvAmount)
        if (amount != null) {
            // Shows the amount to pay, formatted by Utils.formatAmount, when the layout has an
            // amount field.
            val amountValue = context?.getString(
                R.string.payu_pay_amount, Utils.formatAmount(
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull().toString()
                )
            )
            amount.text = amountValue
        }
        // The tenure list is only set up when EMI options exist; the adapter is created once and
        // reused with the new list after that.
        emiOptions?.let {
            if (it.isNotEmpty()) {
                val recyclerView = view.findViewById<RecyclerView>(R.id.rvEmiTenures)
                recyclerView?.layoutManager = LinearLayoutManager(context)
                if (emiTenuresAdapter == null) {
                    emiTenuresAdapter = EmiTenuresAdapter(emiOptions, EmiTenureSelectionListener(this))
                } else {
                    emiOptions?.let { emiTenuresAdapter?.setList(it) }
                }
                recyclerView?.adapter = emiTenuresAdapter
            }
        }

       // Runs for every sheet; in layouts without the nudge buttons its lookups return null and it
       // wires nothing.
       setupSaveCardNudge(view)
    }

    override fun handleBottomSheetClose() {
    }

    override fun bottomSheetAttach() {
    }
    override fun bottomSheetDetach() {
    }
}
