/*
 * Builds a horizontal row in code: a title that takes the spare width, then an indicator text,
 * then a switch. The switch stays GONE until setChecked or setOnCheckedChangeListener is first
 * called, and no code here hides it again.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A settings line: its title (the string of the element's android:text), an indicator text at the
 * end, and a switch shown once the row is used as an on/off setting.
 */
public class SettingsRow extends LinearLayout {
    private final FoodPandaTextView indicator;
    private final SwitchCompat toggle;

    public SettingsRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        FoodPandaTextView title = new FoodPandaTextView(context);
        // The title is read as a resource id from the android namespace's text attribute. A
        // literal string in android:text, or a row with no attributes, yields 0, so the title
        // stays empty.
        int titleId = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
        if (titleId != 0) {
            title.setCustomText(titleId);
        }
        // Width 0 with weight 1 lets the title fill whatever the indicator and switch leave, which
        // pushes them to the end of the row.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicator = new FoodPandaTextView(context);
        addView(indicator);
        toggle = new SwitchCompat(context);
        toggle.setVisibility(GONE);
        addView(toggle);
    }

    public void setIndicatorText(String text) {
        indicator.setText(text);
    }

    public void setChecked(boolean checked) {
        toggle.setVisibility(VISIBLE);
        toggle.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        toggle.setVisibility(VISIBLE);
        toggle.setOnCheckedChangeListener(listener);
    }
}
