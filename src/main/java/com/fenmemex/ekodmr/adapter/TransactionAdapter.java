/*
 * Shows EkoAccountModel transactions in a RecyclerView, with status colouring, a formatted time,
 * search filtering and a refund action on each row. The constructor snapshots the given list into
 * allTransactions, and filter rebuilds the shown list from that snapshot before notifying the
 * view. bindItem fills each row from the current list. A refund click opens ResendRf with the
 * transaction's tid and txn id when the tid is non-empty, and shows an alert otherwise. The
 * context must be an Activity, because navigation casts it.
 */
package com.fenmemex.ekodmr.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.AnimRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.ekodmr.eko.ResendRf;
import com.fenmemex.ekodmr.ekomodel.EkoAccountModel;
import com.fenmemex.popupdialoglib.DialogType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter {
    /**
     * Written to the Crashlytics log before each recorded exception; filter appends " FILTER" to
     * it.
     */
    public static final String TAG = "b";
    /**
     * Snapshot filled at construction and read by filter, so later additions to the shown list are
     * lost on the next filter call.
     */
    public List allTransactions;
    public final Context context;
    public LayoutInflater inflater;
    public AppSession session;
    /**
     * The caller's own list object, which filter clears and refills in place.
     */
    public List transactions;
    public List transactionsCopy;

    /**
     * Both copies are shallow, holding the same EkoAccountModel objects as the caller's list.
     */
    public TransactionAdapter(Context context, List transactions) {
        this.context = context;
        this.transactions = transactions;
        session = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTransactions = new ArrayList();
        allTransactions.addAll(this.transactions);
        transactionsCopy = new ArrayList();
        transactionsCopy.addAll(this.transactions);
    }

    /**
     * Lowercasing happens before the clear, so a null searchWord throws with the list unchanged.
     * An empty word restores all items. Each item is added at most once, and a null field never
     * matches.
     */
    public void filter(String searchWord) {
        try {
            String lowerCase = searchWord.toLowerCase(Locale.getDefault());
            transactions.clear();
            if (lowerCase.isEmpty()) {
                transactions.addAll(allTransactions);
            } else {
                // Fields are checked in this order: status, bank name, IFSC, account number,
                // amount, txn id. For example, "fail" matches a status of "FAILED" and "500"
                // matches an amount of "1500".
                for (EkoAccountModel item : (List<EkoAccountModel>) allTransactions) {
                    if (fieldContains(item.getStatus(), lowerCase)) {
                        transactions.add(item);
                    } else if (fieldContains(item.getBankName(), lowerCase)) {
                        transactions.add(item);
                    } else if (fieldContains(item.getIfsc(), lowerCase)) {
                        transactions.add(item);
                    } else if (fieldContains(item.getAccountNumber(), lowerCase)) {
                        transactions.add(item);
                    } else if (fieldContains(item.getAmount(), lowerCase)) {
                        transactions.add(item);
                    } else if (fieldContains(item.getTxnId(), lowerCase)) {
                        transactions.add(item);
                    }
                }
            }
            // Required because the list changed in place; without it rows keep their old contents.
            notifyDataSetChanged();
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG + " FILTER");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Returns false for a null field instead of throwing, so one missing value doesn't abort the
     * whole filter. The word is expected to be lowercased already.
     */
    private static boolean fieldContains(String field, String word) {
        return field != null && field.toLowerCase(Locale.getDefault()).contains(word);
    }

    /**
     * An empty list returns at once. The status match is exact and case-sensitive: "SUCCESS" is
     * green, "FAILED" is red, and any other value, including "success", falls to the same green as
     * success. A null status throws into the outer catch before any text is set, so the recycled
     * row keeps its previous values.
     */
    public void bindItem(TransactionViewHolder holder, int position) {
        try {
            if (transactions.isEmpty()) {
                return;
            }
            if (((EkoAccountModel) transactions.get(position)).getStatus().equals("SUCCESS")) {
                holder.statustext.setText("Status : " + ((EkoAccountModel) transactions.get(position)).getStatus());
                holder.statustext.setTextColor(Color.parseColor("#ff007700"));
            } else if (((EkoAccountModel) transactions.get(position)).getStatus().equals("FAILED")) {
                holder.statustext.setText("Status : " + ((EkoAccountModel) transactions.get(position)).getStatus());
                holder.statustext.setTextColor(Color.RED);
            } else {
                holder.statustext.setText("Status : " + ((EkoAccountModel) transactions.get(position)).getStatus());
                holder.statustext.setTextColor(Color.parseColor("#ff007700"));
            }
            // Each field is shown with a fixed label prefix; a null value prints as the text
            // "null" through string concatenation.
            holder.optxntext.setText("OP Txn. : " + ((EkoAccountModel) transactions.get(position)).getTxnId());
            holder.banktext.setText("Bank : " + ((EkoAccountModel) transactions.get(position)).getBankName());
            holder.ifsctext.setText("IFSC : " + ((EkoAccountModel) transactions.get(position)).getIfsc());
            holder.acnotext.setText("Account No. : " + ((EkoAccountModel) transactions.get(position)).getAccountNumber());
            // The amount is shown after the rupee symbol prefix and is not formatted further.
            holder.amounttext.setText("Amount : " + ApiConfig.rupeeSymbolPrefix + ((EkoAccountModel) transactions.get(position)).getAmount());
            // Only records the bound position; the refund click reads the position from
            // getAbsoluteAdapterPosition instead.
            holder.text_refund.setTag(Integer.valueOf(position));
            try {
                // Compares against the literal text "null". Such a value is shown unparsed as
                // "Time : null". A real null reference throws and goes to the fallback below.
                if (!((EkoAccountModel) transactions.get(position)).getTimestamp().equals("null")) {
                    // Input like 2T14:05:09 is parsed in the default time zone. The output pattern
                    // uses hh with an AM/PM marker, so 14:05:09 prints as 02:05:09 PM.
                    Date requiredDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(((EkoAccountModel) transactions.get(position)).getTimestamp());
                    // The output pattern adds a date part and an AM/PM marker; a new formatter is
                    // built on each bind.
                    DateFormat print_Date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
                    String currentDay = print_Date.format(requiredDate);
                    holder.text_timestamp.setText("Time : " + currentDay);
                } else {
                    holder.text_timestamp.setText("Time : " + ((EkoAccountModel) transactions.get(position)).getTimestamp());
                }
            } catch (Exception e) {
                // Fall back to the raw value when the timestamp can't be parsed
                try {
                    // The raw value is shown without the "Time : " label, so a row whose timestamp
                    // didn't parse looks different from a parsed one.
                    holder.text_timestamp.setText(((EkoAccountModel) transactions.get(position)).getTimestamp());
                    Log.e("Exception", " == " + e);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception ex1) {
                    Log.e("Exception", " == " + ex1);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex1);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * An inner class, so onClick can read the adapter's transactions, session and context.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView acnotext;
        public TextView amounttext;
        public TextView banktext;
        public TextView ifsctext;
        public TextView optxntext;
        public TextView statustext;
        public TextView text_refund;
        public TextView text_timestamp;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            statustext = itemView.findViewById(ViewIds.status);
            optxntext = itemView.findViewById(ViewIds.optxn);
            banktext = itemView.findViewById(ViewIds.bank);
            acnotext = itemView.findViewById(ViewIds.acno);
            ifsctext = itemView.findViewById(ViewIds.ifsc);
            amounttext = itemView.findViewById(ViewIds.amount);
            text_timestamp = itemView.findViewById(ViewIds.timestamp);
            text_refund = itemView.findViewById(ViewIds.refund);
            // Only the refund view gets a listener; the other views in the row don't react to
            // clicks.
            itemView.findViewById(ViewIds.refund).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == ViewIds.refund) {
                    try {
                        // The position is taken at click time, so it matches the current filtered
                        // list. An empty tid only shows the alert; a null tid throws and is caught
                        // just below.
                        if (((EkoAccountModel) transactions.get(getAbsoluteAdapterPosition())).getTid().isEmpty()) {
                            session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), "Trans ID not valid");
                        } else {
                            Intent intent = new Intent(context, ResendRf.class);
                            // ResendRf receives the tid and the txn id shown as "OP Txn." on the
                            // row.
                            intent.putExtra(ApiConfig.tidKey, ((EkoAccountModel) transactions.get(getAbsoluteAdapterPosition())).getTid());
                            intent.putExtra(ApiConfig.txnKey, ((EkoAccountModel) transactions.get(getAbsoluteAdapterPosition())).getTxnId());
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                        }
                    } catch (Exception exception) {
                        Log.e("Exception", " == " + exception);
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TransactionAdapter.TAG);
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            } catch (Exception exception) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TransactionAdapter.TAG);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e("Exception", " == " + exception);
            }
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for layout params, with attachToRoot false because RecyclerView
        // attaches it.
        return new TransactionViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_ekotransactions, parent, false));
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so the row count follows the last filter call.
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TransactionViewHolder instances.
        bindItem((TransactionViewHolder) holder, position);
    }
}
