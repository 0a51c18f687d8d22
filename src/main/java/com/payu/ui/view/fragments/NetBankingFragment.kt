/*
 * Shows one payment type's options (net banking, UPI, wallet, EMI or OLW) as a RecyclerView of
 * sections and turns taps in that list into selection, offer and payment calls. onCreate copies
 * the bundle arguments into fields. onViewCreated builds the adapter, takes the activity-scoped
 * CheckoutViewModel and a fragment-scoped PaymentOptionsViewModel, then registers observers. Each
 * observer callback adds, replaces or removes one kind of section through the adapter and the
 * `sections` list. The fragment is also the adapter's listener, so clicks come back here and go on
 * to the two view models, SdkUiInitializer.apiLayer and InternalConfig, which hold the selected
 * offer and payment-option flags.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.NetBankingAdapter
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.models.AdapterViewSections.AddNewCard
import com.payu.ui.model.models.AdapterViewSections.LoginSection
import com.payu.ui.model.models.AdapterViewSections.Offer
import com.payu.ui.model.models.AdapterViewSections.SearchSection
import com.payu.ui.model.models.AdapterViewSections.Summary
import com.payu.ui.model.models.AdapterViewSections.TopBanks
import com.payu.ui.model.models.BottomSheetLoaderData
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.MandateBottomSheetView
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.fragments.olw.LoaderBottomSheet
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.OlwBalanceCallback
import com.payu.ui.viewmodel.PaymentOptionsViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.PaymentViewModelFactory
import org.json.JSONObject

/**
 * Implements the four adapter and offer callback interfaces so that the adapter, which receives
 * this fragment in three listener slots, can call back for selection, EMI drill-down, offer
 * validation and offer removal.
 */
