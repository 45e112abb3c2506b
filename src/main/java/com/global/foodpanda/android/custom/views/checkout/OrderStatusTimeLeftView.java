/*
 * Shows delivery progress as a horizontal bar scaled 0 to 100 and a minutes-left label.
 * setProgress updates both and may be called repeatedly as time passes.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

/** The delivery countdown: a bar filled to the given percent and the minutes left (none when negative). */
public class OrderStatusTimeLeftView extends LinearLayout {
    private final ProgressBar bar;
    private final FoodPandaTextView minutesView;

    public OrderStatusTimeLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        minutesView = new FoodPandaTextView(context);
        addView(minutesView);
    }

    public void setProgress(float percent, long minutesLeft) {
        // Rounded to the nearest whole percent, e.g. 42.6 becomes 43; the bar itself keeps the
        // value between 0 and its max of 100.
        bar.setProgress(Math.round(percent));
        // Zero still shows, as "0" minutes; only negative values hide the label.
        if (minutesLeft >= 0) {
            minutesView.setFormattedText(R.string.NEXTGEN_IN_X_MINUTES, String.valueOf(minutesLeft));
            minutesView.setVisibility(VISIBLE);
        } else {
            minutesView.resetCustomText();
            minutesView.setVisibility(GONE);
        }
    }
}
