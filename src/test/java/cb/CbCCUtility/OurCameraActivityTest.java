/*
 * Drives the whole camera screen through its buttons, key and sensor events and
 * OurCameraActivity's static entry points. It checks the results on the camera shadow, the
 * presenter state, the saved files and the views. A test that must change the device first calls
 * Device.plugIn and then CameraScreen.start, so device setup always comes before the screen opens;
 * the others use CameraScreen.open. Button colours are sampled by CameraScreen.color and compared
 * with exact ARGB values.
 */
package cb.CbCCUtility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import cb.CbCCUtility.OurCameraPresenter.CameraState;
import device.Device;
import generalplus.com.GPComAir5Lib.CbCCComAir5;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OurCameraActivityTest {
  /**
   * These are the expected shoot-button colours: white in photo mode, orange when ready to record
   * and red while recording.
   */
  private static final int WHITE = Color.WHITE;
  private static final int ORANGE = 0xFFEF6C00;
  private static final int RED = 0xFFC62828;

  @Test
  public void gameOpensTheCameraScreen() {
    // The flag is static and nothing shown clears it, so it is reset first. That way the assertion
    // below shows this call set it.
    AppActivity.mWillOpenCamera = false;
    AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();

    OurCameraActivity.gotoOurCameraActivity();

    assertTrue(AppActivity.mWillOpenCamera);
    Intent started = shadowOf(game).getNextStartedActivity();
    assertEquals(OurCameraActivity.class.getName(), started.getComponent().getClassName());
  }

  @Test
  public void screenShowsTheBackCameraInPhotoMode() {
    CameraScreen screen = CameraScreen.open();

    assertEquals(CameraInfo.CAMERA_FACING_BACK, screen.facing());
    assertTrue(screen.device().isPreviewing());
    assertEquals(CameraState.SHOOT_READY, screen.state());
    Camera.Parameters parameters = screen.camera().getParameters();
    // These are the picture and preview widths and the flash mode the screen must choose when it
    // opens.
    assertEquals(800, parameters.getPictureSize().width);
    assertEquals(640, parameters.getPreviewSize().width);
    assertEquals(Camera.Parameters.FLASH_MODE_AUTO, parameters.getFlashMode());
    assertEquals(0xFFFFA000, CameraScreen.color(screen.button("flashModeButton")));
    assertEquals(WHITE, CameraScreen.color(screen.button("shootButton")));
    assertEquals(View.INVISIBLE, ((View) screen.field("videoTimeLinear")).getVisibility());
    ImageView focus = screen.field("focusImageView");
    assertEquals(View.INVISIBLE, focus.getVisibility());
    // The focus marker is invisible right after opening and becomes visible, with an animation,
    // after another 500 ms on the looper.
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    assertEquals(View.VISIBLE, focus.getVisibility());
    assertNotNull(focus.getAnimation());
  }

  @Test
  public void withoutCameraHardwareTheScreenLeaves() {
    Device.plugIn();
    // Turning off FEATURE_CAMERA_ANY makes checkCameraHardware return false, so the screen reports
    // that no camera is available and finishes without opening one.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);

    CameraScreen screen = CameraScreen.start();

    assertEquals("No available camera", ShadowToast.getTextOfLatestToast());
    assertTrue(screen.activity.isFinishing());
    assertNull(screen.camera());
    assertEquals(CameraState.CLOSE, screen.state());
  }

  @Test
  public void eachShotSavesANewJpegAndShowsIt() throws Exception {
    CameraScreen screen = CameraScreen.open();
    ImageView thumbnail = screen.field("thumbnailsImageView");
    // No photo exists yet, so the thumbnail holds a drawable with no bitmap.
    assertNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

    screen.button("shootButton").performClick();
    // Without continuous focus, the camera focuses first: nothing is taken yet.
    assertEquals(CameraState.SHOOTING, screen.state());
    assertFalse(screen.button("backButton").isEnabled());
    assertFalse(screen.button("shootButton").isEnabled());
    assertEquals(0, CameraScreen.savedFiles().length);
    // Running the looper lets the focus and the capture finish. Only then are the file, the toast
    // and the scan broadcast made.
    CameraScreen.idle();

    assertEquals("Save to \"selftimer\"", ShadowToast.getTextOfLatestToast());
    File[] files = CameraScreen.savedFiles();
    assertEquals(1, files.length);
    assertTrue(files[0].getName().endsWith(".jpg"));
    byte[] jpeg = Files.readAllBytes(files[0].toPath());
    // The first two bytes must be the JPEG start marker, which shows real image data was written.
    assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
    // The first broadcast is galleryAddPic's scan request, and it must name the saved file.
    Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
    assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    assertEquals(files[0].getPath(), scan.getData().getPath());
    assertTrue(screen.device().isPreviewing());
    assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    assertTrue(screen.button("shootButton").isEnabled());
    assertEquals(CameraState.SHOOT_READY, screen.state());

    // Each 2 ms pause moves the clock past the last file's millisecond, so the next timestamped
    // name differs and no shot overwrites an earlier one.
    Thread.sleep(2);
    // The camera key and the static takePhoto each act like the shoot button, so three files exist
    // in the end.
    screen.activity.onKeyDown(KeyEvent.KEYCODE_CAMERA,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
    CameraScreen.idle();
    Thread.sleep(2);
    OurCameraActivity.takePhoto();
    CameraScreen.idle();
    assertEquals(3, CameraScreen.savedFiles().length);
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".jpg\""));
  }

  @Test
  public void withContinuousFocusTheShotIsTakenAtOnce() {
    Device.plugIn();
    Camera camera = Camera.open(0);
    // The test relies on the screen's camera 0 seeing these parameters. With continuous-picture
    // focus offered, the photo is taken without waiting for focus.
    camera.getParameters().set("focus-mode-values", "auto,continuous-picture");
    CameraScreen screen = CameraScreen.start();

    screen.button("shootButton").performClick();

    // No idle has run, yet the file already exists, so the capture happened within the click.
    assertEquals(1, CameraScreen.savedFiles().length);
    assertEquals(CameraState.SHOOT_READY, screen.state());
  }

  @Test
  public void zoomStepsAQuarterWithinItsRange() {
    Device.plugIn();
    // Only camera 1 gets the smaller range of 20. The screen starts on camera 0.
    Camera.open(1).getParameters().set("max-zoom", 20);
    CameraScreen screen = CameraScreen.start();
    Camera.Parameters parameters = screen.camera().getParameters();

    OurCameraActivity.zoomIn();
    // One step is a quarter of the maximum, and a step back returns to 0.
    assertEquals(Device.MAX_ZOOM / 4, parameters.getZoom());
    OurCameraActivity.zoomOut();
    assertEquals(0, parameters.getZoom());

    // zoomOut at 0 stays at 0 instead of going negative.
    OurCameraActivity.zoomOut();
    assertEquals(0, parameters.getZoom());
    // Five quarter steps would pass the maximum, so the value is held at MAX_ZOOM on both the
    // camera and mZoomValue.
    for (int i = 0; i < 5; i++) {
      OurCameraActivity.zoomIn();
    }
    assertEquals(Device.MAX_ZOOM, parameters.getZoom());
    assertEquals(Device.MAX_ZOOM, (int) screen.field("mZoomValue"));

    // The other camera opens at zoom 0, within its own smaller range.
    screen.click("switchCameraButton");
    // After the switch the new camera starts at 0, and zoomOut keeps it there.
    OurCameraActivity.zoomOut();
    assertEquals(0, screen.camera().getParameters().getZoom());
  }

  @Test
  public void switchTurnsToTheOtherCameraInTheSameMode() {
    CameraScreen screen = CameraScreen.open();
    // The screen goes into video mode first, to show that switching cameras keeps the mode.
    screen.click("videoModeButton");

    screen.click("switchCameraButton");
    assertEquals(CameraInfo.CAMERA_FACING_FRONT, screen.facing());
    assertTrue(screen.device().isPreviewing());
    assertEquals(CameraState.RECORD_READY, screen.state());

    // The static changeCamera works like the switch button and turns back to the rear camera,
    // still in video mode.
    OurCameraActivity.changeCamera();
    assertEquals(CameraInfo.CAMERA_FACING_BACK, screen.facing());
    assertEquals(CameraState.RECORD_READY, screen.state());
  }

  @Test
  public void switchDoesNothingWithoutTheOtherCamera() {
    Device.plugIn();
    // Only a back camera is registered, so doCameraExistFacing is false for the front.
    // whenSwitchCameraClick then keeps the same camera open and previewing.
    ShadowCamera.clearCameraInfo();
    CameraInfo back = new CameraInfo();
    back.facing = CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, back);
    CameraScreen screen = CameraScreen.start();
    Camera camera = screen.camera();

    screen.click("switchCameraButton");

    assertSame(camera, screen.camera());
    assertTrue(screen.device().isPreviewing());
  }

  @Test
  public void flashButtonCyclesTheDeviceModes() {
    CameraScreen screen = CameraScreen.open();
    Camera.Parameters parameters = screen.camera().getParameters();

    // Starting from auto, the flash cycles to on, then off, then back to auto, and the button
    // image changes colour with each step.
    screen.click("flashModeButton");
    assertEquals(Camera.Parameters.FLASH_MODE_ON, parameters.getFlashMode());
    assertEquals(0xFFFFEB3B, CameraScreen.color(screen.button("flashModeButton")));
    screen.click("flashModeButton");
    assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.getFlashMode());
    assertEquals(0xFF616161, CameraScreen.color(screen.button("flashModeButton")));
    screen.click("flashModeButton");
    assertEquals(Camera.Parameters.FLASH_MODE_AUTO, parameters.getFlashMode());
  }

  @Test
  public void videoButtonSwitchesBetweenPhotoAndVideo() {
    CameraScreen screen = CameraScreen.open();
    View timeRow = screen.field("videoTimeLinear");

    screen.click("videoModeButton");
    assertEquals(CameraState.RECORD_READY, screen.state());
    assertTrue(screen.device().isPreviewing());
    FrameLayout.LayoutParams shape =
        (FrameLayout.LayoutParams) ((View) screen.field("mSurfaceView")).getLayoutParams();
    // In video mode the surface takes a 1080 by 1920 shape, checked as a width-to-height ratio to
    // within 0.01.
    assertEquals(1080f / 1920, (float) shape.width / shape.height, 0.01f);
    assertEquals(ORANGE, CameraScreen.color(screen.button("shootButton")));
    assertEquals(0xFF1E88E5, CameraScreen.color(screen.button("videoModeButton")));
    assertEquals(View.VISIBLE, timeRow.getVisibility());
    // A new video mode shows the default length of ten seconds.
    assertEquals("00:00:10", ((TextView) screen.field("videoTimeText")).getText().toString());

    screen.click("videoModeButton");
    assertEquals(CameraState.SHOOT_READY, screen.state());
    assertEquals(WHITE, CameraScreen.color(screen.button("shootButton")));
    assertEquals(0xFF8E24AA, CameraScreen.color(screen.button("videoModeButton")));
    assertEquals(View.INVISIBLE, timeRow.getVisibility());
  }

  @Test
  public void videoLengthCyclesTenFifteenThirtySixty() {
    CameraScreen screen = CameraScreen.open();
    screen.click("videoModeButton");
    TextView time = screen.field("videoTimeText");

    // In video mode each flash-button press moves to the next length, starting from 10, so the
    // values read in turn are 15, 30, 60 and then 10 again.
    for (String length : new String[] {"15", "30", "60", "10"}) {
      screen.click("flashModeButton");
      assertEquals("00:00:" + length, time.getText().toString());
    }
  }

  @Test
  public void shootRecordsAVideoUntilTheSecondShoot() throws Exception {
    CameraScreen screen = CameraScreen.open();
    screen.click("videoModeButton");
    // Decoding is started first so the test can see that recording stops it and that ending the
    // recording starts it again.
    CbCCComAir5.startDecode();

    screen.click("shootButton");
    assertEquals(CameraState.RECORDING, screen.state());
    assertFalse(CbCCComAir5.mIsDecoding);
    assertEquals(RED, CameraScreen.color(screen.button("shootButton")));
    // After more than a second of real time, the countdown shows one second less than the
    // ten-second length.
    Thread.sleep(1100);
    CameraScreen.idle();
    assertEquals("00:00:09", ((TextView) screen.field("videoTimeText")).getText().toString());

    // Calling takePhoto during a recording ends it the same way a second shoot click does.
    OurCameraActivity.takePhoto();
    CameraScreen.idle();
    assertEquals(CameraState.RECORD_READY, screen.state());
    assertTrue(CbCCComAir5.mIsDecoding);
    File[] files = CameraScreen.savedFiles();
    assertEquals(1, files.length);
    assertTrue(files[0].getName().endsWith(".mp4"));
    ImageView thumbnail = screen.field("thumbnailsImageView");
    assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    // Once the recording stops, the countdown resets to the chosen length.
    assertEquals("00:00:10", ((TextView) screen.field("videoTimeText")).getText().toString());

    // With no storage there is no file to record to.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
    screen.click("shootButton");
    assertEquals(CameraState.RECORD_READY, screen.state());
    assertEquals("prepare video failed", ShadowToast.getTextOfLatestToast());
    assertNull(screen.field("mMediaRecorder"));
  }

  @Test
  public void recordingEndsByItselfAfterTheChosenLength() throws Exception {
    CameraScreen screen = CameraScreen.open();
    screen.click("videoModeButton");
    screen.click("shootButton");

    // Waits up to 15 s of real time for the ten-second default to run out. The looper is idled
    // every 100 ms so the countdown's tasks run.
    long end = System.currentTimeMillis() + 15000;
    while (screen.state() == CameraState.RECORDING && System.currentTimeMillis() < end) {
      Thread.sleep(100);
      CameraScreen.idle();
    }

    assertEquals(CameraState.RECORD_READY, screen.state());
    assertEquals(1, CameraScreen.savedFiles().length);
  }

  @Test
  public void thumbnailOpensTheLastPhotoInAViewer() {
    CameraScreen screen = CameraScreen.open();
    // Before any photo is taken, the thumbnail has nothing to open, so no activity starts.
    screen.click("thumbnailsImageView");
    assertNull(shadowOf(screen.activity).getNextStartedActivity());

    screen.click("shootButton");
    screen.click("thumbnailsImageView");

    Intent viewer = shadowOf(screen.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    // The viewer gets a content uri from the media store, not the file's path.
    assertEquals("content", viewer.getData().getScheme());
    assertEquals("media", viewer.getData().getAuthority());
  }

  @Test
  public void backLeavesAndPausingStopsTheRecording() {
    CameraScreen screen = CameraScreen.open();
    screen.click("videoModeButton");
    screen.click("shootButton");
    Camera camera = screen.camera();

    screen.click("backButton");
    assertTrue(screen.activity.isFinishing());
    // Pausing while recording makes whenPagePause stop the recorder and then close the camera. The
    // camera is released, and the recording is kept as one file.
    screen.controller.pause();

    assertEquals(CameraState.CLOSE, screen.state());
    assertTrue(((ShadowCamera) Shadow.extract(camera)).isReleased());
    assertEquals(1, CameraScreen.savedFiles().length);
  }

  @Test
  public void rotationInItsBandSetsThePictureRotation() {
    CameraScreen screen = CameraScreen.open();

    // 90 degrees is rotation index 1; the back camera is mounted at 90, so the picture turns 180.
    tilt(screen, 90);
    assertEquals("180", screen.camera().getParameters().get("rotation"));
    // 130 degrees lies between the bands and changes nothing.
    tilt(screen, 130);
    assertEquals("180", screen.camera().getParameters().get("rotation"));
  }

  /** Holds the device upright, turned clockwise by degrees, as its accelerometer reports it. */
  private static void tilt(CameraScreen screen, int degrees) {
    SensorManager sensors =
        (SensorManager) screen.activity.getSystemService(Context.SENSOR_SERVICE);
    // At 90 degrees the angle is 0, giving x = -9.8 and y = 0. At 0 degrees it is a right angle,
    // giving x near 0 and y = 9.8, which is the upright reading.
    double angle = Math.toRadians(90 - degrees);
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
        .setValues(new float[] {(float) (-9.8 * Math.cos(angle)), (float) (9.8 * Math.sin(angle)), 0})
        .build());
  }

  @Test
  public void pauseClosesAndResumeReopensInTheSameModeAndFacing() {
    CameraScreen screen = CameraScreen.open();
    screen.click("videoModeButton");
    screen.click("switchCameraButton");
    Camera camera = screen.camera();

    screen.controller.pause();
    // whenPagePause has closed the camera, so mCamera no longer holds it.
    assertNull(screen.camera());
    // While the screen is closed these calls are ignored, so no file is saved and the zoom stays
    // at 0.
    OurCameraActivity.takePhoto();
    OurCameraActivity.zoomIn();
    CameraScreen.idle();
    assertEquals(CameraState.CLOSE, screen.state());
    assertEquals(0, (int) screen.field("mZoomValue"));

    screen.controller.resume();
    CameraScreen.idle();
    // On resume a new camera opens, with the same front facing and video mode as before the pause.
    assertNotSame(camera, screen.camera());
    assertEquals(CameraInfo.CAMERA_FACING_FRONT, screen.facing());
    assertEquals(CameraState.RECORD_READY, screen.state());
    assertEquals(View.VISIBLE, ((View) screen.field("videoTimeLinear")).getVisibility());
  }
}
