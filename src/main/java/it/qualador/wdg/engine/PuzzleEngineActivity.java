/*
 * Plays puzzle levels one at a time from a level list passed as JSON. Each level's map is loaded
 * from the local database and its letters go to the board view. The board reports every move to
 * onModify, which saves the partial layout, asks the database which words are right, colours and
 * locks those words and passes the scores back to the board, which calls onFinish when the level
 * is done. After a finish, the next-level button moves forward through the list. Widgets and
 * preferences sit in static fields so the dialog helpers and the board can reach them, and they
 * hold whatever the last created instance set.
 */
package it.qualador.wdg.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.Categoria;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.DialogsHelper;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.mymodels.Mappa;
import it.qualador.wdg.utils.MyTesto;
import it.qualador.wdg.utils.MyTextView;

import java.util.LinkedList;

/**
 * The puzzle-mode game screen, the board being mPuzzleView. DialogsHelper and PuzzleView reach its
 * widgets and state through the static fields. Extras "level", "state", "posizione",
 * "idLivello", "livelli", "gamemode"; the result 1230 closes LevelsActivity too.
 */
public class PuzzleEngineActivity extends Activity implements View.OnClickListener, PuzzleView.OnActionListener {
	/**
	 * Taken from the application context, so it stays valid after this activity is gone.
	 */
	public static Context CTX;
	public static SharedPreferences m_settings;
	/**
	 * One editor shared with the dialog helpers; its changes are stored only when someone commits
	 * or applies it.
	 */
	public static SharedPreferences.Editor editor;
	public static PuzzleView mPuzzleView;
	public static AudioManager audioManager;
	/**
	 * Built with a limit of one stream playing at a time.
	 */
	public static SoundPool mSoundPool;
	public static int coinSound;
	public static int mLevel;
	/**
	 * Cleared on every level load; while it is true, onSwap plays no swap sound.
	 */
	public static boolean noswapsound = false;
	// Shows the coins as plain integer text: DialogsHelper parses it.
	public static TextView totcoins;
	public static TextView revealhint;
	public static LinearLayout helpLayout;
	public static View compraaiuto3;
	public static View compraaiuto4;
	public static View compraaiuto5;
	public static View fblog;

	/**
	 * The tips for levels 1 to 4 while the "tutorial" setting is 2, indexed by mLevel - 1.
	 */
	private static final int[] TUTORIAL = { R.string.tip1, R.string.tip2, R.string.tip3, R.string.tip4 };
	private static Animation animshake;
	private int swapSound, winSound;
	private DataBaseHelper myDbHelper;
	private Mappa mappa;
	private String[] Parole;
	private MyTesto[] daVisualizzare;
	private MyTextView myMagic;
	private TextView levelView;
	private View passato;
	private View piuunamoneta;
	private TextView piuunamonetaText;
	private LinkedList<Level> livelli;
	private int posizione;
	/**
	 * True once the level is solved, now or earlier. A solved level stores no layout or hints and
	 * pays no bonus.
	 */
	private boolean risolto;
	/**
	 * Makes onFinish run once per level; caricaLivello resets it.
	 */
	private boolean finito;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CTX = getApplicationContext();
		m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = m_settings.edit();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		swapSound = mSoundPool.load(this, R.raw.swap, 1);
		winSound = mSoundPool.load(this, R.raw.levelguessed, 1);
		coinSound = mSoundPool.load(this, R.raw.coinsound, 1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		animshake = AnimationUtils.loadAnimation(this, R.anim.shake);

		setContentView(R.layout.game_view);
		mPuzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
		myMagic = (MyTextView) findViewById(R.id.my_magic);
		levelView = (TextView) findViewById(R.id.levelView);
		totcoins = (TextView) findViewById(R.id.totcoins);
		revealhint = (TextView) findViewById(R.id.revealhint);
		helpLayout = (LinearLayout) findViewById(R.id.helplayout);
		compraaiuto3 = findViewById(R.id.compraaiuto3);
		compraaiuto4 = findViewById(R.id.compraaiuto4);
		compraaiuto5 = findViewById(R.id.compraaiuto5);
		fblog = findViewById(R.id.fblog);
		passato = findViewById(R.id.passato);
		piuunamoneta = findViewById(R.id.piuunamoneta);
		piuunamonetaText = (TextView) findViewById(R.id.piuunamoneta_text);
		int[] pulsanti = { R.id.compraaiuto, R.id.compraaiuto2, R.id.compraaiuto4, R.id.compraaiuto5, R.id.fblog,
				R.id.bfbooklike, R.id.rate, R.id.bsuggest, R.id.bmoreapps, R.id.nextlevelcall };
		for (int id : pulsanti) {
			findViewById(id).setOnClickListener(this);
		}
		// Before the Facebook login the login button is shown; after it, the third hint button is
		// shown instead.
		if (m_settings.getBoolean("fblogin", false)) {
			compraaiuto3.setVisibility(View.VISIBLE);
		} else {
			fblog.setVisibility(View.VISIBLE);
		}

		myDbHelper = new DataBaseHelper(this);
		myDbHelper.openDataBase();
		// A missing extra makes Gson return null; prossimoLivello checks for that and closes the
		// screen.
		livelli = new Gson().fromJson(getIntent().getStringExtra("livelli"), new TypeToken<LinkedList<Level>>() {
		}.getType());
		posizione = getIntent().getIntExtra("posizione", 0);
		// Without extras this loads level 1 with database id 0, marked unsolved.
		caricaLivello(getIntent().getIntExtra("level", 1), getIntent().getIntExtra("idLivello", 0),
				getIntent().getBooleanExtra("state", false));
	}

