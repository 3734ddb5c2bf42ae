/*
 * Holds the constants that name the game modes and the result codes a game screen gets back from
 * its popups. The end-game popup in this document reads the mode from its intent and answers with
 * COCOS_ACTIVITY_NEXT_LEVEL.
 */
package it.qualador.wdg;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import it.qualador.wdg.mymodels.Utente;
import it.qualador.wdg.utils.Effect;

public class CocosActivity extends Activity{
	
	public static boolean inFront = false; 
	/**
	 * MODALITA' e RISULTATI per la gestione delle diverse scene di gioco
	 */
	public final static int COCOS_ACTIVITY_REPEAT = 0;
	/**
	 * Result codes and modes share the values 1, 2 and 4. A caller must know which kind an int is
	 * before comparing it; for example 1 is both NEXT_LEVEL and MODE_CHALLENGE.
	 */
	public final static int COCOS_ACTIVITY_NEXT_LEVEL = 1;
	public final static int COCOS_ACTIVITY_NEXT_TUTORIAL = 2;
	protected static final int COCOS_TUTORIAL_REPEAT = 4;
	/**
	 * Values sent in the "modalita" extra. EndGameActivity uses MODE_CHALLENGE when that extra is
	 * absent.
	 */
	public final static int MODE_CHALLENGE = 1;
	public final static int MODE_PUZZLE = 2;
	public final static int MODE_TIMEKILLER = 3;
	public final static int MODE_TUTORIAL = 4;
	
	
	private Effect stelleSound;
	private Effect quattroStelle;
	private Effect nessunaStella;
	private int modalita;
	private int schema = 0;
	private int livello;
	private LinearLayout adview;
	
	
	private WdgApplication application;
	
	private String schemaString;
	
	private int tkGiocati = 0;
	private int punteggioTK = 0;
	private int mondo;
	private int stellineDB;
	private int punteggioDB;
	boolean isOnline = false;
	private Utente utente;
	// timer di gioco in secondi
	private int tempo = 60;
	private int roundConsecutiviPerfect = 0;
	
	private boolean siDevonoControllareCose = false;
	
	private long inizio;
	private int slowButSurely;
	private String numeroMosse;
	private long punteggio;
	private long fine;
	private String soluzione;
	private Long idPartita;
	private Long idRound;
	
	private int numeroRound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
