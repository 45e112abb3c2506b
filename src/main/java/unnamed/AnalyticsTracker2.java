/*
 * Static facade that forwards app events to AnalyticsTracker, AnalyticsEvents and ProductTracker,
 * often sending one call on to two or three of them. Code anywhere in the app puts values such as
 * the current vendor, location and search text into the static params map. The query builders and
 * several track methods read those values later, so the keys must be put before those calls.
 * Location goes in through putLocationParams and comes out through buildLocationQuery. The vendor
 * and filter builders turn that semicolon-joined text into an ampersand query and append the
 * country and an s marker. Search reporting is debounced through scheduleReport and a static
 * Handler.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AnalyticsTracker2 {

    // local params to store before actual send from anywhere
    public static HashMap<String, String> params = new HashMap<>();

    // delays the restaurant count report
    private static Handler handler = new Handler();
    /**
     * The handler above is created when the class is initialized and binds to that thread's
     * Looper, so that thread must have one. reportTask is a single shared instance, which lets
     * removeCallbacks cancel a pending report.
     */
    private static Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            AnalyticsTracker2.reportRestaurantCount();
        }
    };

    /**
     * Overwrites any earlier value under the key. Because params is a HashMap, null keys and
     * values are stored as given.
     */
    public static void putParam(String key, String data) {
        params.put(key, data);
    }

    // a or la and lo
    public static void putLocationParams(Area area) {
        // A null area leaves any earlier location keys as they were.
        if (area == null) return;

        // A positive id writes only "a". Otherwise "la" and "lo" are written from the coordinates.
        // Neither branch removes the other's keys, and buildLocationQuery prefers "a" whenever it
        // is present.
        if (area.getId() > 0) {
            // For area id 12 this stores "12" under a, and buildLocationQuery then returns a=12.
            params.put("a", area.getId() + "");
        } else {
            // For latitude 1.5 and longitude 2.5 this stores "1.5" under la and "2.5" under lo.
            params.put("la", area.getLatitude() + "");
            params.put("lo", area.getLongitude() + "");
        }
    }

    /**
     * Sends the auth event first, then copies first name, last name and email into
     * AnalyticsEvents, and only then sends the login event.
     */
    public static void trackLogin(UserData user, String loginSource, boolean isFacebook) {
        ProductTracker.trackAuthEvent("Login");

        // There is no null check here, unlike trackSignup, so user and user.fields must be non-null.
        AnalyticsEvents.setFirstName(user.fields.get("first_name"));
        AnalyticsEvents.setLastName(user.fields.get("last_name"));
        AnalyticsEvents.setEmail(user.fields.get("email"));

        // The provider is facebook or email depending on isFacebook. The third argument is always
        // the string "0".
        AnalyticsTracker.trackLogin(isFacebook ? "facebook" : "email", user.fields.get("id"), String.valueOf(0), loginSource);
        AppConfig.setCustomerFlag(false);
    }

    public static void trackEmailLogin(String error) {
        AnalyticsTracker.trackLoginFailed("email", error);
    }

    public static void trackLogout(String logoutSource) {
        AnalyticsTracker.trackLogout(logoutSource);
        ProductTracker.trackAuthEvent("Logout");
    }

    /**
     * The auth event, the sign-up event and the flag reset run even when user or its fields are
     * null. Only the profile fields are skipped.
     */
    public static void trackSignup(UserData user, String signUpSource, boolean isFacebook) {
        ProductTracker.trackAuthEvent("Signup");

        if (user != null && user.fields != null) {
            // The method string is fixed to email here. isFacebook reaches only
            // AnalyticsEvents.trackSignUp below.
            AnalyticsTracker.trackSignUpSuccess(user.fields.get("id"), "email");
            AnalyticsEvents.setEmail(user.fields.get("email"));
            AnalyticsEvents.setFirstName(user.fields.get("first_name"));
            AnalyticsEvents.setLastName(user.fields.get("last_name"));
            AnalyticsEvents.setMobileNumber(user.fields.get("mobile_country_code"), user.fields.get("mobile_number"));
        }

        AnalyticsEvents.trackSignUp(signUpSource, isFacebook);
        AppConfig.setCustomerFlag(false);
    }

    /*
    * Track user details only without actually logging in
    * */
    public static void identifyUser(UserData user) {
        // Sends the same success event and profile fields as trackSignup, but no auth event, no
        // sign-up event and no customer-flag change. A null user or null fields send nothing.
        if (user != null && user.fields != null) {
            AnalyticsTracker.trackSignUpSuccess(user.fields.get("id"), "email");
            AnalyticsEvents.setEmail(user.fields.get("email"));
            AnalyticsEvents.setFirstName(user.fields.get("first_name"));
            AnalyticsEvents.setLastName(user.fields.get("last_name"));
            AnalyticsEvents.setMobileNumber(user.fields.get("mobile_country_code"), user.fields.get("mobile_number"));
        }
    }

    public static void trackVendorOpened(int rating, int vendorId, String vendorName) {
        AnalyticsEvents.trackVendorReview(rating);
        // The query comes from buildVendorQuery, so it carries the vendor id and country but no
        // location.
        AnalyticsEvents.setLastRatedVendor(vendorName, buildVendorQuery(vendorId), rating);
    }

    public static void trackSelection(String country, String language) {
        AnalyticsEvents.setShopCountryAndLanguage(country, language);
        AnalyticsTracker.trackCountryChange(country);
        AnalyticsEvents.setCountry(country);
    }

    /**
     * Only calls AnalyticsEvents.trackItemToCart. It leaves params untouched; clearParams is what
     * empties them.
     */
    public static void clearTrackingState() {
        AnalyticsEvents.trackItemToCart();
    }

    /**
     * Sends one ProductTracker AddToCart event per count, so a count of 3 sends three. A count of
     * zero or less skips the loop, but the dish event and the AnalyticsTracker event still go out.
     * The k and m passed to AnalyticsTracker are read from params, not taken from the k argument.
     */
    public static void trackCartEvent(int k, double price, int quantity, String restaurantName, int count) {
        for (int i = 0; i < count; i++) {
            ProductTracker.trackCartEvent("AddToCart", price, quantity, k);
        }
        ProductTracker.trackDishAddedToCart(price, quantity, restaurantName, count);

        AnalyticsTracker.trackAddToCart("addItemToCart", quantity + "", params.get("k"), params.get("m"), price, ProductTracker.currencyCodeFor(PreferencesStore.getSelectedCountryCode()), count, k);
    }

    // similar to track add to cart
    public static void trackRemoveFromCart(int k, double price, int count, int quantity) {
        // Here quantity sets the loop count and count is passed as the per-event amount, the other
        // way round from trackCartEvent.
        for (int i = 0; i < quantity; i++) {
            ProductTracker.trackCartEvent("RemoveFormCart", price, count, k);
        }

        AnalyticsTracker.trackAddToCart("removeItemFromCart", count + "", params.get("k"), params.get("m"), price, ProductTracker.currencyCodeFor(PreferencesStore.getSelectedCountryCode()), quantity, k);
        AnalyticsEvents.trackItemToCart();
    }

    public static void trackCheckout(ShoppingCart totalOrder, VendorCartResult result,
                                     String s, double grandTotalDisc, int times, boolean hasNewUser,
                                     double totalDisc, double deliveryDisc) {

        // The transaction count is incremented before the null check, so a null result still adds
        // to the count but sends no events.
        AppConfig.setTransactionCount(AppConfig.getTransactionCount() + 1);

        if (result == null) return;

        boolean isFirstOrder = false;

        // The first-order flag is cleared here. Only one checkout with a non-null result reports
        // Customer and isFirstOrder true, until something sets the flag again.
        if (AppConfig.isFirstOrder()) {
            AnalyticsTracker.trackCustomer();
            ProductTracker.trackAuthEvent("Customer");
            isFirstOrder = true;
            AppConfig.clearFirstOrderFlag();
        }

        // BigDecimal.valueOf uses the double's canonical string, so 12.5 becomes exactly 12.5.
        AnalyticsEvents.trackPurchase(s, AppInfo.getCurrencyCodeForCountry(PreferencesStore.getSelectedCountryCode()), BigDecimal.valueOf(grandTotalDisc));
        ProductTracker.trackOrderPlaced(isFirstOrder, grandTotalDisc, s);
        ProductTracker.trackPurchasedItems(result, s, grandTotalDisc);

        AnalyticsEvents.setTotalOrderCount(times);
        AnalyticsTracker.trackTransaction(totalOrder, result, s, grandTotalDisc, times, hasNewUser, totalDisc, deliveryDisc);
    }

    public static void trackCartUpdate(ShoppingCart totalOrder, String s, double grandTotalDisc, String questionnaire, boolean isFirstOrder) {
        ProductTracker.trackPurchase(grandTotalDisc, s, totalOrder, questionnaire, isFirstOrder);
    }

    public static void trackLocation(Area area, City city, double longitude, double latitude) {
        AnalyticsTracker.trackGpsSuccess(area, city, longitude, latitude);
        AnalyticsEvents.setLocation(area, longitude, latitude);
    }

    /**
     * Returns a=<id> when an area id was stored, and otherwise lo and la, such as lo=2.5;la=1.5.
     * If neither was put, the result reads lo=null;la=null.
     */
    public static String buildLocationQuery() {
        if (params.containsKey("a"))
            return "a=" + params.get("a");
        else
            return "lo=" + params.get("lo") + ";la=" + params.get("la");
    }

    /**
     * startTime must be in System.currentTimeMillis terms. A start of 1000 read at 6000 reports
     * 5000 ms.
     */
    public static void trackDuration(long startTime) {
        ProductTracker.trackSessionDuration(System.currentTimeMillis() - startTime);
    }

    /**
     * Removing before posting restarts the 5000 ms delay. Repeated calls therefore yield one
     * report, five seconds after the last call.
     */
    public static void scheduleReport() {
        handler.removeCallbacks(reportTask);
        handler.postDelayed(reportTask, 5000);
    }

    private static void reportRestaurantCount() {

        // Integer.valueOf throws NumberFormatException when the stored count is not numeric.
        // Without a count, only the ProductTracker search is sent. Only the AnalyticsTracker copy
        // of q is URL-encoded.
        String restaurantCount = params.get("restaurant count");

        if (restaurantCount != null) {
            // events
            AnalyticsEvents.trackSearch(Integer.valueOf(restaurantCount));

            // analytics
            AnalyticsTracker.trackSearch(UrlUtils.urlEncode(params.get("q")), Integer.valueOf(restaurantCount));
        }

        // adjust
        ProductTracker.trackSearch(params.get("q"));
    }

    /**
     * With v=7 and area 12 in params, the result is v=7&a=12&c=<code>&s=n.
     */
    public static void trackVendorPage(Vendor vendor) {
        String location = "v=" + params.get("v") + ";";
        location += buildLocationQuery();

        // replaceAll takes a regex, but a semicolon is literal there. A semicolon inside a stored
        // value is replaced too.
        String query = location.replaceAll(";", "&");
        query += "&c=" + PreferencesStore.getSelectedCountryCode();
        query += "&s=n";

        AnalyticsEvents.setLastAbandonedVendor(vendor, query);
    }

    public static void trackFilterIds(int id, ArrayList<Integer> longList) {
        AnalyticsEvents.setLastFilteredPricePoint(id, buildIdQuery(longList));
    }

    /**
     * For [x, y] with area 12 stored, this builds f=x,y&a=12&c=<code>&s=s. A null or empty list
     * sends nothing.
     */
    public static void trackFilterList(ArrayList<String> strings) {
        String key = "f=";
        String query = "";

        key += "";

        if (strings != null && !strings.isEmpty()) {
            for (String aStringValue : strings) {
                key += aStringValue + ",";
            }
            // Drops the trailing comma left by the loop and ends the key with a semicolon, which
            // later becomes an ampersand.
            key = key.substring(0, key.length() - 1) + ";";

            query += key;
            query += buildLocationQuery();

            query = query.replaceAll(";", "&");

            query += "&c=" + PreferencesStore.getSelectedCountryCode();
            query += "&s=s";

            AnalyticsEvents.setLastFilteredCuisine(strings, query);
        }

    }

    /**
     * Same shape as trackFilterList, but with key bt. For [3, 5] and stored coordinates it gives
     * bt=3,5&lo=2.5&la=1.5&c=<code>&s=s. A null or empty list gives an empty string.
     */
    public static String buildIdQuery(ArrayList<Integer> longCollection) {
        String key = "bt=";
        String query = "";

        key += "";

        if (longCollection != null && !longCollection.isEmpty()) {
            for (Integer longValue : longCollection) {
                key += longValue + ",";
            }
            key = key.substring(0, key.length() - 1) + ";";

            query += key;
            query += buildLocationQuery();

            query = query.replaceAll(";", "&");

            query += "&c=" + PreferencesStore.getSelectedCountryCode();
            query += "&s=s";
        }

        return query;
    }

    /**
     * For example, 7 gives "v=7&c=<country>&s=c". trackVendorOpened passes the vendor id here.
     */
    public static String buildVendorQuery(int vendorId) {
        String location = "v=" + vendorId + ";";
        String query = location.replaceAll(";", "&");
        query += "&c=" + PreferencesStore.getSelectedCountryCode();
        query += "&s=c";

        return query;
    }

    /**
     * Like trackVendorPage's query but ending in s=c. A missing v param shows up as v=null.
     */
    public static String buildCurrentVendorQuery() {
        String location = "v=" + params.get("v") + ";";
        location += buildLocationQuery();
        String query = location.replaceAll(";", "&");
        query += "&c=" + PreferencesStore.getSelectedCountryCode();
        query += "&s=c";

        return query;
    }

    public static void flushStorage() {
        AnalyticsEvents.trackDishOpened();
    }

    public static void trackVendorDetails() {
        AnalyticsTracker.trackToppingsDisplay(params.get("v"), params.get("p"));
    }

    /**
     * Stores the tag under screen_key before dispatching. The four checkout screen names match
     * without regard to case. Any other tag sends only the generic screen event.
     */
    public static void trackScreen(String screenTag) {
        AnalyticsTracker.trackScreenOpened(screenTag);
        AnalyticsTracker2.putParam("screen_key", screenTag);

        if ("Shopping Cart Screen".equalsIgnoreCase(screenTag)) {
            AnalyticsEvents.trackShoppingCartScreen();
        } else if ("Delivery Method Screen".equalsIgnoreCase(screenTag)) {
            AnalyticsEvents.trackDeliveryMethodScreen();
        } else if ("Payment Selection Screen".equalsIgnoreCase(screenTag)) {
            AnalyticsEvents.trackCheckoutPaymentScreen();
        } else if ("Order Summary Screen".equalsIgnoreCase(screenTag)) {
            AnalyticsEvents.trackCheckoutSummaryScreen();
        }
    }

    public static void trackVendorClick(String vendorId, String vendorName, int position, String tag, boolean premium) {
        // The clicked vendor is the one later vendor events read under "v".
        putParam("v", vendorId);
    }

    /**
     * This overload reads v and p from params, so the v stored by the other overload must already
     * be there.
     */
    public static void trackVendorClick() {
        AnalyticsTracker.trackToppingsSuccess(params.get("v"), params.get("p"));
    }

    public static void trackVendorShare() {
        AnalyticsTracker.trackToppingsError(params.get("v"));
    }

    /**
     * A null city sends nothing.
     */
    public static void trackCity(City city) {
        if (city == null) return;

        AnalyticsTracker.trackCitySelection(city);
        AnalyticsEvents.setCity(city.getName());
    }

    public static void trackCityArea(City city, Area area) {
        if (city == null || area == null) return;

        AnalyticsTracker.trackAreaSelection(city, area);
        AnalyticsEvents.setArea(area);
    }

    public static void trackCityChange(City city, String s) {
        AnalyticsTracker.trackAddressSelection(city, s);
        AnalyticsEvents.setAddress(s);
    }

    /**
     * A null list sends nothing. An empty list still reports zero restaurants to every tracker.
     */
    public static void trackVendorList(ArrayList<Vendor> vendorList) {
        if (vendorList == null) return;

        AnalyticsEvents.trackRestaurantListingOpened(vendorList.size());
        AnalyticsEvents.setVendorList(vendorList);
        ProductTracker.trackRestaurantList(ProductTracker.takeFirst(vendorList, 3), vendorList.size());

        AnalyticsTracker.trackRestaurantsQuantity(vendorList.size());
    }

    /**
     * After this, the query builders render every key as null until values are put again.
     */
    public static void clearParams() {
        params.clear();
    }

    public static void trackCartCount(int count) {
        AnalyticsTracker.trackVouchersDisplayed(count);
    }

    /**
     * Inside this method the params argument shadows the static map.
     */
    public static void trackIntParam(String params, int value) {
        AnalyticsTracker.trackVoucherSelected(params, value);
    }

    public static void trackOffsetLimit(int offset, int limit) {
        AnalyticsTracker.trackCoinsApplied(String.valueOf(offset), String.valueOf(limit));
    }

    public static void trackSearch(String address) {
        AnalyticsTracker.trackDeliveryMethod(address);
        AnalyticsEvents.trackDeliveryMethodConfirmed(address);
    }

    public static void trackVoucher(String id, Voucher voucher) {
        AnalyticsTracker.trackXoVoucherSuccess(id, voucher);
    }

    /**
     * The rejection and code-error events are always sent. The AnalyticsTracker error is sent only
     * when the message is non-empty; TextUtils.isEmpty counts null as empty.
     */
    public static void trackPayment(String id, String voucherString, String message) {
        ProductTracker.trackVoucherRejected(id);
        if (!TextUtils.isEmpty(message))
            AnalyticsTracker.trackXoVoucherError(message, voucherString);

        AnalyticsEvents.trackVoucherCodeError(id);
    }

    public static void trackOrder(String orderId, String appVal, String discVal, String feeVal,
                                  String merchantSubmit, boolean novoucher, int payment, double order) {
        AnalyticsTracker.trackOrderPlaced(orderId, appVal, discVal, feeVal, merchantSubmit, novoucher);
        AnalyticsEvents.trackCheckoutConfirmation(payment, order);
    }

    public static void trackVendorFavorite(Vendor vendor) {
        // Depends on the v and location params through buildCurrentVendorQuery.
        AnalyticsEvents.setLastOrderVendor(vendor, buildCurrentVendorQuery());
    }

    public static void trackFilterChange(String filter, boolean remove, Integer num, boolean newPos, boolean isNew) {
        AnalyticsTracker.trackRestaurantClick(filter, remove, num, newPos, isNew);
        AnalyticsEvents.trackVendorOpened(remove);
    }

    public static void trackExpressInfo() {
        AnalyticsTracker.trackExpressInfo();
    }

    public static void trackUserProperty(String filter, String isNew) {
        AnalyticsTracker.trackFilterApplied(filter, isNew);
    }
}
