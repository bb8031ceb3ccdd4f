/*
 * Horizontal scroll view that keeps child views from blocking its touch interception, passes each
 * touch to its single child, and reports its horizontal offset to an optional ScrollListener.
 */
package com.misalia.pte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import w1.ScrollListener;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignoring the request also keeps it from reaching parent views.
     */
    @Override
    public final void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // don't allow to propagate this event
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The vertical value is always reported as 0.
            scrollListener.onScroll(this, getScrollX(), 0);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // this allows us to send the event back to the child
        if (getChildCount() == 1) {
            getChildAt(0).onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}
