/*
 * Runs the screen where the user enters a phone number, or for UPI a payment address, for a chosen
 * payment option and then starts the payment. onCreate reads the PaymentModel argument.
 * onCreateView binds the views, gets the activity-scoped PaymentViewModel2 and a fragment-scoped
 * EmailViewModel built from that model, then calls observeViewModel, which routes each LiveData
 * value to a small private setter. Clicks, focus changes and the phone-hint result go back to the
 * view models. startPayment turns the option into a PaymentModel for apiLayer.updatePaymentState.
 * Offer state and the payment-option flag are shared through the global InternalConfig, which
 * several methods read and one clears.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.MandateBottomSheetView
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.EmailViewModel
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.PaymentViewModelFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * Handles clicks for the remove-offer, offer-details, verify and pay views itself, and focus
 * changes for the phone field; onClick and onFocusChange dispatch on the view id.
 */
class WalletFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener {

    var walletName: TextView? = null
    var offerAppliedView: TextView? = null
    var phoneNumberLabel: TextView? = null
    var tpvInfo: TextView? = null
    var verifyNumber: TextView? = null
    var verifiedText: TextView? = null
    var footerWalletName: TextView? = null
    var payButton: Button? = null
    /**
     * Holds the footer row whose visibility follows isWalletFooterVisible.
     */
    var walletFooter: LinearLayout? = null
    var walletImage: ImageView? = null
    var verifyProgress: ProgressBar? = null
    var verifiedImage: ImageView? = null
    /**
     * Holds the row around the phone input; its stroke colour is changed by updateStrokeColor, and
     * the verify click requests focus for it.
     */
    var phoneNumberRow: View? = null
    var gpayMessageLayout: RelativeLayout? = null
    var phoneEditText: EditText? = null
    var consentText: TextView? = null
    var siSummaryTitle: TextView? = null
    var siSummaryLayout: ConstraintLayout? = null
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var removeOfferButton: TextView? = null
    var changeOfferLayout: ConstraintLayout? = null
    var offerDiscount: TextView? = null
    /**
     * Holds the save-card row and its checkbox; observeViewModel sets both from the quick-pay
     * flags, and the checkbox state is what a plain pay click passes to startPayment.
     */
    var saveCardLayout: RelativeLayout? = null
    var saveCardCheckBox: CheckBox? = null
    var accountOptionsLayout: ConstraintLayout? = null
    var recommendedList: RecyclerView? = null
    var horizontalList: RecyclerView? = null
    /**
     * Comes from the "paymentModel" parcelable argument in onCreate; it stays null when no
     * argument was given, and every read of it is null-safe.
     */
    var paymentModel: PaymentModel? = null
    /**
     * Is created in onCreateView only while the activity is neither finishing nor destroyed, so it
     * can stay null; all uses go through ?. except the adapter rebuild in
     * setHorizontalListVisible.
     */
    var walletViewModel: EmailViewModel? = null
    /**
     * Serves as the tag for the mandate bottom sheet shown on pre-auth payments.
     */
    val TAG = WalletFragment::class.java.simpleName
    var sharedViewModel: PaymentViewModel2? = null

    /**
     * Request code for the phone-number hint picker; onActivityResult handles only results that
     * carry this code.
     */
    val hintRequestCode = 1000

    var inputText: String = ""

    /**
     * Starts out holding the view model's horizontalItems, which feed the first adapter of
     * horizontalList; a later visible state rebuilds the adapter from updatedHorizontalItems
     * instead.
     */
    var offerItems = ArrayList<Any?>()

