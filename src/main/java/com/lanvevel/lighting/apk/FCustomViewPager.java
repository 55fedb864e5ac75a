package com.lanvevel.lighting.apk;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Turns off swiping in a ViewPager, so pages change only through setCurrentItem calls.
 */
public class FCustomViewPager extends ViewPager {
	/**
	 * Private and set nowhere else, so both touch handlers always return false and the pager
	 * ignores drags.
	 */
	private boolean swipeEnabled = false;

	public FCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.swipeEnabled) {
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.swipeEnabled) {
			return super.onTouchEvent(event);
		}
		return false;
	}
}
