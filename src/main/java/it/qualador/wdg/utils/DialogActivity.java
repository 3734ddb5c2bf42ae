/*
 * Shows a challenge dialog for the game passed in the launching Intent and opens SfideActivity
 * when the play button is tapped. onCreate decodes the "partita" extra from JSON, takes as
 * opponent whichever player is not the logged-in user, and shows that opponent's picture. If the
 * game already carries opponent details the picture is set at once. Otherwise ProfiloTask fetches
 * the profile over HTTP and sets the picture in onPostExecute, and a network failure cancels the
 * task so onCancelled shows a no-internet dialog instead.
 */
package it.qualador.wdg.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.R;
import it.qualador.wdg.SfideActivity;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Utente;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DialogActivity extends Activity {
    private WdgApplication application;
    private FacebookImageLoader mImageLoader;
    private Partita partita;
    private TextView testoVuoleSfidarti;
    private Button gioca;
    private TextView testoSfidante;
    private Utente utente;
    private int fragmentDaMostrare;
    private ImageView ivSfidante;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_gioca);
        application = (WdgApplication) getApplication();

        utente = application.getUtente();
        // "partita" has to hold a JSON Partita: Gson returns null for a null string, and partita
        // is dereferenced a few lines below.
        String titolo = getIntent().getStringExtra("messaggio");
        String jsonPartita = getIntent().getStringExtra("partita");
        Gson gson = new Gson();
        partita = gson.fromJson(jsonPartita, Partita.class);
        // Id forwarded to SfideActivity, defaulting to R.id.ans_rel_facebook when the extra is
        // absent.
        fragmentDaMostrare = getIntent().getIntExtra("daMostrare", R.id.ans_rel_facebook);
        ivSfidante = (ImageView) findViewById(R.id.ad_iv_sfidante);
        mImageLoader = new FacebookImageLoader(this);
        String sfidante;
        // Example: with player1 "x", player2 "y" and the user's nick "y", sfidante becomes "x";
        // only nicks are compared.
        if (partita.getPlayer1().equals(utente.getNick())) {
            sfidante = partita.getPlayer2();

        } else {
            sfidante = partita.getPlayer1();
        }
        //se non abbiamo i dettagli del player sfidante li chiediamo al server
        if (partita.getAvversario() != null) {

            // An avatar of -1 means no built-in drawable, so the loader fetches the opponent's
            // picture; any other value goes through Avatar.getAvatar.
            if (partita.getAvversario().getAvatar() == -1) {
                mImageLoader.load(partita.getAvversario(), ivSfidante);
            } else {
                ivSfidante.setImageResource(Avatar.getAvatar(partita.getAvversario().getAvatar(), true));
            }
        } else {
            // Both branches start the same lookup, using the opponent nick computed above.
            if (partita.getPlayer1().equals(utente.getNick())) {
                new ProfiloTask().execute(new String[]{sfidante});
            } else {
                new ProfiloTask().execute(new String[]{sfidante});
            }
        }

        testoSfidante = (TextView) findViewById(R.id.ad_sfidante);
        testoSfidante.setTypeface(WdgApplication.NICK_FONT);
        testoVuoleSfidarti = (TextView) findViewById(R.id.ad_vuole_sfidarti);
        testoVuoleSfidarti.setTypeface(WdgApplication.CONFORTA);
        testoVuoleSfidarti.setText(titolo);
        gioca = (Button) findViewById(R.id.ad_gioca);
        gioca.setTypeface(WdgApplication.FACEBOOK);
        gioca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes fragmentDaMostrare on unchanged and finishes this activity so it does not
                // remain on the back stack.
                Intent goSfide = new Intent(DialogActivity.this, SfideActivity.class);
                goSfide.putExtra("daMostrare", fragmentDaMostrare);
                startActivity(goSfide);
                DialogActivity.this.finish();
            }
        });

        testoSfidante.setText(sfidante);
    }


    @Override
    protected void onResume() {
        super.onResume();
        application.checkForUpdates(this);

    }

    /**
     * Fetches one player's profile; only sfidanti[0] is read.
     */
    public class ProfiloTask extends AsyncTask<String, Integer, RispostaServer> {

        @Override
        protected RispostaServer doInBackground(String... sfidanti) {

            Log.e("ProfiloTask", "doInBackground");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sent as form parameters; RestClient parses the reply into a RispostaServer.
            params.add(new BasicNameValuePair("act", "21"));
            params.add(new BasicNameValuePair("nick", sfidanti[0]));
            RispostaServer ris;
            try {
                ris = RestClient.doPostEccezione("http://api.example/utenti", params, RispostaServer.class);

            } catch (IOException e) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so this -1
                // placeholder never reaches onPostExecute.
                ris = new RispostaServer(-1);
                cancel(false);

            }

            return ris;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            //mostriamo un popup in cui diciamo che la connessione ad internet non riesce
            StandardDialog sd = new StandardDialog(DialogActivity.this, getString(R.string.no_internet), true, false);
            sd.show();
        }

        @Override
        protected void onPostExecute(RispostaServer result) {
            super.onPostExecute(result);

            if (result != null) {

                Gson gson = new Gson();
                // Parses the extra data as an Utente. Its avatar decides between a Facebook
                // picture and a built-in drawable. An error reply (e.g. an unknown nick) has none.
                Utente u = gson.fromJson(result.getExtraData(), Utente.class);
                if (u == null) {
                    return;
                }
                // Same -1 rule as in onCreate, but here the loader is given the Facebook id, not
                // the Utente.
                if (u.getAvatar() == -1) {
                    mImageLoader.load(u.getFacebookId(), ivSfidante);
                } else {
                    ivSfidante.setImageResource(Avatar.getAvatar(u.getAvatar(), true));
                }

            }
        }

    }
}
