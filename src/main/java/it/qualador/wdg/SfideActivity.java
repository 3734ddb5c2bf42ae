/*
 * Hosts the challenge screens in one fragment container and switches between them on clicks. The
 * tab ids load FragmentInCorso for the clicked id and highlight that tab. The personal chart loads
 * the general pie chart, and the hidden button loads the opponent stats for the static avvStats. A
 * random challenge runs SfidaCasualeTask, which shows a progress dialog and ends by clicking the
 * in-progress tab. inFront is true between onStart and onStop.
 */
package it.qualador.wdg;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.fragments.FragmentInCorso;
import it.qualador.wdg.fragments.FragmentPieGeneral;
import it.qualador.wdg.fragments.FragmentStatisticheAvversario;
import it.qualador.wdg.utils.DialogProgressBar;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The challenges list: matches in progress, waiting and completed, as support Fragments. Extras
 * "completate" (boolean) and "daMostrare" (int, a view id).
 */
public class SfideActivity extends FragmentActivity implements View.OnClickListener {

	public static boolean inFront;
	// The opponent whose stats binvisibile opens.
	public static String avvStats;
	/**
	 * Kept static together with avvStats; a click on it replaces the container with that
	 * opponent's stats.
	 */
	public static View binvisibile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sfide);
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_linear_container), WdgApplication.CONFORTA);
		binvisibile = findViewById(R.id.b_invisibile);
		int[] schede = { R.id.as_text_incorso, R.id.as_text_inattesa, R.id.as_rel_completate, R.id.ans_nuova_random,
				R.id.ans_rel_facebook, R.id.ans_rel_amici, R.id.as_grafico_personale, R.id.b_invisibile };
		for (int id : schede)
			findViewById(id).setOnClickListener(this);
		// The tab shown first: the one daMostrare names, else the completed or the in-progress one.
		if (savedInstanceState == null) {
			int daMostrare = getIntent().getBooleanExtra("completate", false) ? R.id.as_rel_completate : R.id.as_text_incorso;
			// Runs only on a fresh start, because after recreation the fragment manager restores
			// the fragment that was shown; the click goes through onClick like a user tap.
			findViewById(getIntent().getIntExtra("daMostrare", daMostrare)).performClick();
		}
	}

	@Override
	public void onClick(View v) {
		Fragment f;
		switch (v.getId()) {
		case R.id.ans_nuova_random:
			// Returns without changing fragments; the task reloads the in-progress tab when it
			// ends.
			new SfidaCasualeTask().execute(((WdgApplication) getApplication()).getUtente().getNick());
			return;
		case R.id.as_grafico_personale:
			f = new FragmentPieGeneral();
			break;
		case R.id.b_invisibile:
			f = new FragmentStatisticheAvversario(avvStats);
			break;
		default:
			// The tab shown stands out.
			for (int scheda : new int[] { R.id.as_text_incorso, R.id.as_text_inattesa, R.id.as_rel_completate })
				findViewById(scheda).setBackgroundResource(scheda == v.getId() ? R.color.verde_spento : 0);
			// Every listened id without its own case lands here, the Facebook and friends entries
			// included; those match no tab, so all three tab backgrounds clear, and the clicked id
			// goes to FragmentInCorso.nuovo.
			f = FragmentInCorso.nuovo(v.getId());
		}
		// replace removes whatever fragment was shown, so the container holds one screen at a
		// time.
		getSupportFragmentManager().beginTransaction().replace(R.id.frag_container, f).commit();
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

	/**
	 * A challenge against a random player (act 10, casuale): the match it starts shows among those
	 * in progress.
	 */
	public class SfidaCasualeTask extends AsyncTask<String, Integer, RispostaServer> {

		DialogProgressBar dpb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dpb = new DialogProgressBar(SfideActivity.this, getString(R.string.sc_ricerca_casuale));
			dpb.show();
		}

		@Override
		protected RispostaServer doInBackground(String... nick) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("casuale", "true"));
			params.add(new BasicNameValuePair("idPlayerSRC", nick[0]));
			// The language comes from the default settings, or "EN" when none is stored.
			params.add(new BasicNameValuePair("lingua", PreferenceManager.getDefaultSharedPreferences(SfideActivity.this).getString("language", "EN")));
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://server.example/richieste", params, RispostaServer.class);
			} catch (IOException ioe) {
				risposta = new RispostaServer(-1);
				// On a network failure the task returns code -1 and cancels itself, so onCancelled
				// closes the dialog and shows the no-connection message.
				cancel(false);
			}
			return risposta;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			dpb.dismiss();
			new StandardDialog(SfideActivity.this, getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			dpb.dismiss();
			// Code 1005 means a match was made, and any other code shows the failure toast; both
			// paths then reload the in-progress tab.
			Toast.makeText(SfideActivity.this, result.getCodice() == 1005 ? R.string.sfida_pronto_a_giocare
					: R.string.sc_casuale_ko, Toast.LENGTH_LONG).show();
			findViewById(R.id.as_text_incorso).performClick();
		}
	}
}
