/*
 * Fills one tab's list with matches, challenge requests or friends, rebuilding it each time the
 * fragment resumes and each time a local UPDATE_SFIDE broadcast arrives while it is resumed.
 * Friend tabs are built on the device from the user's nick list or the application's Facebook
 * friends. Match tabs run PartiteTask, which posts to the server off the main thread and then, on
 * the main thread, parses the Gson JSON, filters by whose turn it is and hands a mixed list of
 * requests and matches to PartiteAdapter. The view, user and tab id are set in onCreateView, so it
 * must run before any refresh.
 */
package it.qualador.wdg.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.model.GraphUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.GCMIntentService;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.adapters.AmiciFBAdapter;
import it.qualador.wdg.adapters.PartiteAdapter;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The tab of the challenges in progress. Argument "tipo", the id of the tab shown: as_text_incorso
 * (my turn, with the requests I got), as_text_inattesa (the opponent's turn), as_rel_completate,
 * or the friends lists ans_rel_amici and ans_rel_facebook.
 */
public class FragmentInCorso extends Fragment {

	// Id of the last challenge request the user refused; -1 when none.
	public static long BLACKLISTATO = -1;

	private View view;
	private WdgApplication application;
	private Utente utente;
	private int tipo;

	// GCMIntentService's UPDATE_SFIDE: a match or a round changed while the list is shown.
	private BroadcastReceiver aggiornamento = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			aggiorna();
		}
	};

	/**
	 * Keeps the tab id in the arguments rather than in a field, so the framework can restore it
	 * when it recreates the fragment.
	 */
	public static FragmentInCorso nuovo(int tipo) {
		FragmentInCorso f = new FragmentInCorso();
		Bundle b = new Bundle();
		b.putInt("tipo", tipo);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_incorso, container, false);
		application = (WdgApplication) getActivity().getApplication();
		utente = application.getUtente();
		// tipo decides which branch aggiorna takes, which act PartiteTask posts and which matches
		// it keeps.
		tipo = getArguments().getInt("tipo");
		WdgApplication.applyCustomFont((ViewGroup) view, WdgApplication.CONFORTA);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause, so pushes that arrive
		// while the tab is not in front are not handled; the aggiorna call right after catches up
		// with them.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(aggiornamento, new IntentFilter(GCMIntentService.UPDATE_SFIDE));
		aggiorna();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so broadcasts stop reaching the fragment once
		// it leaves the front.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(aggiornamento);
	}

	private void aggiorna() {
		// Both status views are hidden first, so a failure or empty result from an earlier refresh
		// does not stay on screen over the new list.
		view.findViewById(R.id.fi_no_connection).setVisibility(View.GONE);
		view.findViewById(R.id.fi_no_sfide).setVisibility(View.GONE);
		// Friend tabs never contact the server and show no progress view.
		if (tipo == R.id.ans_rel_amici || tipo == R.id.ans_rel_facebook) {
			mostraAmici();
			return;
		}
		view.findViewById(R.id.fi_progress_layout).setVisibility(View.VISIBLE);
		// A new task is created each time because an AsyncTask can run only once; the user passed
		// here is read in the task as utenti[0].
		new PartiteTask().execute(utente);
	}

	// Friends by nick (added with act 25) play at once; Facebook friends are invited.
	private void mostraAmici() {
		List<Utente> amici = new ArrayList<Utente>();
		// Nick friends are marked as app users and use the nick as display name too; Facebook
		// friends get only an id and a name.
		if (tipo == R.id.ans_rel_amici && utente.getAmici() != null) {
			for (String nick : utente.getAmici()) {
				Utente u = new Utente();
				u.setNick(nick);
				u.setNome(nick);
				u.setAppUser(true);
				amici.add(u);
			}
		} else if (tipo == R.id.ans_rel_facebook && application.getFriends() != null) {
			for (GraphUser g : application.getFriends()) {
				Utente u = new Utente();
				u.setFacebookId(g.getId());
				u.setNome(g.getName());
				amici.add(u);
			}
		}
		// A Facebook tab with no friend list loaded shows the no-session view over an empty list;
		// an empty nick list just gives an empty list.
		boolean senzaSessione = tipo == R.id.ans_rel_facebook && application.getFriends() == null;
		view.findViewById(R.id.fi_no_session).setVisibility(senzaSessione ? View.VISIBLE : View.GONE);
		((ListView) view.findViewById(R.id.fic_listView)).setAdapter(new AmiciFBAdapter(getActivity(), R.layout.row_amici, amici, utente, application));
	}

	// The current round is mine until I have played it.
	private boolean mioTurno(Partita p) {
		// Checks the current round's id against the rounds played on this device. The index is
		// numeroRound minus one, clamped so round 0 still reads the first entry: numeroRound 3
		// reads listaRound.get(2), numeroRound 0 reads listaRound.get(0).
		return !application.getRoundGiocati().contains(p.getListaRound().get(Math.max(p.getNumeroRound(), 1) - 1));
	}

	/**
	 * Linear search by nick; returns null when the nick is missing, which leaves that item's
	 * avversario null.
	 */
	private Utente cerca(List<Utente> utenti, String nick) {
		for (Utente u : utenti)
			if (u.getNick().equals(nick))
				return u;
		return null;
	}

	/**
	 * The matches (act 14, or 32 for the completed ones) and, on my turn, the requests I got (act 11).
	 */
	public class PartiteTask extends AsyncTask<Utente, Integer, RispostaServer[]> {

		@Override
		protected RispostaServer[] doInBackground(Utente... utenti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Completed matches use act 32 and every other match tab act 14; the requests post
			// (act 11) is always built but sent only from the my-turn tab.
			params.add(new BasicNameValuePair("act", tipo == R.id.as_rel_completate ? "32" : "14"));
			params.add(new BasicNameValuePair("nick", utenti[0].getNick()));
			List<NameValuePair> paramsRichieste = new ArrayList<NameValuePair>();
			paramsRichieste.add(new BasicNameValuePair("act", "11"));
			paramsRichieste.add(new BasicNameValuePair("idPlayerDST", utenti[0].getNick()));
			// Slot 0 holds the matches and slot 1 the requests; slot 1 stays null on the other
			// tabs, and onPostExecute then skips the requests.
			RispostaServer[] risposte = new RispostaServer[2];
			try {
				risposte[0] = RestClient.doPostEccezione("http://backend.example/partita", params, RispostaServer.class);
				if (tipo == R.id.as_text_incorso)
					risposte[1] = RestClient.doPostEccezione("http://backend.example/richieste", paramsRichieste, RispostaServer.class);
			} catch (IOException e) {
				// An IOException in either post cancels the task, so onCancelled shows the
				// no-connection view and onPostExecute does not run; a match response already in
				// slot 0 is then not shown.
				cancel(false);
			}
			return risposte;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			view.findViewById(R.id.fi_progress_layout).setVisibility(View.GONE);
			view.findViewById(R.id.fi_no_connection).setVisibility(View.VISIBLE);
			// Tapping the no-connection view repeats the request.
			view.findViewById(R.id.fi_no_connection).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aggiorna();
				}
			});
		}

		@Override
		protected void onPostExecute(RispostaServer[] risposte) {
			super.onPostExecute(risposte);
			// The server call can outlive the fragment; once it is detached, the result is dropped
			// rather than applied to its views.
			if (!isAdded())
				return;
			view.findViewById(R.id.fi_progress_layout).setVisibility(View.GONE);
			Gson gson = new Gson();
			List<Object> lista = new ArrayList<Object>();
			// Requests are read only with code 204: extraData holds the requests and messaggio
			// their senders. A request is left out when its id equals BLACKLISTATO or it is not
			// addressed to this user; with BLACKLISTATO 5, request 5 is skipped.
			if (risposte[1] != null && risposte[1].getCodice() == 204) {
				LinkedList<Richiesta> richieste = gson.fromJson(risposte[1].getExtraData(), new TypeToken<LinkedList<Richiesta>>() {}.getType());
				LinkedList<Utente> mittenti = gson.fromJson(risposte[1].getMessaggio(), new TypeToken<LinkedList<Utente>>() {}.getType());
				for (Richiesta richiesta : richieste)
					if (richiesta.getId() != BLACKLISTATO && richiesta.getIdPlayerDST().equals(utente.getNick())) {
						richiesta.setAvversario(cerca(mittenti, richiesta.getIdPlayerSRC()));
						lista.add(richiesta);
					}
			}
			// Matches are read only for codes 7 or 12, with the opponents' profiles in messaggio;
			// requests were added first, so they come before the matches.
			if (risposte[0].getCodice() == 7 || risposte[0].getCodice() == 12) {
				LinkedList<Partita> partite = gson.fromJson(risposte[0].getExtraData(), new TypeToken<LinkedList<Partita>>() {}.getType());
				LinkedList<Utente> avversari = gson.fromJson(risposte[0].getMessaggio(), new TypeToken<LinkedList<Utente>>() {}.getType());
				for (Partita partita : partite) {
					partita.setAvversario(cerca(avversari, partita.getPlayer1().equals(utente.getNick()) ? partita.getPlayer2() : partita.getPlayer1()));
					// The completed tab keeps every match; otherwise a match is kept when mioTurno
					// equals "this is the my-turn tab", so the in-progress tab lists matches still
					// to play here and the waiting tab those the opponent must play.
					if (tipo == R.id.as_rel_completate || mioTurno(partita) == (tipo == R.id.as_text_incorso))
						lista.add(partita);
				}
			}
			int riga = tipo == R.id.as_rel_completate ? R.layout.row_partita_completata : R.layout.row_partita;
			((ListView) view.findViewById(R.id.fic_listView)).setAdapter(new PartiteAdapter(getActivity(), riga, lista, utente, tipo == R.id.as_text_incorso));
			// The empty view also shows when neither response had an accepted code.
			view.findViewById(R.id.fi_no_sfide).setVisibility(lista.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
