/*
 * Shows a sign-in prompt whose only button returns MainActivity.CALL_GOOGLE_LOGIN to the caller
 * and closes. Pressing back closes with the default result and clears MainActivity.endTutorial, so
 * the caller can tell the two exits apart.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class GoogleLoginActivity extends Activity implements android.view.View.OnClickListener {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_google);
		
		// Must be set here because onResume, which runs after onCreate, calls checkForUpdates on
		// it.
		application = (WdgApplication)getApplication();
		((TextView)findViewById(R.id.dg_messaggio)).setTypeface(WdgApplication.CONFORTA);
		
		findViewById(R.id.google_sign).setOnClickListener(this);
	}
	WdgApplication application;


	@Override
	public void onClick(View v) {
		setResult(MainActivity.CALL_GOOGLE_LOGIN);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MainActivity.endTutorial =false;
	}
	
	@Override
protected void onResume() {
	super.onResume();
	application.checkForUpdates(this);
}
	
}
