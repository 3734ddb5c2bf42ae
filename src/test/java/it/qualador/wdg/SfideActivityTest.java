/*
 * Tests SfideActivity, the list of anna's requests, matches and friends, with its popups and
 * statistics, against the in-process game server. AsyncTask background work goes to a paused
 * executor, so nothing reaches the server until esegui runs it and feeds the results through the
 * main looper; every click that talks to the server is followed by esegui. riga, nick and righe
 * read rows straight from the list's adapter. setUp does not start the server: each test that
 * needs it calls GameServer.start, and the last test leaves it off to see the no-connection view.
 * Charts are checked through the labels they draw.
 */
package it.qualador.wdg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.gson.Gson;

import gameserver.GameServer;
import it.qualador.wdg.adapters.PartiteAdapter;
import it.qualador.wdg.fragments.FragmentInCorso;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.DialogActivity;
import it.qualador.wdg.utils.DialogSfidaActivity;

@RunWith(RobolectricTestRunner.class)
public class SfideActivityTest {

	/**
	 * Holds the background parts of AsyncTasks until runAll, so each test decides when its server
	 * calls happen.
	 */
	private final PausedExecutorService sfondo = new PausedExecutorService();
	private WdgApplication application;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(sfondo);
		application = (WdgApplication) RuntimeEnvironment.getApplication();
		Utente anna = new Utente();
		anna.setNick("anna");
		application.setUtente(anna);
		// anna is both the app's user and a server user; bob and carla are her opponents.
		for (String nick : new String[] { "anna", "bob", "carla" })
			GameServer.addUser(nick, "pwd");
	}

	@After
	public void tearDown() {
		GameServer.stop();
		GameServer.reset();
	}

	// Runs the AsyncTasks' background parts here and their results on the main looper, until none is left.
	private void esegui() {
		// The looper is idled first so tasks queued by main-thread work are submitted; looping
		// until runAll runs nothing also covers tasks started by earlier results.
		do
			shadowOf(getMainLooper()).idle();
		while (sfondo.runAll() > 0);
	}

	private SfideActivity apri(Intent intent) {
		SfideActivity a = Robolectric.buildActivity(SfideActivity.class, intent).setup().get();
		esegui();
		return a;
	}

	/**
	 * The adapter builds the row anew with no view to reuse, so it shows the adapter's current
	 * data and its clicks use the listeners the adapter sets.
	 */
	private View riga(SfideActivity a, int i) {
		ListView lista = (ListView) a.findViewById(R.id.fic_listView);
		return lista.getAdapter().getView(i, null, lista);
	}

	private String nick(SfideActivity a, int i) {
		return ((TextView) riga(a, i).findViewById(R.id.rp_nick)).getText().toString();
	}

	private int righe(SfideActivity a) {
		return ((ListView) a.findViewById(R.id.fic_listView)).getAdapter().getCount();
	}

	@Test
	public void unaPartitaInCorsoSiVedeConLAvversarioNelTurnoGiustoESiApre() throws Exception {
		GameServer.start();
		GameServer.addMatch("anna", "bob");
		// The first round of carla's match is recorded as played by anna, so after the reload that
		// match waits on carla instead of sitting in the default tab.
		application.addRound(GameServer.addMatch("carla", "anna").listaRound.get(0));
		application.getRoundGiocati().clear(); // a new process: only what the app stored is left
		application.onCreate();
		// Only the match with bob is in the default list; the one with carla appears under the
		// as_text_inattesa tab.
		SfideActivity a = apri(new Intent());
		assertEquals(1, righe(a));
		assertEquals("bob", nick(a, 0));
		riga(a, 0).findViewById(R.id.rp_bottone).performClick();
		Intent partita = shadowOf(a).getNextStartedActivity();
		assertEquals(PartitaActivity.class.getName(), partita.getComponent().getClassName());
		assertTrue(partita.getStringExtra("partita").contains("\"player2\":\"bob\""));

		a.findViewById(R.id.as_text_inattesa).performClick();
		esegui();
		assertEquals(1, righe(a));
		assertEquals("carla", nick(a, 0));
	}

	@Test
	public void sfidareUnAmicoCreaUnaRichiesta() throws Exception {
		GameServer.start();
		application.getUtente().setAmici(new LinkedList<String>(Arrays.asList("bob")));
		// daMostrare selects the friends tab, filled from the friend list set on the user above.
		SfideActivity a = apri(new Intent().putExtra("daMostrare", R.id.ans_rel_amici));
		View riga = riga(a, 0);
		assertEquals("bob", ((TextView) riga.findViewById(R.id.ra_nick)).getText().toString());
		riga.findViewById(R.id.ra_bottone).performClick();
		esegui();
		assertEquals(1, GameServer.requests().size());
		assertEquals("anna", GameServer.requests().get(0).idPlayerSRC);
		assertEquals("bob", GameServer.requests().get(0).idPlayerDST);
	}

	@Test
	public void unAmicoNonAggiuntoLasciaSfidareLAmico() throws Exception {
		GameServer.start();
		application.getUtente().setAmici(new LinkedList<String>(Arrays.asList("bob")));
		SfideActivity a = apri(new Intent().putExtra("daMostrare", R.id.ans_rel_amici));
		// bob has no Facebook id: the server finds no friend to add and its reply carries no user.
		riga(a, 0).findViewById(R.id.ra_stellina).performClick();
		// Confirms the add; the challenge click that follows must still reach the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		esegui();
		riga(a, 0).findViewById(R.id.ra_bottone).performClick();
		esegui();
		assertEquals(1, GameServer.requests().size());
		assertEquals("anna", GameServer.requests().get(0).idPlayerSRC);
	}

	@Test
	public void unaRigaRiusataPerUnaRichiestaNonTieneDidascaliaNeAvatarDellaPartita() {
		SfideActivity a = apri(new Intent());
		Richiesta richiesta = new Gson().fromJson("{\"idPlayerSRC\":\"bob\",\"lingua\":\"EN\"}", Richiesta.class);
		Partita finita = new Gson().fromJson("{\"player1\":\"anna\",\"player2\":\"carla\",\"inCorso\":false,\"lingua\":\"EN\"}", Partita.class);
		PartiteAdapter adapter = new PartiteAdapter(a, R.layout.row_partita_completata,
				new ArrayList<Object>(Arrays.asList(richiesta, finita)), application.getUtente(), true);
		ViewGroup lista = (ViewGroup) a.findViewById(R.id.fic_listView);
		// The row built for the finished match at 1 is reused as the view for the request at 0, so
		// the request row must undo what the match row set: its caption shows again and the avatar
		// has no click listener, so performClick returns false.
		View riga = adapter.getView(0, adapter.getView(1, null, lista), lista);
		assertEquals(View.VISIBLE, riga.findViewById(R.id.rp_nome).getVisibility());
		assertFalse(riga.findViewById(R.id.rp_avatar).performClick());
	}

	/**
	 * Clicking a request row starts DialogSfidaActivity; it is built from that intent, and its
	 * server call is run before it is returned.
	 */
	private DialogSfidaActivity apriRichiesta(SfideActivity a, int i) {
		riga(a, i).findViewById(R.id.rp_bottone).performClick();
		DialogSfidaActivity d = Robolectric.buildActivity(DialogSfidaActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		esegui();
		return d;
	}

	@Test
	public void unaRichiestaAccettataAvviaLaPartitaERifiutataSparisce() throws Exception {
		GameServer.start();
		GameServer.addRequest("bob", "anna");
		// The id of carla's request is kept to compare with the id stored when she is refused.
		long daCarla = GameServer.addRequest("carla", "anna").id;
		SfideActivity a = apri(new Intent());
		assertEquals(2, righe(a));
		assertEquals("bob", nick(a, 0));

		DialogSfidaActivity accetta = apriRichiesta(a, 0);
		// Accepting bob's request makes a match with bob, who asked, as player1.
		accetta.findViewById(R.id.ad_gioca).performClick();
		esegui();
		assertTrue(accetta.isFinishing());
		assertEquals(1, GameServer.matches().size());
		assertEquals("bob", GameServer.matches().get(0).player1);

		DialogSfidaActivity rifiuta = apriRichiesta(a, 1);
		rifiuta.findViewById(R.id.ad_rifiuta).performClick();
		esegui();
		assertTrue(GameServer.requests().isEmpty());
		// The refused request's id ends up in the static FragmentInCorso.BLACKLISTATO.
		assertEquals(daCarla, FragmentInCorso.BLACKLISTATO);

		a.findViewById(R.id.as_text_incorso).performClick();
		esegui();
		assertEquals(1, righe(a));
		assertEquals("bob", nick(a, 0));
		// The incorso tab then lists only the new match with bob, captioned adapter_aspetta_te.
		assertEquals(a.getString(R.string.adapter_aspetta_te), ((TextView) riga(a, 0).findViewById(R.id.rp_nome)).getText().toString());
	}

	/**
	 * Draws the first chart in fs_charts onto a 300 by 300 bitmap through a Canvas that records
	 * each drawText string followed by ';', so the result lists the chart's labels in drawing
	 * order, e.g. "Wins 1;Losses 1;".
	 */
	private static String testiDelGrafico(SfideActivity a) {
		final StringBuilder testi = new StringBuilder();
		View grafico = ((android.view.ViewGroup) a.findViewById(R.id.fs_charts)).getChildAt(0);
		grafico.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				testi.append(text).append(';');
			}
		});
		return testi.toString();
	}

	@Test
	public void leStatisticheMostranoINumeriDelServer() throws Exception {
		GameServer.start();
		// Each pair is opponent and winner: against bob one win and one loss, against carla one
		// win, so anna's own totals are 2 wins and 1 loss.
		String[][] finite = { { "bob", "anna" }, { "bob", "bob" }, { "carla", "anna" } };
		for (String[] f : finite) {
			GameServer.Partita p = GameServer.addMatch("anna", f[0]);
			p.inCorso = false;
			p.vincitore = f[1];
		}
		ActivityController<SfideActivity> c = Robolectric.buildActivity(SfideActivity.class, new Intent().putExtra("completate", true)).setup();
		SfideActivity a = c.get();
		esegui();
		assertEquals(3, righe(a));
		assertEquals("bob", nick(a, 1));
		// The avatar of bob's row asks for the statistics against him, whose nick is kept in
		// SfideActivity.avvStats.
		riga(a, 1).findViewById(R.id.rp_avatar).performClick();
		esegui();
		assertEquals("bob", SfideActivity.avvStats);
		assertEquals("Wins 1;Losses 1;", testiDelGrafico(a));

		a.findViewById(R.id.as_grafico_personale).performClick();
		esegui();
		assertEquals("Wins 2;Losses 1;", testiDelGrafico(a));

		// Back on the screen the pie is drawn again from the server's new numbers, in place of the old one.
		GameServer.addMatch("anna", "carla").inCorso = false;
		// The added match ended with no winner and counts as a draw, so after the resume the
		// totals are 2 wins, 1 loss and 1 draw.
		c.pause().resume();
		esegui();
		assertEquals("Wins 2;Losses 1;Draws 1;", testiDelGrafico(a));
	}

	@Test
	public void leStatisticheControUnAvversarioSiAggiornanoERestanoDopoUnaRotazione() throws Exception {
		GameServer.start();
		GameServer.Partita vinta = GameServer.addMatch("anna", "bob");
		vinta.inCorso = false;
		vinta.vincitore = "anna";
		ActivityController<SfideActivity> c = Robolectric.buildActivity(SfideActivity.class, new Intent().putExtra("completate", true)).setup();
		esegui();
		riga(c.get(), 0).findViewById(R.id.rp_avatar).performClick();
		esegui();
		assertEquals("Wins 1;", testiDelGrafico(c.get()));

		// A second finished match with no winner adds one draw to the won one.
		GameServer.addMatch("anna", "bob").inCorso = false;
		c.pause().resume();
		esegui();
		assertEquals("Wins 1;Draws 1;", testiDelGrafico(c.get()));

		// recreate rebuilds the activity as a rotation would; the chart against bob must come back
		// with the same numbers.
		c.recreate();
		esegui();
		assertEquals("Wins 1;Draws 1;", testiDelGrafico(c.get()));
	}

	@Test
	public void unaPartitaFinitaMentreLaListaEApertaLaToglie() throws Exception {
		GameServer.start();
		GameServer.Partita p = GameServer.addMatch("anna", "bob");
		SfideActivity a = apri(new Intent());
		assertEquals(1, righe(a));
		// Ending the match on the server and delivering a push naming bob must make the open list
		// reload, leave it empty and show fi_no_sfide.
		p.inCorso = false;
		Robolectric.buildService(GCMIntentService.class).create().get()
				.onHandleIntent(new Intent().putExtra("message", "{\"codice\":1002,\"extraData\":\"{\\\"nick\\\":\\\"bob\\\"}\"}"));
		esegui();
		assertEquals(0, righe(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.fi_no_sfide).getVisibility());
	}

	@Test
	public void unAvversarioCasualeAvviaUnaPartitaCheSiVedeInCorso() throws Exception {
		GameServer.start();
		SfideActivity a = apri(new Intent());
		// The random opponent button asks the server for a match; the list then shows it with the
		// opponent the server picked as player2.
		a.findViewById(R.id.ans_nuova_random).performClick();
		esegui();
		assertEquals(1, GameServer.matches().size());
		assertEquals(1, righe(a));
		assertEquals(GameServer.matches().get(0).player2, nick(a, 0));
	}

	@Test
	public void unaPartitaProntaPortaAlleSfide() throws Exception {
		GameServer.start();
		// A popup for a match marked ready shows the challenger and posts to the server with act
		// "21"; its play button closes it and opens the sfide screen, here showing fi_no_session.
		Intent pronta = new Intent().putExtra("partita", new Gson().toJson(GameServer.addMatch("bob", "anna")))
				.putExtra("messaggio", "ready");
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, pronta).setup().get();
		esegui();
		assertEquals("bob", ((TextView) d.findViewById(R.id.ad_sfidante)).getText().toString());
		assertEquals("21", GameServer.posts().get(0).get("act"));
		d.findViewById(R.id.ad_gioca).performClick();
		assertTrue(d.isFinishing());
		SfideActivity a = apri(shadowOf(d).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fi_no_session).getVisibility());
	}

	@Test
	public void unoSfidanteCheIlServerNonConosceNonFermaIPopup() throws Exception {
		GameServer.start();
		// zeta is not a server user; both popups must still show the challenger's nick taken from
		// their intent.
		Intent pronta = new Intent().putExtra("partita", "{\"player1\":\"anna\",\"player2\":\"zeta\"}").putExtra("messaggio", "ready");
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, pronta).setup().get();
		esegui();
		assertEquals("zeta", ((TextView) d.findViewById(R.id.ad_sfidante)).getText().toString());
		Intent richiesta = new Intent().putExtra("richiesta", "{\"id\":5,\"idPlayerSRC\":\"zeta\",\"lingua\":\"EN\"}");
		DialogSfidaActivity s = Robolectric.buildActivity(DialogSfidaActivity.class, richiesta).setup().get();
		esegui();
		assertEquals("zeta", ((TextView) s.findViewById(R.id.ad_sfidante)).getText().toString());
		assertEquals("21", GameServer.posts().get(GameServer.posts().size() - 1).get("act"));
	}

	@Test
	public void laRispostaAUnaRichiestaFacebookMandaUnaVita() throws Exception {
		GameServer.start();
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.new InviaVitaTask().execute("100200");
		esegui();
		boolean inviata = false;
		// Several posts may reach the server, so a single one carrying act "24", the Facebook id
		// as idPlayerDST and anna's nick is enough to pass.
		for (java.util.Map<String, String> f : GameServer.posts())
			inviata |= "24".equals(f.get("act")) && "100200".equals(f.get("idPlayerDST")) && "anna".equals(f.get("nick"));
		assertTrue(inviata);
	}

	@Test
	public void senzaServerLaListaMostraCheNonCeConnessione() {
		// GameServer is not started here, so the list cannot load and shows fi_no_connection with
		// the progress view hidden; the personal chart click must fail the same way without
		// finishing the screen.
		SfideActivity a = apri(new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.fi_no_connection).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.fi_progress_layout).getVisibility());
		a.findViewById(R.id.as_grafico_personale).performClick();
		esegui();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fi_no_connection).getVisibility());
		assertFalse(a.isFinishing());
	}
}
