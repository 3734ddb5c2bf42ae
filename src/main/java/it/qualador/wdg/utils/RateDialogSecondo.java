/*
 * A second rating prompt with a personal greeting and a given message. It can't be cancelled, so
 * the user closes it only through its buttons. The rate and like buttons both set the COMMENTATO
 * flag shared with RateDialog, and the rate button also opens the market page; the cancel button
 * sets "nonOra" instead. Each flag is committed before the dialog dismisses.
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

public class RateDialogSecondo extends Dialog {

	private Context context;
	private Button ok, cancel;
	private Button like;
	private TextView testo, testo2, user;
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	
	public RateDialogSecondo(Context context, boolean standard, String messaggio, String nome) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_rating_secondo);
		// With cancelling off, neither back nor an outside touch closes the dialog.
		this.setCancelable(false);
		
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		editor = settings.edit();
		
		ok = (Button)findViewById(R.id.rd_ok);
		cancel = (Button)findViewById(R.id.rd_ko);
		testo = (TextView)findViewById(R.id.message);
		testo2 = (TextView)findViewById(R.id.message_due);
		user = (TextView)findViewById(R.id.rate_nome);
		
		user.setTypeface(WdgApplication.INTRO);
		// A null name gives just the greeting text followed by "!".
		if(nome != null){
			user.setText(context.getText(R.string.ciao)+" "+nome+"!");			
		}else{
			user.setText(context.getText(R.string.ciao)+"!");
		}
		
		testo.setText(messaggio);

		ok.setTypeface(WdgApplication.FACEBOOK);
		cancel.setTypeface(WdgApplication.FACEBOOK);
		testo.setTypeface(WdgApplication.CONFORTA);
		testo2.setTypeface(WdgApplication.CONFORTA);

		like = (Button)findViewById(R.id.rd_like);
		like.setTypeface(WdgApplication.FACEBOOK);
		like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean(RateDialog.RATED_FASE_DUE, true);
				editor.commit();
				dismiss();
			}
		});

		setStandardListeners();
		
		findViewById(R.id.bug_report).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before the mail chooser opens, and no flag is written, so this
				// path counts neither as rated nor as postponed.
				dismiss();
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("mailto:android@studio.example"));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
				context.startActivity(Intent.createChooser(emailIntent, "Bug report"));
			}
		});
		
	}
	
	private void setStandardListeners(){
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editor.putBoolean(RateDialog.RATED_FASE_DUE, true);
				editor.commit();
	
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
				// "nonOra" is the only flag this button records; COMMENTATO stays as it was.
				editor.putBoolean("nonOra", true);
				editor.commit();
				dismiss();
			}
		});
	}
	
	/**
	 * Replaces the default handler, so the rate button then no longer sets COMMENTATO or opens the
	 * market.
	 */
	public void setOkListener(View.OnClickListener onClickListener) {
		ok.setOnClickListener(onClickListener);
	}
	
	public void setKOListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
	}

	
}
