/*
 * Runs the game's main menu: onCreate wires the menu buttons to other screens, restores Facebook
 * login state from saved state and starts push registration in the background. onResume refreshes
 * the user header and coin total, then chains PartiteInCorsoTask into RichiestePendentiTask, so
 * that in-progress games and pending requests collect in listaPendenti and light a pulsing badge.
 * Facebook session changes reach statusCallback, which starts a batched friends-and-me fetch, and
 * the me result then processes any app-request ids in the launch URI. A Google sign-in registers
 * connection callbacks that may load the cloud save. salvaCloud gzips the local database file into
 * one App State slot and the coin count into another, and a restore writes both back.
 */
package it.qualador.wdg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.appstate.OnStateDeletedListener;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.fivecolors.library.RispostaServer;
import it.qualador.wdg.chat.ChatActivity;
import it.qualador.wdg.engine.DataBaseHelper;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.DialogsHelper;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.fragments.FragmentInCorso;
import it.qualador.wdg.mymodels.Partita;
import it.qualador.wdg.mymodels.Richiesta;
import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.Effect;
import it.qualador.wdg.utils.MusicManager;
import it.qualador.wdg.utils.RateDialog;
import it.qualador.wdg.utils.RestClient;
import it.qualador.wdg.utils.StandardDialog;
import it.qualador.wdg.utils.TextViewNick;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseGameActivity implements OnStateLoadedListener, GooglePlayServicesClient.OnConnectionFailedListener {
    public static final String UTENTE = "RISPOSTA_UTENTE";
    public final static String GOTO_LOGIN = "GOTO_LOGIN";
    public final static String GOTO_SFIDE = "GOTO_SFIDE";
    public final static String MOSTRARE_TUTORIAL = "NON_MOSTRARE_TUTORIAL";
    public final static String GOTO_SFIDE_COMPLETATE = "GOTO_SFIDE_COMPLETATE";
    public final static String GOTO_GOOGLE_LOGIN = "GOTO_GOOGLE_LOGIN";
    public final static String DATABASE_MODIFICATO = "DATABASE_MODIFICATO";
    public final static String GOTO_CHAT = "GOTO_CHAT";
    public static final String NO_ADS_SKU = "no_ads";
    /**
     * Static, so it can be reached without an instance; onResume hides it once
     * WdgApplication.IS_PREMIUM is true.
     */
    public static ImageView noAds;
    /**
     * onActivityResult checks the session's granted permissions against this list with
     * containsAll, and asks for publish rights when any are missing.
     */
    public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Set true just before a publish-permission request goes out and cleared when the session
     * reports OPENED_TOKEN_UPDATED; while it is true, the LOGIN result branch does not ask again.
     * It is written to saved state and read back in initFacebook.
     */
    public static boolean pendingPublishReauthorization = false;
    public static boolean endTutorial = false;
    /**
     * Compared with resultCode, not requestCode. Activity.RESULT_CANCELED is also 0, so a child
     * that finishes without setting a result also takes the LOGIN branch of onActivityResult.
     */
    public final static int LOGIN = 0;
    /**
     * Used as the request code for the publish-permission request and also passed to the Play
     * Services error dialogs.
     */
    private static final int REAUTH_ACTIVITY_CODE = 100;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    /**
     * Values 300 to 305 are result codes that child screens return; each selects one case of the
     * switch in onActivityResult.
     */
    public final static int CALL_GOOGLE_LOGIN = 300;
    public final static int CALL_ACTIVITY_LOGIN = 301;
    public final static int CALL_LOGOUT_GOOGLE = 302;
    public final static int CALL_LOAD_STATE = 303;
    public final static int CALL_GOOGLE_ACTIVITY = 305;
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * App State slots: SLOT_DB holds the gzipped database file and SLOT_COINS holds the coin count
     * as decimal text, for example "250" for 250 coins.
     */
    private static final int SLOT_DB = 1;
    private static final int SLOT_COINS = 2;
    public static TextView totcoins;
    /**
     * Works on the active session rather than the session argument. onSessionStateChange already
     * fetches the profile whenever the state is open; the second call below adds a fetch only
     * while the application is not flagged as logged in.
     */
    Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Session currentSession = Session.getActiveSession();
            onSessionStateChange(currentSession, state, exception);
            if (currentSession.isOpened() && !((it.qualador.wdg.WdgApplication) getApplication()).isLoggedIn()) {
                Log.e("TUTTO OK", "Fetcho informazioni...");
                fetchUserInformationAndLogin();
            }
        }
    };
    private Animation flicker;
    private Animation downScale;
    private AudioManager audioManager;
    private SoundPool mSoundPool;
    private int clickSound;
    /**
     * Both flags come from the launch extras; while either is true, onResume skips the
     * pending-games check because the challenges screen has already been opened.
     */
    private boolean gotoSfide = false;
    private boolean gotoSfideCompletate = false;
    private TextViewNick nomeUtente;
    /**
     * onResume sets this to true; onPause pauses MusicManager only while it is false.
     */
    private boolean continueMusic;
    private LinearLayout profilo;
    private Button sfida;
    private Button puzzle;
    private Button timeKiller;
    private UiLifecycleHelper uiHelper;
    private WebDialog dialog;
    private PlusOneButton mPlusOneButton;
    private ImageView notifichina;
    /**
     * Replaced by a new list when PartiteInCorsoTask gets code 7, then extended by
     * RichiestePendentiTask; its final size decides whether the badge shows.
     */
    private List<Object> listaPendenti;
    private Effect suonoNotifica;
    private WdgApplication application;
    private TextView ita;
    private TextView en;
    private TextView fr;
    private TextView es;

    public MainActivity() {
        super(5);
    }

    /**
     * Read from goto_tutorial in onCreate; while it is true, onSignInFailed does not open
     * GoogleLoginActivity.
     */
    private boolean firstTimeTutorial;
    /**
     * Order matters here: application must be set before initFacebook writes login state into it,
     * and the sound pool, animations and language views must exist before any listener or
     * gestionelingua uses them. Launch extras are then acted on. GOTO_SFIDE, GOTO_SFIDE_COMPLETATE
     * and GOTO_CHAT open their screens at once. GOTO_LOGIN simulates a profile tap, and it comes
     * after that listener is attached. GOTO_GOOGLE_LOGIN opens the Google screen with request code
     * 1000.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        application = (it.qualador.wdg.WdgApplication) getApplication();
        initFacebook(savedInstanceState);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // With at most one stream, a new click sound stops one that is still playing instead of
        // layering on top of it.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        clickSound = mSoundPool.load(this, R.raw.waterclick, 1);
        downScale = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scaledown);
        flicker = AnimationUtils.loadAnimation(this, R.anim.button_flicker2);
        en = (TextView) findViewById(R.id.en);
        ita = (TextView) findViewById(R.id.it);
        fr = (TextView) findViewById(R.id.fr);
        es = (TextView) findViewById(R.id.es);
        WdgApplication.interClicks = 0;
        // The screen size in pixels is stored in static WdgApplication fields, so other code can
        // read it without a Context.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        WdgApplication.height = displaymetrics.heightPixels;
        WdgApplication.width = displaymetrics.widthPixels;
        mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        totcoins = (TextView) findViewById(R.id.totcoins);
        totcoins.setTypeface(it.qualador.wdg.WdgApplication.CONFORTA);
        findViewById(R.id.totcoinsbkg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
            	// StoreActivity is started 200 ms after the shrink animation begins, through the
            	// runnable that animateButton posts.
            	animateButton(view, new Runnable() {
						@Override
						public void run() {
			            	 Intent k = new Intent(MainActivity.this, StoreActivity.class);
		                 	 startActivity(k);
						}
					});
            }
        });
        noAds = (ImageView)findViewById(R.id.no_ads);
        noAds.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 1010; the purchase result comes back through onActivityResult,
					// which hands every result to the purchase helper.
					application.getAcquistiHelper().launchPurchaseFlow(MainActivity.this, NO_ADS_SKU, 1010,application.getPurchaseFinishedListener());
				}
        	
		});
        gestionelingua();
        application.setupInappPurchase();
        pendingPublishReauthorization = false;
        notifichina = (ImageView) findViewById(R.id.am_notifichina);
        // Runs off the main thread because GCMTask may make a blocking server call.
        new GCMTask().execute();
		gotoSfide = getIntent().getBooleanExtra(GOTO_SFIDE, false);
		if (gotoSfide) {
            apriSfide(false);
        }
        gotoSfideCompletate = getIntent().getBooleanExtra(GOTO_SFIDE_COMPLETATE, false);
        if (gotoSfideCompletate) {
            apriSfide(true);
        }
        boolean gotoChat = getIntent().getBooleanExtra(GOTO_CHAT, false);
        if (gotoChat) {
            apriChat();
        }
        // Opened from the coin-refill notification (SplashActivity hands its extras and history flag
        // on): granted once a tap, not when rebuilt from saved state or reopened from recent apps.
        if (savedInstanceState == null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && "yes".equals(getIntent().getStringExtra("refill"))) {
            // Removing the extra means that a later look at this same intent finds no refill flag.
            getIntent().removeExtra("refill");
            DialogsHelper.refilldialog(this, it.qualador.wdg.engine.PuzzleEngineActivity.coinSound);
        }
        sfida = (Button) findViewById(R.id.am_sfida);
        sfida.setTypeface(application.getFacebook());
        puzzle = (Button) findViewById(R.id.am_puzzle);
        puzzle.setTypeface(application.getFacebook());
        timeKiller = (Button) findViewById(R.id.am_timekiller);
        timeKiller.setTypeface(application.getFacebook());
        profilo = (LinearLayout) findViewById(R.id.am_profilo);
        nomeUtente = (TextViewNick) findViewById(R.id.am_nome_utente);
        // Nothing in this activity sets spammato, so the story is published on every create until
        // some other code stores true.
        boolean spammato = application.getSettings().getBoolean("spammato", false);
        if (!spammato) {
            application.publishStoryOnMyFeed();
        }
        puzzle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);

                // Only a stored tutorial value of exactly 1 unlocks the puzzle screen. The default
                // of 0, or any other value, shows the tutorial tip instead, formatted with
                // COINS_TUTORIAL_BONUS.
                if (it.qualador.wdg.WdgApplication.settings.getInt("tutorial",0)!=1)
                {

                    DialogsHelper.tutorialdialog(String.format(getResources().getString(R.string.tipA), CoinsConstants.COINS_TUTORIAL_BONUS), MainActivity.this);
                }
                else
                {
                	Intent i = new Intent(MainActivity.this,PuzzleDialogActivity.class);
                    startActivity(i);
                }

            }
        });
        findViewById(R.id.main_stats).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);

                try {
                    // GoogleLoginActivity is opened with request code 1000. What it asks for comes
                    // back as one of the CALL_* result codes, which onActivityResult handles by
                    // result, not by request.
                    int statoPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                    if (statoPlayServices == ConnectionResult.SUCCESS) {
                        Intent i = new Intent(MainActivity.this, GoogleLoginActivity.class);
                        startActivityForResult(i, 1000);
                    } else {
                        GooglePlayServicesUtil.getErrorDialog(statoPlayServices, MainActivity.this, REAUTH_ACTIVITY_CODE).show();
                    }
                } catch (Exception e) {
                }

            }
        });
        findViewById(R.id.main_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				lanciaImpostazioniProfilo();
			}
		});
        sfida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
                // TutorialChallengeActivity is shown, with request code 132, until the stored flag
                // turns false; after that the tap hides the badge and opens the challenges
                // directly.
                boolean tutorialSfide = application.getSettings().getBoolean("MOSTRARE_TUTORIAL_CHALLENGE", true); // true di default
                if (tutorialSfide) {
                    Intent i = new Intent(MainActivity.this, TutorialChallengeActivity.class);
                    startActivityForResult(i, 132);
                } else {
                    notifichina.setVisibility(View.GONE);
                    notifichina.clearAnimation();
                    apriSfide(false);
                }
            }
        });
        profilo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);

                if (application.getUtente() != null) {
                    Intent i = new Intent(MainActivity.this, AccountActivity.class);
                    startActivity(i);
                } else {
                    lanciaLogin();
                }
            }
        });
        boolean gotoLogin = getIntent().getBooleanExtra(GOTO_LOGIN, false);
        if (gotoLogin) {
            // performClick runs the listener above, click sound included, so the user is sent to
            // either the account screen or the login screen.
            profilo.performClick();
        }
        
		boolean gotoGoogleLogin = getIntent().getBooleanExtra(GOTO_GOOGLE_LOGIN, false);
		if (gotoGoogleLogin) {
			Intent ii = new Intent(this, GoogleLoginActivity.class);
			startActivityForResult(ii, 1000);
		}
        // The tutorial dialog gets the stored language, defaulting to "EN"; this activity does not
        // clear goto_tutorial, so the dialog appears on every create while the flag stays true.
        firstTimeTutorial = application.getSettings().getBoolean("goto_tutorial", true);
        if (firstTimeTutorial) {
            DialogsHelper.tutorialdialoglevels(
            		String.format(getResources().getString(R.string.tipA), CoinsConstants.COINS_TUTORIAL_BONUS),
            		this,
            		WdgApplication.settings.getString("language","EN"), "EASY", 100);
        }

    }
    
	/**
	 * Two stages: flicker plays once, and when it ends, flicker is restarted and downScale is
	 * started at once, replacing it on the view. The runnable is posted 200 ms after downScale
	 * begins, so the action fires while the shrink is still running. The flicker listener is
	 * replaced on each call, so the shared animations serve only the latest button.
	 */
	protected void animateButton(final View v, final Runnable runnable) {
		Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
        flicker.setAnimationListener(new Animation.AnimationListener() {
        	public void onAnimationStart(Animation animation) {
        	}
        	public void onAnimationRepeat(Animation animation) {
        	}
        	public void onAnimationEnd(Animation animation) {
					v.startAnimation(flicker);
					downScale.setAnimationListener(new Animation.AnimationListener() {
			        	public void onAnimationStart(Animation animation) {
			        		if (runnable != null) {
			        			new Handler().postDelayed(runnable, 200);
	        				}
			        	}
			        	public void onAnimationRepeat(Animation animation) {
			        	}
			        	public void onAnimationEnd(Animation animation) {
			        	}
			    	});
	                v.startAnimation(downScale);
        	}
    	});
        v.startAnimation(flicker);
}
    private void apriChat() {
        Intent it = new Intent(this, ChatActivity.class);
        // Passes on the "nick" extra of the intent that launched this screen, which is null when
        // the extra is absent.
        it.putExtra("nick", getIntent().getStringExtra("nick"));
        startActivity(it);
    }

    /**
     * Starts the chain PartiteInCorsoTask, then RichiestePendentiTask; the badge is decided only
     * after both have run.
     */
    private void controllaNotifiche() {
        new PartiteInCorsoTask().execute(application.getUtente());
    }

    /**
     * A null session does nothing. The flag is set before the request so that the
     * OPENED_TOKEN_UPDATED state that follows can clear it, and saved state can carry it across
     * recreation.
     */
    void requestPublishPermissions(Session session) {
        if (session != null) {
            pendingPublishReauthorization = true;
            Session.NewPermissionsRequest nr = new Session.NewPermissionsRequest(this, PERMISSIONS).setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(nr);
        }
    }

    /**
     * Request code 0. Without a logged-in user, the login screen opens instead, and the requested
     * screen is not reopened afterwards.
     */
    private void apriSfide(boolean completate) {
        if (application.getUtente() != null) {
            Intent i = new Intent(this, SfideActivity.class);
            i.putExtra("completate", completate);
            startActivityForResult(i, 0);
        } else {
            lanciaLogin();
        }
    }

    /**
     * uiHelper must receive onCreate before the session is used. From saved state it restores the
     * logged-in and pending-publish flags. When the application is logged in but lacks the friends
     * list or the user, as after the process is recreated, it rebuilds them from the JSON strings
     * that onSaveInstanceState stored. A malformed friend entry stops at the JSONException, which
     * can leave the user set but the friends unset.
     */
    private void initFacebook(Bundle savedInstanceState) {
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            boolean isLoggedIn = savedInstanceState.getBoolean(it.qualador.wdg.WdgApplication.getLoggedInKey(), false);
            pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
            application.setLoggedIn(isLoggedIn);
            if (application.isLoggedIn() && (application.getFriends() == null || application.getCurrentFBUser() == null)) {
                try {
                    String currentFbUserJsonString = savedInstanceState.getString(it.qualador.wdg.WdgApplication.getCurrentFbUserKey());
                    if (currentFbUserJsonString != null) {
                        application.setCurrentFBUser(GraphObject.Factory.create(new JSONObject(currentFbUserJsonString), GraphUser.class));
                    }
                    ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(it.qualador.wdg.WdgApplication.getFriendsKey());
                    if (friendsJSONStringArrayList != null) {
                        ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
                        Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator();
                        while (friendsJSONStringArrayListIterator.hasNext()) {
                            String currentJSONString = friendsJSONStringArrayListIterator.next();
                            JSONObject currentJSONObject = new JSONObject(currentJSONString);
                            GraphUser currentGraphUser = GraphObject.Factory.create(currentJSONObject, GraphUser.class);
                            friends.add(currentGraphUser);
                        }
                        application.setFriends(friends);
                    }
                } catch (JSONException e) {
                    Log.e("Errore FB onCreate", e.toString());
                }
            }
        }
    }

    /**
     * Batches two Graph calls, friends (name fields only) and me. Each callback writes to the
     * application only when its session is still the active one, so results from a replaced
     * session are dropped. The me callback then handles deep-link requests and refreshes the
     * profile header. The batch callback runs after both calls and only logs when either value is
     * still missing.
     */
    private void fetchUserInformationAndLogin() {
        Log.e("fetchUserInformationAndLogin", "Entro");
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                @Override
                public void onCompleted(List<GraphUser> users, Response response) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Log.e("FiveColors", error.toString());
                        Log.e("Error", error.getErrorMessage());
                    } else if (session == Session.getActiveSession()) {
                        ((it.qualador.wdg.WdgApplication) getApplication()).setFriends(users);
                    }
                }
            });
            Bundle params = new Bundle();
            params.putString("fields", "name,first_name,last_name");
            friendsRequest.setParameters(params);
            Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
                @Override
                public void onCompleted(GraphUser user, Response response) {
                    Log.e("me/request", "onComplete");
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        Log.e("FiveColors", error.toString());
                    } else if (session == Session.getActiveSession()) {
                        application.setCurrentFBUser(user);
                        checkRichiesteFacebook();
                        application.aggiornaUtente(profilo, nomeUtente, -5);
                    }
                }
            });
            RequestBatch batch = new RequestBatch(friendsRequest, meRequest);
            batch.addCallback(new RequestBatch.Callback() {
                @Override
                public void onBatchCompleted(RequestBatch batch) {
                    if (application.getCurrentFBUser() == null || application.getFriends() == null) {
                        Log.e("Error", "Errore nel prendere il profilo");
                    }
                }
            });
            batch.executeAsync();
        }
    }

    /**
     * Any open state, including a token update, triggers a profile fetch; a closed state is only
     * logged.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
            fetchUserInformationAndLogin();
            if (pendingPublishReauthorization && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                pendingPublishReauthorization = false;
            }
        } else if (state.isClosed()) {
            Log.e("MainActivity", "Logged out...");
        }
    }

    /**
     * Request code 0; the login screen's result code drives the switch in onActivityResult.
     */
    protected void lanciaLogin() {
        Intent i = new Intent(this, LoginPrimaActivity.class);
        startActivityForResult(i, 0);
    }

    /**
     * Facebook's helper and the purchase helper see every result first, with purchase errors
     * swallowed. The switch then dispatches on resultCode, because child screens return one of
     * LOGIN or the CALL_* values as their result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
        if (application.getAcquistiHelper() != null)
        {
        	try {
        		application.getAcquistiHelper().handleActivityResult(requestCode, resultCode, data);
        	}catch(Exception e){};
        }

        switch (resultCode) {
            // Refreshes the header, then asks for publish_actions if the session is open, no
            // request is pending and the permission is not yet granted.
            case LOGIN:
                application.aggiornaUtente(profilo, nomeUtente, -5);
                Session session = Session.getActiveSession();
                Log.e("PENDING", pendingPublishReauthorization + "");
                if (session != null && session.isOpened()) {
                    if (!pendingPublishReauthorization) {
                        List<String> permissions = session.getPermissions();
                        if (!permissions.containsAll(PERMISSIONS)) {
                            requestPublishPermissions(session);
                        }
                    }
                }
                break;
            // Starts the BaseGameActivity sign-in flow; its outcome arrives in onSignInSucceeded
            // or onSignInFailed.
            case CALL_GOOGLE_LOGIN:
                int statoPlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
                if (statoPlayServices == ConnectionResult.SUCCESS) {
                    beginUserInitiatedSignIn();
                } else {
                    GooglePlayServicesUtil.getErrorDialog(statoPlayServices, MainActivity.this, REAUTH_ACTIVITY_CODE).show();
                }
                break;
            case CALL_ACTIVITY_LOGIN:
                if (application.getUtente() != null) {
                    lanciaImpostazioniProfilo();
                } else {
                    lanciaLogin();
                }
                break;
            case CALL_LOGOUT_GOOGLE:
                signOut();
                // Setting loadState to true makes appStateCallbacks load the cloud database on the
                // next App State connection.
                application.putBoolean("loadState", true);
                //Reset Cloud
                application.setGamesClient(null);
                application.setAppStateClient(null);
                break;
            case CALL_LOAD_STATE:
            	// Ripristinare dati applicazione classica
                if (application.getAppStateClient() != null && application.getAppStateClient().isConnected()) {
                    getAppStateClient().loadState(this, SLOT_DB);
                } else {
                    StandardDialog sd = new StandardDialog(this, getString(R.string.impossibile_ripristinare), true, false);
                    sd.show();
                }
                break;
            case CALL_GOOGLE_ACTIVITY:
                //Lancia menu Login
                Intent i = new Intent(this, GoogleLoginActivity.class);
                startActivityForResult(i, 1000);
                break;
        }

    }

    protected void lanciaImpostazioniProfilo() {
        Intent i = new Intent(this, SettingsActivity.class);
        startActivityForResult(i, 12311);
    }

    /**
     * showPopup is true only between onStart and the next onPause or onStop; music keeps playing
     * only after an onResume has set continueMusic.
     */
    @Override
	public void onPause() {
		super.onPause();
        it.qualador.wdg.WdgApplication.showPopup = false;
        uiHelper.onPause();
        if (!continueMusic) {
            MusicManager.pause();
        }
	}
    @Override
    protected void onStop() {
        super.onStop();
        notifichina.setVisibility(View.GONE);
        notifichina.clearAnimation();
        it.qualador.wdg.WdgApplication.showPopup = false;
    }
    
	/**
	 * Writes the keys that initFacebook reads back: the logged-in flag, the pending-publish flag,
	 * the Facebook user as a JSON string and the friends as a list of JSON strings.
	 */
	@Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	uiHelper.onSaveInstanceState(outState);
    	outState.putBoolean(it.qualador.wdg.WdgApplication.getLoggedInKey(),((it.qualador.wdg.WdgApplication) getApplication()).isLoggedIn());
    	outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        outState.putBoolean(it.qualador.wdg.WdgApplication.getLoggedInKey(),application.isLoggedIn());
        if (application.getCurrentFBUser() != null) {
            outState.putString(it.qualador.wdg.WdgApplication.getCurrentFbUserKey(),application.getCurrentFBUser().getInnerJSONObject().toString());
        }
        if (application.getFriends() != null) {
            outState.putStringArrayList(it.qualador.wdg.WdgApplication.getFriendsKey(), application.getFriendsAsArrayListOfStrings());
        }
    }

	/**
	 * Uploads the cloud save first, ignoring any failure. If the app has not been rated and the
	 * screen was not opened for Google login, it shows a RateDialog that cannot be cancelled and
	 * finishes only when the dialog is dismissed; otherwise it finishes right away.
	 */
	@Override
	public void onBackPressed() {
        try {
            salvaCloud();
        } catch (Exception e) {
        }

        boolean rated = application.getSettings().getBoolean("VOTATO", false);
        if (!rated) {
            if (getIntent().getBooleanExtra(GOTO_GOOGLE_LOGIN, false)) {
                finish();
            } else {
                RateDialog rd = new RateDialog(this, false);
                rd.show();
                rd.setCancelable(false);
                rd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        finish();
                    }
                });
            }
        } else {
            finish();
        }
	}
	
	/**
	 * After release, mSoundPool cannot play, so no click listener may run after this.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
        uiHelper.onDestroy();
        MusicManager.release();
        mSoundPool.release();
	}
	
	/**
	 * Each resume refreshes the header, hides the badge, starts the pending check for a logged-in
	 * user unless a challenges screen was opened from the launch extras, and reloads the coin
	 * total from preferences, defaulting to COINS_INIT_AT_START.
	 */
	@Override
	protected void onResume() {
		super.onResume();
        application.checkForUpdates(this);
        mPlusOneButton.initialize("https://market.android.com/details?id=" + getPackageName(), PLUS_ONE_REQUEST_CODE);
        continueMusic = true;
        uiHelper.onResume();
        application.aggiornaUtente(profilo, nomeUtente, -5);
        // Built here so that the sound switch, changed in Settings, holds on return.
		suonoNotifica = new Effect(this, R.raw.notifica_success, application.getSettings().getBoolean("soundfx", true));
        notifichina.setVisibility(View.GONE);
        if (!gotoSfide && !gotoSfideCompletate && application.getUtente() != null) {
            controllaNotifiche();
        }
        totcoins.setText(String.valueOf(application.getSettings().getInt("coins", CoinsConstants.COINS_INIT_AT_START)));
        if (WdgApplication.IS_PREMIUM) {
            noAds.setVisibility(View.GONE);
        }
        try {
            // App events are activated only when an attribution id is present; any failure is
            // swallowed so that resume continues.
            if (Settings.getAttributionId(this.getContentResolver()) != null){
                AppEventsLogger.activateApp(this, getString(R.string.app_id));
            }
        } catch (Exception e) {
        }
		// Also called from the me-request callback; gameLaunchedFromDeepLinking makes only the
		// first call that has a Facebook user act on the ids.
		checkRichiesteFacebook();
	}

    /**
     * Needs the Facebook user, so it does nothing until the me request completes, and that
     * callback calls it again. For request_ids=111,222 the split gives ["111","222"], and each id
     * goes to gestisciRichiestaFacebook. The flag is set before the loop so that later calls skip
     * the ids.
     */
    public void checkRichiesteFacebook() {
        if ((application.getCurrentFBUser() != null) && (!gameLaunchedFromDeepLinking)) {
            Uri target = getIntent().getData();
            if (target != null) {
                Log.e("Richieste", "ENTRO");
                String graphRequestSentToUserIDsCommaSeperated = target.getQueryParameter("request_ids");
                if (graphRequestSentToUserIDsCommaSeperated != null) {
                    final String[] graphRequestIDsForSendingUsers = graphRequestSentToUserIDsCommaSeperated.split(",");
                    String graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length - 1];
                    Bundle extras = new Bundle();// "from" "message" "to" "id"
                    extras.putString("request_id", graphRequestIDForSendingUser);
                    gameLaunchedFromDeepLinking = true;
                    for (int i = 0; i < graphRequestIDsForSendingUsers.length; i++) {
                        gestisciRichiestaFacebook(graphRequestIDsForSendingUsers[i]);
                    }

                }
            }
        }
    }
	/**
	 * Kept per instance, so a recreated activity processes the same launch URI again.
	 */
	private boolean gameLaunchedFromDeepLinking = false;
	
	@Override
    protected void onStart() {
        super.onStart();
        it.qualador.wdg.WdgApplication.showPopup = true;
        it.qualador.wdg.WdgApplication.tracciaActivity("MainActivity");
    }
	
	//LEADERBOARDS AND ACHIEVEMENTS
    private GooglePlayServicesClient.ConnectionCallbacks appStateCallbacks =
            new GooglePlayServicesClient.ConnectionCallbacks() {

                @Override
                public void onDisconnected() {
                    Log.e("onDisconnected", "entro");
                }

                // Stores the client in the application. loadState defaults to true, so the first
                // connection loads SLOT_DB and then stores false; a Google logout sets it back to
                // true.
                @Override
                public void onConnected(Bundle arg0) {
                    application.setAppStateClient(getAppStateClient());
                    Log.e("loadState", "ENTRO");
                    boolean loadState = application.getSettings().getBoolean("loadState", true);
                    if (loadState) {
                        getAppStateClient().loadState(MainActivity.this, SLOT_DB);
                        application.putBoolean("loadState", false);
                    }
                }
            };

    /**
     * Stores the games client in the application once it is connected, so that the leaderboard and
     * achievement buttons can use it.
     */
    private GooglePlayServicesClient.ConnectionCallbacks gamesClienteCallback =
            new GooglePlayServicesClient.ConnectionCallbacks() {

                @Override
                public void onDisconnected() {
                    Log.e("gamesClienteCallback", "onDisconnect");
                }

                @Override
                public void onConnected(Bundle arg0) {
                    application.setGamesClient(getGamesClient());
                }
            };

    /**
     * Swaps the Google buttons for the stats button. When no tutorial is pending, the first
     * failure after install opens GoogleLoginActivity and clears primoLancio. Later failures open
     * it only when nextInt(4) returns 0, which is one draw in four.
     */
    @Override
    public void onSignInFailed() {
        Log.e("Google", "onSignInFailed");
        findViewById(R.id.ma_roba_google).setVisibility(View.GONE);
        findViewById(R.id.main_stats).setVisibility(View.VISIBLE);
        boolean primoLancio = application.getSettings().getBoolean("primoLancio", true);
		if (!firstTimeTutorial) {
            if (primoLancio) {
                application.getEditor().putBoolean("primoLancio", false);
                application.getEditor().commit();
                Intent i = new Intent(this, GoogleLoginActivity.class);
                startActivityForResult(i, 1000);
            } else {
                Random r = new Random();
                int n = r.nextInt(4);
                if (n == 0) {
                    Intent i = new Intent(this, GoogleLoginActivity.class);
                    startActivityForResult(i, 1000);
                }
            }
        }
    }

    /**
     * Registers both connection callbacks so that the clients are stored when they connect. The
     * login bonus is granted only while STORE_GOOGLE_LOGIN is false, so it is paid once per
     * install. Both Google buttons share one push-up animation and open Play screens with request
     * code 10.
     */
    @Override
    public void onSignInSucceeded() {
        Log.e("Google", "onSignInSucceeded");
        getGamesClient().registerConnectionCallbacks(gamesClienteCallback);
        getAppStateClient().registerConnectionCallbacks(appStateCallbacks);
        //Dai 20 monete la prima volta
        boolean storegoogle_login = application.getSettings().getBoolean("STORE_GOOGLE_LOGIN", false);
        if (!storegoogle_login) {
            application.daiMonete(CoinsConstants.COINS_GOOGLE_LOGIN_BONUS);
            application.putBoolean("STORE_GOOGLE_LOGIN", true);
        }
        findViewById(R.id.ma_roba_google).setVisibility(View.VISIBLE);
        findViewById(R.id.main_stats).setVisibility(View.GONE);
        findViewById(R.id.ma_classifiche).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(application.getGamesClient().getAllLeaderboardsIntent(), 10);
            }
        });
        Animation pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
        findViewById(R.id.ma_classifiche).startAnimation(pushUpIn);
        findViewById(R.id.ma_obiettivi).startAnimation(pushUpIn);
        findViewById(R.id.ma_obiettivi).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(application.getGamesClient().getAchievementsIntent(), 10);
            }
        });
    }

    /**
     * data is the server copy and localData the device copy. As in onStateLoaded, a payload of
     * 1000 bytes or fewer is taken as holding nothing worth restoring, and no dialog is shown.
     */
    @Override
    public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, final byte[] data) {
        Log.e("onStateConflict", resolvedVersion);
        // Settled with the server's copy, so later saves of the slot no longer conflict: the dialog
        // below may restore that copy, and the next save uploads whatever the database then holds.
        getAppStateClient().resolveState(new OnStateLoadedListener() {

            @Override
            public void onStateLoaded(int arg0, int arg1, byte[] arg2) {
            }

            @Override
            public void onStateConflict(int arg0, String arg1, byte[] arg2, byte[] arg3) {
            }
        }, stateKey, resolvedVersion, data);
        if (data.length > 1000) {
            final StandardDialog sd = new StandardDialog(this, getString(R.string.gs_db_disponibile), true, true);
            sd.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The second argument is not used by unzip. The bytes replace the database
                        // file at the helper's path, and the helper is closed after the write.
                        byte[] unzippato = unzip(data, "");
                        DataBaseHelper dbHelper = new DataBaseHelper(MainActivity.this);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dbHelper.getReadableDatabase().getPath()));
                        bos.write(unzippato);
                        bos.flush();
                        bos.close();
                        dbHelper.close();
                        // Coins are fetched only after the database has been written; the result
                        // updates both the preferences and the visible total.
                        getAppStateClient().loadState(new OnStateLoadedListener() {
                        	
                    		@Override
							public void onStateLoaded(int arg0, int arg1, byte[] datiMonete) {
                    			Log.e("onStateLoaded", "Monete");
                    			try {
                                    // The coin slot holds decimal text; a payload that is not a
                                    // number throws and is ignored, leaving the stored coins
                                    // unchanged.
                                    int monete = Integer.parseInt(new String(datiMonete));
									PrefsHelper.putint("coins",monete,WdgApplication.editor);
                                    Log.e("Monete", monete + "");
                                    totcoins.setText(monete + "");
                                } catch (Exception e) {
                                	//Nothing
                                }
							}
							
							@Override
							public void onStateConflict(int arg0, String arg1, byte[] arg2, byte[] arg3) {
								Log.e("onStateConflict", "Monete");
							}
						}, SLOT_COINS);
                    } catch (FileNotFoundException e) {
                        Log.e("onStateLoaded", e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e("onStateLoaded", e.toString());
                        e.printStackTrace();
                    }
                    sd.dismiss();
                }
            });
            sd.show();

        }

    }

    /**
     * Chains three Graph calls: read the request to find the sender's id under "from", read the
     * sender's profile for a first name and, when a name is found, delete the request and send the
     * sender a life. The delete path is formed as "<request id>_<own Facebook id>"; for example,
     * request 111 for user 42 gives "111_42".
     */
    private void gestisciRichiestaFacebook(final String rID) {

        final Session session = Session.getActiveSession();
        Request rS = Request.newGraphPathRequest(session, rID, new Request.Callback() {
            private String cristianoDaNotificare;

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (error == null) {
                    if (session == Session.getActiveSession()) {
                        if (response != null) {
                            GraphObject go = response.getGraphObject();
                            go.getProperty("data");
                            JSONObject mittente = (JSONObject) go.getProperty("from");
                            try {
                                cristianoDaNotificare = mittente.getString("id");
                            } catch (JSONException e) {
                                Log.e("FiveColors", e.toString());
                            }

                            Request request = Request.newGraphPathRequest(session, cristianoDaNotificare, new Request.Callback() {
                                private String nomeMittente;

                                @Override
                                public void onCompleted(Response response) {
                                    FacebookRequestError error = response.getError();
                                    if (error != null) {
                                        Log.e("FiveColors", error.toString());
                                    } else if (session == Session.getActiveSession()) {
                                        if (response != null) {
                                            GraphUser user = response.getGraphObjectAs(GraphUser.class);
                                            nomeMittente = user.getFirstName();
                                        }
                                        if (nomeMittente != null) {
                                            Request NotificationDeleteRequest = new Request(Session.getActiveSession(), rID + "_" + application.getCurrentFBUser().getId(), new Bundle(), HttpMethod.DELETE, new Request.Callback() {

                                                @Override
                                                public void onCompleted(Response response) {
                                                    // delete has finished
                                                    application.daiMonete(10);
                                                }
                                            });
                                            Request.executeBatchAsync(NotificationDeleteRequest);
                                            // Sends a life to the sender's Facebook id through
                                            // InviaVitaTask, then adds 10 coins to preferences
                                            // straight away; daiMonete(10) runs separately when
                                            // the delete returns.
                                            new InviaVitaTask().execute(cristianoDaNotificare);
                                            int coins = application.getSettings().getInt("coins", CoinsConstants.COINS_INIT_AT_START);
                                            PrefsHelper.putint("coins", coins + 10, application.getEditor());
                                        }
                                    }
                                }
                            });
                            Request.executeBatchAsync(request);
                        }
                    }
                }
            }
        });
        Request.executeBatchAsync(rS);
    }


    //DATABASE CLOUD

    public void onStateLoaded(int statusCode, int stateKey, final byte[] data) {
        // Receives the results of loadState(this, SLOT_DB). Restore overwrites the local database
        // and then fetches the coins. Overwrite deletes SLOT_DB from the cloud, then SLOT_COINS,
        // and keeps the local data for the next salvaCloud to upload. Any exception, a null
        // payload included, is swallowed.
        try {
            //Vedi se db vuoto (uguale al db di default)
            if (data.length > 1000) {
                if (statusCode == GamesClient.STATUS_OK) {
                    final StandardDialog sd = new StandardDialog(this, getString(R.string.gs_db_disponibile), true, true);
                    sd.setOkText(getString(R.string.gs_db_disponibile_ripristina));
                    sd.setKoText(getString(R.string.gs_db_disponibile_sovrascrivi));
                    sd.setOkListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            //Scaricare database
                            DataBaseHelper dbHelper;
                            try {
                                byte[] unzippato = unzip(data, "");
                                dbHelper = new DataBaseHelper(MainActivity.this);
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dbHelper.getReadableDatabase().getPath()));
                                bos.write(unzippato);
                                bos.flush();
                                bos.close();
                                dbHelper.close();
                                //Recupera Monete
                                getAppStateClient().loadState(new OnStateLoadedListener() {
                                	
                            		@Override
									public void onStateLoaded(int arg0, int arg1, byte[] datiMonete) {
                            			Log.e("onStateLoaded", "Monete");
                            			try {
                                            int monete = Integer.parseInt(new String(datiMonete));
											PrefsHelper.putint("coins",monete,WdgApplication.editor);
                                            Log.e("Monete", monete + "");
                                        } catch (Exception e) {
                                        	//Nothing
                                        }
									}
									
									@Override
									public void onStateConflict(int arg0, String arg1, byte[] arg2, byte[] arg3) {
										Log.e("onStateConflict", "Monete");
									}
								}, SLOT_COINS);
                            } catch (FileNotFoundException e) {
                                Log.e("onStateLoaded", e.toString());
                                e.printStackTrace();
                            } catch (IOException e) {
                                Log.e("onStateLoaded", e.toString());
                                e.printStackTrace();
                            }
                            sd.dismiss();
                        }
                    });
                    sd.setKOListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            application.getAppStateClient().deleteState(new OnStateDeletedListener() {

                                @Override
                                public void onStateDeleted(int arg0, int arg1) {
                                    application.getAppStateClient().deleteState(new OnStateDeletedListener() {

                                        @Override
                                        public void onStateDeleted(int arg0, int arg1) {
                                            Log.e("Cancellati", "DATI CANCELLATI");
                                        }
                                    }, SLOT_COINS);
                                }
                            }, SLOT_DB);
                            sd.dismiss();
                        }
                    });
                    sd.show();
                } else if (statusCode == AppStateClient.STATUS_NETWORK_ERROR_STALE_DATA) {
                    Log.e("onStateLoaded", "STATUS_NETWORK_ERROR_STALE_DATA");
                } else {
                    Log.e("onStateLoaded", "else");
                }
            }
        }catch (Exception e) {

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult arg0) {
        Log.e("gamesClienteCallback", "onConnectionFailed");
    }

    /**
     * Builds a Facebook web dialog for the given action and parameters; completion, cancellation
     * and errors all end the same way, with the field cleared.
     */
    public void showDialogWithoutNotificationBar(String action, Bundle params) {
        dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException error) {
                if (error != null) {
                    if ((error instanceof FacebookOperationCanceledException)) {

                    } else {

                    }
                } else {

                }
                dialog = null;
            }
        }).build();
        dialog.show();
    }
    
    /**
     * Works only while the App State client is connected. The database file is read into memory in
     * 1 KB chunks, gzipped through a file in the external cache, and sent to SLOT_DB with
     * updateState. The coin count follows as decimal text with updateStateImmediate; for example,
     * 250 coins gives the three bytes of "250".
     */
    public void salvaCloud() {
        if (getAppStateClient() != null) {
            if (getAppStateClient().isConnected()) {
                DataBaseHelper dbHelper = new DataBaseHelper(this);
                File databaseCorrente = new File(dbHelper.getReadableDatabase().getPath());
                try {
                    FileInputStream fis = new FileInputStream(databaseCorrente);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    try {
                        for (int readNum; (readNum = fis.read(buf)) != -1; ) {
                            bos.write(buf, 0, readNum);
                        }
                    } catch (IOException e) {
                    }
                    fis.close();
                    Log.e("MAX SIZE", "" + application.getAppStateClient().getMaxStateSize());
                    byte[] input = bos.toByteArray();
                    //Comprimere in ZIP (dunque in byte[])
                    byte[] zippato = zip(input, getExternalCacheDir().getAbsolutePath() + "/zippato.zip");
                    // Connection is checked again because reading and compressing the file takes
                    // time, during which the client may disconnect.
                    if (getAppStateClient().isConnected() || getAppStateClient().isConnecting()) {
                        getAppStateClient().updateState(SLOT_DB, zippato);
                        int monete = WdgApplication.settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START);
                        String bytemonete = Integer.toString(monete);
                        getAppStateClient().updateStateImmediate(new OnStateLoadedListener() {
                        	@Override
							public void onStateLoaded(int statusCode, int arg1, byte[] arg2) {
								Log.e("onStateLoaded", "Listener " + statusCode);
							}
							
							@Override
							public void onStateConflict(int stateKey, String arg1, byte[] arg2, byte[] arg3) {
								Log.e("onStateConflict" , "Listener " + stateKey);
							}
						}, SLOT_COINS, bytemonete.getBytes());
                    }
                } catch (IOException e) {
                    Log.e("Eccezione", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Writes the gzip stream to zipFile, replacing any earlier file, then reads the whole file
     * back into an array sized from its length. The file stays on disk afterwards, and each
     * failure is rethrown to the caller.
     */
    public byte[] zip(byte[] input, String zipFile) throws IOException {
        Log.e("input.len", input.length + " bytes");
        try {
            GZIPOutputStream gzipOut = new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            gzipOut.write(input);
            gzipOut.close();
        } catch (IOException e) {
            throw e;
        }
        File file = new File(zipFile);
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return bytes;

    }

    /**
     * Decompresses one byte at a time into memory until read returns -1. The second parameter is
     * not used. Input that is not gzip throws IOException to the caller; a FileNotFoundException
     * is only logged, and the bytes decoded so far are returned.
     */
    public byte[] unzip(byte[] input, String rimuovifile) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(input));
            int value = 0;
            while (value != -1) {
                value = gis.read();
                if (value != -1) {
                    baos.write(value);
                }
            }
            gis.close();
            baos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return baos.toByteArray();
    }
    
    /**
     * Turns all four flags off, then highlights one. "XX" means that no language is stored: the
     * device locale picks the language and stores it, and any locale other than the four falls
     * back to EN, so a "DE" device stores EN. A stored value outside the four leaves every flag
     * off.
     */
    public void gestionelingua() {
        ita.setBackgroundResource(R.drawable.llitoff);
        en.setBackgroundResource(R.drawable.llukoff);
        fr.setBackgroundResource(R.drawable.llfroff);
        es.setBackgroundResource(R.drawable.llesoff);

        String currlang = application.getSettings().getString("language", "XX");
        if (currlang.compareTo("XX")==0)
        {
            //Settings sconosciuto
        	if (Helper.defaultlocale(this).compareTo("EN") == 0)
        	{
        		en.setBackgroundResource(R.drawable.lluk);
        		PrefsHelper.putstring("language","EN",application.getEditor());
        	}
        	else if (Helper.defaultlocale(this).compareTo("IT") == 0)
        	{
        		ita.setBackgroundResource(R.drawable.llit);
        		PrefsHelper.putstring("language","IT",application.getEditor());
        	}
        	else if (Helper.defaultlocale(this).compareTo("FR") == 0)
        	{
        		fr.setBackgroundResource(R.drawable.llfr);
        		PrefsHelper.putstring("language","FR",application.getEditor());
        	}
        	else if (Helper.defaultlocale(this).compareTo("ES") == 0)
        	{
        		es.setBackgroundResource(R.drawable.lles);
        		PrefsHelper.putstring("language","ES",application.getEditor());
        	}
        	else
        	{
        		en.setBackgroundResource(R.drawable.lluk);
        		PrefsHelper.putstring("language","EN",application.getEditor());
            
        	}
        }
        else
        {
	        if (currlang.compareTo("EN") == 0)
	        {
	        	en.setBackgroundResource(R.drawable.lluk);
	        }
	        else if (currlang.compareTo("IT") == 0)
	        {
	        	ita.setBackgroundResource(R.drawable.llit);
	        }
	        else if (currlang.compareTo("FR") == 0)
	        {
	        	fr.setBackgroundResource(R.drawable.llfr);
	        }
	        else if (currlang.compareTo("ES") == 0)
	        {
	        	es.setBackgroundResource(R.drawable.lles);
	        }
        }
        ita.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View v) 
            {
            	
            	langbutthelp(ita,R.drawable.llit,"IT");
            	// A non-zero sound id makes animateButton play the click; the empty runnable means
            	// the tap only animates once the language has been set.
            	animateButton(v, new Runnable(){
        										@Override
												public void run() {}
       		}, clickSound);
            }
        });
        en.setOnClickListener(new View.OnClickListener() 
        {
        	@Override
            public void onClick(final View v) 
            {
            	
        		langbutthelp(en,R.drawable.lluk,"EN");
            	animateButton(v, new Runnable(){
					@Override
					public void run() {}
				}, clickSound);
            }
        });
        fr.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(final View v ) 
            {
            
            	langbutthelp(fr,R.drawable.llfr,"FR");
            	animateButton(v, new Runnable(){
					@Override
					public void run() {}
				}, clickSound);
            	
            }
        });
        es.setOnClickListener(new View.OnClickListener() 
        {
			@Override
            public void onClick(final View v) 

            {
            	langbutthelp(es,R.drawable.lles,"ES");
            	animateButton(v, new Runnable(){
					@Override
					public void run() {}
				}, clickSound);
            	
            }
        });
      }

	/**
	 * Acts only when the tutorial value is 1; before that, a language tap still animates but
	 * changes neither the highlight nor the stored language.
	 */
	public void langbutthelp(TextView button, int sfondoSelezionato, String langtag)
	{
		int statoTutorial = application.getSettings().getInt("tutorial", 0);
        if (statoTutorial == 1)
        {
        	ita.setBackgroundResource(R.drawable.llitoff);
        	en.setBackgroundResource(R.drawable.llukoff);
        	fr.setBackgroundResource(R.drawable.llfroff);
        	es.setBackgroundResource(R.drawable.llesoff);
        	
        	button.setBackgroundResource(sfondoSelezionato);
        	PrefsHelper.putstring("language",langtag,application.getEditor());
        }
	}
	/**
	 * Works like the two-argument version, except that the sound plays only when soundtoplay is
	 * non-zero; the argument only gates the sound, and clickSound is what plays.
	 */
	protected void animateButton(final View v, final Runnable r, int soundtoplay) 
	
	{
		if (soundtoplay != 0)
		{
			Helper.playSound(application.getSettings().getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
			
		}
        flicker.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
				v.startAnimation(flicker);
				downScale.setAnimationListener(new Animation.AnimationListener() {

		        @Override
		        public void onAnimationStart(Animation animation) {
	        		if (r != null) {
	        			new Handler().postDelayed(r, 200);
	    			}

		        }

		        @Override
		        public void onAnimationRepeat(Animation animation) {

		        }

		        @Override
		        public void onAnimationEnd(Animation animation) {
		        	
		        }
		    	});
                v.startAnimation(downScale);
        	}
    	});
        v.startAnimation(flicker);
	}

    public class GCMTask extends AsyncTask<Context, Integer, Void> {

        /**
         * Registers when no registration id is stored. For a logged-in user, an id longer than
         * three characters that differs from the user's device id is copied into the user and
         * posted with act 1. On the first run the id read here is empty, so nothing is posted
         * until a later run. An IOException cancels the task.
         */
        @Override
        protected Void doInBackground(Context... arg0) {
            String SENDER_ID = "YOUR_GCM_SENDER_ID";
            String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
            if (regId.equals("")) {
                GCMRegistrar.register(MainActivity.this, SENDER_ID);
            }
            if (application.getUtente() != null) {
                if (regId != null) {
                    if (regId.length() > 3) {
                        if (!application.getUtente().getDeviceID().equals(regId)) {
                            application.getUtente().setDeviceID(regId);
                            List<NameValuePair> parametri = new ArrayList<NameValuePair>();
                            parametri.add(new BasicNameValuePair("act", "1"));
                            parametri.add(new BasicNameValuePair("Utente", new Gson().toJson(application.getUtente())));
                            try {
                                RestClient.doPostEccezione("http://backend.example/utenti", parametri, RispostaServer.class);
                            } catch (IOException e) {
                                cancel(false);
                            }
                        }
                    }
                }
            }
            return null;
        }
    }

    public class RichiestePendentiTask extends AsyncTask<Utente, Integer, RispostaServer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * A connect timeout, checked first since it is an IOException, returns null. Other I/O
         * errors build code -2 and cancel the task, so AsyncTask calls onCancelled instead of
         * onPostExecute.
         */
        @Override
        protected RispostaServer doInBackground(Utente... sfidati) {
            RispostaServer risposta = null;
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("act", "11"));
                params.add(new BasicNameValuePair("idPlayerDST", application.getUtente().getNick()));
                risposta = RestClient.doPostEccezione("http://backend.example/richieste", params, RispostaServer.class);
                return risposta;
            }catch (ConnectTimeoutException e){
                Log.e("catch?", "TIMEOUT");
            } catch (IOException e) {
                Log.e("catch?", "Eccezione");

                risposta = new RispostaServer(-2);
                cancel(false);
                e.printStackTrace();
            }
            return risposta;
        }

        /**
         * On code 204, requests come from the extra data and users from the message. Each request
         * that is not blacklisted gets as opponent the user on its other side: the destination
         * when this user sent it, the source otherwise. The requests are appended to
         * listaPendenti, which already holds the games; for example, 2 games plus 1 request gives
         * size 3 and a pulsing badge with a sound.
         */
        @Override
        protected void onPostExecute(RispostaServer risposta) {
            super.onPostExecute(risposta);
            try {
                if (risposta != null) {
                    int codice = risposta.getCodice();

                    switch (codice) {
                        case 204:
                            Type ListType = new TypeToken<LinkedList<Richiesta>>() {
                            }.getType();
                            LinkedList<Richiesta> richieste = new Gson().fromJson(risposta.getExtraData(), ListType);
                            Type ListTypeUtente = new TypeToken<LinkedList<Utente>>() {
                            }.getType();
                            LinkedList<Utente> utenti = new Gson().fromJson(risposta.getMessaggio(), ListTypeUtente);
                            for (int i = 0; i < richieste.size(); i++) {
                                if (richieste.get(i).getId() != FragmentInCorso.BLACKLISTATO) {
                                    if (richieste.get(i).getIdPlayerSRC().equals(application.getUtente().getNick())) {
                                        for (int j = 0; j < utenti.size(); j++)
                                            if (richieste.get(i).getIdPlayerDST().equals(utenti.get(j).getNick()))
                                                richieste.get(i).setAvversario(utenti.get(j));
                                    } else {
                                        for (int j = 0; j < utenti.size(); j++)
                                            if (richieste.get(i).getIdPlayerSRC().equals(utenti.get(j).getNick()))
                                                richieste.get(i).setAvversario(utenti.get(j));
                                    }
                                }
                            }
                            listaPendenti.addAll(richieste);
                            if (listaPendenti.size()>0)
                            {
                            	Animation pulse = AnimationUtils.loadAnimation(MainActivity.this,R.anim.pulse);
                            	notifichina.setVisibility(View.VISIBLE);
                            	notifichina.setAnimation(pulse);
                            	suonoNotifica.play();
                            }
                            else
                            {
                            	notifichina.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            }
            catch (Exception e)
            {
            	//nothing
            }
        }

    }

    public class PartiteInCorsoTask extends AsyncTask<Utente, Integer, RispostaServer> {

        /**
         * Posts act 14 with the user's nick; on failure it builds code -2 and cancels, so
         * onPostExecute does not run.
         */
        @Override
        protected RispostaServer doInBackground(Utente... utenti) {
            RispostaServer risposta;
            Utente sfidante = utenti[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("act", "14"));
            params.add(new BasicNameValuePair("nick", sfidante.getNick()));
            try {
                risposta = RestClient.doPostEccezione("http://backend.example/partita", params, RispostaServer.class);
                return risposta;
            } catch (IOException e) {
                risposta = new RispostaServer(-2);
                cancel(false);
                e.printStackTrace();
            }
            return risposta;
        }

        /**
         * Only code 7 is handled: the list is rebuilt, each game gets the user of the other player
         * as opponent, and RichiestePendentiTask is started afterwards. Any other code starts
         * nothing, so the badge stays hidden from onResume.
         */
        @Override
        protected void onPostExecute(RispostaServer risposta) {
            super.onPostExecute(risposta);
            switch (risposta.getCodice()) {
                case 7:
                    //Partite in corso
                    listaPendenti = new LinkedList<Object>();
                    Type ListType = new TypeToken<LinkedList<Partita>>() {
                    }.getType();
                    Type ListTypeUtente = new TypeToken<LinkedList<Utente>>() {
                    }.getType();
                    LinkedList<Partita> partite = new Gson().fromJson(risposta.getExtraData(), ListType);
                    LinkedList<Utente> utenti = new Gson().fromJson(risposta.getMessaggio(), ListTypeUtente);
                    try {
                        for (int i = 0; i < partite.size(); i++) {
                            if (partite.get(i).getPlayer1().equals(application.getUtente().getNick())) {
                                //Sono player 1 - cioe' io sono SRC
                                for (int j = 0; j < utenti.size(); j++)
                                    if (partite.get(i).getPlayer2().equals(utenti.get(j).getNick()))
                                        partite.get(i).setAvversario(utenti.get(j));
                            } else {
                                //Sono player 2 - l'avversario e' player 1
                                for (int j = 0; j < utenti.size(); j++)
                                    if (partite.get(i).getPlayer1().equals(utenti.get(j).getNick()))
                                        partite.get(i).setAvversario(utenti.get(j));
                            }
                        }
                        listaPendenti.addAll(partite);
                        new RichiestePendentiTask().execute(application.getUtente());
                    }
                    catch (Exception e)
                    {
                    	//NothingThere
                    }
                    break;
            }
        }
    }

    public class InviaVitaTask extends AsyncTask<String, Integer, RispostaServer> {

        /**
         * Posts act 24 with the sender's Facebook id as destination and this user's nick; the
         * server's answer is not read afterwards.
         */
        @Override
        protected RispostaServer doInBackground(String... sfidanti) {
            RispostaServer risposta;
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("act", "24"));
            params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0]));
            params.add(new BasicNameValuePair("nick", application.getUtente().getNick()));
            try {
                risposta = RestClient.doPostEccezione("http://backend.example/richieste", params, RispostaServer.class);
            } catch (IOException e) {
                risposta = new RispostaServer(-1);
                cancel(false);
                e.printStackTrace();
            }
            return risposta;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RispostaServer result) {
            super.onPostExecute(result);
        }
    }
}
