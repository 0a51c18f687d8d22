/*
 * Shows bank beneficiaries in a RecyclerView and sends each row's delete, transfer and activate
 * buttons either to another screen or to a removal request. The constructor keeps the caller's
 * list as the displayed list and copies it into a second list, which filter uses to rebuild the
 * view from the full set. Confirming a delete stores the chosen id in a field and sends the remove
 * request through RemitterOtpRequest with this adapter as listener. onResult then reads that id
 * back, either to open the OTP screen or to drop the entry from the shared pending list. The
 * request, result, filter, click and bind code each catch exceptions and log them to Crashlytics
 * instead of rethrowing.
 */
package com.fenmemex.ipaydmr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaydmr.activity.IPayOTPActivity;
import com.fenmemex.ipaydmr.activity.IPayTabsActivity;
import com.fenmemex.ipaydmr.activity.IPayTransferActivity;
import com.fenmemex.ipaydmr.ipayrequestmanager.RemitterOtpRequest;
import com.fenmemex.ipaydmr.model.BeneficiaryAccount;
import com.fenmemex.ipaydmr.utils.DmrSharedState;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Context must be an Activity, because the click and result handlers cast it to Activity to
 * start screens, finish the current one and set transitions.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.BeneficiaryViewHolder> implements ResponseListener {

    /**
     * Logged to Crashlytics as a marker before each recorded exception; filter appends " FILTER"
     * to it.
     */
    private static final String TAG = "a";

    private final Context context;
    /**
     * The displayed list is the caller's own list object, not a copy, so filter's clear and re-add
     * change the caller's list as well.
     */
    private List beneficiaries;

    private ResponseListener responseListener;
    /**
     * selectedBeneficiaryId is set when the user confirms a deletion. onResult reads it after the
     * reply arrives, to fill the OTP intent or to find the pending-list entry to remove.
     */
    private String selectedBeneficiaryId = "", name = "", serviceCode = "504", status = "1";
    private Intent intent;
    private AppSession appSession;
    private LayoutInflater inflater;
    /**
     * A copy taken once at construction. filter always searches this copy, so rows hidden by one
     * search come back on the next.
     */
    private List allBeneficiaries;
    private List backupBeneficiaries;
    private PopupDialog progressDialog;

    /**
     * Both copies are taken from the list as it stands now. An entry the caller adds later can be
     * displayed, but the first filter call clears it from the displayed list and never restores
     * it.
     */
    public BeneficiaryAdapter(Context context, List beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        // The adapter is its own response listener, so the remove request's result comes back to
        // onResult here.
        responseListener = BeneficiaryAdapter.this;
        appSession = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allBeneficiaries = new ArrayList();
        allBeneficiaries.addAll(beneficiaries);

        backupBeneficiaries = new ArrayList();
        backupBeneficiaries.addAll(beneficiaries);
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        return new BeneficiaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_ipaybenef, parent, false));
    }

    @Override
    public void onBindViewHolder(final BeneficiaryViewHolder holder, final int position) {
        bindItem(holder, position);
    }

    /**
     * Sends the remove request for one beneficiary, or shows an offline alert and sends nothing.
     * The reply reaches onResult, which handles both the OTP step and the final success.
     */
    private void requestBeneficiaryAction(String beneficiaryId) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(context)) {
                appSession.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            } else {

                // The progress dialog is kept in a field so onResult can dismiss it when the
                // reply arrives.
                progressDialog = appSession.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                // Token, remitter id and outlet id come from the stored session, so the caller
                // supplies only the beneficiary id.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put("remitter_id", appSession.getRemitterId());
                params.put("beneficiary_id", beneficiaryId);
                params.put(ApiConfig.outletIdKey, appSession.getOutletId());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The provider name stored in the session picks which remove endpoint receives the
                // same params. A provider equal to neither name sends no request.
                if (appSession.getDmrProvider().equals(ApiConfig.ipayName)) {
                    RemitterOtpRequest.getInstance(context).sendRequest(responseListener, ApiConfig.ipayBeneficiaryRemoveUrl, params);
                } else if (appSession.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                    RemitterOtpRequest.getInstance(context).sendRequest(responseListener, ApiConfig.dmr6BeneficiaryRemoveUrl, params);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dismisses the progress dialog first so it does not stay over the next screen or message. A
     * flag of "SEND" passes response on as the OTP reference and opens the OTP screen, "0" means
     * the removal finished, and any other flag shows response as an error alert.
     */
    @Override
    public void onResult(String flag, String response) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (flag.equals("SEND")) {
                intent = new Intent(context, IPayOTPActivity.class);
                intent.putExtra("beneficiary_id", selectedBeneficiaryId);
                intent.putExtra("otpReference", response);
                intent.putExtra(ApiConfig.accountNumberKey, "");
                // The extra keyed "false" carries a mode string; "DEL" here and "VAL_BEN" from the
                // activate button are the two values this adapter sends under that key.
                intent.putExtra("false", "DEL");
                ((Activity) context).startActivity(intent);
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
            } else if (flag.equals("0")) {

                // Removes only the first pending entry whose id equals the deleted id. The break
                // leaves the loop right after remove, so the index is never read against the
                // shifted list.
                if (DmrSharedState.pendingList.size() > 0) {
                    for (int i = 0; i < DmrSharedState.pendingList.size(); i++) {
                        BeneficiaryAccount sendQuery = DmrSharedState.pendingList.get(i);
                        if (sendQuery.getId().equals(selectedBeneficiaryId)) {
                            DmrSharedState.pendingList.remove(i);
                            break;
                        }
                    }
                }

                // The success dialog cannot be cancelled, so the user has to press dismiss, which
                // opens the tabs screen and finishes the current activity.
                PopupDialog.with(context).setType(DialogType.SUCCESS)
                        .setTitle(context.getResources().getString(StringResourceIds.success))
                        .setMessage(response)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                                context.startActivity(new Intent(context, IPayTabsActivity.class));
                                ((Activity) context).finish();
                            }
                        });
            } else {
                appSession.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), response);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Filters the list by name, bank, IFSC or account number
    public void filter(String charText) {
        try {
            // Both the query and each field are lowercased with the default locale, so matching
            // ignores case. For example, the query "Ab" becomes "ab" and matches a name "CAB
            // Store" through "cab store".
            charText = charText.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            // An empty query restores every entry from the copy, in its original order.
            if (charText.length() == 0) {
                beneficiaries.addAll(allBeneficiaries);
            } else {
                // The else-if chain adds each entry at most once even when several fields match.
                // Results keep the order of the copy.
                for (Iterator it = allBeneficiaries.iterator(); it.hasNext(); ) {
                    BeneficiaryAccount beneficiary = (BeneficiaryAccount) it.next();
                    if (beneficiary.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(beneficiary);
                    } else if (beneficiary.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(beneficiary);
                    } else if (beneficiary.getIfsc().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(beneficiary);
                    } else if (beneficiary.getAccount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        beneficiaries.add(beneficiary);
                    }
                }
            }

            // A full refresh, because any number of rows may have appeared or disappeared.
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + " FILTER");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the RecyclerView shows only the current search results.
        return this.beneficiaries.size();
    }

    /**
     * One click listener serves all three buttons of a row and dispatches on the clicked view's
     * id.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nicknameView, bankView, ifscView, accountNumberView, transferButton, deleteButton, validateButton;
        ImageView activeIcon;

        BeneficiaryViewHolder(View view) {
            super(view);

            this.nicknameView = view.findViewById(ViewIds.nickname);
            this.activeIcon = view.findViewById(ViewIds.active);
            this.bankView = view.findViewById(ViewIds.bank);
            this.ifscView = view.findViewById(ViewIds.ifsc);
            this.accountNumberView = view.findViewById(ViewIds.accountnumber);
            this.transferButton = view.findViewById(ViewIds.trans);
            this.deleteButton = view.findViewById(ViewIds.del);
            this.validateButton = view.findViewById(ViewIds.validates);

            view.findViewById(ViewIds.del).setOnClickListener(this);
            view.findViewById(ViewIds.trans).setOnClickListener(this);
            view.findViewById(ViewIds.validates).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Nothing is sent until the user confirms; the negative handler only runs the
                // default behaviour.
                if (view.getId() == ViewIds.del) {

                    PopupDialog.with(context).setType(DialogType.STANDARD)
                            .setTitle(context.getString(StringResourceIds.are))
                            .setMessage(context.getString(StringResourceIds.del))
                            .setIcon(DrawableRes.ic_delete_dust)
                            .setPositiveText(context.getResources().getString(StringResourceIds.yes))
                            .setNegativeText(context.getResources().getString(StringResourceIds.no))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    // The position is read when the user confirms, not when the
                                    // button was pressed. The id goes into the field that onResult
                                    // reads later.
                                    selectedBeneficiaryId = ((BeneficiaryAccount) beneficiaries.get(getAbsoluteAdapterPosition())).getId();
                                    requestBeneficiaryAction(selectedBeneficiaryId);
                                }
                            });

                } else if (view.getId() == ViewIds.trans) {
                    // Reachable only for rows with status "1", since bindItem hides this button
                    // otherwise. It sends no request and only hands the row's fields to the
                    // transfer screen, then finishes the current activity.
                    Intent intent = new Intent(context, IPayTransferActivity.class);
                    intent.putExtra("bencode", ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getResponse());
                    intent.putExtra(ApiConfig.accountNameKey, ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getName());
                    intent.putExtra(ApiConfig.accountNumberKey, ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getAccount());
                    intent.putExtra(ApiConfig.bankKey, ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getBank());
                    intent.putExtra(ApiConfig.bankIfscKey, ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getIfsc());
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).finish();
                    ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                } else if (view.getId() == ViewIds.validates) {

                    // Shown only for rows whose status is not "1". Confirming opens the OTP screen
                    // with an empty OTP reference, unlike delete, which first gets its reference
                    // from the server reply.
                    PopupDialog.with(context).setType(DialogType.STANDARD)
                            .setTitle(context.getString(StringResourceIds.attention))
                            .setMessage("Are you sure to active this beneficiary account?")
                            .setIcon(DrawableRes.approve_icon)
                            .setPositiveText(context.getResources().getString(StringResourceIds.yes))
                            .setNegativeText(context.getResources().getString(StringResourceIds.no))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    Intent intent = new Intent(context, IPayOTPActivity.class);
                                    intent.putExtra("beneficiary_id", ((BeneficiaryAccount) beneficiaries.get(getAdapterPosition())).getId());
                                    intent.putExtra("otpReference", "");
                                    intent.putExtra(ApiConfig.accountNumberKey, "");
                                    intent.putExtra("false", "VAL_BEN");
                                    ((Activity) context).startActivity(intent);
                                    ((Activity) context).finish();
                                    ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                                }
                            });
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }
    }

    /**
     * Status "1" marks an active entry, which shows the active icon and the transfer button and
     * hides validate. Any other value, for example "0", hides the icon and transfer and shows
     * validate instead.
     */
    public void bindItem(BeneficiaryViewHolder holder, int position) {
        try {
            // The size check skips binding entirely when the displayed list is empty, for example
            // after a search with no matches.
            if (beneficiaries.size() > 0) {
                holder.nicknameView.setText(((BeneficiaryAccount) beneficiaries.get(position)).getName());
                if (((BeneficiaryAccount) beneficiaries.get(position)).getStatus().equals("1")) {
                    holder.activeIcon.setVisibility(View.VISIBLE);
                    holder.transferButton.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the validate button's space in the row, while the inactive
                    // branch uses GONE, which collapses the icon and the transfer button.
                    holder.validateButton.setVisibility(View.INVISIBLE);
                } else {
                    holder.activeIcon.setVisibility(View.GONE);
                    holder.transferButton.setVisibility(View.GONE);
                    holder.validateButton.setVisibility(View.VISIBLE);
                }
                // Bank, IFSC and account are set in both status cases. A recycled holder therefore
                // never keeps text from the row it showed before.
                holder.bankView.setText(((BeneficiaryAccount) beneficiaries.get(position)).getBank());
                holder.ifscView.setText(((BeneficiaryAccount) beneficiaries.get(position)).getIfsc());
                holder.accountNumberView.setText(((BeneficiaryAccount) beneficiaries.get(position)).getAccount());

                holder.deleteButton.setTag(Integer.valueOf(position));
                holder.transferButton.setTag(Integer.valueOf(position));
                holder.validateButton.setTag(Integer.valueOf(position));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
