// Stand-in for AChartEngine's CategorySeries: the (category, value) pairs of a pie chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	/**
	 * Title kept but unreadable here; AChartEngine exposes it through getTitle.
	 */
	private final String mTitle;
	private final List<String> mCategories = new ArrayList<String>();
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) { mTitle = title; }

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public int getItemCount() { return mValues.size(); }
	public String getCategory(int index) { return mCategories.get(index); }
	public double getValue(int index) { return mValues.get(index); }
}
