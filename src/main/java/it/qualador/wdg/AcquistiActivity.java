/*
 * Purchase screen with four images, each starting an in-app billing purchase flow for its own SKU
 * and payload through the IabHelper held on WdgApplication. The result returns in
 * onActivityResult, which hands it to that helper; the application's purchase-finished listener
 * receives the outcome. For the IT, ES and FR locales the price labels are rewritten with euro
 * amounts.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.util.IabHelper;

import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.utils.StandardDialog;

public class AcquistiActivity extends Activity implements View.OnClickListener{
	


	private WdgApplication application;
	private IabHelper mHelper;
	private ImageView acquisto1,acquisto2,acquisto3,acquisto4;
    private String TAG = "Acquisti";

	public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhKiSoQs9Nf2K7VoEu7n/rYKUGrn+idkXiI9+lhRssy1+SuhZ9JUQEdLfDhp3/xi+TbdzXoJr/KDGxJa1hFiU46n3gZJkUHYXACIPRXrFWgg3Zd2DfAsUh90vAP+cRdb7evvsOyoDQ1IO2jPx/oLz21EFAOUhs3kHHJub7hTygRdKVI0B7TZ+cAlsHfmMoG3wj7xe8L3Nbt5T/q2LDWKrjnMaf/by2V7f0nn+CiUfRWk0HM3gSHHrjuZYta+t41N8Gp7u4q8vsSncqWtBp+1j/XrfpaMgAZSjpg3Jb02bOyvhU2QIQrSfi7c+UQ4MtmvSV0cylvroG16Lh1HVhGcp0wIDAQAB";

    // request code for the purchase flow
    static final int RC_REQUEST = 1010;
	
	/**
	 * The SKU fields are public static and not final, so other code can read or reassign them.
	 */
	public static String acquisto1SKU="acquisto_uno";
	public static String acquisto2SKU="acquisto_due";
	public static String acquisto3SKU="acquisto_tre";
	public static String acquisto4SKU="acquisto_quattro";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquisti);

		acquisto1=(ImageView) findViewById(R.id.aa_uno);
		acquisto2=(ImageView) findViewById(R.id.aa_due);
		acquisto3=(ImageView) findViewById(R.id.aa_tre);
		acquisto4=(ImageView) findViewById(R.id.aa_quattro);

		WdgApplication.applyCustomFont((ViewGroup)findViewById(R.id.aa_main), WdgApplication.INTRO);


		acquisto1.setOnClickListener(this);
		acquisto2.setOnClickListener(this);
		acquisto3.setOnClickListener(this);
		acquisto4.setOnClickListener(this);
		
		application=(WdgApplication) getApplication();
		
		// The helper comes from the application and must already be set up there. If it is null,
		// the NullPointerException raised in onClick is shown in the dialog.
		mHelper=WdgApplication.mHelper;

		// show euro prices for these locales
		if (Helper.defaultlocale(this).equalsIgnoreCase("IT")||
				Helper.defaultlocale(this).equalsIgnoreCase("ES")||
				Helper.defaultlocale(this).equalsIgnoreCase("FR")) {
			((TextView) findViewById(R.id.aa_100)).setText("100 (0.99€)");
			((TextView) findViewById(R.id.aa_500)).setText("500 (4.00€)");
			((TextView) findViewById(R.id.aa_1000)).setText("1000 (7.00€)");
			((TextView) findViewById(R.id.aa_10000)).setText("10000 (50.00€)");
			
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // handleActivityResult returns true for the purchase request it started with
            // RC_REQUEST; any other result goes to the superclass.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so pass it on
                super.onActivityResult(requestCode, resultCode, data);
            }
            else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
	};

	@Override
	public void onClick(View v) {
		try{
			String payload = "";
			
			
	
			// Each image maps to one SKU and one payload string, and the payload is returned with
			// the purchase data.
			switch(v.getId()){
			case R.id.aa_uno:
	            payload = "cento";
				mHelper.launchPurchaseFlow(this, acquisto1SKU, RC_REQUEST, 
	            		application.getPurchaseFinishedListener(), payload);
				break;
			case R.id.aa_due:
	            payload = "cinquecento";
	            mHelper.launchPurchaseFlow(this, acquisto2SKU, RC_REQUEST, 
                        application.getPurchaseFinishedListener(), payload);
				break;
			case R.id.aa_tre:
	            payload = "mille";
	            mHelper.launchPurchaseFlow(this, acquisto3SKU, RC_REQUEST, 
                        application.getPurchaseFinishedListener(), payload);
				break;
			case R.id.aa_quattro:
	            payload = "diecimila";
	            mHelper.launchPurchaseFlow(this, acquisto4SKU, RC_REQUEST, 
                        application.getPurchaseFinishedListener(), payload);
				break;
			}
		}catch(Exception e){
			// Any exception raised while launching, such as one from a helper busy with another
			// flow, is shown as its message in a dialog.
			StandardDialog sd = new StandardDialog(this, e.getMessage(), true, false);

			sd.show();
		}
		
	}

}
