/*
 * Launches the game and holds a static flag that the camera screen's opener raises. Nothing in
 * this class clears it.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. The game's native code opens the camera screen through
 * OurCameraActivity.gotoOurCameraActivity(), which first calls setWillOpenCamera().
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Set when the camera screen is about to open.
	 */
	public static boolean mWillOpenCamera = false;
	
	public static void setWillOpenCamera() {
		mWillOpenCamera = true;
	}
}
