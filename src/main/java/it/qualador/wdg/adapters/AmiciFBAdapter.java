/*
 * Fills a list of Facebook friends, one row per Utente, and lets the player challenge a friend who
 * already uses the app or invite one who does not. getView binds each row through an
 * AmiciViewCache and wires up three actions. The main button starts SfidaTask for app users, or
 * opens a Facebook feed dialog through spammaSullaBacheca for everyone else. The star image asks
 * for confirmation and then runs AddAmicoTask. Both tasks post to the game server off the UI
 * thread and report back in dialogs; AddAmicoTask also swaps the shared utente field for the
 * server's copy, so later requests send the updated user. Each friend's pressed flag lives on its
 * Utente, which keeps a clicked row in its waiting state when the row is rebuilt.
 */
package it.qualador.wdg.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.DialogProgressBar;
import it.qualador.wdg.utils.FacebookImageLoader;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AmiciFBAdapter extends ArrayAdapter<Utente> {

	private Context context;
	private List<Utente> oggetti = null;
	private int mResource ;
	private LayoutInflater mInflater;

	private FacebookImageLoader mImageLoader;
	/**
	 * The current player. SfidaTask reads its nick as the sender, while AddAmicoTask sends it as
	 * JSON and then replaces it with the server's reply.
	 */
	private Utente utente;
	private WdgApplication application;
	/**
	 * Set together with dialogAction and dialogParams just before a feed dialog is shown; all
	 * three are set back to null once its completion listener has run.
	 */
	private WebDialog dialog = null;
	private String dialogAction = null;
	private Bundle dialogParams = null;

	
	public AmiciFBAdapter(Context context, int resource,
			List<Utente> objects, Utente utente, WdgApplication application) {
		super(context, resource, objects);
		this.context = context;
		oggetti = objects;
		this.utente = utente;
		this.application = application;
		mResource = resource;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new FacebookImageLoader(context);
	}
	/**
	 * Any message posted here triggers notifyDataSetChanged, so other threads can ask for a
	 * redraw. The Handler binds to the looper of the thread that builds the adapter, so build the
	 * adapter on the UI thread for the redraw to run there.
	 */
	public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        	notifyDataSetChanged();
        	
        }
    };


	/**
	 * Sends a challenge request (act 10) for the friend passed as first argument. It carries the
	 * player's nick as sender, the friend's nick as receiver and the stored language preference.
	 */
	public class SfidaTask extends AsyncTask<Utente, Integer, RispostaServer>{

		DialogProgressBar dpb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog appears on the UI thread before the request. It is dismissed in
			// onPostExecute or in onCancelled, whichever of the two runs.
			this.dpb = new DialogProgressBar(context, context.getString(R.string.fi_loading));
			this.dpb.show();
		}

		@Override
		protected RispostaServer doInBackground(Utente... sfidanti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "10"));
			params.add(new BasicNameValuePair("facebookId", sfidanti[0].getFacebookId()));
			params.add(new BasicNameValuePair("casuale", "false"));
			params.add(new BasicNameValuePair("idPlayerSRC", utente.getNick()));
			// Falls back to "EN" when no language has been stored.
			params.add(new BasicNameValuePair("lingua", PreferenceManager.getDefaultSharedPreferences(context).getString("language", "EN") ));
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0].getNick()));

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://server.example/richieste", params, RispostaServer.class);	
			}catch(IOException ioe){
				// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute, so this
				// -1 reply is never shown and the user sees the no-internet dialog.
				risposta = new RispostaServer(-1);
				this.cancel(false);
			}
			return risposta;
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (this.dpb != null && this.dpb.isShowing()) {
				this.dpb.dismiss();
			}
			StandardDialog sd = new StandardDialog(context, context.getString(R.string.no_internet), true, false);
			sd.show();
		}


		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			if (this.dpb != null && this.dpb.isShowing()) {
				this.dpb.dismiss();
			}

			// Any non-null reply counts as sent; its status code is not checked here.
			if(result != null){
				StandardDialog sd = new StandardDialog(context, context.getString(R.string.richiesta_inviata), true, false);
				sd.show();
			}
		}


	}

	
	/**
	 * Asks the server (act 25) to add the friend with the given Facebook id to the player's
	 * friends, sending the whole current Utente as JSON. It then adopts the updated Utente that
	 * comes back.
	 */
	public class AddAmicoTask extends AsyncTask<String, Integer, RispostaServer>{

		DialogProgressBar dpb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			this.dpb = new DialogProgressBar(context, context.getString(R.string.fi_loading));
			this.dpb.show();
		}

		@Override
		protected RispostaServer doInBackground(String... daAggiungere) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "25"));
			params.add(new BasicNameValuePair("facebookId", daAggiungere[0]));
			// Gson serializes the current utente field, so a user already replaced by an earlier
			// AddAmicoTask is the one sent.
			params.add(new BasicNameValuePair("Utente", new Gson().toJson(utente)));

			RispostaServer risposta;
			try{
				risposta = RestClient.doPostEccezione("http://server.example/utenti", params, RispostaServer.class);	
			}catch(IOException ioe){
				risposta = new RispostaServer(-1);
				// Same failure path as SfidaTask: cancelling routes the task to onCancelled and
				// the no-internet dialog.
				this.cancel(false);
			}
			return risposta;
		}


		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (this.dpb != null && this.dpb.isShowing()) {
				this.dpb.dismiss();
			}
			StandardDialog sd = new StandardDialog(context, context.getString(R.string.no_internet), true, false);
			sd.show();
		}


		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			if (this.dpb != null && this.dpb.isShowing()) {
				this.dpb.dismiss();
			}

			// The whole update sits in a try block, so any exception while reading or storing the
			// reply is caught and dropped.
			try{
				
				// Guarantees the current user has a non-null friends list before the reply is
				// read.
				if(utente.getAmici()==null){
					utente.setAmici(new LinkedList<String>());
				}
				
				// A reply with no user keeps the current one.
				Utente aggiornato = new Gson().fromJson(result.getExtraData(), Utente.class);
				if(aggiornato != null){
					utente = aggiornato;
					application.setUtente(utente);
					// The new user is kept in three places in turn: this adapter, the application
					// object, and the preferences under RISPOSTA_UTENTE, which commit writes to
					// storage.
					application.getEditor().putString("RISPOSTA_UTENTE", new Gson().toJson(utente));
					application.getEditor().commit();
					notifyDataSetChanged();
				}
					
			}catch(Exception e){
			}
		}


	}

	/**
	 * Rebinds the row for the friend at position, reusing a recycled view and its AmiciViewCache
	 * tag when one is given. Every widget and listener is reset, because a recycled view may still
	 * carry another friend's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Utente amico = getItem(position);

		LinearLayout viewAmico;
		AmiciViewCache avc;

		if(convertView==null){ 
			viewAmico = (LinearLayout)mInflater.inflate(mResource,null);
			avc = new AmiciViewCache(viewAmico);
			viewAmico.setTag(avc);
		}
		else{
			viewAmico = (LinearLayout)convertView;
			avc = (AmiciViewCache) viewAmico.getTag();
		}

		// The visible nick view shows the friend's name, while the hidden nome view holds the
		// nick.
		TextView nick = avc.getNick();
		nick.setText(amico.getNome());
		nick.setTypeface(WdgApplication.CONFORTA);
		TextView nome = avc.getNome();
		nome.setVisibility(View.GONE);
		nome.setText(amico.getNick());
		nome.setTypeface(WdgApplication.CONFORTA);
		final Button button = avc.getBottone();
		// The button has four states: app user or not, crossed with whether the friend was already
		// clicked. A clicked friend shows the disabled wait text, so no second request can start
		// from a redrawn row. The flag is set in the click listener and this adapter never clears
		// it.
		if(amico.isAppUser()){
			if(amico.isPressed()){
				button.setText(context.getText(R.string.wait));
				button.setBackgroundResource(R.drawable.sfondo_richiesta_q);
				button.setEnabled(false);
			}else{
				button.setText(context.getText(R.string.adapter_gioca));
				button.setBackgroundResource(R.drawable.sfondo_gioca_amico);
				button.setEnabled(true);
			}
		}else{
			if(amico.isPressed()){
				button.setEnabled(false);
				button.setText(context.getText(R.string.wait));
				button.setBackgroundResource(R.drawable.sfondo_invita_q);
			}else{
				button.setEnabled(true);
				button.setText(context.getText(R.string.adapter_invita));
				button.setBackgroundResource(R.drawable.sfondo_invita);
			}
		}
		final ImageView stellina = avc.getStellina();
		// Only app users can be added, so only their star is clickable, and it opens a confirm
		// dialog first.
		if(amico.isAppUser()){
			stellina.setImageResource(R.drawable.ombra_profilo_piu);
			stellina.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
		            final StandardDialog sd = new StandardDialog(context, context.getString(R.string.aggiungi_amico), true, true);
		            sd.setOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The star switches to its minus image at once, before the server
							// replies.
							stellina.setImageResource(R.drawable.ombra_profilo_meno);
				            new AddAmicoTask().execute(amico.getFacebookId());
				            sd.dismiss();
				            
						}
					});
		            sd.show();
					
				}
			});
		}else{
			stellina.setImageResource(R.drawable.ombra_profilo);
			// Clearing the listener matters because a recycled row may still carry one from an
			// app-user friend.
			stellina.setOnClickListener(null);
		}

		button.setTypeface(WdgApplication.FACEBOOK);
		// The listener is replaced on every bind, so it always refers to the friend at this
		// position.
		button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				if(amico.isAppUser()){
					button.setBackgroundResource(R.drawable.sfondo_gioca_q);
				}else{
					button.setBackgroundResource(R.drawable.sfondo_invita_q);
				}
				button.setText(context.getText(R.string.wait));
				// The button is disabled and the friend marked pressed before the request starts,
				// so later binds keep showing the wait state.
				button.setEnabled(false);
				if(!amico.isAppUser()){
					amico.setPressed(true);
					spammaSullaBacheca(amico.getFacebookId());
				}else{
					amico.setPressed(true);
					new SfidaTask().execute(amico);
				}
			}
		});
		
		
		ImageView avatar = avc.getAvatar();
		// The picture is loaded only for a non-empty Facebook id; otherwise the avatar view is
		// left as it was.
		if(amico.getFacebookId()!=null&&amico.getFacebookId().length()>0){
			mImageLoader.load(amico.getFacebookId(), avatar);
		}

		return viewAmico;
	}

	
	/**
	 * Opens a Facebook web dialog for the given action using the active session. Only a completion
	 * without error counts an invite toward achievements and saves the progress; a cancel or any
	 * other error counts nothing. In every case the three dialog fields are cleared afterwards.
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
        dialog = new WebDialog.Builder(context, Session.getActiveSession(), action, params).
                setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                        FacebookException error) {
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                            } else {
                            }
                        } else {
                            application.getAchievementsChallengeChecker().incrementaFbInvites();
                            application.getAchievementsChallengeChecker().salvaTutto();
                        }
                        dialog = null;
                        dialogAction = null;
                        dialogParams = null;
                    }
                })
                .build();
        dialogAction = action;
        dialogParams = params;
        dialog.show();
    }
	
	/**
	 * Prefills a feed post addressed ("to") to the friend's Facebook id, using the app's name,
	 * caption, description, link and picture from resources. The player then confirms it in the
	 * feed dialog.
	 */
	private void spammaSullaBacheca(String id) {
        Bundle postParams = new Bundle();
        postParams.putString("name", context.getString(R.string.fb_name));
        postParams.putString("caption", context.getString(R.string.fb_caption));
        postParams.putString("description", context.getString(R.string.fb_description));
        postParams.putString("link", context.getString(R.string.fb_link));
        postParams.putString("to", id);
        postParams.putString("picture", context.getString(R.string.fb_picture));
        
        showDialogWithoutNotificationBar("feed", postParams);
    }

	/**
	 * Posts the same story straight to the player's own feed through a Graph POST to me/feed, run
	 * on a RequestAsyncTask so no dialog is shown.
	 */
	private void publishStoryOnMyFeed() {
        Session session = Session.getActiveSession();

        Bundle postParams = new Bundle();
        postParams.putString("name", context.getString(R.string.fb_name));
        postParams.putString("caption", context.getString(R.string.fb_caption));
        postParams.putString("description", context.getString(R.string.fb_description));
        postParams.putString("link", context.getString(R.string.fb_link));
        postParams.putString("picture", context.getString(R.string.fb_picture));

        Request.Callback callback= new Request.Callback() {
            public void onCompleted(Response response) {
                JSONObject graphResponse = response
                                           .getGraphObject()
                                           .getInnerJSONObject();
                String postId = null;
                try {
                    // A response without an id leaves postId null.
                    postId = graphResponse.getString("id");
                } catch (JSONException e) {
                }
                FacebookRequestError error = response.getError();
            }
        };

        Request request = new Request(session, "me/feed", postParams, 
                              HttpMethod.POST, callback);

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }
	
	
}
