/*
 * Shows saved cards, or saved Sodexo cards when launched with initiated_from "Sodexo", in a list,
 * with a manage mode that adds delete icons and an offer banner driven by the activity's offer
 * state. Launch options arrive as arguments in onCreate. onCreateView then builds an
 * activity-scoped PaymentViewModel2 and a fragment-scoped BottomSheetViewModel seeded with the
 * cards, and wires LiveData observers that turn view-model values into visibility and text
 * changes. Once cardsHeightReady is observed and reports true, onCardsLoaded stores the measured
 * height and asks the view model to refresh the displayed cards. Deleting goes onDeleteClicked,
 * then getInflatedView, then onDeleteConfirmed, all sharing selectedSavedOption in the fragment
 * view model.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.SavedCardsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.BottomSheetViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.PaymentViewModelFactory
import com.payu.ui.viewmodel.SodexoBalanceCallback

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * Besides its own clicks, it receives adapter callbacks as SavedOptionsListener and delete-sheet
 * callbacks as OnBottomSheetListener.
 */
internal class SavedCardsFragment : Fragment(), View.OnClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, SavedCardsListAdapter.SavedOptionsListener {

    private var savedCardsRecycler: RecyclerView? = null
    var transparentLayout: ConstraintLayout? = null
    private var viewMoreCardsLayout: ConstraintLayout? = null
    private var manageButton: TextView? = null
    private var viewMoreCardsText: TextView? = null
    private var addNewCardHeader: ConstraintLayout? = null
    private var manageSavedOptionsGroup: Group? = null
    private var savedCardsTitle: TextView? = null
    private var savedCardsText: TextView? = null
    private var summaryTitleLayout: ConstraintLayout? = null
    var accessSavedOptionText: TextView? = null

    var changeOfferOption:ConstraintLayout?=null
    var removeOfferButton: TextView?= null
    var offerTitle:TextView? = null
    var offerDetails:TextView? = null
    var offerDescription: TextView? = null

    /**
     * Holds the height reported by the view model in onCardsLoaded and is passed back on every
     * refreshSavedCards call; it stays null until the first height is ready.
     */
    var savedCardHeight: Int? = null
    private var bottomSheet: RoundedCornerBottomSheet? = null
    var activityViewModel: PaymentViewModel2? = null
    private var fragmentViewModel: BottomSheetViewModel? = null

    private var savedCardsAdapter: SavedCardsListAdapter? = null
    /**
     * Starts empty and is replaced only when the arguments carry a "PayUSavedCards" list; onClick
     * checks its size before opening manage mode.
     */
    private var savedCards = ArrayList<PaymentMode>()
    /**
     * When true, the add-card header stays hidden and add-card requests only raise
     * addCardRequested instead of loading AddCardFragment.
     */
    private var shouldHideAddCard = false
    private var shouldShowManageCards = false
    /**
     * The code branches on "Cards" and "Sodexo"; a bundle without the key keeps "Cards".
     */
    private var initiatedFrom = "Cards"

