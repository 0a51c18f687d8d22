/*
 * Shows fund statement rows in a RecyclerView, filters them by search text and loads more pages
 * from the server as the user scrolls to the end. Two lists are kept: allItems holds every row
 * loaded so far, and items holds the rows on screen, rebuilt from allItems by filter. When the
 * last row is bound, bindItem calls fetchFunds, which sends a request with the adapter as
 * listener. onResult then appends the page to allItems and runs filter again with the stored
 * filterText. Whether more pages may load is held in the static ApiConfig.isEnabledByDefault,
 * which is shared with any other code that reads it, so a new adapter inherits its last value.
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
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.FundReceivedBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.FundReceivedRequest;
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
 * Adapter for the fund statement list. It also fetches further pages itself and receives their
 * results through its own onResult.
 */
public class FundTransferAdapter extends RecyclerView.Adapter implements ResponseListener {

    /**
     * Used only as the message logged to Crashlytics before each recorded exception.
     */
    public static final String TAG = "f";
    public final Context context;
    /**
     * The same list object the caller passed in, not a copy, so filter's clear and add calls
     * change the caller's list as well.
     */
    public List items;
    public ActionListener2 itemListener;
    public AppSession appSession;
    public ProgressDialog progressDialog;
    public LayoutInflater inflater;
    public List allItems;
    public ResponseListener responseListener;

    public String userCode;
    public String userType;
    public String serviceType;
    /**
     * Last search text, lowercased, kept so that onResult can apply it again after a new page
     * arrives; it starts empty, so all rows show.
     */
    private String filterText = "";

