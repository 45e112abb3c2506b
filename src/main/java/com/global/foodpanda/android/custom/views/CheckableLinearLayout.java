/*
 * Layout used as a checkable row. Each change of its checked flag is pushed down to every
 * Checkable descendant and shown through state_checked. It is also reported to the nearest
 * RadioLinearLayout ancestor, which then unchecks the row checked before. In radio mode a click on
 * a checked row does nothing, so only the group or a direct setChecked(false) can clear it.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A row that is checked by a click, shows it through state_checked and its Checkable children, and
 * reports to the RadioLinearLayout around it. With radio behaviour a click never unchecks it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private boolean radioBehaviour;

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setHasRadioBehaviour(boolean radio) {
        radioBehaviour = radio;
    }

    @Override
    public boolean performClick() {
        // A row that is unchecked, or that has no radio behaviour, toggles; a checked radio row
        // stays checked.
        if (!radioBehaviour || !checked) {
            toggle();
        }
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
        // An unchanged value returns at once, so repeated calls notify neither the children nor
        // the group.
        if (checked == value) {
            return;
        }
        checked = value;
        setCheckedChildren(this, value);
        refreshDrawableState();
        // Only the nearest RadioLinearLayout is told, however deep the row sits.
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof RadioLinearLayout) {
                ((RadioLinearLayout) parent).onChildCheckedChanged(this);
                break;
            }
        }
    }

    /**
     * Recursion stops at the first Checkable on each branch and leaves whatever is inside it
     * alone; plain groups are searched through.
     */
    private static void setCheckedChildren(ViewGroup group, boolean value) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(value);
            } else if (child instanceof ViewGroup) {
                setCheckedChildren((ViewGroup) child, value);
            }
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
