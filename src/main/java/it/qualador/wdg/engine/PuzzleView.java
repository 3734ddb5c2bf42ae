/*
 * Draws and runs a square word-tile puzzle. setGame sizes the board, splits the solution string
 * into one-letter cells, marks locked cells from the hint-block string, and then shuffles or
 * restores the layout through setView. During shuffles and drags, mBlocks, VettoreFormula and
 * VettoreAiuti are swapped together, so a tile's id, letter and hint character move as one;
 * VettoreBlocchi lists the cells that stay put. Touch events drag a tile and swap it on release,
 * and DaiAiuto reveals cells by pulling the right letter into place and locking it; both report
 * through OnActionListener. setGame must run before drawing or touch handling, since it allocates
 * the arrays they read.
 */
package it.qualador.wdg.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Measures itself from the geometry set in setGame and reaches into static fields of
 * PuzzleEngineActivity for its help widgets, so that activity must have set them.
 */
public class PuzzleView extends View {

	/**
	 * One tile per cell in row-major order; mId is the cell the tile occupies in the solved
	 * layout, which is what IsRightPosition checks.
	 */
	private ImageBlock[] mBlocks;
	/**
	 * Current letter shown in each cell, as one-character strings; entry i always describes the
	 * same cell as mBlocks[i].
	 */
	private String[] VettoreFormula;
	/**
	 * Solution letters in their original order; no swap touches this array.
	 */
	private String[] VettoreFormulaBase;
	/**
	 * Hint character for each cell, taken from hint in setGame and swapped along with
	 * VettoreFormula while shuffling and dragging.
	 */
	private String[] VettoreAiuti;
	/**
	 * Indices of locked cells, kept sorted after each reveal; shuffling, dragging and revealing
	 * all skip these cells.
	 */
	private ArrayList<Integer> VettoreBlocchi;
	private String Formula;
	private String hint;
	/**
	 * One character per cell: an underscore for a cell not yet revealed, otherwise the revealed
	 * letter; DaiAiuto fills it in and passes it to onHint.
	 */
	private String mHintBlock;
	private String[] ParoleOttime;
	/**
	 * Running totals of word lengths; words of 4 and 5 letters give 4 and 9. onDraw uses them to
	 * find which word a cell belongs to.
	 */
	private Integer[] ParoleOttimeLung;
	/**
	 * Counts unlocked cells whose solution letter is in the vowel list (ConsonantiAiutate uses the
	 * consonant list); recomputed in setGame and at each DaiAiuto call.
	 */
	public int VocaliAiutate;
	public int ConsonantiAiutate;
	/**
	 * Tile and board sizes in pixels, set by gestisciboard; mHBlocks and mVBlocks are columns and
	 * rows, and setGame makes them equal.
	 */
	public int mBlockWidth;
	public int mBlockHeight;
	public int mHBlocks;
	public int mVBlocks;

	public int mViewWidth;
	public int mViewHeight;

	private Boolean mLevelRisolto;

	private OnActionListener mOnActionListener;

	public int mWidth;
	public int mHeight;

	/**
	 * Pixel offsets added to the text baseline in drawLettera, picked by board width 5, 4 or 3.
	 */
	public int adj15;
	public int adj18;
	public int adj20;

	/**
	 * Text sizes picked by formula length: 16 letters use lsize50, 25 letters use lsize39, and any
	 * other length uses lsize58.
	 */
	public int lsize50;
	public int lsize39;
	public int lsize58;

	// il paint per la formula
	public Paint reusablePaint = new Paint();
	public Paint StrokePaint = new Paint();

	public int col1;
	public int col2;
	public int col3;
	public int col4;

	public Rect reusableRect = new Rect();

	public Shader shadev;

	/**
	 * Drag state: mFloatX and mFloatY are the finger position, mFloatW and mFloatH the grab offset
	 * inside the tile, and mFloatPos the held cell, or -1 when nothing is held.
	 */
	public int mFloatX;
	public int mFloatY;
	public int mFloatW;
	public int mFloatH;
	public int mFloatPos;
	private Paint mSepPaint;

	/**
	 * Set once the tiles reach their solved order; onTouchEvent then ignores every event.
	 */
	private boolean mIsFinished;

	/**
	 * Mode passed to setGame; in mode 2 each change of letters is reported through onModify.
	 */
	private int modalita;

	/**
	 * True from DaiAiuto(-2) until a touch on an unlocked cell reveals that cell.
	 */
	private Boolean mIsOnHint;

	/**
	 * Tile and background images, decoded once in the constructor and scaled into each cell by
	 * onDraw.
	 */
	public Bitmap letteraGialla;
	public Bitmap letteraVerde;
	public Bitmap letteraLegno;
	public Bitmap letteraLucchetto;
	public Bitmap sfondoVerde;
	public Bitmap sfondoGiallo;
	
	
	public int livelluzzo;

	/**
	 * Decodes all six bitmaps up front, so onDraw only scales them.
	 */
	public PuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		BitmapEnhance(reusablePaint);
		letteraGialla = BitmapFactory.decodeResource(getResources(),
				R.drawable.lettera_gialla);
		letteraVerde = BitmapFactory.decodeResource(getResources(),
				R.drawable.lettera_verde);
		letteraLegno = BitmapFactory.decodeResource(getResources(),
				R.drawable.lettera_legno);
		
