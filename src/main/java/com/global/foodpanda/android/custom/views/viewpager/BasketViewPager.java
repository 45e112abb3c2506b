/*
 * Lets the basket pager turn off paging by drag. When swipe is off it neither takes touch events
 * from its children nor handles any itself, while page changes made from code are not affected.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The basket's pager; with swipe disabled the user cannot page by dragging. */
public class BasketViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public BasketViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to child views.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
