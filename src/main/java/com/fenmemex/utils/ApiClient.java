package com.fenmemex.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The one OkHttp client of the app, for the payment callbacks and KYC uploads that post a JSON
 * body. Callers enqueue the returned call with their own callback, which OkHttp runs on its worker
 * thread.
 */
public class ApiClient {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static ApiClient instance;

    private final OkHttpClient client;

    private ApiClient() {
        // Connecting, reading and writing each get up to 30 seconds before the call fails with a
        // timeout.
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads asking first still share one client and its connection
     * pool.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** A POST of the JSON text to the URL, not yet sent. */
    public Call post(String url, String json) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, JSON))
                .build();
        // Nothing reaches the server until the caller enqueues or executes this call, and an
        // OkHttp call runs only once.
        return client.newCall(request);
    }
}
