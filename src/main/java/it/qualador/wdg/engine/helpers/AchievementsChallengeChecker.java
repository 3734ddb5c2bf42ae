/*
 * Reads the Facebook-invite count from the settings when created, counts up in memory, and writes
 * it back only when salvaTutto is called.
 */
package it.qualador.wdg.engine.helpers;

import it.qualador.wdg.WdgApplication;

/**
 * Counts the challenge achievements' progress (the Facebook invites) in the settings.
 */
public class AchievementsChallengeChecker {

	private static final String FB_INVITES = "ac_fb_invites";

	private WdgApplication application;
	/**
	 * Increments are lost unless salvaTutto runs afterwards.
	 */
	private int fbInvites;

	public AchievementsChallengeChecker(WdgApplication application) {
		this.application = application;
		fbInvites = application.getSettings().getInt(FB_INVITES, 0);
	}

	public void incrementaFbInvites() {
		fbInvites++;
	}

	public void salvaTutto() {
		application.getEditor().putInt(FB_INVITES, fbInvites).commit();
	}
}
