/*
 * Draws a gradient progress ring around a white filled disc, with no text, sized from the view
 * height. setPercent stores the new value immediately and calls invalidate() directly, so it
 * belongs on the UI thread.
 */
package it.qualador.wdg.engine.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import it.qualador.wdg.R;

public class CirclevInGame extends View{

	Paint mPaint = new Paint();
	private int percent;	
	
    
	public CirclevInGame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);	
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public CirclevInGame(Context context, AttributeSet attrs){
		super(context, attrs);		
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public CirclevInGame(Context context) {
		super(context);		
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		int sizeH = getHeight()/2;
		int sizeW = getHeight()/2;
		// The inset is a fixed 35 pixels. For height 200, the radius is 65, the delta is 25 and
		// the arc box runs from 25 to 176, since 25/2 truncates to 12.
		int radius = getHeight()/2 - 35;
		int deltaW = sizeW - (radius + 10);
		int deltaH = sizeH - (radius + 10);
		int arcSize = ((sizeH - deltaH/2) * 2);
		int arcSizeW = ((sizeW - deltaW/2) * 2);
		float sweep = (percent * 360)*0.01f;		
		
		//Cerchio con % esterna
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setDither(true);		
		// The 45-wide stroke is centred on the box edge, so the white disc drawn afterward hides
		// its inner part and leaves a thinner visible band.
		mPaint.setStrokeWidth(45);
		SweepGradient sg = new SweepGradient(getHeight()/2, getHeight()/2, getResources().getColor(R.color.verde_attivo), getResources().getColor(R.color.verde_spento));	        
		mPaint.setShader(sg);    
    	
		RectF box = new RectF(deltaW,   deltaH, arcSizeW, arcSize);
		canvas.drawArc(box, 0, sweep, false, mPaint);
		
		//Cerchio interno 
		mPaint.reset();
		mPaint.setDither(true);
		mPaint.setColor(getResources().getColor(R.color.bianco));
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);		
    	canvas.drawCircle(sizeW, sizeH, radius, mPaint); 
    	   	
	}
	
	/**
	 * There is no clamping, so a value above 100 asks drawArc for a sweep of more than 360
	 * degrees, and a negative value sweeps backwards.
	 */
	public void setPercent(final int percentNuova){		
		this.percent = percentNuova;
		invalidate();		
	}	
}
