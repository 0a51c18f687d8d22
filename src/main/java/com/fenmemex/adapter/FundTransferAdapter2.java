/*
 * Shows fund-transfer statement rows in a RecyclerView and loads more rows as the user scrolls.
 * The constructor copies the given rows into fullList. filterTransactions rebuilds the shown list,
 * items, from fullList and keeps the text it last used so the filter can be applied again. Binding
 * the last shown row calls requestTransactions, which shows a blocking progress dialog and sends a
 * request with this adapter as the callback. onResult then hides the dialog, appends
 * AppData.fundTransferList to fullList and filters again, while the static
 * ApiConfig.isEnabledByDefault flag, set in onResult and read during binding, decides whether more
 * pages are requested.
 */
package com.fenmemex.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FundTransferBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.FundTransferRequest;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lists fund-transfer rows, filters them locally, shares a row as an image and pages in more rows
 * when the last one is bound. It is its own ResponseListener, so page responses come back to
 * onResult.
 */
public class FundTransferAdapter2 extends RecyclerView.Adapter implements ResponseListener {
    /**
     * Written to the Crashlytics log before each exception is recorded.
     */
    public static final String LOG_TAG = "g";
    public final Context context;
    /**
     * The list the RecyclerView shows: getItemCount and binding read it, and filterTransactions
     * clears and refills it.
     */
    public List<FundTransferBean> items;
    public ActionListener2 listener;
    public AppSession appSession;
    public ProgressDialog progressDialog;
    /**
     * Always this adapter, set in the constructor, so every page response sent by
     * requestTransactions reaches onResult.
     */
    public ResponseListener callback;
    public LayoutInflater inflater;
    /**
     * sourceId and targetId are sent as the date-from and date-to parameters of every page
     * request. A type of "dmr" picks the DMR statement URL, and any other value picks the general
     * one.
     */
    public String sourceId, targetId, type;
    public List<FundTransferBean> fullList;
    /**
     * Starts empty, so the first onResult shows every loaded row. filterTransactions stores the
     * original-case text here for onResult to apply again.
     */
    private String filterText = "";

    /**
     * items is used and cleared in place, so the caller's list changes with it. fullList is a
     * snapshot taken here and is the only source filterTransactions restores from. Rows appended
     * later by paging go into fullList and are then filtered into items.
     */
    public FundTransferAdapter2(Context context, List<FundTransferBean> items,
                                ActionListener2 listener, String sourceId,String targetId, String type) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.callback = this;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.type = type;

        appSession = new AppSession(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fullList = new ArrayList<FundTransferBean>();
        this.fullList.addAll(items);

        // The dialog is not cancelable, so only hideProgressDialog in onResult removes it once a
        // page request has started.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

    }

    /**
     * Holds one row's views. Only the share view gets a click listener, and its click captures
     * shareLayout rather than the whole row.
     */
    public class FundTransferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView firstName, userName, balance, debitText, creditText, transactionId, paymentMode, paymentInfo, timestamp;
        public RelativeLayout shareLayout;

