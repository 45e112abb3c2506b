/*
 * Keeps an expiry date field in the shape produced by its ExpiryDateInput: each edit is run
 * through format and written back. Validity and the month and year parts are read from the current
 * text on every call. setDateInput swaps the helper, so setCurrentDate must follow it, since it
 * goes to whichever helper is current.
 */
package com.global.foodpanda.android.custom.views.checkout.expirationdate;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.global.foodpanda.android.custom.views.FoodPandaEditText;

import java.util.Calendar;

import unnamed.ExpiryDateInput;

/** The card's expiry date field: typing is formatted as "MM / YY" and checked by its ExpiryDateInput. */
public class CreditCardExpirationDateEditText extends FoodPandaEditText implements TextWatcher {
    private ExpiryDateInput dateInput = new ExpiryDateInput();
    /**
     * Set while this watcher rewrites the text, because the rewrite fires afterTextChanged again.
     */
    private boolean formatting;

    public CreditCardExpirationDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setDateInput(ExpiryDateInput input) {
        dateInput = input;
    }

    public void setCurrentDate(Calendar date) {
        dateInput.setCurrentDate(date);
    }

    public boolean isDateValid() {
        return dateInput.isValid(getText().toString());
    }

    public String getMonthPart() {
        return dateInput.getMonth(getText().toString());
    }

    public String getYearPart() {
        return dateInput.getYear(getText().toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String formatted = dateInput.format(s.toString());
        // Writing only when the text differs stops the rewriting once the text is already in its
        // formatted shape.
        if (!formatted.equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
