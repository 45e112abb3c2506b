/*
 * Wraps the page indicator so it keeps the pager it was attached to and hands it out through
 * getViewPager, which returns null until setViewPager has run.
 */
package com.global.foodpanda.android.custom.views.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/** The basket's page dots, which also hand out the pager they follow. */
public class BasketPagerIndicator extends CirclePageIndicator {
    private ViewPager viewPager;

    public BasketPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        // The parent binds to the pager first, then the pager is stored.
        super.setViewPager(pager);
        viewPager = pager;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
