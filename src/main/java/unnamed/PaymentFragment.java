/*
 * Hosts the payment step's content in a child container and forwards every
 * AddressSelectionCallback method to the parent fragment, which must implement that interface.
 * Which content is shown depends on login state and on whether the stored customer data fills
 * every required form field. The choice is made in onCreate and checked again on start,
 * CheckoutCompletedEvent and UserDataSavedEvent; when the kind changes, the cart's form data is
 * cleared and the child is replaced. The parent queries the step through isCloseable,
 * getCurrentFragmentTitle and buildRequestJson, each delegated to a CheckoutAddressFragment child.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.configuration.FormConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import de.greenrobot.event.EventBus;

/**
 * Content fragment for the payment section; consult {@link #isCloseable()} to check whether the content is ready to
 * end the screen flow.
 */
public class PaymentFragment extends ScrollableFormFragment implements AddressSelectionCallback {

	@Override
	protected String getScreenKey() {
		return null;
	}

	/**
	 * Returns true only when the data and its values exist and no required element of the country
	 * form is empty. Without a configuration, any non-null values count as true. For example,
	 * required keys email and phone with phone empty give false, both filled give true, and null
	 * data gives false.
	 */
	public static boolean isUserDataIncomplete(final UserData userData) {
		boolean userDataIncomplete = false;

		if (userData != null && userData.values != null) {
			userDataIncomplete = true;
			final FormConfiguration config = getFormConfiguration();

			if (config != null) {
				for (FormElement formElement : config.getElements()) {
					if (TextUtils.isEmpty(userData.values.get(formElement.getKey())) && formElement.isRequired()) {
						userDataIncomplete = false;
						break;
					}
				}
			}
		}

		return userDataIncomplete;
	}

	/**
	 * Returns null whenever the country data or its configuration is missing.
	 */
	private static FormConfiguration getFormConfiguration() {
		if (AppConfig.getCountryData() != null && AppConfig.getCountryData().getConfiguration() != null) {
			return AppConfig.getCountryData().getConfiguration().getFormConfiguration();
		}

		return null;
	}

	private Fragment currentFragment;

