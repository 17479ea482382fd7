package com.norlevik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener, and reports a stop once a drag or a fling
 * has ended: after the finger lifts, the position is checked every CHECK_DELAY ms until it no
 * longer changes.
 */
public class testScrollview extends ScrollView
{
	private static final int CHECK_DELAY = 100;

	private OnScrollListener onScrollListener;
	private int lastY;

	/**
	 * A stop is reported at the first check whose position equals the one CHECK_DELAY earlier.
	 * Otherwise the position is recorded and checked again.
	 */
	private final Runnable scrollChecker = new Runnable() {
		public void run() {
			if (getScrollY() == lastY) {
				if (onScrollListener != null)
					onScrollListener.onScrollStopped();
			} else {
				lastY = getScrollY();
				postDelayed(this, CHECK_DELAY);
			}
		}
	};

	public testScrollview(Context context) {
		super(context);
	}

	public testScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public testScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	/** True when the content is scrolled to its end (or is no taller than the view). */
	public boolean isAtBottom() {
		View child = getChildAt(0);
		if (child == null)
			return true;
		// Scrolled to 900 in a 600 px view with no bottom padding, a 1500 px child is at its end:
		// 900 + 600 >= 1500.
		return getScrollY() + getHeight() - getPaddingBottom() >= child.getBottom();
	}

	// Touches are watched here rather than in onTouchEvent, so a drag that starts on a child
	// (the product list) is seen too.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels the pending check, so no stop is reported while the finger is
			// down.
			removeCallbacks(scrollChecker);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The position is taken at lift, so a fling that keeps moving is seen at the first
			// check and rechecked.
			lastY = getScrollY();
			removeCallbacks(scrollChecker);
			postDelayed(scrollChecker, CHECK_DELAY);
			break;
		}
		// The event always goes on to ScrollView unchanged.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(x, y, oldX, oldY);
			// onScrolling follows every onScrollChanged, during a drag, a fling or a programmatic
			// scroll alike.
			onScrollListener.onScrolling();
		}
	}

	public interface OnScrollListener
	{
		void onScrollChanged(int x, int y, int oldX, int oldY);

		void onScrollStopped();

		void onScrolling();
	}

}
