package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Applies Roboto Regular from assets in the two- and three-argument constructors. The
 * single-argument constructor keeps the platform typeface.
 */
public class ActionBarEditText extends EditText{
	private static final String TAG = "FoodPandaEditView";
	private static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";

	public ActionBarEditText(Context context) {
		super(context);
	}

	/**Constructor for the custom EditText
	 * @param context Context in which the EditText is present
	 * @param attrs AttributeSet of the parser
	 */
	public ActionBarEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, DEFAULT_FONT);
	}

	/**Constructor for the custom EditText
	 * @param context Context in which the EditText is present
	 * @param attrs AttributeSet of the parser
	 * @param defStyle Style if mentioned
	 */
	public ActionBarEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, DEFAULT_FONT);
	}

	/**Method to apply the custom font on the EditText
	 * @param ctx Context in which the EditText is present
	 * @param asset Name of the asset/font
	 */
	public boolean setCustomFont(Context ctx, String asset) {
		Typeface tf = null;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), asset);
		} catch (Exception e) {
			// This is a reference comparison. The retry passes the constant itself, so recursion
			// stops after one fallback.
			if(asset == DEFAULT_FONT)
				return false;
			return setCustomFont(ctx, DEFAULT_FONT);
		}
		setTypeface(tf);
		return true;
	}
}
