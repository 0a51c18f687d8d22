/*
 * Shows the withdrawal history in a RecyclerView list, one row per withdrawal record, with a
 * search filter and icons that open the row's invoice. The caller's list is kept as items and is
 * what the adapter displays. fullList is a copy taken at construction that filter always searches,
 * so each search starts from every row rather than from the previous result. bindItem picks
 * colours, the progress indicator and message wording from the row's status and type, and the
 * click handler reads the tapped row from items by its current adapter position. Errors in
 * filtering, binding and clicks are caught and sent to Crashlytics instead of crashing the list.
 */
package com.fenmemex.payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WithdrawReportAdapter extends RecyclerView.Adapter {
    public static final String TAG = "f";

    public final Context context;
    public ProgressDialog progressDialog;
    public LayoutInflater inflater;
    public List<WithdrawRecord> items;
    public List<WithdrawRecord> fullList;
    public List<WithdrawRecord> backupList;
    public AppSession session;

    /**
     * items is stored as given, not copied, so filter clears and refills the caller's own list.
     * fullList and backupList are separate copies of its contents at this moment and do not follow
     * later edits to that list.
     */
    public WithdrawReportAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        session = new AppSession(context);
        progressDialog = new ProgressDialog(context);
        // The dialog cannot be dismissed by the back key or by touching outside it.
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        fullList = new ArrayList<WithdrawRecord>();
        fullList.addAll(this.items);
        backupList = new ArrayList<WithdrawRecord>();
        backupList.addAll(this.items);
    }

    /**
     * Lower-cases the query with the default locale and keeps each record from fullList whose
     * status, bank name, IFSC, account number, transaction ID or amount contains it, also
     * lower-cased. The else-if chain adds a record at most once even when several fields match.
     * For example, "hdfc" keeps a row with bank "HDFC Bank" and IFSC "HDFC0001234" a single time.
     * An empty query restores every row.
     */
    public void filter(String s) {
        try {
            s = s.toLowerCase(Locale.getDefault());
            // items is emptied before the scan. If a checked field is null, the resulting
            // exception skips the rest of the loop and notifyDataSetChanged, leaving items with
            // only the rows matched so far.
            items.clear();
            if (s.length() == 0) {
                items.addAll(fullList);
            } else {
                for (WithdrawRecord wp : fullList) {
                    if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    } else if (wp.getBankName().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    } else if (wp.getIfsc().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    } else if (wp.getAccountNumber().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    } else if (wp.getTranId().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    } else if (wp.getAmount().toLowerCase(Locale.getDefault()).contains(s)) {
                        items.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG + " FILTER");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView pdfButton, printButton;
        public TextView amountText, statusText, summaryText, remarkText, nameText, timestampText;
        public ProgressBar progressBar;

        public ViewHolder(View view) {
            super(view);
            progressBar   = view.findViewById(ViewIds.loading);
            amountText    = view.findViewById(ViewIds.amt);
            statusText    = view.findViewById(ViewIds.status);
            summaryText   = view.findViewById(ViewIds.summary);
            nameText      = view.findViewById(ViewIds.name);
            remarkText    = view.findViewById(ViewIds.remark);
            timestampText = view.findViewById(ViewIds.timestamp);
            pdfButton     = view.findViewById(ViewIds.pdf);
            printButton   = view.findViewById(ViewIds.print);

            // The holder itself handles both icons, so onClick tells them apart by view ID.
            view.findViewById(ViewIds.pdf).setOnClickListener(this);
            view.findViewById(ViewIds.print).setOnClickListener(this);
        }

        /**
         * Opens the tapped row's invoice in whatever app handles ACTION_VIEW for the URL. The PDF
         * icon appends ApiConfig.pdfTypeQuery after the transaction ID, and the print icon opens
         * the URL with just the ID. The row comes from getAdapterPosition, which indexes items as
         * it stands now, so after a filter it picks from the filtered rows. A holder that is no
         * longer bound returns -1, and get then throws.
         */
        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.pdf) {
                    // Each branch has its own catch that only prints the stack trace, so a missing
                    // handler app or a bad position is not reported to Crashlytics. The outer
                    // catch only sees errors outside these blocks.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ApiConfig.invoiceUrl
                                + items.get(getAdapterPosition()).getTranId()
                                + ApiConfig.pdfTypeQuery));
                        context.startActivity(i);
                    } catch (Exception e) { e.printStackTrace(); }
                } else if (v.getId() == ViewIds.print) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(ApiConfig.invoiceUrl
                                + items.get(getAdapterPosition()).getTranId()));
                        context.startActivity(i);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. Passing the
        // parent still gives the row its layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.list_withdrawreport, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Fills one recycled row from items at the given position. The holder still carries text and
     * colours from the row it showed before, so each branch overwrites what it uses.
     */
    public void bindItem(ViewHolder holder, final int position) {
        try {
            // Nothing is bound when the list is empty.
            if (this.items.size() > 0 && this.items != null) {
                try {
                    // summaryText is cleared first because only IMPS and UPI rows set it again.
                    // Without this, a recycled holder would keep the previous row's summary,
                    // including in the unknown-status branch.
                    holder.summaryText.setText("");
                    // Status matching is exact and case-sensitive. Each known status sets the
                    // progress bar, amount, status colour, name, summary and remark.
                    if (this.items.get(position).getStatus().equals("SUCCESS")) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.amountText.setText(this.items.get(position).getAmount());
                        holder.statusText.setTextColor(Color.parseColor("#007a00"));
                        holder.statusText.setText(this.items.get(position).getStatus());
                        holder.nameText.setText(this.items.get(position).getBeneName());
                        // Type values other than IMPS and UPI leave summaryText empty.
                        if (this.items.get(position).getType().equals("IMPS")) {
                            // The mask keeps the last four characters. An account number
                            // "123456789012" has length 12, substring(8) gives "9012", and the
                            // summary shows "XXXXXXXXXXX9012". A number of one to three characters
                            // gives a negative start index, so substring throws and the inner
                            // catch writes the raw timestamp, skipping the remark, the formatted
                            // time and the button tags.
                            if (this.items.get(position).getAccountNumber().length() > 0) {
                                // Only the last four digits of the account number are shown
                                holder.summaryText.setText("\u20B9"
                                        + this.items.get(position).getAmount()
                                        + " has been credited to your account ("
                                        + this.items.get(position).getBankName()
                                        + ", XXXXXXXXXXX"
                                        + this.items.get(position).getAccountNumber()
                                        .substring(this.items.get(position).getAccountNumber().length() - 4)
                                        + ").");
                            } else {
                                holder.summaryText.setText("\u20B9"
                                        + this.items.get(position).getAmount()
                                        + " has been credited to your account.");
                            }
                        } else if (this.items.get(position).getType().equals("UPI")) {
                            // For UPI, the stored account number is shown in full as the UPI ID,
                            // and an empty value drops the parenthesised part.
                            holder.summaryText.setText(
                                    this.items.get(position).getAccountNumber().length() > 0
                                            ? "\u20B9" + this.items.get(position).getAmount() + " has been credited to your UPI ID ( " + this.items.get(position).getAccountNumber() + " )."
                                            : "\u20B9" + this.items.get(position).getAmount() + " has been credited to your UPI ID.");
                        }
                        // The remark wraps a thank-you between the namaste and handshake string
                        // resources and puts the transaction ID on its own line.
                        holder.remarkText.setText(
                                context.getString(StringResourceIds.namaste)
                                        + " Thank you for using our services!"
                                        + context.getString(StringResourceIds.handshake)
                                        + "\nTXN. "
                                        + this.items.get(position).getTranId());
                        holder.remarkText.setTextColor(Color.parseColor("#007a00"));
                    } else if (this.items.get(position).getStatus().equals("PENDING")) {
                        // Only pending rows show the progress bar and every other branch hides it,
                        // which matters because holders are reused.
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.amountText.setText(this.items.get(position).getAmount());
                        // Pending rows use the blue from ApiConfig with a black remark, and failed
                        // rows below use the red from ApiConfig.
                        holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                        holder.statusText.setText(this.items.get(position).getStatus());
                        holder.nameText.setText(this.items.get(position).getBeneName());
                        if (this.items.get(position).getType().equals("IMPS")) {
                            // Same last-four masking and short-number behaviour as the success
                            // branch, with processing wording.
                            if (this.items.get(position).getAccountNumber().length() > 0) {
                                holder.summaryText.setText("Your withdrawal of \u20B9"
                                        + this.items.get(position).getAmount()
                                        + " to your account ("
                                        + this.items.get(position).getBankName()
                                        + ", XXXXXXXXXXX"
                                        + this.items.get(position).getAccountNumber()
                                        .substring(this.items.get(position).getAccountNumber().length() - 4)
                                        + ") is being processed.");
                            } else {
                                holder.summaryText.setText("Your withdrawal of \u20B9"
                                        + this.items.get(position).getAmount()
                                        + " to your account is being processed.");
                            }
                        } else if (this.items.get(position).getType().equals("UPI")) {
                            holder.summaryText.setText(
                                    this.items.get(position).getAccountNumber().length() > 0
                                            ? "Your withdrawal of \u20B9" + this.items.get(position).getAmount() + " to your UPI ID ( " + this.items.get(position).getAccountNumber() + " ) is being processed."
                                            : "Your withdrawal of \u20B9" + this.items.get(position).getAmount() + " to your UPI ID is being processed.");
                        }
                        holder.remarkText.setText(
                                "The transaction will be processed within 48 working hours."
                                        + context.getString(StringResourceIds.namaste)
                                        + " Thank you for your patience."
                                        + context.getString(StringResourceIds.handshake));
                        holder.remarkText.setTextColor(Color.parseColor("#000000"));
                    } else if (this.items.get(position).getStatus().equals("FAILED")) {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.amountText.setText(this.items.get(position).getAmount());
                        holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                        holder.statusText.setText(this.items.get(position).getStatus());
                        holder.nameText.setText(this.items.get(position).getBeneName());
                        if (this.items.get(position).getType().equals("IMPS")) {
                            if (this.items.get(position).getAccountNumber().length() > 0) {
                                holder.summaryText.setText("Unfortunately your withdrawal request of \u20B9"
                                        + this.items.get(position).getAmount()
                                        + " to (" + this.items.get(position).getBankName()
                                        + ", XXXXXXXXXXX"
                                        + this.items.get(position).getAccountNumber()
                                        .substring(this.items.get(position).getAccountNumber().length() - 4)
                                        + "). could not be processed due to technical error.");
                            } else {
                                holder.summaryText.setText("Unfortunately your withdrawal request of \u20B9"
                                        + this.items.get(position).getAmount()
                                        + " to account could not be processed due to technical error.");
                            }
                        } else if (this.items.get(position).getType().equals("UPI")) {
                            // Failed UPI rows without an ID reuse the plain account wording rather
                            // than mentioning UPI.
                            holder.summaryText.setText(
                                    this.items.get(position).getAccountNumber().length() > 0
                                            ? "Unfortunately your withdrawal request of \u20B9" + this.items.get(position).getAmount() + " to (" + this.items.get(position).getAccountNumber() + "). could not be processed due to technical error."
                                            : "Unfortunately your withdrawal request of \u20B9" + this.items.get(position).getAmount() + " to account could not be processed due to technical error.");
                        }
                        holder.remarkText.setText(
                                "Please try again or contact our support team for assistance."
                                        + context.getString(StringResourceIds.namaste)
                                        + " Thank you for your patience."
                                        + context.getString(StringResourceIds.handshake));
                        holder.remarkText.setTextColor(Color.parseColor("#000000"));
                    } else {
                        // Unknown statuses set the amount, the status and the status colour, and
                        // clear the name and remark. The progress bar is hidden.
                        holder.progressBar.setVisibility(View.GONE);
                        holder.nameText.setText("");
                        holder.remarkText.setText("");
                        holder.amountText.setText(this.items.get(position).getAmount());
                        holder.statusText.setTextColor(Color.BLACK);
                        holder.statusText.setText(this.items.get(position).getStatus());
                    }
                    // A timestamp equal to ApiConfig.nullString is shown as it is. Any other value
                    // goes through DateUtils.parseDate and formatDate, and if that throws, the
                    // inner catch falls back to the raw string.
                    if (!this.items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                        Date date = DateUtils.parseDate(this.items.get(position).getTimestamp());
                        holder.timestampText.setText(DateUtils.formatDate(date));
                    } else {
                        holder.timestampText.setText(this.items.get(position).getTimestamp());
                    }
                    // The tags record the bound position, but onClick reads getAdapterPosition
                    // instead of them.
                    holder.pdfButton.setTag(position);
                    holder.printButton.setTag(position);
                } catch (Exception e) {
                    // Showing the raw timestamp keeps a time on the row even when formatting or an
                    // earlier step failed. If the position itself is out of range, this get throws
                    // again and reaches the outer catch.
                    holder.timestampText.setText(this.items.get(position).getTimestamp());
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
