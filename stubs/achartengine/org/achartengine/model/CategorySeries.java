/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Values without x positions; as an XY series the values stand at x = 1, 2, 3, ...
 */
public class CategorySeries {
	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(double value) {
		values.add(value);
	}

	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title, 0);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
