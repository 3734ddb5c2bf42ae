/*
 * Draws a row of MyTesto words, each in its own colour, on a single line scaled to fit the view.
 * setTesto keeps the array, builds a plain string of the visible words for measuring and calls
 * invalidate. onDraw then sizes the font from that string and paints the words one by one; because
 * it never calls super.onDraw, the TextView's own text is not drawn. Words containing "*" are
 * skipped in both places.
 */
package it.qualador.wdg.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import it.qualador.wdg.WdgApplication;

public class MyTextView extends TextView{

	private MyTesto[] testo = new MyTesto[0];
	private String passata = "";

	int posizioneY = 0;
	
	int PADDING = 40;
	
	public MyTextView(Context c){
		super(c);
	}
	
	public MyTextView(Context c, AttributeSet attr){
		super(c, attr);
	}
	
	public MyTextView(Context c, AttributeSet attr, int style){
		super(c, attr, style);
	}
	
	/**
	 * Each word without "*" is appended followed by "_", so CIAO, *X, MONDO gives CIAO_MONDO_;
	 * trim only strips whitespace, so the final "_" stays. The method returns true when at least
	 * one green word hasn't sounded yet, and it marks that word so a later call with the same
	 * objects returns false for it.
	 */
	public boolean setTesto(MyTesto[] testo){
		String testoCompleto = "";
		boolean devoSuonare = false;
		this.testo = testo;
		
		for(int i = 0; i < testo.length; i++){
			if(!testo[i].getTesto().contains("*")){
				testoCompleto+=testo[i].getTesto()+"_";
				if(testo[i].getColore() == Color.GREEN)
				{
					if(!testo[i].isSuonato()){
						devoSuonare = true;
						testo[i].setSuonato(true);						
					}
				}
			}
		}
		
		setText(testoCompleto.trim());
		invalidate();
		return devoSuonare;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// An empty text (no word without *) has nothing to draw.
		if(!isInEditMode() && getText().length() > 0){

			passata = getText().toString();
			
			Paint p = new Paint();
			p.setAntiAlias(true);
			// Starting at 70, the size drops one step at a time until the text is no wider than
			// the view minus PADDING, for example 460 px in a 500 px view.
			p.setTextSize(70);
			p.setTypeface(WdgApplication.CONFORTA);
			
			Rect r = new Rect();
			// Measuring up to length-1 leaves out the trailing "_" that setTesto adds.
			p.getTextBounds(passata, 0, passata.length()-1, r);
			
			//INIZIO A RISCALARE E RISCALARE FINCHE NON STA DENTRO
			while(r.width() > getWidth()-PADDING && p.getTextSize() > 0){
				p.setTextSize(p.getTextSize()-1);
				r = new Rect();
				p.getTextBounds(passata, 0, passata.length()-1, r);
			}
			
			// A second pass also keeps the text height within half the view height.
			while(r.height() > getHeight()/2){
				p.setTextSize(p.getTextSize()-1);
				r = new Rect();
				p.getTextBounds(passata, 0, passata.length()-1, r);
			}
			
			// The baseline sits half a text height above the bottom edge, and x starts where the
			// measured text is centred.
			posizioneY = getHeight()-(r.height()/2);
			
			int posizioneX = (getWidth()/2)-(r.width()/2);
			
			for(int i = 0; i < testo.length; i++){
				
				if(!testo[i].getTesto().contains("*")){
					p.setColor(testo[i].getColore());
					canvas.drawText(testo[i].getTesto(), posizioneX, posizioneY, p);
					
					Rect rT = new Rect();
					// Every word but the last moves x on by its own width plus the "_", which
					// matches the gap counted in the measured string.
					if(i == testo.length-1){
						p.getTextBounds(testo[i].getTesto()+"_", 0, testo[i].getTesto().length(), rT);
					}else{
						p.getTextBounds(testo[i].getTesto()+"_", 0, testo[i].getTesto().length()+1, rT);
					}
					
					posizioneX += rT.width();
				}
			}
		}
	}
}
