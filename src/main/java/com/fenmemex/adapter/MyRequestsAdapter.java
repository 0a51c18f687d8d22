/*
 * Lists the user's payment requests in a RecyclerView, showing amount, mode, wallet type, a
 * colour-coded status, payment info, decline reason, a slip image loaded with Picasso, and a
 * formatted time. Tapping the slip opens the bitmap currently shown in a borderless dialog.
 * Tapping delete asks for confirmation, then sendDeleteRequest posts the request id through
 * StatusRequest5 with this adapter as the listener. onResult closes the progress popup and shows
 * the outcome. On success it first calls the ActionListener, so the host can reload the list.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.MyRequestsListBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.StatusRequest5;
import com.fenmemex.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MyRequestsAdapter extends RecyclerView.Adapter implements ResponseListener {

    private static final String TAG = MyRequestsAdapter.class.getSimpleName();
    /**
     * requests is the list bound to the rows and counted by getItemCount; the other two hold
     * copies of its contents at construction, so later changes to requests do not reach them.
     */
    private List requests, originalRequests, filteredRequests;
    private final Context context;
    private ResponseListener listener;
    private LayoutInflater inflater;
    private AppSession session;
    private ActionListener callback;
    /**
     * Set only by sendDeleteRequest and closed in onResult; it stays null until the first delete
     * is sent.
     */
    private PopupDialog progressDialog;

    int selectedIndex = 0;

    /**
     * Each holder registers its click listeners once, and onClick resolves the row through
     * getAdapterPosition at click time, so the position is current even after rows shift.
     */
    public class MyRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView slipImage;
        public TextView amountText, modeText, walletTypeText, statusText, timeText,
                paymentInfoText, declineReasonText;
        public TextView deleteButton;

        public MyRequestViewHolder(View view) {
            super(view);
            slipImage = view.findViewById(ViewIds.slip);
            amountText = view.findViewById(ViewIds.amt);
            modeText = view.findViewById(ViewIds.mode);
            walletTypeText = view.findViewById(ViewIds.type);
            statusText = view.findViewById(ViewIds.status);
            timeText = view.findViewById(ViewIds.time);
            paymentInfoText = view.findViewById(ViewIds.info);
            declineReasonText = view.findViewById(ViewIds.reason);
            deleteButton = view.findViewById(ViewIds.delete);

            // Both the delete button and the slip image route to onClick, which branches on the
            // clicked view's id.
            view.findViewById(ViewIds.delete).setOnClickListener(this);
            view.findViewById(ViewIds.slip).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                if (view.getId() == ViewIds.delete) {

                    PopupDialog
                            .with(context)
                            .setType(DialogType.STANDARD)
                            .setTitle(context.getString(StringResourceIds.are))
                            .setMessage(context.getString(StringResourceIds.delete_my))
                            .setIcon(DrawableRes.menu_paymentrequest)
                            .setPositiveText(context.getResources().getString(StringResourceIds.positive))
                            .setNegativeText(context.getResources().getString(StringResourceIds.negative))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {

                                @Override
                                public void onNegativeClicked(Dialog popupDialog) {
                                    super.onNegativeClicked(popupDialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog popupDialog) {
                                    super.onPositiveClicked(popupDialog);
                                    // The row is looked up when the user confirms, not when the
                                    // dialog opens, and its prid is the id sent to the server.
                                    sendDeleteRequest(((MyRequestsListBean) requests.get(getAdapterPosition())).getPrid());
                                }

                            });

                } else if (view.getId() == ViewIds.slip) {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    // The transparent window background leaves only the image visible;
                    // requireNonNull throws if the dialog has no window, and the catch below logs
                    // it.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(LayoutRes.image_view);
                    ImageView imageView = dialog.findViewById(ViewIds.image_slip);
                    // The cast assumes the slip's current drawable is a BitmapDrawable; any other
                    // drawable type throws, the catch logs it, and no dialog appears.
                    Bitmap image = ((BitmapDrawable) slipImage.getDrawable()).getBitmap();
                    imageView.setImageBitmap(image);
                    dialog.show();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
        }

    }

    public MyRequestsAdapter(Context context, List requests, ActionListener callback) {
        this.context = context;
        this.requests = requests;
        // The adapter passes itself to the request so the delete result comes back to onResult.
        this.listener = this;
        this.callback = callback;
        // The session supplies the API token, the base URL for slip images, and the progress and
        // message popups.
        session = new AppSession(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalRequests = new ArrayList<>();
        originalRequests.addAll(requests);
        filteredRequests = new ArrayList<>();
        filteredRequests.addAll(requests);
    }

    @Override
    public void onResult(String status, String msg) {
        try {
            // The progress popup is closed first so that the result message is not shown beneath
            // it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // "SUCCESS" calls the callback with all nulls and then shows a success message,
            // "FAILED" and "ERROR" show an alert titled oops, and any other status string becomes
            // the alert's title. A null status throws and is logged.
            if (status.equals("SUCCESS")) {
                callback.onAction(null, null, null);
                session.showMessage(context, DialogType.SUCCESS, context.getString(StringResourceIds.success), msg);
            } else if (status.equals("FAILED")) {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), msg);
            } else if (status.equals("ERROR")) {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), msg);
            } else {
                session.showMessage(context, DialogType.ALERT, status, msg);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @NonNull
    @Override
    public MyRequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated from the parent's context with list_myreq, and each gets its own
        // holder and listeners.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.list_myreq, parent, false);
        return new MyRequestViewHolder(itemView);
    }

    private void sendDeleteRequest(String request) {
        try {
            // When offline, no progress popup is shown and no request is sent; the user gets the
            // no-internet alert instead.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                // The body carries the session token, the request id and a format field set to
                // JSON.
                Map params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.prIdKey, request);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The response arrives through onResult, which dismisses the progress popup.
                StatusRequest5.getInstance(context).sendRequest(listener, ApiConfig.paymentRequestDeleteUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @SuppressLint("SetTextI18n")
    public void bindViewHolder(final MyRequestViewHolder holder, final int position) {
        try {
            if (requests.size() > 0) {
                holder.amountText.setText("Amount : \u20B9 " + ((MyRequestsListBean) requests.get(position)).getAmt());
                holder.modeText.setText("Mode : " + ((MyRequestsListBean) requests.get(position)).getPaymentmode());
                holder.walletTypeText.setText("Wallet Type : " + ((MyRequestsListBean) requests.get(position)).getWallettype());
                // Statuses are matched ignoring case, so "approved" is green; a status outside the
                // three known values keeps whatever text colour the recycled row already had.
                if (((MyRequestsListBean) requests.get(position)).getStatus().equalsIgnoreCase("Approved"))
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorGreen));
                else if (((MyRequestsListBean) requests.get(position)).getStatus().equalsIgnoreCase("Pending"))
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorBlue));
                else if (((MyRequestsListBean) requests.get(position)).getStatus().equalsIgnoreCase("Rejected"))
                    holder.statusText.setTextColor(Color.parseColor(ApiConfig.colorRed));
                holder.statusText.setText("Status : " + ((MyRequestsListBean) requests.get(position)).getStatus());
                holder.paymentInfoText.setText("Payment Info : " + ((MyRequestsListBean) requests.get(position)).getPaymentinfo());
                holder.declineReasonText.setText("Decline Reason : " + ((MyRequestsListBean) requests.get(position)).getDeclinereason());
                // The slip URL is the session's base URL joined with the bean's relative slip
                // path, and default_image is shown if loading fails.
                Picasso.get().load(session.getBaseUrl() + ((MyRequestsListBean) requests.get(position)).getSlip()).error(DrawableRes.default_image).into(holder.slipImage);
                // A timestamp equal to the literal string "null" is shown as-is; any other value
                // is parsed and reformatted by DateUtils.
                if (!((MyRequestsListBean) requests.get(position)).getTimestamp().equals("null")) {
                    Date date = DateUtils.parseDate(((MyRequestsListBean) requests.get(position)).getTimestamp());
                    holder.timeText.setText("Time : " + DateUtils.formatDate(date));
                } else {
                    holder.timeText.setText("Time : " + ((MyRequestsListBean) requests.get(position)).getTimestamp());
                }
                // The tag records the bound position, while onClick takes its position from
                // getAdapterPosition.
                holder.deleteButton.setTag(position);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder creates only MyRequestViewHolder rows.
        MyRequestViewHolder holder = (MyRequestViewHolder) viewHolder;
        bindViewHolder(holder, i);
    }

}
