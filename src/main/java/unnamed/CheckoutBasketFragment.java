/*
 * Runs the checkout basket screen, which shows the cart's products, unavailable products, taxes,
 * total, wallet credits, warnings, voucher entry and order comments. It reads both the
 * ShoppingCart singleton and the ShoppingCartResponse from the callbacks. createContentView wires
 * the views and fills them once; after that, onCartUpdated refreshes the voucher state and then
 * runs updateCart, which calls updateTotal, which calls updateWarningMessage. The isEditingOrder
 * flag is kept across recreation and shared by the product lists, the next-button label and arrow,
 * and the exit handlers. A voucher code is submitted on focus loss, on the keyboard editor action,
 * or when a voucher is picked, and voucherState mirrors the callbacks' voucher status. The
 * fragment is registered on EventBus from view creation until onDestroyView, so CartUpdateEvent
 * can refresh the voucher button.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.global.foodpanda.android.activities.VoucherLoginPromptActivity;
import com.global.foodpanda.android.custom.views.CustomProgressBar;
import com.global.foodpanda.android.custom.views.FoodPandaEditText;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.checkout.CartProductsView;
import com.global.foodpanda.android.custom.views.checkout.CartTaxesView;
import com.global.foodpanda.android.data.models.PushVoucher;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.List;
import de.greenrobot.event.EventBus;

/**
 * Handles clicks on the edit, add-more and vouchers buttons, focus changes on the voucher field,
 * product-identifier callbacks from the product list (onSuccess/onFailure), and voucher picks from
 * a voucher list.
 */
public class CheckoutBasketFragment extends CheckoutBaseFragment implements View.OnClickListener, View.OnFocusChangeListener, StringCallback, VoucherListFragment.VoucherSelectionListener {
    /**
     * Bundle key that keeps edit mode across recreation; onSaveInstanceState writes it and
     * onCreate reads it.
     */
    private static final String KEY_IS_EDITING_ORDER = "is_editing_order";

    private View walletLayout;
    private FoodPandaTextView walletText;
    private FoodPandaTextView editOrderButton;
    private FoodPandaTextView creditsBalanceText;

    private CartProductsView productsView;
    private CartProductsView unavailableProductsView;

    private View addMoreButton;
    private CartTaxesView taxesView;

    private FoodPandaEditText voucherEditText;
    private CustomProgressBar voucherProgressBar;
    /**
     * Takes focus away from the voucher field; that makes onFocusChange fire with focus lost,
     * which submits the typed code.
     */
    private View focusableView;
    /**
     * Voucher picked on the available-vouchers screen (request 890); it is passed back into that
     * screen's intent the next time it opens.
     */
    private PushVoucher pushVoucher;

    /**
     * True while the basket lists are editable; it decides the next-button label, the arrow,
     * whether add-more is shown, and how the exit handlers react.
     */
    private boolean isEditingOrder = false;

    /**
     * Local copy of the callbacks' voucher status, code and message; updateVoucherState resets it
     * whenever the field is empty.
     */
    private VoucherState voucherState = new VoucherState();

    public static CheckoutBasketFragment newInstance() {
        return new CheckoutBasketFragment();
    }

