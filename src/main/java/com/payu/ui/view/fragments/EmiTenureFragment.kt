/*
 * Builds the card and mobile EMI payment screen and connects its input handlers, tenure list,
 * offer state and save-card nudge to two view models. The `paymentState` argument picks one of
 * five layouts in `onCreateView`, and only that layout's handlers are created and bound. The
 * `emiList` argument goes to a fragment-scoped `EmiPaymentViewModel`, while `PaymentViewModel2` is
 * scoped to the activity and carries offer state. Each LiveData is routed to a private top-level
 * handler that takes the fragment explicitly and updates its view fields. User actions write to
 * view-model LiveData, such as `showBottomSheet`, which opens a `RoundedCornerBottomSheet` that
 * calls back into `getInflatedView` to fill in the tenure list or the nudge.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.CardFormatWatcher
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.fragments.handlers.CardNumberInputHandler
import com.payu.ui.view.fragments.handlers.ErrorMessageBinder
import com.payu.ui.view.fragments.handlers.ExpiryCvvHandler
import com.payu.ui.view.fragments.handlers.InputHandler
import com.payu.ui.view.fragments.handlers.InstallmentHandler
import com.payu.ui.view.fragments.handlers.MobileNumberInputHandler
import com.payu.ui.view.fragments.handlers.OfferSummaryHandler
import com.payu.ui.view.fragments.handlers.PanInputHandler
import com.payu.ui.viewmodel.EmiPaymentViewModel
import com.payu.ui.viewmodel.EmiViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.PaymentViewModelFactory
import java.util.ArrayList

/**
 * The fragment is its own click listener for the pay button, overlay and nudge icon, its own
 * bottom-sheet listener, and the checked-change listener of the save-card switch.
 */
class EmiTenureFragment : Fragment(), View.OnClickListener, InputHandler, RoundedCornerBottomSheet.OnBottomSheetListener, CompoundButton.OnCheckedChangeListener {

    companion object {
        private const val defaultIndex = 0
    }

    /**
     * View fields stay null when the inflated layout lacks the id, so every later use goes through
     * a safe call.
     */
    var payButton: Button? = null
    /**
     * Created in onCreateView with this fragment as its owner, so it lives as long as this
     * fragment instance.
     */
    var viewModel: EmiPaymentViewModel? = null

    var nudgeHandler: MobileNumberInputHandler? = null
    var verifyErrorHandler: ErrorMessageBinder? = null
    var panInputHandler: PanInputHandler? = null

    var emiIcon: ImageView? = null
    var footerEmiName: TextView? = null
    var tenuresAdapter: EmiTenuresAdapter? = null

    var bottomSheet: RoundedCornerBottomSheet? = null

    var emiSummaryLayout: ConstraintLayout? = null
    var emiSummaryProcessingFeeLayout: ConstraintLayout? = null
    var emiSummaryTitle: TextView? = null
    var processingFeeSummaryTitle: TextView? = null

    var transparentView: View? = null
    var scrollView: NestedScrollView? = null
    var addCardLayout: ConstraintLayout? = null
    var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var switchSaveCardLayout: ConstraintLayout? = null
    var savedCardNudgeIcon: ImageView? = null
    var saveCardNudgePayButton: Button? = null
    var continueWithoutSavingText: TextView? = null
    var saveCardSwitch: CheckBox? = null
    /**
     * Mirrors saveCardNudgeBackMode. setupSaveCardNudge reads it when the sheet is inflated to
     * choose between a Back button and the save-and-pay actions.
     */
    var backMode: Boolean = false
    /**
     * Last option posted by selectedEmiOption. onAmountChanged reads its additional charge and GST
     * values.
     */
    var selectedEmiOption: EMIOption? = null
    var cardTenureHandler: ExpiryCvvHandler? = null
    var cardNumTenureHandler: CardNumberInputHandler? = null
    var emiInstallmentHandler: InstallmentHandler? = null
    var emiLayoutHandler: OfferSummaryHandler? = null
    /**
     * Activity-scoped, so offer selection made on other screens of the same activity is seen here.
     */
    var offerViewModel: PaymentViewModel2? = null

    var siSummaryTitleLayout: RelativeLayout? = null
    var siSummaryTitle: TextView? = null

    var paymentState: PaymentState? = null
    /**
     * Tenure options shown in the bottom sheet. It is replaced by onEmiListChanged and by offer
     * filtering in onOfferAppliedChanged.
     */
    var emiList: ArrayList<PaymentOption>? = arrayListOf()
    /**
     * Holds the list from before offer filtering, so it can be restored when the offer is no
     * longer applied.
     */
    var previousEmiList: ArrayList<PaymentOption>? = arrayListOf()

