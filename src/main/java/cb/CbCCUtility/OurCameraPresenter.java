/*
 * Runs the camera screen as a state machine: lifecycle calls and clicks come in as when* methods,
 * and the presenter answers with the activity's do* methods while moving mCameraState between
 * CLOSE, the two ready states and the two busy ones. whenPageCreate must run first, because it
 * sets mIsEnvironmentOk, which every later open depends on, and it picks the starting camera.
 * openCamera chooses photo or video opening by mIsVideoMode and the camera by mPosition, and it
 * leaves CLOSE only when the open succeeds. whenPagePause always returns to CLOSE. Most actions
 * check isReady, so clicks made during a shot, a recording or while closed are dropped.
 */
package cb.CbCCUtility;

/**
 * Keeps the camera screen's state, mode (photo or video) and camera position, and turns user and
 * key events into calls on OurCameraActivity's do* methods.
 */
public class OurCameraPresenter {
	/**
	 * Only SHOOT_READY and RECORD_READY count as ready. SHOOTING lasts until
	 * whenPictureHasBeenTaken, and RECORDING lasts until a shoot click or a pause.
	 */
	public enum CameraState {
		CLOSE, SHOOT_READY, SHOOTING, RECORD_READY, RECORDING
	}
	
	// Positions as doCameraOpen takes them.
	private final static int POSITION_BACK = 0;
	private final static int POSITION_FRONT = 1;
	
	private OurCameraActivity mActivity;
	private CameraState mCameraState = CameraState.CLOSE;
	private boolean mIsVideoMode = false;
	/**
	 * Starts at the back camera. Nothing here resets it on pause, so a switched camera comes back
	 * on resume.
	 */
	private int mPosition = POSITION_BACK;
	/**
	 * False when the device has no camera; no camera is opened then.
	 */
	private boolean mIsEnvironmentOk = false;
	
	public OurCameraPresenter(OurCameraActivity activity) {
		mActivity = activity;
	}
	
	public void whenPageCreate() {
		mActivity.doPageInitUi();
		mIsEnvironmentOk = mActivity.doPageCheckEnvironmentOk();
		if (!mIsEnvironmentOk) {
			mActivity.doPageShowDialogNotSupport();
			mActivity.doPageBack();
			return;
		}
		
		// For example, a device with only a front camera starts on POSITION_FRONT. A device with
		// both, or with only a back one, stays on POSITION_BACK.
		if (!mActivity.doCameraExistFacing(POSITION_BACK)
				&& mActivity.doCameraExistFacing(POSITION_FRONT)) {
			mPosition = POSITION_FRONT;
		}
	}
	
	public void whenPageResume() {
		if (mIsEnvironmentOk) {
			openCamera();
		}
	}
	
	/**
	 * The mode and position stay for the next resume.
	 */
	public void whenPagePause() {
		// The recording is stopped while the camera is still open, before doCameraClose runs.
		if (mCameraState == CameraState.RECORDING) {
			mActivity.doVideoRecordStop();
		}
		mActivity.doFocusPromptViewShow(false);
		mActivity.doCameraClose();
		// CLOSE makes isReady false, so later clicks do nothing until openCamera succeeds again.
		mCameraState = CameraState.CLOSE;
	}
	
	public void whenBackClick() {
		mActivity.doPageBack();
	}
	
	public void whenSwitchCameraClick() {
		// Always the opposite of the current position, since only two positions exist.
		int otherPosition = mPosition == POSITION_BACK ? POSITION_FRONT : POSITION_BACK;
		// When the presenter is busy, or the device has no camera at otherPosition, the current
		// camera stays open and mPosition is unchanged.
		if (isReady() && mActivity.doCameraExistFacing(otherPosition)) {
			// The old camera is closed before mPosition changes and openCamera opens the new one.
			// openCamera reads mPosition, so this order matters.
			mActivity.doCameraClose();
			mPosition = otherPosition;
			openCamera();
		}
	}
	
	/**
	 * One button does two jobs. In photo mode it steps the flash mode, in video mode it steps the
	 * recording length, and in any other state it does nothing.
	 */
	public void whenFlashModeClick() {
		if (mCameraState == CameraState.SHOOT_READY) {
			mActivity.doCameraSetNextFlashMode();
			mActivity.doFlashButtonRefreshUi();
		} else if (mCameraState == CameraState.RECORD_READY) {
			mActivity.doVideoSetNextVideoCount();
			mActivity.doVideoCountButtonRefreshUi();
		}
	}
	
