/*
 * Runs a multi-page basket and checkout pager. It keeps the server-priced view of the shared
 * ShoppingCart singleton in cartResponse and refreshes it through requestCart whenever products,
 * vouchers or the login state change. It submits the order through submitCheckout once every form
 * page is closeable. Cart and checkout requests coordinate through two flags: cartUpdatePending
 * defers a checkout until the running cart request answers, and checkoutInProgress makes the cart
 * callback resume onNextClicked. Checkout results go to SMS verification, an external payment
 * activity or straight to success, and the launched activities report back through
 * onActivityResult under request codes 1 to 5.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.viewpager.BasketPagerIndicator;
import com.global.foodpanda.android.custom.views.viewpager.BasketViewPager;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.HostedPaymentData;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * The interface methods overridden below expose the cart state, reload the cart, check vouchers
 * and move the pager. EventBus events are received only between onStart and onStop.
 */
public class BasketFragment extends TitledFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
                                                              AddressSelectionCallback, EditableCartView,
                                                              ConfirmationDialog.ConfirmationListener {
    /**
     * Last page index passed to onPageSelected. trackPageScreen reads it before it is overwritten,
     * so it can tell a forward move from a backward one.
     */
    private int currentPage = 0;
    private FoodPandaTextView priceText;
    private FoodPandaTextView minOrderText;
    private BasketPagerIndicator pagerIndicator;
    private BasketViewPager viewPager;
    /**
     * Latest priced cart. It is null until the first successful response and is set back to null
     * on errors or when a response arrives while the fragment is not added. It is kept across
     * recreation through the instance state.
     */
    private ShoppingCartResponse cartResponse;
    /**
     * Error of the last failed cart request, returned by getCartState. It is cleared by a
     * successful response and by the locally built empty-cart response.
     */
    private ApiError cartError;
    private FoodPandaTextView voucherText;
    /**
     * The one cart request issued most recently. Its tag holds the buildCartKey fingerprint, which
     * isVoucherValid uses to skip duplicate requests.
     */
    private ApiRequest<ShoppingCartResponse> cartRequest;
    private SectionPagerAdapter pagerAdapter;
    private FoodPandaTextView nextButton;
    /**
     * Set when a checkout is asked for while a cart request is still running. The cart success
     * callback then calls submitCheckout(true) instead of resuming onNextClicked.
     */
    private boolean cartUpdatePending;
    /**
     * Marks that the user asked to proceed while the cart was not ready or a product was being
     * fixed. The cart success callback clears it and retries onNextClicked(false). Clicks are
     * ignored while it is set.
     */
    private boolean checkoutInProgress;
    /**
     * Parent fragment if it implements CheckoutCallback, otherwise the activity. It is null
     * between onDetach and the next onAttach.
     */
    private CheckoutCallback host;
    /**
     * Login state as last seen. onStart compares it with the current session to detect a login or
     * logout that happened while the fragment was stopped.
     */
    private boolean loggedIn;
    /**
     * Non-null means guest checkout. Its data map supplies the guest email and id passed to the
     * external payment screen.
     */
    private GuestUser guestUser;
    /**
     * Kept, and saved in the instance state, so onActivityResult for request codes 1 and 5 can
     * finish the checkout after an external activity returns.
     */
    private CheckoutResponse checkoutResponse;
    private VoucherState voucherState = new VoucherState();
    private View topBar;
    /**
     * Configured once, on the first pre-draw, with the top bar's measured height. It then drives
     * the collapse and expand in the EnabledHolder handler.
     */
    private ExpandCollapseHelper topBarAnimator = new ExpandCollapseHelper();
    private View priceTotal;
    /**
     * When false, cart responses leave voucherState untouched. It is set false only after a
     * voucher error, so the follow-up voucher-less reload keeps the ERROR status. It is set back
     * to true at the end of every successful cart callback and on CheckoutCompletedEvent.
     */
    private boolean voucherApplicable = true;

    /**
     * Shared by CheckoutRequest and ValidatedCheckoutRequest, so guest and logged-in submissions
     * follow the same path.
     */
    private ResponseListener<CheckoutResponse> checkoutCallback = new ResponseListener<CheckoutResponse>() {
        @Override
        public void onSuccess(CheckoutResponse response) {
            // A null response is ignored entirely.
            if (response != null) {
                // Stored before any branching because the SMS step returns through
                // onActivityResult with request code 5 and then routes this stored response.
                checkoutResponse = response;
                ShoppingCart cart = ShoppingCart.getInstance();
                if (cart != null) {
                    if (cart.getVoucher() != null) {
                        // The voucher is recorded as used as soon as the server accepts the order,
                        // before any SMS or payment step runs.
                        VoucherStorage.markVoucherUsed(cart.getVoucher().code);
                    }
                    if (response.customer != null) {
                        SessionStorage.saveGuestCustomerData(response.customer);
                    }
                    if (response.orderCode != null) {
                        ShoppingCart.getInstance().setOrderCode(response.orderCode);
                    }
                    if (!SessionStorage.isLoggedIn()) {
                        // Only guest checkouts persist the response, and they store it under the
                        // currently selected country code.
                        PreferencesStore.saveCheckoutResponse(response, PreferencesStore.getSelectedCountryCode());
                    }
                    // When SMS verification is required, routing is postponed until the
                    // verification activity returns RESULT_OK.
                    if (response.smsVerificationRequired) {
                        launchPaymentSelection();
                    } else {
                        routeCheckoutResponse(response);
                    }
                }
            }
        }

        @Override
        public void onError(ApiError error) {
            // Both flags are cleared so the next tap on the next button can retry the checkout.
            checkoutInProgress = false;
            cartUpdatePending = false;
            // Only ApiErrorResponse carries an exception type. Any other error only resets the
            // flags.
            if (error instanceof ApiErrorResponse) {
                ApiErrorResponse errorResponse = (ApiErrorResponse) error;
                if (errorResponse.getMessage() != null && errorResponse.getMessage().length() > 0) {
                    AnalyticsTracker.trackXoFailed(errorResponse.getMessage());
                }
                String exceptionType = ((ApiErrorResponse) error).getExceptionType();
                handleCheckoutError(exceptionType);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence. Otherwise the activity is cast, so it must
        // implement CheckoutCallback or the cast throws ClassCastException.
        if (getParentFragment() instanceof CheckoutCallback) {
            host = (CheckoutCallback) getParentFragment();
        } else {
            host = (CheckoutCallback) getActivity();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host that is gone. onCheckoutSuccess checks host for
        // null.
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager nests the pager pages in this fragment. getFragmentAt and the
        // express dialog rely on it.
        pagerAdapter = new SectionPagerAdapter(getChildFragmentManager());
        loggedIn = SessionStorage.isLoggedIn();
        // Restores the four values written in onSaveInstanceState. The keys must match those used
        // there.
        if (savedInstanceState != null) {
            checkoutResponse = savedInstanceState.getParcelable("checkout_response");
            guestUser = savedInstanceState.getParcelable("guest_data");
            voucherState = savedInstanceState.getParcelable("voucher_state");
            cartResponse = savedInstanceState.getParcelable("cart_response");
        }
        setHasOptionsMenu(true);
    }

    /**
     * Creation of layout and controls
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_basket_fragment, container, false);
        topBar = view.findViewById(R.id.topbar);
        // The bar's height is only known after layout. The listener removes itself first, so
        // configure runs exactly once per view creation.
        topBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                topBar.getViewTreeObserver().removeOnPreDrawListener(this);
                topBarAnimator.configure(0, topBar.getHeight(), topBar.getLayoutParams().height, true);
                return true;
            }
        });
        pagerIndicator = (BasketPagerIndicator) view.findViewById(R.id.pagerIndicator);
        viewPager = (BasketViewPager) view.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        pagerIndicator.setViewPager(viewPager);
        voucherText = (FoodPandaTextView) view.findViewById(R.id.voucherText);
        priceText = (FoodPandaTextView) view.findViewById(R.id.priceTextView);
        priceTotal = view.findViewById(R.id.priceTotal);
        minOrderText = (FoodPandaTextView) view.findViewById(R.id.underMinOrderTextView);
        nextButton = (FoodPandaTextView) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);
        // A restored cartResponse lets the price and minimum-order texts show at once, before any
        // reload finishes.
        if (cartResponse != null) {
            updateMinOrder(cartResponse.total);
        }
        showVendorMenus();
        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The listener is attached only after view state is restored. onPageSelected is then
        // called by hand for the restored page, so the next button and screen tracking match that
        // page.
        pagerIndicator.setOnPageChangeListener(this);
        onPageSelected(pagerIndicator.getViewPager().getCurrentItem());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.account_menu, menu);
        // Menu titles come from the localized string table rather than from the menu resource.
        menu.findItem(R.id.action_logout).setTitle(LocalizedStrings.getInstance().getTextById(this.getActivity(), null,
                                                                                              null,
                                                                                              R.string
                                                                                                      .NEXTGEN_LOG_OUT_ANDROID));
        menu.findItem(R.id.action_login).setTitle(LocalizedStrings.getInstance().getTextById(this.getActivity(), null,
                                                                                             null,
                                                                                             R.string
                                                                                                     .NEXTGEN_LOG_IN_ANDROID));
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, including after supportInvalidateOptionsMenu in
        // onStart and onEvent, so login and logout visibility follow the session.
        updateAuthMenuItems(menu);
    }

    /**
     * Also called directly from onStart with a null event. A stored voucher code is re-requested
     * with voucherApplicable forced true, so the new result updates voucherState. Without a code,
     * the cart is simply reloaded.
     */
    public void onEvent(CheckoutCompletedEvent event) {
        loggedIn = SessionStorage.isLoggedIn();
        getActivity().supportInvalidateOptionsMenu();
        if (voucherState != null && !TextUtils.isEmpty(voucherState.getCode())) {
            voucherApplicable = true;
            requestCart(voucherState.getCode());
        } else {
            loadCart();
        }
    }

    /**
     * enabled true hides the indicator and collapses the top bar, and false shows and expands
     * them. Both animations need topBarAnimator to have been configured on the first pre-draw.
     */
    public void onEvent(EnabledHolder event) {
        if (event.enabled) {
            pagerIndicator.setVisibility(View.GONE);
            topBarAnimator.collapse(topBar, null);
        } else {
            pagerIndicator.setVisibility(View.VISIBLE);
            topBarAnimator.expand(topBar, null);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_logout:
                logOutUser();
                break;
            case R.id.action_login:
                openLogin();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Page 2 is the same index that submitCheckout treats as the PaymentFragment. When that page
     * is a PaymentFragment, its getCurrentFragmentTitle value is passed to applyVoucher, otherwise
     * null, and applyVoucher opens the logged-out account screen.
     */
    public void openLogin() {
        Fragment fragment = getFragmentAt(2);
        String email = null;
        if (fragment instanceof PaymentFragment) {
            email = ((PaymentFragment) fragment).getCurrentFragmentTitle();
        }
        applyVoucher(email, false);
    }

    private void updateAuthMenuItems(Menu menu) {
        if (menu != null) {
            MenuItem logout = menu.findItem(R.id.action_logout);
            MenuItem login = menu.findItem(R.id.action_login);
            // Reads the session directly instead of the loggedIn field, so the menu is right even
            // before onStart has synced that field.
            boolean isLoggedIn = SessionStorage.isLoggedIn();
            if (logout != null) {
                logout.setVisible(isLoggedIn);
            }
            if (login != null) {
                login.setVisible(!isLoggedIn);
            }
        }
    }

    /**
     * Shows the voucher label exactly when the cart singleton holds a voucher. It does nothing
     * before the view exists or without a cart.
     */
    private void showVendorMenus() {
        if (voucherText != null && ShoppingCart.getInstance() != null) {
            if (ShoppingCart.getInstance().getVoucher() != null) {
                voucherText.setVisibility(View.VISIBLE);
            } else {
                voucherText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The deficit is the vendor minimum minus the total. For example, a minimum of 10.00 and a
     * total of 7.50 give 2.50, which shows the under-minimum text. A total of 12.00 gives -2.00,
     * which hides it.
     */
    private void updateMinOrder(double totalPrice) {
        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
            double minPrice = ShoppingCart.getInstance().getVendor().minimumOrderAmount;
            updatePriceTexts(totalPrice, minPrice - totalPrice);
        }
    }

    /**
     * Any positive deficit shows the formatted message. Zero or below hides it and sends the
     * minimum-reached analytics event, and this happens on every such refresh.
     */
    private void updatePriceTexts(double totalPrice, double deficit) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (priceText != null) {
            priceText.setText(AppUtils.formatPrice(totalPrice));
        }
        if (cart != null && minOrderText != null) {
            if (deficit > 0) {
                minOrderText.setFormattedText(R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW,
                                          AppUtils.formatPrice(deficit));
                minOrderText.setVisibility(View.VISIBLE);
            } else {
                minOrderText.setVisibility(View.GONE);
                Vendor vendor = cart.getVendor();
                AnalyticsTracker.trackCartMinValueReached(vendor.id + "", vendor.minimumOrderAmount);
            }
        }
    }

    /**
     * Builds a fingerprint of everything that changes the cart price: the voucher, the delivery
     * info hash and the payment type id, joined by "_". A null argument means the cart's current
     * voucher. For example, cart voucher "ABC", delivery hash 123 and payment id 4 give
     * "ABC_123_4", while an explicit "" gives "_123_4". It returns null without a cart.
     */
    private String buildCartKey(String newVoucher) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null) {
            if (newVoucher == null) {
                if (cart.getVoucher() != null) {
                    newVoucher = cart.getVoucher().code;
                }
                if (newVoucher == null) {
                    newVoucher = "";
                }
            }
            newVoucher += "_" + (cart.getDeliveryInfo() != null ? cart.getDeliveryInfo().hashCode() : "");
            newVoucher += "_" + (cart.getPaymentType() != null ? cart.getPaymentType().id : "");
            return newVoucher;
        }
        return null;
    }

    /**
     * Refresh cart products. Can be called with or without voucher. A running shopping cart
     * request is cancelled first. When the cart has no products, an empty response is built locally.
     *
     * @param newVoucher code of the new voucher or null when this is an call to update the shopping cart.
     * @return true if new network request has been issued, otherwise false.
     */
    private boolean requestCart(String newVoucher) {
        ShoppingCart cart = ShoppingCart.getInstance();
        boolean requestIstance = false;
        // The listener is removed before cancelling, so a late reply to the superseded request
        // cannot overwrite newer state.
        if (cartRequest != null && !cartRequest.isFinished() && !cartRequest.isCanceled()) {
            cartRequest.removeListener();
            cartRequest.cancel();
        }
        if (cart != null) {
            if (cart.getProducts() != null && cart.getProducts().size() > 0) {
                // Any non-null voucher argument, "" included, drops the cart's voucher so the
                // server response decides the new one. voucherState is reset unless this is the
                // voucher-less reload that follows a voucher error.
                if (newVoucher != null) {
                    if (voucherApplicable) {
                        voucherState.reset();
                    }
                    cart.setVoucher((Voucher) null);
                }

                JSONObject data = cart.toJson();
                // Only a non-empty code is added to the JSON. Null or "" sends the cart's own
                // JSON.
                if (!TextUtils.isEmpty(newVoucher)) {
                    data = ShoppingCart.withVoucher(data, newVoucher);
                }
                cartRequest = new ShoppingCartRequest(data, this, new ShoppingCartCallback(newVoucher));
                // The tag is the price fingerprint that isVoucherValid compares later to decide
                // whether a new request is needed.
                cartRequest.setTag(buildCartKey(newVoucher));
                requestIstance = true;
                prepareTask(cartRequest);
            } else {
                // An empty cart needs no server call. A local response is built from the vendor's
                // minimum order amount and delivery fee, so the price text and EventBus listeners
                // still update, and the method returns false.
                final Vendor vendor = cart.getVendor();
                cartResponse = new ShoppingCartResponse(vendor.minimumOrderAmount, vendor.deliveryFee);
                cartError = null;
                final VendorCartResult vendorResult = new VendorCartResult(vendor.minimumOrderAmount);
                cartResponse.vendorCarts.add(vendorResult);
                showVendorMenus();
                updateMinOrder(vendorResult.total);
                EventBus.getDefault().post(new CartResponseHolder(cartResponse, null));
            }
        }
        return requestIstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A login or logout happened while the fragment was stopped. The menu is refreshed and the
        // cart reloaded the same way as after a completed checkout.
        if (loggedIn != SessionStorage.isLoggedIn()) {
            getActivity().supportInvalidateOptionsMenu();
            loggedIn = SessionStorage.isLoggedIn();
            onEvent((CheckoutCompletedEvent) null);
        }

        // No cart data yet and no cart request running: load the cart.
        if (cartResponse == null &&
            (cartRequest == null || cartRequest.isFinished()
             || ((cartRequest != null) && cartRequest.isCanceled()))) {
            loadCart();
        }

        // The loading state is turned off on the host each time this fragment starts.
        host.getVoucherState();
        host.setLoading(false);
        AppUtils.hideKeyboard(getActivity(), getView());
        // EventBus rejects registering the same subscriber twice, hence the check. onStop undoes
        // the registration, so events arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public String getTitle(Context context) {
        Translator localizedStrings = LocalizedStrings.getInstance();
        return localizedStrings.getTextById(context,
                                                        null,
                                                        titleCallback,
                                                        R.string.NEXTGEN_BASKET);
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    public void hideHeader() {
        host.hideHeader();
    }

    /**
     * Asks the current page first. If that page does not need auth and it is not the first page,
     * the pager is moved back one page and true is returned. For example, on page 2 with a page
     * answering false, the pager goes to page 1 and the method returns true. On page 0 the page's
     * own answer is returned.
     */
    @Override
    public boolean isAuthRequired() {
        boolean auth = false;
        int position = pagerIndicator.getViewPager().getCurrentItem();
        Fragment fragment = getFragmentAt(position);
        if (fragment instanceof TitledFragment) {
            auth = ((TitledFragment) fragment).isAuthRequired();
        }
        if (!auth && position > 0) {
            pagerIndicator.setCurrentItem(position - 1);
            auth = true;
        }
        return auth;
    }

    @Override
    public ShoppingCartResponse getCart() {
        return cartResponse;
    }

    @Override
    public boolean isGuestCheckout() {
        return guestUser != null;
    }

    private void goToNextPage() {
        // Hides the keyboard before the indicator advances one page. No bounds check is made here
        // because onClick only calls this before the last page.
        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        if (pagerIndicator != null) {
            pagerIndicator.setCurrentItem(pagerIndicator.getViewPager().getCurrentItem() + 1);
        }
    }

    /**
     * Request codes: 1 is external payment, 2 is a product edit from removeVoucher, 3 is the
     * address book, 4 is a product edit from validateProducts and 5 is SMS verification.
     * checkoutInProgress is cleared first, and code 4 sets it again so the reload resumes
     * onNextClicked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        checkoutInProgress = false;
        if ((requestCode == 2 || requestCode == 4) && resultCode == Activity.RESULT_OK && data != null &&
            data.getExtras() != null) {
            LocalShoppingCartProduct product = data.getExtras().getParcelable("result");
            String key = data.getExtras().getString("initial_identifier");
            if (key != null && product != null && ShoppingCart.getInstance() != null) {
                if (requestCode == 4) {
                    checkoutInProgress = true;
                }
                LocalShoppingCartProduct initialProduct = ShoppingCart.getInstance().findProduct(key);
                // Validation errors on the returned product are cleared before it is matched
                // against the cart, so the edited product no longer counts as invalid.
                product.getValidationErrors().clear();
                if (initialProduct == null) {
                    ShoppingCart.getInstance().addProduct(product);
                } else {
                    // An equal product, as judged by LocalShoppingCartProduct.equals, only gets
                    // its quantity updated. Otherwise the old entry is replaced by the new one.
                    if (initialProduct.equals(product)) {
                        initialProduct.getValidationErrors().clear();
                        ShoppingCart.getInstance().setQuantity(initialProduct, product.getQuantity());
                    } else {
                        ShoppingCart.getInstance().removeProduct(initialProduct);
                        ShoppingCart.getInstance().addProduct(product);
                    }
                }
                // Reprices the changed cart. With checkoutInProgress set from code 4, the success
                // callback then retries onNextClicked.
                loadCart();
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Address selectedAddress = data.getExtras().getParcelable("selected_address");
                if (selectedAddress != null) {
                    // The chosen address is handed to the pages through EventBus rather than
                    // applied here.
                    EventBus.getDefault().post(new AddressHolder(selectedAddress));
                }
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK && ShoppingCart.getInstance() != null) {
                routeCheckoutResponse(checkoutResponse);
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (ShoppingCart.getInstance() != null) {
                onCheckoutSuccess(checkoutResponse);
            }
        } else if (resultCode == 88) {
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_ISSUE_APPEARED_WHILE_VALIDATING_CARD);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PAYMENT_CANCELED);
        }
    }

    @Override
    public void removeVoucher(String voucherCode) {
        // The voucher is looked up as a cart product keyed by its code. When one is found it opens
        // in the product editor under request code 2.
        LocalShoppingCartProduct voucherProduct = ShoppingCart.getInstance().findProduct(voucherCode);
        if (voucherProduct != null) {
            editCartProduct(voucherProduct, 2);
        }
    }

    /**
     * Method launches the product details page and replaces old product data with new selected product data.
     *
     * @param product      old data that will change on new activity result.
     * @param requestCodes request code.
     */
    private void editCartProduct(LocalShoppingCartProduct product, int requestCodes) {
        Intent intent = ActivityIntents.productDetailsIntent(getActivity());
        intent.putExtras(ProductOptionsFragment.createCartArguments(product));
        // The edited product comes back in onActivityResult under the given request code, carrying
        // "result" and "initial_identifier" extras.
        startActivityForResult(intent, requestCodes);
    }

    @Override
    public boolean loadCart() {
        // A null voucher keeps the cart's current voucher in both the request and its fingerprint.
        return requestCart(null);
    }

    @Override
    public void updateItem(int resourceId, boolean isEditable, int position) {
        // Updates are applied only when they come from the page currently shown. An editable page
        // gets the right arrow drawable, and a non-editable page gets none.
        if (viewPager != null && viewPager.getCurrentItem() == position) {
            nextButton.setCustomText(resourceId);
            if (isEditable) {
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_right, 0);
            } else {
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void setLoading(boolean enabled) {
        // Showing the indicator, enabling swipe and showing the price all follow the same flag.
        // Passing false hides the pager indicator and price and locks swiping.
        if (enabled) {
            pagerIndicator.setVisibility(View.VISIBLE);
        } else {
            pagerIndicator.setVisibility(View.GONE);
        }
        viewPager.setEnableSwipe(enabled);
        setTopBarVisible(enabled);
    }

    public void setTopBarVisible(boolean isVisible) {
        if (isVisible) {
            priceTotal.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setVisibility(View.GONE);
            priceTotal.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nextButton:
                // Before the last page, a press advances the pager unless the current form page is
                // full screen. On the last page, a press checks out, or waits when a cart request
                // is still running.
                int position = pagerIndicator.getViewPager().getCurrentItem();
                if (position < pagerAdapter.getCount() - 1) {
                    Fragment dismissibleFragment = getFragmentAt(position);
                    //If basic dismissible item is a fragment, check if it is in full screen
                    //and prevent next button action.
                    if (dismissibleFragment instanceof ScrollableFormFragment &&
                        ((ScrollableFormFragment) dismissibleFragment).isFullScreen()) {
                    } else {
                        goToNextPage();
                    }
                } else {
                    if (cartRequest != null && !cartRequest.isCanceled() && !cartRequest.isFinished()) {
                        // The flag makes the running cart request's success callback call
                        // onNextClicked(false) once it has priced the cart.
                        checkoutInProgress = true;
                        AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
                    } else {
                        onNextClicked(true);
                        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getPaymentType() != null) {
                            AnalyticsTracker.trackPaymentOption(ShoppingCart.getInstance().getPaymentType().name);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page's title and dismissible state drive the next button. trackPageScreen runs
        // before currentPage is updated, so it still sees the previous page.
        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        Fragment fragment = getFragmentAt(position);
        if (fragment instanceof ScrollableFormFragment) {
            ScrollableFormFragment dismissible = (ScrollableFormFragment) fragment;
            updateItem(dismissible.getTitleResId(), dismissible.isDismissible(), position);
        }
        trackPageScreen(position);
        currentPage = position;
    }

    public void trackPageScreen(int position) {
        switch (position) {
            case 0:
                AnalyticsTracker2.trackScreen("Shopping Cart Screen");
                break;
            case 1:
                AnalyticsTracker2.trackScreen("Delivery Method Screen");
                break;
            case 2:
                AnalyticsTracker2.trackScreen("User Details Screen");
                ShoppingCart shoppingCart = ShoppingCart.getInstance();
                // The search-tracking event fires only on a forward move into page 2, for example
                // from 1 to 2, and not when coming back from page 3.
                if (position > currentPage && shoppingCart != null) {
                    AnalyticsTracker2.trackSearch(shoppingCart.getTrackingData());
                }
                break;
            case 3:
                AnalyticsTracker2.trackScreen("Payment Selection Screen");
                break;
        }
    }

    /**
     * Proceeds to checkout if every form page is closeable.
     */
    private void proceedToCheckout() {
        // -1 makes checkAndProceed scan every page from the last one down.
        checkAndProceed(-1);
    }

    /**
     * A negative position scans from the last page down. Otherwise the scan starts just before the
     * given position, so setGuestUser's 2 checks pages 1 and 0. Any form page that is not
     * closeable stops the checkout. Otherwise the last page is selected and submitCheckout(true)
     * runs.
     */
    private void checkAndProceed(int position) {
        int mLastPosition = pagerAdapter.getCount() - 1;
        Fragment dismissibleFragment;
        if (position < 0) {
            position = mLastPosition;
        } else {
            position--;
        }

        for (int i = position; i >= 0; i--) {
            dismissibleFragment = getFragmentAt(i);
            if (dismissibleFragment instanceof ScrollableFormFragment &&
                !((ScrollableFormFragment) dismissibleFragment).isCloseable()) {
                return;
            }
        }
        onPageSelected(viewPager.getAdapter().getCount() - 1);
        submitCheckout(true);
    }

    @Override
    public void setGuestUser(GuestUser guestUser) {
        // Having a guest user also switches isGuestCheckout to true and triggers a checkout
        // attempt for pages before 2.
        this.guestUser = guestUser;
        checkAndProceed(2);
    }

    @Override
    public void applyVoucher(String voucher, boolean isAuthenticated) {
        // The isAuthenticated flag is passed through to AccountLoggedOutFragment unchanged.
        addFragment(AccountLoggedOutFragment.newInstance("NewBasketFragment", voucher, true, isAuthenticated), true);
    }

    @Override
    public void setSelectedIndex(int index) {
        if (pagerIndicator != null) {
            pagerIndicator.setCurrentItem(index);
        }
    }

    private Fragment getFragmentAt(int position) {
        Fragment fragment = null;
        if (pagerAdapter != null) {
            // Wrapping instantiateItem in startUpdate and finishUpdate follows the PagerAdapter
            // contract, so a page fragment can be fetched even for a page the pager has not shown.
            pagerAdapter.startUpdate(pagerIndicator.getViewPager());
            fragment = (Fragment) pagerAdapter.instantiateItem(pagerIndicator.getViewPager(), position);
            pagerAdapter.finishUpdate(pagerIndicator.getViewPager());
        }

        return fragment;
    }

    private void submitCheckout(boolean checkoutExpress) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null) {
            // Submits only when no cart request is running. Otherwise it defers through
            // cartUpdatePending, and the cart success callback then resubmits with express
            // allowed.
            if (cartRequest == null || cartRequest.isFinished() ||
                cartRequest.isCanceled()) {
                cartUpdatePending = false;
                JSONObject data = cart.toJson();
                checkoutInProgress = true;
                try {
                    Fragment paymentFragment = getFragmentAt(2);
                    // The payment page writes its own fields into the same JSON before the common
                    // fields below are added.
                    if (paymentFragment instanceof PaymentFragment) {
                        ((PaymentFragment) paymentFragment).buildRequestJson(data);
                    }
                    data.put("customer_comment", cart.getComment());

                    if (cart.getPaymentType() != null) {
                        data.put("payment_type_id", Integer.toString(cart.getPaymentType().id));
                    }
                    if (cart.getOutdatedOrderCode() != null) {
                        data.put("outdated_order_code", cart.getOutdatedOrderCode());
                    }

                    // Reads the current priced cart once. Without one, the expected amount stays
                    // 0.0 and express stays off.
                    ShoppingCartResponse cartResponse = this.cartResponse;
                    double amount = 0.0d;
                    boolean isExpress = false;

                    boolean isExpressRequested = cart.getPaymentType() != null
                            && cart.getPaymentType().expressDeliveryEnabled;
                    if (cartResponse != null) {
                        amount = cartResponse.total;

                        // Express is sent only when the payment type enables it, the server
                        // reported it available and the caller allows it. onPositive passes false
                        // after the express-unavailable dialog.
                        isExpress = isExpressRequested && cartResponse.expressDeliveryAvailable && checkoutExpress;
                    }

                    data.put("is_express_delivery_expected", isExpress);
                    // The amount is sent as a string, for example 12.5 becomes "12.5".
                    data.put("expected_total_amount", "" + amount);
                    data.put("source", "android");
                    data.put("trigger_hosted_payment_page_handling", true);
                    if (DeviceInfo.getFallbackUserId() != null) {
                        data.put("gps_adid", DeviceInfo.getFallbackUserId());
                    }

                    String version = AppUtils.getAppVersionName();

                    if (!TextUtils.isEmpty(version)) {
                        // The platform value is the package name and the app version joined by
                        // "_". It is left out when the version is empty.
                        data.put("platform", FoodpandaApplication.getInstance().getPackageName() + "_" + version);
                    }

                    // Guests use CheckoutRequest and logged-in users use ValidatedCheckoutRequest.
                    // Both flush the cache before sending and report to checkoutCallback.
                    if (!SessionStorage.isLoggedIn()) {
                        new CheckoutRequest(data, checkoutCallback, this).flushCache().send();
                    } else {
                        new ValidatedCheckoutRequest(data, checkoutCallback, this).flushCache().send();
                    }
                } catch (JSONException exception) {

                }
            } else {
                // The running cart request is left alive, and its success callback performs the
                // checkout.
                cartUpdatePending = true;
                cartRequest.flushCache();
            }
        }
    }

    /**
     * Exception types are compared ignoring case. A missing object sends the user back to the
     * first page. Unavailable express delivery opens a dialog whose positive button resubmits
     * without express. Other types change nothing.
     */
    private void handleCheckoutError(String exceptionType) {
        if (exceptionType != null) {
            if (exceptionType.equalsIgnoreCase("ApiObjectDoesNotExistException")) {
                setSelectedIndex(0);
            } else if ("ApiExpressDeliveryIsNotAvailableException".equalsIgnoreCase(exceptionType)) {
                ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                        R.string.NEXTGEN_EXP_EXPRESS_DELIVERY_UNAVAILABLE_DESC,
                        R.string.NEXTGEN_EXP_EXPRESS_DELIVERY_UNAVAILABLE,
                        R.string.NEXTGEN_EXP_CONTINUE_CHECKOUT,
                        R.string.NEXTGEN_CANCEL,
                        "ExpressDeliveryDialog");
                showDialogFragment(dialog, null, getChildFragmentManager());
            }
        }
    }

    private void launchPaymentSelection() {
        // SMS verification runs under request code 5, and onActivityResult then routes the stored
        // checkoutResponse.
        startActivityForResult(ActivityIntents.smsVerificationIntent(getActivity()), 5);
    }

    /**
     * External payment is needed when the response carries an external URL or hosted payment data,
     * or when the cart's payment type is an online payment.
     */
    private boolean requiresExternalPayment(CheckoutResponse response) {
        return (response.externalUrl != null || response.hostedPaymentData != null)
                || (ShoppingCart.getInstance().getPaymentType() != null
                    && ShoppingCart.getInstance().getPaymentType().isOnlinePayment());
    }

    private void routeCheckoutResponse(CheckoutResponse response) {
        if (requiresExternalPayment(response)) {
            openExternalPayment(response);
        } else {
            onCheckoutSuccess(response);
        }
    }

    private void openExternalPayment(CheckoutResponse response) {
        // The intent is built only while the fragment is attached, because it needs the activity.
        if (isAdded() && !isDetached()) {
            Intent intent = ActivityIntents.cardPaymentIntent(getActivity());
            intent.putExtra("cost", response.cost);
            intent.putExtra("order_code", response.orderCode);

            if (response.externalUrl != null) {
                intent.putExtra("external_url", response.externalUrl);
            }

            ShoppingCart cart = ShoppingCart.getInstance();
            if (cart != null && cart.getPaymentType() != null) {
                intent.putExtra("is_jus_pay", cart.getPaymentType().jusPay);
            }

            // Hosted payment data is applied after externalUrl, so its URL replaces any
            // "external_url" set above. Its parameters go in as a single query string built by
            // UrlUtils.
            if (response.hostedPaymentData != null) {
                HostedPaymentData paymentData = response.hostedPaymentData;
                intent.putExtra("payment_method", paymentData.getMethod());
                if (paymentData.getParameters() != null && !paymentData.getParameters().isEmpty()) {
                    String params = UrlUtils.buildQuery(paymentData.getParameters());
                    intent.putExtra("payment_params", params);
                }
                intent.putExtra("external_url", paymentData.getUrl());
            }

            if (guestUser != null && guestUser.getData() != null) {
                if (guestUser.getData().containsKey("email")) {
                    intent.putExtra("guest_email", guestUser.getData().get("email"));
                }
                if (guestUser.getData().containsKey("id")) {
                    // The guest id is converted with Integer.parseInt, so the stored value must be
                    // a decimal integer string.
                    intent.putExtra("guest_id", Integer.parseInt(guestUser.getData().get("id")));
                }
            }
            // The payment result returns as request code 1, and onActivityResult then calls
            // onCheckoutSuccess with the stored response.
            startActivityForResult(intent, 1);
        }
    }

    public void onCheckoutSuccess(CheckoutResponse response) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // Analytics need the response, an activity and a priced cart. The checkout event also
        // needs at least one vendor cart and reports the first one.
        if (response != null && getActivity() != null && cartResponse != null) {
            AnalyticsTracker2.trackCartUpdate(cart, response.orderCode, response.cost,
                                              ProductTracker.currencyCodeFor(PreferencesStore.getSelectedCountryCode()),
                                              (guestUser != null));
            Double minimumOrderValue = cartResponse.minimumOrderValue;
            Double minimumShipValue = cartResponse.minimumShippingValue;
            if (cartResponse.vendorCarts != null && cartResponse.vendorCarts.size() > 0) {
                AnalyticsTracker2.trackCheckout(
                        ShoppingCart.getInstance(), cartResponse.vendorCarts.get(0), response.orderCode,
                        response.cost, response.transactionCount,
                        guestUser != null, minimumOrderValue.doubleValue(), minimumShipValue.doubleValue());
            }
        }

        // Host notification and bookkeeping run only while attached. They clear the saved last
        // order and add one to the unseen-orders count, treating a negative stored value as 0, so
        // -3 becomes 1.
        if (isAdded() && !isDetached()) {
            SessionStorage.saveLastOrder((LastOrder) null);
            if (host != null) {
                host.onCheckoutSuccess(response);
            }

            int ordersNotSeen = PreferencesStore.getOrdersNotSeen();
            if (ordersNotSeen < 0) {
                ordersNotSeen = 0;
            }
            PreferencesStore.setOrdersNotSeen(ordersNotSeen + 1);
        }
    }

    @Override
    public void onAddressSelected(Address selectedAddress, ArrayList<Address> addresses) {
        ShoppingCart cart = ShoppingCart.getInstance();
        // The address book needs the vendor's code and id. It opens under request code 3 and its
        // choice returns through onActivityResult.
        if (cart != null && cart.getVendor() != null) {
            Bundle arguments = AddressBookFragment.newArguments(
                    addresses, selectedAddress, cart.getVendor().code, cart.getVendor().id);
            Intent intent = ActivityIntents.addressBookIntent(getActivity());
            intent.putExtras(arguments);
            startActivityForResult(intent, 3);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate. Together these four values let the checkout
        // survive recreation while an external activity is open.
        super.onSaveInstanceState(outState);
        outState.putParcelable("checkout_response", checkoutResponse);
        outState.putParcelable("guest_data", guestUser);
        outState.putParcelable("voucher_state", voucherState);
        outState.putParcelable("cart_response", cartResponse);
    }

    private void onNextClicked(boolean showMessage) {
        // A running cart request only shows "please wait". A priced cart with a vendor cart is
        // checked for the order. No priced cart yet triggers a reload when showMessage is true,
        // and the retry from the callback passes false, so it reloads at most once.
        if (cartRequest != null && !cartRequest.isFinished() && !cartRequest.isCanceled()) {
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
        } else if (cartResponse != null && cartResponse.vendorCarts != null && cartResponse.vendorCarts.size() != 0 &&
                   cartResponse.vendorCarts.get(0) != null) {
            // A tap is ignored while a checkout or product fix is already under way.
            if (!checkoutInProgress) {
                if (validateProducts()) {
                    VendorCartResult result = cartResponse.vendorCarts.get(0);
                    double minimumOrderValue = result.amountBelowMinimum;
                    if (SessionStorage.getCountryData() != null
                            && SessionStorage.getCountryData().getConfiguration() != null) {
                        ApiConfiguration configuration = SessionStorage.getCountryData().getConfiguration();
                        // Ordering below the minimum is blocked only when the country's policy is
                        // "deny_bellow_minimum" and the first vendor cart's amountBelowMinimum is
                        // positive. Without country configuration, nothing proceeds.
                        if (minimumOrderValue > 0
                                && "deny_bellow_minimum".equalsIgnoreCase(configuration.getMinimumOrderPolicy())) {
                            AppUtils.showFormattedMessageById(getActivity(),
                                                              R.string.NEXTGEN_UNDER_MIN_AMOUNT_NEW,
                                                              AppUtils.formatPrice(minimumOrderValue));
                            return;
                        }
                        if (result.products != null && !result.products.isEmpty()) {
                            proceedToCheckout();
                        } else {
                            AppUtils.showMessageById(getActivity(), R.string
                                                                             .NEXTGEN_AT_LEAST_1_PRODUCT_IS_REQUIRED_IN_BASKET);
                        }
                    }
                } else {
                    // validateProducts has opened a product editor. The flag blocks further taps
                    // until onActivityResult clears it.
                    checkoutInProgress = true;
                }
            }
        } else if (showMessage) {
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_PLEASE_WAIT);
            checkoutInProgress = true;
            loadCart();
        }
    }

    /**
     * Only the first product missing required options opens in the editor, under request code 4.
     * The loop stops there and returns false.
     */
    private boolean validateProducts() {
        if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getProducts() != null) {
            for (LocalShoppingCartProduct product : ShoppingCart.getInstance().getProducts()) {
                if (product.isMissingRequiredOptions()) {
                    editCartProduct(product, 4);
                    AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_CART_PRODUCT_MISSING_REQUIRED_OPTIONS);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This method verifies whether the input voucher is fetchable as based on previous and present
     * voucher state this method will update cart ONLY if needed.
     *
     * @param voucher voucher to check.
     * @return true if voucher can be executed in this state and we sent data to API, otherwise false.
     */
    @Override
    public boolean isVoucherValid(String voucher) {
        if (TextUtils.isEmpty(voucher)) {
            voucherState.reset();
            if (ShoppingCart.getInstance() != null) {
                ShoppingCart.getInstance().setVoucher((Voucher) null);
            }
        }
        boolean newRequest = true;
        if (cartRequest != null) {
            // After "ABC" fails, onError reloads with "", whose tag matches buildCartKey(null)
            // once the cart voucher is null. Trying "ABC" again unchanged then hits the second
            // case and sends nothing.
            if (TextUtils.equals(makeUniqueKey(buildCartKey(voucher)), (CharSequence) cartRequest.getTag())) {
                // The last request already has the fingerprint of the new request
                newRequest = false;
            } else if (VoucherState.Status.ERROR == voucherState.getStatus() &&
                       TextUtils.equals(voucher, voucherState.getCode()) &&
                       TextUtils.equals(makeUniqueKey(buildCartKey(null)), (CharSequence) cartRequest.getTag())) {
                // This voucher already failed and the cart has not changed since
                newRequest = false;
            } else {
                // Cancel a still running request and issue a new one
                if (!cartRequest.isFinished() && !cartRequest.isCanceled()) {
                    cartRequest.removeListener();
                    cartRequest.cancel();
                }
                newRequest = requestCart(voucher);
            }
        } else {
            newRequest = requestCart(voucher);
        }

        return newRequest;
    }

    @Override
    public boolean canUseVoucher(String voucherCode) {
        // Always issues a request, with no fingerprint check.
        return requestCart(voucherCode);
    }

    @Override
    public ApiError getCartState() {
        return cartError;
    }

    @Override
    public VoucherState getVoucherState() {
        return voucherState;
    }

    @Override
    public void onPositive(ConfirmationDialog dialog, String tag) {
        // The express-unavailable dialog is the only dialog this fragment shows, so its positive
        // button resubmits the checkout with express turned off.
        submitCheckout(false);
    }

    @Override
    public void onNegative(ConfirmationDialog dialog, String tag) {

    }

    /**
     * Carries the voucher code the request was made with, so voucherState records the code that
     * actually succeeded or failed.
     */
    class ShoppingCartCallback implements ResponseListener<ShoppingCartResponse> {
        private String voucherCode;

        public ShoppingCartCallback(String voucherCode) {
            this.voucherCode = voucherCode;
        }

        @Override
        public void onSuccess(ShoppingCartResponse response) {
            ShoppingCart cart = ShoppingCart.getInstance();

            cartError = null;

            double price;
            double minimumPrice = 0;
            if (isDetached() || !isAdded() || cart == null) {
                //If we can not set cart response, we discard this one, the fragment is in invalid state.
                cartResponse = null;
            } else {
                // The local cart total is the fallback price when no usable response arrives.
                price = cart.getTotal();

                if (response != null && response.vendorCarts != null && response.vendorCarts.size() > 0) {
                    cartResponse = response;
                    if (response.vouchers != null && response.vouchers.size() > 0) {
                        // The first voucher the server returns becomes the cart's voucher.
                        cart.setVoucher(response.vouchers.get(0));
                        AnalyticsTracker2.trackVoucher(voucherCode, cart.getVoucher());
                        if (voucherApplicable && cart.getVoucher() != null) {
                            voucherState.update(VoucherState.Status.SUCCESS, voucherCode,
                                                              cart.getVoucher().toString());
                        }
                    } else {
                        cart.setVoucher((Voucher) null);
                        if (voucherApplicable) {
                            voucherState.reset();
                        }
                    }
                    VendorCartResult result = response.vendorCarts.get(0);
                    // The first vendor cart's amountBelowMinimum is used as the deficit for the
                    // price texts, and a null result gives 0, which hides the under-minimum text.
                    minimumPrice = result != null ? result.amountBelowMinimum : 0;

                    // A deferred checkout takes priority over resuming onNextClicked.
                    if (cartUpdatePending) {
                        submitCheckout(true);
                    } else if (checkoutInProgress) {
                        // The request counts as running until this callback returns.
                        checkoutInProgress = false;
                        cartRequest.onRequestFinished();
                        onNextClicked(false);
                    }
                } else {
                    cartResponse = null;
                    cart.setVoucher((Voucher) null);
                    AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
                }

                if (cartResponse != null) {
                    price = cartResponse.total;
                }

                updatePriceTexts(price, minimumPrice);
                showVendorMenus();
            }

            // Posted even when the response was discarded, so listeners then receive a null cart.
            EventBus.getDefault().post(new CartResponseHolder(cartResponse, null));
            if (cartRequest != null) {
                cartRequest.markDelivered();
            }
            // The flags are reset for every success, including the discarded case and after the
            // resumed calls above.
            checkoutInProgress = false;
            cartUpdatePending = false;
            voucherApplicable = true;
        }

        @Override
        public void onError(ApiError error) {
            // Dropping the request reference lets onStart and isVoucherValid issue a fresh
            // request.
            cartRequest = null;
            cartResponse = null;
            cartError = error;
            checkoutInProgress = false;
            cartUpdatePending = false;
            if (!isDetached() && isAdded()) {
                if (error instanceof ApiErrorResponse) {
                    String exceptionType = ((ApiErrorResponse) error).getExceptionType();
                    if (exceptionType != null) {
                        // Voucher errors are recorded with the server message or a default one.
                        // The cart voucher is then cleared and the cart reloaded with "" while
                        // voucherApplicable is false, so prices refresh but the ERROR state
                        // survives both requestCart and the next success callback.
                        if (exceptionType.startsWith("ApiVoucher")) {
                            String message = (error.getMessage() != null) ? error.getMessage() :
                                             getString(
                                                     R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
                            voucherState.update(VoucherState.Status.ERROR, voucherCode,
                                            message);
                            AnalyticsTracker2.trackPayment(exceptionType, message,
                                                                                  voucherCode);
                            if (ShoppingCart.getInstance() != null) {
                                ShoppingCart.getInstance().setVoucher((Voucher) null);
                                voucherApplicable = false;
                                requestCart("");
                            }
                        }
                        // Voucher errors also go through the checkout error handling, which only
                        // acts on the missing-object and express-unavailable types.
                        handleCheckoutError(exceptionType);
                    }
                }
            }
            // Listeners get the null cart together with the error even when the fragment is no
            // longer added.
            EventBus.getDefault().post(new CartResponseHolder(cartResponse, error));
        }
    }
}
