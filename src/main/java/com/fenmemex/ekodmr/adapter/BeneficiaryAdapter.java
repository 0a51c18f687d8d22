/*
 * Shows EkoBeneficiary rows in a RecyclerView, with search filtering and a delete and a transfer
 * action on each row. The constructor snapshots the given list into allBeneficiaries, and filter
 * rebuilds the shown list from that snapshot. A delete click asks for confirmation, then
 * sendDeleteRequest posts the recipient id with the session's token and customer id through
 * EkoDeleteRequestManager. The result comes back to onResult, which dismisses the progress dialog
 * and either shows success and reopens AddBeneMain or shows an alert. The context passed in must
 * be an Activity, because navigation casts it.
 */
package com.fenmemex.ekodmr.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.eko.AddBeneMain;
import com.fenmemex.ekodmr.eko.TransferActivity;
import com.fenmemex.ekodmr.ekomodel.EkoBeneficiary;
import com.fenmemex.ekodmr.ekorequestmanager.EkoDeleteRequestManager;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.utils.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The adapter is its own response listener, so delete results come back to onResult here.
 */
public class BeneficiaryAdapter extends RecyclerView.Adapter implements com.fenmemex.listener.ResponseListener {
    /**
     * Written to the Crashlytics log just before each exception this adapter records, so reports
     * can be grouped by it.
     */
    public static final String TAG = "a";
    /**
     * Snapshot taken at construction and the only source filter reads from, so items added to the
     * shown list later are dropped by the next filter call.
     */
    public List allBeneficiaries;
    /**
     * This is the caller's own list object, not a copy, so filter clears and refills it in place
     * and the caller sees those changes too.
     */
    public final List beneficiaries;
    public List beneficiariesCopy;
    public final Context context;
    public LayoutInflater inflater;
    /**
     * Set to this adapter in the constructor and handed to the delete request manager, so its
     * result arrives at onResult.
     */
    public final ResponseListener listener;
    /**
     * Assigned only when a delete request is actually sent; onResult dismisses it when it isn't
     * null.
     */
    public PopupDialog progressDialog;
    public final AppSession session;

