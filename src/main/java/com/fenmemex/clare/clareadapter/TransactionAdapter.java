/*
 * Shows transaction records in a RecyclerView and filters them by text. Each row reads a
 * ClareBankDetails item, prints its fields with a rupee prefix on the money values, colors the
 * status by its value, and reformats the timestamp. The constructor copies the passed list into
 * allItems, and filterTransactions clears the displayed items list and refills it from that copy
 * before redrawing. The displayed list is the caller's own list object, so filtering changes the
 * caller's list too.
 */
package com.fenmemex.clare.clareadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.clare.claremodel.ClareBankDetails;
import com.fenmemex.config.ApiConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {
    /**
     * Tag written to Crashlytics before each recorded exception; the filter path appends "
     * FILTER".
     */
    public static final String logTag = "b";
    public AppSession session;
    public List items;
    public final Context context;
    public LayoutInflater inflater;
    public List allItems, sourceItems;


    public TransactionAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

        session = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Snapshot of the list at construction; every later filter draws only from this copy.
        this.allItems = new ArrayList();
        this.allItems.addAll(this.items);

        this.sourceItems = new ArrayList();
        this.sourceItems.addAll(this.items);
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent's context and left unattached for RecyclerView to add.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_clare_trans, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionViewHolder holder, int position) {
        bindTransaction(holder, position);
    }

    @Override
    public int getItemCount() {
        // Size of the currently filtered list, not of allItems.
        return items.size();
    }

//Setting the data of the model class on the views which are displayed in the recycler view

    public void bindTransaction(TransactionViewHolder holder, int position) {
        try {
            if (!items.isEmpty()) {
                holder.accountNameText.setText(((ClareBankDetails) items.get(position)).getBankName());
                holder.accountNumberText.setText(((ClareBankDetails) items.get(position)).getAccountNumber());
                holder.ifscText.setText(((ClareBankDetails) items.get(position)).getIfsc());
                // The amount comes from getBranch() and the cost from getHolderName(), each
                // prefixed with ApiConfig.rupeeSymbolPrefix.
                holder.amountText.setText(ApiConfig.rupeeSymbolPrefix + ((ClareBankDetails) items.get(position)).getBranch());
                holder.costText.setText(ApiConfig.rupeeSymbolPrefix + ((ClareBankDetails) items.get(position)).getHolderName());
                // INVISIBLE hides the cost text but keeps its space in the row layout, unlike
                // GONE.
                holder.costText.setVisibility(View.INVISIBLE);
                // The RRN line reads getUpiId().
                holder.rrnText.setText("RRN " + ((ClareBankDetails) items.get(position)).getUpiId());

                // Status text is always getAccountType() as received. Only its color depends on an
                // exact, case-sensitive match against SUCCESS, PENDING, FAILED and REFUND, so
                // "success" falls to the black default. A null account type throws here, and the
                // outer catch then skips the timestamp.
                if (((ClareBankDetails) items.get(position)).getAccountType().equals("SUCCESS")) {
                    holder.statusText.setText(((ClareBankDetails) items.get(position)).getAccountType());
                    holder.statusText.setTextColor(Color.parseColor("#009900"));
                } else if (((ClareBankDetails) items.get(position)).getAccountType().equals("PENDING")) {
                    holder.statusText.setText(((ClareBankDetails) items.get(position)).getAccountType());
                    holder.statusText.setTextColor(Color.parseColor("#226DFF"));
                } else if (((ClareBankDetails) items.get(position)).getAccountType().equals("FAILED")) {
                    holder.statusText.setText(((ClareBankDetails) items.get(position)).getAccountType());
                    holder.statusText.setTextColor(Color.parseColor("#FF1616"));
                }
                else if (((ClareBankDetails) items.get(position)).getAccountType().equals("REFUND")) {
                    holder.statusText.setText(((ClareBankDetails) items.get(position)).getAccountType());
                    holder.statusText.setTextColor(Color.parseColor("#5f50e1"));
                }
                else {
                    holder.statusText.setText(((ClareBankDetails) items.get(position)).getAccountType());
                    holder.statusText.setTextColor(Color.BLACK);
                }

                // getMobile() carries the timestamp. The literal text "null" and any value that
                // fails to parse are shown exactly as received. For example, "2023-04-05T14:30:00"
                // becomes "2023-04-05 14:30:00". The output uses HH, which is 24-hour time, so the
                // afternoon and the morning are told apart.
                try {
                    // This inner try keeps a bad timestamp from reaching the outer catch, so the
                    // raw text still appears. SimpleDateFormat is lenient by default, and parse
                    // reads only the leading match. So "2023-04-05T14:30:00.123Z" also yields
                    // "2023-04-05 14:30:00", and a month of 13 rolls into the next year instead of
                    // failing.
                    if (!((ClareBankDetails) items.get(position)).getMobile().equals("null")) {
                        Date startDateNew = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(((ClareBankDetails) items.get(position)).getMobile());
                        DateFormat endDateFormatNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        holder.timeText.setText(endDateFormatNew.format(startDateNew));
                    } else {
                        holder.timeText.setText(((ClareBankDetails) items.get(position)).getMobile());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    holder.timeText.setText(((ClareBankDetails) items.get(position)).getMobile());
                    FirebaseCrashlytics.getInstance().log(logTag);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void filterTransactions(String value) {
        try {
            // Lowercasing comes before items.clear(), so a null value throws and leaves the shown
            // list as it was.
            value = value.toLowerCase(Locale.getDefault());
            items.clear();
            if (value.isEmpty()) {
                items.addAll(allItems);
            } else {
                // Searches status, bank name, IFSC, account number, holder name and UPI id; the
                // timestamp and amount are not searched. For example, "fail" keeps items whose
                // status is FAILED. The else-if chain adds each item at most once.
                for (Object item : allItems) {
                    if (((ClareBankDetails) item).getAccountType().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareBankDetails) item).getBankName().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareBankDetails) item).getIfsc().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareBankDetails) item).getAccountNumber().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareBankDetails) item).getHolderName().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    } else if (((ClareBankDetails) item).getUpiId().toLowerCase(Locale.getDefault()).contains(value)) {
                        items.add(item);
                    }
                }
            }
            // Redraws all rows because the list was rebuilt.
            notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag + " " + "FILTER");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //initializing the views which are displayed in the recyclerview

    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView accountNameText, accountNumberText, ifscText, timeText, amountText, costText,
                statusText, rrnText;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            accountNameText = itemView.findViewById(ViewIds.acname);
            accountNumberText = itemView.findViewById(ViewIds.acno);
            ifscText = itemView.findViewById(ViewIds.ifsc);
            amountText = itemView.findViewById(ViewIds.amt);
            costText = itemView.findViewById(ViewIds.yourcost);
            statusText = itemView.findViewById(ViewIds.status);
            rrnText = itemView.findViewById(ViewIds.rrn);
            timeText = itemView.findViewById(ViewIds.time);
        }

        @Override
        public void onClick(View v) {

        }
    }

}
