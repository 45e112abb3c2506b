/*
 * Layout that keeps at most one CheckableLinearLayout among its descendants checked. Rows report
 * every change of their checked flag to onChildCheckedChanged. A newly checked row's id becomes
 * checkedId, the row checked before is unchecked, and the listener hears the new id. check and
 * clearCheck act by setting a row's flag, so every change takes the same path. Rows need distinct
 * ids, because lookups go through findViewById.
 */
package com.global.foodpanda.android.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Holds CheckableLinearLayouts (at any depth) of which at most one is checked, like a RadioGroup. */
public class RadioLinearLayout extends LinearLayout {
    /**
     * View.NO_ID while nothing is checked.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;

    public interface OnCheckedChangeListener {
        /**
         * The default forwards to onDeliveryTypeChanged, so a listener may implement either
         * method.
         */
        default void onCheckedChanged(RadioLinearLayout group, int checkedId) {
            onDeliveryTypeChanged(group, checkedId);
        }

        default void onDeliveryTypeChanged(RadioLinearLayout group, int checkedId) {
        }
    }

    public RadioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener value) {
        listener = value;
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void check(int id) {
        View view = findViewById(id);
        if (view instanceof CheckableLinearLayout) {
            ((CheckableLinearLayout) view).setChecked(true);
        }
    }

    public void clearCheck() {
        View view = checkedId != View.NO_ID ? findViewById(checkedId) : null;
        // checkedId is cleared before the row is unchecked, so the row's report back finds no
        // match.
        checkedId = View.NO_ID;
        if (view instanceof CheckableLinearLayout) {
            ((CheckableLinearLayout) view).setChecked(false);
        }
    }

    void onChildCheckedChanged(CheckableLinearLayout child) {
        // An unchecked row clears checkedId only if it was the checked one, and the listener is
        // not told.
        if (!child.isChecked()) {
            if (child.getId() == checkedId) {
                checkedId = View.NO_ID;
            }
            return;
        }
        int previous = checkedId;
        checkedId = child.getId();
        // When the same id is checked again, previous equals the new id and nothing is unchecked.
        View old = previous != View.NO_ID && previous != checkedId ? findViewById(previous) : null;
        if (old instanceof CheckableLinearLayout) {
            ((CheckableLinearLayout) old).setChecked(false);
        }
        if (listener != null) {
            // The listener fires after the old row was unchecked, so it sees a single checked row.
            listener.onCheckedChanged(this, checkedId);
        }
    }
}
