/*
 * Shows the account settings screen: a toggle whose checked state sets the user's avatar to -1 and
 * unchecked to 1, an avatar picker, a logout button, and a link button that clicks the Facebook
 * LoginButton. onCreate calls initFacebook, which creates the UiLifecycleHelper; onResume,
 * onPause, onActivityResult, onSaveInstanceState and onDestroy then forward to it. Session changes
 * reach onSessionStateChange. An opened session runs a batched friends and me request, and its
 * completion writes the Facebook id and avatar -1 into the user. A closed session logs out. The
 * login flag, the Facebook user and the friends are saved in the bundle and restored into
 * WdgApplication when it lacks them.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {
	
	private ToggleButton facebookToggleButton;
	private WdgApplication application;
	private LoginButton loginButton;
	private Button logoutButton;
	private Button scegliAvatar;
	private LinearLayout profilo;


	private UiLifecycleHelper fbUiLifecycleHelper;
	
	private Button associa;

	/**
	 * Runs only while attached to the toggle. Each change rewrites the avatar, refreshes the user
	 * and the profilo view, and starts the update task. It is detached before the avatar picker
	 * opens and attached again at the end of onResume.
	 */
	private CompoundButton.OnCheckedChangeListener changeListener=new CompoundButton.OnCheckedChangeListener(){

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// With no user set, a toggle change does nothing.
			if (application.getUtente() != null) {
				if(isChecked){
					application.getUtente().setAvatar(-1);		
				}else{
					application.getUtente().setAvatar(1);
				}
				application.aggiornaUtente();
				application.aggiornaUtente(profilo,-3);
				application.callAggiornaUtenteTask();
			}
		}};
	
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_account);
			application = ((WdgApplication) getApplication());
			WdgApplication.applyCustomFont((ViewGroup)findViewById(R.id.as_tv_settings), WdgApplication.FACEBOOK);

			((TextView) findViewById(R.id.as_settings_tv)).setTypeface(WdgApplication.CONFORTA);
			((TextView) findViewById(R.id.aa_use_fb_pic_tv)).setTypeface(WdgApplication.CONFORTA);
			profilo=(LinearLayout) findViewById(R.id.aa_profilo);
			associa=(Button) findViewById(R.id.aa_associa_facebook);
			loginButton=(LoginButton) findViewById(R.id.loginButton);
			facebookToggleButton = (ToggleButton) findViewById(R.id.aa_fb_toggle);

			//Non dovrebbe accadere MAI
			if (application.getUtente() == null) {
				Session.getActiveSession().closeAndClearTokenInformation();
				application.setUtente(null);
				// finish() only schedules the close, so the rest of onCreate still runs; the try
				// block below handles a null user.
				finish();
			}

			// A session that exists but is not open hides the toggle and its label. INVISIBLE
			// keeps the label's space in the layout, while GONE removes the toggle's.
			if (Session.getActiveSession()!=null && !Session.getActiveSession().isOpened()) {
				facebookToggleButton.setVisibility(View.GONE);
				findViewById(R.id.aa_check_pic).setVisibility(View.INVISIBLE);
			}
			
			try{
				// Avatar -1 leaves the toggle as the layout set it and any other value unchecks
				// it. A null user throws here, and the catch checks the toggle.
				if (!(application.getUtente().getAvatar() == -1)) {
					facebookToggleButton.setChecked(false);
				} 	
			}catch (NullPointerException n ){
				facebookToggleButton.setChecked(true);
			}


			logoutButton = (Button) findViewById(R.id.as_logout_button);
			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});

			
			facebookToggleButton.setOnCheckedChangeListener(changeListener);
			
			scegliAvatar=(Button) findViewById(R.id.aa_scegli_avatar);
			scegliAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Detaching first means the setChecked calls in onResume, after the picker
					// returns, are not treated as user toggles and do not restart the update task.
					facebookToggleButton.setOnCheckedChangeListener(null);
					Intent intent=new Intent(AccountActivity.this,SceltaAvatarActivity.class);			
					startActivity(intent);		
				}
			});

			// Must run before onResume, which calls fbUiLifecycleHelper.
			initFacebook(savedInstanceState);

			associa.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Linking reuses the LoginButton's login flow; the resulting session change
					// arrives through the status callback in initFacebook.
					loginButton.performClick();				
				}
			});
		}

		@Override
		protected void onStart() {
			super.onStart();
			WdgApplication.tracciaActivity("Settings 2");
		}

		protected void onResume() {
			super.onResume();
			application.checkForUpdates(this);
			fbUiLifecycleHelper.onResume();
			
			Session session = Session.getActiveSession();
			// Counts as logged in only when the session is open and the Facebook user has been
			// fetched; friends are not required here.
			if (session != null && session.isOpened() && (application.getCurrentFBUser() != null)) {
				((WdgApplication)getApplication()).setLoggedIn(true);
			}else{
				application.setLoggedIn(false);
				Log.e("Logato", "FALSE");
			}

			// A non-empty Facebook id means the account is already linked, so the link button is
			// hidden.
			if ((application.getUtente().getFacebookId() != null)&&(application.getUtente().getFacebookId().length() > 0)) {
				associa.setVisibility(View.GONE);
			}
			
			// Syncs the toggle to the stored avatar, which the picker may have changed, before the
			// listener is attached again.
			if(application.getUtente().getAvatar()==-1){
				facebookToggleButton.setChecked(true);	
			}else{
				facebookToggleButton.setChecked(false);
			}
			application.aggiornaUtente();
			application.aggiornaUtente(profilo,-3);

			facebookToggleButton.setOnCheckedChangeListener(changeListener);
		}

		@Override
		public void onPause() {
			super.onPause();
			fbUiLifecycleHelper.onPause();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			fbUiLifecycleHelper.onSaveInstanceState(outState);

			// Saves what initFacebook reads back on re-creation: the login flag, the Facebook user
			// as JSON text and the friends as JSON strings, the last two only when present.
			outState.putBoolean(WdgApplication.getLoggedInKey(), application.isLoggedIn());

			if (application.getCurrentFBUser() != null) {
				outState.putString(WdgApplication.getCurrentFbUserKey(), application.getCurrentFBUser().getInnerJSONObject().toString());
			}
			if (((WdgApplication)getApplication()).getFriends() != null) {
				outState.putStringArrayList(WdgApplication.getFriendsKey(), ((WdgApplication)getApplication()).getFriendsAsArrayListOfStrings());
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			fbUiLifecycleHelper.onDestroy();
		}

		//////////////////////////////////////////////////////////////////
		//////////////////////////// ACCOUNT /////////////////////////////
		//////////////////////////////////////////////////////////////////

		private void logout() {
			Session.getActiveSession().closeAndClearTokenInformation();
			application.setUtente(null);	
			// The token and the user are cleared before finishing, so the caller receives result
			// 654 with no user set.
			setResult(654);
			finish();
		}

		//////////////////////////////////////////////////////////////////
		//////////////////////////// FACEBOOK /////////////////////////////
		//////////////////////////////////////////////////////////////////

		private void initFacebook(Bundle savedInstanceState) {
			// Every status change goes to onSessionStateChange with the active session, not the
			// one passed in; OPENED_TOKEN_UPDATED is only logged.
			fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {

				@Override
				public void call(Session session, SessionState state, Exception exception) {
					onSessionStateChange(Session.getActiveSession(), state, exception);

					if (state.isOpened() && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
						Log.e("state.isOpened()","Quindi?");
					} 
				}
			});
			// The helper's onCreate runs before the saved login flag is read below.
			fbUiLifecycleHelper.onCreate(savedInstanceState);

			if (savedInstanceState != null) {
				boolean loggedInState = savedInstanceState.getBoolean(WdgApplication.getLoggedInKey(), false);
				application.setLoggedIn(loggedInState); 
				if (application.isLoggedIn()) {
					// Restores only when the application is missing its friends or its Facebook
					// user. A malformed JSON string stops the restore at that entry and is only
					// logged.
					if ((application.getFriends() == null) || (application.getCurrentFBUser() == null)) {
						try {
							String currentFBUserJSONString = savedInstanceState.getString(WdgApplication.getCurrentFbUserKey());
							if (currentFBUserJSONString != null) {
								GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class);
								application.setCurrentFBUser(currentFBUser);
								application.setLoggedIn(true);
							}
							ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(WdgApplication.getFriendsKey());
							if (friendsJSONStringArrayList != null) {
								ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
								for (Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator(); friendsJSONStringArrayListIterator.hasNext();) {
									String friendJSONString = friendsJSONStringArrayListIterator.next();
									// Parses each saved friend string back into a GraphUser.
									friends.add(GraphObject.Factory.create(new JSONObject(friendJSONString), GraphUser.class));
								}
								application.setFriends(friends);
							}
						} catch (JSONException e) {
							Log.e("FiveColors", e.toString());
						}
					}
				}
			}
		}

		private void onSessionStateChange(Session session, SessionState state, Exception exception) {
			// An open state fetches the profile; a closed state finishes the screen through
			// logout().
			if (state.isOpened()) {
				fetchUserInformationAndLogin();
			} else if (state.isClosed()) {
				logout();
			}
		}

		private void fetchUserInformationAndLogin() {
			Log.e("FACEBOOK", "FETCHO");
			// If the toggle was unchecked and the listener is attached, this already runs
			// changeListener and the avatar update.
			facebookToggleButton.setChecked(true);
			final Session session = Session.getActiveSession();

			if (session != null && session.isOpened()) {

				// Request user's friends
				Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> users, Response response) {
						FacebookRequestError error = response.getError();
						// Results are stored only if this session is still the active one, so a
						// response for a session replaced meanwhile is dropped.
						if (error != null) {
							Log.e("FiveColors", error.toString());
							Log.e("Error", error.getErrorMessage());
						} else if (session == Session.getActiveSession()) {
							((WdgApplication) getApplication()).setFriends(users);
						}
					}
				});
				Bundle params = new Bundle();
				// Limits the friends request to the name fields.
				params.putString("fields", "name,first_name,last_name" );
				friendsRequest.setParameters(params);

				// Request user data and store it in the application
				Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						Log.e("me/request", "onComplete");
						FacebookRequestError error = response.getError();

						if (error != null) {
							Log.e("FiveColors", error.toString());
						} else if (session == Session.getActiveSession()) {
							((WdgApplication)getApplication()).setCurrentFBUser(user);
							Log.e("Io sono (in login)", ((WdgApplication)getApplication()).getCurrentFBUser().getName());
						}
					}
				});

				// Run the requests (friendsRequest and meRequest) in a single batch
				RequestBatch requestBatch = new RequestBatch( friendsRequest, meRequest );
				// Runs after both requests finish. Only when both the Facebook user and the
				// friends are stored does it link the account: it copies the Facebook id into the
				// user, sets avatar -1, saves settings, refreshes the profile and hides the link
				// button. Otherwise it only logs.
				requestBatch.addCallback(new RequestBatch.Callback() {
					@Override
					public void onBatchCompleted(RequestBatch batch) {
						if ((((WdgApplication)getApplication()).getCurrentFBUser() != null) && (((WdgApplication)getApplication()).getFriends() != null)) {
							try{
								application.getUtente().setFacebookId(application.getCurrentFBUser().getId());
								application.getUtente().setAvatar(-1);
								application.aggiornaUtente();
								application.saveSettings();
								application.aggiornaUtente(profilo,-3);
								if ((application.getUtente().getFacebookId() != null)&&(application.getUtente().getFacebookId().length() > 0)) {
									associa.setVisibility(View.GONE);
								}
							}catch (NullPointerException n ){

							}
						} else {
							Log.e("Error", "Errore nel prendere il profilo");
						}
					}
				});
				// Returns at once; the callbacks above run when the responses arrive.
				requestBatch.executeAsync();
			}
		}
	}
