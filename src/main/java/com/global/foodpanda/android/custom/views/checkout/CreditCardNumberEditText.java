/*
 * Derives everything from the current text on each call: the digits-only number, the type
 * CardUtils detects from it, and validity. A number is valid only when its digit count equals one
 * of that type's valid lengths and it then passes the Luhn check.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.util.AttributeSet;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;

import unnamed.CardUtils;

/** The card number field: its digits, the card type they show, and whether length and Luhn check pass. */
public class CreditCardNumberEditText extends FoodPandaEditText {

    public CreditCardNumberEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCardNumbers() {
        return CardUtils.digitsOnly(getText().toString());
    }

    public String getCardType() {
        return CardUtils.detectType(getCardNumbers());
    }

    public boolean isNumberValid() {
        String number = getCardNumbers();
        for (int length : CardUtils.validLengths(getCardType())) {
            if (number.length() == length) {
                return CardUtils.isValidLuhn(number);
            }
        }
        // A number whose length matches none of the type's lengths is invalid without any Luhn
        // check.
        return false;
    }
}
