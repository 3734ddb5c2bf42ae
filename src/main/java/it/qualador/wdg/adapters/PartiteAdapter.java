/*
 * Shows the player's game list, whose items are either incoming challenge requests (Richiesta) or
 * games (Partita), binding each row through a PartiteViewCache. A request row opens
 * DialogSfidaActivity. A game row names the opponent and, depending on whether the game is running
 * and on the list-wide mioTurno flag, offers to play or view it in PartitaActivity; finished games
 * also show a result thumb. Tapping a game's avatar hands the opponent's nick to SfideActivity
 * through its static fields. SfidaTask sends a challenge request and shows the server's message in
 * a toast.
 */
package it.qualador.wdg.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.PartitaActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.SfideActivity;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.Avatar;
import it.qualador.wdg.utils.Bandiere;
import it.qualador.wdg.utils.DialogSfidaActivity;
import it.qualador.wdg.utils.FacebookImageLoader;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PartiteAdapter extends ArrayAdapter<Object> {

	private Context context;
	private int mResource;
	private LayoutInflater mInflater;
	/**
	 * One flag for the whole list: true means every running game here is waiting for the player's
	 * move.
	 */
	private boolean mioTurno;
	private FacebookImageLoader mImageLoader;
	private Utente utente;


	public PartiteAdapter(Context context, int resource, List<Object> objects, Utente utente, boolean mioTurno) {
		super(context, resource, objects);
		this.context = context;
		this.utente = utente;
		this.mioTurno = mioTurno;
		
		mResource = resource;
		mInflater = LayoutInflater.from(context);
		mImageLoader = new FacebookImageLoader(context);
	}
	
	/**
	 * Any message posted here triggers notifyDataSetChanged on the thread whose looper the Handler
	 * bound to when it was built.
	 */
	public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	notifyDataSetChanged();
        	
        }
    };


	/**
	 * Sends a challenge request (act 10) for the friend given as first argument. Unlike the
	 * friends-list version, it shows no progress dialog and sends no language.
	 */
	public class SfidaTask extends AsyncTask<Utente, Integer, RispostaServer>{



		@Override
		protected RispostaServer doInBackground(Utente... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("facebookId", sfidanti[0].getFacebookId()));
			params.add(new BasicNameValuePair("idPlayerSRC", utente.getNick()));
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0].getNick()));

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://server.example/richieste", params, RispostaServer.class);	
			}catch(IOException ioe){
				risposta = new RispostaServer(-1);
				// cancel(false) routes the task to onCancelled, which shows the no-internet
				// dialog, instead of onPostExecute.
				this.cancel(false);
			}
			return risposta;
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(context, context.getString(R.string.no_internet), true, false);
			sd.show();
		}


		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);

			if(result != null){
				// Shows whatever message the server returned, whether the request succeeded or
				// not.
				Toast.makeText(context, result.getMessaggio(), Toast.LENGTH_LONG).show();
			}
		}


	}
	

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Anything that is not a Richiesta is cast to Partita, so the list may hold only these two
		// types.
		Object elemento = getItem(position);
		final Richiesta richiesta;
		final Partita partita;
		
		if(elemento instanceof Richiesta){
			richiesta = (Richiesta) elemento;
			partita = null;
		}else{
			partita = (Partita) elemento;
			richiesta = null;
		}

		LinearLayout vista;
		PartiteViewCache rvc;

		// Reuses a recycled row and its cached views when possible. Every widget below is reset,
		// because the row may have shown the other item type.
		if(convertView==null){
			vista = (LinearLayout)mInflater.inflate(mResource,null);
			rvc = new PartiteViewCache(vista);
			vista.setTag(rvc);
		}
		else{
			vista = (LinearLayout)convertView;
			rvc = (PartiteViewCache) vista.getTag();
		}

		TextView nick = rvc.getNick();
		nick.setTypeface(WdgApplication.NICK_FONT);
		TextView didascalia = rvc.getNome();
		didascalia.setTypeface(WdgApplication.CONFORTA);
		didascalia.setVisibility(View.VISIBLE);
		// The notification icon is optional in the layout, hence the null check. It is hidden by
		// default and shown again only for finished games flagged for notification.
		if(rvc.getNotifica() != null) rvc.getNotifica().setVisibility(View.INVISIBLE);
		Button bottone = rvc.getBottone();
		bottone.setTypeface(WdgApplication.FACEBOOK);

		if(elemento instanceof Richiesta){
			nick.setText(richiesta.getIdPlayerSRC());
			didascalia.setText(context.getString(R.string.adapter_vuole_sfidarti));
			bottone.setText(context.getString(R.string.adapter_richiesta));
			bottone.setBackgroundResource(R.drawable.sfondo_rifiuta);
			bottone.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
				
					Intent i = new Intent(context, DialogSfidaActivity.class);
					i.putExtra("richiesta", new Gson().toJson(getItem(position)));
					// FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
					// Activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
					
				}
			});
			ImageView avatar = rvc.getAvatar();
			// A recycled game row may still carry the avatar's stats listener, so it is removed
			// for requests.
			avatar.setOnClickListener(null);
			if(richiesta.getAvversario() != null){
				// The Facebook picture is used only when the opponent has no avatar number (0 or
				// less) and a non-empty Facebook id; otherwise the numbered built-in avatar is
				// shown.
				if(richiesta.getAvversario().getAvatar() <= 0 
						&& richiesta.getAvversario().getFacebookId() != null 
						&& richiesta.getAvversario().getFacebookId().length()>0){
					
					mImageLoader.load(richiesta.getAvversario().getFacebookId(), avatar);
	
				}else{
					avatar.setImageResource(Avatar.getAvatar(richiesta.getAvversario().getAvatar(), true));
				}
			}
			ImageView bandiera = rvc.getBandiera();
			bandiera.setImageResource(Bandiere.getBandieraTriangolare(richiesta.getLingua()));
		}else{

			// The opponent is whichever player is not the user, compared ignoring case. With
			// player1 "p1", player2 "p2" and nick "P1", the row shows "p2".
			if(partita.getPlayer1().equalsIgnoreCase(utente.getNick())){
				nick.setText(partita.getPlayer2());
			}else{
				nick.setText(partita.getPlayer1());
			}
			ImageView bandiera = rvc.getBandiera();
			bandiera.setImageResource(Bandiere.getBandieraTriangolare(partita.getLingua()));
			
			if(partita.isInCorso()){
				
				if(mioTurno){
				
					didascalia.setText(context.getString(R.string.adapter_aspetta_te));
					bottone.setBackgroundResource(R.drawable.sfondo_richiesta);
					bottone.setVisibility(View.VISIBLE);
					bottone.setText(context.getString(R.string.adapter_gioca));
					bottone.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							
							Intent intent = new Intent(context, PartitaActivity.class);
							// The item is read again at click time and serialized to JSON; the
							// activity starts only if that item is non-null.
							intent.putExtra("partita", new Gson().toJson(getItem(position)));
							if(getItem(position) != null){
								context.startActivity(intent);
							}
							
						}
					});
				
				}else{

					bottone.setText(context.getString(R.string.adapter_vedi));
					bottone.setBackgroundResource(R.drawable.sfondo_gioca);
					bottone.setVisibility(View.VISIBLE);
					bottone.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View arg0) {
							Intent intent = new Intent(context, PartitaActivity.class);
							intent.putExtra("partita", new Gson().toJson(getItem(position)));
							if(getItem(position) != null){
								context.startActivity(intent);
							}
							
						}
					});
					didascalia.setText(context.getString(R.string.adapter_stai_aspettando));
					
				}
				
			}else{
				
				bottone.setText(context.getString(R.string.adapter_vedi));
				bottone.setBackgroundResource(R.drawable.sfondo_gioca);
				// Finished games drop the caption and show the result thumb instead.
				didascalia.setText("");
				didascalia.setVisibility(View.GONE);
				ImageView notifica = rvc.getNotifica();
				if(partita.isDaNotifiacare()){
					notifica.setVisibility(View.VISIBLE);
				}else{
					notifica.setVisibility(View.INVISIBLE);
				}
				bottone.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View arg0) {
						Intent intent = new Intent(context, PartitaActivity.class);
						intent.putExtra("partita", new Gson().toJson(getItem(position)));
						if(getItem(position) != null){
							context.startActivity(intent);
						}
						
					}
				});
				
				ImageView pollice = rvc.getPollice();
				if(pollice != null){
					// A winner equal to the user's nick gives thumbs up; this check is
					// case-sensitive, unlike the opponent check. An empty or null winner gives the
					// neutral image, and any other name gives thumbs down. For example, winner
					// "p2" with user "p1" shows thumbs down.
					if(partita.getVincitore()!=null){
						
						if(partita.getVincitore().equals(utente.getNick())){
							pollice.setImageResource(R.drawable.pollice_su);
						}else{
							if(partita.getVincitore().length() == 0)
								pollice.setImageResource(R.drawable.pollice_bu);
								
							else
								pollice.setImageResource(R.drawable.pollice_giu);
						}
						
					}else{
						pollice.setImageResource(R.drawable.pollice_bu);
					}
				}
			}

			ImageView avatar = rvc.getAvatar();
			if(partita.getAvversario() != null){
				if(partita.getAvversario().getAvatar() <= 0 
						&& partita.getAvversario().getFacebookId() != null 
						&& partita.getAvversario().getFacebookId().length()>0){
					
					mImageLoader.load(partita.getAvversario().getFacebookId(), avatar);
	
				}else{
					avatar.setImageResource(Avatar.getAvatar(partita.getAvversario().getAvatar(), true));
				}
			}
			avatar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					// Stores the opponent's nick in SfideActivity.avvStats before triggering
					// SfideActivity.binvisibile, so the nick is in place when that click is
					// handled.
					Partita corrente = (Partita)getItem(position);
					if(corrente.getPlayer1().equalsIgnoreCase(utente.getNick())){
						SfideActivity.avvStats = corrente.getPlayer2();
					}else{
						SfideActivity.avvStats = corrente.getPlayer1();
					}
					
					SfideActivity.binvisibile.performClick();
				}
			});
		}

		return vista;
	}

}
