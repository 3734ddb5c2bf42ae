// Stand-in for AChartEngine's SimpleSeriesRenderer: the colour of one pie slice.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private float mChartValuesTextSize = 10;

	public void setColor(int color) { mColor = color; }
	public int getColor() { return mColor; }
	public void setChartValuesTextSize(float size) { mChartValuesTextSize = size; }
}
