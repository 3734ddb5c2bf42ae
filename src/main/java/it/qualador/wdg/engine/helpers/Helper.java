package it.qualador.wdg.engine.helpers;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

public class Helper {

	/**
	 * Plays a loaded sound at the music volume, only when sounds are enabled.
	 */
	public static void playSound(boolean abilitato, AudioManager audioManager, SoundPool soundPool, int suono) {
		if (!abilitato || audioManager == null || soundPool == null)
			return;
		float max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 1f;
		soundPool.play(suono, volume, volume, 1, 0, 1f);
	}

	/**
	 * The device language in capitals, e.g. "EN", "IT", "FR", "ES".
	 */
	public static String defaultlocale(Activity activity) {
		return activity.getResources().getConfiguration().locale.getLanguage().toUpperCase();
	}
}
