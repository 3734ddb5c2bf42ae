/*
 * Shows the conversation with one player, stored as a JSON list of OneComment in the file named
 * after that nick. The list is reread in onStart and whenever a local UPDATE_CHAT broadcast
 * arrives while the screen is started. Sending appends to the in-memory list, rewrites the whole
 * file and then posts the text in the background. The screen also adds or removes the nick in the
 * blocked-nicks file and flips the shared chat-notification setting. inFront lets outside code
 * tell whether a chat screen is between onStart and onStop.
 */
package it.qualador.wdg.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.ChatSettings;
import it.qualador.wdg.GCMIntentService;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.utils.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The chat with one friend, extra "nick": the messages GCMIntentService keeps in the file named
 * after the nick, reloaded on UPDATE_CHAT. Sent messages go to the same file and to the server.
 */
public class ChatActivity extends Activity {

	/**
	 * Static, so it reflects whichever chat screen last started or stopped, not the screen for one
	 * particular nick.
	 */
	public static boolean inFront;

	private WdgApplication application;
	private String nick;
	private LinkedList<OneComment> listaMessaggi = new LinkedList<OneComment>();
	private MessaggiAdapter adapter = new MessaggiAdapter();
	private EditText testo;

	/**
	 * Reloads the whole file instead of adding one message, so the list always matches what is
	 * stored.
	 */
	private BroadcastReceiver ricevitore = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			caricaMessaggi();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		application = (WdgApplication) getApplication();
		nick = getIntent().getStringExtra("nick");
		setTitle(nick);
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		testo = (EditText) findViewById(R.id.editText1);

		findViewById(R.id.ad_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commento = testo.getText().toString().trim();
				// Text that is empty or only whitespace is dropped: nothing is stored or sent.
				if (commento.length() == 0)
					return;
				OneComment oc = new OneComment(application.getUtente().getNick(), commento);
				oc.setTimestamp(new Date());
				oc.setLetto(true);
				listaMessaggi.add(oc);
				// Caps the history at 50: adding the 51st message drops the oldest, so this path
				// never saves more than 50.
				if (listaMessaggi.size() > 50)
					listaMessaggi.removeFirst();
				// The file is written before the post starts, so the message stays in local
				// history even if the send fails.
				application.writeToFile(new Gson().toJson(listaMessaggi), nick);
				adapter.notifyDataSetChanged();
				testo.setText("");
				new InviaMessaggioTask().execute(commento);
			}
		});

		findViewById(R.id.ac_cancella_chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writing an empty string clears the history; Gson parses empty content to null,
				// which caricaMessaggi turns into an empty list.
				application.writeToFile("", nick);
				caricaMessaggi();
			}
		});

		// Final so the toggle listener can change this same list and write it back.
		final LinkedList<String> bloccati = leggiBloccati();
		ToggleButton blocca = (ToggleButton) findViewById(R.id.ac_blocca_utente);
		blocca.setChecked(bloccati.contains(nick));
		blocca.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Removing first and adding only when checked keeps the nick in the list at most
				// once.
				bloccati.remove(nick);
				if (isChecked)
					bloccati.add(nick);
				application.writeToFile(new Gson().toJson(bloccati), "bloccati_5c");
			}
		});

		// Chat notifications are one switch for all senders, the one ChatSettings shows.
		ToggleButton notifiche = (ToggleButton) findViewById(R.id.ac_blocca_notifiche);
		notifiche.setChecked(application.getSettings().getBoolean(ChatSettings.CHAT_NOTIFICATIONS, true));
		notifiche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.putBoolean(ChatSettings.CHAT_NOTIFICATIONS, isChecked);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		inFront = true;
		LocalBroadcastManager.getInstance(this).registerReceiver(ricevitore,
				new IntentFilter(GCMIntentService.UPDATE_CHAT));
		caricaMessaggi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ricevitore);
	}

	/**
	 * A read failure or empty content ends as an empty list, so the adapter never sees null.
	 */
	private void caricaMessaggi() {
		LinkedList<OneComment> letti = null;
		try {
			letti = new Gson().fromJson(application.readFromFile(nick),
					new TypeToken<LinkedList<OneComment>>() {}.getType());
		} catch (IOException e) {
		}
		// Replaces the list reference; the adapter reads listaMessaggi on every call, so it picks
		// up the new list.
		listaMessaggi = letti != null ? letti : new LinkedList<OneComment>();
		adapter.notifyDataSetChanged();
	}

	private LinkedList<String> leggiBloccati() {
		LinkedList<String> bloccati = null;
		try {
			bloccati = new Gson().fromJson(application.readFromFile("bloccati_5c"),
					new TypeToken<LinkedList<String>>() {}.getType());
		} catch (Exception e) {
		}
		return bloccati != null ? bloccati : new LinkedList<String>();
	}

	/**
	 * Own messages on the right (listitem_discuss_dx), the friend's on the left.
	 */
	private class MessaggiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listaMessaggi.size();
		}

		@Override
		public OneComment getItem(int position) {
			return listaMessaggi.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OneComment oc = getItem(position);
			// A message counts as own whenever its sender is not this chat's nick, so it goes on
			// the right side.
			boolean mio = !nick.equals(oc.getMittente());
			// A new row is inflated on every call and convertView is ignored, because own and
			// received rows use different layouts.
			View v = getLayoutInflater().inflate(mio ? R.layout.listitem_discuss_dx
					: R.layout.listitem_discuss, parent, false);
			((TextView) v.findViewById(R.id.comment)).setText(oc.getComment());
			// A message with no timestamp leaves the time field as the layout defines it.
			if (oc.getTimestamp() != null)
				((TextView) v.findViewById(R.id.timestamp)).setText(DateFormat.format("dd/MM kk:mm",
						oc.getTimestamp()));
			return v;
		}
	}

	/**
	 * Posts the message to the server (act 30), which pushes it to the friend.
	 */
	private class InviaMessaggioTask extends AsyncTask<String, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(String... commenti) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "30"));
			params.add(new BasicNameValuePair("mittente", application.getUtente().getNick()));
			params.add(new BasicNameValuePair("destinatario", nick));
			params.add(new BasicNameValuePair("comment", commenti[0]));
			try {
				return RestClient.doPostEccezione("http://game-server.example/utenti", params,
						RispostaServer.class);
			} catch (IOException e) {
				// A network failure becomes a response with code -1 instead of an exception on the
				// background thread.
				return new RispostaServer(-1);
			}
		}
	}
}
