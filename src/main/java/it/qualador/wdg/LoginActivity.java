/*
 * Signs a user in with nickname and password by posting them to the server's users endpoint in a
 * background task. On success the returned JSON becomes the application's Utente, and the screen
 * closes with MainActivity.LOGIN. The Facebook button and a signup that returns 100 both close
 * this screen with result 100 for the caller to handle. FacebookLoginTask posts Facebook profile
 * data to the same endpoint and stores the user in the same way through salvaEIndietro.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.DialogProgressBar;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {
	
	private static final String TAG = "LoginActivity";

	private EditText username;
	
	private EditText password;
	
	private TextView passwordDimenticata;
	
	private Button facebookLogin;
	
	private Button login;
	
	private Button signup;
	
	private WdgApplication application;
	
	private DialogProgressBar dpb;
	
	protected AsyncTask<GraphUser, Integer, RispostaServer> facebookLoginTask;
	

	/**
	 * True only between onResume and onPause.
	 */
	private boolean isResumed = false;
	
	private boolean vengoDaDentro = false;
	
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		
		application = (WdgApplication) this.getApplication();
		
	    WdgApplication.applyCustomFont((ViewGroup)findViewById(R.id.al_main),WdgApplication.CONFORTA) ;
	    
	    getElementi();


		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Both fields are trimmed before the check, so "  ab " counts as 2 characters and
				// is rejected. The username is checked first, so at most one dialog appears per
				// tap.
				if(username.getText().toString().trim().length() < 3) {
					StandardDialog sd = new StandardDialog(LoginActivity.this,getString(R.string.lunghezza_minima_u),true,false);
					sd.show();
				} else 
					if(password.getText().toString().trim().length() < 3) {
						StandardDialog sd = new StandardDialog(LoginActivity.this,getString(R.string.lunghezza_minima_p),true,false);
						sd.show();
					} else {
						// A new task is built on every tap because an AsyncTask instance can run
						// only once.
						new ClassicLoginTask().execute();
					}

			}
		});

		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,SignupActivity.class);
				// onActivityResult looks only at the result code, so request code 100 is not used
				// to tell callers apart.
				startActivityForResult(intent, 100);
			}
		});
		
 
		facebookLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// The same code 100 that onActivityResult passes on from signup, so the caller
				// handles both the same way.
				setResult(100);
				finish();
			}
		});

		login.setTypeface(WdgApplication.INTRO);
		signup.setTypeface(WdgApplication.INTRO);
		facebookLogin.setTypeface(WdgApplication.INTRO);
	}
	
	

	private void getElementi() {
		facebookLogin = (Button) findViewById(R.id.loginButton);
		
		username = (EditText) findViewById(R.id.login_username);

		password = (EditText) findViewById(R.id.login_password);

		login = (Button) findViewById(R.id.login_login);

		signup = (Button) findViewById(R.id.login_registrati);
		
		passwordDimenticata = (TextView)findViewById(R.id.login_password_dimenticata_clicca_qui);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		WdgApplication.tracciaActivity("Login 2");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
		isResumed = true;
		Session session = Session.getActiveSession();
        // The logged-in flag is set only when the Facebook session is open and the application
        // already holds a current Facebook user, and it is cleared otherwise.
        if (session != null && 
               session.isOpened() && 
               ((WdgApplication)getApplication()).getCurrentFBUser() != null) {
        	
        	((WdgApplication)getApplication()).setLoggedIn(true);
        } else {
        	((WdgApplication)getApplication()).setLoggedIn(false);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * Vediamo che hanno fatto
	 * 
	 * 100 -> propago il risultato e finisco tutto
	 * 
	 * 101 -> finisco
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
     super.onActivityResult(requestCode, resultCode, data);
     // 100 is passed back to this screen's caller, 101 closes only this screen, and any other code
     // keeps it open.
     if(resultCode == 100) {
    	 setResult(100);
    	 finish();
     } else if (resultCode == 101){ // chiude tutto
    	 finish();
     }
    }



	@Override
	public void onBackPressed() {
		// RESULT_OK lets the caller tell a back press apart from 100 or MainActivity.LOGIN.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Task asincrono per cercare di eseguire il login con dati da noi presi
	 *
	 */
	public class ClassicLoginTask extends AsyncTask<Void, Integer, RispostaServer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before the request, and dismissed either in onPostExecute
			// or in the IOException branch.
			pb = new DialogProgressBar(LoginActivity.this,getString(R.string.fi_loading));
			pb.show();
		}

		DialogProgressBar pb;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(LoginActivity.this,getString(R.string.no_internet), true, false);
			sd.show();
		}

		@Override
		protected RispostaServer doInBackground(Void... args) {


			String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
			
			// Creo i parametri
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// N.B. -> STIAMO IN LOGIN
			params.add(new BasicNameValuePair("act","3"));
			
			// Passo i dati
			// nick
			params.add(new BasicNameValuePair("nick",username.getText().toString().trim()));
			
			// password
			params.add(new BasicNameValuePair("password",password.getText().toString().trim()));
			
			// DeviceId
			params.add(new BasicNameValuePair("deviceID", regId));
			
			// Nazionalita
			params.add(new BasicNameValuePair("nazionalita",LoginActivity.this.getResources().getConfiguration().locale.getCountry().toString().toUpperCase()));
			
			// Device
			params.add(new BasicNameValuePair("device", "android"));

			RispostaServer risposta;
			try {
				// If IOException is thrown, cancel(false) makes AsyncTask call onCancelled, which
				// shows the no-internet dialog, instead of onPostExecute. That is why the progress
				// dialog is dismissed here.
				risposta = RestClient.doPostEccezione("http://server.example/utenti",params,RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				pb.dismiss();
				cancel(false);
			}
			return risposta;
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			int codice = risposta.getCodice();
			pb.dismiss();
			// 104 signs the user in, 105 offers signup, and any other code just leaves the form
			// open with the progress dialog gone.
			switch(codice) {
			
			case 104 : // Utente Loggato
				
					salvaEIndietro(risposta.getExtraData());
					
				break;
				
			case 105 : // Utente Non Loggato, deve registrarsi
			
				StandardDialog sd = new StandardDialog(LoginActivity.this,getString(R.string.login_fallito),true,true);
				sd.setOkText(getString(R.string.la_crea));
				sd.setKoText(getString(R.string.la_riprova));
				// The OK button opens signup with the typed nick filled in, and its result comes
				// back through onActivityResult.
				sd.setOkListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(LoginActivity.this,SignupActivity.class);
						intent.putExtra("nick", username.getText().toString().trim());
						startActivityForResult(intent, 100);
						sd.dismiss();
					}
				});
				sd.show();
				break;

			default:
				
				break;
			}
			
		}
		
	}
	
	/**
	 * Salva l'utente provieniente da risposta
	 * @param risposta
	 */
	public void salvaEIndietro(String risposta) {
		try{
		// The extra data is parsed as JSON into Utente. If parsing or saving throws, the exception
		// is swallowed, so neither setResult nor finish runs and the screen stays open.
		application.setUtente(new Gson().fromJson(risposta, Utente.class));
		if(application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length() > 0)
		{
		}
		
		application.aggiornaUtente();
		// MainActivity.LOGIN marks a completed nickname/password or Facebook login, as opposed to
		// the 100 hand-off.
		setResult(MainActivity.LOGIN);
		finish();
		} catch (Exception e) {}
	}
	

	/**
	 * Task asincrono per cercare di eseguire il login con i dati di Facebook
	 *
	 */
	public class FacebookLoginTask extends AsyncTask<GraphUser, Integer, RispostaServer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			

		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(LoginActivity.this,getString(R.string.no_internet), true, false);
			sd.show();
		}

		@Override
		protected RispostaServer doInBackground(GraphUser... parametri) {
			
			// Only the first GraphUser passed to execute is used, and at least one is required.
			GraphUser profilo = parametri[0];
			String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
			
			// Creo i parametri
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			// N.B. -> STIAMO IN LOGIN
			params.add(new BasicNameValuePair("act","4"));
			
			// Passo i dati
			// Facebook ID
			params.add(new BasicNameValuePair("facebookId",profilo.getId()));
			
			// nome
			params.add(new BasicNameValuePair("nome",profilo.getName()));

			// nick
			params.add(new BasicNameValuePair("nick",profilo.getUsername()));
			
			// Nazionalita
			params.add(new BasicNameValuePair("nazionalita",LoginActivity.this.getResources().getConfiguration().locale.getCountry().toString().toUpperCase()));
			
			// DeviceID

			params.add(new BasicNameValuePair("deviceID", regId));

			RispostaServer risposta;
			try {
				// Has the same failure path as the classic task, but there is no progress dialog
				// to dismiss here.
				risposta = RestClient.doPostEccezione("http://server.example/utenti",params,RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			int codice = risposta.getCodice();
			
			// Any exception from dismissing dpb is ignored, so the result code is still handled.
			try{dpb.dismiss();}catch(Exception e){}
			
			// Only 107 is acted on, storing the user through salvaEIndietro. Other codes do
			// nothing.
			switch(codice) {
			
			case 107 : // Utente Loggato di facebook
				
					salvaEIndietro(risposta.getExtraData());
					finish();
				break;
				
				

			default:
				
				break;
			}
			
			
		}
		
	}
	
}
