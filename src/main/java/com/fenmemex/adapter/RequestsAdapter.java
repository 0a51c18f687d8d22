/*
 * Displays payment requests in a RecyclerView and lets the user accept or reject each one,
 * reporting server replies through the adapter's own onResult. Accepting runs through a
 * confirmation popup and then submitAccept, which may first ask for a PIN. submitAccept posts the
 * add-balance call, and a "CRDR" reply then triggers sendRequestStatus with the stored
 * selectedPrid and status "1". Rejecting needs a non-empty reason, then a confirmation, then
 * sendRejectRequest with status "2". popupDialog holds the progress dialog of the latest call, and
 * filter rebuilds the shown list from the allRequests snapshot.
 */
package com.fenmemex.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.RequestsListBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.AcceptRequest;
import com.fenmemex.request.GenericRequestHandler;
import com.fenmemex.request.StatusRequest3;
import com.fenmemex.secure.PinCodeCallback;
import com.fenmemex.secure.PinCodeDialog;
import com.fenmemex.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Extends the raw RecyclerView.Adapter type, so binding casts each holder to this class's
 * ViewHolder.
 */
public class RequestsAdapter extends RecyclerView.Adapter implements ResponseListener {

    /**
     * Written as the Crashlytics breadcrumb in every catch block of this class, before the
     * exception is recorded.
     */
    public static final String TAG = "q";
    public final Context context;
    /**
     * Holds the same list object the caller passed in, not a copy, so filter's clear and addAll
     * also change the caller's list.
     */
    public List<RequestsListBean> requests;
    public List backupRequests;
    public int state = 0;
    /**
     * A snapshot of the requests taken at construction; filter reads from it, so clearing requests
     * never loses items, but later additions to the caller's list are not seen here.
     */
    public List allRequests;
    /**
     * Points at this adapter, so every request handler reports back to onResult below.
     */
    public ResponseListener listener;
    public ActionListener actionListener;
    /**
     * Overwritten by each send method with its new progress dialog; onResult dismisses whichever
     * dialog is current.
     */
    public PopupDialog popupDialog;
    public AppSession session;
    /**
     * Set just before submitAccept so a later "CRDR" reply knows which request to mark as status
     * "1"; while it is still null, "0" is sent in its place.
     */
    public String selectedPrid = null;

    public RequestsAdapter(Context context, List requests, ActionListener actionListener) {
        this.context = context;
        this.requests = requests;
        this.listener = this;
        this.actionListener = actionListener;
        this.session = new AppSession(context);
        this.allRequests = new ArrayList<>();
        // Copies the items, so allRequests keeps them when filter later clears requests.
        allRequests.addAll(this.requests);
        backupRequests = new ArrayList<>();
        backupRequests.addAll(this.requests);
    }

