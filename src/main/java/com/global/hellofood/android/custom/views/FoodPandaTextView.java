package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn in the app font from assets. Every constructor applies it. If the asset cannot be
 * loaded the platform typeface stays.
 */
public class FoodPandaTextView extends TextView {
	private static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";

	public FoodPandaTextView(Context context) {
		super(context);
		setCustomFont(context);
	}

	public FoodPandaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public FoodPandaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context);
	}

	private void setCustomFont(Context context) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
			// keeps a bold or italic style set in the layout
			Typeface current = getTypeface();
			setTypeface(font, current != null ? current.getStyle() : Typeface.NORMAL);
		} catch (Exception e) {
			// keep the platform typeface
		}
	}
}
