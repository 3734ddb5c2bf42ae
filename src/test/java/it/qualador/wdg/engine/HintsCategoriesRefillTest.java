/*
 * Robolectric tests of how the puzzle screen spends and refills coins: buying hints, unlocking a
 * category in the levels grid, the timed refill and the reward dialogs. Each test writes a balance
 * through WdgApplication.editor, clicks a button and confirms or declines the shared dialog
 * DialogsHelper.sd. It then checks the balance, database columns read with PuzzleModeTest.campo,
 * and the intents started. The refill test fires the scheduled alarm, follows its notification to
 * MainActivity and rebuilds that screen twice to show the bonus is credited only once.
 */
package it.qualador.wdg.engine;

import static it.qualador.wdg.engine.PuzzleModeTest.campo;
import static it.qualador.wdg.engine.PuzzleModeTest.livelli;
import static it.qualador.wdg.engine.PuzzleModeTest.sposta;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import it.qualador.wdg.CategoryActivity;
import it.qualador.wdg.LoginPrimaActivity;
import it.qualador.wdg.MainActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.SplashActivity;
import it.qualador.wdg.StoreActivity;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.DialogsHelper;

@RunWith(RobolectricTestRunner.class)
public class HintsCategoriesRefillTest {

	/**
	 * Default 0, unlike StoreTest's 10; every test here writes the balance before reading it.
	 */
	static int coins() {
		return WdgApplication.settings.getInt("coins", 0);
	}

