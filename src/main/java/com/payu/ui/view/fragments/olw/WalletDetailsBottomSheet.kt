/*
 * Shows one wallet from walletCardData, which has to be assigned before the view is created,
 * because onViewCreated binds only when it is non-null. bindWalletDetails caches the views and
 * chooses the top-up or MPin section. In top-up mode, both the AmountTextWatcher and the quick-add
 * chips rewrite the amount field, and updateProceedButton then enables the action button or not.
 * The action button writes the parsed amount into the payment option's loadAmount, then passes the
 * option to PaymentViewModel2, either for MPin setup or to proceed with payment.
 */
package com.payu.ui.view.fragments.olw

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.base.models.ImageParam
import com.payu.base.models.MPinAction
import com.payu.ui.ColorRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StyleRes
import com.payu.ui.model.models.WalletCardData
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel2
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Bottom sheet that shows the details of an OLW wallet.
 * Handles both top-up and MPin-enter modes based on [WalletCardData.showTopUpCard].
 */
internal class WalletDetailsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Read by bindWalletDetails and updateProceedButton; nothing in this class assigns it, so the
     * caller sets it after construction.
     */
    var walletCardData: WalletCardData? = null
    /**
     * Obtained in onViewCreated from the activity's ViewModelProvider, so it is shared with other
     * fragments of that activity.
     */
    var viewModel: PaymentViewModel2? = null

    // Top-up views
    var topUpContainer: ConstraintLayout? = null
    var topUpAmountContainer: LinearLayout? = null
    /**
     * Also read by AmountTextWatcher; it stays null in MPin mode because it is looked up only when
     * showTopUpCard is true.
     */
    var amountInput: EditText? = null
    var topUpView1: TextView? = null
    var topUpView2: TextView? = null
    var topUpView3: TextView? = null
    var topUpView4: TextView? = null
    var balanceWarningView: TextView? = null

    // MPin views
    var mPinContainer: LinearLayout? = null

    // Shared UI
    var brandIconView: ImageView? = null
    var walletNameView: TextView? = null
    var balanceView: TextView? = null
    var actionButton: Button? = null
    var secondaryActionButton: Button? = null

    override fun getTheme() = StyleRes.PayU_BottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The bottom sheet view exists only once the dialog is shown, so expanding it is deferred
        // to the show listener.
        dialog.setOnShowListener {
            dialog.configureBottomSheet()
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(LayoutRes.payu_wallet_details_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing activity stops view setup with an exception.
        val activity = activity ?: throw Exception("Invalid Activity")
        viewModel = ViewModelProvider(activity)[PaymentViewModel2::class.java]
            ?: throw Exception("Invalid Activity")
        // Without walletCardData the layout is left unbound and updateProceedButton does nothing.
        walletCardData?.let { bindWalletDetails(it) }
    }

    /**
     * Needs the inflated view; a lookup that finds nothing leaves its field null, and later safe
     * calls on it are skipped.
     */
    fun bindWalletDetails(data: WalletCardData) {
        // Cache view references
        brandIconView = view?.findViewById(IdRes.ivBrandIcon)
        walletNameView = view?.findViewById(IdRes.tvWalletName)
        balanceView = view?.findViewById(IdRes.tvBalanceAmount)
        topUpContainer = view?.findViewById(IdRes.clTopUpContainer)
        topUpAmountContainer = view?.findViewById(IdRes.llTopupAmountContainer)
        mPinContainer = view?.findViewById(IdRes.llEnterMPinContainer)
        balanceWarningView = view?.findViewById(IdRes.tvBalanceWarning)
        actionButton = view?.findViewById(IdRes.btnAction)
        secondaryActionButton = view?.findViewById(IdRes.btnSecondaryAction)

        // Apply SDK theme colors
        ViewUtils.updateBackgroundColor(
            requireContext(),
            actionButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )

        // Hide top-up expanded section by default
        topUpAmountContainer?.visibility = View.GONE

        // Balance warning
        if (data.showInsufficientTag) {
            balanceWarningView?.visibility = View.VISIBLE
        } else {
            balanceWarningView?.visibility = View.GONE
        }

        // Top-up or MPin section
        if (data.showTopUpCard) {
            // These views exist only for the top-up section, so they are looked up just here.
            amountInput = view?.findViewById(IdRes.etTopUpAmount)
            topUpView1 = view?.findViewById(IdRes.tvTopUp1)
            topUpView2 = view?.findViewById(IdRes.tvTopUp2)
            topUpView3 = view?.findViewById(IdRes.tvTopUp3)
            topUpView4 = view?.findViewById(IdRes.tvTopUp4)

            actionButton?.text = data.actionText

            // The minimum is turned into a string, parsed back and formatted by Utils; if
            // formatting returns null, the fallback is the rupee sign followed by that string.
            val minAmount = Utils.toStringFormatted(data.minTopUpAmountNeeded)
            val formattedAmount = Utils.getFormattedAmount(
                Utils.toDoubleOrZero(minAmount), requireContext()
            ) ?: "₹$minAmount"

            // Created for each bind and shared only with the watcher below, to stop its own
            // setText from formatting again.
            val updatingFlag = Ref.BooleanRef()
            // Set before the watcher is attached, so this first value does not pass through it.
            amountInput?.setText(formattedAmount)
            amountInput?.setSelection(formattedAmount.length)

            amountInput?.addTextChangedListener(AmountTextWatcher(this, updatingFlag))

            // Each chip adds its amount to the currently typed value. Example: with 1,000 entered,
            // the first chip yields 1250 before formatting. formattedAmount is used only when
            // formatting the new total returns null.
            topUpView1?.setOnClickListener { incrementAmount(formattedAmount, 250) }
            topUpView2?.setOnClickListener { incrementAmount(formattedAmount, 500) }
            topUpView3?.setOnClickListener { incrementAmount(formattedAmount, 1000) }
            topUpView4?.setOnClickListener { incrementAmount(formattedAmount, 2000) }

            mPinContainer?.visibility = View.GONE
            topUpContainer?.visibility = View.VISIBLE
        } else {
            mPinContainer?.visibility = View.VISIBLE
            topUpContainer?.visibility = View.GONE
        }

        // Name, balance, icon
        walletNameView?.text = data.walletName
        // Shows the current balance formatted like the entered amounts.
        balanceView?.text = Utils.getFormattedAmount(data.currentBalance, requireContext())
        data.walletIcon?.let {
            // The icon value is converted with toInt and used as a drawable resource id.
            brandIconView?.background = ContextCompat.getDrawable(requireContext(), it.toInt())
        }

        // Action button
        actionButton?.setOnClickListener { view ->
            val context = requireContext()
            // The option is changed in place, so the loadAmount set below travels with it to the
            // view model.
            val paymentOption = data.paymentOption
            val analyticsJson = JSONObject().apply {
                put("wallet_name", paymentOption.bankName)
                put("mobile", viewModel?.getMobileNumber())
            }
            AnalyticsUtils.logKibanaInfoEvent(context, "olw_load_balance_proceed_clicked", analyticsJson)
            // In MPin mode amountInput is null and loadAmount is left unchanged. Example: a
            // rupee-prefixed "1,250" becomes 1250.0 and is stored as "1250.0".
            amountInput?.text?.toString()?.let { input ->
                val cleaned = Utils.removeRupeeSymbolFromPrefix(input).replace(",", "")
                val amount = Utils.toDoubleOrZero(cleaned)
                paymentOption.loadAmount = amount.toString()
            }
            // Without an MPin the user is sent to MPin setup for this option; otherwise payment
            // proceeds directly.
            if (!paymentOption.isMPinSet) {
                viewModel?.handleMPinAction(requireContext(), MPinAction.SETMPIN, paymentOption)
            } else {
                viewModel?.proceedWithPaymentOption(paymentOption, true)
            }
        }

        // Secondary action is not shown on this sheet
        secondaryActionButton?.visibility = View.GONE

        // Load icon image
        val imageParam = ImageParam(
            data.paymentOption,
            false,
            Utils.getDefaultDrawable(data.paymentOption.paymentType)
        )
        // Requests the icon through the API layer and gives the result to a SecondaryImageListener
        // built with this sheet; nothing is requested when apiLayer is null.
        SdkUiInitializer.apiLayer?.getImageForPaymentOption(imageParam, SecondaryImageListener(this))

        // Sets the first enabled state from the pre-filled minimum.
        updateProceedButton()
    }

    /**
     * In top-up mode, enables the action button only when the typed amount is at least
     * minTopUpAmountNeeded; in MPin mode the button is left as it is. Example: with a minimum of
     * 500, typing 499 disables it and typing 500 enables it.
     */
    fun updateProceedButton() {
        walletCardData?.let { data ->
            if (data.showTopUpCard) {
                val inputStr = amountInput?.text.toString()
                val cleaned = Utils.removeRupeeSymbolFromPrefix(inputStr).replace(",", "")
                val amount = Utils.toDoubleOrZero(cleaned)
                if (amount >= data.minTopUpAmountNeeded) {
                    ViewUtils.enableView(actionButton)
                } else {
                    ViewUtils.disableView(actionButton)
                }
            }
        }
    }

    /** Increments the current amount input by [increment], then formats and applies it, falling back to [currentFormatted]. */
    private fun incrementAmount(currentFormatted: String, increment: Int) {
        // Reads the live text rather than currentFormatted, so repeated taps add up.
        val amount = Utils.toDoubleOrZero(
            Utils.removeRupeeSymbolFromPrefix(amountInput?.text.toString()).replace(",", "")
        )
        val newAmount = amount + increment
        val formatted = Utils.getFormattedAmount(newAmount, requireContext()) ?: currentFormatted
        // This setText triggers AmountTextWatcher, which formats the text again, moves the cursor
        // to the end and refreshes the proceed button.
        amountInput?.setText(formatted)
    }

    private fun Dialog.configureBottomSheet() {
        // Opens the sheet fully expanded rather than at its peek height.
        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let { bottomSheet ->
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }
        // The dialog window resizes when the keyboard opens for the amount field.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
