/*
 * Builds a payment request form as an Android fragment: two spinners are filled either from a
 * network reply or from the cached AppData lists, and two text fields are checked as the user
 * types and again on each button press. Spinner and radio listeners write the chosen mode id, bank
 * code and wallet type into fields that onClick reads later, so a submission uses whatever was
 * last selected. A picked slip image is held as a bitmap, encoded as JPEG Base64 and posted with
 * the other form values. onAttach and onCreate must run before onCreateView, which relies on the
 * activity and session they set.
 */
package com.fenmemex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.imagepicker.ImagePicker;
import com.imagepicker.constant.ImageProvider;
import com.imagepicker.listener.DismissListener;
import com.fenmemex.StringResourceIds;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.BankBean;
import com.fenmemex.model.PaymentMode;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.request.BankListRequest;
import com.fenmemex.request.PayRequest;
import com.fenmemex.request.PaymentModeRequest;
import com.fenmemex.utils.AppData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Payment request screen: the user picks a payment mode and a bank, enters an amount and payment
 * info, may attach a slip image, and submits. Results of all three network calls come back through
 * onResult, because this fragment registers itself as the ResponseListener.
 */
public class PaymentRequestFragment extends Fragment implements View.OnClickListener, ResponseListener {

    // Static logger tag
    public static final String TAG = "d";

    // Variables
    private CoordinatorLayout coordinatorLayout;
    /**
     * Form widgets are looked up once in onCreateView and then read by the validators, the
     * watchers and onClick.
     */
    private EditText amountInput;
    private EditText paymentInfoInput;
    private Button paymentRequestButton;
    private Spinner paymentModeSpinner;
    private Spinner bankSpinner;
    /**
     * Text of the current mode spinner item; it stays null until the spinner first reports a
     * selection, and validatePaymentMode then returns false through its catch.
     */
    private String selectedPaymentMode = null;
    private String selectedBankName = null;
    /**
     * Starts empty and is replaced by the session lookup on each mode selection, but only once
     * paymentModeList has been built.
     */
    private String paymentModeId = "";
    /**
     * Sent as the bank parameter; it is reset to empty whenever the placeholder is picked or no
     * bank list has been built.
     */
    private String bankCode = "";
    /**
     * This list and bankList are rebuilt by each populate call with the placeholder at index 0;
     * they are non-null only after one has run, which the spinner listeners use as a guard.
     */
    private ArrayList paymentModeList;
    private ArrayList bankList;
    /**
     * These labels sit at index 0 of each spinner list, and a selection equal to them counts as no
     * choice.
     */
    private String defaultPaymentModeLabel = "Select PaymentMode";
    private String defaultBankLabel = "Select Bank";
    private LinearLayout dmrView;
    private RadioGroup dmrRadioGroup;
    private RadioButton mainRadio;
    private RadioButton dmrRadio;
    private TextView amountErrorText;
    private TextView infoErrorText;
    private Activity activity = null;
    private Context context;
    private AppSession appSession;
    private ResponseListener responseListener;
    /**
     * Set by the mode fetch and by the payment submit; onResult dismisses it on whichever reply
     * arrives first, even a bank reply.
     */
    private PopupDialog progressDialog;
    private View rootView;
    private ImageView slipImage;
    private Uri slipUri;
    /**
     * Null means no slip is attached, and submitPaymentRequest then sends an empty string under
     * the slip key.
     */
    private Bitmap slipBitmap = null;
    /**
     * Either "main" or "dmr"; it picks which bank flag populateBanks filters on and is posted as
     * the type parameter. It stays "main" when DMR is off, because the radio listener is then
     * never set.
     */
    private String requestType = "main";

        // Constructor
    public PaymentRequestFragment() {
    }


