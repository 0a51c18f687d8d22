package com.fenmemex.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.internal.FacebookInitProvider;
import com.fenmemex.network.AppController;
import com.fenmemex.service.LocationUpdatesService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app's Application as Android starts it: the manifest's content providers are created before
 * Application.onCreate. Robolectric creates none by itself, so this does it for the two that the
 * app's start needs (Picasso, Facebook SDK), then runs AppController unchanged. A screen that binds
 * the app's LocationUpdatesService gets the service's binder, as Android gives it (Robolectric
 * hands a bound client null unless told which service answers).
 */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        // Both providers must exist before super.onCreate, because the app's start uses them, just
        // as Android creates providers before Application.onCreate.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenmemex.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenmemex.FacebookInitProvider");
        super.onCreate();
        // The service is created once, after the app has started. Every later bindService for this
        // component receives this same binder.
        Intent location = new Intent(this, LocationUpdatesService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, LocationUpdatesService.class),
                Robolectric.setupService(LocationUpdatesService.class).onBind(location));
    }
}
