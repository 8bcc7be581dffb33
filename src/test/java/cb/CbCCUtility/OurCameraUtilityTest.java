/*
 * Checks OurCameraUtility's rotation arithmetic for both camera facings, and its choice of the
 * newest media file by suffix and modification time.
 */
package cb.CbCCUtility;

import static cb.CbCCUtility.OurCameraUtility.MEDIA_TYPE_IMAGE;
import static cb.CbCCUtility.OurCameraUtility.MEDIA_TYPE_VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.Camera.CameraInfo;
import device.Device;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OurCameraUtilityTest {
  @Test
  public void pictureRotationTurnsWithTheBackCameraAndAgainstTheFrontOne() {
    Device.plugIn();
    // The back camera is mounted at 90 degrees, the front one at 270.
    assertEquals(90, OurCameraUtility.getCameraPictureRotation(0, CameraInfo.CAMERA_FACING_BACK, null));
    assertEquals(270, OurCameraUtility.getCameraPictureRotation(2, CameraInfo.CAMERA_FACING_BACK, null));
    // Index 3 gives (90 + 270) % 360 = 0 for the back camera and (270 - 270 + 360) % 360 = 0 for
    // the front.
    assertEquals(0, OurCameraUtility.getCameraPictureRotation(3, CameraInfo.CAMERA_FACING_BACK, null));
    assertEquals(270, OurCameraUtility.getCameraPictureRotation(0, CameraInfo.CAMERA_FACING_FRONT, null));
    assertEquals(90, OurCameraUtility.getCameraPictureRotation(2, CameraInfo.CAMERA_FACING_FRONT, null));
    assertEquals(0, OurCameraUtility.getCameraPictureRotation(3, CameraInfo.CAMERA_FACING_FRONT, null));
  }

  @Test
  public void lastMediaFileIsTheNewestOfItsType() throws Exception {
    Device.plugIn();
    // The folder does not exist yet, so listFiles returns null and no file is found.
    assertNull(OurCameraUtility.getLastOutputMediaFile(MEDIA_TYPE_IMAGE, "selftimer"));
    // getOutputMediaFile creates the folder but only names a file, so its parent is the folder to
    // fill.
    File folder = OurCameraUtility.getOutputMediaFile(MEDIA_TYPE_IMAGE, "selftimer").getParentFile();
    // The names do not follow age, so only lastModified decides which file is newer.
    File newerPhoto = new File(folder, "IMG_1.jpg");
    File olderPhoto = new File(folder, "IMG_2.jpg");
    File video = new File(folder, "VID_1.mp4");
    long now = System.currentTimeMillis();
    for (File file : new File[] {newerPhoto, olderPhoto, video}) {
      file.createNewFile();
    }
    olderPhoto.setLastModified(now - 20000);
    newerPhoto.setLastModified(now - 10000);
    // The video is the oldest file, yet it is still the result for MEDIA_TYPE_VIDEO, because the
    // photos' suffix rules them out.
    video.setLastModified(now - 30000);

    assertEquals(newerPhoto, OurCameraUtility.getLastOutputMediaFile(MEDIA_TYPE_IMAGE, "selftimer"));
    assertEquals(video, OurCameraUtility.getLastOutputMediaFile(MEDIA_TYPE_VIDEO, "selftimer"));
  }
}
