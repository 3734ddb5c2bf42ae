/*
 * Coin amounts shared as interface constants: the starting balance, amounts named as bonuses for
 * various actions, and costs for letters and for buying a category. AlarmReceiver reads
 * COINS_WAIT_REFILL_BONUS for its notification text.
 */
package it.qualador.wdg.engine.helpers;

public interface CoinsConstants {

	public static final int COINS_INIT_AT_START = 10;
	public static final int COINS_PUBLISH_BONUS = 10;
	public static final int COINS_FBLOGIN_BONUS = 20;
	public static final int COINS_GOOGLE_LOGIN_BONUS = 20;
	public static final int COINS_FBLIKE_BONUS = 10;
	public static final int COINS_CHALLENGE_BONUS = 10;
	public static final int COINS_TUTORIAL_BONUS = 20;
	public static final int COINS_RATE_BONUS = 30;
	public static final int COINS_INVITE_BONUS = 10;
	public static final int COINS_APPINSTALL_BONUS = 15;
	public static final int COINS_OTHER_APPS_BONUS = 10;
	public static final int COINS_LEVEL_CLEAR_E_BONUS = 5;
	public static final int COINS_LEVEL_CLEAR_M_BONUS = 10;
	public static final int COINS_LEVEL_CLEAR_H_BONUS = 15;
	/**
	 * Changing this value also changes the number shown in the refill notification.
	 */
	public static final int COINS_WAIT_REFILL_BONUS = 15;
	public static final int COINS_SUGGESTION_BONUS = 10;
	
	/**
	 * These and COINS_BUY_CATEGORY are the costs, as opposed to the bonus amounts above.
	 */
	public static final int COINS_PICK_LETTER = 10;
	public static final int COINS_FIRST_LETTER = 5;
	
	
	public static final int COINS_BUY_CATEGORY = 50;
	

	
}
