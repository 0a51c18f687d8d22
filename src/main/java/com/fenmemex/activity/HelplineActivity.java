/*
 * Builds a screen of twelve helpline buttons and, when one is tapped, hands a fixed tel: URI to
 * the system so a dialer opens with that number. onCreate inflates the layout, sets up the window
 * and toolbar, and registers the activity itself as the click listener for each button. onClick
 * then maps the tapped view's id to its number and starts the intent through the context field.
 * That field is set in onCreate, so clicks depend on onCreate having run first.
 */
package com.fenmemex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmemex.R;
import com.fenmemex.appsession.AppSession;

public class HelplineActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String TAG = "HelplineActivity";
    public Context context;
    public AppSession session;


    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat widgets can
        // load vector drawables referenced from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden whenever this window comes to the front.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_dthhelpline);
        // This AppSession is built from the activity so setupWindow can work on this activity's
        // own window and decor view. The session field below is a separate instance made from the
        // application context.
        AppSession appSession = new AppSession(HelplineActivity.this);
        appSession.setupWindow(this.getWindow(), this.getWindow().getDecorView());
        // onClick starts the dial intent through this field, so it has to be set before any button
        // can be tapped. If it were null, the exception would be caught and logged in onClick and
        // nothing would open.
        context = HelplineActivity.this;

        session = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.dth_tollfree));
        toolbar.setNavigationIcon(R.drawable.ic_arrow);
        // The toolbar's back arrow finishes this activity and returns to whatever screen started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The activity itself handles all twelve buttons. A new button needs both a registration
        // here and a matching id branch in onClick, or its taps do nothing.
        findViewById(R.id.airteldth_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.airteldth_two).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.bigtv_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.bigtv_two).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.dishtv_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.dishtv_two).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.videocon_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.videocon_two).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.sundirect_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.sundirect_two).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.tatasky_one).setOnClickListener(HelplineActivity.this);
        findViewById(R.id.tatasky_two).setOnClickListener(HelplineActivity.this);

    }


    @Override
    public void onClick(View view) {
        try {

            // Each branch differs only in its tel: number. An id that matches none of the branches
            // falls through, and nothing happens.
            if (view.getId() == R.id.airteldth_one) {
                // ACTION_VIEW with a tel: URI opens a dialer with the number filled in for the
                // user to call, so the app needs no CALL_PHONE permission for this.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:12150"));
                // setFlags replaces any flags already on the intent. NEW_TASK starts the dialer in
                // its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.airteldth_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18605006500"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.bigtv_one) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18002009001"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.bigtv_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:08030332249"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.dishtv_one) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18602583474"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.dishtv_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18002583474"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.videocon_one) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18001370444"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.videocon_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:09115691156"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.sundirect_one) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18001037575"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.sundirect_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:08213940757"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.tatasky_one) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18002086633"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }else if (view.getId() == R.id.tatasky_two) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("tel:18601206633"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {

            // If no installed app handles tel: URIs, startActivity throws
            // ActivityNotFoundException and it ends up here. The tap is then recorded in
            // Crashlytics under TAG and in logcat instead of crashing the screen.
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
