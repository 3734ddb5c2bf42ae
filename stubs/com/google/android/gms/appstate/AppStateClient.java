// Stand-in for Play services' AppStateClient (cloud save): never connected, so it stores and loads nothing.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class AppStateClient {
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;

	public AppStateClient(Context context) {
	}

	public boolean isConnected() {
		return false;
	}

	public boolean isConnecting() {
		return false;
	}

	public void registerConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
	}

	public int getMaxStateSize() {
		return 128 * 1024;
	}

	// Not connected: no listener is ever called back.
	public void loadState(OnStateLoadedListener listener, int stateKey) {
	}

	public void updateState(int stateKey, byte[] data) {
	}

	public void updateStateImmediate(OnStateLoadedListener listener, int stateKey, byte[] data) {
	}

	public void deleteState(OnStateDeletedListener listener, int stateKey) {
	}

	public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
	}
}
