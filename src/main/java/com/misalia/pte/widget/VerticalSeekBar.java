package com.misalia.pte.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: progress 0 is at the bottom and max at the top. The bar is laid out
 * and drawn as a horizontal SeekBar rotated by -90 degrees, so the progress drawable's left and
 * right bounds are the top and bottom ends of the track.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * Kept here instead of in SeekBar, so that touches can report fromUser true.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The horizontal bar underneath is as long as this view is high.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Turns the horizontal bar so that its left end is at the bottom of this view.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * Moves the thumb and reports the change to the listener with fromUser false.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int progress, boolean fromUser) {
		int oldProgress = getProgress();
		super.setProgress(progress);
		// SeekBar places the thumb along the view's width; lay it out again along the height.
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
		if (mListener != null && getProgress() != oldProgress) {
			mListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			setPressed(false);
			break;
		}
		return true;
	}

	/**
	 * Sets the progress from the finger's height on the track. The rotated bar's left and right
	 * padding lie at the bottom and top.
	 */
	private void trackTouch(MotionEvent event) {
		int trackLength = getHeight() - getPaddingLeft() - getPaddingRight();
		if (trackLength <= 0) {
			return;
		}
		float fromBottom = getHeight() - event.getY() - getPaddingLeft();
		int progress = Math.round(getMax() * fromBottom / trackLength);
		updateProgress(Math.max(0, Math.min(getMax(), progress)), true);
	}
}
