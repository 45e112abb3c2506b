/*
 * Runs the first start through onboarding, where a country and a language are chosen, then to the
 * home screen and through each drawer page. It also checks the start when the test server is down.
 * The second test stops the shared server and always restarts it on the same port so that later
 * tests still find it.
 */
package com.global.foodpanda.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.global.foodpanda.android.WorldB;
import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** World B's start, from its launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	@Test
	public void firstStartChoosesCountryAndLanguageThenHomeOpensEachDrawerPage() throws Exception {
		Activity onboarding = WorldB.onboarding();
		assertTrue(Screen.texts(Screen.top(onboarding)).containsAll(List.of("Colombia", "Indonesia", "Kenya", "United Kingdom", "Uruguay")));
		Screen.click(onboarding, "Indonesia");
		Screen.click(onboarding, "Bahasa Indonesia");
		// the onboarding pages in the chosen language, from the stand-in's translations
		Screen.click(onboarding, "Masukkan alamat secara manual");
		Activity home = Screen.next(onboarding);
		assertEquals(HomeActivity.class, home.getClass());

		// Each drawer call returns the texts of the page it opened, and menu entries are named in
		// the chosen language.
		assertTrue(WorldB.drawer(home, "Pengaturan").containsAll(List.of("Indonesia", "Bahasa Indonesia")));
		assertTrue(WorldB.drawer(home, "Info").containsAll(List.of("Tentang kami", "Syarat dan ketentuan")));
		assertTrue(WorldB.drawer(home, "Promo").contains("Set up your location"));
		assertTrue(WorldB.drawer(home, "Akun saya").contains("Log in"));
		// order history asks a guest to log in first
		assertTrue(WorldB.drawer(home, "Riwayat pesanan").contains("Log in"));
		assertTrue(WorldB.drawer(home, "Alamat").contains("Find restaurants nearby"));
		WorldB.drawer(home, "Obrolan langsung");
		// Live chat opens the Zopim chat activity; the start is read from the shadow's record of
		// started intents rather than from a running screen.
		assertEquals(ZopimChatActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the country is kept: the next start goes straight home
		assertEquals(HomeActivity.class, Screen.next(Screen.launch("com.global.foodpanda.")).getClass());
	}

	@Test
	public void startWithoutServerShowsMessage() throws Exception {
		ApiServer server = Screen.server();
		// The port is saved before stopping so that Screen.restart can bring the server back at
		// the same address.
		int port = server.getPort();
		server.stop();
		try {
			Activity onboarding = WorldB.onboarding();
			assertEquals(OnBoardingActivity.class, onboarding.getClass());
			// With no server the onboarding screen still opens, but it shows the no-connection
			// toast.
			assertEquals(onboarding.getString(R.string.NEXTGEN_NO_INTERNET_CONNECTION), ShadowToast.getTextOfLatestToast());
		} finally {
			// This runs in finally so the server comes back even when an assertion fails, because
			// the other tests share it.
			Screen.restart(port);
		}
	}
}
