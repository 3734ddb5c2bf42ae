package it.qualador.wdg.fragments;

import android.support.v4.app.Fragment;

/**
 * The tab of the challenges in progress.
 */
public class FragmentInCorso extends Fragment {

	// Id of the last challenge request the user refused; -1 when none.
	public static long BLACKLISTATO = -1;
}
