package it.qualador.wdg.engine.helpers;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import it.qualador.wdg.R;

/**
 * The list of ways to earn coins, opened from the store and the "more apps" dialog.
 * No source of offers is left, so it shows only its empty text.
 */
public class EarnCoinsListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView vuota = new TextView(this);
		vuota.setText(R.string.earndwn);
		getListView().setEmptyView(vuota);
		addContentView(vuota, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
