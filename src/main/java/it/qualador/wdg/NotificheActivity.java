package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * Notification settings screen, opened from the settings: the switches NOTIFICHE_ROUNDS and
 * NOTIFICHE_PARTITE that GCMIntentService reads.
 */
public class NotificheActivity extends Activity {

	private WdgApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifiche);
		application = (WdgApplication) getApplication();
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_tv_settings), WdgApplication.CONFORTA);

		lega((ToggleButton) findViewById(R.id.an_round_check), "NOTIFICHE_ROUNDS");
		lega((ToggleButton) findViewById(R.id.an_partita_check), "NOTIFICHE_PARTITE");
	}

	// On by default, as GCMIntentService reads them; each change is stored.
	private void lega(ToggleButton toggle, final String chiave) {
		toggle.setChecked(application.getSettings().getBoolean(chiave, true));
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.putBoolean(chiave, isChecked);
			}
		});
	}
}
