/*
 * Robolectric tests of puzzle mode end to end: choosing a difficulty, the levels grid, dragging
 * tiles until the board spells the level's words, hints on hand-built boards, state kept across
 * rebuilt screens, and the tutorial path. Its static helpers are also used by
 * HintsCategoriesRefillTest. campo reads a FRASI column of the app's wdgdb.db, sposta turns a
 * cell-to-cell drag into a down/up touch pair, mosse plans the swaps that solve a board, and
 * livelli and apriDallaGriglia open the levels grid and a level from it. Assertions read the STATO
 * column, the letters of the static mPuzzleView and the views of the screen.
 */
package it.qualador.wdg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

import it.qualador.wdg.PuzzleDialogActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.DialogsHelper;
import it.qualador.wdg.utils.MyTesto;
import it.qualador.wdg.utils.MyTextView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PuzzleModeTest {

	/** A column of the level row, read from the app's copy of wdgdb.db. */
	static String campo(String colonna, int id) {
		// Opened read-only and closed on every call, so each read goes to the file after whatever
		// the activity has written; a missing id leaves the cursor empty and getString throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("wdgdb.db").toString(), null, SQLiteDatabase.OPEN_READONLY);
		// The column name is concatenated into the SQL; only the id is bound.
		Cursor c = db.rawQuery("SELECT " + colonna + " FROM FRASI WHERE ID = ?", new String[] { "" + id });
		c.moveToFirst();
		String valore = c.getString(0);
		c.close();
		db.close();
		return valore;
	}

	/** Drags the tile of cell da onto cell a. */
	static void sposta(PuzzleView v, int da, int a) {
		// Cells are square, mBlockWidth wide, in rows of mHBlocks; cell k sits at column k % n and
		// row k / n and is touched at its centre, e.g. n = 5, w = 100, cell 7 is touched at (250,
		// 150).
		int w = v.mBlockWidth, n = v.mHBlocks;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (da % n) * w + w / 2, (da / n) * w + w / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (a % n) * w + w / 2, (a / n) * w + w / 2, 0));
	}

	/** The swaps that turn the board's letters into the words of the level. */
	static List<int[]> mosse(String lettere, int id) {
		// Greedy plan on a copy: for each cell i that is wrong, take the first later cell j
		// holding the letter i needs that is not itself already right, record (i, j) and swap in
		// the copy; the loop condition stops the search once i is fixed. Example: letters LWO,
		// solution WOL gives (0,1) → WLO, then (1,2) → WOL.
		char[] l = lettere.toCharArray();
		// FRASE separates the words with |, which the board does not hold.
		String sol = campo("FRASE", id).replace("|", "");
		List<int[]> mosse = new ArrayList<int[]>();
		for (int i = 0; i < l.length; i++) {
			for (int j = i + 1; l[i] != sol.charAt(i) && j < l.length; j++) {
				if (l[j] == sol.charAt(i) && l[j] != sol.charAt(j)) {
					mosse.add(new int[] { i, j });
					l[j] = l[i];
					l[i] = sol.charAt(i);
				}
			}
		}
		return mosse;
	}

	static ActivityController<LevelsActivity> livelli(String modo, String lingua) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelsActivity.class);
		i.putExtra("GameMode", modo);
		i.putExtra("language", lingua);
		ActivityController<LevelsActivity> c = Robolectric.buildActivity(LevelsActivity.class, i).setup();
		// Idles so work the grid posts while loading has run before the caller reads it.
		ShadowLooper.idleMainLooper();
		return c;
	}

	static PuzzleEngineActivity apriDallaGriglia(LevelsActivity levels, int posizione) {
		LevelsActivity.griglia.performItemClick(LevelsActivity.griglia, posizione, 0);
		return Robolectric.buildActivity(PuzzleEngineActivity.class, shadowOf(levels).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theDifficultyChoiceOpensTheLevelsOfTheStoredLanguage() {
		WdgApplication.editor.putString("language", "IT").commit();
		PuzzleDialogActivity dialog = Robolectric.buildActivity(PuzzleDialogActivity.class).setup().get();
		dialog.findViewById(R.id.medium_button).performClick();
		Intent i = shadowOf(dialog).getNextStartedActivity();
		assertEquals("MEDIUM", i.getStringExtra("GameMode"));
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		ListAdapter grid = LevelsActivity.griglia.getAdapter();
		// The Italian medium grid has 208 entries, starting at level 939, with a locked category
		// header at CATEGORY_INTERVAL.
		assertEquals(208, grid.getCount());
		assertEquals(939, ((Level) grid.getItem(0)).getIdLivello());
		Level header = (Level) grid.getItem(LevelsActivity.CATEGORY_INTERVAL);
		assertTrue(header.getIdCategoria() != 0 && !header.isSbloccata());
		assertFalse(levels.isFinishing());
	}

	@Test
	public void movingTheTilesToTheWordsSolvesTheLevelInTheDatabaseAndTheGridForItsBonusOnce() {
		WdgApplication.editor.putInt("coins", 10).commit();
		ActivityController<LevelsActivity> levels = livelli("EASY", "EN");
		PuzzleEngineActivity puzzle = apriDallaGriglia(levels.get(), 0);
		List<int[]> mosse = mosse(PuzzleEngineActivity.mPuzzleView.Lettere(), 1);
		// Every move but the last, so two tiles are still swapped.
		for (int[] m : mosse.subList(0, mosse.size() - 1)) {
			sposta(PuzzleEngineActivity.mPuzzleView, m[0], m[1]);
		}
		// One pair of tiles still swapped: the words are wrong and the level is not solved.
		assertEquals("-1", campo("STATO", 1));
		assertEquals(View.INVISIBLE, puzzle.findViewById(R.id.passato).getVisibility());
		int[] ultima = mosse.get(mosse.size() - 1);
		sposta(PuzzleEngineActivity.mPuzzleView, ultima[0], ultima[1]);
		// The last move solves it: STATO becomes 1, passato shows, and 10 + 5 = 15 coins.
		assertEquals("1", campo("STATO", 1));
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.passato).getVisibility());
		assertEquals("+5", ((TextView) puzzle.findViewById(R.id.piuunamoneta_text)).getText().toString());
		assertEquals("15", ((TextView) puzzle.findViewById(R.id.totcoins)).getText().toString());

		// After coming back, the grid reloads and marks level 1 solved with its gi_visto view.
		levels.pause().resume();
		ShadowLooper.idleMainLooper();
		ListAdapter grid = LevelsActivity.griglia.getAdapter();
		assertEquals(1, ((Level) grid.getItem(0)).getStato());
		assertEquals(View.VISIBLE, grid.getView(0, null, LevelsActivity.griglia).findViewById(R.id.gi_visto).getVisibility());
		puzzle = apriDallaGriglia(levels.get(), 0); // solved again: no bonus
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.passato).getVisibility());
		assertEquals(15, WdgApplication.settings.getInt("coins", 0));
	}

	@Test
	public void theWordsRowDrawsWhenNoWordIsShown() {
		PuzzleEngineActivity puzzle = apriDallaGriglia(livelli("EASY", "EN").get(), 0);
		MyTextView parole = (MyTextView) puzzle.findViewById(R.id.my_magic);
		// Filler tiles (*) are never shown, so the row's text is empty: drawing it must not throw.
		parole.setTesto(new MyTesto[] { new MyTesto("**") });
		// The bitmap is at least 1x1 because the view may have zero size and createBitmap rejects
		// a zero width or height.
		parole.draw(new Canvas(Bitmap.createBitmap(Math.max(parole.getWidth(), 1), Math.max(parole.getHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aBoardLeftHalfMovedComesBackAsItWas() {
		LevelsActivity levels = livelli("EASY", "EN").get();
		PuzzleEngineActivity puzzle = apriDallaGriglia(levels, 1);
		List<int[]> mosse = mosse(PuzzleEngineActivity.mPuzzleView.Lettere(), 2);
		// One move on level 2, then the screen is destroyed and rebuilt on the same intent: the
		// moved layout returns, differs from the RANDOM start, and the level stays unsolved.
		sposta(PuzzleEngineActivity.mPuzzleView, mosse.get(0)[0], mosse.get(0)[1]);
		String lasciata = PuzzleEngineActivity.mPuzzleView.Lettere();
		Intent i = puzzle.getIntent();
		Robolectric.buildActivity(PuzzleEngineActivity.class, i).setup().pause().stop().destroy();

		Robolectric.buildActivity(PuzzleEngineActivity.class, i).setup();
		assertEquals(lasciata, PuzzleEngineActivity.mPuzzleView.Lettere());
		assertFalse(lasciata.equals(campo("RANDOM", 2)));
		assertEquals("-1", campo("STATO", 2));
	}

	@Test
	public void aLevelSolvedHereComesBackSolvedWhenTheScreenIsRebuilt() {
		LevelsActivity levels = livelli("EASY", "EN").get();
		PuzzleEngineActivity puzzle = apriDallaGriglia(levels, 0);
		for (int[] m : mosse(PuzzleEngineActivity.mPuzzleView.Lettere(), 1)) {
			sposta(PuzzleEngineActivity.mPuzzleView, m[0], m[1]);
		}
		// Balance after solving, to show the rebuild below pays nothing more.
		int coins = WdgApplication.settings.getInt("coins", 10);
		// Its intent still says the level is not solved; the saved layout is the words.
		puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, puzzle.getIntent()).setup().get();
		assertEquals(campo("FRASE", 1).replace("|", ""), PuzzleEngineActivity.mPuzzleView.Lettere());
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.passato).getVisibility());
		assertEquals(coins, WdgApplication.settings.getInt("coins", 10));
	}

	@Test
	public void onABoardWithoutTheWordCheckAHintAndAMoveFinishTheLevel() {
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, HintsCategoriesRefillTest.livello(1)).setup().get();
		PuzzleView v = PuzzleEngineActivity.mPuzzleView;
		// Modalita 1: the view alone tells when the tiles are back in order.
		v.setGame(puzzle, 0, 0, 3, "WOLFMOUSE", "____M____", "____M____", "LWOFMOUSE", new String[] { "WOLF", "MOUSE" }, false, 1);
		v.SetOnActionListener(puzzle);
		// The result works out if the hint puts W in cell 0: LWOFMOUSE → WLOFMOUSE, then swapping
		// cells 1 and 2 gives WOLFMOUSE.
		v.DaiAiuto(-1);
		sposta(v, 1, 2);
		assertEquals("WOLFMOUSE", v.Lettere());
		assertEquals(View.VISIBLE, puzzle.findViewById(R.id.passato).getVisibility());
		assertEquals("1", campo("STATO", 1));
	}

	@Test
	public void aPickedHintInTheBoardsLastPixelsHelpsTheCornerCell() {
		WdgApplication.editor.putInt("coins", 30).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, HintsCategoriesRefillTest.livello(401)).setup().get();
		PuzzleView v = PuzzleEngineActivity.mPuzzleView;
		// The grid is narrower than the view, so a touch at the view's last pixel falls beyond the
		// last cell; the picked hint still lands on cell 24.
		assertTrue(v.mBlockWidth * v.mHBlocks < v.mViewWidth);
		puzzle.findViewById(R.id.compraaiuto2).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.mViewWidth - 1, v.mViewHeight - 1, 0));
		assertEquals(campo("FRASE", 401).replace("|", "").charAt(24), v.Lettere().charAt(24));
	}

	@Test
	public void theVowelsHelpFillsABoardSetUpWithNoHintBlock() {
		WdgApplication.editor.putInt("coins", 50).commit();
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, HintsCategoriesRefillTest.livello(1)).setup().get();
		PuzzleView v = PuzzleEngineActivity.mPuzzleView;
		// Board set up with an empty hint block; the vowels help must place O, U and E where
		// WOLFMOUSE has them, giving _O___OU_E.
		v.setGame(puzzle, 0, 0, 3, "WOLFMOUSE", "____M____", "", "ESLUMOFWO", new String[] { "WOLF", "MOUSE" }, false, 2);
		v.SetOnActionListener(puzzle);
		puzzle.findViewById(R.id.compraaiuto4).performClick();
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals("_O___OU_E", v.Lettere().replaceAll("[^OUE]", "_"));
	}

	@Test
	public void theTutorialsLevelsAndItsLevelLeaveNoCursorOpen() {
		// Cleared first so only resources leaked by this test are counted; any leak naming Cursor
		// fails it.
		ShadowCloseGuard.reset();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelsActivity.class);
		i.putExtra("GameMode", "EASY");
		i.putExtra("language", "EN");
		i.putExtra("goto_tutorial", true);
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		Robolectric.buildActivity(PuzzleEngineActivity.class, shadowOf(levels).getNextStartedActivityForResult().intent).setup();
		for (Throwable aperto : ShadowCloseGuard.getErrors()) {
			assertFalse(String.valueOf(aperto), String.valueOf(aperto).contains("Cursor"));
		}
	}

	@Test
	public void theTutorialsFourthLevelEndsItWith20Coins() {
		// Tutorial levels 1 to 3 are marked solved and tutorial is set to 2, so the levels screen
		// opens level 4 for a result.
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.openDataBase();
		for (long id = 1; id <= 3; id++) {
			db.endLevel(id, 1);
		}
		db.close();
		WdgApplication.editor.putInt("tutorial", 2).putInt("coins", 10).commit();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LevelsActivity.class);
		i.putExtra("GameMode", "EASY");
		i.putExtra("language", "EN");
		i.putExtra("goto_tutorial", true);
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, i).setup().get();
		Intent livello = shadowOf(levels).getNextStartedActivityForResult().intent;
		assertEquals(4, livello.getIntExtra("level", 0));
		PuzzleEngineActivity puzzle = Robolectric.buildActivity(PuzzleEngineActivity.class, livello).setup().get();
		for (int[] m : mosse(PuzzleEngineActivity.mPuzzleView.Lettere(), 4)) {
			sposta(PuzzleEngineActivity.mPuzzleView, m[0], m[1]);
		}
		// Confirming the closing dialog: 10 + 20 = 30 coins, tutorial goes to 1, and the puzzle
		// finishes with result 1230, which passed back also finishes the levels screen.
		DialogsHelper.sd.findViewById(R.id.sd_ok).performClick();
		assertEquals(30, WdgApplication.settings.getInt("coins", 0));
		assertEquals(1, WdgApplication.settings.getInt("tutorial", 0));
		assertTrue(puzzle.isFinishing());
		assertEquals(1230, shadowOf(puzzle).getResultCode());
		shadowOf(levels).receiveResult(livello, 1230, null);
		assertTrue(levels.isFinishing());
	}
}
