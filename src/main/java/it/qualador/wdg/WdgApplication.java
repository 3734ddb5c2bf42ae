/*
 * Holds state shared by the screens: static settings and editor, fonts, screen size, version code,
 * premium flag and billing helper, plus the logged user, Facebook data, Play Games clients and the
 * played-round sets. onCreate fills these from the settings before any activity starts. Changes to
 * the user, coins, premium flag and round sets are committed to the settings straight away, and
 * the user can also be posted to the server with act 1. A purchase either sets premium or, once
 * consumed, adds coins.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.engine.helpers.AchievementsChallengeChecker;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.Avatar;
import it.qualador.wdg.utils.FacebookImageLoader;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.TextViewNick;

/**
 * The application's shared state: settings, fonts, the logged user, coins, the Facebook and
 * Play Games holders and in-app purchases.
 */
public class WdgApplication extends Application {

	private static final String TAG = "WdgApplication";
	private static final String UTENTE = "utente";
	private static final String PREMIUM = "IS_PREMIUM";
	private static final String ROUND_GIOCATI = "roundGiocati";
	private static final String ROUND_AVVERSARIO = "roundAvversario";

	public static SharedPreferences settings;
	/**
	 * A single editor shared by all callers; each commit here also writes any other puts still
	 * pending on it.
	 */
	public static SharedPreferences.Editor editor;

	public static Typeface CONFORTA, FACEBOOK, INTRO, NICK_FONT;

	/**
	 * Read from the settings in onCreate and set again by setPremium.
	 */
	public static boolean IS_PREMIUM = false;
	public static int VERSION_CODE = 0;
	public static int height, width;
	public static int interClicks = 0;
	public static boolean showPopup = false;
	/**
	 * Null until setupInappPurchase runs, and set back to null when set-up fails, so a later call
	 * tries again.
	 */
	public static IabHelper mHelper;

	private Utente utente;

	private boolean loggedIn = false;
	private GraphUser currentFBUser;
	private List<GraphUser> friends;

	private AppStateClient appStateClient;
	private GamesClient gamesClient;
	private AchievementsChallengeChecker achievementsChecker;

	// Read from the settings in onCreate.
	private Collection<Long> roundGiocati;
	private Collection<Long> roundAvversario;