	/**
	 * Puts the level on the board: its saved layout (PARZIALE) if any, else the one in the database
	 * (RANDOM).
	 */
	private void caricaLivello(int livello, int idLivello, boolean stato) {
		mLevel = livello;
		risolto = stato;
		finito = false;
		noswapsound = false;
		passato.setVisibility(View.INVISIBLE);
		levelView.setText(getString(R.string.level) + " " + livello);
		mappa = myDbHelper.DammiLivello(idLivello);
		// A saved layout that already reads the words is a level solved before, as on a screen
		// rebuilt from the same intent after the solve.
		risolto = stato || mappa.getFrase().replace("|", "").equals(mappa.getParziale());
		// Words in the sentence are separated by '|'. For example, "CAT|DOG" gives two words and
		// the 6-letter solution "CATDOG".
		Parole = mappa.getFrase().split("\\|");
		daVisualizzare = new MyTesto[Parole.length];
		for (int i = 0; i < Parole.length; i++) {
			daVisualizzare[i] = new MyTesto("");
		}
		String soluz = mappa.getFrase().replace("|", "");
		// An empty partial layout means nothing was saved, so the database's random layout is
		// used.
		String salvato = mappa.getParziale().equals("") ? mappa.getRandom() : mappa.getParziale();
		// The side length is the square root of the letter count: 9 letters give a 3 by 3 board.
		// The int cast truncates, so 10 letters also give 3.
		mPuzzleView.setGame(this, 0, 0, (int) Math.sqrt(soluz.length()), soluz, mappa.getAiuto(), mappa.getAiuto(),
				salvato, Parole, risolto, 2);
		mPuzzleView.SetOnActionListener(this);
		mPuzzleView.requestLayout();
		// Tips appear only while the "tutorial" setting is 2, and only on levels within the tip
		// array.
		if (m_settings.getInt("tutorial", 0) == 2 && mLevel <= TUTORIAL.length) {
			DialogsHelper.tutorialdialogpuzzle(getString(TUTORIAL[mLevel - 1]), this, getString(R.string.aimhelp));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read from the settings on every resume, so the count shown matches coins spent or earned
		// elsewhere.
		totcoins.setText(String.valueOf(m_settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)));
	}

	@Override
	protected void onDestroy() {
		myDbHelper.close();
		super.onDestroy();
	}

	public void onClick(View v) {
		int refill = PrefsHelper.getint("coinsrefill", m_settings, -1);
		switch (v.getId()) {
		case R.id.compraaiuto:
			DialogsHelper.compraaiutodialog(getString(R.string.hint1), 1, CoinsConstants.COINS_FIRST_LETTER, this, refill, this);
			break;
		case R.id.compraaiuto2:
			DialogsHelper.compraaiutodialog(getString(R.string.hint2), 2, CoinsConstants.COINS_PICK_LETTER, this, refill, this);
			break;
		case R.id.compraaiuto4:
			DialogsHelper.compravoccon(this, true, refill, this);
			break;
		case R.id.compraaiuto5:
			DialogsHelper.compravoccon(this, false, refill, this);
			break;
		case R.id.fblog:
			DialogsHelper.fblogindialog(this, editor);
			break;
		case R.id.bfbooklike:
			DialogsHelper.fblikedialog(this, editor);
			break;
		case R.id.rate:
			DialogsHelper.ratedialog(this, editor);
			break;
		case R.id.bsuggest:
			// The dialog text shows the current suggestion count, and the helper receives that
			// count plus one.
			int fatti = m_settings.getInt("suggestions", 0);
			DialogsHelper.suggestdialog(this, editor, String.format(getString(R.string.suggdialogxtimes), fatti), fatti + 1);
			break;
		case R.id.bmoreapps:
			DialogsHelper.moreappsdialog(this, editor);
			break;
		case R.id.nextlevelcall:
			prossimoLivello();
			break;
		}
	}

