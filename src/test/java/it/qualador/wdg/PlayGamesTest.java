package it.qualador.wdg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;

// Test-only shadows: Play services present, and a cloud that answers the coin slot.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlayGamesTest.ServiziPresenti.class, PlayGamesTest.CloudConMonete.class })
public class PlayGamesTest {

	@Implements(GooglePlayServicesUtil.class)
	public static class ServiziPresenti {
		@Implementation
		public static int isGooglePlayServicesAvailable(Context context) {
			return ConnectionResult.SUCCESS;
		}
	}

	@Implements(AppStateClient.class)
	public static class CloudConMonete {
		@Implementation
		public void loadState(OnStateLoadedListener listener, int stateKey) {
			listener.onStateLoaded(GamesClient.STATUS_OK, stateKey, "321".getBytes());
		}
	}

	@Test
	public void theGoogleButtonStartsTheSignInWhichFailsAndShowsTheStatsButton() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.main_stats).performClick();
		Intent richiesta = shadowOf(main).getNextStartedActivityForResult().intent;
		GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, richiesta).setup().get();
		google.findViewById(R.id.google_sign).performClick();
		assertTrue(google.isFinishing());
		main.findViewById(R.id.main_stats).setVisibility(View.GONE);
		ShadowLog.clear();
		shadowOf(main).receiveResult(richiesta, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("onSignInFailed", ShadowLog.getLogsForTag("Google").get(0).msg);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_stats).getVisibility());
	}

	@Test
	public void aCloudStateRestoredWritesTheDatabaseAndTheCoins() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		InputStream asset = main.getAssets().open("wdgdb.db");
		byte[] db = asset.readAllBytes();
		asset.close();
		ByteArrayOutputStream zippato = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zippato);
		gz.write(db);
		gz.close();
		main.onStateLoaded(GamesClient.STATUS_OK, 1, zippato.toByteArray());
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		assertArrayEquals(db, Files.readAllBytes(main.getDatabasePath("wdgdb.db").toPath()));
		assertEquals(321, WdgApplication.settings.getInt("coins", 10));
	}
}
