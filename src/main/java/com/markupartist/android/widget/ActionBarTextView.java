package com.markupartist.android.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Applies Roboto Regular from assets in every constructor, so any way of creating this view gets
 * that font when the asset loads.
 */
public class ActionBarTextView extends TextView{
	private static final String TAG = "TextView";
	private static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";

	/**Constructor for the custom TextView
	 * @param context Context in which the TextView is present
	 */
	public ActionBarTextView(Context context) {
		super(context);
		setCustomFont(context, DEFAULT_FONT);
	}

	/**Constructor for the custom TextView
	 * @param context Context in which the TextView is present
	 * @param attrs AttributeSet of the parser
	 */
	public ActionBarTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, DEFAULT_FONT);
	}

	/**Constructor for the custom TextView
	 * @param context Context in which the TextView is present
	 * @param attrs AttributeSet of the parser
	 * @param defStyle Style if mentioned
	 */
	public ActionBarTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, DEFAULT_FONT);
	}

	/**Method to apply the custom font on the TextView
	 * @param ctx Context in which the TextView is present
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
