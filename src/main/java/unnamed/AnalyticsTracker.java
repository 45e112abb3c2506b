/*
 * Builds key-value maps that describe user actions and pushes them as named events into the Google
 * Tag Manager data layer. The actions covered are install, app open, login, sign-up, location
 * pickers, checkout, vouchers, filters and network errors. initTagManager must run first: only a
 * successful container load stores a holder in ContainerHolderStore, and sendEvent drops every
 * event while that store is empty. Most track methods start from an empty HashMap or from
 * buildLocationParams, add device, user and version fields through addCommonParams, then send.
 * Events flagged for refresh can trigger refreshSessionIfExpired, which reloads the container at
 * most once per 30 minutes using the shared static lastRefreshTime.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.toolbox.HttpHeaderParser;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.utils.VendorFilterHandler;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.common.base.Strings;

public class AnalyticsTracker
{
	/**
	 * Wall-clock millis of the last container refresh. It starts at 0, so the first
	 * refresh-flagged event after the container loads always passes the timeout check.
	 */
	public static long lastRefreshTime;
	/**
	 * Data-layer keys for the four install attribution values that trackInstall writes, each only
	 * when its argument is non-null.
	 */
	public static String installNetworkKey = "installNetwork";
	public static String installAdgroupKey = "installAdgroup";
	public static String installCampaignKey = "installCampaign";
	public static String installCreativeKey = "installCreative";
	/**
	 * Read by trackOpenApp and sent only when non-null; no method of this class assigns
	 * campaignName or mediumName.
	 */
	public static String campaignName = null;
	public static String mediumName = null;
	/**
	 * Sent as the open-app "source" value on every open-app event, whatever campaignName and
	 * mediumName hold.
	 */
	public static String organicSource = "organic";

	/**
	 * Starts an asynchronous container load and returns before it finishes. Until the callback
	 * stores a successful holder, every sendEvent call pushes nothing.
	 */
	public static void initTagManager(final Context context)
	{
		final TagManager cTagManager = TagManager.getInstance(context);
		cTagManager.setVerboseLoggingEnabled(true);

		// Prefers a saved or downloaded container over the bundled raw default_container resource;
		// the timeout argument below limits the wait for the result to 4 seconds.
		cTagManager.loadContainerPreferNonDefault("GTM-XXXXXX", com.global.hellofood.android.R.raw.default_container)
				.setResultCallback(new ResultCallback() {

			@Override
			public void onResult(Result result) {
				handleContainer((ContainerHolder) result);
			}

			public void handleContainer(ContainerHolder containerHolder) {
				// On a failed status nothing is stored, so sendEvent keeps dropping events.
				if (containerHolder.getStatus().isSuccess()) {
					// Storing the holder is the step that lets sendEvent start pushing events.
					ContainerHolderStore.setInstance(containerHolder);
					// Locally queued analytics hits are then dispatched every 120 seconds.
					GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(120);
				}
			}
		}, 4, TimeUnit.SECONDS);
	}

	// Refreshes the container at most once per session timeout
	private static void refreshSessionIfExpired()
	{
		// 1800000 ms is 30 minutes.
		long  SESSION_TIMEOUT = 1800000;
		// Example: last refresh at 1,000,000 ms. An event at 1,900,000 gives 900,000, which is not
		// above the timeout, so no refresh happens. An event at 2,900,001 gives 1,900,001, so the
		// container refreshes.
		if (System.currentTimeMillis() - lastRefreshTime > SESSION_TIMEOUT)
		{
			// Without a container, lastRefreshTime stays unchanged, so the next refresh-flagged
			// event runs the check again.
			if(ContainerHolderStore.getInstance() != null)
			{
				// Stamping the time before refreshing means events sent during the next 30 minutes
				// skip the refresh.
				lastRefreshTime = System.currentTimeMillis();
				ContainerHolderStore.getInstance().refresh();
				// Pushes straight to the data layer instead of through sendEvent, so this
				// "refresh" event with an empty map cannot start another refresh check.
				TagManager.getInstance(FoodpandaApplication.getInstance()).getDataLayer().pushEvent("refresh", DataLayer.mapOf());
			}
		}
	}

	/**
	 * A Handler built without arguments binds to the Looper of the thread that first loads this
	 * class, and refreshRunnable runs on that thread.
	 */
	private static Handler handler = new Handler();

	private static Runnable refreshRunnable =  new Runnable() {
		@Override
		public void run() {
			AnalyticsTracker.trackOpenApp();
		}
	};

	// Debounces the open app event: only the last call within the delay is sent
	public static void scheduleOpenAppEvent()
	{
		// Removing the pending copy first restarts the 4 second delay on each call. Calls at 0 s
		// and 3 s produce one open-app event at about 7 s.
		handler.removeCallbacks(refreshRunnable);
		handler.postDelayed(refreshRunnable, 4000);
	}

	/**
	 * Adds the device identifiers, the logged-in user's id and the app version to the given map,
	 * each only when available. The map is changed in place, and keys already present with these
	 * names are overwritten.
	 */
	public static void addCommonParams(Map<String, Object> commonMap)
	{
		//Devices
		String macAddress = DeviceInfo.getMacAddress(FoodpandaApplication.getInstance());
		String androidId = DeviceInfo.getAndroidId(FoodpandaApplication.getInstance());
		String fallBackGPS = DeviceInfo.getFallbackUserId();
		if(macAddress != null)
		{
			commonMap.put("mac", macAddress);
		}
		if(androidId != null)
		{
			commonMap.put("androidId", androidId);
		}
		if(fallBackGPS != null)
		{
			commonMap.put("gpsAdid", fallBackGPS);
		}
		//User Details
		UserData userData = SessionStorage.getCustomerData();
		// The user id is sent only when the session's details map contains an "id" key. The value
		// is copied as it is, even if null.
		if(userData != null && userData.details != null &&  userData.details.containsKey("id"))
		{
			commonMap.put("userId", userData.details.get("id"));
		}
		//Application Version
		String appVersion = AppUtils.getAppVersionName();
		// TextUtils.isEmpty treats both null and "" as empty, so neither is sent.
		if (!TextUtils.isEmpty(appVersion))
		{
			commonMap.put("applicationVersion", appVersion);
		}
	}

	public static void trackInstall(String network, String adgroup, String campaign, String creative)
	{
		// Runs at most once while the stored install flag stays true.
		if(!SessionStorage.isAppInstalled())
		{
			// The flag is set before sending, so later calls send nothing. This holds even when
			// sendEvent drops this event because no container is stored yet.
			SessionStorage.setAppInstalled(true);

			Map<String, Object> commonMap = new HashMap<>();
			if(network != null)
			{
				commonMap.put(installNetworkKey, network);
			}
			if(adgroup != null)
			{
				commonMap.put(installAdgroupKey, adgroup);
			}
			if(campaign != null)
			{
				commonMap.put(installCampaignKey, campaign);
			}
			if(creative != null)
			{
				commonMap.put(installCreativeKey, creative);
			}
			// Common params go in after the attribution keys; their keys do not overlap, so no
			// value is replaced.
			addCommonParams(commonMap);
			//Mobile Connection Type
			commonMap.put("connection", ConnectionType.getConnectionType(FoodpandaApplication.getInstance()));

			// An install event never triggers a container refresh.
			sendEvent("appInstall", commonMap, false);

			// Persists the raw attribution values, which trackOpenApp later merges into every
			// open-app event through getAdjustInstall.
			PreferencesStore.saveAdjustInstall(network, adgroup, campaign, creative);
		}
	}

	/**
	 * Reached only through refreshRunnable, which scheduleOpenAppEvent posts.
	 */
	private static void trackOpenApp()
	{
		Map<String, Object> commonMap = new HashMap<>();

		// Campaign Name
		if(campaignName != null)
		{
			commonMap.put("campaign", campaignName);
		}
		if(mediumName != null)
		{
			commonMap.put("medium", mediumName);
		}
		commonMap.put("source", organicSource);

		//Application Version
		String appVersion = AppUtils.getAppVersionName();
		if (!TextUtils.isEmpty(appVersion))
		{
			// Uses the key "appVersion", while addCommonParams adds the same value under
			// "applicationVersion", so the event carries both keys.
			commonMap.put("appVersion", appVersion);
		}

		//Country Code
		if (PreferencesStore.getSelectedCountryCode() != null)
		{
			commonMap.put("shopCountry", PreferencesStore.getSelectedCountryCode());
		}

		addCommonParams(commonMap);
		//Mobile Connection Type
		commonMap.put("connection", ConnectionType.getConnectionType(FoodpandaApplication.getInstance()));
		// putAll runs last, so saved install values replace any earlier key with the same name.
		commonMap.putAll(PreferencesStore.getAdjustInstall());
		// Sent with refresh enabled, so an app open after 30 idle minutes also refreshes the
		// container.
		sendEvent("openApp", commonMap, true);
	}

	/**
	 * eventType is the event name chosen by the caller. Location, country and device fields come
	 * first from buildLocationParams. "menuId" carries the vendorId argument and "vendorId"
	 * carries shopId. String concatenation turns a null id into "null".
	 */
	public static void trackAddToCart(String eventType, String dishId, String categoryId, String vendorId, double netTotal, String currencyCode, int quantity, int shopId){
		Map map = buildLocationParams();
		map.put("dishId", "" + dishId);
		map.put("menuCategoryId", "" + categoryId);
		map.put("menuId", "" + vendorId);
		// Price and quantity go in as numbers, not strings, unlike the id fields.
		map.put("price", netTotal);
		map.put("currency", currencyCode);
		map.put("quantity", quantity);
		map.put("vendorId", "" + shopId);
		sendEvent(eventType, map, true);
	}
	//End user login
	public static void trackLogin(String loginMethod, String userId, String coins, String location ) {
		Map<String, Object> map = new HashMap<>();
		// Common params are added before userId, so the explicit userId argument replaces the
		// session id that addCommonParams may have added.
		addCommonParams(map);
		map.put("loginMethod", loginMethod);
		map.put("loginLocation", location);
		map.put("userId", userId);
		map.put("coins", coins);

		sendEvent("login", map, true);
	}

	//Log Login Failed
	public static void trackLoginFailed(String platform, String location){
		Map<String, Object> map = new HashMap<>();
		map.put("loginMethod", platform);
		map.put("loginLocation", location);
		// Added after the login fields; none of the common keys clash with them.
		addCommonParams(map);

		sendEvent("loginFailed", map, true);
	}
	//End user logout
	public static void trackLogout(String userID) {
		Map<String, Object> map = new HashMap<>();
		// Uses "customerId", a separate key from the "userId" that addCommonParams may add.
		map.put("customerId", userID);
		addCommonParams(map);
		sendEvent("logout", map, true);
	}
	//Sign up successful
	public static void trackSignUpSuccess(String userID, String platform) {
		Map map = new HashMap<>();
		addCommonParams(map);
		map.put("userId", userID);
		map.put("registrationMethod", platform);
		// Concatenation makes the value the string "null" when no country is selected.
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		sendEvent("signUpSuccess", map, true);
	}
	//Sign up Error
	public static void trackSignUpError(String platform, String error) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		map.put("error", error);
		map.put("registrationLocation", platform);
		addCommonParams(map);
		sendEvent("signUpError", map, true);
	}
	//Facebook sign up successful
	public static void trackFacebookSignUpSuccess() {
		Map map = new HashMap<>();
		addCommonParams(map);
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		sendEvent("signUpSuccess_FB", map, true);
	}
	//Facebook sign up error
	public static void trackFacebookSignUpError() {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		addCommonParams(map);
		sendEvent("signUpError_FB", map, true);
	}
	//Facebook sign up start
	public static void trackFacebookSignUpStart() {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		addCommonParams(map);
		sendEvent("signUpStart_FB", map, true);
	}
	//Country Change From Action Bar
	public static void trackCountryChange(String shopCountry){
		Map<String, Object> map = new HashMap<>();
		map.put("shopCountry", shopCountry);
		addCommonParams(map);
		sendEvent("changeCountry", map, true);
	}

	public static void trackSearch(String searchName, int countRestaurants) {
		Map map = new HashMap<>();
		map.put("searchTermsWithRestaurants", searchName);
		// The count is sent as a string, e.g. 12 becomes "12".
		map.put("resultsNumber", "" + countRestaurants);
		addCommonParams(map);
		sendEvent("search", map, true);
	}

	public static void trackRestaurantListDisplay() {
		// The event name contains a space, so tags must match "RLP Location" exactly.
		sendEvent("RLP Location", buildLocationParams(), true);
	}

	public static void trackCustomer() {
		Map<String, Object> map = new HashMap<>();

		addCommonParams(map);
		// User ID
		String customerID = null;
		// The session id goes in as customerId when present. The same id may also already be in
		// the map as userId from addCommonParams.
		if(SessionStorage.getCustomerData() != null && SessionStorage.getCustomerData().details != null)
		{
			customerID = SessionStorage.getCustomerData().details.get("id");
		}
		if (customerID != null)
		{
			map.put("customerId", customerID);
		}

		sendEvent("customer", map, true);
	}

	public static void trackScreenOpened(String screenName) {
		Map<String, Object> map = new HashMap<>();
		map.put("screenName", screenName);

		addCommonParams(map);
		// Vendor ID
		ShoppingCart sc = ShoppingCart.getInstance();
		// A vendor id of 0 is treated as no vendor, so vendorId is left out.
		if(sc != null && sc.getVendor() != null && sc.getVendor().id!= 0)
		{
			map.put("vendorId",sc.getVendor().id);
		}
		sendEvent("openScreen", map, true);
	}

	public static void trackTransaction(ShoppingCart sc, VendorCartResult vendorCartResult, String guidId, double netTotal,
										int orders, boolean isGuest, double tax, double shipping)
	{
		Map map =  new HashMap<>();
		// The transaction event is sent only when both the cart and the vendor cart result are
		// non-null. The confirmation screen below is tracked in either case.
		if ((vendorCartResult != null) && (sc != null)) {
			List products = new ArrayList();
			String currencyCode = AppUtils.getCurrencyCodeForCountry(PreferencesStore.getSelectedCountryCode());
			if (vendorCartResult.products != null) {
				for (VendorCartProductResult item : vendorCartResult.products) {
					Map productDetails = new HashMap();
					productDetails.put("name", item.name);
					productDetails.put("sku", "" + item.productId);
					// Unit price is the line total divided by quantity; a line totalling 12 with
					// quantity 3 reports 4.
					productDetails.put("price", "" + item.getTotalPrice() / item.quantity);
					productDetails.put("currency", currencyCode);
					productDetails.put("quantity", "" + item.quantity);
					products.add(productDetails);
				}
			}
			map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
			map.put("guestCheckout", "" + isGuest);
			map.put("groupCheckout", "false");
			// The selected payment method wins. Otherwise the name of the cart's payment method
			// object is used.
			if (sc.getSelectedPaymentMethod() != null) {
				map.put("paymentMethod", sc.getSelectedPaymentMethod());
			} else {
				map.put("paymentMethod", sc.getPaymentMethod().name);
			}

			map.put("transactionId", guidId);
			map.put("transactionTotal", "" + netTotal);
			map.put("transactionCurrency", AppUtils.getCurrencyCodeForCountry(PreferencesStore.getSelectedCountryCode()));
			// Nested list of per-product maps whose fields are strings, except name and currency.
			map.put("transactionProducts", products);
			map.put("previousPurchases", "" + orders);
			map.put("vendorId", "" + vendorCartResult.vendorId);
			map.put("transactionShipping", "" + shipping);
			map.put("transactionTax", "" + tax);

			if(sc.getVoucher() != null) {
				// The voucher amount is added only when the cart holds a voucher, with the type as
				// returned by Voucher.
				map.put("voucherAmount", sc.getVoucher().amount);
			}
			addCommonParams(map);

			sendEvent("transaction", map, true);
		}
		// Screen tracking goes through AnalyticsTracker2 and runs even when no transaction event
		// was built.
		AnalyticsTracker2.trackScreen("Checkout Confirmation Screen");
	}

	public static void trackCityListDisplay() {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		addCommonParams(map);
		sendEvent("pickersCityListDisplay", map, true);
	}

	public static void trackCitySelection(City city) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		// City is dereferenced directly, so callers must pass a non-null city.
		map.put("cityName", city.getName());
		map.put("cityId", "" + city.getId());
		addCommonParams(map);
		sendEvent("pickersCityListSelection", map, true);
	}

	public static void trackAreaListDisplay(City city) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		map.put("cityName", city.getName());
		map.put("cityId", "" + city.getId());
		addCommonParams(map);
		sendEvent("pickersAreaListDisplay", map, true);
	}

	public static void trackAreaSelection(City city, Area area) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		map.put("cityName", city.getName());
		map.put("cityId", "" + city.getId());
		// areaName takes the area's string form here, while buildLocationParams uses getName().
		map.put("areaName", "" + area);
		map.put("areaId", "" + area.getId());
		map.put("location_tracking_id", area.getLocationTrackingId());
		addCommonParams(map);
		sendEvent("pickersAreaListSelection", map, true);
	}

	public static void trackAddressSearch(City city, String searchValue) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		map.put("cityName", city.getName());
		map.put("cityId", "" + city.getId());
		map.put("search", searchValue);
		addCommonParams(map);
		sendEvent("pickersAddressSearch", map, true);
	}

	public static void trackAddressSelection(City city, String address) {
		Map map = new HashMap<>();
		map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
		map.put("cityName", city.getName());
		map.put("cityId", "" + city.getId());
		map.put("selectedAddress", address);
		addCommonParams(map);
		sendEvent("pickersAddressSelection", map, true);
	}

	public static void trackGpsClick() {
		String shopCountry = PreferencesStore.getSelectedCountryCode();
		Map<String, Object> map = new HashMap<>();
		// Unlike the other methods, shopCountry is left out when no country is selected instead of
		// being sent as "null".
		if (shopCountry != null) {
			map.put("shopCountry",shopCountry);
		}
		addCommonParams(map);

		sendEvent("clickOnGPS", map, true);
	}

	public static void trackGpsError() {
		HashMap<String, Object> map = new HashMap<>();
		addCommonParams(map);

		sendEvent("gpsError", map, true);
	}

	public static void trackGpsSuccess(Area area, City currentCity, double latitude, double longitude) {
		// Nothing is sent without a current city. The area only adds location_tracking_id when
		// present.
		if (currentCity != null) {
			Map map = new HashMap<>();
			map.put("shopCountry", "" + PreferencesStore.getSelectedCountryCode());
			map.put("cityName", currentCity.getName());
			map.put("cityId", "" + currentCity.getId());
			map.put("lat", "" + latitude);
			map.put("lng", "" + longitude);
			if (area != null) {
				map.put("location_tracking_id", area.getLocationTrackingId());
			}
			addCommonParams(map);

			sendEvent("gpsSuccess", map, true);
		}
	}

	/**
	 * Returns a new mutable map on every call, so callers can add their own keys.
	 */
	private static Map<String, Object> buildLocationParams() {
		Map<String, Object> bundle = new HashMap<>();
		CountryLocalData currentCountry = SessionStorage.getCountryData();
		if (currentCountry != null)
		{
			// City fields are added only when the city has a non-null name.
			if (currentCountry.getCity() != null && currentCountry.getCity().getName() != null)
			{
				bundle.put("cityName", currentCountry.getCity().getName());
				bundle.put("cityId", "" + currentCountry.getCity().getId());
			}
			if (currentCountry.getArea() != null)
			{
				// Area name, id and tracking id are added only when the area has a non-null name.
				if (currentCountry.getArea().getName() != null)
				{
					bundle.put("areaName", currentCountry.getArea().getName());
					bundle.put("areaId", "" + currentCountry.getArea().getId());
					bundle.put("location_tracking_id", currentCountry.getArea().getLocationTrackingId());
				}
				// Coordinates are sent when either value is nonzero, so (0.0, 12.5) is included.
				// The check uses getLatitude/getLongitude, while the values sent come from
				// getLatitudeValue/getLongitudeValue.
				if(currentCountry.getArea().getLatitude() != 0.0 || currentCountry.getArea().getLongitude() != 0.0 ) {
					bundle.put("lat", "" + currentCountry.getArea().getLatitudeValue());
					bundle.put("lng", "" + currentCountry.getArea().getLongitudeValue());
				}
			} else {
				// "NA" is used only when country data exists but has no area. Without country
				// data, no location keys are added at all.
				bundle.put("location_tracking_id","NA");
			}
		}
		// Added even when null, because HashMap accepts null values.
		bundle.put("shopCountry", PreferencesStore.getSelectedCountryCode());
		// Common params are added last, so their keys replace any same-named location key.
		addCommonParams(bundle);
		return bundle;
	}

	public static void trackNoRestaurantInArea() {
		sendEvent("errorNoRestaurantInArea", buildLocationParams(), true);
	}

	public static void trackReorderSelection(int pandaCode) {

		Map map = buildLocationParams();
		// The numeric code is sent as a string under "vendorId".
		map.put("vendorId", "" + pandaCode);

		sendEvent("reorderLastRestaurantSelection", map, true);
	}

	public static void trackToppingsDisplay(String restaurantId , String dishId) {
		Map map = buildLocationParams();
		map.put("vendorId", "" + restaurantId);
		map.put("dishId", dishId);

		sendEvent("pickersToppingsDisplay", map, true);
	}

	public static void trackXoFailed(String cause) {
		Map map = buildLocationParams();
		// Concatenation makes a null cause the string "null".
		map.put("error", "" + cause);

		sendEvent("xoFailed", map, true);
	}

	public static void trackXoRestaurantNotDelivering(String cause) {
		Map map = buildLocationParams();
		map.put("error", "" + cause);

		sendEvent("xoRestaurantDoesntDeliver", map, true);
	}

	public static void trackXoVoucherError(String voucherCode, String error) {
		Map map = buildLocationParams();
		map.put("error", "" + error);
		map.put("voucher", "" + voucherCode);

		sendEvent("xoVoucherError", map, true);
	}

	public static void trackXoVoucherEntered(String voucherCode) {
		Map map = buildLocationParams();
		map.put("voucher", "" + voucherCode);

		sendEvent("xoVoucherEntered", map, true);
	}

	public static void trackXoVoucherSuccess(String voucherCode, Voucher voucherSuccess) {

		// Nothing is sent for a null voucher. "voucher" holds the code the user typed, while
		// "voucher_code" and "voucher_type" come from the Voucher object.
		if(voucherSuccess != null) {
			Map<String, Object> map = buildLocationParams();

			map.put("voucher", voucherCode);
			map.put("voucher_type", voucherSuccess.type);
			map.put("voucher_code", voucherSuccess.code);

			sendEvent("xoVoucherSuccess", map, true);
		}
	}

	public static void trackPaymentOption(String paymentOption) {
		Map map = buildLocationParams();
		map.put("paymentOption", "" + paymentOption);

		sendEvent("paymentOption", map, true);
	}

	public static void trackCartMinValueCalled(String vendorId, double minValue) {
		Map map = buildLocationParams();
		map.put("vendorId", "" + vendorId);
		map.put("minValue", "" + minValue);

		sendEvent("cartMinValueCalled", map, true);
	}

	public static void trackCartMinValueReached(String vendorId, double minValue) {
		Map map = buildLocationParams();
		map.put("vendorId", "" + vendorId);
		map.put("minValue", "" + minValue);

		sendEvent("cartMinValueReached", map, true);
	}

	public static void trackToppingsError(String vendorId) {
		Map<String, Object> map = buildLocationParams();
		map.put("vendorId", vendorId);
		sendEvent("pickersToppingsError", map, true);
	}

	public static void trackToppingsSuccess(String vendorId, String dishId) {
		Map<String, Object> map = buildLocationParams();
		map.put("vendorId", vendorId);
		map.put("dish", dishId);
		sendEvent("pickersToppingsSuccess", map, true);
	}

	public static void trackRestaurantsQuantity(int numberOfRestaurants)
	{
		Map<String, Object> map = buildLocationParams();
		// The count goes in as a number.
		map.put("qty_displayed_restaurants", numberOfRestaurants);
		// This and the methods below that call sendEventWithoutRefresh never trigger a container
		// refresh.
		sendEventWithoutRefresh("quantityRestaurants", map);
	}


	public static void trackVouchersDisplayed(int numberOfVouchers)
	{

		Map<String, Object> map = buildLocationParams();
		map.put("qty_vouchers_displayed", numberOfVouchers);
		sendEventWithoutRefresh("voucherDisplayed", map);
	}

	public static void trackVoucherSelected(String voucherCode, int position)
	{

		Map<String, Object> map = buildLocationParams();
		map.put("voucher_selected", voucherCode);
		map.put("voucher_selected_position", position);
		sendEventWithoutRefresh("voucherSelected", map);
	}

	public static void trackVendorReview(String screen, String orderCode, String vendorCode, String action, String starCount)
	{

		Map<String, Object> map = buildLocationParams();
		map.put("review_screen", screen);
		map.put("review_vendor", vendorCode);
		map.put("review_order", orderCode);
		map.put("review_action", action);
		map.put("review_stars", starCount);
		sendEventWithoutRefresh("vendorReview", map);
	}

	public static void trackDealsDisplayed()
	{

		Map<String, Object> map = buildLocationParams();
		map.put("deals_displayed", "1");
		sendEventWithoutRefresh("dealsDisplayed", map);
	}

	public static void trackDealsClicked()
	{
		Map<String, Object> map = buildLocationParams();
		map.put("deals_clicked", "1");
		sendEventWithoutRefresh("dealsClicked", map);
	}

	public static void trackCoinsApplied(String coins,String coinsApplied)
	{
		// Unlike the location-based events, this map gets neither location nor common params.
		Map<String, Object> map = new HashMap<>();
		map.put("coins", coins);
		map.put("coinsApplied", coinsApplied);
		sendEventWithoutRefresh("foodpandaCoins", map);
	}

	public static void trackDeliveryMethod(String isPickUp) {
		Map<String, Object> map = new HashMap<>();
		map.put("deliveryMethod", isPickUp);
		sendEventWithoutRefresh("deliveryMethod", map);
	}

	public static void trackSmsVerify(boolean isPickUp) {
		Map<String, Object> map = new HashMap<>();
		// The boolean goes in as-is, not as a string.
		map.put("smsVerifyAttempt", isPickUp);
		sendEventWithoutRefresh("smsVerify", map);
	}
	public static void trackResendCode() {
		Map<String, Object> map = new HashMap<>();
		map.put("resendCode", "true");
		sendEventWithoutRefresh("resendCode", map);
	}
	public static void trackPasswordChangeRequest() {
		Map<String, Object> map = new HashMap<>();
		map.put("requestPasswordChange", "true");
		sendEventWithoutRefresh("requestPasswordChange", map);
	}

	public static void trackOrderPlaced(String deliveryMethod, String paymentMethod,String coins,String voucherCode,String voucherType,
										boolean isExpress){
		Map<String, Object> map = new HashMap<>();
		map.put("deliveryMethod",deliveryMethod);
		map.put("paymentOption",paymentMethod);
		map.put("coinsApplied", coins);
		// "yes" only for a non-empty code. nullToEmpty then sends "" instead of null for the
		// voucher fields.
		map.put("voucherApplied",!TextUtils.isEmpty(voucherCode) ? "yes":"no");
		map.put("voucher",Strings.nullToEmpty(voucherCode));
		map.put("voucher_type", Strings.nullToEmpty(voucherType));
		map.put("expressDelivery", (isExpress) ? "yes" : "no");
		sendEventWithoutRefresh("placeOrder", map);
	}
	public static void trackRestaurantClick(String vendorCode, boolean isOpen, Integer topPosition,
												 boolean isSponsored, boolean isExpress) {
		Map<String, Object> map = new HashMap<>();
		map.put("clicked_restaurant",vendorCode);
		map.put("clicked_restaurant_status", (isOpen) ? "Open" : "Closed");
		// The boxed position may be null, and a null is stored as-is.
		map.put("clicked_restaurant_position",topPosition);
		map.put("clicked_restaurant_sponsored", (isSponsored) ? "yes" : "no");
		map.put("clicked_restaurant_express",(isExpress) ? "yes" : "no");
		sendEventWithoutRefresh("clicked_restaurant", map);
	}
	public static void trackExpressInfo(){
		Map<String, Object> map = new HashMap<>();
		map.put("expressInfo",true);
		sendEventWithoutRefresh("expressInfo", map);
	}
	public static void trackFilterApplied(String quickFilter, String cuisineFilter) {
		Map<String, Object> map = new HashMap<>();
		map.put("filterName",quickFilter);
		map.put("cuisineName", cuisineFilter);
		sendEventWithoutRefresh("filterApplied", map);
	}

	public static void trackLiveChat() {
		Map<String, Object> map = new HashMap<>();
		map.put("liveChat","true");
		sendEventWithoutRefresh("liveChat", map);
	}
	public static void trackFloodFeature(String featureType) {
		Map<String, Object> map = new HashMap<>();
		map.put("floodFeatureType",featureType);
		sendEventWithoutRefresh("floodFeature", map);
	}
	public static void trackFilterClicked() {
		Map<String, Object> map = new HashMap<>();
		// Sent with an empty map; the event name alone carries the information.
		sendEventWithoutRefresh("clickedFilter", map);
	}

	public static void trackFilterSubmitted() {

		Map<String, Object> map = new HashMap<>();
		// Reads the current sort and filter values from the VendorFilterHandler singleton when the
		// filter is submitted.
		map.put("sortType",VendorFilterHandler.getInstance().getSortType());
		map.put("budgetFilter",VendorFilterHandler.getInstance().getBudgetFilter());
		map.put("cuisineFilter",VendorFilterHandler.getInstance().getCuisineFilter());
		map.put("quickFilter",VendorFilterHandler.getInstance().getQuickFilter());

		sendEventWithoutRefresh("submittedFilter", map);
	}

	public static void trackSearchClicked() {
		Map map = buildLocationParams();
		sendEventWithoutRefresh("clickedSearch", map);
	}

	public static void trackTrendingSearchSelected(String trendingSearchValue) {
		Map<String, Object> map = new HashMap<>();
		map.put("trendingSearch",trendingSearchValue);
		sendEventWithoutRefresh("selectedTrendingSearch", map);
	}

	public static void trackUnknownError(ApiError error, String url) {
		// Only errors that carry a network response are reported.
		if(error != null && error.networkResponse != null) {
			Map map = new HashMap<>();
			try {
				// Decodes the body with the charset that Volley's HttpHeaderParser derives from
				// the response headers.
				String content = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
				// Keeps at most 50 characters; a 120-character body keeps its first 50, a
				// 30-character body is kept whole.
				map.put("error_content", content.substring(0, Math.min(content.length(), 50)));
			} catch (UnsupportedEncodingException e) {
				// If decoding fails, error_content is left out and the rest of the event is still
				// sent.
				e.printStackTrace();
			}
			map.put("error_code", "" + error.networkResponse.statusCode);
			map.put("error_url", url);
			// The whole headers map is nested as one value.
			map.put("error_headers", error.networkResponse.headers);
			// Always true in this method.
			map.put("error_has_internet", true);
			sendEventWithoutRefresh("unknown_error", map);
		}
	}


	private static void sendEvent(String eventName, Map<String, Object> params, boolean isRefresh) {
		// With no stored container, the event is dropped without any message and no refresh check
		// runs.
		if(ContainerHolderStore.getInstance() != null) {
			TagManager.getInstance(FoodpandaApplication.getInstance()).getDataLayer().pushEvent(eventName, params);
			// The push comes before the refresh check, so a "refresh" event appears in the data
			// layer after the event that triggered it.
			if (isRefresh)
			{
				refreshSessionIfExpired();
			}
		}
	}

	private static void sendEventWithoutRefresh(String eventName, Map<String, Object> params) {
		// Same push as sendEvent, with the refresh flag fixed to false.
		sendEvent(eventName, params, false);
	}
}
