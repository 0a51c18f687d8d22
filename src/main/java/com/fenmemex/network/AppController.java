/*
 * Sets up app-wide services when the process starts. The static block turns on vector drawables
 * from resources once, when the class loads. onCreate stores this object in the static instance,
 * turns Volley debug logging on or off from ApiConfig, then starts the Facebook SDK and its
 * app-event logging. clearAppData wipes the app's private data directory through
 * deleteRecursively.
 */
package com.fenmemex.network;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.VolleyLog;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fenmemex.config.ApiConfig;

import java.io.File;

public class AppController extends Application {

    /**
     * Set only in onCreate, so getInstance returns null before the Application has been created.
     */
    public static AppController instance;

    public static synchronized AppController getInstance() {
        return AppController.instance;
    }

    // Deletes everything in the app's data directory except the "lib" folder
    public void clearAppData() {
        File cache = getCacheDir();
        // The cache directory's parent is the app's private data directory, so each entry beside
        // "cache" is removed too.
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteRecursively(new File(appDir, s));
                }
            }
        }
    }

    public static boolean deleteRecursively(final File file) {
        if (file != null && file.isDirectory()) {
            final String[] children = file.list();

            for (int i = 0; i < children.length; ++i) {
                final File f = new File(file, children[i]);
                // Stops at the first child that cannot be deleted and reports false, leaving the
                // rest in place.
                if (deleteRecursively(f) == false) {
                    return false;
                }
            }
        }
        // Runs after the children are gone, because File.delete removes only empty directories.
        return file.delete();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppController.instance = this;

        // Enable debug logging for Volley based on build configuration
        VolleyLog.DEBUG = ApiConfig.debugMode;


        FacebookSdk.fullyInitialize();


        AppEventsLogger.activateApp(AppController.instance);
    }

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


}
