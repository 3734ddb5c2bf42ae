package it.qualador.wdg;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * The challenges list: matches in progress, waiting and completed, as support Fragments. Extras
 * "completate" (boolean) and "daMostrare" (int, a view id).
 */
public class SfideActivity extends FragmentActivity {

	public static boolean inFront;
	// The opponent whose stats binvisibile opens.
	public static String avvStats;
	public static View binvisibile;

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
