/*
 * Shows a user's transaction history as a scrolling list, loads further pages from the server as
 * the user scrolls, and lets the user share a row as an image or file a complaint about a
 * transaction. The RecyclerView asks the adapter to bind rows; binding the last row may call
 * fetchHistory, and the adapter itself is the ResponseListener that receives the result in
 * onResult. A complaint runs from the row's refund button through a confirmation popup and
 * showComplainDialog to submitComplain, whose reply also arrives in onResult. Two lists are kept:
 * items is what is displayed, titleText is everything loaded, and filterHistory rebuilds the first
 * from the second. The paging switch ApiConfig.isEnabledByDefault is shared static state that
 * onResult turns on or off.
 */
package com.fenmemex.payment;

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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter and response listener in one object, so network replies for both history pages and
 * complaints come back to the same onResult.
 */
public class TransactionHistoryAdapter extends RecyclerView.Adapter<TransactionHistoryAdapter.HistoryViewHolder> implements ResponseListener {
    private static final String TAG = TransactionHistoryAdapter.class.getSimpleName();
    /**
     * Blocking, non-cancelable spinner shown while a history page loads; dismissProgress closes it
     * when any reply arrives.
     */
    private ProgressDialog progressDialog;
    private final Context context;
    /**
     * All rows loaded so far: those passed in at construction plus every page added later.
     * filterHistory rebuilds the visible list from it.
     */
    private List<HistoryBean> titleText = new ArrayList<>();
    private String labelText = "";
    private String messageText = "";
    private String error = "";
    private String pending = "";
    private String noteText = "";
    /**
     * The displayed rows. This is the same list object the caller passed in, so filterHistory and
     * paging change the caller's list in place.
     */
    private List<HistoryBean> items;
    /**
     * Notified after a complaint is accepted (the "COMP" reply), with the session, null and three
     * empty strings.
     */
    private ActionListener2 callback;
    /**
     * Always this adapter; passed to the request handlers so their replies reach onResult.
     */
    private ResponseListener responseListener;
    /**
     * Kept only to be passed as the last four arguments of fetchHistory when the next page is
     * requested.
     */
    private String userName, userType, accountNumber, branchCode;
    /**
     * Gives the API token, base URL and icon path, and shows alert and progress popups.
     */
    private AppSession session;
    private LayoutInflater inflater;
    /**
     * Progress popup shown during a complaint request; it stays non-null after use, and
     * dismissProgress dismisses it on every reply.
     */
    PopupDialog popupDialog;