	@Override
	public void onCreate() {
		super.onCreate();
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();

		CONFORTA = font("fonts/conforta.ttf");
		FACEBOOK = font("fonts/facebook.ttf");
		INTRO = font("fonts/intro.ttf");
		NICK_FONT = font("fonts/nick.ttf");

		try {
			// A failed lookup is only logged and leaves the version at 0.
			VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e(TAG, "versionCode: " + e);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		height = dm.heightPixels;
		width = dm.widthPixels;
		// Read here so the premium flag and the round sets exist before any screen uses them.
		IS_PREMIUM = settings.getBoolean(PREMIUM, false);
		roundGiocati = leggiRound(ROUND_GIOCATI);
		roundAvversario = leggiRound(ROUND_AVVERSARIO);

		// A stored user that no longer parses is logged and leaves utente null; the stored text
		// itself stays.
		String json = settings.getString(UTENTE, null);
		if (json != null) {
			try {
				utente = new Gson().fromJson(json, Utente.class);
			} catch (Exception e) {
				Log.e(TAG, "stored user unreadable: " + e);
			}
		}
	}

	// A missing font is null, which setTypeface turns into the default font.
	private Typeface font(String asset) {
		try {
			return Typeface.createFromAsset(getAssets(), asset);
		} catch (RuntimeException e) {
			Log.e(TAG, "font " + asset + ": " + e);
			return null;
		}
	}

	public SharedPreferences getSettings() {
		return settings;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

	public Typeface getFacebook() {
		return FACEBOOK;
	}

	public void putBoolean(String chiave, boolean valore) {
		// commit writes synchronously, so the value is stored by the time the call returns.
		editor.putBoolean(chiave, valore).commit();
	}

	/**
	 * Commits pending settings together with the logged user.
	 */
	public void saveSettings() {
		aggiornaUtente();
	}

	// --- logged user ---

	public Utente getUtente() {
		return utente;
	}

	public void setUtente(Utente utente) {
		this.utente = utente;
		// Storing right away lets the user survive a restart; passing null removes the stored
		// user.
		aggiornaUtente();
	}

	/**
	 * Stores the logged user (changed in place by the callers) in the settings.
	 */
	public void aggiornaUtente() {
		if (utente == null)
			editor.remove(UTENTE);
		else
			editor.putString(UTENTE, new Gson().toJson(utente));
		editor.commit();
	}

	public void aggiornaUtente(LinearLayout profilo, int modo) {
		aggiornaUtente(profilo, null, modo);
	}

	/**
	 * Fills a profile box: its first ImageView gets the avatar, the nick goes to nomeUtente or,
	 * without one, to the box's first TextView that is not a button. Without a user the box invites to log in.
	 * The int the screens pass (-5 main, -3 settings) changes nothing here.
	 */
	public void aggiornaUtente(LinearLayout profilo, TextViewNick nomeUtente, int modo) {
		if (profilo == null)
			return;
		TextView nick = nomeUtente != null ? nomeUtente : trova(profilo, TextView.class);
		ImageView avatar = trova(profilo, ImageView.class);
		if (nick != null)
			nick.setText(utente != null ? utente.getNick() : getString(R.string.login_login));
		if (avatar == null)
			return;
		// A user with avatar -1 and a non-empty Facebook id gets the Facebook picture through
		// FacebookImageLoader.
		if (utente != null && utente.getAvatar() == -1 && utente.getFacebookId() != null
				&& utente.getFacebookId().length() > 0) {
			new FacebookImageLoader(this).load(utente, avatar);
		} else {
			// Otherwise the avatar number maps to a drawable; with no user, or a number Avatar
			// maps to -1, avatar 1 is shown.
			int res = utente != null ? Avatar.getAvatar(utente.getAvatar(), true) : -1;
			avatar.setImageResource(res != -1 ? res : Avatar.getAvatar(1, true));
		}
	}

	/**
	 * Depth-first search in child order, so a group's descendants come before its later siblings;
	 * buttons are skipped because Button extends TextView, which keeps a button label from taking
	 * the nick.
	 */
	private static <T extends View> T trova(ViewGroup gruppo, Class<T> tipo) {
		for (int i = 0; i < gruppo.getChildCount(); i++) {
			View v = gruppo.getChildAt(i);
			if (tipo.isInstance(v) && !(v instanceof Button))
				return tipo.cast(v);
			if (v instanceof ViewGroup) {
				T t = trova((ViewGroup) v, tipo);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Stores the user and sends it to the server (act 1).
	 */
	public void callAggiornaUtenteTask() {
		// Without a user, nothing is stored or sent.
		if (utente == null)
			return;
		aggiornaUtente();
		new AggiornaUtenteTask().execute(new Gson().toJson(utente));
	}

	/**
	 * The reply is never read, because onPostExecute is not overridden; a network failure is only
	 * logged.
	 */
	private static class AggiornaUtenteTask extends AsyncTask<String, Integer, RispostaServer> {
		@Override
		protected RispostaServer doInBackground(String... json) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "1"));
			params.add(new BasicNameValuePair("Utente", json[0]));
			try {
				return RestClient.doPostEccezione("http://server.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				Log.e(TAG, "user update not sent: " + e);
				return new RispostaServer(-1);
			}
		}
	}

	// --- coins ---

	public void daiMonete(int monete) {
		daiMoneteNoToast(monete);
		// The toast reads "+N" followed by the bonus text, for example "+500" after the 500-coin
		// pack.
		Toast.makeText(this, "+" + monete + " " + getString(R.string.bonuscoins), Toast.LENGTH_SHORT).show();
	}

	public void daiMoneteNoToast(int monete) {
		// With no balance stored yet, the grant is added to COINS_INIT_AT_START rather than to 0.
		editor.putInt("coins", settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START) + monete).commit();
	}

	// --- Facebook ---

	public static String getLoggedInKey() {
		return "loggedIn";
	}

	public static String getCurrentFbUserKey() {
		return "currentFbUser";
	}

	public static String getFriendsKey() {
		return "friends";
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
	}

	public List<GraphUser> getFriends() {
		return friends;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> lista = new ArrayList<String>();
		if (friends != null)
			for (GraphUser amico : friends)
				lista.add(amico.getInnerJSONObject().toString());
		return lista;
	}

	/**
	 * Posts the game's story on the user's wall. False when no Facebook session is open.
	 */
	public boolean publishStoryOnMyFeed() {
		Session session = Session.getActiveSession();
		// With a missing or closed session, nothing is posted.
		if (session == null || !session.isOpened())
			return false;
		Bundle postParams = new Bundle();
		postParams.putString("name", getString(R.string.fb_name));
		postParams.putString("caption", getString(R.string.fb_caption));
		postParams.putString("description", getString(R.string.fb_description));
		postParams.putString("link", getString(R.string.fb_link));
		postParams.putString("picture", getString(R.string.fb_picture));
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				if (response.getError() != null)
					Log.e(TAG, "story not published: " + response.getError().getErrorMessage());
			}
		};
		// The post runs asynchronously: true only means it was started, and an error reaches only
		// the log.
		new RequestAsyncTask(new Request(session, "me/feed", postParams, HttpMethod.POST, callback)).execute();
		// Recorded as soon as the post starts, before any reply comes back.
		putBoolean("spammato", true);
		return true;
	}

