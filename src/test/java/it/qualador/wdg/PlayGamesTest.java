/*
 * Tests MainActivity's Google Play games link: signing in from the stats button, restoring a cloud
 * backup of the game database, settling a cloud conflict and uploading a backup. Two Robolectric
 * shadows replace the Play services. One reports them available. The other replaces
 * AppStateClient, answers every loadState with the same bytes, and keeps what the app uploads or
 * resolves in static fields that the tests read back. Those statics are cleared before each test,
 * because static fields outlive a single test.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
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

import it.qualador.wdg.engine.DataBaseHelper;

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

	// Its fields are static because the app creates its own AppStateClient, so the tests cannot
	// reach the shadow instance itself.
	@Implements(AppStateClient.class)
	public static class CloudConMonete {
		static boolean connesso;
		static byte[] salvato, risolto;

		@Implementation
		public void loadState(OnStateLoadedListener listener, int stateKey) {
			// Answers at once with status OK for whatever key was asked; the bytes read as "321",
			// the coin count the restore test expects.
			listener.onStateLoaded(GamesClient.STATUS_OK, stateKey, "321".getBytes());
		}

		@Implementation
		public boolean isConnected() {
			return connesso;
		}

		@Implementation
		public void updateState(int stateKey, byte[] data) {
			salvato = data;
		}

		@Implementation
		public void resolveState(OnStateLoadedListener listener, int stateKey, String resolvedVersion, byte[] resolvedData) {
			risolto = resolvedData;
		}
	}

	@Before
	public void cloudVuoto() {
		CloudConMonete.connesso = false;
		CloudConMonete.salvato = CloudConMonete.risolto = null;
	}

	// Gzips bytes the way the restore test feeds them to onStateLoaded; close() writes the gzip
	// trailer before the bytes are taken, and without it the stream would be incomplete.
	private static byte[] gzip(byte[] dati) throws IOException {
		ByteArrayOutputStream zippato = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zippato);
		gz.write(dati);
		gz.close();
		return zippato.toByteArray();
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
		// Hiding the button first makes the final VISIBLE check prove that the failed sign-in
		// shows it again.
		main.findViewById(R.id.main_stats).setVisibility(View.GONE);
		// Cleared so the first "Google" entry is the one logged for this result.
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
		// Key 1 carries the gzipped asset database; the dialog's OK confirms the restore.
		main.onStateLoaded(GamesClient.STATUS_OK, 1, gzip(db));
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		assertArrayEquals(db, Files.readAllBytes(main.getDatabasePath("wdgdb.db").toPath()));
		// 10 is only the default; 321 can only come from the shadow's loadState answer.
		assertEquals(321, WdgApplication.settings.getInt("coins", 10));
	}

	@Test
	public void aDamagedCloudStateLeavesTheDatabaseAndTheCoins() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		new DataBaseHelper(main).createDataBase();
		File file = main.getDatabasePath("wdgdb.db");
		byte[] db = Files.readAllBytes(file.toPath());
		byte[] zippato = gzip(db);
		// Half of the gzip stream cannot be unpacked, so the file must keep its bytes and the
		// coins stay at the default 10.
		main.onStateLoaded(GamesClient.STATUS_OK, 1, Arrays.copyOf(zippato, zippato.length / 2));
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		assertArrayEquals(db, Files.readAllBytes(file.toPath()));
		assertEquals(10, WdgApplication.settings.getInt("coins", 10));
	}

	@Test
	public void aCloudConflictIsSettledWithTheServersCopy() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		byte[] server = new byte[2000];
		// The local and server copies are separate arrays; assertSame checks that the very server
		// array is handed to resolveState.
		main.onStateConflict(1, "2", new byte[2000], server);
		assertSame(server, CloudConMonete.risolto);
	}

	@Test
	public void theBackupIsUploadedOnlyWhenItsZipIsWritten() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CloudConMonete.connesso = true;
		((WdgApplication) main.getApplication()).setAppStateClient(new AppStateClient(main));
		File zip = new File(main.getExternalCacheDir(), "zippato.zip");
		// mkdirs makes a directory where the zip file goes, so the zip cannot be written and
		// salvaCloud must upload nothing; once the directory is deleted the upload goes through
		// and unzips back to the database file.
		zip.mkdirs();
		main.salvaCloud();
		assertNull(CloudConMonete.salvato);
		zip.delete();
		main.salvaCloud();
		assertArrayEquals(Files.readAllBytes(main.getDatabasePath("wdgdb.db").toPath()), main.unzip(CloudConMonete.salvato, ""));
	}
}
