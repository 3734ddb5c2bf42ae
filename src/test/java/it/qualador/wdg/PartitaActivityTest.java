/*
 * Drives PartitaActivity, the screen of one match between anna and bruno, against a freshly reset
 * game server. Scores and round state are put straight into the server and the match is passed in
 * as JSON. The tests then check the totals, which round button is live, the round screen it opens,
 * the result after the last round, abandoning, and the opponent's chat badge. setUp makes anna the
 * app's user, so she is player one and bruno the opponent. Background tasks run inline, so once
 * the main looper is idled each server reply has reached the views.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import gameserver.GameServer;
import it.qualador.wdg.chat.ChatActivity;
import it.qualador.wdg.engine.challenge.ChallengeEngineActivity;
import it.qualador.wdg.mymodels.Mappa;
import it.qualador.wdg.mymodels.Utente;

@RunWith(RobolectricTestRunner.class)
public class PartitaActivityTest {

	/**
	 * The server's own match object; changing its fields changes what the server reports, which is
	 * how the tests end or advance the match.
	 */
	private GameServer.Partita partita;
	private ActivityController<PartitaActivity> schermo;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		GameServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // server calls end before the looper runs on
		GameServer.addUser("anna", "pw");
		GameServer.addUser("bruno", "pw");
		partita = GameServer.addMatch("anna", "bruno");
		Utente u = new Utente();
		u.setNick("anna");
		((WdgApplication) RuntimeEnvironment.getApplication()).setUtente(u);
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/**
	 * Adds a score row for nick in the round at index round of listaRound; secondi becomes
	 * punteggio and each row carries one bonus point, so 50 shows as 51 on screen.
	 */
	private void giocato(String nick, int round, int secondi) {
		GameServer.Punteggio p = new GameServer.Punteggio();
		p.idPlayer = nick;
		p.idRound = partita.listaRound.get(round);
		p.punteggio = secondi;
		p.bonusStella = 0;
		p.bonusRisolutore = 1;
		GameServer.scores().add(p);
	}

	private PartitaActivity apri() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PartitaActivity.class);
		i.putExtra("partita", new Gson().toJson(partita));
		schermo = Robolectric.buildActivity(PartitaActivity.class, i).setup();
		ShadowLooper.idleMainLooper();
		return schermo.get();
	}

	private String testo(PartitaActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theNextRoundFollowsFromTheMatchScreen() {
		giocato("anna", 0, 50);
		giocato("bruno", 0, 40);
		// With the match on its second round and round 1 played by both, only round 2's play
		// button is shown.
		partita.numeroRound = 2;
		PartitaActivity a = apri();
		assertEquals("51", testo(a, R.id.ap_punteggio_p1));
		assertEquals("41", testo(a, R.id.ap_punteggio_p2));
		Button round2 = (Button) a.findViewById(R.id.ap_round_2_play);
		assertEquals(View.VISIBLE, round2.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ap_round_1_play).getVisibility());

		round2.performClick();
		ShadowLooper.idleMainLooper();
		Intent round = shadowOf(a).getNextStartedActivity();
		assertEquals(ChallengeEngineActivity.class.getName(), round.getComponent().getClassName());
		assertEquals(2, round.getIntExtra("numeroRound", 0));
		assertEquals((long) partita.listaRound.get(1), round.getLongExtra("idRound", 0));
		assertEquals("bruno", round.getStringExtra("avversario"));
		assertEquals(GameServer.map(partita.listaRound.get(1)).frase,
				new Gson().fromJson(round.getStringExtra("mappa"), Mappa.class).getFrase());
		Robolectric.buildActivity(ChallengeEngineActivity.class, round).setup();

		giocato("anna", 1, 30); // back from the round, its score sent
		// Pausing and resuming reloads the scores: anna's 51 from round 1 plus 30 + 1 from round 2
		// gives 82, and with her round 2 in, its button shows the waiting text and is disabled.
		schermo.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("82", testo(a, R.id.ap_punteggio_p1));
		assertEquals(a.getString(R.string.ap_waiting), round2.getText().toString());
		assertFalse(round2.isEnabled());
	}

	@Test
	public void afterTheLastRoundTheWinnerShowsAndARematchIsRequested() {
		for (int r = 0; r < 3; r++) {
			giocato("anna", r, 10);
			giocato("bruno", r, 20);
		}
		// The match ended with bruno as winner, so anna's screen must show ap_perso and hide the
		// abandon row.
		partita.inCorso = false;
		partita.vincitore = "bruno";
		PartitaActivity a = apri();
		assertEquals(a.getString(R.string.ap_perso), testo(a, R.id.ap_esito_partita));
		assertEquals(View.GONE, a.findViewById(R.id.ap_abbandona_linear).getVisibility());

		a.findViewById(R.id.ap_rivincita).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("bruno", GameServer.requests().get(0).idPlayerDST);
	}

	@Test
	public void abandoningTheMatchLosesIt() {
		giocato("bruno", 0, 20);
		PartitaActivity a = apri();
		a.findViewById(R.id.ap_abbandona_linear).performClick();
		// The abandon click only opens a confirmation dialog; the match is given up when its sd_ok
		// is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(partita.abbandonata);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ap_esito_partita).getVisibility());
		assertEquals(a.getString(R.string.ap_perso), testo(a, R.id.ap_esito_partita));
	}

	@Test
	public void theOpponentsChatButtonShowsHisNewMessageAndOpensTheChatWithHim() {
		PartitaActivity a = apri();
		assertEquals(View.GONE, a.findViewById(R.id.ap_chat_sx).getVisibility());
		View badge = a.findViewById(R.id.notifichina_dx);
		// A push whose message names bruno as sender goes to the service while the screen is open
		// and must light the badge on the opponent's chat button.
		GCMIntentServiceTest.consegna(Robolectric.buildService(GCMIntentService.class).create().get(),
				"{\"codice\":5002,\"messaggio\":\"{\\\"mittente\\\":\\\"bruno\\\",\\\"comment\\\":\\\"ciao\\\"}\"}");
		assertEquals(View.VISIBLE, badge.getVisibility());

		a.findViewById(R.id.ap_chat_dx).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("bruno", chat.getStringExtra("nick"));
		// Opening the chat with bruno clears that badge.
		assertEquals(View.GONE, badge.getVisibility());
	}
}