    /**
     * Copies the initial rows into titleText so a later filter can restore them, and prepares the
     * progress dialog ahead of time.
     */
    public TransactionHistoryAdapter(Context context, List<HistoryBean> items, ActionListener2 callback, String userName,
                                     String userType, String accountNumber, String branchCode) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.responseListener = this;
        this.userName = userName;
        this.userType = userType;
        this.accountNumber = accountNumber;
        this.branchCode = branchCode;
        this.session = new AppSession(context);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // titleText holds the same HistoryBean objects as items, but in a separate list, so
        // clearing items in filterHistory does not lose them.
        this.titleText.addAll(items);
        // Cancelable is off so the user cannot dismiss the spinner while a page request is in
        // flight.
        this.progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }

    /**
     * Holds the views of one row and handles the row's share and refund taps; the row's data is
     * looked up by adapter position only at click time, because holders are reused for different
     * rows.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mnText, providerName, statusText, timeText, amountText, summaryText, commText, refundButton;
        ProgressBar loadingBar;
        CardView refundCard;
        ImageView providerIcon;
        RelativeLayout shareLayout;
        LinearLayout commLayout;

        HistoryViewHolder(View itemView) {
            super(itemView);
            providerIcon = itemView.findViewById(ViewIds.provider_icon);
            mnText = itemView.findViewById(ViewIds.mn);
            providerName = itemView.findViewById(ViewIds.provider);
            amountText = itemView.findViewById(ViewIds.amt);
            commLayout = itemView.findViewById(ViewIds.comm_text);
            commText = itemView.findViewById(ViewIds.comm);
            statusText = itemView.findViewById(ViewIds.status_first);
            loadingBar = itemView.findViewById(ViewIds.loading);
            timeText = itemView.findViewById(ViewIds.time);
            summaryText = itemView.findViewById(ViewIds.summary);
            refundCard = itemView.findViewById(ViewIds.request_refund_card);
            refundButton = itemView.findViewById(ViewIds.request_refund);
            // Only the refund view and the share view get click listeners; onClick tells them
            // apart by view id.
            itemView.findViewById(ViewIds.request_refund).setOnClickListener(this);
            shareLayout = itemView.findViewById(ViewIds.file_share);
            // Enables the drawing cache of the shareable area so onClick can build it before
            // capturing the bitmap.
            shareLayout.setDrawingCacheEnabled(true);
            itemView.findViewById(ViewIds.share).setOnClickListener(this);

        }




        /**
         * Share: draws the row's share area into a bitmap and hands it to ShareHelper. Refund:
         * looks up the row's transaction and only starts a complaint when its refund flag reads
         * "Complain" and it is older than five minutes. A click without a valid adapter position
         * makes items.get throw, and the catch just logs it.
         */
        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.share) {
                    // Fills the drawing cache before the manual capture; captureBitmap then paints
                    // the view onto its own canvas.
                    shareLayout.buildDrawingCache();
                    Bitmap bitmap = captureBitmap(shareLayout);
                    // The file name begins with the current time in milliseconds, so repeated
                    // shares get different names.
                    ShareHelper.shareBitmap((AppCompatActivity) context, bitmap, System.currentTimeMillis() + "_" + context.getResources().getString(StringResourceIds.app_name), context.getResources().getString(StringResourceIds.share_transaction_title), context.getResources().getString(StringResourceIds.share_transaction), false);
                } else if (v.getId() == ViewIds.request_refund) {
                    // Read at click time, so a filter applied after binding still yields the
                    // transaction shown in this row.
                    String id = items.get(getAbsoluteAdapterPosition()).getTranid();
                    String requestValue = items.get(getAbsoluteAdapterPosition()).getIsrefundprocessed();
                    String summary = items.get(getAbsoluteAdapterPosition()).getSummary();
                    String requestTime = items.get(getAbsoluteAdapterPosition()).getTimestamp();
                    long diff = timeDifference(requestTime);
                    // Requests within five minutes are refused. timeDifference returns 0 when it
                    // cannot parse the timestamp, and a negative value for a timestamp later than
                    // now, so both cases also get the waiting message.
                    if(diff <= 5){
                        session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.refund), context.getResources().getString(StringResourceIds.waiting));
                        return;
                    }

                    // Any other refund flag value, such as one already processed, makes the tap do
                    // nothing.
                    if (requestValue.equals("Complain")) {
                        if (id != null && !id.isEmpty()) {
                            // Asks the user to confirm first; only the positive button opens the
                            // complaint form, while the negative button just closes the popup.
                            PopupDialog.with(context).setType(DialogType.STANDARD).setTitle(context.getString(StringResourceIds.are)).setMessage(context.getString(StringResourceIds.refund)).setIcon(DrawableRes.transaction_search).setPositiveText(context.getResources().getString(StringResourceIds.positive)).setNegativeText(context.getResources().getString(StringResourceIds.negative)).setCancelable(false).show(
                                    new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(Dialog dialog) {
                                            super.onNegativeClicked(dialog);

                                        }

                                        @Override
                                        public void onPositiveClicked(Dialog dialog) {
                                            super.onPositiveClicked(dialog);

                                            showComplainDialog(summary, id);
                                        }
                                    }
                            );
                        } else {
                            session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getResources().getString(StringResourceIds.req_not));
                        }

                    }
                }
            }catch(Exception e){
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

    }



    /**
     * Shows a custom, non-cancelable form with the transaction summary and a reason box. Cancel
     * closes it; submit checks the reason and then hands the transaction id and the trimmed reason
     * to submitComplain.
     */
    private void showComplainDialog(String smry, final String tranId) {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.complain);
            TextView summary = dialog.findViewById(ViewIds.summary);
            summary.setText(smry);
            final EditText reason = dialog.findViewById(ViewIds.reason);
            Button cancel = dialog.findViewById(ViewIds.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button submit = dialog.findViewById(ViewIds.btn_submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The length is checked on the raw text, while the text sent to submitComplain
                    // is the trimmed one.
                    if (reason.getText().toString().length() < 1) {
                        Toast.makeText(context, context.getString(StringResourceIds.err_msg_reason), Toast.LENGTH_LONG).show();
                    } else {
                        // The form is closed before the request so the progress popup from
                        // submitComplain is not covered by it.
                        dialog.dismiss();
                        submitComplain(tranId, reason.getText().toString().trim());
                    }
                }
            });
            dialog.show();
        }catch(Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }

    /**
     * Returns how many whole minutes have passed since a server timestamp in
     * "yyyy-MM-dd'T'HH:mm:ss" form. Both times are put through the same "MM/dd/yyyy HH:mm:ss"
     * format and parsed back, so both are compared at second precision in the device's default
     * time zone. On any failure it returns 0.
     */
    private long timeDifference(String startDate){
        long minutes = 0;
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            // Formatting now and parsing it back drops the milliseconds, matching the second
            // precision of the server timestamp.
            String date = sdf.format(new Date(System.currentTimeMillis()));
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // A null startDate makes parse throw, so the result is 0.
            Date start = simpleDate.parse(startDate);
            SimpleDateFormat inOutFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            String startText = "";
            if (start != null) {
                startText = inOutFormat.format(start);
            }
            // If startDate could not be parsed, startText stays empty and this parse throws. The catch
            // then leaves minutes at 0.
            Date startTime = inOutFormat.parse(startText);
            Date nowTime = null;
            if (date != null) {
                nowTime = inOutFormat.parse(date);
            }

            //in milliseconds
            long diff = 0;
            if (startTime != null && nowTime != null) {
                diff = nowTime.getTime() - startTime.getTime();
            }

            // Integer division truncates toward zero: a gap of 359 seconds is 359000 ms, and
            // 359000 / 60000 gives 5, so onClick still treats it as too recent.
            minutes = diff/60000;
        }catch(Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.fillInStackTrace();
        }
        return minutes;
    }

    /**
     * Turns a "yyyy-MM-dd'T'HH:mm:ss" timestamp into day-month-year on one line and a 12-hour time
     * with an AM/PM marker on a second line. If parsing fails, the input is returned unchanged, so
     * the row shows the raw text.
     */
    private String formatTimestamp(String timestamp) {
        try {
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date dat = simpleDate.parse(timestamp);
            // The "\n" in the pattern puts date and time on two lines of the time view;
            // Locale.ENGLISH keeps the AM/PM marker in English.
            SimpleDateFormat inOutFormat = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa", Locale.ENGLISH);
            timestamp = inOutFormat.format(dat);
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return timestamp;
    }

    /**
     * Paints a view into a new bitmap of the view's current size. A view with zero width or height
     * makes createBitmap throw, and the catch then returns null.
     */
    private Bitmap captureBitmap(View v) {
        Bitmap bitmap = null;
        try {
            // ARGB_8888 keeps transparency, so a freshly created bitmap is fully transparent until
            // something is drawn on it.
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = v.getBackground();
            if (drawable != null) {
                drawable.draw(canvas);
            } else {
                // Without a background drawable the capture would have transparent areas, so a
                // white fill is painted under the content.
                canvas.drawColor(Color.WHITE);
            }
            // Draws the view's own content on top of the background painted just before.
            v.draw(canvas);
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
        return bitmap;
    }

    /**
     * Called at the start of every reply, so it closes whichever of the two progress indicators is
     * open: the spinner for history pages or the popup for complaints.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (popupDialog != null)
            popupDialog.dismiss();
    }

    /**
     * Requests one page of history. With no network it only shows an alert and sends nothing;
     * otherwise it shows the bottom spinner and posts the token, paging and filter fields through
     * HistoryRequestHandler, whose reply comes back to onResult.
     */
    private void fetchHistory(String offset, String row, String dateFrom, String dateTo, String mn, String status) {
        try {
            if (!AppSession.Companion.isNetworkAvailable(context)) {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            } else {
                progressDialog.setMessage("Please wait loading...");
                // Places the spinner at the bottom of the screen, next to the end of the list
                // where the paging request starts.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                // "ALL" and the placeholder "Select Status" are sent as an empty status. A null
                // status throws here and is only logged, so no request is sent.
                if (status.equals("ALL") || status.equals("Select Status")) {
                    status = "";
                }
                Map<String, String> postParam = new HashMap<>();
                postParam.put(ApiConfig.apiTokenKey, session.getApiToken());
                postParam.put(ApiConfig.offsetKey, offset);
                postParam.put(ApiConfig.rowsKey, row);
                postParam.put(ApiConfig.dateFromKey, dateFrom);
                postParam.put(ApiConfig.dateToKey, dateTo);
                postParam.put(ApiConfig.mnKey, mn);
                postParam.put(ApiConfig.statusKey, status);
                postParam.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The request is asynchronous; the rows are appended later in onResult when the
                // "HISTORY" reply arrives.
                HistoryRequestHandler.getInstance(context).sendRequest(responseListener, ApiConfig.transactionsUrl, postParam);
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends a complaint for one transaction with the user's reason. With no network it only shows
     * an alert; otherwise it keeps a progress popup open in popupDialog until onResult dismisses
     * it.
     */
    private void submitComplain(String tranId, String reasonText) {

        try {
            if (!AppSession.Companion.isNetworkAvailable(context)) {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            } else {
                // Stored in the field so dismissProgress can close it when the reply arrives.
                popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> postParam = new HashMap<>();
                postParam.put(ApiConfig.apiTokenKey, session.getApiToken());
                postParam.put(ApiConfig.requestIdKey, tranId);
                postParam.put(ApiConfig.reasonKey, reasonText);
                postParam.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply is expected in onResult with the tag "COMP" on success or "ERROR" or
                // another tag otherwise.
                StatusRequest4.getInstance(context).sendRequest(responseListener, ApiConfig.complaintUrl, postParam);
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * The isShowing check makes repeated calls, such as from several bind passes, show the spinner
     * once.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Handles every reply by its tag. "HISTORY" appends the loaded page, "ELSE" stops paging,
     * "COMP" confirms a complaint and notifies callback, "ERROR" shows the message, and any other
     * tag is shown as the title of an alert.
     */
    @Override
    public void onResult(String string, final String message) {
        try {
            // Runs before the tag check, so the progress indicator closes even for tags that have
            // no branch of their own.
            dismissProgress();
            if (string.equals("HISTORY")) {
                // A page shorter than ApiConfig.initialOffset is neither added nor turns paging
                // on, and the switch keeps its previous value.
                if (AppData.historyList.size() >= ApiConfig.initialOffset) {
                    // The page goes into both lists, so items and titleText stay the same size;
                    // that equality is what onBindViewHolder checks before requesting the next
                    // page.
                    items.addAll(AppData.historyList);
                    titleText.addAll(AppData.historyList);
                    // Shared static switch read by onBindViewHolder; turning it on allows the next
                    // page to be requested when the new last row is bound.
                    ApiConfig.isEnabledByDefault = true;
                    notifyDataSetChanged();
                }
            }else if(string.equals("ELSE")){
                // Stops further page requests until a later "HISTORY" reply turns the switch back
                // on.
                ApiConfig.isEnabledByDefault = false;
            }else if(string.equals("COMP")){
                // The server's message is shown in a success popup; the popup's dismiss handler
                // does nothing beyond closing it.
                PopupDialog.with(context).setType(DialogType.SUCCESS).setTitle(context.getString(StringResourceIds.oops)).setMessage(message).setCancelable(false).show(
                        new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        }
                );
                // The callback runs at once, without waiting for the popup to be dismissed.
                if (callback != null) {
                    callback.onOperatorSelected(session, null, "", "", "");
                }
            } else if (string.equals("ERROR")) {
                PopupDialog.with(context).setType(DialogType.ALERT).setTitle(context.getString(StringResourceIds.oops)).setMessage(message).setCancelable(false).show(
                        new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        }
                );
            } else {
                // For an unknown tag, the tag text itself becomes the popup title.
                PopupDialog.with(context).setType(DialogType.ALERT).setTitle(string).setMessage(message).setCancelable(false).show(
                        new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }
                        }
                );
            }
        }catch(Exception e){
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }
    }


    /**
     * Counts the displayed rows only, so a filter that matches nothing gives zero rows.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Filters the visible rows by balance, status or operator transaction id, ignoring case. An
     * empty query restores all loaded rows.
     */
    public void filterHistory(String charText) {
        try {
            // Lowercasing with the same default locale used on the fields makes the match
            // case-insensitive.
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first means every call rebuilds the visible rows from titleText rather than
            // narrowing the current view further.
            items.clear();
            if (charText.length() == 0) {
                items.addAll(titleText);
            } else {
                // The first matching field adds the row, so a row is never added twice. For
                // example, the query "fail" adds a row whose status contains "Failed" even if its
                // balance does not match.
                for (HistoryBean wp : titleText) {
                    if (wp.getBalance().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getStatus().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    } else if (wp.getOptranid().toLowerCase(Locale.getDefault()).contains(charText)) {
                        items.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Inflates the row layout from the parent's context; the row's look is then set entirely in
     * onBindViewHolder.
     */
    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_history_mem, parent, false);
        return new HistoryViewHolder(view);
    }

    /**
     * Fills a row according to its status: opening balance, success, pending, failed, refund, or
     * any other value. Every branch sets the loading bar, commission row, amount and refund views
     * to visible or hidden, because a reused holder still carries the previous row's state.
     * Binding the last row may also trigger loading of the next page.
     */
    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, final int position) {

        try {
            // A parse failure in any field, such as a non-numeric commission, jumps to the outer
            // catch and leaves the rest of the row with the holder's previous values.
            if (!items.isEmpty()) {
                // The operator icon is loaded by Picasso from the session's base URL and icon path
                // plus the operator name and the png extension.
                String url = session.getBaseUrl() + session.getIconPath() + items.get(position).getOpname() + ApiConfig.pngExtension;
                Picasso.get().load(url).into(holder.providerIcon);

                // Opening-balance rows show the status text in the number field and the balance as
                // the amount, with no commission and no refund option.
                if (items.get(position).getStatus().equals(ApiConfig.openingBalanceType)) {
                    holder.loadingBar.setVisibility(View.GONE);
                    holder.commLayout.setVisibility(View.GONE);
                    holder.mnText.setText(items.get(position).getStatus());
                    holder.amountText.setVisibility(View.VISIBLE);
                    holder.amountText.setTextColor(Color.BLACK);
                    // Opening balance is shown without a sign, unlike the "-" on debits and the
                    // "+" on refunds.
                    holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + items.get(position).getBalance());
                    holder.summaryText.setText(items.get(position).getSummary());
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.GONE);
                    holder.refundButton.setVisibility(View.GONE);
                } else if (items.get(position).getStatus().equals(ApiConfig.statusSuccess)) {
                    holder.loadingBar.setVisibility(View.GONE);
                    // An empty amount or exactly "0" hides the amount; INVISIBLE keeps its space
                    // so the row layout does not shift. A value such as "0.00" is still shown.
                    if (!items.get(position).getAmt().isEmpty() && !items.get(position).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        // Successful and pending transactions are shown as debits with a "-" after
                        // the currency sign.
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "-" + items.get(position).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.mnText.setText(items.get(position).getMn());
                    holder.statusText.setText(items.get(position).getStatus());
                    holder.statusText.setTextColor(Color.parseColor("#007a00"));
                    holder.providerName.setText(items.get(position).getOpname());
                    if(!items.get(position).getComm().isEmpty()){
                        holder.commLayout.setVisibility(View.VISIBLE);
                        holder.commText.setTextColor(Color.BLACK);
                        // DecimalFormat("##.##") keeps at most two decimals and drops trailing
                        // zeros: "5.00" becomes "5", "12.5" stays "12.5", and "3.456" becomes
                        // "3.46".
                        holder.commText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " + new DecimalFormat("##.##").format(Double.parseDouble(items.get(position).getComm())));
                    }else{
                        holder.commLayout.setVisibility(View.GONE);
                    }
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.summaryText.setText(items.get(position).getSummary());
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    // The refund card stays visible whatever the refund flag says; onClick decides
                    // later whether a tap does anything.
                    holder.refundCard.setVisibility(View.VISIBLE);
                    holder.refundButton.setVisibility(View.VISIBLE);

                } else if (items.get(position).getStatus().equals(ApiConfig.statusPending)) {
                    holder.commLayout.setVisibility(View.GONE);
                    // The spinner appears only on pending rows, showing that the transaction is
                    // not settled yet.
                    holder.loadingBar.setVisibility(View.VISIBLE);

                    if (!items.get(position).getAmt().isEmpty() && !items.get(position).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "-" + items.get(position).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.mnText.setText(items.get(position).getMn());
                    holder.statusText.setText(items.get(position).getStatus());
                    // The status color comes from ApiConfig, as in the failed branch.
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                    holder.providerName.setText(items.get(position).getOpname());
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.summaryText.setText(items.get(position).getSummary());
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.VISIBLE);
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else if (items.get(position).getStatus().equals(ApiConfig.statusFailed)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.loadingBar.setVisibility(View.GONE);
                    holder.mnText.setText(items.get(position).getMn());

                    if (!items.get(position).getAmt().isEmpty() && !items.get(position).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " +items.get(position).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.statusText.setText(items.get(position).getStatus());
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                    holder.providerName.setText(items.get(position).getOpname());
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.summaryText.setText(items.get(position).getSummary());
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.GONE);
                    holder.refundButton.setVisibility(View.GONE);

                } else if (items.get(position).getStatus().equals(ApiConfig.statusRefund)) {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.loadingBar.setVisibility(View.GONE);

                    if (!items.get(position).getAmt().isEmpty() && !items.get(position).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        // The "+" marks money returned to the account, the opposite of the "-" on
                        // success and pending rows.
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + "+" + items.get(position).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.mnText.setText(items.get(position).getMn());
                    holder.statusText.setText(items.get(position).getStatus());
                    holder.statusText.setTextColor(Color.BLACK);
                    holder.providerName.setText(items.get(position).getOpname());
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.summaryText.setText(items.get(position).getSummary());
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.GONE);
                    holder.refundButton.setVisibility(View.GONE);

                } else {
                    holder.commLayout.setVisibility(View.GONE);
                    holder.loadingBar.setVisibility(View.GONE);

                    if (!items.get(position).getAmt().isEmpty() && !items.get(position).getAmt().equals("0")) {
                        holder.amountText.setVisibility(View.VISIBLE);
                        holder.amountText.setTextColor(Color.BLACK);
                        holder.amountText.setText(context.getResources().getString(StringResourceIds.ruppe_sign) + " " +items.get(position).getAmt());
                    } else {
                        holder.amountText.setVisibility(View.INVISIBLE);
                    }

                    holder.mnText.setText(items.get(position).getMn());
                    holder.statusText.setText(items.get(position).getStatus());
                    holder.statusText.setTextColor(Color.BLACK);
                    holder.providerName.setText(items.get(position).getOpname());
                    try {
                        if (!items.get(position).getTimestamp().equals(ApiConfig.nullString)) {
                            holder.timeText.setText(formatTimestamp(items.get(position).getTimestamp()));
                        } else {
                            holder.timeText.setText(items.get(position).getTimestamp());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        holder.timeText.setText(items.get(position).getTimestamp());
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                    holder.summaryText.setText(items.get(position).getSummary());
                    holder.refundButton.setText(items.get(position).getIsrefundprocessed());
                    holder.refundCard.setVisibility(View.GONE);
                    holder.refundButton.setVisibility(View.GONE);
                }
            }
            // Load the next page once the last row is bound
            if(position == getItemCount() - 1){
                String offset = Integer.toString(getItemCount());
                // A new page is requested only while paging is enabled, no filter hides rows and
                // at least 50 rows are shown. The row count is used as the offset, so with 50 rows
                // the next request starts at offset "50".
                if(ApiConfig.isEnabledByDefault && getItemCount() >= 50 && items.size() == titleText.size()){
                    // The row count is sent as the offset and ApiConfig.defaultPageSize as the
                    // page size. The spinner and the request start inside fetchHistory, and the
                    // new rows arrive later through onResult.
                    fetchHistory(offset, ApiConfig.defaultPageSize, userName, userType, accountNumber, branchCode);
                }
            }
        }catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
