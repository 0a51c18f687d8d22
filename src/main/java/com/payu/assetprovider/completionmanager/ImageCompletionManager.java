/*
 * Keeps a shared static map from image URL to the bitmap callbacks waiting for it.
 * registerCallback appends a callback to its URL's list, creating the list when absent, and
 * reports whether this was the first callback for that URL.
 */
package com.payu.assetprovider.completionmanager;

import com.payu.assetprovider.BitmapCallback;
import com.payu.assetprovider.model.ImageDetails;

import java.util.ArrayList;
import java.util.HashMap;

public final class ImageCompletionManager {
    public static final ImageCompletionManager INSTANCE = new ImageCompletionManager();
    public static HashMap<String, ArrayList<BitmapCallback>> callbacksByUrl = new HashMap<>();

    /**
     * Registers a callback for the image URL. Returns true when this is the first
     * callback waiting for that URL.
     */
    public final boolean registerCallback(ImageDetails imageDetails, BitmapCallback bitmapCallback) {
        ArrayList<BitmapCallback> arrayList = callbacksByUrl.get(imageDetails.getImageUrl());
        boolean isFirstRequest = false;
        // No list yet means no callback has been registered for this URL.
        if (arrayList == null) {
            arrayList = new ArrayList<>();
            isFirstRequest = true;
        }
        arrayList.add(bitmapCallback);
        callbacksByUrl.put(imageDetails.getImageUrl(), arrayList);
        return isFirstRequest;
    }
}
