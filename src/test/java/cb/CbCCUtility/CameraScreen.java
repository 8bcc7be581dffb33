/*
 * Gives the tests one way to bring up the camera screen and to read its private state. start
 * follows the real path, from the game activity to the intent it starts, and then runs the main
 * looper so the camera can open. The accessors read fields by name through reflection, so renaming
 * a field in OurCameraActivity or in the presenter breaks them only at run time.
 */
package cb.CbCCUtility;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import cb.CbCCUtility.OurCameraPresenter.CameraState;
import device.Device;
import java.io.File;
import java.time.Duration;
import org.cocos2dx.cpp.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen opened as the game opens it, on the stand-in device, and what it shows.
 */
class CameraScreen {
  final ActivityController<OurCameraActivity> controller;
  final OurCameraActivity activity;

  private CameraScreen(ActivityController<OurCameraActivity> controller) {
    this.controller = controller;
    this.activity = controller.get();
  }

  static CameraScreen open() {
    Device.plugIn();
    return start();
  }

  /** The game runs, its native code opens the camera screen, and the screen comes up. */
  static CameraScreen start() {
    // setup takes the game activity through create, start and resume before gotoOurCameraActivity
    // is called.
    AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
    OurCameraActivity.gotoOurCameraActivity();
    Intent intent = shadowOf(game).getNextStartedActivity();
    CameraScreen screen =
        new CameraScreen(Robolectric.buildActivity(OurCameraActivity.class, intent).setup());
    idle();
    return screen;
  }

  /** Runs what is due on the main thread, and the next display frame. */
  static void idle() {
    // Moves the main looper's clock forward by 20 ms and runs everything due by then, including
    // tasks posted with a delay of up to 20 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
  }

  /** The files in the folder that photos and videos go to. */
  static File[] savedFiles() {
    File[] files = new File(Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES), "selftimer").listFiles();
    // listFiles returns null before the first save creates the folder, and this is read as no
    // files.
    return files == null ? new File[0] : files;
  }

  <T> T field(String name) {
    return ReflectionHelpers.getField(activity, name);
  }

  CameraState state() {
    // Reads the state through two reflective steps: first the activity's presenter field, then
    // that presenter's mCameraState.
    return ReflectionHelpers.getField(field("presenter"), "mCameraState");
  }

  Camera camera() {
    return field("mCamera");
  }

  ShadowCamera device() {
    return Shadow.extract(camera());
  }

  int facing() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    // Reports the camera opened last rather than mCamera, so after a pause it still reports the
    // camera that was last open.
    Camera.getCameraInfo(ShadowCamera.getLastOpenedCameraId(), info);
    return info.facing;
  }

  void click(String viewField) {
    ((View) field(viewField)).performClick();
    idle();
  }

  Button button(String name) {
    return field(name);
  }

  /** The colour of a view's image, taken above its word. */
  static int color(View view) {
    Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
    // The background must be a BitmapDrawable, or the cast throws. The point sampled sits at half
    // the width and a quarter of the height.
    return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4);
  }
}
