package com.fenmemex.crop;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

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
        RequestBuilder builder = Glide.with(target).load(resId);
        if (centerCrop) builder.apply(RequestOptions.centerCropTransform()).into(target);
        else builder.into(target);
    }

    /**
     * Load from Uri into target, optionally applying the extra request options.
     */
    public static final void loadUri(ImageView target, Uri uri, boolean centerCrop) {
        RequestBuilder builder = Glide.with(target).load(uri);
        if (centerCrop) builder.apply(RequestOptions.centerCropTransform()).into(target);
        else builder.into(target);
    }
}
