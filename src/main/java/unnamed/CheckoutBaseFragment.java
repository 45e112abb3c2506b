/*
 * Abstract base for checkout steps that wraps a subclass-supplied content view in a shared layout
 * with a "next" button, and relays cart results to the subclass. In onCreate it registers with the
 * default EventBus, and in onDestroy it unregisters. onEvent then turns each CartResponseHolder
 * into an onCartUpdated call. In onAttach it looks up a VoucherContract.VoucherView callback on
 * the parent fragment or the activity. Helpers such as isLoggedIn and getCurrentCart fall back to
 * false or null while that callback is absent. The delivery and wallet checks read the shared
 * ShoppingCart singleton and the country configuration.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

public abstract class CheckoutBaseFragment extends BaseFragment {

    /**
     * Set in onAttach and cleared in onDetach; it is null whenever neither the parent fragment nor
     * the activity implements VoucherView.
     */
    private VoucherContract.VoucherView listener;
    /**
     * Only valid between onCreateView and onDestroyView; updateNextButton and refreshNextButton
     * check for null, so calls outside that window do nothing.
     */
    private FoodPandaTextView nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus raises an error when the same subscriber registers twice, so registration
        // happens only if it is not already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.new_checkout_base_layout, container, false);

        nextButton = (FoodPandaTextView) layout.findViewById(R.id.nextButton);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });

        LinearLayout containerView = (LinearLayout) layout.findViewById(R.id.containerView);

        View contentView = createContentView(inflater, containerView, savedInstanceState);

        // addView fails for a view that already has a parent, so a content view the subclass
        // attached itself is detached first.
        if (contentView.getParent() != null) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        // Zero size with weight 1 makes the content take all the space left over along the
        // LinearLayout's orientation.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;

        // Index childCount - 1 puts the content before the last existing child; with two children
        // it lands at index 1, between them, and with an empty container the index is -1, which
        // appends.
        containerView.addView(contentView, containerView.getChildCount() -1, params);

        // Initial button state comes from the subclass hooks, which must therefore work before the
        // view is returned.
        updateNextButton(getNextButtonTextId(), shouldShowArrow(), isNextButtonVisible());

        return layout;
    }

    protected abstract int getNextButtonTextId();

    protected abstract boolean shouldShowArrow();

    protected final void updateNextButton(int textResId, boolean showArrow, boolean visible) {

        if (nextButton != null) {

            nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            nextButton.setCustomText(textResId);

            if (showArrow) {
                // The arrow goes in the right-hand drawable slot; the other slots stay empty.
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_white_right, 0);
            } else {
                nextButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    protected boolean isNextButtonVisible() {
        return true;
    }

    @Override
    public void onDestroyView() {
        nextButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes priority over the activity.
        if (getParentFragment() instanceof VoucherContract.VoucherView) {
            listener = (VoucherContract.VoucherView) getParentFragment();
        } else if (getActivity() instanceof VoucherContract.VoucherView) {
            listener = (VoucherContract.VoucherView) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            // Reports isNextEnabled to the callback every time the fragment starts.
            listener.setApplying(isNextEnabled());
        }
    }


    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    protected boolean isNextEnabled() {
        return true;
    }

    protected abstract void onNextClicked();

    @SuppressWarnings("unused")
    public void onEvent(CartResponseHolder object) {
        if (object != null) {
            onCartUpdated(object.cartResponse, object.error);
        } else {
            onCartUpdated(null, null);
        }
    }

    protected boolean isLoggedIn() {
        if (listener != null) {
            return listener.isLoggedIn();
        }
        return false;
    }

    protected abstract void onCartUpdated(ShoppingCartResponse cartSummary, ApiError error);

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected VoucherContract.VoucherView getCallbacks() {
        return listener;
    }

    protected final void refreshNextButton() {
        if (nextButton != null) {
            updateNextButton(getNextButtonTextId(), shouldShowArrow(), isNextButtonVisible());
        }
    }

    protected boolean isCartValid(ShoppingCartResponse cartSummary) {
        // A null cart passes the first clause, but isVendorDeliverable returns false for null, so
        // the whole result is still false.
        return (cartSummary == null || cartSummary.valid) && isDeliveryAvailable(cartSummary);
    }

    protected boolean isDeliveryAvailable(ShoppingCartResponse cartSummary) {
        // When the expedition type is "pickup" (any letter case), delivery is unavailable whatever
        // the vendor allows.
        return !"pickup".equalsIgnoreCase(ShoppingCart.getInstance().getExpeditionType()) &&
                isVendorDeliverable(cartSummary);
    }


    protected boolean isVendorDeliverable(ShoppingCartResponse cartSummary) {

        boolean result;
        Vendor vendor = ShoppingCart.getInstance().getVendor();

        if (cartSummary == null || vendor == null) {
            return false;
        }

        // With express delivery on, every product must be available, delivery must be enabled and
        // the total must not exceed the vendor maximum; for example, a total of 30 with a maximum
        // of 25 gives false.
        if (AppConfig.getCountryDataOrDefault().getFeatures().isExpressDeliveryEnabled()) {

            result = CheckoutBasketFragment.areAllProductsAvailable(cartSummary) &&
                    vendor.getDeliverySettings().deliveryEnabled &&
                    cartSummary.total <= vendor.maximumOrderAmount;

            // A payment type already chosen on the current cart must also allow express delivery.
            if (ShoppingCart.getCurrent() != null && ShoppingCart.getCurrent().getPaymentType() != null) {
                result = ShoppingCart.getCurrent().getPaymentType().expressDeliveryEnabled && result;
            }

        } else {
            result = vendor.getDeliverySettings().deliveryEnabled;
        }

        return result;
    }

    protected ShoppingCartResponse getCurrentCart() {
        if (listener != null) {
            return listener.getCart();
        }
        return null;
    }

    protected boolean hasPaymentRestrictions() {
        // True when the chosen payment type allows the wallet, or when the wallet is already
        // applied.
        return (ShoppingCart.getInstance().getPaymentType() != null && ShoppingCart.getInstance().getPaymentType().walletAllowed) || ShoppingCart.isWalletApplied();
    }

}
