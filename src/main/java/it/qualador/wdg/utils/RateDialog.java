/*
 * Asks the player to rate the app and awards coins through preferences. The rate button marks the
 * app as rated, adds the rating bonus to the stored coins and opens the market page for this
 * package. The like button opens the Facebook page and adds the like bonus only the first time,
 * guarded by the STORE_LIKE flag. setOkListener and setKOListener replace the default handlers set
 * in the constructor.
 */
package it.qualador.wdg.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.PrefsHelper;

public class RateDialog extends Dialog {

	private Context context;
	public static final String RATED_PREF_KEY = "VOTATO";
	public static final String RATED_FASE_DUE = "COMMENTATO";
	public static final String FACEBOOK_APP_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID"; 
	private Button ok, cancel, like;
	private TextView testo;
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	public RateDialog(Context context, boolean standard) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_rating);
		// Back or an outside touch closes the dialog without changing any preference.
		this.setCancelable(true);
		
		// All handlers share settings and a single editor; coin totals are read from settings and
		// written through that editor.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
		
		ok = (Button)findViewById(R.id.rd_ok);
		cancel = (Button)findViewById(R.id.rd_ko);
		testo = (TextView)findViewById(R.id.message);

		ok.setTypeface(WdgApplication.FACEBOOK);
		cancel.setTypeface(WdgApplication.FACEBOOK);
		((TextView)findViewById(R.id.bug_report)).setTypeface(WdgApplication.FACEBOOK);
		testo.setTypeface(WdgApplication.CONFORTA);

		like = (Button)findViewById(R.id.rd_like); 
		like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = getOpenFacebookIntent(RateDialog.this.context);
				RateDialog.this.context.startActivity(i);
				
				// The like bonus is paid once, because STORE_LIKE is set right after it and later
				// clicks only open the page. Coins read as COINS_INIT_AT_START when none are
				// stored yet.
				if(!settings.getBoolean("STORE_LIKE", false)){
					//E' UN DIRETTO STORE: AUMENTO LE COINS
					PrefsHelper.putint("coins", settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)+CoinsConstants.COINS_FBLIKE_BONUS, editor);		
					PrefsHelper.putbol("STORE_LIKE", true, editor);
				}
				
			}
		});
		
		setStandardListeners();
		
		findViewById(R.id.bug_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("mailto:apps@studio.example"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.bugsupportmailsubject));
				context.startActivity(Intent.createChooser(emailIntent, "Bug report"));
			}
		});
		
	}
	
	private void setStandardListeners(){
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// VOTATO is committed directly, while the coin bonus and "rated_pref" are written
				// through PrefsHelper with the same editor.
				editor.putBoolean(RATED_PREF_KEY, true);
				editor.commit();
				
				PrefsHelper.putint("coins", settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)+CoinsConstants.COINS_RATE_BONUS, editor);			
				PrefsHelper.putbol("rated_pref", true, editor);
									
				
				// The market URI is built from this app's own package name.
				Intent marketIntent =  new Intent(Intent.ACTION_VIEW, 
                        Uri.parse("market://details?id="
                                + context.getPackageName()));
				
				context.startActivity(marketIntent);
				dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * A View holds one click listener, so this drops the default rating handler along with its
	 * coin bonus.
	 */
	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}
	
	public void setKOListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

	/**
	 * Returns a page intent for the Facebook app when its package is installed. getPackageInfo
	 * throws for a missing package, and the catch then falls back to the web page.
	 */
	public static Intent getOpenFacebookIntent(Context context) {

		   try {
		      context.getPackageManager()
		                   .getPackageInfo("com.facebook.katana", 0); //Checks if FB is even installed.
		      return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/"+FACEBOOK_APP_PAGE_ID)); //Trys to make intent with FB's URI
		   } catch (Exception e) {
		      return new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/ExamplePage")); //catches and opens a url to the desired page
		   }      
		}
}
