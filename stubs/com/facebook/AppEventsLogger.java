// Stand-in for the Facebook SDK 3.x: app events logging, a no-op.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
	public static void activateApp(Context context, String applicationId) {
	}
}
