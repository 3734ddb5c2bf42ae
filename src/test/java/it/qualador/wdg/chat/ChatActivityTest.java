/*
 * Robolectric tests of the chat path, from push message to screen and from screen to server. A
 * payload delivered to GCMIntentService is kept in a per-nick file, raises a notification and
 * shows in ChatActivity; a typed message is stored the same way and posted to the local
 * GameServer; a blocked nick's message is dropped. GCMIntentServiceTest helpers set up user anna
 * as bob's friend, deliver a payload to the service and extract the intent a notification opens.
 * GameServer is stopped and reset after each test so its users and recorded posts do not carry
 * over.
 */
package it.qualador.wdg.chat;

import static it.qualador.wdg.GCMIntentServiceTest.apre;
import static it.qualador.wdg.GCMIntentServiceTest.consegna;
import static it.qualador.wdg.GCMIntentServiceTest.annaAmicaDiBob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import gameserver.GameServer;
import it.qualador.wdg.GCMIntentService;
import it.qualador.wdg.MainActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Builds a payload with codice 5002 whose messaggio is itself a JSON string, so its inner
	 * quotes are escaped twice; testo is inserted unescaped and must contain no quotes or
	 * backslashes.
	 */
	static String daBob(String testo) {
		return "{\"codice\":5002,\"messaggio\":\"{\\\"mittente\\\":\\\"bob\\\",\\\"comment\\\":\\\"" + testo + "\\\"}\"}";
	}

	WdgApplication application;
	GCMIntentService servizio;
	ShadowNotificationManager notifiche;

	@Before
	public void setUp() {
		application = annaAmicaDiBob();
		servizio = Robolectric.buildService(GCMIntentService.class).create().get();
		notifiche = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		GameServer.stop();
		GameServer.reset();
	}

	ActivityController<ChatActivity> apriChat() {
		return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("nick", "bob")).setup();
	}

	ListView lista(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.listView1);
	}

	@Test
	public void aFriendsMessageIsKeptNotifiedAndShownInTheChat() {
		consegna(servizio, daBob("ciao"));
		// The delivered message raises the NOTIFICA_SFIDA notification, and MainActivity, opened
		// on its intent, forwards to ChatActivity.
		Intent notifica = apre(notifiche.getNotification(GCMIntentService.NOTIFICA_SFIDA));
		Robolectric.buildActivity(MainActivity.class, notifica).setup();
		Intent i = shadowOf(application).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
		ListView lista = lista(chat);
		assertEquals(1, lista.getCount());
		TextView testo = (TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.comment);
		assertEquals("ciao", testo.getText().toString());

		// With the chat open, a second message is appended to the list while the notification
		// count stays at one.
		consegna(servizio, daBob("ci sei?"));
		assertEquals(2, lista.getCount());
		assertEquals(1, notifiche.size());
	}

	@Test
	public void aWrittenMessageIsAddedAndPostedToTheServer() throws Exception {
		GameServer.start();
		GameServer.addUser("bob", "x");
		// Runs AsyncTasks inline on the calling thread so the post has reached the server before
		// the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ChatActivity chat = apriChat().get();
		((TextView) chat.findViewById(R.id.editText1)).setText("hello");
		chat.findViewById(R.id.ad_send).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, lista(chat).getCount());
		// The per-nick file read back by readFromFile holds the sent text.
		assertTrue(application.readFromFile("bob").contains("hello"));
		Map<String, String> post = GameServer.posts().get(0);
		assertEquals("30", post.get("act"));
		assertEquals("anna", post.get("mittente"));
		assertEquals("bob", post.get("destinatario"));
		assertEquals("hello", post.get("comment"));
	}

	@Test
	public void aBlockedNicksMessageIsDropped() {
		ActivityController<ChatActivity> chat = apriChat();
		chat.get().findViewById(R.id.ac_blocca_utente).performClick();
		// The chat is destroyed before delivery, so only the service handles the message: nothing
		// is notified and no file for bob exists, which makes readFromFile throw IOException.
		chat.pause().stop().destroy();
		consegna(servizio, daBob("ciao"));
		assertEquals(0, notifiche.size());
		try {
			application.readFromFile("bob");
			// Reached only if a file was kept, and then always fails.
			assertFalse("kept", true);
		} catch (IOException e) {
		}
	}
}
