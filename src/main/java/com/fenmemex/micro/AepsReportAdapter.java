/*
 * Binds report rows, held as JSONObjects, to the AEPS and mATM row layout and filters them by
 * text. The constructor keeps the caller's list as items, which the RecyclerView shows, and a copy
 * as allItems. filter rebuilds items from that copy each time, so both narrowing and widening a
 * search work from every original row.
 */
package com.fenmemex.micro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.adapter.HistoryAdapter;
import com.fenmemex.config.ApiConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Rows of the AEPS or mATM report: one JSONObject each, as TransactionFetcher publishes them.
 * filter keeps the rows whose service, bank, number, status, RRN or transaction id holds the
 * text; the list passed in is filtered in place.
 */
public class AepsReportAdapter extends RecyclerView.Adapter<AepsReportAdapter.ReportViewHolder> {

    /**
     * The fields that filter searches; the amount and the time are not searched.
     */
    private static final String[] FILTER_KEYS = {"service", "bankname", "aadhaar", "status", "rrn", "tranid"};

    public final List items;
    public final List allItems;
    /** Formats each row's time as the history report's rows show theirs. */
    public final HistoryAdapter history;

    /** The dates and report type are those of the request; the rows do not show them. */
    public AepsReportAdapter(Context context, List items, String dateFrom, String dateTo, String reportType) {
        this.items = items;
        // The copy is taken once, so rows added to the caller's list later are lost at the next
        // filter.
        this.allItems = new ArrayList(items);
        // Built with an empty list; only its formatTimestamp is used.
        this.history = new HistoryAdapter(context, new ArrayList<>(), null, dateFrom, dateTo, reportType, null);
    }

    public static class ReportViewHolder extends RecyclerView.ViewHolder {
        public TextView service, bank, number, amount, status, rrn, tranid, time;

        public ReportViewHolder(View view) {
            super(view);
            service = view.findViewById(ViewIds.list_provider);
            bank = view.findViewById(ViewIds.bank_name);
            number = view.findViewById(ViewIds.list_mn);
            amount = view.findViewById(ViewIds.list_amt);
            status = view.findViewById(ViewIds.list_status);
            rrn = view.findViewById(ViewIds.rrn);
            tranid = view.findViewById(ViewIds.list_transid);
            time = view.findViewById(ViewIds.list_time);
        }
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new ReportViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_aeps_matm_report, parent, false));
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        // optString gives an empty string for a missing key, so a row lacking a field shows blank
        // text or just its label.
        JSONObject item = (JSONObject) items.get(position);
        holder.service.setText(item.optString("service"));
        holder.bank.setText(item.optString("bankname"));
        holder.number.setText(item.optString("aadhaar"));
        holder.amount.setText(ApiConfig.rupeeSymbolPrefix + item.optString("amt"));
        holder.status.setText(item.optString("status"));
        holder.rrn.setText("RRN : " + item.optString("rrn"));
        holder.tranid.setText(item.optString("tranid") + " ( Txn. ID )");
        holder.time.setText(history.formatTimestamp(item.optString("timestamp")));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void filter(String text) {
        // Both sides are lower-cased, so "SUCC" matches a status of "Success"; an empty query
        // matches every row and restores the full list.
        String query = text.toLowerCase(Locale.getDefault());
        items.clear();
        for (Object o : allItems) {
            JSONObject item = (JSONObject) o;
            for (String key : FILTER_KEYS) {
                if (item.optString(key).toLowerCase(Locale.getDefault()).contains(query)) {
                    items.add(item);
                    // Stops at the first matching key, so a row that matches in several fields is
                    // added only once.
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }
}
