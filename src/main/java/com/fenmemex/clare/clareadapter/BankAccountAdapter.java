/*
 * Shows saved beneficiary accounts in a RecyclerView, filters them by text, and starts either a
 * delete request or a transfer screen for the tapped row. The constructor snapshots the passed
 * list into allItems, and filterAccounts rebuilds the displayed items list from that snapshot
 * before redrawing. A delete tap opens a confirmation dialog. On confirm, sendDeleteRequest shows
 * a progress dialog and posts the request with this adapter as listener. onResult then closes that
 * dialog, notifies the caller's ActionListener on success, and shows the server message. A
 * transfer tap packs the row's fields into an Intent for ClareTransferActivity.
 */
package com.fenmemex.clare.clareadapter;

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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.claremodel.ClareUserDetails;
import com.fenmemex.clare.clareactivity.ClareTransferActivity;
import com.fenmemex.clare.clareimps.StatusNotifyRequest;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for the beneficiary list. It also acts as the response listener for its own delete
 * request. Each instance and its view holders use the items list and the context it was built
 * with, which they read through getItems() and getContext().
 */
public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder> implements ResponseListener {
    /**
     * Short tag written to Crashlytics before each recorded exception; the filter path appends "
     * FILTER" to it.
     */
    public static final String logTag = "a";
    public AppSession session;
    public List items;
    public Context context;
    public LayoutInflater inflater;
    public ResponseListener listener;
    /**
     * Caller's hook, called with three nulls after a successful delete; the adapter does not
     * remove the deleted row from items itself.
     */
    public ActionListener callback;
    public List allItems, sourceItems;

    /**
     * Set by sendDeleteRequest and dismissed in onResult when the server reply arrives.
     */
    public PopupDialog progressDialog;

    public BankAccountAdapter(Context context, List items, ActionListener actionListener) {
        this.context = context;
        // This keeps the caller's list object, not a copy. filterAccounts later clears and
        // refills this same list object, so the caller's list changes with it.
        this.items = items;
        // Passing the adapter itself to StatusNotifyRequest is what routes the delete reply into
        // onResult.
        listener = this;
        callback = actionListener;
        session = new AppSession(this.context);
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // allItems is filled from the list as it stands now. Later edits to the caller's list
        // reach the display through items, but they are lost on the next filterAccounts call,
        // which refills items only from this copy.
        this.allItems = new ArrayList();
        this.allItems.addAll(this.items);
        this.sourceItems = new ArrayList();
        this.sourceItems.addAll(this.items);
    }

    @Override
    public BankAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent's context and not attached here, because RecyclerView
        // attaches them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_clbene, parent, false);
        return new BankAccountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankAccountViewHolder holder, int position) {
        bindAccount(holder, position);
    }

    /**
     * Sends the delete request for one beneficiary id when the network is connected. Otherwise it
     * shows the no-internet alert and sends nothing. The progress dialog created here is dismissed
     * in onResult, so the two must stay paired.
     */
    private void sendDeleteRequest(String user) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // The request carries the session API token, the beneficiary id and the response
                // format key.
                Map params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.beneficiaryIdKey, user);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // contacting server
                StatusNotifyRequest.getInstance(context).sendRequest(listener, ApiConfig.dmtDeleteBeneficiaryUrl, params);

            } else {

                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            // Failures while building or sending the request are only logged to Crashlytics and
            // Logcat; the user sees no message.
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Dismissed before the status check so the dialog closes whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only the exact string SUCCESS counts. Any other text shows the server message as an
            // alert. A null status throws inside the try and is just logged, after the progress
            // dialog has already closed.
            if (status.equals("SUCCESS")) {
                // update listener
                callback.onAction(null, null, null);
                // The dialog is not cancelable, so the user must tap dismiss; its listener adds
                // nothing beyond the default dismiss.
                PopupDialog.with(context)
                        .setType(DialogType.SUCCESS)
                        .setTitle(context.getResources().getString(StringResourceIds.success))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }

                        });


            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), message);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not allItems, so the row count follows the last filterAccounts
        // call.
        return items.size();
    }

