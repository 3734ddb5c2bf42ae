/*
 * Holds one word for MyTextView: its text, its colour (transparent until set) and whether its
 * sound was already triggered. MyTextView.setTesto sets that flag the first time it sees a green
 * word, so the word plays only once.
 */
package it.qualador.wdg.utils;

import android.graphics.Color;

public class MyTesto {
	private String testo;
	private int colore = Color.TRANSPARENT;
	private boolean suonato = false;
	public MyTesto(String testo) {
		super();
		this.testo = testo;
	}
	public void setColore(int colore) {
		this.colore = colore;
	}
	public String getTesto() {
		return testo;
	}
	public int getColore() {
		return colore;
	}
	public void setTesto(String testo) {
		this.testo = testo;
	}
	
	public boolean isSuonato() {
		return suonato;
	}
	
	public void setSuonato(boolean suonato) {
		this.suonato = suonato;
	}

}
