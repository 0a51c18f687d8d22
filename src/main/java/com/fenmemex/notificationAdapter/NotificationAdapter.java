package com.fenmemex.notificationAdapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.fenmemex.notificationModel.NotificationItem;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.SimpleStatusRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationAdapter extends RecyclerView.Adapter implements ResponseListener {


    /**
     * This fixed tag is the breadcrumb written to Crashlytics before each recorded exception from
     * this adapter.
     */
    public static final String TAG = "a";
    // List of notifications to display in the RecyclerView
    public List notifications;

    // Used to refer to the current context
    public final Context context;

    // Helper class for accessing app session/config data
    public AppSession session;

    // Used for handling API responses
    public ResponseListener resultListener;

    // Inflater used to create item views from XML layout resources
    public LayoutInflater inflater;

    // Listener notified when a delete request succeeds
    public ActionListener actionListener;

    /**
     * Constructor for NotificationAdapter.
     *
     * @param context        Context of the calling activity
     * @param notifications  List of notifications to display
     * @param actionListener Listener to handle UI callbacks
     */
    public NotificationAdapter(final Context context, List notifications, ActionListener actionListener) {
        super();

        //Set the passed values
        this.context = context;
        this.notifications = notifications;
        // The adapter receives the result of its own delete request in onResult.
        this.resultListener = this;
        this.actionListener = actionListener;

        // Initialize session and layout inflater
        this.session = new AppSession(context);
        // The inflater is stored here, but onCreateViewHolder inflates through the parent's
        // context instead.
        inflater = (LayoutInflater) context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Callback method that is called after an API response.
     *
     * @param statuscode status code from the API
     * @param msg        message returned by api
     */

    @Override
    public void onResult(String statuscode, String msg) {

        try {
            // Any status other than exactly "SUCCESS" shows an alert that uses the status code as
            // the title. A null status throws and is caught below.
            if (!statuscode.equals("SUCCESS")) {
                session.showMessage(context, DialogType.ALERT, statuscode, msg);
                return;
            }

            // If successful, trigger refresh in UI
            if (actionListener != null)
                actionListener.onAction("", "", "");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Builds a notification API request to delete a specific notification by its ID.
     */
    public final void deleteNotification(String id) {

        try {
            // Check internet connectivity
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // Prepare request parameters
                Map<String, String> params = new HashMap<>();
                // The API token, the notification id and the response format are sent together;
                // the id is passed as given, even if null.
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.idKey, id);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                // Send the request
                SimpleStatusRequest.getInstance(context).sendRequest(resultListener, ApiConfig.clearNotificationsUrl, params);
            } else {
                // With no connection, no request is sent and only the offline dialog is shown.
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Converts a date string from "yyyy-MM-dd'T'HH:mm:ss" format to "dd-MM-yyyy hh:mm aa" format.
     */
    private String formatDate(String dateStr) {
        try {
            // Input and output formats
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // The input must match the pattern with a literal 'T' separator. Both formats use the
            // device's default locale and time zone.
            Date inputDate = sdf.parse(dateStr);
            SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MM-yyyy hh:mm aa");
            // The output uses a 12-hour clock with an AM/PM marker and day-first order.
            return sdfOut.format(inputDate);
        } catch (Exception p) {
            Log.e("Exception", " == " + p);
        }
        // When parsing fails, such as for the default empty date, the raw string is returned
        // unchanged.
        return dateStr; // Return original if parsing fails
    }


    /**
     * Binds data from the notification list to a ViewHolder instance.
     */
    public void bindViewHolder(NotificationViewHolder holder, final int position) {
        try {
            // This guard skips binding when the list is empty.
            if (notifications.size() > 0) {

                // Show formatted time
                if (((NotificationItem) notifications.get(position)).getDate() != null)
                    holder.time.setText(formatDate(((NotificationItem) notifications.get(position)).getDate()));
                else
                    holder.time.setText(((NotificationItem) notifications.get(position)).getDate());

                // Set message title
                holder.text.setText(((NotificationItem) notifications.get(position)).getTitle());

                // Store the position for use in onClick
                holder.deleteIcon.setTag(position);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Called by RecyclerView when it needs a new ViewHolder to present an item.
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflate the layout for each notification item
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.item_msg, viewGroup, false);
        return new NotificationViewHolder(view);
    }


    /**
     * ViewHolder class that holds and binds the views of a single notification item.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Text views for message title and time
        public TextView text, time;
        // Icon used for deleting the notification
        public ImageView deleteIcon;

        public NotificationViewHolder(View view) {
            super(view);

            time = view.findViewById(ViewIds.text_time);
            text = view.findViewById(ViewIds.text_msg);
            deleteIcon = view.findViewById(ViewIds.ic_delete);
            // Only the delete icon is clickable; tapping the rest of the row does nothing.
            view.findViewById(ViewIds.ic_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            try {
                // The id check keeps the dialog tied to the delete icon, even though this listener
                // is attached only there.
                if (view.getId() == ViewIds.ic_delete) {

                    // Show confirmation dialog before deleting notification
                    PopupDialog.with(context).setType(DialogType.STANDARD)
                            .setTitle(context.getString(StringResourceIds.are))
                            .setMessage(context.getString(StringResourceIds.del_notifications))
                            .setIcon(DrawableRes.ic_delete_dust)
                            .setPositiveText((context.getResources().getString(StringResourceIds.positive)))
                            .setNegativeText((context.getResources().getString(StringResourceIds.negative)))
                            .setCancelable(false)
                            .show(new PopupDialogListener() {
                                @Override
                                public void onNegativeClicked(Dialog dialog) {
                                    super.onNegativeClicked(dialog);
                                }

                                @Override
                                public void onPositiveClicked(Dialog dialog) {
                                    super.onPositiveClicked(dialog);

                                    // The position is read when the user confirms, not when the
                                    // row was bound, so it reflects the item's current place in
                                    // the list. The list itself is not changed here; removal is
                                    // left to the ActionListener after success.
                                    deleteNotification(((NotificationItem) notifications.get(getAdapterPosition())).getId());

                                }
                            });
                }
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(ex);
                Log.e("Exception", " == " + ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the total number of items in the list
        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder only ever creates NotificationViewHolder.
        bindViewHolder((NotificationViewHolder) viewHolder, i);
    }
}
