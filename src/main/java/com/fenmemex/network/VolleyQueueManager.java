package com.fenmemex.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Singleton responsible for managing the Volley {@link RequestQueue}.
 * <p>
 * Ensures a single instance of the request queue across the entire app
 * lifecycle, avoiding duplicate caches or thread pools. Initializes the queue
 * using the provided {@link Context}. Call {@link #getRequestQueue()} to
 * lazily create and start the queue.
 */
public class VolleyQueueManager {

    // Singleton instance
    public static VolleyQueueManager instance;

    // Volley request queue instance
    public RequestQueue requestQueue;

    // Context used for queue initialization
    public static Context appContext;

    /**
     * Creates the manager and its request queue.
     *
     * @param context The context used to initialize the queue
     */
    public VolleyQueueManager(Context context) {
        // This must be set before getRequestQueue() runs, because the cache directory is read from
        // appContext.
        appContext = context;
        // The queue is created and started inside the constructor, so getInstance() returns a
        // manager whose queue is already running.
        requestQueue = getRequestQueue();
    }

    /**
     * Returns the singleton instance of this manager. Creates a new instance
     * if one does not already exist.
     *
     * @param context The application context
     * @return VolleyQueueManager singleton instance
     */
    public static synchronized VolleyQueueManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new VolleyQueueManager(context);
        }

        return instance;
    }

    /**
     * Returns the Volley request queue. Lazily initializes the queue with a
     * disk-based cache and an HttpURLConnection-based HTTP stack. Starts the
     * queue processing threads automatically.
     *
     * @return RequestQueue instance
     */
    public RequestQueue getRequestQueue() {
        // The null check makes creation happen once; later calls return the same started queue.
        if (requestQueue == null) {
            // Disk cache location: app-specific cache directory
            DiskBasedCache cache = new DiskBasedCache(appContext.getCacheDir(), 10 * 1024 * 1024); // 10 MB cache

            // Use HttpURLConnection-based HTTP stack
            BasicNetwork network = new BasicNetwork(new HurlStack());

            // Initialize queue
            requestQueue = new RequestQueue(cache, network);

            // Start processing thread & dispatch queued requests
            requestQueue.start();
        }

        return requestQueue;
    }
}
