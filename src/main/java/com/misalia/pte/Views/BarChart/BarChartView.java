package com.misalia.pte.Views.BarChart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.misalia.pte.Model.PseElement;
import com.misalia.pte.Utils;

import de.quararo.pte.R;

/**
 * Bar chart that widens the selected bar and its three neighbours on each side like a magnifier,
 * while the remaining bars keep one base width. Positions are 1-based; the adapter is 0-based.
 */
public class BarChartView extends View {

	// Adapter of the chart
	private ChartAdapter<PseElement> mAdapter;

	// Variable to store the actual selected position
	private int mSelectedPosition;

	// Paint instances
	private Paint mLabelPaint, mSpectrumPaint, mBoarderPaint, mBarPaint, mBackgroundPaint;

	// Selection listener instance
	private OnSelectListener mOnSelectListener = null;

	// View size variables
	private RectF mChartRect, mChartAxisXRect, mChartAxisYRect;
	private RectF rect;

	private float mAxisXHeigth = 0.0f;
	private float mAxisYWidth = 0.0f;

	// Current selected X position (Convert mSelectedPosition to coord)
	private float mSelectedPosX;

	// View measurements
	private float mChartBoarderWidth = 2.0f;

	// Spectrum measurement
	private int mSpektrumLineLongLength = 12;
	private int mSpektrumLineShortLength = 6;
	// Define how dense the Xspectrum numbers are
	private int mSpectrumXModulo = 10;
	// Define how dense the Yspectrum numbers are
	private int mSpectrumYModulo = 50;
	private int mSpecturmTextSize = 14;
	private int mLabelTextSize = 18;

	// bar color
	private final int BAR_COLOR_SELECTED = getResources().getColor(R.color.bar_color_selected);
	private final int BAR_COLOR_UNSELECTED = getResources().getColor(R.color.bar_color_unselected);

	// color of background
	private final int BACKGROUND_COLOR = Color.WHITE;
	// color of spectrum text
	private final int SPECTRUM_COLOR = Color.GRAY;

	// Reusable rect for the X axis spectrum ticks
	private RectF mBarRect;

	/**
	 * Width of each bar in the zoom window, in base widths, from three left of the selection to
	 * three right. The selected bar is 10 base widths wide.
	 */
	public final float[] mBarFactors = new float[] { 2.0f, 4.0f, 6.0f, 10.0f, 6.0f, 4.0f, 2.0f };
	/**
	 * Left offset for each slot in the window, in base widths: the running sum of (factor - 1), so
	 * 0,1,4,9,18,23,26. The last entry, 27, is the total extra width and the offset of every bar
	 * right of the window.
	 */
	public final float[] mBarAdds = new float[] { 0.0f, 1.0f, 4.0f, 9.0f, 18.0f, 23.0f, 26.0f,
			27.0f };

	public BarChartView(Context context) {
		super(context);
		init(context);
	}

	public BarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		// set dimensions for text size
		mSpecturmTextSize = context.getResources().getDimensionPixelSize(
				R.dimen.chart_scale_text_size);
		mLabelTextSize = context.getResources().getDimensionPixelSize(R.dimen.chart_axis_text_size);

		// create view elements
		rect = new RectF();

		mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLabelPaint.setColor(SPECTRUM_COLOR);
		mLabelPaint.setTextSize(mLabelTextSize);
		mLabelPaint.setTextAlign(Align.LEFT);

		mSpectrumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSpectrumPaint.setColor(SPECTRUM_COLOR);
		mSpectrumPaint.setTextSize(mSpecturmTextSize);
		mSpectrumPaint.setTextAlign(Align.CENTER);

		mBoarderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBoarderPaint.setColor(SPECTRUM_COLOR);

		mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBarPaint.setColor(BAR_COLOR_UNSELECTED);

		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint.setColor(BACKGROUND_COLOR);

		// border and spectrum measurements
		mChartBoarderWidth = 1.0f;
		mSpektrumLineLongLength = 4;
		mSpektrumLineShortLength = mSpektrumLineLongLength / 2;
		mSpectrumXModulo = 10;
		mSpectrumYModulo = 50;

		mBarRect = new RectF();

