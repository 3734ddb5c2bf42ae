/*
 * Exercises SettingsActivity and the screens it opens: the chat switch in ChatSettings, the sound
 * switch, the match notification switch in NotificheActivity and the Google logout row. apri
 * clicks a button and builds whatever activity that click started, so each sub-screen is reached
 * as a user reaches it. The switches are checked in WdgApplication.settings and, for chat, on the
 * server's user as well.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends ConServer {

	private static <T extends Activity> T apri(Activity da, int bottone, Class<T> schermo) {
		da.findViewById(bottone).performClick();
		return Robolectric.buildActivity(schermo, shadowOf(da).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theChatToggleIsStoredAndTheUserSentToTheServer() throws Exception {
		loggato("anna");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ChatSettings chat = apri(settings, R.id.as_chat, ChatSettings.class);
		chat.findViewById(R.id.ac_chat_enabled).performClick();
		// Switching chat off also stores chat notifications as off; both are read with true as
		// default, so only a stored false passes.
		assertFalse(WdgApplication.settings.getBoolean("CHAT_ENABLED", true));
		assertFalse(WdgApplication.settings.getBoolean("CHAT_NOTIFICATIONS", true));
		// The server's user changes after the local setting, so aspetta is handed a check on it
		// before the assertion.
		aspetta(() -> Boolean.FALSE.equals(GameServer.user("anna").chatEnabled));
		assertEquals(Boolean.FALSE, GameServer.user("anna").chatEnabled);
	}

	@Test
	public void theSoundAndNotificationSwitchesAreStoredAndInfoOpens() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.as_sound_toggle).performClick();
		assertFalse(WdgApplication.settings.getBoolean("soundfx", true));

		NotificheActivity notifiche = apri(settings, R.id.as_notifiche_button, NotificheActivity.class);
		notifiche.findViewById(R.id.an_partita_check).performClick();
		assertFalse(WdgApplication.settings.getBoolean("NOTIFICHE_PARTITE", true));
		// Only the match switch was clicked, so round notifications stay on.
		assertTrue(WdgApplication.settings.getBoolean("NOTIFICHE_ROUNDS", true));

		apri(settings, R.id.as_logout_button, InfoActivity.class);
	}

	@Test
	public void theGoogleLogoutRowShowsOnlyWithBothClientsAndAnswers302() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.gpiu_logout).getVisibility());

		// Both clients are set and a new settings screen is built, since the first one already
		// laid the row out as GONE.
		application.setGamesClient(new GamesClient(application));
		application.setAppStateClient(new AppStateClient(application));
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.gpiu_logout).getVisibility());
		settings.findViewById(R.id.gpiu_logout).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.CALL_LOGOUT_GOOGLE, shadowOf(settings).getResultCode());
	}
}
