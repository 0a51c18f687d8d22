// Stand-in for Firebase Cloud Messaging (not served by the registries here): the service base class that receives messages and tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service. Nothing delivers messages by itself: whatever calls
 * {@link #onMessageReceived(RemoteMessage)} or {@link #onNewToken(String)} (a test) is the sender.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
