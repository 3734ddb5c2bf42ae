/*
 * Tests how GCMIntentService handles pushed JSON messages: a challenge request shown as a
 * notification or as a dialog depending on which screen is in front, a round result with round
 * notifications turned off, and the round timer that warns and then forfeits. Each message is
 * passed straight to onHandleIntent and the main looper is idled so that the work it posted there
 * runs; the notification manager's shadow shows what was posted. The setup helpers are public and
 * static.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import gameserver.GameServer;
import it.qualador.wdg.chat.ChatActivity;
import it.qualador.wdg.engine.challenge.ChallengeEngineActivity;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.DialogSfidaActivity;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {


	/**
	 * A code 1004 push whose extraData is itself a JSON string: request 5 from bob to anna in EN,
	 * carrying bob's profile.
	 */
	static final String RICHIESTA = "{\"codice\":1004,\"messaggio\":\"\",\"extraData\":\"{\\\"id\\\":5,\\\"idPlayerSRC\\\":\\\"bob\\\","
			+ "\\\"idPlayerDST\\\":\\\"anna\\\",\\\"lingua\\\":\\\"EN\\\",\\\"avversario\\\":{\\\"nick\\\":\\\"bob\\\",\\\"avatar\\\":2}}\"}";

	WdgApplication application;
	GCMIntentService servizio;
	ShadowNotificationManager notifiche;

	// Screens left open by other tests keep their static flags: no screen is in front here.
	public static void nessunoSchermoDavanti() {
		// These flags are static and outlive the activities that set them; clearing them makes the
		// service see no screen in front.
		WdgApplication.showPopup = SfideActivity.inFront = PartitaActivity.inFront = ChatActivity.inFront = false;
		ChallengeEngineActivity.inFront = false;
	}

	// Anna, a friend of bob's, is logged in and no screen is in front.
	public static WdgApplication annaAmicaDiBob() {
		nessunoSchermoDavanti();
		WdgApplication application = (WdgApplication) RuntimeEnvironment.getApplication();
		Utente anna = new Utente();
		anna.setNick("anna");
		anna.setAmici(new LinkedList<String>(Arrays.asList("bob")));
		application.setUtente(anna);
		return application;
	}

	@Before
	public void setUp() {
		application = annaAmicaDiBob();
		// Built through Robolectric so the service has a context for its notifications; consegna
		// then calls its handler directly.
		servizio = Robolectric.buildService(GCMIntentService.class).create().get();
		notifiche = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		// showPopup is static, so it is reset for the next test; the server is stopped and reset
		// even after tests that never started it.
		WdgApplication.showPopup = false;
		GameServer.stop();
		GameServer.reset();
	}

	public static void consegna(GCMIntentService servizio, String messaggio) {
		servizio.onHandleIntent(new Intent().putExtra("message", messaggio));
		ShadowLooper.idleMainLooper();
	}

	public static Intent apre(Notification n) {
		// The content intent can carry a stack of intents; the last one is the screen the
		// notification opens.
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void aChallengeInTheBackgroundIsANotificationThatOpensTheChallenges() {
		consegna(servizio, RICHIESTA);
		Intent i = apre(notifiche.getNotification(GCMIntentService.NOTIFICA_SFIDA));
		// In the background the notification opens MainActivity with GOTO_SFIDE set, not the
		// challenges screen directly.
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra(MainActivity.GOTO_SFIDE, false));
	}

	@Test
	public void aChallengeWithTheMainMenuInFrontOpensTheChallengeDialog() {
		// With the main menu in front, the same push starts DialogSfidaActivity and posts no
		// notification; the dialog shows the challenger's nick.
		Robolectric.buildActivity(MainActivity.class).setup();
		consegna(servizio, RICHIESTA);
		Intent i = shadowOf(application).getNextStartedActivity();
		assertEquals(DialogSfidaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, notifiche.size());
		DialogSfidaActivity dialogo = Robolectric.buildActivity(DialogSfidaActivity.class, i).setup().get();
		assertEquals("bob", ((android.widget.TextView) dialogo.findViewById(R.id.ad_sfidante)).getText().toString());
	}

	@Test
	public void aRoundCompletedWithRoundNotificationsOffPostsNothing() {
		application.putBoolean("NOTIFICHE_ROUNDS", false);
		consegna(servizio, "{\"codice\":2,\"messaggio\":\"{\\\"id\\\":1,\\\"player1\\\":\\\"anna\\\",\\\"player2\\\":\\\"bob\\\",\\\"listaRound\\\":[7,8]}\","
				+ "\"extraData\":\"{\\\"idPlayer\\\":\\\"bob\\\",\\\"idRound\\\":7,\\\"punteggio\\\":30}\"}");
		assertEquals(0, notifiche.size());
		// The round is still recorded among the opponent's rounds even though nothing is posted.
		assertTrue(application.getRoundAvversario().contains(7L));
	}

	@Test
	public void theRoundTimeOutWarnsThenForfeitsTheMatch() throws Exception {
		GameServer.start();
		// Runs AsyncTasks inline, so the forfeit post made by the timer is done before the asserts
		// read the server.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GameServer.Partita p = GameServer.addMatch("anna", "bob");
		JsonObject accettata = new JsonObject();
		accettata.addProperty("codice", 1001);
		accettata.addProperty("messaggio", "bob");
		accettata.addProperty("extraData", new Gson().toJson(p));
		// A code 1001 push carrying the new match, with bob in messaggio, is delivered before the
		// timer is run.
		consegna(servizio, accettata.toString());
		// The timer is run directly instead of waiting for it: the AVVERTIMENTO run posts the
		// warning, and the NON_AVVERTIMENTO run replaces it under the same notification id with
		// the forfeit notice and posts act 22 for anna, marking the match abandoned on the server.
		servizio.new RoundTimer(p.listaRound.get(0), p.id, "bob", GCMIntentService.RoundTimer.AVVERTIMENTO).run();
		assertTrue(testo(GCMIntentService.NOTIFICA_FINE_ROUND).startsWith(application.getString(R.string.timer_avvertimento)));
		servizio.new RoundTimer(p.listaRound.get(0), p.id, "bob", GCMIntentService.RoundTimer.NON_AVVERTIMENTO).run();
		assertTrue(testo(GCMIntentService.NOTIFICA_FINE_ROUND).startsWith(application.getString(R.string.timer_avviso_tavolino)));
		Map<String, String> post = GameServer.posts().get(GameServer.posts().size() - 1);
		assertEquals("22", post.get("act"));
		assertEquals("anna", post.get("nick"));
		assertTrue(GameServer.matches().get(0).abbandonata);
	}

	String testo(int id) {
		return shadowOf(notifiche.getNotification(id)).getContentText().toString();
	}
}
