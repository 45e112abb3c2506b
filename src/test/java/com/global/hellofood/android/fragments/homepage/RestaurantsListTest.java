/*
 * Drives the restaurant list through three searches. The first is a UK postcode search sorted by
 * delivery fee, then filtered. The second is a Kenya area search filtered by cuisine and
 * criterion, then cleared. The third is for a logged-in customer whose list starts with a reorder
 * row. Filters are set in a separate activity opened by the filter button and applied by its
 * search button, after which Screen.returnTo brings back the list. Each expected list is the row
 * texts read by Search.restaurants, group headers included.
 */
package com.global.hellofood.android.fragments.homepage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.global.hellofood.android.R;
import com.global.hellofood.android.Screen;
import com.global.hellofood.android.utils.UIUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

/** The restaurant list (RestaurantsListFragment): sort and filter (FilterActivity), and the reorder row. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantsListTest {

	@Test
	public void sortByDeliveryFeeKeepsClosedLastAndANewSearchStartsWithoutFilters() throws Exception {
		Activity activity = Search.start("United Kingdom", null);
		Search.type(activity, R.id.search_field, "W1D");
		Screen.click(activity, "Search");
		Activity filter = openFilter(activity);
		Screen.click(filter, filter.getString(R.string.STRING_DELIVERY_FEE_LABEL));
		apply(activity, filter);
		// With the delivery-fee sort, Smoky Grill comes before Bella Napoli in the open group. The
		// closed restaurant stays in its own group after the open ones.
		assertEquals(Arrays.asList("2 restaurants open now", "Smoky Grill", "Bella Napoli", "1 restaurants closed now", "The Late Kitchen"),
				Search.restaurants(activity));
		filter = openFilter(activity);
		// Vegetarian is added on top of the sort. One open restaurant remains, and the closed
		// group drops out, header included.
		Screen.click(filter, "Vegetarian");
		apply(activity, filter);
		assertEquals(Arrays.asList("1 restaurants open now", "Bella Napoli"), Search.restaurants(activity));

		// a new search starts without the sort and the criterion, and offers only its own criteria
		activity.onBackPressed();
		Screen.idle(1500);
		Search.type(activity, R.id.search_field, "M20");
		Screen.click(activity, "Search");
		filter = openFilter(activity);
		// Vegetarian was offered for the W1D results. Its absence here shows that the criteria
		// come from the new search.
		assertEquals(null, Screen.find(Screen.top(filter), "Vegetarian"));
		Screen.click(filter, "Sandwiches");
		apply(activity, filter);
		assertEquals(Arrays.asList("1 restaurants open now", "Didsbury Deli"), Search.restaurants(activity));
	}

	@Test
	public void cuisineAndCriteriaFilterAndClearingRestores() throws Exception {
		Activity activity = kenyaWestlands();
		List<String> all = Search.restaurants(activity);
		// The unfiltered list is kept in all, so the last step can compare against it after both
		// filters are cleared.
		assertEquals(Arrays.asList("2 restaurants open now", "Nyama Choma Place", "Pizza Palace", "1 restaurants closed now", "Sunset Grill"), all);

		Activity filter = openFilter(activity);
		Screen.click(filter, "Grill");
		apply(activity, filter);
		assertEquals(Arrays.asList("1 restaurants open now", "Nyama Choma Place", "1 restaurants closed now", "Sunset Grill"),
				Search.restaurants(activity));

		filter = openFilter(activity);
		Screen.click(filter, "Halal");
		apply(activity, filter);
		assertEquals(Arrays.asList("1 restaurants open now", "Nyama Choma Place"), Search.restaurants(activity));

		filter = openFilter(activity);
		// Clicking Grill and Halal again turns them off. Applying with nothing selected must give
		// back exactly the first list.
		Screen.click(filter, "Grill");
		Screen.click(filter, "Halal");
		apply(activity, filter);
		assertEquals(all, Search.restaurants(activity));
	}

	@Test
	public void customerWithOrdersSeesTheReorderRowFirst() throws Exception {
		Activity activity = Search.start("Kenya", null);
		// Logs in directly through the customer service, with the password passed through
		// UIUtils.encryptMD5. Both callbacks are empty because the result is checked only through
		// the reorder row. The Screen.idle that follows gives the login time to finish before the
		// search.
		ServiceManager.CustomerService().login("peter@example.com", UIUtils.encryptMD5("secret123"),
				new BaseApiCaller.onCompletedListerner<Customer>() {
					@Override
					public void onSuccess(Customer customer) {
					}

					@Override
					public void onFail(ApiError error) {
					}
				});
		Screen.idle(1500);
		searchWestlands(activity);
		// The reorder button's text must come first, before the open group header.
		assertEquals(Arrays.asList("Reorder from your previous orders", "2 restaurants open now", "Nyama Choma Place", "Pizza Palace",
				"1 restaurants closed now", "Sunset Grill"), Search.restaurants(activity));
	}

	private static Activity kenyaWestlands() throws Exception {
		Activity activity = Search.start("Kenya", null);
		searchWestlands(activity);
		return activity;
	}

	/**
	 * Picks Nairobi in the city dialog and Westlands in the location picker activity, then returns
	 * to the list, which now shows the Westlands results.
	 */
	private static void searchWestlands(Activity activity) throws Exception {
		Screen.click(activity, "City");
		Screen.click(activity, "Nairobi");
		Screen.click(activity, "OK");
		Screen.click(activity, "Location");
		Activity picker = Screen.next(activity);
		Screen.click(picker, "Westlands");
		Screen.returnTo(activity, picker);
	}

	/**
	 * The activity started by the filter button, as given by Screen.next.
	 */
	private static Activity openFilter(Activity activity) throws Exception {
		activity.findViewById(R.id.filterButton).performClick();
		return Screen.next(activity);
	}

	private static void apply(Activity activity, Activity filter) {
		// The apply button is clicked on the filter activity before returning, so the list read
		// afterwards reflects the new filter.
		filter.findViewById(R.id.search_restaurants_by_filters).performClick();
		Screen.returnTo(activity, filter);
	}
}
