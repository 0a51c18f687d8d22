/*
 * Shows transaction history rows in a RecyclerView, loads further pages as the list is scrolled,
 * filters rows by text, and gives each row actions to copy its id, open its invoice, share a
 * snapshot image and raise a refund complaint. The adapter keeps two lists: transactions is what
 * is displayed, and allTransactions holds every row loaded so far, which filter draws from.
 * Binding the last row can call requestHistory for the next page. The adapter passes itself as the
 * ResponseListener, so the reply arrives in onResult, which appends AppData.historyList and sets
 * the static ApiConfig.isEnabledByDefault flag that allows further paging. The complaint path runs
 * from the holder's refund click through a confirm popup, showComplainDialog and requestComplain,
 * and its reply also returns through onResult.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.fenmemex.model.HistoryBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.HistoryRequestHandler;
import com.fenmemex.request.StatusRequest4;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;
import savebitmapandsharelib.ShareHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Binds HistoryBean rows held in raw Lists and casts each element, so every list passed in, and
 * AppData.historyList, must hold HistoryBean objects.
 */
public class HistoryAdapter2 extends RecyclerView.Adapter implements ResponseListener {
    /**
     * Written to the Crashlytics log before each recorded exception, so every report from this
     * adapter carries the same marker.
     */
    public static final String TAG = "p";
    public final Context context;
    /**
     * Passed unchanged to requestHistory as its date, number and status arguments; see the
     * pagination step at the end of bindItem.
     */
    public String userId, sessionToken, appVersion, deviceId;
    public LayoutInflater inflater;
    /**
     * Rows currently displayed. getItemCount, bindItem and the holder's clicks all index into this
     * list, and filter rebuilds it.
     */
    public List transactions;
    /**
     * Every row loaded so far, whatever the current filter. filter reads from here, and the
     * pagination check compares its size with transactions to tell whether a filter is hiding
     * rows.
     */
    public List allTransactions;
    /**
     * Bottom-anchored spinner for history page loads. Complaint requests use popupDialog instead,
     * and dismissProgress closes both.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the progress popup from the latest complaint request, so dismissProgress can close it
     * when onResult runs.
     */
    public PopupDialog popupDialog;
    public AppSession session;
    /**
     * Set to this adapter in the constructor and handed to the request handlers, so their replies
     * reach onResult.
     */
    public ResponseListener responseListener;
    /**
     * Told through onOperatorSelected after a complaint succeeds. It may be null, which onResult
     * checks.
     */
    public ActionListener2 actionListener;
    public String fromDate = "", toDate = "", searchFilter = "";
    public String statusFilter = "", opFilter = "";

    public HistoryAdapter2(final Context context, final List transactions,
                           final ActionListener2 actionListener, final String userId,
                           final String sessionToken, final String deviceId,
                           final String appVersion) {
        // The caller's list is stored by reference, so filter and pagination change that same list
        // in place. allTransactions starts as a separate copy of its rows.
        this.context = context;
        this.transactions = transactions;
        this.actionListener = actionListener;
        this.responseListener = this;
        this.userId = userId;
        this.sessionToken = sessionToken;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        // Supplies the API token, base URL, icon path and the message and progress dialogs used
        // throughout.
        this.session = new AppSession(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allTransactions = new ArrayList();
        this.allTransactions.addAll(transactions);
        // Not cancelable, so the back key does not close the loading spinner; only dismissProgress
        // does.
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setCancelable(false);
    }

    /**
     * Show complain dialog.....
     */
    @SuppressLint("SetTextI18n")
    private void showComplainDialog(final String summary, final String tranId) {
        // Builds a custom dialog over the complain layout that shows the transaction summary. Only
        // confirm with a non-empty reason leads to requestComplain. If building the dialog throws,
        // the error is recorded and no dialog appears.
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so the dialog stays up until the user presses cancel or gives a
            // valid confirm.
            dialog.setCancelable(false);
            // A transparent window background means only the layout's own background is drawn,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.complain);

            final TextView price = dialog.findViewById(ViewIds.summary);
            price.setText(summary);

            final EditText reason = dialog.findViewById(ViewIds.reason);
            final Button cancel = dialog.findViewById(ViewIds.cancel);
            final Button confirm = dialog.findViewById(ViewIds.btn_submit);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length test runs on the raw text, and the value sent is the trimmed
                    // text. An empty reason keeps the dialog open and shows a toast.
                    if (reason.getText().toString().length() < 1) {
                        Toast.makeText(context, context.getString(StringResourceIds.err_msg_reason), Toast.LENGTH_LONG).show();
                    } else {
                        // Closed first; requestComplain then shows its own progress popup.
                        dialog.dismiss();
                        requestComplain(tranId, reason.getText().toString().trim());
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Format Date and Time **********
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTimestamp(String timestamp) {
        // Parses an ISO-style local time and rewrites it day-first on a 12-hour clock. For
        // example, a time part of 14:05:00 comes out as 02:05 PM after the dd-MM-yyyy date. If any
        // exception occurs, including for a null input, the input is returned unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            // parse reads from the start of the text and may stop before its end, so trailing text
            // after the seconds field, such as fractional seconds, is ignored rather than failing.
            Date date = sdf.parse(timestamp);
            // Locale.ENGLISH keeps the AM/PM marker in English whatever the device locale is.
            SimpleDateFormat newSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.ENGLISH);
            return newSimpleDateFormat.format(date);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return timestamp;
    }

    /**
     * Create Bitmap from View **********
     */
    private Bitmap createViewBitmap(View view) {
        // Draws the view into a new ARGB_8888 bitmap the size of its current layout. The view's
        // background is drawn first, or plain white fills the bitmap when there is none, and then
        // the view itself. A view with zero width or height makes createBitmap throw, and the
        // method then returns null.
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);//cache canvas
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);//bg data canvas


            else
                canvas.drawColor(Color.WHITE);//color

            view.draw(canvas);//layout canvas

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return bm;
    }