	/**
	 * Intent that opens the puzzle screen on the level whose FRASI ID is given.
	 */
	static Intent livello(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), PuzzleEngineActivity.class).putExtra("idLivello", id);
	}

	@Test
	public void buyingAHintTakesItsPriceAndTheCellStaysLockedAfterReopening() {
		WdgApplication.editor.putInt("coins", 30).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup().get();
		puzzle.findViewById(R.id.compraaiuto).performClick();
		// DialogsHelper.sd is a static reference to the dialog the helper shows last, which is why
		// no dialog lookup is needed.
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		// 30 - 25: this hint costs 5 coins, and the counter on screen is updated too.
		assertEquals(25, coins());
		assertEquals("25", PuzzleEngineActivity.totcoins.getText().toString());
		// Level 1 is WOLF|MOUSE with the M given: the first free cell gets its W and is locked.
		assertTrue(campo("AIUTO", 1).startsWith("W"));
		assertEquals('W', PuzzleEngineActivity.mPuzzleView.Lettere().charAt(0));

		// Reopening level 1 and dragging cell 0 onto cell 1 leaves the W in place, so the hinted
		// cell stays locked across screens.
		Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup();
		sposta(PuzzleEngineActivity.mPuzzleView, 0, 1);
		assertEquals('W', PuzzleEngineActivity.mPuzzleView.Lettere().charAt(0));
	}

	@Test
	public void withTooFewCoinsNothingIsTakenAndTheStoreIsOffered() {
		WdgApplication.editor.putInt("coins", 0).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup().get();
		// With 0 coins the hint shows notenoughcoins; its OK opens the store, and neither the
		// balance nor the AIUTO column (only the given M) changes.
		puzzle.findViewById(R.id.compraaiuto4).performClick();
		assertEquals(puzzle.getString(R.string.notenoughcoins),
				((TextView) DialogsHelper.sd.findViewById(R.id.sd_messaggio)).getText().toString());
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals(StoreActivity.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, coins());
		assertEquals("____M____", campo("AIUTO", 1));
	}

	@Test
	public void unlockingACategoryTakesItsPriceAndItsLevelsOpen() {
		WdgApplication.editor.putInt("coins", 60).commit();
		LevelsActivity levels = livelli("EASY", "EN").get();
		// Position CATEGORY_INTERVAL in the grid is the first category header, not a level, so the
		// click asks to unlock it.
		LevelsActivity.griglia.performItemClick(LevelsActivity.griglia, LevelsActivity.CATEGORY_INTERVAL, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		// 60 - 50: the category costs 50 coins.
		assertEquals(10, coins());
		// Unlocked categories are saved as JSON in livelliExtraEasy; the first entry is category 1
		// with bloccata false.
		assertTrue(WdgApplication.settings.getString("livelliExtraEasy", "").startsWith("[{\"categoria\":1,\"lunghezza\":9,\"offset\":0,\"bloccata\":false}"));

		Intent i = shadowOf(levels).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), i.getComponent().getClassName());
		CategoryActivity categoria = Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
		GridView griglia = (GridView) categoria.findViewById(R.id.gridview);
		// The unlocked category lists 6 levels; its first opens level 601, and its sorted letters
		// are checked so the shuffle does not matter.
		assertEquals(6, griglia.getAdapter().getCount());
		griglia.performItemClick(griglia, 0, 0);
		Intent gioca = shadowOf(categoria).getNextStartedActivity();
		assertEquals(601, gioca.getIntExtra("idLivello", 0));
		Robolectric.buildActivity(PuzzleEngineActivity.class, gioca).setup();
		char[] lettere = PuzzleEngineActivity.mPuzzleView.Lettere().toCharArray();
		java.util.Arrays.sort(lettere);
		assertEquals("AADHKNNTY", new String(lettere));
	}

	@Test
	public void theAlarmsNotificationLeadsToExactlyOneRefill() {
		Context app = RuntimeEnvironment.getApplication();
		WdgApplication.editor.putInt("coins", 0).putBoolean("goto_tutorial", false).commit(); // no tutorial dialog over the refill's
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup().get();
		puzzle.findViewById(R.id.compraaiuto).performClick();
		// Declining the hint dialog with no coins starts a refill, recorded in coinsrefill as any
		// value but -1.
		DialogsHelper.sd.findViewById(R.id.sd_ko).performClick();
		assertFalse(WdgApplication.settings.getInt("coinsrefill", -1) == -1);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Firing the next alarm ends the refill: coinsrefill goes back to -1 and a notification
		// whose content intent opens SplashActivity is posted.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		ShadowLooper.idleMainLooper();
		assertEquals(-1, WdgApplication.settings.getInt("coinsrefill", 0));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent aperta = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), aperta.getComponent().getClassName());

		// SplashActivity hands its extras on to MainActivity.
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(aperta)).setup();
		// 0 + 15: opening the notification's extras credits the refill bonus and says so in the
		// dialog.
		assertEquals(15, coins());
		assertEquals(app.getString(R.string.refillbonus, 15), messaggio());
		// Rebuilt from its saved state, with the notification's intent.
		Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtras(aperta)).setup(new Bundle());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(15, coins());
	}

	/**
	 * Text of the shared dialog's message view.
	 */
	static String messaggio() {
		return ((TextView) DialogsHelper.sd.findViewById(R.id.sd_messaggio)).getText().toString();
	}

	@Test
	@Config(instrumentedPackages = "it.qualador.wdg.engine.helpers.DialogsHelper") // it then reads Robolectric's clock
	public void aRunningRefillShowsItsCountdownInTheHintDialog() {
		SystemClock.setCurrentTimeMillis(1800000000000L); // 2027-01-15 08:00 UTC
		WdgApplication.editor.putInt("coins", 0).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup().get();
		puzzle.findViewById(R.id.compraaiuto).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ko).performClick();
		// One hour after the decline the hint dialog shows 3h 0m left, so the refill runs about
		// four hours.
		SystemClock.setCurrentTimeMillis(1800000000000L + 60 * 60 * 1000);
		puzzle.findViewById(R.id.compraaiuto4).performClick();
		assertTrue(messaggio().startsWith("☆☆☆" + puzzle.getString(R.string.autorefillin) + " 3"
				+ puzzle.getString(R.string.h) + " 0" + puzzle.getString(R.string.m) + " ☆☆☆"));
	}

	@Test
	public void theRewardDialogsOfThePuzzleScreenDoWhatTheySay() {
		WdgApplication.editor.putInt("coins", 0).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello(1)).setup().get();
		// The suggest dialog credits 10 coins, counts one suggestion, opens an ACTION_VIEW intent
		// and closes itself.
		puzzle.findViewById(R.id.bsuggest).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals(10, coins());
		assertEquals(1, WdgApplication.settings.getInt("suggestions", 0));
		assertEquals(Intent.ACTION_VIEW, shadowOf(puzzle).getNextStartedActivity().getAction());
		assertFalse(DialogsHelper.sd.isShowing());
		// The like dialog credits another 10 coins, taking the balance to 20.
		puzzle.findViewById(R.id.bfbooklike).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals(20, coins());
		assertFalse(DialogsHelper.sd.isShowing());
		shadowOf(puzzle).getNextStartedActivity(); // the like page
		// Confirming the fblog dialog opens the login screen.
		puzzle.findViewById(R.id.fblog).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals(LoginPrimaActivity.class.getName(), shadowOf(puzzle).getNextStartedActivity().getComponent().getClassName());
	}
}
