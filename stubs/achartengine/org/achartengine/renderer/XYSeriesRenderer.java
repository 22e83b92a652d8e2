/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * How one line series is drawn: line width and its point marks, filled or outlined.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private boolean fillPoints;
	private float lineWidth = 1;

	/** circles are the only point style, and every point is drawn as one */
	public void setPointStyle(PointStyle style) {
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}
}
