package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the device's recorder, over Robolectric's ShadowMediaRecorder: on stop it writes
 * its output file, one small frame, and registers that frame and the recording's length for the
 * path, so that the platform's video thumbnail finds them.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
  private long startTime;

  @Implementation
  @Override
  protected void start() {
    super.start();
    startTime = SystemClock.uptimeMillis();
  }

  @Implementation
  @Override
  protected void stop() {
    super.stop();
    String path = getOutputPath();
    long duration = SystemClock.uptimeMillis() - startTime;
    Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.BLUE);
    // The file holds a JPEG image, not the MPEG-4 video the platform recorder writes; only the
    // metadata registered below makes it read as a video.
    try (FileOutputStream out = new FileOutputStream(path)) {
      frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
    ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
    ShadowMediaMetadataRetriever.addFrame(path, duration * 1000 / 2, frame);
  }
}
