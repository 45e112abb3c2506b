/*
 * Check box whose label is set either directly or by string id; for an id, the view is handed to
 * Translator, which fills in the text.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import unnamed.Translator;

/** A filter option check box whose label may come from a string id. */
public class FilterCheckbox extends CheckBox {

    public FilterCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomText(int id) {
        // This view is passed as the target, so Translator sets the label on it instead of
        // returning it here.
        Translator.getInstance().getTextById(getContext(), this, null, id);
    }

    public void setCustomText(CharSequence text) {
        setText(text);
    }
}
