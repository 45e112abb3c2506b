/*
 * Adds no behaviour. The three constructors pass straight to ActionBarEditText, so the view can be
 * built from code, from XML, or from XML with a style.
 */
package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import com.markupartist.android.widget.ActionBarEditText;

/**
 * The app's EditText: drawn in the app font from assets, as ActionBarEditText is.
 */
public class FoodPandaEditText extends ActionBarEditText {

	public FoodPandaEditText(Context context) {
		super(context);
	}

	public FoodPandaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodPandaEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
