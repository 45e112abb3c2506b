/*
 * Check box subclass with only the inflation constructor; it behaves as the platform CheckBox.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** The app's check box. */
public class FPCheckbox extends CheckBox {

    public FPCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
