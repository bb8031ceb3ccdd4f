/*
 * Vertical slider made of a bar image, a thumb TextView and scale labels from a SliderAdapter. The
 * adapter maps values to a scale where 0 is the top of the thumb's travel and 1 the bottom. A
 * touch turns the finger's y into a scale, the adapter turns that into a value, and setValue
 * stores it, places the thumb and tells the listener. setAdapter must run before layout or touch,
 * since those read the adapter.
 */
package com.misalia.pte.widget.slider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import de.quararo.pte.R;

import java.util.ArrayList;

public class Slider extends FrameLayout {

	private OnSliderChangeListener mOnSliderChangeListener;

	private SliderAdapter mAdapter;

	private ArrayList<TextView> mScalaTextViews;

	private TextView mSlider;
	private ImageView mBar;

	/**
	 * Top-left corner of the thumb in this view's coordinates; both touch tracking and
	 * manageSlider rewrite Y.
	 */
	private float mSliderPosY, mSliderPosX;
	private int mSliderHeight, mSliderWidth;
	/**
	 * Starts at 0 and changes only through setValue.
	 */
	private int mCurrentValue;

	private Context mContext;

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Slider(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mBar = new ImageView(mContext);
		mBar.setBackgroundResource(R.drawable.bg_temperature_scale);
		addView(mBar, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

		mSlider = new TextView(mContext);
		mSlider.setTypeface(Typeface.DEFAULT_BOLD);
		mSlider.setBackgroundResource(R.drawable.ic_temperature_scale_slider);
		mSlider.setMinWidth(mSlider.getMeasuredWidth());
		sliderParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(mSlider, sliderParam);

		mScalaTextViews = new ArrayList<TextView>();
	}

	private LayoutParams sliderParam;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mSliderHeight = mSlider.getMeasuredHeight();
		// The thumb top's range of travel: bar height minus thumb height.
		int maxheight = mBar.getHeight() - mSliderHeight;
		int w, h;
		int x = 0, y;
		int maxWidth = 0;
		for (w = 0; w < mScalaTextViews.size(); w++) {
			TextView tv = mScalaTextViews.get(w);
			if (tv.getMeasuredWidth() > maxWidth)
				maxWidth = tv.getMeasuredWidth();
		}

		// scale labels are right-aligned to the left edge of the bar
		for (int c = 0; c < mScalaTextViews.size(); c++) {
			TextView tv = mScalaTextViews.get(c);
			w = tv.getMeasuredWidth();
			h = tv.getMeasuredHeight();
			// Centres label c on the thumb's centre at that scale factor. Example: bar 300, thumb
			// 40, factor 0.5, label height 20 gives 260*0.5 + 20 - 10 = 140.
			y = (int) (maxheight * mAdapter.getScaleFactor(c) + (mSliderHeight / 2) - h * 0.5);
			// Right-aligns each label within the widest label's width, so their trailing dashes
			// line up against the bar.
			x = maxWidth - w;
			tv.layout(x, y, x + w, y + h);
		}

		// super.onLayout has already placed every child as a FrameLayout would; this moves the bar
		// to the right of the labels and keeps its height.
		mBar.layout(maxWidth, 0, maxWidth + mBar.getMeasuredWidth(), mBar.getHeight());

		// The thumb's left edge sits one bar width left of the bar's left edge; a bar at x 50 with
		// width 30 puts it at 20.
		mSliderPosX = mBar.getX() - mBar.getWidth();
		mSliderWidth = mSlider.getMeasuredWidth();
		// The frame layout above has reset the thumb, so it is placed again from mCurrentValue.
		manageSlider();
	}

