/*
 * Shows a notification list with pull-to-refresh, a clear button and an empty-state image. The
 * rows come from the shared static AppData.notifications list, not from the message string passed
 * to onResult. An "ND" reply redraws the list or the empty image. A "SUCCESS" reply, or any
 * adapter action through onAction, triggers a fresh list request. Every request needs a stored API
 * token and a network connection. Without a token a toast appears; without a network the
 * no-internet alert appears.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener;
import com.fenmemex.listener.RecyclerTouchListener;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.notificationAdapter.NotificationAdapter;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.request.NotificationRequest;
import com.fenmemex.request.ReadRequest;
import com.fenmemex.request.SimpleStatusRequest;
import com.fenmemex.utils.AppData;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification list screen. onCreate issues the list request and the read-marking request
 * together. Their responses, and the response to clearing, all come back through onResult, keyed
 * on the type string.
 */
public class NotificationActivity extends AppCompatActivity
        implements View.OnClickListener, ResponseListener, ActionListener {

    public SwipeRefreshLayout swipeRefresh;
    public NotificationAdapter adapter;

    static {
        // Runs once when the class loads and turns on process-wide AppCompat support for vector
        // drawables loaded from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    public ResponseListener responseListener;
    public ActionListener actionListener;
    public AppSession appSession;
    public AppCompatImageView emptyImage;
    public static final String TAG = "NotificationActivity";


    @Override
    public void onResult(String type, String message) {
        try {

            // The refresh spinner is stopped for every reply type, including the read and clear
            // replies that never touched it.
            swipeRefresh.setRefreshing(false);
            if (type.equals("ND")) {

                // The shared list is read only after the reply. An empty list hides the
                // RecyclerView and shows the no-notification image instead.
                if (!AppData.notifications.isEmpty()) {
                    findViewById(R.id.activity_listview).setVisibility(View.VISIBLE);
                    // Builds a new adapter over the current shared list on each "ND" reply, so the
                    // rows always match the latest data.
                    setupRecyclerView();
                    emptyImage.setVisibility(View.GONE);

                    emptyImage.setImageResource(R.drawable.no_notification);
                } else {
                    findViewById(R.id.activity_listview).setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyImage.setImageResource(R.drawable.no_notification);
                }
            } else if (type.equals("SUCCESS")) {
                // A null or empty token only shows a toast. Otherwise the list is requested again,
                // and its "ND" reply redraws the screen.
                if (appSession.getApiToken() == null || appSession.getApiToken().equals("")) {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();

                } else {
                    loadNotifications();
                }
            } else {
                // Any other type, including failure replies, shows the no-internet alert, whatever
                // the message says.
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the read request without touching the spinner. Its reply still reaches onResult, which
     * turns the spinner off.
     */
    public final void fetchNotifications() {
        try {

            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);

                ReadRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.readNotificationsUrl, params);

            } else {

                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    @Override
    public void onClick(final View v) {

        try {
            // btn_clear is the only view wired to this handler. The token check mirrors the one
            // used before every other request.
            if (v.getId() == R.id.btn_clear) {
                if (appSession.getApiToken() == null || appSession.getApiToken().isEmpty()) {
                    Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();

                } else {
                    clearNotifications();
                }

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notifications);

        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());

        context = this;
        responseListener = this;
        actionListener = this;
        // The session is built on the application context. It must exist before the refresh
        // listener and the initial requests read its token.
        appSession = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        swipeRefresh = findViewById(R.id.swirefersh);

        // Scheme colors for animation
        swipeRefresh.setColorSchemeResources(R.color.swipe_orange, R.color.swipe_green, R.color.swipe_blue);
        toolbar.setTitle(getString(R.string.notifications));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        emptyImage = findViewById(R.id.search_anim);

        try {
            swipeRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            // The token is read again on every pull, so a token cleared while the
                            // screen is open makes the pull show a toast. The static accessors
                            // reach the outer activity's fields from this anonymous listener.
                            if (getAppSession(NotificationActivity.this).getApiToken() == null || getAppSession(NotificationActivity.this).getApiToken().isEmpty()) {
                                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
                            } else {
                                getSwipeRefresh(NotificationActivity.this).setRefreshing(true);
                                reloadNotifications(NotificationActivity.this);
                            }
                        }
                    }
            );


            if (appSession.getApiToken() == null || appSession.getApiToken().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            } else {
                loadNotifications();
            }
            // The read request is sent whether or not the token check above passed.
            fetchNotifications();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);

        }


        // Wired outside the try block, so the clear button works even if the setup above threw.
        findViewById(R.id.btn_clear).setOnClickListener(NotificationActivity.this);

    }

    /**
     * Clears all notifications. An empty id is sent, presumably meaning all of them; the spinner
     * shows until onResult.
     */
    public final void clearNotifications() {
        try {

            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                // The spinner is turned on before the request. onResult turns it off, and the
                // offline branch turns it off right away.
                swipeRefresh.setRefreshing(true);

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());

                params.put(ApiConfig.idKey, "");
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The reply comes back through onResult under whatever type string the request
                // reports.
                SimpleStatusRequest.getInstance(context).sendRequest(responseListener, ApiConfig.clearNotificationsUrl, params);
            } else {
                swipeRefresh.setRefreshing(false);

                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public final void loadNotifications() {
        try {

            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {

                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, appSession.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                NotificationRequest.getInstance(getApplicationContext()).sendRequest(responseListener, ApiConfig.notificationsUrl, params);

            } else {
                // Stops the spinner that a pull may have started, since no reply will arrive to
                // stop it.
                swipeRefresh.setRefreshing(false);
                appSession.showMessage(context, DialogType.ALERT, getResources().getString(R.string.oops), getString(R.string.internet));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    public void setupRecyclerView() {
        try {

            // Sets a global ApiConfig flag that other code sharing ApiConfig will also see.
            ApiConfig.isEnabledByDefault = true;
            RecyclerView recyclerView = findViewById(R.id.activity_listview);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setFitsSystemWindows(true);


            // The adapter gets actionListener, so its actions reach onAction on this activity.
            adapter = new NotificationAdapter(this, AppData.notifications, actionListener);
            // Fixed size is declared because the list area does not resize with its content.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setAdapter(adapter);

            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.RecyclerClickListener() {
                @Override
                public void onClick(View view, int position) {

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onAction(String result, String action, String status) {

        try {

            if (appSession.getApiToken() == null || appSession.getApiToken().isEmpty()) {
                Toast.makeText(context, context.getResources().getString(R.string.something), Toast.LENGTH_LONG).show();
            } else {

                loadNotifications();
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Static accessors that let the anonymous refresh listener reach this instance's session,
     * spinner and load method.
     */
    public static AppSession getAppSession(NotificationActivity notificationActivity) {
        return notificationActivity.appSession;
    }

    public static SwipeRefreshLayout getSwipeRefresh(NotificationActivity notificationActivity) {
        return notificationActivity.swipeRefresh;
    }

    public static void reloadNotifications(NotificationActivity notificationActivity) {
        notificationActivity.loadNotifications();
    }

}