    /**
     * The two handlers are created here so they already exist when onCreateView binds views to
     * them. Without arguments, emiList keeps its empty initial list and paymentState stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emiInstallmentHandler = InstallmentHandler(requireActivity())
        emiLayoutHandler = OfferSummaryHandler(this)
        arguments?.let {
            // getParcelableArrayList returns null when the key is missing, which leaves emiList
            // null and makes setupEmiTenures skip the list.
            emiList = it.getParcelableArrayList("emiList")
            paymentState = it.get("paymentState") as? PaymentState
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // onCreateView runs only while attached, so a null activity is treated as an error here.
        val baseActivity = (this.activity)
            ?: throw Exception("Invalid Activity")

        // The activity is the owner, so every fragment of this activity gets the same
        // PaymentViewModel2.
        offerViewModel = ViewModelProvider(baseActivity).get(PaymentViewModel2::class.java)
        // The factory receives the arguments read in onCreate, which is why onCreate must run
        // first.
        val extraArgs = hashMapOf<String, Any?>("emiList" to emiList, "paymentState" to paymentState)

        viewModel =
            ViewModelProvider(this, PaymentViewModelFactory(requireActivity().application,
                extraArgs
            )).get(
                EmiPaymentViewModel::class.java,
            )

        // Stays null for a null or unlisted paymentState. The binding block below is then skipped
        // and the fragment has no view.
        var view: View? = null
        when (paymentState) {
            PaymentState.CARD_TENURE -> {
                view = inflater.inflate(LayoutRes.fragment_card_tenure, container, false)
                // Each handler is built only when viewModel is non-null. In that case bindViews
                // and setupViews are skipped through the safe calls.
                cardNumTenureHandler = viewModel?.let { CardNumberInputHandler(it) }
                cardNumTenureHandler?.bindViews(view, false)
                cardTenureHandler = viewModel?.let { ExpiryCvvHandler(it) }
                cardTenureHandler?.setupViews(view)
            }
            PaymentState.CARD_NUMBER_MOBILE_TENURE -> {
                view = inflater.inflate(LayoutRes.fragment_cardnum_mobile_tenure, container, false)
                cardNumTenureHandler = viewModel?.let { CardNumberInputHandler(it) }
                cardNumTenureHandler?.bindViews(view, false)
                nudgeHandler = viewModel?.let { MobileNumberInputHandler(it) }
                nudgeHandler?.bindViews(view)
                // The binder gets its text and container from this layout and observes with the
                // view lifecycle. onDestroyView clears that owner again.
                verifyErrorHandler = viewModel?.let { ErrorMessageBinder(it) }
                verifyErrorHandler?.errorText = view.findViewById(IdRes.tvVerifyError)
                verifyErrorHandler?.errorContainer =
                    view.findViewById(IdRes.layoutVerifyError)
                verifyErrorHandler?.observe(viewLifecycleOwner)
            }
            PaymentState.CARD_MOBILE_TENURE -> {
                view =
                    inflater.inflate(LayoutRes.fragment_card_mobile_tenure, container, false)
                cardNumTenureHandler = viewModel?.let { CardNumberInputHandler(it) }
                cardNumTenureHandler?.bindViews(view, false)
                verifyErrorHandler = viewModel?.let { ErrorMessageBinder(it) }
                verifyErrorHandler?.errorText = view.findViewById(IdRes.tvVerifyError)
                verifyErrorHandler?.errorContainer =
                    view.findViewById(IdRes.layoutVerifyError)
                verifyErrorHandler?.observe(viewLifecycleOwner)
                nudgeHandler = viewModel?.let { MobileNumberInputHandler(it) }
                nudgeHandler?.bindViews(view)

                cardTenureHandler = viewModel?.let { ExpiryCvvHandler(it) }
                cardTenureHandler?.setupViews(view)
            }
            PaymentState.MOBILE_PAN_TENURE -> {
                view =
                    inflater.inflate(LayoutRes.fragment_mobile_pan_tenure, container, false)
                verifyErrorHandler = viewModel?.let { ErrorMessageBinder(it) }
                verifyErrorHandler?.errorText = view.findViewById(IdRes.tvVerifyError)
                verifyErrorHandler?.errorContainer =
                    view.findViewById(IdRes.layoutVerifyError)
                verifyErrorHandler?.observe(viewLifecycleOwner)
                nudgeHandler = viewModel?.let { MobileNumberInputHandler(it) }
                nudgeHandler?.bindViews(view)
                // Unlike the other handlers, this one is built even if viewModel is null, because
                // the nullable model is passed straight in.
                val panHandler = PanInputHandler(viewModel)
                panInputHandler = panHandler
                panHandler.panEditText = view.findViewById(IdRes.etPanNumber)
                // Both fields point at the same EditText.
                panHandler.cardNumberField = view.findViewById(IdRes.etPanNumber)
                panHandler.panHint = view.findViewById(IdRes.tvPanNumberLabel)
                panHandler.panEditText?.let {
                    // The watcher is created only when the PAN field exists in the layout. It is
                    // added as a text listener on the next statement.
                    panHandler.panWatcher =
                        CardFormatWatcher(it, 6, '\u0000', panHandler)
                }

                panHandler.panEditText?.addTextChangedListener(panHandler.panWatcher)

                panHandler.panErrorView = view.findViewById(IdRes.tvErrorPan)
            }
            PaymentState.CARD_NUMBER_TENURE -> {
                view = inflater.inflate(LayoutRes.fragment_cardnum_tenure, container, false)
                cardNumTenureHandler = viewModel?.let { CardNumberInputHandler(it) }
                cardNumTenureHandler?.bindViews(view, true)
            }
            else -> {}
        }

        // These ids are looked up in whichever layout was inflated. A layout that lacks an id
        // simply leaves that field null.
        if (view != null) {
            emiLayoutHandler?.bindViews(view)
            // The installment handler gets its views and the view model, and it listens for clicks
            // and focus changes on the installment row.
            emiInstallmentHandler?.let { handler ->
                val model = viewModel
                handler.totalAmountText = view.findViewById(IdRes.tvTotalAmountDisplay)
                handler.emiTenuresLayout = view.findViewById(IdRes.rlEmiTenuresLayout)
                handler.emiInstallmentLayout = view.findViewById(IdRes.rlEmiInstallment)
                handler.emiInterestText = view.findViewById(IdRes.tvEmiInterest)
                handler.selectInstallmentText = view.findViewById(IdRes.tvSelectInstallment)
                handler.selectEmiInstallmentText = view.findViewById(IdRes.tvSelectEmiInstallment)
                handler.noCostEmiText = view.findViewById(IdRes.tvNoCostEmi)
                handler.emiCashBackText = view.findViewById(IdRes.tvEmiCashBackText)
                handler.emiInstallmentLayout?.setOnClickListener(handler)
                handler.viewModel = model
                handler.emiInstallmentLayout?.setOnFocusChangeListener(handler)
            }
            siSummaryTitleLayout = view.findViewById(IdRes.tv_si_summary_title_layout)
            siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
            emiIcon = view.findViewById(IdRes.ivEmiIcon)
            footerEmiName = view.findViewById(IdRes.tvFooterEmiName)
            emiSummaryLayout = view.findViewById(IdRes.emiSummary)
            emiSummaryProcessingFeeLayout = view.findViewById(IdRes.emiSummaryProcessingFee)
            emiSummaryTitle = emiSummaryLayout?.findViewById(IdRes.tv_emi_summary_title)
            processingFeeSummaryTitle =
                emiSummaryProcessingFeeLayout?.findViewById(IdRes.tv_emi_summary_title)
            val tvRemoveOfferText: TextView? = view.findViewById(IdRes.tvOfferDetails)
            val tvOfferName: TextView? = view.findViewById(IdRes.tvOfferTitle)
            payButton = view.findViewById(IdRes.btnPay)
            transparentView = view.findViewById(IdRes.transparentView)
            scrollView = view.findViewById(IdRes.scrollViewAddCard)
            addCardLayout = view.findViewById(IdRes.llAddCard)
            saveCardSwitch = view.findViewById(IdRes.switchSaveCard)
            payButton?.setOnClickListener(this)
            transparentView?.setOnClickListener(this)
            savedCardNudgeIcon = view.findViewById(IdRes.ivSavedCardNudge)
            switchSaveCardLayout = view.findViewById(IdRes.rlSwitchSaveCard)
            savedCardNudgeIcon?.setOnClickListener(this)
            saveCardSwitch?.setOnCheckedChangeListener(this)
            // The pay button takes the configured primary colour, or falls back to the colour
            // resource, and the configured text colour.
            ViewUtils.updateBackgroundColor(
                requireContext(),
                payButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary,
                )
            ViewUtils.updateButtonTextColor(payButton,
                SdkUiInitializer.apiLayer?.config?.baseTextColor)
        }

        // Observers are registered after the views are bound, so the first values LiveData
        // delivers can reach them.
        observeViewModels()
        cardTenureHandler?.observeViewModel(requireActivity())
        // Offer-state observers that need the EMI view model are registered only when it exists.
        // The offer summary also needs offerViewModel.
        viewModel?.let {
            cardNumTenureHandler?.observeViewModel(requireContext())
            emiInstallmentHandler?.observeOfferState(it, requireContext())
            offerViewModel?.let { model ->
                emiLayoutHandler?.observeOfferState(requireContext(),
                    model)
            }
        }
        nudgeHandler?.observeViewModel(requireContext())
        panInputHandler?.observeViewModel(requireContext())
        return view
    }

    /**
     * Applies screen protection from the config, which defaults to off when the config or flag is
     * missing. onDetach and payment start turn it off again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val isProtectedScreen =
            SdkUiInitializer.apiLayer?.config?.isProtectedScreen
                ?: false
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), isProtectedScreen)
    }

    /**
     * The error binder's owner is cleared before the view is destroyed, so it drops its reference
     * to the old view lifecycle.
     */
    override fun onDestroyView() {
        verifyErrorHandler?.lifecycleOwner = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    /**
     * Used for emiDataUpdated, whose values are ignored.
     */
    private val defaultObserver = Observer<Boolean> { flag ->
        onNoOpChange(this, flag)
    }

    /**
     * Responds only to the save-card switch. It shows a snack bar that matches the new state and
     * copies that state onto the selected payment option.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView?.id == IdRes.switchSaveCard) {
            if (!isChecked) {
                ViewUtils.showSnackBar(
                    resources.getString(StringIds.payu_this_card_will_not_be_saved),
                    DrawableIds.payu_cards_placeholder,
                    activity,
                )
            } else {
                ViewUtils.showSnackBar(
                    resources.getString(StringIds.payu_this_card_will_be_saved),
                    DrawableIds.payu_cards_placeholder,
                    activity,
                )
            }
            val emiOption = viewModel?.selectedPaymentOption
            emiOption?.setShouldSaveCard(isChecked)
        }
    }

    /**
     * Routes clicks by view id. Ids not listed here are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.btnPay -> {

                // The pay path runs only when MultipleClickHandler allows the click, which filters
                // repeated taps.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    ViewUtils.hideSoftKeyboard(requireActivity())

                    // The switch state is written to the selected option before paying. When the
                    // switch is absent, the option's flag is left as it was.
                    val isShouldSave = saveCardSwitch?.isChecked
                    if (isShouldSave != null) {
                        val emiOption = viewModel?.selectedPaymentOption
                        emiOption?.setShouldSaveCard(isShouldSave)
                    }

                    // A visible but unchecked switch opens the save-card nudge in non-back mode
                    // instead of paying. A hidden switch, or a checked one, pays at once.
                    // saveCardNudgeBackMode is posted before showBottomSheet, so backMode is
                    // already set when the sheet is inflated.
                    if (switchSaveCardLayout?.visibility == View.VISIBLE && saveCardSwitch?.isChecked == false) {
                        viewModel?.hideKeyboard?.value = true
                        viewModel?.saveCardNudgeBackMode?.value = false
                        viewModel?.showBottomSheet?.value = LayoutRes.save_card_nudge_bottomsheet
                    } else {
                        viewModel?.makePayment()
                        // Screen protection is lifted once payment starts.
                        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
                    }
                }
            }
            // Tapping the overlay posts false to showTransparentView, which reaches
            // onAddCardVisibilityChanged to hide the overlay and restore scrolling.
            IdRes.transparentView -> {
                viewModel?.showTransparentView?.value = false
                viewModel?.transparentViewClicked?.value = true
            }
            // The nudge icon opens the same sheet in back mode, which shows only a Back button.
            IdRes.ivSavedCardNudge -> {
                viewModel?.hideKeyboard?.value = true
                viewModel?.saveCardNudgeBackMode?.value = true
                viewModel?.showBottomSheet?.value = LayoutRes.save_card_nudge_bottomsheet
            }
            IdRes.tvOfferDetails -> {
                offerViewModel?.showOfferDetails(true)
            }
            // Also filtered for repeated taps. It hides the change-offer view, removes the offer
            // and updates the offer view to the not-applied state.
            IdRes.tvRemoveOfferButton -> {
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    offerViewModel?.showChangeOfferView(false)
                    viewModel?.removeOffer()
                    viewModel?.updateOfferView(false)
                }
            }
        }
    }

    /**
     * Called with the inflated sheet content. Both setups run on every sheet, and lookups of ids
     * the sheet lacks return null, so the safe calls skip those views.
     */
    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        setupEmiTenures(view)
        setupSaveCardNudge(view)
    }

