/*
 * Renders one order status message into three stacked text views. bind may be called again on the
 * same view, so every call sets each child's text, style and visibility anew rather than relying
 * on earlier state.
 */
package com.global.foodpanda.android.custom.views.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.orderStatus.MessageObject;

/** One message of the order status: its icon and title, its text (bold when highlighted) and time. */
public class OrderStatusMessageView extends LinearLayout {
    private final FoodPandaTextView titleView;
    private final FoodPandaTextView textView;
    private final FoodPandaTextView timeView;

    public OrderStatusMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new FoodPandaTextView(context);
        textView = new FoodPandaTextView(context);
        timeView = new FoodPandaTextView(context);
        addView(titleView);
        addView(textView);
        addView(timeView);
    }

    public void bind(MessageObject message, Object tag) {
        // A zero resource id means no title; the old text is left in place but hidden.
        if (message.titleRes != 0) {
            titleView.setCustomText(message.titleRes);
        }
        titleView.setVisibility(message.titleRes != 0 ? VISIBLE : GONE);
        // Icon ids that are not positive become 0, which sets no start drawable.
        titleView.setCompoundDrawablesWithIntrinsicBounds(message.iconRes > 0 ? message.iconRes : 0, 0, 0, 0);
        textView.setText(message.text);
        textView.setTypeface(null, message.highlighted ? Typeface.BOLD : Typeface.NORMAL);
        // Customer messages align to the end, all others to the start.
        textView.setGravity(message.fromCustomer ? android.view.Gravity.END : android.view.Gravity.START);
        // A null time clears the text and hides the row.
        timeView.setText(message.time != null ? DateFormat.getTimeFormat(getContext()).format(message.time.getTime()) : null);
        timeView.setVisibility(message.time != null ? VISIBLE : GONE);
    }
}
