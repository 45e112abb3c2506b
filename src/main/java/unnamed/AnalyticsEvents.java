/*
 * Forwards app analytics to the Appboy SDK through the instance returned by
 * FoodpandaApplication.getAppboy(). The track methods fill an AppboyProperties bag, turning
 * booleans or choices into fixed numbers or strings, and log one named custom event; trackPurchase
 * logs a purchase instead. The set methods write built-in profile fields or custom attributes on
 * the SDK's current user, and most of them first call applyAdvertisingId so gps_adid is written
 * before the other values. The class keeps no fields, so every call reads the user and event sink
 * from the SDK at the moment it runs.
 */
package unnamed;

import com.appboy.models.outgoing.AppboyProperties;
import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Holds only static methods and is used without an instance.
 */
public class AnalyticsEvents {
    /**
     * Writes DeviceInfo.getFallbackUserId() to the gps_adid custom attribute and leaves the
     * attribute untouched when it returns null; the getter is called twice, once for the check and
     * once for the value.
     */
    private static void applyAdvertisingId() {
        if (DeviceInfo.getFallbackUserId() != null) {
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("gps_adid", DeviceInfo.getFallbackUserId());
        }
    }

    /**
     * signUpStatus
     *
     * @param signUpSuccess 1 = success, 0 = failed
     */
    public static void trackSignUp(String signUpType, boolean signUpSuccess) {
        // Runs before the event is logged and before any user switch below, so gps_adid goes to
        // whichever user is current on entry.
        applyAdvertisingId();

        final AppboyProperties properties = new AppboyProperties();
        properties.addProperty("signUpType", signUpType);
        // The boolean becomes an integer: true gives signUpStatus 1, false gives 0.
        properties.addProperty("signUpStatus", signUpSuccess ? 1 : 0);
        FoodpandaApplication.getAppboy().logCustomEvent("customer_signup", properties);

        // set the current user after signup has succeeded
        if (signUpSuccess && !UserKeys.isCurrentUser()) {
            final String key = UserKeys.currentUserKey();
            // After changeUser, later events and attributes belong to the user identified by this
            // key.
            FoodpandaApplication.getAppboy().changeUser(key);
        }
    }

    /**
     * quantityRestaurants
     *
     * @param quantityRestaurants quantity of restaurants in the delivery area
     */
    public static void trackRestaurantListingOpened(int quantityRestaurants) {
        final AppboyProperties properties = new AppboyProperties();
        // The count is sent as given, so an area with no restaurants logs quantityRestaurants 0.
        properties.addProperty("quantityRestaurants", quantityRestaurants);
        FoodpandaApplication.getAppboy().logCustomEvent("restaurant_listing_open", properties);
    }

    /**
     * quantityRestaurants
     *
     * @param quantityRestaurants quantity of restaurants of the delivery area
     */
    public static void trackSearch(int quantityRestaurants) {
        final AppboyProperties properties = new AppboyProperties();
        properties.addProperty("quantityRestaurants", quantityRestaurants);
        // Uses the same quantityRestaurants key as trackRestaurantListingOpened; only the event
        // name tells the two apart.
        FoodpandaApplication.getAppboy().logCustomEvent("search", properties);
    }

    /**
     * errorRestaurantClosed
     *
     * @param isOpen vendor opened 0 = opened, 1 = closed
     */
    public static void trackVendorOpened(boolean isOpen) {
        final AppboyProperties properties = new AppboyProperties();
        // The value is the inverse of the flag: an open vendor (true) logs 0, a closed one logs 1.
        properties.addProperty("errorRestaurantClosed", isOpen ? 0 : 1);
        FoodpandaApplication.getAppboy().logCustomEvent("vendor_opened", properties);
    }

