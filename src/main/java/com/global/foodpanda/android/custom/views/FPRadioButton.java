/*
 * Radio button subclass with only the inflation constructor; it behaves as the platform
 * RadioButton.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** The app's radio button. */
public class FPRadioButton extends RadioButton {

    public FPRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
