/*
 * Shows the challenge tutorial once. On OK, a ticked checkbox stores false under
 * MOSTRARE_TUTORIAL_CHALLENGE. With a logged-in user it then opens SfideActivity; without one it
 * returns MainActivity.CALL_ACTIVITY_LOGIN as the result code. The activity finishes either way.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class TutorialChallengeActivity extends Activity {

	/**
	 * Settings key written only with false here, when the user ticks the checkbox.
	 */
	public static final String MOSTRARE_TUTORIAL_CHALLENGE = "MOSTRARE_TUTORIAL_CHALLENGE";
	private WdgApplication application;
	private Button okButton;
	private CheckBox nonMostrare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_challenge);
		application = (WdgApplication) getApplication();

		okButton = (Button) findViewById(R.id.at_ok_button);
		nonMostrare = (CheckBox) findViewById(R.id.checkBox1);

		okButton.setTypeface(WdgApplication.FACEBOOK);
		((TextView) findViewById(R.id.at_istruzioni)).setTypeface(WdgApplication.FACEBOOK);
		((TextView) findViewById(R.id.at_tv_obiettivo_tx)).setTypeface(WdgApplication.CONFORTA);
		nonMostrare.setTypeface(WdgApplication.INTRO);
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An unticked box leaves the stored setting as it was.
				if (nonMostrare.isChecked()) {
					application.putBoolean(MOSTRARE_TUTORIAL_CHALLENGE, false);
				}
				// A null user means no one is logged in, so the caller receives the login result
				// code instead of the challenge screen.
				if (application.getUtente() != null) {
					Intent intent = new Intent(TutorialChallengeActivity.this, SfideActivity.class);
					startActivity(intent);
				}
				else
				{
					setResult(MainActivity.CALL_ACTIVITY_LOGIN);
					finish();
				}				
				finish();
			}
		});
	}
}
