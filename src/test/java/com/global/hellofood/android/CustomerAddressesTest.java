/*
 * Walks the saved-address list of a logged-in customer. It adds an address through the create
 * screen, deletes it from its row after a confirmation, and cancels a deletion with Back. Screen
 * drives the clicks and settles the looper, and the assertions read the texts shown on the list.
 */
package com.global.hellofood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The address list: an address added (postcode country) appears, a deleted one is gone, one whose confirmation is closed with Back stays. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddressesTest {

	@Test
	public void addedAddressIsListedAndDeletedOneIsGone() throws Exception {
		Activity home = Account.home("United Kingdom");
		Account.login(home, "james@example.com", Account.PASSWORD);
		Activity list = Account.open(home, R.string.STRING_ADDRESSES_LABEL);
		Screen.click(list, list.getString(R.string.STRING_CREATE_ADDRESS_TITLE));
		Activity create = Screen.next(list);
		Account.pick(create, "city", "London");
		Account.typeField(create, "areas", "EC1M 3AB");
		Account.typeField(create, "address_line1", "3 Cowcross Street");
		Account.action(create, R.string.ok_button_description);
		// The create screen is finished and the list resumes; it must now show both the existing
		// address and the new one.
		Screen.returnTo(list, create);
		List<String> shown = Screen.texts(Screen.top(list));
		assertTrue(shown.toString(), shown.toString().contains("14 Amwell Street"));
		assertTrue(shown.toString(), shown.toString().contains("3 Cowcross Street"));

		ListView addresses = (ListView) list.findViewById(R.id.customer_addresses_container);
		// Row 1 is the address just added; its delete icon opens a confirmation, and Continue
		// carries out the deletion.
		addresses.getChildAt(1).findViewById(R.id.customer_address_delete).performClick();
		Screen.idle(300);
		Screen.click(list, list.getString(R.string.STRING_CONTINUE));
		shown = Screen.texts(Screen.top(list));
		assertTrue(shown.toString(), shown.toString().contains("14 Amwell Street"));
		assertEquals(shown.toString(), -1, shown.toString().indexOf("3 Cowcross Street"));

		// a confirmation closed with Back deletes nothing
		addresses.getChildAt(0).findViewById(R.id.customer_address_delete).performClick();
		Screen.idle(300);
		// Back dismisses the dialog without confirming, and the longer idle leaves time for any
		// request that might still delete the address.
		ShadowDialog.getLatestDialog().onBackPressed();
		Screen.idle(1500);
		assertTrue(Screen.texts(Screen.top(list)).toString().contains("14 Amwell Street"));
	}
}
