package it.qualador.wdg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.GameServer;
import it.qualador.wdg.mymodels.Utente;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tests against the game server stand-in, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServer {

	protected WdgApplication application;

	@Before
	public void avviaServer() throws Exception {
		GameServer.start();
		application = (WdgApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void fermaServer() {
		GameServer.stop();
		GameServer.reset();
	}

	/** Runs the main looper until the AsyncTasks (on their own threads) give their result. */
	protected static void aspetta(Callable<Boolean> fatto) throws Exception {
		long fine = System.currentTimeMillis() + 10000;
		while (!fatto.call() && System.currentTimeMillis() < fine) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A user the server knows, logged in on the device. */
	protected Utente loggato(String nick) {
		GameServer.addUser(nick, "secret");
		Utente utente = new Utente();
		utente.setNick(nick);
		application.setUtente(utente);
		return utente;
	}
}
