/*
 * Lets the user pick a puzzle difficulty, then opens LevelsActivity with that choice and the
 * stored language. It then closes itself, so going back from the levels skips this picker.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import it.qualador.wdg.engine.LevelsActivity;

/**
 * Entry screen of puzzle mode: the difficulty, then the levels in the stored language.
 */
public class PuzzleDialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_puzzle_dialog);
		findViewById(R.id.easy_button).setOnClickListener(this);
		findViewById(R.id.medium_button).setOnClickListener(this);
		findViewById(R.id.hard_button).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent(this, LevelsActivity.class);
		switch (v.getId()) {
		case R.id.easy_button:
			intent.putExtra("GameMode", "EASY");
			break;
		case R.id.medium_button:
			intent.putExtra("GameMode", "MEDIUM");
			break;
		case R.id.hard_button:
			intent.putExtra("GameMode", "HARD");
			break;
		}
		// The language comes from the shared settings, or "EN" when none is stored; a click on any
		// other id would leave GameMode unset.
		intent.putExtra("language", WdgApplication.settings.getString("language", "EN"));
		startActivity(intent);
		finish();
	}
}
