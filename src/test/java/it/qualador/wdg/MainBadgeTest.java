package it.qualador.wdg;

import static org.junit.Assert.assertEquals;

import android.view.View;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainBadgeTest extends ConServer {

	@Before
	public void utenti() {
		loggato("anna");
		GameServer.addUser("bob", "secret");
	}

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
}
