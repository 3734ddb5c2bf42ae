/*
 * Robolectric tests of a challenge round against the local GameServer. Setup registers anna and
 * bruno, creates their match, makes anna the app's user and opens ChallengeEngineActivity on the
 * first round, with the match and its map serialized by Gson. AsyncTasks run inline so requests
 * reach the server at once, and play_pause is clicked before each test. Tests then solve the
 * board, run out the clock or buy a hint, idle the main looper and read the single score
 * GameServer recorded.
 */
package it.qualador.wdg.engine.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;

import gameserver.GameServer;
import it.qualador.wdg.CocosActivity;
import it.qualador.wdg.EndGameActivity;
import it.qualador.wdg.PartitaActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.mymodels.Utente;

@RunWith(RobolectricTestRunner.class)
public class ChallengeEngineActivityTest {

	private ChallengeEngineActivity activity;

	@Before
	public void apriRound() throws Exception {
		GameServer.start();
		GameServer.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GameServer.addUser("anna", "pw");
		GameServer.addUser("bruno", "pw");
		GameServer.Partita p = GameServer.addMatch("anna", "bruno");
		Utente u = new Utente();
		u.setNick("anna");
		((WdgApplication) RuntimeEnvironment.getApplication()).setUtente(u);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChallengeEngineActivity.class);
		i.putExtra("modalita", CocosActivity.MODE_CHALLENGE);
		i.putExtra("partita", new Gson().toJson(p));
		i.putExtra("avversario", "bruno");
		i.putExtra("idRound", p.listaRound.get(0));
		i.putExtra("numeroRound", 1);
		i.putExtra("mappa", new Gson().toJson(GameServer.map(p.listaRound.get(0))));
		activity = Robolectric.buildActivity(ChallengeEngineActivity.class, i).setup().get();
		ChallengeEngineActivity.play_pause.performClick(); // the solver stops
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	// The end of round animation runs, then the score is sent.
	private GameServer.Punteggio punteggioInviato() {
		// Three seconds of looper time let the end-of-round animation finish; exactly one score
		// must then be on the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, GameServer.scores().size());
		return GameServer.scores().get(0);
	}

	private void trascina(ChallengeView v, int da, int a) {
		int[] c = { da, a };
		for (int k = 0; k < 2; k++) {
			// Cell centres use separate block width and height; the first event is a down on da,
			// the second an up on a, sent straight to onTouchEvent.
			float x = (c[k] % v.mHBlocks) * v.mBlockWidth + v.mBlockWidth / 2;
			float y = (c[k] / v.mHBlocks) * v.mBlockHeight + v.mBlockHeight / 2;
			v.onTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void aRoundSolvedOnTheBoardSendsItsScoreAndEndGameShowsTheTotal() {
		ChallengeView v = ChallengeEngineActivity.mChallengeView;
		String soluzione = activity.soluzvic;
		// At most 30 drags: find the first wrong cell i, then the first later cell j holding the
		// letter i needs that is not already right, and drag j onto i; the bound stops a board
		// that never converges.
		for (int n = 0; n < 30 && !v.Lettere().equals(soluzione); n++) {
			String l = v.Lettere();
			int i = 0, j;
			while (l.charAt(i) == soluzione.charAt(i))
				i++;
			for (j = i + 1; l.charAt(j) != soluzione.charAt(i) || l.charAt(j) == soluzione.charAt(j); j++)
				;
			trascina(v, j, i);
		}
		GameServer.Punteggio p = punteggioInviato();
		assertEquals("anna", p.idPlayer);
		// The score equals the seconds left, which are above the first star threshold, so the
		// first star bonus is paid.
		assertEquals(ChallengeEngineActivity.secondiRimasti, (int) p.punteggio);
		assertTrue(p.punteggio > PartitaActivity.SECONDI_PER_STELLA[0]);
		assertEquals(PartitaActivity.BONUS_STELLA[0], (int) p.bonusStella);

		Intent fine = shadowOf(activity).getNextStartedActivity();
		EndGameActivity endGame = Robolectric.buildActivity(EndGameActivity.class, fine).setup().get();
		// End screen total = score + star bonus + solver bonus, as a string.
		assertEquals("" + (p.punteggio + p.bonusStella + p.bonusRisolutore),
				((TextView) endGame.findViewById(R.id.ed_tv_punti_totali)).getText().toString());
	}

	// Records whom the reminder of the next round will name.
	@Implements(ChallengeEngineActivity.RoundTimer.class)
	public static class ShadowRoundTimer {
		static String avversario;

		@Implementation
		protected void __constructor__(ChallengeEngineActivity a, Long idRound, String avversario, boolean avvertimento) {
			ShadowRoundTimer.avversario = avversario;
		}
	}

	@Test
	@Config(instrumentedPackages = "it.qualador.wdg.engine.challenge.ChallengeEngineActivity$RoundTimer", shadows = ShadowRoundTimer.class)
	public void aRoundTheOpponentHasPlayedSetsAReminderNamingTheOpponent() {
		((WdgApplication) RuntimeEnvironment.getApplication()).addRoundAvversario(activity.getIntent().getLongExtra("idRound", 0));
		ChallengeEngineActivity.secondiRimasti = 3;
		activity.aggiornaTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		punteggioInviato();
		assertEquals("bruno", ShadowRoundTimer.avversario);
	}

	@Test
	public void aRoundWhoseTimeRunsOutSendsAZeroScore() {
		// With 3 seconds left and 5 seconds idled, the clock runs out and the round sends 0 points
		// and no star bonus.
		ChallengeEngineActivity.secondiRimasti = 3; // the last seconds of the round
		activity.aggiornaTimer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		GameServer.Punteggio p = punteggioInviato();
		assertEquals(0, (int) p.punteggio);
		assertEquals(0, (int) p.bonusStella);
	}

	@Test
	public void aHintBoughtInARoundTakesItsPriceInSeconds() {
		int prima = ChallengeEngineActivity.secondiRimasti;
		activity.compraaiuto.performClick();
		// In a round a hint costs seconds, not coins: COSTO_AIUTO_FIRST_LETTER[0] is taken off the
		// time left.
		assertEquals(prima - ChallengeEngineActivity.COSTO_AIUTO_FIRST_LETTER[0], ChallengeEngineActivity.secondiRimasti);
	}
}