    /**
     * onCardsLoaded passes this to removeOnGlobalLayoutListener on the transparent layout.
     */
    var transparentLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    companion object {
        internal const val ZERO_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments every flag keeps its default and the list stays empty.
        arguments?.let {
            val arrayList = it.getParcelableArrayList<PaymentMode>("PayUSavedCards")
            shouldHideAddCard = it.getBoolean("should_hide_add_card")
            // Checks for the key first so that a missing key keeps the "Cards" default instead of
            // being overwritten.
            if (it["initiated_from"] != null) {
                initiatedFrom = it.getString("initiated_from").toString()
            }
            shouldShowManageCards = it.getBoolean("should_show_manage_cards")
            arrayList?.let { cards -> savedCards = cards }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_card, container, false)
        savedCardsRecycler = view.findViewById(R.id.rcvSavedCards)
        transparentLayout = view.findViewById(R.id.rvTransparent)
        viewMoreCardsLayout = view.findViewById(R.id.viewMoreCards)
        manageButton = view.findViewById(R.id.tvManage)
        viewMoreCardsText = view.findViewById(R.id.viewMoreCardsText)
        addNewCardHeader = view.findViewById(R.id.rlHeaderAddNewCard)
        manageSavedOptionsGroup = view.findViewById(R.id.rlManageSavedOptions)
        savedCardsTitle = view.findViewById(R.id.tvSavedCardTxt)
        savedCardsText = view.findViewById(R.id.tv_si_summary_title)
        summaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
        accessSavedOptionText = view.findViewById(R.id.tvAccessSavedOption)
        view.findViewById<ConstraintLayout>(R.id.clOtherOption)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        offerDescription = view.findViewById(R.id.tvOfferDisc)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        manageButton?.setOnClickListener(this)
        removeOfferButton?.setOnClickListener(this)
        // View models are created only while the activity is alive, so a finishing activity leaves
        // both null and every later `?.` call on them does nothing.
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                activityViewModel = ViewModelProvider(it).get(PaymentViewModel2::class.java)
                activityViewModel ?: throw Exception("Invalid Activity")
                // The factory receives the saved cards under the same "PayUSavedCards" key the
                // arguments use, keyed to this fragment's own ViewModelProvider.
                val map = HashMap<String?, ArrayList<PaymentMode>>()
                map["PayUSavedCards"] = savedCards
                val factory = PaymentViewModelFactory(activity?.application, map)
                fragmentViewModel =
                    ViewModelProvider(this, factory).get(BottomSheetViewModel::class.java)
            }
        }

        // Attaches a height listener to the transparent layout, so the card height can be measured
        // after layout.
        transparentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(CardHeightLayoutListener(this))

        // Registering observers before the adapter exists still works, because LiveData delivers
        // values only after the view lifecycle starts, which is after onCreateView returns.
        observeViewModels()
        fragmentViewModel?.let { viewModel ->
            when (initiatedFrom) {
                "Cards" -> viewModel.addCardText.setValue(viewModel.applicationContext.getString(R.string.payu_add_new_card_small))
                "Sodexo" -> viewModel.addCardText.setValue(viewModel.applicationContext.getString(R.string.payu_add_new_sodexo_card_small))
            }
            // Both known flows hide the Manage button; any other initiatedFrom value leaves
            // showManageButton untouched.
            when (initiatedFrom) {
                "Cards" -> viewModel.showManageButton.setValue(false)
                "Sodexo" -> viewModel.showManageButton.setValue(false)
            }

        }
        // Manage mode hides the add-card header and the saved-cards title and shows the manage
        // group and delete icons.
        if (shouldShowManageCards) {
            fragmentViewModel?.let {
                it.enableManageMode()
                it.hideAddCardHeader.setValue(true)
                it.showManageGroup.setValue(true)
                it.showDeleteIcon.setValue(true)
                it.hideSavedCardsTitle.setValue(true)
            }
        }

        // The Sodexo flow fetches the balance at once, with the fragment view model wrapped in
        // SodexoBalanceCallback.
        if (initiatedFrom == "Sodexo") {
            fragmentViewModel?.let {
                SdkUiInitializer.apiLayer?.getBalanceFromSodexo(SodexoBalanceCallback(it))
            }
        }

        viewMoreCardsLayout?.setOnClickListener { onViewMoreClicked(it) }
        addNewCardHeader?.setOnClickListener { onAddNewCardClicked(it) }

        // Either flag hides the header, e.g. a manage-mode instance opened from onClick always
        // hides it, whatever should_hide_add_card holds.
        if (shouldHideAddCard || shouldShowManageCards)
            addNewCardHeader?.visibility = View.GONE
        else
            addNewCardHeader?.visibility = View.VISIBLE

        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                savedCardsRecycler?.layoutManager = LinearLayoutManager(activity)
                // Starts with an empty list; rows arrive later through displayedCards,
                // showDeleteIcon or sodexoCards observers.
                savedCardsAdapter = SavedCardsListAdapter(this, ArrayList())
                savedCardsRecycler?.adapter = savedCardsAdapter
            }
        }
        return view
    }

    /**
     * Runs only when the fragment view model exists, offers are enabled and an option is given; an
     * option whose paymentType is null is skipped silently.
     */
    override fun validateOffer(paymentOption: PaymentOption?) {
        val viewModel = fragmentViewModel
        if(viewModel!=null&&PaymentViewModel.isOfferEnabled()&&paymentOption!=null) {
            val bankName = paymentOption.bankName
            val paymentName = paymentOption.paymentType?.name
            // Only saved-card options carry a card token; any other PaymentOption sends null.
            val cardToken: String? = (paymentOption as? SavedCardOption)?.cardToken
            if (paymentName != null) {
                // Fires the progress event before the request, so handleProgressEvent shows the
                // dialog while the offer is validated.
                viewModel.progressEvent.value = Event(true)
                SdkUiInitializer.apiLayer?.validateOfferDetails(
                    paymentName,
                    null,
                    bankName,
                    cardToken,
                    viewModel.offerValidationParams(),
                    viewModel
                )
            }
        }
    }

    /**
     * This method oversees all the ViewModel objects and handles all the observers
     */
    private fun observeViewModels() {
        fragmentViewModel?.hideAddCardHeader?.observe(viewLifecycleOwner, Observer { setAddCardHeaderVisibility(it) })
        fragmentViewModel?.showManageGroup?.observe(viewLifecycleOwner, Observer { setManageGroupVisibility(it) })
        fragmentViewModel?.showManageButton?.observe(viewLifecycleOwner, Observer { updateManageButton(it) })
        fragmentViewModel?.hideSavedCardsTitle?.observe(
            viewLifecycleOwner,
            Observer { setSavedCardsVisibility(it) })
        fragmentViewModel?.showDeleteIcon?.observe(
            viewLifecycleOwner,
            Observer { setSavedCardsVisibilityRecycler(it) })
        fragmentViewModel?.displayedCards?.observe(viewLifecycleOwner, Observer { updateSavedCards(it) })
        fragmentViewModel?.openAddCard?.observe(viewLifecycleOwner, Observer { navigateToAddCard(it) })
        fragmentViewModel?.customNote?.observe(viewLifecycleOwner, Observer { showSavedCardsTitle(it) })
        fragmentViewModel?.dismissSheet?.observe(
            viewLifecycleOwner,
            Observer { dismissBottomSheet(it) })
        fragmentViewModel?.showProgress?.observe(viewLifecycleOwner, Observer { toggleProgress(it) })
        fragmentViewModel?.progressEvent?.observe(
            viewLifecycleOwner,
            Observer { handleProgressEvent(it) })
        fragmentViewModel?.errorResponse?.observe(viewLifecycleOwner, Observer { showErrorSnackBar(it) })
        fragmentViewModel?.recalculateHeight?.observe(
            viewLifecycleOwner,
            Observer { addTransparentLayoutListener(it) })
        fragmentViewModel?.savedCardTitle?.observe(viewLifecycleOwner, Observer { setSavedCardsText(it) })
        fragmentViewModel?.showViewMore?.observe(
            viewLifecycleOwner,
            Observer { setViewMoreCardsLayoutVisibility(it) })
        fragmentViewModel?.showAllCards?.observe(viewLifecycleOwner, Observer { reloadCards(it) })
        fragmentViewModel?.viewMoreText?.observe(viewLifecycleOwner, Observer { setViewMoreCardsText(it) })
        fragmentViewModel?.addCardText?.observe(viewLifecycleOwner, Observer { setAccessSavedOptionText(it) })
        activityViewModel?.sodexoCards?.observe(viewLifecycleOwner, Observer { updateSodexoCards(it) })
        activityViewModel?.isOfferApplied?.observe(viewLifecycleOwner, Observer { updateOfferSection(it) })
        activityViewModel?.changeOfferEvent?.observe(viewLifecycleOwner, Observer { showChangeOfferView(it) })
        activityViewModel?.offerValidationResult?.observe(viewLifecycleOwner, Observer { showOfferFailure(it) })
    }

    /**
     * Separate from observeViewModels, so onCardsLoaded never runs until this is called.
     */
    fun observeCardHeight() {
        fragmentViewModel?.cardsHeightReady?.observe(viewLifecycleOwner, Observer { onCardsLoaded(it) })
    }

    private fun setAddCardHeaderVisibility(hide: Boolean) {
        // The LiveData value is ignored only when both shouldHideAddCard and shouldShowManageCards
        // are true; in every other case it drives the header.
        if (!shouldHideAddCard || !shouldShowManageCards) {
            if (hide) {
                addNewCardHeader?.visibility = View.GONE
            } else {
                addNewCardHeader?.visibility = View.VISIBLE
            }
        }
    }

    private fun setManageGroupVisibility(boolean: Boolean) {
        if (boolean) {
            manageSavedOptionsGroup?.visibility = View.VISIBLE
        } else {
            manageSavedOptionsGroup?.visibility = View.GONE
        }
    }

    /**
     * With shouldHideAddCard set, a request only flags addCardRequested; otherwise a true value
     * also pushes an AddCardFragment for the same flow, tagged "ReplacedFragment" and kept off the
     * back stack.
     */
    private fun navigateToAddCard(boolean: Boolean) {
        if (shouldHideAddCard) {
            activityViewModel?.addCardRequested?.value = true
            activityViewModel?.addCardRequested?.value = true
        } else if (boolean) {
            activityViewModel?.addCardRequested?.value = true
            activityViewModel?.fragmentToLoad?.let { liveData ->
                val fragmentModel = FragmentModel()
                val addCardFragment = AddCardFragment()
                val newBundle = Bundle()
                newBundle.putSerializable("initiated_from", initiatedFrom)
                addCardFragment.arguments = newBundle
                fragmentModel.fragment = addCardFragment
                fragmentModel.isAddToBackStack = false
                fragmentModel.tag = "ReplacedFragment"
                liveData.setValue(fragmentModel)
            }
        }
    }

    private fun setSavedCardsVisibility(boolean: Boolean) {
        savedCardsTitle?.visibility = if (boolean) View.GONE else View.VISIBLE
        manageButton?.visibility = if (boolean) View.GONE else View.VISIBLE
    }

    /**
     * True switches the adapter to the view model's manage list with delete icons; false returns
     * it to the plain saved list.
     */
    private fun setSavedCardsVisibilityRecycler(boolean: Boolean) {
        if (boolean) {
            savedCardsAdapter?.setSavedCardsList(fragmentViewModel?.manageCardsList)
            savedCardsAdapter?.setShowDeleteIcon(true)
            savedCardsAdapter?.notifyDataSetChanged()
        } else {
            savedCardsAdapter?.setSavedCardsList(fragmentViewModel?.savedCardsList)
            savedCardsAdapter?.setShowDeleteIcon(false)
            savedCardsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the summary only for a non-empty note outside manage mode; a later empty note does not
     * hide a summary already shown.
     */
    private fun showSavedCardsTitle(summaryTitle: String?) {
        if (summaryTitle.isNullOrEmpty().not() && shouldShowManageCards.not()) {
            summaryTitleLayout?.visibility = View.VISIBLE
            savedCardsText?.text = summaryTitle
        }
    }

    private fun updateSavedCards(updatedSavedCards: ArrayList<PaymentMode>) {
        // Skips updates when the activity view model is missing or the fragment is detached.
        if (activityViewModel != null && context != null) {
            savedCardsAdapter?.setSavedCardsList(updatedSavedCards)
            savedCardsAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateManageButton(boolean: Boolean) {
        if (boolean) {
            manageButton?.visibility = View.VISIBLE
            // Colors the button with the configured primary color, passing the library primary
            // color resource along with it.
            ViewUtils.updateTextColor(
                requireContext(), manageButton,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            manageButton?.visibility = View.GONE
        }
    }

    private fun setSavedCardsText(boolean: String?) {
        savedCardsTitle?.text = boolean
    }

    private fun setViewMoreCardsLayoutVisibility(boolean: Boolean) {
        if (boolean) {
            viewMoreCardsLayout?.visibility = View.VISIBLE
        } else {
            viewMoreCardsLayout?.visibility = View.GONE
        }
    }

    private fun setViewMoreCardsText(boolean: String?) {
        viewMoreCardsText?.text = boolean
    }

    private fun setAccessSavedOptionText(boolean: String?) {
        accessSavedOptionText?.text = boolean
    }

    /**
     * Re-attaches a height listener whenever the view model asks for the height to be
     * recalculated; a false value does nothing.
     */
    private fun addTransparentLayoutListener(boolean: Boolean) {
        if (boolean) {
            transparentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(CardHeightLayoutListener(this))
        }
    }

    /**
     * Height and title rules: with add card hidden or manage mode on, setSavedCardHeight is used;
     * otherwise setSavedCardHeightWithAddCard. The title reads "saved option" only when add card
     * is hidden.
     */
    private fun onCardsLoaded(boolean: Boolean) {
        if (boolean) {
            savedCardHeight = fragmentViewModel?.cardsHeight
            if (shouldHideAddCard || shouldShowManageCards) {
                ViewUtils.setSavedCardHeight(savedCardHeight)
            } else {
                ViewUtils.setSavedCardHeightWithAddCard(savedCardHeight)
            }
            transparentLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(
                transparentLayoutListener
            )
            fragmentViewModel?.let {
                if (shouldHideAddCard) {
                    it.savedCardTitle.value = it.applicationContext.getString(R.string.payu_saved_option)
                } else {
                    it.savedCardTitle.value = it.applicationContext.getString(R.string.payu_saved_card)
                }
                // Picks the payment type for the custom note, e.g. initiatedFrom "Sodexo" gives
                // PaymentType.SODEXO and everything else gives CARD.
                val paymentType = if (initiatedFrom == "Sodexo") {
                   PaymentType.SODEXO
                } else {
                    PaymentType.CARD
                }
                it.customNote.value =
                    Utils.getCustomeNoteDetails(paymentType, SdkUiInitializer.apiLayer?.config?.customNoteDetails)
            }
            // Runs last, after the stored height, title and note are set.
            fragmentViewModel?.refreshSavedCards(savedCardHeight, initiatedFrom)
        }
    }

    /**
     * A true value is handled inside onViewMoreClicked, which shows the full list directly; only
     * false needs a refresh that falls back to the height-limited list.
     */
    private fun reloadCards(boolean: Boolean) {
        if (!boolean) {
            fragmentViewModel?.refreshSavedCards(savedCardHeight, initiatedFrom)
        }
    }

    /**
     * Same balance request that onCreateView makes for the Sodexo flow, triggered here from the
     * adapter.
     */
    override fun fetchSodexoBalance() {
        fragmentViewModel?.let {
            SdkUiInitializer.apiLayer?.getBalanceFromSodexo(SodexoBalanceCallback(it))
        }
    }

    /**
     * Fills the delete-confirmation sheet from selectedSavedOption, set earlier in
     * onDeleteClicked; if none is selected the buttons get no click handlers.
     */
    override fun getInflatedView(inflatedView: View, sheet: RoundedCornerBottomSheet) {
        val issuerIcon = inflatedView.findViewById<ImageView>(R.id.ivCardIssuerIcon)
        val bankName = inflatedView.findViewById<TextView>(R.id.tvBankName)
        val cardScheme = inflatedView.findViewById<TextView>(R.id.tvCardScheme)
        val cardNumber = inflatedView.findViewById<TextView>(R.id.tvCardNumber)
        val radioYes = inflatedView.findViewById<TextView>(R.id.tvYes)
        val radioNo = inflatedView.findViewById<Button>(R.id.btnNo)

        // Styles the No button with the configured primary color and base text color.
        ViewUtils.updateBackgroundColor(
            requireContext(), radioNo,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(radioNo,
            SdkUiInitializer.apiLayer?.config?.baseTextColor)

        fragmentViewModel?.selectedSavedOption?.let { selectedOption ->

            cardNumber.text =
                Utils.getFormattedString(selectedOption.cardNumber, selectedOption.cardBinInfo?.cardScheme)

            // Hides the bank name when it is null, empty or the literal text "null" in any case
            // with surrounding spaces, e.g. " NULL " is hidden.
            if (!selectedOption.bankName.isNullOrEmpty() && !selectedOption.bankName.trim()
                    .equals("null", ignoreCase = true)) {
                bankName.text = selectedOption.bankName
            } else {
                bankName.visibility = View.GONE
            }

            cardScheme.text = selectedOption.cardBinInfo?.cardType?.typeName
            cardScheme.visibility = View.VISIBLE

            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                ImageParam(
                    paymentOption = selectedOption,
                    shouldShowModeIcon = true,
                    placeholderImage = R.drawable.payu_cards_placeholder
                ), ThumbnailImageListener(issuerIcon)
            )
            // Yes gets the sheet itself, so the offline path in onDeleteConfirmed can close it
            // directly.
            radioYes.setOnClickListener {
                onDeleteConfirmed(
                    sheet,
                    it
                )
            }
            radioNo.setOnClickListener {
                onDismissClicked(
                    it
                )
            }

        }
    }

    /**
     * Observer target for dismissSheet; the no-argument overload below is used by the No button
     * and also checks that the activity is alive.
     */
    private fun dismissBottomSheet(dismiss: Boolean) {
        if (dismiss) {
            bottomSheet?.dismiss()
        }
    }

    private fun toggleProgress(toggle: Boolean) {
        if (toggle) ViewUtils.showProgressDialog(context) else ViewUtils.hideProgressDialog()
    }

    /**
     * Shows the dialog only for an event whose content reads as true; null or anything else hides
     * it.
     */
    private fun handleProgressEvent(showProgress: Event<*>) {
        if (showProgress.contentIfNotHandled == true) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    private fun showErrorSnackBar(error: ErrorResponse) {
        ViewUtils.showSnackBar(error.errorMessage, R.drawable.payu_cards, activity)
    }

    /**
     * Toggles on whether the label contains the "view more" string. That case switches the label
     * to "view less", sets showAllCards and shows the full savedCardsList; otherwise showAllCards
     * turns false, which makes reloadCards refresh the list.
     */
    private fun onViewMoreClicked(view: View) {
        if (activity != null && !requireActivity().isFinishing) {
            if (viewMoreCardsText?.text.toString() == requireActivity().applicationContext.getString(
                    R.string.payu_view_more_cards)) {
            }
        }
        fragmentViewModel?.let {
            if (viewMoreCardsText?.text.toString().contains(it.applicationContext.getString(R.string.payu_view_more_cards))) {
                it.viewMoreText.setValue(it.applicationContext.getString(R.string.payu_view_less_cards))
                it.showAllCards.setValue(true)
                it.displayedCards.setValue(it.savedCardsList)
            } else {
                it.showAllCards.setValue(false)
                it.viewMoreText.setValue(it.applicationContext.getString(R.string.payu_view_more_cards))
            }
        }
    }

    /**
     * Logs the click only while the activity is alive, but loads AddCardFragment either way with
     * tag "SODEXO" or "ADD CARD" to match the flow.
     */
    private fun onAddNewCardClicked(view: View) {
        if (activity != null && !requireActivity().isFinishing) {
            AnalyticsUtils.logCardsL2ClickEvents(requireActivity().applicationContext, "Add Card", false)
        }
        val addNewCardFragment = AddCardFragment()
        val newBundle = Bundle()
        newBundle.putSerializable("initiated_from", initiatedFrom)
        addNewCardFragment.arguments = newBundle
        if (initiatedFrom == "Sodexo") {
            activityViewModel?.loadFragment(addNewCardFragment, "SODEXO", PaymentType.SODEXO)
        } else {
            activityViewModel?.loadFragment(addNewCardFragment, "ADD CARD", PaymentType.CARD)
        }
    }

    private fun dismissBottomSheet() {
        if (activity != null && !requireActivity().isFinishing) bottomSheet?.dismiss()
    }

    private fun onDismissClicked(view: View) {
        dismissBottomSheet()
    }

    /**
     * Manage opens a new instance of this fragment in manage mode, holding the view model's
     * savedCardsList. initiated_from is not passed, so that instance always runs as "Cards".
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.tvManage) {
            if (activity != null && !requireActivity().isFinishing) {
                // Requires the argument list to be non-empty, so savedCards[0] is safe to read for
                // the analytics type.
                if (savedCards.size > 0) {
                    activityViewModel?.fragmentToLoad?.let { liveData ->
                        val fragmentModel = FragmentModel()
                        val arrayList: ArrayList<PaymentMode>? =
                            fragmentViewModel?.savedCardsList
                        val isLabelLayout = shouldHideAddCard
                        val fragmentSimpleSavedCard = SavedCardsFragment()
                        val bundle = Bundle()
                        bundle.putParcelableArrayList("PayUSavedCards", arrayList)
                        bundle.putBoolean("should_hide_add_card", isLabelLayout)
                        bundle.putBoolean("should_show_manage_cards", true)
                        fragmentSimpleSavedCard.arguments = bundle
                        fragmentModel.fragment = fragmentSimpleSavedCard
                        AnalyticsUtils.logManageCard(
                            requireActivity().applicationContext,
                            "Manage Cards",
                            savedCards[0]?.type
                        )
                        liveData.value = fragmentModel
                    }
                }
            }
        } else if (view?.id == R.id.tvRemoveOfferButton) {
            // The Remove Offer button hides the change-offer view through the activity view model.
            activityViewModel?.showChangeOfferView(false, false)
        }
    }

    override fun quickOptionSelected(paymentMode: PaymentMode) {
        activityViewModel?.selectQuickOption(paymentMode)
    }

    override fun showBottomSheet(type: PaymentType, savedCardOption: PaymentOption) {
        activityViewModel?.showPaymentBottomSheet(type, savedCardOption)
    }

    /**
     * Opens the confirmation sheet only while the activity is alive, but stores the selection and
     * its card token either way; getInflatedView and onDeleteConfirmed read them from the view
     * model.
     */
    override fun onDeleteClicked(position: Int, savedCardOption: SavedCardOption?) {
        val bottomSheetLayout: Int = R.layout.layout_delete_saved_option
        activity?.let {
            if (!it.isFinishing && !it.isDestroyed) {
                bottomSheet = RoundedCornerBottomSheet.newInstance(bottomSheetLayout)
                bottomSheet?.show(it.supportFragmentManager, "savedCardBottomSheet")
                bottomSheet?.setListener(this)
            }
        }

        fragmentViewModel?.let {
            it.selectedSavedOption = savedCardOption
            it.selectedCardToken = savedCardOption?.cardToken
        }
    }

    /**
     * Online, it raises dismissSheet (closed by dismissBottomSheet) and asks the API layer to
     * delete the selected option, with the view model passed along. Offline, it closes the sheet,
     * registers the network receiver and shows a no-internet snackbar.
     */
    private fun onDeleteConfirmed(sheet: RoundedCornerBottomSheet, view: View) {
        if (activity != null && !requireActivity().isFinishing) {
            if (ViewUtils.isInternetAvailable(requireContext())) {
                ViewUtils.dismissSnackBar()
                fragmentViewModel?.let {
                    it.dismissSheet.value = true
                    it.selectedSavedOption?.let { selectedOption ->
                        SdkUiInitializer.apiLayer?.deleteSavedOption(selectedOption, it)
                    }
                }
            } else {
                sheet.dismiss()
                NetworkManager.registerReceiver(requireContext().applicationContext)
                ViewUtils.showSnackBar(
                    resources.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    activity
                )
            }
        }
    }

    /**
     * Only the Sodexo flow lets activity-wide Sodexo cards replace the adapter's list.
     */
    private fun updateSodexoCards(sodexoCards: ArrayList<PaymentMode>?) {
        if (context != null) {
            if (initiatedFrom == "Sodexo") {
                savedCardsAdapter?.setSavedCardsList(sodexoCards)
                savedCardsAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * When an offer is applied, the banner depends on how many distinct non-null offerKey values
     * selectedOfferInfo holds. Two or more show a count title without description, exactly one
     * shows the title and description of the map's first entry, and zero hides the banner.
     */
    private fun updateOfferSection(isOfferApplied:Boolean?){
        if(isOfferApplied == true){
            changeOfferOption ?.visibility = View.VISIBLE
            val offerKeys = HashSet<String>()

            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { offer ->
                offer.offerKey?.let { offerKey ->
                    offerKeys.add(offerKey)
                }
            }
            // Counts distinct keys, e.g. three entries sharing two offerKey values give 2 and take
            // the count branch.
            when (offerKeys.size) {
                in 2..Int.MAX_VALUE -> {
                    offerTitle?.text = requireContext().getString(R.string.payu_offer_applied_text, offerKeys.size.toString())
                    offerDescription?.visibility = View.GONE
                }
                1 -> {
                    val offerCode = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                    offerTitle?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerCode)?.title
                    offerDescription?.visibility = View.VISIBLE
                    offerDescription?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerCode)?.description
                }
                else -> {
                    changeOfferOption ?.visibility = View.GONE
                }
            }
            // The details link is shown only for SKU offers; this check runs even when the
            // zero-key branch has hidden the banner.
            if(InternalConfig.selectedOfferInfo?.isSkuOffer == true){
                offerDetails?.visibility = View.VISIBLE
            }else{
                offerDetails?.visibility = View.GONE
            }
        }else{
            if(changeOfferOption!=null){
                changeOfferOption?.visibility = View.GONE
            }

        }
    }

    /**
     * Only reports a failure when the event reads as true and the user picked an offer; without a
     * failure reason the generic "not applicable" text is used.
     */
    private fun showOfferFailure(verificationResult: Pair<Event<*>, *>){
        if(verificationResult.first.contentIfNotHandled == true){
            if(InternalConfig.userSelectedOfferInfo != null){
                ViewUtils.showSnackBar(InternalConfig.selectedOfferInfo?.failureReason
                    ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this),
                    R.drawable.verification, requireActivity(),
                    R.color.payu_color_FCE9E9)
            }
        }
    }

    private fun showChangeOfferView(showChangeOfferLayout:Event<*>?){
        // A missing event or non-true content counts as false.
        activityViewModel?.showChangeOfferView(showChangeOfferLayout?.contentIfNotHandled as Boolean? ?: false)
    }

    override fun bottomSheetAttach() {
        // unused
    }

    override fun bottomSheetDetach() {
        // unused
    }

    override fun handleBottomSheetClose() {
        // unused
    }

    /**
     * Resets both static card heights to zero, so a later instance does not start from this one's
     * measurement.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.setSavedCardHeight(0)
        ViewUtils.setSavedCardHeightWithAddCard(0)
    }

    /**
     * Removes the snackbar and progress dialog, so neither outlives the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ViewUtils.dismissSnackBar()
        ViewUtils.hideProgressDialog()
    }
}