        public FundTransferViewHolder(View v) {
            super(v);
            icon = v.findViewById(ViewIds.icon);
            firstName = v.findViewById(ViewIds.list_firstname);
            userName = v.findViewById(ViewIds.list_username);
            balance = v.findViewById(ViewIds.list_balance);
            debitText = v.findViewById(ViewIds.list_debit);
            creditText = v.findViewById(ViewIds.list_credit);
            paymentMode = v.findViewById(ViewIds.list_mode);
            transactionId = v.findViewById(ViewIds.list_transid);
            paymentInfo = v.findViewById(ViewIds.list_info);
            timestamp = v.findViewById(ViewIds.list_time);

            shareLayout = v.findViewById(ViewIds.file_share);
            shareLayout.setDrawingCacheEnabled(true);
            final View layout = v.findViewById(ViewIds.share);
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.share) {
                    shareLayout.buildDrawingCache();
                    // captureView returns null when the bitmap cannot be created, for example when
                    // shareLayout has not been laid out and its width or height is zero.
                    Bitmap bitmap = captureView(shareLayout);
                    // The cast needs context to be an AppCompatActivity, and any other Context
                    // throws ClassCastException, which the catch below records. The file name is
                    // the current time in milliseconds, an underscore and the app name.
                    savebitmapandsharelib.ShareHelper.shareBitmap((AppCompatActivity) context, bitmap, System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name),
                            context.getResources().getString(StringResourceIds.share_transaction_title),
                            context.getResources().getString(StringResourceIds.share_transaction), false);
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(LOG_TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }
    }

    /**
     * Draws v at its current width and height into a new ARGB_8888 bitmap. The view's background
     * drawable is painted first, or plain white when v has none, and then v draws itself on top.
     * Returns null only when createBitmap throws; if drawing fails after that, the partly drawn
     * bitmap is returned.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(v.getWidth(),
                    v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            final Drawable backgroundDrawable = v.getBackground();
            if (backgroundDrawable != null) {
                backgroundDrawable.draw(c);
            } else {
                c.drawColor(Color.WHITE);
            }
            v.draw(c);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

        return bitmap;
    }

    /**
     * The isShowing check lets onResult call this whether or not the dialog is up.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one statement page request: offset and rows pick the page, dateFrom and dateto the
     * range, and the API token comes from the session. With no network it shows an alert instead
     * and starts neither the dialog nor a request, and the paging flag is unchanged, so the next
     * bind of the last row tries again.
     */
    private void requestTransactions(String offset, String rows, String dateFrom, String dateto) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgressDialog();

                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, rows);
                params.put(ApiConfig.dateFromKey, dateFrom);
                params.put(ApiConfig.dateToKey, dateto);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                if (type.equals("dmr"))
                    FundTransferRequest.getInstance(context).sendRequest(callback,ApiConfig.fundTransferStatementDmrUrl,params);
                else
                    FundTransferRequest.getInstance(context).sendRequest(callback,ApiConfig.fundTransferStatementUrl,params);

            } else {
                appSession.showMessage(context, DialogType.ALERT,
                        context.getString(StringResourceIds.oops),
                        context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * The guard avoids calling show on a dialog that is already showing, for example when a second
     * request starts before the first response arrives.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * "FUND" appends AppData.fundTransferList, and it turns paging on when the page holds at least
     * ApiConfig.initialOffset rows. "ELSE" turns paging off so later binds of the last row stop
     * requesting. "ERROR" shows the response as the message. Any other type is used as the dialog
     * title.
     */
    @Override
    public void onResult(String responseType, final String response) {

        try {
            // Runs first for every response type, so the dialog also closes on errors and on the
            // ELSE case.
            hideProgressDialog();
            if (responseType.equals("FUND")) {

                // A smaller page is still added, and paging stays in whatever
                // state it was in before.
                if (AppData.fundTransferList.size() >= ApiConfig.initialOffset) {
                    ApiConfig.isEnabledByDefault = true;
                }
                // Rows are appended after those already loaded, with no duplicate check, so a page
                // returned twice is listed twice. fullList.size() then gives the next offset.
                fullList.addAll(AppData.fundTransferList);
                // Applies the stored search again, so new rows show only if they match it.
                // filterTransactions also calls notifyDataSetChanged.
                filterTransactions(filterText);
            } else if (responseType.equals("ELSE")) {
                ApiConfig.isEnabledByDefault = false;
            } else if (responseType.equals("ERROR")) {
                // Shows the response text under the generic oops title. The dismiss handler adds
                // nothing to the default behaviour.
                PopupDialog.with(context).setType(DialogType.ALERT).setTitle(context.getString(StringResourceIds.oops)).setMessage(response).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(final Dialog dialog) {
                        super.onDismissClicked(dialog);
                    }
                });
            } else {
                PopupDialog.with(context).setType(DialogType.ALERT).setTitle(responseType).setMessage(response).setCancelable(false).show(new PopupDialogListener() {
                    @Override
                    public void onDismissClicked(final Dialog dialog) {
                        super.onDismissClicked(dialog);
                    }
                });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Matching is a case-insensitive substring test in the default locale. It checks user name,
     * balance, first name, transaction id, payment info, payment mode and debit, in that order,
     * and the else-if chain adds a row at most once even when several fields match. For example,
     * "50" matches a balance of "150.00", and "ram" matches a user name of "Ramesh". Credit and
     * timestamp are not searched. A null charText throws before items is cleared, so the list
     * stays as it was.
     */
    public void filterTransactions(String charText) {
        try {
            String text = charText.toLowerCase(Locale.getDefault());
            filterText = charText;
            items.clear();
            if (text.length() == 0) {
                items.addAll(fullList);
            } else {
                for (FundTransferBean cal : fullList) {
                    if (cal.getUserName().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getBalance().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getFirstName().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getTranid().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getPaymentinfo().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getPaymentMode().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    } else if (cal.getDEBIT().toLowerCase(Locale.getDefault()).contains(text)) {
                        items.add(cal);
                    }
                }
            }

            notifyDataSetChanged();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds row p of items, then checks whether p is the last row and, if so, may start paging.
     * Any exception in the outer block, such as a non-numeric debit or credit, stops the rest of
     * this binding, including the paging check.
     */
    public void populateHolder(FundTransferViewHolder holder, int p) {

        try {
            if (items.size() > 0) {
                // Every row's icon loads the same URL: the session base URL plus the KYC profile
                // picture path.
                String url = appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath();
                Picasso.get().load(url).into(holder.icon);

                // Debit is parsed and printed again through Double, so "250" shows as the prefix
                // plus "250.0", and "25000000" as the prefix plus "2.5E7". An empty value or the
                // text "null" leaves the field blank.
                if (items.get(p).getDEBIT().length() > 0 && !items.get(p).getDEBIT().equals("null") && items.get(p).getDEBIT() != null) {
                    holder.debitText.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(items.get(p).getDEBIT()).toString());
                } else {
                    holder.debitText.setText("");
                }

                holder.paymentMode.setText(items.get(p).getPaymentMode());

                // Credit follows the same parsing and blank rules as debit above.
                if (items.get(p).getCREDIT().length() > 0 && !items.get(p).getCREDIT().equals("null") && items.get(p).getCREDIT() != null) {
                    holder.creditText.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(items.get(p).getCREDIT()).toString());
                } else {
                    holder.creditText.setText("");
                }

                holder.firstName.setText(items.get(p).getFirstName());
                holder.userName.setText(items.get(p).getUserName());
                // Balance is shown as received, with no numeric parsing.
                holder.balance.setText(ApiConfig.rupeeSymbolPrefix + items.get(p).getBalance());

                // Uses GONE rather than INVISIBLE, so a row without a transaction id takes no
                // space for it.
                if (items.get(p).getTranid().length() > 0) {
                    holder.transactionId.setVisibility(View.VISIBLE);
                    holder.transactionId.setText(items.get(p).getTranid());
                } else {
                    holder.transactionId.setVisibility(View.GONE);
                }

                holder.paymentInfo.setText(items.get(p).getPaymentinfo());

                // Has its own try block, so a bad timestamp affects only this field and the paging
                // check below still runs.
                try {
                    if (!items.get(p).getTimestamp().equals("null")) {
                        if (!items.get(p).getTimestamp().equals("")) {
                            // An input of "2024-01-05T14:30:00" is shown as "05-01-2024 14:30:00".
                            // The HH pattern is a 24-hour clock. If parsing
                            // fails, the raw text is shown instead.
                            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                            Date newDate = spf.parse(items.get(p).getTimestamp());
                            spf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                            String date = spf.format(newDate);
                            holder.timestamp.setText(date);
                        } else {
                            holder.timestamp.setText(items.get(p).getTimestamp());
                        }
                    } else {
                        holder.timestamp.setText(items.get(p).getTimestamp());
                    }
                } catch (Exception e) {
                    holder.timestamp.setText(items.get(p).getTimestamp());
                    FirebaseCrashlytics.getInstance().log(LOG_TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }
            // Binding the last row asks for the next page, with offset equal to the count of all
            // loaded rows. For example, 50 loaded rows give offset "50". Nothing is fetched below
            // 50 rows or while paging is off. Binding the same row again while a request is
            // pending can send the request twice.
            if (p == getItemCount() - 1) {
                // the last row is bound: fetch the next page
                String offset = Integer.toString(fullList.size());
                // A static flag shared across the app: onResult sets it to true after a full page
                // and to false on ELSE.
                if (ApiConfig.isEnabledByDefault) {
                    // Counts the rows currently shown, not fullList, so while a search narrows the
                    // list below 50 rows no further page is requested.
                    if (getItemCount() >= 50) {
                        requestTransactions(offset, ApiConfig.defaultPageSize, sourceId, targetId);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(LOG_TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Inflated with attachToRoot false, because the RecyclerView attaches each row view itself.
     */
    @Override
    public FundTransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.list_fundtransfer, parent, false);

        return new FundTransferViewHolder(view);
    }

    /**
     * The cast relies on onCreateViewHolder always creating a FundTransferViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateHolder((FundTransferViewHolder) holder, position);
    }

}
