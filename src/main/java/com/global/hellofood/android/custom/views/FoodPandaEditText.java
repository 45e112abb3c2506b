package com.global.hellofood.android.custom.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the app font from assets. Every constructor applies it, so fields built in
 * code (AddressLineView) get it too. If the asset cannot be loaded the platform typeface stays.
 */
public class FoodPandaEditText extends EditText {
	private static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";

	public FoodPandaEditText(Context context) {
		super(context);
		setCustomFont(context);
	}

	public FoodPandaEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context);
	}

	public FoodPandaEditText(Context context, AttributeSet attrs, int defStyle) {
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
