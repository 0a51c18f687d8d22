/*
 * Lists users in a RecyclerView, filters them by a search text, and runs per-row actions: password
 * reset, unlock, phone call and opening the balance transfer screen. Password reset and unlock go
 * through SendStatusRequest or UnlockRequest with this adapter as the ResponseListener. Each
 * request opens a progress dialog, which onResult dismisses before it reacts to the result code.
 * onResult also handles a "USER" result by appending the users in AppData.userList and setting
 * ApiConfig.isEnabledByDefault by whether a full page arrived. Row binding reads AppSession for
 * wallet labels, the DMR and balance-transfer flags, and the base URL for avatars.
 */
package com.fenmemex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.activity.BalanceTransferActivity;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.UserListBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.SendStatusRequest;
import com.fenmemex.request.UnlockRequest;
import com.fenmemex.utils.AppData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter over user rows that also handles the results of its own network requests through
 * onResult. "users" is what is shown; "allUsers" holds the initial list plus paged-in users, and
 * "backupUsers" is a copy of the initial list.
 */
public class UserListAdapter extends RecyclerView.Adapter implements ResponseListener {

    public static final String TAG = "s";
    public final Context context;
    /**
     * The caller's list itself, not a copy. filterUsers clears and refills it and onResult appends
     * to it, so the caller sees both changes.
     */
    public List users;
    public List allUsers;
    public List backupUsers;
    /**
     * Set to this adapter in the constructor and passed to every request, so their responses
     * arrive in onResult.
     */
    public ResponseListener callback;
    public ActionListener2 listener;
    public AppSession session;
    /**
     * The last progress dialog opened by a request. A second request before the first one answers
     * replaces this reference, and onResult dismisses only the newer dialog.
     */
    public PopupDialog progressDialog;
    public int count = 0;
    public LayoutInflater inflater;

    public UserListAdapter(Context context, List list, ActionListener2 listener) {
        this.context = context;
        this.users = list;
        this.listener = listener;
        callback = this;
        session = new AppSession(context);
        // Fetched once per adapter; onCreateViewHolder inflates through LayoutInflater.from
        // instead of this field.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        allUsers = new ArrayList<UserListBean>();
        allUsers.addAll(list);
        backupUsers = new ArrayList<UserListBean>();
        backupUsers.addAll(list);
    }

