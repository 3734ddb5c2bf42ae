package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * Registration screen, started for result by LoginActivity (optional extra "nick"). Result 100 asks
 * LoginActivity to pass 100 on and close, 101 to close.
 */
public class SignupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
