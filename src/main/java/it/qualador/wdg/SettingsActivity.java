/*
 * Shows the settings menu and routes each entry to its screen, or back to the caller through a
 * result code. Tapping the profile without a logged-in user closes the screen with
 * CALL_ACTIVITY_LOGIN; with a user it opens the account screen. The sound toggle reads and writes
 * the "soundfx" preference through the application. On each resume the profile block is updated
 * and the Google logout entry is shown or hidden. Settings are saved when the screen is destroyed.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity {
	
	private WdgApplication application;
	private ToggleButton soundButton;
	private Button chatSettingsButton;
	
	private LinearLayout profilo;
	
	private Button notificheButton;
	
	public static final String AUDIO_ABILITATO = "AUDIO_ABILITATO";
		
	@Override
	protected void onStart() {
		super.onStart();
		
		WdgApplication.tracciaActivity("Settings 1");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		application = (WdgApplication) getApplication();
		
		profilo = (LinearLayout) findViewById(R.id.as_profilo);
		profilo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(application.getUtente() == null){
					// CALL_ACTIVITY_LOGIN tells the caller there is no user, instead of opening the
					// account screen.
					setResult(MainActivity.CALL_ACTIVITY_LOGIN);
	        		finish();
				}else{
					Intent intent = new Intent(SettingsActivity.this, AccountActivity.class);
					SettingsActivity.this.startActivity(intent);
				}
			}
		});
		
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_tv_settings), WdgApplication.FACEBOOK);
		((TextView) findViewById(R.id.as_help_tv)).setTypeface(WdgApplication.CONFORTA);
		((TextView) findViewById(R.id.as_settings_tv)).setTypeface(WdgApplication.CONFORTA);
		
		soundButton = (ToggleButton) findViewById(R.id.as_sound_toggle);
		
		// The toggle mirrors the "soundfx" preference, which counts as on while it has never been
		// stored.
		if (application.getSettings().getBoolean("soundfx", true)) soundButton.setChecked(true);
		else soundButton.setChecked(false);
		
		chatSettingsButton = (Button) findViewById(R.id.as_chat);
		chatSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, ChatSettings.class);
				SettingsActivity.this.startActivity(intent);	
			}
		});
		
		// Attached after the initial setChecked, so showing the stored state does not write it
		// back.
		soundButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					application.putBoolean("soundfx", true);
				} else {
					application.putBoolean("soundfx", false);
				}
			}
		});
		
		// Despite the button's id, this opens InfoActivity.
		findViewById(R.id.as_logout_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, InfoActivity.class);
				SettingsActivity.this.startActivity(intent);	
			}
		});
		
		findViewById(R.id.as_tutorial_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		notificheButton = (Button) findViewById(R.id.as_notifiche_button);
		notificheButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, NotificheActivity.class);
				SettingsActivity.this.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		application.checkForUpdates(this);
		
		application.aggiornaUtente(profilo, -3);
		
		// The Google logout entry appears only while both the games client and the app state
		// client exist; its listener is set again on each resume.
		if(application.getGamesClient() != null && application.getAppStateClient() != null){
			
			findViewById(R.id.gpiu_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.gpiu_logout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CALL_LOGOUT_GOOGLE asks the caller to handle this logout after the screen closes.
					setResult(MainActivity.CALL_LOGOUT_GOOGLE);
	        		finish();
				}
			});
			
		}else{
			findViewById(R.id.gpiu_logout).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Saving here persists the values the toggle wrote through application.putBoolean while
		// the screen was open.
		application.saveSettings();
	}
}
