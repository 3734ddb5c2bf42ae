/*
 * Shows the grid of puzzle levels for one game mode and language, and routes each tap either to a
 * puzzle or to an extra category. onCreate reads the mode and language, loads that mode's category
 * unlock state from settings, opens the level database and wires the grid. Each onResume rebuilds
 * the level list from the database and inserts a category header every 24 slots before refilling
 * the grid adapter. The header tap handler and onResume both apply the same unlock rule: a header
 * opens freely once every ordinary level before it is solved, or once it has been bought for 50
 * coins.
 */
package it.qualador.wdg.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.wdg.CategoryActivity;
import it.qualador.wdg.R;
import it.qualador.wdg.StoreActivity;
import it.qualador.wdg.WdgApplication;
import it.qualador.wdg.engine.helpers.Categoria;
import it.qualador.wdg.engine.helpers.CoinsConstants;
import it.qualador.wdg.engine.helpers.Circlev;
import it.qualador.wdg.engine.helpers.DialogsHelper;
import it.qualador.wdg.engine.helpers.Helper;
import it.qualador.wdg.engine.helpers.PrefsHelper;
import it.qualador.wdg.utils.DialogCategoriaBloccata;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Random;

/**
 * Handles taps on the coin counter and the back button through onClick, and taps on grid cells
 * through the listener installed in onCreate.
 */
@SuppressLint("NewApi")
public class LevelsActivity extends Activity implements View.OnClickListener{	

	/**
	 * Set in onPause from the first visible grid cell plus a numeric offset read from a string
	 * resource; nothing in this class reads it back.
	 */
	public int posizgriglia = 0;

	/**
	 * One-based position of the last tapped or tutorial-selected cell, counted in grid slots, so
	 * category headers are included.
	 */
	public int livelloscelto = 1;
	
	public int interstitialcounter = 0;
	
	public String language;
	
	public String codetouse;

	
	
	private WdgApplication application;
	

	private ImageView frecciaSu;

	
	
	private ImageView frecciaGiu;



	public TextView menuView;
    private SharedPreferences m_settings;
   
	
    /**
     * Static, so a new instance of this screen replaces the pool used by the previous one.
     */
    private static SoundPool mSoundPool;
    public static AudioManager  audioManager;
    private int clickSound;
    
    private int cash;

    private Animation flicker;
    private Animation downScale;

    private Circlev circlev;
    
	public static SharedPreferences.Editor editor;
	
	public TextView totcoins;

	public TextView totcoinsbkg;
	protected LevelsAdapter levelsAdapter;

	
	//CATEGORIE
	public final static int NUMERO_LIVELLI = 208;
	/**
	 * With 208 slots, the headers land at positions 24, 48, …, 192, which is eight headers, one
	 * for each entry of the per-mode Categoria arrays.
	 */
	public final static int CATEGORY_INTERVAL = 24;
	protected boolean sbloccatutto=false;
	/**
	 * Built-in category tables used when settings hold no saved copy for the mode; unlocking a
	 * category changes the array that livelliExtraCorrenti points to, so with no saved copy these
	 * defaults are changed in place.
	 */
	public static Categoria[] livelliExtraEasy = {new Categoria(1,9,0),new Categoria(1,9,1),new Categoria(1,9,2),new Categoria(2,9,0),new Categoria(3,9,0),new Categoria(4,9,0),new Categoria(5,9,0),new Categoria(6,9,0)};
	public static Categoria[] livelliExtraMedium = {new Categoria(1,9,3),new Categoria(2,9,1),new Categoria(3,9,1),new Categoria(4,9,1),new Categoria(5,9,1),new Categoria(6,9,1),new Categoria(8,9,0),new Categoria(7,16,0) };
	public static Categoria[] livelliExtraHard = {new Categoria(2,9,2),new Categoria(3,9,2),new Categoria(4,9,2),new Categoria(5,9,2),new Categoria(9,9,0), new Categoria(7,16,0), new Categoria(1,16,0), new Categoria(8,16,0)};
	/**
	 * Category table for the current mode, indexed by a header's category number (0 to 7); header
	 * building and unlocking both read it.
	 */
	public static Categoria[] livelliExtraCorrenti =null;
	/**
	 * Reset to 0 in onResume and set to the grid's width once the grid has been laid out.
	 */
	public static int dimensioneGriglia;
	/**
	 * Grid contents, with ordinary levels and headers mixed; its list index equals the grid
	 * position.
	 */
	private LinkedList<Level> livelli;
	public static GridView griglia;
	private boolean tutorial;
	public TextView levelView;
	public static DataBaseHelper myDbHelper;
	public static String GameMode;
	public static String languageX;
	public static String GameModeX;
	@Override
	protected void onStart() {
		
		super.onStart();


	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		GameMode = intent.getStringExtra("GameMode");
		language = intent.getStringExtra("language");
		GameModeX = GameMode;
		languageX = language;
		application = (WdgApplication) this.getApplication();
		
		m_settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		editor = m_settings.edit();
		

        
        
		   // A pool with one stream plays only one effect at a time; the click and cash-register
		   // sounds are loaded once here and played through Helper.playSound.
		   mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC , 0);
	        clickSound = mSoundPool.load(this, R.raw.waterclick, 1);
	        cash = mSoundPool.load(this, R.raw.cash_register, 1);
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		
		downScale = AnimationUtils.loadAnimation(this, R.anim.scaledown);
		flicker = AnimationUtils.loadAnimation(this, R.anim.button_flicker2);
		

