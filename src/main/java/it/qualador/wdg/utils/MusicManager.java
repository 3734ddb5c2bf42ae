package it.qualador.wdg.utils;

import android.media.MediaPlayer;

/**
 * The background music player shared by the screens.
 */
public class MusicManager {

	private static MediaPlayer player;

	public static void pause() {
		if (player != null && player.isPlaying())
			player.pause();
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
