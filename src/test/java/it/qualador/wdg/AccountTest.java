/*
 * Robolectric tests of the account screen and of buying avatars, run against the GameServer that
 * ConServer starts and with a user logged in through loggato. They click real views, then read the
 * settings, the screen and the server's state, waiting with aspetta where a server call runs on
 * another thread.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ConServer {

	/**
	 * The main looper is idled first so the GridView has laid out its children; without this
	 * getChildAt returns null, and the assert turns that into a clear failure.
	 */
	private static void tocca(GridView griglia, int posizione) {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(griglia.getChildAt(posizione) != null);
		griglia.performItemClick(griglia.getChildAt(posizione), posizione, posizione);
	}

	@Test
	public void theAccountShowsTheProfileOpensTheAvatarsAndLogsOut() throws Exception {
		loggato("anna");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		assertEquals("anna", ((TextView) ((ViewGroup) account.findViewById(R.id.aa_profilo)).getChildAt(1)).getText());
		account.findViewById(R.id.aa_scegli_avatar).performClick();
		assertEquals(SceltaAvatarActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

		account.findViewById(R.id.as_logout_button).performClick();
		assertTrue(account.isFinishing());
		// Logout finishes with result code 654 and clears both the in-memory user and the stored
		// "utente" setting.
		assertEquals(654, shadowOf(account).getResultCode());
		assertNull(application.getUtente());
		assertFalse(WdgApplication.settings.contains("utente"));
	}

	@Test
	public void buyingALockedAvatarTakesItsPriceAndUnlocksIt() throws Exception {
		loggato("anna");
		// With 250 coins, buying the avatar at position 12 leaves 150 coins, so it costs 100; the
		// unlocked set is stored as "[13]", the position plus one.
		WdgApplication.editor.putInt("coins", 250).commit();
		SceltaAvatarActivity scelta = Robolectric.buildActivity(SceltaAvatarActivity.class).setup().get();
		GridView griglia = (GridView) scelta.findViewById(R.id.gridview);
		tocca(griglia, 12);
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		assertEquals(150, WdgApplication.settings.getInt("coins", 0));
		assertEquals("150", ((TextView) scelta.findViewById(R.id.asa_monete)).getText().toString());
		assertEquals("[13]", WdgApplication.settings.getString("avatars", ""));

		// A second tap on the avatar now owned selects it instead of buying it again, which
		// finishes the screen.
		tocca(griglia, 12);
		assertTrue(scelta.isFinishing());
		assertEquals(13, application.getUtente().getAvatar());
		// The server learns of the new avatar from a task on another thread, so the test polls
		// until it shows.
		aspetta(() -> GameServer.user("anna").avatar == 13);
		assertEquals(13, GameServer.user("anna").avatar);
	}

	@Test
	public void tooFewCoinsBuyNothingAndTheDialogLeadsToTheStore() throws Exception {
		loggato("anna");
		// 99 coins are not enough for the avatar at position 20: the first OK shows the
		// not-enough-coins message on the same dialog and takes no coins, and the second OK opens
		// the store while the avatar stays 1.
		WdgApplication.editor.putInt("coins", 99).commit();
		SceltaAvatarActivity scelta = Robolectric.buildActivity(SceltaAvatarActivity.class).setup().get();
		tocca((GridView) scelta.findViewById(R.id.gridview), 20);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.sd_ok).performClick();
		assertEquals(scelta.getString(R.string.notenoughcoins), ((TextView) d.findViewById(R.id.sd_messaggio)).getText().toString());
		assertEquals(99, WdgApplication.settings.getInt("coins", 0));

		d.findViewById(R.id.sd_ok).performClick();
		Intent store = shadowOf(scelta).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1, application.getUtente().getAvatar());
	}
}
