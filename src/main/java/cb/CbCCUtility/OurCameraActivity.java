/*
 * Runs a full-screen camera page that takes JPEG photos and timed videos, acting as the view for
 * OurCameraPresenter. Lifecycle events, button clicks, the hardware camera key and orientation
 * changes are forwarded to the presenter's when* methods. The public do* methods do the camera,
 * recorder and UI work. Static methods let outside code trigger shooting, zoom and camera
 * switching on the live instance, but only between onResume and onPause. onResume dereferences
 * focusImageView, so the view tree built by doPageInitUi must exist by then. One open Camera is
 * shared by the preview surface, the photo callbacks and the MediaRecorder, and a recording's
 * one-second Timer reports through a main-thread Handler to update the countdown and, at zero, ask
 * the presenter to stop.
 */
package cb.CbCCUtility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cb.CbCCUtility.OurCameraPresenter.CameraState;

import generalplus.com.GPComAir5Lib.CbCCComAir5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class OurCameraActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy; every static entry point checks it for null first,
	 * so calls made while no activity exists do nothing.
	 */
	private static OurCameraActivity mOurInstance = null;
	private OurCameraPresenter presenter;
	/**
	 * Log tag built from the presenter class's simple name, so lines logged here carry that name
	 * rather than this activity's.
	 */
	private static String TAG = OurCameraPresenter.class.getSimpleName();
	
	/**
	 * The bottom bar's id is what the recording time row's ABOVE rule refers to in doPageInitUi.
	 */
	private final static int ID_BOTTOM_LAYOUT = 1001;
	private final static int ID_TOP_LAYOUT = 1002;
	
	/**
	 * ARGB value: alpha 0x7f (127 of 255, about half opaque) over black, used behind both toolbars
	 * so the preview shows through.
	 */
	private final  int COLOR_TRANSLUCENT_BLACK = 0x7f000000;
	
	/**
	 * Holds a CameraInfo facing constant, not the 0/1 index the presenter passes; each open
	 * overwrites it through convertPositionToCameraPosition, and rotation and profile lookups read
	 * it.
	 */
	private int mCameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
	
	private CameraSurfaceView mSurfaceView;
	private LinearLayout videoTimeLinear;
	private CameraOrientationEventListener orientationEventListener;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	
	// Whether the static calls (takePhoto, zoomIn, ...) are handled.
	private boolean mIsReceiveCall;
	
	/**
	 * Zoom state reset on every open: the maximum comes from the camera, the step is a quarter of
	 * it, and the current value starts at 0. For a maximum of 30 the step is 7, giving levels 0,
	 * 7, 14, 21 and 28.
	 */
	private int mMaxZoomValue;
	private int mZoomIntervalValue;
	private int mZoomValue;
	/**
	 * Height divided by width of the chosen preview size (photo mode) or of the recording
	 * profile's frame (video mode); surfaceSetWidthAndHeight uses it to size the preview.
	 */
	private float mDisplayWidthHeightRate;
	/**
	 * Last rotation (0 to 3) given to doCameraSetRotation; prepareVideoRecorder turns it into the
	 * recording's orientation hint.
	 */
	private int mCurrentRotation;
	/**
	 * Current flash mode; each open resets it to auto when the camera supports auto, otherwise to
	 * off, and doCameraSetNextFlashMode cycles it.
	 */
	private String mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
	/**
	 * When true, a photo waits for an autoFocus pass before takePicture; photo-mode setup clears
	 * it only when continuous-picture focus is available.
	 */
	private boolean mNeedAutoFocus = true;
	
	/**
	 * Most recent media file: set by a successful save and by both thumbnail lookups, read by the
	 * review pages and the shutter toast.
	 */
	private File mLastPicFile;
	
	private ImageView thumbnailsImageView;
	/**
	 * Subdirectory name handed to OurCameraUtility for both saved photos and recorded videos.
	 */
	private static final String mPicSubDir = "selftimer";
	
	/**
	 * Asset folder that prefixes every button and frame image path loaded below.
	 */
	private static final String IMAGE_DIR = "image/camera";
	
	private Button backButton;
	private Button switchCameraButton;
	private Button shootButton;
	private Button videoModeButton;
	private Button flashModeButton;
	
	private TextView videoTimeText;
	private ImageView videoTimeSignal;
	
	/**
	 * Larger focus frame (300dp), the one that is shown and animated.
	 */
	private ImageView focusImageView = null;
	
	/**
	 * Smaller focus frame (280dp), kept invisible; only its size and position serve as the target
	 * of the focus frame's scale animation.
	 */
	private ImageView focusImageView2 = null;
	
	/**
	 * Full-screen overlay that shows a just-taken photo shrinking toward the thumbnail, then hides
	 * again.
	 */
	private ImageView pictureReviewImageView = null;
	
	/**
	 * Recording lengths in seconds that doVideoSetNextVideoCount cycles through.
	 */
	private final static int VIDEO_COUNT_10 = 10;
	private final static int VIDEO_COUNT_15 = 15;
	private final static int VIDEO_COUNT_30 = 30;
	private final static int VIDEO_COUNT_60 = 60;
	/**
	 * mVideoCountUserSet is the chosen length; mVideoCount is the seconds remaining during a
	 * recording and is reset to the chosen length when a recording starts, ends or is stopped.
	 */
	private int mVideoCountUserSet = VIDEO_COUNT_10;
	private int mVideoCount = VIDEO_COUNT_10;
	/**
	 * A new Timer is made for each recording; it is cancelled and nulled when the countdown ends,
	 * and cancelled when the recording is stopped by hand.
	 */
	private Timer mVideoCountTimer = null;
	
	/**
	 * Launches this activity from the Cocos2d-x context after calling
	 * AppActivity.setWillOpenCamera.
	 */
	public static void gotoOurCameraActivity() {
		AppActivity.setWillOpenCamera();
	    Intent intent = new Intent(Cocos2dxActivity.getContext(), OurCameraActivity.class);
	    Cocos2dxActivity.getContext().startActivity(intent);
	}
	
	/**
	 * Callable from any thread: the work is run on the UI thread, where the presenter and camera
	 * are used. Calls made before onResume or after onPause are dropped by the mIsReceiveCall
	 * check.
	 */
	public static void takePhoto() {
		if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
			mOurInstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mOurInstance.presenter.whenShootClick();
	            }
	        });	
		}
	}
	
	/**
	 * Same gating and UI-thread hand-off as takePhoto, asking the presenter to zoom in.
	 */
	public static void zoomIn() {
		if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
			mOurInstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mOurInstance.presenter.whenZoomInClick();
	            }
	        });	
		}
	}
	
	/**
	 * Same gating and UI-thread hand-off as takePhoto, asking the presenter to zoom out.
	 */
	public static void zoomOut() {
		if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
			mOurInstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mOurInstance.presenter.whenZoomOutClick();
	            }
	        });	
		}
	}
	
	/**
	 * Same gating and UI-thread hand-off as takePhoto, asking the presenter to switch between
	 * front and back cameras.
	 */
	public static void changeCamera() {
		if (mOurInstance != null && mOurInstance.mIsReceiveCall) {
			mOurInstance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                mOurInstance.presenter.whenSwitchCameraClick();
	            }
	        });	
		}
	}
	
    /**
     * The instance is published before the presenter exists, and the orientation listener is
     * created here but only enabled in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOurInstance = this;
        orientationEventListener = new CameraOrientationEventListener(this);
        presenter = new OurCameraPresenter(this);
        presenter.whenPageCreate();
    }
    
    @Override
    protected void onDestroy() {
    	mOurInstance = null;
    	super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        orientationEventListener.enable();
        presenter.whenPageResume();
        // Set only after the presenter has resumed, so static calls cannot reach it earlier.
        mIsReceiveCall = true;
        // The focus prompt starts 500 ms later. scaleAnimation divides by view widths and heights,
        // which are 0 until layout has measured the views.
        focusImageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				doFocusPromptViewShow(true);
			}
		}, 500);
    }
    
    @Override
    protected void onPause() {
    	orientationEventListener.disable();
    	// Cleared before the presenter pauses, so static calls stop being handled before the
    	// camera is let go.
    	mIsReceiveCall = false;
        presenter.whenPagePause();
        super.onPause();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, and only while a camera is open; the
		// event still goes on to the superclass either way.
		if (mCamera != null && event.getRepeatCount() == 0) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_CAMERA:// Fire camera button
				presenter.whenShootClick();
                break;
	        default:
                break;
	        }
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	public boolean doPageCheckEnvironmentOk() {
		boolean result = true;
		if (!OurCameraUtility.checkCameraHardware(this)) {
			Log.i(TAG, "No available camera");
		    result = false;
		}
		return result;
	}
	
	public void doPageInitUi() {
		// Must come before setContentView below, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final int SIZE_MARGIN_BORDER = OurCameraUtility.dip2px(this, 30);
        final int sizeButton = OurCameraUtility.dip2px(this, 50);
        
		// Every view is created in code. Views added later to the root draw above earlier ones:
		// surface, top bar, bottom bar, time row, both focus frames, then the review overlay on
		// top.
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);
		this.setContentView(rootLayout);
		
		// The surface sits in a full-screen FrameLayout so surfaceSetWidthAndHeight can make it
		// larger than the screen while Gravity.CENTER keeps it centred.
		FrameLayout surfaceParent = new FrameLayout(this);
		RelativeLayout.LayoutParams surfaceParentParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		surfaceParentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(surfaceParent, surfaceParentParams);
		
		CameraSurfaceView surfaceView = new CameraSurfaceView(this);
		FrameLayout.LayoutParams surfaceViewParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		surfaceParent.addView(surfaceView, surfaceViewParams);
		mSurfaceView = surfaceView;
        
		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(COLOR_TRANSLUCENT_BLACK);
		topLayout.setId(ID_TOP_LAYOUT);
		final int topHeight = LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, topHeight);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(topLayout, topLayoutParams);
        
        Button backBtn = new Button(this);
        backBtn.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_back@2x.png"));
        backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenBackClick();
			}
		});
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
        		sizeButton, sizeButton);
        backParams.setMargins(SIZE_MARGIN_BORDER, 0, 0, 0);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayout.addView(backBtn, backParams);
        backButton = backBtn;
        
        Button switchBtn = new Button(this);
        switchBtn.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_change_shot@2x.png"));
        switchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenSwitchCameraClick();
			}
		});
        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(
        		sizeButton, sizeButton);
        switchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayout.addView(switchBtn, switchParams);
        switchCameraButton = switchBtn;
        
        Button flashBtn = new Button(this);
        // Text size is set because doFlashButtonRefreshUi writes text labels for modes that have
        // no image. In video mode doVideoCountButtonRefreshUi reuses this same button to show the
        // recording length.
        flashBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        flashBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenFlashModeClick();
			}
		});
        flashModeButton = flashBtn;
        RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(
        		sizeButton, sizeButton);
        flashParams.setMargins(0, 0, SIZE_MARGIN_BORDER, 0);
        flashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        flashParams.addRule(RelativeLayout.CENTER_VERTICAL);
        topLayout.addView(flashBtn, flashParams);
        
		RelativeLayout bottomLayout = new RelativeLayout(this);
		bottomLayout.setId(ID_BOTTOM_LAYOUT);
		final int bottomHeight = OurCameraUtility.dip2px(this, 84);
		bottomLayout.setBackgroundColor(COLOR_TRANSLUCENT_BLACK);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, bottomHeight);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomLayout, bottomLayoutParams);
        
		// An ImageButton, stored in an ImageView field, so thumbnails are set with setImageBitmap
		// and clicks go to the presenter.
		ImageButton thumbnailButton = new ImageButton(this);
		thumbnailButton.setScaleType(ScaleType.CENTER_CROP);
		thumbnailButton.setBackgroundColor(Color.TRANSPARENT);
		thumbnailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenThumbnailClick();
			}
		});
		final int width = OurCameraUtility.dip2px(this, 60);
		final int height = width;
		RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams(
				width, height);
		thumbnailParams.setMargins(SIZE_MARGIN_BORDER, 0, 0, 0);
		thumbnailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbnailParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(thumbnailButton, thumbnailParams);
        thumbnailsImageView = thumbnailButton;
        
        Button captureButton = new Button(this);
        captureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenShootClick();
			}
		});
        final int bigWidth = OurCameraUtility.dip2px(this, 80);
        final int bigHeight = bigWidth;
        RelativeLayout.LayoutParams captureParams = new RelativeLayout.LayoutParams(
				bigWidth, bigHeight);
        captureParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        captureParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(captureButton, captureParams);
        shootButton = captureButton;
        
        Button videoBtn = new Button(this);
        videoBtn.setVisibility(View.VISIBLE);
        videoBtn.setEnabled(true);
        videoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.whenVideoClick();
			}
		});
        videoModeButton = videoBtn;
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
        		sizeButton, sizeButton);
        videoParams.setMargins(0, 0, SIZE_MARGIN_BORDER, 0);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomLayout.addView(videoBtn, videoParams);
        
        LinearLayout videoTimeLayout = new LinearLayout(this);
        videoTimeLayout.setOrientation(LinearLayout.HORIZONTAL);
        videoTimeLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams videoTimeLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Placed just above the bottom bar by its id; doShootButtonRefreshUi shows this row only
        // in video mode.
        videoTimeLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LAYOUT);
        videoTimeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(videoTimeLayout, videoTimeLayoutParams);
        videoTimeLinear = videoTimeLayout;
        
        ImageView videoSignalView = new ImageView(this);
        videoSignalView.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_record_gray_sign@2x.png"));
		final int videoSignalWidth = OurCameraUtility.dip2px(this, 10);
		final int videoSignalHeight = videoSignalWidth;
		RelativeLayout.LayoutParams videoSignalParams = new RelativeLayout.LayoutParams(
				videoSignalWidth, videoSignalHeight);
		videoTimeLayout.addView(videoSignalView, videoSignalParams);
		videoTimeSignal = videoSignalView;
		
        TextView videoTimeLabel = new TextView(this);
        videoTimeLabel.setTextColor(Color.WHITE);
        videoTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        videoTimeLabel.setBackgroundDrawable(null);
		final int videoTimeWidth = LayoutParams.WRAP_CONTENT;
		final int videoTimeHeight = videoTimeWidth;
		RelativeLayout.LayoutParams videoTimeParams = new RelativeLayout.LayoutParams(
				videoTimeWidth, videoTimeHeight);
		videoTimeLayout.addView(videoTimeLabel, videoTimeParams);
		videoTimeText = videoTimeLabel;
        
        ImageView focusView = new ImageView(this);
        focusView.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_focus_frame@2x.png"));
        focusView.setVisibility(View.INVISIBLE);
        final int focusWidth = OurCameraUtility.dip2px(this, 300);
        final int focusHeight = focusWidth;
        RelativeLayout.LayoutParams focusParams = new RelativeLayout.LayoutParams(
                focusWidth, focusHeight);
        focusParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(focusView, focusParams);
        focusImageView = focusView;
        
        ImageView focusView2 = new ImageView(this);
        focusView2.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_focus_frame@2x.png"));
        focusView2.setVisibility(View.INVISIBLE);
        final int focusWidth2 = OurCameraUtility.dip2px(this, 280);
        final int focusHeight2 = focusWidth2;
        RelativeLayout.LayoutParams focusParams2 = new RelativeLayout.LayoutParams(
                focusWidth2, focusHeight2);
        focusParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(focusView2, focusParams2);
        focusImageView2 = focusView2;
        
        // Added last so it covers the preview and bars while the capture animation runs.
        ImageView pictureReview = new ImageView(this);
        pictureReview.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams pictureReviewParams = new RelativeLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pictureReviewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(pictureReview, pictureReviewParams);
        pictureReviewImageView = pictureReview;
	}
	
	public void doPageShowDialogNotSupport() {
		Toast.makeText(this, "No available camera", Toast.LENGTH_SHORT).show();
    }
	
	public void doPageBack() {
		this.onBackPressed();
	}
	
	public boolean doCameraOpen(int position) {
		boolean result = true;
		
		// Position 0 maps to the back camera, 1 to the front, and any other value to the back.
		mCameraPosition = convertPositionToCameraPosition(position);
		
		mCamera = OurCameraUtility.getCameraInstanceByCameraPosition(mCameraPosition);
		if (mCamera != null) {
			// Parameters are applied before sizing because setCameraParameters computes
			// mDisplayWidthHeightRate.
			setCameraParameters(mCamera);
			mSurfaceView.setCamera(mCamera);
			surfaceSetWidthAndHeight(mDisplayWidthHeightRate);
			// Called by hand because the surface may already exist with no camera attached; this
			// restarts the preview on the new camera. The width and height passed here are not
			// used by surfaceChanged.
			mSurfaceView.surfaceChanged(mSurfaceView.mHolder, 0, 
					mSurfaceView.getWidth(),  mSurfaceView.getHeight());
		} else {
			result = false;
		}

		return result;
	}
	
	public boolean doVideoCameraOpen(int position) {
		boolean result = true;
		
		mCameraPosition = convertPositionToCameraPosition(position);
		
		mCamera = OurCameraUtility.getCameraInstanceByCameraPosition(mCameraPosition);
		if (mCamera != null) {
			// setVideoCameraParameters resizes the surface itself from the recording profile, so
			// no separate sizing call is made here.
			setVideoCameraParameters(mCamera);
			mSurfaceView.setCamera(mCamera);
			mSurfaceView.surfaceChanged(mSurfaceView.mHolder, 0, 
					mSurfaceView.getWidth(),  mSurfaceView.getHeight());
		} else {
			result = false;
		}

		return result;
	}
	
	public void doCameraClose() {
		// Does nothing when no camera is open, so repeated calls are harmless.
		if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
	}
	
	public boolean doCameraExistFacing(int position) {
		boolean result = false;
		
		int cameraPosition;
		switch (position) {
		case 0:
			cameraPosition = Camera.CameraInfo.CAMERA_FACING_BACK;
			break;
		case 1:
			cameraPosition = Camera.CameraInfo.CAMERA_FACING_FRONT;
			break;
		default:
			// Positions other than 0 and 1 report false without querying any camera.
			return result;
		}
		
		// 判断手机是否存在指定的摄像头
		CameraInfo info = new CameraInfo();
		// Scans every camera and stops at the first one facing the requested way.
		int cameraCount = Camera.getNumberOfCameras();
		for (int i=0; i<cameraCount; i++){
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraPosition){
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	public void doVideoSetNextVideoCount() {
		int[] VIDEO_COUNT_BUF = {VIDEO_COUNT_10, VIDEO_COUNT_15,
				VIDEO_COUNT_30, VIDEO_COUNT_60};
		int countBufLength = VIDEO_COUNT_BUF.length;
		// Advances to the next length in the buffer, wrapping around: 10 to 15, 30 to 60, 60 back
		// to 10. A value not in the buffer is only detected at the last index and falls back to
		// 10.
		for(int i=0; i<countBufLength; i++) {
			if (mVideoCount == VIDEO_COUNT_BUF[i]) {
				mVideoCount = VIDEO_COUNT_BUF[(i+1)%countBufLength];
				mVideoCountUserSet = mVideoCount;
				break;
			} else if (i == countBufLength-1) { // cannot find match value
				mVideoCount = VIDEO_COUNT_BUF[0];
				mVideoCountUserSet = mVideoCount;
			}
		}
	}
	
	public void doCameraSetRotation(int orientation) {
		mCurrentRotation = orientation;
		// Requires an open camera. The orientation index is converted to the degrees stored as the
		// JPEG rotation for later photos, and it is also kept for the next recording's orientation
		// hint.
		Camera.Parameters parameters = mCamera.getParameters();
        int rotation = OurCameraUtility.getCameraPictureRotation(orientation, mCameraPosition, mCamera);
        parameters.setRotation(rotation);
        mCamera.setParameters(parameters);
	}
	
	public void doCameraSetFlashParameters() {
        
	}
	
	public void doCameraTakePhoto() {
        if (mNeedAutoFocus) {
        	// With autofocus, the picture is taken from mAutoFocusCallback once focusing ends.
        	mCamera.autoFocus(mAutoFocusCallback);
        } else {
        	mCamera.takePicture(mShutterCallback, null, mPictureCallBack);
        }
	}
	
	public void doFlashButtonRefreshUi() {
		// Modes with an image asset get the image and empty text; red-eye and torch get a text
		// label instead. Any other mode leaves the button unchanged.
		if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_flash_auto@2x.png"));
			flashModeButton.setText("");
		} else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_flash_off@2x.png"));
			flashModeButton.setText("");
		} else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_flash_on@2x.png"));
			flashModeButton.setText("");
		} else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_RED_EYE)) {
			flashModeButton.setBackgroundDrawable(null);
			flashModeButton.setText("Red Eye");
		} else if (mFlashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			flashModeButton.setBackgroundDrawable(null);
			flashModeButton.setText("Torch");
		}
	}
	
	public void doCameraSetNextFlashMode() {
		Camera.Parameters parameters = mCamera.getParameters();
    	// Cycles in the order the camera lists its modes. For a list [off, auto, on, torch], auto
    	// becomes on and torch becomes off. If the current mode is not in the list it stays as it
    	// is but is still written back; a null list changes nothing.
    	List<String> flashModeList = parameters.getSupportedFlashModes();
    	
        if (flashModeList != null) {
        	int flashModeListLength = flashModeList.size();
            for (int i=0; i<flashModeListLength; i++) {
            	if (mFlashMode.equals(flashModeList.get(i))) {
            		mFlashMode = flashModeList.get((i+1)%flashModeListLength);
            		break;
            	}
            }
            parameters.setFlashMode(mFlashMode);
            mCamera.setParameters(parameters);
        }
	}
	
	public void doVideoCountButtonRefreshUi() {
		// Text is cleared first so only the fallback branch shows a number.
		flashModeButton.setText("");
		if (mVideoCountUserSet == VIDEO_COUNT_10) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_count_10@2x.png"));
		} else if (mVideoCountUserSet == VIDEO_COUNT_15) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_count_15@2x.png"));
		} else if (mVideoCountUserSet == VIDEO_COUNT_30) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_count_30@2x.png"));
		} else if (mVideoCountUserSet == VIDEO_COUNT_60) {
			flashModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_count_60@2x.png"));
		} else {
			flashModeButton.setBackgroundDrawable(null);
			flashModeButton.setText(""+mVideoCountUserSet);
		}
		
		// Appends the raw number, so 15 shows as 00:00:15; all four preset lengths have two
		// digits.
		videoTimeText.setText("00:00:"+mVideoCountUserSet);
	}
	
	public void doShootButtonRefreshUi(CameraState cameraState) {
		switch (cameraState) {
		// CLOSE changes nothing; SHOOTING shows the record image on the shoot button, the same
		// image as RECORD_READY.
		case CLOSE:
			break;
		case SHOOT_READY:
			shootButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_photobtn_normal@2x.png"));
			videoTimeLinear.setVisibility(View.INVISIBLE);
			break;
		case SHOOTING:
			shootButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_change_record@2x.png"));
			break;
		case RECORD_READY:
			shootButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_change_record@2x.png"));
			videoTimeLinear.setVisibility(View.VISIBLE);
			videoTimeSignal.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_record_gray_sign@2x.png"));
			break;
		case RECORDING:
			shootButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_recording@2x.png"));
			videoTimeSignal.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_record_red_sign@2x.png"));
			break;
		default:
			Log.e(TAG, "camera state error: state = " + cameraState);
			break;
		}
	}
	
	public void doVideoButtonRefreshUi(CameraState cameraState) {
		if (cameraState == CameraState.RECORD_READY) {
			videoModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_photo@2x.png"));
		} else if (cameraState == CameraState.SHOOT_READY) {
			videoModeButton.setBackgroundDrawable(OurCameraUtility.getDrawableFromAssetsFile(this, IMAGE_DIR + "/cameraview_record@2x.png"));
		}
	}
	
	public void doThumbnailImageRefreshUi(CameraState cameraState) {
		if (cameraState == CameraState.RECORD_READY) {
			// Video thumbnails are made at the ImageView's current size, which is 0 by 0 if it has
			// not been laid out yet.
			thumbnailsImageView.setImageBitmap(
					getLastCameraVideoThumbnail(thumbnailsImageView.getWidth(),
							thumbnailsImageView.getHeight()));
		} else if (cameraState == CameraState.SHOOT_READY) {
			thumbnailsImageView.setImageBitmap(getLastCameraImageThumbnail());
		}
	}
	
	public void doThumbnailImageAnimation() {
        // Reads the newest image back from storage rather than using the bytes just captured, and
        // updates mLastPicFile as a side effect.
        Bitmap bitmap = getLastCameraImageThumbnail();
        if (bitmap != null) {
			pictureAnimate(bitmap);
			thumbnailsImageView.setImageBitmap(bitmap);
        }
	}
	
	public void doPageGotoVideoReviewPage() {
		try {
			Context context = getApplicationContext();
			// With no known file, getAbsolutePath throws, the catch logs it, and nothing opens.
			// Otherwise the file is scanned so the media store supplies a content Uri, and a
			// viewer is started for that Uri once the scan completes.
			String[]  paths= {mLastPicFile.getAbsolutePath()};
			MediaScannerConnection.scanFile(context,paths, null,
	                    new MediaScannerConnection.OnScanCompletedListener() {
				@Override
	            public void onScanCompleted(String path, Uri uri) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doPageGotoPictureReviewPage() {
		try {
			Context context = getApplicationContext();
			// Same scan-then-view flow as the video review, applied to the last photo file.
			String[]  paths= {mLastPicFile.getAbsolutePath()};
			MediaScannerConnection.scanFile(context,paths, null,
	                    new MediaScannerConnection.OnScanCompletedListener() {
				@Override
	            public void onScanCompleted(String path, Uri uri) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean doPreviewZoomIn() {
		boolean result;
		
		// Steps up and rolls back if that would pass the maximum. With a maximum of 30 and step 7,
		// a call at 28 tries 35, undoes it and returns false. A maximum below 4 makes the step 0,
		// so the value stays at 0 while calls still return true.
		mZoomValue += mZoomIntervalValue;
		if (mZoomValue <= mMaxZoomValue) {
			setZoom(mZoomValue);
			result = true;
		} else {
			mZoomValue -= mZoomIntervalValue;
			result = false;
		}
		
		return result;
	}
	
	public boolean doPreviewZoomOut() {
		boolean result;
		
		// Mirror of zoom in: a step that would go below 0 is undone and false is returned.
		mZoomValue -= mZoomIntervalValue;
		if (mZoomValue >= 0) {
			setZoom(mZoomValue);
			result = true;
		} else {
			mZoomValue += mZoomIntervalValue;
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Audio decoding stops here and is restarted in doVideoRecordStop, or here when recording fails
	 * to start.
	 */
	public boolean doVideoRecordStart() {
		//CbCC音乐暂停
		CbCCComAir5.stopDecode();
		
		boolean isRecordOk = false;
		
		if (prepareVideoRecorder()) {
			try {
				mMediaRecorder.start();
				mVideoCount = mVideoCountUserSet;
				// The timer runs on its own thread, so it only changes the count and posts
				// messages; the Handler does the UI work on the main thread.
				mVideoCountTimer = new Timer();
				// First tick after 1 s, then every second. With a length of 10 the label shows
				// 00:00:09 down to 00:00:00, and the 11th tick, at about 11 s, sends message 2,
				// which stops the recording through the presenter.
				mVideoCountTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (mVideoCount > 0) {
							--mVideoCount;
							Message msg = new Message();
							msg.what = 1;
							mVideoCountHandler.sendMessage(msg);
						} else {
							mVideoCountTimer.cancel();
							mVideoCount = mVideoCountUserSet;
							Message msg = new Message();
							msg.what = 2;
							mVideoCountHandler.sendMessage(msg);
						}
					}
				}, 1000, 1000);
				isRecordOk = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Also reached when prepare fails or start throws; the recorder is released and decoding
		// is resumed so that state is not left stopped.
		if (!isRecordOk) {
			releaseMediaRecorder();
			CbCCComAir5.startDecode();
			Toast.makeText(OurCameraActivity.this, "prepare video failed",
					Toast.LENGTH_LONG).show();
		}
		
		return isRecordOk;
	}
	
	/**
	 * The timer is cancelled and a queued stop message dropped, so no stop message follows a manual
	 * stop. Requires a started recording; MediaRecorder.stop throws otherwise.
	 */
	public void doVideoRecordStop() {
		if (mVideoCountTimer != null) {
			mVideoCountTimer.cancel();
		}
		mVideoCountHandler.removeMessages(2);
		
		// Resets the count so the next recording and the label start from the chosen length.
		mVideoCount = mVideoCountUserSet;
		mMediaRecorder.stop();
		releaseMediaRecorder();
		
		//CbCC音乐续播
		CbCCComAir5.startDecode();
	}
	
	public void doAllButtonSetEnable(boolean isEnable) {
		// The thumbnail button is not part of this set.
		buttonSetEnable(backButton, isEnable);
		buttonSetEnable(switchCameraButton, isEnable);
		buttonSetEnable(flashModeButton, isEnable);
		buttonSetEnable(shootButton, isEnable);
		buttonSetEnable(videoModeButton, isEnable);
	}
	
	public void doFocusPromptViewShow(boolean isShow) {
		if (isShow) {
			// Hiding only clears the larger frame; the smaller one is never made visible.
			scaleAnimation(focusImageView, focusImageView2, null, Animation.INFINITE);
		} else {
			focusImageView.clearAnimation();
			focusImageView.setVisibility(View.INVISIBLE);
		}
	}
	
	private void buttonSetEnable(Button button, boolean isEnable) {
		// Also sets the pressed state to match, so enabled buttons are drawn pressed.
		button.setEnabled(isEnable);
		button.setClickable(isEnable);
		button.setPressed(isEnable);
	}
	
	private void setCameraParameters(Camera camera) {
		// Called with the camera just stored in mCamera, which the rotation lookup below also
		// reads.
		Camera.Parameters parameters = camera.getParameters();
        
        mMaxZoomValue = parameters.getMaxZoom();
        mZoomIntervalValue = mMaxZoomValue / 4;
        mZoomValue = 0;
        
        parameters.setJpegQuality(85);
        parameters.setPictureFormat(ImageFormat.JPEG);
        
        // The largest supported picture size is chosen, then the largest preview size with the
        // same shape, so the preview matches the photo's framing.
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        Camera.Size pictureSize = getProperPictureSize(pictureSizes);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        Camera.Size previewSize = getProperPreviewSize(previewSizes, pictureSize);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // Example: a 1920x1080 preview gives 1080 / 1920 = 0.5625.
        mDisplayWidthHeightRate = (float)previewSize.height / previewSize.width;
        
        // Set Flash.
        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        // Auto is preferred, otherwise off. The loop applies the mode only if the camera lists it,
        // so with no off entry the camera keeps its own default while the button shows off.
        List<String> flashModes = parameters.getSupportedFlashModes();
        if(flashModes != null){
        	if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
        		mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        	}
        	
        	for (String flashMode : flashModes) {
            	// Set the flash mode to support.
                if (flashMode.equals(mFlashMode)) {
                    parameters.setFlashMode(flashMode);
                    break;
                }
            }
        }

     // Set Autofocus.
        mNeedAutoFocus = true;
        List<String > focusModes = parameters.getSupportedFocusModes();
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
        	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Checked after auto so continuous-picture focus wins when both exist; only then does a
        // photo skip the autoFocus pass.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mNeedAutoFocus = false;
        }
        
        // Set default rotation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // The display rotation index is turned into the JPEG rotation used until
        // doCameraSetRotation replaces it.
        rotation = OurCameraUtility.getCameraPictureRotation(rotation, mCameraPosition, mCamera);
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
	}
	
	private void setVideoCameraParameters(Camera camera){
		Camera.Parameters parameters = camera.getParameters();
        
        mMaxZoomValue = parameters.getMaxZoom();
        mZoomIntervalValue = mMaxZoomValue / 4;
        mZoomValue = 0;
        
        parameters.setJpegQuality(85);
        parameters.setPictureFormat(ImageFormat.JPEG);
        
        int cameraId = OurCameraUtility.getCameraIdFromCameraPosition(mCameraPosition);
        // The same profile prepareVideoRecorder records with, so the preview shape matches the
        // recording.
        CamcorderProfile profile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
        // Example: a 1920x1080 profile frame gives 0.5625. No preview size is set in this mode, so
        // the camera keeps its default preview size.
        mDisplayWidthHeightRate = (float)profile.videoFrameHeight / profile.videoFrameWidth;
        surfaceSetWidthAndHeight(mDisplayWidthHeightRate);
        
        // Set Flash.
        mFlashMode = Camera.Parameters.FLASH_MODE_OFF;
        List<String> flashModes = parameters.getSupportedFlashModes();
        if(flashModes != null){
        	if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)){
        		mFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
        	}
        	
        	for (String flashMode : flashModes) {
            	// Set the flash mode to support.
                if (flashMode.equals(mFlashMode)) {
                    parameters.setFlashMode(flashMode);
                    break;
                }
            }
        }

     // Set Autofocus.
        List<String > focusModes = parameters.getSupportedFocusModes();
        // Continuous-video focus is preferred, then auto. mNeedAutoFocus is not changed here and
        // keeps its value from the last photo-mode setup.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
        	parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Set default rotation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        rotation = OurCameraUtility.getCameraPictureRotation(rotation, mCameraPosition, mCamera);
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
	}
	
	private void surfaceSetWidthAndHeight(float widthHeightRate) {
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        // Scales so the surface covers the whole display, centring and cropping any overflow. On a
        // 1080x2340 portrait display with rate 0.5625, the width is 2340 * 0.5625 + 0.5 rounded
        // down to 1316, which is not below 1080, so the surface is 1316x2340.
        int width = (int) (displayHeight * widthHeightRate + 0.5);
        int height = displayHeight;
        // If the height-based width is too narrow, width is used instead. On a 1920x1080 display,
        // 1080 * 0.5625 gives 608, which is below 1920, so the size becomes 1920 by 1920 / 0.5625
        // = 3413.
        if (width < displayWidth) {
        	width = displayWidth;
        	height = (int) (displayWidth / widthHeightRate + 0.5);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        
        mSurfaceView.setLayoutParams(lp);
	}
	
	private int convertPositionToCameraPosition(int position) {
		switch (position) {
		case 0:
			 return Camera.CameraInfo.CAMERA_FACING_BACK;
		case 1:
			return Camera.CameraInfo.CAMERA_FACING_FRONT;
		default:
			return Camera.CameraInfo.CAMERA_FACING_BACK;
		}
	}
	
	private Bitmap getLastCameraImageThumbnail() {
		Bitmap bitmap = null;
		
		File lastFile = OurCameraUtility.getLastOutputMediaFile(OurCameraUtility.MEDIA_TYPE_IMAGE,
				mPicSubDir);
		
		if (lastFile != null) {
            mLastPicFile = lastFile;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at a quarter of the width and height (one sixteenth of the pixels), so a
            // 4000x3000 photo becomes 1000x750. The method returns null when no image file is
            // found.
            options.inSampleSize = 4;
            bitmap = BitmapFactory.decodeFile(lastFile.getAbsolutePath(), options);
		}
		
		return bitmap;
	}
	
	private Bitmap getLastCameraVideoThumbnail(int width, int height) {
		Bitmap bitmap = null;
		
		File lastFile = OurCameraUtility.getLastOutputMediaFile(OurCameraUtility.MEDIA_TYPE_VIDEO,
				mPicSubDir);
		
		if (lastFile != null) {
            mLastPicFile = lastFile;
            // Also updates mLastPicFile, so the review page afterwards opens this video.
            bitmap = OurCameraUtility.getVideoThumbnail(lastFile.getAbsolutePath(),
            		width, height, MediaStore.Video.Thumbnails.MICRO_KIND);
		}
		
		return bitmap;
	}
	
	private void setZoom(int value) {
		// Requires an open camera; values come from the zoom methods, which keep them between 0
		// and the maximum.
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setZoom(value);
		mCamera.setParameters(parameters);
	}
	
	private void pictureAnimate(Bitmap picture) {
		pictureReviewImageView.setImageBitmap(picture);
		
		int[] locationOfThumbnails = new int[2];
		thumbnailsImageView.getLocationInWindow(locationOfThumbnails);
		// Shrinks the full-screen photo to the thumbnail's size over one second, pivoting on the
		// thumbnail's horizontal centre and top edge as read from its window position.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f,
				(float)thumbnailsImageView.getWidth() / pictureReviewImageView.getWidth(),
				1.0f, 
				(float)thumbnailsImageView.getHeight() / pictureReviewImageView.getHeight(),
				Animation.ABSOLUTE, locationOfThumbnails[0] + thumbnailsImageView.getWidth() / 2,
				Animation.ABSOLUTE, locationOfThumbnails[1]);
		scaleAnim.setDuration(1000);
		scaleAnim.setStartOffset(0); 
		scaleAnim.setAnimationListener(new AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The overlay is hidden and its bitmap dropped when the animation ends, so it no
				// longer blocks the preview.
				pictureReviewImageView.setVisibility(View.INVISIBLE);
				pictureReviewImageView.setImageDrawable(null);
			}
		});
		scaleAnim.setInterpolator(new DecelerateInterpolator(2f));// set interpolator to deceleration
		AnimationSet animationSet = new AnimationSet(true); // interpolator will effect all animations in the set
		animationSet.addAnimation(scaleAnim);
		
		pictureReviewImageView.setVisibility(View.VISIBLE);
		pictureReviewImageView.bringToFront();
		pictureReviewImageView.startAnimation(animationSet);
	}
	
	private class CameraOrientationEventListener extends OrientationEventListener {
        public CameraOrientationEventListener(Context context) {
			super(context);
        }

		@Override
        public void onOrientationChanged(int orientation) {
            // Map the angle to a rotation 0..3; angles between the ranges are ignored.
            int newOrientation = orientation;
            // Ranges 340 to 20, 70 to 110, 160 to 200 and 250 to 290 give 0, 1, 2 and 3; for
            // example 95 gives 1 and 45 is ignored. ORIENTATION_UNKNOWN (-1) is below 20, so it
            // reports 0.
            if ((orientation > 340) || (orientation < 20)) 
            	newOrientation = 0;
            else if ((orientation > 250) && (orientation < 290))
            	newOrientation = 3;
            else if ((orientation > 160) && (orientation < 200))
            	newOrientation = 2;
            else if ((orientation > 70) && (orientation < 110))
            	newOrientation = 1;
            else
            	return;

            presenter.whenPageOrientationChange(newOrientation);
        }
    }
	
	/**
	 * Preview surface that keeps the screen on and starts or restarts the preview on whatever
	 * camera setCamera last gave it. Its own mCamera field is separate from the activity's and is
	 * only updated through setCamera.
	 */
	public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
		private SurfaceHolder mHolder;
		private Camera mCamera;
		
	    public CameraSurfaceView(Context context) {
	        super(context);
	        
	        mHolder = getHolder();
	        mHolder.setKeepScreenOn(true);
	        mHolder.addCallback(this);
	    }
	    
	    public void setCamera(Camera camera) {
			mCamera = camera;
	    }
	    
	    @Override
	    public void surfaceCreated(SurfaceHolder holder) {
	    	// A surface created before any camera is attached only logs; the preview is started
	    	// later through the manual surfaceChanged calls.
	    	if (mCamera == null) {
	    		Log.d(TAG, "surface view has no camera");
	    	} else {
		        try {
		        	mCamera.setDisplayOrientation(OurCameraUtility.getPreviewDegree(OurCameraActivity.this));
		            mCamera.setPreviewDisplay(holder);
		            mCamera.startPreview();
		        } catch (IOException e) {
		            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
		        }
	        }
	    }
	    
	    @Override
	    public void surfaceDestroyed(SurfaceHolder holder) {
	    }
	    
	    @Override
	    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	        // Uses its own holder rather than the argument, and ignores the size arguments, which
	        // lets callers pass 0, 0 to just restart the preview.
	        if (mHolder.getSurface() == null){
	          return;
	        }
	        
	        // Stopping may fail when no preview is running, so the error is ignored. With no
	        // camera set, both blocks throw and only the second logs.
	        try {
	            mCamera.stopPreview();
	        } catch (Exception e){
	        }
	        
	        try {
	        	mCamera.setDisplayOrientation(OurCameraUtility.getPreviewDegree(OurCameraActivity.this));
	            mCamera.setPreviewDisplay(mHolder);
	            mCamera.startPreview();
	        } catch (Exception e){
	            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
	        }
	    }
	}
	
	private Camera.Size getProperPictureSize(List<Camera.Size> sizeList) {
		Camera.Size realSize = null;

		if (sizeList.size() != 0) {
			// Sorts the camera's list in place, ascending by width and then height, so the last
			// entry is the widest, and the tallest among equal widths.
			Collections.sort(sizeList, new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size lhs, Camera.Size rhs) {
					if (lhs.width > rhs.width)
						return 1;
					else if (lhs.width < rhs.width)
						return -1;
					else if (lhs.height > rhs.height)
						return 1;
					else if (lhs.height < rhs.height)
						return -1;
					return 0;
				}
	        });
			
			// Example: [640x480, 1920x1080, 1920x1440] picks 1920x1440. An empty list gives null.
			realSize = sizeList.get(sizeList.size() - 1);
		}
		
		return realSize;
	}
	
	private Camera.Size getProperPreviewSize(List<Camera.Size> sizeList, Camera.Size pictureSize) {
		Camera.Size realSize = null;

		if (sizeList.size() != 0) {
			Collections.sort(sizeList, new Comparator<Camera.Size>() {
				@Override
				public int compare(Camera.Size lhs, Camera.Size rhs) {
					if (lhs.width > rhs.width)
						return 1;
					else if (lhs.width < rhs.width)
						return -1;
					else if (lhs.height > rhs.height)
						return 1;
					else if (lhs.height < rhs.height)
						return -1;
					return 0;
				}
	        });
			
			final double eps = 0.01;
			// Keeps the last, and so largest, preview whose width/height is within 0.01 of the
			// picture's. For a 4000x3000 picture (1.333), previews 640x480, 1280x720 and 1440x1080
			// give 1440x1080.
			float pictureRate = (float)pictureSize.width / pictureSize.height;
			for (int i=0; i<sizeList.size(); ++i) {
				Camera.Size size = sizeList.get(i);
				float rate = (float)size.width / size.height;
				if (Math.abs(rate - pictureRate) < eps) {
					realSize = size;
				}
			}
			
			// If no preview has the picture's shape, the largest preview is used instead.
			if (realSize == null) {
				realSize = sizeList.get(sizeList.size() - 1);
			}
		}
		
		return realSize;
	}
	
	private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean focused, Camera camera)
        {
        	// The picture is taken whether or not focusing succeeded.
        	mCamera.takePicture(mShutterCallback, null, mPictureCallBack);
        }
    };
    
    private PictureCallback mPictureCallBack = new PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
			// The bytes are JPEG data given the format set during setup, and they are written
			// unchanged.
			saveToSdCard(null, data);
			/*
			 * SurfaceView surfaceChanged方法是Activity自动调用的，因此可以先拍照，再给定一个宽高值刷新预览，
			 * 即使UI看到的预览界面是一样的，也可以继续拍照
			 */
			mSurfaceView.surfaceChanged(mSurfaceView.mHolder, 0, 0, 0);
			// The presenter is told only after the file is written and the preview restarted.
			presenter.whenPictureHasBeenTaken();
        }
    };
    
    private ShutterCallback mShutterCallback = new ShutterCallback() {
        @Override
        public void onShutter() {
        	// Shows mLastPicFile's path, or the subdirectory name when no file is known yet.
        	String path = mPicSubDir;	
			if (mLastPicFile != null)
				path = mLastPicFile.getAbsolutePath();
			Toast toast = Toast.makeText(
					OurCameraActivity.this.getApplicationContext(), "Save to \"" + path + "\"", Toast.LENGTH_SHORT);
			toast.show();
        }
    };
    
    private void saveToSdCard(Bitmap cameraBitmap, byte[] data){
    	File pictureFile = OurCameraUtility.getOutputMediaFile(OurCameraUtility.MEDIA_TYPE_IMAGE,
				mPicSubDir);

        // With no file to write to, the photo is dropped and mLastPicFile keeps its old value.
        if (pictureFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions: ");
            return;
        }
        
        // The stream is closed by try-with-resources as well as explicitly; mLastPicFile changes
        // only when the write succeeds.
        try (BufferedOutputStream bos = new BufferedOutputStream(
	        		new FileOutputStream(pictureFile))) {
	        bos.write(data);

	        bos.flush();
	        bos.close();
	        
			// Registers the new file with the gallery before it becomes the file the review page
			// opens.
			OurCameraUtility.galleryAddPic(this, pictureFile);
			mLastPicFile = pictureFile;
	    } catch (IOException e) {
	        Log.d(TAG, "Error accessing file: " + e.getMessage());
	    }
    }
    
	/**
	 * MediaRecorder needs this order: unlock, setCamera, the sources, then the profile, then the
	 * output file, then prepare. The orientation hint comes from the last rotation the presenter
	 * set. A failed prepare, or no file to record to, releases the recorder and relocks the camera.
	 */
	private boolean prepareVideoRecorder() {
		boolean isPrepared = true;

	    mMediaRecorder = new MediaRecorder();
	    
	    // The camera must be unlocked before the recorder can take it; releaseMediaRecorder locks
	    // it again.
	    mCamera.unlock();

	    mMediaRecorder.setCamera(mCamera);

	    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
	    mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

	    int cameraId = OurCameraUtility.getCameraIdFromCameraPosition(mCameraPosition);
	    CamcorderProfile profile = CamcorderProfile.get(cameraId,
                CamcorderProfile.QUALITY_HIGH);
	    mMediaRecorder.setProfile(profile);

	    // Converts the stored 0 to 3 rotation into degrees written as a hint in the video file, so
	    // players rotate it.
	    int rotation = OurCameraUtility.getCameraPictureRotation(mCurrentRotation, mCameraPosition, mCamera);
	    mMediaRecorder.setOrientationHint(rotation);
	    
	    // A missing output file releases the recorder, which also relocks the camera.
	    File videoFile = OurCameraUtility.getOutputMediaFile(OurCameraUtility.MEDIA_TYPE_VIDEO, mPicSubDir);
	    if (videoFile == null) {
	        releaseMediaRecorder();
	        return false;
	    }
	    mMediaRecorder.setOutputFile(videoFile.toString());
	    
	    mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());

	    // Only IllegalStateException and IOException are caught here; other exceptions reach
	    // doVideoRecordStart's caller.
	    try {
	        mMediaRecorder.prepare();
	    } catch (IllegalStateException e) {
	        Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
	        releaseMediaRecorder();
	        isPrepared = false;
	    } catch (IOException e) {
	        Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
	        releaseMediaRecorder();
	        isPrepared = false;
	    }
	    
	    return isPrepared;
	}
	
	private void releaseMediaRecorder(){
        if (mMediaRecorder != null) {
            // Reset comes before release, as MediaRecorder expects.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // Relocks the camera only when a recorder existed, so a second call does not lock it
            // twice.
            mCamera.lock();
        }
    }
	
	private void scaleAnimation(View fromView, View toView, AnimationListener listener, int repeatCount) {
		fromView.clearAnimation();
		int[] locationOfToView = new int[2];
		toView.getLocationInWindow(locationOfToView);
		// Scales fromView toward toView's size: 300dp to 280dp is about 0.933. REVERSE mode makes
		// it shrink and grow back, and INFINITE keeps it going until clearAnimation.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f,
				(float)toView.getWidth() / fromView.getWidth(),
				1.0f, 
				(float)toView.getHeight() / fromView.getHeight(),
				Animation.ABSOLUTE, locationOfToView[0] + toView.getWidth() / 2,
				Animation.ABSOLUTE, locationOfToView[1]);
		scaleAnim.setDuration(1000);
		scaleAnim.setStartOffset(0); 
		scaleAnim.setRepeatCount(repeatCount);
		scaleAnim.setRepeatMode(Animation.REVERSE);
		if (listener != null) {
			scaleAnim.setAnimationListener(listener);
		}
		scaleAnim.setInterpolator(new DecelerateInterpolator(2f));// set interpolator to deceleration
		AnimationSet animationSet = new AnimationSet(true); // interpolator will effect all animations in the set
		animationSet.addAnimation(scaleAnim);
		
		fromView.setVisibility(View.VISIBLE);
		fromView.bringToFront();
		fromView.startAnimation(animationSet);
	}
		
	/**
	 * Created when the activity is constructed, so messages are handled on the main thread's
	 * looper, where view updates are allowed.
	 */
	private Handler mVideoCountHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {     
		switch (msg.what) {
			// Tick: shows the remaining seconds padded to two digits, for example 00:00:07.
			case 1:
				videoTimeText.setText(String.format("00:00:%02d", mVideoCount));
				break;
			// Countdown finished: the timer is dropped, then the presenter is asked to stop the
			// recording as if shoot were pressed. doVideoRecordStop removes any queued message 2
			// so a manual stop is not followed by this one.
			case 2:
				mVideoCountTimer.cancel();
				mVideoCountTimer = null;
				presenter.whenShootClick();
				break;
			}
		}
	};
	
}
