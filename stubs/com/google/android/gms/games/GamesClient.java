// Stand-in for Play services' GamesClient: never connected; leaderboard/achievement intents lead nowhere.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;

public class GamesClient {
	public static final int STATUS_OK = 0;

	public GamesClient(Context context) {
	}

	/**
	 * The callbacks are dropped, so onConnected is never called, unlike the real client once it
	 * connects.
	 */
	public void registerConnectionCallbacks(GooglePlayServicesClient.ConnectionCallbacks callbacks) {
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
