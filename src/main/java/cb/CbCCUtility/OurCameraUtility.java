/*
 * Provides the static helpers the camera screen uses. They check for camera hardware, find and
 * open a camera by facing, and work out how far a picture and the preview must be turned. They
 * also convert dp to pixels, load drawables from assets, and name, find and publish the photo and
 * video files. Every camera lookup goes through getCameraIdFromCameraPosition. The file helpers
 * share getMediaStorageDir and getMediaSuffix, so a name made by getOutputMediaFile is one that
 * getLastOutputMediaFile later matches by suffix. Failures come back as null or -1, after logging,
 * rather than as exceptions.
 */
package cb.CbCCUtility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for OurCameraActivity: the camera hardware, asset images, and the media files
 * kept in a folder under the device's public pictures storage.
 */
public class OurCameraUtility {
	private static String TAG = OurCameraUtility.class.getSimpleName();
	
	// The media types that getOutputMediaFile and getLastOutputMediaFile take.
	final static int MEDIA_TYPE_IMAGE = 1;
	/**
	 * getMediaSuffix treats any type other than MEDIA_TYPE_IMAGE as video.
	 */
	final static int MEDIA_TYPE_VIDEO = 2;
	
	/**
	 * True when the device has a camera of any facing.
	 */
	public static boolean checkCameraHardware(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
	
	/**
	 * Rounds half up for positive values. At density 1.5, 10 dp gives 15 + 0.5 = 15.5, which the
	 * cast cuts to 15, and 11 dp gives 16.5 + 0.5 = 17.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Returns null, after logging, when the asset cannot be read.
	 */
	public static Drawable getDrawableFromAssetsFile(Context context, String path) {
		Drawable drawable = null;
		try {
			InputStream is = context.getAssets().open(path);
			drawable = Drawable.createFromStream(is, path);
			is.close();
		} catch (IOException e) {
			Log.e(TAG, "Error reading asset " + path + ": " + e.getMessage());
		}
		return drawable;
	}
	
	/**
	 * facing is a CameraInfo facing constant. Returns null when there is no such camera or it
	 * cannot be opened.
	 */
	public static Camera getCameraInstanceByCameraPosition(int facing) {
		Camera camera = null;
		// An id of -1 means no camera has that facing, so Camera.open is skipped and null is
		// returned.
		int cameraId = getCameraIdFromCameraPosition(facing);
		if (cameraId >= 0) {
			try {
				// Camera.open throws a RuntimeException when the camera is in use or cannot
				// connect. The exception is caught here and turned into a null result.
				camera = Camera.open(cameraId);
			} catch (RuntimeException e) {
				Log.e(TAG, "Error opening camera " + cameraId + ": " + e.getMessage());
			}
		}
		return camera;
	}
	
	/**
	 * The id of the first camera with that facing, or -1 when there is none.
	 */
	public static int getCameraIdFromCameraPosition(int facing) {
		CameraInfo info = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		// Scans the ids in order and stops at the first match, so on a device with two back
		// cameras the lower id always wins.
		for (int i=0; i<cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * rotation is the 0..3 index of the device's rotation. The result is what the picture must be
	 * turned by, from the camera's mounting: for example, a back camera mounted at 90 degrees and
	 * index 1 give 180, a front camera mounted at 270 and index 1 give 180.
	 */
	public static int getCameraPictureRotation(int rotation, int facing, Camera camera) {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(getCameraIdFromCameraPosition(facing), info);
		int degrees = rotation * 90;
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			// For the front camera the device rotation counts against the mounting. Adding 360
			// keeps the value from going negative: mounted at 270 with index 3 gives (270 - 270 +
			// 360) % 360 = 0.
			return (info.orientation - degrees + 360) % 360;
		}
		// For the back camera the rotation is added: mounted at 90 with index 2 gives (90 + 180) %
		// 360 = 270.
		return (info.orientation + degrees) % 360;
	}
	
	/**
	 * Degrees that turn the preview upright for the display's rotation.
	 */
	public static int getPreviewDegree(Activity activity) {
		int degree = 0;
		// The mapping is fixed and does not read the camera's mounting. An unexpected rotation
		// value leaves 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
	
	/**
	 * A new file, named by the time to the millisecond, in the folder subDir under the public
	 * pictures storage, which is made when missing. Returns null when storage is not mounted, the
	 * folder cannot be made, or the type is unknown.
	 */
	public static File getOutputMediaFile(int type, String subDir) {
		File mediaStorageDir = getMediaStorageDir(subDir);
		// A folder that already exists passes the check. mkdirs is tried only when the folder is
		// missing, and if it fails the method returns null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs())) {
			Log.d(TAG, "failed to create directory " + mediaStorageDir);
			return null;
		}
		
		// The name takes the pattern yyyyMMdd_HHmmss_SSS, so shots taken in the same second but
		// different milliseconds get different names. Locale.US keeps the digits ASCII on every
		// device.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		if (type == MEDIA_TYPE_IMAGE) {
			return new File(mediaStorageDir, "IMG_" + timeStamp + getMediaSuffix(type));
		} else if (type == MEDIA_TYPE_VIDEO) {
			return new File(mediaStorageDir, "VID_" + timeStamp + getMediaSuffix(type));
		}
		return null;
	}
	
	/**
	 * The most recently modified file of that type in the folder, or null when there is none.
	 */
	public static File getLastOutputMediaFile(int type, String subDir) {
		File lastFile = null;
		// listFiles returns null when the folder is missing or unreadable, and the method then
		// returns null.
		File[] files = getMediaStorageDir(subDir).listFiles();
		if (files != null) {
			for (File file : files) {
				// Files are matched by suffix only, so any .jpg in the folder counts as an image
				// whatever its prefix. The strict greater-than keeps the file listed first when
				// two share a time.
				if (file.getName().endsWith(getMediaSuffix(type))
						&& (lastFile == null || file.lastModified() > lastFile.lastModified())) {
					lastFile = file;
				}
			}
		}
		return lastFile;
	}
	
	/**
	 * Asks the media scanner to add the file to the gallery.
	 */
	public static void galleryAddPic(Context context, File file) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The intent carries a file uri built from the path. Nothing here waits for the scan to
		// finish.
		mediaScanIntent.setData(Uri.fromFile(file));
		context.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * kind is a MediaStore.Video.Thumbnails kind. Returns null when the video has no frame.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		// createVideoThumbnail returns null for a video with no frame. OPTIONS_RECYCLE_INPUT lets
		// extractThumbnail recycle the full-size frame once it has scaled it.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
	
	private static File getMediaStorageDir(String subDir) {
		// Only builds the path. The folder may not exist, and only getOutputMediaFile creates it.
		return new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), subDir);
	}
	
	private static String getMediaSuffix(int type) {
		return type == MEDIA_TYPE_IMAGE ? ".jpg" : ".mp4";
	}
}
