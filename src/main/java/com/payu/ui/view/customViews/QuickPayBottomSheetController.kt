/*
 * Drives the quick-pay bottom sheet, which lists the given payment options and lets the user pay
 * with one, open the full checkout, validate offers or cancel. User actions from the adapter and
 * sheet buttons are written into CheckoutViewModel LiveData, and observeViewModel routes those
 * same LiveData back into this class to show or dismiss sheets, fragments, progress and offer
 * dialogs. viewModel must be assigned before observeViewModel is called; with a null viewModel
 * most actions do nothing. One instance acts as listener for both the main option sheet and the
 * confirmation sheet, and isOfferSheetShown selects which layout getInflatedView wires up.
 * fragmentStack records the fragments pushed through showFragment so that the cancel paths and
 * popFragment can unwind them.
 */
package com.payu.ui.view.customViews

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.ColorRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OnQuickOptionAdapterListener
import com.payu.ui.model.adapters.QuickPayAdapter
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import java.util.ArrayList
import java.util.Stack

class QuickPayBottomSheetController(private val activity: FragmentActivity, private val paymentOptions: ArrayList<PaymentOption>) :
    RoundedCornerBottomSheet.OnBottomSheetListener,
    OnQuickOptionAdapterListener, ValidateOfferResultListener {

    var viewModel: CheckoutViewModel? = null
    var offerListener: ValidateOfferResultListener? = null
    /**
     * Adding the creation time to the class name gives each instance its own tag.
     */
    val tag = QuickPayBottomSheetController::class.java.simpleName + System.currentTimeMillis()
    /**
     * Main option sheet; set from outside this class and dismissed on payment, checkout, or a
     * dismissSheetLiveData post.
     */
    var activeSheet: RoundedCornerBottomSheet? = null
    var offerSheet: RoundedCornerBottomSheet? = null
    var adapter: QuickPayAdapter? = null
    var currentFragment: Fragment? = null
    /**
     * Set only in showBottomSheet; while true, getInflatedView wires the confirmation buttons
     * instead of the option list.
     */
    var isOfferSheetShown = false
    private val fragmentStack = Stack<FragmentModel>()

    fun observeViewModel() {
        // Each observer is bound to the activity's lifecycle, so callbacks stop when the activity
        // is destroyed.
        viewModel?.offerLiveData?.observe(activity, { event -> onOfferValidated(event) })
        viewModel?.progressLiveData?.observe(activity, { event -> toggleProgress(event) })
        viewModel?.fragmentLiveData?.observe(activity, { model -> showFragment(model) })
        viewModel?.removeFragmentLiveData?.observe(activity, { status -> removeCurrentFragment(status) })
        viewModel?.otherOptionLiveData?.observe(activity, { event -> openCheckout(event) })
        viewModel?.confirmationLiveData?.observe(activity, { data -> showBottomSheet(data) })
        viewModel?.dismissSheetLiveData?.observe(activity, { status -> dismissActiveSheet(status) })
        viewModel?.dismissOfferLiveData?.observe(activity, { status -> dismissOfferSheet(status) })
        viewModel?.refreshLiveData?.observe(activity, { event -> refreshAdapter(event) })
        viewModel?.popFragmentLiveData?.observe(activity, { status -> popFragment(status) })
    }

    /**
     * Wires the confirmation layout: btnNo only closes the confirmation sheet, while tvYes cancels
     * the whole payment.
     */
    fun setupButtons(view: View?) {
        val btnClose = view?.findViewById<Button>(IdRes.btnNo)
        ViewUtils.updateBackgroundColor(
            activity,
            btnClose,
            SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(btnClose, SdkUiInitializer.getApiLayer()?.config?.baseTextColor)
        btnClose?.setOnClickListener { onBtnNoClicked(it) }
        view?.findViewById<TextView>(IdRes.tvYes)?.setOnClickListener(this::onYesClicked)
    }

    override fun handleBottomSheetClose() {}
    override fun bottomSheetAttach() {}
    override fun bottomSheetDetach() {}

    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        if (isOfferSheetShown) {
            setupButtons(view)
        } else {
            val rvPaymentOption = view.findViewById<RecyclerView>(IdRes.rv_main)
            val ivClose = view.findViewById<ImageView>(IdRes.ivClose)
            // Making the sheet non-cancelable stops back presses and outside taps from dismissing
            // it directly, so closing goes through onCloseClicked or onDialogKeyBack.
            sheet.isCancelable = false
            sheet.dialog?.setOnKeyListener(this::onDialogKeyBack)

            adapter = QuickPayAdapter(paymentOptions, this)
            rvPaymentOption.adapter = adapter
            rvPaymentOption.layoutManager = LinearLayoutManager(rvPaymentOption.context)

            ivClose.setOnClickListener(this::onCloseClicked)
        }
    }

    /**
     * Payment state is updated only when a view model exists, but the sheet is dismissed in every
     * case; the option is flagged as a quick-pay transaction before it is turned into a payment
     * model.
     */
    override fun makePayment(option: PaymentOption, position: Int) {
        AnalyticsUtils.logProceedToPayFromQuickPay(activity, position, "${option.paymentType}", option.bankName)
        if (viewModel != null) {
            option.isQuickPayTxn = true
            SdkUiInitializer.getApiLayer()?.updatePaymentState(
                Utils.getPaymentModel(option, null),
                ViewUtils.getToolbar(activity, option.additionalCharge)
            )
        }
        activeSheet?.dismiss()
    }

    override fun otherOptionClicked() {
        AnalyticsUtils.logOtherFromQuickPay(activity)
        viewModel?.otherOptionLiveData?.value = Event(true)
    }

    override fun showOfferView(show: Boolean) {
        // The offer event carries the show flag.
        viewModel?.offerLiveData?.value = Event(show)
    }

    /**
     * The listener is stored so that onOfferValidated can report a successful validation back to
     * the adapter.
     */
    override fun validate(option: PaymentOption, listener: ValidateOfferResultListener) {
        offerListener = listener
        val bankCode = "${Utils.getValueFromPaymentOption("bankCode", option.otherParams as? HashMap<String, Any>)}"
        val category = Utils.getCategoryForOffer(option.paymentType?.name)
        // Inside apply, this is the view model, so it receives the validation result. Validation
        // runs only when PaymentViewModel allows it and the payment type maps to an offer
        // category, and progress is shown first.
        viewModel?.apply {
            if (PaymentViewModel.canValidateOffer()
                && category != null
            ) {
                progressLiveData?.value = Event(true)
                SdkUiInitializer.getApiLayer()?.validateOfferDetails(category, null, bankCode, null, kycBaseRequest(), this)
            }
        }
    }

    override fun onValidateOfferResponse(isValid: Boolean) {}

    fun onCloseClicked(view: View) {
        viewModel ?: return
        // With showExitConfirmationOnCheckoutScreen false, the payment is cancelled at once; with
        // true or null, the confirmation sheet is shown and its Yes button runs onYesClicked.
        if (SdkUiInitializer.getApiLayer()?.config?.showExitConfirmationOnCheckoutScreen?.not() == true) {
            if (fragmentStack.isNotEmpty()) {
                fragmentStack.pop()
            }
            // Cancel sequence: the API layer is reset, the fragment and both sheets are removed,
            // the cancel is logged, and the merchant listener is notified.
            SdkUiInitializer.getApiLayer()?.reset()
            viewModel?.removeFragmentLiveData?.value = true
            viewModel?.dismissSheetLiveData?.value = true
            viewModel?.dismissOfferLiveData?.value = true
            AnalyticsUtils.logCPCallbackEventKibana(viewModel?.cpPayload, CPCallbackType.Cancel)
            SdkUiInitializer.checkoutProListener?.onPaymentCancel(false)
        } else {
            viewModel?.confirmationLiveData?.value = Pair(LayoutRes.payu_cancel_payment_confirmation, null)
        }
    }

    /**
     * Reacts only to the back key's ACTION_DOWN, so one press does not trigger the cancel flow
     * twice. It returns false on every path, leaving the event unconsumed.
     */
    fun onDialogKeyBack(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        viewModel ?: return false
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            if (SdkUiInitializer.getApiLayer()?.config?.showExitConfirmationOnCheckoutScreen?.not() == true) {
                if (fragmentStack.isNotEmpty()) {
                    fragmentStack.pop()
                }
                SdkUiInitializer.getApiLayer()?.reset()
                viewModel?.removeFragmentLiveData?.value = true
                viewModel?.dismissSheetLiveData?.value = true
                viewModel?.dismissOfferLiveData?.value = true
                AnalyticsUtils.logCPCallbackEventKibana(viewModel?.cpPayload, CPCallbackType.Cancel)
                SdkUiInitializer.checkoutProListener?.onPaymentCancel(false)
            } else {
                viewModel?.confirmationLiveData?.value = Pair(LayoutRes.payu_cancel_payment_confirmation, null)
            }
            return false
        }
        return false
    }

    fun onBtnNoClicked(view: View) {
        viewModel?.dismissOfferLiveData?.value = true
    }

    /**
     * Runs the same cancel sequence as onCloseClicked, but without checking the confirmation
     * setting.
     */
    fun onYesClicked(view: View) {
        viewModel ?: return
        if (fragmentStack.isNotEmpty()) {
            fragmentStack.pop()
        }
        SdkUiInitializer.getApiLayer()?.reset()
        viewModel?.removeFragmentLiveData?.value = true
        viewModel?.dismissSheetLiveData?.value = true
        viewModel?.dismissOfferLiveData?.value = true
        AnalyticsUtils.logCPCallbackEventKibana(viewModel?.cpPayload, CPCallbackType.Cancel)
        SdkUiInitializer.checkoutProListener?.onPaymentCancel(false)
    }

    /**
     * Clears any selected offer before starting CheckoutActivity with request code 102, so the
     * full checkout does not inherit the quick-pay offer.
     */
    fun openCheckout(event: Event<Boolean>) {
        activeSheet?.dismiss()
        InternalConfig.selectedOfferInfo = null
        activity.startActivityForResult(
            Intent(activity, CheckoutActivity::class.java),
            102
        )
    }

    /**
     * data.first is the layout to inflate; data.second is an optional BottomSheetManager, and when
     * it is null the sheet is created from the layout alone.
     */
    fun showBottomSheet(data: Pair<Int, BottomSheetManager?>) {
        isOfferSheetShown = true
        offerSheet = data.second?.let { RoundedCornerBottomSheet.newInstance(data.first, it) }
            ?: RoundedCornerBottomSheet.newInstance(data.first)
        offerSheet?.listener = this
        offerSheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
    }

    fun dismissActiveSheet(_dismiss: Boolean) {
        activeSheet?.dismiss()
    }

    fun dismissOfferSheet(_dismiss: Boolean) {
        offerSheet?.dismiss()
    }

    /**
     * Each model gets a FragmentBackPressHandler and is pushed onto fragmentStack before the
     * fragment is placed over android.R.id.content.
     */
    fun showFragment(model: FragmentModel) {
        currentFragment = model.fragment
        val fragmentTransaction = activity.supportFragmentManager.p()
        model.handleBackPress = FragmentBackPressHandler(model)
        fragmentStack.add(model)
        fragmentTransaction.c(android.R.id.content, model.fragment, model.tag).g(null).i()
        activity.supportFragmentManager.g0()
    }

    /**
     * The status value is ignored; whichever fragment is current gets removed and the reference is
     * cleared.
     */
    fun removeCurrentFragment(status: Boolean) {
        currentFragment?.let {
            activity.supportFragmentManager.p().p(it).i()
        }
        activity.supportFragmentManager.g0()
        currentFragment = null
    }

    fun refreshAdapter(event: Event<Boolean>) {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Only a true result from the event shows the progress dialog; any other result, including
     * null, hides it.
     */
    fun toggleProgress(event: Event<Boolean>) {
        if (event.getContentIfNotHandled() == true) ViewUtils.showProgressDialog(activity)
        else ViewUtils.hideProgressDialog()
    }

    /**
     * A dialog is shown only for a true result, after telling the listener stored by validate that
     * the offer is valid.
     */
    fun onOfferValidated(event: Event<Boolean>) {
        if (event.getContentIfNotHandled() == true) {
            offerListener?.onValidateOfferResponse(true)
            OfferAppliedDialog(activity).showOfferApplied(null)
        }
    }

    /**
     * A false status does nothing; a true status pops both the fragment manager and fragmentStack,
     * then clears currentFragment.
     */
    fun popFragment(status: Boolean) {
        if (status) {
            activity.supportFragmentManager.b1()
            if (!fragmentStack.isEmpty()) {
                fragmentStack.pop()
            }
            currentFragment = null
        }
    }
}
