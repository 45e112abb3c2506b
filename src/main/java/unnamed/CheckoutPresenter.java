/*
 * Sends the checkout request and steers the result through SMS verification and a hosted payment
 * screen until the view gets the final response. submitCheckout builds the JSON body from
 * ShoppingCart, SessionStorage and the view's cart response. It sends a plain request when logged
 * out and a validated one when logged in. The success callback stores the response, then starts
 * SMS verification with request code 5, a payment screen with request code 1, or delivers the
 * response directly. onActivityResult resumes from the stored response. That response survives
 * recreation through saveState and the constructor's Bundle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.HostedPaymentData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.hellofood.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPresenter {

	/**
	 * Set to true when a guest submission is held back, and cleared by a non-guest submit, any
	 * activity result or a request error. resumePendingCheckout sends a request only while this is
	 * true.
	 */
	private boolean isRequestInFlight;

	/**
	 * Holds the last successful response. It must outlive the SMS and payment activities, because
	 * onActivityResult continues from it.
	 */
	private CheckoutResponse checkoutResponse;

	private CheckoutView listener;

	public interface CheckoutView extends LoadingEvents.LoadingListener {

		void onCheckoutSuccess(CheckoutResponse response);

		void onCheckoutError(ApiErrorResponse response);

		ShoppingCartResponse getCart();

		boolean isGuest();
		
		Context getContext();

		void startActivityForResult(Intent intent, int requestId);
		
		void onPaymentFailed();
	}

	public CheckoutPresenter(CheckoutView callback, Bundle savedInstanceState) {
		listener = callback;
		
		if (savedInstanceState != null) {
			checkoutResponse = savedInstanceState.getParcelable("checkoutResponse");
		}
	}

	public void setListener(CheckoutView callback) {
		listener = callback;
	}

	/**
	 * A held-back submission is always resent with expressDelivery true, whatever the original
	 * call passed.
	 */
	public void resumePendingCheckout() {
		if (isRequestInFlight) {
			submitCheckout(true);
		}
	}

	public void saveState(Bundle state) {
		state.putParcelable("checkoutResponse", checkoutResponse);
	}

	/**
	 * Returns silently when there is no cart or no view. For a guest it only marks the request as
	 * pending and sends nothing.
	 */
	public void submitCheckout(boolean expressDelivery) {
		ShoppingCart cart = ShoppingCart.getInstance();
		if (cart == null || listener == null) {
			return;
		}
		if (listener.isGuest()) {
			isRequestInFlight = true;
			return;
		} else {
			isRequestInFlight = false;
		}

		final JSONObject checkoutParams = cart.toCheckoutJson();
		try {
			UserData customer = SessionStorage.getCustomerData();
			// The mobile fields are added only when customer data carries mobileInfo. The address
			// id is added only inside that branch, and only for delivery orders with a selected
			// address.
			if (customer != null && customer.mobileInfo != null) {
				checkoutParams.put("mobile_number", customer.mobileInfo.get("mobile_number"));
				checkoutParams.put("mobile_country_code", customer.mobileInfo.get("mobile_country_code"));

				if (ShoppingCart.getInstance().getSelectedAddress() != null
						&& "delivery".equalsIgnoreCase(cart.getExpeditionType())) {
					checkoutParams.put("customer_address_id",
									   Integer.toString(ShoppingCart.getInstance().getSelectedAddress().getId()));
				}
			}
			checkoutParams.put("customer_comment", cart.getCustomerComment());

			if (cart.getPaymentType() != null) {
				checkoutParams.put("payment_type_id", Integer.toString(cart.getPaymentType().id));
			}
			if (cart.getOutdatedOrderCode() != null) {
				checkoutParams.put("outdated_order_code", cart.getOutdatedOrderCode());
			}

			// When the view has no cart response, the expected total is sent as 0 and express
			// delivery as false. Express needs three things: the payment type allows it, the cart
			// response offers it, and the caller asked for it.
			double expectedTotalAmount = 0;
			boolean isExpressDelivery = false;
			ShoppingCartResponse shoppingCart = listener.getCart();
			boolean expressAvailable = cart.getPaymentType() != null ? cart.getPaymentType().expressDeliveryEnabled : false;

			if (shoppingCart != null) {
				expectedTotalAmount = shoppingCart.totalValue;
				if (expressAvailable && shoppingCart.expressDeliveryAvailable && expressDelivery) {
					isExpressDelivery = true;
				}

				checkoutParams.put("expected_payable_amount", shoppingCart.payableAmount);
				checkoutParams.put("expected_credits_redeemed", shoppingCart.creditsRedeemed);
			}

			checkoutParams.put("is_express_delivery_expected", isExpressDelivery);
			// The total is sent as a string, while the payable amount and redeemed credits go in
			// as numbers.
			checkoutParams.put("expected_total_amount", "" + expectedTotalAmount);
			checkoutParams.put("source", "android");
			checkoutParams.put("trigger_hosted_payment_page_handling", true);

			if (DeviceInfo.getFallbackUserId() != null) {
				checkoutParams.put("gps_adid", DeviceInfo.getFallbackUserId());
			}

			// The platform is the package name joined to the version name with "_". It is left out
			// when the version name is empty.
			String appVersionName = AppUtils.getAppVersionName();
			if (!TextUtils.isEmpty(appVersionName)) {
				checkoutParams
						.put("platform", FoodpandaApplication.getInstance().getPackageName() + "_" + appVersionName);
			}

			// Both request types flush their cache before sending. A JSONException thrown anywhere
			// above skips the send entirely.
			if (!SessionStorage.isLoggedIn()) {
				CheckoutRequest checkoutRequest = new CheckoutRequest(checkoutParams,
																	  createResponseCallback(), listener);
				checkoutRequest.flushCache().send();
			} else {
				ValidatedCheckoutRequest validateCheckout = new ValidatedCheckoutRequest(
						checkoutParams, createResponseCallback(), listener);
				validateCheckout.flushCache().send();
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * The response's external URL is written first. When hostedPaymentData is present, its URL
	 * replaces it under the same "external_url" key.
	 */
	private void startHostedPaymentActivity(CheckoutResponse response) {
		if (listener != null) {
			Intent hostedPaymentIntent = ActivityIntents.cardPaymentIntent(listener.getContext());

			hostedPaymentIntent.putExtra("cost", response.cost);
			hostedPaymentIntent.putExtra("order_code", response.orderCode);

			if (response.externalUrl != null) {
				hostedPaymentIntent.putExtra("external_url", response.externalUrl);
			}

			ShoppingCart cart = ShoppingCart.getInstance();

			if (cart != null && cart.getPaymentType() != null) {
				hostedPaymentIntent.putExtra("is_jus_pay", cart.getPaymentType().jusPay);
			}

			if (response.hostedPaymentData != null) {
				HostedPaymentData hostedPaymentData = response.hostedPaymentData;

				hostedPaymentIntent.putExtra("payment_method", hostedPaymentData.getPaymentMethod());
				if (hostedPaymentData.getParameters() != null && !hostedPaymentData.getParameters().isEmpty()) {
					hostedPaymentIntent.putExtra("payment_params",
												 UrlUtils.buildQuery(hostedPaymentData.getParameters()));
				}

				hostedPaymentIntent.putExtra("external_url", hostedPaymentData.getUrl());
			}

			// request code 1: card payment
			listener.startActivityForResult(hostedPaymentIntent, 1);
		}
	}

	/**
	 * The pending flag is cleared for every result. After a successful SMS check the stored
	 * response goes back through handleCheckoutResponse, so a payment screen can still follow.
	 * After a successful payment it is delivered directly. An SMS result other than OK does
	 * nothing more. For payment, result code 88 and RESULT_CANCELED each show a message and call
	 * onPaymentFailed.
	 */
	public void onActivityResult(int requestCode, int resultCode) {
		isRequestInFlight = false;

		// request code 5: SMS verification, 1: card payment
		if (requestCode == 5) {
			if (resultCode == Activity.RESULT_OK) {
				if (ShoppingCart.getInstance() != null && checkoutResponse != null) {
					handleCheckoutResponse(checkoutResponse);
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (ShoppingCart.getInstance() != null && checkoutResponse != null) {
					deliverResponse(checkoutResponse);
				}
			} else if (resultCode == 88) {
				if (listener != null) {
					AppUtils.showMessageById(listener.getContext(),
											R.string.NEXTGEN_ISSUE_APPEARED_WHILE_VALIDATING_CARD);
	                listener.onPaymentFailed();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (listener != null) {
					AppUtils.showMessageById(listener.getContext(), R.string.NEXTGEN_PAYMENT_CANCELED);
	                listener.onPaymentFailed();
				}
			}
		}

	}

	private void startSmsVerification() {
		Intent activationIntent = ActivityIntents.smsVerificationIntent(listener.getContext());
		listener.startActivityForResult(activationIntent, 5);
	}

	/**
	 * Reads ShoppingCart.getInstance() without a null check. Every caller has already confirmed
	 * the cart exists.
	 */
	private boolean needsPaymentScreen(CheckoutResponse response) {
		return response.externalUrl != null || response.hostedPaymentData != null || (ShoppingCart.getInstance().getPaymentType() != null
				&& ShoppingCart.getInstance().getPaymentType().requiresPaymentPage());
	}

	/**
	 * A response with zero or negative cost goes straight to the view even when a payment screen
	 * would otherwise be needed. For example, cost 0 with hostedPaymentData present is delivered
	 * directly.
	 */
	private void handleCheckoutResponse(CheckoutResponse response) {
		if (needsPaymentScreen(response) && response.cost > 0) {
			startHostedPaymentActivity(response);
		} else {
			deliverResponse(response);
		}
	}

	private void deliverResponse(CheckoutResponse response) {
		if (listener != null) {
			listener.onCheckoutSuccess(response);
		}
	}

	/**
	 * onSuccess stores the response before anything else, so a later activity result can reuse it.
	 * A null response, or no cart, stops processing. Logged-out users also get the response saved
	 * under the selected country code. onError clears the pending flag. Only ApiErrorResponse
	 * errors are tracked and passed to the view, and any other error is dropped after clearing the
	 * flag.
	 */
	private ResponseListener<CheckoutResponse> createResponseCallback() {
		return new ResponseListener<CheckoutResponse>() {

			@Override
			public void onSuccess(CheckoutResponse t) {
				if (t != null) {
					checkoutResponse = t;
					final ShoppingCart cart = ShoppingCart.getInstance();
					if (cart == null) {
						return;
					}

					if (cart.getVoucher() != null) {
						VoucherStorage.markVoucherUsed(cart.getVoucher().code);
					}

					if (t.forceUpdate != null) {
						SessionStorage.setForceUpdate(t.forceUpdate);
					}

					if (t.orderCode != null) {
						ShoppingCart.getInstance().setOrderCode(t.orderCode);
					}

					if (!SessionStorage.isLoggedIn()) {
						PreferencesStore.saveCheckoutResponse(t, PreferencesStore.getSelectedCountryCode());
					}

					if (t.smsVerificationRequired) {
						if (listener != null) {
							startSmsVerification();
						}
					} else {
						handleCheckoutResponse(t);
					}

					return;
				}
			}

			@Override
			public void onError(ApiError t) {
				isRequestInFlight = false;

				if (t instanceof ApiErrorResponse) {
					ApiErrorResponse error = (ApiErrorResponse) t;

					if (error.getMessage() != null && error.getMessage().length() > 0) {
						AnalyticsTracker.trackXoFailed(error.getMessage());
					}

					if (listener != null) {
						listener.onCheckoutError(error);
					}
					return;
				}
			}
		};
	}

}