		letteraLucchetto = BitmapFactory.decodeResource(getResources(),
				R.drawable.lettera_legno_lucchetto);
		sfondoVerde = BitmapFactory.decodeResource(getResources(),
				R.drawable.sfondotassello_verde);
		sfondoGiallo = BitmapFactory.decodeResource(getResources(),
				R.drawable.sfondotassello_giallo);

	}

	/**
	 * Records the new size in mWidth and mHeight; layout and drawing use mViewWidth and
	 * mViewHeight instead.
	 */
	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		super.onSizeChanged(xNew, yNew, xOld, yOld);
		setmWidth(xNew);
		setmHeight(yNew);
	}

	// WDG
	public void setGame(Context ctx, int pLarghezza, int pAltezza,
			int blocchiPerLato, String formulaVico, String hint,
			String hint_block, String LivelloSalvato, String[] Parole,
			Boolean livelloRisolto, int modalita) {
		// Sets up a level, with preconditions that follow from the indexing below. hint, and
		// hint_block when it is not empty, must be at least as long as formulaVico. formulaVico
		// needs at least blocchiPerLato squared letters, because setView indexes VettoreFormula up
		// to mBlocks.length.
		Log.e(hint, hint_block);
		this.hint = hint;
		this.modalita = modalita;
		mLevelRisolto = livelloRisolto;

		Resources r = ctx.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// dp is derived from board300 and the screen density and then logged, but the board size
		// below replaces it before it is used.
		float dp = (Integer.parseInt(getResources().getString(R.string.board300)))
				/ (metrics.densityDpi / 160f);
		Log.e("DP " + metrics.densityDpi,
				getResources().getString(R.string.board300) + " - " + dp);

		col1 = getResources().getColor(R.color.shader1inizio);
		col2 = getResources().getColor(R.color.shader1fine);
		col3 = getResources().getColor(R.color.shader2inizio);
		col4 = getResources().getColor(R.color.shader2fine);

		Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int oldsize = (int) ctx.getResources().getDimension(
				R.dimen.boarddimen);
		// The board spans 90% of the display width. For example, 720 px gives 648 px and, with 4
		// tiles per side, 162 px tiles; integer division drops any remainder.
		int newsize = (int) (display.getWidth() * 0.9);
		dp = newsize;
		// blocchiPerLato is passed as both width and height, so the board is always square.
		gestisciboard(blocchiPerLato, blocchiPerLato, newsize / blocchiPerLato, dp, ctx);

		mIsOnHint = false;
		// An empty hint_block leaves every cell free for help.
		mHintBlock = hint_block.length() > 0 ? hint_block : formulaVico.replaceAll(".", "_");

		// One tile per cell of the square board, blocchiPerLato squared.
		mBlocks = new ImageBlock[mHBlocks * mVBlocks];

		Formula = formulaVico;
		ParoleOttime = Parole;
		ParoleOttimeLung = new Integer[ParoleOttime.length];
		for (int i = 0; i < ParoleOttime.length; i++) {
			if (i == 0) {
				ParoleOttimeLung[i] = ParoleOttime[i].length();
			} else {
				ParoleOttimeLung[i] = (ParoleOttimeLung[i - 1] + ParoleOttime[i]
						.length());
			}
		}

		VettoreFormula = new String[Formula.length()];
		VettoreFormulaBase = new String[Formula.length()];
		VettoreAiuti = new String[Formula.length()];
		String Blocchi[] = new String[Formula.length()];
		int ContaBlocchi = -1;
		// Each position gets its own one-letter string for current letters, solved letters and
		// hint characters; Blocchi keeps the hint_block marks for the pass below.
		for (int ContaFormulaB = 0; ContaFormulaB < Formula.length(); ContaFormulaB++) {
			VettoreFormula[ContaFormulaB] = Formula.substring(ContaFormulaB,
					ContaFormulaB + 1);
			VettoreFormulaBase[ContaFormulaB] = Formula.substring(
					ContaFormulaB, ContaFormulaB + 1);
			VettoreAiuti[ContaFormulaB] = hint.substring(ContaFormulaB,
					ContaFormulaB + 1);

			if (hint_block.length() > 0) {
				Blocchi[ContaFormulaB] = hint_block.substring(ContaFormulaB,
						ContaFormulaB + 1);
				if (!Blocchi[ContaFormulaB].equals("_")) {
					ContaBlocchi++;

				}
			}
		}

		// With an empty hint_block nothing is locked.
		VettoreBlocchi = new ArrayList<Integer>();
		ContaBlocchi = -1;
		// Example: hint_block _A__ locks only cell 1, so VettoreBlocchi holds [1].
		if (hint_block.length() > 0) {
			for (int i = 0; i < Blocchi.length; i++) {
				if (!Blocchi[i].equals("_")) {
					ContaBlocchi++;

					VettoreBlocchi.add(i);
				}
			}
		}

		mOnActionListener = null;

		// setView needs VettoreBlocchi and the letter arrays filled first, because shuffling must
		// skip locked cells.
		setView(LivelloSalvato);
		VocaliAiutate = 0;
		// Counts unlocked cells whose solution letter appears in the vowel list; matching is by
		// exact character.
		for (int pos = 0; pos < Formula.length(); pos++) {
			String lettera = Formula.substring(pos, pos + 1);
			if (!VettoreBlocchi.contains(pos)
					&& "AEIOU\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d2\u00d3\u00d4\u00d5\u00d6\u008c\u00d8\u00d9\u00da\u00db\u00dc"
							.contains(lettera)) {
				VocaliAiutate++;
			}
		}

		ConsonantiAiutate = 0;
		for (int pos = 0; pos < Formula.length(); pos++) {
			String lettera = Formula.substring(pos, pos + 1);
			if (!VettoreBlocchi.contains(pos)
					&& "BCDFGHJKLMNPQRSTVWXYZ\u00d0\u00d1".contains(lettera)) {

				ConsonantiAiutate++;
			}
		}

	}

	/**
	 * Stores the board geometry. The board is latoBoard square whatever the tile size, so a 650 px
	 * board with 4 tiles of 162 px leaves 2 px, which touch handling folds into the last row and
	 * column.
	 */
	private void gestisciboard(int pLarghezza, int pAltezza, int latoTassello,
			Float latoBoard, Context ctx) {
		mViewWidth = latoBoard.intValue();
		mViewHeight = latoBoard.intValue();
		mBlockWidth = latoTassello;
		mBlockHeight = latoTassello;
		mHBlocks = pLarghezza;
		mVBlocks = pAltezza;

		// Reloads the baseline offsets and text sizes on every call, including when onMeasure
		// shrinks the board.
		adj15 = ctx.getResources().getDimensionPixelSize(R.dimen.adj15);
		adj18 = ctx.getResources().getDimensionPixelSize(R.dimen.adj18);
		adj20 = ctx.getResources().getDimensionPixelSize(R.dimen.adj20);

		lsize39 = ctx.getResources().getDimensionPixelSize(R.dimen.lsize39);
		lsize50 = ctx.getResources().getDimensionPixelSize(R.dimen.lsize50);
		lsize58 = ctx.getResources().getDimensionPixelSize(R.dimen.lsize58);
	}

	/**
	 * Rebuilds every tile in solved order. For an unsolved level it then shuffles (empty
	 * LivelloSalvato) or replays a saved layout; a solved level, or a saved layout equal to
	 * Formula, stays in solved order.
	 */
	public void setView(String LivelloSalvato) {
		for (int i = 0; i < mBlocks.length; i++) {
			mBlocks[i] = new ImageBlock(i);
		}
		if (!mLevelRisolto) {
			if (LivelloSalvato.compareTo("") == 0) {
				do {
					// The Random is reseeded from the clock on each retry, and the whole pass
					// repeats while the result happens to be the solved order.
					Random rdm = new Random(System.currentTimeMillis());

					for (int i = 0; i < mBlocks.length; i++) {
						if (!VettoreBlocchi.contains(i)) {
							int randPos = 0;
							do {
								// randPos falls between 0 and mBlocks.length minus 2 and is
								// redrawn until it lands on an unlocked cell, so locked cells
								// never gain or lose a tile; with 9 cells and cell 4 locked, draws
								// come from 0 to 7 and a 4 is redrawn.
								randPos = Math.abs(rdm.nextInt())
										% (mBlocks.length - 1);
							} while (VettoreBlocchi.contains(randPos));
							// Moved to another position
							ImageBlock temp = mBlocks[i];
							mBlocks[i] = mBlocks[randPos];
							mBlocks[randPos] = temp;

							// Moved to another position
							String StrTemp = VettoreFormula[i];
							String StrTempHint = VettoreAiuti[i];
							VettoreFormula[i] = VettoreFormula[randPos];
							VettoreFormula[randPos] = StrTemp;
							VettoreAiuti[i] = VettoreAiuti[randPos];
							VettoreAiuti[randPos] = StrTempHint;
						}
					}
				} while (IsRightPosition());
			} else if (LivelloSalvato.compareTo(Formula) != 0) {
				// Rebuilds a saved layout from LivelloSalvato, which holds one letter per cell.
				// Each unlocked cell showing a different letter takes the first later unlocked
				// cell that holds the saved letter. A saved layout already in the words' order
				// stays as it is.
				do {
					for (int i = 0; i < mBlocks.length; i++) {
						int posTrovata = -1;
						String CharSalvato = LivelloSalvato.substring(i, i + 1);

						// Moved to another position
						if (!VettoreBlocchi.contains(i)
								&& VettoreFormula[i].compareTo(CharSalvato) != 0) {

							// Only later cells are searched, so cells already matched earlier in
							// the pass are left alone.
							for (int j = i + 1; j < mBlocks.length; j++) {
								if (!VettoreBlocchi.contains(j)
										&& VettoreFormula[j]
												.compareTo(CharSalvato) == 0) {
									posTrovata = j;
									break;
								}
							}
							ImageBlock temp = mBlocks[i];
							mBlocks[i] = mBlocks[posTrovata];
							mBlocks[posTrovata] = temp;

							// Moved to another position
							String StrTemp = VettoreFormula[i];
							String StrTempHint = VettoreAiuti[i];
							VettoreFormula[i] = VettoreFormula[posTrovata];
							VettoreFormula[posTrovata] = StrTemp;
							VettoreAiuti[i] = VettoreAiuti[posTrovata];
							VettoreAiuti[posTrovata] = StrTempHint;

						}
					}
				} while (IsRightPosition());
			}
		}
		Log.e("PUZZLE", "ELSE!");
		// After a reset no tile is held, and the finished flag is cleared so touches work again.
		mFloatPos = -1;

		mSepPaint = new Paint();
		BitmapEnhance(mSepPaint);
		mSepPaint.setStyle(Paint.Style.FILL);
		// Semi-transparent white fill.
		mSepPaint.setColor(0x88FFFFFF);
		mIsFinished = false;
		invalidate();
	}

	/**
	 * Stores the listener. In mode 2 it immediately reports the current letters with FirstRun
	 * true, which no other onModify call here does.
	 */
	public void SetOnActionListener(OnActionListener listener) {
		mOnActionListener = listener;

		String StrLettere = "";
		for (int pos = 0; pos < VettoreFormula.length; pos++) {
			StrLettere += VettoreFormula[pos];
		}

		if (modalita == 2) {
			mOnActionListener.onModify(StrLettere, true, true);
		}
	}

	/**
	 * Reveals each unlocked cell from Inizio up to, but not including, Fine; with running totals 4
	 * and 9, the second word is FissaParola(4, 9).
	 */
	public void FissaParola(Integer Inizio, Integer Fine) {
		for (int i = Inizio; i < Fine; i++) {
			if (!VettoreBlocchi.contains(i)) {
				// Passo l'aiuto alla casella
				DaiAiuto(i);
			}
		}
	}

	/**
	 * Recounts the vowel and consonant totals, then handles a negative mode or reveals cell Tipo.
	 * A reveal writes the solution letter into mHintBlock, swaps the first suitable unlocked cell
	 * showing that letter into place, locks the cell and reports through the listener.
	 */
	public void DaiAiuto(int Tipo) {
		// Tipo>=0 Aiuto singolo
		// Tipo==-1 Sblocca la prima casella ancora libera
		// Tipo==-2 Attiva la scelta della casella da aiutare
		// Tipo==-3 Aiuta tutte le vocali
		// Tipo==-4 Aiuta tutte le consonanti

		VocaliAiutate = 0;
		for (int pos = 0; pos < Formula.length(); pos++) {
			String lettera = Formula.substring(pos, pos + 1);
			if (!VettoreBlocchi.contains(pos)
					&& "AEIOU\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d2\u00d3\u00d4\u00d5\u00d6\u008c\u00d8\u00d9\u00da\u00db\u00dc"
							.contains(lettera)) {
				VocaliAiutate++;
			}
		}

		ConsonantiAiutate = 0;
		for (int pos = 0; pos < Formula.length(); pos++) {
			String lettera = Formula.substring(pos, pos + 1);
			if (!VettoreBlocchi.contains(pos)
					&& "BCDFGHJKLMNPQRSTVWXYZ\u00d0\u00d1".contains(lettera)) {
				ConsonantiAiutate++;
			}
		}

		switch (Tipo) {
		case (-4):// Tutte le consonanti
			// Each nested DaiAiuto call recounts ConsonantiAiutate from scratch before this loop
			// adds one, so the final value is the last recount plus one, not a tally kept by this
			// loop.
			ConsonantiAiutate = 0;
			for (int pos = 0; pos < Formula.length(); pos++) {
				String lettera = Formula.substring(pos, pos + 1);
				if (!VettoreBlocchi.contains(pos)
						&& "BCDFGHJKLMNPQRSTVWXYZ\u00d0\u00d1".contains(lettera)) {
					DaiAiuto(pos);
					ConsonantiAiutate++;
				}
			}
			return;
		case (-3):// Tutte le vocali
			// Same pattern as the consonant case, using the vowel list.
			VocaliAiutate = 0;
			for (int pos = 0; pos < Formula.length(); pos++) {
				String lettera = Formula.substring(pos, pos + 1);
				if (!VettoreBlocchi.contains(pos)
						&& "AEIOU\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u00c7\u00c8\u00c9\u00ca\u00cb\u00cc\u00cd\u00ce\u00cf\u00d2\u00d3\u00d4\u00d5\u00d6\u008c\u00d8\u00d9\u00da\u00db\u00dc"
								.contains(lettera)) {
					DaiAiuto(pos);
					VocaliAiutate++;
				}
			}
			return;
		case (-2):// Scelta della casella da aiutare
			// Only arms the choice; the next touch-down on an unlocked cell makes onTouchEvent
			// call DaiAiuto with that cell.
			mIsOnHint = true;
			return;
		case (-1):// Sblocca la prima casella libera
			// The first underscore in mHintBlock is at i, so replaceFirst replaces exactly that
			// cell's mark. With formula CANE, C___ becomes CA__, and the letter A is searched for
			// from cell 1 onward.
			for (int i = 0; i < mHintBlock.length(); i++) {
				String lettera = Formula.substring(i, i + 1);
				String CharSalvato = mHintBlock.substring(i, i + 1);

				// Moved to another position
				if (CharSalvato.contains("_")) {
					mHintBlock = mHintBlock.replaceFirst("_", lettera);
					int j = i;
					// Finds the first unlocked cell at or after i that shows the needed letter; if
					// i already shows it, j equals i and the swap changes nothing.
					while (j < VettoreFormula.length
							&& (!VettoreFormula[j].equals(lettera) || VettoreBlocchi
									.contains(j)))
						j++;

					ImageBlock temp = mBlocks[j];
					mBlocks[j] = mBlocks[i];
					mBlocks[i] = temp;

					String StrTemp = VettoreFormula[j];
					VettoreFormula[j] = VettoreFormula[i];
					VettoreFormula[i] = StrTemp;
					// VettoreAiuti at i takes the moved letter itself, not the hint character that
					// was at j.
					VettoreAiuti[j] = VettoreAiuti[i];
					VettoreAiuti[i] = StrTemp;

					String StrLettere = "";
					for (int pos = 0; pos < VettoreFormula.length; pos++) {
						StrLettere += VettoreFormula[pos];
					}

					// The revealed cell is locked so that later drags and reveals skip it.
					VettoreBlocchi.add(i);
					Collections.sort(VettoreBlocchi);

					// Here the listener is called only in mode 2, unlike the single-cell path
					// below, which calls it in every mode.
					if (modalita == 2) {
						mOnActionListener.onModify(StrLettere, true, false);
						mOnActionListener.onHint(mHintBlock);
					}
					// A reveal can complete the puzzle: it then reports onFinish and stops touch
					// handling, and otherwise reports onSwap.
					if (IsRightPosition()) {
						if (mOnActionListener != null) {
							mOnActionListener.onFinish(this);
						}
						mIsFinished = true;
						
					} else {
						if (mOnActionListener != null) {
							mOnActionListener.onSwap(this);
						}
					}
					mFloatPos = -1;
					postInvalidate();
					
					// Only the first unrevealed cell is handled per call.
					break;

				}

			}
			return;
		}

		// Single reveal of cell Tipo: nothing happens if mHintBlock already shows a letter there.
		String lettera = Formula.substring(Tipo, Tipo + 1);
		String CharSalvato = mHintBlock.substring(Tipo, Tipo + 1);

		// Moved to another position
		if (CharSalvato.contains("_")) {

			String prima = mHintBlock.substring(0, Tipo);
			String dopo = mHintBlock.substring(Tipo + 1);
			// Rebuilds mHintBlock with the letter at Tipo; with formula CANE, Tipo 2 turns CA__
			// into CAN_.
			mHintBlock = prima + lettera + dopo;
			// The search starts at cell 0, so an earlier unlocked cell holding the same letter is
			// taken before Tipo itself.
			int j = 0;
			while (j < VettoreFormula.length
					&& (!VettoreFormula[j].equals(lettera) || VettoreBlocchi
							.contains(j)))
				j++;

			ImageBlock temp = mBlocks[j];
			mBlocks[j] = mBlocks[Tipo];
			mBlocks[Tipo] = temp;

			String StrTemp = VettoreFormula[j];
			VettoreFormula[j] = VettoreFormula[Tipo];
			VettoreFormula[Tipo] = StrTemp;
			VettoreAiuti[j] = VettoreAiuti[Tipo];
			VettoreAiuti[Tipo] = StrTemp;

			String StrLettere = "";
			for (int pos = 0; pos < VettoreFormula.length; pos++) {
				StrLettere += VettoreFormula[pos];
			}

			VettoreBlocchi.add(Tipo);
			Collections.sort(VettoreBlocchi);

			// These calls have no null check, so a listener must be set before single reveals,
			// which the -3 and -4 modes also make.
			mOnActionListener.onModify(StrLettere, true, false);
			mOnActionListener.onHint(mHintBlock);

			if (IsRightPosition()) {
				if (mOnActionListener != null) {
					mOnActionListener.onFinish(this);
				}
				mIsFinished = true;
			} else {
				if (mOnActionListener != null) {
					mOnActionListener.onSwap(this);
				}
			}
			mFloatPos = -1;
			postInvalidate();

			// Choice mode ends only after a successful reveal.
			mIsOnHint = false;
		}

	}

	/**
	 * Returns the current letters of all cells in row-major order, the same string that is sent to
	 * onModify.
	 */
	public String Lettere() {
		String St = "";
		for (int i = 0; i < VettoreFormula.length; i++) {
			St = St + VettoreFormula[i];
		}
		return St;
	}

	/**
	 * Reads the part of Messaggio before the first dash as single digits and finishes when their
	 * sum equals valoreOK times their count; 2222-x with valoreOK 2 sums to 8, matching 4 times 2.
	 * A non-digit character makes Float.valueOf throw.
	 */
	public void VMLPassaRisultato(Context ctx, String Messaggio, int valoreOK) {

		float somma = 0;
		String[] parti = Messaggio.split("-");
		int valoreMAX = (valoreOK * parti[0].length());
		for (int i = 0; i < parti[0].length(); i++) {
			somma = somma
					+ Float.valueOf(parti[0].substring(i, (i + 1)));
		}

		if (somma == valoreMAX) {

			// Calls onFinish without a null check.
			mOnActionListener.onFinish(this);

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size comes from setGame; a board taller than the height its area offers shrinks to
		// it, tiles and all. It is 0 by 0 until setGame runs.
		int altezza = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && mVBlocks > 0 && altezza < mViewHeight)
			gestisciboard(mHBlocks, mVBlocks, altezza / mVBlocks, (float) altezza, getContext());
		// The width spec is never read; when the board shrinks, its width follows the new height,
		// so it stays square.
		setMeasuredDimension(mViewWidth, mViewHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Draws in two passes: first every cell with its background, tile, lock overlay and
		// letter, then the held tile on top at the finger, followed by its letter. Any exception
		// is printed and the rest of the frame is skipped.
		try {
			reusablePaint.reset();
			reusablePaint.setStyle(Paint.Style.FILL);

			int pos = 0;
			for (int i = 0; i < mVBlocks; i++) {

				for (int j = 0; j < mHBlocks; j++) {

					// Draw block image
					int Indice = (i * mHBlocks) + j + 1;

					// Correggo il numero della parola dell'indice per
					// assegnare il colore
					int indiceParola = 0;
					// Finds the first word whose running length reaches the 1-based cell number;
					// with totals 4 and 9, cell 6 falls in word 1. Word colours follow cell
					// positions, not tiles.
					for (int ContaParole = 0; ContaParole < ParoleOttimeLung.length; ContaParole++) {
						if (Indice <= ParoleOttimeLung[ContaParole]) {
							indiceParola = ContaParole;
							break;
						}
					}

					// Even-numbered words draw yellow and odd-numbered words green.
					float paritaParola = (indiceParola) % 2;

					// Subtracting -2 from left and adding it to right insets the background by 2
					// px on each side.
					int deltariquadro = -2;
					if (livelluzzo == 4 || livelluzzo != 5) {
					}

					int deltalivelluzzo = 0;
					float left = ((mBlockWidth * j) + deltalivelluzzo);
					float top = ((mBlockHeight * i) + deltalivelluzzo);
					float right = ((mBlockWidth * j) + mBlockWidth - deltalivelluzzo);
					float bottom = (((mBlockHeight * i) + mBlockHeight - deltalivelluzzo));

					float leftF = mFloatX - mFloatW;
					float topF = mFloatY - mFloatH;

					RectF riquadro = new RectF(left - deltariquadro, top
							- deltariquadro, right + deltariquadro, bottom
							+ deltariquadro);

					if (paritaParola == 0) {
						canvas.drawBitmap(sfondoGiallo, null, riquadro,
								reusablePaint);
					} else {
						canvas.drawBitmap(sfondoVerde, null, riquadro,
								reusablePaint);
					}

					// The held tile is left out here and drawn at the finger in the second pass;
					// tiles sit 7 px inside the cell.
					if (mFloatPos != pos) {
						if (paritaParola == 0) {
							canvas.drawBitmap(letteraGialla, null,
									new Rect((int) left + 7, (int) top + 7,
											(int) right - 7, (int) bottom - 7),
									reusablePaint);
						} else {
							canvas.drawBitmap(
									letteraVerde,
									null,
									new Rect((int) left + 7, (int) top + 7,
											(int) right - 7, (int) bottom - 7),
									reusablePaint);
						}
					}

					// Se c'e' un blocco...
					if (VettoreBlocchi.contains(Indice - 1)) {
						// A locked cell gets the padlock image when hint contains an underscore
						// and its character at this cell matches the shown letter; otherwise it
						// gets the wood image.
						if (hint.contains("_")) {
							if (hint.charAt(pos) == VettoreFormula[pos]
									.charAt(0)) {
								// lucchetto
								canvas.drawBitmap(letteraLucchetto,
										null,
										new Rect((int) (left + 7), (int) (top +7), (int) (right -7), (int) (bottom -7)),
										reusablePaint);
							} else {
								//legno
								canvas.drawBitmap(
										letteraLegno,
										null,
										new Rect(
												(int) (left + 7),
												(int) (top + 7),
												(int) (right - 7),
												(int) (bottom - 7)),
										reusablePaint);
							}
						} else {
							//legno
							canvas.drawBitmap(
									letteraLegno,
									null,
									new Rect((int) (left + 7), (int) (top+7),
											(int) (right-7), (int) (bottom-7)),
									reusablePaint);
						}
					}

					// --LETTERE
					drawLettera(pos, canvas, paritaParola != 0 ? true : false);

					pos++;
				}

			}

			pos = 0;
			for (int i = 0; i < mVBlocks; i++) {

				for (int j = 0; j < mHBlocks; j++) {

					// Only the held cell is drawn here, at the finger minus the grab offset and at
					// the cell's size.
					if (mFloatPos == pos) {
						// Draw block image
						int Indice = (i * mHBlocks) + j + 1;

						// Correggo il numero della parola dell'indice per
						// assegnare il colore
						int indiceParola = 0;
						for (int ContaParole = 0; ContaParole < ParoleOttimeLung.length; ContaParole++) {
							if (Indice <= ParoleOttimeLung[ContaParole]) {
								indiceParola = ContaParole;
								break;
							}
						}

						float paritaParola = (indiceParola) % 2;

						if (livelluzzo == 4 || livelluzzo != 5) {
						}

						int deltalivelluzzo = 0;
						float left = ((mBlockWidth * j) + deltalivelluzzo);
						float top = ((mBlockHeight * i) + deltalivelluzzo);
						float right = ((mBlockWidth * j) + mBlockWidth - deltalivelluzzo);
						float bottom = (((mBlockHeight * i) + mBlockHeight - deltalivelluzzo));

						float leftF = mFloatX - mFloatW;
						float topF = mFloatY - mFloatH;

						if (paritaParola == 0) {
							canvas.drawBitmap(
									letteraGialla,
									null,
									new Rect((int) leftF, (int) topF,
											(int) (leftF + right - left),
											(int) (topF + bottom - top)),
									reusablePaint);
						} else {
							canvas.drawBitmap(
									letteraVerde,
									null,
									new Rect((int) leftF, (int) topF,
											(int) (leftF + right - left),
											(int) (topF + bottom - top)),
									reusablePaint);
						}

					}
					pos++;
				}
			}

			if (mFloatPos != -1) {

				reusablePaint.reset();
				BitmapEnhance(reusablePaint);
				int FSize1 = lsize58;
				switch (Formula.length()) {
				case 16:
					FSize1 = lsize50;
					break;
				case 25:
					FSize1 = lsize39;
					break;
				}
				reusablePaint.setTextSize(FSize1);

				// The held letter is green when it equals this cell's VettoreAiuti entry, and red
				// otherwise.
				if(VettoreFormula[mFloatPos].toString().equals(VettoreAiuti[mFloatPos].toString())){
					reusablePaint.setColor(Color.parseColor("#00ff00"));
				}else{
					reusablePaint.setColor(Color.parseColor("#ff0000"));
				}

				reusablePaint.setTextAlign(Paint.Align.CENTER);
				reusablePaint.setTypeface(WdgApplication.INTRO);

				float xPos = mFloatX - mFloatW + mBlockWidth / 2
						- reusableRect.width() / 2;
				float yPos = mFloatY - mFloatH + mBlockHeight / 2
						- reusableRect.height() / 2;
				canvas.drawText(VettoreFormula[mFloatPos], xPos, yPos,
						reusablePaint);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the letter of cell i unless it is the held cell. Locked cells use their word's darker
	 * colour and unlocked cells white; shadows are added only when WdgApplication reports a screen
	 * taller than 800 and wider than 480.
	 */
	public void drawLettera(int i, Canvas canvas, boolean parolaVerde) {

		int col = i % mHBlocks;
		int row = i / mHBlocks;
		float delta = 20;
		int x = col * mBlockWidth;
		int y = row * mBlockHeight;

		if (i != mFloatPos) {

			reusablePaint.reset();
			BitmapEnhance(reusablePaint);

			int FSize = lsize58;
			switch (Formula.length()) {
			case 16:
				FSize = lsize50;
				break;
			case 25:
				FSize = lsize39;
				break;
			}
			reusablePaint.setTextSize(FSize);

			if (VettoreBlocchi.contains(i)) {

				if (parolaVerde) {
					reusablePaint.setColor(getResources().getColor(R.color.verdognolo));// Verde
																									// scuro
					if (WdgApplication.height>800 && WdgApplication.width>480){
						reusablePaint.setShadowLayer(3, 0, 2, getResources().getColor(R.color.verdognolo_ombra));
					}
				} else {
					reusablePaint.setColor(getResources().getColor(R.color.giallognolo));
					if (WdgApplication.height>800 && WdgApplication.width>480){							
						reusablePaint.setShadowLayer(2, 3, 3, getResources().getColor(R.color.giallognolo_ombra));
					}
				}

			} else {
				if(VettoreFormula[i].toString().equals(VettoreAiuti[i].toString())){
					reusablePaint.setColor(Color.WHITE);
				}else{
					reusablePaint.setColor(Color.WHITE);
				}

				if (WdgApplication.height>800 && WdgApplication.width>480){
					reusablePaint.setShadowLayer(2, 3, 3, getResources().getColor(R.color.grigiognolo_ombra));
				}
			}
			reusablePaint.setTextAlign(Paint.Align.CENTER);
			int xPos = x + mBlockWidth / 2
					- reusableRect.width() / 2;
			int yPos = y + mBlockHeight / 2
					+ reusableRect.height() / 2;

			// The baseline offset depends on board width, defaulting to 20 for other widths, minus
			// 5. If adj18 were 18 px, a 4-wide board would set the baseline 13 px below the cell
			// centre plus half of reusableRect's height.
			switch (mHBlocks) {
			case 3:
				delta = adj20;
				break;
			case 4:
				delta = adj18;
				break;
			case 5:
				delta = adj15;
				break;
			}
			delta = delta - 5;

			reusablePaint.setTypeface(WdgApplication.INTRO);

			canvas.drawText(VettoreFormula[i], xPos,
					yPos + delta, reusablePaint);
		}

	}

	/**
	 * True only when each tile's mId equals its cell index. It compares tile ids, not letters, so
	 * two equal letters on swapped tiles still count as unsolved.
	 */
	private boolean IsRightPosition() {

		for (int i = 0; i < mBlocks.length; i++) {
			if (mBlocks[i].mId != i) {
				return false;
			}
		}

		return true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Once the puzzle is finished, every event is consumed and ignored.
		if (mIsFinished)
			return true;

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			// Release handling applies only while a tile is held.
			if (mFloatPos != -1) {

				// A locked tile never moves, and releasing it ends the drag.
				if (VettoreBlocchi.contains(mFloatPos)) {
					mFloatPos = -1;
					postInvalidate();
				} else {

					mFloatX = (int) event.getX();
					mFloatY = (int) event.getY();

					// Controllo se nella board
					if (mFloatX >= 0 && mFloatX <= mViewWidth && mFloatY >= 0
							&& mFloatY <= mViewHeight) {

						// Uses the same row-major cell formula as touch-down, clamped to the last
						// row and column.
						int newPos = Math.min((int) event.getY() / mBlockHeight, mVBlocks - 1)
								* mHBlocks + Math.min((int) event.getX() / mBlockWidth, mHBlocks - 1);
						try {

							// Dropping on the same cell or on a locked cell changes nothing. The
							// blocks are swapped with the letters.
							if (newPos != mFloatPos
									&& !VettoreBlocchi.contains(newPos)) {
								// Swap !
								ImageBlock temp = mBlocks[mFloatPos];
								mBlocks[mFloatPos] = mBlocks[newPos];
								mBlocks[newPos] = temp;

								String StrTemp = VettoreFormula[mFloatPos];
								String StrTempHint = VettoreAiuti[mFloatPos];
								VettoreFormula[mFloatPos] = VettoreFormula[newPos];
								VettoreFormula[newPos] = StrTemp;
								VettoreAiuti[mFloatPos] = VettoreAiuti[newPos];
								VettoreAiuti[newPos] = StrTempHint;

								String StrLettere = "";

								for (int pos = 0; pos < VettoreFormula.length; pos++) {
									StrLettere += VettoreFormula[pos];
								}

								// The change is reported only in mode 2.
								if (modalita == 2) {
									mOnActionListener.onModify(StrLettere,
											true, false);
								}

								// Each completed swap ends in onFinish if it solves the board, or
								// in onSwap otherwise.
								if (IsRightPosition()) {
									if (mOnActionListener != null) {
										mOnActionListener.onFinish(this);
									}
									mIsFinished = true;
								} else {
									if (mOnActionListener != null) {
										mOnActionListener.onSwap(this);
									}
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// A release outside the board drops the tile back without a swap.
					mFloatPos = -1;
					postInvalidate();
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			// Every touch-down first updates the help widgets in PuzzleEngineActivity.
			mostraAiuti();

			// Touch-down picks a cell in row-major order. With 160 px tiles on a 4-wide board, a
			// touch at (350, 170) gives row 1, column 2, cell 6, and a grab offset of 30 by 10. The
			// pixels past the last tile count as the last column or row.
			mFloatPos = Math.min((int) event.getY() / mBlockHeight, mVBlocks - 1) * mHBlocks
					+ Math.min((int) event.getX() / mBlockWidth, mHBlocks - 1);
			mFloatX = (int) event.getX();
			mFloatY = (int) event.getY();
			mFloatW = mFloatX - ((mFloatPos % mHBlocks) * mBlockWidth);
			mFloatH = mFloatY - ((mFloatPos / mHBlocks) * mBlockHeight);

			// Clicco su un blocco per aiuto singolo!
			if (mIsOnHint) {
				if (!VettoreBlocchi.contains(mFloatPos)) {
					DaiAiuto(mFloatPos);
					mIsOnHint = false;
					aiutoScelto();
				} else {
					mFloatPos = -1;
					postInvalidate();

					casellaBloccata();
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// Locked tiles do not follow the finger; their hold simply ends on release.
			if (mFloatPos != -1) {
				if (VettoreBlocchi.contains(mFloatPos)) {
				} else {
					mFloatX = (int) event.getX();
					mFloatY = (int) event.getY();
					invalidate();
				}
			}
			break;
		}
		// Returning true keeps the MOVE and UP events of this gesture coming.
		return true;
	}

	/**
	 * Reads the tutorial counter from PuzzleEngineActivity.m_settings. Below 2 it shows
	 * helpLayout; otherwise it hides helpLayout and shows compraaiuto3 when the fblogin flag is
	 * true, or fblog when it is not.
	 */
	protected void mostraAiuti() {
		// Mostra il pop-up di aiuto o i pulsanti
		if (PuzzleEngineActivity.m_settings.getInt("tutorial",0)< 2){
			PuzzleEngineActivity.helpLayout.setVisibility(View.VISIBLE);
		}else{
			PuzzleEngineActivity.helpLayout.setVisibility(View.GONE);
			if (PuzzleEngineActivity.m_settings.getBoolean("fblogin", false)==true){
				PuzzleEngineActivity.compraaiuto3.setVisibility(View.VISIBLE);
			}else{
				PuzzleEngineActivity.fblog.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Hides revealhint once a chosen cell has been revealed.
	 */
	protected void aiutoScelto() {
		PuzzleEngineActivity.revealhint.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides helpLayout and shows a long toast with the choseunlocked text, using the activity's
	 * static context.
	 */
	protected void casellaBloccata() {
		PuzzleEngineActivity.helpLayout.setVisibility(View.INVISIBLE);
		
		
		Toast toast = Toast
				.makeText(
						PuzzleEngineActivity.CTX,
						getResources().getString(R.string.choseunlocked),
						Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Accessors for mWidth and mHeight, whose values come from onSizeChanged.
	 */
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmWidth() {
		return mWidth;
	}

	/**
	 * Holds only the id fixed in setView; swaps move the object and never change mId.
	 */
	public class ImageBlock {
		public int mId;

		public ImageBlock(int id) {
			mId = id;
		}
	}

	/**
	 * onFinish follows a move that solves the board, and the check in VMLPassaRisultato. onHint
	 * receives mHintBlock after a reveal. onModify receives the current letters, with FirstRun
	 * true only from SetOnActionListener and autolock always true. onSwap follows a move that does
	 * not solve the board.
	 */
	public interface OnActionListener {
		void onFinish(PuzzleView view);

		void onHint(String StrBlocchi);

		void onModify(String StrLettere, Boolean autolock, Boolean FirstRun);

		void onSwap(PuzzleView view);

	}

	/**
	 * Turns on bitmap filtering, anti-aliasing and dithering for paints that draw scaled bitmaps
	 * or text.
	 */
	public void BitmapEnhance(Paint paint) {
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}
}
