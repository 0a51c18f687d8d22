/*
 * Shows saved settlement bank accounts in a RecyclerView and lets the user send money to one of
 * them or delete it. A click on a row opens one of two dialogs: an amount dialog with a radio
 * group that picks the transfer mode, or a yes/no confirmation. Confirming leads to submitTransfer
 * or deleteSettlement. Each of these checks the network, shows a progress dialog and posts a form
 * through a request singleton, with this adapter as the listener. Replies come back to onResult,
 * which closes the progress dialog, shows a success or alert message and notifies
 * ApiConfig.eventListener. Caught exceptions are sent to Crashlytics and are not rethrown.
 */
package com.fenmemex.ipaysettlement.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ipaysettlement.model.SettlementAccount;
import com.fenmemex.ipaysettlement.request.SettlementTransferRequest;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.ipaysettlement.request.SettlementDeleteRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is its own ResponseListener, so both request singletons report to onResult here, and
 * that reply closes the progress dialog the request opened.
 */
public class SettlementAdapter extends RecyclerView.Adapter<SettlementAdapter.SettlementViewHolder> implements ResponseListener {

    /**
     * This is the caller's list object itself, not a copy. Item count, binding and both click
     * paths read it, so changes the caller makes show up once the adapter is notified.
     */
    public List settlements;
    public static final String LOG_TAG = "a";
    public final Context context;
    public LayoutInflater inflater;
    public AppSession session;
    /**
     * Default transfer mode until the user picks another radio button; each new dialog resets it to
     * this default.
     */
    public String paymentMode = "IMPS";
    /**
     * Assigned by deleteSettlement and by submitTransfer, and dismissed in onResult. It stays null
     * until the first request, which is why dismissProgress checks it.
     */
    public PopupDialog progressDialog;
    public ResponseListener listener;
    /**
     * Together with fullList, this holds copies of the elements taken once in the constructor, so
     * later additions to or removals from the original list do not reach either of them.
     */
    public List filteredList;
    public List fullList;
    public SettlementAdapter(Context context, List l) {
        this.context = context;
        settlements = l;
        // Kept as a field so the request singletons are given this adapter as their callback
        // target.
        listener = this;
        session = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filteredList = new ArrayList();
        filteredList.addAll(settlements);
        fullList = new ArrayList();
        fullList.addAll(settlements);

    }

