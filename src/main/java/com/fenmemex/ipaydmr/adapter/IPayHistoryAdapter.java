/*
 * Shows a list of money-transfer history entries in a RecyclerView, lets the user narrow it with a
 * text filter, and offers per-row actions for viewing invoices, sharing and refunds. The adapter
 * shows the list it was given and keeps a copy taken at construction as the source for filtering,
 * so each filter call rebuilds the shown list from that copy. Binding fills each row's text views,
 * colours the status, and shows the refund button only when the entry allows it. Taps go to the
 * inner view holder, which reads the entry at its current adapter position. A refund tap posts a
 * request through StatusResponseManager and, on a "TXN" reply, moves to IPayOTPActivity and closes
 * the current activity.
 */
package com.fenmemex.ipaydmr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.ViewIds;
import com.fenmemex.LayoutRes;
import com.fenmemex.AnimRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.ipaydmr.activity.IPayOTPActivity;
import com.fenmemex.ipaydmr.ipayrequestmanager.StatusResponseManager;
import com.fenmemex.ipaydmr.model.TransactionStatus;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.DialogType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IPayHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Label written to the Crashlytics log before each recorded exception, with " FILTER" added
     * when filtering fails.
     */
    public static final String TAG = "b";
    /**
     * Shared by all rows: a refund tap stores the dialog it opens here, and the request callback
     * dismisses whatever this field holds when the reply arrives.
     */
    public PopupDialog progressDialog;

    public String query= "";
    public String message= "";

    public final Context context;

    /**
     * The same list object the caller passed in, not a copy, so filter's clear and refill also
     * change the caller's list.
     */
    public List<TransactionStatus> items;
    public AppSession session;
    public LayoutInflater inflater;

    /**
     * Copy of the entries taken in the constructor. Filter always searches this copy, so entries
     * added to the caller's list later are not searchable.
     */
    public List<TransactionStatus> fullList;
    /**
     * A second copy of the entries as they were at construction.
     */
    public List<TransactionStatus> snapshot;

    /**
     * Expects an Activity context, because the refund callback casts it to Activity to start the
     * OTP screen and finish the current one.
     */
    public IPayHistoryAdapter(Context context, List<TransactionStatus> list) {
        this.context = context;
        this.items = list;
        session = new AppSession(context);
        inflater= (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.fullList = new ArrayList<>();
        this.fullList.addAll(items);
        this.snapshot = new ArrayList<>();
        this.snapshot.addAll(items);
    }

    /**
     * Reformats a server timestamp for the share text; for example a time part of 14:05:00 comes
     * out as 02:05 PM, with the AM/PM marker in the device's default locale.
     */
    private String formatDateString(String dateString) {
        String formattedDate = null;
        try {
            Date parsedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateString);
            DateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            formattedDate = format.format(parsedDate);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Any parse failure is logged and the input is returned unchanged, so the share text
            // still carries the raw value.
            formattedDate = dateString;
        }
        return formattedDate;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds the shown list from fullList by a case-insensitive substring match on status, bank,
     * IFSC, account number, transaction id and amount. For example, the text "Fail" becomes "fail"
     * and keeps every entry whose status is "FAILED".
     */
    public void filter(final String text) {
        try {
            String charText = text.toLowerCase(Locale.getDefault());
            // Clearing first is needed because items is also the shown list; without it, new
            // matches would be appended after the previous result.
            items.clear();
            // An empty query restores every entry from fullList.
            if (charText.length() == 0) {
                items.addAll(fullList);
            } else {
                for (TransactionStatus transaction : fullList) {
                    // The else-if chain stops at the first field that matches, so an entry is
                    // added at most once even when several of its fields contain the text.
                    if (transaction.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    }else

                    if (transaction.getBank().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    } else if (transaction.getIfsc().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    } else if (transaction.getAcno().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    } else if (transaction.getTranId().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    }  else if (transaction.getAmount().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(transaction);
                    }

                }
            }
            // Reached only when the loop finishes. If a getter returns null, the exception goes to
            // the catch below, this refresh is skipped, and items holds only the matches found so
            // far.
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG+" FILTER");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fills one row from items at the given position. Errors are logged rather than thrown, so one
     * bad entry does not stop the list from binding.
     */
    public void populateHolder(HistoryViewHolder holder, int position) {
        try {
            if (items.size() > 0) {
                holder.bankName.setText("Bank. "+items.get(position).getBank());
                holder.accountNumber.setText("A/C No. "+items.get(position).getAcno());
                holder.ifscCode.setText("IFSC Code. "+items.get(position).getIfsc());

                holder.transferType.setText("( "+ items.get(position).getType()+" )");
                holder.amount.setText(ApiConfig.rupeeSymbolPrefix +items.get(position).getAmount());
                holder.transactionId.setText("Trans ID. "+items.get(position).getTranId());
                holder.rrn.setText("Bank RRN. : "+items.get(position).getOpTxn());
                holder.customerId.setText("Customer No. "+items.get(position).getCustId());

                try {
                    // Only the exact upper-case values SUCCESS, PENDING and FAILED get their
                    // configured colours; any other status is shown in black with its own text.
                    if (items.get(position).getStatus().equals("SUCCESS")) {
                        holder.status.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                        holder.status.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("PENDING")) {
                        holder.status.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                        holder.status.setText(items.get(position).getStatus());
                    } else if (items.get(position).getStatus().equals("FAILED")) {
                        holder.status.setTextColor(Color.parseColor(ApiConfig.colorRed));
                        holder.status.setText(items.get(position).getStatus());
                    } else {
                        holder.status.setTextColor(Color.BLACK);
                        holder.status.setText(items.get(position).getStatus());
                    }

                    // Compares against the literal text "null", which is shown as is instead of
                    // being parsed.
                    if (!items.get(position).getTimestamp().equals("null")) {
                        Date parsedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(items.get(position).getTimestamp());
                        DateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
                        holder.timestamp.setText(format.format(parsedDate));
                    }else {
                        holder.timestamp.setText(items.get(position).getTimestamp());
                    }

                    // Only the exact string "true" shows the refund button. INVISIBLE rather than
                    // GONE keeps the row layout the same size either way.
                    if (items.get(position).getAllowRefund().equals("true")) {
                        holder.refundButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.refundButton.setVisibility(View.INVISIBLE);
                    }

                    // The tags record the bound position, but the click handler reads
                    // getAdapterPosition instead.
                    holder.refundButton.setTag(position);
                    holder.pdfButton.setTag(position);
                    holder.printButton.setTag(position);
                    holder.shareButton.setTag(position);

                } catch (Exception e) {
                    // Reached when a status or timestamp step throws, for example on an
                    // unparseable timestamp. The raw timestamp is shown, but the refund visibility
                    // and tags set later in the block are skipped for this binding.
                    holder.timestamp.setText(items.get(position).getTimestamp());

                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Inflating against the
        // parent still applies the layout's parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_ipayhistory, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns HistoryViewHolder.
        populateHolder((HistoryViewHolder) holder, position);
    }

    /**
     * An inner, not static, class, so each holder reads the adapter's items, context, session and
     * progressDialog directly.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView bankName;
        public TextView accountNumber;
        public TextView ifscCode;
        public TextView amount;
        public TextView status;
        public TextView transactionId;
        public TextView transferType;
        public TextView rrn;
        public TextView customerId;
        public TextView timestamp;
        public AppCompatImageView pdfButton;
        public AppCompatImageView printButton;
        public AppCompatImageView shareButton;
        public TextView refundButton;

        public HistoryViewHolder(final View itemView) {
            super(itemView);
            bankName = itemView.findViewById(ViewIds.bank);
            accountNumber = itemView.findViewById(ViewIds.accountnumber);
            ifscCode = itemView.findViewById(ViewIds.ifsc);
            amount = itemView.findViewById(ViewIds.amt);
            status = itemView.findViewById(ViewIds.status);
            transactionId = itemView.findViewById(ViewIds.tranid);
            transferType = itemView.findViewById(ViewIds.transfertype);
            rrn = itemView.findViewById(ViewIds.rrn);
            customerId = itemView.findViewById(ViewIds.custid);
            timestamp = itemView.findViewById(ViewIds.timestamp);
            pdfButton = itemView.findViewById(ViewIds.pdf);
            printButton = itemView.findViewById(ViewIds.print);
            shareButton = itemView.findViewById(ViewIds.share);
            // The holder itself is the listener for all four buttons, and onClick tells them apart
            // by view id.
            itemView.findViewById(ViewIds.pdf).setOnClickListener(this);
            itemView.findViewById(ViewIds.print).setOnClickListener(this);
            itemView.findViewById(ViewIds.share).setOnClickListener(this);

            refundButton = itemView.findViewById(ViewIds.refund);
            itemView.findViewById(ViewIds.refund).setOnClickListener(this);
        }

        /**
         * Sends the refund OTP request for the entry under this row after a network check; without
         * a connection only an alert is shown.
         */
        public final void startRefund() {
            try {
                if (AppSession.Companion.isNetworkAvailable(context)) {
                    // The progress dialog opens before the request is built and is dismissed only
                    // in the response callback.
                    progressDialog = session.showProgressDialog(context,DialogType.PROGRESS, 0, false);
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConfig.apiTokenKey, session.getApiToken());
                    // getAdapterPosition gives the row's current index in items, which can differ
                    // from the bound position after a filter. An invalid index throws into the
                    // catch below.
                    final TransactionStatus item = items.get(getAdapterPosition());
                    // The request identifies the entry by its DMT transaction id, which onClick
                    // has already checked is not empty.
                    params.put(ApiConfig.txnIdKey, item.getDmtTxnId());
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                    StatusResponseManager mInstance = StatusResponseManager.getInstance(context);
                    // The refund endpoint depends on the DMR provider stored in the session
                    String url = "";
                    // If the stored provider matches neither constant, url stays empty and the request
                    // is still sent with it.
                    if (session.getDmrProvider().equals(ApiConfig.ipayName)) {
                        url = ApiConfig.ipaySendRefundOtpUrl;

                    } else if (session.getDmrProvider().equals(ApiConfig.dmr6Name)) {
                        url = ApiConfig.dmr6SendRefundOtpUrl;

                    }
                    // The callback uses the entry captured when the tap happened, so a filter or
                    // rebind in between does not change which entry is used.
                    mInstance.sendRequest(new ResponseListener() {
                        @Override
                        public void onResult(String resp, String msg) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // "TXN" is the reply that opens the OTP screen; any other reply is
                            // shown as an alert with the returned message.
                            if (resp.equals("TXN")) {

                                // The OTP screen receives the DMT transaction id, the transaction
                                // id, the unique transaction id, and a REFUND marker under the key
                                // "false". This activity is then finished, so going back does not
                                // return to this list.
                                Intent intent = new Intent(context, IPayOTPActivity.class);
                                intent.putExtra("beneficiary_id", item.getDmtTxnId());
                                intent.putExtra("otpReference", item.getTranId());
                                intent.putExtra(ApiConfig.accountNumberKey, item.getUniqueTxnId());
                                intent.putExtra("false", "REFUND");
                                ((Activity) context).startActivity(intent);
                                ((Activity) context).finish();
                                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                            } else {

                                session.showMessage(context,DialogType.ALERT, resp, msg);
                            }
                        }
                    }, url, params);
                } else {

                    // Shown when the session reports no network, and no request or dialog is
                    // started.
                    session.showMessage(context,DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.pdf) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The PDF link is invoiceUrl plus the transaction id plus pdfTypeQuery.
                        // The print branch below opens the same link without the query part.
                        i.setData(Uri.parse(ApiConfig.invoiceUrl + items.get(getAdapterPosition()).getTranId()+ ApiConfig.pdfTypeQuery));
                        context.startActivity(i);
                    } catch (Exception e) {
                        // If no app can open the link, the error is only logged, and the user sees
                        // no message.
                        Log.e("Exception", " == " + e);
                    }
                } else if (v.getId() == ViewIds.print) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ApiConfig.invoiceUrl + items.get(getAdapterPosition()).getTranId()));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                } else if (v.getId() == ViewIds.share) {
                    try {
                        String bankLabel = ApiConfig.bankNameLabel;
                        String bank= items.get(getAdapterPosition()).getBank();
                        String accountLabel = ApiConfig.bankAccountLabel;
                        String account= items.get(getAdapterPosition()).getAcno();
                        String ifscLabel = ApiConfig.bankIfscLabel;
                        String ifsc= items.get(getAdapterPosition()).getIfsc();
                        String statusLabel = ApiConfig.statusLabel;
                        String status= items.get(getAdapterPosition()).getStatus();
                        String amountLabel = ApiConfig.amountLabel;
                        String price= items.get(getAdapterPosition()).getAmount();
                        String transIdLabel= ApiConfig.transIdLabel;
                        String transId = items.get(getAdapterPosition()).getTranId();
                        String rrn= items.get(getAdapterPosition()).getOpTxn();
                        String custNo= items.get(getAdapterPosition()).getCustId();
                        String timeLabel= ApiConfig.timestampLabel;
                        // The timestamp goes through formatDateString, which falls back to the raw
                        // value, so an odd timestamp does not stop sharing.
                        String formattedTime= formatDateString(items.get(getAdapterPosition()).getTimestamp());

                        // The transaction id line appears twice.
                        String share = bankLabel + bank + "\n" + accountLabel + account + "\n" + ifscLabel + ifsc + "\n" + statusLabel + status + "\n" + amountLabel + ApiConfig.rupeeSymbolPrefix + price + "\n" + transIdLabel + transId  + "\n" + "Bank RRN " + rrn + "\n" + "Customer No. " + custNo + "\n" + transIdLabel + transId  + "\n" + timeLabel + formattedTime + "\n";

                        // Create the intent
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
// Set the MIME type
                        sharingIntent.setType("text/plain");
// Add the text to share
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, share);
// Create a new Chooser Intent
                        Intent shareIntent = Intent.createChooser(sharingIntent, "Share via");
// Start the chooser activity
                        context.startActivity(shareIntent);
                    } catch (Exception e) {
                        // Any failure while building or launching the share shows a short toast in
                        // the centre of the screen, as well as logging the error.
                        Toast toast = Toast.makeText(context, context.getResources().getString(StringResourceIds.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if (v.getId() == ViewIds.refund) {
                    try {
                        // An empty DMT transaction id stops the refund with an alert before any
                        // network work; a null id throws and is only logged.
                        if (items.get(getAdapterPosition()).getDmtTxnId().length() > 0) {
                            startRefund();
                        } else {

                            session.showMessage(context,DialogType.ALERT, context.getString(StringResourceIds.oops), "Trans ID not valid");
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }

        }
    }

}
