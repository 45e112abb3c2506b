/*
 * Drives phone verification after login on the account page through the app's own screens. It
 * covers a wrong code being refused, a changed number getting its own code, and resending up to
 * its limit, which then turns into a call-back offer. Codes are read from the test server by phone
 * number and typed with the "FOOD-" prefix. The later helper moves the main looper's clock so that
 * the app's 60-second resend wait and its scheduled checks run without real waiting.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone verification on the account page, for customers whose phone is not verified yet (Indonesia's Budi and Dewi). */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

	/** Lets the given seconds pass on the app's clock, then the answers of what that started arrive. */
	private static void later(int seconds) {
		// Running the main looper's delayed tasks up to that time fires the resend timer and any
		// scheduled status check, in the order they were posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		Screen.idle(500);
	}

	@Test
	public void wrongCodeRefusedNewNumberEnteredItsCodeAccepted() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		// The login answer already carries the SMS prompt because this customer's phone is
		// unverified, and the number is shown with its country prefix.
		assertTrue(AccountLoginTest.login(home, "budi@example.com", "secret123").contains("We sent a verification code to 6281398765432"));
		AccountLoginTest.type(home, R.id.confirmationCode, "FOOD-0000");
		Screen.click(home, "Apply");
		assertEquals("The code is wrong.", ShadowToast.getTextOfLatestToast());

		Screen.click(home, "Change the phone number");
		AccountLoginTest.type(home, R.id.editPhoneNumber, "81299990000");
		Screen.click(home, "Apply");
		assertTrue(Screen.texts(Screen.top(home)).contains("We sent a verification code to 6281299990000"));
		// The code is looked up by the number as typed, without prefix, and only the new number's
		// code is accepted.
		AccountLoginTest.type(home, R.id.confirmationCode, "FOOD-" + Screen.server().getSmsCode("81299990000"));
		Screen.click(home, "Apply");
		// verified: the account page, with the new number and the wallet's balance
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "81299990000", "Credit balance: 40000")));
	}

	@Test
	public void codeResentThenTheCallAnsweredVerifies() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		AccountLoginTest.login(home, "dewi@example.com", "secret123");
		// Three resends are made, each one after the 60-second wait has passed (61 s), and each
		// restarts that wait.
		for (int i = 0; i < 3; i++) {
			later(61);
			Screen.click(home, "Resend the code");
			assertTrue(Screen.texts(Screen.top(home)).contains("You can resend the code in 60 seconds"));
		}
		later(61);
		// The fourth resend goes past the limit, so instead of a code the screen offers a call
		// back.
		Screen.click(home, "Resend the code");
		assertEquals(List.of("Should we call you back at 62 81311112222?", "Yes", "No"), Screen.texts(Screen.top(home)));
		// declined: a later click past the limit asks again and sends no other code
		String code = Screen.server().getSmsCode("81311112222");
		Screen.click(home, "No");
		later(61);
		Screen.click(home, "Resend the code");
		assertEquals(List.of("Should we call you back at 62 81311112222?", "Yes", "No"), Screen.texts(Screen.top(home)));
		assertEquals(code, Screen.server().getSmsCode("81311112222"));
		Screen.click(home, "Yes");
		assertEquals(List.of("You will shortly get a call at 6281311112222"), Screen.texts(Screen.top(home)));
		// the customer answers the call; the app's next status check finds the phone verified
		later(61);
		later(1);
		assertTrue(Screen.texts(Screen.top(home)).containsAll(List.of("Log out", "Dewi", "81311112222")));
	}
}
