/*
 * Drives the checkout screen that lists quick (global vault) payment options, recommended tiles
 * and the remaining payment modes, and shows the applied-offer banner. onViewCreated binds the
 * views and gets the activity-scoped PaymentViewModel2. observeViewModel then subscribes each
 * LiveData to a handler that toggles visibility, rebuilds an adapter, or opens a sheet or
 * snackbar. Adapters call back through the implemented listener interfaces, and those overrides
 * forward selection, fee-header and offer-validation requests to the view model. Offer state is
 * shared through the static InternalConfig. The callbacks passed to validate are held in fields
 * until the view model's validation LiveData fires.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.customViews.PhoneUpiBottomSheet
import com.payu.ui.view.customViews.PhoneUpiBottomSheetDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.GvQuickPayCallback
import com.payu.ui.viewmodel.PaymentViewModel2

/**
 * Serves as the click listener for the views wired in onViewCreated. It is also the listener
 * handed to QuickOptionsAdapter and OtherPaymentOptionsAdapter, so the override methods at the
 * bottom run on adapter events.
 */
class PaymentOptionFragment : Fragment(), View.OnClickListener,
    BottomSheetValidateApiListener,
    QuickOptionsAdapter.OnQuickOptionAdapterListener, OfferApplyListener,
    OnOtherPaymentOptionsAdapterListener {

    /**
     * Tag passed to PhoneUpiBottomSheet when the rewards consent sheet is built.
     */
    private val fragmentTag = "PaymentOptionFragment"

    /**
     * View references below are bound in onViewCreated and set back to null in onDestroyView, so
     * every access goes through a safe call.
     */
    private var llSavedOptionsGvResult: ConstraintLayout? = null
    private var rlQuickOptionLayout: ConstraintLayout? = null
    private var llOtherOptions: ConstraintLayout? = null
    private var ivGvInfo: ImageView? = null
    private var clUnlockSavedOptions: ConstraintLayout? = null
    private var rvQuickOptions: RecyclerView? = null
    private var rvOtherOptions: RecyclerView? = null
    private var clCheckoutOptions: ConstraintLayout? = null
    private var tvViewAll: TextView? = null
    private var tvSiSummaryTitle: TextView? = null
    private var tvOfferTitle: TextView? = null

    private var tvOfferDetails: TextView? = null
    private var tvOfferDisc: TextView? = null
    private var tvRemoveOfferButton: TextView? = null
    private var changeOfferOption: ConstraintLayout? = null

    /**
     * Last value from txnAmountLiveData. It is read only when logging the checkout-screen-loaded
     * event, so it is still null if the other options arrive before the amount.
     */
    private var txnAmount: Long? = null
    private var rlGlobalVaultTitle: RelativeLayout? = null
    private var tvUnlockSavedOptionsResult: TextView? = null
    private var rvRecommendedOptions: RecyclerView? = null
    private var tvGlobalVaultPhoneNumber: TextView? = null
    private var inRecommendedOption: ConstraintLayout? = null
    private var phoneSettingLayout: ConstraintLayout? = null
    /**
     * Full mode list from availablePaymentModesLiveData. onOfferStateChanged filters it by the
     * user-selected offer, or restores it as the quick options when the offer becomes invalid.
     */
    private var allPaymentModes: ArrayList<PaymentMode>? = null
    /**
     * Holds the same PaymentMode objects as the last other-options list, so updateOfferValidity
     * changes the flags that the adapter renders.
     */
    private val otherPaymentModes = arrayListOf<PaymentMode>()
    /**
     * recommendedIndex, gvDataCount, gvTokenStored and offerRemoved are read only by the two GV
     * analytics calls in onGvDataChanged; the other handlers only write them.
     */
    private var recommendedIndex : Int = 0
    private var gvDataCount: Int = 0
    private var gvTokenStored = false
    private var offerRemoved = false
    /**
     * True while the full quick list is expanded. The View All / View Less link toggles it, and
     * onGvDataChanged reuses it, so a data refresh keeps the expanded or collapsed state.
     */
    private var showingAllQuick = false
    /**
     * Callbacks captured by the two validate overrides and answered later when the validation
     * LiveData fires. Both are cleared in onDestroyView.
     */
    private var offerValidateListener: ValidateOfferResultListener? = null
    private var bottomSheetResultListener: BottomSheetValidateResultListener? = null
    /**
     * Holds the last non-empty GV list; it is cleared at the start of every onGvDataChanged call.
     */
    private val quickOptionsList = arrayListOf<PaymentMode>()

    /**
     * Created by showQuickOptions on first use and then reused with a new list. Setting it to null
     * forces a fresh adapter on the next render.
     */
    private var quickOptionsAdapter: QuickOptionsAdapter? = null

    private var ivManageOption: ImageView? = null
    private var tvTpvInfo: TextView? = null
    private var tpvSummaryLayout: ConstraintLayout? = null
    private var siSummaryLayout: ConstraintLayout? = null

    /**
     * Set in onViewCreated from the activity's ViewModelProvider. It is internal, so code in the
     * same module can reach it.
     */
    internal var viewModel: PaymentViewModel2? = null

    /**
     * Must run after viewModel is assigned, because every subscription is a safe call and would be
     * skipped on null. All observers are bound to viewLifecycleOwner, so they detach when the view
     * is destroyed, before the view fields they touch are nulled.
     */
    private fun PaymentOptionFragment.observeViewModel() {

        // ── Checkout state ─────────────────────────────────────────────────
        viewModel?.quickOptionsLiveData?.observe(viewLifecycleOwner) {
            onGvDataChanged(it)
        }

        viewModel?.txnAmountLiveData?.observe(viewLifecycleOwner) {
            setTxnAmount(it)
        }

        viewModel?.otherOptionsLiveData?.observe(viewLifecycleOwner) {
            onOtherOptionsChanged(it)
        }

        viewModel?.refreshOtherOptionsLiveData?.observe(viewLifecycleOwner) {
            refreshOtherOptions(it)
        }

        viewModel?.siSummaryTitleLiveData?.observe(viewLifecycleOwner) {
            showSiSummaryTitle(it)
        }

        viewModel?.availablePaymentModesLiveData?.observe(viewLifecycleOwner) {
            updateAllPaymentModes(it)
        }
        viewModel?.offerStateLiveData?.observe(viewLifecycleOwner) {
            onOfferStateChanged(it)
        }
        viewModel?.paymentOptionSelectedLiveData?.observe(viewLifecycleOwner) {
            onPaymentOptionSelectedChanged(it)
        }

        // ── Global vault ───────────────────────────────────────────────────
        viewModel?.gvVisibilityLiveData?.observe(viewLifecycleOwner) {
            toggleGvVisibility(it)
        }

        viewModel?.savedOptionsAvailabilityLiveData?.observe(viewLifecycleOwner) {
            onSavedOptionsAvailability(it)
        }

        viewModel?.gvLogoutLiveData?.observe(viewLifecycleOwner) {
            onGvLogoutEvent(it)
        }

        viewModel?.manageCardsLiveData?.observe(viewLifecycleOwner) {
            onManageCardsEvent(it)
        }

        // ── Offers & vault ──────────────────────────────────────────────────
        viewModel?.recommendedOptionsLiveData?.observe(viewLifecycleOwner) {
            onRecommendedOptionsChanged(it)
        }

        viewModel?.offerRemovedLiveData?.observe(viewLifecycleOwner) {
            onOfferRemovedState(it)
        }

        viewModel?.phoneSettingVisibilityLiveData?.observe(viewLifecycleOwner) {
            toggleRecommendedVisibility(it)
        }

        // ── Sodexo ───────────────────────────────────────────────────────────
        viewModel?.sodexoBalanceLiveData?.observe(viewLifecycleOwner) {
            onSodexoBalanceEvent(it)
        }

        // ── Offer lifecycle ──────────────────────────────────────────────────
        var offerViewModel: PaymentViewModel2? = viewModel

        // offerViewModel refers to the same instance as viewModel, so these observers behave
        // exactly like the ones above.
        offerViewModel?.offerFilterToggleLiveData?.observe(viewLifecycleOwner) {
            onOfferFilterToggle(it)
        }

        offerViewModel?.validateOfferLiveData?.observe(viewLifecycleOwner) {
            onValidateOfferEvent(it)
        }

        offerViewModel?.snackBarMessageLiveData?.observe(viewLifecycleOwner) {
            onSnackBarMessage(it)
        }

        offerViewModel?.offerValidationFailedLiveData?.observe(viewLifecycleOwner) {
            onOfferValidationFailed(it)
        }

        viewModel?.offerValidityLiveData?.observe(viewLifecycleOwner) {
            updateOfferValidity(it)
        }

        offerViewModel?.tpvSummaryLiveData?.observe(viewLifecycleOwner) {
            toggleTpvSummary(it)
        }

        viewModel?.rewardsPromptLiveData?.observe(viewLifecycleOwner) {
            onRewardsPromptEvent(it)
        }
    }

    /**
     * Read-only alias of viewModel used by the offer code.
     */
    private val paymentViewModel: PaymentViewModel2?
        get() = viewModel

    /**
     * Renders the quick-options section from the list the view model publishes. A null or empty
     * list hides the section, its title and the View All link. Otherwise the list is shown through
     * updateQuickOptions, collapsed to two entries unless showingAllQuick is set. The manage icon
     * depends only on whether the list has entries other than Sodexo and Clw ones.
     */
    private fun onGvDataChanged(it: ArrayList<PaymentMode>?) {
        quickOptionsList.clear()
        ivManageOption?.visibility =
            if (Utils.isListHasItemsWithoutSodexoAndClw(it)) View.VISIBLE else View.GONE
        if (it.isNullOrEmpty()) {
            rlQuickOptionLayout?.visibility = View.GONE
            rvQuickOptions?.visibility = View.GONE
            tvViewAll?.visibility = View.GONE

            rlGlobalVaultTitle?.visibility = View.GONE
        } else {
            rlQuickOptionLayout?.visibility = View.VISIBLE
            rvQuickOptions?.visibility = View.VISIBLE
            quickOptionsList.addAll(it)
            rlGlobalVaultTitle?.visibility = View.VISIBLE
            // While a user-selected offer exists, the old adapter is dropped so showQuickOptions
            // builds a new one for the filtered list instead of swapping data into the old one.
            if (InternalConfig.userSelectedOfferInfo != null) quickOptionsAdapter = null
            updateQuickOptions(it, showingAllQuick)

            // Both analytics calls read the counters as they stood before this pass: gvDataCount
            // and gvTokenStored are updated only afterwards, in the token check below.
            AnalyticsUtils.logGvDataShown(
                requireContext(),
                "GV Data Shown",
                recommendedIndex,
                gvTokenStored,
                offerRemoved,
                gvDataCount
            )

            AnalyticsUtils.logGVDataForKibana(
                context = requireContext(),
            "GV Data Shown",
                recommendedIndex,
                gvDataCount,
                offerRemoved,
                gvTokenStored
            )
        }

        // When a GV user token is stored, its second element is shown as the phone number,
        // gvTokenStored is set and the list size is kept for the next analytics call. Example:
        // three options with a stored token give gvDataCount 3. An empty list leaves the previous
        // count unchanged.
        val globalVaultToken =
            Utils.getGlobalVaultStoredUserToken(requireContext())
        if (!globalVaultToken.first.isNullOrEmpty()) {
            val globalVaultTokenNew =
                Utils.getGlobalVaultStoredUserToken(requireContext())
            tvGlobalVaultPhoneNumber?.text = globalVaultTokenNew.second
            gvTokenStored = true
            if(it.isNullOrEmpty().not()) gvDataCount = it?.size ?: 0
        }

    }

    /**
     * Resets the InternalConfig selection flag on each true emission; false and null are ignored.
     */
    private fun onPaymentOptionSelectedChanged(it: Boolean?) {
        if (it == true) {
            InternalConfig.setPaymentOptionSelected(false)
        }
    }

    /**
     * A null list hides the section, while an empty list still shows it. Each non-null list gets a
     * new OtherPaymentOptionsAdapter with this fragment passed for three of its arguments. The
     * screen-loaded event is logged with whatever txnAmount is stored at that moment.
     */
    private fun onOtherOptionsChanged(it: ArrayList<PaymentMode>?) {
        if (null == it) llOtherOptions?.visibility = View.GONE
        else {
            llOtherOptions?.visibility = View.VISIBLE
            otherPaymentModes.clear()
            otherPaymentModes.addAll(it)
            clCheckoutOptions?.visibility = View.VISIBLE
            rvOtherOptions?.adapter = OtherPaymentOptionsAdapter(
                this,
                this,
                it,
                childFragmentManager,
                this
            )

            context?.let { ctx ->
                AnalyticsUtils.logCheckoutScreenLoadedEvent(
                    ctx,
                    txnAmount
                )
            }
        }
    }

    /**
     * On true, the result row appears with the no-saved-options message. On false or null, the
     * result is hidden and the quick-options list and its container are shown again.
     */
    private fun onSavedOptionsAvailability(it: Boolean?) {
        if (it == true) {
            tvUnlockSavedOptionsResult?.visibility = View.VISIBLE

            tvUnlockSavedOptionsResult?.text = context?.getString(R.string.payu_no_saved_options)
            llSavedOptionsGvResult?.visibility = View.VISIBLE
        } else {
            llSavedOptionsGvResult?.visibility = View.GONE
            rlQuickOptionLayout?.visibility = View.VISIBLE
            rvQuickOptions?.visibility = View.VISIBLE
            tvUnlockSavedOptionsResult?.visibility = View.GONE
        }
    }

    /**
     * Only a true value acts; false leaves an earlier TPV summary as it was. The recommended
     * container is reused to show the TPV tiles, and its adapter is replaced with one over
     * getTpvTiles, or an empty list when there is no view model.
     */
    private fun toggleTpvSummary(it: Boolean?) {
        if (it == true) {

            inRecommendedOption?.visibility = View.VISIBLE

            tpvSummaryLayout?.visibility = View.VISIBLE
            tvTpvInfo?.text = requireContext().getString(R.string.payu_tpv_info_summary)

            val offers = viewModel?.getTpvTiles() ?: arrayListOf()
            rvRecommendedOptions?.adapter = HorizontalTilesAdapter(offers)

        }
    }

    /**
     * Null counts as false and hides the phone settings layout.
     */
    private fun toggleRecommendedVisibility(it: Boolean?) {
        if (it == true) {
            phoneSettingLayout?.visibility = View.VISIBLE
        } else {
            phoneSettingLayout?.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the GV result text and its row together; null counts as false.
     */
    private fun toggleGvVisibility(it: Boolean?) {
        if (it == true) {
            tvUnlockSavedOptionsResult?.visibility = View.VISIBLE
            llSavedOptionsGvResult?.visibility = View.VISIBLE
        } else {
            tvUnlockSavedOptionsResult?.visibility = View.GONE
            llSavedOptionsGvResult?.visibility = View.GONE
        }
    }

    /**
     * Hides the GV title and result row and sets offerRemoved for analytics. False is ignored, so
     * offerRemoved is never reset here.
     */
    private fun onOfferRemovedState(it: Boolean?) {
        if (it == true) {
            rlGlobalVaultTitle?.visibility = View.GONE
            llSavedOptionsGvResult?.visibility = View.GONE
            offerRemoved = true
        }
    }

    /**
     * Consumes the event once. It tells the pending offer callback that validation failed, then
     * shows the selected offer's failureReason in a snackbar, or a default message when that is
     * null. No snackbar appears when no offer is selected. The pair's String is not used here.
     */
    private fun onOfferValidationFailed(it: Pair<Event<Boolean>, String?>) {
        if (it.first.contentIfNotHandled == true) {
            (offerValidateListener)?.onValidateOfferResponse(false)
            if (InternalConfig.selectedOfferInfo != null) {
                val msg = InternalConfig.selectedOfferInfo?.failureReason
                    ?: requireContext().getString(
                        R.string.payu_offer_not_applicable_on_this
                    )

                ViewUtils.showSnackBar(
                    msg,
                    R.drawable.verification,
                    requireActivity(),
                    R.color.payu_color_FCE9E9
                )
            }
        }
    }

    /**
     * Rebinds every row of the other-options list, for example after updateOfferValidity changed
     * isOfferValid on the shared objects. The Boolean value is not checked.
     */
    private fun refreshOtherOptions(it: Boolean?) {
        rvOtherOptions?.adapter?.notifyDataSetChanged()
    }

    /**
     * Any emission, including a null title, makes the SI summary visible.
     */
    private fun showSiSummaryTitle(it: String?) {
        siSummaryLayout?.visibility = View.VISIBLE
        tvSiSummaryTitle?.visibility = View.VISIBLE
        tvSiSummaryTitle?.text = it
    }

    /**
     * Kept only for onOfferStateChanged, which filters it or restores it as the quick options.
     */
    private fun updateAllPaymentModes(it: ArrayList<PaymentMode>?) {
        allPaymentModes = it
    }

// ------------------ Offer Lifecycle ------------------

    private fun onOfferStateChanged(valid: Boolean) {

        // Offer removed or no longer valid
        if (!valid && InternalConfig.selectedOfferInfo?.isValid != true) {
            // Takes this path only when both the emitted flag and the selected offer's isValid say
            // the offer is not valid. Every available mode is marked not offer-valid and
            // republished, and the banner hides. Outside a retry transaction, the full mode list
            // becomes the quick options again.
            viewModel?.apply {
                availablePaymentModes?.forEach { it.isOfferValid = false }
                availablePaymentModesLiveData.value = availablePaymentModes
            }
            changeOfferOption?.visibility = View.GONE
            if (!InternalConfig.isRetryTxn) viewModel?.setQuickOptions(allPaymentModes)
            return
        }

        // Quick options → filter by the user selected offer
        InternalConfig.userSelectedOfferInfo?.let { offerInfo ->
            val filteredOptions =
                OfferFilterManager.filterPaymentMode(offerInfo, allPaymentModes)
            // A non-empty filter result replaces the quick options. No match clears recommended
            // availability together with the quick list.
            if (filteredOptions.isNotEmpty()) {
                viewModel?.setQuickOptions(filteredOptions)
            } else {
                viewModel?.apply {
                    isRecommendedOptionsAvailable = false
                    quickOptionsLiveData.value = null // triggers GV observer to hide section
                }
            }
        }

        // Offer UI labels
        changeOfferOption?.visibility = View.VISIBLE

        // Counts distinct non-null offerKey values in the offer map, so two entries for the same
        // offer count once. Example: keys A, A, B give 2, and the title shows the count. Only A
        // gives 1 and shows that entry's title and description. No keys at all hides the banner.
        val uniqueOfferKeys = HashSet<String>()
        InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { info ->
            info.offerKey?.let { uniqueOfferKeys.add(it) }
        }

        when (uniqueOfferKeys.size) {
            in 2..Int.MAX_VALUE -> {
                tvOfferTitle?.text = requireContext().getString(
                    R.string.payu_offer_applied_text,
                    uniqueOfferKeys.size.toString()
                )
                tvOfferDisc?.visibility = View.GONE
            }

            1 -> {
                // With one distinct offerKey, every entry belongs to the same offer, so the first
                // map entry supplies its title and description.
                val offerKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()
                tvOfferTitle?.text =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.title
                tvOfferDisc?.visibility = View.VISIBLE
                tvOfferDisc?.text =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.description
            }

            else -> {
                // Reached when no entry carries an offerKey; it undoes the banner visibility set
                // just above.
                changeOfferOption?.visibility = View.GONE
            }

        }

        // The offer-details link depends only on isSkuOffer, independent of how many offer keys
        // were counted.
        val hasValidSku =
            InternalConfig.selectedOfferInfo?.isSkuOffer == true
        tvOfferDetails?.visibility = if (hasValidSku) View.VISIBLE else View.GONE
    }

    /**
     * Consumes the event once and forwards its value to showChangeOfferView.
     */
    private fun onOfferFilterToggle(event: Event<Boolean>) {
        val defaultOffer = event.contentIfNotHandled
        defaultOffer?.let {
            viewModel?.showChangeOfferView(it)
        }
    }

    /**
     * Recomputes isOfferValid on each stored other-option. The flag is true only when a
     * user-selected offer exists and the mode's type is eligible. Modes with a null type keep
     * their previous flag.
     */
    private fun updateOfferValidity(event: Event<Boolean>) {

        otherPaymentModes.forEach { mode ->
            val pType = mode.type
            pType?.let {
                mode.isOfferValid = (InternalConfig.userSelectedOfferInfo != null
                        && Utils.isOfferAvailableInPaymentType(pType))
            }
        }
    }

    /**
     * Consumes the event once. On success, both pending callbacks receive true and the
     * applied-offer dialog opens with the view model's appliedOfferDetails.
     */
    private fun onValidateOfferEvent(event: Event<Boolean>) {
        if (event.contentIfNotHandled == true) {
            offerValidateListener?.onValidateOfferResponse(true)
            bottomSheetResultListener?.onValidateResultListener(true)
            // Show the offer applied dialog
            OfferAppliedDialog(requireContext()).showOfferApplied(paymentViewModel?.appliedOfferDetails)
        }
    }

    /**
     * Consumes the event once and shows the carried message in a snackbar, falling back to the
     * try-another-payment string when the message is null.
     */
    private fun onSnackBarMessage(it: Pair<Event<Boolean>, String?>) {
        if (it.first.contentIfNotHandled == true) {
            val msg = it.second ?: requireContext().getString(
                R.string.payu_please_try_another_payment
            )

            ViewUtils.showSnackBar(
                msg,
                R.drawable.verification,
                requireActivity(),
                R.color.payu_color_FCE9E9
            )
        }
    }

    // ── Card / vault ───────────────────────────────────────────────────────────

    private fun onGvLogoutEvent(it: Boolean?) {
        // Acts only on true and writes false back to the trigger first, so when that write re-runs
        // this observer it returns at once. For SI transactions offerRemovedLiveData is cleared;
        // otherwise savedOptionsAvailabilityLiveData is. The stored token and mobile number, with
        // empty strings when absent, go to fetchGvQuickPay along with merchantId.
        if (it != true) return
        viewModel?.apply {
            gvLogoutLiveData.value = false
            if (Utils.isSiTxn())
                offerRemovedLiveData.value = false
            else
                savedOptionsAvailabilityLiveData.value = false
            val storedUserToken = Utils.getGlobalVaultStoredUserToken(appContext)
            paymentOptionSelectedLiveData.value = true
            gvVisibilityLiveData.value = true
            val signInParams = HashMap<String, String>()
            signInParams["userToken"] = storedUserToken.first ?: ""
            signInParams["merchantid"] = merchantId
            signInParams["mobileNumber"] = storedUserToken.second ?: ""
            SdkUiInitializer.apiLayer?.fetchGvQuickPay(
                signInParams, false, GvQuickPayCallback(this)
            )
        }
        // LiveData.setValue dispatches to active observers synchronously. These lines run after
        // gvVisibilityLiveData was set to true, so the result row and text end up hidden.
        llSavedOptionsGvResult?.visibility = View.GONE
        tvUnlockSavedOptionsResult?.visibility = View.GONE
        ivGvInfo?.visibility = View.GONE
        AnalyticsUtils.logData(requireContext(), "GV Logout Clicked", HashMap())
    }



    /**
     * Opens SavedCardsFragment with the current quick options, but only while the activity is
     * neither destroyed nor finishing. The trigger is reset to false before loading, so the next
     * true emission is a new request. The initiated_from argument is the View All string.
     */
    private fun onManageCardsEvent(it: Boolean?) {
        if (it == true && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {

            val savedCards =
                viewModel?.quickOptionsLiveData?.value
            val source = context?.getString(R.string.payu_view_all)
            val fragment = SavedCardsFragment()
            val args = Bundle()
            args.putParcelableArrayList(
                "PayUSavedCards",
                savedCards
            )
            args.putBoolean("should_hide_add_card", true)
            args.putString("initiated_from", source)
            fragment.arguments = args
            viewModel?.manageCardsLiveData?.value = false
            viewModel?.loadFragment(fragment, null, null)
            AnalyticsUtils.logCheckoutL1CTAClickEvent(
                requireActivity().applicationContext,
                "Manage Cards",
                "Quick Options"
            )
        }
    }

    /**
     * Click handler for the manage icon. It opens SavedOptionsFragment with only the saved list,
     * without the activity check, the extra arguments or the analytics of onManageCardsEvent.
     */
    private fun onManageSavedCardsClick(view: View) {
        val savedCards =
            viewModel?.quickOptionsLiveData?.value
        val fragment = SavedOptionsFragment()
        val args = Bundle()
        args.putParcelableArrayList(
            "PayUSavedCards",
            savedCards
        )
        fragment.arguments = args
        viewModel?.loadFragment(fragment, null, null)
    }

    // ── Rewards & consent ──────────────────────────────────────────────────────

    private fun onRewardsPromptEvent(event: Event<Boolean>) {
        // Consumes the event once before trying to show the sheet.
        if (event.contentIfNotHandled == true) showRewardsConsentSheet()
    }

    /**
     * Shows the rewards consent sheet only when all of these hold: offers are enabled,
     * personalised offers exist, no consent answer is stored yet, and both a GV token and a mobile
     * number are stored. Any failed check returns without showing anything.
     */
    private fun showRewardsConsentSheet() {
        val vm = viewModel ?: return
        // Guard — only show when offers are enabled and there are personalised offers
        if (!InternalConfig.isOfferEnabled || !InternalConfig.isUserPersonalizedOffersAvailable) return

        val consent = Utils.getUserConsent(vm.appContext)
        if (consent != null) return

        if (Utils.getGlobalVaultStoredUserToken(vm.appContext).first.isNullOrEmpty()) return
        if (Utils.getGlobalVaultStoredUserToken(vm.appContext).second.isNullOrEmpty())
            return

        // Declared before the sheet is built, so closeCallback can dismiss the dialog that
        // createSheet assigns afterwards.
        var consentDialog: PhoneUpiBottomSheetDialog? = null

        val consentSheet =
            PhoneUpiBottomSheet(childFragmentManager, fragmentTag).apply {
                bnplTitleText = getString(R.string.payu_unlock_your_personalised_rewards)
                showCancel = true
                proceedButtonText = getString(R.string.payu_confirm)
                cancelButtonText = getString(R.string.payu_skip)
                showRewardsConsent = true
                AppCompatResources.getDrawable(requireContext(), R.drawable.payu_rewards)
                    ?.let { logoDrawable = it }
                cancelClickListener = ::onConsentDeclined
                closeCallback = { consentDialog?.dismiss() }
                saveCardCallback = ConsentResultHandler(this@PaymentOptionFragment)
            }

        consentDialog = consentSheet.createSheet(false)
        consentDialog?.observeViewModels()
    }

    /**
     * Skip stores a false consent answer.
     */
    private fun onConsentDeclined(view: View) {
        Utils.storeUserConsent(requireContext(), false)
    }

    private fun setTxnAmount(txnAmount: Long?) {
        this.txnAmount = txnAmount
    }

    /**
     * Builds the recommended tile strip. It does nothing for a null list, for SI transactions, or
     * when enableREOptions is explicitly false and QuickPay and personalised offers are both off.
     * An unlock tile comes first when needed, and the offers follow only if enableREOptions is
     * true.
     */
    private fun onRecommendedOptionsChanged(offers: ArrayList<PaymentMode>?) {
        if (null == offers) return

        if (Utils.isSiTxn()) return

        if (SdkUiInitializer.apiLayer?.config?.enableREOptions == false &&
            !InternalConfig.isQuickPayEnabled &&
            !InternalConfig.isUserPersonalizedOffersAvailable
        ) return

        val cards = arrayListOf<PaymentMode>()

        // Chooses the unlock tile text. QuickPay with offers and personalised offers gives the
        // combined title. Offers with personalised offers but no QuickPay give the offers title.
        // QuickPay alone gives the saved-options title with a subtitle. Otherwise the result is
        // null and no tile is added.
        val bnplCard = viewModel?.let { vm ->
            val titleAndContent: Pair<String?, String?>? = when {
                // Both QuickPay and Offers enabled
                InternalConfig.isQuickPayEnabled && InternalConfig.isOfferEnabled &&
                        InternalConfig.isUserPersonalizedOffersAvailable -> Pair(
                    vm.appContext.getString(R.string.payu_unlock_your_saved_options_and_more_offers),
                    null
                )

                //Only offers enabled
                !InternalConfig.isQuickPayEnabled && InternalConfig.isOfferEnabled && InternalConfig.isUserPersonalizedOffersAvailable -> Pair(
                    vm.appContext.getString(R.string.payu_unlock_more_offers_for_you),
                    null
                )

                // Only QuickPay enabled
                InternalConfig.isQuickPayEnabled -> Pair(
                    vm.appContext.getString(R.string.payu_unlock_saved_options),
                    vm.appContext.getString(R.string.payu_view_your_saved)
                )

                // Neither enabled
                else -> null
            }

            titleAndContent
        }

// ── only add when no global vault user token is stored ─────────
       val globalVaultUser = Utils.getGlobalVaultStoredUserToken(requireContext())
        // Example: QuickPay on and no stored token add one unlock tile. With enableREOptions true
        // and three offers, the strip holds four cards and recommendedIndex becomes 3.
        if ((InternalConfig.isQuickPayEnabled || InternalConfig.isUserPersonalizedOffersAvailable) && globalVaultUser.first.isNullOrEmpty() && bnplCard != null) {
            // The tile is a synthetic PaymentMode holding one empty PaymentOption, marked with
            // isGlobalVaultPaymentMode and isUnlockOptionsTile.
            val quickPayTile = PaymentMode().apply {
                name            = bnplCard.first
                l1OptionSubText = bnplCard.second
                optionDetail    = arrayListOf(PaymentOption())
                isGlobalVaultPaymentMode = true
                isUnlockOptionsTile      = true
            }
            cards.add(quickPayTile)
        }
        // ────────────────────────────────────────────────────────────────────────────

        if (SdkUiInitializer.apiLayer?.config?.enableREOptions == true) cards.addAll(offers)
        // An empty strip hides the container and leaves recommendedIndex at its previous value.
        if (cards.isEmpty()) {
            inRecommendedOption?.visibility = View.GONE
        } else {
            inRecommendedOption?.visibility = View.VISIBLE
            recommendedIndex = cards.size - 1
        }
        // A new adapter is attached on every emission, with clicks routed to onItemClick.
        val adapter = if (viewModel != null) RecommendedOptionAdapter(cards) else null
        rvRecommendedOptions?.adapter = adapter
        adapter?.setOnItemClickListener(::onItemClick)
    }

    /**
     * Forwards a tapped recommended tile, including the unlock tile, to the view model.
     */
    override fun onItemClick(paymentOption: PaymentMode) {
        viewModel?.onRecommendedOptionClicked(paymentOption)
    }

    // ── Closed loop wallet load and pay ─────────────────────────────────────

    private fun onSodexoBalanceEvent(it: Pair<Event<Boolean>, SodexoCardOption?>) {
        if (it.first.contentIfNotHandled == true) {
            val option = it.second
            val linkAndPay: LoadAmountCallback? = LoadAmountCallback(option, this@PaymentOptionFragment)
            if (option == null) return
            val balance = option.balance ?: return
            val transactionAmount =
                SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                    ?: return

            val bottomSheetHandler = ClwBottomSheetHandler(
                context,
                linkAndPay,
                option.bankName,
                balance,
                "$transactionAmount"
            )
            val sheet: DialogFragment = RoundedCornerBottomSheet.newInstance(
                R.layout.load_and_pay_bottom_sheet,
                bottomSheetHandler
            )
            if (childFragmentManager != null) {
                sheet.show(
                    childFragmentManager,
                    "bottomSheetFragment"
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.checkout_payment_options, container, false)
    }

    /**
     * Binds every view field, sets layout managers and click listeners, then gets the view model.
     * observeViewModel comes last because its handlers use the bound fields. A fragment with no
     * activity throws here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rlCheckoutOption = view.findViewById<ScrollView>(R.id.svCheckoutOptions)
        val llQuickOptions = view.findViewById<ConstraintLayout>(R.id.ll_quick_options)
        rlQuickOptionLayout = view.findViewById(R.id.rlQuickOptionLayout)

        llSavedOptionsGvResult = view.findViewById(R.id.llSavedOptionsGlobalVaultResult)

        llOtherOptions = view.findViewById(R.id.ll_other_options)
        clUnlockSavedOptions = view.findViewById(R.id.clUnlockSavedOptions)
        rvQuickOptions = view.findViewById(R.id.rv_quick_options)
        // Starts horizontal, but showQuickOptions switches it to vertical as soon as it renders.
        rvQuickOptions?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        rvOtherOptions = view.findViewById(R.id.rv_other_options)
        rvOtherOptions?.layoutManager = LinearLayoutManager(context)

        ivGvInfo = view.findViewById(R.id.tvGvUnlockSavedOptionsResultInfo)
        ivGvInfo?.setOnClickListener(this)

        val ivGvSettings: ImageView? = view.findViewById(R.id.ivGvSettings)
        ivGvSettings?.setOnClickListener(this)

        rlGlobalVaultTitle = view.findViewById(R.id.rlGlobalVaultTitle)
        tvUnlockSavedOptionsResult = view.findViewById(R.id.tvUnlockSavedOptionsResult)

        clCheckoutOptions = view.findViewById(R.id.rlCheckoutOptions)
        tvViewAll = view.findViewById(R.id.tvViewAll)
        tvViewAll?.setOnClickListener(this)
        // Other options stay hidden until onOtherOptionsChanged receives a non-null list.
        clCheckoutOptions?.visibility = View.GONE

        // Si-related UI
        tvSiSummaryTitle = view.findViewById(R.id.tv_si_summary_title)

        tvOfferTitle = view.findViewById(R.id.tvOfferTitle)
        tvOfferDetails = view.findViewById(R.id.tvOfferDetails)
        tvOfferDisc = view.findViewById(R.id.tvOfferDisc)
        tvRemoveOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        tvRemoveOfferButton?.setOnClickListener(this)

        rvRecommendedOptions = view.findViewById(R.id.rvrecommendedoptions)

        tvGlobalVaultPhoneNumber = view.findViewById(R.id.tvGlobalVaultPhoneNumber)
        tvGlobalVaultPhoneNumber?.setOnClickListener(this)

        inRecommendedOption = view.findViewById(R.id.inrecommendedoption)
        inRecommendedOption?.setOnClickListener(this)

        tvOfferDetails?.setOnClickListener(this)

        rvRecommendedOptions?.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        phoneSettingLayout = view.findViewById(R.id.phonesettinglayout)
        ivManageOption = view.findViewById(R.id.ivManageOption)
        tvTpvInfo = view.findViewById(R.id.tvTpvInfo)
        tpvSummaryLayout = view.findViewById(R.id.tpv_summary_layout)
        siSummaryLayout = view.findViewById(R.id.siSummary)

        // The manage icon uses its own handler rather than onClick.
        ivManageOption?.setOnClickListener(::onManageSavedCardsClick)

        // Scoped to the activity, so this fragment gets that activity's PaymentViewModel2
        // instance.
        activity?.let {
            viewModel = ViewModelProvider(it).get(PaymentViewModel2::class.java)
            viewModel?.screenNameLiveData?.value = "L1 Checkout Screen"
        } ?: throw Exception("Invalid Activity")

        observeViewModel()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clears the user's offer choice before asking the view model to hide the change view
            // and drop the applied offer.
            R.id.tvRemoveOfferButton -> {
                InternalConfig.userSelectedOfferInfo = null
                viewModel?.showChangeOfferView(false)
                paymentViewModel?.removeAppliedOffer()
            }

            // The link's current text decides the action. If it reads View All, showingAllQuick
            // becomes true and the list expands; any other text collapses it back to two. The
            // change-offer view is hidden even when the activity check fails.
            R.id.tvViewAll -> {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    val source = tvViewAll?.text.toString()
                    showingAllQuick = source == context?.getString(R.string.payu_view_all)
                    viewModel?.quickOptionsLiveData?.value?.let { updateQuickOptions(it, showingAllQuick) }
                    AnalyticsUtils.logCheckoutL1CTAClickEvent(
                        requireActivity().applicationContext,
                        "View All",
                        "Quick Options"
                    )
                }
                viewModel?.showChangeOfferView(false)
            }

            R.id.tvGvUnlockSavedOptionsResultInfo -> {
                // Asks the host, via bottomSheetLayoutLiveData, to open the GV info sheet with no
                // extra data.
                viewModel?.bottomSheetLayoutLiveData?.value = Pair(R.layout.global_vault_info_bottomsheet, null)
            }

            R.id.tvGlobalVaultPhoneNumber, R.id.ivGvSettings ->
                viewModel?.openGvSettings()

            R.id.tvOfferDetails -> {
                viewModel?.showOfferDetails(true)
            }
        }

    }

    /**
     * Hides the unlock prompt and lays the list out vertically. It builds the adapter on first
     * use, or swaps its list on later calls, and reattaches it in both cases.
     */
    fun showQuickOptions(quickOptions: ArrayList<PaymentMode>) {
        clUnlockSavedOptions?.visibility = View.GONE
        rlQuickOptionLayout?.visibility = View.VISIBLE
        rvQuickOptions?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        if (quickOptionsAdapter == null) {
            quickOptionsAdapter = QuickOptionsAdapter(quickOptions, this).also {
                rvQuickOptions?.adapter = it
            }
        } else {
            quickOptionsAdapter?.setQuickOptionList(quickOptions)
            rvQuickOptions?.adapter = quickOptionsAdapter
        }
    }

    /**
     * Decides how many quick options appear. Two or fewer show all with no link. Otherwise,
     * showLess true shows the full list with a View Less link, and false shows the first two with
     * View All. Example: five options with showLess false give two rows and a View All link.
     */
    fun updateQuickOptions(quickOptionsList: ArrayList<PaymentMode>, showLess: Boolean) {
        when {
            quickOptionsList.size <= 2 -> {
                showQuickOptions(quickOptionsList)
                tvViewAll?.visibility = View.GONE
            }

            showLess -> {
                showQuickOptions(quickOptionsList)
                tvViewAll?.text = context?.getString(R.string.payu_view_less)
                tvViewAll?.visibility = View.VISIBLE
            }

            else -> {
                // take(2) returns a read-only List, so it is wrapped in an ArrayList to match
                // showQuickOptions.
                showQuickOptions(ArrayList(quickOptionsList.take(2)))
                tvViewAll?.text = context?.getString(R.string.payu_view_all)
                tvViewAll?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Drops every view reference, the adapter and both pending validation callbacks.
     * allPaymentModes is cleared too and is filled again when the observer re-subscribes and
     * receives the current LiveData value.
     */
    override fun onDestroyView() {
        rlQuickOptionLayout = null
        llSavedOptionsGvResult = null
        llOtherOptions = null
        ivGvInfo = null
        clUnlockSavedOptions = null
        rvQuickOptions = null
        rvOtherOptions = null
        clCheckoutOptions = null
        tvViewAll = null
        tvSiSummaryTitle = null
        tvOfferTitle = null
        tvOfferDetails = null
        tvOfferDisc = null
        tvRemoveOfferButton = null
        changeOfferOption = null
        rlGlobalVaultTitle = null
        tvUnlockSavedOptionsResult = null
        rvRecommendedOptions = null
        tvGlobalVaultPhoneNumber = null
        inRecommendedOption = null
        allPaymentModes = null
        phoneSettingLayout = null
        offerValidateListener = null
        bottomSheetResultListener = null
        quickOptionsAdapter = null
        ivManageOption = null
        tvTpvInfo = null
        tpvSummaryLayout = null
        siSummaryLayout = null
        super.onDestroyView()
    }

    /**
     * Adapter callback that records the chosen mode on the view model; it does nothing when there
     * is no view model.
     */
    override fun setSelectedPaymentMode(paymentMode: PaymentMode) {
        (viewModel ?: return).selectedPaymentMode = paymentMode
    }

    /**
     * Forwards the chosen other option to the view model.
     */
    override fun otherOptionSelected(paymentMode: PaymentMode) {
        viewModel?.onOtherOptionSelected(paymentMode)
    }

    // ── Offer view ─────────────────────────────────────────────────────────────

    override fun showOfferView(value: Boolean) {
        (viewModel ?:  return).showChangeOfferView(value)
    }

    /**
     * Runs only when an offer is selected. Clearing the success event leaves onValidateOfferEvent
     * idle. The failure event has no message, so onOfferValidationFailed shows the offer's reason
     * or the default text. The offer filter is then switched off.
     */
    override fun showOfferNotAvailableSnackBar() {
        if (paymentViewModel != null && InternalConfig.selectedOfferInfo != null) {
            paymentViewModel?.validateOfferLiveData?.value = Event(false)
            paymentViewModel?.offerValidationFailedLiveData?.value = Pair(Event(true), null)
            paymentViewModel?.offerFilterToggleLiveData?.value = Event(false)
        }
    }

    // ── Fee breakdown ──────────────────────────────────────────────────────────

    override fun updateHeaderAmount(paymentOption: PaymentOption?) {
        // A non-null option adds its additional charge and GST percentage to the header amount;
        // null resets the header.
        if (paymentOption != null) {
            viewModel?.let {
                it.refreshHeaderAmount(
                    additionalCharge = paymentOption.additionalCharge,
                    gstPercentage = paymentOption.gstPercentageValue
                )
            }
        } else viewModel?.let { it.resetHeaderAmount() }
    }

    /**
     * Same as the nullable overload, except the caller chooses the reset explicitly.
     */
    override fun updateHeaderAmount(paymentOption: PaymentOption, isReset: Boolean) {
        if (isReset) {
            viewModel?.let { it.resetHeaderAmount() }
        } else {
            viewModel?.let {
                it.refreshHeaderAmount(
                    additionalCharge = paymentOption.additionalCharge,
                    gstPercentage = paymentOption.gstPercentageValue
                )
            }
        }
    }

// ------------------- Interface overrides -------------------

    override fun removeOffer(isRemove: Boolean) {
        // Removing publishes Event(false), which onOfferFilterToggle passes to
        // showChangeOfferView; keeping publishes Event(true).
        paymentViewModel?.offerFilterToggleLiveData?.value = Event(!isRemove)
    }

    /**
     * Stores the callback for the later result and reads pg and bankCode from otherParams. It then
     * maps pg to an offer category and asks the view model to validate. When otherParams is not a
     * HashMap, the safe cast passes null for both lookups.
     */
    override fun validate(
        selectedOption: PaymentOption,
        callback: ValidateOfferResultListener
    ) {
        offerValidateListener = callback

        val pg =
            Utils.getValueFromPaymentOption(
                "pg",
                selectedOption.otherParams as? HashMap<String, Any?>
            ) as String?

        val bankCode =
            Utils.getValueFromPaymentOption(
                "bankCode",
                selectedOption.otherParams as? HashMap<String, Any?>
            ) as String?

        val category = Utils.getCategoryForOffer(pg)
        viewModel?.validateOfferForCategory(category, bankCode)
    }

    override fun validate(
        selectedOption: PaymentOption?,
        callback: BottomSheetValidateResultListener
    ) {
        // A null option only stores the callback and starts no validation.
        bottomSheetResultListener = callback

        selectedOption?.let { option ->
            val pg = Utils.getValueFromPaymentOption("pg", option.otherParams as HashMap<String, Any?>) as String?
            var bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams as HashMap<String, Any?>) as String?

            // UPI intent apps are validated by their app name
            val upiOption = option as? UPIOption
            // equals here is Kotlin's nullable String extension, so a non-UPI option compares
            // false. A UPI intent option is validated with its appName in place of bankCode.
            if (upiOption?.category.equals("INTENT")) {
                bankCode = upiOption?.appName
            }

            val category = Utils.getCategoryForOffer(pg)
            viewModel?.validateOfferForCategory(category, bankCode)
        }
    }

    /**
     * Validates the currently selected offer through the view model.
     */
    override fun validateOffer() {
        viewModel?.validateSelectedOffer()
    }

    override fun updateSelectedPaymentOption(selectedOption: PaymentOption) {
        // Only UPI intent options are forwarded; other payment types are ignored.
        if (selectedOption.paymentType == PaymentType.UPI_INTENT)
            viewModel?.onUpiIntentOptionSelected(selectedOption)
    }



}
