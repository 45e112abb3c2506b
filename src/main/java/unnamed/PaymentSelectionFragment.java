/*
 * Runs the checkout step for choosing a payment method, entering a cash "change for" amount and
 * applying a voucher code. Each choice is written into the ShoppingCart singleton. The payment
 * list is rebuilt from the cart vendor's paymentTypes. A voucher code is handed to
 * checkoutListener when its field loses focus, on an editor action key, when a code is picked from
 * the voucher list dialog, or in onStart for a pending code. CartResponseHolder events from
 * EventBus then show the success or error text and hide the voucher progress bar. isCloseable lets
 * the user leave only when the voucher field matches the applied voucher and any required change
 * amount has been entered.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public class PaymentSelectionFragment extends ScrollableFormFragment
        implements View.OnClickListener, View.OnFocusChangeListener, VoucherListFragment.VoucherSelectionListener {

    private RadioLinearLayout paymentListView;
    private FoodPandaEditText changeForInput;
    private FoodPandaEditText voucherInput;
    private CustomProgressBar voucherProgressBar;

    public static PaymentSelectionFragment newInstance() {
        PaymentSelectionFragment fragment = new PaymentSelectionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_payment_selection_old, container, false);

        paymentListView = (RadioLinearLayout) viewLayout.findViewById(R.id.paymentList);
        paymentListView.setOnCheckedChangeListener(paymentSelectionListener);

        changeForInput = (FoodPandaEditText) viewLayout.findViewById(R.id.editTextChangeFor);
        changeForInput.clearFocus();
        changeForInput.setOnFocusChangeListener(changeForFocusListener);
        // voucherTextWatcher is attached to the change field, so every edit there is parsed and
        // stored as the cart's change amount.
        changeForInput.addTextChangedListener(voucherTextWatcher);

        voucherProgressBar = (CustomProgressBar) viewLayout.findViewById(R.id.progressBarVoucher);

        voucherInput = (FoodPandaEditText) viewLayout.findViewById(R.id.editTextVoucherCode);
        View voucherView = viewLayout.findViewById(R.id.voucherView);

        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getVoucher() != null) {
            // Prefills the field with the code already applied to the cart.
            voucherInput.setText(shoppingCart.getVoucher().code);
        }

        // The fragment itself is the focus listener, and losing focus applies the typed voucher.
        voucherInput.setOnFocusChangeListener(PaymentSelectionFragment.this);

        voucherInput.setShouldKeepSpaceForHintAlways(true);
        voucherInput.clearFocus();
        voucherInput.setOnKeyListener(voucherKeyListener);

        // Must run after voucherInput and voucherProgressBar are assigned, because onEvent writes
        // to both. It shows any voucher messages in the current cart and hides the progress bar.
        onEvent(new CartResponseHolder(checkoutListener.getCart(), checkoutListener.getCartState()));

        if (shoppingCart != null &&
                shoppingCart.getVendor() != null &&
                shoppingCart.getVendor().isVoucherEnabled()) {

            voucherView.setVisibility(View.VISIBLE);
        }
        else {
            voucherView.setVisibility(View.GONE);
        }

        if (checkoutListener != null) {
            checkoutListener.updateItem(getTitleResId(), true, 3);
        }

        // populatePaymentMethods may set a default payment type, and updateChangeForField reads
        // that type, so this order is required.
        populatePaymentMethods();
        updateChangeForField();
        updateVoucherButton(viewLayout);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return viewLayout;
    }

    /**
     * Applies the code again before super.onStart when the field has text and either no voucher is
     * recorded or the field shows an error while the state is ERROR.
     */
    @Override
    public void onStart() {
        if (checkoutListener != null && voucherInput != null) {
            if ((checkoutListener.getVoucherState().getStatus() == VoucherState.Status.NO_VOUCHER ||
                    (voucherInput.hasError() &&
                            checkoutListener.getVoucherState().getStatus() == VoucherState.Status.ERROR)) &&
                    !TextUtils.isEmpty(voucherInput.getText().toString())) {

                applyVoucher();
            }
        }

        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * With no cart singleton, the activity is finished. populatePaymentMethods is called again
     * only when the cart has no vendor.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null) {
            if (shoppingCart.getVendor() == null) {
                populatePaymentMethods();
            }
        }
        else {
            getActivity().finish();
        }
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Refreshes the voucher list button whenever the cart changes, as long as a view exists.
     */
    public void onEvent(CartUpdateEvent event) {
        if (getView() != null) {
            updateVoucherButton(getView());
        }
    }

    /**
     * Acts only when the checked row's PaymentType differs from the stored one. It then stores the
     * new type, refreshes the change field, shows the voucher progress bar when the typed code
     * passes canUseVoucher, and refreshes the title, which depends on online payment.
     */
    private RadioLinearLayout.OnCheckedChangeListener paymentSelectionListener = new RadioLinearLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioLinearLayout radioLinearLayout, int checkedId) {
            ShoppingCart shoppingCart = ShoppingCart.getInstance();
            View selected = radioLinearLayout.findViewById(checkedId);

            if (shoppingCart != null && selected != null) {
                PaymentType paymentType = (PaymentType) selected.getTag();
                if (paymentType != null && !paymentType.equals(shoppingCart.getPaymentType())) {
                    shoppingCart.setPaymentType(paymentType);
                    updateChangeForField();
                    
                    if (!TextUtils.isEmpty(voucherInput.getText().toString()) &&
                            checkoutListener != null && 
                            checkoutListener.canUseVoucher(voucherInput.getText().toString())) {
                        
                        updateProgressVisibility();
                    }

                    if (checkoutListener != null) {
                        checkoutListener.updateItem(getTitleResId(), true, 3);
                    }
                }
            }
        }
    };

    private View.OnFocusChangeListener changeForFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            refreshChangeFor(hasFocus);
        }
    };

    private View.OnKeyListener voucherKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;

            // Requiring both the editor-action flag and ACTION_UP applies the voucher once per key
            // press, not on both down and up.
            if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0 &&
                    event.getAction() == KeyEvent.ACTION_UP) {

                applyVoucher();

                AppInfo.hideKeyboard(getActivity(), voucherInput);
                handled = true;
            }

            return handled;
        }
    };

    /**
     * Defaults the cart to the vendor's first payment type when none is set, then adds one row per
     * type except "no_payment", with a separator before every row but the first added one. For
     * example, [cash, no_payment, card] gives cash, separator, card. selectedPaymentId stays -1
     * when the stored type gets no row, and that -1 is passed to check().
     */
    private void populatePaymentMethods() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        int selectedPaymentId = -1;

        if (shoppingCart != null && shoppingCart.getVendor() != null && paymentListView != null) {
            if (shoppingCart.getVendor().paymentTypes != null && shoppingCart.getVendor().paymentTypes.size() > 0) {
                int paymentId;
                PaymentType selectedPayment = shoppingCart.getPaymentType();

                if (selectedPayment == null) {
                    shoppingCart.setPaymentType(shoppingCart.getVendor().paymentTypes.get(0));
                }

                // Earlier rows are removed so that repeated calls, such as the one from
                // onActivityCreated, do not add duplicates.
                paymentListView.removeAllViews();
                int counter = 0;

                for (PaymentType paymentType : shoppingCart.getVendor().paymentTypes) {
                    if (!"no_payment".equalsIgnoreCase(paymentType.code)) {
                        // The subtitle is shown only when the current cart is express delivery and
                        // this payment type has expressDeliveryEnabled false.
                        CheckableLinearLayout radioButton = (CheckableLinearLayout) LayoutInflater.from(getActivity()).
                                inflate(R.layout.payment_checkout_item, paymentListView, false);
                        // Saving view state is turned off for each row, so the checked row comes
                        // only from the cart's payment type through check() below.
                        radioButton.setSaveFromParentEnabled(false);
                        radioButton.setSaveEnabled(false);
                        ((TextView) radioButton.findViewById(R.id.paymentTitle)).setText(paymentType.title);
                        ((TextView) radioButton.findViewById(R.id.paymentSubTitle)).setVisibility(checkoutListener != null && checkoutListener.getCart() != null && checkoutListener.getCart().expressDelivery && !paymentType.expressDeliveryEnabled ? View.VISIBLE : View.GONE);
                        ((RadioButton) radioButton.findViewById(R.id.paymentRadioButton)).setId(AppInfo.hashColor(null));
                        ((FPImageView) radioButton.findViewById(R.id.paymentImage)).loadImage(paymentType.imageUrl, FPImageView.getDefaultImageLoader());
                        radioButton.setTag(paymentType);

                        // Row ids come from AppInfo.hashColor(null), and the id of the row
                        // matching the stored payment type is kept for check().
                        paymentId = AppInfo.hashColor(null);
                        radioButton.setId(paymentId);
                        radioButton.setHasRadioBehaviour(true);

                        // add a seperator
                        if (counter > 0) {
                            // counter counts only the rows that were added, so a skipped
                            // "no_payment" type adds no separator.
                            View seperator = LayoutInflater.from(getActivity()).inflate(R.layout.seperator_payment_view, paymentListView, false);
                            paymentListView.addView(seperator);
                        }

                        paymentListView.addView(radioButton);

                        selectedPaymentId = paymentType.equals(shoppingCart.getPaymentType()) ? paymentId : selectedPaymentId;
                        counter++;
                    }
                }
            }

            paymentListView.check(selectedPaymentId);
        }
    }

    /**
     * Changes the button's visibility only when the vendor has voucherSettings; otherwise the
     * layout's visibility stays. The click listener is set in every case.
     */
    private void updateVoucherButton(View view) {
        FoodPandaTextView voucherButton = (FoodPandaTextView) view.findViewById(R.id.buttonVouchers);

        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
            Vendor vendor = ShoppingCart.getInstance().getVendor();

            if (vendor.voucherSettings != null) {
                voucherButton.setVisibility(vendor.voucherSettings.showVoucherList ? View.VISIBLE : View.GONE);
            }
        }

        voucherButton.setOnClickListener(this);
    }


    /**
     * An empty string stores 0.00. Text that Double.parseDouble rejects leaves the stored amount
     * unchanged, because value starts as the current amount. For example, "12.5" stores 12.5 and
     * "abc" keeps the old value.
     */
    private void applyChangeAmount(String amount) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null) {
            double value = shoppingCart.getChangeAmount();

            try {
                value = amount.length() > 0 ? Double.parseDouble(amount) : 0.00;
            }
            catch (NumberFormatException ex) {

            }

            shoppingCart.setChangeAmount(value);
        }
    }

    /**
     * Used only on changeForInput. Every edit, including each setText from refreshChangeFor and
     * updateChangeForField, passes the text through applyChangeAmount.
     */
    private TextWatcher voucherTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            applyChangeAmount(s.toString());
        }
    };

    /**
     * Shows the change field only for payment types whose allowsChange is true, and fills it with
     * the stored amount formatted as a price.
     */
    private void updateChangeForField() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getPaymentType() != null) {
            double change = 0.00;
            boolean showChangeView = shoppingCart.getPaymentType().allowsChange;

            if (showChangeView) {
                change = shoppingCart.getChangeAmount();

                // Only a positive amount is formatted. Zero or a negative amount leaves the field
                // text as it was.
                if (change > 0.0) {
                    changeForInput.setText(AppInfo.formatPrice(change));
                }

                changeForInput.setVisibility(View.VISIBLE);
            }
            else {
                changeForInput.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On focus, the field shows a plain number for editing: 20.0 becomes "20", 12.5 becomes
     * "12.5", and zero or less becomes an empty field. On blur, the typed text is stored and shown
     * again as a formatted price when it is positive.
     */
    private void refreshChangeFor(boolean hasFocus) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null) {
            if (hasFocus) {
                double change = shoppingCart.getChangeAmount();
                String value = "";

                if (change > 0.00) {
                    if ((long) change == change) {
                        value = "" + (long) change;
                    }
                    else {
                        value = "" + change;
                    }
                }

                // This setText goes through the watcher, which parses "20" back to 20.0 and an
                // empty field to 0.00, so the stored amount is kept.
                changeForInput.setText(value);
            }
            else {
                applyChangeAmount(changeForInput.getText().toString());

                if (shoppingCart.getChangeAmount() > 0.00) {
                    changeForInput.setText(AppInfo.formatPrice(shoppingCart.getChangeAmount()));
                }
            }
        }
    }

    /**
     * Puts the chosen code in the field and simulates losing focus, which applies it.
     */
    @Override
    public void onVoucherSelected(PushVoucher voucher) {
        if (voucherInput != null && voucher != null) {
            voucherInput.setText(voucher.getCode());

            onFocusChange(voucherInput, false);
        }
    }

    /**
     * The progress bar is shown only when checkoutListener reports the code as valid, and tracking
     * runs only for a non-empty valid code. The voucher state text is refreshed either way.
     */
    private void applyVoucher() {
        String voucherCode = voucherInput.getText().toString();

        if (checkoutListener != null) {
            if (checkoutListener.isVoucherValid(voucherCode)) {
                updateProgressVisibility();

                if (!TextUtils.isEmpty(voucherCode)) {
                    ProductTracker.trackVoucherCode(voucherCode);
                    AnalyticsTracker.trackXoVoucherEntered(voucherCode);
                }
            }

            updateVoucherState();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            applyVoucher();
        }
    }

    /**
     * Shows the bar only while the voucher field has text; an empty field hides it.
     */
    private void updateProgressVisibility() {
        if (voucherInput != null) {
            if (voucherInput.getText().toString().length() > 0) {
                voucherProgressBar.setVisibility(View.VISIBLE);
            }
            else {
                voucherProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonVouchers:
                int vendorId = -1;

                if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
                    vendorId = ShoppingCart.getInstance().getVendor().id;
                }

                // vendorId stays -1 when the cart has no vendor.
                VoucherListFragment fragment = VoucherListFragment.newInstance(null, vendorId);

                showDialogFragment(fragment, null, getChildFragmentManager());
                break;
        }
    }

    /**
     * Puts the error or success text back on the voucher field after the view state is restored.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        updateVoucherState();
    }

    /**
     * Only the ERROR and SUCCESS states change the field; any other status leaves its text as it
     * is.
     */
    private void updateVoucherState() {
        if (checkoutListener != null) {
            VoucherState voucherState = checkoutListener.getVoucherState();

            if (voucherState.getStatus() == VoucherState.Status.ERROR) {
                voucherInput.setCustomError(voucherState.getMessage());
            }
            else if (voucherState.getStatus() == VoucherState.Status.SUCCESS) {
                voucherInput.setSuccessText(voucherState.getMessage());
            }
        }
    }

    public void onEvent(CartResponseHolder holder) {
        if (holder != null) {
            ShoppingCartResponse cartResponse = holder.cartResponse;

            // Without an error, the response messages are shown directly. With an error, they are
            // shown only when the voucher state is not ERROR, so the error set by
            // updateVoucherState stays visible.
            if (holder.error == null) {
                showVoucherResponse(cartResponse);
            }
            else {
                updateVoucherState();

                if (checkoutListener != null && checkoutListener.getVoucherState().getStatus() != VoucherState.Status.ERROR) {
                    showVoucherResponse(cartResponse);
                }
            }
        }

        // Runs for every event, even a null one, so a finished request always hides the spinner.
        voucherProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only the first voucher message is shown, with a trailing space added, and each shown message
     * is tracked as an applied voucher.
     */
    private void showVoucherResponse(ShoppingCartResponse response) {
        if (response != null && response.voucherMessages != null && !response.voucherMessages.isEmpty()) {
            voucherInput.setSuccessText(response.voucherMessages.get(0).toString() + " ");

            ProductTracker.trackVoucherApplied();
        }
    }

    /**
     * Online payment types get the online-payment buy label. A missing cart or payment type gets
     * the plain buy label.
     */
    @Override
    public int getTitleResId() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        return shoppingCart != null &&
                shoppingCart.getPaymentType() != null &&
                shoppingCart.getPaymentType().isOnlinePayment() ? R.string.NEXTGEN_BUY_ONLINE_PAYMENT : R.string.NEXTGEN_BUY;
    }

    /**
     * Commits a change amount still being typed, then passes when the field has text or the
     * payment type does not set requiresChange. For example, requiresChange true with an empty
     * field shows NEXTGEN_CHANGE_AMOUNT_MISSING, refocuses the field and returns false. It also
     * returns false when the cart, payment type or field is missing.
     */
    private boolean validateChangeFor() {
        boolean validated = false;
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null &&
                shoppingCart.getPaymentType() != null &&
                changeForInput != null) {

            if (changeForInput.hasFocus()) {
                changeForInput.clearFocus();
                refreshChangeFor(false);
            }

            validated = changeForInput.length() > 0 || !shoppingCart.getPaymentType().requiresChange;

            if (!validated) {
                changeForInput.setCustomError(R.string.NEXTGEN_CHANGE_AMOUNT_MISSING);
                changeForInput.requestFocus();
            }
        }

        return validated;
    }

    /**
     * Returns true when the cart or the voucher field is missing. Example: an applied voucher
     * "ABC" with "ABD" typed blocks closing and shows a message, as does typed text with no
     * applied voucher. When the field matches, the change amount decides.
     */
    @Override
    public boolean isCloseable() {
        boolean closeable = true;
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && voucherInput != null) {
            if ((shoppingCart.getVoucher() == null && voucherInput.length() > 0) ||
                    (shoppingCart.getVoucher() != null &&
                            !voucherInput.getText().toString().equals(shoppingCart.getVoucher().code))) {

                closeable = false;
                AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
            }
            else {
                closeable = validateChangeFor();
            }
        }

        return closeable;
    }
}
