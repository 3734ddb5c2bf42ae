/*
 * Lets the user pick an avatar from a grid, and lets them buy locked avatars with coins stored in
 * shared preferences. Grid positions below 12 and ids already in the purchased list are applied to
 * the user at once, after which the screen closes. Any other tap opens a purchase dialog priced by
 * the position's tier. The dialog's OK listener deducts coins, records the id and rebuilds the
 * grid, or it switches the dialog to a prompt that opens the store. The coin count is reread on
 * every resume.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.wdg.adapters.ImageAdapter;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.utils.Avatar;
import it.qualador.wdg.utils.StandardDialog;

import java.lang.reflect.Type;
import java.util.LinkedList;

public class SceltaAvatarActivity extends Activity {

	/**
	 * Coin prices for the three paid tiers, indexed by quale: 0 for grid positions 12–23, 1 for
	 * 24–35, 2 for 36 onward.
	 */
	private static final int[] avatarValue = { 100, 150, 300 };

	private GridView gridview;

	private ImageAdapter adapter;

	private TextView coins;

	private WdgApplication application;

	private SoundPool mSoundPool;
	private int cash;
	private AudioManager audioManager;
	
	/**
	 * Ids of bought avatars (grid position plus one), kept as a JSON list under the "avatars"
	 * preference; ImageAdapter receives this list and is rebuilt after each purchase.
	 */
	private LinkedList<Integer> acquistati;
	
	/**
	 * Tier index set by the last tap on a locked avatar; the dialog's OK listener reads it when
	 * pressed, not when the dialog is built.
	 */
	private int quale = 0;
	
	@Override
	protected void onStart() {
		super.onStart();
		WdgApplication.tracciaActivity("SceltaAvatar");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scelta_avatar);

		((TextView) findViewById(R.id.asa_titolo)).setTypeface(WdgApplication.INTRO);

		application = (WdgApplication) getApplication();

		gridview = (GridView) findViewById(R.id.gridview);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Sound id played on a successful purchase; the pool holding it is released in onDestroy.
		cash = mSoundPool.load(this, R.raw.cash_register, 1);

		findViewById(R.id.asa_coin_iv).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SceltaAvatarActivity.this, StoreActivity.class);
				SceltaAvatarActivity.this.startActivity(intent);
			}
		});

		coins = (TextView) findViewById(R.id.asa_monete);
		coins.setTypeface(WdgApplication.CONFORTA);
		
		Type listTypeAvatar = new TypeToken<LinkedList<Integer>>(){}.getType();
		acquistati = new Gson().fromJson(WdgApplication.settings.getString("avatars", ""), listTypeAvatar);
		// Gson yields null for the empty default when nothing is stored yet, so an empty list is
		// created and saved at once.
		if(acquistati == null){
			acquistati = new LinkedList<Integer>();
			WdgApplication.editor.putString("avatars", new Gson().toJson(acquistati));
			WdgApplication.editor.commit();
		}
		
		findViewById(R.id.asa_go_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SceltaAvatarActivity.this.finish();
			}
		});

		adapter = new ImageAdapter(application, acquistati);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				
				// Ids are one-based, so position 0 is avatar 1; the first twelve positions are
				// free, and the rest are selectable only once bought.
				if(position < 12 || acquistati.contains(new Integer(position + 1))){
					
					// The choice is saved locally and then sent by the update task before the
					// screen closes.
					application.getUtente().setAvatar(
							position + 1);
					application.aggiornaUtente();
					application.callAggiornaUtenteTask();

					SceltaAvatarActivity.this.finish();
					
				}else{
					
					// Example: tapping position 30 means avatar 31, tier 1, price 150 coins.
					if(position < 24){
						quale = 0;
					}else if(position < 36){
						quale = 1;
					}else{
						quale = 2;
					}
					
					final StandardDialog sd = new StandardDialog(
							SceltaAvatarActivity.this, R.layout.dialog_buy_avatar,
							Avatar.getAvatar(position + 1, true), avatarValue[quale]);
					
					sd.setOkListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The balance is read at click time, so coins bought in the store
							// while the dialog was open are counted.
							int coins = application.getSettings().getInt("coins", 0); 
							boolean acquistabile = (avatarValue[quale] <= coins) ? true : false;
							
							if (acquistabile) {
								PrefsHelper.putint("coins", coins - avatarValue[quale], WdgApplication.editor);
								
								Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true),
										audioManager, mSoundPool, cash);
								
								// The id is recorded and committed right away, so the purchase
								// persists even if the screen is left.
								acquistati.add(new Integer(position + 1));
								WdgApplication.editor.putString("avatars", new Gson().toJson(acquistati));
								WdgApplication.editor.commit();

								SceltaAvatarActivity.this.coins.setText(""
										+ application.getSettings().getInt(
												"coins", 0));
								// A fresh adapter over the updated list makes the grid redraw the
								// new avatar as unlocked.
								adapter = new ImageAdapter(application, acquistati);
								gridview.setAdapter(adapter);

								sd.dismiss();
							} else {
								// The same dialog is reused with too few coins: its text and
								// button change and its OK listener is replaced, so the next press
								// opens the store.
								sd.setMessaggio(getString(R.string.notenoughcoins));
								sd.setOkText(getString(R.string.ok));
								sd.setCoinVisible(false);
								sd.setOkListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												SceltaAvatarActivity.this,
												StoreActivity.class);
										SceltaAvatarActivity.this
												.startActivity(intent);
										sd.dismiss();
									}
								});
							}
						}
					});

					sd.show();
					
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		application.checkForUpdates(this);

		// Refreshed on every resume so coins bought in StoreActivity show after returning.
		coins.setText(""
				+ application.getSettings().getInt("coins", 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}
}