	public void whenThumbnailClick() {
		if (mCameraState == CameraState.SHOOT_READY) {
			mActivity.doPageGotoPictureReviewPage();
		} else if (mCameraState == CameraState.RECORD_READY) {
			mActivity.doPageGotoVideoReviewPage();
		}
	}
	
	/**
	 * Photo: takes a picture with the buttons disabled until whenPictureHasBeenTaken. Video: the
	 * first click starts a recording and the next one, or the count's end, stops it.
	 */
	public void whenShootClick() {
		switch (mCameraState) {
		case SHOOT_READY:
			// The state changes before the photo is requested, so a second click while the camera
			// focuses falls into default and is ignored.
			mCameraState = CameraState.SHOOTING;
			mActivity.doShootButtonRefreshUi(mCameraState);
			mActivity.doAllButtonSetEnable(false);
			mActivity.doCameraTakePhoto();
			break;
		case RECORD_READY:
			// If the recorder fails to start, the state stays RECORD_READY and the shoot button is
			// not redrawn.
			if (mActivity.doVideoRecordStart()) {
				mCameraState = CameraState.RECORDING;
				mActivity.doShootButtonRefreshUi(mCameraState);
			}
			break;
		case RECORDING:
			// The recording is stopped before the state goes back, so the thumbnail refresh below
			// can find the new file.
			mActivity.doVideoRecordStop();
			mCameraState = CameraState.RECORD_READY;
			mActivity.doShootButtonRefreshUi(mCameraState);
			mActivity.doVideoCountButtonRefreshUi();
			mActivity.doThumbnailImageRefreshUi(mCameraState);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets SHOOT_READY without checking the current state, and re-enables the buttons that
	 * whenShootClick disabled.
	 */
	public void whenPictureHasBeenTaken() {
		mCameraState = CameraState.SHOOT_READY;
		mActivity.doAllButtonSetEnable(true);
		mActivity.doShootButtonRefreshUi(mCameraState);
		mActivity.doThumbnailImageAnimation();
	}
	
	public void whenVideoClick() {
		if (isReady()) {
			mActivity.doCameraClose();
			// The mode flips only after the close, and openCamera then opens the camera at the
			// same mPosition in the other mode.
			mIsVideoMode = !mIsVideoMode;
			openCamera();
		}
	}
	
	public void whenZoomInClick() {
		if (isReady()) {
			mActivity.doPreviewZoomIn();
		}
	}
	
	public void whenZoomOutClick() {
		if (isReady()) {
			mActivity.doPreviewZoomOut();
		}
	}
	
	/**
	 * orientation is the 0..3 rotation index.
	 */
	public void whenPageOrientationChange(int orientation) {
		if (isReady()) {
			mActivity.doCameraSetRotation(orientation);
		}
	}
	
	private boolean isReady() {
		return mCameraState == CameraState.SHOOT_READY || mCameraState == CameraState.RECORD_READY;
	}
	
	/**
	 * Opens the camera at mPosition in the current mode and redraws the views for it. On failure
	 * the state stays CLOSE.
	 */
	private void openCamera() {
		// Video mode opens through doVideoCameraOpen and photo mode through doCameraOpen, both at
		// mPosition.
		boolean isOpen = mIsVideoMode ? mActivity.doVideoCameraOpen(mPosition)
				: mActivity.doCameraOpen(mPosition);
		if (!isOpen) {
			// A failed open forces CLOSE even from a ready state, so isReady blocks every action
			// until a later resume opens the camera.
			mCameraState = CameraState.CLOSE;
			mActivity.doPageShowDialogNotSupport();
			return;
		}
		
		if (mIsVideoMode) {
			mCameraState = CameraState.RECORD_READY;
			mActivity.doVideoCountButtonRefreshUi();
		} else {
			mCameraState = CameraState.SHOOT_READY;
			mActivity.doFlashButtonRefreshUi();
		}
		// These three refreshes run in both modes, after the state is set, because they draw from
		// mCameraState.
		mActivity.doShootButtonRefreshUi(mCameraState);
		mActivity.doVideoButtonRefreshUi(mCameraState);
		mActivity.doThumbnailImageRefreshUi(mCameraState);
	}
}