    public FundTransferAdapter(Context context, List items, ActionListener2 itemListener, String userCode, String userType, String serviceType) {

        this.context = context;
        this.items = items;
        this.itemListener = itemListener;
        // The adapter passes itself to the request, so every fetch result comes back to onResult
        // below.
        this.responseListener = this;
        this.userCode = userCode;
        this.userType = userType;
        this.serviceType = serviceType;
        appSession = new AppSession(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Filtering always rebuilds items from this copy, taken when the adapter is built. Rows
        // added later by paging are added to this copy too.
        allItems = new ArrayList();
        allItems.addAll(items);
        // Not cancelable, so the user cannot dismiss it while a page is loading. Only onResult
        // closes it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

    }

    //take screenshot logic start
    private static Bitmap captureViewFor(FundTransferAdapter adapter, View view) {
        return adapter.captureView(view);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view, painting the view's
     * background first, or plain white when it has none, so the image is not transparent. If the
     * view has zero width or height, createBitmap throws, the error is logged, and null is
     * returned.
     */
    private Bitmap captureView(View v) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(
                    v.getWidth(),
                    v.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            Drawable bgDrawable = v.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(c);
            else
                c.drawColor(Color.WHITE);

            v.draw(c);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

        return bitmap;
    }
    //take screenshot logic end

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onResult(String type, String message) {
        try {

            dismissProgress();

            if (type.equals("FUND")) {

                // Every page is appended and the current filter is applied again. Paging stays on
                // only when the page has at least initialOffset rows.
                allItems.addAll(AppData.fundReceivedList);
                // For example, if initialOffset were 50, a page of 50 rows keeps paging on, while
                // a page of 30 turns it off, so the last row no longer triggers a fetch.
                ApiConfig.isEnabledByDefault = AppData.fundReceivedList.size() >= ApiConfig.initialOffset;
                filter(filterText);
            } else if (type.equals("ELSE")) {
                ApiConfig.isEnabledByDefault = false;
            } else if (type.equals("ERROR")) {
                PopupDialog.with(context).setType(DialogType.ALERT)
                        .setTitle(context.getString(R.string.oops))
                        .setMessage(message).setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(Dialog dialog) {
                                super.onDismissClicked(dialog);
                            }
                        });

            } else {

                PopupDialog.with(context).setType(DialogType.ALERT)
                        .setTitle(type)
                        .setMessage(message).setCancelable(false)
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
     * Rebuilds items from allItems and refreshes the whole list. Each row is checked against
     * payment by, balance, transaction id, payment info, payment mode and debit, in that order,
     * and is added at its first match, so a row matching several fields still appears once. For
     * example, the text "upi" keeps any row whose mode or info contains "UPI" in any case.
     */
    public void filter(String charText) {

        try {

            // Lowercasing both sides with the default locale makes the match case-insensitive.
            charText = charText.toLowerCase(Locale.getDefault());
            filterText = charText;
            items.clear();
            // An empty search shows every loaded row.
            if (charText.length() == 0) {
                items.addAll(allItems);

            } else {
                for (Object wp : allItems) {
                    if (((FundReceivedBean) wp).getPaymentby().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
                    } else if (((FundReceivedBean) wp).getBalance().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
                    } else if (((FundReceivedBean) wp).getTranid().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
                    } else if (((FundReceivedBean) wp).getPaymentinfo().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
                    } else if (((FundReceivedBean) wp).getPaymentMode().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
                    } else if (((FundReceivedBean) wp).getDEBIT() != null && ((FundReceivedBean) wp).getDEBIT().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        items.add(wp);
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
     * Offset and rows are sent as strings with the date range, the session's API token and the
     * JSON format key. When the network is down, only an alert is shown, with no dialog and no
     * request, so paging simply stops until the next bind of the last row.
     */
    public final void fetchFunds(String offset, String rows, String from, String to) {

        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                //Progress Dialog
                progressDialog.setMessage("Please wait loading...");
                // The dialog sits at the bottom of the screen, so rows already loaded stay visible
                // while the next page loads.
                progressDialog.getWindow().setGravity(Gravity.BOTTOM);
                showProgress();
                //Parameter
                Map param = new HashMap();
                param.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                param.put(ApiConfig.offsetKey, offset);
                param.put(ApiConfig.rowsKey, rows);
                param.put(ApiConfig.dateFromKey, from);
                param.put(ApiConfig.dateToKey, to);
                param.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // serviceType "dmr" picks the DMR statement URL; any other value, including
                // different case, uses the general fund statement URL.
                if (serviceType.equals("dmr")) {
                    FundReceivedRequest.getInstance(context).sendRequest(responseListener, ApiConfig.fundReceivedStatementDmrUrl, param);

                } else {
                    FundReceivedRequest.getInstance(context).sendRequest(responseListener, ApiConfig.fundReceivedStatementUrl, param);
                }
            } else {
                appSession.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fills one row from items and may start the next page. Any exception in this outer block,
     * such as a debit or credit that is not a number, is logged, and the row's remaining views
     * keep whatever they held before.
     */
    public void bindItem(FundViewHolder holder, int pos) {
        try {
            if (items.size() > 0) {
                //Set Data to View
                String imgPath = appSession.getBaseUrl() + appSession.getKycSettings().getProfilepicturepath();
                Picasso.get().load(imgPath).into(holder.iconView);
                // An amount is shown only when it is non-null, non-empty and not the text "null".
                // It is parsed as a Double, so "150" becomes "150.0" after the rupee prefix.
                if (((FundReceivedBean) items.get(pos)).getDEBIT() != null && ((FundReceivedBean) items.get(pos)).getDEBIT().length() > 0 && !((FundReceivedBean) items.get(pos)).getDEBIT().equals("null")) {
                    holder.debitView.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(((FundReceivedBean) items.get(pos)).getDEBIT()).toString());
                } else {
                    holder.debitView.setText("");
                }
                holder.modeView.setText(((FundReceivedBean) items.get(pos)).getPaymentMode());
                if (((FundReceivedBean) items.get(pos)).getCREDIT() != null && ((FundReceivedBean) items.get(pos)).getCREDIT().length() > 0 && !((FundReceivedBean) items.get(pos)).getCREDIT().equals("null")) {
                    holder.creditView.setText(ApiConfig.rupeeSymbolPrefix + Double.valueOf(((FundReceivedBean) items.get(pos)).getCREDIT()).toString());
                } else {
                    holder.creditView.setText("");
                }
                holder.firstNameView.setText("Payment By");
                holder.userNameView.setText(((FundReceivedBean) items.get(pos)).getPaymentby());
                holder.balanceView.setText(ApiConfig.rupeeSymbolPrefix + ((FundReceivedBean) items.get(pos)).getBalance());
                // An empty transaction id hides its view entirely, so no blank line takes up space
                // in the row.
                if (((FundReceivedBean) items.get(pos)).getTranid().length() > 0) {
                    holder.transIdView.setVisibility(View.VISIBLE);
                    holder.transIdView.setText(((FundReceivedBean) items.get(pos)).getTranid());
                } else {
                    holder.transIdView.setVisibility(View.GONE);
                }
                holder.infoView.setText(((FundReceivedBean) items.get(pos)).getPaymentinfo());

                try {
                    // Converts a timestamp in the form yyyy-MM-ddTHH:mm:ss to day-month-year with
                    // a 12-hour clock and an AM/PM marker. A value of "null" or an
                    // empty value is shown unchanged.
                    if (!((FundReceivedBean) items.get(pos)).getTimestamp().equals("null") && !((FundReceivedBean) items.get(pos)).getTimestamp().equals("")) {
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        Date date = df.parse(((FundReceivedBean) items.get(pos)).getTimestamp());
                        SimpleDateFormat newDf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a", Locale.ENGLISH);
                        holder.timeView.setText(newDf.format(date));
                    } else {
                        holder.timeView.setText(((FundReceivedBean) items.get(pos)).getTimestamp());
                    }
                } catch (Exception e) {
                    // On a parse failure the raw timestamp text is shown instead of a formatted
                    // one.
                    holder.timeView.setText(((FundReceivedBean) items.get(pos)).getTimestamp());
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("Exception", " == " + e);
                }
            }
            // Load the next page once the last row is bound
            if (pos == getItemCount() - 1) {
                // The offset counts every loaded row, not just the filtered ones, so a search does
                // not make the server return rows already held. For example, with 50 rows loaded,
                // binding position 49 requests rows starting at offset "50".
                String offset = Integer.toString(allItems.size());
                if (ApiConfig.isEnabledByDefault) {
                    // Paging also needs at least 50 rows on screen, so a short or narrowly
                    // filtered list does not trigger a fetch.
                    if (getItemCount() >= 50) {
                        fetchFunds(offset, ApiConfig.defaultPageSize, userCode, userType);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public FundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_fundtransfer, parent, false);
        return new FundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        bindItem((FundViewHolder) holder, pos);
    }

    /**
     * Holds one row's views and shares that row as an image. Only the share view gets a click
     * listener, so only its clicks reach onClick.
     */
    public class FundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView iconView;
        public TextView firstNameView, userNameView, balanceView, debitView, creditView, modeView, transIdView, infoView, timeView;
        public RelativeLayout fileShareLayout;

        public FundViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.icon);
            firstNameView = v.findViewById(R.id.list_firstname);
            userNameView = v.findViewById(R.id.list_username);
            balanceView = v.findViewById(R.id.list_balance);
            debitView = v.findViewById(R.id.list_debit);
            creditView = v.findViewById(R.id.list_credit);
            modeView = v.findViewById(R.id.list_mode);
            transIdView = v.findViewById(R.id.list_transid);
            infoView = v.findViewById(R.id.list_info);
            timeView = v.findViewById(R.id.list_time);

            fileShareLayout = v.findViewById(R.id.file_share);
            // The drawing cache is turned on here, and buildDrawingCache is called again before
            // each capture in onClick.
            fileShareLayout.setDrawingCacheEnabled(true);

            View share = v.findViewById(R.id.share);
            share.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == R.id.share) {
                    fileShareLayout.buildDrawingCache();
                    // Only the file_share part of the row is captured, not the whole row.
                    Bitmap bm = captureViewFor(FundTransferAdapter.this, fileShareLayout);

                    // The host context must be an AppCompatActivity for this cast; otherwise the
                    // exception is caught and logged and nothing is shared. The file name starts
                    // with the current time in milliseconds, so each share gets its own name.
                    savebitmapandsharelib.ShareHelper.shareBitmap((AppCompatActivity) context, bm,
                            System.currentTimeMillis() + "_" + context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.share_transaction_title),
                            context.getResources().getString(R.string.share_transaction), false);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }
    }
}
