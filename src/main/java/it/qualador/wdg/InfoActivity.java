/*
 * Shows the info and credits layout, sets the custom font on the settings text group, and writes
 * the version code that WdgApplication read at start-up into the version label.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Info and credits screen, opened from the settings.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_tv_settings), WdgApplication.CONFORTA);
		((TextView) findViewById(R.id.app_version)).setText("" + WdgApplication.VERSION_CODE);
	}
}
