/*
 * Offers the first login choice and reports success to its caller through the result code
 * MainActivity.LOGIN. An opened Facebook session, reported through the UiLifecycleHelper callback,
 * ends the screen directly. The classic path starts LoginActivity for result, then either relays
 * its success or, on code 100, clicks the Facebook button. The helper has to see the lifecycle
 * calls and activity results, so each override forwards to it after calling the superclass.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

/**
 * First login screen: Facebook or classic login. "GOTO_LOGIN" (boolean) goes straight to the
 * Facebook login.
 */
public class LoginPrimaActivity extends Activity {

	private LoginButton loginButton;

	private UiLifecycleHelper uiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_prima);
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.alp_main), WdgApplication.CONFORTA);

		loginButton = (LoginButton) findViewById(R.id.loginButton);
		// An opened session is a login: MainActivity fetches the Facebook profile.
		uiHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if (state.isOpened()) {
					setResult(MainActivity.LOGIN);
					finish();
				}
			}
		});
		// Called here, before the automatic click below, so the helper has set up its session
		// state before the login button uses it.
		uiHelper.onCreate(savedInstanceState);

		findViewById(R.id.login_no_fb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPrimaActivity.this, LoginActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		if (getIntent().getBooleanExtra(MainActivity.GOTO_LOGIN, false))
			loginButton.performClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * LoginActivity answers 100 for the Facebook login, 0 (LOGIN) once logged in; the login is
	 * handed back to MainActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded before the result code is checked, because the Facebook login screen also
		// returns here and the helper needs that result to open the session and run the callback.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 100) {
			loginButton.performClick();
		} else if (resultCode == MainActivity.LOGIN) {
			setResult(MainActivity.LOGIN);
			finish();
		}
	}
}
