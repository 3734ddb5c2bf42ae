/*
 * Shows a screen of reward tasks: rate the app, Facebook login, Google login, Facebook like,
 * suggest, share, invite friends, challenge and more apps. onResume rebuilds every row each time
 * the screen comes back. Rows backed by a settings flag either show their check mark with no click
 * listener, or hide the mark and install a listener. The listener opens a StandardDialog, another
 * screen or an external intent. Flags are written and daiMonete is called from three places: timer
 * callbacks started inside dialogs, the share dialog's publish result, and onActivityResult for
 * request code 1001.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.EarnCoinsListActivity;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.utils.RateDialog;
import it.qualador.wdg.utils.StandardDialog;

public class StoreActivity extends Activity {
	private WdgApplication application;
	
	/**
	 * Keys into the application's settings. Each flag is read with default false, or 0 for the
	 * suggest counter, so a fresh install shows every task as not done.
	 */
	public static final String STORE_GOOGLE_LOGIN = "STORE_GOOGLE_LOGIN";
	public static final String STORE_LIKE = "STORE_LIKE";
	public static final String STORE_SUGGEST_LEVEL = "STORE_SUGGEST_LEVEL";
	/**
	 * The stored key is "INVITE_FRIEND", without the STORE_ prefix the other keys have.
	 */
	public static final String STORE_INVITE_FRIEND = "INVITE_FRIEND";
	public static final String STORE_SHARE_ON_FB = "STORE_SHARE_ON_FB";
	public static final String STORE_FACEBOOK_LOGIN = "STORE_FACEBOOK_LOGIN";
	public static final String STORE_CHALLENGE = "STORE_CHALLENGE";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		application = (WdgApplication) getApplication();
		
		findViewById(R.id.as_compra).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(StoreActivity.this, AcquistiActivity.class);
				startActivity(intent);
			}
		});
		
		// The whole layout gets CONFORTA first, and the buy button is then switched to INTRO;
		// reversing the two calls would let the group pass overwrite the button's font.
		WdgApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_main),WdgApplication.CONFORTA);
		((TextView)findViewById(R.id.as_compra)).setTypeface(WdgApplication.INTRO);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean votato = application.getSettings().getBoolean("VOTATO",false);
		if (! votato)
		{
			findViewById(R.id.as_honest_rate_check).setVisibility(View.GONE);
			findViewById(R.id.as_honest_rate).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final StandardDialog sd = new StandardDialog(StoreActivity.this, getString(R.string.rate_ok2), true,
							true);
					sd.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ getPackageName()));
							// Request code 1001 is what onActivityResult matches to record the
							// rating.
							startActivityForResult(marketIntent, 1001);
							sd.dismiss();
						}
					});
					sd.show();
				}
			});
		}
		else
		{
			// A null listener stops the finished task from being started again while the check
			// mark is shown.
			findViewById(R.id.as_honest_rate).setOnClickListener(null);
			findViewById(R.id.as_honest_rate_check).setVisibility(View.VISIBLE);
		}
		
		boolean facebookLogin = application.getSettings().getBoolean(
				STORE_FACEBOOK_LOGIN, false);
		if (! facebookLogin)
		{
			findViewById(R.id.as_facebook_login_check).setVisibility(View.GONE);
			findViewById(R.id.as_facebook_login).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final StandardDialog sd = new StandardDialog(StoreActivity.this, getString(R.string.loginfbdialog, CoinsConstants.COINS_FBLOGIN_BONUS), true,
							true);
					sd.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							// Three cases: with no user, MainActivity is opened with GOTO_LOGIN;
							// with a user whose Facebook id is non-null and empty, AccountActivity
							// is opened; with a null or non-empty id, nothing is started.
							if (application.getUtente() == null)
							{
								Intent intent = new Intent(StoreActivity.this, MainActivity.class);
								intent.putExtra("GOTO_LOGIN",true);
								startActivity(intent);
							}
							else
							{
								if (application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length()==0)
								{
									Intent intent = new Intent(StoreActivity.this, AccountActivity.class);
									startActivity(intent);
								}
							}
						}
					});
					sd.show();
				}
			});
		}
		else
		{
			findViewById(R.id.as_facebook_login).setOnClickListener(null);
			findViewById(R.id.as_facebook_login_check).setVisibility(View.VISIBLE);
		}
		
		
		boolean googleLogin = application.getSettings().getBoolean(STORE_GOOGLE_LOGIN, false);
		if (! googleLogin)
		{
			findViewById(R.id.as_google_login_check).setVisibility(View.GONE);
			// Unlike the other tasks, Google login has no confirm dialog and goes straight to
			// MainActivity with GOTO_GOOGLE_LOGIN.
			findViewById(R.id.as_google_login).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(StoreActivity.this, MainActivity.class);
					intent.putExtra("GOTO_GOOGLE_LOGIN",true);
					startActivity(intent);
				}
			});
		}
		else
		{
			findViewById(R.id.as_google_login_check).setVisibility(View.VISIBLE);
			findViewById(R.id.as_google_login).setOnClickListener(null);
		}
		
		
		boolean likeFacebook = application.getSettings().getBoolean(STORE_LIKE, false);
		if (! likeFacebook) 
		{
			findViewById(R.id.as_like_check).setVisibility(View.GONE);
			findViewById(R.id.as_like).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final StandardDialog sd = new StandardDialog(StoreActivity.this, getString(R.string.likefbdialog, CoinsConstants.COINS_FBLIKE_BONUS), true,
							true);
					sd.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent i = RateDialog.getOpenFacebookIntent(StoreActivity.this);
							// onActivityResult does nothing for 1002; the reward here depends only
							// on the timer below.
							startActivityForResult(i,1002);
							
							// After 10000 ms, with ticks every 1000 ms that do nothing, STORE_LIKE
							// is set and daiMonete gets COINS_FBLIKE_BONUS, whatever the user did
							// on the Facebook page. The check mark appears at the next onResume.
							new CountDownTimer(10000, 1000) {

							    public void onTick(long millisUntilFinished) {
							    	return;
							    }

							    public void onFinish() {
							    	PrefsHelper.putbol(STORE_LIKE, true, application.getEditor());
									application.daiMonete(CoinsConstants.COINS_FBLIKE_BONUS);
							    }
							}.start();
							
							
							sd.dismiss();
						}
					});
					sd.show();
				}
			});
		} 
		else
		{
			findViewById(R.id.as_like).setOnClickListener(null);
			findViewById(R.id.as_like_check).setVisibility(View.VISIBLE);
		}
		
		//eliminiamo la possibilità di sfida fatta una sola volta
		findViewById(R.id.as_challenge_check).setVisibility(View.GONE);
		// The challenge row is never marked done and always opens MainActivity with GOTO_SFIDE.
		findViewById(R.id.as_challenge).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(StoreActivity.this, MainActivity.class);
				intent.putExtra("GOTO_SFIDE",true);
				startActivity(intent);
			}});
		
		
		// A counter rather than a flag: the task stays open while it is below 3. It is final so
		// the listeners capture the value read at this resume.
		final int suggest = application.getSettings().getInt(STORE_SUGGEST_LEVEL, 0);
		TextView suggestTv = (TextView)findViewById(R.id.as_suggest_text);
		// The count is passed as a string, so the format resource takes it through a string
		// placeholder; for suggest 2 the text shows "2".
		suggestTv.setText(String.format(getString(R.string.as_suggerisci),""+suggest));
		if (suggest < 3)
		{
			findViewById(R.id.as_suggest_level_check).setVisibility(View.GONE);
			findViewById(R.id.as_suggest_level).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final StandardDialog sd = new StandardDialog(StoreActivity.this, String.format(getString(R.string.suggdialog),""+suggest), true,
							true);
					sd.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							sd.dismiss();
							Intent marketIntent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(getResources().getString(R.string.suggTARGET)));
							startActivity(marketIntent);
							// Writes the captured value plus one. For example, with suggest 2, a
							// click stores 3, and the next onResume hides the listener and shows
							// the check mark.
							application.getEditor().putInt(
									STORE_SUGGEST_LEVEL, suggest + 1);
							application.getEditor().commit();
							// The suggestion bonus follows 120000 ms (two minutes) later, but only while the
							// process is still alive.
							new CountDownTimer(120000, 1000) {
								public void onTick(long millisUntilFinished) {
							    	return;
							    }
								public void onFinish() {
									application.daiMonete(CoinsConstants.COINS_SUGGESTION_BONUS);
								}
							}.start();
						}
					});
					sd.show();
				}
			});
		}
		else
		{
			findViewById(R.id.as_suggest_level).setOnClickListener(null);
			findViewById(R.id.as_suggest_level_check).setVisibility(View.VISIBLE);
		}
		
		// INVISIBLE rather than GONE keeps the check's space in the layout, and the mark is never
		// shown for this row.
		findViewById(R.id.as_invite_friends_check).setVisibility(View.INVISIBLE);
		findViewById(R.id.as_invite_friends).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// With an open Facebook session the request dialog is shown. Otherwise the
						// same login routing as the Facebook login task applies.
						if (Session.getActiveSession() != null
								&& Session.getActiveSession().isOpened()) {
							sendChallenge();
						} else {
							if (application.getUtente() == null)
							{
								Intent intent = new Intent(StoreActivity.this,MainActivity.class);
								intent.putExtra("GOTO_LOGIN",true);
								startActivity(intent);
							}
							else
							{
								if (application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length()==0)
								{
									Intent intent = new Intent(StoreActivity.this, AccountActivity.class);
									startActivity(intent);
								}
							}
						}
					}
				});
		
		boolean share = application.getSettings().getBoolean(STORE_SHARE_ON_FB, false);
		if (! share)
		{
			findViewById(R.id.as_share_check).setVisibility(View.GONE);
			findViewById(R.id.as_share).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final StandardDialog sd = new StandardDialog(StoreActivity.this, getString(R.string.sharefbdialog), true,
							true);
					sd.setOkListener(new View.OnClickListener() {
						public void onClick(View v) {
							sd.dismiss();
							Session session = Session.getActiveSession();
							if (session != null && session.isOpened()) {
								// This dialog only reports the publish outcome; the confirm dialog is
								// already dismissed.
								final StandardDialog esitoDialog = new StandardDialog(StoreActivity.this, "", true, false);
								// The row is updated here directly, not at the next onResume,
								// because no other activity is started on success. A false result
								// only changes the message and leaves the task open.
								if (application.publishStoryOnMyFeed())
								{
									application.daiMonete(CoinsConstants.COINS_PUBLISH_BONUS);
									application.putBoolean(STORE_SHARE_ON_FB, true);
									esitoDialog.setMessaggio(getString(R.string.post_pubblicato));
									findViewById(R.id.as_share_check).setVisibility(View.VISIBLE);
									findViewById(R.id.as_share).setOnClickListener(null);
								}
								else
								{
									esitoDialog.setMessaggio(getString(R.string.post_non_pubblicato));
								}
								esitoDialog.show();
							} else {
								// Without an open session nothing is published, and the user is
								// sent to MainActivity with GOTO_LOGIN.
								Intent intent = new Intent(StoreActivity.this, MainActivity.class);
								intent.putExtra("GOTO_LOGIN",true);
								startActivity(intent);
							}
						}
					});
					sd.show();
				}
			});
		}
		else
		{
			findViewById(R.id.as_share_check).setVisibility(View.VISIBLE);
			findViewById(R.id.as_share).setOnClickListener(null);
		}
		
		// The more-apps row never shows a check and always opens EarnCoinsListActivity.
		findViewById(R.id.as_more_apps_check).setVisibility(View.GONE);
		findViewById(R.id.as_more_apps).setOnClickListener(
		new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(StoreActivity.this,EarnCoinsListActivity.class);
				startActivity(i);
			}
		});		
	}

	/**
	 * Called only from the invite row after it has checked for an open session; it delegates to
	 * sendRequestDialog.
	 */
	private void sendChallenge() {
		Bundle params = new Bundle();
		params.putString("message", "Play Wordagram!");

		// Invoke the dialog
		sendRequestDialog();
	}

	/**
	 * Holds the most recently built requests dialog; it is replaced on every invite.
	 */
	private WebDialog dialog;

	private void sendRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", "Play Wordagram!");

		// Builds a Facebook requests dialog on the active session with a fixed "Play Wordagram!"
		// message; this path writes no flag and calls no daiMonete.
		dialog = (new WebDialog.RequestsDialogBuilder(this, Session
				.getActiveSession(), params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					public void onComplete(Bundle values,
							FacebookException error) {
						// Outcomes map to toasts. A FacebookOperationCanceledException, or a
						// result without a "request" value, shows "Request cancelled". Any other
						// error shows "Network Error". A request id shows "Request sent".
						if (error != null) {
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(StoreActivity.this,
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Network Error",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(StoreActivity.this,
										"Request sent", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(StoreActivity.this,
										"Request cancelled",
										Toast.LENGTH_SHORT).show();
							}
						}
					}

				}).build();

		dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// returning from the market page counts as rated, whatever the result
		if (requestCode == 1001) {
			// VOTATO is what onResume reads for the rating row; rated_pref is written through
			// PrefsHelper.putbol as a separate key.
			application.getEditor().putBoolean("VOTATO", true);
			application.getEditor().commit();
			application.daiMonete(CoinsConstants.COINS_RATE_BONUS);
			PrefsHelper.putbol("rated_pref", true,
					application.getEditor());
		}
	}
}
