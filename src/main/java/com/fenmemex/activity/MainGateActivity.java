/*
 * Runs the home screen that opens after login. onCreate uses AppSession to choose between fetching
 * all data again and re-applying stored copies, then sets up the drawer header, the tile grid, the
 * role-specific home fragment, permissions, the app update and back handling. The fetch methods
 * send network requests, and those that pass this activity as listener report back to onResult,
 * which dismisses the progress dialog and handles logout, success and errors. Other screens reach
 * onOperatorSelected through ApiConfig.secondaryListener. Location tracking binds
 * LocationUpdatesService, checks permission and device settings, resumes in
 * onRequestPermissionsResult or onActivityResult, and is unbound in onStop.
 */
package com.fenmemex.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.DrawableRes;
import com.fenmemex.RawRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.adapter.MenuGridAdapter;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.appupdate.AppUpdateManager;
import com.fenmemex.appupdate.UpdateStateHolder;
import com.fenmemex.appupdate.UpdateType;
import com.fenmemex.config.ApiConfig;
import com.fenmemex.listener.ActionListener2;
import com.fenmemex.listener.ResponseListener;
import com.fenmemex.model.MenuTabBean;
import com.fenmemex.model.RechargeBean;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;
import com.fenmemex.request.Ban2Request;
import com.fenmemex.request.Ban3Request;
import com.fenmemex.request.BanRequest;
import com.fenmemex.request.GenericRequest;
import com.fenmemex.request.LoginHandler;
import com.fenmemex.request.LogoutRequest;
import com.fenmemex.request.OfferRequest;
import com.fenmemex.request.SessionRequest;
import com.fenmemex.request.SessionSaveRequest;
import com.fenmemex.secure.ForgotMpinActivity;
import com.fenmemex.secure.PinEnableDisActivity;
import com.fenmemex.service.LocationUpdatesService;
import com.fenmemex.crop.ImageLoader;
import com.fenmemex.fragment.HomeFragment;
import com.fenmemex.fragment.HomeFragment2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own ResponseListener for network results, its own ActionListener2 for
 * actions sent by other screens, and its own listener for drawer header clicks, navigation items
 * and in-app update callbacks, so every callback lands on the same instance and the same session.
 */
public class MainGateActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, ResponseListener, ActionListener2, AppUpdateManager.UpdateListener {
    /**
     * Several handlers look this view up again with findViewById before closing the drawer, so the
     * field always ends up holding the same layout's drawer.
     */
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public static final String TAG = MainGateActivity.class.getSimpleName();
    /**
     * This field is static, so it outlives a recreated activity. The back action compares it with
     * the current time to tell a first back press from a second one.
     */
    public static long lastBackPressTime = 0;