    /**
     * Dismisses any open progress dialog first, then branches on the result code. "ELSE" only
     * turns isEnabledByDefault off. "SEND" and "UNLOCK" show msg as a success message, and
     * "UNLOCK" also tells the listener with the action "UNLOCK" so the screen can react. "FAILED"
     * and unknown codes show msg with the code itself as the title, while "ERROR" uses the oops
     * title. A null result throws at the first equals and is only logged, after the dialog is
     * already dismissed.
     */
    @Override
    public void onResult(String result, String msg) {
        try {
            if(null != progressDialog) {
                progressDialog.dismiss();
            }
            if (result.equals("USER")) {

                // Appends the newest page of users to the shown list and to "allUsers", so the
                // next filter keeps rows loaded this way.
                if (AppData.userList.size() >= ApiConfig.zeroCount) {
                    users.addAll(AppData.userList);
                    allUsers.addAll(AppData.userList);
                    // The flag is true only when the page came back exactly full. For example, if
                    // the limit were 20, a 20-user page would set it true and a 7-user page would
                    // set it false.
                    if (AppData.userList.size() == ApiConfig.defaultPageLimit) {
                        ApiConfig.isEnabledByDefault = true;
                    } else {
                        ApiConfig.isEnabledByDefault = false;
                    }
                    notifyDataSetChanged();
                }

            } else if (result.equals("ELSE")) {
                ApiConfig.isEnabledByDefault = false;
            } else if (result.equals("SEND")) {
                session.showMessage(context, DialogType.SUCCESS, context.getString(StringResourceIds.success), msg);
            } else if (result.equals("UNLOCK")) {
                session.showMessage(context, DialogType.SUCCESS, context.getString(StringResourceIds.success), msg);
                // The listener may be null, in which case only the success message is shown.
                if (null != listener)
                    listener.onOperatorSelected(session, null, "UNLOCK", "", "");
            } else if (result.equals("FAILED")) {
                session.showMessage(context, DialogType.ALERT, result, msg);
            } else if (result.equals("ERROR")) {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), msg);
            } else {
                session.showMessage(context, DialogType.ALERT, result, msg);
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * Sends the user id with the API token to the unblock URL, showing a progress dialog until
     * onResult dismisses it. Without a connection only an alert is shown.
     */
    public final void requestUnlock(String id) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                // Stored in the field so that onResult can dismiss it when the response arrives.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS,0,false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.userIdKey, id);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                UnlockRequest.getInstance(context).sendRequest(callback, ApiConfig.unblockUserUrl, params);
            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }

        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }


    }


    /**
     * An empty query restores all loaded users; otherwise a user matches on username, balance or
     * name, ignoring case, and is added at most once.
     */
    public void filterUsers(String type) {
        try {
            // Lower-cased before the clear, so a null query throws and is logged while the shown
            // list stays unchanged.
            String charText = type.toLowerCase(Locale.getDefault());
            users.clear();
            if (charText.length() == 0) {
                users.addAll(allUsers);
            }
            else
            {
                for (Object obj : allUsers) {
                    UserListBean user = (UserListBean) obj;
                    if (user.getUsername().toLowerCase(Locale.getDefault()).contains(charText)) {
                        users.add(user);
                    }else if (user.getBalance().toLowerCase(Locale.getDefault()).contains(charText)){
                        users.add(user);
                    }
                    else if (user.getName().toLowerCase(Locale.getDefault()).contains(charText)){
                        users.add(user);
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

    @Override
    public int getItemCount() {
        return users.size();
    }


    /**
     * Fills one row from users at positionIndex, with fixed English prefixes on the outlet, user
     * id and name. The DMR label and balance are set to VISIBLE or GONE on every bind because
     * recycled rows keep whatever visibility they had before.
     */
    public void bindItem(UserViewHolder holder, final int positionIndex) {
        try {
            if (!users.isEmpty()) {

                holder.outletName.setText("Outlet Name : " + ((UserListBean) users.get(positionIndex)).getOutletname());
                holder.userName.setText("User ID : " + ((UserListBean) users.get(positionIndex)).getUsername());
                holder.name.setText("Name : " + ((UserListBean) users.get(positionIndex)).getName());

                holder.mainLabel.setText(session.getMainWalletName());
                holder.dmrLabel.setText(session.getDmrWalletName());

                holder.balance.setText(((UserListBean) users.get(positionIndex)).getBalance());
                if (session.isDmrEnabled()) {
                    holder.dmrLabel.setVisibility(View.VISIBLE);
                    holder.dmrBalance.setVisibility(View.VISIBLE);
                    holder.dmrBalance.setText(((UserListBean) users.get(positionIndex)).getDmrbalance());
                }else {
                    holder.dmrLabel.setVisibility(View.GONE);
                    holder.dmrBalance.setVisibility(View.GONE);
                }

                // Only the exact text "true" shows the unlock button. Any other value, including
                // "True", hides it.
                if (((UserListBean) users.get(positionIndex)).getIslockedout().equals("true")) {
                    holder.unlockButton.setVisibility(View.VISIBLE);

                } else {
                    holder.unlockButton.setVisibility(View.GONE);
                }

                // The avatar URL is the base URL, then the images path, then the username, then
                // the JPG extension. If that load fails, Picasso shows the bearded-man drawable
                // instead.
                StringBuilder photoPath = new StringBuilder();
                photoPath.append(session.getBaseUrl());
                photoPath.append(ApiConfig.imagesPath);
                photoPath.append(((UserListBean) users.get(positionIndex)).getUsername());
                photoPath.append(ApiConfig.jpgExtension);


                Picasso.get().load(photoPath.toString()).error(DrawableRes.reg_bearded_man).into(holder.avatar);

            }


        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, which lets RecyclerView add the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_user, parent, false);
        return new UserViewHolder(view);
    }

    /**
     * Sends the forgot request: user id and format go to the forgot URL,
     * with no API token. It shows a progress dialog and alerts when offline.
     */
    public final void requestPasswordReset(String id) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {

                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS,0,false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(ApiConfig.uidKey, id);
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Uses the same callback as requestUnlock, so onResult can tell the two responses
                // apart only by their result codes.
                SendStatusRequest.getInstance(context).sendRequest(callback, ApiConfig.forgotUrl, params);

            } else {
                session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), context.getString(StringResourceIds.internet));
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }


    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates UserViewHolder.
        UserViewHolder viewHolder = (UserViewHolder) holder;
        bindItem(viewHolder, position);
    }

    /**
     * Looks up the row's views once at creation and routes taps on the add/reverse, unlock, forgot
     * and call views to onClick.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView avatar;
        public TextView outletName;
        public TextView userName;
        public TextView name;
        public TextView mainLabel;
        public TextView dmrLabel;
        public TextView balance;
        public TextView dmrBalance;
        public TextView addReverse;
        public TextView unlockButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(ViewIds.list_media_image);
            outletName = itemView.findViewById(ViewIds.list_outletname);
            userName = itemView.findViewById(ViewIds.list_username);
            name = itemView.findViewById(ViewIds.list_name);
            mainLabel = itemView.findViewById(ViewIds.main);
            dmrLabel = itemView.findViewById(ViewIds.dmr);
            balance = itemView.findViewById(ViewIds.list_balance);
            dmrBalance = itemView.findViewById(ViewIds.list_dmrbalance);
            addReverse = itemView.findViewById(ViewIds.list_add_reverse);
            unlockButton = itemView.findViewById(ViewIds.list_unlock);

            // Checked only when the holder is created, so a later change to the session flag
            // affects only rows created after it.
            if (!session.isBalanceTransferEnabled())
                addReverse.setVisibility(View.GONE);

            itemView.findViewById(ViewIds.list_add_reverse).setOnClickListener(this);
            itemView.findViewById(ViewIds.list_unlock).setOnClickListener(this);
            itemView.findViewById(ViewIds.list_forgot).setOnClickListener(this);
            itemView.findViewById(ViewIds.list_call).setOnClickListener(this);
        }


        /**
         * Finds the tapped row's user through getAdapterPosition. For forgot and unlock it asks
         * for confirmation before sending a request; call and add/reverse act at once.
         */
        @Override
        public void onClick(View v) {
            try {
                if (v.getId() == ViewIds.list_forgot) {
                    //forgot user

                    final String username = ((UserListBean) users.get(getAdapterPosition())).getUsername();
                    // An empty username shows an alert instead of the confirmation dialog.
                    if (username.length() >=1) {
                        PopupDialog.with(context)
                                .setType(DialogType.STANDARD)
                                .setTitle(context.getString(StringResourceIds.are))
                                .setMessage(context.getString(StringResourceIds.forgot_send))
                                .setIcon(DrawableRes.menu_password)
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

                                        // The username is what gets sent as the uid parameter.
                                        requestPasswordReset(username);

                                    }

                                });

                    } else {
                        session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), "User Name Not Valid!");
                    }
                }else if (v.getId() == ViewIds.list_call){

                // Only usernames longer than 8 characters are dialled, with the username used as
                // the phone number. For example, "9876543210" (10 characters) opens the dialler,
                // while "user1" does nothing.
                if (((UserListBean) users.get(getAdapterPosition())).getUsername().length() > 8) {

                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse("tel:" + ((UserListBean) users.get(getAdapterPosition())).getUsername()));
                    // Lets the dialler start even when the context is not an activity.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(callIntent);
                }

                }

                else if (v.getId() == ViewIds.list_add_reverse){
                    // The username travels in the intent extra under usernameKey. The context is
                    // cast to Activity, so any other kind of context throws and the tap is only
                    // logged.
                    Intent intent = new Intent(context, BalanceTransferActivity.class);
                    intent.putExtra(ApiConfig.usernameKey, ((UserListBean) users.get(getAdapterPosition())).getUsername());
                    ((Activity) context).startActivity(intent);

                }

                else if (v.getId() == ViewIds.list_unlock) {
                    //unlock user

                    final String userid = ((UserListBean) users.get(getAdapterPosition())).getUserid();

                    // Unlock works from the user id, not the username; an empty id shows the alert
                    // instead of the dialog.
                    if (!userid.isEmpty()) {
                        PopupDialog.with(context)
                                .setType(DialogType.STANDARD)
                                .setTitle(context.getString(StringResourceIds.are))
                                .setMessage(context.getString(StringResourceIds.user_unlock))
                                .setIcon(DrawableRes.trapped_cage)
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

                                        // Only a positive click sends the request; a negative
                                        // click just runs the base listener's handling.
                                        requestUnlock(userid);

                                    }

                                });

                    } else {
                        session.showMessage(context, DialogType.ALERT, context.getString(StringResourceIds.oops), "User Name Not Valid!");
                    }
                }

            }catch (Exception e){
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception"," == "+e);
            }
        }


    }
}
