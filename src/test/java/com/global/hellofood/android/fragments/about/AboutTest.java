/*
 * Checks the About screen. After Kenya is chosen, each listed page is opened, its title and a
 * phrase from its web content are checked, and the test returns to the home activity before
 * opening the next page. The rate entry must then start an intent for the market page of this
 * app's package. A second test builds the terms activity directly, after Indonesia and its
 * language are chosen, and expects Indonesian text. Both tests read page content through webText.
 */
package com.global.hellofood.android.fragments.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.RegisterStep25Activity_SG;
import com.global.hellofood.android.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.rocket.framework.Constants;

/** About lists the server's pages and opens each one's text; the terms page opens by its code. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutListsPagesOpensEachAndRatesApp() throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, "Kenya");
		Screen.drawer(home, "About");
		// Each pair holds a list title to click and a phrase its page must contain. The title must
		// also appear among the details screen's texts.
		String[][] pages = { { "About us", "best restaurants in Kenya" }, { "Terms and conditions", "agree to pay" },
				{ "Privacy policy", "only to deliver" }, { "Frequently asked questions", "How do I pay?" } };
		for (String[] page : pages) {
			Screen.click(home, page[0]);
			Activity details = Screen.next(home);
			assertTrue(Screen.texts(Screen.top(details)).contains(page[0]));
			// The page title is passed as the assertion message, so a failure names the page.
			assertTrue(page[0], webText(details).contains(page[1]));
			Screen.returnTo(home, details);
		}

		Screen.click(home, "Rate hellofood");
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
	}

	@Test
	public void termsPageOpensByCodeInChosenLanguage() throws Exception {
		Activity home = Screen.launch();
		Screen.chooseCountry(home, "Indonesia");
		Screen.click(home, "Bahasa Indonesia");
		Screen.click(home, "OK");
		// The terms screen is built with an empty BUNDLE_CLASS_NAME_TAG extra instead of being
		// reached by clicks. The Screen.idle that follows gives its content time to load before
		// the WebView is read.
		Activity terms = Robolectric.buildActivity(RegisterStep25Activity_SG.class,
				new Intent(home, RegisterStep25Activity_SG.class).putExtra(Constants.BUNDLE_CLASS_NAME_TAG, "")).setup().get();
		Screen.idle(1500);
		assertTrue(webText(terms), webText(terms).contains("Dengan memesan"));
	}

	private static String webText(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.cmsInformationWebView);
		// If nothing was loaded, String.valueOf turns the missing load into the text "null", so
		// the contains checks fail with a message rather than a NullPointerException. Otherwise
		// the result is the data of the last loadData call recorded by the shadow.
		return String.valueOf(shadowOf(web).getLastLoadData() == null ? null : shadowOf(web).getLastLoadData().data);
	}
}
