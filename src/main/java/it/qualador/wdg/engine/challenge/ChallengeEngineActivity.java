/*
 * Runs one timed round of a two-player word challenge. It reads the match, the round number and
 * the letter map from the launching intent, pads the map to a square grid, and gives it to the
 * ChallengeView board. A countdown then scores the round and, while the solver is running, reveals
 * letters by itself. The board calls back through OnActionListener: onModify checks each word
 * against the solution and locks correct ones, and onFinish ends the round. Either the board or
 * the timer can end the round, and both go through inviaPunteggio, which builds a Punteggio, plays
 * an end animation and posts the score with PunteggioTask before opening EndGameActivity. Many
 * views, sounds and counters are static and reset in onCreate, so they are shared across the
 * package and hold only the latest instance's state.
 */
package it.qualador.wdg.engine.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.CocosActivity;
import it.qualador.wdg.EndGameActivity;
import it.qualador.wdg.GCMIntentService;
import it.qualador.wdg.MainActivity;
import it.qualador.wdg.PartitaActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.CirclevInGame;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.mymodels.Mappa;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Punteggio;
import it.qualador.wdg.utils.CompatibilityUtil;
import it.qualador.wdg.utils.CustomProgressBar;
import it.qualador.wdg.utils.DialogProgressBar;
import it.qualador.wdg.utils.MyTesto;
import it.qualador.wdg.utils.MyTextView;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("NewApi")
public class ChallengeEngineActivity extends Activity implements View.OnClickListener, ChallengeView.OnActionListener {
	public static Context CTX;
	public static String LETTERS_FONT = "fonts/monofonto.ttf";
	public static String TOPBAR_FONT = "fonts/nj.ttf";

	private static Animation animshake;
	private static CirclevInGame circlevInGame;
	private static ImageView stellinaIngame;
	/**
	 * Number of letters the solver revealed by itself this round; each one lowers the solver bonus
	 * computed in inviaPunteggio.
	 */
	protected static int contaSvelate = 0;
	public static ChallengeView mChallengeView;
	/**
	 * Grid cell count per round, indexed by numeroRound - 1. It equals the size normalizzaMappa
	 * pads to (3x3, 4x4, 5x5) and is the base of the solver bonus.
	 */
	public static int[] ROUNDS = { 9, 16, 25 };
	public static SharedPreferences m_settings;
	private static CountDownTimer cdt;

	public static Boolean noswapsound = false;
	/**
	 * True between onStart and onStop, so other code can tell whether this screen is in front.
	 */
	public static boolean inFront;
	private AdColonyVideoAd ad;

	/**
	 * Per-round tables, all indexed by numeroRound - 1: the round length in seconds, then the
	 * price shown for each kind of help.
	 */
	public static final int[] SECONDI_ROUND = { 120, 180, 240 };
	public static final int[] COSTO_AIUTO_FIRST_LETTER = { 5, 10, 15 };
	public static final int[] COSTO_AIUTO_SPECIFICA_LETTERA = { 10, 15, 20 };
	public static final int[] COSTO_AIUTO_VOCALI = { 5, 10, 15 };
	public static final int[] COSTO_AIUTO_CONSONANTI_VOCALI = { 5, 10, 15 };
	public static TextView play_pause;
	/**
	 * True while the automatic solver runs. The countdown reveals letters only in this state, and
	 * help purchases are disabled while it holds.
	 */
	static boolean risolutore = true;
	/**
	 * Seconds between automatic reveals, computed once in onCreate.
	 */
	private static int intervalloAiuti = 0;
	/**
	 * Solver tick counter. It is reset in onCreate but not by timer restarts, so the reveal rhythm
	 * carries across aggiornaTimer.
	 */
	private static int contatore = 1;
	/**
	 * Seconds left in the round. Each tick writes it, aggiornaTimer restarts from it, and
	 * inviaPunteggio uses it as the score.
	 */
	protected static int secondiRimasti;
	private static int winSound;
	public static int coinSound, clickSound;
	private int swapSound;
	private static int numeroRound;
	public static TextView revealhint;
	public static SoundPool mSoundPool;
	public static RelativeLayout RLHint;
	public static LinearLayout helpLayout;
	public static AudioManager audioManager;
	private static CustomProgressBar progressbar;
	String AiutoCorrente;
	public static TextView totcoins;
	public TextView compraaiuto;
	public TextView compraaiuto2;
	private MyTesto[] daVisualizzare;
	private String[] Parole;
	String mLanguage;
	int mPuzzleWidth, mPuzzleHeight;
	public static SharedPreferences.Editor editor;
	private LinearLayout mainLinear;
	private Animation flicker;
	private Animation downScale;
	public RelativeLayout menubuttspuz;
	public TextView levelView;
	private MoPubView moPubView;
	private WdgApplication application;
	private int modalita;
	private Mappa mappa;
	public String codetouse;
	public RelativeLayout passato;
	private Partita partita;
	private MyTextView myMagic;
	private ProgressDialog pd;
	private String avversario;
	private TextView valoreAiutoUno;
	private TextView valoreAiutoDue;
	private Long idRound;
	private ImageView dx1;
	private ImageView dx2;
	private ImageView dx3;
	private ImageView sx2;
	private ImageView sx1;
	private ImageView sx3;
	/**
	 * Helps bought of each kind. Each is capped at numeroRound and also indexes the next dot to
	 * hide in primaLettera or mirati.
	 */
	private int aiutiPrimaLettera;
	private int aiutiMirati;
	private ImageView[] primaLettera = new ImageView[3];
	private ImageView[] mirati = new ImageView[3];
	/**
	 * Set when the banner is clicked; lets onBackPressed close the screen at once.
	 */
	private boolean bannerCliccato = false;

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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the whole round from intent extras, and the order matters. The help interval is
		// taken from the phrase before normalizzaMappa pads it. levelcheck must measure the screen
		// before initBoard sizes the blocks. createui must set up the views and progress bar
		// before initBoard starts the timer.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		CTX = getApplicationContext();

