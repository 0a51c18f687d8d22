package com.fenmemex.testing;

import com.facebook.internal.FacebookInitProvider;
import com.fenmemex.network.AppController;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app's Application as Android starts it: the manifest's content providers are created before
 * Application.onCreate. Robolectric creates none by itself, so this does it for the two that the
 * app's start needs (Picasso, Facebook SDK), then runs AppController unchanged.
 */
public class TestApp extends AppController {
    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenmemex.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenmemex.FacebookInitProvider");
        super.onCreate();
    }
}
