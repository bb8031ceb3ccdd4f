/*
 * Image button that repeats its click while held down. After 500 ms a Timer fires every 70 ms and
 * sends a message to a Handler, which calls the click listener on that Handler's thread. Release
 * or cancel stops the timer, drops queued repeats and tells the touch-ends listener.
 */
package com.misalia.pte.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

public class DialButton extends ImageButton {

	private OnClickListener mOnClickListener;

	private OnTouchEnds mOnTouchEndsListener;

	public DialButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialButton(Context context) {
		super(context);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Kept so the Handler can call it for repeated clicks; super still gets it for the single
		// tap.
		mOnClickListener = listener;
		super.setOnClickListener(listener);
	}

	public void setOnTouchEndsListener(OnTouchEnds listener) {
		mOnTouchEndsListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean res;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Any earlier press's timer and thread are stopped first, so two repeat timers never
			// run at once.
			if (mTimer != null) {
				mTimer.cancel();
				mTimerThread.cancel();
				mTimer = null;
			}
			mTimer = new DialButtonTask();
			mTimerThread = new Timer();
			mTimerThread.scheduleAtFixedRate(mTimer, 500, 70);
			res = super.onTouchEvent(ev);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTimer != null) {
				mTimer.cancel();
				mTimerThread.cancel();
				mTimer = null;
			}
			// Removes repeat clicks already queued but not yet handled, so none arrive after the
			// finger lifts.
			mClickHandler.removeMessages(0);
			if (mOnTouchEndsListener != null)
				mOnTouchEndsListener.onTouchEnds(this);
			// falls through to the default handling
		default:
			res = super.onTouchEvent(ev);
		}
		return res;
	}

	/**
	 * Interface definition for a callback to be invoked when a touch event
	 * ends.
	 */
	public interface OnTouchEnds {
		void onTouchEnds(View button);
	};

	/** Repeats clicks while the button is held down. */
	private DialButtonTask mTimer;
	/** The thread that runs mTimer; cancelled with it, so each press's thread ends. */
	private Timer mTimerThread;

	/**
	 * Created with no Looper argument, so its messages are handled on the thread that built the
	 * view.
	 */
	private Handler mClickHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mOnClickListener != null) {
				mOnClickListener.onClick(DialButton.this);
			}
		}
	};

	private class DialButtonTask extends TimerTask {
		@Override
		public void run() {
			mClickHandler.sendEmptyMessage(0);
		}
	}
}
