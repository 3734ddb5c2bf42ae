/*
 * Receives push messages from Google Cloud Messaging, parses each as a JSON RispostaServer and
 * routes it by its numeric code to handlers for challenges, rounds, matches and chat. If a
 * matching screen reports itself in front through its static inFront flag, a handler forwards the
 * payload to it through a LocalBroadcastManager intent. Otherwise it posts a system notification
 * whose tap opens MainActivity with a navigation extra. Accepted challenges, random matches and
 * some completed rounds start a RoundTimer, which warns the player after DELAY_AVVERTIMENTO
 * minutes and abandons the match through AbbandonaPartitaTask DELAY_CHIUSURA minutes later if the
 * round is still unplayed. Chat messages from senders not in the blocked-users file are appended
 * to a per-sender history file kept by the application.
 */
package it.qualador.wdg;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.chat.ChatActivity;
import it.qualador.wdg.chat.OneComment;
import it.qualador.wdg.engine.challenge.ChallengeEngineActivity;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Punteggio;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.DialogActivity;
import it.qualador.wdg.utils.DialogSfidaActivity;
import it.qualador.wdg.utils.RestClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Action strings for local broadcasts, so receivers must register for these exact values.
	 * UPDATE_SFIDE is sent while SfideActivity is in front, UPDATE_PARTITA while PartitaActivity
	 * is, and UPDATE_CHAT while ChatActivity or PartitaActivity is.
	 */
	public static final String UPDATE_SFIDE = "it.qualador.fivecolors.GCMIntentService.REQUEST_PROCESSED";
	public static final String UPDATE_PARTITA = "it.qualador.fivecolors.GCMIntentService.REQUEST_PARTITE";
	public static final String UPDATE_CHAT = "it.qualador.fivecolors.GCMIntentService.REQUEST_CHAT";
	/**
	 * Reassigned at the start of every onMessage. The handlers below and the RoundTimer and
	 * AbbandonaPartitaTask inner classes all read this field.
	 */
	WdgApplication application = (WdgApplication) getApplication();
	/**
	 * Ids used both as the notification id and as the PendingIntent request code, so a new
	 * notification with the same id replaces the one already shown.
	 */
	public final static int NOTIFICA_SFIDA = 200;
	public final static int NOTIFICA_FINE_ROUND = 201;
	public final static int NOTIFICA_FINE_PARTITA = 202;
	public final static int NOTIFICA_VITA = 203;
	/**
	 * Both delays are in minutes, since every schedule call uses TimeUnit.MINUTES. The warning
	 * comes 585 minutes after a timer starts and the abandon 15 minutes after that, 600 minutes or
	 * ten hours in all.
	 */
	public final static long DELAY_AVVERTIMENTO = 585;
	public final static long DELAY_CHIUSURA = 15;

	/**
	 * checkDevice and checkManifest throw when the device or the manifest lacks GCM support, so
	 * register is reached only when both pass. It uses the same sender id string as the
	 * constructor.
	 */
	public static void register(Context mContext) {

		GCMRegistrar.checkDevice(mContext);
		GCMRegistrar.checkManifest(mContext);
		GCMRegistrar.register(mContext, "YOUR_GCM_SENDER_ID");

	}
	
	/**
	 * Unregistration completes asynchronously through the onUnregistered callback, which does
	 * nothing here.
	 */
	public static void unregister(Context mContext){
		
		GCMRegistrar.unregister(mContext);
		
	}

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onError(Context mContext, String errorId) {
	}

	@Override
	public void onRegistered(Context mContext, String registrationId) {
		// Only logs the id; nothing in this class sends it to the game server.
		Log.e("Registration", registrationId);

	}

	@Override
	protected void onUnregistered(Context mContext, String mRegistrationId) {

	}

	@Override
	public void onMessage(Context mContext, Intent mIntent) {

		// Refreshed here, after construction, because every handler called below reads this field.
		application = (WdgApplication) getApplication();

		RispostaServer rispostaServer;
		// The payload is the JSON string in the "message" extra. Malformed JSON throws inside the
		// try, and the message is then only logged.
		String messaggio = mIntent.getStringExtra("message");

		try {
			
			rispostaServer = new Gson().fromJson(messaggio, RispostaServer.class);

			Utente utente = ((WdgApplication) getApplication()).getUtente();

			// When no user is logged in, messages are dropped without any broadcast or
			// notification.
			if (utente != null) {

				// Codes not listed fall through to default and are ignored.
				switch (rispostaServer.getCodice()) {

				case 1004: // richiesta di sfida
					// showPopup chooses between opening a dialog activity over whatever is on
					// screen and posting a notification. FLAG_ACTIVITY_NEW_TASK is needed because
					// a Service is not an Activity context.
					if (WdgApplication.showPopup) {
						Intent i = new Intent(mContext, DialogSfidaActivity.class);
						i.putExtra("richiesta", new Gson().fromJson(messaggio, RispostaServer.class).getExtraData());
						i.putExtra("GOTO_SFIDE", true);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else
						lanciaNotificaDiSfida(rispostaServer);

					break;
				case 1001: // sfida accettata

					lanciaNotificaDiSfidaAccettata(rispostaServer);

					break;
				case 1005: // sfida casuale pronta

					if (WdgApplication.showPopup) {
						Intent i = new Intent(mContext, DialogActivity.class);
						i.putExtra("partita", new Gson().fromJson(messaggio, RispostaServer.class).getExtraData());
						i.putExtra("messaggio", getString(R.string.pronto_a_giocare));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else
						lanciaNotificaDiSfidaCasuale(rispostaServer);

					break;
				case 2: // round completato
					Log.e("RoundCompletato", "RoundCompletato");
					lanciaNotificaDiFineRound(rispostaServer);

					break;
				case 1002: // partita completata
					Log.e("Arbitro chiama", "Fine partita");
					lanciaNotificaDiFinePartita(rispostaServer);

					break;
				case 5002: // messaggio di chat

					// With the CHAT_ENABLED setting off, chat messages are neither stored nor
					// shown.
					if(application.getSettings().getBoolean("CHAT_ENABLED", true))
						gestisciMessaggio(rispostaServer);

					break;
				default:
					break;
				}
			}
		} catch (Exception e) {

			// Any failure in parsing or in a handler lands here; only the raw payload is logged,
			// and the message is lost.
			Log.e("Messaggio", messaggio);

		}

	}

	/**
	 * Builds the notification for RoundTimer. avvertimento picks the warning text or the closing
	 * text, and the opponent's nick follows either one. It uses NOTIFICA_FINE_ROUND, so it
	 * replaces any round notification on screen.
	 */
	private void notificaTimer(String avversario, boolean avvertimento) {

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				application.getApplicationContext()).setSmallIcon(
				R.drawable.ic_launcher).setContentTitle(
				getString(R.string.app_name)).setAutoCancel(true).setSound(
				alarmSound).setLights(Color.BLUE, 500, 500);

		if (avvertimento)
			mBuilder.setContentText(getResources().getString(
					R.string.timer_avvertimento)
					+ " " + avversario);
		else
			mBuilder.setContentText(getResources().getString(
					R.string.timer_avviso_tavolino)
					+ " " + avversario);

		Intent resultIntent;

		// The tap target depends on login state when the timer fires: the challenge list if a user
		// is logged in, the login screen otherwise.
		if (((WdgApplication) getApplication()).getUtente() != null) {
			resultIntent = new Intent(application.getApplicationContext(),
					MainActivity.class);
			resultIntent.putExtra("GOTO_SFIDE", true);
		} else {
			resultIntent = new Intent(application.getApplicationContext(),
					MainActivity.class);
			resultIntent.putExtra("GOTO_LOGIN", true);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(application.getApplicationContext());
		stackBuilder.addNextIntent(resultIntent);

		// Every notification here targets MainActivity, with its notification id as request code.
		// Extras don't distinguish PendingIntents, so CANCEL_CURRENT cancels the earlier one of the
		// same id and the new extras take effect.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICA_FINE_ROUND,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(NOTIFICA_FINE_ROUND, mBuilder.build());

	}

	private void lanciaNotificaDiSfidaAccettata(
			RispostaServer risposta) {

		// The extra data is the accepted match, and its first round starts the unplayed-round
		// timer.
		Partita p = new Gson().fromJson(risposta.getExtraData(), Partita.class);

		ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

		String avversario;

		// The opponent is whichever player is not the current user's nick; if player1 does not
		// match, player1 is chosen as the opponent.
		if (p.getPlayer1().equals(application.getUtente().getNick()))
			avversario = p.getPlayer2();
		else
			avversario = p.getPlayer1();

		// The timer is scheduled before the nick check below, so it starts even when no screen
		// update or notification follows.
		worker.schedule(new RoundTimer(p.getListaRound().get(0), p.getId(),
				avversario, RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO,
				TimeUnit.MINUTES);
		// shutdown lets the already scheduled task still run after its delay and then ends the
		// executor's thread; no further tasks can be added.
		worker.shutdown();

		// Screen updates and notifications are skipped when the message text equals the user's own
		// nick.
		if (application.getUtente() != null && !application.getUtente().getNick().equals(risposta.getMessaggio())) {

			// An in-front challenge list gets the raw extra data with messaggio 1 and refreshes
			// itself. Otherwise a notification is posted, unless the challenge engine is on screen
			// or NOTIFICHE_ROUNDS is off.
			if (SfideActivity.inFront) {

				LocalBroadcastManager broadcaster = LocalBroadcastManager
						.getInstance(this);

				Intent intent = new Intent(UPDATE_SFIDE);
				intent.putExtra("messaggio", 1);
				intent.putExtra("risposta", risposta.getExtraData());

				broadcaster.sendBroadcast(intent);

			} else if (!ChallengeEngineActivity.inFront && application.getSettings().getBoolean("NOTIFICHE_ROUNDS", true)) {

				Uri alarmSound = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
						.setSound(alarmSound)
						.setLights(Color.BLUE, 500, 500)
						.setContentText(
								risposta.getMessaggio() + " "
										+ getString(R.string.n_richiesta_accettata));

				// Creates an Intent for the Activity
				Intent resultIntent;

				if (((WdgApplication) getApplication()).getUtente() != null) {
					resultIntent = new Intent(this, MainActivity.class);
					resultIntent.putExtra("GOTO_SFIDE", true);
				} else {
					resultIntent = new Intent(this, MainActivity.class);
					resultIntent.putExtra("GOTO_LOGIN", true);
				}

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

				stackBuilder.addNextIntent(resultIntent);

				// Shares its id and request code with round and timer notifications, so whichever
				// comes last replaces the others.
				PendingIntent resultPendingIntent = stackBuilder
						.getPendingIntent(NOTIFICA_FINE_ROUND, PendingIntent.FLAG_CANCEL_CURRENT);

				// Put the PendingIntent into the notification builder
				mBuilder.setContentIntent(resultPendingIntent);
				// Notifications are issued by sending them to the
				// NotificationManager system service.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Builds an notification and issues it.

				mNotificationManager.notify(NOTIFICA_FINE_ROUND,
						mBuilder.build());

			}

		}

	}

	/**
	 * Stores an incoming chat message, then either broadcasts it to an open chat or match screen
	 * or notifies the user. The blocked-users list is read first, from the bloccati_5c file.
	 */
	private void gestisciMessaggio(RispostaServer rispostaServer) {
		
		Type listTypeString = new TypeToken<LinkedList<String>>() {}.getType();
		
		LinkedList<String>utentiBloccati;
		
		// If the file can't be read or parsed, or parses to null so that the loop throws, an empty
		// list is written back and later messages find a valid file.
		try {
			utentiBloccati = new Gson()
					.fromJson(application.readFromFile("bloccati_5c"),listTypeString);
			for(String u:utentiBloccati)
				Log.e("bloccato", "-"+u);
		} catch (Exception e1) {
			utentiBloccati = new LinkedList<String>();
			application.writeToFile(new Gson().toJson(utentiBloccati), "bloccati_5c");
		}
		
		OneComment oc = new Gson().fromJson(rispostaServer.getMessaggio(),
				OneComment.class);
		// The local arrival time replaces any timestamp sent with the message, and the message
		// starts unread.
		oc.setTimestamp(new Date());
		oc.setLetto(false);
		
		// Each sender's history lives in a file named after the sender's nick. A null sender
		// becomes the string "null" through the concatenation.
		String nomeFileChat = oc.getMittente() + "";
		
		// Messages whose sender name fails isNomeFileChat, or whose sender is blocked, are dropped
		// silently: they are neither stored nor shown.
		if(isNomeFileChat(nomeFileChat) && !utentiBloccati.contains(oc.getMittente())){
			
			Type listTypeMessaggi = new TypeToken<LinkedList<OneComment>>() {}
					.getType();
			
			LinkedList<OneComment> listaMessaggi;
			
			// An unreadable file starts a new history. Only IOException is caught here, so a parse
			// failure propagates to the catch in onMessage.
			try {
				listaMessaggi = new Gson()
						.fromJson(application.readFromFile(nomeFileChat),listTypeMessaggi);
			} catch (IOException e) {
				listaMessaggi = new LinkedList<OneComment>();
			}

			if(listaMessaggi==null)
				listaMessaggi = new LinkedList<OneComment>();
			
			listaMessaggi.add(oc);
			
			// Keeps at most 50 messages. A file with 50 entries grows to 51 with this one, then
			// the oldest is removed, leaving 50.
			if(listaMessaggi.size() > 50)
				listaMessaggi.removeFirst();
			
			String messaggi = new Gson().toJson(listaMessaggi); 
			application.writeToFile(messaggi, nomeFileChat);
			
			
			
			// Both the chat screen and the match screen get the whole RispostaServer re-serialized
			// as JSON under UPDATE_CHAT, and the chat screen takes priority.
			if(ChatActivity.inFront){
				//metto in lista e mostro

				LocalBroadcastManager broadcaster = LocalBroadcastManager
						.getInstance(this);

				Intent intent = new Intent(UPDATE_CHAT);
				intent.putExtra("messaggio", 1);
				intent.putExtra("risposta", new Gson().toJson(rispostaServer));

				broadcaster.sendBroadcast(intent);
				
			}else if(PartitaActivity.inFront){
				
				LocalBroadcastManager broadcaster = LocalBroadcastManager
						.getInstance(this);

				Intent intent = new Intent(UPDATE_CHAT);
				intent.putExtra("messaggio", 1);
				intent.putExtra("risposta", new Gson().toJson(rispostaServer));

				broadcaster.sendBroadcast(intent);
				
				
			}else if(application.getUtente()!=null 
					&& application.getUtente().getAmici().contains(oc.getMittente()) && application.getSettings().getBoolean("CHAT_NOTIFICATIONS", true)){
				
				lanciaNotificaDiMessaggio(oc);
			}
			
		
		}
		
	}

	/**
	 * Accepts a name only if it is non-empty, contains no '/', is not "." or "..", and is not the
	 * blocked-users file name. A sender name is therefore one plain path segment and never the
	 * block-list file.
	 */
	private static boolean isNomeFileChat(String nome) {
		return nome.length() > 0 && nome.indexOf('/') < 0
				&& !nome.equals(".") && !nome.equals("..")
				&& !nome.equals("bloccati_5c");
	}

	private void lanciaNotificaDiSfida(
			RispostaServer risposta) {
		
		// The extra data is the challenge request, and its source player id names the challenger
		// in the text.
		Richiesta r = new Gson()
				.fromJson(risposta.getExtraData(), Richiesta.class);

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setLights(Color.BLUE, 500, 500)
				.setContentText(
						r.getIdPlayerSRC() + " "
								+ getString(R.string.vuole_giocare));

		// Creates an Intent for the Activity
		Intent resultIntent;

		if (((WdgApplication) getApplication()).getUtente() != null) {
			resultIntent = new Intent(this, MainActivity.class);
			resultIntent.putExtra("GOTO_SFIDE", true);
		} else {
			resultIntent = new Intent(this, MainActivity.class);
			resultIntent.putExtra("GOTO_LOGIN", true);
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addNextIntent(resultIntent);

		// Uses NOTIFICA_SFIDA as both request code and id. Chat notifications use the same value,
		// so the latest of either kind replaces the other.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICA_SFIDA,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// Put the PendingIntent into the notification builder
		mBuilder.setContentIntent(resultPendingIntent);
		// Notifications are issued by sending them to the
		// NotificationManager system service.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Builds an notification and issues it.
		mNotificationManager.notify(NOTIFICA_SFIDA, mBuilder.build());

	}

	/**
	 * Notification for a chat message from a friend, showing the sender and the text. When a user
	 * is logged in, tapping it opens the chat with that nick.
	 */
	private void lanciaNotificaDiMessaggio(OneComment oc) {
		
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setAutoCancel(true)
				.setSound(alarmSound)
				.setLights(Color.BLUE, 500, 500)
				.setContentText(
						oc.getMittente() + ": " + oc.getComment()); 
		
		// Creates an Intent for the Activity
				Intent resultIntent;

				if (((WdgApplication) getApplication()).getUtente() != null) {
					resultIntent = new Intent(this, MainActivity.class);
					resultIntent.putExtra("GOTO_CHAT", true);
					resultIntent.putExtra("nick", oc.getMittente());
				} else {
					resultIntent = new Intent(this, MainActivity.class);
					resultIntent.putExtra("GOTO_LOGIN", true);
				}

				TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

				stackBuilder.addNextIntent(resultIntent);

				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICA_SFIDA,
						PendingIntent.FLAG_CANCEL_CURRENT);

				// Put the PendingIntent into the notification builder
				mBuilder.setContentIntent(resultPendingIntent);
				// Notifications are issued by sending them to the
				// NotificationManager system service.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				// Builds an notification and issues it.
				mNotificationManager.notify(NOTIFICA_SFIDA, mBuilder.build());
		
	}

	/**
	 * Handles an opponent finishing a round. It records the round as played by the opponent and,
	 * when the user has also played it, starts the timer for the next round. It then updates
	 * whichever screen is open or posts a notification.
	 */
	private void lanciaNotificaDiFineRound(
			RispostaServer risposta) {

		// The score is parsed outside the try, so a bad score payload ends in the catch in
		// onMessage. The match, which comes in the message text, is parsed inside the try.
		Punteggio punteggio = new Gson().fromJson(risposta.getExtraData(),
				Punteggio.class);
		try {
			Partita partita = new Gson().fromJson(risposta.getMessaggio(),
					Partita.class);

			// Recorded before the check below, so that check already sees the opponent's side of
			// this round.
			application.addRoundAvversario(punteggio.getIdRound());

			int currentRoundIndex = partita.getListaRound().indexOf(
					punteggio.getIdRound());

			// The next round follows the finished one in the list: with rounds [10, 11, 12] and
			// round 11 finished, the index is 1 and idRound is 12. After the last round, get
			// throws, the empty catch swallows it and no timer starts.
			Long idRound = partita.getListaRound().get(currentRoundIndex + 1);

			// se entrambi hanno giocato il round avvio il timer per il successivo
			if (application.getRoundGiocati().contains(punteggio.getIdRound())
					&& application.getRoundAvversario().contains(
							punteggio.getIdRound())) {

				ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

				String avversario = partita.getPlayer1().equals(
						application.getUtente().getNick()) ? partita
						.getPlayer2() : partita.getPlayer1();

				worker.schedule(new RoundTimer(idRound, partita.getId(), avversario,
						RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO,
						TimeUnit.MINUTES);
				worker.shutdown();

			}
		} catch (Exception e) {
		}

		// Runs whether or not a timer was set up.
		if (SfideActivity.inFront) {

			LocalBroadcastManager broadcaster = LocalBroadcastManager
					.getInstance(this);

			Intent intent = new Intent(UPDATE_SFIDE);
			intent.putExtra("messaggio", 1);
			intent.putExtra("risposta", risposta.getExtraData());

			broadcaster.sendBroadcast(intent);

		} else if (PartitaActivity.inFront) {

			LocalBroadcastManager broadcaster = LocalBroadcastManager
					.getInstance(this);

			// PartitaActivity gets UPDATE_PARTITA with the score data; the challenge list wins
			// when both flags are set.
			Intent intent = new Intent(UPDATE_PARTITA);
			intent.putExtra("messaggio", 1);
			intent.putExtra("risposta", risposta.getExtraData());

			broadcaster.sendBroadcast(intent);

		} else if (!ChallengeEngineActivity.inFront && application.getSettings().getBoolean("NOTIFICHE_ROUNDS", true)) {

			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setAutoCancel(true)
					.setSound(alarmSound)
					.setLights(Color.BLUE, 500, 500)
					.setContentText(
							punteggio.getIdPlayer() + " "
									+ getString(R.string.n_round_completato));

			// Creates an Intent for the Activity
			Intent resultIntent;

			if (((WdgApplication) getApplication()).getUtente() != null) {
				resultIntent = new Intent(this, MainActivity.class);
				resultIntent.putExtra("GOTO_SFIDE", true);
			} else {
				resultIntent = new Intent(this, MainActivity.class);
				resultIntent.putExtra("GOTO_LOGIN", true);
			}

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICA_FINE_ROUND,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// Put the PendingIntent into the notification builder
			mBuilder.setContentIntent(resultPendingIntent);
			// Notifications are issued by sending them to the
			// NotificationManager system service.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Builds an notification and issues it.
			mNotificationManager
					.notify(NOTIFICA_FINE_ROUND, mBuilder.build());

		}

	}

	/**
	 * Handles the end of a match. The extra data is the opponent, and the opponent's nick fills
	 * the notification text.
	 */
	private void lanciaNotificaDiFinePartita(
			RispostaServer risposta) {

		Utente avversario = new Gson().fromJson(
				risposta.getExtraData(), Utente.class);

		if (SfideActivity.inFront) {

			LocalBroadcastManager broadcaster = LocalBroadcastManager
					.getInstance(this);

			Intent intent = new Intent(UPDATE_SFIDE);
			// The challenge list gets messaggio 2 and the match screen gets 1. Neither broadcast
			// carries payload data.
			intent.putExtra("messaggio", 2);

			broadcaster.sendBroadcast(intent);

		} else if (PartitaActivity.inFront) {

			LocalBroadcastManager broadcaster = LocalBroadcastManager
					.getInstance(this);

			Intent intent = new Intent(UPDATE_PARTITA);
			intent.putExtra("messaggio", 1);

			broadcaster.sendBroadcast(intent);

		} else if (!ChallengeEngineActivity.inFront && application.getSettings().getBoolean("NOTIFICHE_PARTITE", true)) {

			String player = avversario.getNick();

			Uri alarmSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name)).setAutoCancel(true)
					.setSound(alarmSound)
					.setLights(Color.BLUE, 500, 500).setContentText(
							String.format(
									getString(R.string.n_partita_terminata),
									player));

			// Creates an Intent for the Activity
			Intent resultIntent;

			if (((WdgApplication) getApplication()).getUtente() != null) {
				resultIntent = new Intent(this, MainActivity.class);
				// Opens the completed-challenges view rather than the open ones.
				resultIntent.putExtra("GOTO_SFIDE_COMPLETATE", true);
			} else {
				resultIntent = new Intent(this, MainActivity.class);
				resultIntent.putExtra("GOTO_LOGIN", true);
			}

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

			stackBuilder.addNextIntent(resultIntent);

			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NOTIFICA_FINE_PARTITA,
					PendingIntent.FLAG_CANCEL_CURRENT);

			// Put the PendingIntent into the notification builder
			mBuilder.setContentIntent(resultPendingIntent);
			// Notifications are issued by sending them to the
			// NotificationManager system service.
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// Builds an notification and issues it.
			mNotificationManager.notify(NOTIFICA_FINE_PARTITA,
					mBuilder.build());

		}

	}

	/**
	 * Handles a random match that is ready. It starts the first-round timer as an accepted
	 * challenge does, then always posts a notification, with no in-front or settings check.
	 */
	private void lanciaNotificaDiSfidaCasuale(
			RispostaServer risposta) {
		Partita p = new Gson().fromJson(risposta.getExtraData(), Partita.class);

		ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

		String avversario;

		if (p.getPlayer1().equals(application.getUtente().getNick()))
			avversario = p.getPlayer2();
		else
			avversario = p.getPlayer1();

		worker.schedule(new RoundTimer(p.getListaRound().get(0), p.getId(),
				avversario, RoundTimer.AVVERTIMENTO), DELAY_AVVERTIMENTO,
				TimeUnit.MINUTES);
		worker.shutdown();

		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Utente utente = ((WdgApplication) getApplication()).getUtente();

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
				.setSound(alarmSound).setLights(Color.BLUE, 500, 500)
				.setContentTitle(getString(R.string.app_name)).setContentText(
						((p.getPlayer1().equals(utente.getNick()) ? p
								.getPlayer2() : p.getPlayer1()))
								+ " "
								+ getString(R.string.pronto_a_giocare));

		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.putExtra("GOTO_SFIDE", true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addNextIntent(resultIntent);

		// Unlike the other notifications, this uses request code 0 with FLAG_UPDATE_CURRENT: an
		// existing PendingIntent with that code is kept and its extras are replaced.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Gives the Notification an ID, and builds the notifiation
		mNotificationManager.notify(NOTIFICA_SFIDA, mBuilder.build());

	}

	/**
	 * Two-stage round timeout. The warning stage schedules the closing stage, and the closing
	 * stage abandons the match. Each stage acts only if the round is missing from
	 * getRoundGiocati(). If that list is null, nothing happens and no second stage is scheduled.
	 * Each stage's executor is shut down once the stage is scheduled: the stage still runs, then
	 * its thread ends.
	 */
	public class RoundTimer implements Runnable {

		private Long idRound;
		private Long idPartita;
		private String avversario;
		/**
		 * True for the warning stage and false for the closing stage; AVVERTIMENTO and
		 * NON_AVVERTIMENTO name the two values.
		 */
		private boolean avvertimento;
		public static final boolean AVVERTIMENTO = true;
		public static final boolean NON_AVVERTIMENTO = false;

		public RoundTimer(Long idRound, Long idPartita, String avversario,
				boolean avvertimento) {
			this.idRound = idRound;
			this.avversario = avversario;
			this.avvertimento = avvertimento;
			this.idPartita = idPartita;

		}

		@Override
		public void run() {

			// The played-rounds list is read when the stage fires, so a round played during the
			// delay stops both the warning and the abandon.
			if (application.getRoundGiocati() != null
					&& !application.getRoundGiocati().contains(idRound)) {
				// non ho giocato

				if (avvertimento) {

					notificaTimer(avversario, avvertimento);

					ScheduledExecutorService worker = Executors
							.newSingleThreadScheduledExecutor();
					// The closing stage reuses the same round, match and opponent, and fires
					// DELAY_CHIUSURA minutes after this warning.
					worker.schedule(new RoundTimer(idRound, idPartita,
							avversario, NON_AVVERTIMENTO), DELAY_CHIUSURA,
							TimeUnit.MINUTES);
					worker.shutdown();

				} else {

					notificaTimer(avversario, avvertimento);

					// The closing notification is posted before the abandon request starts,
					// whatever the server later answers.
					new AbbandonaPartitaTask().execute(idPartita);

				}

			}

		}

	}

	/**
	 * Tells the server that the logged-in user abandons the match whose id is passed to execute.
	 */
	public class AbbandonaPartitaTask extends
			AsyncTask<Long, Integer, RispostaServer> {

		Long idPartita;

		@Override
		protected RispostaServer doInBackground(Long... partite) {

			idPartita = partite[0];

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// act selects the server operation; the id and the nick are sent as string form
			// fields.
			params.add(new BasicNameValuePair("act", "22"));
			params.add(new BasicNameValuePair("id", idPartita + ""));
			params.add(new BasicNameValuePair("nick",
					GCMIntentService.this.application.getUtente().getNick()));

			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione(
						"http://game-server.example/partita", params,
						RispostaServer.class);

				// The analytics event is recorded only when the POST returns without an
				// IOException.
				WdgApplication.tracciaEvento("Challenge", "Abbandono", "Time out", 1L);

			} catch (IOException e) {
				// On network failure the task returns a RispostaServer built with -1 and marks
				// itself cancelled, so AsyncTask calls onCancelled instead of onPostExecute.
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}

			return risposta;

		}

	}

}
