/*
 * Runs a multi-step checkout in a child container, swapping inner screens by string tag and
 * holding the server-priced cart that every step reads. requestCart sends the shared ShoppingCart,
 * optionally with a voucher code, as a ShoppingCartRequest. Its CartCallback stores the response,
 * updates the cart voucher and the VoucherState, then calls refreshViews, which redraws the price
 * and voucher bar and posts a CartResponseHolder on the EventBus. Inner screens move forward
 * through showVoucherResult and back through hasSubtitle or isAuthRequired, which pop the child
 * back stack. Checkout itself is submitted by the CheckoutPresenter, whose success and error
 * callbacks return here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.CustomerError;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.checkout.VoucherState;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import de.greenrobot.event.EventBus;

public class CheckoutBasketFragment2 extends TitledFragment implements VoucherContract.VoucherView, ConfirmationDialog.ConfirmationListener, CheckoutPresenter.CheckoutView {
	public static final String TAG = CheckoutBasketFragment2.class.getName();

	/**
	 * Handles one cart pricing request and carries the voucher code it was sent with: null means
	 * the cart's own voucher was kept, and an empty string means it was sent without one.
	 */
	class CartCallback implements ResponseListener<ShoppingCartResponse> {
		private String voucherCode;

		public CartCallback(String voucherCode) {
			this.voucherCode = voucherCode;
		}

		@Override
		public void onSuccess(ShoppingCartResponse cart) {
			final ShoppingCart shoppingCart = ShoppingCart.getInstance();
			// A success clears the previous error, so the CartResponseHolder posted by
			// refreshViews carries no error.
			lastError = null;

			// If the fragment is gone or the cart singleton is null, the response is dropped
			// without touching the voucher, but progress is still hidden and the retry flag is
			// still re-armed below.
			if (isDetached() || !isAdded() || shoppingCart == null) {
				cartResponse = null;
			} else if (cart != null && cart.vendorResults != null && cart.vendorResults.size() > 0) {
				cartResponse = cart;

				if (cart.vouchers != null && cart.vouchers.size() > 0) {
					// Only the first voucher returned by the server is applied to the cart.
					shoppingCart.setVoucher(cart.vouchers.get(0));
					AnalyticsTracker2.trackVoucher(voucherCode, shoppingCart.getVoucher());
					// voucherRetryAllowed is false only during the voucher-less re-request made
					// after a rejected voucher, so the ERROR state shown to the user survives that
					// re-request instead of being overwritten.
					if (voucherRetryAllowed && shoppingCart.getVoucher() != null) {
						voucherState.set(VoucherState.Status.SUCCESS, voucherCode, shoppingCart.getVoucher().toString());
					}
				} else {
					shoppingCart.setVoucher(null);
					if (voucherRetryAllowed) {
						voucherState.reset();
					}
				}

				AnalyticsTracker2.trackOffsetLimit(0, cart.itemCount);
			} else {
				cartResponse = null;
				shoppingCart.setVoucher(null);
				AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_STRING_ERROR_OCCURRED);
			}

			if (cartRequest != null) {
				cartRequest.hideProgress();
			}
			// Re-arms the flag once any response arrives, so the next voucher attempt updates the
			// state normally.
			voucherRetryAllowed = true;

			if (!isDetached() && isAdded()) {
				refreshViews();
			}
		}

		@Override
		public void onError(ApiError error) {
			// Clearing cartRequest makes isGuest report no request in flight, and lets
			// isVoucherUsable start a new request without comparing tags.
			cartRequest = null;
			cartResponse = null;
			lastError = error;

			if (!isDetached() && isAdded()) {
				if (error instanceof ApiErrorResponse) {
					final String exceptionType = ((ApiErrorResponse) error).getExceptionType();

					if (exceptionType != null) {
						// A prefix match sends every exception type starting with "ApiVoucher" to
						// the voucher error path; the server message is preferred over the generic
						// invalid-voucher text.
						if (exceptionType.startsWith("ApiVoucher")) {
							String errorMsg = null;

							if (error.getMessage() != null) {
								errorMsg = error.getMessage();
							} else {
								errorMsg = getString(R.string.NEXTGEN_INVALID_VOUCHER_CHECKOUT);
							}
							voucherState.set(VoucherState.Status.ERROR, voucherCode, errorMsg);
							AnalyticsTracker2.trackPayment(exceptionType, errorMsg, voucherCode);
							if (ShoppingCart.getInstance() != null) {
								ShoppingCart.getInstance().setVoucher(null);
								// The flag is lowered before requestCart(""): the empty code is
								// non-null, so the voucher is cleared and not attached, and the
								// VoucherState reset is skipped, keeping the ERROR just set.
								voucherRetryAllowed = false;
								requestCart("");
							}
						} else if ("ApiWalletInvalidPaymentTypeException".equalsIgnoreCase(exceptionType)) {
							// The rejected payment type is cleared and the cart is priced again;
							// the two mismatch types below only reprice.
							ShoppingCart.getCart().setPaymentType((PaymentType) null);
							isLoggedIn();
						} else if (
							"ApiWalletPointsUsageMismatchException".equalsIgnoreCase(exceptionType)
								|| "ApiTotalAmountMismatchException".equalsIgnoreCase(exceptionType)) {
							isLoggedIn();
						}
					}
				}
				refreshViews();
			}
		}
	}

	/**
	 * Last priced cart, or a locally built one for an empty basket; null while unknown or after a
	 * failed request. It is saved and restored across instance state.
	 */
	private ShoppingCartResponse cartResponse;
	private VoucherState voucherState = new VoucherState();
	/**
	 * Lowered only for the repricing that follows a rejected voucher; see CartCallback.
	 */
	private boolean voucherRetryAllowed = true;

	/**
	 * Checkout error kept for the payment selection screen and handed out once by getCartData.
	 */
	private ApiErrorResponse pendingError;

	private CheckoutCallback callback;
	/**
	 * Stays -1 until the top bar has been laid out with a positive height; measureTopBar runs only
	 * while it is not positive.
	 */
	private int topBarHeight = -1;
	private ExpandCollapseHelper topBarAnimator = new ExpandCollapseHelper();

	/**
	 * Most recent cart request; a newer requestCart ends an unfinished one before replacing it.
	 */
	private ApiRequest<ShoppingCartResponse> cartRequest;

	private FoodPandaTextView voucherText;
	private FoodPandaTextView priceText;
	private FoodPandaTextView totalText;
	private ApiError lastError;
	/**
	 * A navigation request deferred by showScreen while hasBackStackEntries() is true; onResume
	 * replays it and clears both fields.
	 */
	private String pendingTag;
	private String pendingArgument;

	private CheckoutPresenter basketHelper;
	private View topBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		basketHelper = new CheckoutPresenter(this, savedInstanceState);
		// On first creation the basket screen is placed without a back-stack entry, so it is the
		// root that back navigation stops at; after recreation the child manager restores the
		// inner screens itself.
		if (savedInstanceState == null) {
			replaceFragment(R.id.innerFragment, CheckoutBasketFragment.newInstance(), false);
		} else {
			voucherState = savedInstanceState.getParcelable("voucher_state");
			cartResponse = savedInstanceState.getParcelable("cart_response");
		}

		// greenrobot EventBus throws if the same subscriber registers twice, hence the check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		// Detaches the presenter before dropping it, so a late presenter callback cannot reach a
		// destroyed fragment.
		basketHelper.setListener((CheckoutPresenter.CheckoutView) null);
		basketHelper = null;

		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onDestroyView() {
		// View references are nulled here, and the update methods null-check them, so cart
		// callbacks that arrive after the view is gone skip UI work.
		topBarView = null;
		voucherText = null;
		priceText = null;
		totalText = null;
		super.onDestroyView();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The callback is a parent fragment that implements CheckoutCallback, else the activity;
		// the cast throws ClassCastException if the activity does not implement it.
		if (getParentFragment() instanceof CheckoutCallback) {
			this.callback = (CheckoutCallback) getParentFragment();
		} else {
			this.callback = (CheckoutCallback) getActivity();
		}
	}

	@Override
	public void onDetach() {
		callback = null;
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
		callback.getVoucherState();
		callback.setLoading(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (pendingTag != null) {
			showScreen(pendingTag, pendingArgument);
			pendingTag = null;
			pendingArgument = null;
		}
	}

	@Override
	public String getTitle(Context context) {
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_checkout_main_basket_layout, container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Reads the bar's height once it has been laid out, through a one-shot pre-draw listener, and
	 * configures the expand or collapse animator with 0 and that height.
	 */
	private void measureTopBar() {
		if (topBarHeight <= 0 && topBarView != null) {
			topBarView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if (topBarView != null) {
						topBarView.getViewTreeObserver().removeOnPreDrawListener(this);
						topBarHeight = topBarView.getHeight();
						if (topBarHeight > 0) {
							topBarAnimator.configure(0, topBarHeight, topBarView.getLayoutParams().height, true);
						}
					}

					// Returning false cancels the current drawing pass.
					return false;
				}
			});
		}
	}

	private void bindViews(View view) {
		topBarView = view.findViewById(R.id.topBar);
		measureTopBar();
		voucherText = (FoodPandaTextView) view.findViewById(R.id.voucherText);
		priceText = (FoodPandaTextView) view.findViewById(R.id.priceTextView);
		totalText = (FoodPandaTextView) view.findViewById(R.id.priceTotal);
	}

	@Override
	public void setApplying(boolean applying) {
		if (topBarView != null) {
			if (applying) {
				topBarView.setVisibility(View.VISIBLE);
				measureTopBar();
			} else {
				topBarView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows payableTotal when it differs from grandTotal and the cart has a discount, or when it
	 * is 0 with free delivery; otherwise it shows grandTotal. For example, grand 20 and payable 15
	 * with a discount shows 15, while grand 20 and payable 15 without one shows 20.
	 */
	private void updatePriceText() {
		if (cartResponse != null && ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
			if (priceText != null) {
				if (cartResponse.grandTotal != cartResponse.payableTotal && ShoppingCart.hasDiscount()) {
					priceText.setText(AppUtils.formatPrice(cartResponse.payableTotal));
				} else if (cartResponse.payableTotal == 0 && ShoppingCart.isFreeDelivery()) {
					priceText.setText(AppUtils.formatPrice(cartResponse.payableTotal));
				} else {
					priceText.setText(AppUtils.formatPrice(cartResponse.grandTotal));
				}
				setPriceVisibility(true);
			}
		} else if (priceText != null && totalText != null) {
			setPriceVisibility(false);
		}
	}

	private void setPriceVisibility(boolean visible) {
		if (visible) {
			totalText.setVisibility(View.VISIBLE);
			priceText.setVisibility(View.VISIBLE);
		} else {
			priceText.setVisibility(View.GONE);
			totalText.setVisibility(View.GONE);
		}
	}

	private void updateVoucherVisibility() {
		if (voucherText != null && ShoppingCart.getInstance() != null) {
			if (ShoppingCart.getInstance().getVoucher() != null) {
				voucherText.setVisibility(View.VISIBLE);
			} else {
				voucherText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Top-bar animations run only when the inner screen is a CheckoutBaseFragment whose Next
	 * action is enabled.
	 */
	private boolean isInnerFragmentReady() {
		final Fragment fragment = getChildFragmentManager().findFragmentById(R.id.innerFragment);
		return fragment instanceof CheckoutBaseFragment && ((CheckoutBaseFragment) fragment).isNextEnabled();
	}

	public void onEvent(EnabledHolder event) {
		if (isInnerFragmentReady()) {
			// An enabled event collapses the bar and a disabled one expands it.
			if (event.enabled) {
				topBarAnimator.collapse(topBarView, null);
			} else {
				topBarAnimator.expand(topBarView, null);
			}
		}
	}

	/**
	 * For a user who is not logged in, returns to the user details screen if it is already in the
	 * child manager; showScreen pops back to an existing fragment rather than creating one.
	 */
	public void onEvent(CheckoutCompletedEvent event) {
		if (!SessionStorage.isLoggedIn()) {
			final Fragment fragment = getChildFragmentManager().findFragmentByTag("user_details_screen");
			if (fragment != null) {
				setVoucherCode("user_details_screen");
			}
		}
	}

	@Override
	public void clearVoucher() {
		callback.onCheckoutFailed();
	}

	@Override
	protected String getScreenKey() {
		return null;
	}

	@Override
	protected Fragment getInnerFragment() {
		return getChildFragmentManager().findFragmentById(R.id.innerFragment);
	}

	@Override
	public boolean isLoggedIn() {
		return requestCart(null);
	}

	/**
	 * Key is voucher_addressHash_areaId, with missing parts left empty; for example, code "X",
	 * address hash 42 and area 7 give "X_42_7". A null code falls back to the cart's voucher code
	 * or "", and a null cart returns null.
	 */
	private String buildCartKey(String voucherCode) {
		final ShoppingCart cart = ShoppingCart.getInstance();
		String cartKey = null;
		if (cart != null) {
			if (voucherCode == null) {
				voucherCode = (cart.getVoucher() != null) ? cart.getVoucher().code : null;
				if (voucherCode == null) {
					voucherCode = "";
				}
			}

			final String addressKey = (cart.getDeliveryAddress() != null) ? String.valueOf(cart.getDeliveryAddress().hashCode()) : "";
			final String deliveryAreaKey = (cart.getDeliveryArea() != null) ? cart.getDeliveryArea().getId() + "" : "";

			cartKey = voucherCode + "_" + addressKey + "_" + deliveryAreaKey;
		}

		return cartKey;
	}

	/**
	 * Returns true only when a network request was started; with a null cart it does nothing and
	 * returns false.
	 */
	public boolean requestCart(String voucherCode) {
		final ShoppingCart shoppingCart = ShoppingCart.getInstance();
		boolean requestStarted = false;

		// An unfinished earlier request is ended first, so only the newest request's callback
		// matters.
		if (cartRequest != null && !cartRequest.isCancelled() && !cartRequest.isFinished()) {
			cartRequest.hideProgress();
			cartRequest.onRequestFinished();
		}

		if (shoppingCart != null) {
			if (shoppingCart.getProducts() != null && shoppingCart.getProducts().size() > 0) {
				// Any non-null code, including "", drops the current voucher before sending; the
				// VoucherState is reset only when retries are allowed.
				if (voucherCode != null) {
					if (voucherRetryAllowed) {
						voucherState.reset();
					}
					shoppingCart.setVoucher((Voucher) null);
				}
				JSONObject cartObject = shoppingCart.toJsonObject();
				JSONObject voucherCartObject;
				// Only a non-empty code is attached to the JSON; null and "" both send the plain
				// cart.
				if (!TextUtils.isEmpty(voucherCode)) {
					voucherCartObject = ShoppingCart.withVoucherCode(cartObject, voucherCode);
				} else {
					voucherCartObject = cartObject;
				}

				cartRequest = new ShoppingCartRequest(voucherCartObject, this, new CartCallback(voucherCode));
				cartRequest.setTag(buildCartKey(voucherCode));
				cartRequest.flushCache();
				requestStarted = true;
				prepareTask(cartRequest);
			} else {
				// With no products, no request is sent: a local response with the vendor's id and
				// delivery fee and one empty vendor result stands in.
				final Vendor vendor = shoppingCart.getVendor();
				cartResponse = new ShoppingCartResponse(vendor.id, vendor.deliveryFee);
				lastError = null;

				VendorCartResult vendorCartResult = new VendorCartResult(vendor.id);
				cartResponse.vendorResults.add(vendorCartResult);
				refreshViews();
			}
		}

		return requestStarted;
	}

	/**
	 * The presenter may resume a pending checkout before the bar is redrawn, and subscribers then
	 * receive the current response and last error, either of which can be null.
	 */
	private void refreshViews() {
		if (basketHelper != null) {
			basketHelper.resumePendingCheckout();
		}
		updateVoucherVisibility();
		updatePriceText();
		EventBus.getDefault().post(new CartResponseHolder(cartResponse, lastError));
	}

	@Override
	public ShoppingCartResponse getCart() {
		return cartResponse;
	}

	@Override
	public ApiErrorResponse getCartData() {
		// Hands the pending checkout error out once; a second call returns null until
		// onCheckoutError stores another one.
		final ApiErrorResponse pendingError = this.pendingError;
		this.pendingError = null;
		return pendingError;
	}

	@Override
	public boolean isGuest() {
		// True while the latest cart request is neither finished nor cancelled.
		return cartRequest != null && !cartRequest.isFinished() && !cartRequest.isCancelled();
	}

	@Override
	public void onPaymentFailed() {
		isLoggedIn();
	}

	/**
	 * Returns true when the error type was handled here by repricing or by showing the express
	 * delivery dialog. ApiObjectDoesNotExistException with no cart falls through to false.
	 */
	private boolean handleCheckoutError(final String errorType) {
		if (errorType != null) {
			if (errorType.equalsIgnoreCase("ApiObjectDoesNotExistException")) {
				if (ShoppingCart.getInstance() != null) {
					isLoggedIn();
					return true;
				}
			} else if ("ApiExpressDeliveryIsNotAvailableException".equalsIgnoreCase(errorType)) {
				// The answer arrives in onPositive, which submits the checkout again with false,
				// or in onNegative, which reprices the cart.
				final ConfirmationDialog dialog = ConfirmationDialog.newInstance(
					R.string.NEXTGEN_EXP_EXPRESS_DELIVERY_UNAVAILABLE_DESC,
					R.string.NEXTGEN_EXP_EXPRESS_DELIVERY_UNAVAILABLE,
					R.string.NEXTGEN_EXP_CONTINUE_CHECKOUT,
					R.string.NEXTGEN_CANCEL,
					"ExpressDeliveryDialog"
				);
				showDialogFragment(dialog, null, getChildFragmentManager());

				return true;
			} else if ("ApiWalletPointsUsageMismatchException".equalsIgnoreCase(errorType) || "ApiTotalAmountMismatchException".equalsIgnoreCase(errorType)) {
				isLoggedIn();
				return true;
			}
		}

		return false;
	}

	//TitledFragment implementation for navigation between basket fragments
	@Override
	public boolean hasSubtitle() {
		// Asks the inner screen first; if it does not handle the action and the child back stack
		// has entries, popInnerFragment runs and the result becomes true.
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.innerFragment);
		boolean result = false;
		if (fragment instanceof TitledFragment) {
			result = ((TitledFragment) fragment).hasSubtitle();
		}

		if (!result && getChildFragmentManager().getBackStackEntryCount() > 0) {
			result = popInnerFragment(fragment);
		}
		return result;
	}

	@Override
	public boolean isAuthRequired() {
		Fragment fragment = getChildFragmentManager().findFragmentById(R.id.innerFragment);
		boolean result = false;
		if (fragment instanceof TitledFragment) {
			result = ((TitledFragment) fragment).isAuthRequired();
		}
		if (!result && getChildFragmentManager().getBackStackEntryCount() > 0) {
			result = popInnerFragment(fragment);
		}
		return result;
	}

	/**
	 * Pops from the payment screen, from an order summary with nothing to pay, or from the address
	 * screen straight back to the preceding step. Any other screen gets a plain single pop, and
	 * true is returned in every case.
	 */
	private boolean popInnerFragment(Fragment innerFragment) {
		boolean popSuccess = false;
		if (innerFragment instanceof PaymentSelectionFragment2) {
			final String fragmentName = ShoppingCart.getCart().isGuestCheckout()
				? supportsDeliveryMethodScreen() ? "delivery_method_screen" : "BasketShoppingCartDataFragment"
				: "NewBasketUserLoggedInFragment_tag";

			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry with this name is
			// popped along with everything above it.
			getChildFragmentManager().popBackStackImmediate(fragmentName, 1);
			popSuccess = true;
		} else if (innerFragment instanceof OrderSummaryFragment && hasZeroDeliveryFee()) {
			final String fragmentName = ShoppingCart.getCart().isGuestCheckout()
				? supportsDeliveryMethodScreen() ? "delivery_method_screen" : "BasketShoppingCartDataFragment"
				: "NewBasketUserLoggedInFragment_tag";

			getChildFragmentManager().popBackStackImmediate(fragmentName, 1);
			popSuccess = true;
		} else if (innerFragment instanceof BasketAddressFragment) {
			final String fragmentName = supportsDeliveryMethodScreen() ? "delivery_method_screen" : "BasketShoppingCartDataFragment";
			getChildFragmentManager().popBackStackImmediate(fragmentName, 1);
			popSuccess = true;
		}

		if (!popSuccess) {
			getChildFragmentManager().popBackStackImmediate();
		}

		return true;
	}

	/**
	 * True only when the vendor offers both pickup and delivery, so that there is a choice to
	 * show.
	 */
	private boolean supportsDeliveryMethodScreen() {
		boolean result = false;
		if (ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getVendor() != null) {
			final Vendor vendor = ShoppingCart.getInstance().getVendor();
			if (vendor.getDeliveryOptions() != null
				&& vendor.getDeliveryOptions().pickupAvailable && vendor.getDeliveryOptions().deliveryAvailable) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when the payable total is exactly 0; showVoucherResult then skips the payment screen.
	 */
	private boolean hasZeroDeliveryFee() {
		return cartResponse != null && cartResponse.payableTotal == 0;
	}

	@Override
	public void showVoucherResult(final CheckoutBaseFragment innerFragment) {
		AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());// hide keybord
		// Chooses the next screen from the type of the screen that finished. The second argument
		// names the screen being left; a null screen returns to the basket.
		if (null != innerFragment) {

			if (innerFragment instanceof CheckoutBasketFragment) {

				if (supportsDeliveryMethodScreen()) {
					showScreen("delivery_method_screen", "BasketShoppingCartDataFragment");
				} else {
					showScreen("user_details_screen", "BasketShoppingCartDataFragment");
				}

			} else if (innerFragment instanceof DeliveryMethodFragment2) {

				if (ShoppingCart.getInstance() != null) {
					AnalyticsTracker2.trackSearch(ShoppingCart.getInstance().getDeliveryType());
				}
				showScreen("user_details_screen", "delivery_method_screen");

			} else if (innerFragment instanceof UserDetailsFragment) {

				// A guest reuses the address screen branch through a throwaway
				// BasketAddressFragment, which is never shown, so guests go straight to order
				// summary or payment; logged-in users go to the address screen.
				if (ShoppingCart.getCart().isGuestCheckout()) {
					showVoucherResult(new BasketAddressFragment());
				} else {
					showScreen("NewBasketUserLoggedInFragment_tag", "delivery_method_screen");
				}

			} else if (innerFragment instanceof BasketAddressFragment) {

				if (hasZeroDeliveryFee()) {
					showScreen("OrderSummaryFragment", "NewBasketUserLoggedInFragment_tag");
				} else {
					showScreen("NewBasketPaymentSelectionFragment", "NewBasketUserLoggedInFragment_tag");
				}

			} else if (innerFragment instanceof PaymentSelectionFragment2) {

				showScreen("OrderSummaryFragment", "NewBasketPaymentSelectionFragment");

			} else if (innerFragment instanceof OrderSummaryFragment) {
				// The last step submits the checkout through the presenter with true; onPositive
				// submits it with false.
				basketHelper.submitCheckout(true);

			}

		} else {
			setVoucherCode("BasketShoppingCartDataFragment");
		}
	}

	/**
	 * Shows the screen with the given tag, reusing it by popping back to it if it already exists.
	 * While hasBackStackEntries() is true the request is stored and replayed in onResume, and a
	 * later request overwrites an earlier one.
	 */
	private void showScreen(String newFragmentTag, String fragmentToBlackStack) {

		if (hasBackStackEntries()) {
			pendingTag = newFragmentTag;
			pendingArgument = fragmentToBlackStack;

		} else {
			Fragment fragment = getChildFragmentManager().findFragmentByTag(newFragmentTag);

			if (fragment == null) {
				// An unknown tag leaves fragment null, so nothing is shown.
				switch (newFragmentTag) {
					case "BasketShoppingCartDataFragment":
						fragment = CheckoutBasketFragment.newInstance();
						break;
					case "delivery_method_screen":
						fragment = DeliveryMethodFragment2.newInstance();
						break;
					case "user_details_screen":
						fragment = UserDetailsFragment.newInstance(R.string.NEXTGEN_CHECKOUT);
						break;
					case "NewBasketPaymentSelectionFragment":
						fragment = PaymentSelectionFragment2.newInstance();
						break;
					case "OrderSummaryFragment":
						fragment = OrderSummaryFragment.newInstance();
						break;
					case "NewBasketUserLoggedInFragment_tag":
						fragment = BasketAddressFragment.loadSelectedAddress();
						break;
				}

				if (fragment != null) {
					// The first inner screen replaces an empty container with no back-stack entry
					// or animation; later screens are added with a back-stack entry and slide
					// animations.
					if (getInnerFragment() == null) {
						replaceFragmentWithTag(R.id.innerFragment, fragment, false, newFragmentTag);
					} else {
						replaceFragmentFull(
							R.id.innerFragment, fragment, true, newFragmentTag,
							fragmentToBlackStack, R.anim.slide_in_right, R.anim.slide_out_left,
							R.anim.slide_in_left, R.anim.slide_out_right
						);
					}
				}
			} else {
				getChildFragmentManager().popBackStack(newFragmentTag, 1);
			}
		}
	}

	@Override
	public void setVoucherCode(String fragmentTag) {
		showScreen(fragmentTag, null);
	}

	@Override
	public boolean isVoucherUsable(final String voucherCode) {
		if (TextUtils.isEmpty(voucherCode)) {
			voucherState.reset();
			if (ShoppingCart.getInstance() != null) {
				ShoppingCart.getInstance().setVoucher((Voucher) null);
			}
		}

		boolean result;
		if (cartRequest != null) {
			// No new request is made if the current request already targets the same voucher,
			// address and area.
			if (TextUtils.equals(makeUniqueKey(buildCartKey(voucherCode)), (CharSequence) cartRequest.getTag())) {
				result = false;
			} else if (voucherState.getStatus() == VoucherState.Status.ERROR && TextUtils.equals(voucherCode, voucherState.getCode())
				&& TextUtils.equals(makeUniqueKey(buildCartKey(null)), (CharSequence) cartRequest.getTag())) {
				result = false;
			} else {
				if (!cartRequest.isCancelled() && !cartRequest.isFinished()) {
					cartRequest.hideProgress();
					cartRequest.onRequestFinished();
				}

				result = requestCart(voucherCode);
			}
		} else {
			result = requestCart(voucherCode);
		}

		return result;
	}

	@Override
	public VoucherState getVoucherState() {
		return voucherState;
	}


	/**
	 * Records analytics only when both the checkout response and the priced cart exist. The
	 * attached-only steps clear the stored last order, notify the host, and raise the unseen order
	 * count.
	 */
	private void finishOrder(final CheckoutResponse response) {
		final ShoppingCart cart = ShoppingCart.getInstance();
		if (response != null && cartResponse != null) {
			final String currencyCode = ProductTracker.currencyCodeFor(PreferencesStore.getSelectedCountryCode());
			AnalyticsTracker2.trackCartUpdate(
				cart,
				response.orderId,
				response.orderTotal,
				currencyCode,
				false
			);

			final Double serviceFee = cartResponse.serviceFee;
			final Double deliveryFee = cartResponse.deliveryFee;

			if (cartResponse.vendorResults != null && cartResponse.vendorResults.size() > 0) {
				AnalyticsTracker2.trackCheckout(
					ShoppingCart.getInstance(),
					cartResponse.vendorResults.get(0),
					response.orderId,
					response.orderTotal,
					response.transactionCount,
					false,
					serviceFee,
					deliveryFee
				);
			}
		}

		if (isAdded() && !isDetached()) {
			SessionStorage.saveLastOrder((LastOrder) null);

			if (callback != null) {
				callback.onCheckoutSuccess(response);
			}

			// A negative stored count is clamped first; for example, -3 becomes 0 and is then
			// saved as 1.
			int count = PreferencesStore.getOrdersNotSeen();
			if (count < 0) {
				count = 0;
			}
			count++;
			PreferencesStore.setOrdersNotSeen(count);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These two values are read back in onCreate; the presenter saves its own state into the
		// same bundle.
		outState.putParcelable("voucher_state", voucherState);
		outState.putParcelable("cart_response", cartResponse);
		basketHelper.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCheckoutSuccess(CheckoutResponse response) {
		final ShoppingCart cart = ShoppingCart.getInstance();
		if (cart != null && cartResponse != null) {
			String type = null;
			String code = null;
			if (cart.getVoucher() != null) {
				// The code comes from the VoucherState and the type from the cart's voucher; both
				// stay null when the cart has no voucher.
				code = voucherState != null ? voucherState.getCode() : null;
				type = cart.getVoucher().type;
			}
			if (response != null) {
				AnalyticsTracker2.trackOrder(
					cart.getDeliveryType(),
					cart.getDeliveryArea().getName(),
					String.valueOf(cartResponse.itemCount),
					code,
					type,
					cartResponse.comment,
					response.orderCount,
					response.orderTotal);
			}
			AnalyticsTracker2.trackVendorFavorite(cart.getVendor());
		}
		// finishOrder runs even when the analytics above were skipped.
		finishOrder(response);
	}

	@Override
	public void onCheckoutError(ApiErrorResponse errorResponse) {
		// Errors handled by handleCheckoutError stop here. Otherwise, only an error that names a
		// payment field is kept, and the payment selection screen is shown so it can pick the
		// error up through getCartData.
		if (errorResponse != null && !handleCheckoutError(errorResponse.getExceptionType())) {
			final ArrayList<CustomerError> customerErrors = errorResponse.getCustomerErrors();

			if (customerErrors != null) {
				// The comparison uses only the fields listed by PaymentSelectionFragment2, and the
				// first match ends the loop.
				final List<String> expectedFields = Arrays.asList(PaymentSelectionFragment2.fieldNames);

				for (int i = 0, length = customerErrors.size(); i < length; i++) {
					if (expectedFields.contains(customerErrors.get(i).getField())) {
						pendingError = errorResponse;
						setVoucherCode("NewBasketPaymentSelectionFragment");
						return;
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results go to the presenter first, then to the superclass.
		basketHelper.onActivityResult(requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPositive(ConfirmationDialog dialog, String tag) {
		basketHelper.submitCheckout(false);
	}

	@Override
	public void onNegative(ConfirmationDialog dialog, String tag) {
		isLoggedIn();
	}
}
