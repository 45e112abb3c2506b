/*
 * Payment-method step of checkout: lists the vendor's payment types as checkable rows, stores the
 * chosen one in the ShoppingCart, and edits a "change for" cash amount. Picking a type that
 * conflicts with the applied voucher or wallet credit opens a ConfirmationDialog. The choice waits
 * in pendingPayment until onPositive or onNegative resolves it. After that, the walletMismatch and
 * voucherMismatch flags keep the same warning from showing again. The next button runs cart checks
 * (minimum order, non-empty basket, valid change amount) before handing off through
 * callbacks.showVoucherResult. Each cart update from the base class rebuilds the list and
 * refreshes the change field.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.images.FPImageView;
import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.FormElementEditText;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.hellofood.android.R;

public class PaymentSelectionFragment2 extends CheckoutBaseFragment implements ConfirmationDialog.ConfirmationListener {

    /**
     * Neutral focus target; moving focus here takes it off the change field, which fires the focus
     * listener that stores and reformats the amount.
     */
    private View focusableView;

    private RadioLinearLayout paymentList;
    private FormElementEditText changeForInput;

    /**
     * Set only just before a conflict dialog is shown; onNegative applies it.
     */
    private PaymentType pendingPayment;

    /**
     * Once set to true by either dialog callback, these flags are never reset here, so each kind
     * of warning appears at most once per fragment instance.
     */
    private boolean walletMismatch = false;
    private boolean voucherMismatch = false;

    public static PaymentSelectionFragment2 newInstance() {
        return new PaymentSelectionFragment2();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_payment_selection, container, false);

        focusableView = root.findViewById(R.id.focusableView);

        paymentList = (RadioLinearLayout) root.findViewById(R.id.paymentList);
        // The listener is attached before populatePaymentList checks a row, so that initial check
        // reaches it; it returns early because the row matches the cart's existing payment type.
        paymentList.setOnCheckedChangeListener(createPaymentSelectionListener());

        changeForInput = (FormElementEditText) root.findViewById(R.id.editTextChangeFor);
        changeForInput.setOnFocusChangeListener(createFocusListener());
        // Each edit is written to the cart through updateChangeAmount.
        changeForInput.addTextChangedListener(changeForWatcher);
        changeForInput.setFieldName("change_for");

        populatePaymentList();

        refreshChangeForInput();

        // Starts with focus off the change field, so the field shows its formatted, unfocused
        // value.
        focusableView.requestFocus();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        paymentList = null;
        changeForInput = null;
        focusableView = null;
    }

    @Override
    protected void onNextClicked() {

        // Taking focus off the change field first makes its focus listener store the typed amount
        // before validation.
        if (focusableView != null) {
            focusableView.requestFocus();
        }

        checkCartAndProceed(true);
    }

    /**
     * Checks run in this order: no callbacks, guest user, cart not loaded, configuration missing,
     * below-minimum policy, empty basket, then the change-amount check; only the last path
     * proceeds to showVoucherResult.
     */
    private void checkCartAndProceed(boolean showMessage) {

        VoucherContract.VoucherView callbacks = getCallbacks();

        if (callbacks == null) {
            return;
        }

        if (callbacks.isGuest()) {
            AppInfo.showFormattedMessageById(getContext(), R.string.NEXTGEN_PLEASE_WAIT);
            return;
        }

        ShoppingCartResponse response = callbacks.getCart();

        if (response == null || response.vendorCarts == null || response.vendorCarts.size() == 0 || response.vendorCarts.get(0) == null) {
            if (showMessage) {
                AppInfo.showFormattedMessageById(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
                isLoggedIn();
            }
        } else {

            VendorCartResult vendorCartResult = response.vendorCarts.get(0);
            // A positive value means the cart is short of the vendor minimum; for example, 2.5
            // missing under the "deny_bellow_minimum" policy shows the under-minimum message with
            // formatPrice(2.5).
            double minOrderValue = vendorCartResult.missingForMinimum;

            if (AppConfig.getCountryData() == null || AppConfig.getCountryData().getApiConfiguration() == null) {
                return;
            }

            ApiConfiguration configuration = AppConfig.getCountryData().getApiConfiguration();

            boolean belowMin = minOrderValue > 0
                    && "deny_bellow_minimum".equalsIgnoreCase(configuration.getBelowMinimumPolicy());
            if (belowMin) {
                String minOrderAmount = AppInfo.formatPrice(minOrderValue);
                AppInfo.showFormattedMessageById(getActivity(), R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, minOrderAmount);

            } else {

                boolean isEmpty = vendorCartResult.products == null || vendorCartResult.products.isEmpty();

                if (isEmpty) {

                    AppInfo.showFormattedMessageById(getActivity(), R.string.NEXTGEN_AT_LEAST_1_PRODUCT_IS_REQUIRED_IN_BASKET);

                } else if (validateChangeFor() && ShoppingCart.getCurrent() != null) {
                    callbacks.showVoucherResult(this);
                }
            }

        }
    }

    /**
     * Around each programmatic setText this watcher is removed and re-added, so reformatting does
     * not write back into the cart.
     */
    private TextWatcher changeForWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            updateChangeAmount(s.toString());
        }
    };

    @Override
    public void onPositive(ConfirmationDialog dialog, String dialogName) {
        if (VoucherAndWalletInvalidDialog.equalsIgnoreCase(dialogName)) {
            walletMismatch = true;
            voucherMismatch = true;
        }
        else if (CoinsMismatchDialog.equalsIgnoreCase(dialogName)) {
            walletMismatch = true;
        }
        else if (VoucherInvalidDialog.equalsIgnoreCase(dialogName)) {
            voucherMismatch = true;
        }
        if (paymentList != null) {
            ShoppingCart.getInstance().setPaymentType((PaymentType) null);
            paymentList.clearCheck();
            isLoggedIn();
        }
    }

    @Override
    public void onNegative(ConfirmationDialog dialog, String dialogName) {

        if (VoucherAndWalletInvalidDialog.equalsIgnoreCase(dialogName)) {
            ShoppingCart.getInstance().setVoucher((Voucher) null);
            walletMismatch = true;
            voucherMismatch = true;
        }
        else if (CoinsMismatchDialog.equalsIgnoreCase(dialogName)) {
            walletMismatch = true;
        }
        else if (VoucherInvalidDialog.equalsIgnoreCase(dialogName)) {
            ShoppingCart.getInstance().setVoucher((Voucher) null);
            voucherMismatch = true;
        }

        // Relies on pendingPayment having been set when the dialog was shown, since
        // selectPaymentType reads its id.
        selectPaymentType(pendingPayment);
    }

    @Override
    protected int getNextButtonTextId() {
        return R.string.NEXTGEN_GO_TO_ORDER_SUMMARY;
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return Translator.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_CHECKOUT);
    }

    @Override
    protected String getScreenKey() {
        return "Payment Selection Screen";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        // Without a current cart there is nothing to pay for, so the host activity is finished.
        if (shoppingCart != null) {
            boolean cartIsEmpty = shoppingCart.getVendor() == null;
            if (cartIsEmpty) {
                populatePaymentList();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Rows are rebuilt only when the vendor has at least one payment type; idToSelect stays -1
     * when no row matches the cart's payment type.
     */
    private void populatePaymentList() {

        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        if (shoppingCart == null || shoppingCart.getVendor() == null || paymentList == null) {
            return;
        }

        int idToSelect = -1;

        if (shoppingCart.getVendor().paymentTypes != null && shoppingCart.getVendor().paymentTypes.size() > 0) {
            // Clearing first makes each cart update produce a fresh set of rows with newly
            // generated ids.
            paymentList.removeAllViews();
            for (PaymentType paymentType : shoppingCart.getVendor().paymentTypes) {

                // The "no_payment" type never gets a row.
                if ("no_payment".equalsIgnoreCase(paymentType.code)) {
                    continue;
                }

                CheckableLinearLayout paymentView = (CheckableLinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.payment_checkout_item, paymentList, false);
                // Saving is turned off for rows whose ids are generated on every build; the
                // selection comes from the cart through idToSelect instead.
                paymentView.setSaveFromParentEnabled(false);
                paymentView.setSaveEnabled(false);

                FoodPandaTextView paymentTitle = (FoodPandaTextView) paymentView.findViewById(R.id.paymentTitle);
                paymentTitle.setText(paymentType.title);

                FoodPandaTextView paymentSubTitle = (FoodPandaTextView) paymentView.findViewById(R.id.paymentSubTitle);

                boolean isCreditsRestricted = false;
                boolean isVoucherRestricted = false;
                // A row is express-restricted only when delivery is available, this type does not
                // allow express delivery and the country has express delivery enabled.
                boolean isExpressRestricted = isDeliveryAvailable(getCurrentCart()) &&
                        !paymentType.expressDeliveryEnabled &&
                        AppConfig.getCountryDataOrDefault().getFeatures().isExpressDeliveryEnabled();

                ((RadioButton) paymentView.findViewById(R.id.paymentRadioButton)).setId(AppInfo.generateViewId(null));
                FPImageView imageView = ((FPImageView) paymentView.findViewById(R.id.paymentImage));
                imageView.loadImage(paymentType.imageUrl, FPImageView.getDefaultImageLoader());
                paymentView.setTag(paymentType);
                // The generated id is what paymentList.check uses to select the row.
                int paymentID =  AppInfo.generateViewId(null);
                paymentView.setId(paymentID);
                paymentView.setHasRadioBehaviour(true);
                paymentList.addView(paymentView);

                if (paymentType.equals(shoppingCart.getPaymentType())) {
                    idToSelect = paymentID;
                }

                isVoucherRestricted = !isAllowedForVoucher(paymentType.id);

                // A wallet restriction applies only when the wallet is applied and payableTotal
                // differs from total; for example, a total of 20 with a payable total of 15 marks
                // types that do not allow the wallet.
                if (getCurrentCart() != null && getCurrentCart().payableTotal != getCurrentCart().total
                        && ShoppingCart.isWalletApplied()) {
                    isCreditsRestricted = !paymentType.walletAllowed;
                }

                if (isCreditsRestricted || isExpressRestricted || isVoucherRestricted) {
                    // Each reason is added with a trailing ", ", and the last two characters are
                    // then cut off; express plus voucher gives the prefix followed by "express,
                    // voucher".
                    String text = Translator.getInstance().getTextById(FoodpandaApplication.getInstance(), null, null, R.string.NEXTGEN_NOT_ELIGIBLE_FOR) + " ";

                    if (isExpressRestricted) {
                        text += Translator.getInstance().getTextById(FoodpandaApplication.getInstance(), null, null, R.string.NEXTGEN_EXPRESS_DELIVERY) + ", ";
                    }

                    if (isCreditsRestricted) {
                        text += Translator.getInstance().getTextById(FoodpandaApplication.getInstance(), null, null, R.string.NEXTGEN_FOODPANDA_CREDITS) + ", ";
                    }

                    if (isVoucherRestricted) {
                        text += Translator.getInstance().getTextById(FoodpandaApplication.getInstance(), null, null, R.string.NEXTGEN_SELECTED_VOUCHER) + ", ";
                    }

                    if (text.length() > 0) {
                        text = text.substring(0, text.length() - 2);
                    }

                    paymentSubTitle.setText(text);
                    paymentSubTitle.setVisibility(View.VISIBLE);
                }

            }

        }

        paymentList.check(idToSelect);
    }

    /**
     * Precondition: ShoppingCart.getCurrent() is non-null. With no voucher, or with a null or
     * empty allowed list, every type is allowed; otherwise the id is compared as a string to each
     * entry, so id 7 matches ["3", "7"].
     */
    private boolean isAllowedForVoucher(int paymentTypeId) {
        ShoppingCart shoppingCartSummary = ShoppingCart.getCurrent();
        if (shoppingCartSummary.getVoucher() == null || shoppingCartSummary.getVoucher().allowedPaymentTypeIds == null || shoppingCartSummary.getVoucher().allowedPaymentTypeIds.isEmpty()) {
            return true;
        }
        for (String paymentIdString : shoppingCartSummary.getVoucher().allowedPaymentTypeIds) {
            if (paymentIdString.equalsIgnoreCase("" + paymentTypeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty text stores 0 and unparsable text keeps the previous amount; "12.5" stores 12.5, while
     * "abc" leaves the earlier value.
     */
    private void updateChangeAmount(String value) {

        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        if (shoppingCart != null) {

            double amount = shoppingCart.getChangeFor();

            try {
                amount = value.length() > 0 ? Double.parseDouble(value) : 0;
            } catch (NumberFormatException e) {
                // Keep the previous amount when the text is not a valid number
            }

            shoppingCart.setChangeFor(amount);
        }
    }

    /**
     * The field is hidden when the cart has no payment type. For types that allow change it shows
     * the formatted amount, or an empty field for a negative (unset) amount. For other types it
     * stores -1 and hides the field.
     */
    private void refreshChangeForInput() {

        if (changeForInput == null) {
            return;
        }

        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        if (shoppingCart == null || shoppingCart.getPaymentType() == null) {
            changeForInput.setVisibility(View.GONE);
            return;
        }

        if (shoppingCart.getPaymentType().allowsChange) {

            changeForInput.removeTextChangedListener(changeForWatcher);

            // Check if it's unset (negative value scenario)
            if (shoppingCart.getChangeFor() >= 0) {
                changeForInput.setText(AppInfo.formatPrice(shoppingCart.getChangeFor()));
            } else {
                changeForInput.setText("");
            }

            changeForInput.addTextChangedListener(changeForWatcher);
            changeForInput.setVisibility(View.VISIBLE);
        } else {
            shoppingCart.setChangeFor(-1);
            changeForInput.setVisibility(View.GONE);
        }
    }

    /**
     * On focus gain the raw number is shown without a whole-number fraction, so 20.0 becomes "20"
     * while 20.5 stays "20.5". On focus loss the typed text is stored and shown again through
     * formatPrice.
     */
    private void syncChangeForField(boolean hasFocus) {

        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        if (shoppingCart == null) {
            return;
        }

        if (hasFocus) {

            // Keep the .00 for non-focused value and remove it when is focused
            double changeForAmount = shoppingCart.getChangeFor();
            String amount = "";

            if (changeForAmount >= 0) {

                // Drop the fraction for whole numbers
                if ((long) changeForAmount == changeForAmount) {
                    amount = "" + (long) changeForAmount;
                } else {
                    amount = "" + changeForAmount;
                }
            }

            if (changeForInput != null) {

                // The error text is read before setText and restored afterwards, so a validation
                // error survives the reformatting.
                String errorMessage = changeForInput.getCustomError();

                changeForInput.removeTextChangedListener(changeForWatcher);

                changeForInput.setText(amount);

                changeForInput.addTextChangedListener(changeForWatcher);
                changeForInput.setCustomError(errorMessage);
            }

        } else {

            if (changeForInput == null) {
                return;
            }

            // Parses the field into the cart first, so the formatted text below reflects what was
            // stored.
            updateChangeAmount(changeForInput.getText().toString());

            if (shoppingCart.getChangeFor() >= 0) {

                changeForInput.removeTextChangedListener(changeForWatcher);
                changeForInput.setText(AppInfo.formatPrice(shoppingCart.getChangeFor()));
                changeForInput.addTextChangedListener(changeForWatcher);
            }
        }
    }

    @Override
    protected void onCartUpdated(ShoppingCartResponse cartSummary, ApiError error) {
        populatePaymentList();
        refreshChangeForInput();
    }

    /**
     * Returns false when there is no cart, payment type or field. A focused field is synced first
     * so that the latest typed value is checked. The payment type then decides validity, and on
     * failure the field gets an error and the focus.
     */
    private boolean validateChangeFor() {

        boolean result = false;
        ShoppingCart shoppingCart = ShoppingCart.getCurrent();

        if (shoppingCart != null && shoppingCart.getPaymentType() != null && changeForInput != null) {

            // Sync the last value in the field if any
            if (changeForInput.hasFocus()) {

                if (focusableView != null) {
                    focusableView.requestFocus();
                }

                syncChangeForField(false);
            }

            result = shoppingCart.getPaymentType().isChangeForValid(shoppingCart.getChangeFor());

            if (!result) {
                changeForInput.setCustomError(R.string.NEXTGEN_CHANGE_AMOUNT_MISSING);
                changeForInput.requestFocus();
            }
        }

        return result;
    }

    private RadioLinearLayout.OnCheckedChangeListener createPaymentSelectionListener() {

        return new RadioLinearLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioLinearLayout radioLinearLayout, int checkedId) {

                ShoppingCart shoppingCart = ShoppingCart.getCurrent();
                CheckableLinearLayout checkedLinearLayout = (CheckableLinearLayout) radioLinearLayout.findViewById(checkedId);

                if (shoppingCart == null || checkedLinearLayout == null) {
                    return;
                }

                // Ignores unchecked events, rows without a PaymentType tag, and reselecting the
                // type already in the cart.
                if (checkedLinearLayout.isChecked()) {

                    PaymentType paymentType = (PaymentType) checkedLinearLayout.getTag();

                    if (paymentType == null || paymentType.equals(shoppingCart.getPaymentType())) {
                        return;
                    }

                    ShoppingCartResponse cartSummary = getCurrentCart();

                    // A wallet conflict needs every one of these: it was not acknowledged, the
                    // type disallows the wallet, a cart response exists, its payable total differs
                    // from its total, and the wallet is applied.
                    boolean isWalletInvalid = !walletMismatch
                            && !paymentType.walletAllowed
                            && cartSummary != null
                            && cartSummary.payableTotal != cartSummary.total
                            && ShoppingCart.isWalletApplied();

                    boolean isVoucherInvalid = !voucherMismatch
                            && !isAllowedForVoucher(paymentType.id);

                    // The combined case is tested first, so having both conflicts produces a
                    // single dialog rather than two.
                    if (isVoucherInvalid && isWalletInvalid) {
                        pendingPayment = paymentType;
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(R.string.NEXTGEN_VOUCHER_WALLET_CANT_BE_USED_MESSAGE,
                                R.string.NEXTGEN_ARE_YOU_SURE,
                                R.string.NEXTGEN_CHANGE_PAYMENT,
                                R.string.NEXTGEN_CONTINUE_ANYWAY,
                                VoucherAndWalletInvalidDialog);
                        showDialogFragment(dialog, null, getChildFragmentManager());
                    }
                    else if (isVoucherInvalid) {
                        pendingPayment = paymentType;
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(R.string.NEXTGEN_VOUCHER_CANT_BE_USED_MESSAGE,
                                R.string.NEXTGEN_ARE_YOU_SURE,
                                R.string.NEXTGEN_CHANGE_PAYMENT,
                                R.string.NEXTGEN_CONTINUE_ANYWAY,
                                VoucherInvalidDialog);
                        showDialogFragment(dialog, null, getChildFragmentManager());
                    }
                    else if (isWalletInvalid) {
                        pendingPayment = paymentType;
                        ConfirmationDialog dialog = ConfirmationDialog.newInstance(R.string.NEXTGEN_CREDITS_CANT_BE_USED_MESSAGE,
                                R.string.NEXTGEN_ARE_YOU_SURE,
                                R.string.NEXTGEN_CHANGE_PAYMENT,
                                R.string.NEXTGEN_CONTINUE_ANYWAY,
                                CoinsMismatchDialog);
                        showDialogFragment(dialog, null, getChildFragmentManager());
                    }
                    else {
                        selectPaymentType(paymentType);
                    }
                }
            }
        };
    }

    /**
     * Stores the type, drops a voucher that does not allow it, then refreshes the change field and
     * the next button.
     */
    private void selectPaymentType(PaymentType paymentType) {
        ShoppingCart.getInstance().setPaymentType(paymentType);

        if (!isAllowedForVoucher(paymentType.id)) {
            ShoppingCart.getInstance().setVoucher((Voucher) null);
        }

        refreshChangeForInput();
        refreshNextButton();
        isLoggedIn();
    }

    private View.OnFocusChangeListener createFocusListener() {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus changes on a hidden field are ignored, so its value is neither reformatted
                // nor stored.
                if (view.getVisibility() == View.VISIBLE) {
                    syncChangeForField(hasFocus);
                }
            }
        };
    }

    /**
     * These names are passed to ConfirmationDialog and matched case-insensitively in onPositive
     * and onNegative to tell which conflict was confirmed.
     */
    private static final String VoucherAndWalletInvalidDialog = "VoucherAndWalletInvalidDialog";
    private static final String VoucherInvalidDialog = "VoucherInvalidDialog";
    private static final String CoinsMismatchDialog = "CoinsMismatchDialog";

    /**
     * Matches the field name set on changeForInput in createContentView.
     */
    public static final String [] fieldNames = new String [] {"change_for"};

}
