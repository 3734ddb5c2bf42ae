// Stand-in for the Facebook SDK 3.x: settings; no attribution id.
package com.facebook;

import android.content.ContentResolver;

public final class Settings {
	public static String getAttributionId(ContentResolver contentResolver) {
		return null;
	}
}
