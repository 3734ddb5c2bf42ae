// Stand-in for AChartEngine's GraphicalView: a view that draws a pie chart, slices in proportion to the values, with labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {
	private final CategorySeries mSeries;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mSeries = series;
		mRenderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	/**
	 * Draws slices and labels only: no legend even when DefaultRenderer asks for one, unlike
	 * AChartEngine, and no touch handling gives zoom or pan.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = mSeries.getItemCount();
		int colours = mRenderer.getSeriesRenderers().size();
		mPaint.setTypeface(mRenderer.getTextTypeface());
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		String[] labels = new String[n];
		double total = 0;
		float labelWidth = 0;
		for (int i = 0; i < n; i++) {
			total += mSeries.getValue(i);
			labels[i] = mSeries.getCategory(i);
			if (mRenderer.isDisplayValues()) labels[i] += " " + Math.round(mSeries.getValue(i));
			labelWidth = Math.max(labelWidth, mPaint.measureText(labels[i]));
		}
		if (total <= 0) return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Room for the labels beside the pie.
		float r = Math.max(Math.min((cx - labelWidth) / 1.1f, (cy - mPaint.getTextSize()) / 1.1f), Math.min(cx, cy) / 3);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		float angle = mRenderer.getStartAngle();
		for (int i = 0; i < n; i++) {
			float sweep = (float) (mSeries.getValue(i) / total * 360);
			mPaint.setColor(colours > 0 ? mRenderer.getSeriesRenderers().get(i % colours).getColor() : Color.BLUE);
			canvas.drawArc(mOval, angle, sweep, true, mPaint);
			double mid = Math.toRadians(angle + sweep / 2);
			float lx = cx + (float) Math.cos(mid) * r * 1.1f, ly = cy + (float) Math.sin(mid) * r * 1.1f;
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(Math.cos(mid) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
			canvas.drawText(labels[i], lx, ly + mPaint.getTextSize() / 3, mPaint);
			angle += sweep;
		}
	}
}