		application = (WdgApplication) getApplication();
		m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = m_settings.edit();

		// Preload sounds
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The pool allows a single stream, so at most one of these effects plays at once. The
		// returned ids are what Helper.playSound receives.
		swapSound = mSoundPool.load(this, R.raw.swap, 1);
		winSound = mSoundPool.load(this, R.raw.levelguessed, 1);
		coinSound = mSoundPool.load(this, R.raw.coinsound, 1);
		clickSound = mSoundPool.load(this, R.raw.waterclick, 1);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		animshake = AnimationUtils.loadAnimation(this, R.anim.shake);
		downScale = AnimationUtils.loadAnimation(this, R.anim.scaledown);
		flicker = AnimationUtils.loadAnimation(this, R.anim.button_flicker2);

		setContentView(R.layout.game_challenge_view);
		bannerCliccato = false;
		findViewById(R.id.valore_aiuto_uno).setVisibility(View.INVISIBLE);
		findViewById(R.id.valore_aiuto_due).setVisibility(View.INVISIBLE);
		valoreAiutoUno = (TextView) findViewById(R.id.valore_aiuto_uno);
		valoreAiutoUno.setTypeface(WdgApplication.FACEBOOK);
		valoreAiutoDue = (TextView) findViewById(R.id.valore_aiuto_due);
		valoreAiutoDue.setTypeface(WdgApplication.FACEBOOK);
		sx1 = (ImageView) findViewById(R.id.pallino_sx_1);
		sx2 = (ImageView) findViewById(R.id.pallino_sx_2);
		sx3 = (ImageView) findViewById(R.id.pallino_sx_3);
		primaLettera[0] = sx1;
		primaLettera[1] = sx2;
		primaLettera[2] = sx3;
		dx1 = (ImageView) findViewById(R.id.pallino_dx_1);
		dx2 = (ImageView) findViewById(R.id.pallino_dx_2);
		dx3 = (ImageView) findViewById(R.id.pallino_dx_3);
		mirati[0] = dx1;
		mirati[1] = dx2;
		mirati[2] = dx3;
		risolutore = true;
		contatore = 0;
		contaSvelate = 0;
		circlevInGame = (CirclevInGame) findViewById(R.id.circlev);
		myMagic = (MyTextView) findViewById(R.id.my_magic);
		stellinaIngame = (ImageView) findViewById(R.id.stellina_ingame);
		// Defaults to 2 when the extra is missing; initBoard builds the board only when this
		// equals CocosActivity.MODE_CHALLENGE.
		modalita = getIntent().getIntExtra("modalita", 2);

		// Partita Json to Java
		Gson gson = new Gson();
		partita = gson.fromJson(getIntent().getStringExtra("partita"), Partita.class);
		avversario = getIntent().getStringExtra("avversario");

		// idRound identifies this round on the server and in the match's round list. numeroRound
		// (1 to 3) selects every per-round table entry.
		idRound = getIntent().getLongExtra("idRound", 1l);
		numeroRound = getIntent().getIntExtra("numeroRound", 1);
		mappa = new Gson().fromJson(getIntent().getStringExtra("mappa"), Mappa.class);

		// Integer division of the round length by the raw phrase length, taken before padding.
		// Example: round 1 lasts 120 s, so a 12-character phrase gives a reveal every 10 ticks.
		intervalloAiuti = SECONDI_ROUND[numeroRound - 1] / mappa.getFrase().length();
		aiutiPrimaLettera = 0;
		aiutiMirati = 0;

		// Round n allows n purchases of each help, so only n dots per side stay visible: round 1
		// hides two per side, round 2 one, round 3 none. The map is padded to 9, 16 or 25 cells in
		// the same step.
		switch (numeroRound) {
		case 1:
			normalizzaMappa(9);
			sx2.setVisibility(View.GONE);
			sx3.setVisibility(View.GONE);
			dx2.setVisibility(View.GONE);
			dx3.setVisibility(View.GONE);
			break;
		case 2:
			sx3.setVisibility(View.GONE);
			dx3.setVisibility(View.GONE);
			normalizzaMappa(16);
			break;
		case 3:
			normalizzaMappa(25);
			break;
		}

		createui();
		levelcheck();
		initBoard();
		WdgApplication.tracciaActivity("ChallengeIngame");

		// Interstitials are prepared only for non-premium users, and only when the stored
		// click-cap day (interCheck, a day of month) is not today. Round 3 always prepares one,
		// other rounds one time in three; PunteggioTask shows it later if it loaded.
		if (!WdgApplication.IS_PREMIUM
				&& WdgApplication.settings.getInt("interCheck", 0) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
			if (numeroRound == 3) {
				preparaInterstitial();
			} else {
				if (new Random().nextInt(3) == 0) {
					preparaInterstitial();
				}
			}
		}