    /**
     * Returns true for a null cart or null vendorResults. It walks every vendor result, skips null
     * product lists, and returns false at the first unavailable product. Example: results [A: ok,
     * ok] and [B: ok, unavailable] return false at B's second product.
     */
    public static boolean areAllProductsAvailable(ShoppingCartResponse cart) {
        if (cart == null || cart.vendorResults == null) {
            return true;
        }

        final int vendorCount = cart.vendorResults.size();
        final List<VendorCartResult> vendorResults = cart.vendorResults;
        int unavailableProducts = 0;

        for (int i = 0; i < vendorCount; i++) {
            VendorCartResult result = vendorResults.get(i);
            if (result.products != null) {
                int productCount = result.products.size();
                for (int j = 0; j < productCount; j++) {
                    if (!result.products.get(j).isAvailable) {
                        unavailableProducts++;
                    }

                    if (unavailableProducts > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isEditingOrder = savedInstanceState.getBoolean(KEY_IS_EDITING_ORDER);
        }
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_BASKET);
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: views are found first, then the voucher is prefilled and its state
        // read, then the credits, cart and lists are filled, and the next button is refreshed last
        // so it sees the final focus and edit state.
        View view = inflater.inflate(R.layout.new_checkout_basket_data, container, false);

        focusableView = view.findViewById(R.id.focusable_view);

        productsView = (CartProductsView) view.findViewById(R.id.basketProductsLayout);
        productsView.setListener(this);

        unavailableProductsView = (CartProductsView)view.findViewById(R.id.basketUnavailableProductsLayout);
        // The unavailable list starts empty; later only updateCart clears it, and only when the
        // local cart is valid for the response.
        unavailableProductsView.clear();
        addMoreButton = view.findViewById(R.id.addMoreProducts);
        addMoreButton.setOnClickListener(this);
        editOrderButton = (FoodPandaTextView) view.findViewById(R.id.editOrder);
        editOrderButton.setOnClickListener(this);
        walletLayout = view.findViewById(R.id.walletLayout);

        creditsBalanceText = (FoodPandaTextView) view.findViewById(R.id.creditsBalance);
        walletText = (FoodPandaTextView) view.findViewById(R.id.walletText);

        taxesView = (CartTaxesView) view.findViewById(R.id.cartTaxesView);
        taxesView.setIsCoinsDiscountVisible(false);

        voucherProgressBar = (CustomProgressBar) view.findViewById(R.id.progressBarVoucher);
        voucherEditText = (FoodPandaEditText) view.findViewById(R.id.editTextVoucherCode);
        View voucherView = view.findViewById(R.id.voucherView);

        // The voucher already stored in the cart is prefilled so the field matches it;
        // updateVoucherState below then copies the callbacks' state instead of resetting it.
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getVoucher() != null) {
            voucherEditText.setText(shoppingCart.getVoucher().code);
        }

        voucherEditText.setOnFocusChangeListener(this);
        voucherEditText.setOnKeyListener(createVoucherKeyListener());

        updateVoucherState();

        // The voucher section is shown only when the cart's vendor allows vouchers; with no cart
        // or no vendor it is hidden.
        if (shoppingCart != null && shoppingCart.getVendor() != null && shoppingCart.getVendor().isVoucherAllowed()) {
            voucherView.setVisibility(View.VISIBLE);
        } else {
            voucherView.setVisibility(View.GONE);
        }

        setupVoucherButton(view);

        isLoggedIn();

        // Draws from the current response; updateCart also fills the product list, taxes, total
        // and warning message.
        updateCredits(getCurrentCart());
        updateCart(getCurrentCart(), view);
        refreshProductLists();
        updateEmptyCartState();

        setupAdditionalComments(view);
        refreshNextButton();

        // greenrobot EventBus throws if an object registers twice, so the check keeps repeated
        // view creation from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * Checks the cart products in order. The first one missing required options opens the editor
     * with request code 3 and shows a message, and the method returns false; products after it are
     * not checked. An empty or absent cart passes.
     */
    private boolean validateRequiredOptions() {
        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getProducts() != null) {
            for (LocalShoppingCartProduct product : ShoppingCart.getInstance().getProducts()) {
                if (!product.hasMissingRequiredOptions()) {
                    continue;
                }

                openProductEditor(product, 3);
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_CART_PRODUCT_MISSING_REQUIRED_OPTIONS);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onNextClicked() {
        if (isEditingOrder) {
            toggleEditing();
        } else if(hasVoucherCode()) {
            if(focusableView != null) {
                focusableView.requestFocus();
            }
        } else if(validateRequiredOptions()) {
            if (getCallbacks() != null) {
                proceedToCheckout(true);
            }
        }

        refreshNextButton();
    }

    @Override
    protected int getNextButtonTextId() {
        // Edit mode takes precedence over the voucher label, which is used only while the voucher
        // field has focus.
        final int nextButtonStringId = voucherEditText.hasFocus() ? R.string.NEXTGEN_VALIDATE_VOUCHER : R.string.NEXTGEN_PROCEED_TO_CHECKOUT;
        return isEditingOrder ? R.string.NEXTGEN_FINISH_EDIT_ORDER : nextButtonStringId;
    }

    @Override
    protected boolean isNextEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowArrow() {
        // The arrow is hidden while editing and while the voucher field has focus, matching the
        // non-checkout labels above.
        return !isEditingOrder && !voucherEditText.hasFocus();
    }

    private boolean hasVoucherCode() {
        // True only when the field exists, has focus and holds text; onNextClicked uses it to
        // submit the voucher instead of proceeding.
        return voucherEditText != null && voucherEditText.hasFocus() && !TextUtils.isEmpty(voucherEditText.getText());
    }

    @Override
    public void onDestroyView() {
        taxesView = null;
        addMoreButton = null;
        editOrderButton = null;
        unavailableProductsView = null;
        productsView = null;

        voucherProgressBar = null;
        voucherEditText = null;

        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * When the cart is missing or has no products, hides the edit button and leaves edit mode. The
     * nested toggleEditing calls this method again, but isEditingOrder is then false, so it does
     * not recurse further.
     */
    private void updateEmptyCartState() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart == null || shoppingCart.getProducts() == null || shoppingCart.getProducts().size() == 0) {
            if (editOrderButton != null) {
                editOrderButton.setVisibility(View.GONE);
                if (isEditingOrder) {
                    toggleEditing();
                }
            }
        }
    }

    /**
     * The comments field is shown only when the vendor allows comments. It is prefilled from the
     * cart, and every edit is written back to the cart singleton.
     */
    private void setupAdditionalComments(View view) {
        ShoppingCart cart = ShoppingCart.getInstance();
        EditText additionalComments = (EditText) view.findViewById(R.id.additionalComments);

        if (cart != null && cart.getVendor() != null && cart.getVendor().allowsComments) {
            additionalComments.setVisibility(View.VISIBLE);
        } else {
            additionalComments.setVisibility(View.GONE);
        }

        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getComments() != null) {
            additionalComments.setText(ShoppingCart.getInstance().getComments());
        }

        additionalComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ShoppingCart.getInstance() != null) {
                    ShoppingCart.getInstance().setComments(s.toString());
                }
            }
        });
    }

    /**
     * Only the first vendor result's products are listed. The unavailable list is cleared only
     * when the local cart is valid for this response; otherwise its current contents stay.
     */
    private void updateCart(ShoppingCartResponse cart, View view) {
        boolean localCartValid = false;
        if (ShoppingCart.getInstance() != null) {
            localCartValid = ShoppingCart.getInstance().isValidFor(cart);
        }

        if (productsView != null && cart != null && cart.vendorResults != null && cart.vendorResults.size() > 0) {
            productsView.setProducts(cart.vendorResults.get(0).products);
        }

        if (localCartValid && unavailableProductsView != null) {
            unavailableProductsView.clear();
        }

        updateTotal(view, cart);
        updateCredits(cart);
    }

    @Override
    protected String getScreenKey() {
        return "Shopping Cart Screen";
    }

    /**
     * All warnings share one text view, so a later check overwrites the text of an earlier one:
     * the wallet warning, then the express warning, then the below-minimum warning. For example, a
     * wallet warning together with an under-minimum amount shows only the minimum text. The view
     * is visible if any check matched. Without a view, configuration or vendor results, nothing
     * changes, including visibility.
     */
    private void updateWarningMessage(View view, ShoppingCartResponse cart) {
        if (view != null && SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null && cart != null && cart.vendorResults != null && cart.vendorResults.size() > 0) {
            ApiConfiguration configuration = SessionStorage.getCountryData().getConfiguration();
            double minimumPayableAmount = 0;
            VendorCartResult firstResult = cart.vendorResults.get(0);
            if (firstResult != null) {
                if(productsView != null){
                    productsView.setProducts(firstResult.products);
                }
                minimumPayableAmount = firstResult.underMinimumAmount;
            }

            FoodPandaTextView warningMessage = (FoodPandaTextView) view.findViewById(R.id.warningMessage);
            boolean shouldDisplayMessage = false;

            // Wallet warning: something is still payable and wallet credit exists, but the wallet
            // is not being used.
            if (cart.payableTotal != 0 && cart.walletCredit != 0 && !ShoppingCart.isWalletUsed()) {
                warningMessage.setCustomText(R.string.NEXTGEN_WALLET_NO_VALID_PAYMENT_TYPE);
                shouldDisplayMessage = true;
            }

            // Express warnings apply only when the response is not express, the vendor has express
            // enabled and the country allows it. With all products available, a warning is shown
            // only when the subtotal exceeds the vendor's maximum order value; otherwise the order
            // is reported as not eligible.
            if (!cart.isExpress) {
                //Warn that this iteration of the cart isn't allowing express
                ShoppingCart currentCart = ShoppingCart.getInstance();
                if (currentCart != null && currentCart.getVendor() != null) {
                    Vendor vendor = currentCart.getVendor();
                    if (vendor.getExpressSettings() != null && vendor.getExpressSettings().enabled && SessionStorage.getCountryDataOrDefault().getFeatureConfiguration().isExpressAllowed()) {
                        if (areAllProductsAvailable(cart)) {
                            if (cart.subtotal > vendor.maxOrderValue) {
                                warningMessage.setFormattedText(R.string.NEXTGEN_EXP_MAX_ORDER_EXCEEDED, AppUtils.formatPrice(vendor.maxOrderValue));
                                shouldDisplayMessage = true;
                            }
                        } else {
                            warningMessage.setCustomText(R.string.NEXTGEN_EXP_ORDER_NOT_ELIGIBLE);
                            shouldDisplayMessage = true;
                        }
                    }
                }
            }

            // underMinimumAmount above zero means the order is short. The "deny_bellow_minimum"
            // policy (compared ignoring case) shows the missing amount; any other policy says the
            // subtotal will be used.
            if (minimumPayableAmount > 0) {
                if (!"deny_bellow_minimum".equalsIgnoreCase(configuration.getBelowMinimumPolicy())) {
                    warningMessage.setFormattedText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_TOTAL_WILL_BE_USED, AppUtils.formatPrice(cart.subtotal));
                    shouldDisplayMessage = true;
                } else {
                    warningMessage.setFormattedText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, AppUtils.formatPrice(minimumPayableAmount));
                    shouldDisplayMessage = true;
                }
            }

            if (shouldDisplayMessage) {
                warningMessage.setVisibility(View.VISIBLE);
            } else {
                warningMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The wallet row is shown when (payment restrictions exist, or delivery is free with nothing
     * payable) and wallet credit is nonzero and the country allows credits. Text: payable 0 shows
     * the free text; payable above 0 with a minimum payable shows the minimum text; otherwise
     * payable above 0 shows credits-only. A negative payable keeps the old text. A null cart
     * changes nothing.
     */
    private void updateCredits(ShoppingCartResponse cart) {
        if (cart != null) {
            if (((hasPaymentRestrictions() || (ShoppingCart.isFreeDelivery() && cart.payableTotal == 0)) && (cart.walletCredit != 0)) && SessionStorage.getCountryDataOrDefault().getFeatureConfiguration().isCreditsAllowed()) {
                walletLayout.setVisibility(View.VISIBLE);
                if (cart.payableTotal == 0) {
                    walletText.setCustomText(R.string.NEXTGEN_FOODPANDA_CREDITS_EXPLANATION_FREE);
                } else if (cart.payableTotal > 0 && cart.minimumPayableAmount > 0) {
                    walletText.setCustomText(R.string.NEXTGEN_MINIMUM_PAYABLE_AMOUNT_EXPLANATION);
                } else if (cart.payableTotal > 0) {
                    walletText.setCustomText(R.string.NEXTGEN_FOODPANDA_CREDITS_ONLY_OP);
                }

                // The credit is shown as a deduction by prefixing a minus sign to its raw value.
                creditsBalanceText.setText("-" + cart.walletCredit);
            } else {
                walletLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs a response, a view, country data and a cart. If the configuration or vendor is then
     * missing, the activity is finished. updateWarningMessage always runs at the end, even when
     * nothing above was drawn.
     */
    private void updateTotal(View view, ShoppingCartResponse cart) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (cart != null && view != null && SessionStorage.getCountryData() != null && shoppingCart != null) {
            final Vendor vendor = shoppingCart.getVendor();
            if (SessionStorage.getCountryData().getConfiguration() != null && vendor != null) {
                if(taxesView != null) {
                    taxesView.updateTaxes(cart, vendor);
                }

                View totalLine = view.findViewById(R.id.totalLine);
                FoodPandaTextView price = (FoodPandaTextView) totalLine.findViewById(R.id.priceTextView);
                TextView oldPrice = (TextView) totalLine.findViewById(R.id.oldPriceTextView);

                // A hidden price hides the whole total line, including the old struck-through
                // price.
                if (ShoppingCart.getCurrent().isPriceHidden()) {
                    totalLine.setVisibility(View.GONE);
                } else {
                    totalLine.setVisibility(View.VISIBLE);
                    // Free delivery with nothing payable strikes through the subtotal and shows
                    // FREE. With the wallet used and subtotal 20, payable 15, the 20 is struck and
                    // 15 is shown. Otherwise only the subtotal is shown.
                    if (ShoppingCart.isFreeDelivery() && cart.payableTotal == 0) {
                        oldPrice.setVisibility(View.VISIBLE);
                        oldPrice.setText(AppUtils.formatPrice(cart.subtotal));
                        // The strike flag is OR-ed in so the text view's existing paint flags are
                        // kept.
                        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        price.setCustomText(R.string.NEXTGEN_FREE);
                    } else if (cart.subtotal != cart.payableTotal && ShoppingCart.isWalletUsed()) {
                        oldPrice.setVisibility(View.VISIBLE);
                        oldPrice.setText(AppUtils.formatPrice(cart.subtotal));
                        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        if (cart.payableTotal == 0) {
                            price.setCustomText(R.string.NEXTGEN_FREE);
                        } else {
                            price.setText(AppUtils.formatPrice(cart.payableTotal));
                        }
                    } else {
                        oldPrice.setVisibility(View.GONE);
                        price.setText(AppUtils.formatPrice(cart.subtotal));
                    }
                }
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        updateWarningMessage(view, cart);
    }

    /**
     * Applies edit mode to both product lists, hides add-more while editing, and switches the edit
     * button label. setEditable reports whether the list is editable locally, and isLoggedIn runs
     * only in that case. Only productsView is checked because all these views are nulled together.
     */
    private void refreshProductLists() {
        if(productsView != null) {
            final boolean isProductsViewLocalEditable = productsView.setEditable(isEditingOrder);
            if (isProductsViewLocalEditable) {
                isLoggedIn();
            }

            unavailableProductsView.setEditable(isEditingOrder);
            addMoreButton.setVisibility(isEditingOrder ? View.GONE : View.VISIBLE);
            editOrderButton.setCustomText(isEditingOrder ? R.string.NEXTGEN_FINISH_EDIT_ORDER : R.string.NEXTGEN_EDIT_ORDER);
        }
    }

    /**
     * Flips edit mode, then redraws everything that depends on it; updateEmptyCartState can flip
     * it straight back when the cart is empty.
     */
    private void toggleEditing() {
        isEditingOrder = !isEditingOrder;
        refreshProductLists();
        updateEmptyCartState();
        refreshNextButton();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        updateVoucherView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editOrder:
                AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
                toggleEditing();
                break;
            case R.id.addMoreProducts:
                if (getCallbacks() != null) {
                    getCallbacks().clearVoucher();
                }
                break;
            case R.id.buttonVouchers:
                if (SessionStorage.isLoggedIn()) {
                    int vendorId = -1;
                    if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
                        vendorId = ShoppingCart.getInstance().getVendor().id;
                    }

                    if (voucherEditText != null) {
                        startActivityForResult(ActivityIntents.availableVouchersIntent(getActivity(), pushVoucher, vendorId), 890);
                    }
                } else {
                    startVoucherLogin();
                }
                break;

        }
    }

    private void startVoucherLogin(){
        startActivity(new Intent(getActivity(), VoucherLoginPromptActivity.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_IS_EDITING_ORDER, isEditingOrder);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String s) {
        LocalShoppingCartProduct localCartProduct = ShoppingCart.getInstance().getProduct(s);
        if (localCartProduct != null) {
            openProductEditor(localCartProduct, 2);
        }
    }

    /**
     * The product is passed as cart arguments so the editor can return it with its initial
     * identifier; onActivityResult treats request codes 2 and 3 the same way.
     */
    private void openProductEditor(LocalShoppingCartProduct cartProduct, int requestCode) {
        Intent productDetailsIntent = ActivityIntents.productDetailsIntent(getActivity());
        productDetailsIntent.putExtras(ProductOptionsFragment.createCartArguments(cartProduct));
        startActivityForResult(productDetailsIntent, requestCode);
    }

    @Override
    public void onFailure(String s) {
        isLoggedIn();
        updateEmptyCartState();
    }

    @Override
    public boolean hasSubtitle() {
        boolean close = isEditingOrder;
        if (isEditingOrder) {
            toggleEditing();
        }
        return close;
    }

    @Override
    public boolean isAuthRequired() {
        boolean finish = false;
        if (isEditingOrder) {
            toggleEditing();
            finish = true;
        }
        return finish;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 || requestCode == 3) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                LocalShoppingCartProduct newLocalCartProduct = data.getExtras().getParcelable("result");
                String initialIdentifier = data.getExtras().getString("initial_identifier");

                if (initialIdentifier != null && newLocalCartProduct != null && ShoppingCart.getInstance() != null) {
                    LocalShoppingCartProduct localCartProduct = ShoppingCart.getInstance().getProduct(initialIdentifier);
                    // Validation errors are cleared on the returned product before the equality check below,
                    // so that check runs on the cleared object.
                    newLocalCartProduct.getValidationErrors().clear();

                    if (localCartProduct == null) {
                        ShoppingCart.getInstance().addProduct(newLocalCartProduct);
                    } else if (localCartProduct.equals(newLocalCartProduct)) {
                        localCartProduct.getValidationErrors().clear();
                        ShoppingCart.getInstance().updateQuantity(localCartProduct, newLocalCartProduct.getQuantity());
                    } else {
                        ShoppingCart.getInstance().removeProduct(localCartProduct);
                        ShoppingCart.getInstance().addProduct(newLocalCartProduct);
                    }
                    isLoggedIn();
                }
            }
        } else if (requestCode == 890 && resultCode == Activity.RESULT_OK) {
            pushVoucher = data.getParcelableExtra("CLICKED_VOUCHER_CODE");
            voucherEditText.setText(pushVoucher.getCode());
            // Calling the focus handler with focus lost submits the picked code at once, the same
            // way as onVoucherSelected.
            onFocusChange(voucherEditText, false);
        }
    }

    /**
     * The keyboard editor action (such as Done) on key up submits the code, hides the keyboard and
     * consumes the event. Other keys only refresh the next button and return false, so the
     * EditText still handles them.
     */
    private View.OnKeyListener createVoucherKeyListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    submitVoucher();
                    AppUtils.hideKeyboard(getActivity(), voucherEditText);
                    return true;
                }
                refreshNextButton();
                return false;
            }
        };
    }

    /**
     * Called by EventBus on a cart update; only redoes voucher-button visibility, and only while a
     * view exists.
     */
    public void onEvent(CartUpdateEvent event) {
        if (getView() != null) {
            setupVoucherButton(getView());
        }
    }

    /**
     * An empty or absent field resets the state, so an old status never shows for an empty field.
     * Otherwise the status, code and message are copied from the callbacks, and the state is reset
     * when there are no callbacks.
     */
    private void updateVoucherState() {
        if (voucherEditText == null || voucherEditText.length() == 0) {
            voucherState.reset();
        } else {
            if (getCallbacks() != null) {
                VoucherState voucherState = getCallbacks().getVoucherState();
                this.voucherState.update(voucherState.getStatus(), voucherState.getCode(), voucherState.getMessage());
            } else {
                voucherState.reset();
            }
        }
    }

    /**
     * Visibility changes only when the vendor has voucherSettings; otherwise the layout default
     * stays. The click listener is always attached.
     */
    private void setupVoucherButton(View rootView) {
        FoodPandaTextView button = (FoodPandaTextView) rootView.findViewById(R.id.buttonVouchers);

        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
            Vendor vendor = ShoppingCart.getInstance().getVendor();

            if (vendor.voucherSettings != null) {
                button.setVisibility(vendor.voucherSettings.visible ? View.VISIBLE : View.GONE);
            }
        }

        button.setOnClickListener(this);
    }

    /**
     * Asks the callbacks whether the code is usable. If it is, the spinner shows for a nonempty
     * code and the code is tracked. The voucher message is redrawn either way, and onCartUpdated
     * hides the spinner later.
     */
    private void submitVoucher() {

        if (voucherEditText != null) {
            String code = voucherEditText.getText().toString();

            VoucherContract.VoucherView view = getCallbacks();
            if (view != null) {
                if (view.isVoucherUsable(code)) {
                    updateVoucherProgress();
                    if (!TextUtils.isEmpty(code)) {
                        ProductTracker.trackVoucherCode(code);
                        AnalyticsTracker.trackXoVoucherEntered(code);
                    }
                }
                updateVoucherView();
            }
        }
    }

    private void updateVoucherProgress() {
        if (voucherEditText != null && voucherProgressBar != null) {
            if (voucherEditText.getText().toString().length() > 0) {
                voucherProgressBar.setVisibility(View.VISIBLE);
            } else {
                voucherProgressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCartUpdated(ShoppingCartResponse cart, ApiError error) {
        updateVoucherState();
        updateVoucherView();
        if(cart != null) {
            ProductTracker.trackCheckout();
        }
        updateCart(cart, getView());

        if (error == null) {
            showVoucherMessage(cart);
        } else if (voucherState != null && voucherState.getStatus() != VoucherState.Status.ERROR) {
            showVoucherMessage(cart);
        }

        if(voucherProgressBar != null) {
            voucherProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the first voucher message, with a trailing space, and records a voucher as
     * applied.
     */
    private void showVoucherMessage(ShoppingCartResponse cart) {
        if (voucherEditText != null && cart != null && cart.voucherMessages != null && !cart.voucherMessages.isEmpty()) {
            voucherEditText.setSuccessMessage(cart.voucherMessages.get(0).toString() + " ");
            ProductTracker.trackVoucherApplied();
        }
    }

    /**
     * An empty field clears the message, ERROR shows the stored error, and SUCCESS shows the
     * stored message. NO_VOUCHER then clears the message whatever the text is. Other statuses
     * leave the current message in place.
     */
    private void updateVoucherView() {
        VoucherContract.VoucherView view = getCallbacks();
        if (view != null && voucherEditText != null) {
            VoucherState voucherState = this.voucherState;
            if (TextUtils.isEmpty(voucherEditText.getText().toString())) {
                voucherEditText.clearMessage();
            } else if (voucherState.getStatus() == VoucherState.Status.ERROR) {
                voucherEditText.setCustomError(voucherState.getMessage());
            } else if (voucherState.getStatus() == VoucherState.Status.SUCCESS) {
                voucherEditText.setSuccessMessage(voucherState.getMessage());
            }

            if (voucherState.getStatus() == VoucherState.Status.NO_VOUCHER) {
                voucherEditText.clearMessage();
            }
        }
    }

    @Override
    public void onVoucherSelected(PushVoucher voucher) {
        if (voucherEditText != null && voucher != null) {
            voucherEditText.setText(voucher.getCode());
            onFocusChange(voucherEditText, false);
        }

    }


    /**
     * Guests only get a wait message. Without a cart response, a logged-in user gets a wait
     * message when withMessage is set. With a response: a short order under the deny policy shows
     * the missing amount, no products shows a message, and a voucher mismatch shows a message;
     * otherwise the callbacks show the voucher result. Missing country configuration does nothing.
     */
    private void proceedToCheckout(boolean withMessage) {
        VoucherContract.VoucherView callbacks = getCallbacks();
        if (callbacks != null) {

            if (!callbacks.isGuest()) {
                ShoppingCartResponse cart = callbacks.getCart();
                if (cart != null && cart.vendorResults != null && cart.vendorResults.size() != 0 && cart.vendorResults.get(0) != null) {
                    VendorCartResult cartResult = cart.vendorResults.get(0);
                    double minimumPayableAmount = cartResult.underMinimumAmount;

                    if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null) {
                        final ApiConfiguration configuration = SessionStorage.getCountryData().getConfiguration();

                        if (minimumPayableAmount > 0 && "deny_bellow_minimum".equalsIgnoreCase(configuration.getBelowMinimumPolicy())) {
                            AppUtils.showFormattedMessageById(getActivity(), R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, AppUtils.formatPrice(minimumPayableAmount));
                        } else {
                            if (cartResult.products == null || cartResult.products.isEmpty()) {
                                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_AT_LEAST_1_PRODUCT_IS_REQUIRED_IN_BASKET);
                            } else {
                                if (validateVoucherMatchesCart() && ShoppingCart.getInstance() != null) {
                                    callbacks.showVoucherResult(this);
                                }
                            }
                        }

                    }
                } else {
                    if (withMessage) {
                        AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
                        isLoggedIn();
                    }
                }
            } else {
                AppUtils.showMessageById(getContext(), R.string.NEXTGEN_PLEASE_WAIT);
            }
        }
    }

    /**
     * && binds tighter than ||, so a mismatch means either no cart voucher but text in the field,
     * or a cart voucher whose code differs from the text. Example: cart voucher "A" with field "B"
     * returns false and shows a message. A missing cart or field passes.
     */
    private boolean validateVoucherMatchesCart() {
        boolean result = true;
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null && voucherEditText != null) {
            if (cart.getVoucher() == null && voucherEditText.length() > 0 || cart.getVoucher() != null && !voucherEditText.getText().toString().equals(cart.getVoucher().code)) {
                result = false;
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
            }
        }
        return result;
    }

    @Override
    public void onStart() {
        VoucherContract.VoucherView voucherView = getCallbacks();
        if( voucherView != null && voucherEditText != null && ((voucherState.getStatus() == VoucherState.Status.NO_VOUCHER || voucherEditText.isError() && voucherState.getStatus() == VoucherState.Status.ERROR) && !TextUtils.isEmpty(voucherEditText.getText().toString()))) {
            submitVoucher();
        }
        if(voucherView != null && getView() != null){
            ApiErrorResponse apiErrorResponse = voucherView.getCartData();
            if (apiErrorResponse != null && apiErrorResponse.getCustomerErrors() != null) {
                BaseAccountView.showCustomerErrors((ViewGroup) getView(), apiErrorResponse.getCustomerErrors(), false);
            }
        }
        super.onStart();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            submitVoucher();
        } else if (!SessionStorage.isLoggedIn()) {
            focusableView.requestFocus();
            startVoucherLogin();
        }

        refreshNextButton();
    }
}
