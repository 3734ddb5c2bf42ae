/*
 * Robolectric tests of the main menu: the language flags, the back button's rating prompt and
 * drawing the nick at zero width.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.qualador.wdg.utils.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void aFlagChoosesTheLanguageOnlyOnceTheTutorialIsDone() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starts in EN; a flag tap is ignored until the tutorial setting is 1, after which FR is
		// stored and the flag shows its llfr drawable.
		assertEquals("EN", WdgApplication.settings.getString("language", null));
		main.findViewById(R.id.fr).performClick();
		assertEquals("EN", WdgApplication.settings.getString("language", null));
		WdgApplication.editor.putInt("tutorial", 1).commit();
		main.findViewById(R.id.fr).performClick();
		assertEquals("FR", WdgApplication.settings.getString("language", null));
		assertEquals(R.drawable.llfr, shadowOf(main.findViewById(R.id.fr).getBackground()).getCreatedFromResId());
	}

	@Test
	public void backAsksForARatingUntilRatedThenCloses() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press shows RateDialog and keeps the menu open; once VOTATO is true, back
		// finishes it.
		main.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
		assertFalse(main.isFinishing());
		WdgApplication.editor.putBoolean("VOTATO", true).commit();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theNickDrawsAtZeroWidth() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View nick = main.findViewById(R.id.am_nome_utente);
		// The view gets zero width and height 100; the bitmap is one pixel wide because
		// Bitmap.createBitmap rejects a width of zero.
		nick.layout(0, 0, 0, 100);
		// Drawn on its own thread so that a draw that never ends fails the test instead of hanging it.
		Thread disegno = new Thread(() -> nick.draw(new Canvas(Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888))));
		// A daemon thread, so a draw that never returns does not keep the JVM from exiting after
		// the test fails.
		disegno.setDaemon(true);
		disegno.start();
		// Waits up to ten seconds; a thread still alive after that means the draw never returned.
		disegno.join(10000);
		assertFalse(disegno.isAlive());
	}
}
