package it.qualador.wdg.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * One short sound from res/raw, loaded once and played when audio is enabled.
 */
public class Effect {

	private SoundPool soundPool;
	private int suono;
	private boolean abilitato;

	public Effect(Context ctx, int rawId, boolean abilitato) {
		this.abilitato = abilitato;
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		suono = soundPool.load(ctx, rawId, 1);
	}

	public void play() {
		if (abilitato)
			soundPool.play(suono, 1f, 1f, 1, 0, 1f);
	}
}
