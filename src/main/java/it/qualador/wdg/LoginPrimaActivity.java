package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * First login screen: Facebook or classic login. "GOTO_LOGIN" (boolean) may come with it.
 */
public class LoginPrimaActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
