/*
 * Edit text that shows one message at a time: an error in red or a success note in green. The
 * message goes to FoodPandaTextView.showMessage, which writes it into the linked error view or
 * sets it as this field's own error. Only an error is remembered in customError, so hasError and
 * validation see errors but not success notes. Typing that changes the text length clears a shown
 * error.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.Translator;

/**
 * World B's edit text: world A's FoodPandaEditText plus an error or success message, shown in the
 * error view when one is set (else as the field's error) and cleared when the user edits the text.
 */
public class FoodPandaEditText extends com.global.hellofood.android.custom.views.FoodPandaEditText {
    /**
     * Non-null exactly while an error is the current message; success and clearMessage set it to
     * null.
     */
    private String customError;
    private TextView errorTextView;
    private boolean keepSpaceForHint;
    /**
     * True by default here, so messages align to the start of the error view.
     */
    private boolean drawAtStartOfParent = true;

    public FoodPandaEditText(Context context) {
        super(context);
    }

    public FoodPandaEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomError(int id) {
        // With no target view passed, the text comes back as the return value.
        setCustomError(Translator.getInstance().getTextById(getContext(), null, null, id));
    }

    public void setCustomError(String error) {
        customError = error;
        showMessage(error, Color.RED);
    }

    public String getCustomError() {
        return customError;
    }

    public boolean hasError() {
        return customError != null;
    }

    public boolean isError() {
        return hasError();
    }

    public void setSuccessMessage(String message) {
        customError = null;
        showMessage(message, Color.rgb(0, 150, 0));
    }

    public void setSuccessText(String message) {
        setSuccessMessage(message);
    }

    public void clearMessage() {
        customError = null;
        showMessage(null, Color.RED);
    }

    public void setErrorTextView(TextView view) {
        errorTextView = view;
    }

    /** Keeps the error view's space (invisible rather than gone) while there is no message. */
    public void setShouldKeepSpaceForHintAlways(boolean keep) {
        keepSpaceForHint = keep;
    }

    public void setDrawAtStartOfParent(boolean atStart) {
        drawAtStartOfParent = atStart;
    }

    private void showMessage(String text, int color) {
        if (errorTextView != null) {
            // The colour goes onto the error view only; a message shown as the field's own error
            // keeps the platform look.
            errorTextView.setTextColor(color);
        }
        FoodPandaTextView.showMessage(this, errorTextView, text, drawAtStartOfParent, keepSpaceForHint);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only a change in length clears the error: replacing one character with another keeps it.
        if (customError != null && lengthBefore != lengthAfter) {
            clearMessage();
        }
    }
}
