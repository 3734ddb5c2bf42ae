// Stand-in for AChartEngine's DefaultRenderer: the slice renderers and the chart settings callers set.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float mStartAngle;
	private boolean mDisplayValues;
	private float mLabelsTextSize = 10;
	private float mLegendTextSize = 12;
	private int mLabelsColor = Color.LTGRAY;
	private Typeface mTypeface;
	private boolean mShowLegend = true;
	private boolean mZoomEnabled = true;
	private boolean mPanEnabled = true;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { mRenderers.add(renderer); }
	public List<SimpleSeriesRenderer> getSeriesRenderers() { return mRenderers; }
	public void setStartAngle(float angle) { mStartAngle = angle; }
	public float getStartAngle() { return mStartAngle; }
	public void setDisplayValues(boolean display) { mDisplayValues = display; }
	public boolean isDisplayValues() { return mDisplayValues; }
	public void setLabelsTextSize(float size) { mLabelsTextSize = size; }
	public float getLabelsTextSize() { return mLabelsTextSize; }
	public void setLabelsColor(int color) { mLabelsColor = color; }
	public int getLabelsColor() { return mLabelsColor; }
	public void setTextTypeface(Typeface typeface) { mTypeface = typeface; }
	public Typeface getTextTypeface() { return mTypeface; }
	/**
	 * Legend, zoom and pan settings are stored but nothing here reads them; AChartEngine draws the
	 * legend and zooms or pans with them.
	 */
	public void setLegendTextSize(float size) { mLegendTextSize = size; }
	public void setShowLegend(boolean show) { mShowLegend = show; }
	public void setZoomEnabled(boolean enabled) { mZoomEnabled = enabled; }
	public void setPanEnabled(boolean enabled) { mPanEnabled = enabled; }
}
