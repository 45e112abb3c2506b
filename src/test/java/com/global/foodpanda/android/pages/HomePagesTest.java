/*
 * Drives WorldB's home activity through its drawer and checks the texts on screen and the intents
 * the activity starts. Each test builds its own start with WorldB.home or WorldB.onboarding and
 * acts only through Screen helpers. shows checks that every expected text is present, in any
 * order. images reaches the switch of the settings row. The two update tests change the package's
 * version name before onboarding, so the prompt shown after choosing a country reflects that
 * version.
 */
package com.global.foodpanda.android.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.global.foodpanda.android.WorldB;
import com.global.foodpanda.android.account.AccountLoginTest;
import com.global.foodpanda.android.activities.HelpDetailActivity;
import com.global.foodpanda.android.activities.RestaurantActivity;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** World B's home pages besides the address page: deals, settings, help, live chat, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HomePagesTest {

	@Test
	public void dealsOfTheChosenAreaOpenTheirVendorOrFilterTheList() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		WorldB.area(home, "Jakarta", "Central Jakarta", "Menteng");
		// WorldB.drawer returns the texts it finds after opening the item, so the deals of Menteng
		// can be checked right after the area is chosen.
		shows(WorldB.drawer(home, "Deals"), "Free drink", "Half price water", "Menteng deals week");
		Screen.click(home, "Half price water");
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(RestaurantActivity.class.getName(), started.getComponent().getClassName());
		// The started intent carries the deal's vendor as the parcelable extra "v". The vendor
		// behind "Half price water" has id 2, and the int extra "pv" must be positive.
		assertEquals(2, ((Vendor) started.getParcelableExtra("v")).id);
		assertTrue(started.getIntExtra("pv", 0) > 0);
		// a deal with no vendor narrows the restaurant list to the vendors with a deal
		Screen.click(home, "Menteng deals week");
		// The texts are read from the home activity's own decor view, because the narrowed list
		// shows in that activity. It must show a count of 2 and must not show Midnight Noodles,
		// the vendor without a deal.
		List<String> shown = Screen.texts(home.getWindow().getDecorView());
		shows(shown, "Menteng deals week", "2 restaurants near you", "Warung Sate", "Pizza Corner");
		assertFalse(shown.contains("Midnight Noodles"));
	}

	@Test
	public void settingsChangeLanguageAndCountryAndKeepTheSwitch() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		shows(WorldB.drawer(home, "Settings"), "Indonesia", "English");
		// Tapping the current language opens the choice. Picking Bahasa Indonesia relabels the
		// page at once, so the settings title then reads Pengaturan.
		Screen.click(home, "English");
		Screen.click(home, "Bahasa Indonesia");
		shows(Screen.texts(Screen.top(home)), "Pengaturan", "Bahasa Indonesia");
		// A click toggles a CompoundButton, so the switch starts out checked here and one click
		// leaves it unchecked.
		images(home).performClick();
		assertFalse(images(home).isChecked());
		// the language and the switch stay after the user left the app and it was started again
		Screen.leave(home);
		// The activity after a fresh launch is the new home. Its drawer item must now be found by
		// its Indonesian label.
		home = Screen.next(Screen.launch("com.global.foodpanda."));
		shows(WorldB.drawer(home, "Pengaturan"), "Indonesia", "Bahasa Indonesia");
		assertFalse(images(home).isChecked());
		Screen.click(home, "Indonesia");
		Screen.click(home, "Kenya");
		shows(Screen.texts(Screen.top(home)), "Settings", "Kenya");
		// Choosing Kenya brings the English labels back and sets the configuration's country code
		// to KE.
		assertEquals("KE", unnamed.AppConfig.getCountryData().getConfiguration().getCountryCode());
	}

	@Test
	public void helpPagesShowTheirTextAndKenyaHasNoLiveChat() throws Exception {
		Activity home = WorldB.home("Kenya", null, "Enter address manually");
		// Kenya's configuration turns live chat off: its row is dimmed and a tap opens no chat
		WorldB.drawer(home, "Live chat");
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		shows(WorldB.drawer(home, "Info"), "About us", "Terms and conditions");
		Screen.click(home, "Terms and conditions");
		Activity page = Screen.next(home);
		assertEquals(HelpDetailActivity.class, page.getClass());
		shows(Screen.texts(Screen.top(page)), "Terms and conditions");
		// The help text is not a view's text. The page loads HTML into its WebView, and the
		// shadow's last loadDataWithBaseURL call exposes that HTML so it can be searched.
		WebView text = (WebView) page.findViewById(R.id.webViewHelp);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Orders can be cancelled until the restaurant accepts them."));
	}

	@Test
	public void liveChatOpensWithTheDepartmentAndTheVisitor() throws Exception {
		Activity home = WorldB.home("Indonesia", "English", "Enter address manually");
		// Logging in first gives the chat the customer's name, e-mail and phone. The chat's first
		// text lists them under the department.
		AccountLoginTest.login(home, "siti@example.com", "secret123");
		WorldB.drawer(home, "Live chat");
		Activity chat = Screen.next(home);
		assertEquals(ZopimChatActivity.class, chat.getClass());
		assertEquals("Department: Customer support\nName: Siti\nEmail: siti@example.com\nPhone: 81234567890", Screen.texts(Screen.top(chat)).get(0));
	}

	@Test
	public void anOlderAppIsAskedToUpdate() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The version name is set on the shadow package info before onboarding starts, so the
		// prompt that appears after Kenya is chosen sees 0.9. That version gets the prompt that
		// Not now can dismiss.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.9";
		Activity start = WorldB.onboarding();
		Screen.click(start, "Kenya");
		shows(Screen.texts(Screen.top(start)), "Update the app", "Not now");
		Screen.click(start, "Not now");
		assertFalse(Screen.texts(Screen.top(start)).contains("Update the app"));
		// once a start: home does not ask again, the next start does
		Screen.click(start, "Enter address manually");
		// Screen.next(start) is the home opened by the manual address, and it must not show the
		// prompt. A fresh launch must ask again.
		assertFalse(Screen.texts(Screen.top(Screen.next(start))).contains("Update the app"));
		shows(Screen.texts(Screen.top(Screen.next(Screen.launch("com.global.foodpanda.")))), "Update the app", "Not now");
	}

	@Test
	public void aTooOldAppMustUpdate() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "0.8";
		Activity start = WorldB.onboarding();
		Screen.click(start, "Kenya");
		List<String> shown = Screen.texts(Screen.top(start));
		// At 0.8 the prompt offers no Not now, so the user cannot go past it. The assertion
		// message prints everything shown if the check fails.
		assertTrue(shown.toString(), shown.contains("Update the app") && !shown.contains("Not now"));
	}

	/**
	 * The row's last child is taken as its switch. The cast fails if the layout puts any other
	 * view last.
	 */
	private static CompoundButton images(Activity home) {
		ViewGroup row = (ViewGroup) home.findViewById(R.id.settings_load_images_row);
		return (CompoundButton) row.getChildAt(row.getChildCount() - 1);
	}

	/**
	 * Order-free check: every text must appear somewhere in shown. The failure message is the
	 * whole list.
	 */
	private static void shows(List<String> shown, String... texts) {
		assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
	}
}
