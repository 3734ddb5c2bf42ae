package it.qualador.wdg.utils;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import it.qualador.wdg.mymodels.Utente;

/**
 * Shows a player's Facebook picture. Facebook is not reachable here (see stubs/), so the
 * picture is never fetched and the first built-in avatar stands in for it.
 */
public class FacebookImageLoader {

	public FacebookImageLoader(Context context) {
	}

	public void load(String facebookId, ImageView target) {
		Log.d("FacebookImageLoader", "no picture for " + facebookId);
		target.setImageResource(Avatar.getAvatar(1, true));
	}

	public void load(Utente utente, ImageView target) {
		load(utente.getFacebookId(), target);
	}
}
