/*
 * Shows a row of card logos, one ImageView per type, each tagged with its type string.
 * highlightCardType matches that tag to dim all logos but one, and clearHighlight restores them.
 * The highlighted field only records whether a highlight is in effect.
 */
package com.global.foodpanda.android.custom.views.checkout.acceptedcards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.global.hellofood.android.R;

import unnamed.CardUtils;

/** The logos of the accepted card types; highlighting one type dims the others. */
public class AcceptedCardView extends LinearLayout {
    private String highlighted;

    public AcceptedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCardType(String type) {
        ImageView logo = new ImageView(getContext());
        logo.setImageResource(logoFor(type));
        // The tag is what highlightCardType compares the type against.
        logo.setTag(type);
        addView(logo);
    }

    public void showAllCardTypes() {
        // Cleared first, so repeated calls do not duplicate logos.
        removeAllViews();
        for (String type : new String[]{CardUtils.VISA, CardUtils.MASTERCARD, CardUtils.AMERICAN_EXPRESS, CardUtils.JCB, CardUtils.CHINA_UNION_PAY}) {
            addCardType(type);
        }
    }

    private static int logoFor(String type) {
        if (CardUtils.VISA.equals(type)) {
            return R.drawable.card_type_visa;
        } else if (CardUtils.MASTERCARD.equals(type) || CardUtils.MASTER.equals(type)) {
            return R.drawable.card_type_mastercard;
        } else if (CardUtils.AMERICAN_EXPRESS.equals(type)) {
            return R.drawable.card_type_amex;
        } else if (CardUtils.JCB.equals(type)) {
            return R.drawable.card_type_jcb;
        } else if (CardUtils.CHINA_UNION_PAY.equals(type)) {
            return R.drawable.card_type_union_pay;
        }
        // Any other type, null included, gets the generic logo.
        return R.drawable.card_type_generic;
    }

    /** Dims every logo but the type's ("unknown" dims them all). */
    public void highlightCardType(String type) {
        // Logos added after this call keep full opacity.
        highlighted = type;
        for (int i = 0; i < getChildCount(); i++) {
            View logo = getChildAt(i);
            logo.setAlpha(type.equals(logo.getTag()) ? 1f : 0.3f);
        }
    }

    public boolean isCardTypeHighlighted() {
        // True after any highlight, even one that matched no logo.
        return highlighted != null;
    }

    public void clearHighlight() {
        highlighted = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(1f);
        }
    }
}