    /**
     * Closes the bottom sheet this fragment opened and keeps in the bottomSheet field.
     */
    override fun handleBottomSheetClose() {
        bottomSheet?.dismiss()
    }

    override fun bottomSheetAttach() {}
    override fun bottomSheetDetach() {}

    /**
     * backMode is read when the sheet is inflated. In back mode, the button only dismisses the
     * sheet. Otherwise "save card and pay" marks the option to be saved, dismisses the sheet and
     * pays. "Continue without saving" dismisses and pays, leaving the flag that the Pay click
     * already set from the unchecked switch.
     */
    private fun setupSaveCardNudge(view: View) {

        saveCardNudgePayButton = view.findViewById(IdRes.btnSaveCardNudgePayNow)
        continueWithoutSavingText = view.findViewById(IdRes.tvContinueWithoutSaving)
        ViewUtils.updateBackgroundColor(requireContext(),
            saveCardNudgePayButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(saveCardNudgePayButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor)

        if (backMode) {
            saveCardNudgePayButton?.text = resources.getString(StringIds.payu_back)
            continueWithoutSavingText?.visibility = View.GONE
            saveCardNudgePayButton?.setOnClickListener {
                viewModel?.dismissBottomSheet?.value = true
            }
        } else {
            saveCardNudgePayButton?.text =
                resources.getString(StringIds.payu_save_card_and_pay)
            saveCardNudgePayButton?.setOnClickListener {
                viewModel?.let {
                    // backMode is read again at click time, since it can change after the sheet
                    // was set up.
                    if (!backMode) {
                        val emiOption = it.selectedPaymentOption
                        emiOption?.setShouldSaveCard(true)
                    }
                    it.dismissBottomSheet.value = true
                }
                viewModel?.makePayment()
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
            }

            continueWithoutSavingText?.setOnClickListener {
                viewModel?.dismissBottomSheet?.value = true

                viewModel?.makePayment()
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
            }
        }
    }

    /**
     * Does nothing when emiList is null or empty. The adapter is created once and reused on later
     * sheet openings, with setList giving it the current list.
     */
    private fun setupEmiTenures(view: View?) {
        if (!emiList.isNullOrEmpty()) {
            val rvEmiTenures: RecyclerView? = view?.findViewById(IdRes.rvEmiTenures)
            val ivCloseIcon: ImageView? = view?.findViewById(IdRes.ivCloseIcon)
            ivCloseIcon?.setOnClickListener {
                bottomSheet?.dismiss()
            }

            rvEmiTenures?.layoutManager = LinearLayoutManager(context)

            if (tenuresAdapter == null) {
                tenuresAdapter = EmiTenuresAdapter(emiList, EmiSelectionHandler(this))
            } else {
                tenuresAdapter?.setList(emiList)
            }
            rvEmiTenures?.adapter = tenuresAdapter
        }
    }

    /**
     * Every observer passes this fragment and the new value to a top-level handler. All of them
     * use the view lifecycle, so they stop when the view is destroyed.
     */
    private fun observeViewModels() {
        viewModel?.siSummaryTitle?.observe(viewLifecycleOwner) { text: String? ->
            onShowSISummaryTitle(
                this,
                text
            )
        }
        viewModel?.emiDataUpdated?.observe(viewLifecycleOwner, defaultObserver)
        viewModel?.payButtonEnabled?.observe(viewLifecycleOwner) { flag: Boolean ->
            onPayButtonEnabled(
                this,
                flag
            )
        }
        viewModel?.emiIcon?.observe(viewLifecycleOwner) { details: ImageDetails? ->
            onEmiIconChanged(
                this,
                details
            )
        }
        viewModel?.footerEmiName?.observe(viewLifecycleOwner) { text: String? ->
            onFooterTextChanged(
                this,
                text
            )
        }
        viewModel?.emiOptionList?.observe(viewLifecycleOwner) { list: ArrayList<PaymentOption>? ->
            onEmiListChanged(
                this,
                list
            )
        }
        // Values posted here are layout resources, such as the save-card nudge sheet, and they are
        // handed to RoundedCornerBottomSheet.newInstance. Posting null would throw at the !!.
        viewModel?.showBottomSheet?.observe(viewLifecycleOwner) { height: Int? ->
            onShowBottomSheet(
                this,
                height!!
            )
        }
        viewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismiss: Boolean ->
            onDismissBottomSheet(
                this,
                dismiss
            )
        }
        viewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismiss: Boolean ->
            onSheetDismissRequested(
                this,
                dismiss
            )
        }
        viewModel?.showProgress?.observe(viewLifecycleOwner) { show: Boolean ->
            onProgressChanged(
                this,
                show
            )
        }
        // Event wrappers deliver their content once, so a replayed event reaches the handler as
        // already handled.
        viewModel?.progressEvent?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            onProgressEvent(
                this,
                event
            )
        }
        viewModel?.emiSummaryTitle?.observe(viewLifecycleOwner) { text: String? ->
            onEmiSummaryTitleChanged(
                this,
                text
            )
        }
        viewModel?.processingFeeTitle?.observe(viewLifecycleOwner) { text: String? ->
            onProcessingFeeTitleChanged(
                this,
                text
            )
        }
        offerViewModel?.isEmiSelected?.observe(viewLifecycleOwner) { selected: Boolean ->
            onEmiSelected(
                this,
                selected
            )
        }
        offerViewModel?.isOfferApplied?.observe(viewLifecycleOwner) { offerApplied: Boolean ->
            onOfferAppliedChanged(
                this,
                offerApplied
            )
        }
        viewModel?.changeOfferEvent?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            onOfferChangeEvent(
                this,
                event
            )
        }
        viewModel?.selectedEmiOption?.observe(viewLifecycleOwner) { option: EMIOption? ->
            onEmiOptionSelected(
                this,
                option
            )
        }
        viewModel?.emiAmount?.observe(viewLifecycleOwner) { amount: Double? ->
            onAmountChanged(
                this,
                amount
            )
        }
        viewModel?.calculateEmiRequest?.observe(viewLifecycleOwner) { request: CalculateEmiRequest ->
            onCalculateEmiRequest(
                this,
                request
            )
        }
        // A true value starts payment. The handler resets it first.
        viewModel?.proceedToPayment?.observe(viewLifecycleOwner) { refresh: Boolean ->
            onRefreshRequested(
                this,
                refresh
            )
        }
        viewModel?.offerUpdated?.observe(viewLifecycleOwner) { flag: Boolean ->
            onNothingChanged(
                this,
                flag
            )
        }
        viewModel?.selectedPaymentType?.observe(viewLifecycleOwner) { tab: String? ->
            onSelectedTenureChanged(
                this,
                tab
            )
        }
        viewModel?.showTenureRevisitMessage?.observe(viewLifecycleOwner) { show: Boolean ->
            onTenureRevisitMessage(
                this,
                show
            )
        }
        viewModel?.showTransparentView?.observe(viewLifecycleOwner) { show: Boolean ->
            onAddCardVisibilityChanged(
                this,
                show
            )
        }
        viewModel?.offerAppliedEvent?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            onOfferErrorEvent(
                this,
                event
            )
        }
        // Only the first element of the pair, an Event, is read by the handler.
        viewModel?.offerNotApplicableEvent?.observe(viewLifecycleOwner) { pair: Pair<Event<Boolean>, *> ->
            onOfferNotApplicable(
                this,
                pair
            )
        }
        viewModel?.hideKeyboard?.observe(viewLifecycleOwner) { hide: Boolean ->
            onKeyboardHideRequested(
                this,
                hide
            )
        }
        viewModel?.showSaveCardSwitch?.observe(viewLifecycleOwner) { show: Boolean ->
            onSwitchSaveCardVisibility(
                this,
                show
            )
        }
        // This value must arrive before showBottomSheet so that the sheet is inflated with the
        // right backMode.
        viewModel?.saveCardNudgeBackMode?.observe(viewLifecycleOwner) { flag: Boolean ->
            onSaveCardFlagChanged(
                this,
                flag
            )
        }
        viewModel?.calculateEmiEvent?.observe(viewLifecycleOwner) { event: Event<Boolean> ->
            onCalculateEmiRequested(
                this,
                event
            )
        }
    }

    // region pure UI logic - no access to viewModel
    fun showAddCardLayout() {
        // The listener is stored so onAddCardVisibilityChanged can remove it when the overlay is
        // hidden.
        layoutListener =
            ViewUtils.attachViewTreeListener(addCardLayout, transparentView)
        transparentView?.visibility = View.VISIBLE
        // A touch listener that returns true consumes every touch, which blocks scrolling while
        // the overlay is shown.
        scrollView?.setOnTouchListener { _: View?, _: MotionEvent? -> true }
    }
}
// endregion