    static {
        // This static block runs once, when the class loads and before any layout of this screen
        // is inflated, so vector drawables referenced from resources can be used in views and
        // drawables.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds this activity itself. The many ((Activity) context) casts below only work because of
     * that.
     */
    public Context context;
    public Bundle savedState = null;
    /**
     * Set only by fetchStatus and dismissed at the start of every onResult call, whichever request
     * produced the result.
     */
    public PopupDialog progressDialog;
    public AppSession session;
    public View headerView;
    public TextView outletNameText, versionText, appVersionText;
    public GridView menuGrid;
    /**
     * Both listener fields point at this activity. actionListener is the one handed to the request
     * classes, so their results come back to onResult.
     */
    public ResponseListener actionListener;
    public ActionListener2 resultListener;
    public MenuGridAdapter menuAdapter;
    public ImageView profileImage;

    // Handles update
    public boolean updateCheckRequested = false;
    /**
     * Assigned only in startAppUpdate. onUpdateResult and the 1100 branch of onActivityResult call
     * methods on it, so those paths expect startAppUpdate to have run first.
     */
    public AppUpdateManager appUpdateManager;

    //  Handles GPS
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Kept in fields so that startLocationUpdates can build the settings check; both are replaced
     * on every call.
     */
    public com.google.android.gms.location.SettingsClient locationClient;
    public com.google.android.gms.location.LocationSettingsRequest locationSettingsRequest;
    //  Handles Location permission
    public LocationUpdatesService locationService = null;
    public boolean serviceBound = false;
    /**
     * Set when updates should start but the bind has not finished yet. onServiceConnected reads it
     * once and clears it.
     */
    private boolean pendingLocationRequest = false;
    /**
     * Receives the asynchronous result of bindService in startLocationTracking. serviceBound tells
     * onStop whether there is a binding to release.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service hands back a LocalBinder, which gives a direct reference to the service
            // object instead of going through IPC.
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            serviceBound = true;
            // Clearing the flag before requesting means a reconnect of the same binding does not
            // request updates a second time.
            if (pendingLocationRequest) {
                pendingLocationRequest = false;
                locationService.requestLocationUpdates();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service's process is lost, not on unbindService. A normal
            // unbind is handled in onStop.
            locationService = null;
            serviceBound = false;
        }
    };

    /**
     * Static accessors for the shared back-press timestamp, which the back action reads and
     * writes.
     */
    public static long getLastBackPressTime() {
        return lastBackPressTime;
    }

    public static void setLastBackPressTime(long lastBackPressTime) {
        MainGateActivity.lastBackPressTime = lastBackPressTime;
    }

    /**
     * Every step after super.onCreate and setContentView runs inside one try block. An exception
     * at any step is logged to Crashlytics, and all the setup after that step is skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set on the window before the content view is attached, so no
        // keyboard appears when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_custom_main_home);
        savedState = savedInstanceState;
        // Handles Window
        new AppSession(this).setupWindow(getWindow(), getWindow().getDecorView());
        //  Initializing
        context = this;
        // ApiConfig.secondaryListener is a static hook. Other screens call onOperatorSelected on
        // it to ask this activity to refresh, switch fragments, log out or start location
        // tracking.
        actionListener = this;
        resultListener = this;
        ApiConfig.secondaryListener = this;
        // The session is built on the application context, so it does not hold a reference to this
        // activity.
        session = new AppSession(getApplicationContext());
        // App Setup
        try {
            // Periodic sync inside the configured hour window
            if (!session.isSyncRequired()) {
                // The hour is read in the device's local time zone.
                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                // Example: with a start hour of 8 and an end hour of 22, hours 8 to 21 qualify and
                // 22 does not. If the start hour is not below the end hour, this check never
                // passes.
                if (currentHour >= session.getSyncStartHour() && currentHour < session.getSyncEndHour()) {
                    // Writing the next sync time before the fetches are sent means another start
                    // within the window skips this block, even when the requests fail.
                    if (System.currentTimeMillis() > session.getNextSyncTime()) {
                        // 72,000,000 ms is 20 hours. A sync at 09:00 blocks the next one until
                        // 05:00 the next day, and that hour must also fall inside the window.
                        session.setNextSyncTime(System.currentTimeMillis() + 72000000L);
                        // These seven requests are all sent at once, without waiting for each
                        // other. Only fetchStatus opens the progress dialog.
                        fetchSettingsData();
                        fetchDashboard();
                        fetchProviderType();
                        fetchStatus();
                        fetchMenuData();
                        fetchBankData();
                        fetchWalletData();
                    }
                }
            }
            // When using saved data only
            if (!session.isSyncRequired()) {
                // This block runs whether or not the timed sync above fired. For each data set, an
                // empty stored copy starts a request, and otherwise the stored copy is passed back
                // through the matching save method with no network call.
                if (session.getSavedSettings().isEmpty()) {
                    fetchSettingsData(); // get settings
                } else {
                    session.saveSettings(session.getSavedSettings()); // save settings
                }
                if (session.getSavedDashboard().isEmpty()) {
                    fetchDashboard(); // get dashboard
                } else {
                    // The dashboard save takes a second argument, which is null here.
                    session.saveDashboard(session.getSavedDashboard(), null); // save dashboard
                }
                if (session.getSavedProviderType().isEmpty()) {
                    fetchProviderType(); // get provider type
                } else {
                    session.saveProviderType(session.getSavedProviderType()); // save provider type
                }
                // Members are handled apart from every other role: they need payment requests,
                // while the other roles need bank details and wallet data.
                if (!session.getUserRole().equals("Member")) {
                    if (session.getSavedBankDetails().isEmpty()) {
                        fetchBankData(); // get bank details
                    } else {
                        session.saveBankDetails(session.getSavedBankDetails()); // save bank details
                    }
                    if (session.getSavedWalletData().isEmpty()) {
                        fetchWalletData(); // get wallet
                    } else {
                        session.saveWalletData(session.getSavedWalletData()); // save wallet
                    }
                } else {
                    // Member Data
                    if (!session.getSavedPaymentRequests().isEmpty()) {
                        session.savePaymentRequests(session.getSavedPaymentRequests()); // save payment requests
                    } else {
                        fetchPaymentRequestData();
                    }
                }
            } else {
                // Sync all data set
                session.setSyncRequired(false);
                // next sync time
                session.setNextSyncTime(System.currentTimeMillis() + 72000000L);
                // This call shows the progress dialog that the first result in onResult
                // dismisses.
                fetchStatus();
                // In the full-sync path, these requests all use the token stored in the session
                // and run at the same time, so their results can reach onResult in any order.
                fetchSettingsData();
                fetchDashboard();
                fetchProviderType();
                // Only non-member roles fetch menu data here. Members rely on the stored menu copy
                // that is re-applied below.
                if (session.getUserRole().equals("Member")) {
                    fetchPaymentRequestData();
                } else {
                    fetchBankData();
                    fetchWalletData();
                    fetchMenuData();
                }
            }
            // saved menu
            if (!session.getSavedMenuData().isEmpty()) {
                // Runs on both paths. An empty stored menu is left as it is, and no request is
                // sent for it here.
                session.saveMenuData(session.getSavedMenuData()); // save menu data
            }
            // Offer dialog
            if (!session.getUserRole().equals("Member")) {
                // if enabled, display offer dialog
                if (session.getOffersFlag().equals("true")) {
                    // The flag is compared with the text "true", so only that exact value opens
                    // the offers dialog.
                    showOffersDialog();
                }
            }
            // Setup Drawer
            drawerLayout = findViewById(ViewIds.drawer_layout);
            // No toolbar is passed, so the toggle only tracks the drawer's state through the
            // listener. syncState sets it to match whether the drawer is open.
            androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                    this, drawerLayout, null, StringResourceIds.navigation_drawer_open, StringResourceIds.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            navigationView = findViewById(ViewIds.nav_view);
            // header assigning...
            headerView = navigationView.getHeaderView(0);
            // The outlet name is set here and again on every SUCCESS result in onResult, so a
            // refreshed session name reaches the header.
            outletNameText = headerView.findViewById(ViewIds.outletname);
            outletNameText.setText(session.getOutletName());
            versionText = headerView.findViewById(ViewIds.version);
            // The version view gets a fixed label, while appVersionText further down shows the
            // versionName of the installed package.
            String version = "App Version : 1.5";
            versionText.setText(version);
            profileImage = headerView.findViewById(ViewIds.imgProfile); // setup profile image;
            // The profile picture path is stored relative to the server, so it is prefixed with
            // the session base URL. Picasso shows the default avatar if the load fails.
            if (!session.getKycSettings().getProfilepicturepath().isEmpty()){
                String imageSrc = session.getBaseUrl() + session.getKycSettings().getProfilepicturepath();
                com.squareup.picasso.Picasso.get().load(imageSrc).error(DrawableRes.ic_young_man).into(profileImage);
            } else {
                ImageLoader.loadResource(profileImage, DrawableRes.ic_young_man, true);
            }
            appVersionText = headerView.findViewById(ViewIds.appversion);
            try {
                // If the package lookup throws, the error is logged and the app version label is
                // left unset. The rest of onCreate still runs.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                String versionName = pInfo.versionName;
                appVersionText.setText("App Version: " + versionName);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
            // Setup menu
            menuGrid = headerView.findViewById(ViewIds.gridviewmenu);
            // A drag on the tiles scrolls the grid, not the drawer's list that holds it. The tiles
            // keep each touch until the finger first moves past the touch slop, where it is decided
            // once: up/down stays with the tiles until the finger lifts; sideways is left to the
            // drawer, which closes on it (the tiles get a cancel, so none opens).
            menuGrid.setOnTouchListener(new View.OnTouchListener() {
                // The down position and the decision are fields of this one listener object, so
                // each new ACTION_DOWN resets them for the next gesture.
                private float downX, downY;
                private Boolean upDown; // null until the touch is decided
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downX = event.getX();
                        downY = event.getY();
                        upDown = null;
                    }
                    // The distance is measured from the down point, not from the previous event. A
                    // slow, steady drag therefore still reaches the slop.
                    float dx = Math.abs(event.getX() - downX), dy = Math.abs(event.getY() - downY);
                    // Example: with a slop of 24 px, a move to dx=30 and dy=10 gives a maximum of
                    // 30, which is above 24, so upDown becomes false (sideways). With dx=10 and
                    // dy=30 it becomes true. A tie such as dx=dy=25 counts as vertical.
                    if (upDown == null && Math.max(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                        upDown = dy >= dx;
                    }
                    // Until the decision is made, upDown is null and interception stays blocked.
                    // After a sideways decision the parent may intercept. The request is sent
                    // again on every event, because the parent resets it at each new gesture.
                    v.getParent().requestDisallowInterceptTouchEvent(upDown == null || upDown);
                    // Returning false lets the grid keep handling every event itself, so scrolling
                    // and item clicks still work.
                    return false;
                }
            });
            // View Click Listeners
            headerView.findViewById(ViewIds.btn_edit).setOnClickListener(this);
            // The terms and privacy buttons send the same title and URL extras as menu tiles 13
            // and 14.
            headerView.findViewById(ViewIds.btn_tc).setOnClickListener(this);
            headerView.findViewById(ViewIds.btn_pp).setOnClickListener(this);

            // Setup Fragment
            if (session.getUserRole().equals("Member")) {
                // Both branches replace whatever is in rootLayout, including a fragment restored
                // after recreation, so the fragment always matches the current role.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(ViewIds.rootLayout, HomeFragment2.newInstance());
                transaction.commit();
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(ViewIds.rootLayout, HomeFragment.newInstance());
                transaction.commit();
            }
            // Request required permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The notification permission only exists from Android 13 (API 33). The result
                // comes back with code 100, which onRequestPermissionsResult does not act on.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 100);
                }
            }
            // When MPIN is enabled and a reset is flagged, non-member users are sent straight to
            // the MPIN reset screen on top of this one. Members are not.
            if (session.isMpinEnabled() && session.isMpinResetRequired()) {
                if (!session.getUserRole().equals("Member")) {
                    Intent intent = new Intent(context, ForgotMpinActivity.class);
                    ((Activity) context).startActivity(intent);
                }
            }
            // Setup Menu
            buildMenu();
            // The update flow is started only when the session flags it. Tile 22 can also start it
            // on demand.
            if (session.isAppUpdateRequired()) {
                startAppUpdate();
            }
            // on back pressed action
            setBackPressAction(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Example: a first press at t=10,000 ms shows the toast and stores 10,000.
                        // A press at 11,500 finishes the activity, because 12,000 is greater than
                        // 11,500. A press at 12,500 only shows the toast again and stores the new
                        // time.
                        if (getLastBackPressTime() + 2000 > System.currentTimeMillis()) {
                            finish();
                        } else {
                            Toast.makeText(context, getString(StringResourceIds.exit), Toast.LENGTH_SHORT).show();
                            setLastBackPressTime(System.currentTimeMillis());
                            // Any open drawer is closed on the first press, and the same press
                            // shows the exit hint.
                            drawerLayout = findViewById(ViewIds.drawer_layout);
                            drawerLayout.closeDrawer(GravityCompat.START);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().log(TAG);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Any failure from the sync decision down to the back-press setup ends up here, and
            // the steps after it in onCreate do not run.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * Only fine location is checked. Coarse-only permission counts as not granted.
     */
    private boolean hasLocationPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission() {
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Same request whether or not a rationale should be shown
        }
        // Request code 34 is the one matched in onRequestPermissionsResult.
        androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 34);
    }

    /**
     * Reached through onOperatorSelected with the action "loc". Every call binds the service
     * again, then either asks for permission, checks the device settings, or starts updates
     * directly.
     */
    public final void startLocationTracking() {
        try {
            Intent intent = new Intent(this, LocationUpdatesService.class);
            // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives
            // later, in serviceConnection, so locationService may still be null on the following
            // lines.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!hasLocationPermission()) {
                // The positive button goes on to request permission or start the settings check,
                // as on the login screen. The negative button just closes the dialog.
                PopupDialog.with(MainGateActivity.this)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.location_permission)) // Title
                        .setMessage(getString(StringResourceIds.location_des)) // Message Body
                        .setIcon(DrawableRes.per_location)
                        .setPositiveText(getResources().getString(StringResourceIds.positive))
                        .setNegativeText(getResources().getString(StringResourceIds.negative))
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onNegativeClicked(android.app.Dialog dialog) {
                                super.onNegativeClicked(dialog);
                            }

                            @Override
                            public void onPositiveClicked(android.app.Dialog dialog) {
                                super.onPositiveClicked(dialog);
                                // Permission is checked again on the click, because it can change
                                // while the dialog is showing.
                                if (!hasLocationPermission()) {
                                    // Request Permissions
                                    requestLocationPermission();
                                } else {
                                    // This branch only reacts when location is off, by running the
                                    // settings check, which can ask the user to turn it on.
                                    if (!AppSession.isLocationEnabled(context)) {
                                        startLocationUpdates();
                                    }
                                }
                            }
                        });
            } else {
                // If Location permission is granted
                if (!AppSession.isLocationEnabled(context)) {
                    // Start location Checking
                    startLocationUpdates();
                } else {
                    // The bind is asynchronous, so the service can still be null right after
                    // bindService. In that case updates are requested once the service connects.
                    if (locationService != null) {
                        locationService.requestLocationUpdates();
                    } else {
                        pendingLocationRequest = true;
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * This builds a location request of 10000 and 5000 with high-accuracy priority, then asks
     * whether the device settings satisfy it. The result arrives in onSuccess or onFailure.
     */
    private void startLocationUpdates() {
        // The settings client is taken fresh on every call. The check below only tests whether the
        // device's current settings satisfy a high-accuracy request.
        locationClient = com.google.android.gms.location.LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        com.google.android.gms.location.LocationSettingsRequest.Builder locationSettingBuilder = new com.google.android.gms.location.LocationSettingsRequest.Builder();
        locationSettingBuilder.addLocationRequest(locationRequest);
        locationSettingsRequest = locationSettingBuilder.build();
        try {
            // The listeners are registered with this activity, so Play services removes them when
            // the activity stops, and no callback reaches a stopped screen.
            locationClient.checkLocationSettings(locationSettingsRequest)
                    .addOnSuccessListener(this, new com.google.android.gms.tasks.OnSuccessListener<com.google.android.gms.location.LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(com.google.android.gms.location.LocationSettingsResponse locationSettingsResponse) {
                            // Location settings satisfied, request updates
                            locationService.requestLocationUpdates();
                        }
                    })
                    .addOnFailureListener(this, new com.google.android.gms.tasks.OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // The failure is cast to ApiException to read its location-settings
                            // status code.
                            int statusCode = ((ApiException) e).getStatusCode();
                            switch (statusCode) {
                                // Only RESOLUTION_REQUIRED is handled. Any other status, such as
                                // settings that cannot be changed, ends the check without any
                                // visible result.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        // Show the dialog by calling startResolutionForResult and check the requestCode in onActivityResult().
                                        com.google.android.gms.common.api.ResolvableApiException rae = (com.google.android.gms.common.api.ResolvableApiException) e;
                                        // Code 100 equals REQUEST_CHECK_SETTINGS, so the user's
                                        // answer to the system dialog comes back through
                                        // onActivityResult.
                                        rae.startResolutionForResult(MainGateActivity.this, 100);
                                    } catch (IntentSender.SendIntentException sie) {
                                        // Ignore the error.
                                    }
                                    break;
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The debug logging only runs when ApiConfig.debugMode is on.
        if (ApiConfig.debugMode)
            Log.e(TAG, "onRequestPermissionResult");
        // Only the location request (34) is handled. The notification request from onCreate (100)
        // comes back here and is ignored.
        if (requestCode == 34) {
            // An empty result array means the request was interrupted, so nothing more is done.
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you receive empty arrays.
                if (ApiConfig.debugMode)
                    Log.e(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted, the settings check only runs if location is still
                // off.
                if (!AppSession.isLocationEnabled(context)) {
                    // Enable location
                    startLocationUpdates();
                }
            } else {
                // Permission denied, open the app's settings screen.
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A denial opens the system details page for the package named here.
                // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Uri uri = Uri.fromParts("package", "com.fenmemex", null);
                intent.setData(uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    public final void startAppUpdate() {
        try {
            // Request code 1100 is the value that onActivityResult checks for this update flow.
            // The manager calls back onUpdateResult and onUpdateError on this activity.
            appUpdateManager = AppUpdateManager.create(this, 1100)
                    .setAutoUpdate(true)
                    .setListener(this);

            // An immediate update is requested first and then checkUpdate runs. Each call to this
            // method builds a new manager, which replaces the previous reference.
            appUpdateManager.startUpdate(UpdateType.IMMEDIATE);
            appUpdateManager.checkUpdate();
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onUpdateError(int responseCode, Throwable cause) {
        // Every update error is shown to the user as a long toast with the response code and the
        // cause.
        Toast.makeText(context, "InAppUpdateError : " + responseCode + " " + cause, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onUpdateResult(@NonNull UpdateStateHolder updateResultHolder) {
        // The flag is set only by tile 22, and it is cleared after one toast. Update results that
        // the session flag or an automatic check started show no message.
        if (updateCheckRequested) {
            Toast.makeText(context, "Application is up to date.", Toast.LENGTH_LONG).show();
            updateCheckRequested = false;
        }
        // A finished download is installed at once through the manager kept in appUpdateManager.
        if (updateResultHolder.isUpdateDownloaded()) {
            appUpdateManager.completeUpdate();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        if (requestCode == 1100) {
            // A cancelled result on the update request runs the update check again.
            if (resultCode == Activity.RESULT_CANCELED) {
                // When the user cancels the update screen, the check runs again, which leads back
                // into the update flow.
                appUpdateManager.checkUpdate();
            }
        }
        // This is the answer to the location-settings dialog opened in startLocationUpdates.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Once the user turns location on, updates are requested through the bound
                    // service.
                    locationService.requestLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    // If the user declines and location is still off, the settings check runs
                    // again, so the dialog comes back until location is turned on.
                    if (!AppSession.isLocationEnabled(context)) {
                        startLocationUpdates();
                    }
                    break;
            }
        }
        // super is called last, after this activity's own handling, so fragments also receive the
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        try {
            // The button is matched by its view id. The edit button closes the drawer before
            // opening the profile screen.
            if (v.getId() == ViewIds.btn_edit) {
                drawerLayout = findViewById(ViewIds.drawer_layout);
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent intent = new Intent(context, UserProfileActivity.class);
                ((Activity) context).startActivity(intent);
            } else if (v.getId() == ViewIds.btn_tc) {
                // Policy pages open in AppPolicyActivity. The title and the full page URL, built
                // from ApiConfig.baseHost plus a path, are passed as extras.
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_term));
                intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/terms-conditions");
                ((Activity) context).startActivity(intent);
            } else if (v.getId() == ViewIds.btn_pp) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_privacy_policy));
                intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/privacy-policy");
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This call uses settingsUrl with only the format parameter, no API token, and a null
     * listener, so no result from it reaches onResult.
     */
    private void fetchDashboard() {
        try {
            // Like the other fetch methods, this only sends a request when a network is available.
            // Otherwise it shows the no-internet alert and does nothing else.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The request goes through SessionRequest's shared instance, which is built on
                // this activity context.
                SessionRequest.getInstance(context).sendRequest(null, ApiConfig.settingsUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds a dialog without a title and with a transparent window background, so only the offers
     * layout is visible. It shows the offer title and HTML stored in the session.
     */
    public final void showOffersDialog() {
        try {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(LayoutRes.offers);
            TextView title = dialog.findViewById(ViewIds.title);
            title.setText(session.getOfferTitle());
            WebView content = dialog.findViewById(ViewIds.content);
            // The HTML comes straight from the session and is loaded as text/html in UTF-8.
            content.loadData(session.getOfferHtml(), "text/html", "UTF-8");
            dialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Rebuilds the adapter from getMenuItems on every call. It runs from onCreate, on every
     * SUCCESS result, and on the "Menu" action.
     */
    public final void buildMenu() {
        try {
            // The list holds at least the refresh tile unless building it throws first. If it
            // comes back empty, the grid keeps its previous adapter and click listener.
            if (!getMenuItems().isEmpty()) {
                menuAdapter = new MenuGridAdapter(context, getMenuItems(), "");
                menuGrid.setAdapter(menuAdapter);
                menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click builds the list again and takes the id at the clicked
                        // position. This matches the adapter only while the role and the session
                        // flags that shaped the list are unchanged.
                        int menuId = getMenuItems().get(position).getId();
                        if (menuId == 1){
                            Intent intent = new Intent(context, TransactionNumberActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 2){
                            Intent intent = new Intent(context, AllReportsActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 3){
                            Intent intent = new Intent(context, CommListViewActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 4){
                            // The KYC screen opens with the plan type extra set to "false" and a
                            // slide-in transition.
                            Intent intent = new Intent(context, KycUpdateActivity.class);
                            intent.putExtra(ApiConfig.planTypeKey, "false");
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                        } else if (menuId == 5){
                            Intent intent = new Intent(context, PaymentReqActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 6){
                            Intent intent = new Intent(context, BankAccountDetailsActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 7){
                            Intent intent = new Intent(context, HelplineActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 8){
                            Intent intent = new Intent(context, UpdatePasswordActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 9){
                            // Both MPIN tiles, reset (9) and enable/disable (21), close the drawer
                            // after starting their screen.
                            Intent intent = new Intent(context, ForgotMpinActivity.class);
                            ((Activity) context).startActivity(intent);
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else if (menuId == 21){
                            Intent intent = new Intent(context, PinEnableDisActivity.class);
                            ((Activity) context).startActivity(intent);
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else if (menuId == 10){
                            Intent intent = new Intent(context, LoginDeviceHistoryActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 11){
                            Intent intent = new Intent(context, AboutCompanyActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 12){
                            Intent intent = new Intent(context, ContactDetailsActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 13){
                            Intent intent = new Intent(context, AppPolicyActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_term));
                            intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/terms-conditions");
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 14){
                            Intent intent = new Intent(context, AppPolicyActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_privacy_policy));
                            intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/privacy-policy");
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 15){
                            Intent intent = new Intent(context, AppPolicyActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_refund_policy));
                            intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/refund-policy");
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 16){
                            Intent intent = new Intent(context, ReferActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 17){
                            // Opening settings also finishes this activity, so coming back from
                            // settings does not return to this instance.
                            Intent intent = new Intent(context, AppSettingActivity.class);
                            ((Activity) context).startActivity(intent);
                            ((Activity) context).finish();
                        } else if (menuId == 18){
                            Intent intent = new Intent(context, AppPolicyActivity.class);
                            intent.putExtra(ApiConfig.titleKey, context.getResources().getString(StringResourceIds.title_nav_delete_policy));
                            intent.putExtra(ApiConfig.typeKey, ApiConfig.baseHost + "/deletemyaccount");
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 19){
                            // Tile 19 logs out this device and tile 20 logs out all devices. Their
                            // results arrive in onResult.
                            fetchLogs(false);
                        } else if (menuId == 20){
                            fetchLogs(true);
                        } else if (menuId == 22){
                            // The flag is set after startAppUpdate returns, so onUpdateResult
                            // shows the up-to-date toast for this request.
                            startAppUpdate();
                            updateCheckRequested = true;
                        } else if (menuId == 23){
                            // Only the positive button calls deleteAccount. The negative button
                            // just closes the dialog.
                            PopupDialog.with(context)
                                    .setType(DialogType.STANDARD)
                                    .setTitle(getString(StringResourceIds.delete_ac_title)) // Title
                                    .setMessage(getString(StringResourceIds.delete_ac_msg)) // Message Body
                                    .setIcon(DrawableRes.deleted)
                                    .setCancelable(false)
                                    .show(new PopupDialogListener() {
                                        @Override
                                        public void onNegativeClicked(android.app.Dialog dialog) {
                                            super.onNegativeClicked(dialog);
                                        }

                                        @Override
                                        public void onPositiveClicked(android.app.Dialog dialog) {
                                            super.onPositiveClicked(dialog);
                                            deleteAccount();
                                        }
                                    });
                        } else if (menuId == 24){
                            // Do nothing...
                        } else if (menuId == 100){
                            Intent intent = new Intent(context, CreateAccountActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 101){
                            Intent intent = new Intent(context, BalanceTransferActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 103){
                            // Tiles 103, 104 and 105 open the same user list screen, and the role
                            // extra chooses which users it lists.
                            Intent intent = new Intent(context, UsersListActivity.class);
                            intent.putExtra(ApiConfig.roleKey, "MDealer");
                            startActivity(intent);
                        } else if (menuId == 104){
                            Intent intent = new Intent(context, UsersListActivity.class);
                            intent.putExtra(ApiConfig.roleKey, "Dealer");
                            startActivity(intent);
                        } else if (menuId == 105){
                            Intent intent = new Intent(context, UsersListActivity.class);
                            intent.putExtra(ApiConfig.roleKey, "Vendor");
                            startActivity(intent);
                        } else if (menuId == 106){
                            Intent intent = new Intent(context, UserPaymentRequestActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 107){
                            Intent intent = new Intent(context, DownLineUsersActivity.class);
                            ((Activity) context).startActivity(intent);
                        } else if (menuId == 2100){
                            // The refresh tile sends the same six requests as the "REFRESH" action
                            // in onOperatorSelected. The settings request is not one of them.
                            fetchDashboard();
                            fetchProviderType();
                            fetchMenuData();
                            fetchBankData();
                            fetchWalletData();
                            fetchStatus();
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResult(String result, String message) {
        try {
            // The first result from any of them closes the dialog that fetchStatus opened, even
            // when it is not the status result.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A "LOGOUT" result clears the stored token and replaces this screen with the login
            // screen, showing the server message in a toast.
            if (result.equals("LOGOUT")) {
                session.setApiToken(ApiConfig.emptyString);
                startActivity(new Intent(context, LoginPageActivity.class));
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
            } else if (result.equals("SUCCESS")) {
                // A "SUCCESS" result refreshes the header name and the menu, then tells the
                // primary listener, if one is set, to handle "HOME".
                outletNameText.setText(session.getOutletName());
                String version = "App Version : 1.5";
                versionText.setText(version);
                //  Build Menu
                buildMenu();
                if (ApiConfig.primaryListener != null) {
                    ApiConfig.primaryListener.onOperatorSelected(null, null, "HOME", "", "");
                }
            } else if (result.equalsIgnoreCase("FAILED") && message.equalsIgnoreCase("LOGIN FAILED")) {
                // A FAILED result whose message is "LOGIN FAILED", in any letter case, is treated
                // like a logout.
                session.setApiToken(ApiConfig.emptyString);
                startActivity(new Intent(context, LoginPageActivity.class));
                ((Activity) context).finish();
                ((Activity) context).overridePendingTransition(AnimRes.slide_right, AnimRes.abc_anim);
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
            } else {
                // Any other result is shown as an alert that cannot be cancelled, with the result
                // as its title and the message as its body.
                PopupDialog.with(context)
                        .setType(DialogType.ALERT)
                        .setTitle(result) // Title
                        .setMessage(message)  // Message Body
                        .setCancelable(false)
                        .show(new PopupDialogListener() {
                            @Override
                            public void onDismissClicked(android.app.Dialog dialog) {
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

    @Override
    public void onOperatorSelected(AppSession appSession, RechargeBean bean, String action, String value1, String value2) {
        try {
            // Dispatches on the action string. The names are matched exactly, in their letter
            // case.
            if (action.equals("Menu")) {
                ((DrawerLayout) findViewById(ViewIds.drawer_layout)).openDrawer(GravityCompat.START);
                // "Menu" opens the drawer and rebuilds the tiles, so they reflect the current
                // session flags.
                buildMenu();
            } else if (action.equals("AUTO")) {
                // "AUTO" checks the session and reloads the dashboard. fetchStatus also opens the
                // progress dialog.
                fetchStatus();
                fetchDashboard();
            } else if (action.equals("REFRESH")) {
                fetchDashboard();
                fetchProviderType();
                fetchMenuData();
                fetchBankData();
                fetchWalletData();
                fetchStatus();
            } else if (action.equals("PROVIDER_TYPE")) {
                // "PROVIDER_TYPE" refetches only the provider types, whose result returns to
                // onResult.
                fetchProviderType();
            } else if (action.equals("HOME_PAGE")) {
                // "HOME_PAGE" puts in a new home fragment for the current role, the same way
                // onCreate chooses it.
                if (session.getUserRole().equals("Member")) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.rootLayout, HomeFragment2.newInstance());
                    transaction.commit();
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(ViewIds.rootLayout, HomeFragment.newInstance());
                    transaction.commit();
                }
            } else if (action.equals("log")) {
                // "log" and "logall" match tiles 19 and 20: logout of this device or of all
                // devices.
                fetchLogs(false);
            } else if (action.equals("logall")) {
                fetchLogs(true);
            } else if (action.equals("1") && value1.equals("2")) {
                // Action "1" with value1 "2" is passed on to the primary listener as
                // "LAST10_CALL", if that listener is set.
                if (ApiConfig.primaryListener != null) {
                    ApiConfig.primaryListener.onOperatorSelected(null, null, "LAST10_CALL", "", "");
                }
            }
            // This check is separate from the chain above, but "loc" matches none of those
            // branches, so only location tracking runs for it.
            if (action.equals("loc")) {
                startLocationTracking();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Posts the session token to the account-deletion URL through LogoutRequest. The server's
     * reply is handled by onResult like any other result.
     */
    public void deleteAccount() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                LogoutRequest.getInstance(context).postRequest(actionListener, ApiConfig.deleteAccountUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Sends the stored token to one of two logout URLs, and onResult handles the reply. The flag
     * chooses between all devices and this device only.
     */
    public void fetchLogs(boolean isAllDevice) {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                if (isAllDevice) {
                    LogoutRequest.getInstance(context).postRequest(actionListener, ApiConfig.logoutAllDevicesUrl, params);
                } else {
                    LogoutRequest.getInstance(context).postRequest(actionListener, ApiConfig.logoutUrl, params);
                }
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Builds the tile list from the session role and flags. The refresh tile always comes first.
     * Members get a short fixed list and return early. Dealer roles get extra tiles in front of
     * the shared list.
     */
    public List <MenuTabBean> getMenuItems() {
        List <MenuTabBean> tiles = new ArrayList<>();
        try {
            tiles.add(new MenuTabBean(2100, DrawableRes.refresh, getResources().getString(StringResourceIds.application_refresh), "false"));
            // Menu List
            if (session.getUserRole().equals("Member")) {
                tiles.add(new MenuTabBean(3, DrawableRes.menu_commission, getResources().getString(StringResourceIds.recharge_commision), "false"));
                tiles.add(new MenuTabBean(10, RawRes.menu_security, getResources().getString(StringResourceIds.last_login), "true"));
                tiles.add(new MenuTabBean(12, RawRes.cont_female_customer, getResources().getString(StringResourceIds.contactus), "true"));
                tiles.add(new MenuTabBean(16, DrawableRes.refer_a_friend, getResources().getString(StringResourceIds.refer_friends), "false"));
                tiles.add(new MenuTabBean(13, DrawableRes.menu_terms, getResources().getString(StringResourceIds.terms), "false"));
                tiles.add(new MenuTabBean(14, DrawableRes.menu_terms, getResources().getString(StringResourceIds.privacy_policy), "false"));
                tiles.add(new MenuTabBean(15, DrawableRes.menu_terms, getResources().getString(StringResourceIds.refund_policy), "false"));
                tiles.add(new MenuTabBean(18, DrawableRes.menu_terms, getResources().getString(StringResourceIds.delete_policy), "false"));
                tiles.add(new MenuTabBean(17, RawRes.menu_settings, getResources().getString(StringResourceIds.allsettings), "true"));
                tiles.add(new MenuTabBean(22, DrawableRes.play_store, getResources().getString(StringResourceIds.app_update), "false"));
                // The logout label has the device manufacturer appended to the string resource.
                tiles.add(new MenuTabBean(19, DrawableRes.menu_logout, getResources().getString(StringResourceIds.logout) + Build.MANUFACTURER, "false"));
                tiles.add(new MenuTabBean(20, DrawableRes.menu_logoutsingle, getResources().getString(StringResourceIds.logoutall), "false"));
                tiles.add(new MenuTabBean(23, DrawableRes.deleted, getResources().getString(StringResourceIds.delete_account), "false"));
                return tiles;
            }
            // Only SDealer, MDealer and Dealer reach these tiles. Any other role that is not
            // Member goes straight to the shared list below.
            if (session.getUserRole().equals("SDealer") || session.getUserRole().equals("MDealer") || session.getUserRole().equals("Dealer")) {
                tiles.add(new MenuTabBean(100, RawRes.businessman, getResources().getString(StringResourceIds.add_users), "true"));
                // Tile 101 only appears when balance transfer is enabled, and its label depends on
                // whether credit and debit are both enabled.
                if (session.isBalanceTransferEnabled()) {
                    if (session.isCrDrEnabled()) {
                        tiles.add(new MenuTabBean(101, DrawableRes.cr_dr_balance, getResources().getString(StringResourceIds.CR_DR), "false"));
                    } else {
                        tiles.add(new MenuTabBean(101, DrawableRes.cr_dr_balance, getResources().getString(StringResourceIds.CR), "false"));
                    }
                }
                // Example: an MDealer with all list flags on gets tiles 104 and 105 but not 103,
                // while a Dealer gets only 105.
                if (session.getUserRole().equals("SDealer") && session.isMDealerListEnabled()) {
                    tiles.add(new MenuTabBean(103, DrawableRes.user_list, getResources().getString(StringResourceIds.MDEALER_LIST), "false"));
                }
                if ((session.getUserRole().equals("SDealer") || session.getUserRole().equals("MDealer")) && session.isDealerListEnabled()) {
                    tiles.add(new MenuTabBean(104, DrawableRes.user_list, getResources().getString(StringResourceIds.DEALER_LIST), "false"));
                }
                if ((session.getUserRole().equals("SDealer") || session.getUserRole().equals("MDealer") || session.getUserRole().equals("Dealer")) && session.isVendorListEnabled()) {
                    tiles.add(new MenuTabBean(105, DrawableRes.user_list, getResources().getString(StringResourceIds.VENDOR_LIST), "false"));
                }
                if (session.isUserPaymentRequestEnabled()) {
                    tiles.add(new MenuTabBean(106, DrawableRes.rupees_file, getResources().getString(StringResourceIds.O_USER_PAYMENT_REQUEST), "false"));
                }
                if (session.isDownlineEnabled()) {
                    tiles.add(new MenuTabBean(107, RawRes.man_checking, getResources().getString(StringResourceIds.R_DOWNLINE_HISTORY), "true"));
                }
            }
            // The shared list that follows is the same for every role that is not Member, and
            // always starts with transactions, reports and commission.
            tiles.add(new MenuTabBean(1, DrawableRes.menu_transaction, getResources().getString(StringResourceIds.search_trans), "false"));
            tiles.add(new MenuTabBean(2, DrawableRes.menu_report, getResources().getString(StringResourceIds.reports), "false"));
            tiles.add(new MenuTabBean(3, DrawableRes.menu_commission, getResources().getString(StringResourceIds.recharge_commision), "false"));
            if (session.isPaymentRequestMenuEnabled()) {
                tiles.add(new MenuTabBean(5, DrawableRes.menu_paymentrequest, getResources().getString((StringResourceIds.payment_request)), "false"));
            }
            // Members have already returned above, so every role that reaches this line gets the
            // bank details tile.
            if (!session.getUserRole().equals("Member")) {
                tiles.add(new MenuTabBean(6, DrawableRes.menu_bank, getResources().getString((StringResourceIds.bank_details)), "false"));
            }
            tiles.add(new MenuTabBean(7, DrawableRes.menu_dth, getResources().getString((StringResourceIds.dth_tollfree)), "false"));
            tiles.add(new MenuTabBean(8, DrawableRes.menu_password, getResources().getString((StringResourceIds.change_password)), "false"));
            tiles.add(new MenuTabBean(10, RawRes.menu_security, getResources().getString(StringResourceIds.last_login), "true"));
            tiles.add(new MenuTabBean(11, DrawableRes.menu_about_us, getResources().getString(StringResourceIds.aboutus), "false"));
            tiles.add(new MenuTabBean(12, RawRes.cont_female_customer, getResources().getString(StringResourceIds.contactus), "true"));
            tiles.add(new MenuTabBean(16, DrawableRes.refer_a_friend, getResources().getString(StringResourceIds.refer_friends), "false"));
            tiles.add(new MenuTabBean(13, DrawableRes.menu_terms, getResources().getString(StringResourceIds.terms), "false"));
            tiles.add(new MenuTabBean(14, DrawableRes.menu_terms, getResources().getString(StringResourceIds.privacy_policy), "false"));
            tiles.add(new MenuTabBean(15, DrawableRes.menu_terms, getResources().getString(StringResourceIds.refund_policy), "false"));
            tiles.add(new MenuTabBean(18, DrawableRes.menu_terms, getResources().getString(StringResourceIds.delete_policy), "false"));
            tiles.add(new MenuTabBean(17, RawRes.menu_settings, getResources().getString(StringResourceIds.allsettings), "true"));
            tiles.add(new MenuTabBean(22, DrawableRes.play_store, getResources().getString(StringResourceIds.app_update), "false"));
            tiles.add(new MenuTabBean(19, DrawableRes.menu_logout, getResources().getString(StringResourceIds.logout) + Build.MANUFACTURER, "false"));
            tiles.add(new MenuTabBean(20, DrawableRes.menu_logoutsingle, getResources().getString(StringResourceIds.logoutall), "false"));
            tiles.add(new MenuTabBean(23, DrawableRes.deleted, getResources().getString(StringResourceIds.delete_account), "false"));
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // If building throws part way through, the tiles added so far are still returned.
        // buildMenu then shows that shorter list.
        return tiles;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
            // Every navigation item only closes the drawer and returns true. It returns false only
            // if that step throws.
            int id = item.getItemId();
            ((DrawerLayout) findViewById(ViewIds.drawer_layout)).closeDrawer(GravityCompat.START);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        // unbindService does not trigger onServiceDisconnected, so the flag is reset here. Binding
        // again happens only when startLocationTracking is called.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onStop();
    }


    /**
     * Posts the token to the operators URL through GenericRequest on the application context.
     * onResult receives the outcome.
     */
    public void fetchSettingsData() {
        try {
            if (AppSession.Companion.isNetworkAvailable(getApplicationContext())) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                GenericRequest.getInstance(getApplicationContext()).sendRequest(actionListener, ApiConfig.operatorsUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void fetchBankData() {
        try {
            // The bank, wallet and payment-request fetches all send the token plus the json format
            // parameter through their own request classes.
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The bank data call posts to sliderImagesUrl with a null listener. The wallet and
                // payment-request calls below also pass null, so none of these three report to
                // onResult.
                BanRequest.getInstance(context).postRequest(null, ApiConfig.sliderImagesUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void fetchWalletData() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Unlike bank data, which is posted, the wallet data goes out through sendRequest.
                Ban2Request.getInstance(context).sendRequest(null, ApiConfig.sliderImages2Url, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void fetchPaymentRequestData() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Members fetch this data in place of bank and wallet data.
                Ban3Request.getInstance(context).sendRequest(null, ApiConfig.sliderImagesB2cNewUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    // Replaces the default back press handling
    public void setBackPressAction(final Runnable action) {
        try {
            getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // The action is called directly, so any exception it throws is handled inside
                    // the action itself.
                    action.run();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fetchProviderType() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // Provider types go through SessionSaveRequest, with this activity as listener, so
                // the reply reaches onResult.
                SessionSaveRequest.getInstance(context).sendRequest(actionListener, ApiConfig.providerTypesUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public final void fetchMenuData() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                Map <String, String> params = new HashMap<>();
                params.put(ApiConfig.apiTokenKey, session.getApiToken());
                params.put(ApiConfig.formatKey, ApiConfig.jsonKey);
                // The menu data is requested from the offer data URL through OfferRequest on the
                // application context, and its result goes to onResult.
                OfferRequest.getInstance(getApplicationContext()).sendRequest(actionListener, ApiConfig.offerDataUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    // Session status
    public final void fetchStatus() {
        try {
            if (AppSession.Companion.isNetworkAvailable(context)) {
                // The dialog is kept in progressDialog so that onResult can dismiss it. A
                // second call before the result replaces the reference, and the earlier dialog is
                // then not dismissed.
                progressDialog = session.showProgressDialog(context, DialogType.PROGRESS, 0, false);
                Map <String, String> params = new HashMap<>();
                // No token is put in the map. LoginHandler receives the extra argument "1" along
                // with the verify-token URL, and its result comes back through onResult.
                LoginHandler.getInstance(getApplicationContext()).sendRequest(actionListener, "1", ApiConfig.verifyTokenUrl, params);
            } else {
                //PrintMessage to the user
                session.showMessage(context, DialogType.ALERT, getResources().getString(StringResourceIds.oops), getString(StringResourceIds.internet));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }


}
