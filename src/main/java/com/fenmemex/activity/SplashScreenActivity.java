/*
 * Startup screen that shows the stored profile image when one exists, shows the app version, and
 * after a one-shot timer moves to the next screen. The timer task switches to the UI thread,
 * cancels the timer and calls proceedToNextScreen. That method sends users with a stored API token
 * to MainGateActivity and all others to LoginPageActivity. onDestroy cancels the same timer so a
 * pending task does not navigate after the screen has gone.
 */
package com.fenmemex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.AnimRes;
import com.fenmemex.LayoutRes;
import com.fenmemex.ViewIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("CustomSplashScreen")
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Shared by onCreate, which schedules it, SplashTimerTask, which cancels it after firing, and
     * onDestroy.
     */
    public Timer timer;
    public SplashTimerTask timerTask;
    public Context context;
    public static final String TAG = SplashScreenActivity.class.getSimpleName();
    public ImageView kenBurnsImage, logoImage;
    public TextView versionText;
    public AppSession session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_splash);
        AppSession appSession = new AppSession(SplashScreenActivity.this);
        appSession.setupWindow(getWindow(),getWindow().getDecorView());
        context = SplashScreenActivity.this;

        // Built on the application context, unlike the window-setup AppSession just above.
        session = new AppSession(getApplicationContext());
        timer = new Timer();
        timerTask = new SplashTimerTask();

        kenBurnsImage = findViewById(ViewIds.ken_burns_images);
        logoImage = findViewById(ViewIds.logo);
        versionText = findViewById(ViewIds.splash_version);

        try {
            // Loads an image only when the session flag is set and the path is non-null and
            // non-empty; the URL is the base URL followed by the stored path.
            if (session.hasProfileImage() && session.getProfileImage() != null && !session.getProfileImage().isEmpty()) {
                String imagePath = session.getBaseUrl() + session.getProfileImage();
                Picasso.get().load(imagePath).into(kenBurnsImage);
            }

            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionText.setText(ApiConfig.versionPrefix + pInfo.versionName);
            // Timer.schedule treats the delay as milliseconds, so ApiConfig.maxAmountLimit sets
            // how long the splash stays up.
            timer.schedule(timerTask, ApiConfig.maxAmountLimit);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }

    }

    /**
     * TimerTask.run executes on the Timer's background thread, so navigation is posted back to the
     * main thread.
     */
    public class SplashTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling after the single run ends the Timer's thread; calling cancel
                    // again in onDestroy has no further effect.
                    timer.cancel();
                    proceedToNextScreen();
                }
            });
        }
    }

    public void proceedToNextScreen() {
        try {
            // Any non-empty API token counts as a prior login, so the session is marked logged in
            // before the main screen opens.
            if(!session.getApiToken().isEmpty()){
                session.setLoggedIn(true);
                startActivity(new Intent(context, MainGateActivity.class));
                ((Activity) context).finish();
            }else{
                startActivity(new Intent(getApplicationContext(), LoginPageActivity.class));
                ((Activity) context).finish();
                //override animation
                ((Activity) context).overridePendingTransition(AnimRes.slide_right,AnimRes.abc_anim);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a still-pending task when the activity is destroyed before the delay ends, so it
        // never starts the next screen.
        timer.cancel();
    }
}
