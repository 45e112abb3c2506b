/*
 * Sends opened push notifications through the push library's PushManager and checks where the app
 * lands. push turns key and value pairs into extras, has them delivered, and returns the intent
 * the app started in reply. A running home activity gets that intent through onNewIntent. A fresh
 * one is built with the intent as its launch intent after the first activity has been finished.
 * Config.COUNTRY_ID is cleared before each test and is set again by choosing Kenya, so every test
 * begins with a country chosen in that run.
 */
package com.global.hellofood.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.global.hellofood.android.activities.HomeActivity;
import com.global.hellofood.android.fragments.homepage.AddressSearchFragment;
import com.global.hellofood.android.fragments.homepage.RestaurantsListFragment;
import com.global.hellofood.android.fragments.restaurant.RestaurantProductListFragment;
import com.urbanairship.push.PushManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import pt.rocket.framework.Config;

/** An opened push notification opens the app on the page it names, and shows its popup. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	@Before
	public void freshProcess() {
		// a new process has no country yet (statics outlive a test method here)
		Config.COUNTRY_ID = "";
	}

	@Test
	public void areaPushOpensRestaurantListInRunningApp() throws Exception {
		Activity home = kenya();
		// Asks for area 2 with a popup title and message.
		Intent opened = push("area", "2", "linkalert_title", "Tonight", "linkalert_message", "20% off grills");
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		// The app is already running, so it gets the push through onNewIntent; the idle lets it
		// load the area's restaurant list.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, opened);
		Screen.idle(3000);
		// the push's popup shows over the page it opened
		assertEquals(Arrays.asList("Tonight", "20% off grills", "Cancel", "OK"), Screen.texts(Screen.top(home)));
		Screen.click(home, "Cancel");

		assertTrue(String.valueOf(content(home)), content(home) instanceof RestaurantsListFragment);
		// The area named by the push is taken as the current one, so the title shows it.
		assertEquals("Kilimani, Nairobi", ((TextView) home.findViewById(R.id.titleTextView)).getText().toString());
		List<String> shown = Screen.texts(Screen.top(home));
		assertTrue(shown.toString(), shown.contains("Nyama Choma Place") && shown.contains("Pizza Palace"));
	}

	@Test
	public void categoryPushStartsAppOnThatCategory() throws Exception {
		// Choosing Kenya sets the country, and finishing the activity means the push has to start
		// a new home activity.
		kenya().finish();
		Intent opened = push("area", "1", "vendor", "ke-pizza-palace", "menu", "1", "category", "12");
		// The intent from the push becomes the new home activity's launch intent.
		Activity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
		Screen.idle(4000);

		// Home in turn starts the restaurant screen for vendor, menu and category taken from the
		// push.
		FragmentActivity restaurant = (FragmentActivity) Screen.next(home);
		Screen.idle(1500);
		Fragment shown = restaurant.getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
		assertTrue(String.valueOf(shown), shown instanceof RestaurantProductListFragment);
		List<String> texts = Screen.texts(Screen.top(restaurant));
		// The absence of a product from another category shows that only category 12's products
		// are listed.
		assertTrue(texts.toString(), texts.contains("Pizza Palace") && texts.contains("Pasta Bolognese") && !texts.contains("Cola"));
	}

	@Test
	public void popupPushStartsAppWithItsDialogWhoseOkOpensTheLink() throws Exception {
		kenya().finish();
		Intent opened = push("linkalert_message", "New menu!", "linkalert_okbutton", "Show me", "linkalert_link", "http://hellofood.example/menu");
		Activity home = Robolectric.buildActivity(HomeActivity.class, opened).setup().get();
		Screen.idle(1500);
		// Without linkalert_title the popup's title is the app's name, and linkalert_okbutton
		// replaces the OK label.
		assertEquals(Arrays.asList(home.getString(R.string.app_name), "New menu!", "Cancel", "Show me"), Screen.texts(Screen.top(home)));
		Screen.click(home, "Show me");
		// OK starts an activity whose data is the linkalert_link value.
		assertEquals("http://hellofood.example/menu", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void popupPushWithoutLinkOpensNothingOnOk() throws Exception {
		kenya().finish();
		Activity home = Robolectric.buildActivity(HomeActivity.class, push("linkalert_message", "New menu!")).setup().get();
		Screen.idle(1500);
		while (shadowOf(home).getNextStartedActivity() != null);
		Screen.click(home, "OK");
		assertNull(shadowOf(home).getNextStartedActivity());
		assertTrue(Screen.texts(Screen.top(home)).contains("Kenya"));
	}

	@Test
	public void pushWithUnknownAreaStaysOnAddressPage() throws Exception {
		Activity home = kenya();
		// Area 999 matches no area, so the app stays on the address page.
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, push("area", "999"));
		Screen.idle(2000);
		assertTrue(String.valueOf(content(home)), content(home) instanceof AddressSearchFragment);
		assertTrue(Screen.texts(Screen.top(home)).contains("Kenya"));
	}

	private static Activity kenya() throws Exception {
		Activity activity = Screen.launch();
		Screen.chooseCountry(activity, "Kenya");
		return activity;
	}

	/**
	 * The fragment in the content frame shows which page home is on.
	 */
	private static Fragment content(Activity home) {
		return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.contentFrame);
	}

	/** The push service delivers the opened notification; returns the intent the app started. */
	private static Intent push(String... keysAndValues) {
		Bundle extras = new Bundle();
		// Keys and values alternate, so an odd count throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			extras.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The push library must report that it handled the opened notification.
		assertTrue(PushManager.deliverNotificationOpened("Hungry?", "push-1", extras));
		Screen.idle(300);
		// Takes the next activity the application started after the push, or null if it started
		// none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
