// Stand-in for the GCM client library's GCMBaseIntentService: hands each delivered intent (a "message" extra) to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	// Public so a test can deliver a push synchronously, as GCM would.
	@Override
	public void onHandleIntent(Intent intent) {
		if (intent != null && intent.hasExtra("message")) onMessage(this, intent);
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
