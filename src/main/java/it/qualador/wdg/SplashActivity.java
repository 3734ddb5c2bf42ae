package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher screen. The coin-refill notification opens it with the extra "refill" = "yes".
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class).setData(getIntent().getData()).putExtras(getIntent())
				.addFlags(getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		finish();
	}
}
