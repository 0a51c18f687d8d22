/*
 * Shows the user's saved payment options in a list and lets them delete one through a confirmation
 * bottom sheet. The saved list comes from the fragment arguments, seeds a fragment-scoped
 * SavedOptionsViewModel, and is filtered before it reaches the adapter. A delete tap stores the
 * option and opens the sheet. The sheet's inflation callback fills in that option's details, and
 * its confirm button sends the deletion through the SDK API layer with the view model as the
 * callback. The view model's LiveData then drives the progress dialog, error snackbars and, on
 * success, back navigation through the activity-scoped PaymentViewModel2.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.ColorRes
import com.payu.ui.DrawableIds
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.SavedOptionsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.PaymentViewModelFactory
import com.payu.ui.viewmodel.SavedOptionsViewModel

internal class SavedOptionsFragment : Fragment(), RoundedCornerBottomSheet.OnBottomSheetListener, SavedOptionsListAdapter.SavedOptionsListener {

    /**
     * Created only when the activity is alive and savedCards is non-null. If it stays null, no
     * observers are attached and deletions are never sent.
     */
    private var viewModel: SavedOptionsViewModel? = null
    /**
     * Scoped to the activity, so setting its back-press value reaches the host screen.
     */
    private var paymentViewModel: PaymentViewModel2? = null
    private var recyclerView: RecyclerView? = null
    private var bottomSheet: RoundedCornerBottomSheet? = null
    /**
     * Set by onDeleteClicked and read later by getInflatedView and onDeleteConfirmed, so it must
     * be set before the sheet is shown.
     */
    private var selectedOption: PaymentOption? = null
    private var savedCards: ArrayList<PaymentMode>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the empty default with the argument list. When arguments exist but lack this
        // key, savedCards becomes null.
        arguments?.let { savedCards = it.getParcelableArrayList("PayUSavedCards") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(LayoutRes.layout_saved_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(IdRes.rcvSavedOptions)
        // A fragment that is not attached to an activity fails here instead of running without the
        // shared view model.
        activity?.let { act -> paymentViewModel = ViewModelProvider(act).get(PaymentViewModel2::class.java) }
            ?: throw Exception("Invalid Activity")

        if (null != activity && activity?.isFinishing == false && activity?.isDestroyed == false) {
            savedCards?.let {
                val hashMap: HashMap<String, Any?> = HashMap()
                // The factory receives the list under the same key the arguments use.
                hashMap["PayUSavedCards"] = savedCards
                val factory = PaymentViewModelFactory(activity?.application, hashMap)

                viewModel = ViewModelProvider(this, factory).get(SavedOptionsViewModel::class.java)
            }
        }
        // Must run after viewModel is assigned, because each observer is attached through a
        // null-safe call.
        observeViewModel()
    }

    override fun onDeleteClicked(position: Int, option: PaymentOption?) {
        selectedOption = option
        // A new sheet is built on each tap. The tapped option is already stored, so the inflation
        // callback can read it.
        bottomSheet = RoundedCornerBottomSheet.newInstance(LayoutRes.layout_delete_saved_option)
        bottomSheet?.run {
            show(requireActivity().supportFragmentManager, "savedCardBottomSheet")
            setListener(this@SavedOptionsFragment)
        }
        // The view model keeps the tapped row's position alongside the option passed later to the
        // delete call.
        viewModel?.setPosition(position)
    }

    private fun observeViewModel() {
        // Observers are tied to the view lifecycle, so they stop when the view is destroyed while
        // the fragment object survives.
        viewModel?.getSavedOptionsListLiveData()?.observe(viewLifecycleOwner) { savedOptions ->
            onSavedOptionsLoaded(savedOptions)
        }

        viewModel?.getOnDeleteLiveData()?.observe(viewLifecycleOwner) { delete ->
            onDeleteSucceeded(delete)
        }

        viewModel?.getErrorMessageLiveData()?.observe(viewLifecycleOwner) { error ->
            onErrorReceived(error)
        }

        viewModel?.getShowProgressLiveData()?.observe(viewLifecycleOwner) { show ->
            onProgressEvent(show)
        }
    }

    private fun onSavedOptionsLoaded(saveOptions: ArrayList<PaymentMode>) {
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Builds the list from savedCards in its original order, so CARD, SODEXO, UPI becomes
        // CARD, UPI.
        val filteredSavedOptions = ArrayList<PaymentMode>()
        // Sodexo and closed-loop wallet options are not listed here
        savedCards?.forEach { option ->
            if (!(option.type == PaymentType.SODEXO || option.type == PaymentType.CLOSED_LOOP_WALLET))
                filteredSavedOptions.add(option)
        }
        // Passing the fragment as the listener routes each row's delete tap to onDeleteClicked.
        val adapter = SavedOptionsListAdapter(filteredSavedOptions, this)
        recyclerView?.adapter = adapter
    }

    /**
     * On delete completion, the progress dialog is hidden, a back press is requested from the host
     * and the top entry of the shared payment stack is removed. This happens only when
     * paymentViewModel exists.
     */
    private fun onDeleteSucceeded(success: Boolean?) {
        ViewUtils.hideProgressDialog()
        paymentViewModel?.let { paymentViewModel ->
            paymentViewModel._onBackPressClick.value = true
            OfferFilterManager.paymentStack.pop()
        }
    }

    private fun onProgressEvent(isShown: Event<Boolean>) {
        // Only a true content shows the dialog. False or null hides it.
        if (isShown.getContentIfNotHandled() == true) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    private fun onDismissClick(view: View) {
        bottomSheet?.dismiss()
    }

    /**
     * Sends the deletion only when the network is available. Otherwise it registers the network
     * receiver and shows a no-internet snackbar. The sheet is dismissed in both cases.
     */
    private fun onDeleteConfirmed(bottomSheet: RoundedCornerBottomSheet, view: View) {
        if (ViewUtils.isInternetAvailable(requireContext())) {
            ViewUtils.dismissSnackBar()
            selectedOption?.let { option ->
                val phoneNumber = Utils.getGlobalVaultStoredUserToken(requireActivity().applicationContext).d() ?: ""
                selectedOption?.setPhoneNumber(phoneNumber)
                // Nothing is sent if either the view model or the API layer is null.
                viewModel?.let { SdkUiInitializer.apiLayer?.deleteSavedOption(option, it) }
            }
        } else {
            NetworkManager.registerReceiver(requireContext().applicationContext)
            ViewUtils.showSnackBar(resources.getString(StringIds.payu_no_internet_connection), DrawableIds.payu_no_internet, activity)
        }
        bottomSheet.dismiss()
    }

    private fun onErrorReceived(error: ErrorResponse) {
        ViewUtils.showSnackBar(error.getErrorMessage(), DrawableIds.payu_error, activity)
    }

    override fun bottomSheetAttach() {}
    override fun bottomSheetDetach() {}
    override fun handleBottomSheetClose() {}

    /**
     * Fills the confirmation sheet with the selected option's title, details and icon according to
     * its payment type, then wires the two buttons.
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        val tvYes: TextView = view.findViewById(IdRes.tvYes)
        val btnNo: Button = view.findViewById(IdRes.btnNo)
        val ivCardIcon: ImageView = view.findViewById(IdRes.ivCardIssuerIcon)
        val tvTitle: TextView = view.findViewById(IdRes.tvBankName)
        val tvPaymentDetails: TextView = view.findViewById(IdRes.tvCardNumber)
        // Uses the configured primary colour for the "No" button, with
        // ColorRes.one_payu_colorPrimary passed as the fallback.
        ViewUtils.updateBackgroundColor(
            requireContext(), btnNo,
            SdkUiInitializer.apiLayer?.getConfig()?.getPrimaryColor(), ColorRes.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(btnNo, SdkUiInitializer.apiLayer?.getConfig()?.getBaseTextColor())
        var param: ImageParam? = null
        when (selectedOption?.paymentType) {
            PaymentType.CARD -> {
                val savedCard = selectedOption as? CardOption
                // A bank name that is the text "null", in any letter case, leaves the title unset
                // instead of showing it.
                if (!savedCard?.bankName.equals("null", ignoreCase = true))
                    tvTitle.text = savedCard?.bankName + " " + savedCard?.cardBinInfo?.cardType?.getTypeName()
                tvPaymentDetails.text = savedCard?.cardNumber
                savedCard?.let {
                    param = ImageParam(it, true, DrawableIds.payu_cards_placeholder)
                }
            }

            PaymentType.UPI_COLLECT, PaymentType.UPI_TOPAPPS -> {
                // A hard cast: UPI collect and top-apps options must be UPIOption instances, or a
                // ClassCastException is thrown.
                val upiOption = selectedOption as UPIOption
                tvPaymentDetails.text = upiOption.vpa
                tvTitle.text = upiOption.bankName
                param = ImageParam(upiOption, false, DrawableIds.payu_upi)
            }

            PaymentType.NB -> {
                tvPaymentDetails.text = requireContext().getString(StringIds.payu_pay_using_nb_text)
                tvTitle.text = selectedOption?.bankName + " " +
                        requireContext().getString(StringIds.payu_netbanking)
                selectedOption?.run {
                    param = ImageParam(this, false, DrawableIds.payu_netbanking)
                }
            }

            PaymentType.WALLET -> {
                tvPaymentDetails.text = requireContext().getString(StringIds.pay_using_wallet_text)
                tvTitle.text = selectedOption?.bankName + " " + requireContext().getString(StringIds.payu_wallet)
                selectedOption?.run {
                    param = ImageParam(this, false, DrawableIds.payu_wallet)
                }
            }

            PaymentType.BNPL -> {
                // Same rule as the UPI branch: BNPL options must be BnplOption instances.
                val bnplOption = selectedOption as BnplOption
                tvPaymentDetails.text = bnplOption.phoneNumber
                tvTitle.text = bnplOption.bankName
                // BNPL options use the wallet drawable as their image placeholder.
                param = ImageParam(bnplOption, false, DrawableIds.payu_wallet)
            }

            else -> {}
        }

        // An icon is requested only when a branch above built an ImageParam. The result goes to a
        // listener that wraps ivCardIcon.
        param?.let { imageParam ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                imageParam,
                ImageViewListener(ivCardIcon)
            )
        }

        // "Yes" confirms the deletion through the sheet passed in. "No" dismisses the sheet stored
        // by onDeleteClicked.
        tvYes.setOnClickListener { onDeleteConfirmed(bottomSheet, it) }
        btnNo.setOnClickListener { onDismissClick(it) }
    }
}
