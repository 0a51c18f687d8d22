/*
 * Shows a list of transaction history rows in a RecyclerView, loads more rows as the list is
 * scrolled, and sends refund complaints for single transactions. Rows come from the items list.
 * onBindViewHolder delegates to bindItem, and when bindItem draws the last row it calls
 * fetchHistory for the next page. Replies to both the page fetch and the complaint come back to
 * this adapter's onResult. onResult appends pages to items and allitems, switches paging on or off
 * through the static ApiConfig.isEnabledByDefault flag, and shows result popups. filterItems
 * rebuilds items from allitems, and paging is held back while a filter hides rows.
 */
package com.fenmemex.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.fenmemex.R;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.DMRHistoryBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for the transaction history list. It also runs the paged history fetch and the refund
 * request, and receives their results through its own onResult.
 */
public class HistoryAdapter extends RecyclerView.Adapter implements ResponseListener {

    /**
     * Used as the Crashlytics log message in every catch block of this adapter, so those reports
     * all carry the same short marker.
     */
    public static final String TAG = "d";

    /**
     * Used for resources, dialogs, toasts and starting activities. The share button casts it to
     * AppCompatActivity, so sharing only works when the adapter is built with an activity of that
     * type.
     */
    public final Context context;
    /**
     * items is the list the RecyclerView shows, and it is the caller's own list, changed in place.
     * allitems is a copy made in the constructor, extended by each loaded page, and is the source
     * for filterItems.
     */
    public List<DMRHistoryBean> items,allitems;
    public LayoutInflater inflater;
    /**
     * Created in the constructor from the context. Supplies the API token for both requests, the
     * base URL and icon path for provider images, and the helpers for message and progress popups.
     */
    public com.fenmemex.appsession.AppSession session;
    /**
     * Told through onOperatorSelected after a complaint succeeds. It may be null, and onResult
     * checks for that before calling it.
     */
    public ActionListener2 actionListener;
    /**
     * Always this adapter, set in the constructor. Both request senders get it, so their replies
     * reach onResult.
     */
    public ResponseListener responseListener;
    /**
     * Holds the progress popup opened by submitRefund. Stays null until the first complaint, which
     * is why hideProgress checks it before dismissing.
     */
    public PopupDialog mPopupDialog;
    /**
     * Shown only while a history page is loading. Reused for every page, and showProgress never
     * opens it twice.
     */
    public ProgressDialog progressDialog;
    /**
     * The filters for the list on screen. Every page that bindItem asks for reuses them, so all
     * loaded pages match the same date range, type and status.
     */
    public String fromdate,todate,txntype,status;

    /**
     * Takes the caller's list by reference, not a copy. Later paging and filtering change that
     * same list, so the caller sees the same contents the RecyclerView shows.
     */
    public HistoryAdapter(Context context, List<DMRHistoryBean> items, ActionListener2 actionListener,String fromdate,String todate,String txntype,String status) {
        this.context = context;
        this.items = items;
        this.actionListener = actionListener;
        // Requests get this adapter as their listener, so every server reply comes back through
        // onResult below.
        this.responseListener = this;
        this.fromdate=fromdate;
        this.todate=todate;
        this.txntype=txntype;
        this.status=status;
        session  = new com.fenmemex.appsession.AppSession(context);
        // This inflater is not used by onCreateViewHolder, which gets its own inflater from the
        // parent's context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.allitems = new ArrayList<>();
        // allitems is filled here, before any filter has run, so at first it holds exactly the
        // rows the caller passed in.
        allitems.addAll(items);
        progressDialog = new ProgressDialog(context);
        // The progress dialog cannot be cancelled by the user. Only hideProgress closes it, which
        // happens on every onResult.
        progressDialog.setCancelable(false);
    }

