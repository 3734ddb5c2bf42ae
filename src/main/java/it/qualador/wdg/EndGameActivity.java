/*
 * Shows the score popup at the end of a game session. onCreate reads the score, a JSON Punteggio,
 * and the mode from the starting intent; for challenge mode it fills the layout with base points,
 * the two bonuses and their sum. Both the next button and the back key close the popup with
 * COCOS_ACTIVITY_NEXT_LEVEL. postScore sends a score to me/scores once the Facebook session holds
 * publish_actions, asking for that permission first. The static
 * MainActivity.pendingPublishReauthorization flag stops a second request while one is outstanding.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import it.qualador.wdg.mymodels.Punteggio;

import java.util.Arrays;
import java.util.List;

public class EndGameActivity extends Activity {

	/**
	 *Classe che gestisce i popup che compaiono al termine di ogni "sessione" di gioco 
	 */
	private TextView messaggioTv;
	private TextView tempoTv;
	private TextView punteggioTv;
	private TextView scoreTv;
	private TextView puntiTotaliTv;
	private ImageView stellina3;
	private ImageView stellina2;
	private ImageView stellina1;
	private int modalita;
	private Punteggio punteggio;
	private Button repeat;
	private Button next;
	private WdgApplication application;
	private WebDialog dialog;


	private static final int REAUTH_ACTIVITY_CODE = 100;

	/**
	 * The publish permission that postScore checks for and requestPublishPermissions asks for.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (WdgApplication) getApplication();
		// Gson gives null when the extra is missing, and initChallengeNew reads this object, so
		// challenge mode needs the extra.
		punteggio = new Gson().fromJson(getIntent().getStringExtra("punteggio"),
				Punteggio.class);
		// A missing mode falls back to challenge.
		modalita = getIntent().getIntExtra("modalita", CocosActivity.MODE_CHALLENGE);

		// Only challenge mode sets a content view here; initTimeKiller has no body and other modes
		// fall to default.
		switch (modalita) {
		case CocosActivity.MODE_CHALLENGE:
			initChallengeNew();
			break;
		case CocosActivity.MODE_TIMEKILLER:
			initTimeKiller();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only the answer to the publish-permission request is handed to the Facebook session,
		// which needs it to finish granting the permission.
		if (requestCode == REAUTH_ACTIVITY_CODE) {
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, data);
			return;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		String nomeModalita = "";
		// onStart runs after onCreate, so modalita is already set. An unknown mode is tracked with
		// no mode name after "EndGameActivity ".
		switch (modalita) {
		case CocosActivity.MODE_CHALLENGE:
			nomeModalita = "challenge";
			break;
		case CocosActivity.MODE_PUZZLE:
			nomeModalita = "puzzle";
			break;
		case CocosActivity.MODE_TIMEKILLER:
			nomeModalita = "timekiller";
			break;
		case CocosActivity.MODE_TUTORIAL:
			nomeModalita = "tutorial";
			break;
		default:
			break;
		}
		WdgApplication.tracciaActivity("EndGameActivity "+nomeModalita);
	}

	private void initTimeKiller() {

	}

	private void initChallengeNew() {
		setContentView(R.layout.dialog_end_game_challenge_new);
		WdgApplication.applyCustomFont((ViewGroup)findViewById(R.id.deg_main), WdgApplication.FACEBOOK);
		((TextView)findViewById(R.id.ed_punti)).setTypeface(WdgApplication.CONFORTA);
		next = (Button) findViewById(R.id.ed_next);
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(CocosActivity.COCOS_ACTIVITY_NEXT_LEVEL);
				finish();
			}
		});
		
		// Rounds 1 to 3 pick a numbered popup background; 0 (extra absent) or any other value
		// keeps the layout's own background.
		int numeroRound = getIntent().getIntExtra("numeroRound", 0);
		LinearLayout round = (LinearLayout) findViewById(R.id.ed_messaggio);
		switch(numeroRound){
		case 1:
			round.setBackgroundResource(R.drawable.ch_popup_uno);
			break;
		case 2:
			round.setBackgroundResource(R.drawable.ch_popup_due);
			break;
		case 3:
			round.setBackgroundResource(R.drawable.ch_popup_tre);
			break;
		default:
			break;
		
		}
		TextView secondiTv = (TextView) findViewById(R.id.ed_tv_secondi);
		TextView stellaColorataTv = (TextView) findViewById(R.id.ed_stella_colorata);
		TextView risolutoreTv = (TextView) findViewById(R.id.ed_tv_stop);
		secondiTv.setText(new StringBuilder().append(punteggio.getPunteggio())
				.toString());
		stellaColorataTv.setText("" + punteggio.getBonusStella());
		risolutoreTv.setText("" + punteggio.getBonusRisolutore());
		puntiTotaliTv = (TextView) findViewById(R.id.ed_tv_punti_totali);
		// The total shown is the sum of base points and both bonuses, e.g. 40 points, bonus
		// risolutore 10 and bonus stella 5 give 55.
		int totale = punteggio.getPunteggio()
				+ punteggio.getBonusRisolutore() + punteggio.getBonusStella();
		puntiTotaliTv.setText("" + totale);

	}

	@Override
	public void onBackPressed() {
		// Back does the same as the next button, so the caller always gets NEXT_LEVEL and never a
		// repeat code from this popup.
		setResult(CocosActivity.COCOS_ACTIVITY_NEXT_LEVEL);
		finish();
	}

	/**
	 * Sends the score only on an open session. If publish_actions is missing and no request is
	 * pending, it asks for the permission and posts nothing this time. If a request is already
	 * pending, it goes on to post anyway.
	 */
	private void postScore(long punteggio) {

		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			Log.e("PENDING", MainActivity.pendingPublishReauthorization + "");
			List<String> permissions = session.getPermissions();
			if (session != null && session.isOpened()
					&& !MainActivity.pendingPublishReauthorization
					&& !permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissions(session);
			} else {
				// Scores of zero or below are never sent.
				if (punteggio > 0) {
					final Bundle fbParams = new Bundle();
					fbParams.putString("score", punteggio + "");
					Request postScoreRequest = new Request(
							Session.getActiveSession(), "me/scores",
							fbParams, HttpMethod.POST,
							new Request.Callback() {
								public void onCompleted(Response response) {
									FacebookRequestError error = response
											.getError();
									if (error != null) {
										Log.e("FiveColors",
												"Posting Score to Facebook failed: "
														+ error.getErrorMessage());
									} else {
										Log.i("FiveColors",
												"Score posted successfully to Facebook");
									}
								}
							});
					// Runs off the main thread; the callback only logs success or the Facebook
					// error message.
					Request.executeBatchAsync(postScoreRequest);
				}
			}
		}
	}

	void requestPublishPermissions(Session session) {
		// Set before the request so that postScore, reading this shared static, does not start
		// another one meanwhile.
		MainActivity.pendingPublishReauthorization = true;
		if (session != null) {
			// The request code routes the user's answer to onActivityResult, which passes it to
			// the session.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Builds and shows a Facebook web dialog for the given action. The field holds it until its
	 * completion listener runs, which clears it on success, error or cancel alike.
	 */
	public void showDialogWithoutNotificationBar(String action, Bundle params) {
		dialog = (new WebDialog.Builder(this, Session.getActiveSession(),
				action, params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error != null) {
					if (error instanceof FacebookOperationCanceledException) {
					} else {
					}
				}
				dialog = null;
			}
		}).build();
		dialog.show();
	}

}
