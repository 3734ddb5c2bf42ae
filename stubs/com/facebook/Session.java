// Stand-in for the Facebook SDK 3.x: a session that exists but never opens.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;

public class Session {

	private static Session active;

	private SessionState state = SessionState.CREATED;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static synchronized Session getActiveSession() {
		// Creates a session on first call, whereas the SDK returns null until a session has been
		// set active.
		if (active == null)
			active = new Session();
		return active;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/**
	 * Does nothing here; the SDK opens a screen that asks for the permissions.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
