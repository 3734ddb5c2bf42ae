package it.qualador.wdg.engine.helpers;

import android.app.Activity;
import android.os.Bundle;

/**
 * The list of ways to earn coins, opened from the store and the "more apps" dialog.
 */
public class EarnCoinsListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