class NetBankingFragment : Fragment(), OnBankAdapterListener, OnNetBankingAdapterListener,
    OnOfferDetailsListener, OfferApplyListener {

    /**
     * Stored by validateOffer and called with true by showOfferApplied once the offer is confirmed
     * for a selected option; cleared in onDestroy.
     */
    private var validateOfferListener: ValidateOfferResultListener? = null
    var recyclerView: RecyclerView? = null
    /**
     * Receives every section that is also added to the adapter with addSection, and is searched by
     * section type to find the instance to hand to adapter.removeSections before a replacement is
     * added.
     */
    var sections = ArrayList<AdapterViewSections>()
    var adapter: NetBankingAdapter? = null
    /**
     * Full option list for this payment type; addNewCard searches it for the UPI collect option
     * and checks it for UPI and TEZOMNI availability.
     */
    private var allBanksList: ArrayList<PaymentOption>? = null
    /**
     * When non-empty, the view model is built from this list alone, and updateOfferSection never
     * shows its Offer section.
     */
    private var offersList: ArrayList<PaymentOption>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    private var checkoutViewModel: CheckoutViewModel? = null
    private var paymentOptionsViewModel: PaymentOptionsViewModel? = null
    /**
     * Added to the payment amount when the currency-selection section shows the equivalent amount.
     */
    private var additionalCharge: Double = 0.0
    private val TAG = NetBankingFragment::class.java.simpleName
    /**
     * Passed to the view model as "isSkuOffer", but only together with a non-empty offersList.
     */
    private var skuOffer = false
    /**
     * When false, addLoginSection does nothing, so no login section is ever shown.
     */
    private var showLoginView = false

    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Reads this fragment's inputs from its arguments; with no bundle, every field keeps its
     * default (null, 0.0 or false).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            arguments.getParcelableArrayList<PaymentOption>("savedBanksList")
            allBanksList = arguments.getParcelableArrayList("allBanksList")
            offersList = arguments.getParcelableArrayList("offersList")
            // A safe cast, so a missing key or a value of another type leaves paymentType null;
            // the state on the next line behaves the same way.
            paymentType = arguments.get("paymentType") as? PaymentType
            paymentState = arguments.get("paymentState") as? PaymentState
            additionalCharge = arguments.getDouble("additionalCharge")
            skuOffer = arguments.getBoolean("isSkuOffer")
            showLoginView = arguments.getBoolean("showLoginView")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutRes.fragment_net_banking, container, false)
    }

    /**
     * Order matters: the adapter must exist before addLoginSection and the observers touch it, and
     * checkoutViewModel must exist before addLoginSection reads the mobile number.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(IdRes.nbRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        adapter = NetBankingAdapter(paymentState, this, this, this)
        recyclerView?.adapter = adapter

        // Scoped to the activity, so this instance and its LiveData are shared with the other
        // fragments of the same activity.
        checkoutViewModel =
            ViewModelProvider(requireActivity()).get(CheckoutViewModel::class.java)
                ?: throw Exception("Invalid Activity")
        addLoginSection()
        val arguments = HashMap<String, Any>()
        // Chooses the view model input. Example: with two offers passed, the map holds only
        // "offersList" and "isSkuOffer", and paymentType, paymentState and allBanksList are left
        // out even if they are set.
        if (offersList != null && offersList!!.isNotEmpty()) {
            offersList?.let {
                arguments["offersList"] = it
                arguments["isSkuOffer"] = skuOffer
            }
        } else {
            paymentState?.let {
                arguments["paymentState"] = it
            }
            paymentType?.let {
                arguments["paymentType"] = it
            }
            allBanksList?.let {
                arguments["allBanksList"] = it
            }
        }

        // Scoped to this fragment, so each NetBankingFragment gets its own options view model
        // built from the map above.
        paymentOptionsViewModel = ViewModelProvider(
            this,
            PaymentViewModelFactory(requireActivity().application, arguments)
        )[PaymentOptionsViewModel::class.java]

        // Screen name for the shared checkout model: "L3 NB" for saved banks of type NB, otherwise
        // "L2 NB"; with a null paymentType the text reads "L2 null".
        if (paymentOptionsViewModel?.isSavedBanks == true) {
            checkoutViewModel?.screenName?.value = "L3 ${paymentType?.name}"
        } else {
            checkoutViewModel?.screenName?.value = "L2 ${paymentType?.name}"
        }

        observeViewModels()
    }

    /**
     * Every observer uses viewLifecycleOwner, so callbacks stop at onDestroyView and are
     * registered again if the view is recreated.
     */
    private fun observeViewModels() {
        //resetbankUIview
        paymentOptionsViewModel?.resetBankSelection?.observe(viewLifecycleOwner, this::resetBankSelection)
        paymentOptionsViewModel?.allBanksText?.observe(viewLifecycleOwner, this::updateAllBanksText)
        paymentOptionsViewModel?.allBanksIcon?.observe(viewLifecycleOwner, this::updateAllBanksIcon)
        paymentOptionsViewModel?.showUpiCollect?.observe(viewLifecycleOwner, this::updateUpiCollectView)
        paymentOptionsViewModel?.showTezOmni?.observe(viewLifecycleOwner, this::updateTezOmniView)
        paymentOptionsViewModel?.showOfferInUpiCollect?.observe(viewLifecycleOwner, this::updateOfferInUpiCollect)
        paymentOptionsViewModel?.showCurrencySelection?.observe(viewLifecycleOwner, this::updateAddNewCardSection)
        paymentOptionsViewModel?.bankList?.observe(viewLifecycleOwner, this::updateBankList)
        paymentOptionsViewModel?.offerList?.observe(viewLifecycleOwner, this::updateOfferList)
        paymentOptionsViewModel?.skuOfferList?.observe(viewLifecycleOwner, this::updateSkuOfferList)
        paymentOptionsViewModel?.hideSearchView?.observe(viewLifecycleOwner, this::updateSearchVisibility)
        paymentOptionsViewModel?.hideSearchSection?.observe(viewLifecycleOwner, this::updateSearchSection)
        paymentOptionsViewModel?.summaryText?.observe(viewLifecycleOwner, this::updateSummarySection)
        paymentOptionsViewModel?.showOtmMessage?.observe(viewLifecycleOwner, this::updateOtmMessage)
        checkoutViewModel?.showOfferSection?.observe(viewLifecycleOwner, this::updateOfferSection)
        // A change of offer makes this screen fetch its payment options again through
        // handlePaymentTypeChange.
        checkoutViewModel?.offerUpdated?.observe(viewLifecycleOwner, this::handlePaymentTypeChange)
        paymentOptionsViewModel?.displayTopBanks?.observe(viewLifecycleOwner, this::updateTopBanksVisibility)
        paymentOptionsViewModel?.changeOfferEvent?.observe(viewLifecycleOwner, this::handleOfferChange)
        paymentOptionsViewModel?.offerAppliedEvent?.observe(viewLifecycleOwner, this::showOfferApplied)
        paymentOptionsViewModel?.shouldRemoveOffers?.observe(viewLifecycleOwner, this::handleRemoveOffers)
        paymentOptionsViewModel?.offerErrorEvent?.observe(viewLifecycleOwner, this::showOfferSnackBar)
        paymentOptionsViewModel?.showProgress?.observe(viewLifecycleOwner, this::updateProgress)
        paymentOptionsViewModel?.progressEvent?.observe(viewLifecycleOwner, this::updateProgressFromEvent)
        checkoutViewModel?.emiUpdated?.observe(viewLifecycleOwner, this::updateEmiOptions)
        checkoutViewModel?.showTpvAccountView?.observe(viewLifecycleOwner, this::updateTpvAccountView)
        // Each login status change rebuilds the login section and may clear the error on the
        // selected option.
        checkoutViewModel?.loginStatus?.observe(viewLifecycleOwner, this::handleLoginStatus)
        checkoutViewModel?.paymentOptionError?.observe(viewLifecycleOwner, this::showBankError)
    }

    // Replaces the login section with one for the current mobile number
    private fun addLoginSection() {
        if (showLoginView) {
            var loginSection: AdapterViewSections? = null
            for (section in sections) {
                if (section is LoginSection) {
                    loginSection = section
                    break
                }
            }
            loginSection?.let {
                adapter?.removeSections(it)
            }
            val mobileNumber = checkoutViewModel?.getMobileNumber()
            if (mobileNumber != null) {
                val newLoginSection = LoginSection(mobileNumber)
                sections.add(newLoginSection)
                adapter?.addSection(newLoginSection)
            }
        }
    }

    /**
     * A null text is ignored here, while a null icon is passed on to the adapter unchanged.
     */
    private fun updateAllBanksText(value: String?) {
        value?.let { adapter?.setAllBanksText(value) }
    }

    private fun updateAllBanksIcon(value: Int? = null) {
        adapter?.setAllBanksIcon(value)
    }

    private fun updateOfferList(data: ArrayList<PaymentOption>?) {
        data?.let { adapter?.setOfferListData(data) }
    }

    private fun updateSkuOfferList(data: ArrayList<PaymentOption>?) {
        data?.let { adapter?.setSkuOfferListData(data) }
    }

    private fun updateSearchVisibility(value: Boolean?) {
        adapter?.setHideSearchView(value)
    }

    /**
     * With user account info present, the incoming list is shown as is. Otherwise the shown list
     * comes from Utils: for NB the top banks go into their own section and the other banks into
     * the list, and for UPI the intent apps list replaces the incoming one.
     */
    private fun updateBankList(bankList: ArrayList<PaymentOption>?) {
        if (!bankList.isNullOrEmpty() && !InternalConfig.userAccountInfoList.isNullOrEmpty()) {
            adapter?.setBankListData(bankList)
            return
        }
        if (!bankList.isNullOrEmpty()) {
            bankList.let {
                var topBanksSection: TopBanks? = null
                // Top banks apply only to NB; for any other type this list is empty and no
                // TopBanks section is built.
                val topBanksList =
                    if (paymentType == PaymentType.NB) Utils.topBankList else ArrayList()
                // Starts as the incoming list, which is shown as is for types other than NB and
                // UPI.
                var finalBankList = bankList
                if (paymentType == PaymentType.NB) {
                    finalBankList = Utils.otherBanksList
                    if (topBanksList.isNotEmpty()) {
                        paymentType?.let {
                            topBanksSection = TopBanks(
                                it,
                                topBanksList,
                                paymentState,
                                childFragmentManager,
                                this,
                                this
                            )
                        }
                    }
                }
                if (paymentType == PaymentType.UPI)
                    finalBankList = Utils.upiIntentList
                // Reads the current values of the two LiveData, so the result depends on whether
                // they were emitted before this bank list arrived.
                val iscollect =
                    paymentOptionsViewModel?.showUpiCollect?.value == true ||
                            paymentOptionsViewModel?.showTezOmni?.value == true
                if (iscollect) {
                    // A UPI screen with collect enabled and no intent apps skips the list and
                    // opens the collect flow at once.
                    if ((paymentType == PaymentType.UPI && finalBankList.isEmpty())) {
                        addNewCard()
                        return
                    }
                }
                // Example: NB with five top banks and no other banks is not empty, so the empty
                // list is set and the TopBanks section is still added below.
                if (topBanksList.isEmpty() && finalBankList.isEmpty()) {
                    paymentOptionsViewModel?.onEmptyBankList()
                    paymentOptionsViewModel?.resetBankSelection?.value = true
                    paymentOptionsViewModel?.changeOfferEvent?.value = Event(false)
                } else {
                    adapter?.setBankListData(finalBankList)
                }
                // The top banks section is appended after the main list data is set.
                topBanksSection?.let { bankSection ->
                    sections.add(bankSection)
                    adapter?.updateTopBanks(bankSection)
                }
            }
        } else {
            // A null or empty incoming list gets the same handling as the empty case above: empty
            // state, reset selection, and an offer-change event of false.
            paymentOptionsViewModel?.onEmptyBankList()
            paymentOptionsViewModel?.resetBankSelection?.value = true
            paymentOptionsViewModel?.changeOfferEvent?.value = Event(false)
        }
    }

    /**
     * Observed on showCurrencySelection. True replaces any AddNewCard section with a
     * currency-choice one; false only removes it.
     */
    private fun updateAddNewCardSection(value: Boolean?) {
        if (value == true) {
            // Example: amount "100.00" with additionalCharge 2.5 gives 102.5 for the text; an
            // amount that does not parse gives null, which is formatted as is.
            val amount =
                SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()?.plus(
                    additionalCharge
                )
            var addNewCardSection: AdapterViewSections? = null
            for (section in sections) {
                if (section is AddNewCard) {
                    addNewCardSection = section
                    break
                }
            }
            addNewCardSection?.let {
                adapter?.removeSections(it)
            }
            val newCardSection = AddNewCard(
                context?.getString(StringIds.payu_choose_currency_to_pay),
                context?.getString(
                    StringIds.payu_equivalent_to_amount,
                    Utils.formatAmount(amount?.toString())
                ),
                true,
                false,
                null,
                DrawableIds.payu_all_currencies,
                true,
                true,
                false
            )
            sections.add(newCardSection)
            adapter?.addSection(newCardSection)
        } else {
            var addNewCardSection: AdapterViewSections? = null
            for (section in sections) {
                if (section is AddNewCard) {
                    addNewCardSection = section
                    break
                }
            }
            addNewCardSection?.let {
                adapter?.removeSections(it)
            }
        }
    }

    /**
     * True removes any AddNewCard section, then hands a new UPI ID or phone number entry to the
     * adapter through setUpiCollectView rather than addSection, so the entry is not added to
     * sections. False does nothing.
     */
    private fun updateUpiCollectView(value: Boolean?) {
        if (value == true) {
            var addNewCardSection: AdapterViewSections? = null
            for (section in sections) {
                if (section is AddNewCard) {
                    addNewCardSection = section
                    break
                }
            }
            addNewCardSection?.let {
                adapter?.removeSections(it)
            }
            val upiCollectView = AddNewCard(
                context?.getString(StringIds.payu_pay_by_upi_id),
                context?.getString(StringIds.payu_or_phone_number),
                true,
                true,
                DrawableIds.payu_add_icon,
                DrawableIds.payu_upi,
                true,
                false,
                false
            )
            adapter?.setUpiCollectView(upiCollectView)
        }
    }

    private fun updateTezOmniView(value: Boolean? = null) {
        adapter?.setShowTezOmniView(value)
    }

    private fun updateOfferInUpiCollect(value: Boolean? = null) {
        adapter?.setShowOfferViewInUPICollect(value)
    }

    /**
     * The value means hide: the old search section is always removed, and a new one is added only
     * when the value is false.
     */
    private fun updateSearchSection(value: Boolean = false) {
        var searchSection: AdapterViewSections? = null
        for (section in sections) {
            if (section is SearchSection) {
                searchSection = section
                break
            }
        }
        searchSection?.let {
            adapter?.removeSections(it)
        }
        if (!value) {
            val newSearchSection = SearchSection()
            sections.add(newSearchSection)
            adapter?.addSection(newSearchSection)
        }
    }

    /**
     * Adds the OTM setup message section when true; false leaves any section already shown in
     * place.
     */
    private fun updateOtmMessage(value: Boolean = false) {
        if (value) {
            val tvpView = AdapterViewSections.OTMMessageView(
                getString(StringIds.payu_setup_otm),
                getString(StringIds.payu_setup_otm_message)
            )
            sections.add(tvpView)
            adapter?.addSection(tvpView)
        }
    }

    /**
     * Always removes the current Offer section; it is added back only when show is true and this
     * fragment was not opened with an offers list.
     */
    private fun updateOfferSection(show: Boolean?) {
        var offerSection: AdapterViewSections? = null
        for (section in sections) {
            if (section is Offer) {
                offerSection = section
                break
            }
        }
        offerSection?.let {
            adapter?.removeSections(it)
        }
        if (show == true && offersList.isNullOrEmpty()) {
            val offer = Offer()
            sections.add(offer)
            adapter?.addSection(offer)
        }
    }

    /**
     * Replaces the summary section with the new text; null or empty text leaves the current
     * summary untouched.
     */
    private fun updateSummarySection(summaryText: String?) {
        if (!summaryText.isNullOrEmpty()) {
            var summarySection: AdapterViewSections? = null
            for (section in sections) {
                if (section is Summary) {
                    summarySection = section
                    break
                }
            }
            summarySection?.let {
                adapter?.removeSections(it)
            }
            val newSummarySection = Summary(summaryText)
            sections.add(newSummarySection)
            adapter?.addSection(newSummarySection)
        }
    }

    /**
     * NB refetches options on every emission, whatever the flag; other types refetch only when
     * shouldUpdate is true.
     */
    private fun handlePaymentTypeChange(shouldUpdate: Boolean) {
        when (paymentType) {
            PaymentType.NB -> {
                paymentType?.let {
                    paymentOptionsViewModel?.fetchPaymentOptions(it)
                }
            }

            else -> {
                if (shouldUpdate) {
                    paymentType?.let {
                        // For a selected offer that was not auto-applied, the adapter's banks are
                        // cleared and flagged as offer-updated before the new fetch fills them
                        // again.
                        if (InternalConfig.selectedOfferInfo != null
                            && InternalConfig.selectedOfferInfo?.isAutoApply == false
                        ) {
                            adapter?.setClearBankAdapter()
                            adapter?.setOfferUpdated(true)
                        }
                        paymentOptionsViewModel?.fetchPaymentOptions(it)
                    }
                }
            }
        }
    }

    private fun updateTopBanksVisibility(show: Boolean?) {
        adapter?.setDisplayTopBanks(show)
    }

    /**
     * Shown only when contentIfNotHandled yields true. With a selected offer, its failure reason
     * is used, falling back to the not-applicable string; otherwise the pair's message is used,
     * and a null message shows nothing.
     */
    private fun showOfferSnackBar(offerError: Pair<Event<Boolean>, String?>) {
        if (offerError.first.contentIfNotHandled == true) {
            if (InternalConfig.selectedOfferInfo != null) {
                ViewUtils.showSnackBar(
                    InternalConfig.selectedOfferInfo?.failureReason
                        ?: requireContext().getString(StringIds.payu_offer_not_applicable_on_this),
                    DrawableIds.verification,
                    requireActivity(),
                    ColorRes.payu_color_FCE9E9
                )
            } else {
                offerError.second?.let {
                    ViewUtils.showSnackBar(
                        it,
                        DrawableIds.verification,
                        requireActivity(),
                        ColorRes.payu_color_FCE9E9
                    )
                }
            }
        }
    }

    /**
     * Acts only while a payment option is selected: it reports success to the listener stored by
     * validateOffer and shows the applied-offer dialog for the selected option.
     */
    private fun showOfferApplied(show: Event<Boolean>?) {
        if (show?.contentIfNotHandled == true && InternalConfig.isPaymentOptionSelected) {
            validateOfferListener?.onValidateOfferResponse(true)
            OfferAppliedDialog(requireContext()).showOfferApplied(checkoutViewModel?.selectedPaymentOption)
        }
    }

    private fun handleRemoveOffers(removeOffers: Boolean) {
        if (removeOffers) {
            removeOffers()
        }
    }

    /**
     * Follows the boolean directly: true shows the progress dialog and false hides it.
     */
    private fun updateProgress(it: Boolean) {
        if (it) {
            ViewUtils.showProgressDialog(context)
        } else ViewUtils.hideProgressDialog()
    }

    /**
     * Shows the dialog only when contentIfNotHandled yields true; a null event or any other result
     * hides it.
     */
    private fun updateProgressFromEvent(it: Event<Boolean>?) {
        if (it?.contentIfNotHandled == true) {
            ViewUtils.showProgressDialog(context)
        } else ViewUtils.hideProgressDialog()
    }

    /**
     * When logged out, posts the selected option back to paymentOptionError with its error set to
     * an empty string; showBankError then passes it to the adapter. A null selection posts null,
     * which showBankError ignores.
     */
    private fun handleLoginStatus(it: Boolean) {
        addLoginSection()
        if (it.not()) {
            this.checkoutViewModel?.run {
                this.paymentOptionError.value = this.selectedPaymentOption.apply {
                    this?.error = ""
                }
            }
        }
    }

    /**
     * Runs only for EMI. It walks group, bank and tenure levels and reads the bankCode from each
     * tenure, or from the bank when it has no tenures. A no-cost match flags every level it was
     * found under, and an offer match flags only the group and bank. Flags are only set to true
     * here, never cleared.
     */
    private fun updateEmiOptions(emiUpdated: Boolean?) {
        if (emiUpdated == true && paymentType == PaymentType.EMI) {
            paymentOptionsViewModel?.let { model ->

                paymentType?.let {
                    // Flag EMI banks and tenures that have no-cost EMI or an offer
                    model.emiOptionList?.let { emiList ->
                        for (emiOption in emiList) {
                            emiOption.optionList?.forEach { bankOption ->
                                if (!bankOption.optionList.isNullOrEmpty()) {
                                    bankOption.optionList?.forEach { tenureOption ->
                                        val bankCode =
                                            (tenureOption.otherParams as HashMap<String, String>)["bankCode"]
                                        if (InternalConfig.noCostEmi?.contains(bankCode) == true) {
                                            (emiOption as EMIOption).isNoCostEmi = true
                                            (bankOption as EMIOption).isNoCostEmi = true
                                            (tenureOption as EMIOption).isNoCostEmi = true
                                        }
                                        if (InternalConfig.offerBankListEmi?.contains(bankCode) == true) {
                                            (emiOption as EMIOption).isOfferAvailable = true
                                            (bankOption as EMIOption).isOfferAvailable = true
                                        }
                                    }
                                } else {
                                    val bankCode =
                                        (bankOption.otherParams as HashMap<String, String>)["bankCode"]
                                    if (InternalConfig.noCostEmi?.contains(bankCode) == true) {
                                        (emiOption as EMIOption).isNoCostEmi = true
                                        (bankOption as EMIOption).isNoCostEmi = true
                                    }
                                    if (InternalConfig.offerBankListEmi?.contains(bankCode) == true) {
                                        (emiOption as EMIOption).isOfferAvailable = true
                                        (bankOption as EMIOption).isOfferAvailable = true
                                    }
                                }
                            }
                        }
                        model.emiOptionList = emiList
                    }
                    // Rebuilds the EMI options from the flagged list, and the whole adapter is
                    // then redrawn.
                    model.refreshEmiOptions(it)
                }
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The TPV account list falls back to empty when the checkout model is missing; both flags
     * passed to the adapter are true only for UPI.
     */
    private fun updateTpvAccountView(value: Boolean?) {
        if (value == true) {
            val tpvAccountInfoList =
                checkoutViewModel?.getTpvAccountList() ?: ArrayList<PaymentOption>()
            val tvpView =
                AdapterViewSections.TpvAccountView(tpvAccountInfoList)
            adapter?.setTpvAccountInfoView(
                tvpView,
                paymentType == PaymentType.UPI,
                paymentType == PaymentType.UPI
            )
        }
    }

    private fun resetBankSelection(it: Boolean) {
        if (it) {
            adapter?.setResetBankSelection()
        }
    }

    private fun showBankError(it: PaymentOption?) {
        it?.let {
            adapter?.setErrorOnBankListItem(it)
        }
    }

    /**
     * Nothing happens when contentIfNotHandled is null. False with a user-selected offer stored
     * moves that offer back into the selected offer and shows the change-offer view; otherwise the
     * view is shown or hidden by the value.
     */
    private fun handleOfferChange(it: Event<Boolean>) {
        val hideFirst = it.contentIfNotHandled
        hideFirst?.let { hide ->
            if (!hide && InternalConfig.userSelectedOfferInfo != null) {
                checkoutViewModel?.apply {
                    CheckoutViewModel.updateSelectedOfferForUserSelected()
                }
                checkoutViewModel?.showChangeOfferView(true)
            } else checkoutViewModel?.showChangeOfferView(hide)
        }
    }

    /**
     * Opens the UPI collect flow. Availability of both "UPI" and "TEZOMNI" options picks
     * VpaAndMobileEligibility, only "UPI" picks VPAEligibility, and anything else picks
     * MobileEligibility. The model then goes to a WalletFragment loaded through the checkout
     * model.
     */
    override fun addNewCard() {
        val item = Utils.getUpiCollectPaymentOption(allBanksList)
        if (item != null && item is UPIOption) {
            val paymentFlowState = PaymentFlowState()
            // The WalletFragment is loaded only when allBanksList is not null, but the analytics
            // event below is logged whenever a UPIOption was found.
            allBanksList?.apply {
                val isVpaPaymentOptionAvailable = Utils.isPaymentOptionAvailable(
                    this,
                    "UPI"
                )
                val isOmniPaymentOptionAvailable = Utils.isPaymentOptionAvailable(
                    this,
                    "TEZOMNI"
                )
                if (isVpaPaymentOptionAvailable && isOmniPaymentOptionAvailable) {
                    paymentFlowState.paymentState = PaymentState.VpaAndMobileEligibility
                } else if (isVpaPaymentOptionAvailable) {
                    paymentFlowState.paymentState = PaymentState.VPAEligibility
                } else {
                    paymentFlowState.paymentState = PaymentState.MobileEligibility
                }

                val paymentModel =
                    Utils.getPaymentModel(item, paymentFlowState)
                val fragment = WalletFragment()
                val args = Bundle()
                args.putParcelable("paymentModel", paymentModel)
                fragment.arguments = args
                checkoutViewModel?.loadFragment(
                    fragment,
                    "WalletFragment",
                    PaymentType.UPI
                )
            }
            AnalyticsUtils.logL2ClickEvents(requireContext(), PaymentType.UPI, "Other")
        } else {
            ViewUtils.showSnackBar(
                context?.getString(StringIds.payu_please_try_another_payment),
                DrawableIds.payu_upi,
                requireActivity()
            )
        }
    }

    /**
     * Called from the mandate sheet. Nothing runs without a context; the intent user-agent string
     * is set only for bankCode "INTENT", and saved cards mark the payment as not a new card before
     * it starts.
     */
    private fun onSavedOptionClick(
        bankCode: String,
        item: PaymentOption,
        view: View
    ) {
        context?.let {
            if (bankCode == "INTENT") {
                item.setUserAgent(Utils.getUpiAnalyticsString(it))
            }
            checkoutViewModel?.apply {
                if (item is SavedCardOption) {
                    this.isNewCardPayment = false
                }
                initiatePayment(item)
            }
        }
    }

    private fun onPrivacyUrlClick(view: View) {
        ViewUtils.openPrivacyUrl(requireActivity())
    }

    /**
     * Ignores items with no optionList or that are not EMIOption. A bank option updates the
     * payment state with this fragment's paymentState and a toolbar for the item's charge; any
     * other option opens its nested list.
     */
    override fun emiSelected(
        item: PaymentOption,
        highlightBank: Boolean
    ) {
        if (item.optionList != null) {
            if (item is EMIOption) {
                if (item.isBankOption) {
                    val activity = requireActivity()
                    // When the bank is to be highlighted, the highlight flag is set and the top
                    // entry of the offer filter payment stack is popped before the state update.
                    if(highlightBank){
                        checkoutViewModel?.apply {
                            highlightEmiBank.value = true
                            OfferFilterManager.getPaymentStack().pop()
                        }
                    }
                    SdkUiInitializer.apiLayer?.run {
                        updatePaymentState(
                            Utils.getPaymentModel(
                                item,
                                PaymentFlowState().apply { paymentState = this@NetBankingFragment.paymentState }
                            ),
                            ViewUtils.getToolbar(
                                activity.applicationContext, item.additionalCharge
                            )
                        )
                    }
                } else {
                    checkoutViewModel?.openOptionList(
                        item.optionList,
                        PaymentType.EMI
                    )
                }
            }
        }
    }

    override fun isActivityAlive(): Boolean {
        return !requireActivity().isFinishing && !requireActivity().isDestroyed
    }

    /**
     * Sets the SI or normal selection flag, recomputes the amount, then runs type-specific steps:
     * a mandate sheet for pre-auth UPI, the SKU sheet for the TWID and OLAM wallets, and login or
     * a balance fetch for OLW.
     */
    override fun itemSelected(
        item: PaymentOption,
        isGooglePayVpa: Boolean,
        isSiSelected: Boolean
    ) {
        if (isSiSelected) {
            paymentOptionsViewModel?.isSiOptionSelected = true
        } else {
            paymentOptionsViewModel?.isOptionSelected = true
        }
        checkoutViewModel?.apply {
            // Example: amount "500" with an instant discount of 50 gives 450; with no selected
            // offer the discount is 0.0 and the full amount is used.
            val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                ?.minus(
                    InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0
                )
            var gst = item.additionalCharge ?: 0.0
            val doubleValue = item.gstPercentageValue ?: 0.0
            this.updateAmount(amount, gst, null, doubleValue, Utils.isEnachPayment(item.paymentType), true)
        }
        val paymentBank = Utils.getValueFromPaymentOption(
            "bankCode",
            item.otherParams as? HashMap<String, String>
        ).toString()
        when (item.paymentType) {
            PaymentType.UPI -> {
                if (SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.isPreAuthTxn == true) {
                    val bottomSheet = MandateBottomSheetView(
                        childFragmentManager,
                        TAG
                    )
                    bottomSheet.onPrivacyClickListener = View.OnClickListener { onPrivacyUrlClick(it) }
                    bottomSheet.applyMandateListener = View.OnClickListener { view ->
                        onSavedOptionClick(paymentBank, item, view)
                    }
                    val sheet = RoundedCornerBottomSheet.newInstance(LayoutRes.upi_otm_details_bottom_sheet)
                    sheet.setListener(bottomSheet)
                    sheet.show(bottomSheet.fragmentManager, bottomSheet.tag)
                }
            }

            PaymentType.WALLET -> {
                if (paymentBank == "TWID" || paymentBank == "OLAM") {
                    checkoutViewModel?.showSkuBottomSheet(isGooglePayVpa)
                }
            }

            PaymentType.OLW -> {
                // The stored token decides the OLW path: with a token, a loader sheet is shown and
                // the balance is fetched when a mobile number is known; without one, the login
                // screen opens.
                val userToken = Utils.getGlobalVaultStoredUserToken(requireContext()).first
                checkoutViewModel?.selectPaymentOption(item)

                if (!userToken.isNullOrEmpty()) {
                    checkoutViewModel?.apply {
                        val context = requireContext()
                        BottomSheetLoaderData(context.getString(StringIds.payu_loader_processing))
                        bottomSheetFragment.value = LoaderBottomSheet()
                        getMobileNumber()?.let { userMobileNo ->
                            SdkUiInitializer.apiLayer?.fetchBalanceForOlw(
                                selectedPaymentOption as? OlwPaymentOption,
                                userMobileNo,
                                Utils.getBankCodeFromMap(
                                    selectedPaymentOption?.otherParams as? HashMap<String, String>
                                        ?: hashMapOf()
                                ),
                                OlwBalanceCallback(this, context)
                            )
                        }
                    }
                } else {
                    checkoutViewModel?.showOlwLogin()
                }
                // Logs the wallet name and whether a token was present, on both paths.
                AnalyticsUtils.logKibanaInfoEvent(
                    requireContext(),
                    "olw_item_click", JSONObject().apply {
                        put("wallet_name", item.bankName)
                        put(
                            "isUserAlreadyLoggedIn",
                            userToken.isNullOrEmpty().not()
                        )
                    }
                )
            }

            else -> {}
        }
    }

    /**
     * Clears only the flag for the kind being unselected. The selection and amount are reset once
     * both flags are false, so unselecting SI while a normal option is still selected keeps the
     * amount.
     */
    override fun itemUnSelected(isSiSelected: Boolean) {
        if (isSiSelected) {
            paymentOptionsViewModel?.isSiOptionSelected = false
        } else {
            paymentOptionsViewModel?.isOptionSelected = false
        }
        if (paymentOptionsViewModel?.isSiOptionSelected == false && paymentOptionsViewModel?.isOptionSelected == false) {
            paymentOptionsViewModel?.selectedPaymentOption = null
            checkoutViewModel?.selectPaymentOption(null)
            checkoutViewModel?.resetAmount(
                Utils.isEnachPayment(paymentType),
                InternalConfig.selectedOfferInfo?.totalInstantDiscount != null
            )
        }
    }

    override fun hideBottomSheet() {
        checkoutViewModel?.hideBottomSheetEvent?.value = true
    }

    /**
     * Acts only for an auto-applied selected offer while no payment option is selected: it
     * restores the user-selected offer if one exists, or else hides the change view and refetches
     * options.
     */
    override fun removeOffer() {
        if (InternalConfig.selectedOfferInfo != null
            && InternalConfig.selectedOfferInfo?.isAutoApply == true
            && InternalConfig.isPaymentOptionSelected.not()
        ) {
            if (InternalConfig.userSelectedOfferInfo != null) {
                checkoutViewModel?.apply {
                    CheckoutViewModel.updateSelectedOfferForUserSelected()
                }
                checkoutViewModel?.showChangeOfferView(true)
            } else {
                checkoutViewModel?.showChangeOfferView(false)
                paymentType?.let {
                    paymentOptionsViewModel?.fetchPaymentOptions(it)
                }
            }
        }
    }

    /**
     * Stores the result listener and selects the item in both models. Validation is requested only
     * when the view model allows it, for non-EMI types outside an SI transaction; the view model
     * itself receives the result.
     */
    override fun validateOffer(
        item: PaymentOption?,
        validateOfferResultListener: ValidateOfferResultListener
    ) {
        validateOfferListener = validateOfferResultListener
        paymentOptionsViewModel?.selectedPaymentOption = item
        checkoutViewModel?.selectPaymentOption(item)
        paymentOptionsViewModel?.apply {
            if (PaymentViewModel.canValidateOffer()) {
                validateOfferEvent.value = Event(false)
                selectedPaymentOption?.let {
                    if (it.paymentType != PaymentType.EMI && Utils.isSiTxn.not()) {
                        progressEvent.value = Event(true)
                        val bankCode =
                            Utils.getValueFromPaymentOption(
                                "bankCode",
                                selectedPaymentOption?.otherParams as? HashMap<String, String>
                            ).toString()
                        var category = Utils.getCategoryForOffer(selectedPaymentOption?.paymentType?.name)
                        var appName: String? = bankCode
                        // For a UPI intent option, the app name replaces the bank code and the
                        // category is forced to "UPI".
                        if ((selectedPaymentOption as? UPIOption)?.category?.contains("INTENT") == true) {
                            //For UPI Intent AppName should be used as a BankCode
                            appName =
                                (selectedPaymentOption as? UPIOption)?.appName
                            category = "UPI"
                        }
                        // No request is sent when no category could be found for the payment type.
                        category?.let { offerCategory ->
                            SdkUiInitializer.apiLayer?.validateOfferDetails(
                                offerCategory,
                                null, appName,
                                null, getMobileNumber(), this
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts the inverse of hide, which handleOfferChange reads as its hide flag. Example: hide
     * true posts Event(false), which restores a stored user-selected offer and shows the change
     * view.
     */
    override fun removeOffer(hide: Boolean) {
        paymentOptionsViewModel?.apply {
            resetBankSelection.value = true
            changeOfferEvent.value = Event(hide.not())
        }
    }

    /**
     * Marks the adapter's offers as updated, drops the user-selected offer and hides the
     * change-offer view, passing false for changeNow.
     */
    override fun removeOffers() {
        adapter?.setOfferUpdated(true)
        InternalConfig.userSelectedOfferInfo = null
        checkoutViewModel?.showChangeOfferView(false, false)
    }

    override fun showSkuBottomSheet(isSelected: Boolean) {
        checkoutViewModel?.showSkuBottomSheet(isSelected)
    }

    override fun showChangeOfferView(show: Boolean, changeNow: Boolean) {
        checkoutViewModel?.showChangeOfferView(show, changeNow)
    }

    override fun showLoginSettings() {
        checkoutViewModel?.showLoginSettings()
    }

    override fun updateOffer() {
        checkoutViewModel?.updateOffer()
    }

    override fun updateSelectedOfferForUserSelected() {
        checkoutViewModel?.apply {
            CheckoutViewModel.updateSelectedOfferForUserSelected()
        }
    }

    /**
     * Only the text and drawable are forwarded to the snackbar helper.
     */
    override fun showSnackBar(text: String?, drawable: Int?, backgroundColor: Int?) {
        ViewUtils.showSnackBar(text, drawable, requireActivity())
    }

    /**
     * Invokes the callback only when the activity's search field had focus and was cleared; in any
     * other case the callback is not called.
     */
    override fun clearFocus(callback: (() -> Unit)?) {
        val searchEditText = requireActivity().findViewById<EditText>(IdRes.search_src_text)
        if (searchEditText?.hasFocus() == true) {
            searchEditText.clearFocus()
            callback?.invoke()
        }
    }

    override fun getCurrentFocus(): View? {
        return requireActivity().currentFocus
    }

    /**
     * Drops the stored validation listener so it is not held after the fragment is destroyed.
     */
    override fun onDestroy() {
        validateOfferListener = null
        super.onDestroy()
    }

    /**
     * The view is gone while the fragment may live on, so the RecyclerView reference is released
     * here.
     */
    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }
}
