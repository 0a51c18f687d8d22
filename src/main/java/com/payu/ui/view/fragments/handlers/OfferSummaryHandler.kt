package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.InternalConfig
import com.payu.ui.IdRes
import com.payu.ui.StringIds
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.viewmodel.PaymentViewModel2

/**
 * Handles the display updates for the Offer Summary Toolbar.
 * Responsible for showing/hiding the offer view, updating labels, and handling offer-related clicks.
 *
 * @property listener The interaction listener for handling offer removal actions.
 */
class OfferSummaryHandler(private val listener: InputHandler) {

    private var offerToolbar: ConstraintLayout? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var offerDiscount: TextView? = null

    /**
     * Observes the offer state in the view model and triggers UI updates.
     *
     * @param context The context used for string resources and LiveData observation.
     * @param viewModel The ViewModel providing the offer state and data.
     */
    fun observeOfferState(context: Context, viewModel: PaymentViewModel2) {
        // The context must also be a LifecycleOwner, or the cast throws. Observation ends when
        // that owner is destroyed.
        viewModel.offerToolbarVisible.observe(context as LifecycleOwner) { visible ->
            updateOfferState(context, visible)
        }
    }

    /**
     * Updates the visibility and content of the offer toolbar based on the offer state and selected offer info.
     *
     * @param context The context used for obtaining string resources.
     * @param visible Boolean indicating if the offer view should be displayed.
     */
    private fun updateOfferState(context: Context, visible: Boolean) {
        if (visible) {
            offerToolbar?.visibility = View.VISIBLE
            val offerKeys = mutableSetOf<String>()
            // Offer keys are collected into a set, so several entries sharing one offer key count
            // once toward the total shown in the title. Entries with a null key are not counted.
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { offerInfo ->
                offerInfo.offerKey?.let { offerKeys.add(it) }
            }
            val countOfOffers = offerKeys.size
            when {
                // With more than one distinct offer only a count is shown, and the discount line
                // is hidden because no single description fits.
                countOfOffers > 1 -> {
                    offerTitle?.text = context.getString(
                        StringIds.payu_offer_applied_text,
                        countOfOffers.toString()
                    )
                    offerDiscount?.visibility = View.GONE
                }

                countOfOffers == 1 -> {
                    // A single distinct key can still come from several map entries, and only the
                    // first entry's title and description are shown. The keys() order comes from
                    // the map, not from the key set.
                    val key = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                    val offerInfo = InternalConfig.selectedOfferInfo?.offerMap?.get(key)
                    offerTitle?.text = offerInfo?.title
                    offerDiscount?.visibility = View.VISIBLE
                    offerDiscount?.text = offerInfo?.description
                }

                else -> {
                    // When visible is true but no entry carries an offer key, the toolbar is
                    // hidden anyway, so an empty or missing offer map never shows an empty bar.
                    offerToolbar?.visibility = View.GONE
                }
            }
            // Show details button for SKU offers
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }
        } else {
            offerToolbar?.visibility = View.GONE
        }
    }

    /**
     * Binds UI components and sets up click listeners for the offer summary section.
     *
     * @param view The root view containing the offer summary layout.
     */
    fun bindViews(view: View) {
        offerToolbar = view.findViewById(IdRes.removeOfferToolbar)
        offerTitle = view.findViewById(IdRes.tvOfferTitle)
        offerDetails = view.findViewById(IdRes.tvOfferDetails)
        offerDiscount = view.findViewById(IdRes.tvOfferDisc)

        // The remove button is looked up only to attach its click handler, so no reference to it
        // is kept.
        view.findViewById<TextView>(IdRes.tvRemoveOfferButton)?.setOnClickListener(::onRemoveOfferClick)
        offerDetails?.setOnClickListener(::onOfferDetailsClick)
    }

    /**
     * Handles the click event for removing the offer.
     * Clears the user-selected offer and updates the offer and payment view models.
     *
     * @param view The view that received the click event.
     */
    private fun onRemoveOfferClick(view: View) {
        // The user's selection is cleared before the view models are notified, so anything they
        // recompute does not see the removed offer.
        InternalConfig.userSelectedOfferInfo = null // Clean up user selected data
        (listener as EmiTenureFragment).let { fragment ->
            // Find offerViewModel and hide offer-related UI elements
            val offerViewModel = fragment.offerViewModel
            offerViewModel?.showChangeOfferView(false)

            // Notify the payment view model that the offer was removed
            val viewModel = fragment.viewModel
            viewModel?.onOfferRemoved()
            // onOfferRemoved runs before the applied flag is cleared, and both are skipped if the
            // fragment has no view model.
            viewModel?.setOfferApplied(false)
        }
    }

    /**
     * Displays the detailed view for the applied offer when the details icon is clicked.
     *
     * @param view The view that was clicked.
     */
    private fun onOfferDetailsClick(view: View) {
        (listener as EmiTenureFragment).let { fragment ->
            // Find offerViewModel and trigger the display of offer details
            fragment.offerViewModel?.showOfferDetails(true)
        }
    }
}