	// Called by Android to ask for the view's desired size.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each visible child is measured as in a FrameLayout, but only the height comes from that
		// pass; the width is rebuilt below.
		int maxHeight = 0;
		int maxWidth = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}

		/* measure TextView children */
		int width = 0;
		for (int w = 0; w < mScalaTextViews.size(); w++) {
			TextView tv = mScalaTextViews.get(w);
			if (tv.getMeasuredWidth() > width)
				width = tv.getMeasuredWidth();
		}
		width += mSlider.getMeasuredWidth();
		// Example: widest label 40, thumb 30, bar 20 gives 40 + 30 + 10 = 80 before the minimum
		// and foreground checks.
		width += mBar.getMeasuredWidth() / 2;

		// Check against our minimum height and width
		maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
		maxWidth = Math.max(width, getSuggestedMinimumWidth());

		// Check against our foreground's minimum height and width
		Drawable drawable = getForeground();
		if (drawable != null) {
			maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
			maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
		}

		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
				resolveSize(maxHeight, heightMeasureSpec));
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled slider returns false, so the touch goes to its parents.
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mOnSliderChangeListener != null) {
				mOnSliderChangeListener.onStartTrackingTouch(this);
			}
			trackTouchEvent(event);
			break;

		case MotionEvent.ACTION_MOVE:
			trackTouchEvent(event);
			break;

		case MotionEvent.ACTION_UP:
			trackTouchEvent(event);
			if (mOnSliderChangeListener != null) {
				mOnSliderChangeListener.onStopTrackingTouch(this);
			}
			break;

		// Cancel doesn't track a final position, so the value stays at the last one tracked.
		case MotionEvent.ACTION_CANCEL:
			if (mOnSliderChangeListener != null) {
				mOnSliderChangeListener.onStopTrackingTouch(this);
			}
			invalidate();
			break;
		}
		// Each event is consumed while enabled, so the view keeps getting the gesture's MOVE and
		// UP.
		return true;
	}

	private void trackTouchEvent(MotionEvent event) {
		// The finger's y becomes the thumb's top edge, clamped so the thumb stays inside the view.
		mSliderPosY = event.getY();
		if (mSliderPosY < 0) {
			mSliderPosY = 0;
		}

		if (mSliderPosY + mSliderHeight > getHeight()) {
			mSliderPosY = getHeight() - mSliderHeight;
		}
		// Example: y 130, bar 300, thumb 40 gives 130/260 = 0.5.
		float scale = mSliderPosY / (mBar.getHeight() - mSliderHeight);
		Log.i("Position", mAdapter.getValue(scale) + " - " + scale);
		// setValue places the thumb again from the adapter's value, so the thumb snaps to that
		// value's position.
		setValue(mAdapter.getValue(scale));
	}

	public void setAdapter(SliderAdapter adapter) {
		mAdapter = adapter;
		for (int c = 0; c < mAdapter.getScalaCount(); c++) {
			TextView tv = new TextView(mContext);
			// Label index c matches the scale index onLayout passes to getScaleFactor.
			tv.setText(mAdapter.getScalaString(c) + " -");
			tv.setGravity(Gravity.RIGHT);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(
					R.dimen.slider_scale_text_size));
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.WHITE);
			tv.setShadowLayer(1f, 0f, -1f, Color.BLACK);
			addView(tv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mScalaTextViews.add(tv);
		}
		// So the new labels get measured and positioned.
		requestLayout();
	}

	public SliderAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnSliderChangeListener(OnSliderChangeListener l) {
		mOnSliderChangeListener = l;
	}

	public OnSliderChangeListener getOnSliderChangeListener() {
		return mOnSliderChangeListener;
	}

	public void setValue(int value) {
		// Repeats return early, so the listener only hears real changes; since mCurrentValue
		// starts at 0, a first setValue(0) does nothing.
		if (mCurrentValue == value)
			return;

		// Values outside getValue(1) to getValue(0) are ignored, so the adapter must give its
		// largest value at scale 0, the top.
		if (value < mAdapter.getValue(1) || value > mAdapter.getValue(0)) {
			return;
		}
		mCurrentValue = value;
		manageSlider();
		invalidate();

		if (mOnSliderChangeListener != null) {
			mOnSliderChangeListener.onValueChanged(this, value);
		}
	}

	public int getValue() {
		return mCurrentValue;
	}

	private void manageSlider() {
		// No positioning in the layout editor preview.
		if (isInEditMode())
			return;

		// Example: scale 0.25, bar 300, thumb 40 puts the top at 65.
		mSliderPosY = mAdapter.getScale(mCurrentValue) * (mBar.getHeight() - mSliderHeight);
		if (mSliderPosY < 0) {
			mSliderPosY = 0;
		}

		if (mSliderPosY + mSliderHeight > getHeight()) {
			mSliderPosY = getHeight() - mSliderHeight;
		}
		// The thumb is laid out directly, without a layout request; the next onLayout places it
		// again from mCurrentValue.
		mSlider.layout((int) mSliderPosX, (int) mSliderPosY, (int) (mSliderPosX + mSliderWidth),
				(int) (mSliderPosY + mSliderHeight));
	}
}