    /**
     * reviewRating
     *
     * @param reviewRating 0 to 5 star rating
     */
    public static void trackVendorReview(int reviewRating) {
        final AppboyProperties properties = new AppboyProperties();
        properties.addProperty("reviewRating", reviewRating);
        // The rating is passed through unchanged; no clamping to the 0 to 5 range happens here.
        FoodpandaApplication.getAppboy().logCustomEvent("vendor_review", properties);
    }

    public static void trackDishOpened() {
        final AppboyProperties properties = new AppboyProperties();
        // An empty property bag is still passed, so the event carries only its name.
        FoodpandaApplication.getAppboy().logCustomEvent("dish_opened", properties);
    }

    /**
     * quantityDeals
     *
     * @param deals Number of deals
     */
    public static void trackDealsScreenOpened(int deals) {
        final AppboyProperties properties = new AppboyProperties();
        properties.addProperty("quantityDeals", deals);
        FoodpandaApplication.getAppboy().logCustomEvent("deals_screen_opened", properties);
    }

    /**
     * cartMinReached: 1 if the cart value exceeds the vendor's minimum order value
     */
    public static void trackItemToCart() {
        // ShoppingCart.getInstance() may return null, and a cart may have no vendor; in either
        // case no event is logged at all.
        final ShoppingCart cart = ShoppingCart.getInstance();
        if (cart == null || cart.getVendor() == null) {
            return;
        }
        final Vendor vendor = cart.getVendor();

        final AppboyProperties properties = new AppboyProperties();
        // The comparison is strict: with minimumOrderValue 10 a subtotal of 12.5 gives 1, but a
        // subtotal of exactly 10 gives 0.
        properties.addProperty("cartMinReached", vendor.minimumOrderValue < cart.getSubtotal() ? 1 : 0);
        FoodpandaApplication.getAppboy().logCustomEvent("item_to_cart", properties);
    }

    public static void trackShoppingCartScreen() {
        // Like the other screen events, this logs the event name with no properties.
        final AppboyProperties properties = new AppboyProperties();
        FoodpandaApplication.getAppboy().logCustomEvent("shopping_cart_screen", properties);
    }

    public static void trackDeliveryMethodScreen() {
        final AppboyProperties properties = new AppboyProperties();
        FoodpandaApplication.getAppboy().logCustomEvent("delivery_method_screen", properties);
    }

    /**
     * deliveryMethod
     *
     * @param orderMethod "pickup" or "delivery"
     */
    public static void trackDeliveryMethodConfirmed(String orderMethod) {
        final AppboyProperties properties = new AppboyProperties();

        // Every value other than "pickup" in any letter case, including null, maps to "delivery";
        // e.g. "PickUp" gives "pickup" and "collect" gives "delivery".
        String deliveryMethod = "delivery";
        // Calling equalsIgnoreCase on the literal keeps a null orderMethod from throwing.
        if ("pickup".equalsIgnoreCase(orderMethod)) {
            deliveryMethod = "pickup";
        }
        properties.addProperty("deliveryMethod", deliveryMethod);

        FoodpandaApplication.getAppboy().logCustomEvent("delivery_method_confirmed", properties);
    }

    public static void trackCheckoutPaymentScreen() {
        final AppboyProperties properties = new AppboyProperties();
        FoodpandaApplication.getAppboy().logCustomEvent("checkout_payment_screen", properties);
    }

    public static void trackCheckoutSummaryScreen() {
        final AppboyProperties properties = new AppboyProperties();
        FoodpandaApplication.getAppboy().logCustomEvent("checkout_summary_screen", properties);
    }

    /**
     * errorType
     */
    public static void trackVoucherCodeError(String errorType) {
        final AppboyProperties properties = new AppboyProperties();
        // errorType is sent as given, so the set of values depends entirely on callers.
        properties.addProperty("errorType", errorType);
        FoodpandaApplication.getAppboy().logCustomEvent("voucher_code_error", properties);
    }

