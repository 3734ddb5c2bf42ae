/*
 * Builds the challenge mode dialogs and spends the challenge's remaining seconds on hints. Each
 * dialog method calls helpTObuild to create the shared static Vbuilder, sets the message and
 * buttons on it, then calls helpTOshow to create, show and centre the dialog. The refill dialog
 * credits its coins straight away, while the suggestion and like dialogs credit coins only when OK
 * is pressed, then open an external page. The two purchase methods compare a cost with
 * ChallengeEngineActivity.secondiRimasti, subtract it on success and trigger help through
 * mChallengeView.DaiAiuto. They also leave the last snapshot and result in the static fields
 * coinsadesso and affordable.
 */
package it.qualador.wdg.engine.challenge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.EarnCoinsListActivity;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;

@SuppressLint("NewApi") public class DialogsHelperChallenge {

	/**
	 * Shared by every dialog method, so only one dialog can be prepared at a time. Each method
	 * calls helpTObuild before configuring it and helpTOshow afterwards.
	 */
	public static AlertDialog.Builder Vbuilder;

	
	/**
	 * From Honeycomb on, the builder gets the Holo light theme; older platforms lack that
	 * constructor and so get the default theme.
	 */
	public static void helpTObuild(Context CTX){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
           Vbuilder = new AlertDialog.Builder(CTX);
        } else { 
           Vbuilder = new AlertDialog.Builder(CTX, AlertDialog.THEME_HOLO_LIGHT);
        }
	
	}
	
	/**
	 * The message TextView exists only after show() has built the dialog, so the gravity change
	 * must come after alert.show().
	 */
	public static void helpTOshow(){

           final AlertDialog alert = Vbuilder.create();
           alert.show();
   	       TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		   messageText.setGravity(Gravity.CENTER);
           return;
	
	}
	@SuppressLint("NewApi")
	public static void refilldialog(final Context CTX, int suono){
		Resources res = CTX.getResources();
	    // The coins are credited before the dialog appears, so the reward does not depend on
	    // pressing OK.
	    String msg = String.format(res.getString(R.string.refillbonus), CoinsConstants.COINS_WAIT_REFILL_BONUS);
	    PrefsHelper.aggiungisoldiearncoins(CoinsConstants.COINS_WAIT_REFILL_BONUS,CTX);	
	    Helper.playSound(ChallengeEngineActivity.m_settings.getBoolean("soundfx", true), 
				ChallengeEngineActivity.audioManager, ChallengeEngineActivity.mSoundPool, suono );
		helpTObuild(CTX);
		Vbuilder.setMessage(msg)
           	.setCancelable(false)
           	.setPositiveButton(CTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
             }
			   
             });
		helpTOshow();
	}
	
	@SuppressLint("NewApi") 
	public static void suggestdialog(final Activity CTX,final SharedPreferences.Editor editor, String times, final int attuale){
		
		helpTObuild(CTX);
		Resources res = CTX.getResources();
		String msg = new StringBuilder(String.format(res.getString(R.string.suggdialog),CoinsConstants.COINS_SUGGESTION_BONUS)).append(times).toString();
		
		
		Vbuilder.setMessage(msg)
           	.setCancelable(true)
			.setNegativeButton(CTX.getResources().getString(R.string.notnow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
             }
			})
           	.setPositiveButton(CTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	((WdgApplication) CTX.getApplication()).daiMonete(CoinsConstants.COINS_SUGGESTION_BONUS);
            	PrefsHelper.putint("suggestions", attuale,editor);
         	    Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
         	    		Uri.parse(CTX.getResources().getString(R.string.suggTARGET)));
         	    CTX.startActivity(marketIntent);
           	
             }
             });
		helpTOshow();
	}
	
	@SuppressLint("NewApi") 
	public static void fblikedialog(final Activity CTX,final SharedPreferences.Editor editor){
		
		helpTObuild(CTX);
		Resources res = CTX.getResources();
	    String msg = String.format(res.getString(R.string.likefbdialog), CoinsConstants.COINS_FBLIKE_BONUS);
		
		
		Vbuilder.setMessage(msg)
           	.setCancelable(true)
			.setNegativeButton(CTX.getResources().getString(R.string.notnow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
             }
			})
           	.setPositiveButton(CTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
            	((WdgApplication) CTX.getApplication()).daiMonete(CoinsConstants.COINS_FBLIKE_BONUS);
            	// Setting "fblike" to true happens only on OK.
            	PrefsHelper.putbol("fblike", true,editor);
         	    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, 
         	    		Uri.parse("https://www.facebook.com/pages/SampleApp/100000000000000"));
         	    CTX.startActivity(facebookIntent);
           	
             }
             });
		helpTOshow();
	}
	
	public static void moreappsdialog(final Context CTX, final SharedPreferences.Editor editor){
		
		helpTObuild(CTX);
		Resources res = CTX.getResources();
		String msg = res.getString(R.string.moreappsdialog);
			
		Vbuilder.setMessage(msg)
           	.setCancelable(false)
			.setNegativeButton(CTX.getResources().getString(R.string.notnow), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
             }
			})
           	.setPositiveButton(CTX.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
         	    Intent i = new Intent(CTX, EarnCoinsListActivity.class);
           		CTX.startActivity(i);
             }
             });
		helpTOshow();
	}
	
	/**
	 * The cost is taken from secondiRimasti, not from a coin balance. If costo is above the
	 * remaining seconds, the method returns false and secondiRimasti is untouched, but the hint
	 * text and noswapsound have already been set.
	 */
	@SuppressLint("NewApi") public static boolean compraaiutodialog(int tipo, int costo, Context CTX, int valrefill, Activity activity){
		
		pz2 = activity;
		
		
		
		ChallengeEngineActivity.revealhint.setText(CTX.getResources().getString(R.string.picktile));
		// noswapsound stays true unless a purchase of type 1 or 2 succeeds and clears it.
		ChallengeEngineActivity.noswapsound = true;
		coinsadesso=ChallengeEngineActivity.secondiRimasti;
		// An equal amount counts as affordable: a costo of 30 with exactly 30 seconds left
		// succeeds and leaves 0.
		affordable = (costo <= coinsadesso);	
		
		if (affordable){
			Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true), 
					ChallengeEngineActivity.audioManager, ChallengeEngineActivity.mSoundPool, 
					ChallengeEngineActivity.coinSound );
			if (tipo ==1){
			ChallengeEngineActivity.secondiRimasti = ChallengeEngineActivity.secondiRimasti-costo;
			ChallengeEngineActivity.mChallengeView.DaiAiuto(-1);
			ChallengeEngineActivity.noswapsound = false;
		}
			else
			if (tipo ==2){
			ChallengeEngineActivity.secondiRimasti = ChallengeEngineActivity.secondiRimasti-costo;
			ChallengeEngineActivity.mChallengeView.DaiAiuto(-2);
			ChallengeEngineActivity.noswapsound = false;	
			ChallengeEngineActivity.revealhint.setVisibility(android.view.View.VISIBLE);
			ChallengeEngineActivity.helpLayout.setVisibility(android.view.View.INVISIBLE);
			ChallengeEngineActivity.noswapsound = false;	
		}
		}
		
		else {
		
		return false;
		
		
		}
		
	return true;	
		
	}
	
	/**
	 * coinsadesso is the secondiRimasti snapshot taken by the latest purchase call, and affordable
	 * is that call's result; both are overwritten on every call.
	 */
	public static int coinsadesso =0;
	public static Boolean affordable = false;
	public static Boolean Vvocali = true;
	public static Activity pz2;
	@SuppressLint("NewApi")
	public static boolean compravoccon(Context CTX, Boolean vocali, int valrefill, Activity activity, int costo)
		{
			pz2 = activity;
			Vvocali = vocali;
			coinsadesso=ChallengeEngineActivity.secondiRimasti;
			affordable = false;
			int i =0;
			 if (Vvocali == false ){
				 i=(ChallengeEngineActivity.mChallengeView.ConsonantiAiutate*costo)+10;
				 affordable = (i<=coinsadesso);	
			 }
			 else {
				 i=(ChallengeEngineActivity.mChallengeView.VocaliAiutate*costo)+10;
				 affordable = (i<=coinsadesso);	
			 }
			// Consonants trigger DaiAiuto(-4) and vowels DaiAiuto(-3), each followed by
			// DaiAiuto(-1), and only after the price has been subtracted.
			if (Vvocali == false ){
			if (affordable){
			ChallengeEngineActivity.secondiRimasti = ChallengeEngineActivity.secondiRimasti-i;
			ChallengeEngineActivity.mChallengeView.DaiAiuto(-4);
			ChallengeEngineActivity.mChallengeView.DaiAiuto(-1);

			Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true), 
					ChallengeEngineActivity.audioManager, ChallengeEngineActivity.mSoundPool, 
					ChallengeEngineActivity.coinSound );
			return true;
			}
		}
		else
		{
			if (affordable){
				ChallengeEngineActivity.secondiRimasti = ChallengeEngineActivity.secondiRimasti-i;
				ChallengeEngineActivity.mChallengeView.DaiAiuto(-3);
				ChallengeEngineActivity.mChallengeView.DaiAiuto(-1);

				Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true), 
						ChallengeEngineActivity.audioManager, ChallengeEngineActivity.mSoundPool, 
						ChallengeEngineActivity.coinSound );
				return true;
				}
	}
		
	// Reached only when the price exceeds the remaining seconds; secondiRimasti is left unchanged
	// in that case.
	return false;	
	}

	
}
