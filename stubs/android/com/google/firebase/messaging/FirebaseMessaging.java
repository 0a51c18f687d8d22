// Stand-in for Firebase Cloud Messaging (not served by the registries here): hands out a registration token made on the device.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * There is no push service here. {@link #getToken()} answers with a token made once per process
 * (a random id). Messages are not
 * fetched from anywhere: a test builds a {@link RemoteMessage} and passes it to the app's
 * FirebaseMessagingService.onMessageReceived.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The token task is already complete; its listeners run on the main thread. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
