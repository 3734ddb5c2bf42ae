/*
 * Tests the login and signup screens against the GameServer: a login reached from the main menu, a
 * wrong password, a nick too short, a new signup and a nick already taken. Robolectric records the
 * activities a screen starts without running them, so each test takes the started intent, builds
 * the next activity from it and feeds result codes back with receiveResult. Server calls run on
 * other threads, so aspetta polls until the screen finishes or shows its outcome.
 */
package it.qualador.wdg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;
import it.qualador.wdg.utils.StandardDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends ConServer {

	/**
	 * Fills both fields and taps login, then waits until the screen finishes on success or shows a
	 * StandardDialog on failure, so one helper serves both outcomes.
	 */
	private LoginActivity accedi(Intent intent, String nick, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(nick);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
		aspetta(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof StandardDialog);
		return login;
	}

	private static String messaggio(Dialog d) {
		return ((TextView) d.findViewById(R.id.sd_messaggio)).getText().toString();
	}

	@Test
	public void theAccountLoginLogsInAUserTheServerKnowsAndHandsTheLoginBack() throws Exception {
		GameServer.addUser("anna", "secret");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.am_profilo).performClick();
		Intent daMain = shadowOf(main).getNextStartedActivityForResult().intent;
		LoginPrimaActivity prima = Robolectric.buildActivity(LoginPrimaActivity.class, daMain).setup().get();
		prima.findViewById(R.id.login_no_fb).performClick();
		Intent intent = shadowOf(prima).getNextStartedActivityForResult().intent;

		LoginActivity login = accedi(intent, "anna", "secret");
		assertTrue(login.isFinishing());
		assertEquals("anna", application.getUtente().getNick());
		// The first post the server received is the login, act 3.
		assertEquals("3", GameServer.posts().get(0).get("act"));

		// The login's result makes LoginPrimaActivity finish with MainActivity.LOGIN, and that
		// result in turn makes the main menu show the nick.
		shadowOf(prima).receiveResult(intent, shadowOf(login).getResultCode(), null);
		assertTrue(prima.isFinishing());
		assertEquals(MainActivity.LOGIN, shadowOf(prima).getResultCode());
		shadowOf(main).receiveResult(daMain, shadowOf(prima).getResultCode(), null);
		assertEquals("anna", ((TextView) main.findViewById(R.id.am_nome_utente)).getText().toString());
	}

	@Test
	public void aWrongPasswordOffersToSignUpWithTheTypedNick() throws Exception {
		GameServer.addUser("anna", "secret");
		LoginActivity login = accedi(new Intent(application, LoginActivity.class), "anna", "wrong");
		// On failure the screen stays open with no user, and the dialog's OK opens signup with the
		// typed nick passed as the "nick" extra.
		assertFalse(login.isFinishing());
		assertNull(application.getUtente());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.login_fallito), messaggio(d));

		d.findViewById(R.id.sd_ok).performClick();
		Intent signup = shadowOf(login).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		assertEquals("anna", signup.getStringExtra("nick"));
	}

	@Test
	public void aTooShortUserNameShowsItsMessageAndPostsNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(" ab ");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		// The length check runs on the device: the message appears without waiting and the server
		// records no post.
		login.findViewById(R.id.login_login).performClick();
		assertEquals(login.getString(R.string.lunghezza_minima_u), messaggio(ShadowDialog.getLatestDialog()));
		assertTrue(GameServer.posts().isEmpty());
	}

	@Test
	public void signingUpLogsInAndClosesTheLoginThenTheNewAccountLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_registrati).performClick();
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		((EditText) signup.findViewById(R.id.login_username)).setText("carla");
		((EditText) signup.findViewById(R.id.signup_password)).setText("pw123");
		signup.findViewById(R.id.signup_registrati).performClick();
		// Signup finishes with result code 101 and logs the new user in; handing 101 back to the
		// login screen closes it too.
		aspetta(signup::isFinishing);
		assertEquals(101, shadowOf(signup).getResultCode());
		assertEquals("carla", application.getUtente().getNick());

		shadowOf(login).receiveResult(intent, 101, null);
		assertTrue(login.isFinishing());

		// Clearing the user and logging in again with the new password shows that the server
		// stored the account.
		application.setUtente(null);
		assertTrue(accedi(new Intent(application, LoginActivity.class), "carla", "pw123").isFinishing());
		assertEquals("carla", application.getUtente().getNick());
	}

	@Test
	public void signingUpWithATakenNickShowsTheFailureAndStays() throws Exception {
		GameServer.addUser("anna", "secret");
		// The nick comes from the intent extra, the way the wrong-password dialog passes it, so
		// only the password is typed.
		Intent intent = new Intent(application, SignupActivity.class).putExtra("nick", "anna");
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		((EditText) signup.findViewById(R.id.signup_password)).setText("other");
		signup.findViewById(R.id.signup_registrati).performClick();
		final TextView esito = (TextView) signup.findViewById(R.id.signup_esito);
		// Waits for the outcome text rather than for finishing, because a failed signup stays
		// open.
		aspetta(() -> esito.length() > 0);
		assertEquals(signup.getString(R.string.registrazione_ko), esito.getText().toString());
		assertFalse(signup.isFinishing());
		assertNull(application.getUtente());
	}
}
