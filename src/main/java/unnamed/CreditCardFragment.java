/*
 * Lets the user type or camera-scan a credit card, validates it live, encrypts it, and then either
 * saves it as a new card or pays an order with it. onCreateView wires the views, loads the
 * country's accepted card types and attaches text watchers. Every edit runs validateForm, which
 * feeds the fields to CardFormValidator and applies the result to the pay button, the
 * barcode/detail switch, the number error, the card-type icon and the CVV length limit. Pressing
 * pay marks the validator submitted and recomputes a separate CardValidationState; only when that
 * is fully valid is the card built, encrypted and sent. Whether the screen adds a card or pays is
 * fixed by noSavedCards, derived from the order in onCreate.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.transition.AutoTransition;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.global.foodpanda.android.custom.views.FPCheckbox;
import com.global.foodpanda.android.custom.views.FoodPandaButton;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CreditCardNumberEditText;
import com.global.foodpanda.android.custom.views.checkout.acceptedcards.AcceptedCardView;
import com.global.foodpanda.android.custom.views.checkout.expirationdate.CreditCardExpirationDateEditText;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import com.google.common.base.Preconditions;

public class CreditCardFragment extends BasePaymentFragment
{
    private ViewGroup rootView;
    private View barcodeButton;
    private AcceptedCardView acceptedCardView;
    private CreditCardNumberEditText cardNumberView;
    private CreditCardExpirationDateEditText expiryView;
    private EditText securityCodeView;
    private FPCheckbox saveCardCheckbox;
    private FoodPandaButton payButton;
    private FoodPandaTextView saveCardInfoText;
    private ViewGroup bottomLayout;
    private ViewGroup cardDetailLayout;
    private ViewGroup barcodeLayout;
    private View barcodeOrTextView;
    private CardFormValidator cardValidator;
    /**
     * Per-field states recomputed on each pay press; submission depends on this and not on the
     * validator's enableButton flag.
     */
    private CardValidationState validationState = new CardValidationState();
    /**
     * True means add-card mode: the button and title change, the subtitle is null, and the card is
     * saved instead of used for payment.
     */
    private boolean noSavedCards;
    /**
     * Set while a layout transition runs, so that another delayed transition is not started on top
     * of it.
     */
    private boolean transitioning = false;
    /**
     * Normalized card types enabled for the current country; an empty list means no restriction is
     * configured.
     */
    private List<String> acceptedCardTypes;

    public static CreditCardFragment create()
    {
        return newInstance(0, "", 0, "");
    }

    public static CreditCardFragment newInstance(double orderCost, String order, int orderId, String orderEmail)
    {
        final CreditCardFragment fragment = new CreditCardFragment();
        final Bundle args = new Bundle();
        args.putDouble("cost", orderCost);
        args.putString("order", order);
        args.putInt("guest_id", orderId);
        args.putString("guest_email", orderEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenKey()
    {
        return "Create Credit Card Screen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        updateNoSavedCards();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AppInfo.cancelAllRequests();
    }

    @Override
    protected String getPaymentMethod()
    {
        // Before onCreateView has bound the views there is no number field, so the method reports
        // "unknown".
        return (cardNumberView == null) ? "unknown" : cardNumberView.getCardType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // 777 is the request code CardIoClickListener passes to startActivityForResult, so
            // this branch receives the scanner's result.
            case 777:
                handleScanResult(data);
                break;
            default:
        }
    }

    private void handleScanResult(Intent data)
    {
        // A null intent, or one without the scan extra, shows the scan-failed message and leaves
        // the fields untouched.
        if (data != null && data.hasExtra("io.card.payment.scanResult"))
        {
            final CreditCard card = data.getParcelableExtra("io.card.payment.scanResult");
            fillFromScan(card);
        }
        else
        {
            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_SCAN_CARD_FAILED);
        }
    }

    private void fillFromScan(CreditCard card)
    {
        // Null parts of the scanned card become empty text, and the cursor moves to the end of the
        // number. Each setText fires the form watcher, so the form revalidates after every field
        // is filled.
        cardNumberView.setText(StringUtils.nullToEmpty(card.cardNumber));
        cardNumberView.setSelection(cardNumberView.getText().length());
        if (card.isExpiryValid())
        {
            // The month is zero-padded, so 3 becomes "03", and the year keeps only its characters
            // from index 2 on.
            final String month = String.format("%02d", card.expiryMonth);
            final String year = String.valueOf(card.expiryYear).substring(2);
            expiryView.setText(String.format("%s / %s", month, year));
        }
        securityCodeView.setText(StringUtils.nullToEmpty(card.cvv));
    }
    
    private void updateNoSavedCards()
    {
        // A null or empty order switches to add-card mode; nothing in this class sets noSavedCards
        // back to false.
        if (order == null || order.isEmpty())
        {
            noSavedCards = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Order matters here. Views are bound first. Accepted types must be loaded before
        // populateAcceptedCards and before validateForm reads them. The validator must exist
        // before the closing validateForm call and before any watcher fires. The closing
        // validateForm sets the initial button, layout and error state for whatever the fields
        // already hold.
        rootView = (ViewGroup)inflater.inflate(R.layout.new_credit_card_fragment_layout, container, false);
        bindViews();
        loadAcceptedCardTypes();
        initCardValidator();
        hideBarcodeIfNoCamera();
        populateAcceptedCards();
        configureCardNumberHint();
        addFormWatchers();
        updateSaveCardVisibility();
        addCardWatchers();
        // The expiry view gets its own ExpiryDateInput, separate from the validator's instance;
        // both start from the current date.
        expiryView.setDateInput(createExpiryDateModel());
        expiryView.setCurrentDate(Calendar.getInstance());
        barcodeButton.setOnClickListener(new CardIoClickListener());
        setupPayButton();
        validateForm();
        return rootView;
    }

    private void hideBarcodeIfNoCamera()
    {
        // Without a camera the scan button and its "or" divider are hidden, leaving manual entry
        // only.
        if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            barcodeButton.setVisibility(View.GONE);
            barcodeOrTextView.setVisibility(View.GONE);
        }
    }
    
    private void initCardValidator()
    {
        cardValidator = new CardFormValidator(createExpiryDateModel());
    }

    private ExpiryDateInput createExpiryDateModel()
    {
        ExpiryDateInput inputModel = new ExpiryDateInput();
        inputModel.setCurrentDate(Calendar.getInstance());
        return inputModel;
    }
    
    private void populateAcceptedCards()
    {
        // With no configured list every card type is shown.
        if (acceptedCardTypes.isEmpty())
        {
            acceptedCardView.showAllCardTypes();
        }
        else
        {
            for (String cardType : acceptedCardTypes)
            {
                acceptedCardView.addCardType(cardType);
            }
        }
    }
    
    private void addCardWatchers()
    {
        // Registered after the form watcher, so on each edit validateForm runs before these
        // watchers move focus.
        expiryView.addTextChangedListener(new ExpiryWatcher());
        cardNumberView.addTextChangedListener(new CardNumberWatcher());
    }
    
    private void setupPayButton()
    {
        // Add-card mode labels the button with the add-new-card text; pay mode uses the pay text.
        final int buttonText = noSavedCards ? R.string.NEXTGEN_ADD_NEW_CARD : R.string.NEXTGEN_PAY;
        payButton.setOnClickListener(new PayClickListener());
        payButton.setCustomText(buttonText);
    }

    private void addFormWatchers()
    {
        FormWatcher formWatcher = new FormWatcher();
        cardNumberView.addTextChangedListener(formWatcher);
        expiryView.addTextChangedListener(formWatcher);
        securityCodeView.addTextChangedListener(formWatcher);
    }

    private void bindViews()
    {
        acceptedCardView = (AcceptedCardView) rootView.findViewById(R.id.newcreditcard_accepted_payment_view);
        cardNumberView = (CreditCardNumberEditText) rootView.findViewById(R.id.newcreditcard_card_number_view);
        cardDetailLayout = (ViewGroup) rootView.findViewById(R.id.newcreditcard_card_detail_layout);
        barcodeLayout = (ViewGroup) rootView.findViewById(R.id.newcreditcard_barcode_layout);
        expiryView = (CreditCardExpirationDateEditText) rootView.findViewById(R.id.newcreditcard_expiration_date_view);
        securityCodeView = (EditText) rootView.findViewById(R.id.newcreditcard_security_code);
        saveCardCheckbox = (FPCheckbox) rootView.findViewById(R.id.newcreditcard_save_card_checkbox);
        saveCardInfoText = (FoodPandaTextView) rootView.findViewById(R.id.newcreditcard_save_card_info_text);
        barcodeButton = rootView.findViewById(R.id.newcreditcard_barcode_button);
        barcodeOrTextView = rootView.findViewById(R.id.newcreditcard_barcode_or_text);
        payButton = (FoodPandaButton) rootView.findViewById(R.id.newcreditcard_bottom_button);
        bottomLayout = (ViewGroup) rootView.findViewById(R.id.newcreditcard_bottom_layout);
    }

    private void loadAcceptedCardTypes()
    {
        // A null country code becomes the empty string, which is then used as the map key.
        String currentCountry = StringUtils.nullToEmpty(AppConfig.getCountryDataOrDefault().getCountry().getCode());
        List<String> acceptedCards = AppConfig.getEnabledCreditCards().get(currentCountry);
        // Starts empty, so a country without an entry gets no restriction; otherwise each
        // configured name is normalized through CardUtils before updateCardTypeIcon compares it
        // with getCardType.
        acceptedCardTypes = new ArrayList<>();
        if (acceptedCards != null)
        {
            acceptedCardTypes = new ArrayList<>(acceptedCards.size());
            for (String cardType : acceptedCards)
            {
                acceptedCardTypes.add(CardUtils.normalizeType(cardType));
            }
        }
    }

    private void configureCardNumberHint()
    {
        cardNumberView.setShouldKeepSpaceForHintAlways(true);
    }

    private void updateSaveCardVisibility()
    {
        ApiConfiguration configuration = AppConfig.getCountryDataOrDefault().getApiConfiguration();
        // In pay mode the save checkbox is shown only if the country configuration enables saved
        // cards and the user is logged in. In add-card mode the info text is shown instead and the
        // checkbox keeps its layout visibility.
        if (!noSavedCards)
        {
            if (configuration.isSaveCardEnabled() && AppConfig.isLoggedIn())
            {
                saveCardCheckbox.setVisibility(View.VISIBLE);
            }
            else
            {
                saveCardCheckbox.setVisibility(View.GONE);
            }
        }
        else
        {
            saveCardInfoText.setVisibility(View.VISIBLE);
        }
    }

    private void validateForm()
    {
        applyValidation(
            cardValidator.validate(
                cardNumberView.getCardNumbers(),
                expiryView.getText().toString(),
                securityCodeView.getText().toString()
            )
        );
        String cardType = cardNumberView.getCardType();
        // The card type is used for the icon only from four digits onward; with fewer digits the
        // highlight is cleared. The CVV length limit is updated on every call regardless.
        if (cardNumberView.getCardNumbers().length() >= 4)
        {
            updateCardTypeIcon(cardType);
        }
        else
        {
            clearCardTypeHighlight();
        }
        updateSecurityCodeLength(cardType);
    }

    private void updateCardTypeIcon(String cardType)
    {
        // With a non-empty accepted list, a type not in it highlights "unknown". In either branch
        // an existing highlight is kept, so a type that changes after the fourth digit does not
        // replace the icon until the number drops below four digits and the highlight is cleared.
        if (!acceptedCardTypes.contains(cardType) && !acceptedCardTypes.isEmpty())
        {
            if (!acceptedCardView.isCardTypeHighlighted())
            {
                acceptedCardView.highlightCardType("unknown");
            }
        }
        else
        {
            if (!acceptedCardView.isCardTypeHighlighted())
            {
                acceptedCardView.highlightCardType(cardType);
            }
        }
    }

    private void clearCardTypeHighlight()
    {
        if (acceptedCardView.isCardTypeHighlighted())
        {
            acceptedCardView.clearHighlight();
        }
    }

    private void updateSecurityCodeLength(String cardType)
    {
        int length = CardUtils.cvvLength(cardType);
        // The filter array is replaced on every call, so a type with a shorter CVV limits further
        // input to that length.
        InputFilter[] filters = new InputFilter[] {
            new InputFilter.LengthFilter(length)
        };
        securityCodeView.setFilters(filters);
    }

    private void applyValidation(CardFormValidator.ValidationResult validationResult)
    {
        // enableButton drives the pay button, and displayDetailLayout chooses between the detail
        // fields and the barcode layout.
        payButton.setEnabled(validationResult.enableButton);
        if (validationResult.displayDetailLayout)
        {
            showCardDetails();
        }
        else
        {
            showBarcode();
        }
        if (validationResult.displayError)
        {
            cardNumberView.setCustomError(validationResult.errorMessage);
        }
        else
        {
            cardNumberView.setError(null);
        }
    }

	private void showCardDetails()
	{
        beginTransition();
		cardDetailLayout.setVisibility(View.VISIBLE);
		barcodeLayout.setVisibility(View.GONE);
	}

    private void beginTransition()
    {
        // android.transition exists from API 19; on older versions the visibility switch happens
        // without animation.
        if (Build.VERSION.SDK_INT >= 19)
        {
            // A new transition and listener are created on every call; the listener keeps
            // transitioning in step with the start, end and cancel events.
            Transition transition = new AutoTransition();
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    transitioning = true;
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    transitioning = false;
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    transitioning = false;
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
            // While a transition runs no new one is begun on bottomLayout, and the visibility
            // change is applied without its own animation.
            if (!transitioning) {
                TransitionManager.beginDelayedTransition(bottomLayout, transition);
            }
        }
    }

    private void showBarcode()
	{
        beginTransition();
		cardDetailLayout.setVisibility(View.GONE);
		barcodeLayout.setVisibility(View.VISIBLE);
	}

    @Override
    public String getTitle(Context context)
    {
        // The title follows the mode: payment methods in add-card mode, checkout otherwise.
        int resource = noSavedCards ? R.string.NEXTGEN_PAYMENT_METHODS : R.string.NEXTGEN_CHECKOUT;
        return Translator.getInstance().getTextById(context, null, titleCallback, resource);
    }

    @Override
    public String getSubtitle(Context context)
    {
        // Only pay mode shows a subtitle, the formatted order total; add-card mode returns null.
        return !noSavedCards ? Translator.getInstance().getTextByIdFormatted(context, null, titleCallback, R.string.NEXTGEN_YOUR_TOTAL_WITH_PARAMETER, new Object[] { AppInfo.formatPrice(orderCost) }) : null;
    }

    /**
     * Maps each field to a state for CardValidationState. Number: empty gives 0, valid gives 3,
     * otherwise 2. CVV: empty gives 0, three or four characters give 3, otherwise 1. Expiry: 3
     * when the view reports a valid date, otherwise 2.
     */
    private void updateValidationState()
    {
        if (cardNumberView.getCardNumbers().isEmpty())
        {
            validationState.setNumberState(0);
        }
        else
        {
            validationState.setNumberState(cardNumberView.isNumberValid() ? 3 : 2);
        }
        
        if (securityCodeView.getText().length() == 0)
        {
            validationState.setCvvState(0);
        }
        else
        {
            validationState.setCvvState(isCvvLengthValid() ? 3 : 1);
        }

        if (expiryView.isDateValid())
        {
            validationState.setExpiryState(3);
        }
        else
        {
            validationState.setExpiryState(2);
        }
    }

    private boolean isCvvLengthValid()
    {
        int length = securityCodeView.getText().toString().length();
        // Accepts 3 or 4 characters for any card type, independent of the type-specific length
        // that CardFormValidator checks.
        return length == 3 || length == 4;
    }

    class CardNumberWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Focus jumps to expiry only when the number reaches the longest allowed length and is
            // valid. With lengths {16, 19}, a valid 16-digit number keeps focus so that more
            // digits can still be typed.
            if (isCardNumberComplete())
            {
                expiryView.requestFocus();
            }
        }

        private boolean isCardNumberComplete()
        {
            return cardNumberView.getCardNumbers().length() == expectedCardLength() &&
                cardNumberView.isNumberValid();
        }

        private int expectedCardLength()
        {
            int[] validLengths = CardUtils.validLengths(cardNumberView.getCardType());
            // Sorting leaves the longest length last.
            Arrays.sort(validLengths);
            return validLengths[validLengths.length - 1];
        }
    }

    class ExpiryWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // A complete, valid expiry moves focus on to the CVV field.
            if (expiryView.isDateValid())
            {
                securityCodeView.requestFocus();
            }
        }
    }

    class FormWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs on every edit of any of the three fields, so the UI always reflects the latest
            // text.
            validateForm();
        }
    }

    class CardIoClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(getActivity(), CardIOActivity.class);
            // Scanner options: expiry is not required, manual entry and the confirmation screen
            // are skipped, and the logo is hidden. The result returns through onActivityResult
            // with code 777.
            intent.putExtra("io.card.payment.requireExpiry", false);
            intent.putExtra("io.card.payment.suppressManual", true);
            intent.putExtra("io.card.payment.suppressConfirmation", true);
            intent.putExtra("io.card.payment.intentSenderIsPayPal", false);
            intent.putExtra("io.card.payment.hideLogo", true);
            startActivityForResult(intent, 777);
        }
    }

    class PayClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // Marking submitted first makes the validator flag an invalid number even below full
            // length, and validateForm shows that error before the per-field states are checked.
            cardValidator.markSubmitted();
            validateForm();
            updateValidationState();
            // Nothing is sent unless number, expiry and CVV are all in state 3.
            if (validationState.isFormValid())
            {
                submit();
            }
        }
        
        private void submit()
        {
            CardRequest card = buildCard();
            String encryptedCard = encryptCard(card);
            // An empty result means encryption failed or no key is configured, and the user sees
            // the generic error.
            if (!encryptedCard.isEmpty())
            {
                // Add-card mode verifies and saves the card. Otherwise, a null guest email or a
                // zero guest id sends the payment with the save-card checkbox value. Only when
                // both guest fields are set is the guest card payment request sent.
                if (noSavedCards)
                {
                    saveCard(encryptedCard);
                }
                else if (guestEmail == null || guestId == 0)
                {
                    submitGuest(encryptedCard, saveCardCheckbox.isChecked());
                }
                else
                {
                    submitOrder(encryptedCard);
                }
            }
            else
            {
                AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
            }
        }

        private CardRequest buildCard()
        {
            // Throws IllegalArgumentException if called while any field is invalid; onClick checks
            // the same state before calling submit.
            Preconditions.checkArgument(
                    validationState.isFormValid(),
                    "All fields must be valid to build a card"
            );
            CardRequest.Builder cardRequestBuilder = new CardRequest.Builder(Calendar.getInstance().getTime());
            String twoDigitYear = expiryView.getYearPart();
            String cardHolderNameSeparator = " ";
            // Without customer data the holder name stays a single space. With it, a missing first
            // or last name becomes empty, so a first name "A" with no last name gives "A ".
            String cardHolderName = cardHolderNameSeparator;
            // Prefixes "20" to the year part taken from the expiry field.
            String fullYear = toFullYear(twoDigitYear);
            if (AppConfig.getCustomerData() != null && AppConfig.getCustomerData().attributes != null)
            {
                Map customerFields = AppConfig.getCustomerData().attributes;
                cardHolderName = StringUtils.nullToEmpty((String)customerFields.get("first_name")) + cardHolderNameSeparator + StringUtils.nullToEmpty((String)customerFields.get("last_name"));
            }
            cardRequestBuilder.setNumber(cardNumberView.getCardNumbers())
                .setCvc(securityCodeView.getText().toString())
                .setExpiryMonth(expiryView.getMonthPart())
                .setHolderName(cardHolderName)
                .setExpiryYear(fullYear);
            return cardRequestBuilder.build();
        }

        private String toFullYear(String twoDigitYear)
        {
            return "20" + twoDigitYear;
        }

        private void saveCard(String encryptedCard)
        {
            // Response callbacks may arrive after the fragment has detached, so each UI action
            // first checks getActivity.
            new EncryptedCardVerifyRequest(encryptedCard, CreditCardFragment.this, new ResponseListener<StatusResponse>() {
                @Override
                public void onError(ApiError error) {
                    // The request has shown its error message already.
                }

                private void onFailure() {
                    if (getActivity() != null) {
                        AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_UNKNOWN_ERROR_APPEARED);
                    }
                }

                @Override
                public void onSuccess(StatusResponse data) {
                    // Only the status "successful" closes this screen by popping the back stack
                    // immediately; any other status shows the generic error.
                    if ("successful".equals(data.getStatus())) {
                        popBackStack();
                    }
                    else {
                        onFailure();
                    }
                }

                private void popBackStack() {
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                    }
                }
            }).flushCache().send();
        }
        
        private void submitOrder(String encryptedCard)
        {
            // Sends the guest id and email with the cost, order and encrypted card and reports
            // through paymentCallback; the save flag is always false here.
            new CardPaymentRequest(guestId, guestEmail, null, orderCost, order,
                encryptedCard, false, null, CreditCardFragment.this, paymentCallback).flushCache().send();
        }

        private void submitGuest(String encryptedCard, boolean shouldSaveCard)
        {
            // Sends no guest details but passes the user's save-card choice.
            new CreditCardPaymentRequest(null, orderCost, order, encryptedCard, shouldSaveCard, null, CreditCardFragment.this, paymentCallback).flushCache().send();
        }

        private String encryptCard(CardRequest card)
        {
            Preconditions.checkNotNull(card);
            String encryptedCard = "";
            try
            {
                String encryptionKey = getEncryptionKey();
                // With an empty key nothing is encrypted and the empty string is returned, which
                // submit treats as failure.
                if (!encryptionKey.isEmpty())
                {
                    Encryptor encryptor = new Encryptor(encryptionKey);
                    // The card's toString form is the text that gets encrypted.
                    encryptedCard = encryptor.encrypt(card.toString());
                }
            }
            catch (EncryptionException e)
            {
                // An empty result makes the caller report the failure
            }

            return encryptedCard;
        }

        private String getEncryptionKey()
        {
            return StringUtils.nullToEmpty(
                 AppConfig.getCountryDataOrDefault().getApiConfiguration().getCardEncryptionKey()
            );
        }
    }

    // Field states range from 0 to 3; only 3 counts as valid
    static class CardValidationState
    {
        /**
         * Every field starts at 2, so isFormValid stays false until updateValidationState has run.
         */
        private int numberState = 2;
        private int expiryState = 2;
        private int cvvState = 2;
        
        public void setNumberState(int numberState)
        {
            checkStateValue(numberState);
            this.numberState = numberState;
        }

        private void checkStateValue(int state)
        {
            // Only the values 0 to 3 pass; anything else throws IllegalStateException.
            switch(state)
            {
                case 0:
                case 1:
                case 2:
                case 3:
                    return;
                default:
                    throw new IllegalStateException("Please use static fields in setters");
            }
        }

        public void setExpiryState(int expiryState)
        {
            checkStateValue(expiryState);
            this.expiryState = expiryState;
        }

        public void setCvvState(int cvvState)
        {
            checkStateValue(cvvState);
            this.cvvState = cvvState;
        }

        public boolean isFormValid()
        {
            return isStateComplete(numberState) &&
                   isStateComplete(expiryState) &&
                   isStateComplete(cvvState);
        }

        private boolean isStateComplete(int state)
        {
            return state == 3;
        }
    }
}
