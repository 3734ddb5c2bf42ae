package it.qualador.wdg.engine;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import it.qualador.wdg.engine.helpers.Categoria;
import it.qualador.wdg.mymodels.Mappa;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The schema and data come entirely from the wdgdb.db asset, copied on first use; onCreate builds
 * nothing.
 */
public class DataBaseHelper extends SQLiteOpenHelper{
 
    private static final String DB_NAME = "wdgdb.db";
 
    private SQLiteDatabase myDataBase; 
 
    private final Context myContext;
    
    public String myDB_PATH;
    private String CasoCorrente;
    
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {
 
    	// onUpgrade is empty and checkDataBase tests only whether the file opens, so raising this
    	// version neither migrates nor recopies an existing database.
    	super(context, DB_NAME, null, 1);
        this.myContext = context;
    }	
 
  /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{
 
    	boolean dbExist = checkDataBase();
 
    	if(!dbExist){
    		//By calling this method and empty database will be created into the default system path  of your application so we are gonna be able to overwrite that database with our database.
        	this.getWritableDatabase();
 
        	try {
 
    			copyDataBase();
 
    		} catch (IOException e) {
 
        		// Raised as an Error, not an IOException, so the catch in openDataBase does not
        		// intercept it.
        		throw new Error("Error copying database");
 
        	}
    	}
 
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
 
    	SQLiteDatabase checkDB = null;

    	try{
    		// The path is assigned before the open attempt, so it is set even when the file is
    		// missing. openDataBase and copyDataBase both depend on this.
    		myDB_PATH = myContext.getDatabasePath(DB_NAME).toString();
			checkDB = SQLiteDatabase.openDatabase(myDB_PATH, null, SQLiteDatabase.OPEN_READONLY);
 
    	}catch(SQLiteException e){
    		//database does't exist yet.
    	}
 
    	if(checkDB != null){
    		checkDB.close();
    	}
 
    	// True means only that the file opens read-only. Its contents are not checked.
    	return checkDB == null ? false : true;
    }
 
    /**
     * Calcola il livello massimo di una categoria in base alla lingua
    * @param GameMode
    * @param Lingua
    * @return il numero di livelli in quella categoria
    */
    public int LivelloMassimo(String GameMode , String Lingua){
   	 int MaxLiv;
   	 
   	 String StringaSQL= "select max(livelli) MaxLiv from FRASI where LINGUA = ? AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?);";
   	 Cursor c = myDataBase.rawQuery(StringaSQL, new String[] {String.valueOf(Lingua), String.valueOf(GameMode)});
   	 
   	 c.moveToFirst();
   	 
   	 try{
   		 MaxLiv = c.getInt(0);
    	}catch (Exception e){
    		// 100 is used only when reading the column throws. An empty match makes max() NULL,
    		// which is not guaranteed to throw.
    		MaxLiv = 100;}

    	c.close();
    	return MaxLiv;
    }
    
    public int sommaStati(String lingua, String mode) {
    	// Returns a plain sum, not scaled to 100. For example, rows with STATO 1, 1, 0 and -1 give
    	// 2.
    	String query="SELECT sum(STATO) FROM FRASI WHERE LINGUA = ? AND STATO != -1 AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?)";
    	
    	Cursor c = myDataBase.rawQuery(query, new String[] {String.valueOf(lingua), String.valueOf(mode)});
    	c.moveToFirst();
    	int sommaStati = 0;
    	
    	try {
    	sommaStati = c.getInt(0);
    	} catch (Exception e) {}
    	
    	c.close();
    	return sommaStati;
    }
    
    
    public int statoLivello(int livello, String lingua, String mode) {
    	
    	String query = "SELECT STATO FROM FRASI WHERE LIVELLI = " + livello + " AND LINGUA = ? AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?)";
   	 	
    	Cursor c = myDataBase.rawQuery(query, new String[] {String.valueOf(lingua), String.valueOf(mode)});
    	c.moveToFirst();
    	int stato = -1;
    	
    	try {
    	// An empty result makes getString throw, so -1 is returned both when no row matches and
    	// when the stored STATO is -1.
    	stato = Integer.parseInt(c.getString(0));
    		}catch (Exception e){}
    	
    	c.close();
    	return stato;
    }
    
public int statoLivello(int livello, String lingua, int idCategoria) {
    	
    	String query = "SELECT STATO FROM FRASI WHERE LIVELLI = " + livello + " AND LINGUA = ? AND IDCLASSE = " + idCategoria;
   	 	
    	Cursor c = myDataBase.rawQuery(query, new String[] {String.valueOf(lingua)});
    	c.moveToFirst();
    	int stato = -1;
    	
    	try {
    	stato = Integer.parseInt(c.getString(0));
    		}catch (Exception e){}

    	c.close();
    	return stato;
    }
    