    @Override
    public RequestsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_request, parent, false);
        return new RequestsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        ViewHolder holder = (ViewHolder) viewHolder;
        bindRequestItem(holder, position);
    }

    @Override
    public void onResult(String status, String result) {

        try {
            // The progress dialog is dismissed before any message, so the progress and result
            // dialogs are never both showing.
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            // "CRDR" means the balance was credited; a second call then marks the request as
            // status "1", and that call's own reply returns to this method.
            if (status.equals("CRDR")) {
                if (selectedPrid != null) {
                    sendRequestStatus(selectedPrid, "1");
                } else {
                    sendRequestStatus("0", "1");
                }
                session.showMessage(context, DialogType.SUCCESS, context.getString(R.string.success), result);
            } else if (status.equals("ACCEPT")) {

                // No message on "ACCEPT"; the host is only told through actionListener, with all
                // three arguments null.
                if (actionListener != null) {
                    actionListener.onAction(null, null, null);
                }
             } else if (status.equals("REJECT")) {
                if (actionListener != null) {
                    actionListener.onAction( null, null, null);
                }
                session.showMessage(context, DialogType.SUCCESS, context.getString(R.string.success), result);
            } else if (status.equals("FAILED")) {
                session.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), result);
            } else if (status.equals("ERROR")) {
                session.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), result);
            } else {
                // For any other status, the status string itself becomes the dialog title, with
                // the result as its message.
                session.showMessage(context, DialogType.ALERT, status, result);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not allRequests, so the row count follows filter.
        return requests.size();
    }

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public TextView username;
        public TextView amount;
        public TextView accountNumber;
        public TextView mode;
        public TextView bank;
        public TextView type;
        public TextView time;
        public TextView acceptButton;
        public TextView rejectButton;
        public AppCompatImageView mediaImage;
        public AppCompatImageView slipImage;
        public EditText rejectInput;

        public ViewHolder(View view) {
            super(view);
            mediaImage = view.findViewById(R.id.list_media_image);
            slipImage = view.findViewById(R.id.slip);
            username = view.findViewById(R.id.username);
            name = view.findViewById(R.id.name);
            amount = view.findViewById(R.id.amt);
            mode = view.findViewById(R.id.mode);
            type = view.findViewById(R.id.type);
            time = view.findViewById(R.id.time);
            bank = view.findViewById(R.id.bank);
            accountNumber = view.findViewById(R.id.accountnumber);
            acceptButton = view.findViewById(R.id.accept);
            rejectButton = view.findViewById(R.id.reject);
            rejectInput = view.findViewById(R.id.input_reject);

            // Only the slip image and the two buttons react to taps; the other views are display
            // only.
            view.findViewById(R.id.slip).setOnClickListener(this);
            view.findViewById(R.id.accept).setOnClickListener(this);
            view.findViewById(R.id.reject).setOnClickListener(this);
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            try {
                // Shows the slip's loaded bitmap enlarged in a dialog; if the drawable is not a
                // BitmapDrawable, the cast throws, the catch below takes it, and no dialog opens.
                if (v.getId() == R.id.slip) {
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    // A transparent window background leaves only the image visible, with no
                    // dialog frame around it.
                    Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.setContentView(R.layout.image_view);
                    ImageView imageView = dialog.findViewById(R.id.image_slip);
                    imageView.setImageBitmap(((BitmapDrawable) slipImage.getDrawable()).getBitmap());
                    dialog.show();
                } else if (v.getId() == R.id.accept) {
                    // Hides the reject reason field, so it does not stay open while an accept is
                    // confirmed.
                    rejectInput.setVisibility(View.GONE);
                    PopupDialog.with(context)
                            .setType(DialogType.STANDARD)
                            .setTitle(context.getString(R.string.are))
                            .setMessage(context.getString(R.string.accept_my))
                            .setIcon(R.drawable.rupees_file)
                            .setPositiveText(context.getResources().getString(R.string.positive))
                            .setNegativeText(context.getResources().getString(R.string.negative))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);
                                    // The adapter position is read when the positive button is
                                    // pressed, so it matches the list as it is then, after any
                                    // filtering. selectedPrid is stored before the call so that
                                    // onResult can use it.
                                    selectedPrid = requests.get(getAdapterPosition()).getPrid();
                                    // Passes the username as uid and the literal "Accept" as type,
                                    // which goes under paymentInfoKey. It also passes the
                                    // request's type as txnId, which goes under typeKey.
                                    submitAccept(requests.get(getAdapterPosition()).getUsername(), requests.get(getAdapterPosition()).getAmt(), "Accept", requests.get(getAdapterPosition()).getPaymentmodeid(), requests.get(getAdapterPosition()).getType());
                                }
                            });

                } else if (v.getId() == R.id.reject) {
                    // With an empty or whitespace-only reason, the field is shown with an error
                    // and nothing is sent; the confirmation appears only once a reason is typed.
                    if (rejectInput.getText().toString().trim().length() < 1) {
                        rejectInput.setError("pls enter reject Reason ?");
                        rejectInput.setVisibility(View.VISIBLE);
                    } else {
                        PopupDialog.with(context)
                                .setType(DialogType.STANDARD)
                                .setTitle(context.getString(R.string.are))
                                .setMessage(context.getString(R.string.reject_my))
                                .setIcon(R.drawable.rupees_file)
                                .setPositiveText(context.getResources().getString(R.string.positive))
                                .setNegativeText(context.getResources().getString(R.string.negative))
                                .setCancelable(false)
                                .show(new PopupDialogListener() {
                                    @Override
                                    public void onNegativeClicked(Dialog dialog) {
                                        super.onNegativeClicked(dialog);
                                    }

                                    @Override
                                    public void onPositiveClicked(Dialog dialog) {
                                        super.onPositiveClicked(dialog);
                                        // Sends status "2" with the trimmed reason that was in the
                                        // field when the user confirmed.
                                        sendRejectRequest(requests.get(getAdapterPosition()).getPrid(), "2", rejectInput.getText().toString().trim());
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
    }


    /**
     * Rebuilds the visible list from allRequests, so calls with different text never narrow a list
     * that is already filtered.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void filter(String text) {
        try {
            // The query and each field are lowercased with the same default locale, so matching
            // ignores case; for example, "sbi" matches a bank named "SBI Main".
            text = text.toLowerCase(Locale.getDefault());
            requests.clear();
            // An empty query restores every request from the snapshot.
            if (text.length() == 0) {
                requests.addAll(allRequests);
            } else {
                // The else-if chain adds a request at most once, even when several of its fields
                // contain the text. Fields are checked in the order amount, account number, type,
                // bank, username, name.
                for (RequestsListBean d : (Iterable<RequestsListBean>) allRequests) {
                    if (d.getAmt().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    } else if (d.getAccountnumber().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    } else if (d.getType().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    } else if (d.getBank().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    } else if (d.getUsername().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    } else if (d.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                        requests.add(d);
                    }
                }
            }
            // Redraws the whole list, since any number of rows may have come or gone.
            notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @SuppressLint({"NonConstantResourceId", "SimpleDateFormat"})
    public void bindRequestItem(ViewHolder holder, int position) {
        try {
            // Skips binding when the list is empty.
            if (requests.size() > 0) {
                holder.name.setText("Name : "+requests.get(position).getName());
                holder.username.setText("User ID : "+requests.get(position).getUsername());
                holder.mode.setText("Mode : "+requests.get(position).getPaymentmode());
                holder.amount.setText("Amount : \u20b9 " + requests.get(position).getAmt());
                holder.bank.setText("Bank Name : "+requests.get(position).getBank());
                holder.accountNumber.setText("A/C Number : "+requests.get(position).getAccountnumber());
                holder.type.setText("Type : "+requests.get(position).getType());
                // The avatar URL is the base URL, then the images path, then the username, then
                // the jpg extension; if loading fails, a default drawable is shown.
                Picasso.get().load(session.getBaseUrl() + ApiConfig.imagesPath + requests.get(position).getUsername() + ApiConfig.jpgExtension).error(R.drawable.reg_bearded_man).into(holder.mediaImage);
                // The slip field holds a path that is appended straight to the base URL.
                Picasso.get().load(session.getBaseUrl() + requests.get(position).getSlip()).error(R.drawable.default_image).into(holder.slipImage);

                // The literal text "null" marks a missing time, which is then shown as the word
                // "null". Any other value is parsed and reformatted by DateUtils.
                if (!requests.get(position).getTimestamp().equals("null")) {
                    Date date = DateUtils.parseDate(requests.get(position).getTimestamp());
                    holder.time.setText("Time : "+DateUtils.formatDate(date));
                } else {
                    holder.time.setText("Time : "+requests.get(position).getTimestamp());
                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Sends the add-balance call for an accepted request; its result arrives as "CRDR" or a
     * failure status in onResult.
     */
    public final void submitAccept(String uid, String amount, String type, String paymentmodeid, String txnId) {
        try {
            // When offline, nothing is sent and an internet alert is shown.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // With PIN protection active, the request is sent only after the PIN dialog succeeds
                if (session.isPinEnabled() && session.isPinActive()) {
                    // Only the first value from the PIN dialog is sent, under pinKey; the other
                    // two callback arguments are not used.
                    PinCodeDialog.show(context, new PinCodeCallback() {
                        @Override
                        public void onPinEntered(String first, String second, String dialog) {
                            // The progress dialog is opened only after the PIN is entered, so
                            // cancelling the PIN dialog leaves no spinner behind.
                            popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                            Map<String, String> params = new HashMap<>();
                            params.put(ApiConfig.apiTokenKey, session.getApiToken());
                            params.put(ApiConfig.uidKey, uid);
                            params.put(ApiConfig.amountKey, amount);
                            params.put(ApiConfig.paymentModeIdKey, paymentmodeid);
                            params.put(ApiConfig.paymentInfoKey, type);
                            params.put(ApiConfig.typeKey, txnId);
                            params.put(ApiConfig.pinKey, first);
                            params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                            // The reply comes back to this adapter's onResult through listener.
                            GenericRequestHandler.getInstance(context).sendRequest(listener, ApiConfig.addBalanceUrl, params);
                        }
                    });
                } else {
                    // Without an active PIN, the same parameters are sent at once, minus the PIN.
                    popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                    Map<String, String> params = new HashMap<>();
                    params.put(ApiConfig.apiTokenKey, session.getApiToken());
                    params.put(ApiConfig.uidKey, uid);
                    params.put(ApiConfig.amountKey, amount);
                    params.put(ApiConfig.paymentModeIdKey, paymentmodeid);
                    params.put(ApiConfig.paymentInfoKey, type);
                    params.put(ApiConfig.typeKey, txnId);
                    params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                    GenericRequestHandler.getInstance(context).sendRequest(listener, ApiConfig.addBalanceUrl, params);
                }
            } else {
                // Shown instead of a progress dialog, so onResult is not called for this attempt.
                session.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Called only from onResult after "CRDR", with status "1", to record the accepted request; it
     * posts through AcceptRequest to the same URL that reject uses.
     */
    public final void sendRequestStatus(String prid, String status) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // Replaces the progress dialog that onResult just dismissed, so the next onResult
                // closes this new one.
                popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.prIdKey, prid);
                params.put(ApiConfig.statusKey, status);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Its reply arrives in onResult, where a non-null actionListener is told after an
                // "ACCEPT" status.
                AcceptRequest.getInstance(context).sendRequest(listener, ApiConfig.updatePaymentRequestStatusUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the reject status with its remark; the outcome arrives in onResult as "REJECT"
     * or a failure status.
     */
    public final void sendRejectRequest(String prid, String status, String remark) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // Stored so the onResult that follows can dismiss it.
                popupDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.prIdKey, prid);
                params.put(ApiConfig.statusKey, status);
                params.put(ApiConfig.remarkKey, remark);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Uses the same status URL as sendRequestStatus, but adds the remark and goes
                // through StatusRequest3 instead.
                StatusRequest3.getInstance(context).sendRequest(listener, ApiConfig.updatePaymentRequestStatusUrl, params);
            } else {
                // When offline, nothing is sent and no progress dialog opens.
                session.showMessage(context, DialogType.ALERT, context.getString(R.string.oops), context.getString(R.string.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

}
