/*
 * Lists the user's saved payment cards and lets the user add or delete one. The cards passed in
 * the arguments are shown first. Stopping cancels all requests, and the next start reloads the
 * cards with RecurringCardsRequest. Deletion goes through DeleteCardRequest with a
 * DeleteCardCallback built over the same screen and card list, and matching delete requests are
 * cancelled when the fragment detaches.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.fragments.user.SavedCreditCardScreen;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.List;
import com.google.common.base.Preconditions;

public class SavedCreditCardsFragment extends TitledFragment {

    private SavedCreditCardScreen cardsScreen;
    private List<RecurringCreditCard> cards;
    private SavedCardsFragment.DeleteCardCallback cardsAdapter;

    /**
     * Set by onStop, so only a restart, not the first start, fetches the cards again.
     */
    private boolean needsReload = false;

    public static SavedCreditCardsFragment newInstance(ArrayList<RecurringCreditCard> cards) {
        Preconditions.checkNotNull("Ensure list of cards NON NULL", cards);
        SavedCreditCardsFragment fragment = new SavedCreditCardsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("recurring_cards", cards);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.cards = getArguments().getParcelableArrayList("recurring_cards");

            // Throws when the arguments lack the card list.
            Preconditions.checkNotNull(this.cards, "Please create new instance with 'getInstance' method");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        needsReload = true;

        // try to cancel all requests
        AppUtils.cancelAllRequests();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (needsReload)
            loadCards();
    }

    private void loadCards() {
        new RecurringCardsRequest(new ResponseListener<ArrayList<RecurringCreditCard>>() {
            @Override
            public void onError(ApiError errorData) {
                // A failed load shows an empty list rather than the old cards; a null success is
                // treated the same way.
                cardsScreen.setCards(new ArrayList<RecurringCreditCard>());
            }

            @Override
            public void onSuccess(ArrayList<RecurringCreditCard> cards) {
                if (cards == null)
                    cards = new ArrayList<>();

                cardsScreen.setCards(cards);
            }
        }, this).flushCache().send();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initializing view
        View view = inflater.inflate(R.layout.fragment_saved_credit_cards_in_account, container, false);
        cardsScreen = (SavedCreditCardScreen) view.findViewById(R.id.saved_credit_card_in_account_screen);

        setupScreen();

        return view;
    }

    private void setupScreen() {
        // The argument list is shown first, then the delete callback is built over that same list,
        // before the screen refreshes.
        cardsScreen.setCards(cards);

        cardsScreen.setOnAddNewCardClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFragment(CreditCardFragment.create(), true);
            }
        });

        setupAdapter();

        cardsScreen.refresh();
    }

    private void setupAdapter() {
        Preconditions.checkNotNull(cards);

        cardsAdapter = new SavedCardsFragment.DeleteCardCallback(
                cardsScreen,
                cards,
                new SavedCardsFragment.DeleteCardCallback.ErrorListener() {
                    // Delete errors are ignored here.
                    @Override
                    public void onError(ApiError error) {
                        //nothing
                    }
                });

        cardsScreen.setOnDeleteCardClickListener(new SavedCreditCardScreen.OnDeleteCardClickListener() {
            @Override
            public void onDeleteCardClick(RecurringCreditCard card) {
                deleteCard(card);
            }
        });
    }

    private void deleteCard(RecurringCreditCard card) {
        long id = card.getId();
        // The card is recorded on the callback before the request is sent; the body string is the
        // same one onDetach passes to cancelRequestsMatching.
        cardsAdapter.setSelectedCard(card);
        new DeleteCardRequest(id, this, cardsAdapter)
                .flushCache()
                .setBody((Object) "delete_card_request")
                .send();
    }

    @Override
    protected String getScreenKey() {
        return "Saved Credit Cards Screen";
    }

    @Override
    public String getTitle(Context ctx) {
        return LocalizedStrings.getInstance().getTextById(ctx, null,
                titleCallback,
                R.string.NEXTGEN_PAYMENT_METHODS);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppUtils.cancelRequestsMatching("delete_card_request");
    }
}