    public LinkedList<Level> getLivelliCategoria (String lingua, String categoria, int pagina, int lunghezza) {
    	
    	
    	// Pages hold 6 rows: pagina 2 gives OFFSET 12, which is rows 13 to 18 in LIVELLI order.
    	String query = "SELECT * FROM FRASI WHERE LINGUA = ? AND LUNGHEZZA = " + lunghezza + " AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?) ORDER BY LIVELLI LIMIT 6 OFFSET " + (pagina * 6);
    	LinkedList<Level> daRitornare = new LinkedList<Level>();
    	
    	Cursor c = myDataBase.rawQuery(query, new String[] {String.valueOf(lingua), String.valueOf(categoria)});
		
    	try {
    	while (c.moveToNext()) {
    		// The category fields are always 0 here; only ID, LIVELLI and STATO come from the row.
    		Level l = new Level(c.getInt(c.getColumnIndex("ID")), c.getInt(c.getColumnIndex("LIVELLI")), Categoria.NO_CAT, 0, c.getInt(c.getColumnIndex("STATO")));
		daRitornare.add(l);
		}
    	}catch (Exception e) {}
	
    	c.close();
    	return daRitornare;
    }
  
    public LinkedList<Level> getLivelliCategoria (String lingua, String difficolta) {
    	
    	int lunghezza;
    	
    	// Any value other than EASY or MEDIUM maps to 25. difficolta is also matched as CLASSE,
    	// and a null value throws here.
    	if (difficolta.equals("EASY")) {
			lunghezza = 9;
		} else if (difficolta.equals("MEDIUM")) {
			lunghezza = 16;
		} else
			lunghezza = 25;
    	
    	
    	String query = "SELECT * FROM FRASI WHERE LINGUA = ? AND LUNGHEZZA = " + lunghezza + " AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?) ORDER BY LIVELLI"; 
    	LinkedList<Level> daRitornare = new LinkedList<Level>();
    	
    	Cursor c = myDataBase.rawQuery(query, new String[] {String.valueOf(lingua), difficolta});

    	try {
    	while (c.moveToNext()) {
    		Level l = new Level(c.getInt(c.getColumnIndex("ID")), c.getInt(c.getColumnIndex("LIVELLI")), Categoria.NO_CAT, 0, c.getInt(c.getColumnIndex("STATO")));
		daRitornare.add(l);
		}
    	}catch (Exception e) {}
	
    	c.close();
    	return daRitornare;
    }
    
    public void endLevel(Long idLivello, int stato) {

    	String query = "UPDATE FRASI SET STATO = " + stato + " WHERE ID = " + idLivello;
    	myDataBase.execSQL(query);
    	
    }
    
    public void updateParziale (Long idLivello, String parziale, int stato) {
    	
    	String query = "UPDATE FRASI SET PARZIALE = ?, STATO = " + stato + " WHERE ID = " + idLivello;
    	myDataBase.execSQL(query, new Object[] {String.valueOf(parziale)});
    	
    }
    
