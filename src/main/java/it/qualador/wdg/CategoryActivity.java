/*
 * Lists the levels of one category in a grid and starts PuzzleEngineActivity for the tapped one.
 * Intent extras choose the category, language, offset, length and number. onResume reloads the
 * levels from LevelsActivity.myDbHelper, so states changed by a played level show on return. It
 * then rebuilds display Level objects numbered from 1 and fills the progress circle. On a tap, the
 * level's position, id, state, game mode and the whole list as JSON go to the puzzle screen.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.wdg.engine.Level;
import it.qualador.wdg.engine.LevelsActivity;
import it.qualador.wdg.engine.LevelsAdapter;
import it.qualador.wdg.engine.PuzzleEngineActivity;
import it.qualador.wdg.engine.helpers.Categoria;
import it.qualador.wdg.engine.helpers.Circlev;
import it.qualador.wdg.engine.helpers.Helper;

import java.util.LinkedList;

public class CategoryActivity extends Activity{

	private int categoria,offset;
	private LevelsAdapter adapter;
	private ImageView ivCategoria;
	private LinkedList<Level> livelli;
	private String lingua;
	private TextView tvCategoria;
	private int lunghezza=9;

	private static SoundPool mSoundPool;
	private int clickSound;
	private GridView griglia;
	private int numero;
	private Circlev circlev;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_category);

		// The SoundPool is static, so the one from an earlier instance is released before a new
		// one replaces it.
		if (mSoundPool != null)
			mSoundPool.release();
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		clickSound = mSoundPool.load(this, R.raw.waterclick, 1);

		WdgApplication.tracciaActivity("CategoryActivity");
		
		categoria=getIntent().getIntExtra("categoria", -1);
		numero=getIntent().getIntExtra("numero", 0);
		lingua=getIntent().getStringExtra("lingua");
		offset=getIntent().getIntExtra("offset", 0);

		findViewById(R.id.cat_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvCategoria=(TextView) findViewById(R.id.categoria);
		ivCategoria=(ImageView) findViewById(R.id.categoria_img);
		tvCategoria.setTypeface(WdgApplication.INTRO);

		// lunghezza chooses the game mode on a tap: 9 gives EASY, 16 MEDIUM, anything else HARD;
		// the default 0 falls into HARD.
		lunghezza=getIntent().getIntExtra("lunghezza", 0);

		circlev=(Circlev) findViewById(R.id.circlev);
		circlev.setColoreSfondo(getResources().getColor(R.color.grigio_chiaro));

		tvCategoria.setText(Categoria.getCategoriaById(categoria,getResources()));

		ivCategoria.setImageResource(Categoria.getIconaCategoria(categoria, false));

		griglia=(GridView) findViewById(R.id.gridview);

	}
	@Override
	protected void onResume() {
		super.onResume();
		aggiornaLivelli();
	}
	private void aggiornaLivelli() {
		livelli=LevelsActivity.myDbHelper.getLivelliCategoria(lingua,Categoria.getCategoriaById(categoria), offset, lunghezza);
		LinkedList<Level> livelliEffettivi = new LinkedList<Level>();	
		int percentuale=0;
		// Display items get fresh numbers 1..n and Categoria.NO_CAT and keep only the state. The
		// source levels are renumbered too, so the JSON sent on a tap matches the grid.
		for(int i=0; i<livelli.size(); i++){
			Level livelloEffettivo;
			int statoLivello=livelli.get(i).getStato();
			// A state of -1 adds nothing to the progress sum.
			if(statoLivello!=-1){
				percentuale+=statoLivello;
			}
			livelloEffettivo=new Level(i+1, i+1, Categoria.NO_CAT,
					numero, statoLivello);
			
			livelli.get(i).setNumero(i+1);
			livelliEffettivi.add(livelloEffettivo);
		}
		// Scales the sum against 6 with integer division: states summing to 3 give 3*100/6 = 50,
		// and a sum of 1 gives 16.
		percentuale=percentuale*100/6;
		circlev.setPercent(percentuale);
		adapter = new LevelsAdapter(this, R.layout.grid_item_wdg, livelliEffettivi, true, 3);
		griglia.setAdapter(adapter);
		// Posted so it runs after layout. The grid gets the height of two rows, each a third of
		// LevelsActivity.dimensioneGriglia; for example, 900 gives rows of 300 and a height of
		// 600.
		griglia.post(new Runnable() {
			@Override
			public void run() {
				// Altezza della griglia: due righe da un terzo di dimensioneGriglia
				ViewGroup.LayoutParams lp = griglia.getLayoutParams();
                int altezzaRiga=LevelsActivity.dimensioneGriglia/3;
				lp.height = altezzaRiga*2;
				griglia.setLayoutParams(lp);

			}
		});
		griglia.setOnItemClickListener(new AdapterView.OnItemClickListener(){


			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Plays the click only when the soundfx setting is on, which it is by default.
				Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true), LevelsActivity.audioManager, mSoundPool, clickSound);
				Intent i = new Intent(CategoryActivity.this, PuzzleEngineActivity.class);

				// livelli and the adapter's list were built in the same order, so the grid
				// position indexes livelli directly.
				Level l = livelli.get(position);

				i.putExtra("level", position+1);
				i.putExtra("posizione", position);
				i.putExtra("idLivello", l.getIdLivello());
				// The state extra is true only for state 1.
				i.putExtra("state", l.getStato() == 1);
				i.putExtra("isCategoria", true);
				if (lunghezza == 9) {
					i.putExtra("gamemode", "EASY");
				}else if (lunghezza == 16) {
					i.putExtra("gamemode", "MEDIUM");
				}else {
					i.putExtra("gamemode", "HARD");
				}
				// Sends the whole list as JSON with the tapped position, so the puzzle screen gets
				// every level of this category.
				i.putExtra("livelli", new Gson().toJson(livelli));
				startActivity(i);
			}
		});
	}
    @Override
    public void onBackPressed() {
        // Plays the same click sound on back before closing.
        Helper.playSound(WdgApplication.settings.getBoolean("soundfx", true), LevelsActivity.audioManager, mSoundPool, clickSound);
        super.onBackPressed();
    }
}
