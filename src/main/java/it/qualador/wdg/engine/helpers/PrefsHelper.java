package it.qualador.wdg.engine.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes to the settings; every put commits at once.
 */
public class PrefsHelper {

	public static void putint(String chiave, int valore, SharedPreferences.Editor editor) {
		editor.putInt(chiave, valore).commit();
	}

	public static void putbol(String chiave, boolean valore, SharedPreferences.Editor editor) {
		editor.putBoolean(chiave, valore).commit();
	}

	public static void putstring(String chiave, String valore, SharedPreferences.Editor editor) {
		editor.putString(chiave, valore).commit();
	}

	public static int getint(String chiave, SharedPreferences settings, int predefinito) {
		return settings.getInt(chiave, predefinito);
	}

	/**
	 * Adds earned coins to the balance (10 coins when nothing is stored yet).
	 */
	public static void aggiungisoldiearncoins(int quanti, Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		putint("coins", settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START) + quanti, settings.edit());
	}

	/**
	 * The refill alarm went off: -1 means no refill pending.
	 */
	public static void resettaallarme(String chiave, Context ctx) {
		putint(chiave, -1, PreferenceManager.getDefaultSharedPreferences(ctx).edit());
	}
}
