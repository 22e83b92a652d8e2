/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.chart;

/**
 * Shape drawn at each point of a line chart.
 */
public enum PointStyle {
	/**
	 * Only CIRCLE is offered here, while AChartEngine also has X, TRIANGLE, SQUARE, DIAMOND and
	 * POINT.
	 */
	CIRCLE
}
