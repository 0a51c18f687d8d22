/*
 * Shows transaction records in a RecyclerView, filters them by a search text, and lets each row be
 * shared as an image. The adapter keeps two lists: "transactions" is the caller's list and is what
 * the rows show, and "allTransactions" is a copy taken at construction that filterTransactions
 * rebuilds the shown list from. onCreateViewHolder inflates a row and onBindViewHolder hands it to
 * bindItem, which fills the text fields and loads the provider icon with Picasso. Tapping a row's
 * print view draws its share area into a bitmap and passes it to ShareHelper. Exceptions during
 * filtering, binding, drawing and sharing are caught and logged to Crashlytics and Logcat.
 */
package com.fenmemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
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
import com.fenmemex.model.TransactionBean;
import com.fenmemex.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import savebitmapandsharelib.ShareHelper;

public class TransactionAdapter extends RecyclerView.Adapter{

    public static final String TAG = "r";
    /**
     * The list passed to the constructor, not a copy. filterTransactions clears and refills it in
     * place, so the caller's list changes too. getItemCount and bindItem both read from it.
     */
    public final List transactions;
    /**
     * Filled once from the constructor's items and not added to afterwards in this class, so every
     * filter pass only ever sees those items.
     */
    public final List allTransactions;
    /**
     * Supplies the base URL and icon path that bindItem joins into each provider icon URL.
     */
    public final AppSession session;
    public final Context context;

