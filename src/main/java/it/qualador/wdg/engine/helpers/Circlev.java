package it.qualador.wdg.engine.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import it.qualador.wdg.R;
import it.qualador.wdg.WdgApplication;

/**
 * Field initialisers run before every constructor, so even the one-argument constructor gets a
 * Paint, the dark grey background and a Handler.
 */
public class Circlev extends View{

	Paint mPaint = new Paint();
	private int percent;
	/**
	 * The inner disc colour starts as grigio_scuro until setColoreSfondo replaces it.
	 */
	private int coloreSfondo = getResources().getColor(R.color.grigio_scuro);  				
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view. invalidate()
	 * therefore runs there even when setPercent's worker thread sends the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			invalidate();
    	}
    };
    
	public Circlev(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);	
		// setLayerType exists only from API 11, so the guard keeps older devices from calling it.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public Circlev(Context context, AttributeSet attrs){
		super(context, attrs);		
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Unlike the other constructors, this one leaves hardware rendering as it is.
	 */
	public Circlev(Context context) {
		super(context);		
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		
		// Both centre coordinates come from the height. For height 200: centre 100, radius 50,
		// delta 40 and arcSize 160, giving an arc box from 40 to 160 of radius 60.
		int sizeH = getHeight()/2;
		int sizeW = getHeight()/2;
		int radius = getHeight()/2 - getHeight()/4;
		int deltaW = sizeW - (radius + 10);
		int deltaH = sizeH - (radius + 10);
		int arcSize = ((sizeH - deltaH/2) * 2);
		int arcSizeW = ((sizeW - deltaW/2) * 2);
		// Percent maps linearly to degrees, so 25 gives a 90 degree sweep.
		float sweep = (percent * 360)*0.01f;		
		
		//Cerchio con % esterna
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setDither(true);		
		mPaint.setStrokeWidth(22);
		SweepGradient sg = new SweepGradient(getHeight()/2, getHeight()/2, getResources().getColor(R.color.verde_attivo), getResources().getColor(R.color.verde_spento));	        
		mPaint.setShader(sg);    
    	
		RectF box = new RectF(deltaW,   deltaH, arcSizeW, arcSize);
		// The arc starts at 0 degrees (the right side) and runs clockwise for the sweep. Its
		// 22-wide stroke spans about radius 49 to 71 around the box edge.
		canvas.drawArc(box, 0, sweep, false, mPaint);
		
		//Cerchio con % interna
		mPaint.reset();
		mPaint.setDither(true);
		mPaint.setColor(coloreSfondo);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(1);		
    	canvas.drawCircle(sizeW, sizeH, radius, mPaint); 
    	
		//Stampa numero
    	mPaint.setColor(getResources().getColor(R.color.bianco));
    	mPaint.setAntiAlias(true);
    	mPaint.setTextSize(getResources().getDimension(R.dimen.circlev_textfont));
    	Rect perRect = new Rect();
    	mPaint.setTypeface(WdgApplication.CONFORTA);    	
    	mPaint.getTextBounds(percent + "%",0,(percent + "%").length(),perRect);
    	// The text bounds centre the label, with the baseline set half the text height below the
    	// centre.
    	canvas.drawText(percent + "%",sizeW - perRect.width()/2,sizeH + perRect.height()/2,mPaint);   	
	}
	
	/**
	 * The value only ever rises one step at a time toward the target, and a target at or below the
	 * current percent changes nothing. Going from 0 to 100 takes about 1.5 seconds.
	 */
	public void setPercent(final int percentNuova){
		
		new Thread() {
            public void run() {
            	// The threads count one at a time, so two cannot both step past a target.
            	synchronized (Circlev.this) {
            		while (percent < percentNuova) {
            			percent++;
    					handler.sendEmptyMessage(1);
    					try {
    						// The 15 ms pause paces the animation so that each redraw can show
    						// before the next step.
    						sleep(15);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    				}
            	}
            }
		}.start();
	}
	
	public void setColoreSfondo(int nuovoColore){
		coloreSfondo = nuovoColore;
		invalidate();		
	}
}
