/*
 * Shows an incoming challenge as a dialog-style screen. The request arrives as JSON in the
 * launching Intent and is decoded once in onCreate; every view and task then reads that shared
 * richiesta field. The sender's picture comes from a built-in avatar, from the image loader, or
 * from a profile that ProfiloTask fetches when the request has no opponent object. The play and
 * refuse buttons start AccettaTask or Rifiuta, which post the request id to the server behind a
 * progress dialog and finish the activity once it answers. Each task turns an IOException into
 * cancellation, so onCancelled shows the no-internet dialog and onPostExecute does not run.
 */
package it.qualador.wdg.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.fragments.FragmentInCorso;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialogSfidaActivity extends Activity {
	private TextView testoSfidante;
	private TextView testoVuoleSfidarti; 
	private Button gioca,rifiuta;
	private Richiesta richiesta;
	private ImageView bandiera;
	private WdgApplication application;
	
	private ImageView ivSfidante;
	private FacebookImageLoader mImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		setContentView(R.layout.activity_dialog);
		application = (WdgApplication)getApplication();

		//CARICO DATI
		Intent i = getIntent();
		String jsonRichiesta = i.getStringExtra("richiesta");
		// The launching Intent must hold the request as JSON under the "richiesta" extra, because
		// the flag, avatar, name and both buttons all depend on the decoded object.
		richiesta = new Gson().fromJson(jsonRichiesta,Richiesta.class);
		
		ivSfidante = (ImageView)findViewById(R.id.ad_iv_sfidante);

		bandiera = (ImageView)findViewById(R.id.bandiera);
		// The flag image is picked from the request's language.
		bandiera.setImageResource(Bandiere.getBandieraRes(richiesta.getLingua()));
		
		mImageLoader = new FacebookImageLoader(this);
		
		// Without an opponent object only the sender id is known, so ProfiloTask's callback fills
		// in the picture later and the rest of onCreate doesn't wait for it.
		if(richiesta.getAvversario() != null){
			// An avatar of -1 means there is no built-in picture, so the loader fetches the
			// opponent's image; if loading throws, built-in avatar 1 is shown instead.
			if(richiesta.getAvversario().getAvatar() == -1){
				try{
					mImageLoader.load(richiesta.getAvversario(), ivSfidante);
				}catch(Exception e){
					ivSfidante.setImageResource(Avatar.getAvatar(1, true));
				}
			}else{
				ivSfidante.setImageResource(Avatar.getAvatar(richiesta.getAvversario().getAvatar(), true));
			}
		}else{
			//DEVO SCARICARE L'AVATAR
			new ProfiloTask().execute(richiesta.getIdPlayerSRC());
		}
		
		testoSfidante = (TextView)findViewById(R.id.ad_sfidante);
		testoSfidante.setTypeface(WdgApplication.NICK_FONT);
		
		testoVuoleSfidarti = (TextView)findViewById(R.id.ad_vuole_sfidarti);
		testoVuoleSfidarti.setTypeface(WdgApplication.CONFORTA);
		
		gioca = (Button)findViewById(R.id.ad_gioca);
		gioca.setTypeface(WdgApplication.FACEBOOK);
		
		rifiuta = (Button)findViewById(R.id.ad_rifiuta);
		rifiuta.setTypeface(WdgApplication.FACEBOOK);
		
		gioca.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new AccettaTask().execute(richiesta);
			}
		});
		
		rifiuta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The id goes into FragmentInCorso's static field before the refusal is sent, so
				// it is set even if the request then fails.
				FragmentInCorso.BLACKLISTATO = richiesta.getId();
				new Rifiuta().execute(richiesta);
			}
		});
		
		// The sender id is shown as the challenger's name.
		testoSfidante.setText(richiesta.getIdPlayerSRC());
		
	}
	
	/**
	 * Fetches the challenger's profile by nick and sets ivSfidante from it; it is started only
	 * when the request carries no opponent.
	 */
	public class ProfiloTask extends AsyncTask<String, Integer, RispostaServer>{

		@Override
		protected RispostaServer doInBackground(final String... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "21"));
			// The sender id from the request is sent as the nick to look up.
			params.add(new BasicNameValuePair("nick", sfidanti[0]));
	

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://game-server.example/utenti", params, RispostaServer.class);
			}catch(IOException e){
				risposta = new RispostaServer(-1);
				// cancel(false) interrupts nothing, but it makes AsyncTask call onCancelled
				// instead of onPostExecute, so a network failure shows the no-internet dialog and
				// the -1 reply is never examined.
				cancel(false);
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			
			// RestClient returns null when the response has no body, and in that case ivSfidante
			// is left untouched.
			if(result != null){
				// The user profile travels as JSON inside the reply's extra data.
				Utente u = new Gson().fromJson(result.getExtraData(), Utente.class);
				// an error reply (e.g. an unknown nick) carries no user
				if(u == null) return;
				if(u.getAvatar() == -1){
					// A null or empty Facebook id leaves the loader nothing to fetch.
					if(u.getFacebookId() != null && !u.getFacebookId().equalsIgnoreCase(""))
					{
						mImageLoader.load(u.getFacebookId(), ivSfidante);
					}else{
						// this task only runs when the request has no opponent, so use the default avatar
						ivSfidante.setImageResource(Avatar.getAvatar(1, true));
					}
				}else{
					ivSfidante.setImageResource(Avatar.getAvatar(u.getAvatar(), true));
				}				
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The update check runs every time the screen returns to the foreground, not only when it
		// is created.
		application.checkForUpdates(this);
	}
	
	
	/**
	 * Accepts the challenge by posting act 16 with the request id. The reply isn't inspected, so
	 * any answer closes the screen.
	 */
	public class AccettaTask extends AsyncTask<Richiesta, Integer, RispostaServer>{
	
		DialogProgressBar dp = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(dp == null)	dp = new DialogProgressBar(DialogSfidaActivity.this, getString(R.string.fi_loading));
			dp.show();
		}
		
		
		@Override
		protected RispostaServer doInBackground(final Richiesta... richieste) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "16"));
			params.add(new BasicNameValuePair("id", richieste[0].getId()+""));

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://game-server.example/richieste", params,RispostaServer.class);
			}catch(IOException e){
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// onPreExecute always sets dp before doInBackground can cancel the task; the isShowing
			// check avoids dismissing a dialog that is already closed.
			if(dp.isShowing()) dp.dismiss();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			dp.dismiss();
			DialogSfidaActivity.this.finish();
		}
		
	}
	
	/**
	 * Refuses the challenge the same way AccettaTask accepts it, but with act 20. A network
	 * failure shows the no-internet dialog and leaves the screen open, while any reply finishes
	 * it.
	 */
	public class Rifiuta extends AsyncTask<Richiesta, Integer, RispostaServer>{

		DialogProgressBar dp = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if(dp == null)	dp = new DialogProgressBar(DialogSfidaActivity.this, getString(R.string.fi_loading));
			dp.show();
		}
		
		@Override
		protected RispostaServer doInBackground(final Richiesta... richieste) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "20"));
			params.add(new BasicNameValuePair("id", richieste[0].getId()+""));

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://game-server.example/richieste", params, RispostaServer.class);
			}catch(IOException e){
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dp.isShowing()) dp.dismiss();
			StandardDialog sd = new StandardDialog(DialogSfidaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			dp.dismiss();
			DialogSfidaActivity.this.finish();
		}
	}
	
}
