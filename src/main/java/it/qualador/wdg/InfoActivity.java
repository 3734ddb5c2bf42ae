package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info and credits screen, opened from the settings.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