    /**
     * deliveryTime Waiting time between order receipt and arrival until
     * * arrival in minutes user: ETA order Confirmation - next step Arrival
     * *
     * basketValue Total order value
     */
    public static void trackCheckoutConfirmation(int deliveryTime, double basketValue) {
        final AppboyProperties properties = new AppboyProperties();
        properties.addProperty("deliveryTime", deliveryTime);
        // Both values are sent as given; basketValue keeps its double value and deliveryTime its
        // int.
        properties.addProperty("basketValue", basketValue);

        FoodpandaApplication.getAppboy().logCustomEvent("checkout_confirmation_screen", properties);
    }

    /**
     * City = String (e.g. Aachen)
     */
    public static void setCity(String city) {
        applyAdvertisingId();
        // City is a custom attribute, separate from the built-in country field written by
        // setCountry.
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("City", city);
    }

    /**
     * Address  String with first line of address and Zip code
     */
    public static void setAddress(String address) {
        applyAdvertisingId();
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("Address", address);
    }

    /**
     * null=Area not selected; otherwise sets Area, AreaId and TrackingId
     */
    public static void setArea(Area area) {
        applyAdvertisingId();
        // A null area writes nothing, so any earlier Area, AreaId and TrackingId stay on the user;
        // gps_adid above is still written.
        if (area != null) {
            // The stored text is whatever Area's toString() returns.
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("Area", area.toString());
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("AreaId", area.getId());
            // setLocation also writes TrackingId, so whichever of the two runs last decides its
            // value.
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("TrackingId", area.getTrackingId());
        }
    }

    /**
     * Country = under which country panda is running (fp)
     * Language = in which language panda is running (fp)
     */
    public static void setShopCountryAndLanguage(String shopCountry, String shopLanguage) {
        applyAdvertisingId();
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("ShopCountry", shopCountry);
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("ShopLanguage", shopLanguage);
    }

    /**
     * first name
     */
    public static void setFirstName(String firstName) {
        applyAdvertisingId();
        // Uses the SDK's built-in profile field rather than a custom attribute, as do setLastName,
        // setCountry and setEmail.
        FoodpandaApplication.getAppboy().getCurrentUser().setFirstName(firstName);
    }

    /**
     * last name
     */
    public static void setLastName(String lastName) {
        applyAdvertisingId();
        FoodpandaApplication.getAppboy().getCurrentUser().setLastName(lastName);
    }

    /**
     * country
     */
    public static void setCountry(String country) {
        applyAdvertisingId();
        FoodpandaApplication.getAppboy().getCurrentUser().setCountry(country);
    }

    /**
     * email
     */
    public static void setEmail(String email) {
        applyAdvertisingId();
        FoodpandaApplication.getAppboy().getCurrentUser().setEmail(email);
    }

    /**
     * @param mobileCountry in used url format e.g. %2B49
     */
    public static void setMobileNumber(String mobileCountry, String mobileNumber) {
        // Unlike most setters here, this one does not call applyAdvertisingId first.
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("mobile_number", mobileNumber);
        // Only the country code goes through UrlUtils.urlEncode; the number is stored unchanged.
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("mobile_code", UrlUtils.urlEncode(mobileCountry));
    }

    public static void setLocation(Area area, double latitude, double longitude) {
        // The cast to float keeps about seven significant digits; near latitude 52 neighbouring
        // float values are about 0.0000038 degrees apart, so finer detail is rounded away.
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("latitude", (float) latitude);
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("longitude", (float) longitude);
        // Latitude and longitude are written even when area is null; only TrackingId depends on
        // it.
        if (area != null) {
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("TrackingId", area.getTrackingId());
        }
    }

    public static void setVendorList(ArrayList<Vendor> vendorList) {
        // A null list writes nothing and, unlike the other guarded setters, also skips
        // applyAdvertisingId.
        if (vendorList != null) {
            applyAdvertisingId();
            // ArrayList's toString() joins each Vendor's toString() into one bracketed,
            // comma-separated string.
            FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("VendorList", vendorList.toString());
        }
    }

