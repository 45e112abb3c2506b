/*
 * Builds card-payment scenarios from four shared steps. checkout clicks the basket's steps and
 * "Pay online", then returns the payment activity. pay fills and submits the card form. post plays
 * the browser's part on the server's web pages and feeds the redirect to the web view's client.
 * paid checks the end: the payment activity finished, the server marked the payment successful,
 * and the status fragment shows. Each test goes through these in that order for one country's
 * basket.
 */
package com.global.foodpanda.android.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.global.foodpanda.android.activities.CardPaymentActivity;
import com.global.foodpanda.android.activities.CvcVerificationActivity;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** World B's card payments: the card form, saved cards, the hosted payment page and 3-D Secure. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/** Types the card into the card form and pays: expiry three years on. */
	public static void pay(Activity payment, String number, String cvc) {
		((EditText) payment.findViewById(R.id.newcreditcard_card_number_view)).setText(number);
		// The idle lets work queued by typing the number run before the expiry and CVC are typed.
		Screen.idle(300);
		// Adds three years and keeps the last two digits, so the expiry is always in the future: a
		// year of 2025 gives "2028", then "28", typed as "12 / 28".
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3).substring(2);
		((EditText) payment.findViewById(R.id.newcreditcard_expiration_date_view)).setText("12 / " + year);
		((EditText) payment.findViewById(R.id.newcreditcard_security_code)).setText(cvc);
		Screen.idle(300);
		// The bottom button submits the card; the 3000 ms idle covers the payment request and its
		// response.
		payment.findViewById(R.id.newcreditcard_bottom_button).performClick();
		Screen.idle(3000);
	}

	/** Takes the basket's steps by their texts, then "Pay online"; the payment screen it opens. */
	static Activity checkout(Activity restaurant, String... steps) throws Exception {
		// Steps are clicked in order on the restaurant activity; the final "Pay online" click
		// starts the payment activity, which Screen.next returns.
		for (String step : steps) Screen.click(restaurant, step);
		Screen.click(restaurant, "Pay online");
		return Screen.next(restaurant);
	}

	/** Posts the form to a page of the stand-in and follows its redirect in the web view, as the page would. */
	static void post(WebView page, String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read here instead
		// of being fetched.
		connection.setInstanceFollowRedirects(false);
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes("UTF-8"));
		assertEquals(302, connection.getResponseCode());
		// The redirect target is passed to the web view client's onPageStarted, which is where the
		// app notices its own success or 3-D Secure return URLs.
		shadowOf(page).getWebViewClient().onPageStarted(page, connection.getHeaderField("Location"), null);
	}

	/** The payment screen ended, the stand-in holds the order as paid, and its status page shows. */
	static void paid(Activity restaurant, Activity payment, String vendorName) throws Exception {
		// The payment activity must have finished itself; returnTo then delivers its result to the
		// restaurant activity, which shows the status fragment.
		assertTrue(payment.isFinishing());
		Screen.returnTo(restaurant, payment);
		CheckoutResponse order = ((FragmentActivity) restaurant).getSupportFragmentManager().findFragmentByTag("OrderStatusFragment").getArguments().getParcelable("checkout_response");
		assertEquals("successful", BasketTest.get("/orders/" + order.orderCode + "/payment").get("status").getAsString());
		List<String> texts = Screen.texts(Screen.top(restaurant));
		assertTrue(texts.toString(), texts.containsAll(List.of("Your order was received.", vendorName)));
	}

	/**
	 * A guest pays by card in the United Kingdom's new basket (CardPaymentRequest): a card the bank
	 * refuses shows the app's payment-failed message and the form stays; a good card pays the order,
	 * which reaches its status page.
	 */
	@Test
	public void guestPaysWithNewCard() throws Exception {
		Activity restaurant = BasketTest.basket("United Kingdom", "Bella Napoli", null, "Chocolate Cake", 4);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		OrderTest.fill(Screen.top(restaurant), "E-mail", "carla@example.com");
		OrderTest.fill(Screen.top(restaurant), "First name", "Carla");
		OrderTest.fill(Screen.top(restaurant), "Last name", "Card");
		OrderTest.fill(Screen.top(restaurant), "Mobile number", "7700900124");
		OrderTest.fill(Screen.top(restaurant), "Street and number", "21 Amwell Street");
		Activity payment = checkout(restaurant, "Choose payment method", "Credit card");
		assertEquals(CardPaymentActivity.class, payment.getClass());

		// The refused card must leave the form in place behind the "Payment failed" message, so
		// the OK and the second pay happen on the same activity.
		pay(payment, "4000 0000 0000 0002", "737");
		List<String> texts = Screen.texts(Screen.top(payment));
		assertTrue(texts.toString(), texts.contains("Payment failed"));
		Screen.click(payment, "OK");
		pay(payment, "4111 1111 1111 1111", "737");
		paid(restaurant, payment, "Bella Napoli");
	}

	/**
	 * A customer pays on the hosted payment page in Kenya's step-by-step basket: the page the stand-in
	 * serves takes the card and returns to the app's success URL, which ends the payment; the order
	 * reaches its status page.
	 */
	@Test
	public void customerPaysOnHostedPage() throws Exception {
		Activity restaurant = BasketTest.basket("Kenya", "Pizza Palace", "amina@example.com", "Cola", 6);
		// In the step basket the payment method is picked before the summary, and "Pay online"
		// follows the summary.
		Activity payment = checkout(restaurant, "Proceed to checkout", "Select", "Online payment page", "Go to order summary");
		WebView page = (WebView) payment.findViewById(R.id.webView);
		// the page the web view posts the order to (the shadow keeps no post), and the card typed into its form
		String url = payment.getIntent().getStringExtra("external_url"), order = payment.getIntent().getStringExtra("payment_params");
		// The hosted page's URL and its order_code parameters come from the intent extras the app
		// passes to the payment screen.
		assertTrue(url, url.endsWith("/payment-gateway/hosted") && order.startsWith("order_code="));
		// The full four-digit year here, unlike pay's two digits, is what the hosted form's year
		// field receives.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 3);
		// The card fields are appended to the app's own order parameters and posted to "/pay", the
		// hosted page's form target.
		post(page, url.replace("/hosted", "/pay"), order + "&number=4111111111111111&month=12&year=" + year + "&cvc=737");
		paid(restaurant, payment, "Pizza Palace");
	}

	/**
	 * A customer pays with a saved card in the United Kingdom's new basket: the card is chosen among
	 * the saved ones, its CVC asked on its own screen (too short a one not taken) and sent
	 * encrypted; the order reaches its status page.
	 */
	@Test
	public void customerPaysWithSavedCardAndCvc() throws Exception {
		Activity restaurant = BasketTest.basket("United Kingdom", "Bella Napoli", "james@example.com", "Chocolate Cake", 4);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		Activity payment = checkout(restaurant, "Choose payment method", "Credit card");
		// Saved cards are listed as brand and last four digits, and one is chosen by that text.
		assertTrue(Screen.texts(Screen.top(payment)).containsAll(List.of("visa 1111", "mastercard 4444")));
		Screen.click(payment, "mastercard 4444");
		Screen.click(payment, "Pay");
		Activity cvc = Screen.next(payment);
		assertEquals(CvcVerificationActivity.class, cvc.getClass());
		// The CVC field is the first focusable on the verification screen.
		EditText code = (EditText) Screen.top(cvc).getFocusables(View.FOCUS_DOWN).get(0);
		// A two-digit CVC is refused and the verification screen stays open.
		code.setText("73");
		Screen.click(cvc, "OK");
		assertFalse(cvc.isFinishing());
		code.setText("737");
		Screen.click(cvc, "OK");
		// The accepted CVC finishes the verification screen; returning it to the payment activity
		// sends the payment.
		Screen.returnTo(payment, cvc);
		paid(restaurant, payment, "Bella Napoli");
	}

	/**
	 * A customer with no saved card pays with a new 3-D Secure card in the United Kingdom's new basket
	 * (CreditCardPaymentRequest) and keeps it: the bank's check opens in the app, its password sent
	 * returns to the app's 3-D Secure URL, which ends the payment; the card is among the saved ones.
	 */
	@Test
	public void customerSavesNewCardAndPassesThreeDSecure() throws Exception {
		Activity restaurant = BasketTest.basket("United Kingdom", "Bella Napoli", "nadia@example.com", "Chocolate Cake", 4);
		Screen.click(restaurant, "Choose delivery method");
		Screen.click(restaurant, "Please provide your details.");
		Activity payment = checkout(restaurant, "Choose payment method", "Credit card");
		// Ticking the save box before paying is what puts the card into the saved list checked at
		// the end.
		payment.findViewById(R.id.newcreditcard_save_card_checkbox).performClick();
		pay(payment, "4212 3456 7890 1237", "737");
		WebView page = (WebView) Screen.top(payment).findViewById(R.id.webView);
		// Reads the form's action URL and hidden order_code from the HTML last loaded into the web
		// view; without DOTALL, both must sit on one line.
		Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"order_code\" value=\"([^\"]+)\"").matcher(shadowOf(page).getLastLoadData().data);
		assertTrue(form.find());
		// Sends the password with the order's code, as the bank's form would.
		post(page, form.group(1), "order_code=" + form.group(2) + "&password=1234");
		paid(restaurant, payment, "Bella Napoli");
		// After the payment, the account's first saved card is a visa.
		assertEquals("visa", BasketTest.data("/payments/adyen/cards").getAsJsonArray().get(0).getAsJsonObject().get("card_type").getAsString());
	}

	/**
	 * A customer with a saved card pays by card in Kenya's step-by-step basket, whose configuration
	 * asks no CVC: a new card the bank refuses shows the app's payment-failed message; the saved card
	 * then pays the order at once, which reaches its status page.
	 */
	@Test
	public void customerPaysWithSavedCardInStepBasket() throws Exception {
		Activity restaurant = BasketTest.basket("Kenya", "Pizza Palace", "peter@example.com", "Cola", 6);
		Activity payment = checkout(restaurant, "Proceed to checkout", "Select", "Credit card", "Go to order summary");
		// This account already has a saved card, so the new-card form is opened explicitly.
		Screen.click(payment, "Add a new card");
		pay(payment, "4000 0000 0000 0002", "737");
		assertTrue(Screen.texts(Screen.top(payment)).contains("Payment failed"));
		Screen.click(payment, "OK");
		// Back leaves the new-card form for the saved-card list in the same activity.
		payment.onBackPressed();
		Screen.click(payment, "visa 0004");
		// This configuration asks for no CVC, so Pay completes the payment without a verification
		// screen.
		Screen.click(payment, "Pay");
		paid(restaurant, payment, "Pizza Palace");
	}
}