    @Override
    public SettlementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.settlement_list, parent, false);
        return new SettlementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettlementViewHolder viewHolder, int position) {

        bindItem(viewHolder, position);
    }

    @Override
    public int getItemCount() {

        // Counts the shared list, so a removal by the caller is reflected here once it is applied.
        return settlements.size();
    }

    public void bindItem(SettlementViewHolder holder, int position) {

        try {


            // Nothing is bound for an empty list. Entries are cast to SettlementAccount, so any
            // other element type ends up in the catch below.
            if (settlements.size() > 0 && settlements != null) {

                holder.accountname.setText(((SettlementAccount) settlements.get(position)).getBankName());
                holder.accountnumber.setText(((SettlementAccount) settlements.get(position)).getAccountNumber());
                holder.ifsc.setText(((SettlementAccount) settlements.get(position)).getIfsc());

                // The tags store the position at bind time, but the click handlers find the row
                // with getAdapterPosition instead.
                holder.transfer.setTag(position);
                holder.delete.setTag(position);

            }

        } catch (Exception ex) {

            // A failure here goes to Crashlytics, and the row keeps whatever text it already
            // showed.
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
    }

    /**
     * Caches the row's text views and sends clicks on the transfer and delete views to a single
     * onClick.
     */
    public class SettlementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView accountname;
        public TextView accountnumber;
        public TextView ifsc;
        public TextView transfer;
        public TextView delete;

        public SettlementViewHolder(View itemView) {
            super(itemView);

            accountname = itemView.findViewById(ViewIds.accountname);
            accountnumber = itemView.findViewById(ViewIds.accountnumber);
            ifsc = itemView.findViewById(ViewIds.ifsc);
            transfer = itemView.findViewById(ViewIds.transfer);
            delete = itemView.findViewById(ViewIds.del);

            itemView.findViewById(ViewIds.transfer).setOnClickListener(this);
            itemView.findViewById(ViewIds.del).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            try {

                if (v.getId() == ViewIds.transfer) {

                    // The account id is read from settlements at the row's position at the moment
                    // of the click, then passed to the amount dialog.
                    showTransferDialog(((SettlementAccount) settlements.get(getAdapterPosition())).getId());

                } else if (v.getId() == ViewIds.del) {
                    try {

                        // The confirmation cannot be dismissed from outside the dialog. No only
                        // closes it, and Yes starts the delete.
                        PopupDialog.with(context)
                                .setType(DialogType.STANDARD)
                                .setTitle(context.getResources().getString(StringResourceIds.are))
                                .setMessage(context.getResources().getString(StringResourceIds.del_settlement))
                                .setIcon(DrawableRes.deleted)
                                .setNegativeText(context.getResources().getString(StringResourceIds.no))
                                .setPositiveText(context.getResources().getString(StringResourceIds.yes))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog popupDialog) {
                                        super.onNegativeClicked(popupDialog);
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog popupDialog) {
                                        super.onPositiveClicked(popupDialog);

                                        // The position is read again when Yes is pressed, so the
                                        // id belongs to the row the holder shows at that moment.
                                        deleteSettlement(((SettlementAccount) SettlementAdapter.this.settlements.get(SettlementViewHolder.this.getAdapterPosition())).getId());

                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();

                        // If the confirmation cannot be built, the user sees a short centred toast
                        // and no request is sent.
                        Toast toast = Toast.makeText(context, context.getResources().getString(StringResourceIds.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(LOG_TAG);
                FirebaseCrashlytics.getInstance().recordException(ex);

                ex.printStackTrace();
            }

        }

    }

    /**
     * Builds a new dialog on each call that cannot be cancelled, so only the Cancel and Submit
     * buttons close it. The chosen mode is kept in the adapter's paymentMode field, not in the
     * dialog.
     */
    private void showTransferDialog(String id) {

        try {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.settlement_transfer);

            TextView title = dialog.findViewById(ViewIds.title);
            final RadioGroup radioGroup = dialog.findViewById(ViewIds.radiogroup);
            paymentMode = "IMPS";

            // Maps the four radio ids to mode strings. Any other checked id leaves paymentMode
            // unchanged.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (checkedId == ViewIds.imps) {

                        paymentMode = "IMPS";


                    } else if (checkedId == ViewIds.neft) {
                        paymentMode = "NEFT";


                    } else if (checkedId == ViewIds.rtgs) {
                        paymentMode = "RTGS";


                    } else if (checkedId == ViewIds.upi) {
                        paymentMode = "UPI";

                    }

                }
            });

            final EditText amount = dialog.findViewById(ViewIds.amt);
            final TextView errorAmount = dialog.findViewById(ViewIds.erroramt);
            Button cancel = dialog.findViewById(ViewIds.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            Button submit = dialog.findViewById(ViewIds.btn_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only a blank amount is rejected. For example, "   " shows the error and
                    // keeps the dialog open, while " 250 " is trimmed and sent as "250"; no
                    // numeric check happens here.
                    if (amount.getText().toString().trim().length() < 1) {

                        errorAmount.setVisibility(View.VISIBLE);
                        return;
                    }

                    // The dialog closes before the request starts, so the progress dialog opened
                    // by submitTransfer is the only one showing.
                    dialog.dismiss();
                    errorAmount.setVisibility(View.GONE);

                    // paymentMode is read when Submit is pressed, giving the last radio choice, or
                    // IMPS if no choice was made.
                    submitTransfer(id, amount.getText().toString().trim(), paymentMode);

                }
            });

            dialog.show();
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
    }

    /**
     * Does nothing if no request has opened a progress dialog yet.
     */
    private void dismissProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called by the request singletons with a result code and a message. The code becomes the
     * title of the message dialog.
     */
    @Override
    public void onResult(String resultCode, String result) {

        try {
            dismissProgress();

            // Only the exact code SUCCESS gives a success dialog. ERROR, ELSE or any other server
            // code, for example FAILED, is shown as an alert.
            if (resultCode.equals("SUCCESS")) {

                session.showMessage(context, DialogType.SUCCESS, resultCode, result);

            } else {
                session.showMessage(context, DialogType.ALERT, resultCode, result);

            }

            // After every result, success or not, the shared event listener, if one is set, is
            // called with three empty strings.
            if (ApiConfig.eventListener != null) {

                ApiConfig.eventListener.onAction("", "", "");

            }

        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

            ex.printStackTrace();
        }
    }

    /**
     * Posts the API token, the account id and the json format flag to the delete URL. The reply
     * arrives in onResult.
     */
    public void deleteSettlement(String id) {

        try {

            // When offline, no progress dialog opens and the user sees the no-internet alert
            // instead.
            if (AppSession.Companion.isNetworkAvailable(context)) {

                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put(ApiConfig.idKey, id);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SettlementDeleteRequest.getInstance(context).sendRequest(listener, ApiConfig.deleteSettlementAccountUrl, map);

            } else {

                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

        }
    }

    /**
     * Posts the token, beneficiary id, amount text, the session's lat-long, the transfer mode and
     * the json format flag to the settlement URL. Without a network it only shows the no-internet
     * alert.
     */
    public void submitTransfer(String id, String amount, String mode) {

        try {

            if (AppSession.Companion.isNetworkAvailable(context)) {

                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> map = new HashMap<>();
                map.put(ApiConfig.apiTokenKey, session.getApiToken());
                map.put(ApiConfig.beneIdKey, id);
                map.put(ApiConfig.amountKey, amount);
                map.put(ApiConfig.latLongKey, session.getLatLong());
                map.put(ApiConfig.modeKey, mode);
                map.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                SettlementTransferRequest.getInstance(context).sendRequest(listener, ApiConfig.doSettlementUrl, map);

            } else {

                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception ex) {

            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);

        }
    }

}