// region handler functions

private fun onEmiListChanged(fragment: EmiTenureFragment, list: ArrayList<PaymentOption>?) {
    // The list is rebuilt from clones, so later filtering of the fragment's list leaves the view
    // model's items untouched. Every element must be an EMIOption, or the cast throws. A null list
    // leaves emiList empty.
    fragment.emiList = arrayListOf()
    list?.forEach {
        fragment.emiList?.add(
            (it as EMIOption).clone() as EMIOption,
        )
    }
}

private val onNoOpChange: (fragment: EmiTenureFragment, flag: Boolean) -> Unit = { _, _ -> }

/**
 * Enables or disables the pay button to match the view model's flag.
 */
private val onPayButtonEnabled: (fragment: EmiTenureFragment, enabled: Boolean) -> Unit =
    { fragment, enabled: Boolean ->
        if (enabled) {
            ViewUtils.enableView(fragment.payButton)
        } else {
            ViewUtils.disableView(fragment.payButton)
        }
    }

private val onEmiIconChanged: (fragment: EmiTenureFragment, icon: ImageDetails?) -> Unit =
    { fragment, emiIcon ->
        ImageViewUtils.setImage(fragment.emiIcon, emiIcon)
    }

private val onFooterTextChanged: (fragment: EmiTenureFragment, text: String?) -> Unit =
    { fragment, newName ->
        fragment.footerEmiName?.text = newName
    }