		WdgApplication.tracciaActivity("PuzzleIngame");
		//CATEGORIE
		if(GameMode.equalsIgnoreCase("easy")){

			// Gson returns null for an empty string, so a mode with no saved table falls back to
			// its built-in defaults.
			livelliExtraCorrenti = new Gson().fromJson(application.getSettings().getString("livelliExtraEasy", ""), Categoria[].class);
			if(livelliExtraCorrenti==null){
				livelliExtraCorrenti = livelliExtraEasy;
			}
		}else if(GameMode.equalsIgnoreCase("medium")){

			livelliExtraCorrenti = new Gson().fromJson(application.getSettings().getString("livelliExtraMedium", ""), Categoria[].class);
			if(livelliExtraCorrenti==null){
				livelliExtraCorrenti = livelliExtraMedium;
			}
		}else if(GameMode.equalsIgnoreCase("hard")){

			livelliExtraCorrenti = new Gson().fromJson(application.getSettings().getString("livelliExtraHard", ""), Categoria[].class);


			if(livelliExtraCorrenti==null){
				livelliExtraCorrenti = livelliExtraHard;
			}
		}
		// The database file is prepared before the layout is set, because onResume queries it for
		// every level and category.
		myDbHelper = new DataBaseHelper(this);
		 
	        try { 
	 
	        		myDbHelper.createDataBase();
	        	}catch (IOException ioe){ 
	 
	        		throw new Error("DB ERROR");
	 
	        	}
	        myDbHelper.openDataBase();
	       


		setContentView(R.layout.levelsactivity);


	
	
