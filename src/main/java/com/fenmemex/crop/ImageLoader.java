package com.fenmemex.crop;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.b;
import com.bumptech.glide.k;
import com.bumptech.glide.request.f;

/**
 * Helpers for loading images into an ImageView with Glide.
 */
public abstract class ImageLoader {

    /**
     * Load a drawable resource into an ImageView, optionally applying the extra request options.
     */
    public static final void loadResource(ImageView target, int resId, boolean centerCrop) {
        // Only the source differs between the two loaders. When centerCrop is false, the request
        // goes to the view with no extra options.
        k builder = b.u(target).t(resId);
        if (centerCrop) builder.a(f.h0()).t0(target);
        else builder.t0(target);
    }

    /**
     * Load from Uri into target, optionally applying the extra request options.
     */
    public static final void loadUri(ImageView target, Uri uri, boolean centerCrop) {
        k builder = b.u(target).s(uri);
        if (centerCrop) builder.a(f.h0()).t0(target);
        else builder.t0(target);
    }
}
