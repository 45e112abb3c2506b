/*
 * Text view that draws three currency signs, taken from the country in AppConfig or "$" when none
 * is configured. The whole string is coloured light grey, and then its first budget signs in the
 * active colour. setActiveColor redraws with the stored budget, so the two setters may be called
 * in either order.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.AppConfig;

/** A vendor's budget (1 to 3) as three currency signs, the first `budget` of them in the active colour. */
public class BudgetView extends TextView {
    private static final int LEVELS = 3;
    private int activeColor = Color.BLACK;
    private int budget;

    public BudgetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActiveColor(int colorRes) {
        activeColor = ContextCompat.getColor(getContext(), colorRes);
        setBudget(budget);
    }

    public void setBudget(int value) {
        // The value is clamped to 0..3, so 5 becomes 3 and -1 becomes 0, and the coloured span
        // never runs past the text.
        budget = Math.max(0, Math.min(LEVELS, value));
        String sign = null;
        if (AppConfig.getCountryData() != null && AppConfig.getCountryData().getConfiguration() != null) {
            sign = AppConfig.getCountryData().getConfiguration().getCurrencySymbol();
        }
        if (TextUtils.isEmpty(sign)) {
            sign = "$";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < LEVELS; i++) {
            text.append(sign);
        }
        SpannableString styled = new SpannableString(text);
        styled.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span end counts characters, so longer symbols work: with "Rs" and budget 2 the text
        // is "RsRsRs" and its first 4 characters take the active colour.
        styled.setSpan(new ForegroundColorSpan(activeColor), 0, budget * sign.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(styled);
    }
}
