/*
 * Displays the checkout cart: the products, the unavailable products, taxes, the total, a
 * minimum-order or express-delivery warning and an optional order comment. It also lets the user
 * switch an edit mode on and off. Cart data arrives once from checkoutCallbacks.getCart() when the
 * view is built, and later as CartResponseHolder events through EventBus. Both paths go through
 * applyCartResponse, which first updates the ShoppingCart singleton and then binds products,
 * totals and the warning. The isEditingOrder flag survives recreation and controls the edit button
 * text, the add-more button and the bottom bar through checkoutListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CartProductsView;
import com.global.foodpanda.android.custom.views.checkout.CartTaxesView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

/**
 * As a StringCallback, a success result string is passed to checkoutCallbacks.removeVoucher and a
 * failure reloads the cart through checkoutListener.
 */
public class CartFragment extends ScrollableFormFragment implements View.OnClickListener, StringCallback {
    private CartProductsView productsView;
    private CartProductsView unavailableProductsView;
    /**
     * Set in onAttach to the parent fragment when that fragment implements EditableCartView,
     * otherwise to the activity, and cleared in onDetach; the activity cast throws
     * ClassCastException if the activity does not implement the interface.
     */
    private EditableCartView checkoutCallbacks;

    private View addMoreButton;
    private FoodPandaTextView editOrderButton;

    private CartTaxesView taxesView;

