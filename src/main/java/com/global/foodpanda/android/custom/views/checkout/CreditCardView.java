/*
 * Takes its last child as c once inflated. e() makes c the only visible child and sets the others
 * INVISIBLE, so they still take up layout space, and resets the Y rotation to 0.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A card with a front and a back side (c, its last child); e() shows the back once a flip ends. */
public class CreditCardView extends FrameLayout {
    public View c;

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        c = getChildAt(getChildCount() - 1);
    }

    public void e() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == c ? VISIBLE : INVISIBLE);
        }
        setRotationY(0);
    }
}