    /**
     * Inflates the form, starts or skips the two list fetches, wires every listener and returns
     * the root view; activity and appSession must already be set, or the first lines throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(LayoutRes.fragment_payment_request, container, false);
        coordinatorLayout = rootView.findViewById(ViewIds.coordinator);
        amountInput = rootView.findViewById(ViewIds.input_amount);
        amountErrorText = rootView.findViewById(ViewIds.errorinputAmount);
        paymentInfoInput = rootView.findViewById(ViewIds.input_info);
        infoErrorText = rootView.findViewById(ViewIds.errorinputInfo);
        paymentRequestButton = rootView.findViewById(ViewIds.btn_payment_request);
        paymentModeSpinner = rootView.findViewById(ViewIds.select_paymentmode);
        bankSpinner = rootView.findViewById(ViewIds.select_bank);

        // When the flag is on, modes come from the server and the spinner is filled later in
        // onResult. A "MODE" result clears the flag and falls back to the cached AppData
        // list.
        if (ApiConfig.isPrimaryEnabled) {
            fetchPaymentModes();
        } else {
            populatePaymentModes();
        }

        // Banks follow the same pattern under the second flag: a "BANK" reply clears it and fills
        // the spinner from AppData for the current requestType.
        if(ApiConfig.isSecondaryEnabled) {
            fetchBanks();
        } else {
            populateBanks(this.requestType);
        }

        // The wallet radios are always looked up and labelled from the session, but the row is
        // made visible and wired only when the session has DMR enabled.
        dmrView = rootView.findViewById(ViewIds.dmr_view);
        dmrRadioGroup = rootView.findViewById(ViewIds.radiogroupdmr);

        mainRadio = rootView.findViewById(ViewIds.main);
        mainRadio.setText(appSession.getMainWalletName());

        dmrRadio = rootView.findViewById(ViewIds.dmr);
        dmrRadio.setText(appSession.getDmrWalletName());

        if (appSession.isDmrEnabled()) {
            dmrView.setVisibility(rootView.VISIBLE);
            dmrRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Changing the radio updates requestType and refills the bank spinner for
                    // that type.
                    if (checkedId == ViewIds.main) {
                        requestType = "main";
                    } else if (checkedId == ViewIds.dmr) {
                        requestType = "dmr";
                    }
                    populateBanks(requestType);
                }
            });
        }

        // Maps the chosen mode label to its id through the session; the placeholder label is
        // looked up too, and validatePaymentMode rejects it later on submit.
        paymentModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                try {
                    selectedPaymentMode = paymentModeSpinner.getSelectedItem().toString();

                    // Without a built list the previous paymentModeId is kept.
                    if (paymentModeList != null) {
                        paymentModeId = AppSession.getPaymentModeId(getActivity(), selectedPaymentMode);

                    }
                } catch (Exception exception) {
                    Log.e("Exception", " == " + exception);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Unlike the mode listener, this one maps the placeholder straight to an empty bank code
        // without any lookup.
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                try {
                    selectedBankName = bankSpinner.getSelectedItem().toString();

                    if (bankList != null && !selectedBankName.equals(defaultBankLabel)) {
                        // Example: picking "Select Bank" leaves bankCode as ""; picking a listed
                        // name stores whatever AppSession.getBankCode returns for that name.
                        bankCode = AppSession.getBankCode(activity, selectedBankName);
                    } else {
                        bankCode = "";
                    }
                } catch (Exception exception) {
                    Log.e("Exception", " == " + exception);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Get the button layout from view
        View slipButton = rootView.findViewById(ViewIds.btn_slip);
        slipButton.setOnClickListener(this);

        // Hidden until onActivityResult shows a picked image, and hidden again after a successful
        // payment.
        slipImage = rootView.findViewById(ViewIds.slip_img);
        slipImage.setVisibility(rootView.GONE);

        // Get the button layout from view
        View paymentRequestButton = rootView.findViewById(ViewIds.btn_payment_request);
        paymentRequestButton.setOnClickListener(this);

        // One watcher class serves both fields and branches on the id of the view it was built
        // with.
        amountInput.addTextChangedListener(new FieldTextWatcher(amountInput));
        paymentInfoInput.addTextChangedListener(new FieldTextWatcher(paymentInfoInput));

        // Return the view object to be shown on activity
        return rootView;
    }

    /**
     * Stores the host only when the context is an Activity; onCreate later overwrites it with
     * getActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    // Click listener method of the views
    @Override
    public void onClick(View view) {
        // Both buttons run the same chain of four checks joined by &&, so evaluation stops at the
        // first failure and only that check shows its message or focuses its field; the slip
        // picker therefore opens only on a fully valid form.
        try {
            if (view.getId() == ViewIds.btn_slip) {
                try {
                    if (validatePaymentMode() && validatePaymentId() && validateAmount() && validateInfo()) {
                        openImagePicker();
                    }
                } catch (Exception exception) {
                    Log.e("Exception", " == " + exception);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            } else if (view.getId() == ViewIds.btn_payment_request) {
                try {
                    if (validatePaymentMode() && validatePaymentId() && validateAmount() && validateInfo()) {
                        // Values are read at press time: the trimmed texts plus bankCode,
                        // paymentModeId and slipBitmap as the listeners and the picker last left
                        // them.
                        submitPaymentRequest(bankCode, amountInput.getText().toString().trim(), paymentInfoInput.getText().toString().trim(), paymentModeId, slipBitmap);
                    }
                } catch (Exception exception) {
                    Log.e("Exception", " == " + exception);
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Starts the picker with crop, compress and size limits; request code 203 must match the check
     * in onActivityResult, or the picked image is ignored.
     */
    public void openImagePicker() {
        try {
            ImagePicker.with(this)
                .crop()
                .compress(1024)
                .maxResultSize(1080,1080)
                .setImageProviderInterceptor(new Function1<ImageProvider, Unit>() {
                    @Override
                    public Unit invoke(ImageProvider imageProvider) {
                        // Both callbacks only log, and only when ApiConfig.debugMode is on.
                        if (ApiConfig.debugMode) Log.d("ImagePicker", "Selected ImageProvider: " + imageProvider.toString());
                        return null;
                    }
                })
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDismiss() {
                        if (ApiConfig.debugMode) Log.d("ImagePicker", "Dialog Dismiss");
                    }
                })
                .start(203);
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Handles the picker reply; any exception, such as a null intent or a drawable that is not a
     * BitmapDrawable, is logged and reported instead of propagating.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any code other than 64 falls through to the "Task Cancelled" toast.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                // With RESULT_OK, any other request code is ignored without a message.
                if (requestCode == 203) {
                    slipUri = data.getData();

                    // The bitmap is taken from the ImageView right after setImageURI, so
                    // slipBitmap holds the image as decoded into the view before
                    // ImageLoader.loadUri runs.
                    slipImage.setVisibility(View.VISIBLE);
                    slipImage.setImageURI(slipUri);
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) slipImage.getDrawable();
                    slipBitmap = bitmapDrawable.getBitmap();

