/*
 * ScrollView that passes each scroll change to one optional listener, along with itself and the
 * new and old x and y offsets.
 */
package com.misalia.pte.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ImageToActionBarScrollView extends ScrollView {

	public interface OnScrollViewListener {
		void onScrollChanged(ImageToActionBarScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private OnScrollViewListener mOnScrollViewListener;

	public ImageToActionBarScrollView(Context context) {
		super(context);
	}

	public ImageToActionBarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageToActionBarScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollViewListener(OnScrollViewListener listener) {
		mOnScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The listener runs before the superclass handler; with none set, only the default
		// handling runs.
		if (mOnScrollViewListener != null) {
			mOnScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
