package it.qualador.wdg.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The puzzle-mode game screen, the board being mPuzzleView. DialogsHelper and PuzzleView reach its
 * widgets and state through the static fields. Extras "level", "state", "posizione",
 * "idLivello" (or "idlivello" with "isCategoria"), "livelli", "gamemode"; the result 1230 closes
 * LevelsActivity too.
 */
public class PuzzleEngineActivity extends Activity {
	public static Context CTX;
	public static SharedPreferences m_settings;
	public static SharedPreferences.Editor editor;
	public static PuzzleView mPuzzleView;
	public static AudioManager audioManager;
	public static SoundPool mSoundPool;
	public static int coinSound;
	public static int mLevel;
	public static boolean noswapsound = false;
	// Shows the coins as plain integer text: DialogsHelper parses it.
	public static TextView totcoins;
	public static TextView revealhint;
	public static LinearLayout helplalayout;
	public static View compraaiuto3;
	public static View compraaiuto4;
	public static View compraaiuto5;
	public static View fblog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static void slideAnimationshake(TextView v) {
	}
}
