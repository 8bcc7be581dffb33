package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity. The engine and the native game are not rebuilt
 * here; this keeps only the context that the engine hands to Java code: the instance created last.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;
	
	public static Context getContext() {
		return sContext;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}
}
