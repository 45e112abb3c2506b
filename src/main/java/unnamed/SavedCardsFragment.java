/*
 * Lists the user's saved cards, pays with one of them and deletes cards on request. newInstance
 * puts the cards, cost and order in the arguments, and onCreate reads them. onCreateView binds
 * SavedCreditCardScreen, wires its pay, add-card and delete listeners, and creates a
 * DeleteCardCallback that shares the same card list. Paying submits the card id at once, unless
 * the country configuration both enables and requires CVC checks. In that case the CVC activity
 * opens with request code 222, and onActivityResult submits with the encrypted CVC. Both paths
 * send a CreditCardPaymentRequest whose response goes to the inherited paymentCallback.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.activities.CvcVerificationActivity;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.payment.RecurringCreditCard;
import com.global.foodpanda.android.fragments.user.SavedCreditCardScreen;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import com.google.common.base.Preconditions;

/**
 * performs the api call for payment using saved cards - also bind to UI to allow use of saved cards
 */
public class SavedCardsFragment extends BasePaymentFragment{

    /**
     * Shared with DeleteCardCallback, which removes deleted cards from this same list.
     */
    private List<RecurringCreditCard> recurringCards;
    private ViewGroup container;
    private SavedCreditCardScreen cardScreen;
    private DeleteCardCallback deleteCallback;