	private AddressSelectionCallback parentListener3;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
        // A parent that does not implement AddressSelectionCallback makes this cast throw
        // ClassCastException, and a missing parent gives null.
        parentListener3 = (AddressSelectionCallback) getParentFragment();
    }

	@Override
	public void onDetach() {
		super.onDetach();
		parentListener3 = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a fresh create adds the child. After recreation, the fragment manager restores it
		// and currentFragment stays null, so updatePaymentFragment falls back to looking up the
		// container.
		if (savedInstanceState == null) {
			currentFragment = createContentFragment();
			replaceFragment(R.id.fragmentContainer, currentFragment, false);
		}

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	protected Fragment createContentFragment() {

		// Logged in with complete data gives LoggedInCheckoutFragment, logged in otherwise gives
		// IncompleteUserFragment, and logged out gives LoggedOutCheckoutFragment.
		// updatePaymentFragment applies the same rule.
		if (AppConfig.isLoggedIn()) {
			final UserData userData = AppConfig.getCustomerData();

			if (isUserDataIncomplete(userData)) {
				return new LoggedInCheckoutFragment();
			}
			return new IncompleteUserFragment();
		}

		return new LoggedOutCheckoutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (parentListener3 != null) {
			// Asks the parent to enable the item at index 2 under the payment title.
			parentListener3.updateItem(R.string.NEXTGEN_CHOOSE_PAYMENT_METHOD, true, 2);
		}
		return inflater.inflate(R.layout.basket_user_fragment, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	public void onEvent(final CheckoutCompletedEvent event) {
		updatePaymentFragment();
	}

	public void onEvent(final UserDataSavedEvent event) {
		updatePaymentFragment();
	}

	/**
	 * Replaces the child only when its type differs from what the rule requires, so repeated
	 * events with unchanged state do nothing. The cart's form data is cleared before each swap.
	 * Without a cart, the activity closes instead.
	 */
	private void updatePaymentFragment() {
		if (getChildFragmentManager() != null) {
			// Uses the remembered child when known, otherwise whatever the container currently
			// holds.
			Fragment fragment = currentFragment;
			if (fragment == null) {
				fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
			}

			final ShoppingCart ShoppingCart = com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance();

			if (ShoppingCart != null) {
				if (AppConfig.isLoggedIn()) {
					final UserData userData = AppConfig.getCustomerData();

					if (isUserDataIncomplete(userData)) {
						if (!(fragment instanceof LoggedInCheckoutFragment)) {
							ShoppingCart.setFormData((HashMap<String, String>) null);
							currentFragment = new LoggedInCheckoutFragment();
							replaceFragment(R.id.fragmentContainer, currentFragment, false);
						}
					}

					else if (!(fragment instanceof IncompleteUserFragment)) {
						ShoppingCart.setFormData((HashMap<String, String>) null);
						currentFragment = new IncompleteUserFragment();
						replaceFragment(R.id.fragmentContainer, currentFragment, false);
					}
				} else if (!(fragment instanceof LoggedOutCheckoutFragment)) {
					ShoppingCart.setFormData((HashMap<String, String>) null);
					currentFragment = new LoggedOutCheckoutFragment();
					replaceFragment(R.id.fragmentContainer, currentFragment, false);
				}
			}

			else if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		updatePaymentFragment();
	}

	@Override
	public int getTitleResId() {
		return R.string.NEXTGEN_CHOOSE_PAYMENT_METHOD;
	}

	@Override
	public ShoppingCartResponse getCart() {
		// This and the other delegating methods work only between onAttach and onDetach, while
		// parentListener3 is set.
		return parentListener3.getCart();
	}

	@Override
	public ApiError getCartState() {
		return parentListener3.getCartState();
	}

	@Override
	public boolean isGuestCheckout() {
		return parentListener3.isGuestCheckout();
	}

	@Override
	public boolean isVoucherValid(String vendorCode) {
		return parentListener3.isVoucherValid(vendorCode);
	}

	@Override
	public boolean canUseVoucher(String vendorCode) {
		return parentListener3.canUseVoucher(vendorCode);
	}

	@Override
	public void updateItem(int titleId, boolean enable, int index) {
		parentListener3.updateItem(titleId, enable, index);
	}

	@Override
	public void setGuestUser(GuestUser user) {
		parentListener3.setGuestUser(user);
	}

	@Override
	public void applyVoucher(String code, boolean force) {
		parentListener3.applyVoucher(code, force);
	}

	@Override
	public void setSelectedIndex(int index) {
		parentListener3.setSelectedIndex(index);
	}

	@Override
	public boolean loadCart() {
		return parentListener3.loadCart();
	}

	public JSONObject buildRequestJson(JSONObject data) {
		// Returns null when the container's child is not a CheckoutAddressFragment, so callers
		// must handle null.
		Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (currentFragment instanceof CheckoutAddressFragment) {
			data = ((CheckoutAddressFragment) currentFragment).buildRequestJson(data);
		}

		else {
			data = null;
		}

		return data;
	}

	@Override
	public boolean isCloseable() {
		// The child's isFormValid decides closability and may start requests as a side effect.
		// Back-stack entries or another child type give false.
		final boolean isCloseable = false;

		if (!hasBackStackEntries()) {
			final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);

			if (fragment instanceof CheckoutAddressFragment) {
				return ((CheckoutAddressFragment) fragment).isFormValid();
			}
		}

		return isCloseable;
	}

	public String getCurrentFragmentTitle() {
		if (!hasBackStackEntries()) {
			final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragmentContainer);

			if (fragment instanceof CheckoutAddressFragment) {
				final CheckoutAddressFragment f = (CheckoutAddressFragment) fragment;

				// Returns the child's getEmail value. Back-stack entries or another child type
				// give null.
				return f.getEmail();
			}
		}

		return null;
	}

	@Override
	public void onAddressSelected(Address address, ArrayList<Address> addresses) {
		parentListener3.onAddressSelected(address, addresses);
	}

	@Override
	public VoucherState getVoucherState() {
		return parentListener3.getVoucherState();
	}

	@Override
	public boolean isFullScreen() {
		// The screen is full-screen while the form inside this view fails validation.
		return !BaseAccountView.validate((ViewGroup) getView());
	}

	@Override
	public void setLoading(boolean loading) {
		parentListener3.setLoading(loading);
	}
}
