/*
 * Runs a bottom sheet where the user enters an OTP and an MPIN, plus a confirmation MPIN unless
 * the action is TOKENEXPIRED. On submit it either pays with the view model's selected OLW option
 * or sends a set-MPIN request through SdkUiInitializer.apiLayer. The creator must assign
 * setMPinData before the view is created. onViewCreated then takes the activity-scoped
 * PaymentViewModel2, binds the views from that data, and starts observing the view model's
 * LiveData. Those observers drive the progress screen, the resend-OTP label and server-side error
 * text. The action button stays disabled until validateInputs finds every field at its configured
 * length and, when confirmation is needed, both MPINs equal.
 */
package com.payu.ui.view.fragments.olw

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.base.models.ImageParam
import com.payu.base.models.MPinAction
import com.payu.base.models.OlwPaymentOption
import com.payu.ui.ColorRes
import com.payu.ui.IdRes
import com.payu.ui.LayoutRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.StyleRes
import com.payu.ui.model.models.SetMPinData
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.PaymentViewModel2
import com.payu.ui.viewmodel.SetMPinResponseListener
import org.json.JSONObject

/**
 * Implements the focus listener itself, so a single onFocusChange recolours the stroke of all
 * three input fields, which bindViews registers.
 */
class MPinSetupBottomSheet :
    BottomSheetDialogFragment(),
    View.OnFocusChangeListener {

    var ivHeaderIcon: ImageView? = null
    var ivCloseIcon: ImageView? = null
    var tvHeader: TextView? = null
    var tvSubHeader: TextView? = null
    var tvEnterOtp: TextView? = null
    var tvAmount: TextView? = null
    var etOtp: EditText? = null
    var tvOtpError: TextView? = null
    var tvMpinError: TextView? = null
    var tvReMpinError: TextView? = null
    var tvResendOtp: TextView? = null
    var etEnterMpin: EditText? = null
    var tvReEnterMpinHeader: TextView? = null
    var etReEnterMpin: EditText? = null
    var viewHandle: View? = null
    var scrollView: ScrollView? = null
    var ivLoader: AppCompatImageView? = null
    var btnAction: Button? = null
    var viewModel: PaymentViewModel2? = null
    var llProgress: LinearLayout? = null
    var llActionContainer: LinearLayout? = null
    /**
     * Must be set before onViewCreated. When it is null, bindViews never runs, so every view field
     * stays null, no listeners are attached, and the safe calls elsewhere quietly do nothing.
     */
    var setMPinData: SetMPinData? = null
    var tvEnterMpinHeader: TextView? = null

    override fun getTheme(): Int = StyleRes.PayU_BottomSheetDialogTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The dialog uses the same theme as getTheme. Its show listener configures the sheet only once
     * the dialog is shown, when the sheet container exists in the dialog's layout.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(
            requireContext(),
            StyleRes.PayU_BottomSheetDialogTheme
        ).apply {

            setOnShowListener { dialog ->
                configureBottomSheet(this, dialog)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            LayoutRes.payu_mpin_setup_bottomsheet,
            container,
            false
        )
    }

    /**
     * Forces the sheet fully open instead of leaving it at peek height. ADJUST_RESIZE shrinks the
     * window when the keyboard opens, so the fields and the action button stay reachable.
     */
    fun configureBottomSheet(dialog: BottomSheetDialog, di: DialogInterface) {

        // Expand bottom sheet
        dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to the activity, so this sheet shares one PaymentViewModel2
        // instance with the hosting screen, including selectedPaymentOption and the progress
        // flags.
        val activity = activity ?: throw Exception("Invalid Activity")

        viewModel = ViewModelProvider(activity).get(PaymentViewModel2::class.java)

        // Views are bound before observeViewModel, so observer callbacks that fire at once on
        // registration already find the bound views.
        setMPinData?.let { bindViews(it) }

        observeViewModel()
    }

    /**
     * Looks up every view, then configures them from data. Lengths, texts and visibility all come
     * from data, and it sets the rules the later validation relies on.
     */
    fun bindViews(data: SetMPinData) {
        ivHeaderIcon = getView()?.findViewById(IdRes.ivHeaderIcon)
        ivCloseIcon = getView()?.findViewById(IdRes.ivCloseIcon)
        tvHeader = getView()?.findViewById(IdRes.tvHeader)
        tvSubHeader = getView()?.findViewById(IdRes.tvSubHeader)
        tvEnterOtp = getView()?.findViewById(IdRes.tvEnterOtp)
        getView()?.findViewById<TextView>(IdRes.tvSubtitle1)
        tvAmount = getView()?.findViewById(IdRes.tvSubtitle2)
        etOtp = getView()?.findViewById(IdRes.etOtpField)
        tvOtpError = getView()?.findViewById(IdRes.etError)
        tvMpinError = getView()?.findViewById(IdRes.etSetMpinError)
        tvReMpinError = getView()?.findViewById(IdRes.etReEnterMpinError)
        tvResendOtp = getView()?.findViewById(IdRes.tvReAction)
        etEnterMpin = getView()?.findViewById(IdRes.etEnterMpin)
        tvReEnterMpinHeader = getView()?.findViewById(IdRes.tvReEnterMpinHeader)
        etReEnterMpin = getView()?.findViewById(IdRes.etReEnterMpin)
        btnAction = getView()?.findViewById(IdRes.btnAction)
        llProgress =
            getView()?.findViewById(IdRes.llProgressScreen)
        viewHandle =
            getView()?.findViewById(IdRes.viewHandle)
        scrollView =
            getView()?.findViewById(IdRes.scrollView)
        llActionContainer =
            getView()?.findViewById(IdRes.llActionContainer)
        ivLoader =
            getView()?.findViewById(IdRes.payu_loader)

        tvEnterMpinHeader = getView()?.findViewById(IdRes.tvEnterMpinHeader)

        etOtp?.onFocusChangeListener = this
        etEnterMpin?.onFocusChangeListener = this
        etReEnterMpin?.onFocusChangeListener = this

        // UI updates
        ViewUtils.updateBackgroundColor(
            requireContext(),
            btnAction,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )

        ViewUtils.updateBackgroundColor(
            requireActivity(),
            null,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorRes.one_payu_colorPrimary
        )

        // The button starts disabled. Only validateInputs turns it on, once the field checks pass.
        ViewUtils.disableView(btnAction)

        // A TOKENEXPIRED flow asks for the MPIN only once, so the confirmation header and field
        // are removed from the layout.
        if (data.setMPinAction == MPinAction.TOKENEXPIRED) {
            tvReEnterMpinHeader?.visibility = View.GONE
            etReEnterMpin?.visibility = View.GONE
        }

        loadIcon(data)

        tvHeader?.text = data.bankName
        tvEnterOtp?.text = getString(StringIds.payu_enter_otp)
        tvAmount?.text = Utils.getFormattedAmount(
            setMPinData?.currentBalance,
            requireContext()
        )

        // LengthFilter caps input at the configured lengths. This is why validateInputs can
        // compare with == rather than check for overlong input.
        etOtp?.filters = arrayOf(InputFilter.LengthFilter(data.otpLength))
        etEnterMpin?.filters =
            arrayOf(InputFilter.LengthFilter(data.mPinLength))
        etReEnterMpin?.filters =
            arrayOf(InputFilter.LengthFilter(data.mPinLength))

        tvResendOtp?.text = data.reActionText
        btnAction?.text = data.actionText
        tvEnterMpinHeader?.text = data.setMPinText

        // Each watcher is given this fragment, so one watcher is attached to each of the three
        // fields.
        etOtp?.addTextChangedListener(FirstFieldErrorWatcher(this))
        etEnterMpin?.addTextChangedListener(SecondFieldErrorWatcher(this))
        etReEnterMpin?.addTextChangedListener(ThirdFieldErrorWatcher(this))

        // The sub-header is shown only for TOKENEXPIRED with a non-null subHeader. If subHeader is
        // null in that flow, the layout's own visibility is left unchanged.
        if (setMPinData?.setMPinAction == MPinAction.TOKENEXPIRED) {
            data.subHeader?.let {
                tvSubHeader?.visibility = View.VISIBLE
                tvSubHeader?.text = it
            }
        } else {
            tvSubHeader?.visibility = View.GONE
        }

        btnAction?.setOnClickListener {
            onSubmitClicked(data, it)
        }

        tvResendOtp?.setOnClickListener {
            onResendMpinClicked(data, it)
        }

        ivCloseIcon?.setOnClickListener {
            dismissSheet(it)
        }

        etOtp?.requestFocus()

        // Back presses and outside taps no longer dismiss the sheet. Closing happens through the
        // close icon's dismissSheet or through code.
        isCancelable = false
    }

    /**
     * Builds an ImageParam with a drawable derived from the payment type as its default. The
     * loaded image is delivered to LoaderImageListener, which holds this fragment, rather than
     * returned here.
     */
    fun loadIcon(data: SetMPinData) {

        val param = ImageParam(
            data.paymentOption,
            false,
            Utils.getDefaultDrawable(data.paymentOption.paymentType)
        )

        SdkUiInitializer.apiLayer
            ?.getImageForPaymentOption(param, LoaderImageListener(this))
    }


    /**
     * Hides the keyboard, then branches on the action. TOKENEXPIRED completes a payment directly.
     * Any other action first sets the MPIN through the API layer.
     */
    fun onSubmitClicked(data: SetMPinData, view: View?) {

        ViewUtils.hideSoftKeyboard(requireView())

        if (setMPinData?.setMPinAction == MPinAction.TOKENEXPIRED) {
            viewModel?.let {
                val enteredMpin: String? = etEnterMpin?.text?.toString()
                val otp: String? = etOtp?.text?.toString()
                val token = setMPinData?.paymentOption?.token
                // The payment progress flag is raised before the cast. So it is set even when the
                // selected option is not an OlwPaymentOption and no payment is made.
                it.showPaymentProgress.value = true
                // Mutates the view model's shared selected option in place. The entered MPIN, the
                // token and the OTP travel with it into makePayment.
                val paymentOption = it.selectedPaymentOption as? OlwPaymentOption
                paymentOption?.mPin = enteredMpin
                // A null token or OTP leaves the option's existing value in place instead of
                // clearing it.
                if (token != null) {
                    paymentOption?.token = token
                }
                if (otp != null) {
                    paymentOption?.otp = otp
                }
                if (paymentOption != null) {
                    it.makePayment(paymentOption)
                }
            }
        } else {
            viewModel?.let { viewModel ->
                val otp: String = etOtp?.text?.toString() ?: ""
                val enteredMpin: String =
                    etEnterMpin?.text?.toString() ?: ""
                val mobileNumber = data.mobileNumber
                // Maps the action to the flow string sent to the API and the listener. SET gives
                // "SET", FORGOT gives "FORGOT", and any other action gives an empty string.
                val flow =
                    setMPinData?.let {
                        when (it.setMPinAction) {
                            MPinAction.SET -> "SET"
                            MPinAction.FORGOT -> "FORGOT"
                            else -> ""
                        }
                    } ?: ""
                val paymentOption = data.paymentOption
                val postSuccessNavigate = data.postSuccessNavigation
                val dismissDialogAction = DismissDialogAction(this)
                val setMPinDataAction = SetMPinDataAction(this, data)
                viewModel.showProgressScreen
                    .value = true
                val apiCategory = paymentOption.category

                // The set-MPIN request is sent only when the payment option has a category.
                // Without one, nothing is sent after the progress screen has been turned on.
                if (apiCategory != null) {
                    SdkUiInitializer.apiLayer?.setMPin(
                        otp,
                        enteredMpin,
                        mobileNumber,
                        apiCategory,
                        Utils.getBankCodeFromMap(
                            viewModel.selectedPaymentOption?.otherParams as? HashMap<String, String> ?: hashMapOf()
                        ),
                        flow,
                        SetMPinResponseListener(
                            viewModel,
                            dismissDialogAction,
                            paymentOption,
                            postSuccessNavigate,
                            setMPinDataAction,
                            flow
                        )
                    )
                }
            }
        }
    }

    /**
     * Works in two parts. First it sets the action button's enabled state from length and equality
     * checks. Then it shows at most one OTP error and one MPIN error.
     */
    fun validateInputs() {
        val otp = etOtp?.text.toString()
        val newMpin = etEnterMpin?.text.toString()
        val confirmMpin = etReEnterMpin?.text.toString()
        // The checks fail when setMPinData is null. Example: with otpLength 6, the OTP "12345"
        // gives false and "123456" gives true.
        val validOtpCheck =
            setMPinData?.let { otp.length == it.otpLength }
                ?: false

        val validMpinCheck =
            setMPinData?.let { newMpin.length == it.mPinLength }
                ?: false

        // Outside TOKENEXPIRED the confirmation field must also be full length. In TOKENEXPIRED
        // that field is hidden, so it counts as valid, and validateMpins reduces to the first
        // MPIN's length check.
        val validReMpinCheck =
            if (setMPinData?.setMPinAction != MPinAction.TOKENEXPIRED)
            // SET MPIN / FORGOT MPIN → validate 3rd field
                setMPinData?.let {
                    confirmMpin.length == it.mPinLength
                } ?: false
            else
            // TOKEN EXPIRED → DO NOT validate 3rd field
                true

        val validateMpins =
            if (setMPinData?.setMPinAction != MPinAction.TOKENEXPIRED)
                newMpin == confirmMpin
            else
                validMpinCheck

        // Example with SET, otpLength 6 and mPinLength 4. The OTP "123456" with MPINs "1234" and
        // "1234" enables the button. Changing the confirmation to "1243" disables it.
        if (
            validOtpCheck &&
            validMpinCheck &&
            validReMpinCheck &&
            validateMpins
        ) {
            ViewUtils.enableView(btnAction)
        } else {
            ViewUtils.disableView(btnAction)
        }

        // The OTP error is cleared on every call. It comes back only when the field has text, is
        // not focused, and is shorter than otpLength. Example: "123" with otpLength 6 after
        // leaving the field shows the valid-OTP message.
        tvOtpError?.visibility = View.GONE
        val otpValue = etOtp?.text.toString()
        val otpLength = otpValue.length

        if (otpValue.isNotBlank()) {
            if (etOtp?.hasFocus() != true) {
                if (otpValue.isBlank() ||
                    otpLength < (setMPinData?.otpLength ?: 0)
                ) {
                    tvOtpError?.visibility = View.VISIBLE
                    tvOtpError?.text = if (otpLength < (setMPinData?.otpLength ?: 0))
                        getString(StringIds.please_enter_a_valid_otp)
                    else
                        getString(StringIds.payu_otp_invalid)
                } else {
                    tvOtpError?.visibility = View.GONE
                }
            }
        }

        val newMpinDigit = etEnterMpin?.text.toString()
        val confirmMpinDigit = etReEnterMpin?.text.toString()
        val validMpinCheckDigit =
            setMPinData?.let {
                newMpinDigit.length ==
                        it.mPinLength
            } ?: false

        val validReMpinCheckDigit =
            setMPinData?.let {
                confirmMpinDigit.length ==
                        it.mPinLength
            } ?: false

        val validateMpinsDigit = newMpinDigit == confirmMpinDigit


        // Both MPIN labels are hidden first, so an error from an earlier keystroke never lingers.
        // At most one label is then shown again.
        tvMpinError?.visibility = View.GONE
        tvReMpinError?.visibility = View.GONE

        // In TOKENEXPIRED an empty or full-length MPIN shows no error. A shorter one, such as "12"
        // when mPinLength is 4, shows the length message with 4 filled in. The value 4 is also
        // used when setMPinData is null.
        if (setMPinData?.setMPinAction == MPinAction.TOKENEXPIRED) {
            //Empty field check
            if (newMpinDigit.isEmpty()) {
                return
            }

            if (validMpinCheckDigit) {
                tvMpinError?.visibility = View.GONE
                return
            } else {
                if (newMpinDigit.length < (setMPinData?.mPinLength ?: 4)) {
                    tvMpinError?.text = getString(
                        StringIds.mpin_should_be_of_length,
                        setMPinData?.mPinLength ?: 4
                    )
                    tvMpinError?.visibility = View.VISIBLE
                } else {
                    tvMpinError?.text = getString(StringIds.please_enter_a_valid_mpin)
                }
            }
            tvMpinError?.visibility = View.VISIBLE
            return

        } else if (validMpinCheckDigit && validReMpinCheckDigit && validateMpinsDigit) {
            return
        } else {  //Empty field check
            if (newMpinDigit.isEmpty()) {
                return
            }

            if (confirmMpinDigit.isEmpty()) {
                return
            }

            if (newMpinDigit.isNotEmpty() && confirmMpinDigit.isNotEmpty()) {
                if (validateMpinsDigit &&
                    newMpinDigit.length >= (setMPinData?.mPinLength ?: 4)
                ) {
                } else if (newMpinDigit.length < (setMPinData?.mPinLength ?: 4)) {
                    tvMpinError?.text = getString(
                        StringIds.mpin_should_be_of_length,
                        setMPinData?.mPinLength ?: 4
                    )
                    tvMpinError?.visibility = View.VISIBLE
                } else {
                    tvReMpinError?.text =
                        getString(StringIds.mpin_and_re_enter_mpin_is_not_same)
                    tvReMpinError?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Logs the resend tap with the wallet name, the view model's mobile number and the action
     * name, then asks the view model to resend the OTP. The resend label afterwards follows the
     * timer observers.
     */
    fun onResendMpinClicked(data: SetMPinData, view: View?) {
        AnalyticsUtils.logKibanaInfoEvent(
            requireContext(),
            "olw_resend_mpin_otp_clicked",
            JSONObject().apply {
                put("wallet_name", data.paymentOption.bankName)
                put("mobile", viewModel?.getMobileNumber())
                put("flow", data.setMPinAction.name)
            }
        )

        viewModel?.resendOtp(requireContext(), data.paymentOption)
    }

    fun dismissSheet(view: View?) {
        dismiss()
    }

    /**
     * Every observer is tied to viewLifecycleOwner, so callbacks stop when the view is destroyed
     * and are not stacked if the view is recreated.
     */
    fun observeViewModel() {
        viewModel?.resendOtpTimer?.observe(viewLifecycleOwner) {
            updateResendTimer(it)
        }

        viewModel?.isResendTimerRunning?.observe(viewLifecycleOwner) {
            updateResendEnabled(it)
        }

        viewModel?.showProgressScreen?.observe(viewLifecycleOwner) {
            updateLoadingState(it)
        }

        viewModel?.otpErrorMessage?.observe(viewLifecycleOwner) {
            showOtpError(it)
        }

        viewModel?.mpinErrorMessage?.observe(viewLifecycleOwner) {
            showMpinError(it)
        }
    }

    /**
     * Toggles between two mutually exclusive states. While loading, the handle, form and action
     * area are hidden and the loader animation is set up. Otherwise the progress layout is hidden
     * and the form is restored.
     */
    fun updateLoadingState(isLoading: Boolean) {
        if (isLoading) {
            llProgress?.visibility = View.VISIBLE
            ViewUtils.setPayUDialogSettings(
                ivLoader,
                requireActivity()
            )
            viewHandle?.visibility = View.GONE
            scrollView?.visibility = View.GONE
            llActionContainer?.visibility = View.GONE
        } else {
            llProgress?.visibility = View.GONE
            viewHandle?.visibility = View.VISIBLE
            scrollView?.visibility = View.VISIBLE
            llActionContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * The flag means the timer is running. A running timer disables the resend label. A stopped
     * timer enables the label and resets its text to the resend prompt.
     */
    fun updateResendEnabled(enable: Boolean) {
        if (!enable) {
            ViewUtils.enableView(tvResendOtp)
            tvResendOtp ?: return
            tvResendOtp?.text = getString(StringIds.payu_resend_otp)
        } else {
            ViewUtils.disableView(tvResendOtp)
        }
    }

    fun updateResendTimer(timer: Int?) {
        tvResendOtp ?: return
        // Formats the remaining seconds into the resend label. A null timer is passed straight
        // through as the format argument.
        tvResendOtp?.text = getString(StringIds.resend_otp_in_sec, timer)
    }

    /**
     * A null or blank message hides the OTP error, so the view model can clear it by posting an
     * empty value. showMpinError follows the same rule for the MPIN label.
     */
    fun showOtpError(message: String?) {

        if (message.isNullOrBlank()) {
            tvOtpError?.visibility = View.GONE
            return
        }

        tvOtpError?.visibility = View.VISIBLE
        tvOtpError?.text = message
    }

    fun showMpinError(message: String?) {

        if (message.isNullOrBlank()) {
            tvMpinError?.visibility = View.GONE
            return
        }

        tvMpinError?.visibility = View.VISIBLE
        tvMpinError?.text = message
    }

    /**
     * A focused field gets a stroke in the configured primary colour, with the SDK colour as
     * fallback. A field that loses focus is reset to the default stroke. Views with other ids are
     * ignored.
     */
    override fun onFocusChange(view: View?, focusing: Boolean) {
        val viewId = view?.id
        when (viewId) {
            IdRes.etOtpField -> {
                if (focusing)
                    ViewUtils.updateStrokeColor(
                        requireActivity(),
                        etOtp,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        ColorRes.one_payu_colorPrimary
                    )
                else
                    ViewUtils.updateStrokeColor(
                        requireContext(),
                        etOtp
                    )
            }

            IdRes.etEnterMpin -> {
                if (focusing)
                    ViewUtils.updateStrokeColor(
                        requireActivity(),
                        etEnterMpin,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        ColorRes.one_payu_colorPrimary
                    )
                else
                    ViewUtils.updateStrokeColor(
                        requireContext(),
                        etEnterMpin
                    )
            }

            IdRes.etReEnterMpin -> {
                if (focusing)
                    ViewUtils.updateStrokeColor(
                        requireActivity(),
                        etReEnterMpin,
                        SdkUiInitializer.apiLayer?.config?.primaryColor,
                        ColorRes.one_payu_colorPrimary
                    )
                else
                    ViewUtils.updateStrokeColor(
                        requireContext(),
                        etReEnterMpin
                    )
            }
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
