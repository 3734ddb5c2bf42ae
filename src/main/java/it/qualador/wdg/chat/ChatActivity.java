package it.qualador.wdg.chat;

import android.app.Activity;
import android.os.Bundle;

/**
 * The chat with one friend, extra "nick".
 */
public class ChatActivity extends Activity {

	public static boolean inFront;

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
