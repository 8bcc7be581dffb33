/*
 * Opens the camera screen once and prints what it shows: which camera is in use, whether the
 * preview runs, the presenter state and the flash mode. It then prints each main button's enabled
 * flag and whether the video time row is shown.
 */
package cb.CbCCUtility;

import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game opens the camera screen on the stand-in device, and this prints what the
 * screen shows. It asserts nothing. Run it with mvn -B -ntp test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
  @Test
  public void start() {
    CameraScreen screen = CameraScreen.open();
    System.out.println("camera screen: "
        + (screen.facing() == Camera.CameraInfo.CAMERA_FACING_BACK ? "back" : "front")
        + " camera, " + (screen.device().isPreviewing() ? "previewing" : "no preview")
        + ", state " + screen.state() + ", flash " + screen.field("mFlashMode"));
    for (String name : new String[] {"backButton", "switchCameraButton", "flashModeButton",
        "shootButton", "videoModeButton"}) {
      Button button = screen.button(name);
      System.out.println("  " + name + (button.isEnabled() ? " enabled" : " disabled"));
    }
    // On a fresh screen in photo mode this row is invisible, so it normally prints hidden.
    View timeRow = screen.field("videoTimeLinear");
    System.out.println("  time row " + (timeRow.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
  }
}