    /**
     * Registers against viewLifecycleOwner, so updates stop when the view is destroyed. LiveData
     * delivers values only once that lifecycle is at least started, so views assigned in
     * onCreateView after this call, such as horizontalList, are in place before the first
     * delivery. Observers on walletViewModel are skipped when it was never created, while those on
     * sharedViewModel still register.
     */
    fun observeViewModel() {
        walletViewModel?.phoneText?.observe(viewLifecycleOwner) {
            onPhoneChanged(it)
        }
        walletViewModel?.walletName?.observe(viewLifecycleOwner) {
            setWalletNameText(it)
        }
        walletViewModel?.footerWalletName?.observe(viewLifecycleOwner) {
            setFooterText(it)
        }
        walletViewModel?.phoneNumberLabel?.observe(viewLifecycleOwner) {
            setPhoneLabelText(it)
        }
        walletViewModel?.isWalletFooterVisible?.observe(viewLifecycleOwner, Observer {
            setWalletFooterVisible(it)
        })
        walletViewModel?.walletImage?.observe(viewLifecycleOwner, Observer {
            setWalletImage(it)
        })
        walletViewModel?.phoneInputType?.observe(viewLifecycleOwner) {
            setPhoneInputType(it)
        }
        walletViewModel?.isPaymentOptionSelected?.observe(viewLifecycleOwner, Observer {
            onPaymentOptionSelected(it)
        })
        walletViewModel?.isPayButtonEnabled?.observe(viewLifecycleOwner, Observer {
            setPayButtonEnabled(it)
        })
        walletViewModel?.isVerifyEnabled?.observe(viewLifecycleOwner, Observer {
            updateVerifyButton(it)
        })
        walletViewModel?.isVerifyInProgress?.observe(viewLifecycleOwner, Observer {
            updateVerifyProgress(it)
        })
        walletViewModel?.isVerifiedIconVisible?.observe(viewLifecycleOwner, Observer {
            setVerifiedImageVisible(it)
        })
        walletViewModel?.isVerifyVisible?.observe(viewLifecycleOwner, Observer {
            setVerifyVisible(it)
        })
        walletViewModel?.strokeColor?.observe(viewLifecycleOwner, Observer {
            updateStrokeColor(it)
        })
        walletViewModel?.showPhoneHint?.observe(viewLifecycleOwner, Observer {
            onShowPhoneHint(it)
        })
        walletViewModel?.verifiedText?.observe(viewLifecycleOwner, Observer {
            setVerifiedText(it)
        })
        walletViewModel?.verifiedTextColor?.observe(viewLifecycleOwner, Observer {
            setVerifiedTextColor(it)
        })
        walletViewModel?.hideKeyboard?.observe(viewLifecycleOwner, Observer {
            toggleKeyboard(it)
        })
        walletViewModel?.isVerifiedTextVisible?.observe(viewLifecycleOwner, Observer {
            setVerifiedTextVisible(it)
        })
        walletViewModel?.isGpayMessageVisible?.observe(viewLifecycleOwner, Observer {
            setGpayMessageVisible(it)
        })
        walletViewModel?.phoneNumber?.observe(viewLifecycleOwner, Observer {
            setPhoneText(it)
        })
        walletViewModel?.phoneMaxLength?.observe(viewLifecycleOwner, Observer {
            setPhoneMaxLength(it)
        })
        walletViewModel?.isConsentVisible?.observe(viewLifecycleOwner, Observer {
            setConsentVisible(it)
        })

        walletViewModel?.consentText?.observe(viewLifecycleOwner, Observer {
            updateConsentText(it)
        })

        walletViewModel?.consentTextColor?.observe(viewLifecycleOwner) {
            setConsentTextColor(it)
        }
        walletViewModel?.siSummaryTitle?.observe(viewLifecycleOwner, Observer {
            setSiSummaryTitle(it)
        })

        walletViewModel?.shakeVerifiedText?.observe(viewLifecycleOwner, Observer {
            shakeVerifiedText(it)
        })

        walletViewModel?.isHorizontalListVisible?.observe(viewLifecycleOwner, Observer {
            setHorizontalListVisible(it)
        })

        walletViewModel?.phoneCursorPosition?.observe(viewLifecycleOwner, Observer {
            setPhoneCursor(it)
        })

        // Offer display is driven by the shared activity view model rather than the wallet one.
        sharedViewModel?.isOfferViewVisible?.observe(viewLifecycleOwner, Observer {
            updateOfferView(it)
        })
        sharedViewModel?.isOfferApplied?.observe(viewLifecycleOwner, Observer {
            updateOfferApplied(it)
        })

        walletViewModel?.paymentOptionError?.observe(viewLifecycleOwner, Observer {
            showPaymentOptionError(it)
        })

        walletViewModel?.showChangeOffer?.observe(viewLifecycleOwner, Observer {
            onShowChangeOffer(it)
        })

        walletViewModel?.showOfferDialog?.observe(viewLifecycleOwner, Observer {
            showOfferDialog(it)
        })

        walletViewModel?.offerFailure?.observe(viewLifecycleOwner) {
            onOfferFailure(it)
        }

        sharedViewModel?.isTpvVisible?.observe(viewLifecycleOwner, Observer {
            updateTpvInfo(it)
        })

        // The save-card row is shown and pre-checked only when quick pay and its bottom sheet are
        // both enabled and the transaction is not SI; in every other case it is hidden and
        // unchecked, so startPayment then receives false.
        val internalConfig = InternalConfig
        if (internalConfig.isQuickPayEnabled && internalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn) {
            saveCardLayout?.visibility = View.VISIBLE
            saveCardCheckBox?.isChecked = true
        } else {
            saveCardLayout?.visibility = View.GONE
            saveCardCheckBox?.isChecked = false
        }
    }