    /**
     * Guest email and guest id are not put in the arguments, so the base class reads them as null
     * and 0, and they are passed that way to CreditCardFragment.
     */
    public static SavedCardsFragment newInstance(final ArrayList<RecurringCreditCard> cards,
                                                    final double cost,
                                                    final String order
    ) {
        final SavedCardsFragment instance = new SavedCardsFragment();

        final Bundle args = new Bundle();
        args.putParcelableArrayList("recurring_cards", cards);
        args.putDouble("cost", cost);
        args.putString("order", order);

        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // Throws NullPointerException when arguments exist without the card list; when there
            // are no arguments at all, the list stays null.
            recurringCards = getArguments().getParcelableArrayList("recurring_cards");

            Preconditions.checkNotNull(
                    recurringCards,
                    "Please create new instance with 'getInstance' method"
            );

        }
    }

    @Override
    protected String getPaymentMethod() {
        // Reads from cardScreen, so it only works after onCreateView has bound the screen.
        return cardScreen.getSelectedCardType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first, so a non-OK login result for request 1 finishes the activity
        // before any CVC handling.
        super.onActivityResult(requestCode, resultCode, data);
        if(!isCvcSuccess(requestCode, resultCode)) {
            return;
        }
        // A matching result is expected to carry the CVC in its extras under "CVC_VERIFICATION".
        final String cvc = data.getExtras().getString("CVC_VERIFICATION");

        // Submits only while a card is selected, using the card id as the token, the same way
        // pay() does.
        if(cardScreen.hasSelectedCard()) {
            submitWithCvc(cardScreen.getSelectedCard().getId() + "", cvc);
        }

    }

    private boolean isCvcSuccess(final int requestCode, final int resultCode) {
        // Only request code 222, which startCvcActivity uses, together with result code 1 counts
        // as a completed CVC check; other results are ignored.
        return requestCode == 222
                && resultCode == 1;
    }

    private void submitWithCvc(final String creditCardToken, final String cvc){
        // Only the CVC and the current time are filled in; number, expiry and holder name stay
        // null, and the saved card is identified by the token passed separately.
        final CardRequest request = new CardRequest.Builder(
                Calendar.getInstance().getTime()
        )
                .setNumber((String) null)
                .setCvc(cvc)
                .setExpiryMonth((String) null)
                .setExpiryYear((String) null)
                .setHolderName((String) null)
                .build();

        // An empty string marks that no encryption took place, either because no key is configured
        // or because the encryptor threw a ChainedException.
        String encryptJson = "";
        try {
            final String key = AppConfig.getCountryDataOrDefault().getApiConfiguration().getEncryptionKey();
            if(key != null) {
                encryptJson = new Encryptor(key).encrypt(request.toString());
            }
        } catch (ChainedException e) { /*handled below*/}
        // Without an encrypted CVC the payment is still sent, with a null CVC.
        if(encryptJson.isEmpty()) {
            submitPayment(creditCardToken, null);
        } else {
            submitPayment(creditCardToken, encryptJson);
        }

    }
    private void submitPayment(final String creditCardToken, final String cvc) {
        // Uses the order cost and order from the base arguments, the saved card token and the
        // encrypted CVC or null; paymentCallback handles the response.
        final CreditCardPaymentRequest request = new CreditCardPaymentRequest(
                null,
                orderCost,
                order,
                cvc,
                true,
                creditCardToken,
                this,
                paymentCallback
        );

        request.flushCache().send();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root, not the parent passed in, is stored in the field and returned.
        this.container = (ViewGroup) inflater.inflate(
                R.layout.saved_credit_cards_fragment,
                container,
                false
        );
        bindCardScreen(this.container);

        setupListeners();

        cardScreen.setCards(recurringCards);

        // Restores the card that onSaveInstanceState stored under "selectedCard"; if no card was
        // selected then, getParcelable yields null.
        if(savedInstanceState != null) {
            cardScreen.setSelectedCard((RecurringCreditCard) savedInstanceState.getParcelable("selectedCard"));
        }

        // Created again with each view so it holds the current cardScreen; a delete error only
        // triggers the logged-out redirect and shows no other message.
        deleteCallback = new DeleteCardCallback(cardScreen, recurringCards, new DeleteCardCallback.ErrorListener() {
            @Override
            public void onError(ApiError error) {
                redirectIfLoggedOut();
            }
        });
        return this.container;
    }

    private void setupListeners() {
        cardScreen.setOnPayButtonClickListener(new SavedCreditCardScreen.OnPayButtonClickListener() {
            @Override
            public void onPayButtonClicked(RecurringCreditCard recurringCard) {
                // The card's numeric id, turned into a string, is the token for the payment
                // request.
                pay(recurringCard.getId() + "");
            }
        });

        cardScreen.setOnAddNewCardClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddCard(true);
            }
        });

        cardScreen.setOnDeleteCardClickListener(new SavedCreditCardScreen.OnDeleteCardClickListener() {
            @Override
            public void onDeleteCardClicked(final RecurringCreditCard card) {
                deleteCard(card);
            }
        });
    }

    /**
     * addToPop is passed straight to addFragment; the add-card listener always passes true.
     */
    private void openAddCard(final boolean addToPop) {
        final CreditCardFragment creditCardFragment = CreditCardFragment.newInstance(
                orderCost,
                order,
                guestId,
                guestEmail
        );
        addFragment(creditCardFragment, addToPop);
    }

    private void deleteCard(final RecurringCreditCard card) {
        final long customerCardId = card.getId();
        // The card is stored in the callback before the request is sent, so onSuccess knows which
        // card to remove from the list and the screen.
        deleteCallback.setSelectedCard(card);
        // The same "delete_card_request" string given here is what onDetach passes to
        // cancelRequestsMatching.
        new DeleteCardRequest(
                customerCardId, SavedCardsFragment.this, deleteCallback
        ).flushCache().setBody((Object) "delete_card_request").send();
    }

    private void pay(final String creditCardToken) {
        // Example: with CVC verification enabled but not required, requiresCvc returns false and
        // the card is charged at once.
        if(requiresCvc()) {
            startCvcVerification();
        } else {
            submitPayment(creditCardToken, null);
        }
    }

    private void startCvcVerification() {
        // Throws IllegalArgumentException when no card is selected, because both the intent and
        // the transition use the selected card.
        Preconditions.checkArgument(
                cardScreen.hasSelectedCard(),
                "Please ensure a card is selected before going to CVC activity");
        // From Lollipop on, the selected card view is shared with the CVC screen as a scene
        // transition; older versions start it without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startCvcActivityWithTransition();
        } else {
            startCvcActivity();
        }
    }

    private void startCvcActivity() {
        startActivityForResult(buildCvcIntent(), 222);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startCvcActivityWithTransition(){
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                cardScreen.getSelectedCardView(),
                cardScreen.getSelectedCardView().getTransitionName()
        );
        startActivityForResult(
                buildCvcIntent(),
                222,
                options.toBundle()
        );
    }

    private Intent buildCvcIntent() {
        // Hands the selected card and the order cost to the CVC screen.
        return CvcVerificationActivity.newIntent(
                getActivity(),
                cardScreen.getSelectedCard(),
                orderCost
        );
    }



    private boolean requiresCvc(){
        final ApiConfiguration config = AppConfig.getCountryDataOrDefault().getApiConfiguration();
        // Both flags must be true; verification that is enabled but not required does not ask for
        // a CVC.
        return config.isCvcVerificationEnabled() && config.isCvcVerificationRequired();
    }


    private void bindCardScreen(View container) {
        cardScreen = (SavedCreditCardScreen) container.findViewById(R.id.saved_credit_card_screen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cardScreen is null if state is saved before any view was created, so it is checked
        // first.
        if(cardScreen != null && cardScreen.hasSelectedCard()) {
            outState.putParcelable("selectedCard", cardScreen.getSelectedCard());
        }

    }


    @Override
    protected String getScreenKey() {
        return "Saved Credit Cards Screen";
    }

    @Override
    public String getTitle(final Context context) {
        return Translator.getInstance().getTextById(context, null,  titleCallback,  R.string.NEXTGEN_CHECKOUT);
    }

    @Override
    public String getSubtitle(final Context context) {
        // Formats the order cost with AppInfo.formatPrice and inserts it into the translated total
        // text.
        return Translator.getInstance().getTextByIdFormatted(
                context,
                null,
                titleCallback,
                R.string.NEXTGEN_YOUR_TOTAL_WITH_PARAMETER,
                AppInfo.formatPrice(Double.valueOf(orderCost))
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending delete requests matching the string used in deleteCard once the fragment
        // leaves its activity.
        AppInfo.cancelRequestsMatching("delete_card_request");
    }

    /**
     * Listener for delete requests that removes the deleted card from both the shared list and the
     * screen, using the card set just before the request was sent. It holds one pending card at a
     * time.
     */
    public static class DeleteCardCallback implements ResponseListener<Void> {
        private final SavedCreditCardScreen screen;
        private final List<RecurringCreditCard> cards;
        private final ErrorListener errorListener;
        /**
         * NULL_OBJECT marks that no delete is pending, which is why setSelectedCard rejects null.
         */
        private RecurringCreditCard selectedCard = RecurringCreditCard.NULL_OBJECT;

        public static interface ErrorListener {
            void onError(ApiError error);
        }

        public DeleteCardCallback(SavedCreditCardScreen screen, List<RecurringCreditCard> cards, ErrorListener errorListener) {
            this.screen = Preconditions.checkNotNull(screen);
            this.cards = Preconditions.checkNotNull(cards);
            this.errorListener = Preconditions.checkNotNull(errorListener);
        }

        @Override
        public void onError(ApiError apiError) {
            errorListener.onError(apiError);
        }

        @Override
        public void onSuccess(Void aVoid) {
            // A success with no pending card does nothing; after a removal the slot is reset, so a
            // second success removes nothing more.
            if(!selectedCard.equals(RecurringCreditCard.NULL_OBJECT)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the removal is animated with a delayed transition on the
                    // screen view.
                    TransitionManager.beginDelayedTransition(screen);
                }
                cards.remove(selectedCard);
                screen.removeCard(selectedCard);

                selectedCard = RecurringCreditCard.NULL_OBJECT;
            }
        }

        public void setSelectedCard(RecurringCreditCard selectedCard) {
            Preconditions.checkNotNull(selectedCard, "Please use nullObject instead of null");
            this.selectedCard = selectedCard;
        }


    }
}