		// -1 marks that no bar position has been computed yet; onDraw checks it to notify the
		// listener once.
		mSelectedPosX = -1;
	}

	/**
	 * Set new adapter to the chart view
	 * 
	 * @param adapter
	 *            New adapter instance
	 */
	public void setAdapter(ChartAdapter<PseElement> adapter) {
		mAdapter = adapter;
		forceLayout();
		postInvalidateDelayed(20);
		// For a single item count/2 is 0, which setSelection rejects, so no bar is selected.
		setSelection(mAdapter.getCount() / 2);
	}

	/**
	 * @return Adapter of the bar chart
	 */
	public ChartAdapter<PseElement> getAdapter() {
		return mAdapter;
	}

	/**
	 * @return The view which declares the current selected position
	 */
	public View getSelectedView() {
		return mAdapter.getView(mSelectedPosition - 1, null, null);
	}

	/**
	 * Recalculate the X location of the currently selected bar
	 * 
	 * @param pos
	 *            The new position to select
	 */
	public void setSelection(int pos) {
		// Out-of-range or unchanged positions are ignored, and the listener is not called.
		if (pos != mSelectedPosition && pos >= 1 && pos <= mAdapter.getCount()) {
			mSelectedPosition = pos;
			invalidate();
			// Set selected position
			if (mAdapter != null && mChartAxisXRect != null) {
				// The middle slot (index 3) is the selected bar: factor 10, offset 9.
				float barFactor = mBarFactors[mBarFactors.length / 2];
				float barAdd = mBarAdds[mBarFactors.length / 2];
				// The axis holds count bars plus 27 extra base widths. Example: 100 items on
				// 1270px gives 10px per base width.
				float avgWidth = mChartAxisXRect.width() / (mAdapter.getCount() + mBarAdds[mBarAdds.length - 1]);
				// Example with 10px base width: position 50 starts at left+500-10+90 = left+580,
				// is 100px wide and is centred at left+630.
				float barLeft = mChartAxisXRect.left + mSelectedPosition * avgWidth - avgWidth + barAdd * avgWidth;
				float barRight = barLeft + barFactor * avgWidth;
				float barCenter = (barRight - barLeft) / 2.0f;
				mSelectedPosX = barLeft + barCenter;

			}
			// call listener if set
			if (mOnSelectListener != null && mAdapter != null) {
				// The adapter is 0-based, so the item is at position-1.
				mOnSelectListener.onSelect(this, mAdapter.getItem(mSelectedPosition - 1));
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// recalculate relative position values of the view
		Rect label = new Rect();
		final int TEXT_MAX_SIZE = 5;// Y axes title is 5-6 letters long
		mLabelPaint.getTextBounds("MEASURE", 0, TEXT_MAX_SIZE, label);
		Rect labelScala = new Rect();
		// Y axes size: 2 label + X axes longest title + border + scale label + spacing
		final int SCALA_MAX_SIZE = 4;// Y scala number is 4 letters at most
		mSpectrumPaint.getTextBounds("8888", 0, SCALA_MAX_SIZE, labelScala);
		// This height is used both as the top margin and as the height of the X axis band under
		// the chart.
		mAxisXHeigth = label.height() * 2 + labelScala.height() + mChartBoarderWidth + mSpektrumLineLongLength + Utils.getInstance().dip2px(15);
		mAxisYWidth = label.height() * 2 + labelScala.width() + mChartBoarderWidth + mSpektrumLineLongLength + Utils.getInstance().dip2px(10);
		mChartRect = new RectF(mAxisYWidth, mAxisXHeigth, w - mChartBoarderWidth, h - mAxisXHeigth);
		mChartAxisXRect = new RectF(mChartRect.left, mChartRect.bottom, mChartRect.right, h);
		mChartAxisYRect = new RectF(0, mChartRect.top, mAxisYWidth, mChartRect.bottom);

		// trigger zoom of the selected position always if view measures change
		int pos = mSelectedPosition;
		// Clearing the position lets setSelection get past its unchanged-position check, so
		// mSelectedPosX is recomputed for the new size and the listener fires again.
		mSelectedPosition = 0;
		setSelection(pos);
	}

	/**
	 * Selects the bar under a touch inside the chart area.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches left or right of the plot area are left to the default handling.
		if (event.getX() < mChartRect.left || event.getX() > mChartRect.right) {
			return super.onTouchEvent(event);
		} else {
			setSelection(event.getX());
			return true;
		}
	}

	/**
	 * Set the current selection to the specified x position.
	 * 
	 * If the x position less than first or greater than last element the border elements will be selected.
	 * 
	 * @param x
	 *            Current x position.
	 */
	private void setSelection(float x) {
		float avgWidth = mChartAxisXRect.width() / (mAdapter.getCount() + mBarAdds[mBarAdds.length - 1]);
		// Half of the 27 extra base widths is treated as a dead zone at each end. The rest maps
		// linearly: with 10px base width, x = left+160 gives (160-135)/10 = 2, so position 3.
		float extraWidth = mBarAdds[mBarAdds.length - 1] * avgWidth / 2.0f;
		if (x < mChartRect.left + extraWidth) {
			setSelection(1);
		} else if (x > mChartRect.right - extraWidth) {
			setSelection(mAdapter.getCount());
		} else {
			// add 1 to keep the 1-based positions of the other selections
			setSelection((int) ((x - mChartRect.left - extraWidth) / avgWidth) + 1);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw background stripes
		float stripeHeight = 10f;
		float stripeGap = 5f;
		float top = mChartRect.bottom - stripeHeight;
		// Works upward from the bottom in 10px steps, painting half of each step. The partial band
		// left under the top is filled after the loop.
		while (top > mChartRect.top) {
			rect.set(mChartRect.left, top + stripeGap, mChartRect.right, top);
			canvas.drawRect(rect, mBackgroundPaint);
			top = top - stripeHeight;
		}
		if ((top + stripeGap) > mChartRect.top) {
			rect.set(mChartRect.left, mChartRect.top, mChartRect.right, top + stripeGap);
			canvas.drawRect(rect, mBackgroundPaint);
		}

		// Draw the Y axis label
		canvas.save();
		// After rotating -90 degrees around the origin, x runs up the view, so the label is
		// centred at -centerY.
		canvas.rotate(-90, 0, 0);
		mLabelPaint.setTextAlign(Align.CENTER);
		canvas.drawText(mAdapter.getYAxisName(), -mChartAxisYRect.centerY(), mLabelTextSize
				+ Utils.getInstance().dip2px(5), mLabelPaint);
		canvas.restore();

		// draw the Y axis spectrum
		double yScale = mAdapter.getMaxValue() * 1.2f;
		// 20% headroom above the largest value. Example: max 500 on 300px gives a 600 scale and
		// 0.5px per unit.
		double yTmp = mChartAxisYRect.height() / yScale;

		// set right alignment for scale labels
		// draw the Y axis spectrum
		int yScaleInt = 0;
		mSpectrumPaint.setTextAlign(Align.RIGHT);
		// mSpectrumYModulo must be positive, otherwise this loop never ends.
		while (yScaleInt <= yScale) {
			float yPos = (float) (mChartAxisYRect.bottom - yScaleInt * yTmp);
			rect.set(
					mChartAxisYRect.right - mChartBoarderWidth - mSpektrumLineShortLength,
					yPos - mChartBoarderWidth / 2.0f,
					mChartAxisYRect.right - mChartBoarderWidth,
					yPos + mChartBoarderWidth / 2.0f);
			canvas.drawRect(rect, mBoarderPaint);
			// Moving down by 0.3 of the text size centres the number vertically on its tick.
			canvas.drawText("" + yScaleInt,
					mChartAxisYRect.right - mChartBoarderWidth - mSpektrumLineLongLength, yPos
							+ mSpecturmTextSize * 0.3f, mSpectrumPaint);
			yScaleInt += mSpectrumYModulo;
		}

		// draw the Y axis line
		rect.set(mChartAxisYRect.right - mChartBoarderWidth, mChartAxisYRect.top,
				mChartAxisYRect.right,
				mChartAxisYRect.bottom);
		canvas.drawRect(rect, mBoarderPaint);

		// draw the right border line
		rect.set(mChartRect.right, mChartRect.top, mChartRect.right + mChartBoarderWidth,
				mChartRect.bottom + mChartBoarderWidth);
		canvas.drawRect(rect, mBoarderPaint);

		// Draw the X axis label
		mLabelPaint.setTextAlign(Align.CENTER);
		canvas.drawText(mAdapter.getXAxisName(), mChartAxisXRect.centerX(), mChartAxisXRect.bottom
				- Utils.getInstance().dip2px(15), mLabelPaint);

		// draw the X spectrum
		float avgWidth = mChartAxisXRect.width() / (mAdapter.getCount() + mBarAdds[mBarAdds.length - 1]);
		// Set text alignment to center
		mSpectrumPaint.setTextAlign(Align.CENTER);
		for (int position = 1; position <= mAdapter.getCount(); position++) {

			// Calculate the start and end positions
			float barFactor;
			// Maps this position into the zoom tables so that the selected bar falls on index 3.
			float barAdd;
			// Current relative position
			int relativePosition = position - mSelectedPosition + (mBarFactors.length / 2);
			// position is outside factor list, so use a plain bar width
			if (relativePosition < 0) {
				barFactor = 1f;
				barAdd = 0f;
			} else if (relativePosition >= mBarFactors.length) {
				barFactor = 1f;
				// Bars right of the window are shifted by the full 27 extra base widths.
				barAdd = mBarAdds[mBarAdds.length - 1];
			} else {
				barFactor = mBarFactors[relativePosition];
				barAdd = mBarAdds[relativePosition];
			}

			float barLeft = mChartAxisXRect.left + position * avgWidth - avgWidth + barAdd * avgWidth;
			float barRight = barLeft + barFactor * avgWidth;
			float barCenter = (barRight - barLeft) / 2.0f;
			float deltaYPos = barLeft + barCenter;

			// Long ticks every mSpectrumXModulo/2 positions. mSpectrumXModulo must be at least 2,
			// or this modulo divides by zero.
			float yEnd;
			// this is a long long spektrum
			if (position % (mSpectrumXModulo / 2) == 0) {
				yEnd = mSpektrumLineLongLength;
			} else {
				yEnd = mSpektrumLineShortLength;
			}

			mBarRect.left = deltaYPos - mChartBoarderWidth / 2.0f;
			mBarRect.top = mChartAxisXRect.top + mChartBoarderWidth;
			mBarRect.right = deltaYPos + mChartBoarderWidth / 2.0f;
			mBarRect.bottom = mChartAxisXRect.top + mChartBoarderWidth + yEnd;

			canvas.drawRect(mBarRect, mBoarderPaint);

			// print scale number
			if (position % mSpectrumXModulo == 0) {
				canvas.drawText(
						"" + position,
						deltaYPos,
						mChartAxisXRect.top + mChartBoarderWidth + mSpektrumLineLongLength
								+ mSpecturmTextSize,
						mSpectrumPaint);

			}

			// is the current x-selected position
			if (mSelectedPosition == position) {
				mBarPaint.setColor(BAR_COLOR_SELECTED);
				// set selected values
				if (mSelectedPosX == -1 && mOnSelectListener != null && mAdapter != null) {
					// Reached only on the first draw before any size-based calculation, so the
					// listener still gets an initial callback.
					mSelectedPosX = deltaYPos;
					mOnSelectListener.onSelect(this, mAdapter.getItem(mSelectedPosition - 1));
				}
				mSelectedPosX = deltaYPos;

			} else {
				mBarPaint.setColor(BAR_COLOR_UNSELECTED);
			}
			// Calculate column top from the item value
			float barHeight = (float) (mChartRect.bottom - mAdapter.getValue(position - 1) * yTmp);
			// barHeight is the top edge in pixels. The chart and Y axis rects share their top and
			// bottom, so yTmp applies here as well.
			rect.set(barLeft + mChartBoarderWidth / 2.0f, barHeight, barRight - mChartBoarderWidth
					/ 2.0f, mChartRect.bottom);
			canvas.drawRect(rect, mBarPaint);
		}

		// draw the x axis line
		rect.set(mChartAxisXRect.left - mChartBoarderWidth, mChartAxisXRect.top,
				mChartAxisXRect.right, mChartAxisXRect.top + mChartBoarderWidth);
		canvas.drawRect(rect, mBoarderPaint);
	}

	/**
	 * Set modulo for x axis spectrum
	 * 
	 * @param mod
	 *            New modulo
	 */
	public void setSpektrumXModulo(int mod) {
		mSpectrumXModulo = mod;
	}

	/**
	 * @return The modulo for write x spectrum values
	 */
	public int getSpektrumXModulo() {
		return mSpectrumXModulo;
	}

	/**
	 * Set modulo for y axis spectrum
	 * 
	 * @param mod
	 *            New Modulo
	 */
	public void setSpektrumYModulo(int mod) {
		mSpectrumYModulo = mod;
	}

	/**
	 * @return The modulo for write y spectrum values
	 */
	public int getSpektrumYModulo() {
		return mSpectrumYModulo;
	}

	/**
	 * Handle keyboard input. Switch to the left or right.
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only when the selection moved. At either end the key goes to the default
		// handling, so focus can leave the view.
		int oldPos = mSelectedPosition;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mSelectedPosition > 1) {
				setSelection(oldPos - 1);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mSelectedPosition < mAdapter.getCount()) {
				setSelection(oldPos + 1);
				return true;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @return Returns the bounding rect of the chart area
	 */
	public RectF getChartRect() {
		return mChartRect;
	}

	/**
	 * @return Returns the bounding rect of the x axis
	 */
	public RectF getChartAxisXRect() {
		return mChartAxisXRect;
	}

	/**
	 * @return Returns the bounding rect of the y axis
	 */
	public RectF getChartAxisYRect() {
		return mChartAxisYRect;
	}

	/**
	 * This method returns the center of the currently selected bar x position (zoom position)
	 * 
	 * @return x position of the center of the selected bar
	 */
	public float getSelectedPosX() {
		return mSelectedPosX;
	}

	/**
	 * @return Current position
	 */
	public int getSelectedPos() {
		return mSelectedPosition;
	}

	/**
	 * Set the new OnSelectListener
	 * 
	 * @param mOnSelectListener
	 *            The new listener instance
	 */
	public void setOnSelectListener(OnSelectListener mOnSelectListener) {
		this.mOnSelectListener = mOnSelectListener;
	}
}
