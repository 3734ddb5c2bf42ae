/*
 * Shows a three-round challenge match and lets the user play the current round, chat with the
 * opponent, ask for a rematch or abandon. Every server call goes through PartitaTask, and the
 * reply code picks the next step: 13 redraws bars, stars, totals and buttons through mostra, 8
 * opens ChallengeEngineActivity with the round's map, 9 reloads the match. The match is reloaded
 * on each resume and on each GCMIntentService update broadcast; onCreate registers both local
 * receivers and onDestroy unregisters them.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.chat.ChatActivity;
import it.qualador.wdg.chat.OneComment;
import it.qualador.wdg.engine.challenge.ChallengeEngineActivity;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Punteggio;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One challenge match of 3 rounds. Extra "partita": the Partita as JSON.
 */
public class PartitaActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onStart and cleared in onStop, so it is true only while this screen is visible.
	 */
	public static boolean inFront;
	// Per round: a round ended with more seconds left than this earns BONUS_STELLA.
	public static final int[] SECONDI_PER_STELLA = { 60, 90, 120 };
	/**
	 * Indexed by round like SECONDI_PER_STELLA: round 2 (index 1) ended with more than 90 seconds
	 * left earns 30.
	 */
	public static final int[] BONUS_STELLA = { 20, 30, 40 };

	/**
	 * Play buttons by round index; the position of the clicked button in this array gives the
	 * round number.
	 */
	private static final int[] PLAY = { R.id.ap_round_1_play, R.id.ap_round_2_play, R.id.ap_round_3_play };
	/**
	 * Score bars indexed [round][side], where side 0 is the match's player 1; mostra picks one
	 * cell for each score.
	 */
	private static final int[][] BARRE = { { R.id.ap_pb_r1_p1, R.id.ap_pb_r1_p2 }, { R.id.ap_pb_r2_p1, R.id.ap_pb_r2_p2 },
			{ R.id.ap_pb_r3_p1, R.id.ap_pb_r3_p2 } };
	/**
	 * Star icons, laid out [round][side] like BARRE.
	 */
	private static final int[][] STELLE = { { R.id.ap_stella_r1_p1, R.id.ap_stella_r1_p2 },
			{ R.id.ap_stella_r2_p1, R.id.ap_stella_r2_p2 }, { R.id.ap_stella_r3_p1, R.id.ap_stella_r3_p2 } };

	private WdgApplication application;
	private Partita partita;
	/**
	 * nick is the logged user, and avversario is whichever of the two match players is not the
	 * user, compared ignoring case.
	 */
	private String nick, avversario;
	/**
	 * The 1-based round whose play button was pressed last; the code-8 reply uses it to pick the
	 * round id that goes to the engine.
	 */
	private int numeroRound;
	private View chat, notifichina;

	// A round or the match ended on the other side (GCMIntentService.UPDATE_PARTITA).
	private BroadcastReceiver aggiorna = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sends the same act 33 request as onResume, so the screen redraws from the server's
			// current state.
			new PartitaTask().execute("act", "33", "id", partita.getId() + "");
		}
	};

	// A chat message came in (GCMIntentService.UPDATE_CHAT): the opponent's one shows the badge.
	private BroadcastReceiver nuovoMessaggio = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			RispostaServer risposta = new Gson().fromJson(intent.getStringExtra("risposta"), RispostaServer.class);
			// The chat payload is JSON nested in the reply's message; only a message whose sender
			// matches the opponent, ignoring case, shows the badge.
			if (avversario.equalsIgnoreCase(new Gson().fromJson(risposta.getMessaggio(), OneComment.class).getMittente()))
				notifichina.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partita);
		application = (WdgApplication) getApplication();
		// Parsed first, because every later step reads the players and rounds from it.
		partita = new Gson().fromJson(getIntent().getStringExtra("partita"), Partita.class);
		nick = application.getUtente().getNick();
		// A nick equal to player 1, ignoring case, makes player 2 the opponent; any other nick
		// makes player 1 the opponent.
		avversario = partita.getPlayer1().equalsIgnoreCase(nick) ? partita.getPlayer2() : partita.getPlayer1();
		((TextView) findViewById(R.id.ap_player_1)).setText(partita.getPlayer1());
		((TextView) findViewById(R.id.ap_player_2)).setText(partita.getPlayer2());
		for (int id : PLAY)
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.ap_rivincita).setOnClickListener(this);
		findViewById(R.id.ap_abbandona_linear).setOnClickListener(this);
		// The chat button is on the opponent's side: player 1 on the left, player 2 on the right.
		boolean sx = avversario.equals(partita.getPlayer1());
		chat = findViewById(sx ? R.id.ap_chat_sx : R.id.ap_chat_dx);
		notifichina = findViewById(sx ? R.id.notifichina_sx : R.id.notifichina_dx);
		chat.setVisibility(View.VISIBLE);
		chat.setOnClickListener(this);
		// The receivers stay registered from onCreate to onDestroy, so updates still arrive while
		// the screen is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(aggiorna,
				new IntentFilter(GCMIntentService.UPDATE_PARTITA));
		LocalBroadcastManager.getInstance(this).registerReceiver(nuovoMessaggio,
				new IntentFilter(GCMIntentService.UPDATE_CHAT));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also the return from a round: ChallengeEngineActivity has sent its score by then.
		new PartitaTask().execute("act", "33", "id", partita.getId() + "");
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(aggiorna);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(nuovoMessaggio);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		inFront = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
	}

	public void onClick(View v) {
		for (int r = 0; r < PLAY.length; r++) {
			if (v.getId() == PLAY[r]) {
				numeroRound = r + 1;
				// Act 31 asks for the map of the pressed round (button 1 sends the first id of the
				// round list); the code-8 reply then opens the engine.
				new PartitaTask().execute("act", "31", "idRound", partita.getListaRound().get(r) + "");
			}
		}
		if (v == chat) {
			notifichina.setVisibility(View.GONE);
			startActivity(new Intent(this, ChatActivity.class).putExtra("nick", avversario));
		} else if (v.getId() == R.id.ap_rivincita) {
			// Act 10 with casuale false sends a rematch request from the user to this opponent in
			// the match's language; code 201 confirms it.
			new PartitaTask().execute("act", "10", "idPlayerSRC", nick, "idPlayerDST", avversario, "lingua",
					partita.getLingua(), "casuale", "false");
		} else if (v.getId() == R.id.ap_abbandona_linear) {
			final StandardDialog sd = new StandardDialog(this, getString(R.string.ap_abbandona_message), true, true);
			sd.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sd.dismiss();
					// Act 22 abandons the match for this nick, and it is sent only after the user
					// confirms in the dialog.
					new PartitaTask().execute("act", "22", "id", partita.getId() + "", "nick", nick);
				}
			});
			sd.show();
		}
	}

	/**
	 * Places each Punteggio by round and side: the round is the position of its round id in the
	 * match's round list, and the side is 0 for player 1, else 1.
	 */
	private void mostra(List<Punteggio> punteggi) {
		int[] totali = new int[2];
		boolean[] giocati = new boolean[PLAY.length];
		for (Punteggio p : punteggi) {
			int r = partita.getListaRound().indexOf(p.getIdRound());
			int g = p.getIdPlayer().equalsIgnoreCase(partita.getPlayer1()) ? 0 : 1;
			ProgressBar barra = (ProgressBar) findViewById(BARRE[r][g]);
			// The bar's maximum is the round's seconds from ChallengeEngineActivity, and its
			// progress is the raw score measured against that.
			barra.setMax(ChallengeEngineActivity.SECONDI_ROUND[r]);
			barra.setProgress(p.getPunteggio());
			findViewById(STELLE[r][g]).setVisibility(p.getBonusStella() > 0 ? View.VISIBLE : View.INVISIBLE);
			// A side's total adds score, star bonus and solver bonus over its rounds; for example
			// 70+30+0 in one round and 50+0+10 in another give 160.
			totali[g] += p.getPunteggio() + p.getBonusStella() + p.getBonusRisolutore();
			// A round counts as played by the user once any of its scores belongs to the user's
			// nick.
			giocati[r] |= p.getIdPlayer().equalsIgnoreCase(nick);
		}
		((TextView) findViewById(R.id.ap_punteggio_p1)).setText("" + totali[0]);
		((TextView) findViewById(R.id.ap_punteggio_p2)).setText("" + totali[1]);

		// The round both players are on: the one that has not played it yet has the turn.
		boolean inCorso = partita.isInCorso();
		for (int r = 0; r < PLAY.length; r++) {
			Button play = (Button) findViewById(PLAY[r]);
			// Only the current round's button shows, and only while the match is running; a round
			// the user has already played stays disabled with the waiting text.
			play.setVisibility(inCorso && r == partita.getNumeroRound() - 1 ? View.VISIBLE : View.INVISIBLE);
			play.setEnabled(!giocati[r]);
			play.setText(giocati[r] ? R.string.ap_waiting : R.string.ap_play);
		}
		findViewById(R.id.ap_abbandona_linear).setVisibility(inCorso ? View.VISIBLE : View.GONE);
		findViewById(R.id.ap_rivincita).setVisibility(inCorso ? View.GONE : View.VISIBLE);
		TextView esito = (TextView) findViewById(R.id.ap_esito_partita);
		esito.setVisibility(inCorso ? View.GONE : View.VISIBLE);
		// A null or empty winner is shown as a draw.
		if (partita.getVincitore() == null || partita.getVincitore().length() == 0)
			esito.setText(R.string.ap_pareggio);
		else
			esito.setText(partita.getVincitore().equalsIgnoreCase(nick) ? R.string.ap_vinto : R.string.ap_perso);
	}

	/**
	 * Posts name/value pairs: act 33 (the scores), 31 (a round's map), 22 (abandon) to /partita, act
	 * 10 (rematch) to /richieste.
	 */
	public class PartitaTask extends AsyncTask<String, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(String... coppie) {
			// Reads the arguments two at a time as key, value, key, value, so callers pass an even
			// number of strings.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (int i = 0; i < coppie.length; i += 2)
				params.add(new BasicNameValuePair(coppie[i], coppie[i + 1]));
			// The act, which is the second argument, picks the server: act 10 goes to the requests
			// service and every other act goes to the match service.
			String url = coppie[1].equals("10") ? "http://server.example/richieste"
					: "http://game-server.example/partita";
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione(url, params, RispostaServer.class);
			} catch (Exception e) {
				// A failed call yields code -1 and cancels the task, so onCancelled shows the
				// no-connection dialog and onPostExecute does not run.
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			// Reply codes not listed here are ignored.
			switch (result.getCodice()) {
			case 13:
				// The message carries the refreshed match and the extra data carries its scores as
				// a JSON list; the match is replaced before mostra reads it.
				partita = new Gson().fromJson(result.getMessaggio(), Partita.class);
				mostra(new Gson().<List<Punteggio>> fromJson(result.getExtraData(),
						new TypeToken<List<Punteggio>>() {
						}.getType()));
				break;
			case 8:
				// Code 8 answers act 31: the round's map in the extra data goes to the engine
				// together with the match, the opponent and the round.
				Intent intent = new Intent(PartitaActivity.this, ChallengeEngineActivity.class);
				intent.putExtra("modalita", CocosActivity.MODE_CHALLENGE);
				intent.putExtra("partita", new Gson().toJson(partita));
				intent.putExtra("avversario", avversario);
				intent.putExtra("idRound", partita.getListaRound().get(numeroRound - 1));
				intent.putExtra("numeroRound", numeroRound);
				intent.putExtra("mappa", result.getExtraData());
				startActivity(intent);
				break;
			case 9:
				// Code 9 starts a fresh act 33 load of the match.
				new PartitaTask().execute("act", "33", "id", partita.getId() + "");
				break;
			case 201:
				new StandardDialog(PartitaActivity.this, getString(R.string.richiesta_inviata), true, false).show();
				break;
			}
		}
	}
}
