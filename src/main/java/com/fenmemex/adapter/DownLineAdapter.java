/*
 * Lists downline transactions in a RecyclerView with text search, per-row sharing and page-by-page
 * loading. Two lists are kept: allItems holds every row loaded so far and items holds the rows
 * shown; filter rebuilds items from allItems. When the last row binds, paging is on and no filter
 * is narrowing the list, requestDownLines sends a request through DownLineRequest with this
 * adapter as callback. onResult then appends AppData.downLineTransactions to both lists and sets
 * the static ApiConfig.isEnabledByDefault flag, which is shared with any other code reading it.
 * The share button builds a plain-text summary of its row and opens a chooser.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.DownLineBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.request.DownLineRequest;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DownLineAdapter extends RecyclerView.Adapter implements ResponseListener {
    public static final String TAG = "e";
    public final Context context;
    public ResponseListener callback;
    public LayoutInflater inflater;
    public List allItems;
    /**
     * The caller's list itself, not a copy, so filter and onResult change the list the caller
     * passed in.
     */
    public List items;
    public ActionListener2 listener;
    public String fromDate;
    public String toDate;
    /**
     * These three values are reused for every next-page request; txnType is sent as the username
     * parameter.
     */
    public String txnType;
    public AppSession appSession;
    public ProgressDialog progressDialog;

    public DownLineAdapter(Context context, List downLines, ActionListener2 listener, String fromDate, String toDate, String txnType) {
        this.context = context;
        this.items = downLines;
        this.listener = listener;
        // The adapter is its own ResponseListener, so page results come back through
        // onResult.
        this.callback = this;

        this.fromDate = fromDate;
        this.toDate = toDate;
        this.txnType = txnType;

        this.appSession = new AppSession(this.context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Full unfiltered list that filter() searches; pages appended later in onResult go
        // here as well as to items, so they stay after filtering.
        allItems = new ArrayList();
        allItems.addAll(items);
    }

    @Override
    public DownLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_down, parent, false);
        DownLineViewHolder holder = new DownLineViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final DownLineViewHolder mHolder = (DownLineViewHolder) holder;
        bindDownLine(mHolder, position);

    }

    /**
     * Converts a server timestamp such as 14:05:00 in the form yyyy-MM-dd'T'HH:mm:ss to dd-MM-yyyy
     * hh:mm aa, giving 02:05 PM and dropping the seconds. If parsing fails for any reason, the
     * input string is returned unchanged. Used only for the share text.
     */
    private String parseAndFormat(String timestamp) {
        String returnTime = timestamp;

        try {
            DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date date = serverFormat.parse(timestamp);
            DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");

            returnTime = displayFormat.format(date);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

        return returnTime;
    }

    /**
     * Matching ignores case by lower-casing both the query and the fields with the default locale.
     * items is cleared first and refilled from allItems in its order, and notifyDataSetChanged
     * redraws the list.
     */
    public void filter(String text) {
        try {

            text = text.toLowerCase(Locale.getDefault());
            items.clear();

            // An empty query restores every loaded row.
            if (text.length() == 0) {
                items.addAll(allItems);
            } else {

                // The else-if chain adds a row once, at its first matching field, even when
                // several fields contain the query. For example, "55" keeps any row whose user
                // name, status, charged amount, ids or mobile number contains 55. A null field
                // throws, and the catch leaves items holding only the matches found before it.
                for (DownLineBean downLineBean : (List<DownLineBean>) allItems) {

                    if (downLineBean.getUname().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getStatus().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getAmountcharged().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getTranid().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getOptranid().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getReqid().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    } else if (downLineBean.getMn().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(downLineBean);
                    }

                }
            }

            notifyDataSetChanged();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requests one page of downline transactions; the result comes back through onResult on
     * the callback.
     */
    public final void requestDownLines(String offset, String limit, String fromDate, String toDate, String username) {
        try {
            // check internet connection
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // The dialog is anchored to the bottom of the screen and is shown only when it is
                // not already showing.
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                // request parameters
                Map params = new HashMap<>();

                String urlString = "";

                // Each request carries the API token, the offset and row count of the page, the
                // date range, the user name, and asks for JSON.
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());

                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, limit);

                params.put(ApiConfig.dateFromKey, fromDate);
                params.put(ApiConfig.dateToKey, toDate);

                params.put(ApiConfig.usernameKey, username);

                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                urlString = ApiConfig.downlineTransactionsUrl;

                // Results are delivered to callback, which is this adapter, so onResult handles
                // every page.
                DownLineRequest.getInstance(context).sendRequest(callback, urlString, params);

            } else {
                // Without a network an alert is shown, no request is sent and no progress dialog
                // appears.
                appSession.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * The isShowing checks let show and hide be called repeatedly without stacking or dismissing
     * twice.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onResult(String serviceCode, String message) {

        try {
            // The progress dialog is closed first, whatever the result code.
            hideProgress();

            if (serviceCode.equals("DOWN")) {

                // Every loaded page is appended; a page smaller than ApiConfig.initialOffset rows
                // is the last one and stops further paging.
                items.addAll(AppData.downLineTransactions);
                allItems.addAll(AppData.downLineTransactions);
                // Sets paging, which bindDownLine checks before asking for the next
                // page.
                ApiConfig.isEnabledByDefault = AppData.downLineTransactions.size() >= ApiConfig.initialOffset;
                notifyDataSetChanged();
            } else if (serviceCode.equals("ELSE")) {
                // "ELSE" turns paging off and leaves both lists unchanged.
                ApiConfig.isEnabledByDefault = false;
            } else if (serviceCode.equals("ERROR")) {
                // "ERROR" shows the server message under the oops title; any other code becomes
                // the alert's title.
                appSession.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), message);
            } else {
                appSession.showMessage(context, DialogType.ALERT, serviceCode, message);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    @SuppressLint("SetTextI18n")
    public void bindDownLine(DownLineViewHolder holder, int position) {

        try {

            if (this.items.size() > 0) {

                if (items != null) {

                    holder.userName.setText(((DownLineBean) items.get(position)).getUname());

                    holder.providerName.setText(((DownLineBean) items.get(position)).getProvidername() + " ( " + ((DownLineBean) items.get(position)).getProvidertype() + " ) ");
                    holder.mobileNumber.setText(((DownLineBean) items.get(position)).getMn());
                    // The charged amount is parsed as a Double and printed with Double.toString,
                    // so "10" shows as ₹-prefixed "10.0"; a non-numeric value throws and is caught
                    // by the outer handler.
                    holder.chargedAmount.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(((DownLineBean) items.get(position)).getAmountcharged()).toString());

                    holder.statusText.setText(((DownLineBean) items.get(position)).getStatus());

                    // Each id view is shown only when its id is non-empty and hidden with GONE
                    // otherwise; both branches are needed because recycled rows keep the last
                    // visibility.
                    if (((DownLineBean) items.get(position)).getOptranid().length() > 0) {
                        holder.optTxnId.setVisibility(View.VISIBLE);
                        holder.optTxnId.setText(((DownLineBean) items.get(position)).getOptranid() + " ( OP Txn. ID )");
                    } else {
                        holder.optTxnId.setVisibility(View.GONE);
                    }

                    if (((DownLineBean) items.get(position)).getTranid().length() > 0) {
                        holder.txnId.setVisibility(View.VISIBLE);
                        holder.txnId.setText(((DownLineBean) items.get(position)).getTranid() + " ( Txn. ID )");

                    } else {
                        holder.txnId.setVisibility(View.GONE);
                    }

                    if (((DownLineBean) items.get(position)).getReqid().length() > 0) {
                        holder.reqId.setVisibility(View.VISIBLE);
                        holder.reqId.setText(((DownLineBean) items.get(position)).getReqid() + " ( Req. ID )");
                    } else {
                        holder.reqId.setVisibility(View.GONE);
                    }

                    holder.amountText.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(((DownLineBean) items.get(position)).getAmt()).toString());

                    try {
                        Picasso
                                .get()
                                .load(appSession.getBaseUrl() + appSession.getIconPath() + ((DownLineBean) items.get(position)).getProvidername() + ApiConfig.pngExtension)
                                .error(DrawableRes.default_image)
                                .into(holder.providerIcon);

                        // A timestamp equal to the text "null" or empty is shown as it is, without
                        // parsing.
                        if (!((DownLineBean) items.get(position)).getTimestamp().equals("null") && !((DownLineBean) items.get(position)).getTimestamp().equals("")) {
                            DateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            Date date = serverFormat.parse(((DownLineBean) items.get(position)).getTimestamp());
                            // Date and time go on two lines in the cell, with a 12-hour clock and
                            // an AM/PM marker.
                            DateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy\nhh:mm:ss aa");

                            holder.timeText.setText(displayFormat.format(date));
                        } else {
                            holder.timeText.setText(((DownLineBean) items.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        holder.timeText.setText(((DownLineBean) items.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("Exception", " == " + e);
                    }

                }
            }

            // load the next page when the last row is shown
            if (position == getItemCount() - 1) {
                // The next offset is the number of rows loaded so far; with 100 rows loaded the
                // next request starts at "100".
                String offset = Integer.toString(allItems.size());
                // Paging needs the flag set by onResult and an unnarrowed list, so scrolling to
                // the end of filtered results does not load more.
                if (ApiConfig.isEnabledByDefault && items.size() == allItems.size()) {
                    // A next page is requested only when at least 50 rows are shown, using the
                    // default page size and the saved dates and txnType.
                    if (getItemCount() >= 50)
                        requestDownLines(offset, ApiConfig.defaultPageSize, fromDate, toDate, txnType);
                }

            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class DownLineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView userName, timeText, mobileNumber, providerName, amountText, statusText, chargedAmount, txnId, reqId, optTxnId;
        public ImageView providerIcon;
        public AppCompatImageView shareButton;

        public DownLineViewHolder(View view) {
            super(view);

            userName = view.findViewById(ViewIds.list_username);
            providerName = view.findViewById(ViewIds.list_provider);
            providerIcon = view.findViewById(ViewIds.icon);

            mobileNumber = view.findViewById(ViewIds.list_mn);
            chargedAmount = view.findViewById(ViewIds.list_charged);

            optTxnId = view.findViewById(ViewIds.list_optrans);
            txnId = view.findViewById(ViewIds.list_transid);
            reqId = view.findViewById(ViewIds.list_reqid);

            timeText = view.findViewById(ViewIds.list_time);
            statusText = view.findViewById(ViewIds.list_status);
            amountText = view.findViewById(ViewIds.list_amt);
            shareButton = view.findViewById(ViewIds.share);

            // The share view is the only clickable view wired to this holder.
            view.findViewById(ViewIds.share).setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            try {
                if (v.getId() == ViewIds.share) {

                    try {
                        String userName = ((DownLineBean) items.get(this.getAdapterPosition())).getUname();
                        String providerName = ((DownLineBean) items.get(this.getAdapterPosition())).getProvidername();
                        String providerType = ((DownLineBean) items.get(this.getAdapterPosition())).getProvidertype();
                        String mobileNumber = ((DownLineBean) items.get(this.getAdapterPosition())).getMn();
                        String status = ((DownLineBean) items.get(this.getAdapterPosition())).getStatus();
                        // Unlike the row display, amounts in the share text are the raw strings,
                        // not reformatted through Double.
                        String amount = ApiConfig.rupeeSymbolPrefix + ((DownLineBean) items.get(this.getAdapterPosition())).getAmt();
                        String chargedAmount = ApiConfig.rupeeSymbolPrefix + ((DownLineBean) items.get(this.getAdapterPosition())).getAmountcharged();

                        String optranid = ((DownLineBean) items.get(this.getAdapterPosition())).getOptranid();
                        String tranid = ((DownLineBean) items.get(this.getAdapterPosition())).getTranid();
                        String reqid = ((DownLineBean) items.get(this.getAdapterPosition())).getReqid();


                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // One labelled line per field; the timestamp goes through parseAndFormat,
                        // so an unparseable value is sent raw.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Name ( ID ) : " + userName + "\n"
                                + "Provider ( Type ) : " + providerName + " ( " + providerType + " ) " + "\n"
                                + "Number : " + mobileNumber + "\n"
                                + "Status : " + status + "\n"
                                + "Amount : " + amount + "\n"
                                + "Amount Charged : " + chargedAmount + "\n"

                                + "OP Txn ID : " + optranid + "\n"
                                + "Txn ID : " + tranid + "\n"
                                + "Req ID : " + reqid + "\n"

                                + "Timestamp : " + parseAndFormat(((DownLineBean) items.get(this.getAdapterPosition())).getTimestamp()) + "\n");
                        sendIntent.setType("text/plain");

                        // The chooser lets the user pick the app that receives the plain-text
                        // summary.
                        context.startActivity(Intent.createChooser(sendIntent, "Share via"));

                    } catch (Exception e) {
                        // Failures while building or starting the share show a centered toast and
                        // are not sent to Crashlytics; only the outer catch reports.
                        Log.e("Exception", " == " + e);
                        Toast toast = Toast.makeText(context, context.getResources().getString(StringResourceIds.something_try), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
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