    /**
     * Requesting server to get history data **********
     */
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    private void requestHistory(String offset, String rows, String dateFrom, String dateTo, String mn, String status) {
        // Shows the bottom progress dialog and posts one page request. The reply comes back
        // through responseListener to onResult, which closes the dialog. Without a network
        // connection, only an alert appears, and no spinner or request is started.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog.setMessage("Please wait loading...");
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                String statusCode = "";
                // "ALL" and the placeholder "Select Status" are sent as an empty status so the
                // server does not filter by status.
                if (status.equals("ALL") || status.equals("Select Status"))
                    statusCode = "";
                else
                    statusCode = status;

                // Every value is sent as a string. From bindItem, offset is the current row count
                // and rows is ApiConfig.defaultPageSize.
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.offsetKey, offset);
                params.put(ApiConfig.rowsKey, rows);
                params.put(ApiConfig.dateFromKey, dateFrom);
                params.put(ApiConfig.dateToKey, dateTo);
                params.put(ApiConfig.mnKey, mn);
                params.put(ApiConfig.statusKey, statusCode);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Request for getting history data
                HistoryRequestHandler.getInstance(context).sendRequest(responseListener, ApiConfig.transactionsUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT,
                        context.getString(StringResourceIds.oops),
                        context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Requesting server to send complain **********
     */
    @SuppressLint("SimpleDateFormat")
    private void requestComplain(String tranId, String reason) {
        // Sends the transaction id and the trimmed reason from showComplainDialog. The progress
        // popup from session is kept in popupDialog, so dismissProgress can close it when onResult
        // receives the reply; onResult shows a success popup for a COMP result.
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.requestIdKey, tranId);
                params.put(ApiConfig.reasonKey, reason);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Request for sending the complain
                StatusRequest4.getInstance(context).sendRequest(responseListener, ApiConfig.complaintUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT,
                        context.getString(StringResourceIds.oops),
                        context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Dismissing service request progress.....
     */
    private void dismissProgress() {
        // Closes both progress indicators because onResult does not know which request produced
        // the reply. It is called first for every result, including errors.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (popupDialog != null)
            popupDialog.dismiss();
    }

    /**
     * Response data from server.....
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onResult(String result, String message) {
        // Dispatches on the result tag set by the request handlers. HISTORY appends a page, ELSE
        // stops paging, and COMP reports a filed complaint. ERROR, and any other tag, shows an
        // alert with the message. An exception in any branch is recorded, and no dialog appears.
        try {
            dismissProgress();

            if (result.equals("HISTORY")) {

                // A page is appended only when AppData.historyList holds at least
                // ApiConfig.initialOffset rows. A shorter page is dropped and leaves the paging
                // flag as it was.
                if (AppData.historyList.size() >= ApiConfig.initialOffset) {
                    // New rows go into both transactions and allTransactions, so rows loaded by
                    // pagination still appear after the next filter call.
                    this.transactions.addAll(AppData.historyList);
                    this.allTransactions.addAll(AppData.historyList);
                    // Static flag read by the pagination check in bindItem. When true, binding the
                    // last row may request the next page.
                    ApiConfig.isEnabledByDefault = true;
                    notifyDataSetChanged();
                }
            } else if (result.equals("ELSE")) {
                // ELSE turns paging off, so binding the last row sends no request until a later
                // HISTORY result turns it back on.
                ApiConfig.isEnabledByDefault = false;
            } else if (result.equals("COMP")) {
                // Shows the server message in a success popup whose dismiss callback only closes
                // it.
                PopupDialog.with(context)
                        .setType(DialogType.SUCCESS)
                        .setTitle(context.getString(StringResourceIds.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });
                // Lets the host react to the filed complaint. The arguments after session are null
                // and empty strings.
                if (actionListener != null) {
                    actionListener.onOperatorSelected(session, null, "", "", "");
                }
            } else {
                // ERROR gets the fixed oops title; any other tag is used as the title itself.
                if (result.equals("ERROR")) {
                    PopupDialog.with(context)
                            .setType(DialogType.ALERT)
                            .setTitle(context.getString(StringResourceIds.oops))
                            .setMessage(message)
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
                } else {
                    PopupDialog.with(context)
                            .setType(DialogType.ALERT)
                            .setTitle(result)
                            .setMessage(message)
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onDismissClicked(Dialog dialog) {
                                    super.onDismissClicked(dialog);
                                }
                            });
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
        // Counts only the displayed, possibly filtered, rows, so the pagination test in bindItem
        // sees the filtered size.
        return transactions.size();
    }

    /**
     * Showing status request progress....
     */
    private void showProgress() {
        // Guarded so that a repeated page request does not call show on a dialog that is already
        // visible.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
        // Inflated with the parent's context and attachToRoot false, because RecyclerView adds the
        // row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so the cast to HistoryViewHolder holds.
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * Fills one row from transactions at position and picks a layout by status: success, pending,
     * failed, refund, the recharge commission type, or any other status. After the row is filled,
     * binding the last position may request the next page. Any exception is caught and recorded.
     */
    public void bindItem(HistoryViewHolder holder, int position) {
        try {
            if (!transactions.isEmpty()) {
                // loading history item image from server...
                String providerImageUrl = session.getBaseUrl() + session.getIconPath() + ((HistoryBean) transactions.get(position)).getOpname() + ApiConfig.pngExtension;

                Picasso.get().load(providerImageUrl).into(holder.providerIcon);

                // Each status branch sets every visibility it uses, because recycled holders keep
                // the state left by the previous row. balanceText is made visible here and hidden
                // by a branch only for a row without a balance.
                holder.balanceText.setVisibility(View.VISIBLE);
                // Success rows show a debit amount with a minus sign, commission, deduction and
                // balance, a green status and no spinner, and the refund card is visible.
                if (((HistoryBean) transactions.get(position)).getStatus().equals(ApiConfig.statusSuccess)) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Only the exact text "0" counts as zero, and an empty amount is hidden as
                    // well. INVISIBLE keeps the field's space, so the row layout does not shift.
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "-" + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    // A non-empty getComm must hold a number for Double.parseDouble. It is printed
                    // with at most two decimals: 12.5 shows as 12.5, 3.456 as 3.46 and 100.0 as
                    // 100.
                    if (!((HistoryBean) transactions.get(position)).getComm().isEmpty()) {
                        holder.commLayout.setVisibility(View.VISIBLE);
                        holder.commText.setTextColor(Color.BLACK);
                        holder.commText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + new DecimalFormat("##.##").format(Double.parseDouble(((HistoryBean) transactions.get(position)).getComm())));
                    } else {
                        holder.commLayout.setVisibility(View.GONE);
                    }

                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.VISIBLE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);
                    holder.deductionText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getDeduction());
                    // Only non-emptiness is checked. An empty balance hides balanceText, and the
                    // reset before the branches makes it visible again for the next row bound to
                    // this holder.
                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    // The operator transaction id row is shown only when getOptranid is non-empty.
                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else {
                        holder.transHideLayout.setVisibility(View.GONE);
                    }

                    try {
                        // A timestamp equal to ApiConfig.nullString is shown as-is and not
                        // formatted.
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        // Catches failures outside formatTimestamp, such as a null timestamp
                        // failing the equals test, and shows the raw value instead.
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    // The click handler reads the same getIsrefundprocessed text and acts only
                    // when it equals Complain.
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    // The refund action is shown only on success and pending rows; every other
                    // branch makes it INVISIBLE.
                    holder.refundCard.setVisibility(View.VISIBLE);
                    holder.refundText.setVisibility(View.VISIBLE);
                } else if (((HistoryBean) transactions.get(position)).getStatus().equals(ApiConfig.statusPending)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "-" + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }
                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);

                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else
                        holder.transHideLayout.setVisibility(View.GONE);

                    try {
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.VISIBLE);
                    holder.refundText.setVisibility(View.VISIBLE);
                } else if (((HistoryBean) transactions.get(position)).getStatus().equals(ApiConfig.statusFailed)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);

                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else {
                        holder.transHideLayout.setVisibility(View.GONE);
                    }

                    try {
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.INVISIBLE);
                    holder.refundText.setVisibility(View.INVISIBLE);
                } else if (((HistoryBean) transactions.get(position)).getStatus().equals(ApiConfig.statusRefund)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "+" + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }
                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.BLACK);
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);

                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else {
                        holder.transHideLayout.setVisibility(View.GONE);
                    }

                    try {
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.INVISIBLE);
                    holder.refundText.setVisibility(View.INVISIBLE);
                } else if (((HistoryBean) transactions.get(position)).getStatus().equals(ApiConfig.rechargeComType)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }
                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.VISIBLE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);
                    holder.deductionText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getDeduction());

                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else {
                        holder.transHideLayout.setVisibility(View.GONE);
                    }

                    try {
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.INVISIBLE);
                    holder.refundText.setVisibility(View.INVISIBLE);
                } else {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    if (!((HistoryBean) transactions.get(position)).getAmt().isEmpty() && !((HistoryBean) transactions.get(position)).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }
                    holder.mnText.setText(((HistoryBean) transactions.get(position)).getMn());
                    holder.statusText.setText(((HistoryBean) transactions.get(position)).getStatus());
                    holder.statusText.setTextColor(Color.BLACK);
                    holder.providerText.setText(((HistoryBean) transactions.get(position)).getOpname());

                    holder.deductionLayout.setVisibility(View.GONE);
                    holder.balanceLayout.setVisibility(View.VISIBLE);
                    if (!((HistoryBean) transactions.get(position)).getBalance().isEmpty())
                        holder.balanceText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + ((HistoryBean) transactions.get(position)).getBalance());
                    else
                        holder.balanceText.setVisibility(View.GONE);

                    if (!((HistoryBean) transactions.get(position)).getOptranid().isEmpty()) {
                        holder.transHideLayout.setVisibility(View.VISIBLE);
                        holder.txnIdText.setText(((HistoryBean) transactions.get(position)).getOptranid());
                    } else {
                        holder.transHideLayout.setVisibility(View.GONE);
                    }

                    try {
                        if (!((HistoryBean) transactions.get(position)).getTimestamp().equals(ApiConfig.nullString)) {
                            String timeVal = formatTimestamp(((HistoryBean) transactions.get(position)).getTimestamp());
                            holder.timeText.setText(timeVal);
                        } else {
                            holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        }
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                        holder.timeText.setText(((HistoryBean) transactions.get(position)).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summaryText.setText(((HistoryBean) transactions.get(position)).getSummary());
                    holder.refundText.setText(((HistoryBean) transactions.get(position)).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.INVISIBLE);
                    holder.refundText.setVisibility(View.INVISIBLE);
                }
            }
            //Automatic pagination handle....
            if (position == getItemCount() - 1) {
                // The offset is the number of rows already held; for example, 50 rows give the
                // offset "50".
                String offset = Integer.toString(getItemCount());
                // Pagination only runs once the list holds at least 50 rows, no filter hides rows
                // and the last response enabled it. The arguments are passed by position, so userId
                // fills dateFrom, sessionToken fills dateTo, deviceId fills mn, and appVersion fills
                // status: RechReportsActivity passes its dates, number and status in these fields.
                if (ApiConfig.isEnabledByDefault && getItemCount() >= 50 && transactions.size() == allTransactions.size()) {
                    requestHistory(offset, ApiConfig.defaultPageSize, userId, sessionToken, deviceId, appVersion);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    //Filter history...
    public void filter(String queryText) {
        // Rebuilds transactions from allTransactions. An empty query restores every row. Otherwise
        // a row is kept when its balance, status or operator transaction id contains the query,
        // ignoring case in the default locale; for example, "succ" keeps a row with status
        // "Success". The else-if chain adds each row at most once, even when several fields match.
        try {
            queryText = queryText.toLowerCase(Locale.getDefault());
            // The cleared list is the one the caller passed to the constructor, so the caller's
            // list is rebuilt in place.
            transactions.clear();

            if (queryText.length() == 0) {
                transactions.addAll(allTransactions);
            } else {
                for (HistoryBean histories : (List<HistoryBean>) allTransactions) {
                    if (histories.getBalance().toLowerCase(Locale.getDefault()).contains(queryText)) {
                        transactions.add(histories);
                    } else if (histories.getStatus().toLowerCase(Locale.getDefault()).contains(queryText)) {
                        transactions.add(histories);
                    } else if (histories.getOptranid().toLowerCase(Locale.getDefault()).contains(queryText)) {
                        transactions.add(histories);
                    }
                }
            }
            // Full refresh, since any number of rows may have been added or removed.
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Returns whole minutes from a yyyy-MM-dd'T'HH:mm:ss timestamp to now, with both read in the
     * device's default time zone. Both times pass through the MM/dd/yyyy HH:mm:ss format, which
     * drops their milliseconds; integer division then truncates, so 5 minutes 59 seconds (359000
     * ms) gives 5. A parse failure returns 0, and a timestamp in the future gives a negative
     * value.
     */
    public final long getMinutesDifference(String start_date) {
        long minutes = 0;
        try {
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            String currentDate = dateFormat.format(date);
            Date startDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(start_date);
            String startDateString = dateFormat.format(startDate);

            Date startTime = dateFormat.parse(startDateString);
            Date currentTime = dateFormat.parse(currentDate);

            // Calculate time difference
            long difference_In_Time = (0);
            if (startTime != null && currentTime != null) {
                difference_In_Time = currentTime.getTime() - startTime.getTime();
            }

            // Calculate time difference in minutes
            minutes = difference_In_Time / (1000 * 60);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
        return minutes;
    }

    //View holder class for history items.
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mnText, providerText, amountText, statusText, timeText;
        public TextView txnIdText, deductionText, balanceText, summaryText, refundText;
        public ProgressBar progressBar;
        public LinearLayout commLayout, transHideLayout, deductionLayout, balanceLayout;
        public TextView commText;
        public ImageView providerIcon;
        public CardView refundCard;
        /**
         * The part of the row that is drawn into the shared image.
         */
        public RelativeLayout fileShareLayout;

        //View holder for history data and their actions
        public HistoryViewHolder(final View itemView) {
            super(itemView);
            providerIcon = itemView.findViewById(ViewIds.provider_icon);
            mnText = itemView.findViewById(ViewIds.mn);
            providerText = itemView.findViewById(ViewIds.provider);
            amountText = itemView.findViewById(ViewIds.amt);
            commLayout = itemView.findViewById(ViewIds.comm_text);
            commText = itemView.findViewById(ViewIds.comm);
            statusText = itemView.findViewById(ViewIds.status_first);
            progressBar = itemView.findViewById(ViewIds.loading);
            timeText = itemView.findViewById(ViewIds.time);
            transHideLayout = itemView.findViewById(ViewIds.trans_hide);
            txnIdText = itemView.findViewById(ViewIds.txnid);
            // Listeners are set once here, and onClick tells the views apart by id.
            itemView.findViewById(ViewIds.txnid).setOnClickListener(this);
            deductionLayout = itemView.findViewById(ViewIds.deductionview);
            deductionText = itemView.findViewById(ViewIds.deduction);
            balanceLayout = itemView.findViewById(ViewIds.balanceview);
            balanceText = itemView.findViewById(ViewIds.balance);
            summaryText = itemView.findViewById(ViewIds.summary);
            refundCard = itemView.findViewById(ViewIds.request_refund_card);
            refundText = itemView.findViewById(ViewIds.request_refund);
            itemView.findViewById(ViewIds.request_refund).setOnClickListener(this);

            /**
             * Share transaction details
             * Save view as image
             */

            fileShareLayout = itemView.findViewById(ViewIds.file_share);
            fileShareLayout.setDrawingCacheEnabled(true);
            itemView.findViewById(ViewIds.pdf).setOnClickListener(this);
            itemView.findViewById(ViewIds.print).setOnClickListener(this);
            itemView.findViewById(ViewIds.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // Copies getTranid, which is a different field from the getOptranid text shown in
                // txnIdText.
                if (view.getId() == ViewIds.txnid) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getTranid());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                } else if (view.getId() == ViewIds.pdf) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens the invoice URL for this transaction, with ApiConfig.pdfTypeQuery
                        // appended, in whatever app handles ACTION_VIEW. If no app handles it,
                        // startActivity throws and the error is only logged.
                        i.setData(Uri.parse(ApiConfig.invoiceUrl + ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getTranid() + ApiConfig.pdfTypeQuery));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                } else if (view.getId() == ViewIds.print) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The same invoice URL without the PDF query.
                        i.setData(Uri.parse(ApiConfig.invoiceUrl + ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getTranid()));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                } else if (view.getId() == ViewIds.share) {
                    // Hides balance and deduction, and commission on success rows, before
                    // capturing, so the image leaves them out. INVISIBLE keeps their space, while
                    // GONE collapses the deduction area on other rows.
                    if (((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getStatus().equals(ApiConfig.statusSuccess)) {
                        deductionLayout.setVisibility(View.INVISIBLE);
                        balanceLayout.setVisibility(View.INVISIBLE);
                        commLayout.setVisibility(View.INVISIBLE);
                    } else {
                        deductionLayout.setVisibility(View.GONE);
                        balanceLayout.setVisibility(View.INVISIBLE);
                    }

                    fileShareLayout.buildDrawingCache();
                    Bitmap bitmap = createViewBitmap(fileShareLayout);
                    // The context must be an AppCompatActivity, or the cast throws and the catch
                    // records it. The file name starts with the current time in milliseconds, so
                    // each share gets a new name.
                    ShareHelper.saveAndShare((AppCompatActivity) context, bitmap, System.currentTimeMillis() + "_" + (context.getResources().getString(StringResourceIds.app_name)), context.getResources().getString(StringResourceIds.share_transaction_title), context.getResources().getString(StringResourceIds.share_transaction), false);
                    // Rebinding every row restores the visibilities changed before the capture.
                    notifyDataSetChanged();
                } else if (view.getId() == ViewIds.request_refund) {
                    String tranId = ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getTranid();
                    String status = ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getIsrefundprocessed();
                    String details = ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getSummary();
                    String dateTime = ((HistoryBean) transactions.get(getAbsoluteAdapterPosition())).getTimestamp();

                    // A timestamp that fails to parse gives 0 here, which leads to the waiting
                    // message.
                    long minutesDiff = getMinutesDifference(dateTime);

                    // Needs more than 5 whole minutes, so at least 6 after truncation; before that
                    // the waiting alert is shown.
                    if (minutesDiff > 5) {
                        // Only rows whose refund text is Complain continue; any other value does
                        // nothing once the time check has passed.
                        if (status.equals("Complain")) {
                            // A null or empty transaction id shows the req_not alert instead of
                            // the confirm popup.
                            if (tranId != null && !tranId.isEmpty()) {
                                PopupDialog.with(context)
                                        .setType(DialogType.STANDARD)
                                        .setTitle(context.getString(StringResourceIds.are))
                                        .setMessage(context.getString(StringResourceIds.refund))
                                        .setIcon(DrawableRes.transaction_search)
                                        .setPositiveText(context.getResources().getString(StringResourceIds.positive))
                                        .setNegativeText(context.getResources().getString(StringResourceIds.negative))
                                        .setCancelable(false)
                                        .show(new PopupDialogListener() {
                                            @Override
                                            public void onNegativeClicked(Dialog dialog) {
                                                super.onNegativeClicked(dialog);
                                            }

                                            @Override
                                            public void onPositiveClicked(Dialog dialog) {
                                                super.onPositiveClicked(dialog);
                                                // Confirming opens the reason dialog, which sends
                                                // the complaint through requestComplain.
                                                showComplainDialog(details, tranId);
                                            }
                                        });
                            } else
                                session.showMessage(context, DialogType.ALERT,
                                        context.getString(StringResourceIds.oops),
                                        context.getResources().getString(StringResourceIds.req_not));
                        }
                    } else {
                        session.showMessage(context, DialogType.ALERT,
                                context.getString(StringResourceIds.refund),
                                context.getResources().getString(StringResourceIds.waiting));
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
