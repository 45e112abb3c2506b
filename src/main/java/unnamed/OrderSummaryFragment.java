/*
 * Summarizes checkout for the user: delivery type and time, address, price breakdown, wallet
 * credits and payment method, read from the shared ShoppingCart and the latest
 * ShoppingCartResponse. createContentView fills every section once, and onCartUpdated refreshes
 * delivery type and price when a new cart response arrives. The edit links navigate by passing a
 * step tag to setVoucherCode on the checkout callbacks, and the next button calls
 * showVoucherResult. When the payable amount becomes zero, the cart's payment method is switched
 * to the vendor's no-payment method.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.checkout.CartTaxesView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import android.support.v4.view.MarginLayoutParamsCompat;

public class OrderSummaryFragment extends CheckoutBaseFragment implements View.OnClickListener {

    private View editPaymentTypeView;
    private View paymentTypeView;
    private View editDeliveryTypeView;
    private FoodPandaTextView walletTextView;

    public OrderSummaryFragment() {
    }

    public static OrderSummaryFragment newInstance() {
        return new OrderSummaryFragment();
    }

    /**
     * Any type other than "pickup", null included, gets the deliver label.
     */
    public static int getDeliveryTypeLabel(String deliveryType) {
        if ("delivery".equals(deliveryType)) {
            return R.string.NEXTGEN_DELIVER;
        } else if ("pickup".equals(deliveryType)) {
            return R.string.NEXTGEN_PICK_UP;
        } else {
            return R.string.NEXTGEN_DELIVER;
        }
    }

    /**
     * Leaves the text unchanged for types other than "delivery" and "pickup", or when there is no
     * cart or vendor. The minutes use default-locale number formatting.
     */
    public static void setDeliveryTimeText(String deliveryType, FoodPandaTextView deliveryMainTextView) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null) {
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            Vendor vendor = shoppingCart.getVendor();
            if (vendor != null) {
                if ("delivery".equals(deliveryType)) {
                    deliveryMainTextView.setFormattedText(R.string.NEXTGEN_IN_X_MINUTES, new Object[]{numberFormat.format(vendor.deliveryTime)});
                }
                if ("pickup".equals(deliveryType)) {
                    deliveryMainTextView.setFormattedText(R.string.NEXTGEN_READY_IN_X_MINUTES, new Object[]{numberFormat.format(vendor.pickupTime)});
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_summary_fragment_layout, container, false);

        view.findViewById(R.id.editDeliveryAddress).setOnClickListener(this);

        editDeliveryTypeView = view.findViewById(R.id.editDeliveryType);
        editDeliveryTypeView.setOnClickListener(this);

        paymentTypeView = view.findViewById(R.id.paymentType);

        editPaymentTypeView = view.findViewById(R.id.editPaymentType);
        editPaymentTypeView.setOnClickListener(this);

        walletTextView = (FoodPandaTextView) view.findViewById(R.id.walletText);

        // getCurrentCart may be null. In that case the delivery type falls back to the non-express
        // branch and the price section is skipped.
        updateDeliveryType(view, getCurrentCart());
        updateAddress(view);
        updatePriceAndWallet(view, getCurrentCart());
        updatePaymentType(view);
        // The button text comes from getNextButtonTextId, which depends on the payment method just
        // shown.
        refreshNextButton();

        return view;
    }

    private void updateDeliveryType(View rootView, ShoppingCartResponse shoppingCartResponse) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && rootView != null) {
            FoodPandaTextView deliveryTypeTitle = (FoodPandaTextView) rootView.findViewById(R.id.deliveryType);
            View expressItemImage = rootView.findViewById(R.id.expressItemImageView);

            // The express branch reads getVendor() without a null check, so it needs a cart with a
            // vendor.
            if (shoppingCartResponse != null && shoppingCartResponse.expressDelivery) {
                int deliveryTime = shoppingCart.getVendor().deliveryTime;
                ViewGroup orderDeliveryLayout = (ViewGroup) rootView.findViewById(R.id.orderDeliveryLayout);
                if (orderDeliveryLayout != null && orderDeliveryLayout instanceof LinearLayout) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) orderDeliveryLayout.getLayoutParams();
                    // Clears every margin, including the start margin used in right-to-left
                    // layouts.
                    linearLayoutParams.setMargins(0, 0, 0, 0);
                    MarginLayoutParamsCompat.setMarginStart(linearLayoutParams, 0);
                    orderDeliveryLayout.setLayoutParams(linearLayoutParams);
                }

                deliveryTypeTitle.setVisibility(View.GONE);
                expressItemImage.setVisibility(View.VISIBLE);

                FoodPandaTextView deliveryTimeTextView = (FoodPandaTextView) rootView.findViewById(R.id.deliveryTime);
                deliveryTimeTextView.setFormattedText(R.string.NEXTGEN_EXP_EXPRESS_DELIVERY_DESCRIPTION, new Object[]{String.valueOf(deliveryTime)});

            } else {
                deliveryTypeTitle.setCustomText(OrderSummaryFragment.getDeliveryTypeLabel(shoppingCart.getDeliveryType()));
                deliveryTypeTitle.setVisibility(View.VISIBLE);
                expressItemImage.setVisibility(View.GONE);

                OrderSummaryFragment.setDeliveryTimeText(shoppingCart.getDeliveryType(),
                        (FoodPandaTextView) rootView.findViewById(R.id.deliveryTime));
            }

            Vendor vendor = shoppingCart.getVendor();
            // The edit link shows only when the vendor offers both pickup and delivery, since
            // otherwise there is no other type to switch to.
            if (vendor != null && vendor.getDeliveryOptions() != null && vendor.getDeliveryOptions().pickupEnabled && vendor.getDeliveryOptions().deliveryEnabled) {
                editDeliveryTypeView.setVisibility(View.VISIBLE);
            } else {
                editDeliveryTypeView.setVisibility(View.GONE);
            }
        }
    }

    private void updateAddress(View view) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && view != null) {
            Address address = shoppingCart.getAddress();
            // The address is shown only for delivery. Pickup hides the section even when the cart
            // holds an address.
            if (address != null &&
                    "delivery".equalsIgnoreCase(shoppingCart.getDeliveryType())) {
                FoodPandaTextView addressesTextView = (FoodPandaTextView) view.findViewById(R.id.deliveryAddress);

                // A null formatted address shows as empty text instead of being skipped.
                addressesTextView.setText(address.getFormattedAddress() != null ? address.getFormattedAddress() : "");
                view.findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);

            } else {
                view.findViewById(R.id.addressLayout).setVisibility(View.GONE);
            }
        }
    }

    private void updatePaymentType(View view) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        // With no payment method, the payment views keep their current visibility.
        if (shoppingCart != null && view != null && shoppingCart.getPaymentMethod() != null) {
            FoodPandaTextView paymentTypeTextView = (FoodPandaTextView) view.findViewById(R.id.paymentType);
            paymentTypeTextView.setText(shoppingCart.getPaymentMethod().name);

            // Choosing no payment hides both the payment name and its edit link.
            if ("no_payment".equalsIgnoreCase(shoppingCart.getPaymentMethod().code)) {
                paymentTypeView.setVisibility(View.GONE);
                editPaymentTypeView.setVisibility(View.GONE);

            } else {
                paymentTypeView.setVisibility(View.VISIBLE);
                editPaymentTypeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updatePriceAndWallet(View view, ShoppingCartResponse shoppingCartResponse) {
        if (view != null && shoppingCartResponse != null) {

            CartTaxesView cartTaxesView = (CartTaxesView) view.findViewById(R.id.cartTaxesView);
            // The coins-discount and total lines are hidden here because the total is shown
            // separately in priceTextView.
            cartTaxesView.setIsCoinsDiscountVisible(false);
            cartTaxesView.setIsTotalLineVisible(false);

            ShoppingCart shoppingCart = ShoppingCart.getCurrent();
            if (shoppingCart != null) {
                cartTaxesView.setCartData(shoppingCartResponse, shoppingCart.getVendor());
            }

            View walletLayout = view.findViewById(R.id.walletLayout);
            FoodPandaTextView deliveryFeeTextView = (FoodPandaTextView) view.findViewById(R.id.creditsBalance);

            // && binds tighter than ||, so the wallet is hidden when any of these holds: (no
            // payment restrictions and (not a wallet payment or payable ≠ 0)), credits = 0, or the
            // wallet feature is off. For example, with no restrictions, a wallet payment, payable
            // 0, credits 5 and the wallet enabled, it is shown.
            if (!hasPaymentRestrictions() &&
                    (!ShoppingCart.isWalletPayment() || shoppingCartResponse.payableAmount != 0) ||
                    (shoppingCartResponse.creditsAmount == 0) ||
                    !SessionStorage.getCountryDataOrDefault().getFeatures().isWalletEnabled()) {
                walletLayout.setVisibility(View.GONE);

            } else {
                walletLayout.setVisibility(View.VISIBLE);

                // Payable 0 gives the "free" text. Payable > 0 with minimum > 0 gives the
                // minimum-amount text. Any other positive payable gives the credits-only text, and
                // a negative payable leaves the text unchanged.
                if (shoppingCartResponse.payableAmount == 0) {
                    walletTextView.setCustomText(R.string.NEXTGEN_FOODPANDA_CREDITS_EXPLANATION_FREE);

                } else if (shoppingCartResponse.payableAmount > 0 && shoppingCartResponse.minimumPayableAmount > 0) {
                    walletTextView.setCustomText(R.string.NEXTGEN_MINIMUM_PAYABLE_AMOUNT_EXPLANATION);

                } else if (shoppingCartResponse.payableAmount > 0) {
                    walletTextView.setCustomText(R.string.NEXTGEN_FOODPANDA_CREDITS_ONLY_OP);
                }

                // Credits are shown as the raw value with a leading minus, not through
                // formatPrice.
                deliveryFeeTextView.setText("-" + shoppingCartResponse.creditsAmount);
            }

            FoodPandaTextView cartPrice = (FoodPandaTextView) view.findViewById(R.id.priceTextView);
            TextView oldCartPrice = (TextView) view.findViewById(R.id.oldPriceTextView);

            // When a discount or credits lower the price, for example total 20 and payable 15, the
            // old price 20 is struck through and 15 is shown.
            if (shoppingCartResponse.totalValue != shoppingCartResponse.payableAmount) {
                oldCartPrice.setVisibility(View.VISIBLE);
                oldCartPrice.setText(AppUtils.formatPrice(shoppingCartResponse.totalValue));
                oldCartPrice.setPaintFlags(oldCartPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                if (shoppingCartResponse.payableAmount == 0) {
                    cartPrice.setCustomText(R.string.NEXTGEN_FREE);

                    if (shoppingCart != null && shoppingCart.getVendor() != null) {
                        // This has a side effect: a free order switches the cart to the vendor's
                        // no-payment method.
                        shoppingCart.setPaymentMethod(shoppingCart.getVendor().getNoPaymentMethod());
                    }

                } else {
                    cartPrice.setText(AppUtils.formatPrice(shoppingCartResponse.payableAmount));
                }

            } else {
                oldCartPrice.setVisibility(View.GONE);
                cartPrice.setText(AppUtils.formatPrice(shoppingCartResponse.totalValue));
            }

            // A payable amount of zero or less shows "no payment required" instead of the payment
            // heading.
            if (shoppingCartResponse.payableAmount <= 0) {
                ((FoodPandaTextView) view.findViewById(R.id.paymentDetailsTextView))
                        .setCustomText(R.string.NEXTGEN_NO_PAYMENT_REQUIRED);
            } else {
                ((FoodPandaTextView) view.findViewById(R.id.paymentDetailsTextView))
                        .setCustomText(R.string.NEXTGEN_PAYMENT);
            }
        }
    }

    @Override
    protected void onNextClicked() {
        if (getCallbacks() != null) {
            // Next does not navigate itself; it hands this fragment to the checkout callbacks.
            getCallbacks().showVoucherResult(this);
        }
    }

    @Override
    protected int getNextButtonTextId() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getPaymentMethod() != null) {
            // Online methods get the "pay online" label. Offline methods, or no cart or method at
            // all, get "buy".
            if (shoppingCart.getPaymentMethod().isOnline()) {
                return R.string.NEXTGEN_PAY_ONLINE;
            }
        }
        return R.string.NEXTGEN_BUY;
    }

    @Override
    protected boolean shouldShowArrow() {
        return true;
    }

    @Override
    protected void onCartUpdated(ShoppingCartResponse shoppingCartResponse, ApiError error) {
        // Only delivery type and price are refreshed; the address and payment-type sections keep
        // their values from creation.
        updateDeliveryType(getView(), shoppingCartResponse);
        updatePriceAndWallet(getView(), shoppingCartResponse);
        // Dereferences the response and ShoppingCart.getCurrent() without checks, so both must be
        // non-null. A positive amount with no payment method sends the user to payment selection.
        // The error argument is not read.
        if (shoppingCartResponse.payableAmount > 0 && ShoppingCart.getCurrent().getPaymentMethod() == null) {
            if (getCallbacks() != null) {
                getCallbacks().setVoucherCode("NewBasketPaymentSelectionFragment");
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return LocalizedStrings.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_CHECKOUT);
    }

    @Override
    protected String getScreenKey() {
        return "Order Summary Screen";
    }

    @Override
    public void onClick(View v) {
        if (getCallbacks() != null) {
            switch (v.getId()) {
                case R.id.editDeliveryType:
                    // Each edit link passes the tag of the checkout step it opens. Clicks are
                    // ignored when there are no callbacks.
                    getCallbacks().setVoucherCode("delivery_method_screen");
                    break;
                case R.id.editDeliveryAddress:
                    getCallbacks().setVoucherCode("NewBasketUserLoggedInFragment_tag");
                    break;
                case R.id.editPaymentType:
                    getCallbacks().setVoucherCode("NewBasketPaymentSelectionFragment");
                    break;
            }
        }
    }
}