    public static void setLastAbandonedVendor(Vendor vendor, String vendorValue) {
        applyAdvertisingId();
        // applyAdvertisingId has already run even when this guard rejects the input; a null vendor
        // or vendorValue writes no array.
        if (vendor != null && vendorValue != null) {
            final ArrayList<String> list = new ArrayList<String>();
            // The array order is fixed: code, vendorValue, id, then rating, each as a string.
            list.add(vendor.code);
            list.add(vendorValue);
            // String concatenation turns the numeric id into text, e.g. 42 becomes "42".
            list.add("" + vendor.id);
            list.add("" + vendor.rating);
            FoodpandaApplication.getAppboy().getCurrentUser()
                    .setCustomAttributeArray("LastAbandonedVendor", list.toArray(new String[list.size()]));
        }
    }

    public static void setLastOrderVendor(Vendor vendor, String vendorValue) {
        applyAdvertisingId();
        // Builds the same four-element layout as setLastAbandonedVendor, stored under the
        // LastOrderVendor key.
        if (vendor != null && vendorValue != null) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add(vendor.code);
            list.add(vendorValue);
            list.add("" + vendor.id);
            list.add("" + vendor.rating);
            FoodpandaApplication.getAppboy().getCurrentUser()
                    .setCustomAttributeArray("LastOrderVendor", list.toArray(new String[list.size()]));
        }
    }

    public static void setLastRatedVendor(String vendorId, String vendorName, int vendorRating) {
        applyAdvertisingId();
        // Nothing is filtered here, so the array always has three entries: id, name, then the
        // rating as text, e.g. 4 becomes "4".
        final ArrayList<String> list = new ArrayList<String>();
        list.add(vendorId);
        list.add(vendorName);
        list.add("" + vendorRating);
        FoodpandaApplication.getAppboy().getCurrentUser()
                .setCustomAttributeArray("LastRatedVendor", list.toArray(new String[list.size()]));
    }

    public static void setLastFilteredPricePoint(int pricePoints, String pricePointName) {
        applyAdvertisingId();
        // A price point of zero or below, or a null name, writes nothing; e.g. 2 with a name
        // stores the pair "2" and that name.
        if (pricePoints > 0 && pricePointName != null) {
            final ArrayList<String> list = new ArrayList<String>();
            list.add("" + pricePoints);
            list.add(pricePointName);
            FoodpandaApplication.getAppboy().getCurrentUser()
                    .setCustomAttributeArray("LastFilteredPricePoint", list.toArray(new String[list.size()]));
        }
    }

    public static void setLastFilteredCuisine(ArrayList<String> cuisine, String cuisineList) {
        applyAdvertisingId();
        if (cuisine != null && !cuisine.isEmpty() && cuisineList != null) {
            final ArrayList<String> list = new ArrayList<String>();
            // The combined cuisineList string comes first, then each selected cuisine, so two
            // cuisines give a three-element array; an empty cuisine list writes nothing.
            list.add(cuisineList);
            list.addAll(cuisine);
            FoodpandaApplication.getAppboy().getCurrentUser()
                    .setCustomAttributeArray("LastFilteredCuisine", list.toArray(new String[list.size()]));
        }
    }

    public static void setTotalOrderCount(int count) {
        applyAdvertisingId();
        // The attribute is set to this count, replacing the stored value rather than adding to it.
        FoodpandaApplication.getAppboy().getCurrentUser().setCustomUserAttribute("TotalOrderCount", count);
    }

    public static void trackPurchase(String productId, String currencyCode, BigDecimal price) {
        applyAdvertisingId();
        // A null in any argument skips the purchase with no error, though gps_adid has already
        // been written; the BigDecimal price is handed to logPurchase as received.
        if (productId != null && currencyCode != null && price != null) {
            FoodpandaApplication.getAppboy().logPurchase(productId, currencyCode, price);
        }
    }
}
