/*
 * Image view that acts as a check box. A click toggles the checked flag, which adds state_checked
 * to the drawable state so a selector drawable can show it, and a listener hears each real change.
 * Its error text goes to a separate text view, and is cleared instead while the box does not need
 * to be checked.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * A check box drawn by an image (state_checked selects the drawable). Its error message goes to the
 * error handler text view, and only while it needs to be checked.
 */
public class CheckableImageView extends ImageView implements Checkable {
    /**
     * Merged into the drawable state while checked; onCreateDrawableState reserves one slot for
     * it.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    /**
     * True by default, so error ids pass through until a caller marks the box as optional.
     */
    private boolean needsToBeChecked = true;
    private FoodPandaTextView errorHandler;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView view, boolean isChecked);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable lets a tap reach performClick even without a click listener.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Toggling before super means a click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean value) {
        // Setting the same value again neither refreshes the drawable nor calls the listener.
        if (checked != value) {
            checked = value;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, value);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener value) {
        listener = value;
    }

    public void setNeedsToBeChecked(boolean value) {
        needsToBeChecked = value;
    }

    public void setErrorHandler(FoodPandaTextView handler) {
        errorHandler = handler;
    }

    /** Shows the message of id through the error handler; 0 clears it. */
    public void setErrorText(int id) {
        if (errorHandler != null) {
            // While the box need not be checked, any id becomes 0, which clears the message.
            errorHandler.setErrorText(needsToBeChecked ? id : 0);
        }
    }

    public void setErrorMessage(int id) {
        setErrorText(id);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