    /**
     * Both copies made here are shallow: they hold the same EkoBeneficiary objects as the caller's
     * list.
     */
    public BeneficiaryAdapter(Context context, List beneficiaries) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        listener = this;
        session = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allBeneficiaries = new ArrayList();
        allBeneficiaries.addAll(beneficiaries);
        beneficiariesCopy = new ArrayList();
        beneficiariesCopy.addAll(beneficiaries);
    }

    /**
     * When there is no connection, only an alert is shown: no request is sent and no progress
     * dialog is opened. The request reports back through onResult, which dismisses the dialog
     * opened here.
     */
    public final void sendDeleteRequest(String id) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // Opened before the request is sent, so it is already showing when the response
                // reaches onResult and dismisses it.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // Request body: API token and customer id from the session, the recipient id to
                // delete, and the format key set to the JSON value.
                Map hashMap = new HashMap();
                hashMap.put(ApiConfig.apiTokenKey, session.getApiToken());
                hashMap.put(ApiConfig.custIdKey, session.getCustomerId());
                hashMap.put(ApiConfig.recipientIdKey, id);
                hashMap.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The response is delivered asynchronously to listener, that is, to this adapter's
                // onResult.
                EkoDeleteRequestManager.getInstance(context).sendRequest(listener, ApiConfig.ekoDeleteRecipientUrl, hashMap);
            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception exe) {
            // Any exception is logged and reported to Crashlytics, and no message is shown to the
            // user.
            Log.e("Exception", " == " + exe);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exe);
        }
    }

    @Override
    public void onResult(String requestCode, String message) {
        try {
            // The local copy is read once; it stays null if no delete request has been sent from
            // this adapter.
            PopupDialog popupDialog = progressDialog;
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            // Only the code "DEL" takes the success path, with message as its text. Any other code
            // shows message in an alert. A null requestCode throws and lands in the catch below.
            if (requestCode.equals("DEL")) {
                // The dialog is not cancelable, so the user must press dismiss, which is what
                // triggers the screen reload below.
                PopupDialog.with(context).setType(DialogType.SUCCESS).setTitle(context.getResources().getString(StringResourceIds.success)).setMessage(message).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(Dialog dialog) {
                        super.onDismissClicked(dialog);
                        Intent intent = new Intent(context, AddBeneMain.class);
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing AddBeneMain to the top
                        // instead of stacking it again. The casts below require the adapter to be
                        // built with an Activity context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ((Activity) context).startActivity(intent);
                        ((Activity) context).overridePendingTransition(AnimRes.abc_anim_android_rl, AnimRes.abc_anim);
                        ((Activity) context).finish();
                    }
                });
            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), message);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Search is case-insensitive in the default locale and checks bank name, account number,
     * recipient name, mobile number and IFSC, in that order. The else-if chain adds each item at
     * most once: a search for "sbi" matches a bank name "SBI Bank" and skips the other fields. A
     * null searchWord throws before the clear, so the list is unchanged. A null field throws
     * partway through, leaving only the items matched so far. An empty word restores every item.
     */
    public void filter(String searchWord) {
        try {
            String lowerCase = searchWord.toLowerCase(Locale.getDefault());
            beneficiaries.clear();
            if (lowerCase.isEmpty()) {
                beneficiaries.addAll(allBeneficiaries);
            } else {
                for (EkoBeneficiary item : (List<EkoBeneficiary>) allBeneficiaries) {
                    if (item.getBankName().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        beneficiaries.add(item);
                    } else if (item.getAccountNumber().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        beneficiaries.add(item);
                    } else if (item.getRecipientName().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        beneficiaries.add(item);
                    } else if (item.getMobileNumber().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        beneficiaries.add(item);
                    } else if (item.getIfsc().toLowerCase(Locale.getDefault()).contains(lowerCase)) {
                        beneficiaries.add(item);
                    }
                }
            }
            // Needed because the list is mutated in place; without it the RecyclerView keeps
            // drawing stale rows.
            notifyDataSetChanged();
        } catch (Exception exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * An empty list returns at once. Each of the five fields either sets its text and shows its
     * row, or hides the row when the text is empty. The VISIBLE branch matters because views are
     * recycled: a row hidden for one item must be shown again for the next. A null field throws,
     * and the catch leaves the remaining rows as they were from the view's previous item.
     */
    public void bindItem(BeneficiaryViewHolder holder, final int position) {
        try {
            if (beneficiaries.isEmpty()) {
                return;
            }
            if (!((EkoBeneficiary) beneficiaries.get(position)).getBankName().isEmpty()) {
                holder.bankName.setText(((EkoBeneficiary) beneficiaries.get(position)).getBankName());
                holder.ll_bank.setVisibility(View.VISIBLE);
            } else {
                // GONE removes the whole bank row from the layout.
                holder.ll_bank.setVisibility(View.GONE);
            }
            if (!((EkoBeneficiary) beneficiaries.get(position)).getRecipientName().isEmpty()) {
                holder.nickname.setText(((EkoBeneficiary) beneficiaries.get(position)).getRecipientName());
                holder.ll_ac.setVisibility(View.VISIBLE);
            } else {
                holder.ll_ac.setVisibility(View.GONE);
            }
            if (!((EkoBeneficiary) beneficiaries.get(position)).getAccountNumber().isEmpty()) {
                holder.text_accountnumber.setText(((EkoBeneficiary) beneficiaries.get(position)).getAccountNumber());
                holder.ll_ac_no.setVisibility(View.VISIBLE);
            } else {
                holder.ll_ac_no.setVisibility(View.GONE);
            }
            if (!((EkoBeneficiary) beneficiaries.get(position)).getIfsc().isEmpty()) {
                holder.text_ifsc.setText(((EkoBeneficiary) beneficiaries.get(position)).getIfsc());
                holder.ll_ifsc_code.setVisibility(View.VISIBLE);
            } else {
                holder.ll_ifsc_code.setVisibility(View.GONE);
            }
            if (!((EkoBeneficiary) beneficiaries.get(position)).getMobileNumber().isEmpty()) {
                holder.mobileNumber.setText(((EkoBeneficiary) beneficiaries.get(position)).getMobileNumber());
                holder.ll_mob_no.setVisibility(View.VISIBLE);
            } else {
                holder.ll_mob_no.setVisibility(View.GONE);
            }
            // The click handler reads the position from getAbsoluteAdapterPosition at click time,
            // not from these tags.
            holder.transfer.setTag(Integer.valueOf(position));
            holder.text_del.setTag(Integer.valueOf(position));
        } catch (Exception exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            Log.e("Exception", " == " + exception);
        }
    }

    /**
     * An inner (non-static) class, so its click code can reach the adapter's context and
     * beneficiaries.
     */
    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView bankName;
        public LinearLayout ll_ac;
        public LinearLayout ll_ac_no;
        public LinearLayout ll_bank;
        public LinearLayout ll_ifsc_code;
        public LinearLayout ll_mob_no;
        public TextView mobileNumber;
        public TextView nickname;
        public TextView text_accountnumber;
        public TextView text_del;
        public TextView text_ifsc;
        public TextView transfer;

        /**
         * Views are looked up once per holder. Both buttons share this holder as click listener,
         * and onClick tells them apart by view id.
         */
        public BeneficiaryViewHolder(View itemView) {
            super(itemView);
            bankName = itemView.findViewById(ViewIds.bankname);
            nickname = itemView.findViewById(ViewIds.nickname);
            text_accountnumber = itemView.findViewById(ViewIds.accountnumber);
            text_ifsc = itemView.findViewById(ViewIds.ifsc);
            mobileNumber = itemView.findViewById(ViewIds.mobile_number);
            ll_bank = itemView.findViewById(ViewIds.bank);
            ll_ac = itemView.findViewById(ViewIds.ac);
            ll_ac_no = itemView.findViewById(ViewIds.ac_no);
            ll_ifsc_code = itemView.findViewById(ViewIds.ifsc_code);
            ll_mob_no = itemView.findViewById(ViewIds.mob_no);
            transfer = itemView.findViewById(ViewIds.transfer);
            text_del = itemView.findViewById(ViewIds.del);
            itemView.findViewById(ViewIds.transfer).setOnClickListener(this);
            itemView.findViewById(ViewIds.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == ViewIds.del) {
                    // Confirmation comes first and the dialog can't be cancelled; only the
                    // positive button goes on to send a delete.
                    PopupDialog.with(context).setType(DialogType.STANDARD).setTitle(context.getString(StringResourceIds.are)).setMessage(context.getString(StringResourceIds.del)).setIcon(DrawableRes.ic_delete_dust).setPositiveText(context.getResources().getString(StringResourceIds.yes)).setNegativeText(context.getResources().getString(StringResourceIds.no)).setCancelable(false).show(new PopupDialogListener() {
                        @Override
                        public void onNegativeClicked(Dialog dialog) {
                            // Choosing no only closes the dialog; nothing is sent.
                            super.onNegativeClicked(dialog);
                        }

                        @Override
                        public void onPositiveClicked(Dialog dialog) {
                            super.onPositiveClicked(dialog);
                            BeneficiaryAdapter adapter = BeneficiaryAdapter.this;
                            // The position is read when the user confirms, so it refers to the row
                            // as it currently sits in the filtered list.
                            adapter.sendDeleteRequest(((EkoBeneficiary) adapter.beneficiaries.get(BeneficiaryViewHolder.this.getAbsoluteAdapterPosition())).getRecipientId());
                        }
                    });
                } else if (view.getId() == ViewIds.transfer) {
                    // Transfer screen gets the recipient id, bank name, account holder name,
                    // account number, IFSC and IMPS-scheduled value as extras.
                    Intent intent = new Intent(context, TransferActivity.class);
                    // Transfer details come from AppData.recipients, indexed by this adapter's
                    // position.
                    intent.putExtra(ApiConfig.idFieldKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getRecipientId());
                    intent.putExtra(ApiConfig.bankFieldKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getBankName());
                    intent.putExtra(ApiConfig.accountNameParamKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getRecipientName());
                    intent.putExtra(ApiConfig.accountNoParamKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getAccountNumber());
                    intent.putExtra(ApiConfig.ifscCodeParamKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getIfsc());
                    intent.putExtra(ApiConfig.isImpsScheduledKey, AppData.recipients.get(getAbsoluteAdapterPosition()).getImpsScheduled());
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                }
            } catch (Exception exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(BeneficiaryAdapter.TAG);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e("Exception", " == " + exception);
            }
        }
    }

    @Override
    public BeneficiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent so its layout params apply; attachToRoot is false because
        // RecyclerView attaches the view itself.
        return new BeneficiaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_ekobene, parent, false));
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows the last filter call.
        return beneficiaries.size();
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only BeneficiaryViewHolder instances.
        bindItem((BeneficiaryViewHolder) holder, position);
    }
}