    /**
     * Opens the offer dialog only when the event yields exactly true; false or null do nothing.
     * The dialog data is read from the shared view model at that moment.
     */
    private fun showOfferDialog(it: Event<*>) {
        if (it.getContentIfNotHandled() == true) {
            OfferAppliedDialog(requireContext()).show(sharedViewModel?.offerDialogData)
        }
    }

    /**
     * Disabling the pay button also hides the offer-applied label. Enabling it does not bring the
     * label back; only updateOfferApplied shows it again.
     */
    private fun setPayButtonEnabled(it: Boolean) {
        if (it) {
            ViewUtils.enableView(payButton)
            return
        }
        ViewUtils.disableView(payButton)
        offerAppliedView?.visibility = View.GONE
    }

    private fun setVerifiedTextColor(it: Int) {
        verifiedText?.setTextColor(ContextCompat.getColor(requireContext(), it))
    }

    private fun setPhoneText(it: String) {
        phoneEditText?.setText(it)
        phoneEditText?.setSelection(it.length)
    }

    /**
     * When enabled, the verify label is coloured with the configured primary colour, falling back
     * to one_payu_colorPrimary. When disabled it gets the fixed payu_color_8f9dbd resource.
     */
    private fun updateVerifyButton(it: Boolean) {
        if (it) {
            verifyNumber?.isEnabled = true
            ViewUtils.updateTextColor(
                requireContext(),
                verifyNumber,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )
            return
        }
        verifyNumber?.isEnabled = false
        verifyNumber?.setTextColor(ContextCompat.getColor(requireContext(), ColorRes.payu_color_8f9dbd))
    }

