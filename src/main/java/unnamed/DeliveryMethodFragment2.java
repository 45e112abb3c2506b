/*
 * Lets the user pick delivery or pickup for the vendor in the shared ShoppingCart, showing each
 * option only when the vendor offers it, with its time and, for delivery, its fee. The rows are
 * rebuilt from the cart on resume and when onCartUpdated runs, a radio change writes the choice
 * back to the cart, and Next passes this screen to the callbacks so the host can choose the
 * following step.
 */
package unnamed;

import android.content.Context;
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

public class DeliveryMethodFragment2 extends CheckoutBaseFragment implements RadioLinearLayout.OnCheckedChangeListener {
	public static DeliveryMethodFragment2 newInstance() {
		return new DeliveryMethodFragment2();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_checkout_delivery_method_fragment, container, false);
		((RadioLinearLayout) view.findViewById(R.id.deliveryTypesLayout)).setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateDeliveryOptions(getView());
	}

	@Override
	protected void onNextClicked() {
		if (getCallbacks() != null) {
			getCallbacks().showVoucherResult(this);
		}
	}

	@Override
	protected int getNextButtonTextId() {
		return R.string.NEXTGEN_SELECT;
	}

	@Override
	protected boolean shouldShowArrow() {
		return true;
	}

	@Override
	protected String getScreenKey() {
		return "Delivery Method Screen";
	}

	/**
	 * Does nothing until both a vendor and a view exist; the delivery and pickup rows act as radio
	 * items inside one RadioLinearLayout.
	 */
	private void updateDeliveryOptions(View view) {
		Vendor vendor = null;
		if (ShoppingCart.getInstance() != null) {
			vendor = ShoppingCart.getInstance().getVendor();
		}

		if (vendor != null && view != null) {

			final CheckableLinearLayout deliveryLayout = (CheckableLinearLayout) view.findViewById(R.id.deliverView);
			deliveryLayout.setHasRadioBehaviour(true);
			final CheckableLinearLayout pickupLayout = (CheckableLinearLayout) view.findViewById(R.id.pickupView);
			pickupLayout.setHasRadioBehaviour(true);
			// Minutes are formatted with the default locale's number format.
			final NumberFormat nf = NumberFormat.getNumberInstance();
			View deliveryView = view.findViewById(R.id.deliveryView);
			View expressDeliveryImageView = view.findViewById(R.id.expressDeliveryImageView);
			getCurrentCart();
			if (vendor.getDeliveryOptions().deliveryAvailable) {

				deliveryLayout.setVisibility(View.VISIBLE);
				final FoodPandaTextView deliveryTime = (FoodPandaTextView) view.findViewById(R.id.deliveryTime);

				// When isVendorDeliverable holds for the current cart, the express delivery image
				// replaces the plain delivery view.
				if (isVendorDeliverable(getCurrentCart())) {
					deliveryView.setVisibility(View.GONE);
					expressDeliveryImageView.setVisibility(View.VISIBLE);

				} else {
					deliveryView.setVisibility(View.VISIBLE);
					expressDeliveryImageView.setVisibility(View.GONE);
				}

				deliveryTime.setTextFormatted(R.string.NEXTGEN_IN_X_MINUTES, new Object[]{nf.format(vendor.deliveryTime)});
				final FoodPandaTextView deliverCost = (FoodPandaTextView) view.findViewById(R.id.deliverCost);
				// The fee shows only while delivery is the selected type. The priced cart's fee is
				// preferred and cleared when it is 0; without a priced cart the vendor's fee text
				// is used, and only when that fee is above 0.
				if ("delivery".equals(ShoppingCart.getInstance().getDeliveryType())) {
					if (getCurrentCart() != null) {
						if (getCurrentCart().deliveryFee > 0.0) {
							deliverCost.setText(AppUtils.formatPrice(getCurrentCart().deliveryFee));
						} else {
							deliverCost.setText(null);
						}
					} else {
						if (vendor.deliveryFee > 0) {
							deliverCost.setText(vendor.getDeliveryFeeText());
						}
					}
				}
			} else {
				deliveryLayout.setVisibility(View.GONE);
			}

			if (vendor.getDeliveryOptions().pickupAvailable) {
				pickupLayout.setVisibility(View.VISIBLE);
				final FoodPandaTextView pickupTime = (FoodPandaTextView) view.findViewById(R.id.pickupTime);
				pickupTime.setTextFormatted(R.string.NEXTGEN_READY_IN_X_MINUTES, new Object[]{nf.format(vendor.pickupTime)});
			} else {
				pickupLayout.setVisibility(View.GONE);
			}

			// Any delivery type other than "pickup", including null, checks the delivery row.
			if ("pickup".equals(ShoppingCart.getInstance().getDeliveryType())) {
				pickupLayout.setChecked(true);
			} else {
				deliveryLayout.setChecked(true);
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioLinearLayout layout, int checkedId) {
		if (checkedId == R.id.deliverView) {
			if (ShoppingCart.getInstance() != null) {
				ShoppingCart.getInstance().selectDelivery();
			}
		} else if (checkedId == R.id.pickupView) {
			if (ShoppingCart.getInstance() != null) {
				ShoppingCart.getInstance().selectPickup();
			}
		}

		isLoggedIn();
	}

	@Override
	public String getTitle(Context context) {
		return Translator.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_CHECKOUT);
	}

	@Override
	protected void onCartUpdated(ShoppingCartResponse response, ApiError apiError) {
		updateDeliveryOptions(getView());
	}
}
