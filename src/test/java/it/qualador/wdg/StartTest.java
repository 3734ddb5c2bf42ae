/*
 * Starts the app as the system does, from the launcher activity declared in the manifest, and
 * follows the intent it hands on to MainActivity. It checks that the menu shows the coin count
 * stored in settings. The menu is then drawn with native graphics and saved as target/start.png,
 * with the game server running around the test.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Before
	public void server() throws Exception {
		GameServer.start();
	}

	@After
	public void stopServer() {
		GameServer.stop();
	}

	// The start: the launcher of the manifest, as Android starts it, then the screen it hands on to.
	@Test
	public void theLauncherOpensTheMainMenuWithTheStoredCoins() throws Exception {
		// 25 is stored before launch, so the menu can show it only by reading the setting.
		WdgApplication.editor.putInt("coins", 25).commit();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher class is loaded by name from the intent, so the test follows whatever the
		// manifest declares; that screen must finish at once and hand on to the next one.
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// visible() attaches and lays out the window, so the decor view gets a real size;
		// Bitmap.createBitmap throws on a width or height of 0.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		ShadowLooper.idleMainLooper();
		assertEquals("25", ((TextView) main.findViewById(R.id.totcoins)).getText().toString());

		View decor = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws.
		FileOutputStream out = new FileOutputStream(new File("target", "start.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
