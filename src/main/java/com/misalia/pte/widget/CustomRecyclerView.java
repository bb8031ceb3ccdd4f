/*
 * RecyclerView that turns absolute vertical scrollTo calls into relative scrolls and reports its
 * vertical offset to an optional ScrollListener.
 */
package com.misalia.pte.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import w1.ScrollListener;

public class CustomRecyclerView extends RecyclerView {
    public ScrollListener scrollListener;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public final void scrollTo(int dx, int dy) {
        // dx is ignored; the target y becomes a delta from the current offset: offset 120, target
        // 300 gives scrollBy(0, 180).
        scrollBy(0, dy - computeVerticalScrollOffset());
    }

    @Override
    public final void T() {
        if (scrollListener != null) {
            // The horizontal value is always reported as 0.
            scrollListener.onScroll(this, 0, computeVerticalScrollOffset());
        }
    }
}
