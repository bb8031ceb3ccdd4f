package com.misalia.pte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Scrolls its single child horizontally and vertically by drag and fling. The scroll position is
 * kept within the child's bounds and every change is reported to the OnScrollListener.
 */
public class TwoDScrollView extends FrameLayout {

	public interface OnScrollListener {
		/**
		 * Called after every change of the scroll position; currentX and currentY are the new
		 * offsets in pixels.
		 */
		void scrollTo(View who, int currentX, int currentY);
	}

	private OnScrollListener mOnScrollListener;
	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private int mMaximumVelocity;
	private float mLastMotionX;
	private float mLastMotionY;
	private boolean mIsBeingDragged;

	public TwoDScrollView(Context context) {
		super(context);
		init(context);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// FrameLayout may have measured a MATCH_PARENT child to this view's size; measure it again
		// without bounds.
		if (getChildCount() > 0) {
			measureUnbounded(getChildAt(0), true);
		}
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
		// This view's own size is not known yet here, so there is nothing to fill.
		measureUnbounded(child, false);
	}

	/**
	 * Measures the child as large as it wants in both directions. A MATCH_PARENT child smaller
	 * than this view is stretched to fill it when fill is set.
	 */
	private void measureUnbounded(View child, boolean fill) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int horizontal = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin;
		int vertical = getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childWidthSpec = getChildMeasureSpec(unspecified, horizontal, lp.width);
		int childHeightSpec = getChildMeasureSpec(unspecified, vertical, lp.height);
		child.measure(childWidthSpec, childHeightSpec);

		int availableWidth = getMeasuredWidth() - horizontal;
		int availableHeight = getMeasuredHeight() - vertical;
		boolean fillWidth = lp.width == ViewGroup.LayoutParams.MATCH_PARENT && child.getMeasuredWidth() < availableWidth;
		boolean fillHeight = lp.height == ViewGroup.LayoutParams.MATCH_PARENT && child.getMeasuredHeight() < availableHeight;
		if (fill && (fillWidth || fillHeight)) {
			if (fillWidth) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
			}
			if (fillHeight) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
			}
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The child always starts at the top left corner; gravity would push a larger child off
		// the left or top edge.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childLeft = getPaddingLeft() + lp.leftMargin;
			int childTop = getPaddingTop() + lp.topMargin;
			child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
		}
		// The content may have shrunk; bring the position back into range.
		scrollTo(getScrollX(), getScrollY());
	}

	private int getScrollRangeX() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int contentWidth = child.getWidth() + lp.leftMargin + lp.rightMargin;
		return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private int getScrollRangeY() {
		if (getChildCount() == 0) {
			return 0;
		}
		View child = getChildAt(0);
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int contentHeight = child.getHeight() + lp.topMargin + lp.bottomMargin;
		return Math.max(0, contentHeight - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}

	/**
	 * Scrolls to the given position, clamped so the view never shows space beyond the child.
	 */
	@Override
	public void scrollTo(int x, int y) {
		int clampedX = Math.max(0, Math.min(x, getScrollRangeX()));
		int clampedY = Math.max(0, Math.min(y, getScrollRangeY()));
		super.scrollTo(clampedX, clampedY);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.scrollTo(this, l, t);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}

	/**
	 * Takes the gesture away from the child once the finger has moved past the touch slop, so a
	 * drag that starts on a clickable cell still scrolls.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A touch during a fling stops it and is kept by this view.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			if ((dx > mTouchSlop && getScrollRangeX() > 0) || (dy > mTouchSlop && getScrollRangeY() > 0)) {
				mIsBeingDragged = true;
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			int deltaX = (int) (mLastMotionX - x);
			int deltaY = (int) (mLastMotionY - y);
			if (!mIsBeingDragged && (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop)) {
				mIsBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mIsBeingDragged) {
				// Only the whole pixels used are taken off, so slow drags do not lose distance.
				mLastMotionX -= deltaX;
				mLastMotionY -= deltaY;
				scrollTo(getScrollX() + deltaX, getScrollY() + deltaY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityX) > mMinimumVelocity || Math.abs(velocityY) > mMinimumVelocity) {
					mScroller.fling(getScrollX(), getScrollY(), -velocityX, -velocityY, 0, getScrollRangeX(), 0, getScrollRangeY());
					postInvalidateOnAnimation();
				}
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
