// Stand-in for ImagePicker (not served by the registries here): camera and gallery are devices, so a pick returns only an image a test hands over.
package com.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.imagepicker.constant.ImageProvider;
import com.imagepicker.listener.DismissListener;

import java.io.File;
import java.lang.reflect.Method;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Picks an image for an activity or fragment. There is no camera or gallery here:
 * {@link Builder#start(int)} answers the caller's onActivityResult with RESULT_CANCELED, unless a
 * test has handed over an image with {@link #provideImage(Uri)}, which is then returned once with
 * RESULT_OK (the Uri as the result data). The answer is posted to the main thread, as a real
 * activity result would arrive later. Crop, compression, size and folder settings are accepted
 * and not applied: the handed-over image is returned as it is.
 */
public class ImagePicker {

    /** The extra holding the message of a failed pick, which {@link #getError(Intent)} reads. */
    private static final String EXTRA_ERROR = "extra.error";

    private static Uri providedImage;

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity(), fragment);
    }

    /** The error message of an error answer (result code 64). */
    public static String getError(Intent data) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        return error != null ? error : "Unknown Error!";
    }

    /** For tests: the image that the next pick returns. */
    public static void provideImage(Uri image) {
        providedImage = image;
    }

    public static class Builder {

        private final Activity activity;
        private final Fragment fragment;
        private ImageProvider provider;
        private Function1<ImageProvider, Unit> imageProviderInterceptor;
        private DismissListener dismissListener;

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder crop() {
            return this;
        }

        public Builder cropSquare() {
            return this;
        }

        public Builder cameraOnly() {
            provider = ImageProvider.CAMERA;
            return this;
        }

        public Builder compress(int maxSizeKb) {
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            return this;
        }

        public Builder saveDir(File dir) {
            return this;
        }

        public Builder setImageProviderInterceptor(Function1<ImageProvider, Unit> interceptor) {
            imageProviderInterceptor = interceptor;
            return this;
        }

        public Builder setDismissListener(DismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public void start(final int requestCode) {
            final Uri image = providedImage;
            providedImage = null;
            // There is no chooser here: the interceptor hears gallery unless cameraOnly was set,
            // and only when an image was handed over. The library calls it with the source the
            // user picks.
            if (image != null && imageProviderInterceptor != null) {
                imageProviderInterceptor.invoke(provider != null ? provider : ImageProvider.GALLERY);
            }
            // With no image and no fixed source, the chooser counts as dismissed. cameraOnly opens
            // no chooser, so nothing is dismissed.
            if (image == null && provider == null && dismissListener != null) {
                dismissListener.onDismiss();
            }
            final int resultCode = image != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            final Intent data = image != null ? new Intent().setData(image) : null;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(requestCode, resultCode, data);
                }
            });
        }

        @SuppressWarnings("deprecation")
        private void deliver(int requestCode, int resultCode, Intent data) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
            try {
                Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot deliver the pick result", e);
            }
        }
    }
}
