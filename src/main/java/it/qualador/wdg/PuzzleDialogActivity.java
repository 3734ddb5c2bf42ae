package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;

/**
 * Entry screen of puzzle mode: difficulty and language, then the levels.
 */
public class PuzzleDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
