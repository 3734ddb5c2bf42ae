/*
 * Shows two toggles, one for chat and one for chat notifications, loads their state from the
 * application's settings and writes each change back through application.putBoolean. Switching
 * chat on or off also updates the user object and starts the application's user-update task. It
 * also forces the notifications toggle to match, so notifications follow chat but can then be
 * changed on their own.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ChatSettings extends Activity{
	

	private ToggleButton checkChat;
	
	private ToggleButton checkNotifiche;
	
	/**
	 * Keys for both toggle states in the application's settings. They are read with a default of
	 * true, so with no stored value chat and notifications start on.
	 */
	public static final String CHAT_ENABLED = "CHAT_ENABLED";
	public static final String CHAT_NOTIFICATIONS = "CHAT_NOTIFICATIONS";
	
	private WdgApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_settings);
		application = (WdgApplication)getApplication();
		ViewGroup root = (ViewGroup)findViewById(R.id.as_tv_settings);
		WdgApplication.applyCustomFont(root, WdgApplication.CONFORTA);
		((TextView)findViewById(R.id.an_round_completato_tv)).setTypeface(WdgApplication.FACEBOOK);
		((TextView)findViewById(R.id.an_partita_completata_tv)).setTypeface(WdgApplication.FACEBOOK);
		
		checkChat = (ToggleButton) findViewById(R.id.ac_chat_enabled);
		checkNotifiche = (ToggleButton) findViewById(R.id.ac_chat_notifications);
		// States are loaded before the listeners are attached, so restoring them neither fires a
		// listener nor starts a user update.
		checkChat.setChecked(application.getSettings().getBoolean(CHAT_ENABLED, true));
		checkNotifiche.setChecked(application.getSettings().getBoolean(CHAT_NOTIFICATIONS, true));
		checkChat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try{
					application.getUtente().setChatEnabled(isChecked);
					application.callAggiornaUtenteTask();
					if(isChecked){
						checkNotifiche.setChecked(true);
					}
					else{
						checkNotifiche.setChecked(false);
					}
					application.putBoolean(CHAT_ENABLED, isChecked);
					// Read after the notifications toggle was forced to match chat, so the stored
					// value always equals the chat state just saved.
					application.putBoolean(CHAT_NOTIFICATIONS, checkNotifiche.isChecked());
				}catch (Exception e) {;}
			}
		});
		
		checkNotifiche.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.putBoolean(CHAT_NOTIFICATIONS, isChecked);
			}
		});
	}
}
