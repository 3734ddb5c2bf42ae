/*
 * Holds one level's data; DataBaseHelper.getLivelliCategoria builds it from the FRASI columns ID,
 * LIVELLI and STATO, with Categoria.NO_CAT and 0 as category id and number, and every field has a
 * plain getter and setter.
 */
package it.qualador.wdg.engine;

public class Level {
	
	int idLivello;
	int numero;
	int idCategoria;
	int numeroCategoria;
	int stato;
	/**
	 * The constructor does not set this, so each new Level starts false until setSbloccata is
	 * called; stato does not change it.
	 */
	boolean sbloccata = false;
	
	public static final int STATO_LOCKED = 0;
	public static final int STATO_UNLOCKED = 1;
	/**
	 * -1 rows are left out of the sum in DataBaseHelper.sommaStati. The same value is returned by
	 * statoLivello when no row matches.
	 */
	public static final int STATO_PARTIAL = -1;
	
	/**
	 * Stores the arguments as given, in the order id, level number, category id, category number,
	 * state, without range checks.
	 */
	public Level (int idLivello, int numero, int idCategoria, int numeroCategoria, int stato) {
		this.idLivello = idLivello;
		this.numero = numero;
		this.idCategoria = idCategoria;
		this.numeroCategoria = numeroCategoria;
		this.stato = stato;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public int getNumeroCategoria() {
		return numeroCategoria;
	}

	public void setNumeroCategoria(int numeroCategoria) {
		this.numeroCategoria = numeroCategoria;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public int getStato() {
		return stato;
	}

	public void setStato(int stato) {
		this.stato = stato;
	}

	public int getIdLivello() {
		return idLivello;
	}

	public void setIdLivello(int idLivello) {
		this.idLivello = idLivello;
	}

	public boolean isSbloccata() {
		return sbloccata;
	}

	public void setSbloccata(boolean sbloccata) {
		this.sbloccata = sbloccata;
	}
	

	
}