                    ImageLoader.loadUri(slipImage,uri,false);
                }
            } else if (resultCode == 64) {
                // For result code 64 the toast shows the text that ImagePicker.getError extracts
                // from the intent.
                Toast.makeText(getActivity(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Task Cancelled", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Sets up the listener, context, activity and session used by every later callback; the
     * keyboard mode is set before super.onCreate, and requireActivity throws if the fragment is
     * not attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        // Reused by every request so that all replies are routed back to onResult.
        this.responseListener = this;
        this.context = this.getActivity();
        this.activity = this.getActivity();
        this.appSession = new AppSession(getActivity());

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds the mode list as the placeholder plus every cached mode name in order and sets a
     * fresh adapter; with no activity or a null or empty cache it returns without touching the
     * spinner. Example: cached modes Cash and Cheque give ["Select PaymentMode", "Cash",
     * "Cheque"].
     */
    private void populatePaymentModes() {
        try {
            if (activity != null && AppData.paymentModes != null && AppData.paymentModes.size() > 0) {
                paymentModeList = new ArrayList();
                paymentModeList.add(0, defaultPaymentModeLabel);
                // j stays equal to i + 1 because index 0 holds the placeholder.
                int j = 1;

                for (int i = 0; i < AppData.paymentModes.size(); i++) {
                    paymentModeList.add(j, AppData.paymentModes.get(i).getPaymentmode());
                    j++;
                }

                ArrayAdapter dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, paymentModeList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                paymentModeSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Same shape as populatePaymentModes but filtered: a bank is listed only if its
     * allowpaymentrequest string is "true" and, for "main", its ismain is "true", or for "dmr",
     * its isdmr is "true". Example: allow "true", ismain "true", isdmr "false" appears only under
     * main. Any other type yields just the placeholder.
     */
    public final void populateBanks(String type) {
        try {
            if (activity != null && AppData.banks != null && AppData.banks.size() > 0) {
                bankList = new ArrayList();
                bankList.add(0, defaultBankLabel);
                int j = 1;

                for (int i = 0; i < AppData.banks.size(); i++) {
                    if ( type.equals("main") && AppData.banks.get(i).getAllowpaymentrequest().equals("true") && AppData.banks.get(i).getIsmain().equals("true") ) {
                        bankList.add(j, AppData.banks.get(i).getBankname());
                        j++;
                    }

                    if (type.equals("dmr")  && AppData.banks.get(i).getAllowpaymentrequest().equals("true") && AppData.banks.get(i).getIsdmr().equals("true")) {
                        bankList.add(j, AppData.banks.get(i).getBankname());
                        j++;
                    }
                }

                ArrayAdapter dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, bankList);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                bankSpinner.setAdapter(dataAdapter);
            }
        } catch (Exception exception) {
            // A null flag string throws inside equals and lands here before setAdapter, so the
            // spinner keeps its previous adapter; this handler logs without reporting to
            // Crashlytics.
            Log.e("Exception", " == " + exception);
        }
    }

    /**
     * Dispatches on the result tag each request reports, closing the progress dialog first for
     * every tag.
     */
    @Override
    public void onResult(String result, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A successful payment notifies the shared event listener, shows the server message
            // and then resets the form.
            if (result.equals("PAY")) {
                if (ApiConfig.eventListener != null) {
                    // The listener is called with three null arguments, so no payment data is
                    // passed on.
                    ApiConfig.eventListener.onAction(null, null, null);
                }
                appSession.showMessage(context, DialogType.SUCCESS, getString(StringResourceIds.success), message);
                // Clearing the texts fires FieldTextWatcher, which hides rather than shows the
                // error labels for empty fields.
                amountInput.setText("");
                paymentInfoInput.setText("");

                // Rebuilding from the AppData caches gives both spinners fresh adapters;
                // requestType is kept, so the bank list still matches the checked wallet radio.
                populatePaymentModes();
                populateBanks(requestType);
                slipImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_transparent, null));
                slipImage.setVisibility(View.GONE);
                // Clearing the bitmap keeps the next submission from resending this slip.
                slipBitmap = null;
            } else if (result.equals("MODE")) {
                // The flags live on ApiConfig, so once cleared, later instances of this screen
                // also skip the fetch and read AppData directly.
                ApiConfig.isPrimaryEnabled = false;
                populatePaymentModes();
            } else if (result.equals("BANK")) {
                ApiConfig.isSecondaryEnabled = false;
                populateBanks(requestType);
            } else if (result.equals("FAILED")) {
                // Every remaining tag, known or not, ends in the same alert titled with the tag
                // itself.
                appSession.showMessage(context, DialogType.ALERT, result, message);
            } else if (result.equals("ELSE")) {
                appSession.showMessage(context, DialogType.ALERT, result, message);
            } else if (result.equals("ERROR")) {
                appSession.showMessage(context, DialogType.ALERT, result, message);
            } else {
                appSession.showMessage(context, DialogType.ALERT, result, message);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Only input that is blank after trimming fails; any other text passes. On failure it shows
     * the amount hint, focuses the field with the keyboard and returns false.
     */
    private boolean validateAmount() {
        boolean valid = true;
        try {

            String input_confirmamount = amountInput.getText().toString().trim();

            if (input_confirmamount.length() < 1) {
                amountErrorText.setText(getString(StringResourceIds.hint_amt));
                amountErrorText.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(amountInput);
                valid = false;
            } else {
                amountErrorText.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return valid;
    }

    /**
     * Applies the same blank-only rule as validateAmount to the payment info field, with its own
     * hint and error label.
     */
    private boolean validateInfo() {
        boolean valid = true;
        try {

            String input_confirmamount = paymentInfoInput.getText().toString().trim();

            if (input_confirmamount.length() < 1) {
                infoErrorText.setText(getString(StringResourceIds.hint_payment_info));
                infoErrorText.setVisibility(View.VISIBLE);
                requestFocusWithKeyboard(paymentInfoInput);
                valid = false;
            } else {
                infoErrorText.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return valid;
    }

    /**
     * Switches the window from the hidden keyboard mode set in onCreate to always visible, but
     * only when the view actually took focus.
     */
    private void requestFocusWithKeyboard(View view) {
        if (view.requestFocus()) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    /**
     * When no selection has been reported yet the field is null, equals throws, and the catch
     * returns false without showing the alert.
     */
    private boolean validatePaymentMode() {
        boolean valid = true;
        try {
            // Compares against the spinner's placeholder label, so selecting it fails here.
            if (selectedPaymentMode.equals(defaultPaymentModeLabel)) {
                valid = false;
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_payment));
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            valid = false;
        }
        return valid;
    }

    /**
     * Rejects only a null id, so the initial empty string passes; the alert uses the
     * select_payment_id text.
     */
    private boolean validatePaymentId() {
        boolean valid = true;
        try {
            if (paymentModeId == null) {
                valid = false;
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.select_payment_id));
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
        }
        return valid;
    }

    /**
     * Shows the progress dialog, then posts the API token and format; the reply reaches onResult,
     * which dismisses the dialog. When offline only an alert appears and the mode spinner stays
     * unfilled, since the cached fallback runs only from onResult.
     */
    public void fetchPaymentModes() {
        try {
            // Check network availability
            if (AppSession.Companion.isNetworkAvailable(this.activity)) {
                // Initialize a new instance of progress dialog
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS,0,false);

                // Parsing the post data in map
                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                PaymentModeRequest.getInstance(activity).sendRequest(responseListener, ApiConfig.paymentModesUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Compresses to JPEG at quality 80 and Base64-encodes with NO_WRAP, so the result has no line
     * breaks. Returns an empty string for a null bitmap or a failed compression, the same value
     * submitPaymentRequest sends when no slip is attached.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayBitmapStream);
                return Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.NO_WRAP).toString();
            } catch (Exception exception) {
                Log.e("Exception", " == " + exception);
                // TAG is logged as a breadcrumb just before the exception, so the report carries
                // it.
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(exception);
                return "";
            }

        } else {
            return "";
        }
    }

    /**
     * Posts the same token and format as fetchPaymentModes but opens no progress dialog; its reply
     * still dismisses any dialog the mode fetch opened.
     */
    public final void fetchBanks() {
        try {
            // Check network availability
            if (AppSession.Companion.isNetworkAvailable(this.activity)) {
                // Parsing the post data in map
                Map<String, String> params = new HashMap<String, String>();

                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                BankListRequest.getInstance(activity).requestBanks(responseListener, ApiConfig.banksUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    // Submit the payment request, with the slip image encoded as Base64 when present
    public final void submitPaymentRequest(String bank, String amount, String payment_info, String paymentmodeid, Bitmap slip) {
        // Arguments come from onClick after validation, while requestType is read from the field
        // instead of being passed in; the progress dialog opened here is closed in onResult
        // whatever tag comes back.
        try {
            // Check network availability
            if (AppSession.Companion.isNetworkAvailable(this.activity)) {
                // Initialize a new instance of progress dialog
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS,0,false);
                // Stays empty when no slip is attached, so the slip key is always present in the
                // request.
                String encodedImage = "";

                if ( slip != null) {
                    encodedImage = encodeBitmapToBase64(slip);
                }

                // Parsing the post data in map
                Map<String, String> params = new HashMap<String, String>();
                // Sends token, amount, mode id, bank code, wallet type, info, slip and format, all
                // as strings.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.paymentModeIdKey, paymentmodeid);
                params.put(ApiConfig.bankIdKey, bank);
                // Sends the current radio selection, which also decides the listed banks.
                params.put(ApiConfig.typeKey, requestType);
                params.put(ApiConfig.paymentInfoKey, payment_info);
                params.put("slip", encodedImage);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                PayRequest.getInstance(activity).sendRequest(responseListener, ApiConfig.paymentRequestUrl, params);

            } else {
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

    }

    /**
     * Checks its field live after each edit, but only while the field is non-blank; clearing a
     * field hides its error instead, so an emptied field is flagged only on a button press.
     */
    private class FieldTextWatcher implements TextWatcher {

        private View view;
        private FieldTextWatcher(View view) {
            this.view = view;
        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (view.getId() == ViewIds.input_amount) {
                    if (!amountInput.getText().toString().trim().isEmpty()) {
                        validateAmount();
                    } else {
                        amountErrorText.setVisibility(View.GONE);
                    }
                } else if (view.getId() == ViewIds.input_info) {
                    if (!paymentInfoInput.getText().toString().trim().isEmpty()) {
                        validateInfo();
                    } else {
                        infoErrorText.setVisibility(View.GONE);
                    }
                }
            } catch (Exception exception) {
                Log.e("Exception", " == " + exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }
}
