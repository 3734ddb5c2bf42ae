// Stand-in for the BaseGameUtils sample's BaseGameActivity: Play services are missing, so every sign-in fails.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity {
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;

	private final int mRequestedClients;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GamesClient mGamesClient;
	private AppStateClient mAppStateClient;

	protected BaseGameActivity(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((mRequestedClients & CLIENT_GAMES) != 0) mGamesClient = new GamesClient(this);
		if ((mRequestedClients & CLIENT_APPSTATE) != 0) mAppStateClient = new AppStateClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		signInFails();
	}

	protected GamesClient getGamesClient() {
		return mGamesClient;
	}

	protected AppStateClient getAppStateClient() {
		return mAppStateClient;
	}

	protected void beginUserInitiatedSignIn() {
		signInFails();
	}

	/**
	 * Does nothing, since no client is ever connected.
	 */
	protected void signOut() {
	}

	private void signInFails() {
		// Posted to the main looper, so onSignInFailed runs after onStart or
		// beginUserInitiatedSignIn returns, and is skipped once the activity is finishing or
		// destroyed; the sample only reports after a connection attempt.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing() && !isDestroyed()) onSignInFailed();
			}
		});
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
