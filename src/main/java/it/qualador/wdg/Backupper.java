package it.qualador.wdg;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.util.Log;

public class Backupper extends BackupAgentHelper{
    // An arbitrary string used within the BackupAgentHelper implementation to
    // identify the SharedPreferenceBackupHelper's data.
    static final String PREFS_BACKUP_KEY = "prefs";

    // A preferences file...
    static final String PREFS = "it.qualador.wdg_preferences";

    @Override
    public void onCreate() {
    	Log.e("Backupper", "Entro");
        // This backs up the default preferences file under key "prefs". Both names must stay the
        // same for existing backups to restore.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, PREFS);
        addHelper(PREFS_BACKUP_KEY, helper);
    }
	
}