	/**
	 * The next level of the livelli list, category headers skipped; past the last one the screen
	 * closes.
	 */
	private void prossimoLivello() {
		// Looks after the current position for the first entry in NO_CAT. For example, from
		// position 3, with entry 4 a category header and entry 5 a level, level 5 loads and
		// posizione becomes 5.
		for (int p = posizione + 1; livelli != null && p < livelli.size(); p++) {
			Level l = livelli.get(p);
			if (l.getIdCategoria() == Categoria.NO_CAT) {
				posizione = p;
				// A stato of 1 means the level was already solved.
				caricaLivello(l.getNumero(), l.getIdLivello(), l.getStato() == 1);
				return;
			}
		}
		// Reached when there is no list or no level left after posizione.
		finish();
	}

	/**
	 * Each move: the layout is saved (not on a solved level), the words are shown, a right word is
	 * locked, and all words right finish the level.
	 */
	public void onModify(String Testo, Boolean autolock, Boolean FirstRun) {
		// The first report of a load and any report on a solved level skip the save, so the stored
		// layout is not overwritten.
		if (!FirstRun && !risolto) {
			myDbHelper.updateParziale(mappa.getId(), Testo, -1);
		}
		// Takes one score per word from the first row of the result; a score of 2 means the word
		// is right.
		Integer[] punti = myDbHelper.VerificaPunti(Testo, 2).get(0);
		String StVerifica = "";
		int Inizio = 0;
		// Cuts the letters word by word. With words of lengths 3 and 4, the first word takes 0 to
		// 3 and the second 3 to 7.
		for (int i = 0; i < Parole.length; i++) {
			int Fine = Inizio + Parole[i].length();
			// Joins the scores into a string, for example "20" when only the first of two words is
			// right.
			StVerifica = StVerifica + punti[i];
			daVisualizzare[i].setTesto(Testo.substring(Inizio, Fine));
			daVisualizzare[i].setColore(punti[i] == 2 ? Color.GREEN : Color.WHITE);
			if (punti[i] == 2) {
				// Locks the letters of a right word on the board.
				mPuzzleView.FissaParola(Inizio, Fine);
			}
			Inizio = Fine;
		}
		myMagic.setTesto(daVisualizzare);
		// The board uses the score string to decide whether the level is complete.
		mPuzzleView.VMLPassaRisultato(this, StVerifica, 2);
	}

	public void onHint(String StrBlocchi) {
		// Hint blocks are stored only while the level is unsolved.
		if (!risolto) {
			myDbHelper.updateAiuto(mappa.getId(), StrBlocchi);
		}
	}

	public void onSwap(PuzzleView view) {
		if (!noswapsound) {
			Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, swapSound);
		}
	}

	public void onFinish(PuzzleView view) {
		if (finito) {
			return;
		}
		finito = true;
		// A level solved for the first time earns its difficulty's bonus; the tutorial's levels
		// earn only the tutorial's.
		piuunamoneta.setVisibility(View.GONE);
		// The bonus is paid only when the level was not solved before and it is not a tutorial
		// level.
		if (!risolto && !(m_settings.getInt("tutorial", 0) == 2 && mLevel <= TUTORIAL.length)) {
			String modo = getIntent().getStringExtra("gamemode");
			// Any game mode other than EASY or MEDIUM, including a missing extra, gets the hard
			// bonus.
			int bonus = "EASY".equals(modo) ? CoinsConstants.COINS_LEVEL_CLEAR_E_BONUS
					: "MEDIUM".equals(modo) ? CoinsConstants.COINS_LEVEL_CLEAR_M_BONUS : CoinsConstants.COINS_LEVEL_CLEAR_H_BONUS;
			((WdgApplication) getApplication()).daiMoneteNoToast(bonus);
			piuunamonetaText.setText("+" + bonus);
			piuunamoneta.setVisibility(View.VISIBLE);
			totcoins.setText(String.valueOf(m_settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)));
		}
		// Set only after the bonus check, so replaying the level pays nothing.
		risolto = true;
		myDbHelper.endLevel(mappa.getId(), 1);
		revealhint.setVisibility(View.GONE);
		Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, winSound);
		// The fourth tutorial level ends with the closing dialog instead of the level-passed
		// banner.
		if (m_settings.getInt("tutorial", 0) == 2 && mLevel == 4) {
			DialogsHelper.tutorialenddialog(getString(R.string.allclear), this);
		} else {
			passato.setVisibility(View.VISIBLE);
		}
	}

	public static void slideAnimationshake(TextView v) {
		if (v != null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}
			v.clearAnimation();
			// The shake starts 200 ms after the call. The animation is one static object, so this
			// offset applies to every view it shakes.
			animshake.setStartOffset(200);
			v.startAnimation(animshake);
		}
	}
}