    /**
     * Stored under the key "is_editing_order" by onSaveInstanceState and read back in onCreate, so
     * a recreated fragment reopens in the same mode.
     */
    private boolean isEditingOrder = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // This runs before onCreateView, so updateEditMode there already sees the restored
            // mode.
            isEditingOrder = savedInstanceState.getBoolean("is_editing_order");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof EditableCartView) {
            checkoutCallbacks = (EditableCartView)getParentFragment();
        }
        else {
            checkoutCallbacks = (EditableCartView) getActivity();
        }
    }

    /**
     * After detach, onClick and onSuccess skip their callback calls because both check
     * checkoutCallbacks for null.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        checkoutCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_shopping_cart_data, container, false);

        productsView = (CartProductsView) root.findViewById(R.id.basketProductsLayout);
        productsView.setListener(this);

        unavailableProductsView = (CartProductsView) root.findViewById(R.id.basketUnavailableProductsLayout);
        unavailableProductsView.bindUnavailableProducts();

        addMoreButton = root.findViewById(R.id.addMoreProducts);
        addMoreButton.setOnClickListener(this);

        editOrderButton = (FoodPandaTextView) root.findViewById(R.id.editOrder);
        editOrderButton.setOnClickListener(this);

        taxesView = (CartTaxesView) root.findViewById(R.id.cartTaxesView);

        // Relies on onAttach having set checkoutCallbacks. The root view is passed explicitly
        // because getView() still returns null until onCreateView returns.
        applyCartResponse(checkoutCallbacks.getCart(), root);
        updateEditMode();

        // The guard keeps a recreated view from registering the same subscriber twice;
        // onDestroyView unregisters it, so events arrive only while a view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateEditButtonVisibility();
        setupCommentField(root);

        return root;
    }

    /**
     * Hides the edit button when the cart singleton is missing or has no products, and leaves edit
     * mode if it is on. Nothing in this method makes the button visible again.
     */
    private void updateEditButtonVisibility() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if ((shoppingCart == null || shoppingCart.getProducts() == null || shoppingCart.getProducts().size() == 0) &&
                editOrderButton != null) {

            editOrderButton.setVisibility(View.GONE);

            if (isEditingOrder) {
                // toggleEditing calls back into this method, but by then isEditingOrder is false,
                // so the nesting stops after one level.
                toggleEditing();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Shows the comment field only when the cart's vendor has commentsEnabled, fills it with the
     * stored comment, and copies every later edit back into ShoppingCart.
     */
    private void setupCommentField(View view) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        EditText additionalCommentField = (EditText)view.findViewById(R.id.additionalComments);

        if (shoppingCart != null && shoppingCart.getVendor() != null && shoppingCart.getVendor().commentsEnabled) {
            additionalCommentField.setVisibility(View.VISIBLE);
        }
        else {
            additionalCommentField.setVisibility(View.GONE);
        }

        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getComment() != null) {
            // The text is set before the watcher is added, so filling the field does not trigger a
            // write-back through setComment.
            additionalCommentField.setText(ShoppingCart.getInstance().getComment());
        }

        additionalCommentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ShoppingCart.getInstance() != null) {
                    ShoppingCart.getInstance().setComment(s.toString());
                }
            }
        });
    }

    /**
     * Only the first vendor cart in the response is shown. updateFromResponse returns a flag; when
     * it is true, the unavailable list is rebound. bindCartTotals still runs when the singleton is
     * null, but it then does nothing because it checks for the cart itself.
     */
    private void applyCartResponse(ShoppingCartResponse response, View rootView) {
        if (ShoppingCart.getInstance() != null) {
            boolean hasAvailability = ShoppingCart.getInstance().updateFromResponse(response);

            if (productsView != null && response != null && response.vendorCarts != null && response.vendorCarts.size() > 0) {
                productsView.setProducts(response.vendorCarts.get(0).products);
            }

            if (hasAvailability && unavailableProductsView != null) {
                unavailableProductsView.bindUnavailableProducts();
            }
        }

        bindCartTotals(rootView, response);
    }

    /**
     * A null event falls back to the callbacks' current cart. Checkout is tracked only when there
     * is a response, and getView() may be null here, which bindCartTotals tolerates.
     */
    public void onEvent(CartResponseHolder event) {
        ShoppingCartResponse cartResponse = null;

        if (event != null) {
            cartResponse = event.cartResponse;
        }
        else {
            cartResponse = checkoutCallbacks.getCart();
        }

        if (cartResponse != null) {
            ProductTracker.trackCheckout();
        }

        applyCartResponse(cartResponse, getView());
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Picks at most one warning. For example, missingAmountToMinimum 2.5 with the policy
     * "deny_bellow_minimum" (compared ignoring case) shows the missing 2.5, while any other or
     * null policy shows the cart total instead. With no missing amount, a non-express response and
     * an express-enabled vendor, the warning shows when a product is unavailable or when the total
     * exceeds maxExpressOrderAmount; otherwise it is hidden.
     */
    private void updateWarningMessage(View root, ShoppingCartResponse response) {
        if (root != null && AppConfig.getCountryData() != null && AppConfig.getCountryData().getApiConfiguration() != null && response != null && response.vendorCarts != null && response.vendorCarts.size() > 0) {
            ApiConfiguration apiConfiguration = AppConfig.getCountryData().getApiConfiguration();

            double amount = 0.0;
            boolean showWarningMessage = false;
            VendorCartResult vendorCartResult = null;

            vendorCartResult = response.vendorCarts.get(0);

            if (vendorCartResult != null) {
                if (productsView != null) {
                    productsView.setProducts(vendorCartResult.products);
                }

                amount =  vendorCartResult.missingAmountToMinimum;
            }

            FoodPandaTextView warningMessageView = (FoodPandaTextView) root.findViewById(R.id.warningMessage);

            // A missing amount of zero or less falls through to the express-delivery checks.
            if (amount > 0.0) {
                if (!"deny_bellow_minimum".equalsIgnoreCase(apiConfiguration.getMinimumOrderPolicy())) {
                    warningMessageView.setFormattedText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_TOTAL_WILL_BE_USED, new Object[] {
                                    AppInfo.formatPrice(response.total)
                            });
                    showWarningMessage = true;
                } else {
                    warningMessageView.setFormattedText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW, new Object[] {
                            AppInfo.formatPrice(amount)
                    });

                    showWarningMessage = true;
                }
            }
            else if (!response.expressDelivery) {
                // Reached only when the response is not express delivery; the vendor comes from
                // the singleton, not from the response.
                ShoppingCart shoppingCart = ShoppingCart.getInstance();
                Vendor vendor = shoppingCart != null ? shoppingCart.getVendor() : null;

                if (vendor != null && vendor.getExpressDelivery() != null && vendor.getExpressDelivery().enabled) {
                    showWarningMessage = true;

                    if (!CheckoutBasketFragment.areAllProductsAvailable(response)) {
                        warningMessageView.setCustomText(R.string.NEXTGEN_EXP_ORDER_NOT_ELIGIBLE);
                    }
                    else if (response.total > vendor.maxExpressOrderAmount) {
                        // Example: a total of 30 against a maximum of 25 shows the maximum, 25,
                        // formatted as a price.
                        warningMessageView.setFormattedText(R.string.NEXTGEN_EXP_MAX_ORDER_EXCEEDED, new Object[] {
                            AppInfo.formatPrice(vendor.maxExpressOrderAmount)
                        });
                    }
                    else {
                        // The vendor supports express delivery and this cart qualifies, so the
                        // warning set above is withdrawn and nothing is shown.
                        showWarningMessage = false;
                    }
                }
            }

            if (showWarningMessage) {
                warningMessageView.setVisibility(View.VISIBLE);
            }
            else {
                warningMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds products, taxes and the total line, then the warning. If the country configuration or
     * the cart's vendor is missing, the activity is finished instead. A missing response, root
     * view, vendor cart or cart singleton skips everything.
     */
    private void bindCartTotals(View rootView, ShoppingCartResponse response) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (response != null &&
                rootView != null &&
                response.vendorCarts != null &&
                response.vendorCarts.size() > 0 &&
                AppConfig.getCountryData() != null &&
                shoppingCart != null) {

            Vendor vendor = shoppingCart.getVendor();
            VendorCartResult cartResult = response.vendorCarts.get(0);

            if (AppConfig.getCountryData().getApiConfiguration() != null &&
                    vendor != null ) {

                if (cartResult != null) {
                    productsView.setProducts(cartResult.products);
                }

                taxesView.bind(response, vendor);

                TextView priceValueView = (TextView) rootView.findViewById(R.id.priceTextView);

                rootView.findViewById(R.id.totalLine).setVisibility(View.VISIBLE);
                priceValueView.setText(AppInfo.formatPrice(response.total));

                updateWarningMessage(rootView, response);
            }
            else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Does nothing until onCreateView has found productsView. When setEditMode returns true and
     * checkoutListener exists, it calls checkoutListener.isGuestCheckout().
     */
    private void updateEditMode() {
        if (productsView != null) {
            if (productsView.setEditMode(isEditingOrder) && checkoutListener != null) {
                checkoutListener.isGuestCheckout();
            }

            unavailableProductsView.setEditMode(isEditingOrder);
            addMoreButton.setVisibility(isEditingOrder ? View.GONE : View.VISIBLE);
            editOrderButton.setCustomText(isEditingOrder ? R.string.NEXTGEN_FINISH_EDIT_ORDER : R.string.NEXTGEN_EDIT_ORDER);
        }
    }

    /**
     * The order matters. The flag flips first, the views then follow it, the edit button may then
     * be hidden for an empty cart (which can flip the flag back), and the bottom bar reads the
     * final flag.
     */
    private void toggleEditing() {
        isEditingOrder = !isEditingOrder;

        updateEditMode();
        updateEditButtonVisibility();
        updateBottomBar();
    }

    /**
     * Example: while editing, the action label is NEXTGEN_FINISH_EDIT_ORDER and
     * editOrderVisibility is false; otherwise the label is NEXTGEN_CHOOSE_DELIVERY_METHOD and the
     * flag is true. Loading is set to true in both cases.
     */
    private void updateBottomBar() {
        if (checkoutListener != null) {
            int actionLabel = isEditingOrder ? R.string.NEXTGEN_FINISH_EDIT_ORDER : R.string.NEXTGEN_CHOOSE_DELIVERY_METHOD;
            boolean editOrderVisibility = !isEditingOrder;

            checkoutListener.setLoading(true);
            checkoutListener.updateItem(actionLabel, editOrderVisibility, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addMoreProducts:
                if (checkoutCallbacks != null) {
                    checkoutCallbacks.hideHeader();
                }

                break;

            case R.id.editOrder:
                // The keyboard is hidden before the toggle, using whichever view currently has
                // focus in the activity.
                AppInfo.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
                toggleEditing();

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onCreate.
        outState.putBoolean("is_editing_order", isEditingOrder);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSuccess(String results) {
        if (checkoutCallbacks != null) {
            checkoutCallbacks.removeVoucher(results);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (checkoutListener != null) {
            checkoutListener.loadCart();
        }

        updateEditButtonVisibility();
    }

    /**
     * Uses the same label choice as updateBottomBar.
     */
    @Override
    public int getTitleResId() {
        return isEditingOrder ? R.string.NEXTGEN_FINISH_EDIT_ORDER : R.string.NEXTGEN_CHOOSE_DELIVERY_METHOD;
    }

    /**
     * The fragment can be dismissed only when it is not in edit mode.
     */
    @Override
    public boolean isDismissible() {
        return !isEditingOrder;
    }

    /**
     * Calling this has a side effect. In edit mode it leaves edit mode and returns true; otherwise
     * it returns false and changes nothing.
     */
    @Override
    public boolean isFullScreen() {
        boolean closeable = false;

        if (isEditingOrder) {
            toggleEditing();
            closeable = true;
        }

        return closeable;
    }
}