    @Override
    public HistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot must be false. RecyclerView attaches the row itself, and attaching it here
        // as well would throw when the row is added.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_history, parent, false);
        return new HistoryAdapter.HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The adapter only ever creates HistoryViewHolder, so this cast holds for every row.
        bindItem((HistoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Counts the visible list, so the count drops while a filter is active. bindItem relies on
        // this to find the last row for paging.
        return items.size();
    }


    /**
     * Holds the views of one row and handles its four buttons: pdf, print, share and
     * request_refund. Each click looks up the row again through getAdapterPosition, so it acts on
     * the row's current place in items, not on the place it had when it was bound.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView providerIcon;
        public TextView mobilenumber,providername,amount,commission,status,time,transid,deduction,balance,summary;
        public LinearLayout comm_text,transHide,deductionview,balanceview;
        public ProgressBar loading;
        public CardView request_refund_card;
        public TextView refund_text;
        public RelativeLayout file_share;

        public HistoryViewHolder(View view) {
            super(view);

            providerIcon   =  view.findViewById(R.id.provider_icon);
            mobilenumber        =  view.findViewById(R.id.mn);
            providername      =  view.findViewById(R.id.provider);
            amount      =  view.findViewById(R.id.amt);
            comm_text        =  view.findViewById(R.id.comm_text);
            commission      =  view.findViewById(R.id.comm);
            status      =  view.findViewById(R.id.status_first);
            loading     =  view.findViewById(R.id.loading);
            time        =  view.findViewById(R.id.time);
            transHide   =  view.findViewById(R.id.trans_hide);
            transid  =  view.findViewById(R.id.txnid);
            deductionview        =  view.findViewById(R.id.deductionview);
            deduction      =  view.findViewById(R.id.deduction);
            balanceview        =  view.findViewById(R.id.balanceview);
            balance      =  view.findViewById(R.id.balance);
            summary     =  view.findViewById(R.id.summary);
            request_refund_card  =  view.findViewById(R.id.request_refund_card);
            refund_text         =  view.findViewById(R.id.request_refund);
            // The refund click listener sits on the same view that bindItem later fills as
            // refund_text. Hiding refund_text therefore also hides the button.
            view.findViewById(R.id.request_refund).setOnClickListener(this);

            file_share = view.findViewById(R.id.file_share);
            // Drawing cache is turned on here so that the share action can call buildDrawingCache
            // on this same view before it captures it.
            file_share.setDrawingCacheEnabled(true);
            view.findViewById(R.id.pdf).setOnClickListener(this);
            view.findViewById(R.id.print).setOnClickListener(this);
            view.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The outer catch also covers a row that is no longer in the adapter. In that case
            // getAdapterPosition returns -1, items.get throws, and the click is only logged.
            try {
                if (v.getId() == R.id.pdf) {
                    // The pdf and print branches each have their own catch, so if no app can open
                    // the URL, startActivity throws and only a log line is written.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The PDF link and the print link use the same base and transaction id.
                        // Only the PDF link adds pdfTypeQuery.
                        i.setData(Uri.parse("" + com.fenmemex.config.ApiConfig.invoiceUrl + items.get(getAdapterPosition()).getTranid() + com.fenmemex.config.ApiConfig.pdfTypeQuery));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                } else if (v.getId() == R.id.print) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("" + com.fenmemex.config.ApiConfig.invoiceUrl + items.get(getAdapterPosition()).getTranid()));
                        context.startActivity(i);
                    } catch (Exception e) {
                        Log.e("Exception", " == " + e);
                    }
                } else if (v.getId() == R.id.share) {
                    // Hides the deduction and balance parts before the row is captured, so the
                    // shared image leaves them out. A success row uses INVISIBLE for deduction,
                    // which keeps its space in the image. Other statuses use GONE, which removes
                    // that space.
                    if (items.get(getAdapterPosition()).getStatus().equals(com.fenmemex.config.ApiConfig.statusSuccess)) {
                        deductionview.setVisibility(View.INVISIBLE);
                        balanceview.setVisibility(View.INVISIBLE);
                    }else{
                        deductionview.setVisibility(View.GONE);
                        balanceview.setVisibility(View.INVISIBLE);
                    }
                    file_share.buildDrawingCache();
                    // The bitmap can be null if the view has zero size, because viewToBitmap then
                    // catches the error from createBitmap and returns null.
                    Bitmap bitmap=viewToBitmap(file_share);
                    // Builds the file name from the current time in milliseconds plus the app
                    // name, so repeated shares of the same row get different names.
                    savebitmapandsharelib.ShareHelper.shareBitmap((AppCompatActivity) context,
                            bitmap,
                            System.currentTimeMillis() + "_" + context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.share_transaction_title),
                            context.getResources().getString(R.string.share_transaction),
                            false);
                    // Rebinds every row after the capture. That runs bindItem again, which sets
                    // the deduction and balance visibility back to the values for each row's
                    // status.
                    notifyDataSetChanged();
                }else if (v.getId() == R.id.request_refund) {
                    // Reads the id, refund flag and summary once, at click time. The dialog
                    // callbacks below therefore keep the tapped row's values even if the list
                    // changes while the dialog is open.
                    String txid=items.get(getAdapterPosition()).getTranid();
                    String refundStatus=items.get(getAdapterPosition()).getIsrefundprocessed();
                    String summary=items.get(getAdapterPosition()).getSummary();
                    // A row with a null or empty transaction id cannot get a complaint. It gets an
                    // alert instead, and no dialog opens.
                    if (txid != null && txid.length() > 0) {
                        PopupDialog.with(context)
                                .setType(DialogType.STANDARD)
                                .setTitle(context.getString(R.string.are))
                                .setMessage(context.getString(R.string.refund))
                                .setIcon(R.drawable.transaction_search)
                                .setPositiveText(context.getResources().getString(R.string.positive))
                                .setNegativeText(context.getResources().getString(R.string.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        // Confirmation is a two-step chain: this yes/no popup
                                        // first, then the reason dialog. Only the reason dialog's
                                        // submit button sends the request.
                                        showReasonDialog(summary,txid);
                                    }

                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        // Choosing no only closes the popup. Nothing is sent and
                                        // the row is unchanged.
                                        super.onNegativeClicked(dialog);
                                    }
                                });
                    }else {
                        session.showMessage(context,DialogType.ALERT, context.getString(R.string.oops), context.getResources().getString(R.string.req_not));
                    }
                }

            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }

    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. It paints the view's
     * background first, or plain white when the view has none, so areas the view leaves
     * transparent do not come out transparent in the image. A view that has not been laid out yet
     * has width or height zero. createBitmap then throws, and the method returns null.
     */
    private Bitmap viewToBitmap(View view) {
        Bitmap bmp=null;
        try {
            bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(c);
            } else {
                c.drawColor(Color.WHITE);
            }
            // Must come after the background fill. Drawing the view first would let the fill paint
            // over its content.
            view.draw(c);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);
        }
        return bmp;
    }

    /**
     * Closes both kinds of progress indicator, because onResult calls this for every reply and
     * cannot tell from the tag alone whether a page load or a complaint started it.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (mPopupDialog != null) {
            mPopupDialog.dismiss();
        }
    }

    private void showProgress() {
        // The isShowing check lets fetchHistory call this again while a page is still loading
        // without opening a second dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }



    @Override
    public void onResult(String tag, String message) {
        try {
            hideProgress();
            if (tag.equals("DMRHISTORY")) {

                // The new page is read from the shared static AppData.dmrHistoryList, not from
                // message. It is appended only if it holds at least ApiConfig.initialOffset rows.
                // A shorter page is dropped, and the paging flag is left as it was.
                if(com.fenmemex.utils.AppData.dmrHistoryList.size()
                        >= com.fenmemex.config.ApiConfig.initialOffset){

                    // There's some more data to be loaded

                    items.addAll(com.fenmemex.utils.AppData.dmrHistoryList);
                    allitems.addAll(com.fenmemex.utils.AppData.dmrHistoryList);
                    // Keeps paging on, so binding the new last row can ask for the next page.
                    com.fenmemex.config.ApiConfig.isEnabledByDefault = true;

                    // Rows added by paging go into both items and allitems, so a later filter
                    // still sees them.
                    notifyDataSetChanged();
                }

            } else if (tag.equals("ELSE")) {

                // Turns paging off. The flag is static, so this also affects every other
                // HistoryAdapter that checks it in bindItem, until a later full page sets it back
                // to true.
                com.fenmemex.config.ApiConfig.isEnabledByDefault=false;


            }else if (tag.equals("COMP")) {
                // Despite the SUCCESS type, the popup title is the oops string, and the server's
                // message is the body.
                PopupDialog.with(context)
                        .setType(DialogType.SUCCESS)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }

                        });
                // Tells the host that a complaint went through, passing the session and empty
                // values. The list itself is not refreshed here.
                if (actionListener!=null) {
                    actionListener.onOperatorSelected(session,null,"","","");
                }
            } else if (tag.equals("ERROR")) {
                PopupDialog.with(context)
                        .setType(DialogType.ALERT)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }

                        });
            } else {
                // For an unknown tag the tag text becomes the popup title, so whatever tag the
                // request sent is shown to the user as is.
                PopupDialog.with(context)
                        .setType(DialogType.ALERT)
                        .setTitle(tag)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);

                            }

                        });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Opens the complain layout with the row's summary and a reason field. The dialog cannot be
     * cancelled from outside, so it only closes through cancel or a valid submit. Submit goes on
     * to submitRefund with the trimmed reason.
     */
    public final void showReasonDialog(final String summary,final String tranid){
        try{
            final Dialog dialog = new Dialog(context);
            // The title bar has to be removed before setContentView. Window features cannot be
            // requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            // A transparent window background leaves the layout's own background as the only
            // visible frame of the dialog.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.complain);
            TextView text = dialog.findViewById(R.id.summary);
            text.setText(summary);
            final EditText reason =  dialog.findViewById(R.id.reason);

            (dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((Button) dialog.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty reason field shows a toast and leaves the dialog open. Any text of
                    // length one or more passes this check.
                    if(reason.getText().toString().length()<1){
                        Toast.makeText(context,context.getString(R.string.err_msg_reason),Toast.LENGTH_LONG).show();
                    }else{
                        dialog.dismiss();
                        // The dialog is closed before the request starts, so the progress popup
                        // opened by submitRefund is not hidden behind it.
                        submitRefund(tranid,reason.getText().toString().trim());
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
     * Reformats a server timestamp for the time view: day-month-year, a line break, then 12-hour
     * time with an AM/PM marker. Locale.ENGLISH is used for both parsing and output, so the digits
     * and the marker stay the same whatever the device language. Input that does not fit the
     * pattern, or is null, is logged and returned as it is, so callers always get something to
     * show.
     */
    public final String formatTimestamp(String dateString) {
        try {
            // input format => yyyy-MM-dd'T'HH:mm:ss
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            Date inputdate = inputFormat.parse(dateString);

            SimpleDateFormat outpattern = new SimpleDateFormat("dd-MM-yyyy\nhh:mm aa", Locale.ENGLISH);
            // The pattern holds a real newline, so the time view needs to show two lines for the
            // result to display in full.
            return outpattern.format(inputdate);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);

            Log.e("Exception", " == " + e);

            return dateString;
        }

    }

    /**
     * Rebuilds items from allitems. An item is kept when its balance, status or operator
     * transaction id contains the query, with no case difference. The three checks run in that
     * order, and continue stops at the first match, so an item that matches more than one field is
     * still added once. For example, the query "12" keeps a row whose balance is "1250" even if
     * its status and id do not contain 12.
     */
    public void filterItems(String query) {
        try {
            // Lowercases the query and each field with the same default locale, so the containment
            // tests compare like with like.
            String lower = query.toLowerCase(Locale.getDefault());
            // Clears the caller's shared list in place. The adapter and its owner therefore see
            // the same filtered rows, while allitems keeps the full set.
            items.clear();

            if (lower.length() == 0) {
                // An empty query restores every loaded row, including pages added since the
                // adapter was created, because onResult appends them to allitems too.
                items.addAll(allitems);
            } else {
                for (DMRHistoryBean item : allitems) {

                    String balance = item.getBalance().toLowerCase(Locale.getDefault());

                    if (balance.contains(lower)) {
                        items.add(item);
                        continue;
                    }

                    String statusString = item.getStatus();
                    if (statusString.toLowerCase(Locale.getDefault())
                            .contains(lower)) {
                        items.add(item);
                        continue;
                    }

                    String id = item.getOptranid().toLowerCase(Locale.getDefault());
                    if (id.contains(lower)) {
                        items.add(item);
                        continue;
                    }
                }
            }
            // One full refresh after rebuilding, because rows can be both removed and added, and
            // no per-item change is tracked.
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }
    /**
     * Requests one page of history starting at offset. The reply arrives in onResult with tag
     * HISTORY or ELSE.
     */
    public final void fetchHistory(String offset,String rows,String fromdate,String todate,String txtntype,String status) {
        // Builds the request for one page and sends it to the transactions URL with this adapter
        // as listener. With no network, the user gets an alert and no progress is shown. Without a
        // request there is no onResult, so the progress dialog would otherwise stay open for good.
        try {
            if (com.fenmemex.appsession.AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog.setMessage("Please wait loading...");
                // Places the dialog window at the bottom of the screen. The adapter's progress
                // dialog is shared, so this setting stays on it for later pages too.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();

                // The server takes an empty status to mean no status filter, so ALL and the
                // placeholder "Select Status" are sent as an empty string. Only this call's copy
                // changes, not the adapter's status field.
                if(status.equals("ALL") || status.equals("Select Status")){
                    status="";
                }

                // txtntype is sent under the mnKey parameter, and every value goes as a string,
                // offset and rows included.
                Map<String, String> param = new HashMap<>();
                param.put(com.fenmemex.config.ApiConfig.apiTokenKey, session.getApiToken());
                param.put(com.fenmemex.config.ApiConfig.offsetKey, offset);
                param.put(com.fenmemex.config.ApiConfig.rowsKey,rows);
                param.put(com.fenmemex.config.ApiConfig.dateFromKey, fromdate);
                param.put(com.fenmemex.config.ApiConfig.dateToKey, todate);
                param.put(com.fenmemex.config.ApiConfig.mnKey, txtntype);
                param.put(com.fenmemex.config.ApiConfig.statusKey, status);
                param.put(com.fenmemex.config.ApiConfig.formatKey, com.fenmemex.config.ApiConfig.jsonKey);


                //calling requests
                com.fenmemex.request.DmrHistoryRequest.getInstance(context).sendRequest(responseListener,
                        com.fenmemex.config.ApiConfig.transactionsDmrUrl, param);
            } else {
                session.showMessage(context,DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Fills one row according to its status. Success, pending, failed, refund, rechargeComType and
     * all other statuses each have their own branch. Each branch sets the visibility of every
     * optional part again (commission, loader, amount, deduction, balance, transaction id, refund
     * card), because RecyclerView reuses holders and would otherwise keep parts shown for an
     * earlier row. After filling the row, binding the last one may start loading the next page.
     */
    public void bindItem(HistoryViewHolder holder, int position){
        try{
            // Guards the body when the list is empty. The paging check after this block still
            // runs, but position never equals -1, so nothing is sent.
            if (items.size() > 0) {
                // The icon URL is the session base URL, then the icon path, then the operator
                // name, then the png extension. Loading it through Picasso into the same ImageView
                // replaces any load still running for a row that held this holder before.
                String imageUrl=session.getBaseUrl()+session.getIconPath()+items.get(position).getOpname()+com.fenmemex.config.ApiConfig.pngExtension;
                Picasso.get().load(imageUrl).into(holder.providerIcon);
                if(items.get(position).getStatus().equals(com.fenmemex.config.ApiConfig.statusSuccess)){
                    holder.loading.setVisibility(View.GONE);
                    // An empty or "0" amount is made INVISIBLE, not GONE, so the row keeps its
                    // width and the columns stay lined up.
                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        // Success rows show the amount as a debit: the rupee sign, then a minus,
                        // then the amount. An amount of "100" shows as the sign followed by -100.
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + "-" + items.get(position).getAmt());

                    }
                    if(!items.get(position).getComm().isEmpty()){
                        holder.comm_text.setVisibility(View.VISIBLE);
                        holder.commission.setTextColor(Color.BLACK);
                        // Parses the commission as a double and prints it with at most two
                        // decimals, dropping trailing zeros. "10.00" shows as 10 and "3.456" as
                        // 3.46. Text that is not a number throws here, and the outer catch then
                        // leaves the rest of this row unbound.
                        holder.commission.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ new DecimalFormat("##.##").format(Double.parseDouble(items.get(position).getComm())));
                    }else{
                        holder.comm_text.setVisibility(View.GONE);

                    }
                     holder.mobilenumber.setText(items.get(position).getMn());
                     holder.status.setText(items.get(position).getStatus());
                    // The colour constants are parsed on every bind. Color.parseColor throws for
                    // text it cannot read, and that also ends the bind through the outer catch.
                    holder.status.setTextColor(Color.parseColor(com.fenmemex.config.ApiConfig.colorGreen));
                     holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.VISIBLE);

                    holder.balanceview.setVisibility(View.VISIBLE);
                    holder.deduction.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getDeduction());
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setVisibility(View.VISIBLE);
                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        // This sets the balance text to GONE. The branch above sets it
                        // VISIBLE again, while balanceview around it stays visible.
                        holder.balance.setVisibility(View.GONE);
                    }
                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {

                        // A timestamp equal to ApiConfig.nullString is shown as it is, not
                        // formatted. formatTimestamp also returns its input on a parse failure, so
                        // this catch only handles errors from the item itself.
                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    holder.summary.setText(items.get(position).getSummary());
                    // Shows the refund state text from the row. This view is also the click target
                    // for requesting a refund.
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());

                    /* enable the refund card view */
                    holder.request_refund_card.setVisibility(View.VISIBLE);
                    // Success, pending and rechargeComType rows are the only ones that show the
                    // refund card, so only these can start a complaint.
                    holder.refund_text.setVisibility(View.VISIBLE);

                }else if(items.get(position).getStatus().equals(com.fenmemex.config.ApiConfig.statusPending)){
                    // Pending rows show a spinning loader and no commission or deduction. The
                    // amount is still shown as a debit with a minus.
                    holder.comm_text.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.VISIBLE);

                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + "-" + items.get(position).getAmt());

                    }
                    holder.mobilenumber.setText(items.get(position).getMn());
                    holder.status.setText(items.get(position).getStatus());
                    holder.status.setTextColor(Color.parseColor(com.fenmemex.config.ApiConfig.colorBlue));
                    holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.GONE);
                    holder.balanceview.setVisibility(View.VISIBLE);
                    // The balance view is first made visible and then hidden if the balance is
                    // empty. This clears a hidden state left by an earlier bind of the same
                    // holder.
                    holder.balance.setVisibility(View.VISIBLE);
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        holder.balance.setVisibility(View.GONE);
                    }

                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {
                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summary.setText(items.get(position).getSummary());
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());
                    /* enable the refund card view */
                    holder.request_refund_card.setVisibility(View.VISIBLE);
                    holder.refund_text.setVisibility(View.VISIBLE);

                }else if(items.get(position).getStatus().equals(com.fenmemex.config.ApiConfig.statusFailed)){
                    // Failed rows use a space in place of the minus before the amount, hide
                    // deduction and commission, and have no refund card. This stops a complaint on
                    // a transaction that did not go through.
                    holder.comm_text.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.GONE);
                    holder.mobilenumber.setText(items.get(position).getMn());
                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getAmt());

                    }
                    holder.status.setText(items.get(position).getStatus());
                    // Each status has its own colour for the status text: green for success and
                    // rechargeComType, blue for pending, red for failed, purple for refund, and
                    // black for anything else.
                    holder.status.setTextColor(Color.parseColor(com.fenmemex.config.ApiConfig.colorRed));
                    holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.GONE);
                    holder.balanceview.setVisibility(View.VISIBLE);
                    holder.balance.setVisibility(View.VISIBLE);
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        holder.balance.setVisibility(View.GONE);
                    }

                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {
                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summary.setText(items.get(position).getSummary());
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());

                    holder.request_refund_card.setVisibility(View.GONE);
                    holder.refund_text.setVisibility(View.GONE);

                }else if(items.get(position).getStatus().equals(com.fenmemex.config.ApiConfig.statusRefund)){
                    // Refund rows are laid out like failed rows but with the purple status colour.
                    // No refund card is offered, so a second complaint cannot be raised from the
                    // list.
                    holder.comm_text.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.GONE);
                    holder.mobilenumber.setText(items.get(position).getMn());
                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getAmt());

                    }
                    holder.status.setText(items.get(position).getStatus());
                    holder.status.setTextColor(Color.parseColor(com.fenmemex.config.ApiConfig.colorPurple));
                    holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.GONE);
                    holder.balanceview.setVisibility(View.VISIBLE);
                    holder.balance.setVisibility(View.VISIBLE);
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        holder.balance.setVisibility(View.GONE);
                    }

                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {
                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summary.setText(items.get(position).getSummary());
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());

                    holder.request_refund_card.setVisibility(View.GONE);
                    holder.refund_text.setVisibility(View.GONE);

                }else if(items.get(position).getStatus().equals(com.fenmemex.config.ApiConfig.rechargeComType)){
                    // The status is compared with the rechargeComType constant. These rows show
                    // deduction and balance like success rows, and keep the refund card, but have
                    // no commission line and print the amount after a space instead of a minus.
                    holder.comm_text.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.GONE);
                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getAmt());

                    }
                    holder.mobilenumber.setText(items.get(position).getMn());
                    holder.status.setText(items.get(position).getStatus());
                    holder.status.setTextColor(Color.parseColor(com.fenmemex.config.ApiConfig.colorGreen));
                    holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.VISIBLE);
                    holder.balanceview.setVisibility(View.VISIBLE);
                    holder.balance.setVisibility(View.VISIBLE);
                    holder.deduction.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getDeduction());
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        holder.balance.setVisibility(View.GONE);
                    }
                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {

                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    holder.summary.setText(items.get(position).getSummary());
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());
                    holder.request_refund_card.setVisibility(View.VISIBLE);
                    holder.refund_text.setVisibility(View.VISIBLE);

                }else{
                    // Any status not matched above gets a neutral layout: black status text, no
                    // loader, no deduction and no refund card.
                    holder.comm_text.setVisibility(View.GONE);
                    holder.loading.setVisibility(View.GONE);
                    if (items.get(position).getAmt().isEmpty() || items.get(position).getAmt().equals("0")){
                        holder.amount.setVisibility(View.INVISIBLE);
                    }else {
                        holder.amount.setVisibility(View.VISIBLE);
                        holder.amount.setTextColor(Color.BLACK);
                        holder.amount.setText(context.getResources().getString(R.string.ruppe_sign) + " " + items.get(position).getAmt());

                    }

                    holder.mobilenumber.setText(items.get(position).getMn());
                    holder.status.setText(items.get(position).getStatus());
                    holder.status.setTextColor(Color.BLACK);
                    holder.providername.setText(items.get(position).getOpname());
                    holder.deductionview.setVisibility(View.GONE);
                    holder.balanceview.setVisibility(View.VISIBLE);
                    holder.balance.setVisibility(View.VISIBLE);
                    if(!items.get(position).getBalance().isEmpty()){

                        holder.balance.setText(context.getResources().getString(R.string.ruppe_sign)+" "+ items.get(position).getBalance());
                    }else{

                        holder.balance.setVisibility(View.GONE);
                    }

                    if(!items.get(position).getOptranid().isEmpty()){

                        holder.transHide.setVisibility(View.VISIBLE);
                        holder.transid.setText(items.get(position).getOptranid());
                    }else{

                        holder.transHide.setVisibility(View.GONE);
                    }

                    try {
                        if(!items.get(position).getTimestamp().equals(com.fenmemex.config.ApiConfig.nullString)) {

                            holder.time.setText(formatTimestamp(items.get(position).getTimestamp()));
                        }else{

                            holder.time.setText(items.get(position).getTimestamp());
                        }
                    }catch (Exception e){
                        Log.e("Exception", " == " + e);
                        holder.time.setText(items.get(position).getTimestamp());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    holder.summary.setText(items.get(position).getSummary());
                    holder.refund_text.setText(items.get(position).getIsrefundprocessed());

                    holder.request_refund_card.setVisibility(View.GONE);
                    holder.refund_text.setVisibility(View.GONE);

                }

            }
            // Paging is triggered by drawing, not by a scroll listener. When the row being bound
            // is the last one in items, the next page starts right after it.
            int lastPosition = getItemCount() - 1;

            if (position == lastPosition) {
                // The offset is the number of rows already loaded. With 50 rows, binding position
                // 49 asks for rows from offset "50".
                String offset = Integer.toString(lastPosition+1);

                // A next page is requested only while paging is enabled, no filter hides rows and
                // at least 50 rows are loaded. A shorter first list never pages.
                if(com.fenmemex.config.ApiConfig.isEnabledByDefault && getItemCount()>=50 && items.size() == allitems.size()) {
                    // The request reuses the filter fields stored in the constructor, so each page
                    // keeps the same range, type and status as the first one.
                    fetchHistory(offset, com.fenmemex.config.ApiConfig.defaultPageSize,fromdate,todate,txntype,status);
                }
            }


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
    /**
     * Sends a complaint for tranid with the given reason. A progress popup stays open until
     * onResult calls hideProgress.
     */
    public final void submitRefund(String tranid,String reason){
        try {
            if (com.fenmemex.appsession.AppSession.Companion.isNetworkAvailable(context)) {

                // Stored in the field so hideProgress can close it once onResult receives the
                // complaint reply.
                mPopupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> param = new HashMap<>();;
                param.put(com.fenmemex.config.ApiConfig.apiTokenKey, session.getApiToken());
                // The transaction id is sent under requestIdKey, with the reason and the JSON
                // format flag. The reply is sent to onResult, where COMP means success and ERROR
                // shows the server message.
                param.put(com.fenmemex.config.ApiConfig.requestIdKey, tranid);
                param.put(com.fenmemex.config.ApiConfig.reasonKey, reason);
                param.put(com.fenmemex.config.ApiConfig.formatKey, com.fenmemex.config.ApiConfig.jsonKey);

                //calling requests
                com.fenmemex.request.StatusRequest4.getInstance(context).sendRequest(responseListener,com.fenmemex.config.ApiConfig.complaintUrl , param);
            } else {
                // With no network nothing is sent and no progress popup is created, so there is
                // nothing for onResult to close.
                session.showMessage(context,DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