    public void updateAiuto (Long idLivello, String aiuto) {

    	String query = "UPDATE FRASI SET AIUTO = ? WHERE ID = " + idLivello;
    	myDataBase.execSQL(query, new Object[] {String.valueOf(aiuto)});
    	
    }
    /**
 	 * Legge la mappa direttamente dalla tab FRASI e la mette sotto forma di oggetto
     * @param GameMode
     * @param Livello
     * @return l'oggetto Mappa recuperato dal database
    */
    public Mappa DammiLivello(String GameMode, Integer Livello, String Lingua){
     Mappa mappa = new Mappa();
   	 // When several rows match, only the first is read.
   	 String StringaSQL= "select FRASE, AIUTO, AIUTOFISSO, RANDOM, ID, PARZIALE, IDCLASSE from FRASI where LIVELLI="+Integer.toString(Livello)+" AND LINGUA = ? AND IDCLASSE IN (SELECT IDCLASSE FROM CLASSI WHERE CLASSE = ?);";

      Cursor c = myDataBase.rawQuery(StringaSQL, new String[] {String.valueOf(Lingua), String.valueOf(GameMode)});
      c.moveToFirst();

      	try {  	 

      		mappa.setFrase(c.getString(0));
       		mappa.setAiuto(c.getString(1));
       		mappa.setAiutoFisso(c.getString(2));
       		mappa.setRandom(c.getString(3));
       		mappa.setParziale(c.getString(5));
       		mappa.setId(Long.parseLong(c.getString(4)));
       	   	// Runs only after every read and the ID parse succeed; a failure is raised, not returned.
       	   	CasoCorrente=mappa.getFrase();
		} catch (Exception e) {
			c.close();
			throw new Error("Error reading level", e);
		}
    	
    	c.close();
    	return mappa;
    }

    
    public Mappa DammiLivello(int idLivello){
     Mappa mappa = new Mappa();
   	 String StringaSQL= "select FRASE, AIUTO, AIUTOFISSO, RANDOM, ID, PARZIALE, IDCLASSE from FRASI where ID = " + idLivello;

      Cursor c = myDataBase.rawQuery(StringaSQL, null);
      c.moveToFirst();

      	try {  	 

      		mappa.setFrase(c.getString(0));
       		mappa.setAiuto(c.getString(1));
       		mappa.setAiutoFisso(c.getString(2));
       		mappa.setRandom(c.getString(3));
       		mappa.setParziale(c.getString(5));
       		mappa.setId(Long.parseLong(c.getString(4)));
       	   	CasoCorrente=mappa.getFrase();
		} catch (Exception e) {
			c.close();
			throw new Error("Error reading level", e);
		}
    	
    	c.close();
    	return mappa;
    }
    /** 
     * Questa void verifica i punti in base al tipo di giocata
     * @param Caratteri
     * @param Tipo
     * @return
     */
    public ArrayList<Integer[]> VerificaPunti(String Caratteri, int Tipo){
    	 
		Integer PuntiParolaEsatta=1;
		Integer Inizio=0; Integer Fine; String Parola;
		// CasoCorrente is set only by DammiLivello, so one of the DammiLivello methods must
		// succeed before this is called. Caratteri holds the words joined with no separator, and
		// each word is checked against its own slice. For example, with CasoCorrente "CANE|GATTO",
		// Caratteri "CANEGATTA" and Tipo 1 the result is [1,0]. If Caratteri is shorter than the
		// total word length, substring throws.
		String[] Parole = CasoCorrente.split("\\|");
		Integer[] VerificaBase = new Integer[Parole.length];
    	
    	switch (Tipo) {
			case 1:
				// Tipo 2 scores 2 per exact word; every other value scores 1.
				PuntiParolaEsatta = 1;
				break;
			case 2:
				PuntiParolaEsatta = 2;
				break;
			default:
				PuntiParolaEsatta = 1;
				break;
			}
    	
    	for (int i = 0; i < Parole.length; i++) {
			
    		Fine = Inizio + Parole[i].length();
    		Parola = Caratteri.substring(Inizio, Fine);
    		if (Parola.equals(Parole[i]))
					VerificaBase[i]=PuntiParolaEsatta;
			else
				VerificaBase[i]=0;
    		Inizio = Fine;
    	}
    		
    	
    	ArrayList<Integer[]> Risultato = new ArrayList<Integer[]>();
    	// The list always holds exactly one array, with one entry per word.
    	Risultato.add(VerificaBase);
    	
        return Risultato; 
    	}
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * */
    private void copyDataBase() throws IOException{
 
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = myDB_PATH;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    public void openDataBase() throws SQLException{
 
    	//Open the database
        try {
			// Copies the asset if needed and then opens read-write. Every query method uses
			// myDataBase, so this must run first.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	myDataBase = SQLiteDatabase.openDatabase(myDB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
 
    }
 
    @Override
	public synchronized void close() {
 
    	    // Null when openDataBase was never called.
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 
	}
}