/**
 * No sheet is shown while the activity is finishing or destroyed. A new sheet is created on every
 * call and replaces the bottomSheet reference.
 */
private val onShowBottomSheet: (fragment: EmiTenureFragment, bottomSheetHeight: Int) -> Unit =
    { fragment, height ->
        if (!fragment.requireActivity().isFinishing && !fragment.requireActivity().isDestroyed) {
            fragment.bottomSheet = RoundedCornerBottomSheet.newInstance(height)
            fragment.bottomSheet?.show(
                fragment.requireActivity().supportFragmentManager,
                fragment.bottomSheet?.tag,
            )
            // DialogFragment.show only commits a transaction, so the listener is set before the
            // sheet inflates and calls getInflatedView.
            fragment.bottomSheet?.setListener(fragment)
        }
    }

/**
 * Only true dismisses the sheet. False leaves it open.
 */
private val onDismissBottomSheet: (fragment: EmiTenureFragment, dismiss: Boolean) -> Unit =
    { fragment, dismiss ->
        if (dismiss) {
            fragment.bottomSheet?.dismiss()
        }
    }

/**
 * True shows the shared progress dialog and false hides it.
 */
private val onProgressChanged: (fragment: EmiTenureFragment, showProgress: Boolean) -> Unit =
    { fragment, showProgress ->
        if (showProgress) {
            ViewUtils.showProgressDialog(fragment.context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

/**
 * Null hides the summary row. Any other value, including an empty one, shows it with that text.
 */
private val onEmiSummaryTitleChanged: (fragment: EmiTenureFragment, text: String?) -> Unit =
    { fragment, newTitle ->
        if (newTitle != null) {
            fragment.emiSummaryLayout?.visibility = View.VISIBLE
            fragment.emiSummaryTitle?.text = newTitle
        } else {
            fragment.emiSummaryLayout?.visibility = View.GONE
        }
    }

/**
 * Same rule as the EMI summary, but for the processing-fee row.
 */
private val onProcessingFeeTitleChanged: (fragment: EmiTenureFragment,
                                           processingFee: String?) -> Unit =
    { fragment, processingFee ->
        if (processingFee != null) {
            fragment.emiSummaryProcessingFeeLayout?.visibility = View.VISIBLE
            fragment.processingFeeSummaryTitle?.text = processingFee
        } else {
            fragment.emiSummaryProcessingFeeLayout?.visibility = View.GONE
        }
    }

/**
 * Only a true value switches the payment type. False leaves it unchanged.
 */
private val onEmiSelected: (fragment: EmiTenureFragment,
                            isEmiSelected: Boolean) -> Unit =
    { fragment, isEmiSelected ->
        if (isEmiSelected) {
            fragment.viewModel?.updatePaymentType("EMI")
        }
    }

/**
 * Three cases. When an offer is applied and either no payment option is selected or the offer is
 * validated, the list is filtered by the offer and EMI is recalculated. When it is applied but a
 * payment option is selected with an unvalidated offer, isValidated being null or false, only the
 * recalculation runs. When it is not applied, the pre-offer list is restored.
 */
private val onOfferAppliedChanged: (fragment: EmiTenureFragment, applied: Boolean) -> Unit =
    { fragment, applied ->
        if (applied && !(InternalConfig.isPaymentOptionSelected && InternalConfig.selectedOfferInfo?.isValidated != true)) {
            // The list is saved before filtering so the not-applied branch can put it back.
            fragment.previousEmiList = fragment.emiList
            // When offerViewModel is null, let yields null and emiList becomes null, so the
            // recalculation below is skipped.
            fragment.emiList = fragment.offerViewModel?.let { model ->
                val list =
                    OfferFilterManager.handleEMITenureOnOfferSelection(fragment.emiList)

                // When the filter leaves no tenure, the change-offer view is hidden and the
                // unfiltered list is kept.
                if (list.isNullOrEmpty()) {
                    model.showChangeOfferView(false)
                    fragment.emiList
                } else {
                    list
                }
            }
            if (fragment.emiList != null) {
                // The request carries only the user-selected offer's key. The amount comes from
                // the payment params, so "1000" gives 1000.0 and a missing or non-numeric amount
                // gives 0.0.
                InternalConfig.userSelectedOfferInfo?.let { offerInfo ->
                    fragment.viewModel?.let { model ->
                        val offerKeys = arrayListOf(offerInfo.offerKey ?: "")
                        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                            ?: 0.0
                        val emiOptions = EmiViewModel.emiOptionsOf(model)
                        // Posting the request reaches onCalculateEmiRequest, which calls
                        // calculateEmi on the view model.
                        model.calculateEmiRequest.value = CalculateEmiRequest(emiOptions = emiOptions,
                            offerKeys = offerKeys,
                            amount = amount)
                    }
                }
            }
            // The offer keys gathered here are not used further
            val selectedOfferKeys: ArrayList<String> = arrayListOf()
            InternalConfig.selectedOfferInfo?.offerMap?.keys?.forEach { offerKey ->
                selectedOfferKeys.add(offerKey)
            }
        }else if (applied) {
            // Same request as above, built without filtering the list.
            if (fragment.emiList != null){
                InternalConfig.userSelectedOfferInfo?.let { offerInfo ->
                    fragment.viewModel?.let { model ->
                        val offerKeys = arrayListOf(offerInfo.offerKey ?: "")
                        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                            ?: 0.0
                        val emiOptions = EmiViewModel.emiOptionsOf(model)
                        model.calculateEmiRequest.value = CalculateEmiRequest(emiOptions = emiOptions,
                            offerKeys = offerKeys,
                            amount = amount)
                    }
                }
            }
        }else{
            // Restores only a non-empty saved list and pushes it back to the view model's tenures.
            // Otherwise the current list stays.
            if (fragment.previousEmiList?.isNotEmpty()==true) {
                fragment.emiList = fragment.previousEmiList
                fragment.emiList?.let {
                    fragment.viewModel?.emiTenures = it
                }
            }
        }
    }

/**
 * Acts once per event. The value shows or hides the change-offer view, and false also puts the
 * offer view in its not-applied state.
 */
private val onOfferChangeEvent: (fragment: EmiTenureFragment, event: Event<Boolean>) -> Unit =
    { fragment, event ->
        event.getContentIfNotHandled()?.let {
            fragment.offerViewModel?.showChangeOfferView(it)
            if (!it) {
                fragment.viewModel?.updateOfferView(false)
            }
        }
    }

/**
 * A fresh true shows the dialog. A fresh false, or an already handled event, hides it.
 */
private val onProgressEvent: (fragment: EmiTenureFragment, event: Event<Boolean>) -> Unit =
    { fragment, event ->
        if (event.getContentIfNotHandled() == true) {
            ViewUtils.showProgressDialog(fragment.context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

private val onEmiOptionSelected: (fragment: EmiTenureFragment, option: EMIOption?) -> Unit =
    { fragment, option ->
        fragment.selectedEmiOption = option
    }

/**
 * On a fresh true event, a snack bar is shown only when an offer is selected. It uses that offer's
 * failure reason, or the default not-applicable text when the reason is null. The offer view is
 * updated either way.
 */
private val onOfferNotApplicable: (fragment: EmiTenureFragment, pair: Pair<Event<Boolean>, *>) -> Unit =
    { fragment, pair ->
        if (pair.first.getContentIfNotHandled() == true) {
            if (InternalConfig.selectedOfferInfo != null) {
                ViewUtils.showSnackBar(
                    (InternalConfig.selectedOfferInfo?.failureReason ?: fragment.requireContext()
                        .getString(StringIds.payu_offer_not_applicable_on_this)),
                    DrawableIds.verification,
                    fragment.requireActivity(),
                    ColorRes.payu_color_FCE9E9,
                )
            }
            fragment.viewModel?.updateOfferView(true)
        }
    }

/**
 * Forwards the posted request unchanged to the view model.
 */
private val onCalculateEmiRequest: (fragment: EmiTenureFragment, request: CalculateEmiRequest) -> Unit =
    { fragment, request ->
        fragment.viewModel?.calculateEmi(request)
    }

/**
 * The charges come from the last selected option, and each defaults to 0.0 when the option or
 * value is missing. With no option and no offer info, the call is updateAmountDetails(amount, 0.0,
 * 0.0, 0.0, false). fetchOffer is true when either an instant discount total or EMI offer info
 * exists.
 */
private val onAmountChanged: (fragment: EmiTenureFragment, amount: Double?) -> Unit =
    { fragment, amount: Double? ->
        fragment.offerViewModel?.updateAmountDetails(
            amount,
            (fragment.selectedEmiOption as CardOption?)?.additionalCharge ?: 0.0,
            (fragment.selectedEmiOption?.cardBinInfo?.gstFlatValue ?: 0.0),
            (fragment.selectedEmiOption as CardOption?)?.gstPercentageValue ?: 0.0,
            fetchOffer = (InternalConfig.selectedOfferInfo?.totalInstantDiscount != null || InternalConfig.emiOfferInfo != null),
        )

    }

/**
 * The flag is cleared before paying, since LiveData replays its last value to observers registered
 * later, such as after the view is recreated.
 */
private val onRefreshRequested: (fragment: EmiTenureFragment, refresh: Boolean) -> Unit =
    { fragment, refresh ->
        if (refresh) {
            fragment.viewModel?.proceedToPayment?.value = false
            fragment.viewModel?.makePayment()
        }
    }
private val onNothingChanged: (fragment: EmiTenureFragment, flag: Boolean) -> Unit =
    { fragment, flag ->
        fragment.offerViewModel?.let {
        }
    }

/**
 * The flag is not read, so every value, false included, shows the revisit snack bar.
 */
private val onTenureRevisitMessage: (fragment: EmiTenureFragment, flag: Boolean) -> Unit =
    { fragment, message ->
        ViewUtils.showSnackBar(
            fragment.requireContext().resources.getString(StringIds.payu_tenure_revisit_message),
            DrawableIds.payu_emi, fragment.requireActivity())
    }

/**
 * Passes the posted tab value straight on as the payment type.
 */
private val onSelectedTenureChanged: (fragment: EmiTenureFragment, tenure: String?) -> Unit =
    { fragment, tenure ->
        fragment.viewModel?.updatePaymentType(tenure)
    }

/**
 * True shows the overlay and blocks scrolling through showAddCardLayout. False removes the stored
 * layout listener, hides the overlay and clears the touch listener so the scroll view scrolls
 * again.
 */
private val onAddCardVisibilityChanged: (fragment: EmiTenureFragment, hide: Boolean) -> Unit =
    { fragment, hide ->
        if (hide) {
            fragment.showAddCardLayout()
        } else {
            ViewUtils.removeViewTreeListener(
                fragment.layoutListener,
                fragment.addCardLayout,
            )
            fragment.transparentView?.visibility = View.GONE
            fragment.scrollView?.setOnTouchListener(null)
        }
    }

/**
 * On a fresh true event, the applied-offer dialog is shown with the shared offer info, and the
 * offer view is set to applied.
 */
private val onOfferErrorEvent: (fragment: EmiTenureFragment, event: Event<Boolean>) -> Unit =
    { fragment, event ->
        if (event.getContentIfNotHandled() == true) {
            val offerAppliedDialog: OfferAppliedDialog =
                OfferAppliedDialog(fragment.requireContext())
            offerAppliedDialog.showOfferApplied(fragment.offerViewModel?.appliedOfferInfo)
            fragment.viewModel?.updateOfferView(true)
        }
    }

/**
 * Only true hides the keyboard.
 */
private val onKeyboardHideRequested: (fragment: EmiTenureFragment, hide: Boolean) -> Unit =
    { fragment, hide ->
        if (hide) {
            ViewUtils.hideSoftKeyboard(fragment.activity)
        }
    }

private val onSwitchSaveCardVisibility: (fragment: EmiTenureFragment, show: Boolean) -> Unit =
    { fragment, show ->
        if (show) {
            fragment.switchSaveCardLayout?.visibility = View.VISIBLE
        } else {
            fragment.switchSaveCardLayout?.visibility = View.GONE
        }
    }

/**
 * LiveData delivers this value synchronously to the active observer, so backMode is set before the
 * following showBottomSheet post inflates the sheet.
 */
private val onSaveCardFlagChanged: (fragment: EmiTenureFragment, flag: Boolean) -> Unit =
    { fragment, flag ->
        fragment.backMode = flag
    }

private val onSheetDismissRequested: (fragment: EmiTenureFragment, dismiss: Boolean) -> Unit =
    { fragment, dismiss ->
        if (dismiss) {
            fragment.bottomSheet?.dismiss()
        }
    }

/**
 * Unlike onOfferAppliedChanged, this sends every key in the selected offer's map and calls
 * calculateEmi directly instead of posting a request. The amount falls back to 0.0 in the same
 * way. A fresh false event does nothing.
 */
private val onCalculateEmiRequested: (fragment: EmiTenureFragment, event: Event<Boolean>) -> Unit =
    { fragment, event ->
        event.getContentIfNotHandled()?.let { calculateEmi: Boolean ->
            if (calculateEmi) {
                val offerKeys: ArrayList<String> = arrayListOf()
                InternalConfig.selectedOfferInfo?.offerMap?.keys?.forEach { offerKey ->
                    offerKeys.add(offerKey)
                }
                // Without a view model, the whole call is skipped, so the empty-list fallback only
                // applies when getEmiOptions returns null.
                fragment.viewModel?.calculateEmi(CalculateEmiRequest(emiOptions = fragment.viewModel?.getEmiOptions() ?: emptyList(),
                    offerKeys = offerKeys,
                    amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                        ?: 0.0))

            }
        }

    }

/**
 * Only non-empty text shows the standing-instruction title. Null or empty text leaves the layout
 * as it was, because this handler never hides it.
 */
val onShowSISummaryTitle: (fragment: EmiTenureFragment, text: String?) -> Unit =
    { fragment, text ->
        if (!text.isNullOrEmpty()) {
            fragment.siSummaryTitleLayout?.visibility = View.VISIBLE
            fragment.siSummaryTitle?.text = text
        }
    }

// endregion
