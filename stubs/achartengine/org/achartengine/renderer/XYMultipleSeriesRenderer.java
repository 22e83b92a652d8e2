/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * How a whole chart is drawn: the visible x and y ranges, margins, colours, labels, bar spacing
 * and whether the x range may be dragged. Axis and chart titles are not drawn, so their sizes are
 * not kept.
 */
public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	/**
	 * The ranges start at 0 in this stub, while AChartEngine leaves an unset range to be worked
	 * out from the data when the chart is drawn.
	 */
	private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;
	private int[] margins = { 20, 30, 10, 20 };
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int marginsColor = Color.BLACK;
	private int axesColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int yLabelsColor = Color.LTGRAY;
	private int labelsColor = Color.LTGRAY;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private float pointSize = 3;
	private float yLabelsPadding;
	private int xLabels = 5;
	private int yLabels = 5;
	private boolean showGridX;
	private Paint.Align xLabelsAlign = Paint.Align.CENTER;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private boolean panXEnabled;
	private double barSpacing;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return seriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return seriesRenderers.get(index);
	}

	/**
	 * The size is ignored in this stub, unlike AChartEngine, which keeps the axis title text size
	 * for drawing.
	 */
	public void setAxisTitleTextSize(float textSize) {
	}

	/**
	 * The size is ignored here too, where AChartEngine keeps the chart title text size.
	 */
	public void setChartTitleTextSize(float textSize) {
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		this.labelsTextSize = textSize;
	}

	public float getLegendTextSize() {
		return legendTextSize;
	}

	public void setLegendTextSize(float textSize) {
		this.legendTextSize = textSize;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	/** top, left, bottom, right */
	public int[] getMargins() {
		return margins;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public int getMarginsColor() {
		return marginsColor;
	}

	public void setMarginsColor(int color) {
		this.marginsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public int getXLabelsColor() {
		return xLabelsColor;
	}

	public void setXLabelsColor(int color) {
		this.xLabelsColor = color;
	}

	public int getYLabelsColor() {
		return yLabelsColor;
	}

	/**
	 * The scale is ignored, so one y-label colour serves every scale, unlike AChartEngine, which
	 * keeps a colour per scale.
	 */
	public void setYLabelsColor(int scale, int color) {
		this.yLabelsColor = color;
	}

	/** colour of the legend text */
	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public float getYLabelsPadding() {
		return yLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		this.yLabelsPadding = padding;
	}

	public double getXAxisMin() {
		return xAxisMin;
	}

	public void setXAxisMin(double min) {
		this.xAxisMin = min;
	}

	public double getXAxisMax() {
		return xAxisMax;
	}

	public void setXAxisMax(double max) {
		this.xAxisMax = max;
	}

	public double getYAxisMin() {
		return yAxisMin;
	}

	public void setYAxisMin(double min) {
		this.yAxisMin = min;
	}

	/**
	 * The scale is ignored, so all scales share one y range, unlike AChartEngine's range per
	 * scale.
	 */
	public void setYAxisMin(double min, int scale) {
		setYAxisMin(min);
	}

	public double getYAxisMax() {
		return yAxisMax;
	}

	public void setYAxisMax(double max) {
		this.yAxisMax = max;
	}

	/**
	 * The scale is ignored here as well, setting the one shared y maximum.
	 */
	public void setYAxisMax(double max, int scale) {
		setYAxisMax(max);
	}

	/** how many numeric x labels; 0 leaves only the text labels */
	public int getXLabels() {
		return xLabels;
	}

	public void setXLabels(int xLabels) {
		this.xLabels = xLabels;
	}

	public int getYLabels() {
		return yLabels;
	}

	public void setYLabels(int yLabels) {
		this.yLabels = yLabels;
	}

	public TreeMap<Double, String> getXTextLabels() {
		return xTextLabels;
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	public boolean isShowGridX() {
		return showGridX;
	}

	public void setShowGridX(boolean showGrid) {
		this.showGridX = showGrid;
	}

	public Paint.Align getXLabelsAlign() {
		return xLabelsAlign;
	}

	public void setXLabelsAlign(Paint.Align align) {
		this.xLabelsAlign = align;
	}

	public Paint.Align getYLabelsAlign() {
		return yLabelsAlign;
	}

	public void setYLabelsAlign(Paint.Align align) {
		this.yLabelsAlign = align;
	}

	public boolean isPanXEnabled() {
		return panXEnabled;
	}

	/**
	 * enabledY is ignored and only x panning is kept, where AChartEngine keeps both directions.
	 */
	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		this.panXEnabled = enabledX;
	}

	/** no zooming is offered */
	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	/** free space between bar groups, as a share of one bar's width */
	public double getBarSpacing() {
		return barSpacing;
	}

	public void setBarSpacing(double spacing) {
		this.barSpacing = spacing;
	}
}
