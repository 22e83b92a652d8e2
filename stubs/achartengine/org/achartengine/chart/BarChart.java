/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.chart;

/**
 * Bar chart kind; only the default (side by side) bars are drawn.
 */
public class BarChart {
	public enum Type {
		/**
		 * Only DEFAULT is offered here, while AChartEngine's BarChart.Type also has STACKED.
		 */
		DEFAULT
	}
}
