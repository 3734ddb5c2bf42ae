// Stand-in for Play services' GooglePlayServicesUtil: services are always missing; the error dialog says so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// Builds the dialog for any code, even SUCCESS, whereas Play services returns null for
		// codes it cannot resolve.
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("Google Play services are not available on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