    /**
     * Requires a context that is an AppCompatActivity if rows are to be shared, because the row
     * click handler casts it to one.
     */
    public TransactionAdapter(Context context, List items) {
        this.context = context;
        this.transactions = items;
        session = new AppSession(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allTransactions = new ArrayList<TransactionBean>();
        allTransactions.addAll(items);
    }


    // Draws the view over its background, or over white when it has none
    private Bitmap viewToBitmap(View view){
        // Stays null if createBitmap throws, for example when the view has not been laid out yet
        // and its width or height is 0; the caller then gets null.
        Bitmap viewBitmap = null;
        try {
            viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

            // The canvas writes straight into viewBitmap, so everything drawn on it ends up in the
            // returned bitmap.
            Canvas bitmapHolder = new Canvas(viewBitmap);
            Drawable drawable = view.getBackground();

            if (drawable != null)
                drawable.draw(bitmapHolder);
            else
                bitmapHolder.drawColor(Color.WHITE);

            view.draw(bitmapHolder);

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }

        return viewBitmap;
    }


    /**
     * Rebuilds the shown list from allTransactions. An empty query restores every item; otherwise
     * an item is kept when its amount, mobile number, provider name, status, request id or
     * transaction id contains the query, ignoring case. The else-if chain adds each item at most
     * once even when several fields match. For example, the query "SUCC" becomes "succ" and keeps
     * an item whose status is "Success".
     */
    public void filterTransactions(String type) {
        try {
            String charText = type.toLowerCase(Locale.getDefault());
            // Cleared only after the query is lower-cased, so a null query throws before the shown
            // list is touched and it stays as it was.
            transactions.clear();
            if (charText.length() == 0) {
                transactions.addAll(allTransactions);
            }
            else
            {
                for (Object obj : allTransactions) {
                    TransactionBean transaction = (TransactionBean) obj;
                    if (transaction.getAmt().toLowerCase(Locale.getDefault()).contains(charText)) {
                        transactions.add(transaction);
                    }else if (transaction.getMn().toLowerCase(Locale.getDefault()).contains(charText)){
                        transactions.add(transaction);
                    }
                    else if (transaction.getProvidername().toLowerCase(Locale.getDefault()).contains(charText)){
                        transactions.add(transaction);
                    }
                    else if (transaction.getStatus().toLowerCase(Locale.getDefault()).contains(charText)){
                        transactions.add(transaction);
                    }
                    else if (transaction.getReqid().toLowerCase(Locale.getDefault()).contains(charText)){
                        transactions.add(transaction);
                    }
                    else if (transaction.getTranid().toLowerCase(Locale.getDefault()).contains(charText)){
                        transactions.add(transaction);
                    }
                }
            }
            // Redraws all rows once, after the whole list is rebuilt.
            notifyDataSetChanged();

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }


    /**
     * Fills one row from the item at positionIndex; the size check skips binding when the list is
     * empty. The icon URL is the base URL, then the icon path, then the provider name, then the
     * PNG extension, so each provider's icon is looked up by its name.
     */
    public void bindItem(TransactionViewHolder holder, final int positionIndex) {
        try {
            if (transactions.size()>0) {
                StringBuilder iconPath = new StringBuilder();
                iconPath.append(session.getBaseUrl());
                iconPath.append(session.getIconPath());
                iconPath.append(((TransactionBean) transactions.get(positionIndex)).getProvidername());
                iconPath.append(ApiConfig.pngExtension);

                Picasso.get().load(iconPath.toString()).into(holder.providerIcon);
                holder.providerName.setText(((TransactionBean) transactions.get(positionIndex)).getProvidername());
                holder.mobileNo.setText(((TransactionBean) transactions.get(positionIndex)).getMn());
                holder.amount.setText(ApiConfig.rupeeSymbolPrefix + ((TransactionBean) transactions.get(positionIndex)).getAmt());
                holder.opTransId.setText(((TransactionBean) transactions.get(positionIndex)).getOptranid());
                holder.transStatus.setText(((TransactionBean) transactions.get(positionIndex)).getStatus());
                holder.tranId.setText(((TransactionBean) transactions.get(positionIndex)).getTranid());
                holder.reqId.setText(((TransactionBean) transactions.get(positionIndex)).getReqid());

                // The timestamp has its own try so a parse failure only falls back to the raw
                // text, leaving the fields already set in place.
                try {
                    // A timestamp holding the literal text "null" is shown as it is instead of
                    // being parsed.
                    if (!((TransactionBean) transactions.get(positionIndex)).getTimestamp().equals("null")) {
                        Date date = DateUtils.parseDate(((TransactionBean) transactions.get(positionIndex)).getTimestamp());
                        holder.time.setText(DateUtils.formatDate(date));
                    } else {
                        holder.time.setText(((TransactionBean) transactions.get(positionIndex)).getTimestamp());
                    }
                } catch (Exception e) {
                    holder.time.setText(((TransactionBean) transactions.get(positionIndex)).getTimestamp());
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception"," == "+e);
                }

            }

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    @Override
    public TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, which lets RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates TransactionViewHolder.
        TransactionViewHolder viewHolder = (TransactionViewHolder) holder;
        bindItem(viewHolder, position);
    }

    /**
     * Holds one row's views and handles taps on its print view, which shares the fileShare area as
     * an image.
     */
    public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView providerIcon;
        public TextView providerName;
        public TextView mobileNo;
        public TextView amount;
        public TextView opTransId;
        public TextView transStatus;
        public TextView reqId;
        public TextView tranId;
        public TextView time;
        public RelativeLayout fileShare;

        public TransactionViewHolder(View itemView) {
            super(itemView);
            providerIcon = itemView.findViewById(ViewIds.provider_icon);
            providerName = itemView.findViewById(ViewIds.provider_name);
            mobileNo = itemView.findViewById(ViewIds.mobile_no);
            amount = itemView.findViewById(ViewIds.amount);
            opTransId = itemView.findViewById(ViewIds.op_transid);
            transStatus = itemView.findViewById(ViewIds.trans_status);
            reqId = itemView.findViewById(ViewIds.reqid);
            tranId = itemView.findViewById(ViewIds.tranid);
            time = itemView.findViewById(ViewIds.time);
            fileShare = itemView.findViewById(ViewIds.file_share);
            fileShare.setDrawingCacheEnabled(true);

            // Only the print view gets this listener, so onClick only ever receives that id.
            itemView.findViewById(ViewIds.print).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.print) {

                    fileShare.buildDrawingCache();
                    Bitmap bitmapImage = viewToBitmap(fileShare);
                    // The context cast to AppCompatActivity throws for any other kind of context;
                    // the exception is caught below and nothing is shared. The file name starts
                    // with the current time in milliseconds, then the app name, so repeated shares
                    // get different names.
                    ShareHelper.shareBitmap((AppCompatActivity) context, bitmapImage,
                            System.currentTimeMillis()+"_"+context.getResources().getString(StringResourceIds.app_name),
                            context.getResources().getString(StringResourceIds.share_transaction_title),
                            context.getResources().getString(StringResourceIds.share_transaction),
                            false);

                }
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception"," == "+e); }
        }



    }
}
