// Stand-in for the recorder library (com.pub.recorder.util.ScreenManager): the screen size.
package com.pub.recorder.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenManager {

	private static int screenWidth;
	private static int screenHeight;

	/** Reads the screen size from the activity's display. */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/** The screen width in pixels, as the last init() read it. */
	public static int getScreenWidth() {
		return screenWidth;
	}
}