		circlev = (Circlev) findViewById(R.id.circlev);
		createUI();


// Stays empty until onResume fills it from the database.
livelli = new LinkedList<Level>();



		


		
		griglia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(final AdapterView parent, final View v, final int position, final long id) {

				final Level l = (Level) parent.getItemAtPosition(position);
				
				// Ordinary levels carry NO_CAT, which onResume sets; anything else is a category
				// header.
				if(l.getIdCategoria()==Categoria.NO_CAT){
					  Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
				livelloscelto = position+1;
				
				Boolean risolto = true;
				

				// A level counts as already solved only when its state is 1; the flag and the
				// whole serialized list go to the puzzle screen.
				if(livelli.get(position).getStato() != 1) risolto = false;
				
				Intent i;
				
				
				
				i = new Intent(getBaseContext(), PuzzleEngineActivity.class);
				
				i.putExtra("level",l.getNumero());
				i.putExtra("state", risolto);
				i.putExtra("posizione", position);
				i.putExtra("idLivello", l.getIdLivello());
				i.putExtra("livelli",new Gson().toJson(livelli));
				i.putExtra("gamemode", GameMode);
				
				WdgApplication.tracciaEvento(GameMode, ""+l.getNumero(),""+l.getIdCategoria(),1);
				

				
					// While the tutorial setting is still 0 the puzzle starts at once; otherwise
					// it starts when the flicker animation ends.
					if(m_settings.getInt("tutorial",0)<1){
				startActivity(i);
					}else{
						Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.button_flicker);
				        anim.setAnimationListener(new StartActivityAfterAnimation(i));
				        v.startAnimation(anim);
					}
				}else{//SONO NELL'HEADER
					
					int numeroLivelliSbloccatiPrimaCategoria =0;
					int numeroLivelliCategoria =0;
						// Counts solved ordinary levels and headers among the slots before this
						// header; the ordinary slots number position minus the headers.
						for(int i=0; i<position; i++){
							if(livelli.get(i).getIdCategoria()==Categoria.NO_CAT){
								if(livelli.get(i).getStato()==1){
									numeroLivelliSbloccatiPrimaCategoria++;
								}
								
								
								
							}else{
								numeroLivelliCategoria++;
							}
						}
					// Example: for the header at 48, slots 0–47 hold one header and 47 levels, so
					// the header opens for free only when all 47 are solved; otherwise a locked
					// category asks for coins.
					if(numeroLivelliSbloccatiPrimaCategoria!=position-numeroLivelliCategoria && livelliExtraCorrenti[l.getNumeroCategoria()].isBloccata()){
						
						final DialogCategoriaBloccata dcb = new DialogCategoriaBloccata(LevelsActivity.this, String.format(getString(R.string.locked_category), "50"));
						final int costo = 50;
						dcb.setOkListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								try {
								boolean affordable = true;
										// The balance is read fresh at each confirm, so coins
										// earned elsewhere count.
										int coins = application.getSettings().getInt("coins", 0);
										
									if(costo>coins) {
										affordable = false;
									} 
									
									if (affordable) {
										PrefsHelper.putint("coins", coins-costo, application.getEditor());
										
										
										/*
										 * AGGIORNA I WDGC!
										 */

										totcoins.setText(""+application.getSettings().getInt("coins", 0));
										// Unlocking flips the flag in the shared table, then saves
										// the whole table as JSON under the key for the current
										// mode, so the purchase survives the rebuild in onResume.
										livelliExtraCorrenti[l.getNumeroCategoria()].setBloccata(false);
										
										SharedPreferences.Editor editor = application.getEditor();
										if(GameMode.equalsIgnoreCase("easy")){
									         	 editor.putString("livelliExtraEasy", new Gson().toJson(livelliExtraCorrenti));
									        }else if(GameMode.equalsIgnoreCase("medium")){
									        	editor.putString("livelliExtraMedium", new Gson().toJson(livelliExtraCorrenti));
									        }else if(GameMode.equalsIgnoreCase("hard")){
									        	editor.putString("livelliExtraHard", new Gson().toJson(livelliExtraCorrenti));
									        }
									         	 editor.commit();
											     Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, cash);
										dcb.dismiss();
										// Replaying the tap now reaches the open-category branch,
										// because the flag was just cleared.
										griglia.performItemClick(griglia, position, id);
										
									} else {
										
										// The same dialog is reused: its text changes, and its OK
										// button now leads to the store instead of retrying the
										// purchase.
										dcb.setMessaggio(getString(R.string.notenoughcoins));
										dcb.setOkText(getString(R.string.ok));
										dcb.setOkListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(LevelsActivity.this, StoreActivity.class);
							        			
							        			startActivity(intent);
							        			dcb.dismiss();
											}
										});
										
									}
								} catch (Exception e) {

									Log.e("Eccezzzziunale", e.toString());
								}
								
							}
						});
						dcb.show();
						
					}else{
					// Passes the category's database slice (offset and length) so the category
					// screen can load just those levels.
					Intent intent = new Intent(LevelsActivity.this, CategoryActivity.class);
					
					intent.putExtra("categoria", l.getIdCategoria());
					intent.putExtra("numero", l.getNumeroCategoria());
					intent.putExtra("offset", livelliExtraCorrenti[l.getNumeroCategoria()].getOffset());
					intent.putExtra("lunghezza", livelliExtraCorrenti[l.getNumeroCategoria()].getLunghezza());
					intent.putExtra("lingua", language);
					startActivityForResult(intent, 0x78);
					}
				}
				

			}

		});
		

		
	}

	@Override
	public void onClick(View v) {
		Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
		switch (v.getId()) {
		
		// The store opens only after the tutorial setting reaches 1, and only once the button
		// animation has started.
		case R.id.totcoinsbkg:
			
			if(m_settings.getInt("tutorial", 0)>=1){
				Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
				animateButton(v, new Runnable() {
					@Override
					public void run() {


			        	Intent intent = new Intent(LevelsActivity.this, StoreActivity.class);
			        	startActivity(intent);
					}
				});
				
			
			}
			
			break;
		// Leaving through this button only works while the tutorial setting is exactly 1.
		case R.id.goback:
			
			if(m_settings.getInt("tutorial", 0)==1){
				Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
				
				finish();
			}
		break;

		default:
			break;
		}
		
	}


	
	/**
	 * Binds the views, puts the arrows to scrolling the grid to its first or last slot, and shows
	 * the stored coin balance, using the starting amount when none is saved.
	 */
	public void createUI(){
		
		griglia = (GridView)findViewById(R.id.gridview);
		
		levelView = (TextView) findViewById(R.id.levelView);
		totcoins = (TextView) findViewById(R.id.totcoins);
		totcoinsbkg = (TextView) findViewById(R.id.totcoinsbkg);
		totcoinsbkg.setOnClickListener(this);
		
		
		levelView.setTypeface(WdgApplication.CONFORTA);
		totcoins.setTypeface(WdgApplication.CONFORTA);
	
		
		
		frecciaSu = (ImageView) findViewById(R.id.la_freccia_su);

	
		frecciaGiu = (ImageView) findViewById(R.id.la_freccia_giu);

		
		frecciaGiu.setOnClickListener(new View.OnClickListener() 

			{
				@Override
				public void onClick(View vak) {

					griglia.smoothScrollToPosition(livelli.size()-1);
						
				}
			});
		
	frecciaSu.setOnClickListener(new View.OnClickListener() 

			{
				@Override
				public void onClick(View vak) {


					griglia.smoothScrollToPosition(0);
				}
			});
		// Leaves the title with an empty click listener.
		levelView.setOnClickListener(new View.OnClickListener() 

		{
			@Override
			public void onClick(View vak) {
		
			}
		});
		
		totcoins.setText(String.valueOf(m_settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)));	
		
		levelView.setText(getResources().getString(R.string.chooselevel));
		levelView.setTypeface(WdgApplication.CONFORTA);
		

	
	}
	
	@Override
	protected void onPause() {
		posizgriglia = griglia.getFirstVisiblePosition()+Integer.parseInt(getResources().getString(R.string.offset16).toString());
		
		super.onPause();

	}
	
	
	
	@Override
	protected void onResume() {
		livelli.clear();
		

		 dimensioneGriglia = 0; 
		
		int avanzamento = 0;

		int numeroCorrente = 0;
		
		// The database returns only ordinary levels; the loop below inserts headers at their
		// slots, which shifts the later levels along, so the query must return at least 200 rows
		// for every index up to 207 to exist.
		livelli = myDbHelper.getLivelliCategoria(language, GameMode);




		for(int i=0; i<NUMERO_LIVELLI;i++){
			
			// Position 0 is excluded, so the first header is at 24 and avanzamento counts 0 to 7
			// across the eight headers.
			if(!(i==0) &&i%CATEGORY_INTERVAL ==0){
				Level l = new Level(-1, -1, livelliExtraCorrenti[avanzamento].getCategoria(), numeroCorrente, 0);
				// numeroCorrente and avanzamento are always equal here, so the header's category
				// number indexes the same table entry used just above.
				LinkedList<Level> livelliTmp = myDbHelper.getLivelliCategoria(language,Categoria.getCategoriaById(livelliExtraCorrenti[avanzamento].getCategoria()),livelliExtraCorrenti[l.getNumeroCategoria()].getOffset(),livelliExtraCorrenti[l.getNumeroCategoria()].getLunghezza());
				int contatore = 0;
				for(int h=0; h<livelliTmp.size(); h++){
					
					if(livelliTmp.get(h).getStato() == 1){
						contatore ++;
					}
				}
				// A header counts as solved when every level of its slice is solved; an empty
				// slice gives 0 == 0 and also counts as solved.
				if(contatore == livelliTmp.size()) l.setStato(1);

				int numeroLivelliSbloccatiPrimaCategoria =0;
				int numeroLivelliCategoria =0;
					for(int p=0; p<i; p++){
						if(livelli.get(p).getIdCategoria()==Categoria.NO_CAT){
							if(livelli.get(p).getStato()==1){
								numeroLivelliSbloccatiPrimaCategoria++;
							}
							
							
							
						}else{
							numeroLivelliCategoria++;
						}
					}
				
				// The same rule as the tap handler: the header is marked unlocked when all
				// ordinary levels before it are solved or the category was bought.
				if(numeroLivelliSbloccatiPrimaCategoria==i-numeroLivelliCategoria ||!(livelliExtraCorrenti[l.getNumeroCategoria()].isBloccata())){
					
					l.setSbloccata(true);
				}else{
				l.setSbloccata(false);
				}
				
				if(sbloccatutto){
					l.setSbloccata(true);
					l.setStato(1);
				}
				
				// Inserting at i means slot i holds the header and every later database level
				// moves up by one.
				livelli.add(i, l);
				numeroCorrente ++;
				avanzamento++;
				
				
			}else{
				
				if(sbloccatutto){
					livelli.get(i).setStato(1);
				}
				// Database levels lose their category id here, which is what lets the tap handler
				// tell them from headers.
				livelli.get(i).setIdCategoria(Categoria.NO_CAT);

			}
			
			
		}
		// Posted so that it runs after layout, when the grid width is known; the adapter is
		// created once and refilled on later resumes.
		griglia.post(new Runnable() {
		    public void run() {
		        dimensioneGriglia = griglia.getWidth();
				if(levelsAdapter == null){
					levelsAdapter = new LevelsAdapter(LevelsActivity.this,R.layout.grid_item_wdg,livelli,4);
					
					griglia.setAdapter(levelsAdapter);
				}
				else{
					levelsAdapter.clear();
					try{
					for(Level livello : livelli){
						levelsAdapter.add(livello);
					}
					}catch (Exception e) {
					}
					
				}
				levelsAdapter.notifyDataSetChanged();
		    }
		});

		if (m_settings.getInt("tutorial", 0)!=0) {
			if (m_settings.getInt("tutorial", 0)==2) {
				DialogsHelper.tutorialinprogL(LevelsActivity.this, language,
						"EASY");
				}
		}

		totcoins.setText(String.valueOf(m_settings.getInt("coins", CoinsConstants.COINS_INIT_AT_START)));
  
int superati = 0;
		
		
		for(int i=0; i<livelli.size(); i++){
			 if(livelli.get(i).getStato() == 1) superati ++;
		}
		// Headers marked solved also count. Example: 104 solved slots give 104*100/208 = 50
		// percent.
		int percent = superati*100/NUMERO_LIVELLI;
		
		circlev.setPercent(percent);
	
		



interstitialcounter++;
	if(interstitialcounter>2){
		int nChoice = new Random().nextInt(100);
	}

		// On a tutorial launch the next unsolved level is picked and opened for a result; the
		// position advances past solved levels, and each step is saved to next_tutorial.
		tutorial = getIntent().getBooleanExtra("goto_tutorial", false);
		if(tutorial){
		livelloscelto = application.getSettings().getInt("next_tutorial", 1);
		Level l = livelli.get(livelloscelto-1);
		
		Boolean risolto = true;
		while(myDbHelper.statoLivello(livelloscelto, language, GameMode)==1){
			livelloscelto++;
			application.getEditor().putInt("next_tutorial", livelloscelto);
			application.getEditor().commit();
		l = livelli.get(livelloscelto-1);
		}
			// The loop only stops on a level whose state is not 1, so risolto always ends up false
			// here.
			if(myDbHelper.statoLivello(livelloscelto, language, GameMode)!=1) risolto = false;
		
		Intent i;
		
		
		
		i = new Intent(getBaseContext(), PuzzleEngineActivity.class);
		
		i.putExtra("level",l.getNumero());
		i.putExtra("state", risolto);
		i.putExtra("posizione", livelloscelto-1);
		i.putExtra("idLivello", l.getIdLivello());
		i.putExtra("livelli",new Gson().toJson(livelli));
		i.putExtra("gamemode", GameMode);
		

			startActivityForResult(i, 123);
		}
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that returns result code 1230 closes this screen too.
		if(resultCode==1230){
			finish();
		}
	}

	@Override
	public void onDestroy() {
		

		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean gestito=true;
	    // Back is always reported as handled, so outside tutorial state 1 it does nothing at all.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(m_settings.getInt("tutorial", 0)==1){
	    		Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
    			finish();
    		}	    	
	    } 
	    else
	   gestito = super.onKeyDown(keyCode, event);

	    return gestito;
	}

	/**
	 * Holds the puzzle intent until the cell's flicker finishes, so the animation is seen before
	 * the screen changes.
	 */
	protected class StartActivityAfterAnimation implements Animation.AnimationListener {
        private Intent mIntent;

        StartActivityAfterAnimation(Intent intent) {
            mIntent = intent;
        }

        public void onAnimationEnd(Animation animation) {
            startActivity(mIntent);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }
	
	
	
	/**
	 * Plays flicker on the view, then when it ends starts flicker again and at once the
	 * scale-down; the runnable is posted 200 ms after the scale-down starts.
	 */
	protected void animateButton(final View v, final Runnable runnable) {
		
		Helper.playSound(m_settings.getBoolean("soundfx", true), audioManager, mSoundPool, clickSound);
		
		
		// The listener is installed again on each call, so the shared flicker animation always
		// carries the latest view and runnable.
		flicker.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                v.startAnimation(flicker);
                
                
                
                downScale.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    	if(runnable != null) new Handler().postDelayed(runnable, 200);
                    }
                    
             
        			@Override
        			public void onAnimationEnd(Animation animation) {
        				
        			}
        			@Override
        			public void onAnimationRepeat(Animation animation) {
        				
        			}
                });
                
                v.startAnimation(downScale);
                
            }

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
            
        });
		
		v.startAnimation(flicker);
		

		
	}

}
