// Stand-in for the Facebook SDK 3.x: an operation the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException() {
	}
}
