package generalplus.com.GPComAir5Lib;

import android.util.Log;

/**
 * Stand-in for the GeneralPlus ComAir5 audio decoder library, which no registry serves. It only
 * keeps whether decoding runs and logs each change.
 */
public class CbCCComAir5 {
	private static final String TAG = CbCCComAir5.class.getSimpleName();
	
	public static boolean mIsDecoding = false;
	
	public static void stopDecode() {
		mIsDecoding = false;
		Log.i(TAG, "decoding stopped");
	}
	
	public static void startDecode() {
		mIsDecoding = true;
		Log.i(TAG, "decoding started");
	}
}
