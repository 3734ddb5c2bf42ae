/*
 * Reports the device as a tablet when the configuration's screen size class is large or bigger.
 */
package it.qualador.wdg.utils;

import android.content.Context;
import android.content.res.Configuration;

public class CompatibilityUtil {

	/**
	 * True on large and extra-large screens.
	 */
	public static boolean isTablet(Context ctx) {
		int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
