/*
 * Shows the closing part of an order status screen in one of five states, chosen by setState:
 * hidden, in progress, late with two answer buttons, rateable with an active star bar, or rated
 * with a read-only bar. Button clicks and star changes made by the user go to the Listener given
 * to init. Until init runs, they are dropped. The state field is shared between setState and
 * onRatingChanged, so a rating reaches the listener only while the state is 2.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.hellofood.android.R;

import java.util.Calendar;

/**
 * The end of the order status: -1 hidden, 0 still in progress, 1 a late order (its time, with
 * "No" for still delayed and "Yes" for arrived), 2 rateable (a tap on the stars asks for the review), 3 the rating given.
 */
public class OrderStatusFinishedView extends LinearLayout implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Callbacks for the owning screen; each fires once per matching tap or star change.
     */
    public interface Listener {
        void cancelOrder();

        void requestRefund();

        void showRatingDialog(int rating);
    }

    private final FoodPandaTextView titleView;
    private final Button cancelButton;
    private final Button refundButton;
    private final RatingBar ratingBar;
    private Listener listener;
    private int state = -1;

    public OrderStatusFinishedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new FoodPandaTextView(context);
        addView(titleView);
        // a late order asks whether it has arrived: "No" reports it delayed, "Yes" arrived
        cancelButton = addButton(context, R.string.NEXTGEN_NO);
        refundButton = addButton(context, R.string.NEXTGEN_YES);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts hidden, with state -1 and an empty bar, until the owner sets a real state.
        setState(-1, null, 0);
    }

    private Button addButton(Context context, int textId) {
        FoodPandaButton button = new FoodPandaButton(context, null);
        button.setCustomText(textId);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public void init(Listener value, String vendorName) {
        listener = value;
        titleView.setText(vendorName);
    }

    public int getState() {
        return state;
    }

    /**
     * Every child's visibility is set on each call, so states can be switched in any order.
     * Example: 1 shows the title and both buttons with no bar; 2 shows the title and an active
     * bar; 3 shows only the bar, read-only.
     */
    public void setState(int value, Calendar date, int rating) {
        state = value;
        setVisibility(value < 0 ? GONE : VISIBLE);
        titleView.setVisibility(value == 1 || value == 2 ? VISIBLE : GONE);
        if (value == 1 && date != null) {
            // Without a date the title keeps whatever text it last held, such as the vendor name
            // from init.
            titleView.setText(DateFormat.getTimeFormat(getContext()).format(date.getTime()));
        }
        cancelButton.setVisibility(value == 1 ? VISIBLE : GONE);
        refundButton.setVisibility(value == 1 ? VISIBLE : GONE);
        ratingBar.setVisibility(value >= 2 ? VISIBLE : GONE);
        ratingBar.setIsIndicator(value == 3);
        // A rating set here arrives with fromUser false, so onRatingChanged does not open the
        // dialog for it.
        ratingBar.setRating(rating);
    }

    @Override
    public void onClick(View v) {
        // Before init there is no listener, so taps do nothing.
        if (listener == null) {
            return;
        }
        if (v == cancelButton) {
            listener.cancelOrder();
        } else if (v == refundButton) {
            listener.requestRefund();
        }
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (fromUser && listener != null && state == 2) {
            // The step size is 1, so the float is a whole number of stars, e.g. 4.0 becomes 4.
            listener.showRatingDialog((int) rating);
        }
    }
}
