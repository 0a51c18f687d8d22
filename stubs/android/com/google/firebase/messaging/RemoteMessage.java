// Stand-in for Firebase Cloud Messaging (not served by the registries here): one received message, built by whoever delivers it.
package com.google.firebase.messaging;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A push message: sender, data payload and an optional notification part. Tests make one with
 * {@link Builder} and hand it to the service's onMessageReceived.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.notification = notification;
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when the message carries none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message: title, body and an optional image address. */
    public static class Notification {

        private final String title;
        private final String body;
        private final Uri imageUrl;

        public Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }

    /** Builds a message as the push service would hand it over. */
    public static class Builder {

        private final String from;
        private final Map<String, String> data = new HashMap<>();

        public Builder(String from) {
            // Kept as the sender here; the library takes it as the recipient (getTo) and rejects
            // an empty one.
            this.from = from;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(from, data, null);
        }
    }
}
