/*
 * A settings screen with a reset option, a voice notification entry and a hidden log viewer.
 * onClick dispatches on view id. Reset opens a confirmation dialog whose positive button clears
 * app data, shows progress and starts a one-second timer that ends the process. Taps on the
 * coordinator area count toward an hour-based target that reveals the log entry. Both the toolbar
 * arrow and the back button open MainGateActivity and finish this one.
 */
package com.fenmemex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.DrawableRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.StringResourceIds;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.network.AppController;
import com.fenmemex.popupdialoglib.DialogType;
import com.fenmemex.popupdialoglib.PopupDialog;
import com.fenmemex.popupdialoglib.listener.PopupDialogListener;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AppSettingActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context;
    public static final String logTag = "AppSettingActivity";
    public AppSession appSession;
    public PopupDialog progressDialog;
    /**
     * Counts timer ticks after a reset; only ExitRunnable reads and raises it, on the UI thread.
     */
    public int exitTicks=0;
    /**
     * Counts taps on the coordinator area so far; it stops growing once it equals logTapTarget.
     */
    public int logTapCount = 0;
    /**
     * The calendar is read once, when the activity object is created, so the target hour stays
     * fixed while the screen is open.
     */
    public Calendar calendar = Calendar.getInstance();
    // The log view unlocks after as many taps as the current hour of day
    public int logTapTarget = calendar.get(Calendar.HOUR_OF_DAY);

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void hideProgressFrom(AppSettingActivity activity) {
        activity.hideProgress();
    }

    public static void showProgressFrom(AppSettingActivity activity) {
        activity.showProgress();
    }

    private void hideProgress() {
        if (progressDialog!=null)
            progressDialog.dismiss();
    }

    /**
     * Each call stores a new dialog from the session in progressDialog; hideProgress dismisses
     * only the one stored last.
     */
    private void showProgress() {
        progressDialog = appSession.showProgressDialog(context,
                DialogType.PROGRESS, 0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_settings);
        AppSession session = new AppSession(this);
        session.setupWindow(getWindow(), getWindow().getDecorView());
        context = this;
        appSession = new AppSession(context);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(StringResourceIds.allsettings));
        toolbar.setNavigationIcon(DrawableRes.ic_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				startActivity (new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            }
        });

        findViewById(ViewIds.reset).setOnClickListener(this);

        findViewById(ViewIds.app_logview).setOnClickListener(this);
        // The log entry starts hidden; only the tap sequence in onClick can show it.
        findViewById(ViewIds.app_logview).setVisibility(View.GONE);
        findViewById(ViewIds.notification).setOnClickListener(this);
        if (appSession.isVoiceNotificationEnabled()) {
            findViewById(ViewIds.notification).setVisibility(View.VISIBLE);
        } else findViewById(ViewIds.notification).setVisibility(View.GONE);

        findViewById(ViewIds.coordinator_settings).setOnClickListener(this);

        // Back goes through the dispatcher so it does the same as the toolbar arrow instead of
        // only finishing.
        registerBackAction(new Runnable() {
            @Override
            public void run() {
                startActivity (new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId()== ViewIds.reset){

                PopupDialog.with(this)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(StringResourceIds.are))
                        .setMessage(getString(StringResourceIds.are_yo_sure_you_want_to_delete))
                        .setIcon(DrawableRes.deleted)
                        .setCancelable(false)
                        .show(new ResetDialogListener(this));

            }
            else
            if (v.getId()== ViewIds.app_logview){
                Intent logScreen = new Intent(context, LogShowActivity.class);
                ((Activity) context).startActivity(logScreen);
            }
            else
            if (v.getId()== ViewIds.notification){
                Intent notificationScreen = new Intent(context, VoiceNotificationSet.class);
                ((Activity) context).startActivity(notificationScreen);
            }
            else if (v.getId()== ViewIds.coordinator_settings){
                if (appSession.isLogViewEnabled()){
                    // Example: at 14:xx the target is 14. Taps 1 to 13 each add one and show the
                    // count, and the 14th tap raises it to 14 and, in the same call, shows the log
                    // entry. At midnight the target is 0, so the first tap shows the entry with no
                    // toast.
                    if (logTapCount != logTapTarget ){
                        logTapCount = logTapCount + 1;

                        Toast.makeText(context, "Tap : " + logTapCount, Toast.LENGTH_SHORT).show();
                    }

                    if (logTapCount ==logTapTarget){
                        if(appSession.isLogViewEnabled()) {
                            findViewById(ViewIds.app_logview).setVisibility(View.VISIBLE);

                        } else {
                            findViewById(ViewIds.app_logview).setVisibility(View.GONE);
                        }
                    }

                }

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    public class ResetDialogListener extends PopupDialogListener {
        public final AppSettingActivity activity;
        public ResetDialogListener(AppSettingActivity settingActivity) {
            activity = settingActivity;
        }

        @Override
        public void onNegativeClicked(Dialog dialog) {
            super.onNegativeClicked(dialog);
        }

        @Override
        public void onPositiveClicked(Dialog dialog) {
            super.onPositiveClicked(dialog);
            // Progress is shown before data is cleared. The timer starts at once (delay 0) and
            // then fires every 1000 ms on its own thread.
            showProgressFrom(AppSettingActivity.this);
            AppController.getInstance().clearAppData();
            Timer t = new Timer();

            ExitTimerTask exitTimerTask = new ExitTimerTask(ResetDialogListener.this, t);

            t.schedule(exitTimerTask,0,1000);
        }
    }

    public class ExitTimerTask extends TimerTask {
        public final ResetDialogListener listener;
        public final Timer timer;
        public ExitTimerTask(ResetDialogListener resetDialogListener, Timer t) {
            listener = resetDialogListener;
            timer =t;
        }
        @Override
        public void run() {
            // TimerTask runs on the Timer's background thread, so the UI work is posted to the
            // activity's main thread.
            listener.activity.runOnUiThread(new ExitRunnable(this));
        }
    }

    // Ticks once a second and closes the app after 15 ticks
    public class ExitRunnable implements Runnable {
        public final ExitTimerTask timerTask;
        public ExitRunnable(ExitTimerTask exitTimerTask) {
            timerTask = exitTimerTask;
        }
        @Override
        public void run() {
            // exitTicks is checked before it is raised. Runs from 0 s to 14 s take it from 0 to
            // 15, and the run at about 15 s cancels the timer, dismisses progress, finishes and
            // ends the process. Because of System.exit, the increment after it is never reached on
            // that run.
            if (timerTask.listener.activity.exitTicks == 15) {
                timerTask.timer.cancel();
                hideProgressFrom(timerTask.listener.activity);
                ((Activity) timerTask.listener.activity.context).finish();
                System.exit(0);
            }
            timerTask.listener.activity.exitTicks++;
        }
    }

    /**
     * The callback is bound to this activity's lifecycle and created enabled, so it replaces the
     * default back behaviour with the given action.
     */
    public void registerBackAction(Runnable action) {
        try {
            getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    action.run();
                }
            });
        }
        catch (Exception e) {
            Log.e("Exception"," == "+e);
        }
    }
}
