/*
 * Measures its height with almost no limit, so the grid lays out every row at full height.
 */
package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that is as tall as all its rows, so it can sit inside a scroll view and show every item
 * without scrolling on its own.
 */
public class FoodPandaExpandableList extends GridView {

	public FoodPandaExpandableList(Context context) {
		super(context);
	}

	public FoodPandaExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodPandaExpandableList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A MeasureSpec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can hold; AT_MOST with that size lets the grid take the height of all
		// its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