	// --- Play Games ---

	public AppStateClient getAppStateClient() {
		return appStateClient;
	}

	public void setAppStateClient(AppStateClient appStateClient) {
		this.appStateClient = appStateClient;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void setGamesClient(GamesClient gamesClient) {
		this.gamesClient = gamesClient;
	}

	public AchievementsChallengeChecker getAchievementsChallengeChecker() {
		// Built on first use and reused afterwards.
		if (achievementsChecker == null)
			achievementsChecker = new AchievementsChallengeChecker(this);
		return achievementsChecker;
	}

	// --- in-app purchases ---

	public void setupInappPurchase() {
		// A helper that is already set up, or still being set up, is kept as it is.
		if (mHelper != null)
			return;
		mHelper = new IabHelper(this, AcquistiActivity.base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.e(TAG, "billing set-up failed: " + result);
					mHelper = null;
					return;
				}
				// A premium bought earlier (or on another device) comes back with the inventory.
				mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						// Premium turns on only when the query succeeds and contains the no-ads
						// SKU; a failed query changes nothing.
						if (result.isSuccess() && inv.hasPurchase(MainActivity.NO_ADS_SKU))
							setPremium();
					}
				});
			}
		});
	}

	public IabHelper getAcquistiHelper() {
		return mHelper;
	}

	private void setPremium() {
		IS_PREMIUM = true;
		putBoolean(PREMIUM, true);
		// Hides the main screen's no-ads view when that view is set.
		if (MainActivity.noAds != null)
			MainActivity.noAds.setVisibility(View.GONE);
	}

	/**
	 * Coins per pack SKU are 100, 500, 1000 and 10000 for packs 1 to 4; any other SKU gives 0,
	 * which the purchase listener treats as not a coin pack.
	 */
	private static int moneteDelPacco(String sku) {
		if (AcquistiActivity.acquisto1SKU.equals(sku)) return 100;
		if (AcquistiActivity.acquisto2SKU.equals(sku)) return 500;
		if (AcquistiActivity.acquisto3SKU.equals(sku)) return 1000;
		if (AcquistiActivity.acquisto4SKU.equals(sku)) return 10000;
		return 0;
	}

	/**
	 * "no_ads" makes the game premium; a coin pack is consumed, then its coins are given.
	 */
	public IabHelper.OnIabPurchaseFinishedListener getPurchaseFinishedListener() {
		return new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// On a failure or a missing purchase, the listener shows the billing message and
				// changes nothing.
				if (result.isFailure() || purchase == null) {
					Log.d(TAG, "purchase not made: " + result);
					Toast.makeText(WdgApplication.this, result.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The no-ads SKU is not consumed, so the inventory query at set-up can find it
				// again.
				if (MainActivity.NO_ADS_SKU.equals(purchase.getSku())) {
					setPremium();
				} else if (moneteDelPacco(purchase.getSku()) > 0 && mHelper != null) {
					// Coins are given only after a successful consume, so a failed consume grants
					// nothing.
					mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase p, IabResult r) {
							if (r.isSuccess())
								daiMonete(moneteDelPacco(p.getSku()));
						}
					});
				}
			}
		};
	}

	// --- private files ---

	public String readFromFile(String nomeFile) throws IOException {
		// openFileInput throws FileNotFoundException for a missing file, and that exception
		// reaches the caller.
		FileInputStream in = openFileInput(nomeFile);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads in 4096-byte chunks until end of stream and decodes the whole buffer once, so
			// a UTF-8 character split across two chunks still decodes intact.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public void writeToFile(String contenuto, String nomeFile) {
		try {
			FileOutputStream out = openFileOutput(nomeFile, Context.MODE_PRIVATE);
			try {
				// MODE_PRIVATE without append replaces the file's content with these UTF-8 bytes;
				// a failure is only logged.
				out.write(contenuto.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "writing " + nomeFile + ": " + e);
		}
	}

	// --- rounds played, kept in the settings so that a restart still knows whose turn it is ---

	private Collection<Long> leggiRound(String chiave) {
		// A missing key reads as "[]", giving an empty set; because it is a HashSet, adding the
		// same round twice keeps a single entry.
		return new Gson().fromJson(settings.getString(chiave, "[]"), new TypeToken<HashSet<Long>>() {
		}.getType());
	}

	public Collection<Long> getRoundGiocati() {
		return roundGiocati;
	}

	public void addRound(Long idRound) {
		// Each add rewrites the whole set as JSON and commits it; rounds 5 and 7, for example, are
		// stored as a two-number JSON list.
		roundGiocati.add(idRound);
		editor.putString(ROUND_GIOCATI, new Gson().toJson(roundGiocati)).commit();
	}

	public Collection<Long> getRoundAvversario() {
		return roundAvversario;
	}

	public void addRoundAvversario(Long idRound) {
		// Stored the same way as the user's own rounds, under a separate key.
		roundAvversario.add(idRound);
		editor.putString(ROUND_AVVERSARIO, new Gson().toJson(roundAvversario)).commit();
	}

	// --- analytics, updates, fonts ---

	public static void tracciaActivity(String nome) {
		// Analytics calls only write to the debug log.
		Log.d(TAG, "screen " + nome);
	}

	public static void tracciaEvento(String categoria, String azione, String etichetta, long valore) {
		Log.d(TAG, "event " + categoria + "/" + azione + "/" + etichetta + "/" + valore);
	}

	/**
	 * There is no update service to ask, so nothing is ever offered.
	 */
	public void checkForUpdates(Activity activity) {
		Log.d(TAG, "no update check for " + activity.getLocalClassName());
	}

	/**
	 * Recurses into nested groups; buttons and edit fields change too, since they are TextView
	 * subclasses. A null group returns at once.
	 */
	public static void applyCustomFont(ViewGroup gruppo, Typeface font) {
		if (gruppo == null)
			return;
		for (int i = 0; i < gruppo.getChildCount(); i++) {
			View v = gruppo.getChildAt(i);
			if (v instanceof TextView)
				((TextView) v).setTypeface(font);
			else if (v instanceof ViewGroup)
				applyCustomFont((ViewGroup) v, font);
		}
	}
}
