package device;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Stand-in for the media scanner, over Robolectric's ShadowMediaScannerConnection, which never
 * calls back: each scanned photo (.jpg) or video (.mp4) is added to the media store, and its
 * content uri goes to the listener on the main looper.
 */
@Implements(MediaScannerConnection.class)
public class ShadowDeviceMediaScanner extends ShadowMediaScannerConnection {
  @Implementation
  protected static void scanFile(
      Context context, String[] paths, String[] mimeTypes, OnScanCompletedListener callback) {
    ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
    for (String path : paths) {
      // Any path not ending in .mp4 is stored as image/jpeg whatever it holds, where the platform
      // scanner reads the file to find its type.
      boolean isVideo = path.endsWith(".mp4");
      ContentValues values = new ContentValues();
      values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
      values.put(MediaStore.MediaColumns.MIME_TYPE, isVideo ? "video/mp4" : "image/jpeg");
      Uri uri = context.getContentResolver().insert(isVideo
          ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
          : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      if (callback != null) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
      }
    }
  }
}