//Setting the data of the model class on the views which are displayed in the recycler view

    public void bindAccount(BankAccountViewHolder holder, int position) {
        // Each of the six text fields follows the same rule: a non-empty value is shown and its
        // row made visible, and an empty one hides the row. Getters map to views as written, for
        // example getPincode into bankNameText and getCity into mobileText. A null field throws;
        // the catch logs it, and the remaining views keep whatever the recycled holder showed
        // before.
        try {
            if (!items.isEmpty()) {
                if (!((ClareUserDetails) items.get(position)).getPincode().isEmpty()) {
                    holder.bankNameText.setText(((ClareUserDetails) items.get(position)).getPincode());
                    holder.bankLayout.setVisibility(View.VISIBLE);
                } else {
                    // Views are recycled, so each branch sets its layout visibility explicitly.
                    holder.bankLayout.setVisibility(View.GONE);
                }
                if (!((ClareUserDetails) items.get(position)).getAddress().isEmpty()) {
                    holder.accountNameText.setText(((ClareUserDetails) items.get(position)).getAddress());
                    holder.accountLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.accountLayout.setVisibility(View.GONE);
                }
                if (!((ClareUserDetails) items.get(position)).getPhone().isEmpty()) {
                    holder.accountNumberText.setText(((ClareUserDetails) items.get(position)).getPhone());
                    holder.accountNumberLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.accountNumberLayout.setVisibility(View.GONE);
                }
                if (!((ClareUserDetails) items.get(position)).getEmail().isEmpty()) {
                    holder.ifscText.setText(((ClareUserDetails) items.get(position)).getEmail());
                    holder.ifscLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.ifscLayout.setVisibility(View.GONE);
                }
                if (!((ClareUserDetails) items.get(position)).getDistrict().isEmpty()) {
                    holder.upiText.setText(((ClareUserDetails) items.get(position)).getDistrict());
                    holder.upiLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.upiLayout.setVisibility(View.GONE);
                }

                // The active row is hidden for every item, and activeText is never filled.
                holder.activeLayout.setVisibility(View.GONE);

                if (!((ClareUserDetails) items.get(position)).getCity().isEmpty()) {
                    holder.mobileText.setText(((ClareUserDetails) items.get(position)).getCity());
                    holder.mobileLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.mobileLayout.setVisibility(View.GONE);
                }

                // set position
                holder.deleteButton.setTag(position);
                // Both tags store the position at bind time; onClick instead reads
                // getAbsoluteAdapterPosition at the moment of the tap.
                holder.transferButton.setTag(position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void filterAccounts(String value) {
        try {
            // Lowercasing happens before items.clear(), so a null value throws here and leaves the
            // current list untouched. Both sides of each match use the device locale.
            value = value.toLowerCase(Locale.getDefault());
            items.clear();
            if (value.isEmpty()) {
                items.addAll(allItems);
            } else {
                // Searches address, pincode, email and phone, in that order; district and city are
                // not searched. The else-if chain adds an item once even when several fields
                // match. For example, value "98" keeps an item with phone "9876" and pincode
                // "980001" just once.
                for (Object item : allItems) {
                    if (((ClareUserDetails) item).getAddress().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareUserDetails) item).getPincode().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareUserDetails) item).getEmail().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareUserDetails) item).getPhone().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    }
                }
            }
            // Redraws every row, since any part of the list may have changed.
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " " + "FILTER");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Starts the delete request of the given adapter for the given beneficiary id
    public static void deleteAccount(BankAccountAdapter adapter, String id) {
        // The adapter must not be null, because the request is sent through its own session,
        // context and listener.
        adapter.sendDeleteRequest(id);
    }

    public List getItems() {
        return items;
    }

    public Context getContext() {
        return context;
    }
    //initializing the views which are displayed in the recyclerview

    public class BankAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView accountNameText, accountNumberText, ifscText, mobileText, bankNameText,upiText,
                activeText;
        public LinearLayout  bankLayout,accountLayout,accountNumberLayout, ifscLayout,upiLayout,activeLayout,mobileLayout;

        public TextView deleteButton,transferButton;


        public BankAccountViewHolder(View itemView) {
            super(itemView);
            accountNameText = itemView.findViewById(ViewIds.acname);
            accountNumberText = itemView.findViewById(ViewIds.acno);
            ifscText = itemView.findViewById(ViewIds.ifsc);
            mobileText = itemView.findViewById(ViewIds.mob);
            bankNameText = itemView.findViewById(ViewIds.bankname);
            upiText = itemView.findViewById(ViewIds.upi);
            activeText = itemView.findViewById(ViewIds.active);

            bankLayout = itemView.findViewById(ViewIds.bank);
            accountLayout = itemView.findViewById(ViewIds.ac);
            accountNumberLayout = itemView.findViewById(ViewIds.ac_no);
            ifscLayout = itemView.findViewById(ViewIds.ifsc_code);
            upiLayout = itemView.findViewById(ViewIds.upi_id);
            activeLayout = itemView.findViewById(ViewIds.active_text);
            mobileLayout= itemView.findViewById(ViewIds.mob_no);

            deleteButton= itemView.findViewById(ViewIds.del);
            transferButton= itemView.findViewById(ViewIds.transfer);

            // Both action views call back into this holder, and onClick tells them apart by view
            // id.
            itemView.findViewById(ViewIds.del).setOnClickListener(this);
            itemView.findViewById(ViewIds.transfer).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.del) {

                    // Nothing is sent until the user confirms, and the dialog cannot be cancelled
                    // by tapping outside it.
                    PopupDialog.with(getContext())
                            .setType(DialogType.STANDARD)
                            .setTitle(getContext().getString(StringResourceIds.are))
                            .setMessage(getContext().getString(StringResourceIds.del))
                            .setIcon(DrawableRes.ic_delete_dust)
                            .setPositiveText(getContext().getResources().getString(StringResourceIds.yes))
                            .setNegativeText(getContext().getResources().getString(StringResourceIds.no))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    // The position is read when Yes is tapped, and getName() of
                                    // that row is sent as the beneficiary id.
                                    deleteAccount(BankAccountAdapter.this, ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getName());
                                }

                            });
                } else if (v.getId() == ViewIds.transfer) {
                    // Each extra pairs an ApiConfig key with a ClareUserDetails getter, matching
                    // the fields shown in bindAccount, and getName() again serves as the
                    // beneficiary id.
                    Intent intent = new Intent(getContext(), ClareTransferActivity.class);
                    intent.putExtra(ApiConfig.beneficiaryIdFieldKey, ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getName());
                    intent.putExtra(ApiConfig.accountNameParamKey,  ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getAddress());
                    intent.putExtra(ApiConfig.accountNoParamKey, ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getPhone());
                    intent.putExtra(ApiConfig.ifscCodeParamKey,  ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getEmail());
                    intent.putExtra(ApiConfig.mobKey,  ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getCity());
                   intent.putExtra(ApiConfig.bankFieldKey,  ((ClareUserDetails) getItems().get(getAbsoluteAdapterPosition())).getPincode());
                    ((Activity) getContext()).startActivity(intent);

                    ((Activity) getContext()).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                }
            } catch (Exception e) {
                // The context must be an Activity. Otherwise the cast throws, no screen starts,
                // and the failure is only logged here.
                FirebaseCrashlytics.getInstance().log(logTag);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }



    }



}