		mainLinear = (LinearLayout) findViewById(R.id.mopubadview);

		// risolutore is true at this point, so the round starts with both help buttons disabled.
		attivaDisattivaAiuti();

		slideAnimationRL(helpLayout, R.anim.overshoot);
		// Non-premium users get a banner whose ad unit depends on tablet or phone; for premium
		// users the banner container is collapsed to zero height.
		if (!WdgApplication.IS_PREMIUM) {
			moPubView = new MoPubView(this);
			if (CompatibilityUtil.isTablet(this)) {
				moPubView.setAdUnitId("97fac8fd11b84c568f9f658ddd06e16f", "53b1ac245906522e91872d98c0d249ea");
			} else {
				moPubView.setAdUnitId("c6ef7f06a4ee46f3ab9693965270c817", "dbe7ef827446e8cf8057b52fc117b23e");
			}
			moPubView.loadAd();
			moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {

				@Override
				public void onBannerLoaded(MoPubView banner) {
				}

				@Override
				public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				}

				@Override
				public void onBannerExpanded(MoPubView banner) {
				}

				@Override
				public void onBannerCollapsed(MoPubView banner) {
				}

				@Override
				public void onBannerClicked(MoPubView banner) {
					// Lets the next back press leave the screen.
					bannerCliccato = true;
				}
			});
			mainLinear.addView(moPubView);
		} else {
			ViewGroup.LayoutParams lp = mainLinear.getLayoutParams();
			lp.height = 0;
			mainLinear.setLayoutParams(lp);
		}

	}

	private MoPubInterstitial mInterstitial;

	/**
	 * Creates an interstitial for tablet or phone and starts loading it.
	 */
	private void preparaInterstitial() {
		if (CompatibilityUtil.isTablet(this)) {
			mInterstitial = new MoPubInterstitial(this, "06d0fe326abf485ba6b1474ea0b92f2e",
					"6010bb1fc7d670cad7aa411d26278014");
		} else {
			mInterstitial = new MoPubInterstitial(this, "63dd2644b8154799abcdbbf427b66882",
					"045fa0111a2a12e43e778741c5561ae2");
		}
		mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

			@Override
			public void onInterstitialShown(MoPubInterstitial interstitial) {
			}

			@Override
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
			}

			@Override
			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
			}

			@Override
			public void onInterstitialDismissed(MoPubInterstitial interstitial) {
			}

			@Override
			public void onInterstitialClicked(MoPubInterstitial interstitial) {
				// Clicks are counted in the application, so the count survives this activity. The
				// second click stores today's day of month in interCheck, which stops onCreate
				// preparing interstitials for the rest of that day, and resets the count.
				WdgApplication.interClicks++;
				if (WdgApplication.interClicks >= 2) {
					WdgApplication.editor.putInt("interCheck", Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
							.commit();
					WdgApplication.interClicks = 0;
				}
			}
		});

		mInterstitial.load();
	}

	/**
	 * Wraps the phrase in '|' delimiters, then pads phrase, hint, fixed hint and shuffled letters
	 * with '*' in step, alternating end and start, until lunghezza reaches numeroCelle. Only the
	 * phrase gets the delimiters, and lunghezza counts only the padding added. Example: lunghezza
	 * 7 with 9 cells appends one '*' and then prepends one, so phrase X becomes *|X|*. If
	 * lunghezza is already at or above the target, only the delimiters are added.
	 */
	public void normalizzaMappa(int numeroCelle) {
		if (mappa.getLunghezza() == 9) {

			if (mappa.getLunghezza() == 16) {

			}
		}
		mappa.getLunghezza();

		boolean inizio = true;
		// The trailing '|' is the last delimiter, and VerificaPunti cuts there to drop padding
		// appended after the final word.
		mappa.setFrase(mappa.getFrase() + '|');
		mappa.setFrase('|' + mappa.getFrase());

		// Pad alternately at the end and at the start until the map has numeroCelle cells
		while (mappa.getLunghezza() < numeroCelle) {

			if (inizio) {
				mappa.setLunghezza(mappa.getLunghezza() + 1);
				mappa.setFrase(mappa.getFrase() + '*');
				mappa.setAiuto(mappa.getAiuto() + '*');
				mappa.setAiutoFisso(mappa.getAiutoFisso() + '*');
				mappa.setRandom(mappa.getRandom() + '*');
			} else {
				mappa.setLunghezza(mappa.getLunghezza() + 1);
				mappa.setFrase('*' + mappa.getFrase());
				mappa.setAiuto('*' + mappa.getAiuto());
				mappa.setAiutoFisso('*' + mappa.getAiutoFisso());
				mappa.setRandom('*' + mappa.getRandom());
			}
			if (inizio) {
				inizio = false;
			} else {
				inizio = true;
			}
		}
		Log.e("MAPPA", mappa.getFrase());

	}

	/**
	 * Handles the two help buttons and the solver toggle. A purchase goes ahead only under the
	 * per-round cap and when DialogsHelperChallenge.compraaiutodialog returns true. It then hides
	 * one dot, advances the counter, shows the price as -N fading over one second, and restarts
	 * the countdown from secondiRimasti as it stands.
	 */
	public void onClick(View v) {
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(1000);
		switch (v.getId()) {
		case R.id.compraaiuto:
			// Example: in round 2, a third first-letter purchase is refused because
			// aiutiPrimaLettera is already 2.
			if (aiutiPrimaLettera < numeroRound) {
				if (DialogsHelperChallenge.compraaiutodialog(1, COSTO_AIUTO_FIRST_LETTER[numeroRound - 1], this,
						PrefsHelper.getint("coinsrefill", m_settings, -1), this)) {
					aggiornaTimer();
					primaLettera[aiutiPrimaLettera].setVisibility(View.GONE);
					aiutiPrimaLettera++;
					// Purchases can only be made while the solver is paused. This click therefore
					// turns the solver back on and disables the helps again; the targeted help
					// below leaves the solver paused.
					play_pause.performClick();
					valoreAiutoUno.setText("-" + COSTO_AIUTO_FIRST_LETTER[numeroRound - 1]);
					valoreAiutoUno.setVisibility(View.VISIBLE);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							valoreAiutoUno.setVisibility(View.INVISIBLE);
						}
					});
					valoreAiutoUno.startAnimation(fadeOut);
				}
			}

			break;
		case R.id.compraaiuto2:
			if (aiutiMirati < numeroRound) {
				if (DialogsHelperChallenge.compraaiutodialog(2, COSTO_AIUTO_SPECIFICA_LETTERA[numeroRound - 1], this,
						PrefsHelper.getint("coinsrefill", m_settings, -1), this)) {
					mirati[aiutiMirati].setVisibility(View.GONE);
					aiutiMirati++;
					valoreAiutoDue.setText("-" + COSTO_AIUTO_SPECIFICA_LETTERA[numeroRound - 1]);
					valoreAiutoDue.setVisibility(View.VISIBLE);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							valoreAiutoDue.setVisibility(View.INVISIBLE);
						}
					});
					valoreAiutoDue.startAnimation(fadeOut);
					aggiornaTimer();
				}
			}
			break;
		case R.id.play_pause:
			// Toggles the solver; attivaDisattivaAiuti then enables or disables purchases to
			// match.
			risolutore = !risolutore;
			if (risolutore) {
				play_pause.setBackgroundResource(R.drawable.pause);
			} else {
				play_pause.setBackgroundResource(R.drawable.play);
			}
			attivaDisattivaAiuti();
			break;
		}
	}

	/**
	 * While the solver runs, both help buttons lose their listener and show the greyed artwork.
	 * When paused, only helps still under their cap are re-enabled. A capped button is left as it
	 * is, and onClick's own cap check refuses further purchases.
	 */
	private void attivaDisattivaAiuti() {
		if (risolutore) {
			compraaiuto.setOnClickListener(null);
			compraaiuto2.setOnClickListener(null);
			compraaiuto.setBackgroundResource(R.drawable.puzzle_fivec_bn);
			compraaiuto2.setBackgroundResource(R.drawable.puzzle_tenc_bn);
		} else {
			if (aiutiPrimaLettera < numeroRound) {
				compraaiuto.setOnClickListener(this);
				compraaiuto.setBackgroundResource(R.drawable.puzzle_fivec);
			}
			if (aiutiMirati < numeroRound) {
				compraaiuto2.setOnClickListener(this);
				compraaiuto2.setBackgroundResource(R.drawable.puzzle_tenc);
			}

		}
	}

	Boolean skipsound = false;
	public int duratapreview = 1;
	public int giftizcounter = 0;
	public String solv = "";
	public String soluzvic = "";
	public Boolean mostrasol = true;
	public Boolean levelskip = false;
	public Boolean finitosingolo = false;
	public TextView Luca;

	int numeroBack = 0;

	@Override
	public void onBackPressed() {

		// Back is ignored until it has been pressed 20 times since the last onResume, or until the
		// banner has been clicked; only then does the activity close normally.
		numeroBack++;
		if (numeroBack == 20 || bannerCliccato) {
			super.onBackPressed();
		}
	}

	public TextView solutionhint[];

	/**
	 * Looks up the shared views and hooks their listeners. The progress bar's maximum is the round
	 * length in seconds, matching the seconds passed to setProgress each tick. The coins label
	 * starts with the stored coin total, but the countdown later overwrites it with the seconds
	 * left.
	 */
	public void createui() {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		helpLayout = (LinearLayout) findViewById(R.id.helplayout);
		revealhint = (TextView) findViewById(R.id.revealhint);
		revealhint.setTypeface(WdgApplication.CONFORTA);

		compraaiuto = (TextView) findViewById(R.id.compraaiuto);
		compraaiuto.setOnClickListener(this);

		compraaiuto2 = (TextView) findViewById(R.id.compraaiuto2);
		compraaiuto2.setOnClickListener(this);

		progressbar = (CustomProgressBar) findViewById(R.id.progress_bar);
		progressbar.setMax(SECONDI_ROUND[numeroRound - 1]);

		passato = (RelativeLayout) findViewById(R.id.passato);

		levelView = (TextView) findViewById(R.id.levelView);
		levelView.setTypeface(WdgApplication.CONFORTA);
		levelView.setText(getString(R.string.ed_round) + " " + numeroRound);
		play_pause = (TextView) findViewById(R.id.play_pause);
		play_pause.setOnClickListener(this);
		mChallengeView = (ChallengeView) findViewById(R.id.puzzle_view);

		totcoins = (TextView) findViewById(R.id.totcoins);
		totcoins.setText(String.valueOf(m_settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)));
		totcoins.setTypeface(WdgApplication.CONFORTA);

		RLHint = (RelativeLayout) findViewById(R.id.hintlayout);

	}

	/**
	 * The board area is the full display width by the display height minus 75 dp for the top bar.
	 * Example: 1920 px tall at density 3 gives 1920 - 225 = 1695 px.
	 */
	private void levelcheck() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());

		float gameViewHeight = dm.heightPixels - px;

		mPuzzleHeight = (int) gameViewHeight;
		mPuzzleWidth = dm.widthPixels;
	}

	private Uri mImageUri;

	/**
	 * Builds the board: five blocks across, as many rows as fit, a background image from assets
	 * scaled to the board area, and the solution taken from the padded map.
	 */
	private void initBoard() {
		finitosingolo = false;
		passato.setVisibility(View.INVISIBLE);
		noswapsound = false;
		mLanguage = m_settings.getString("language", "EN");
		int WidthBlocksCount = 5;
		int mBlockWidth = mPuzzleWidth / WidthBlocksCount;

		InputStream istr = null;

		try {
			mImageUri = Uri.parse("file:///android_asset/big/" + 1 + ".jpg");
			istr = getAssets().open(mImageUri.getPath().replace("/android_asset/", ""));
		} catch (IOException e) {
			Log.e(getPackageName(), "Error opening image", e);
		}
		Bitmap image = BitmapFactory.decodeStream(istr);
		try {
			istr.close();
		} catch (IOException e) {
		}

		// Rows are the whole square blocks that fit vertically, and the leftover height is spread
		// over them. Example: 1080 x 1695 gives 216 px blocks, 7 rows and a block height of 242
		// px.
		int mHeightBlocksCount = mPuzzleHeight / mBlockWidth;
		int mBlockHeight = mPuzzleHeight / mHeightBlocksCount;

		Bitmap bm = Bitmap.createScaledBitmap(image, mPuzzleWidth, mPuzzleHeight, false);

		if (modalita == CocosActivity.MODE_CHALLENGE) {

			// Side of the square grid: 9, 16 or 25 cells give 3, 4 or 5.
			int blocchiPerLato = (int) Math.sqrt(mappa.getLunghezza());

			String FrasiOrizzontali = mappa.getRandom();
			String hint = mappa.getAiuto();
			String hint_block = mappa.getAiuto();
			String soluz = mappa.getFrase();

			// Words are split from the padded phrase, so padding runs become their own entries.
			// Each entry gets one MyTesto, which holds the coloured text later drawn by myMagic.
			Parole = soluz.split("\\|");
			// The board receives the letters without delimiters, the same indexing VerificaPunti
			// uses for its substrings.
			soluz = soluz.replace("|", "");
			soluzvic = soluz;

			daVisualizzare = new MyTesto[Parole.length];

			for (int i = 0; i < daVisualizzare.length; i++) {
				daVisualizzare[i] = new MyTesto("");
			}

			solutionhint = new MyTextView[Parole.length];

			int LengthTotale = 0;

			Integer[] LengthParole = new Integer[Parole.length];
			Integer[] WidthParole = new Integer[Parole.length];

			for (int i = 0; i < Parole.length; i++) {
				LengthParole[i] = Parole[i].length();
				LengthTotale = LengthTotale + LengthParole[i];
			}

			for (int i = 0; i < Parole.length; i++) {

				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();

				WidthParole[i] = Math.round(width / LengthTotale * LengthParole[i]);

			}
			mChallengeView.setGame(this, bm, mBlockWidth, mBlockHeight, blocchiPerLato, soluz, hint, hint_block,
					FrasiOrizzontali, Parole, false, 1);
			mChallengeView.SetOnActionListener(this);
			mChallengeView.invalidate();

			// Start the countdown clock
			secondiRimasti = SECONDI_ROUND[numeroRound - 1];
			aggiornaTimer();
		}
	}

	/**
	 * Replaces any running countdown with a new one starting from the current secondiRimasti;
	 * cancelling first keeps two timers from ticking at once. Called when the board is set up and
	 * after each help purchase.
	 */
	protected void aggiornaTimer() {
		if (cdt != null)
			cdt.cancel();
		createCountDownTimer();
	}

	private void createCountDownTimer() {
		// One extra second is added because each tick reads whole seconds by integer division of a
		// value just under the total. With 120 s, the first tick then shows 120 rather than 119.
		cdt = new CountDownTimer((secondiRimasti * 1000) + 1000, 1000) {

			// Each tick writes the seconds left into the coins label and progress bar. It hides
			// the in-game star once time drops below this round's star threshold.
			public void onTick(long millisUntilFinished) {

				totcoins.setText(String.valueOf(millisUntilFinished / 1000) + "s");
				secondiRimasti = (int) (millisUntilFinished / 1000);
				progressbar.setProgress(secondiRimasti);
				if (secondiRimasti < PartitaActivity.SECONDI_PER_STELLA[numeroRound - 1]) {
					stellinaIngame.setVisibility(View.GONE);
				}

				// While the solver is active, reveal a letter every intervalloAiuti ticks
				if (risolutore) {
					// Example with intervalloAiuti 10: at contatore 7 the circle shows 70 %; at
					// contatore 10 it shows 0 % and DaiAiuto(-1) reveals one letter.
					contatore++;
					circlevInGame.setPercent((contatore % intervalloAiuti) * 100 / intervalloAiuti);
					if (contatore % intervalloAiuti == 0) {
						contaSvelate++;
						mChallengeView.DaiAiuto(-1);
					}
				}

			}

			// Time ran out. All controls are detached so no purchase or toggle can arrive after
			// the score is sent, and the score becomes 0.
			public void onFinish() {
				// do something when timer ends
				compraaiuto.setOnClickListener(null);
				compraaiuto2.setOnClickListener(null);
				play_pause.setOnClickListener(null);
				secondiRimasti = 0;
				totcoins.setText("0");
				progressbar.setProgress(secondiRimasti);
				inviaPunteggio();

			}
		}.start();
	}

	/**
	 * Board callback after a change. Each word is scored with VerificaPunti at type 2 (2 if right,
	 * 0 otherwise), and each score digit is appended to StVerifica. For a solution view, the
	 * word's slice of Testo is coloured red, white or green, and green words are locked with
	 * FissaParola. Word bounds are cumulative lengths of Parole, matching VerificaPunti. Example:
	 * word lengths 1, 3 and 4 span 0-1, 1-4 and 4-8.
	 */
	public void onModify(String Testo, Boolean SolutionView, Boolean FirstRun) {

		solv = Testo.substring(0, Testo.length()) + " (NEXT)";
		int Corrette = 0;
		String StVerifica = "";
		int TipoPunteggio = 2;
		ArrayList<Integer[]> Risultati = VerificaPunti(mChallengeView.Lettere(), TipoPunteggio, mappa.getFrase());

		try {

			int Inizio = 0;
			int Fine = 0;

			for (int i = 0; i < Risultati.get(0).length; i++) {

				int puntiParola = Risultati.get(0)[i];

				StVerifica = StVerifica + Integer.toString(puntiParola);

				Fine = Inizio + Parole[i].length();

				if (SolutionView) {

					daVisualizzare[i].setTesto(Testo.substring(Inizio, Fine));

					switch (puntiParola) {
					case 0:
						daVisualizzare[i].setColore(Color.RED);
						break;

					case 1:
						daVisualizzare[i].setColore(Color.WHITE);
						break;

					case 2:
						daVisualizzare[i].setColore(Color.GREEN);
						Corrette++;
						mChallengeView.FissaParola(Inizio, Fine);
						break;

					}

				}
				// Redrawn after every word, so the coloured line grows as the loop advances.
				myMagic.setTesto(daVisualizzare);

				Inizio = Fine;
			}

		} catch (ArrayIndexOutOfBoundsException e) {

		}

		// Richiamo alla funzione del VMLProtocol
		mChallengeView.VMLPassaRisultato(getBaseContext(), StVerifica, TipoPunteggio);

		return;

	}

	/**
	 * Compares the board letters with the solution word by word. On a padded map, everything after
	 * the last '|' is dropped, so trailing stars are not a word, while a leading star run still
	 * is. Each word's slice of Caratteri, taken at cumulative offsets, scores PuntiParolaEsatta (2
	 * for Tipo 2, else 1) if it matches, otherwise 0. Example: *|AB|CD|* becomes words *, AB and
	 * CD at 0-1, 1-3 and 3-5.
	 */
	public ArrayList<Integer[]> VerificaPunti(String Caratteri, int Tipo, String casoCorrente) {
		Log.e(Caratteri, casoCorrente);

		Caratteri.replace("*", "");

		// Generazione dell'array contenente le Parole (Soluzione)

		String soluzione = casoCorrente;

		if (casoCorrente.contains("*")) {

			soluzione = casoCorrente.substring(0, casoCorrente.lastIndexOf("|"));

		}

		Integer PuntiParolaEsatta = 1;
		String[] Parole = soluzione.split("\\|");

		Integer[] VerificaBase = new Integer[Parole.length];

		Integer Inizio = 0;
		Integer Fine = 0;

		switch (Tipo) {
		case 1:
			PuntiParolaEsatta = 1;
			break;
		case 2:
			PuntiParolaEsatta = 2;
			break;
		default:
			PuntiParolaEsatta = 1;
		}

		for (int i = 0; i < Parole.length; i++) {

			Fine = Inizio + Parole[i].length();

			String Parola = Caratteri.substring(Inizio, Fine);

			if (Parola.equals(Parole[i])) {
				VerificaBase[i] = PuntiParolaEsatta;
			} else {
				VerificaBase[i] = 0;
			}

			Inizio = Fine;
		}

		ArrayList<Integer[]> Risultato = new ArrayList<Integer[]>();

		Risultato.add(VerificaBase);

		return Risultato;

	}

	/**
	 * Keeps the latest hint text the board passed.
	 */
	public void onHint(String Aiuto) {

		try {
			AiutoCorrente = Aiuto;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The swap sound is muted once the round has ended (noswapsound).
	 */
	public void onSwap(ChallengeView v) {
		if (!noswapsound) {
			Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, swapSound);
		}
	}

	/**
	 * Board reports completion. inviaPunteggio sets finitosingolo, so a repeat call after the
	 * score was sent only logs. Otherwise the hint and help UI are hidden, controls are detached
	 * and the score is sent.
	 */
	@Override
	public void onFinish(ChallengeView v) {
		if (finitosingolo) {
			Log.e("FINITO CHALLENGE", "finitosingolo");
		} else {
			Log.e("FINITO CHALLENGE", "ELSE");
			revealhint.setVisibility(View.GONE);
			helpLayout.setVisibility(View.INVISIBLE);
			compraaiuto.setOnClickListener(null);
			compraaiuto2.setOnClickListener(null);
			play_pause.setOnClickListener(null);

			inviaPunteggio();

		}
	}

	/**
	 * Builds the round's score and starts submission. The score is the seconds left; the star
	 * bonus applies when they exceed SECONDI_PER_STELLA for this round; the solver bonus rewards
	 * unused reveals and helps.
	 */
	private void inviaPunteggio() {
		Punteggio p = new Punteggio();
		p.setIdPlayer(application.getUtente().getNick());
		p.setIdRound(idRound);
		p.setPunteggio(secondiRimasti);
		// Cancelling here also keeps the countdown's own onFinish from submitting a second time.
		cdt.cancel();
		if (secondiRimasti > PartitaActivity.SECONDI_PER_STELLA[numeroRound - 1]) {
			p.setBonusStella(PartitaActivity.BONUS_STELLA[numeroRound - 1]);
		} else
			p.setBonusStella(0);
		// Example: round 2 with 5 automatic reveals, 1 targeted help and 0 first-letter helps
		// gives (16 - 5) + (2 - 1) + (2 - 0) = 14.
		p.setBonusRisolutore((ROUNDS[numeroRound - 1] - contaSvelate) + (numeroRound - aiutiMirati)
				+ (numeroRound - aiutiPrimaLettera));

		passato.setBackgroundResource(R.drawable.challenge_end);

		Animation flyIn = AnimationUtils.loadAnimation(this, R.anim.flyin);
		flyIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationStart(Animation a) {
				try {
					cdt.cancel();

				} catch (Exception e) {

				}

			}

			public void onAnimationEnd(Animation a) {
				// Submission waits until the end panel has finished flying in.
				new PunteggioTask().execute(p);

			}
		});
		slideAnimationIV(passato, flyIn);

		Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, winSound);
		// Later swaps stay silent, and a repeated board finish is ignored.
		noswapsound = true;
		finitosingolo = true;
	}

	/**
	 * Releases the ads and stops the countdown so no tick runs against a destroyed activity. The
	 * ad calls are wrapped because, for example, a premium user has no banner view.
	 */
	@Override
	public void onDestroy() {
		try {
			moPubView.destroy();
			mInterstitial.destroy();
		} catch (Exception e) {

		}
		if (cdt != null)
			cdt.cancel();
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Restarts the back-press count each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		numeroBack = 0;
	}

	/**
	 * Plays the click sound unless skipsound asks to skip it once. It then flickers the view,
	 * starts the downScale shrink when the flicker ends, and posts runnable on the main thread 200
	 * ms after the shrink begins.
	 */
	protected void animateButton(final View v, final Runnable runnable) {
		if (skipsound) {
			skipsound = false;
		} else {
			Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
		}
		flicker.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				v.startAnimation(flicker);
				downScale.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {

						if (runnable != null) {
							Handler handler = new Handler();
							handler.postDelayed(runnable, 200);
						}
					}
				});
				v.startAnimation(downScale);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		v.startAnimation(flicker);
	}

	/**
	 * Shows a gone view, then plays the given animation after a 200 ms offset.
	 */
	public void slideAnimation(TextView v, int animResId) {
		if (v != null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}

			v.clearAnimation();

			Animation anim = AnimationUtils.loadAnimation(this, animResId);
			anim.setStartOffset(200);
			v.startAnimation(anim);

		}
	}

	/**
	 * Uses the single shared animshake loaded in onCreate, so onCreate must have run first.
	 */
	public static void slideAnimationshake(TextView v) {
		if (v != null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}

			v.clearAnimation();

			animshake.setStartOffset(200);
			v.startAnimation(animshake);

		}
	}

	/**
	 * Forces a 2.2 s duration and keeps the last frame, so the end panel stays on screen after
	 * flying in.
	 */
	private void slideAnimationIV(View v, Animation anim) {
		if (v != null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}

			v.clearAnimation();

			anim.setDuration(2200);
			anim.setFillAfter(true);
			anim.setStartOffset(200);
			v.startAnimation(anim);

		}
	}

	/**
	 * Unlike slideAnimationIV, the view goes back to its layout position when the animation ends.
	 */
	private void slideAnimationRL(View v, int animResId) {
		if (v != null) {
			if (v.getVisibility() == View.GONE) {
				v.setVisibility(View.VISIBLE);
			}

			v.clearAnimation();

			Animation anim = AnimationUtils.loadAnimation(this, animResId);
			anim.setFillAfter(false);
			anim.setStartOffset(200);
			v.startAnimation(anim);

		}
	}

	/**
	 * EndGameActivity is started with request code 100. Only the result code is checked, and
	 * COCOS_ACTIVITY_NEXT_LEVEL closes this round screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case CocosActivity.COCOS_ACTIVITY_NEXT_LEVEL:
			finish();
			break;

		}
	}

	/**
	 * Posts the score to the game server off the main thread, then moves on to EndGameActivity; a
	 * network failure takes the cancelled path instead.
	 */
	public class PunteggioTask extends AsyncTask<Punteggio, Integer, RispostaServer> {

		Punteggio p;
		DialogProgressBar pb;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected RispostaServer doInBackground(Punteggio... punteggi) {
			p = punteggi[0];
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Form fields: action 5, the opponent from the intent, the round number, the match id,
			// and the score as JSON.
			params.add(new BasicNameValuePair("act", "5"));
			params.add(new BasicNameValuePair("avversario", getIntent().getStringExtra("avversario")));
			params.add(new BasicNameValuePair("numeroRound", numeroRound + ""));
			Log.e("NumeroRound", "" + numeroRound);
			params.add(new BasicNameValuePair("id", partita.getId() + ""));
			params.add(new BasicNameValuePair("Punteggio", new Gson().toJson(p)));
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://game-server.example/partita", params,
						RispostaServer.class);
			} catch (Exception e1) {
				// A failed post turns into a cancelled task, so onCancelled runs instead of
				// onPostExecute.
				risposta = new RispostaServer(-1);
				if (pb != null) {
					pb.dismiss();
				}
				cancel(false);

			}
			return risposta;
		}

		/**
		 * Shows the no-connection dialog; dismissing it closes the round screen.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(ChallengeEngineActivity.this,
					getString(R.string.no_internet), true, false);
			sd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					ChallengeEngineActivity.this.finish();
				}
			});
			sd.show();
		}

		/**
		 * Records the round as played by this user and opens the end screen with the score, mode
		 * and round number.
		 */
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			Partita partita = new Gson().fromJson(getIntent().getStringExtra("partita"), Partita.class);

			Intent intent = new Intent(ChallengeEngineActivity.this, EndGameActivity.class);
			intent.putExtra("punteggio", new Gson().toJson(p));
			intent.putExtra("modalita", modalita);
			intent.putExtra("numeroRound", numeroRound);

			application.addRound(p.getIdRound());
			// If the opponent has also played this round, the next round in the match list gets a
			// warning RoundTimer scheduled DELAY_AVVERTIMENTO minutes later. On the last round,
			// get(index + 1) throws and nothing is scheduled. shutdown() still lets the already
			// scheduled task run, as ScheduledThreadPoolExecutor does by default.
			if (application.getRoundAvversario().contains(p.getIdRound())) {
				try {
					int currentRoundIndex = partita.getListaRound().indexOf(p.getIdRound());
					Long idRound = partita.getListaRound().get(currentRoundIndex + 1);
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					worker.schedule(new RoundTimer(idRound, avversario, RoundTimer.AVVERTIMENTO), GCMIntentService.DELAY_AVVERTIMENTO, TimeUnit.MINUTES);
					worker.shutdown();
				} catch (Exception e) {
				}
			}

			try {
				pb.dismiss();
			} catch (Exception e) {

			}
			startActivityForResult(intent, 100);
			try {

				// The interstitial prepared in onCreate is shown over the end screen only if it
				// finished loading; when none was prepared, the catch skips it.
				if (mInterstitial.isReady())
					mInterstitial.show();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Posts the round-timing notification with the default sound, a blue light, and one of two
	 * messages chosen by avvertimento. Tapping it opens MainActivity at the challenges when a user
	 * is logged in, otherwise at login.
	 */
	private void notificaTimer(String avversario, boolean avvertimento) {
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(application.getApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name)).setAutoCancel(true).setSound(alarmSound)
				.setLights(Color.BLUE, 500, 500)
				.setContentText((avvertimento ? "Hai 5 minuti per giocare la partita contro " : "Hai person a tavolino contro ") + avversario);

		// Creates an explicit intent for an Activity in your app
		Intent resultIntent;

		if (((WdgApplication) getApplication()).getUtente() != null) {
			resultIntent = new Intent(application.getApplicationContext(), MainActivity.class);
			resultIntent.putExtra("GOTO_SFIDE", true);
		} else {
			resultIntent = new Intent(application.getApplicationContext(), MainActivity.class);
			resultIntent.putExtra("GOTO_LOGIN", true);
		}

		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(application.getApplicationContext());
		stackBuilder.addNextIntent(resultIntent);
		// The notification's id as request code, so no other notification's intent is cancelled.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(GCMIntentService.NOTIFICA_FINE_ROUND, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// mId allows you to update the notification later on.
		mNotificationManager.notify(GCMIntentService.NOTIFICA_FINE_ROUND, mBuilder.build());

	}

	/**
	 * Delayed task run on a scheduler thread. It notifies only while the round is still absent
	 * from the rounds this user has played.
	 */
	public class RoundTimer implements Runnable {

		public static final boolean AVVERTIMENTO = true;
		public static final boolean NON_AVVERTIMENTO = false;
		private Long idRound;
		private String avversario;
		private boolean avvertimento;

		public RoundTimer(Long idRound, String avversario, boolean avvertimento) {
			this.idRound = idRound;
			this.avversario = avversario;
			this.avvertimento = avvertimento;
		}

		@Override
		public void run() {
			if (application.getRoundGiocati() != null && !application.getRoundGiocati().contains(idRound)) {
				// The warning step notifies and chains a second, non-warning task DELAY_CHIUSURA
				// minutes later; that second task notifies once and stops.
				if (avvertimento) {
					notificaTimer(avversario, avvertimento);
					ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
					worker.schedule(new RoundTimer(idRound, avversario, RoundTimer.NON_AVVERTIMENTO), GCMIntentService.DELAY_CHIUSURA, TimeUnit.MINUTES);
					worker.shutdown();
				} else {
					notificaTimer(avversario, avvertimento);
				}
			}
		}

	}

}