    /**
     * Replaces every existing input filter with one length filter. For example, 10 caps the field
     * at ten characters and drops any filter set before.
     */
    private fun setPhoneMaxLength(it: Int) {
        phoneEditText?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it))
    }

    /**
     * A null or empty text hides the consent view. Otherwise it is shown with the new text.
     * setConsentVisible also toggles the same view, so whichever update arrives last decides.
     */
    private fun updateConsentText(it: String?) {
        if (!it.isNullOrEmpty()) {
            consentText?.visibility = View.VISIBLE
            consentText?.text = it
        } else {
            consentText?.visibility = View.GONE
        }
    }

    /**
     * The progress bar is tinted only when the configured primary colour is a non-empty string;
     * otherwise it keeps the colour from the layout.
     */
    private fun updateVerifyProgress(it: Boolean) {
        if (it) {
            verifyProgress?.visibility = View.VISIBLE
            if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                ViewUtils.changeProgressBarColor(
                    verifyProgress,
                    SdkUiInitializer.apiLayer?.config?.primaryColor
                )
            }
            return
        }
        verifyProgress?.visibility = View.GONE
    }

    private fun setConsentTextColor(it: Int) {
        consentText?.setTextColor(ContextCompat.getColor(requireContext(), it))
    }

    /**
     * A title is only ever shown here. A null or empty value leaves the summary layout as it was
     * and never hides it.
     */
    private fun setSiSummaryTitle(it: String?) {
        if (!it.isNullOrEmpty()) {
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = it
        }
    }

    private fun setVerifiedImageVisible(it: Boolean) {
        verifiedImage?.visibility = if (it) View.VISIBLE else View.GONE
    }

    /**
     * Negative positions are ignored. The value must not exceed the current text length, because
     * setSelection is called with it directly.
     */
    private fun setPhoneCursor(it: Int) {
        if (it >= 0) {
            phoneEditText?.setSelection(it)
        }
    }

    /**
     * Replaces the text without moving the cursor. setPhoneText moves it to the end, and
     * setPhoneCursor places it at a given index.
     */
    private fun onPhoneChanged(it: String?) {
        phoneEditText?.setText(it)
    }

    private fun setVerifyVisible(it: Boolean) {
        verifyNumber?.visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun setWalletNameText(it: String?) {
        walletName?.text = it
    }

    /**
     * Only true triggers the picker, and showPhoneHintPicker applies its own isHintShown check as
     * well.
     */
    private fun onShowPhoneHint(it: Boolean) {
        if (it) {
            showPhoneHintPicker()
        }
    }

    private fun setFooterText(it: String?) {
        footerWalletName?.text = it
    }

    /**
     * true hides the soft keyboard using the phone field's window token; false shows it again.
     * onActivityResult posts false when no number is picked.
     */
    private fun toggleKeyboard(it: Boolean) {
        if (it) {
            ViewUtils.hideSoftKeyboardFromToken(requireActivity(), phoneEditText)
            return
        }
        ViewUtils.showSoftKeyboard(requireActivity())
    }

    private fun setPhoneLabelText(it: String?) {
        phoneNumberLabel?.text = it
    }

    private fun setVerifiedTextVisible(it: Boolean) {
        verifiedText?.visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun setGpayMessageVisible(it: Boolean) {
        gpayMessageLayout?.visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun setConsentVisible(it: Boolean) {
        consentText?.visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun shakeVerifiedText(it: Boolean) {
        if (it) {
            ViewUtils.shakeAnimationInView(verifiedText)
        }
    }

    /**
     * Each visible state builds a new adapter from updatedHorizontalItems. walletViewModel is
     * non-null here because this observer is registered on its own LiveData.
     */
    private fun setHorizontalListVisible(it: Boolean) {
        if (it) {
            horizontalList?.adapter = HorizontalAdapter(
                walletViewModel!!.updatedHorizontalItems,
                HorizontalItemListener(this)
            )
            horizontalList?.visibility = View.VISIBLE
        } else {
            horizontalList?.visibility = View.GONE
        }
    }

    /**
     * Counts distinct offer keys across the selected offers. For example, three offerMap entries
     * with keys A, A and B give a size of 2, so a count title is shown and the discount hidden. A
     * size of 1 shows the title and description of the map's first entry. A size of 0 hides the
     * layout again. Offers that are neither auto-applied nor validated are revalidated, but only
     * after a payment option has been selected.
     */
    private fun updateOfferView(it: Boolean?) {
        if (it == true) {
            changeOfferLayout?.visibility = View.VISIBLE
            val offerKeys = HashSet<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { info ->
                info.offerKey?.let { key -> offerKeys.add(key) }
            }
            val size = offerKeys.size
            if (size > 1) {
                offerTitle?.text =
                    requireContext().getString(StringIds.payu_offer_applied_text, size.toString())
                offerDiscount?.visibility = View.GONE
            } else if (size == 1) {
                val offerId = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                offerTitle?.text = offerId?.let { key ->
                    InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.title
                }
                offerDiscount?.visibility = View.VISIBLE
                offerDiscount?.text = offerId?.let { key ->
                    InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.description
                }
            } else {
                changeOfferLayout?.visibility = View.GONE
            }
            // The offer-details link is shown only for SKU offers; a click on it asks the shared
            // view model to show the offer details.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }
            if (InternalConfig.selectedOfferInfo?.isAutoApply == false &&
                InternalConfig.selectedOfferInfo?.isValidated == false
            ) {
                // The return here has the same effect as the one below; no revalidation happens
                // until onPaymentOptionSelected sets the global flag.
                if (!InternalConfig.isPaymentOptionSelected) return
                sharedViewModel?.revalidateOffer(walletViewModel?.paymentOption)
                walletViewModel?.checkPhoneNumber(phoneEditText?.text.toString())
            }
            return
        }
        changeOfferLayout?.visibility = View.GONE
    }

    /**
     * The applied label needs all three conditions: an offer is selected, that offer is either
     * valid or auto-applied, and a payment option has been chosen. For example, a valid offer with
     * no option chosen yet keeps the label hidden.
     */
    private fun updateOfferApplied(it: Boolean) {
        if (it) {
            // The bank code is looked up but its value is not used here
            Utils.getValueFromPaymentOption(
                "bankCode",
                paymentModel?.paymentOption?.otherParams as? HashMap<String, Any?>
            ).toString()
            val selectedOfferInfo = InternalConfig.selectedOfferInfo
            if (Utils.isOfferSelected() &&
                (selectedOfferInfo?.isValid == true || InternalConfig.selectedOfferInfo?.isAutoApply == true) &&
                InternalConfig.isPaymentOptionSelected
            ) {
                offerAppliedView?.visibility = View.VISIBLE
                return
            }
            offerAppliedView?.visibility = View.GONE
        } else {
            offerAppliedView?.visibility = View.GONE
        }
    }

    /**
     * The Boolean value is not read. Any emission shows the snackbar, but only while the host
     * activity is still alive.
     */
    private fun showPaymentOptionError(it: Boolean) {
        if (activity?.isDestroyed == false && activity?.isFinishing == false) {
            ViewUtils.showSnackBar(
                getString(StringIds.payu_payment_option_error_message),
                DrawableIds.payu_emi,
                activity
            )
        }
    }

    /**
     * Acts only on true and never hides the account options. A null list from the shared view
     * model becomes an empty adapter list.
     */
    private fun updateTpvInfo(it: Boolean) {
        if (it) {
            val tpvOptions = sharedViewModel?.getTpvOptions() ?: ArrayList()
            accountOptionsLayout?.visibility = View.VISIBLE
            tpvInfo?.text = requireContext().getString(StringIds.payu_tpv_info_summary)
            recommendedList?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val adapter = HorizontalTilesAdapter(tpvOptions)
            recommendedList?.adapter = adapter
        }
    }

    private fun setWalletFooterVisible(it: Boolean) {
        walletFooter?.visibility = if (it) View.VISIBLE else View.GONE
    }

    private fun setWalletImage(it: ImageDetails?) {
        ImageViewUtils.setImage(walletImage, it)
    }

    /**
     * A null or already handled event content is treated as false. The second argument passed to
     * showChangeOfferView is always false from here.
     */
    private fun onShowChangeOffer(it: Event<Boolean>) {
        sharedViewModel?.showChangeOfferView(it.getContentIfNotHandled() ?: false, false)
    }

    /**
     * Sets the global flag that updateOfferView and updateOfferApplied check. It then revalidates
     * the offer for this option and rechecks the phone number currently typed. false leaves the
     * flag untouched.
     */
    private fun onPaymentOptionSelected(it: Boolean) {
        if (it) {
            InternalConfig.isPaymentOptionSelected = true
            sharedViewModel?.revalidateOffer(walletViewModel?.paymentOption)
            walletViewModel?.checkPhoneNumber(phoneEditText?.text.toString())
        }
    }

    private fun setPhoneInputType(it: Int) {
        phoneEditText?.inputType = it
    }

    /**
     * A String value only chooses the configured primary colour; the string's own content is not
     * used. Any other value is cast to an Int colour resource, so a value of another type fails
     * that cast.
     */
    private fun updateStrokeColor(it: Any?) {
        if (it is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                phoneNumberRow,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorRes.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), phoneNumberRow, (it as Int))
        }
    }

    private fun setVerifiedText(it: String?) {
        verifiedText?.text = it
    }

    /**
     * Runs when the first element yields a non-null content; the second element of the pair is not
     * read. The snackbar uses the offer's own failure reason when there is one, otherwise the
     * generic not-applicable text.
     */
    private fun onOfferFailure(it: Pair<Event<*>, *>) {
        if (it.first.getContentIfNotHandled() != null) {
            // Read the failure reason before the selected offer is cleared
            val failureReason = InternalConfig.selectedOfferInfo?.failureReason
                ?: requireContext().getString(StringIds.payu_offer_not_applicable_on_this)
            InternalConfig.selectedOfferInfo = null
            ViewUtils.showSnackBar(
                failureReason,
                DrawableIds.verification,
                requireActivity(),
                ColorRes.payu_color_FCE9E9
            )
        }
    }

    /**
     * paymentModel must be set here, before onCreateView, because the wallet view model factory
     * and the amount update both read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            paymentModel = bundle.getParcelable("paymentModel")
        }
    }

    /**
     * The order matters: views are bound and listeners set first. The shared view model must exist
     * before the amount update and before observeViewModel. The wallet view model must exist
     * before the initial focus call and the list setup, all of which are skipped when it is null.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(LayoutRes.fragment_wallet, container, false)
        walletName = view.findViewById(IdRes.tvWalletName)
        phoneNumberLabel = view.findViewById(IdRes.tvPhoneNumberLabel)
        verifyNumber = view.findViewById(IdRes.tvVerifyNumber)
        verifiedText = view.findViewById(IdRes.tvVerifiedText)
        offerAppliedView = view.findViewById(IdRes.tvOfferAppliedView)
        footerWalletName = view.findViewById(IdRes.tvFooterWalletName)
        payButton = view.findViewById(IdRes.btnPay)
        walletFooter = view.findViewById(IdRes.llWalletFooter)
        walletImage = view.findViewById(IdRes.ivWallet)
        view.findViewById<SwitchCompat>(IdRes.switchSaveWallet)
        verifyProgress = view.findViewById(IdRes.pbVerify)
        verifiedImage = view.findViewById(IdRes.ivVerified)
        phoneNumberRow = view.findViewById(IdRes.rlPhoneNumber)
        phoneEditText = view.findViewById(IdRes.etPhone)
        siSummaryTitle = view.findViewById(IdRes.tv_si_summary_title)
        siSummaryLayout = view.findViewById(IdRes.tv_si_summary_title_layout)

        offerTitle = view.findViewById(IdRes.tvOfferTitle)
        offerDetails = view.findViewById(IdRes.tvOfferDetails)
        removeOfferButton = view.findViewById(IdRes.tvRemoveOfferButton)
        changeOfferLayout = view.findViewById(IdRes.changeOfferOption)
        offerDiscount = view.findViewById(IdRes.tvOfferDisc)
        saveCardLayout = view.findViewById(IdRes.rlSwitchSaveCard)
        saveCardCheckBox = view.findViewById(IdRes.switchSaveCard)

        removeOfferButton?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)
        phoneEditText?.onFocusChangeListener = this
        verifyNumber?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessageLayout = view.findViewById(IdRes.rlGpayMessage)
        accountOptionsLayout = view.findViewById(IdRes.tpvAccountOptions)
        tpvInfo = view.findViewById(IdRes.tvTpvInfo)
        recommendedList =
            view.findViewById<ConstraintLayout>(IdRes.recommendedOption)
                ?.findViewById(IdRes.rvrecommendedoptions)
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
        phoneEditText?.addTextChangedListener(PaymentInputWatcher(this))
        consentText = view.findViewById(IdRes.tv_consent_text)

        activity?.let {
            // The shared view model is scoped to the activity, so other fragments of that activity
            // see the same instance; a fragment without an activity throws.
            sharedViewModel = ViewModelProvider(it).get(PaymentViewModel2::class.java)
        } ?: throw Exception("Invalid Activity")

        // With a discounted total from the selected offer, the amounts are recomputed from that
        // total and marked for validation. Without one, only the option's additional charge and
        // GST percentage are passed.
        if (InternalConfig.selectedOfferInfo?.totalDiscountedAmount != null) {
            sharedViewModel?.updateAmountDetails(
                InternalConfig.selectedOfferInfo?.totalDiscountedAmount,
                paymentModel?.paymentOption?.additionalCharge,
                gstPercentage = paymentModel?.paymentOption?.gstPercentageValue,
                validateOffer = true
            )
        } else {
            sharedViewModel?.updateAmountDetails(
                additionalCharges = paymentModel?.paymentOption?.additionalCharge,
                gstPercentage = paymentModel?.paymentOption?.gstPercentageValue
            )
        }

        // The factory receives the payment model under the "paymentModel" key, or an empty map
        // when there is none.
        val requestData = HashMap<String, Any?>()
        paymentModel?.let { requestData["paymentModel"] = it }
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed)
            walletViewModel = ViewModelProvider(
                this,
                PaymentViewModelFactory(
                    requireActivity().application,
                    requestData
                )
            ).get(EmailViewModel::class.java)

        // The title is "L3 " followed by the option's payment type, or "L3 null" when the model or
        // option is missing; startPayment logs the same form.
        sharedViewModel?.paymentTypeTitle?.value = "L3 ${paymentModel?.paymentOption?.paymentType}"
        // The phone field starts focused, and the view model is told so directly because the focus
        // listener is not relied on for this first state.
        phoneEditText?.requestFocus()
        walletViewModel?.onPhoneFocusChanged(true)
        observeViewModel()

        walletViewModel?.let {
            offerItems = it.horizontalItems
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            horizontalList = view.findViewById(IdRes.list)
            horizontalList?.layoutManager = layoutManager
            // The first adapter starts hidden; setHorizontalListVisible later replaces it when the
            // list is to be shown.
            horizontalList?.adapter = HorizontalAdapter(offerItems, PaymentViewModel(it))
            horizontalList?.visibility = View.GONE
        }
        return view
    }

    /**
     * Applies the screen-protection setting from config, defaulting to false, while the fragment
     * is attached; onDetach resets it to false.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUIViewUtils.updateLayoutSecurity(
            requireActivity(),
            SdkUiInitializer.apiLayer?.config?.isProtectedScreen ?: false
        )
    }

    override fun onDetach() {
        super.onDetach()
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    /**
     * Clicks while offline register a network receiver and show a snackbar instead of acting.
     * Removing an offer is ignored unless MultipleClickHandler.isSafeOnClickListener returns true.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            IdRes.tvRemoveOfferButton ->
                if (MultipleClickHandler.isSafeOnClickListener())
                    sharedViewModel?.showChangeOfferView(false)

            IdRes.tvOfferDetails ->
                sharedViewModel?.showOfferDetails(true)

            IdRes.tvVerifyNumber -> {
                phoneNumberRow?.requestFocus()

                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        requireContext().resources.getString(StringIds.payu_no_internet_connection),
                        DrawableIds.payu_no_internet,
                        requireActivity()
                    )
                    return
                }
                ViewUtils.dismissSnackBar()
                val phone = phoneEditText?.text.toString()
                walletViewModel?.verifyPhoneNumber(phone)
            }

            IdRes.btnPay -> {
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        requireContext().resources.getString(StringIds.payu_no_internet_connection),
                        DrawableIds.payu_no_internet,
                        requireActivity()
                    )
                    return
                }
                ViewUtils.dismissSnackBar()

                val paymentParams =
                    SdkUiInitializer.apiLayer?.payUPaymentParams
                val siParams = paymentParams?.payUSIParams

                // Pre-auth SI payments show the mandate bottom sheet first; its verify callback
                // starts payment with saving turned off. Other payments start at once with the
                // save-card state, and the pay button is disabled so it cannot start a second
                // payment.
                if (siParams != null && siParams.isPreAuthTxn) {

                    val mandateBottomSheetView =
                        MandateBottomSheetView(childFragmentManager, TAG)
                    with(mandateBottomSheetView) {
                        onOpenPrivacy = ::onOpenPrivacy
                        onUpiOtmVerify = ::onUpiOtmVerify
                    }
                    RoundedCornerBottomSheet.newInstance(
                        LayoutRes.upi_otm_details_bottom_sheet
                    )
                        .also { it.setListener(mandateBottomSheetView) }
                        .show(mandateBottomSheetView.fragmentManager, mandateBottomSheetView.tag)

                } else {
                    startPayment(saveCardCheckBox?.isChecked == true)
                    view?.isEnabled = false
                }

                // Runs after either branch, so protection is also lifted while the mandate sheet
                // is showing.
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)

            }
        }
    }

    private fun onOpenPrivacy(view: View?) {
        ViewUtils.openPrivacyUrl(requireActivity())
    }

    private fun onUpiOtmVerify(view: View?) {
        startPayment(false)
    }

    /**
     * Returns unless isHintShown is exactly false, so a null view model also returns. The picker
     * asks for phone-number identifiers and reports back through onActivityResult with
     * hintRequestCode. A failure to send the intent is only printed.
     */
    fun showPhoneHintPicker() {
        if (walletViewModel?.isHintShown != false) return
        context?.let { context ->
            val hintRequest = HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build()
            val credentialsOptions: CredentialsOptions = CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build()
            val credentialsClient: CredentialsClient =
                Credentials.getClient(context, credentialsOptions)
            val intent = credentialsClient.getHintPickerIntent(hintRequest)
            // Start a Hint Picker Dialog
            try {
                startIntentSenderForResult(
                    intent.intentSender,
                    hintRequestCode, null,
                    0, 0, 0, null
                )
                walletViewModel?.isHintShown = false
            } catch (e: IntentSender.SendIntentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Results with other request codes pass through untouched. On success the picked number goes
     * into the phoneNumber LiveData, whose observer writes it to the field with the cursor at the
     * end, and is then verified. Manual entry is set to false in both branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == hintRequestCode) {
            walletViewModel?.isHintShown = false
            // Obtain the phone number from the result
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val credential: Credential? = intent
                    .getParcelableExtra(Credential.EXTRA_KEY)
                credential?.id?.let {
                    if (it.isNotEmpty()) {
                        walletViewModel?.let { viewModel ->
                            viewModel.isManualEntry = false
                            // Keep only the last ten digits of the picked number
                            viewModel.phoneNumber.value = it.trim().takeLast(10)
                            viewModel.verifyPhoneNumber(viewModel.phoneNumber.value as String)
                        }
                    }
                }
            } else {
                // No number picked: bring the keyboard back for manual entry
                walletViewModel?.isManualEntry = false
                walletViewModel?.hideKeyboard?.value = false
            }
        }
    }

    /**
     * The analytics event is logged before the click guard, so it is recorded even when the guard
     * then blocks the payment. The flag passed in sets shouldSaveCard for UPI options only. A
     * missing payment option raises paymentOptionError, which the observer turns into a snackbar.
     */
    fun startPayment(isOfferSelected: Boolean) {
        walletViewModel?.paymentOption?.let { paymentOption ->
            if (activity != null && !requireActivity().isFinishing) {
                AnalyticsUtils.logMakePaymentEvent(
                    requireActivity().applicationContext,
                    paymentOption,
                    "L3 ${paymentOption.paymentType}",
                    "New VPA"
                )
            }
        }

        walletViewModel?.let {
            val phoneNumber: String = phoneEditText?.text.toString()
            if (MultipleClickHandler.isSafeOnClickListener()) {
                val phone = phoneNumber.trim()
                if (it.paymentOption != null) {
                    when (it.paymentType) {
                        PaymentType.UPI -> {
                            val option = it.paymentOption
                            if (option !is UPIOption) {
                                it.showError(it.app.getString(StringIds.payu_please_try_another_payment))
                                return
                            }
                            option.shouldSaveCard = isOfferSelected
                            // The "@" check uses the untrimmed text, but the stored value is
                            // trimmed. For example, " name@bank " becomes the address "name@bank",
                            // while "0123456789" is treated as a phone number.
                            if (phoneNumber.contains("@")) {
                                option.vpa = phone
                            } else {
                                // No VPA entered: pay by phone number with bank code TEZOMNI
                                val map = HashMap<String, Any>()
                                map["bankCode"] = "TEZOMNI"
                                map["pg"] = "UPI"
                                option.phoneNumber = phone
                                // This replaces the option's whole otherParams map, so any earlier
                                // entries in it are dropped.
                                option.otherParams = map
                            }
                            val payUModel: PaymentModel? = Utils.getPaymentModel(
                                paymentOption = option,
                                userCredentials = it.userCredentials
                            )
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                payUModel = payUModel,
                                toolbarTitle = ViewUtils.getToolbar(
                                    context = it.app,
                                    additionalCharges = option.additionalCharge
                                )
                            )
                        }

                        PaymentType.WALLET -> {
                            // The option must really be a WalletOption; another type here fails
                            // the cast, unlike the UPI branch, which checks first.
                            val option: WalletOption = it.paymentOption as WalletOption
                            option.phoneNumber = phone
                            val payUModel: PaymentModel? = Utils.getPaymentModel(
                                paymentOption = option,
                                userCredentials = it.userCredentials
                            )
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                payUModel = payUModel,
                                toolbarTitle = ViewUtils.getToolbar(
                                    context = it.app,
                                    additionalCharges = option.additionalCharge
                                )
                            )
                        }

                        PaymentType.EMI -> {
                            // The same hard cast applies for EMI options.
                            val option: EMIOption = it.paymentOption as EMIOption
                            option.phoneNumber = phone
                            val payUModel: PaymentModel? = Utils.getPaymentModel<EMIOption>(
                                paymentOption = option,
                                userCredentials = it.userCredentials
                            )
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                payUModel = payUModel,
                                toolbarTitle = ViewUtils.getToolbar(
                                    context = it.app,
                                    additionalCharges = option.additionalCharge
                                ),
                            )
                        }

                        else -> {
                            it.paymentOption?.let { data ->
                                data.phoneNumber = phone
                                val payUModel: PaymentModel? =
                                    Utils.getPaymentModel(
                                        paymentOption = data,
                                        userCredentials = it.userCredentials
                                    )
                                // Only this branch skips the state update when no model is built;
                                // the typed branches pass a possibly null model through.
                                if (payUModel != null) {
                                    SdkUiInitializer.apiLayer?.updatePaymentState(
                                        payUModel = payUModel,
                                        toolbarTitle = ViewUtils.getToolbar(
                                            context = it.app,
                                            additionalCharges = it.paymentOption?.additionalCharge
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else it.paymentOptionError.value = true
            }
        }
    }

    /**
     * Only focus changes of the phone field are forwarded; other views registered with this
     * listener are ignored.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val viewId = view?.id
        viewId?.let {
            if (it == IdRes.etPhone) {
                walletViewModel?.onPhoneFocusChanged(hasFocus)
            }
        }
    }

}
