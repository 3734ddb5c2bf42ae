/*
 * Builds and shows the game's modal dialogs for help, reward offers, tutorial steps and hint
 * purchases, all on one StandardDialog kept in a static field. Most dialog methods first call
 * helpTObuild, which replaces Vbuilder and sd with fresh objects for the given Context. They then
 * set the message, button texts and click listeners on sd, and finish with helpTOshow. Listeners
 * read sd, pz2, Vvocali, affordable and coinsadesso from the static fields at click time, so a
 * later dialog call overwrites what an earlier open dialog will see. Rewards and purchases write
 * coins and flags through PrefsHelper and change static views and state of PuzzleEngineActivity
 * and LevelsActivity.
 */
package it.qualador.wdg.engine.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.qualador.wdg.LoginPrimaActivity;
import it.qualador.wdg.MainActivity;
import it.qualador.wdg.PuzzleDialogActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.StoreActivity;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.DataBaseHelper;
import it.qualador.wdg.engine.LevelsActivity;
import it.qualador.wdg.engine.PuzzleEngineActivity;
import it.qualador.wdg.utils.RateDialog;
import it.qualador.wdg.utils.StandardDialog;

import java.util.Calendar;

@SuppressLint("NewApi")
public class DialogsHelper {
	/**
	 * Activity passed to the latest compraaiutodialog or compravoccon call. The auto-refill
	 * buttons hand it to fillCoinsNotification when they are clicked.
	 */
	public static Activity pz2;
	/**
	 * Letter kind offered by the latest compravoccon call. Its OK listener reads this field, not
	 * the parameter, when deciding which reveal to buy.
	 */
	public static Boolean Vvocali = true;
	/**
	 * Whether the latest purchase dialog's price was within coinsadesso. Each compraaiutodialog
	 * and compravoccon call resets it, and the compravoccon OK listener reads it at click time.
	 */
	public static Boolean affordable = false;
	/**
	 * Balance read from m_settings "coins" when a purchase dialog opened, with 10 when unset.
	 * compravoccon's OK listener subtracts the price from this snapshot, not from the balance at
	 * click time.
	 */
	public static int coinsadesso = 0;
	public static AlertDialog.Builder Vbuilder;
	/**
	 * The one dialog that every builder method configures and helpTOshow displays. Each
	 * helpTObuild call replaces it, so a listener calling sd.dismiss or sd.cancel acts on the most
	 * recently built instance.
	 */
	public static StandardDialog sd;
	/**
	 * Must run before any sd setter in a dialog method, because it discards the previous sd. The
	 * new dialog starts with the coin icon hidden and cancelable set to true, and callers change
	 * these as needed.
	 */
	public static void helpTObuild(Context CTX)
	{
	    // From Honeycomb on the builder gets the light holo theme. Older platforms use the default
	    // theme, because the two-argument constructor is not available there.
	    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) Vbuilder = new AlertDialog.Builder(CTX);
	    else 									  Vbuilder = new AlertDialog.Builder(CTX,AlertDialog.THEME_HOLO_LIGHT);
	    sd=new StandardDialog(CTX,R.layout.dialog_aiuti);
	    sd.setCoinVisible(false);
	    sd.setCancelable(true);
	}
	/**
	 * Shows whatever sd currently holds. It is the last step of each builder method, after every
	 * text and listener has been set.
	 */
	public static void helpTOshow()
	{
	  sd.show();
	}
	
	/**
	 * The message is the refillbonus resource with COINS_WAIT_REFILL_BONUS inserted. This method
	 * sets no button text or listener on sd, so the fresh dialog keeps what StandardDialog gives
	 * it.
	 */
	@SuppressLint("NewApi")
	public static void refilldialog(Context CTX,int suono)
	{
	    String msg= String.format((CTX.getResources().getString(R.string.refillbonus)), CoinsConstants.COINS_WAIT_REFILL_BONUS);
	    
		// The coins are granted and the sound plays before any dialog appears, so closing it
		// cannot undo the reward.
		PrefsHelper.aggiungisoldiearncoins(CoinsConstants.COINS_WAIT_REFILL_BONUS, CTX);
		// The first argument is the soundfx preference, which is true when unset.
		Helper.playSound(WdgApplication.settings.getBoolean("soundfx",true),
					 PuzzleEngineActivity.audioManager,
					 PuzzleEngineActivity.mSoundPool, suono );

	    
	    helpTObuild(CTX);
	    
	    Vbuilder.setMessage(msg)
	    .setCancelable(false)
	    .setPositiveButton(CTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int id) {
	        	dialog.cancel();
	        }
	    });
	    sd.setMessaggio(msg);
	    helpTOshow();
	}
	/**
	 * times is appended after the formatted text. attuale is stored under "suggestions" only on
	 * OK, so Not now leaves the counter unchanged. The dialog is made non-cancelable.
	 */
	@SuppressLint("NewApi")
	public static void suggestdialog(final Activity CTX, final  SharedPreferences.Editor editor,String times,final int attuale)
	{
	    helpTObuild(CTX);
	    // The OK click grants the coins in the text, opens the link and dismisses the dialog.
	    String msg=String.format(CTX.getResources().getString(R.string.suggdialog), CoinsConstants.COINS_SUGGESTION_BONUS)+times;
	    sd.setMessaggio(msg);
	    sd.setCancelable(false);
	    
	    sd.setKoText(CTX.getResources().getString(R.string.notnow));
	    sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
	  		}
	  	});
	    
	    sd.setOkText(CTX.getResources().getString(R.string.ok));
	    sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	((WdgApplication) CTX.getApplication()).daiMonete(CoinsConstants.COINS_SUGGESTION_BONUS);
	  			PrefsHelper.putint("suggestions",attuale,editor);
	  			// The target URI comes from the suggTARGET resource. The activity starts before sd
	  			// is dismissed.
	  			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CTX.getResources().getString(R.string.suggTARGET)));
	  			CTX.startActivity(marketIntent);
	  	    	sd.dismiss();
	  		}
	  	});
	    
	    
	    helpTOshow();
	    
	}
	/**
	 * The text names COINS_FBLOGIN_BONUS, but this method grants no coins and does not read
	 * editor. OK opens LoginPrimaActivity with GOTO_LOGIN set to true.
	 */
	@SuppressLint("NewApi")
	public static void fblogindialog(final Context CTX, final SharedPreferences.Editor editor)
	{
	    helpTObuild(CTX);
	    String msg=String.format(CTX.getResources().getString(R.string.loginfbdialog),CoinsConstants.COINS_FBLOGIN_BONUS);
	    sd.setCoinVisible(false);
	    sd.setMessaggio(msg);
	    sd.setCancelable(true);
	    
	    sd.setKoText(CTX.getResources().getString(R.string.notnow));
	    sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
	  		}
	  	});
	    sd.setOkText(CTX.getResources().getString(R.string.ok));
	    sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
					Intent intent = new Intent(CTX,LoginPrimaActivity.class);
					intent.putExtra("GOTO_LOGIN", true);
					CTX.startActivity(intent);
					
		  	    	sd.dismiss();
	  		}
	  	});
	    helpTOshow();
	}
	@SuppressLint("NewApi")
	public static void fblikedialog(final Activity CTX, final SharedPreferences.Editor editor)
	{
		
	    helpTObuild(CTX);
	    // OK grants the coins in the text, marks "fblike" and dismisses the dialog.
	    String msg=String.format(CTX.getResources().getString(R.string.likefbdialog),CoinsConstants.COINS_FBLIKE_BONUS);
	    Vbuilder.setMessage(msg);
	    sd.setMessaggio(msg);
	    sd.setCancelable(true);
	    // This offer shows the coin icon, unlike the login offer, which hides it.
	    sd.setCoinVisible(true);
	    sd.setKoText(CTX.getResources().getString(R.string.notnow));
	    sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
	  		}
	  	});
	    sd.setOkText(CTX.getResources().getString(R.string.ok));
	    sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	((WdgApplication) CTX.getApplication()).daiMonete(CoinsConstants.COINS_FBLIKE_BONUS);
	  	    	PrefsHelper.putbol("fblike", true, editor);
	 			// The page address is fixed in code rather than read from a resource.
	 			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/ExampleGame/100000000000000"));
	  				CTX.startActivity(facebookIntent);
	  	    	sd.dismiss();
	  		}
	  	});
	    helpTOshow();
	}
	public static void  ratedialog(Context CTX, SharedPreferences.Editor editor)
	{
		  // editor is not used; RateDialog handles its own state.
		  new RateDialog(CTX, false).show();
	}
    public static void  moreappsdialog(Context CTX, SharedPreferences.Editor editor)
	{
		// Opens the store; editor is not used.
		Intent intent = new Intent(CTX,StoreActivity.class);
		CTX.startActivity(intent);
	}
	/**
	 * The database opened here is closed only inside the OK listener, after the level lookups. KO
	 * is set invisible and the dialog is non-cancelable, so its listener that stores tutorial = 1
	 * is not reachable through the visible buttons.
	 */
	@SuppressLint("NewApi")
	public static void  tutorialinprogL(Context CTX, final String lang, final String mode)
	{

		final DataBaseHelper myDataBaseHelper= new DataBaseHelper(CTX);
		myDataBaseHelper.openDataBase();
		helpTObuild(CTX);
		sd.setMessaggio(CTX.getResources().getString(R.string.tutinprog));
		sd.setCancelable(false);
		
		sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			PrefsHelper.putint("tutorial", 1, WdgApplication.editor);
	  	    	sd.dismiss();
	  		}
	  	});
		
		sd.setOkText(CTX.getResources().getString(R.string.continuetut));
		sd.setKoVisible(false);
		
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	
	  			// The grid is disabled around the lookups and the simulated click, then enabled
	  			// again before dismiss.
	  			LevelsActivity.griglia.setEnabled(false);
	  			// Levels 1 to 4 are tried in order. The first with statoLivello == 0 gets a click
	  			// at grid position level-1. If all four are locked, nothing is clicked.
	  			if(myDataBaseHelper.statoLivello(1, lang , mode) == 0)
	  				LevelsActivity.griglia.performItemClick(LevelsActivity.griglia,0, 0);
	   			else if(myDataBaseHelper.statoLivello(2, lang , mode) == 0) 
	   				LevelsActivity.griglia.performItemClick(LevelsActivity.griglia,1, 0);
	   		else if(myDataBaseHelper.statoLivello(3, lang , mode) == 0) 
	   				LevelsActivity.griglia.performItemClick(LevelsActivity.griglia,2, 0);			
	  		else if(myDataBaseHelper.statoLivello(4, lang , mode) == 0) 
	  				LevelsActivity.griglia.performItemClick(LevelsActivity.griglia,3, 0);
	  			
	  			myDataBaseHelper.close();
	  		  	LevelsActivity.griglia.setEnabled(true);
	  			sd.dismiss();
	  		}
	  	});
	    helpTOshow();
		
	}
	/**
	 * Both buttons open PuzzleDialogActivity. Only KO also stores tutorial = 1 through
	 * WdgApplication.editor, and it dismisses before starting the activity.
	 */
	@SuppressLint("NewApi")
	public static void  tutorialdialog(String message,final Context CTX)
	{
	    helpTObuild(CTX);
		sd.setMessaggio(message);
		sd.setCancelable(false);
		
		sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			PrefsHelper.putint("tutorial", 1, WdgApplication.editor);
	  	    	sd.dismiss();
    	    	Intent intent = new Intent(CTX,PuzzleDialogActivity.class);
    	    	CTX.startActivity(intent);
	  		}
	  	});
		
		sd.setOkText(CTX.getResources().getString(R.string.tipstart));
		
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
    	    	Intent intent = new Intent(CTX,PuzzleDialogActivity.class);
    	    	CTX.startActivity(intent);
	  		}
	  	});
	    helpTOshow();
	}
	/**
	 * lang, mode and tipo are not read. OK stores tutorial = 2 and relaunches LevelsActivity in
	 * EASY mode with the saved language (EN when unset) and goto_tutorial set to true. The hidden
	 * KO would store tutorial = 1 through LevelsActivity.editor instead.
	 */
	public static void  tutorialdialoglevels(String message,final Context CTX,final String lang, final String mode,final Integer tipo)
	{

	    helpTObuild(CTX);
		    
		sd.setKoVisible(false);
		sd.setMessaggio(message);
		sd.setCancelable(false);
		
		sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			PrefsHelper.putint("tutorial", 1, LevelsActivity.editor);
	  	    	sd.dismiss();
	  		}
	  	});
		
		sd.setOkText(CTX.getResources().getString(R.string.tipstart));
		
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
	  			PrefsHelper.putint("tutorial", 2, WdgApplication.editor);
     			Intent intent = new Intent(CTX,LevelsActivity.class);
    			intent.putExtra("GameMode", "EASY");
      			intent.putExtra("language", WdgApplication.settings.getString("language","EN"));
      			intent.putExtra("goto_tutorial", true);
  			 	CTX.startActivity(intent);
	  			
	  		}
	  	});
	    helpTOshow();
		
	}
		
	/**
	 * hint goes into revealhint, which is made visible before the dialog is built. sd is returned
	 * so the caller keeps a handle to this instance even after later calls replace the static
	 * field. OK only dismisses.
	 */
	@SuppressLint("NewApi")
	public static StandardDialog  tutorialdialogpuzzle(String message,final Context CTX, String hint)
	{
		
		PuzzleEngineActivity.revealhint.setVisibility(View.VISIBLE);
	    PuzzleEngineActivity.revealhint.setText(hint);
	    
		helpTObuild(CTX);
		sd.setMessaggio(message);
		sd.setCancelable(false);
		sd.setKoVisible(false);
		sd.setKOListener(new View.OnClickListener() {
	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			// This path writes through PuzzleEngineActivity.editor and shows helpLayout. The
	  			// KO button is hidden above.
	  			PrefsHelper.putint("tutorial", 1, PuzzleEngineActivity.editor);
	  			
	  			PuzzleEngineActivity.helpLayout.setVisibility(View.VISIBLE);
	  		  	sd.dismiss();
	  		}
	  	});
		
		sd.setOkText(CTX.getResources().getString(R.string.continuetut));
		
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  		  	sd.dismiss();
	  		}
	  	});
	    helpTOshow();
		return sd;
	}
	/**
	 * CTX must be the game activity. On level 4 the OK click stores tutorial = 1, clears
	 * goto_tutorial, raises MainActivity.endTutorial, then sets the result and finishes CTX.
	 */
	@SuppressLint("NewApi")
	public static void  tutorialenddialog(String message,final Activity CTX)
	{
		helpTObuild(CTX);
		Vbuilder.setMessage(message);
		sd.setMessaggio(message);
		
		sd.setCancelable(false);
		
		// The button text names the daiMoneteNoToast reward below.
		sd.setOkText(String.format((CTX.getResources().getString(R.string.getbonus)),CoinsConstants.COINS_TUTORIAL_BONUS));
		
		sd.setKoVisible(false);
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			PuzzleEngineActivity.helpLayout.setVisibility(View.VISIBLE);
	  			// Only level 4 ends the tutorial, grants the coins and returns to the main screen.
	  			// On other levels the click only shows helpLayout, and the non-cancelable dialog
	  			// stays open.
	  			if(	PuzzleEngineActivity.mLevel==4)
	  			{
	  	 			PrefsHelper.putint("tutorial", 1, PuzzleEngineActivity.editor);
	  	 			
	  	 			((WdgApplication) CTX.getApplication()).daiMoneteNoToast(CoinsConstants.COINS_TUTORIAL_BONUS);
	  	 			// The shake on totcoins and the coin sound go with the bonus, which
	  	 			// daiMoneteNoToast adds without a toast.
	  	 			Animation animami = AnimationUtils.loadAnimation(CTX, R.anim.shake);
	  				PuzzleEngineActivity.totcoins.startAnimation(animami);

	  	 			PrefsHelper.putbol("goto_tutorial", false, WdgApplication.editor);
	  	 			MainActivity.endTutorial =true;
	  	 			Helper.playSound(PuzzleEngineActivity.m_settings.getBoolean("soundfx",true),
	  	 					PuzzleEngineActivity.audioManager,
	  	 					PuzzleEngineActivity.mSoundPool, PuzzleEngineActivity.coinSound);
	  				// setResult must come before finish, so that result code 1230 reaches the
	  				// activity that started CTX.
	  				sd.cancel();
  	    	    	CTX.setResult(1230);//torna al main
  	    	    	CTX.finish();			//chiudi la game activity un livello sopra
	  			}
	  	    	
	  		}
	  	});
		
	    helpTOshow();
	}
	/**
	 * When costo is within the stored balance, OK buys hint tipo and KO cancels, whatever
	 * valrefill is. Otherwise valrefill picks the buttons: -1 offers to start auto-refill with the
	 * store on OK, below -1 gives Cancel plus store, and above -1 sets only the store button.
	 */
	@SuppressLint("NewApi")
	public static void  compraaiutodialog(final String messaggio,final int tipo, final int costo, final Context CTX, final int valrefill, Activity pz)
	{
		pz2=pz;
		helpTObuild(CTX);
		
		// The pick-tile prompt and noswapsound are set as soon as the dialog opens. Only the tipo
		// 1 and 2 purchase paths lower noswapsound again.
		PuzzleEngineActivity.revealhint.setText(CTX.getResources().getString(R.string.picktile));
		PuzzleEngineActivity.noswapsound=true;
		
		coinsadesso=PuzzleEngineActivity.m_settings.getInt("coins",10);
		// For example, costo 15 against the default 10 coins makes affordable false, and the text
		// switches to the not-enough-coins message with a show-more button.
		affordable =costo<=coinsadesso;
		String message;
		String message2;
		String message3;
		if(affordable)
		{
			message=messaggio;
			message2=CTX.getResources().getString(R.string.cancel);
			message3=CTX.getResources().getString(R.string.ok);

		}
		else
		{
			message=(CTX.getResources().getString(R.string.notenoughcoins));
			message2=CTX.getResources().getString(R.string.cancel);
			message3=(CTX.getResources().getString(R.string.showmore));
		}
		
		if(valrefill<-1) //calcolare timer
		{
			
			// The stored refill start ("coinsrefill") is in whole minutes, negated, so minus
			// 60,000 times it is the start in ms. The window is 4 h = 14,400,000 ms; a refill
			// started 1 h ago gives 10,800,000 ms left, shown as 3 h 0 m.
			long timeLeft = 1000L*60*60*4-60000L*valrefill -System.currentTimeMillis();
			// Division truncates. With 10,799,999 ms left, minutes is 179 % 60 = 59 and hours is
			// 2, so the line shows 2 h 59 m.
			int minutes = (int) (timeLeft / (1000*60)) % 60;
			int hours   = (int) (timeLeft / (1000*60*60)) % 24;

			message="☆☆☆"+CTX.getResources().getString(R.string.autorefillin)+" "+
			hours +CTX.getResources().getString(R.string.h)+" "+minutes +CTX.getResources().getString(R.string.m)+" ☆☆☆"+"\n"+message;
		}
		sd.setCoinVisible(true);
		
		sd.setMessaggio(message);
		
			
		if(affordable)
		{
			// The price is put on sd only in the affordable branch.
			sd.setMonete(costo);
			sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	// The shake and coin sound run before the tipo check. Any tipo other than 1 or 2
	  	    	// therefore charges nothing but still animates, plays the sound and dismisses.
	  	    	PuzzleEngineActivity.slideAnimationshake(PuzzleEngineActivity.totcoins);
		  	    Helper.playSound(WdgApplication.settings.getBoolean("soundfx",true),
						PuzzleEngineActivity.audioManager,
						PuzzleEngineActivity.mSoundPool, PuzzleEngineActivity.coinSound );
	  	    	if(tipo==1)
	  	    	{
	  	    		PuzzleEngineActivity.mPuzzleView.DaiAiuto(-1);

	  	    		// The new balance comes from the on-screen totcoins text, not coinsadesso, and
	  	    		// is written to both prefs and the view. For example, text 40 with costo 15
	  	    		// stores and shows 25.
	  	    		int a =Integer.parseInt(PuzzleEngineActivity.totcoins.getText().toString());
	  	    		PrefsHelper.putint("coins", a-costo, PuzzleEngineActivity.editor);
	 				PuzzleEngineActivity.totcoins.setText(String.valueOf(a-costo));

	  	    		PuzzleEngineActivity.noswapsound=false;

	  	    	}
	  	    	else if(tipo==2)
	  	    	{
	  	    		PuzzleEngineActivity.mPuzzleView.DaiAiuto(-2);
	  	    		int a =Integer.parseInt(PuzzleEngineActivity.totcoins.getText().toString());
	  	    		PrefsHelper.putint("coins", a-costo, PuzzleEngineActivity.editor);
	 				PuzzleEngineActivity.totcoins.setText(String.valueOf(a-costo));
	 				PuzzleEngineActivity.revealhint.setVisibility(View.VISIBLE);
	 				 PuzzleEngineActivity.helpLayout.setVisibility(View.GONE);
	 			    PuzzleEngineActivity.compraaiuto3.setVisibility(View.GONE);
	 			    PuzzleEngineActivity.fblog.setVisibility(View.GONE);
					PuzzleEngineActivity.noswapsound=false;

	  	    	}
	    		sd.dismiss();
	  		}
	  	});
		
			sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.cancel();
	  		}
	  	});
		}
		else if(valrefill==-1)//regalo i coins
		{
			    sd.switchToNeutral();
				// In this case KO becomes the start-auto-refill action and OK opens the store.
				sd.setKoText(CTX.getResources().getString(R.string.activateautorefill));
				
				
				sd.setKOListener(new View.OnClickListener() {

			  	    @Override
			  		public void onClick(View v) 
			  		{
			  			// The start in whole minutes, negated, so that a running refill is always
			  			// below -1. The countdown reads it back the same way.
			  			int minuti = -(int) (System.currentTimeMillis() / 60000);
			  			PrefsHelper.putint("coinsrefill", minuti, PuzzleEngineActivity.editor);
			  			// Uses pz2, the activity from the latest purchase dialog call, which may
			  			// differ from this dialog's if another call came in between.
			  			fillCoinsNotification(pz2);
			  	    	sd.dismiss();
			  		}
			  	});
				
			sd.setOkText(message3);
			
			sd.setOkListener(new View.OnClickListener() {
	
		  	    @Override
		  		public void onClick(View v) 
		  		{
			    	Intent intent = new Intent(CTX,StoreActivity.class);
			    	CTX.startActivity(intent);
		  	    	
		  	    	sd.cancel();
		   	    	
		  		}
		  	});
		}
		else if(valrefill<-1)
		{
			    sd.setKoText(message2);
				
				
				sd.setKOListener(new View.OnClickListener() {

			  	    @Override
			  		public void onClick(View v) 
			  		{
			  	    	sd.dismiss();
			  		}
			  	});
				
			sd.setOkText(message3);
			
			sd.setOkListener(new View.OnClickListener() {
	
		  	    @Override
		  		public void onClick(View v) 
		  		{
			    	Intent intent = new Intent(CTX,StoreActivity.class);
			    	CTX.startActivity(intent);
		  	    	
		  	    	sd.dismiss();
		   	    	
		  		}
		  	});
		}
		else if(valrefill>-1)
		{
			sd.setOkText(message3);
			
			sd.setOkListener(new View.OnClickListener() {
	
		  	    @Override
		  		public void onClick(View v) 
		  		{
			    	Intent intent = new Intent(CTX,StoreActivity.class);
			    	CTX.startActivity(intent);
		  	    	
		  	    	sd.cancel();
		   	    	
		  		}
		  	});
		}
	    helpTOshow();
	}
	
	/**
	 * The reveal price is 10 plus 5 for each letter of that kind already revealed
	 * (ConsonantiAiutate or VocaliAiutate). For example, 2 earlier reveals cost 20. The price is
	 * stored in sd with setMonete, and the OK listener reads it back with getMonete.
	 */
	@SuppressLint("NewApi")
	public static void  compravoccon(final Context CTX,final Boolean vocali,final int valrefill,Activity pz)
	{
		pz2=pz;
		Vvocali=vocali;
		
		int costo = 0;
		coinsadesso=PuzzleEngineActivity.m_settings.getInt("coins",10);
		helpTObuild(CTX);
		sd.setCancelable(true);
		affordable =false;
		if(!Vvocali)
		{
			costo =5*PuzzleEngineActivity.mPuzzleView.ConsonantiAiutate+10;
			Log.e("Costodialog CONSONANTI",""+costo);
			affordable =costo<=coinsadesso;
		}
		else
		{
			costo =5*PuzzleEngineActivity.mPuzzleView.VocaliAiutate+10;
			affordable =costo<=coinsadesso;
			Log.e("Costodialog VOCALI",""+costo);
		}
		String message;
		String message3;
		if(!Vvocali)
		{
			message=(CTX.getResources().getString(R.string.revealcon));
			sd.setMonete(costo);
		}
		else
		{

			sd.setMonete(costo);
		    message=(CTX.getResources().getString(R.string.revealvow));
		}

		if(affordable)
		{

			message3=CTX.getResources().getString(R.string.ok);
		}
		else
		{
			// setMonete already ran for both kinds, so the price stays set on sd even when the
			// text becomes the not-enough-coins message.
			message=(CTX.getResources().getString(R.string.notenoughcoins));
			message3=(CTX.getResources().getString(R.string.showmore));
		}
		// The countdown line is prepended whenever a refill is running, whether or not the reveal
		// is affordable.
		if(valrefill<-1) //calcolare timer e non scrivere con gli altri agregati
		{
			
			// Same countdown as in compraaiutodialog: 4 h minus the time since the stored
			// start. For example, 90 minutes elapsed leaves 9,000,000 ms, shown as 2 h 30 m.
			long timeLeft = 1000L*60*60*4-60000L*valrefill -System.currentTimeMillis();
			int minutes = (int) (timeLeft / (1000*60)) % 60;
			int hours   = (int) (timeLeft / (1000*60*60)) % 24;
			message="☆☆☆"+CTX.getResources().getString(R.string.autorefillin)+" "+
			hours +CTX.getResources().getString(R.string.h)+" "+minutes +CTX.getResources().getString(R.string.m)+" ☆☆☆"+"\n"+message;
		}
		sd.setCoinVisible(true);
		sd.setMessaggio(message);
		

		sd.setOkText(message3);
		
		sd.setOkListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  			// Uses the static Vvocali and affordable as they were when this dialog opened. An
	  			// unaffordable OK opens the store through moreappsdialog instead of charging.
	  			if(!Vvocali)
	  			{
	  				if(affordable)
		  	    	{
		  	    		// A consonant reveal is DaiAiuto(-4) and greys out compraaiuto5. The vowel
		  	    		// branch below uses -3 and compraaiuto4. Either way the button is disabled
		  	    		// after one purchase.
		  	    		PuzzleEngineActivity.mPuzzleView.DaiAiuto(-4);
		  	    		int costovocali=sd.getMonete();
		  			    PuzzleEngineActivity.compraaiuto5.setEnabled(false);

		  	    		PuzzleEngineActivity.compraaiuto5.setBackgroundResource(R.drawable.puzzle_conhelpp_bn);
		  	    		// For example, 30 coins read at opening and a price of 20 store and show
		  	    		// 10, even if the balance changed while the dialog was open.
		  	    		PrefsHelper.putint("coins", coinsadesso-costovocali, PuzzleEngineActivity.editor);
		 				PuzzleEngineActivity.totcoins.setText(String.valueOf(coinsadesso-costovocali));
		 				PuzzleEngineActivity.slideAnimationshake(PuzzleEngineActivity.totcoins);
		 				
		  	    		
			  	    	Helper.playSound(WdgApplication.settings.getBoolean("soundfx",true),
								PuzzleEngineActivity.audioManager,
								PuzzleEngineActivity.mSoundPool, PuzzleEngineActivity.coinSound );
		  	    	}
		  	    	else
		  	    	{
		  	    		moreappsdialog(CTX,PuzzleEngineActivity.editor);
		  	    	}
	  			}
	  			else
	  			{
	  				
		  	    	if(affordable)
		  	    	{
		  	    		PuzzleEngineActivity.mPuzzleView.DaiAiuto(-3);
		  	    		int costoconsonanti=sd.getMonete();

			  	    	PuzzleEngineActivity.compraaiuto4.setEnabled(false);

		  	    		PuzzleEngineActivity.compraaiuto4.setBackgroundResource(R.drawable.puzzle_vochelpp_bn);
		  	    		Log.e("COSTO OK VOCALI",""+costoconsonanti);
		  		
		  	    		PrefsHelper.putint("coins", coinsadesso-costoconsonanti, PuzzleEngineActivity.editor);
		 				PuzzleEngineActivity.totcoins.setText(String.valueOf(coinsadesso-costoconsonanti));
			  	    	PuzzleEngineActivity.slideAnimationshake(PuzzleEngineActivity.totcoins);
			  	    	Helper.playSound(WdgApplication.settings.getBoolean("soundfx",true),
								PuzzleEngineActivity.audioManager,
								PuzzleEngineActivity.mSoundPool, PuzzleEngineActivity.coinSound );
		  	    	}
		  	    	else
		  	    	{
		  	    		moreappsdialog(CTX,PuzzleEngineActivity.editor);
		  	    	}
	  			}
	    		sd.dismiss();
	      	    
	  		}
	  	});

		// Refill buttons are wired only when the price is out of reach. In the affordable case KO
		// just dismisses.
		if(!affordable)
		{
			 //***********REFILL COINS CON CONTA A RITROSO
		
			 if(valrefill==-1)//regalo i coins
			 {
				    sd.switchToNeutral();
					sd.setKoText(CTX.getResources().getString(R.string.activateautorefill));
					
					
					sd.setKOListener(new View.OnClickListener() {

				  	    @Override
				  		public void onClick(View v) 
				  		{
				  			// Same negated start minute as in compraaiutodialog, so later calls
				  			// pass it back as valrefill below -1 and get the countdown.
				  			int minuti = -(int) (System.currentTimeMillis() / 60000);
				  			PrefsHelper.putint("coinsrefill", minuti, PuzzleEngineActivity.editor);
				  			fillCoinsNotification(pz2);	  	    	
				  			sd.dismiss();
				  		}
				  	});
			 }
			 else if(valrefill<-1)
			 {
				    // While a refill is running, KO shows OK and only dismisses. The OK button
				    // still leads to the store through moreappsdialog.
				    sd.switchToNeutral();
					sd.setKoText(CTX.getResources().getString(R.string.ok));
					
					
					sd.setKOListener(new View.OnClickListener() {

				  	    @Override
				  		public void onClick(View v) 
				  		{		  	    	
				  			sd.dismiss();
				  		}
				  	});
			 }
			 
			 else if(valrefill>-1)//resetto i coins
			 {
			 	 // A valrefill above -1 is written back as -1 as soon as the dialog opens, before
			 	 // any click, so the next purchase dialog offers auto-refill. No KO listener is
			 	 // set in this case.
			 	 PrefsHelper.putint("coinsrefill", -1, PuzzleEngineActivity.editor);
			 }
		}
		else //se comprabile
		{
			sd.setKOListener(new View.OnClickListener() {

	  	    @Override
	  		public void onClick(View v) 
	  		{
	  	    	sd.dismiss();
	  		}
	  	});	
		}
	    helpTOshow();
	}
	
	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to AlarmReceiver 240 minutes from now, which
	 * matches the 4 h countdown window, with a title extra. Request code 1 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent, so AlarmManager.set replaces an earlier
	 * pending alarm instead of adding a second one.
	 */
	public static void fillCoinsNotification(Activity game) {
	   	     Calendar calendar = Calendar.getInstance();
		     
		     // create an Intent so that we can be alerted
		     Intent alarmintent = new Intent(game.getApplicationContext(),AlarmReceiver.class);
		     alarmintent.putExtra("title","Title");
		     PendingIntent sender = PendingIntent.getBroadcast(game.getApplicationContext(),
		        1, alarmintent , PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
		     AlarmManager alarmManager = (AlarmManager)game.getSystemService(Context.ALARM_SERVICE);
		     //tra 4 ore
		     alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+(1000 * 60 * 240), sender);
		}
	
}
