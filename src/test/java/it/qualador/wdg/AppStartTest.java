/*
 * Checks that Robolectric starts WdgApplication from the manifest with its static settings, editor
 * and fonts ready.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.preference.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theApplicationFromTheManifestStartsWithItsSettingsAndFonts() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WdgApplication);
		WdgApplication application = (WdgApplication) RuntimeEnvironment.getApplication();
		// The static settings are the default shared preferences: a value committed through
		// WdgApplication.editor is read back through PreferenceManager.
		assertSame(PreferenceManager.getDefaultSharedPreferences(application).getAll().getClass(),
				WdgApplication.settings.getAll().getClass());
		WdgApplication.editor.putInt("coins", 42).commit();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(application).getInt("coins", 0) == 42);
		// All four fonts must be loaded at startup.
		assertNotNull(WdgApplication.CONFORTA);
		assertNotNull(WdgApplication.FACEBOOK);
		assertNotNull(WdgApplication.INTRO);
		assertNotNull(WdgApplication.NICK_FONT);
	}
}
