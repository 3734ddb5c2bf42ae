package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * Notification settings screen, opened from the settings.
 */
public class NotificheActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
