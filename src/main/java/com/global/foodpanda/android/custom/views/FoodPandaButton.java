/*
 * Button whose label comes from Translator by string id, optionally formatted with arguments.
 * Setting plain text first drops any translation still pending for this button, so it cannot
 * overwrite the new text.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.Translator;

/** A button whose label is looked up by string id through Translator. */
public class FoodPandaButton extends Button {

    public FoodPandaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomText(int id) {
        Translator.getInstance().getTextById(getContext(), this, null, id);
    }

    public void setCustomText(CharSequence text) {
        Translator.getInstance().removePendingUpdates(this, null);
        setText(text);
    }

    public void setLocalizedText(int id, Object... args) {
        Translator.getInstance().getTextByIdFormatted(getContext(), this, null, id, args);
    }
}
