// Stand-in for savebitmapandsharelib (not served by the registries here): writes a bitmap to a PNG file and offers it to share.
package savebitmapandsharelib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sharing a picture: the bitmap is written as "fileName.png" and a share chooser titled with the
 * given title is started with the file and the message. shareBitmap writes into the app's cache
 * folder; saveAndShare keeps the file in the app's pictures folder. The last argument is taken
 * and has no effect here.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void saveAndShare(Activity activity, Bitmap bitmap, String fileName, String title, String message, boolean option) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        share(activity, bitmap, dir != null ? dir : activity.getFilesDir(), fileName, title, message);
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, String fileName, String title, String message, boolean option) {
        share(activity, bitmap, new File(activity.getCacheDir(), "shared"), fileName, title, message);
    }

    private static void share(Activity activity, Bitmap bitmap, File dir, String fileName, String title, String message) {
        dir.mkdirs();
        File file = new File(dir, fileName + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        send.putExtra(Intent.EXTRA_TEXT, message);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, title));
    }
}
