/*
 * Builds its views in code: a vertical list of card rows, then the pay button, then the add-card
 * button. setCards and removeCard replace the card list and keep a valid selection, and every
 * change goes through refresh, which rebuilds all the rows and decides whether the pay button
 * shows. A tap on a row feeds back into setSelectedCard. The delete button only reports to the
 * delete listener, so the caller has to call removeCard itself. The selected row gets a transition
 * name and is returned by getSelectedCardView.
 */
package com.global.foodpanda.android.fragments.user;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's saved cards: one line each (a tap selects it, "x" asks to delete it), a pay button
 * for the selected card and an add-card button.
 */
public class SavedCreditCardScreen extends LinearLayout {

    /**
     * Both methods have defaults: the screen calls onDeleteCardClicked, which forwards to
     * onDeleteCardClick, so an implementer may override either one; overriding neither ignores the
     * tap.
     */
    public interface OnDeleteCardClickListener {
        default void onDeleteCardClicked(RecurringCreditCard card) {
            onDeleteCardClick(card);
        }

        default void onDeleteCardClick(RecurringCreditCard card) {
        }
    }

    public interface OnPayButtonClickListener {
        void onPayButtonClicked(RecurringCreditCard card);
    }

    /**
     * The screen's own list; setCards copies the caller's cards into it rather than keeping the
     * caller's list.
     */
    private final ArrayList<RecurringCreditCard> cards = new ArrayList<>();
    private final LinearLayout list;
    private final FoodPandaButton payButton;
    private final FoodPandaButton addButton;
    private RecurringCreditCard selectedCard;
    /**
     * The row of the selected card from the last refresh; it is null before the first refresh and
     * whenever nothing is selected.
     */
    private View selectedCardView;
    private OnDeleteCardClickListener deleteListener;
    private OnPayButtonClickListener payListener;

    public SavedCreditCardScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        addView(list);
        payButton = new FoodPandaButton(context, null);
        payButton.setCustomText(R.string.NEXTGEN_PAY);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks both conditions again, although refresh already hides the button in the
                // same cases.
                if (payListener != null && selectedCard != null) {
                    payListener.onPayButtonClicked(selectedCard);
                }
            }
        });
        addView(payButton);
        addButton = new FoodPandaButton(context, null);
        addButton.setCustomText(R.string.NEXTGEN_ADD_NEW_CARD);
        addView(addButton);
    }

    public void setCards(List<RecurringCreditCard> values) {
        cards.clear();
        cards.addAll(values);
        // The current selection is kept if the new list still contains it (by RecurringCreditCard
        // equals); otherwise the first card is selected, or null when the list is empty. E.g.
        // selected B with new list [A, C] gives A. A null selection also moves to the first card.
        if (!cards.contains(selectedCard)) {
            selectedCard = cards.isEmpty() ? null : cards.get(0);
        }
        refresh();
    }

    public void removeCard(RecurringCreditCard card) {
        cards.remove(card);
        // Passes a copy because setCards clears cards before adding its argument, so passing cards
        // itself would leave the list empty. If the removed card was the selected one, the
        // selection moves to the first remaining card.
        setCards(new ArrayList<>(cards));
    }

    public void setSelectedCard(RecurringCreditCard card) {
        // Ignores null and any card that is not in the list, leaving the selection unchanged.
        if (card != null && cards.contains(card)) {
            selectedCard = card;
            refresh();
        }
    }

    public RecurringCreditCard getSelectedCard() {
        return selectedCard;
    }

    public boolean hasSelectedCard() {
        return selectedCard != null;
    }

    public String getSelectedCardType() {
        return selectedCard != null ? selectedCard.getCardType() : null;
    }

    public View getSelectedCardView() {
        return selectedCardView;
    }

    public void setOnAddNewCardClickedListener(View.OnClickListener listener) {
        addButton.setOnClickListener(listener);
    }

    public void setOnDeleteCardClickListener(OnDeleteCardClickListener listener) {
        deleteListener = listener;
    }

    public void setOnPayButtonClickListener(OnPayButtonClickListener listener) {
        payListener = listener;
        // Refreshes so that the pay button's visibility follows the new listener.
        refresh();
    }

    public void refresh() {
        list.removeAllViews();
        // Reset before the rows are rebuilt, so the views of the previous pass are never returned.
        selectedCardView = null;
        for (final RecurringCreditCard card : cards) {
            LinearLayout row = new LinearLayout(getContext());
            FoodPandaTextView label = new FoodPandaTextView(getContext());
            label.setText(card.getCardType() + " " + card.getNumber());
            // Marks the label of the selected card as selected.
            label.setSelected(card.equals(selectedCard));
            // Weight 1 with zero width lets the label take the remaining width, which keeps the
            // delete button at the end of the row.
            row.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            Button delete = new Button(getContext());
            delete.setText("x");
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The card is the loop's final variable, so each button reports its own
                        // card.
                        deleteListener.onDeleteCardClicked(card);
                    }
                }
            });
            row.addView(delete);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedCard(card);
                }
            });
            if (card.equals(selectedCard)) {
                // the shared element of the transition to the CVC screen
                ViewCompat.setTransitionName(row, "card_" + card.getId());
                // Only the selected row gets a transition name, so the transition finds exactly
                // one shared element.
                selectedCardView = row;
            }
            list.addView(row);
        }
        // The pay button shows only when there is both a listener and a selected card.
        payButton.setVisibility(payListener != null && selectedCard != null ? VISIBLE : GONE);
    }
}
