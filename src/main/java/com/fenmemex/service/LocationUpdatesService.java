package com.fenmemex.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenmemex.StringResourceIds;
import com.fenmemex.appsession.AppSession;
import com.fenmemex.config.ApiConfig;

/**
 * Fetches one location fix, stores it in the session as "lat,lng" and as separate values, then
 * stops updates and the service.
 */
public class LocationUpdatesService extends Service {

    public static final String TAG = LocationUpdatesService.class.getSimpleName();

    public com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;

    public com.google.android.gms.location.LocationCallback locationCallback;

    public LocationRequest locationRequest;

    public Handler serviceHandler;


    public final IBinder binder = new LocalBinder();

    public boolean changingConfiguration = false;


    public NotificationManager notificationManager;

    /**
     * The current location.
     */
    public Location currentLocation;


    public LocationUpdatesService() {
    }

    @Override
    public void onCreate() {

        // Create the fusedLocationClient used for interacting with the Location Services
        // location providers.
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(this);
        // Stores the received location in the session, then stops further updates.
        locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);


                // For example, 12.5 and 77.25 are stored as "12.5,77.25".
                new AppSession(getApplicationContext())
                        .setLocation((locationResult.getLastLocation().getLatitude() + ","
                        + locationResult.getLastLocation().getLongitude()));
                new AppSession(getApplicationContext())
                        .setLatLong(locationResult.getLastLocation().getLatitude() + "", locationResult.getLastLocation().getLongitude() + "");
                if (ApiConfig.debugMode)
                    Log.e(TAG, "Location = " + locationResult.getLastLocation().getLatitude() + ", " + locationResult.getLastLocation().getLongitude());

                // Only one result is taken; this removes the callback and stops the service after
                // the first delivery.
                removeLocationUpdates();
            }
        };

        // The request must exist before requestLocationUpdates uses it.
        createLocationRequest();
        // Only caches the fix in currentLocation; the session is updated only from the callback.
        getLastLocation();

        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        serviceHandler = new Handler(handlerThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Android O requires a Notification Channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(StringResourceIds.app_name);
            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel("channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);

            // Set the Notification Channel for the Notification Manager.
            notificationManager.createNotificationChannel(mChannel);
        }
    }



    public final void createLocationRequest() {
        locationRequest = new LocationRequest();
        // Requested interval of 10000 ms, with a fastest interval of 5000 ms.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(
                LocationRequest.PRIORITY_HIGH_ACCURACY);

    }


    public final void getLastLocation() {
        try {
           fusedLocationClient.getLastLocation()
                   .addOnCompleteListener(new OnCompleteListener<Location>() {
                       @Override
                       public void onComplete(Task<Location> task) {
                           // The last known location can be null even when the task succeeds, for
                           // example when no fix has been taken yet.
                           if (task.isSuccessful() && task.getResult() != null) {
                               currentLocation = task.getResult();
                           } else {
                               Log.w(TAG, "Failed to get location.");
                           }
                       }
                   });

        } catch (SecurityException unlikely) {
        }
    }



    public void removeLocationUpdates() {
        try {
           fusedLocationClient.removeLocationUpdates(locationCallback);

            stopSelf();
        } catch (SecurityException unlikely) {
        }
    }

    public void requestLocationUpdates() {

        // The service is started as well as bound, so it keeps running after unbind until
        // removeLocationUpdates calls stopSelf.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        try {
            fusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback, Looper.myLooper());

        } catch (SecurityException unlikely) {
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changingConfiguration = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Called when a client comes to the foreground
        // and binds with this service. The service should cease to be a foreground service
        // when that happens.
        stopForeground(true);
        changingConfiguration = false;
        return binder;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Assumes a non-null intent; START_NOT_STICKY means the system does not redeliver a null
        // one.
        boolean startedFromNotification = intent.getBooleanExtra("com.fenmemex.started_from_notification",
                false);

        // We got here because the user decided to remove location updates from the notification.
        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        return true; // Ensures onRebind() is called when a client re-binds.
    }

    @Override
    public void onRebind(Intent intent) {
        // Called when a client returns to the foreground
        // and binds once again with this service. The service should cease to be a foreground
        // service when that happens.
        stopForeground(true);
        changingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        // Clears pending work on the handler thread, then quits the thread.
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quit();
    }

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public LocationUpdatesService getService() {
            return LocationUpdatesService.this;
        }
    }






}
