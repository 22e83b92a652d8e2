/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * How one series is drawn: its colour and whether its values are written next to the points.
 */
public class SimpleSeriesRenderer {
	private int color = Color.BLUE;
	private boolean displayChartValues;
	private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	private float chartValuesSpacing;
	private float chartValuesTextSize = 10;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public Paint.Align getChartValuesTextAlign() {
		return chartValuesTextAlign;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		this.chartValuesTextAlign = align;
	}

	public float getChartValuesSpacing() {
		return chartValuesSpacing;
	}

	public void setChartValuesSpacing(float spacing) {
		this.chartValuesSpacing = spacing;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}

	public void setChartValuesTextSize(float textSize) {
		this.chartValuesTextSize = textSize;
	}
}
