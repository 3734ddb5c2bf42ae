/*
 * Collects a nick and password and registers them with SignupTask, sending the GCM registration
 * id, the country and the device kind with them. On code 102 the returned user becomes the
 * application's logged user and the screen closes with result 101. Any other code keeps the screen
 * open and shows the no-connection text for -1, or the refusal text otherwise. The Facebook button
 * closes at once with result 100, so the caller can start the Facebook login.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Registration screen, started for result by LoginActivity (optional extra "nick"). Result 100 asks
 * LoginActivity to pass 100 on and close (the Facebook login), 101 to close (signed up and logged
 * in).
 */
public class SignupActivity extends Activity {

	private EditText username;

	private EditText password;

	private TextView esito;

	private WdgApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		application = (WdgApplication) getApplication();

		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.signup_password);
		esito = (TextView) findViewById(R.id.signup_esito);
		esito.setTypeface(WdgApplication.CONFORTA);
		// A nick passed in by the caller fills the field in advance.
		if (getIntent().getStringExtra("nick") != null)
			username.setText(getIntent().getStringExtra("nick"));

		Button registrati = (Button) findViewById(R.id.signup_registrati);
		registrati.setTypeface(WdgApplication.INTRO);
		registrati.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SignupTask().execute();
			}
		});

		Button facebookSignup = (Button) findViewById(R.id.facebookSignup);
		facebookSignup.setTypeface(WdgApplication.INTRO);
		facebookSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(100);
				finish();
			}
		});
	}

	/**
	 * Registers the user (act 29). The server refuses a nick or password shorter than 3 or a nick
	 * already taken.
	 */
	public class SignupTask extends AsyncTask<Void, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(Void... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "29"));
			// Both fields are trimmed, so spaces around the nick or password are not sent.
			params.add(new BasicNameValuePair("nick", username.getText().toString().trim()));
			params.add(new BasicNameValuePair("password", password.getText().toString().trim()));
			// The device's GCM registration id is sent with the new account.
			params.add(new BasicNameValuePair("deviceID", GCMRegistrar.getRegistrationId(SignupActivity.this)));
			// The country comes from the current locale and is upper-cased, so a locale country
			// "it" is sent as "IT".
			params.add(new BasicNameValuePair("nazionalita", getResources().getConfiguration().locale.getCountry().toUpperCase()));
			params.add(new BasicNameValuePair("device", "android"));
			try {
				return RestClient.doPostEccezione("http://server.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				// This task does not cancel on failure: code -1 reaches onPostExecute, which shows
				// the no-connection text.
				return new RispostaServer(-1);
			}
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			if (risposta.getCodice() == 102) { // Utente registrato
				// The new user is in the extra data, and setUtente also stores it in the settings.
				application.setUtente(new Gson().fromJson(risposta.getExtraData(), Utente.class));
				setResult(101);
				finish();
			} else {
				esito.setText(risposta.getCodice() == -1 ? R.string.no_internet : R.string.registrazione_ko);
			}
		}
	}
}
