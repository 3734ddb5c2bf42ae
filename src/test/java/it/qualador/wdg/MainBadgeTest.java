/*
 * Checks the main menu's am_notifichina view against the test game server. A pending request from
 * bob, or a match with him, makes the view VISIBLE. After the sound switch in settings is flipped,
 * the view still shows but plays nothing. Each test seeds the server before it builds
 * MainActivity, so the menu finds the request or match when it loads.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

public class MainBadgeTest extends ConServer {

	@Before
	public void utenti() {
		loggato("anna");
		GameServer.addUser("bob", "secret");
	}

	/**
	 * Builds a new menu on each call, so it must come after the server is seeded; aspetta gets the
	 * VISIBLE condition before the value is read.
	 */
	private int badge() throws Exception {
		final View badge = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.am_notifichina);
		aspetta(() -> badge.getVisibility() == View.VISIBLE);
		return badge.getVisibility();
	}

	@Test
	public void aPendingRequestShowsTheBadge() throws Exception {
		GameServer.addRequest("bob", "anna");
		assertEquals(View.VISIBLE, badge());
	}

	@Test
	public void aMatchInProgressShowsTheBadge() throws Exception {
		GameServer.addMatch("bob", "anna");
		assertEquals(View.VISIBLE, badge());
	}

	private static boolean suonato(MainActivity main) {
		// Both fields are private, so ReflectionHelpers reads the menu's suonoNotifica object and
		// then its SoundPool, whose Robolectric shadow records which sound resources were played.
		SoundPool suoni = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "suonoNotifica"), "soundPool");
		return shadowOf(suoni).wasResourcePlayed(R.raw.notifica_success);
	}

	@Test
	public void withTheSoundSwitchedOffInSettingsTheBadgeMakesNoSound() throws Exception {
		GameServer.addRequest("bob", "anna");
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		final View badge = menu.get().findViewById(R.id.am_notifichina);
		aspetta(() -> badge.getVisibility() == View.VISIBLE);
		assertTrue(suonato(menu.get()));

		// The menu is paused while SettingsActivity flips the sound switch and resumed afterwards,
		// as when a user goes to settings and back, so the resume path runs with the changed
		// setting.
		menu.pause();
		Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.as_sound_toggle).performClick();
		menu.resume();
		aspetta(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertFalse(suonato(menu.get()));
	}
}
