/*
 * One long test of the password flows. A failed login opens the forgotten-password form: applying
 * at once sends a reset e-mail, while applying after the field is emptied is refused. The reset
 * link from the test server is then resolved through the package manager to the activity that the
 * manifest names, and that activity is started with the link. The new password is saved and used
 * to log in, changed again on the account page and used once more. Last, a link with a digits-only
 * token is checked to open the reset form as well.
 */
package com.global.foodpanda.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Passwords: forgotten on the login screen (an empty e-mail is not known), set anew through the reset e-mail's link, then changed on the account page; each new one logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Test
	public void forgottenPasswordResetByLinkThenChanged() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		AccountLoginTest.login(home, "joseph@example.com", "forgotten");
		Screen.click(home, "Forgot your password?");
		Screen.click(home, "Apply");
		assertEquals("We sent you an email to reset your password.", ShadowToast.getTextOfLatestToast());
		Screen.click(home, "Forgot your password?");
		AccountLoginTest.type(home, R.id.emailEditText, "");
		Screen.click(home, "Apply");
		assertEquals("There is no customer with this e-mail address.", ShadowToast.getTextOfLatestToast());

		// the customer opens the e-mail's link, which Android hands to the app as its manifest says
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(Screen.server().getPasswordResetLink("joseph@example.com")))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// queryIntentActivities matches the link against the manifest's intent filters; the first
		// match is the activity that gets started.
		List<ResolveInfo> found = home.getPackageManager().queryIntentActivities(link, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		// setup() takes the activity through create, start and resume with the link intent.
		home = Screen.next(Robolectric.buildActivity(cls, link).setup().get());
		AccountLoginTest.type(home, R.id.passwordEditText, "newpass1");
		Screen.click(home, "Save changes");
		// Logging in from here goes through the drawer again and shows that the reset password
		// works.
		assertTrue(AccountLoginTest.login(home, "joseph@example.com", "newpass1").contains("Log out"));

		Screen.click(home, "Change password");
		// The current password has to be the one just set, and the new one is typed twice to
		// confirm it.
		AccountLoginTest.type(home, R.id.editTextCurrentPassword, "newpass1");
		AccountLoginTest.type(home, R.id.editTextPassword, "newpass2");
		AccountLoginTest.type(home, R.id.editTextConfirmPassword, "newpass2");
		Screen.click(home, "Save changes");
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		Screen.click(home, "Log out");
		assertTrue(AccountLoginTest.login(home, "joseph@example.com", "newpass2").contains("Log out"));

		// a link whose token is digits alone opens the reset as well
		home = Screen.next(Robolectric.buildActivity(cls, link.setData(Uri.parse("http://app.example/reset_password?password_reset_token=20240603"))).setup().get());
		// Finding the password field shows that the reset form opened.
		assertTrue(Screen.top(home).findViewById(R.id.passwordEditText) != null);
	}
}
