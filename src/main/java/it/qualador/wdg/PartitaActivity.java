package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * One challenge match of 3 rounds. Extra "partita": the Partita as JSON.
 */
public class PartitaActivity extends Activity {

	public static boolean inFront;
	// Per round: a round ended with more seconds left than this earns BONUS_STELLA.
	public static final int[] SECONDI_PER_STELLA = { 60, 90, 120 };
	public static final int[] BONUS_STELLA = { 20, 30, 40 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		inFront = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
	}
}
