/*
 * Draws a full background ring with a progress arc over it, and lets the user set the progress by
 * touching the ring. Colours, ring width, max and starting progress come from XML attributes, with
 * defaults. onTouchEvent turns the touch angle around the centre into a value, stores it through
 * setProgress so it is clamped to 0..max, and reports each change and the release to an optional
 * OnSeekChangeListener.
 */
package com.fenritra.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallevia.esmoking.R;

/**
 * 圆环进度条：进度从0度（控件坐标的右方）顺时针画出；在圆环上拖动设置进度，松开时通知监听器
 */
public class RoundProgressBar extends View {
	/**
	 * One Paint serves both strokes; onDraw sets the colour before each draw.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int max;
	private int progress;
	private OnSeekChangeListener changeListener;

	public interface OnSeekChangeListener {
		void onProgressChanged(RoundProgressBar seekBar, int progress);

		void onStopTrackingTouch(RoundProgressBar seekBar);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.GRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// The default of 20 is in pixels, since getDimension returns pixels.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 20);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		progress = a.getInteger(R.styleable.RoundProgressBar_progress, 0);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	public int getProgress() {
		return progress;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		// Clamped to 0..max: 150 with max 100 becomes 100.
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public void setChangeListener(OnSeekChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is pulled in by a full stroke width, leaving room for the half of the stroke
		// that lies outside the circle.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(roundProgressColor);
		// The sweep is proportional: progress 25 of 100 draws 90 degrees.
		canvas.drawArc(oval, 0, 360f * progress / max, false, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With screen y pointing down, atan2 gives angles that grow clockwise, matching
			// drawArc. The results run from -180 to 180.
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
			if (angle < 0) {
				// Maps -90, straight up, to 270, so a touch at the top gives 75 when max is 100.
				angle += 360;
			}
			// Rounding lets a touch just before the start reach max: 359 degrees with max 100
			// gives 99.7, which rounds to 100.
			setProgress((int) Math.round(angle / 360 * max));
			if (changeListener != null) {
				changeListener.onProgressChanged(this, progress);
			}
			// Returning true for DOWN is what makes the view receive the MOVE and UP events that
			// follow.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (changeListener != null) {
				changeListener.onStopTrackingTouch(this);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
