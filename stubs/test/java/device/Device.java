package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the phone that the camera screen runs on: a back camera mounted at 90 degrees and a
 * front one at 270, each with a QUALITY_HIGH camcorder profile, zoom up to MAX_ZOOM and a 16:9
 * preview size beside the 4:3 ones; the camera features, an accelerometer and mounted external
 * storage, and a display whose frames come with its vsync.
 */
public class Device {
  public static final int MAX_ZOOM = 60;

  public static void plugIn() {
    addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
    addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    Application application = RuntimeEnvironment.getApplication();
    for (String feature : new String[] {PackageManager.FEATURE_CAMERA_ANY,
        PackageManager.FEATURE_CAMERA, PackageManager.FEATURE_CAMERA_FRONT}) {
      shadowOf(application.getPackageManager()).setSystemFeature(feature, true);
    }
    SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Frames come with the display's vsync, as time passes, not all at once.
    ShadowChoreographer.setPaused(true);
  }

  private static void addCamera(int id, int facing, int orientation) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = facing;
    info.orientation = orientation;
    ShadowCamera.addCameraInfo(id, info);
    ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH,
        ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_HIGH,
            MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 12000000, 30,
            1920, 1080, MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
    // The parameters that Robolectric keeps for this camera id from its first opening on.
    Camera camera = Camera.open(id);
    Camera.Parameters parameters = camera.getParameters();
    parameters.set("max-zoom", MAX_ZOOM);
    parameters.set("preview-size-values", "320x240,640x480,1280x720");
    camera.setParameters(parameters);
    camera.release();
  }
}
