/*
 * Shows the vendor's delivery and pickup options as radio-style rows and writes the user's choice
 * into the shopping cart. bindDeliveryOptions reads the cart's vendor and delivery type to decide
 * which rows appear, with what times and delivery fee. It runs when the view is created and again
 * on every CartResponseHolder event from the event bus, to which the fragment is subscribed
 * between onCreateView and onDestroyView. Changing the choice updates the cart and asks the parent
 * CartView to reload the cart.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import de.greenrobot.event.EventBus;

public class DeliveryMethodFragment extends ScrollableFormFragment implements RadioLinearLayout.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.delivery_method_fragment_layout, container, false);
        bindDeliveryOptions(root);

        ((RadioLinearLayout) root.findViewById(R.id.deliveryTypesLayout)).setOnCheckedChangeListener(this);

        if (checkoutListener != null) {
            checkoutListener.updateItem(R.string.NEXTGEN_PROVIDE_USER_DATA, true, 1);
        }

        // Guarded so that a recreated view does not register the same subscriber a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return root;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Does nothing without a cart vendor or a root view. Times go through the default-locale
     * number format into the minutes strings; for example, a vendor delivery time of 30 is
     * formatted as "30" in NEXTGEN_IN_X_MINUTES.
     */
    private void bindDeliveryOptions(View root) {
        Vendor vendor = null;

        if (ShoppingCart.getInstance() != null) {
            vendor = ShoppingCart.getInstance().getVendor();
        }

        if (vendor != null && root != null) {
            CheckableLinearLayout deliverView = (CheckableLinearLayout) root.findViewById(R.id.deliverView);
            deliverView.setHasRadioBehaviour(true);
            CheckableLinearLayout pickupView = (CheckableLinearLayout) root.findViewById(R.id.pickupView);
            pickupView.setHasRadioBehaviour(true);

            NumberFormat format = NumberFormat.getNumberInstance();

            if (vendor.getDeliveryOptions().hasDelivery) {
                deliverView.setVisibility(View.VISIBLE);

                FoodPandaTextView deliveryTime = (FoodPandaTextView) root.findViewById(R.id.deliveryTime);
                deliveryTime.setFormattedText(R.string.NEXTGEN_IN_X_MINUTES, new Object[]{format.format(vendor.deliveryTime)});

                FoodPandaTextView deliveryCost = (FoodPandaTextView) root.findViewById(R.id.deliverCost);
                ShoppingCartResponse cart = checkoutListener.getCart();

                // The fee is set only when the cart's type is delivery. A cart response's fee
                // takes priority, and 0 clears the text. Without a response, the vendor's own fee
                // is shown if it is above 0, and otherwise the text is left as it was. Example: a
                // cart fee of 2.5 shows the formatted price.
                if ("delivery".equals(ShoppingCart.getInstance().getDeliveryType())) {
                    if (cart != null) {
                        if (cart.deliveryFee > 0) {
                            deliveryCost.setText(AppUtils.formatPrice(cart.deliveryFee));
                        } else {
                            deliveryCost.setText(null);
                        }
                    } else if (vendor.deliveryFee > 0) {
                        deliveryCost.setText(vendor.getFormattedDeliveryFee());
                    }
                }
            } else {
                deliverView.setVisibility(View.GONE);
            }

            if (vendor.getDeliveryOptions().hasPickup) {
                pickupView.setVisibility(View.VISIBLE);

                FoodPandaTextView pickupTimeText = (FoodPandaTextView) root.findViewById(R.id.pickupTime);
                pickupTimeText.setFormattedText(R.string.NEXTGEN_READY_IN_X_MINUTES, new Object[]{format.format(vendor.pickupTime)});
            } else {
                pickupView.setVisibility(View.GONE);
            }

            // Any type other than pickup, including null, checks the delivery row, even when that
            // row is hidden.
            if ("pickup".equals(ShoppingCart.getInstance().getDeliveryType())) {
                pickupView.setChecked(true);
            } else {
                deliverView.setChecked(true);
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
     * Rebinds on each cart response so the fee and options follow the latest cart. A null view
     * makes the binding skip.
     */
    public void onEvent(CartResponseHolder holder) {
        bindDeliveryOptions(getView());
    }

    @Override
    public void onDeliveryTypeChanged(RadioLinearLayout rll, int checkedId) {
        // Other checked ids leave the cart's delivery type unchanged, but the cart is still
        // reloaded.
        if (checkedId == R.id.deliverView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().selectDelivery();
        } else if (checkedId == R.id.pickupView && ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().selectPickup();
        }

        if (checkoutListener != null) {
            checkoutListener.loadCart();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.NEXTGEN_PROVIDE_USER_DATA;
    }

}
