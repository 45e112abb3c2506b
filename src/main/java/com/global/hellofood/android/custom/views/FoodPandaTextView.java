/*
 * Adds no behaviour. The three constructors pass straight to ActionBarTextView, so the view can be
 * built from code, from XML, or from XML with a style.
 */
package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import com.markupartist.android.widget.ActionBarTextView;

/**
 * The app's TextView: drawn in the app font from assets, as ActionBarTextView is.
 */
public class FoodPandaTextView extends ActionBarTextView {

	public FoodPandaTextView(Context context) {
		super(context);
	}

	public FoodPandaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodPandaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
