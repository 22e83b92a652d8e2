/*
 * Stand-in for the AChartEngine charting library, which no package registry serves: only what
 * ChartActivity uses, drawn plainly by GraphicalView.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Draws the dataset inside the renderer's x and y ranges, as side-by-side bars or as lines with
 * point marks, with axes, labels and a legend of the series titles. When x panning is enabled, a
 * horizontal drag moves the x range.
 */
public class GraphicalView extends View {
	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final boolean bars;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastTouchX;
	private float left, top, right, bottom;

	/**
	 * This stub takes the dataset, renderer and a bars flag directly and chooses bars or lines
	 * itself, unlike AChartEngine's GraphicalView, which takes a built chart object.
	 */
	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
			boolean bars) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
		this.bars = bars;
	}

	public void repaint() {
		postInvalidate();
	}

	private double xRange() {
		return Math.max(renderer.getXAxisMax() - renderer.getXAxisMin(), 1e-9);
	}

	private double yRange() {
		return Math.max(renderer.getYAxisMax() - renderer.getYAxisMin(), 1e-9);
	}

	private float toX(double x) {
		return (float) (left + (x - renderer.getXAxisMin()) / xRange() * (right - left));
	}

	private float toY(double y) {
		return (float) (bottom - (y - renderer.getYAxisMin()) / yRange() * (bottom - top));
	}

	private static String label(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = renderer.getMargins();
		top = margins[0];
		left = margins[1];
		bottom = getHeight() - margins[2];
		right = getWidth() - margins[3];
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			canvas.drawColor(renderer.getMarginsColor());
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		drawAxes(canvas);
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int s = 0; s < count; s++) {
			drawSeries(canvas, dataset.getSeriesAt(s), renderer.getSeriesRendererAt(s), s, count);
		}
		canvas.restore();
		drawLegend(canvas, count);
	}

	private void drawAxes(Canvas canvas) {
		paint.setTextSize(renderer.getLabelsTextSize());
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setTextAlign(renderer.getYLabelsAlign());
		for (int i = 0; i <= renderer.getYLabels() && renderer.getYLabels() > 0; i++) {
			double value = renderer.getYAxisMin() + i * yRange() / renderer.getYLabels();
			float y = toY(value);
			paint.setColor(renderer.getYLabelsColor());
			canvas.drawText(label(value), left - renderer.getYLabelsPadding(), y, paint);
			if (renderer.isShowGridX()) {
				paint.setColor(renderer.getAxesColor());
				canvas.drawLine(left, y, right, y, paint);
			}
		}
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		float labelY = bottom + renderer.getLabelsTextSize() * 1.2f;
		for (Map.Entry<Double, String> entry : renderer.getXTextLabels().entrySet()) {
			if (entry.getKey() >= renderer.getXAxisMin() && entry.getKey() <= renderer.getXAxisMax()) {
				canvas.drawText(entry.getValue(), toX(entry.getKey()), labelY, paint);
			}
		}
		for (int i = 0; i <= renderer.getXLabels() && renderer.getXLabels() > 0; i++) {
			double value = Math.ceil(renderer.getXAxisMin()) + i * Math.ceil(xRange() / renderer.getXLabels());
			if (value <= renderer.getXAxisMax()) {
				canvas.drawText(label(value), toX(value), labelY, paint);
			}
		}
	}

	private void drawSeries(Canvas canvas, XYSeries series, SimpleSeriesRenderer seriesRenderer, int index, int count) {
		paint.setColor(seriesRenderer.getColor());
		float unit = (right - left) / (float) xRange();
		float barWidth = (float) (unit / (1 + renderer.getBarSpacing())) / count;
		Path line = new Path();
		for (int i = 0; i < series.getItemCount(); i++) {
			float x = toX(series.getX(i));
			float y = toY(Math.max(series.getY(i), renderer.getYAxisMin()));
			if (bars) {
				float barLeft = x - barWidth * count / 2 + index * barWidth;
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(barLeft, y, barLeft + barWidth, bottom, paint);
				x = barLeft + barWidth / 2;
			} else {
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
				XYSeriesRenderer xyRenderer = (XYSeriesRenderer) seriesRenderer;
				paint.setStyle(xyRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
				canvas.drawCircle(x, y, renderer.getPointSize(), paint);
			}
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(seriesRenderer.getChartValuesTextSize());
				paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
				canvas.drawText(label(series.getY(i)), x, y - seriesRenderer.getChartValuesSpacing(), paint);
			}
		}
		if (!bars) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(((XYSeriesRenderer) seriesRenderer).getLineWidth());
			canvas.drawPath(line, paint);
			paint.setStrokeWidth(0);
		}
	}

	private void drawLegend(Canvas canvas, int count) {
		float size = renderer.getLegendTextSize();
		float x = left;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.LEFT);
		for (int s = 0; s < count; s++) {
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, top - size, x + size * 0.8f, top - size * 0.2f, paint);
			paint.setColor(renderer.getLabelsColor());
			String title = dataset.getSeriesAt(s).getTitle();
			canvas.drawText(title, x + size, top - size * 0.2f, paint);
			x += size * 2 + paint.measureText(title);
		}
	}

	/**
	 * Only a horizontal drag is handled here, when x panning is on, with no pan limits;
	 * AChartEngine's view also pans on y and zooms by pinch, per the renderer's settings.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (!renderer.isPanXEnabled()) {
			return handled;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && right > left) {
			double shift = (lastTouchX - event.getX()) * xRange() / (right - left);
			renderer.setXAxisMin(renderer.getXAxisMin() + shift);
			renderer.setXAxisMax(renderer.getXAxisMax() + shift);
			invalidate();
		}
		lastTouchX = event.getX();
		return true;
	}
}
