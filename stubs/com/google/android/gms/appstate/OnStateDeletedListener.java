// Stand-in for Play services' OnStateDeletedListener: callback of AppStateClient.deleteState.
package com.google.android.gms.appstate;

public interface OnStateDeletedListener {
	void onStateDeleted(int statusCode, int stateKey);
}
