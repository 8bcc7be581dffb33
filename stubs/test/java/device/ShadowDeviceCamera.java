package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the camera device, over Robolectric's ShadowCamera: autofocus reports success on
 * the main looper, a picture is a real JPEG frame of one colour at the picture size, and the
 * preview's display orientation leaves the camera's mounting alone.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
  @RealObject private Camera camera;
  private int displayOrientation;

  @Implementation
  @Override
  protected void autoFocus(Camera.AutoFocusCallback callback) {
    super.autoFocus(callback);
    new Handler(Looper.getMainLooper()).post(() -> invokeAutoFocusCallback(true, camera));
  }

  /** As on a device, the preview stops for the picture. */
  @Implementation
  @Override
  protected void takePicture(
      Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
    // Shutter and JPEG callbacks run at once inside this call, where the platform posts them
    // later; the raw callback is never called, where the platform calls it with null data when no
    // raw buffer was added.
    stopPreview();
    if (shutter != null) {
      shutter.onShutter();
    }
    Camera.Size size = camera.getParameters().getPictureSize();
    Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
    frame.eraseColor(Color.GREEN);
    ByteArrayOutputStream jpegData = new ByteArrayOutputStream();
    frame.compress(Bitmap.CompressFormat.JPEG, 85, jpegData);
    if (jpeg != null) {
      jpeg.onPictureTaken(jpegData.toByteArray(), camera);
    }
  }

  @Implementation
  @Override
  protected void setDisplayOrientation(int degrees) {
    displayOrientation = degrees;
  }

  @Override
  public int getDisplayOrientation() {
    return displayOrientation;
  }
}
