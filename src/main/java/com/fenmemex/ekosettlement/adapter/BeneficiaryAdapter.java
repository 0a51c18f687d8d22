/*
 * Shows a list of bank beneficiaries and lets the user start a settlement transfer for one of
 * them. Each row shows bank, account number and IFSC, and its transfer button opens a dialog. In
 * the dialog the user picks a payment mode and enters an amount. Submitting sends the request
 * through FallbackStatusRequest with this adapter as the ResponseListener. onResult then closes
 * the progress dialog, shows the outcome and notifies ApiConfig.eventListener. The paymentMode
 * field is shared by every dialog the adapter opens, so the last mode chosen is preselected next
 * time.
 */
package com.fenmemex.ekosettlement.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ViewIds;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekosettlement.model.BeneficiaryModel;
import com.fenmemex.ekosettlement.request.FallbackStatusRequest;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener {

    // Application constants and variables
    public static final String LOG_TAG = BeneficiaryAdapter.class.getSimpleName();
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The list that drives both getItemCount and binding; rows are read by position and cast to
     * BeneficiaryModel.
     */
    public final List beneficiaries;

    public ResponseListener listener;

    public AppSession session;

    public PopupDialog progressDialog;
    /**
     * Starts as "IMPS" and changes only through the radio group, so it carries the last choice
     * from one dialog to the next.
     */
    public String paymentMode = "IMPS";

    public List visibleBeneficiaries;
    public List allBeneficiaries;

    public BeneficiaryAdapter(Context context, List beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;

        // The adapter is its own listener, so every transfer result comes back to onResult below.
        listener = this;
        session = new AppSession(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        visibleBeneficiaries = new ArrayList();
        visibleBeneficiaries.addAll(this.beneficiaries);

        allBeneficiaries = new ArrayList();
        allBeneficiaries.addAll(this.beneficiaries);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Closes the progress dialog saved by submitTransfer before any result dialog appears;
            // a null check covers results arriving when none was shown.
            dismissProgress();

            // Only the exact status "SUCCESS" gets a success dialog; codes such as "ERROR" or
            // "ELSE" are shown as an alert titled with the code.
            if (status.equals("SUCCESS")) {
                session.showMessage(context, DialogType.SUCCESS, status, message);
            } else {
                session.showMessage(context, DialogType.ALERT, status, message);
            }

            // Callback
            ActionListener eventListener = ApiConfig.eventListener;
            // The callback fires after every result, success or not, always with three empty
            // strings.
            if (eventListener != null) {
                eventListener.onAction("", "", "");
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException((Throwable) e);
            Log.e("Exception", " == " + e);
        }
    }

    public void submitTransfer(String beneId, String amount, String paymentMode) {
        try {
            // CHECK  IF INTERNET
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // SHOW PROGRESS
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // Request body: API token, beneficiary id, trimmed amount text, stored location,
                // chosen mode and the JSON format flag, keyed by the names in ApiConfig.
                Map params = new HashMap();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.beneIdKey, beneId);
                params.put(ApiConfig.amountKey, amount);
                params.put(ApiConfig.latLongKey, session.getLatLong());
                params.put(ApiConfig.modeKey, paymentMode);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // The progress dialog stays open until onResult runs for this request.
                FallbackStatusRequest.getInstance(context).sendRequest(listener, ApiConfig.ekoDoSettlementUrl, params);

            } else {
                // Offline: no request is sent and no progress dialog is opened; only an alert
                // appears.
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException((Throwable) e);
        }
    }

    private void showTransferDialog(final String beneId) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // Throws if the dialog has no window; the catch below then records the exception and
            // the dialog is never shown.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.settlement_eko_transfer);

            // Find references to views in the dialog layout
            TextView title = dialog.findViewById(ViewIds.title);
            RadioGroup radioGroup = dialog.findViewById(ViewIds.radiogroup);
            // Show the mode that will be sent
            if (paymentMode.equals("NEFT")) {
                radioGroup.check(ViewIds.neft);
            } else if (paymentMode.equals("RTGS")) {
                radioGroup.check(ViewIds.rtgs);
            } else if (paymentMode.equals("UPI")) {
                radioGroup.check(ViewIds.upi);
            } else {
                radioGroup.check(ViewIds.imps);
            }

            // Event Listener
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int i) {
                    // An id outside the four buttons leaves paymentMode unchanged.
                    if (i == ViewIds.imps) {
                        paymentMode = "IMPS";
                    } else if (i == ViewIds.neft) {
                        paymentMode = "NEFT";
                    } else if (i == ViewIds.rtgs) {
                        paymentMode = "RTGS";
                    } else if (i == ViewIds.upi) {
                        paymentMode = "UPI";
                    }
                }
            });

            final EditText amountInput = dialog.findViewById(ViewIds.amt);
            final TextView amountError = dialog.findViewById(ViewIds.erroramt);

            Button close = dialog.findViewById(ViewIds.cancel);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button tansfer = dialog.findViewById(ViewIds.btn_submit);
            tansfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whitespace-only input counts as empty: the error text appears and the dialog
                    // stays open. Otherwise the trimmed text is sent, e.g. " 500 " becomes "500".
                    if (amountInput.getText().toString().trim().isEmpty()) {
                        amountError.setVisibility(View.VISIBLE);
                    } else {
                        dialog.dismiss();
                        amountError.setVisibility(View.GONE);
                        // Submit the transfer request
                        submitTransfer(beneId, amountInput.getText().toString().trim(), paymentMode);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException((Throwable) e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the beneficiaries list that was passed in.
        return beneficiaries.size();
    }

    public void bindBeneficiary(final BeneficiaryViewHolder holder, final int position) {
        try {
            // All three fields come from the same item; the name view is filled with the bank, not
            // an account holder name.
            if (!beneficiaries.isEmpty()) {
                holder.nameText.setText(((BeneficiaryModel) beneficiaries.get(position)).getBank());
                holder.accountNumberText.setText(((BeneficiaryModel) beneficiaries.get(position)).getAccountNumber());
                holder.ifscText.setText(((BeneficiaryModel) beneficiaries.get(position)).getIfsc());

                // Position
                holder.transferButton.setTag(position);
                // Both buttons carry their adapter position as a tag.
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException((Throwable) e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.settlement_eko_list, parent, false);
        return new BeneficiaryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeneficiaryViewHolder holder, int position) {
        bindBeneficiary(holder, position);
    }

    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        // Application variables and elements
        public TextView nameText;
        public TextView accountNumberText;
        public TextView ifscText;
        public TextView transferButton;
        public TextView deleteButton;

        public BeneficiaryViewHolder(View itemView) {
            super(itemView);

            // LAYOUT ELEMENT
            nameText = itemView.findViewById(ViewIds.accountname);
            accountNumberText = itemView.findViewById(ViewIds.accountnumber);
            ifscText = itemView.findViewById(ViewIds.ifsc);
            transferButton = itemView.findViewById(ViewIds.transfer);
            deleteButton = itemView.findViewById(ViewIds.del);

            // Setting on Click Listener for the Layout elements
            itemView.findViewById(ViewIds.transfer).setOnClickListener(this);
            itemView.findViewById(ViewIds.del).setOnClickListener(this);

            // The delete button gets a click listener but stays hidden, so only the transfer
            // button can reach onClick.
            itemView.findViewById(ViewIds.del).setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            try {
                // The transfer branch finds the beneficiary by current layout position and opens
                // the dialog with its beneId; an out-of-range position throws and is only
                // recorded.
                if (v.getId() == ViewIds.del) {
                    // Delete button is hidden; nothing to do
                } else if (v.getId() == ViewIds.transfer) {
                    // Transfer
                    showTransferDialog(((BeneficiaryModel) beneficiaries.get(getLayoutPosition())).getBeneId());
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(LOG_TAG);
                FirebaseCrashlytics.getInstance().recordException((Throwable) e);
                Log.e("Exception", " == " + e);
            }
        }
    }
}
