/*
 * Builds analytics events with the Adjust SDK for sessions, sign-in, search, vendor and dish
 * views, deals, cart, vouchers, checkout and purchases. Most tracking methods follow the same
 * path. They start from DeviceInfo.addDeviceParams for the selected country, add location, vendor
 * or cart details read from SessionStorage and the ShoppingCart singleton, pass the map to
 * addEventParameters, and then call Adjust.trackEvent. Several methods send a second event from
 * the same map after addTotals has added session and transaction counts. Some methods swallow
 * every exception in a try/catch, while others let exceptions reach the caller.
 */
package unnamed;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.VendorCartProductResult;
import com.global.foodpanda.android.data.models.checkout.VendorCartResult;
import com.global.foodpanda.android.data.models.checkout.Voucher;
import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.Deal;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used only through its static methods. The static
 * sessionDuration field is the one piece of state it holds itself; all other state comes from
 * SessionStorage, PreferencesStore and ShoppingCart.
 */
public abstract class ProductTracker {

    /**
     * The limit is 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes. The timestamp changes only
     * when that gap is exceeded, so it marks when the current session began, not the last
     * activity. For example, with a stored timestamp at minute 0, a call at minute 20 changes
     * nothing, and a call at minute 31 stores minute 31 and adds one to the session count.
     */
    public static void refreshSession() {
        if (System.currentTimeMillis() - SessionStorage.getSessionTimestamp() > 1000 * 60 * 30) {
            SessionStorage.setSessionTimestamp(System.currentTimeMillis());
            SessionStorage.setSessionCount(SessionStorage.getSessionCount() + 1);
        }
    }


    /**
     * Prefers the currency configured for the country data in SessionStorage and falls back to the
     * JDK's currency for the given country code. It returns null when neither source yields a
     * code, including when Currency rejects the country code with IllegalArgumentException.
     */
    public static String currencyCodeFor(String countryCode) {
        String currencyCode = null;

        try {
            if (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getConfiguration() != null) {
                currencyCode = SessionStorage.getCountryData().getConfiguration().getCurrencyCode();
            }

            if (currencyCode == null) {
                // The locale has an empty language, so only the country part decides the currency
                // that Currency.getInstance looks up.
                currencyCode = Currency.getInstance(new Locale("", countryCode)).getCurrencyCode();
            }
        } catch (IllegalArgumentException exception) {
            // invalid country code: no currency code is returned
        }

        return currencyCode;
    }

    /**
     * Every key is sent as a callback parameter, and the keys that survive the removals are also
     * sent as partner parameters. A null map adds nothing, and a null event is skipped without
     * error.
     */
    public static void addEventParameters(AdjustEvent adjustEvent, HashMap<String, String> properties) {
        if(properties == null){
            return;
        }
        // The removals below work on this copy, so the caller's map keeps all its keys. This
        // matters because callers often reuse the map for a second event.
        HashMap<String, String> properties2 = new HashMap<>(properties);
        if (adjustEvent != null) {
            // This loop runs before the removals, so the callback parameters get the full set,
            // including the per-user and location keys.
            for (Map.Entry<String, String> entry : properties2.entrySet()) {
                adjustEvent.addCallbackParameter(entry.getKey(), entry.getValue());
            }

            // these keys are sent as callback parameters only, not as partner parameters
            properties2.remove("amount_sessions");
            properties2.remove("user_id");
            properties2.remove("display_size");
            properties2.remove("device_manufacturer");
            properties2.remove("zip_code");
            properties2.remove("latitude");
            properties2.remove("longitude");
            properties2.remove("area_name");
            properties2.remove("device");
            properties2.remove("chain_name");
            properties2.remove("restaurant_name");
            properties2.remove("cuisine_names");
            properties2.remove("menu_category_ids");
            properties2.remove("menu_category_names");
            properties2.remove("language_id");
            properties2.remove("avg_restaurant_rating");
            properties2.remove("restaurant_reviews") ;
            properties2.remove("app_version");
            properties2.remove("device_model");
            properties2.remove("google_web_token");

            // Only keys not in the removal list reach the partner side. For example,
            // addVendorParams writes cuisine_ids and cuisine_names, but only cuisine_ids is sent
            // as a partner parameter.
            for (Map.Entry<String, String> entry : properties2.entrySet()) {
                adjustEvent.addPartnerParameter(entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Written only by trackSessionDuration and read by trackSession. It keeps the last reported
     * value, and it is 0 until a duration has been tracked.
     */
    public static long sessionDuration;

    /**
     * The duration is stored in sessionDuration only after the event has been sent. If anything
     * before that throws, the exception is swallowed and the previous value stays in place.
     */
    public static void trackSessionDuration(long duration) {
        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();

            HashMap<String, String> properties = new HashMap<String, String>();

            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
            properties.put("duration", "" + duration);

            AdjustEvent adjustEvent = new AdjustEvent("n12q02");
            addEventParameters(adjustEvent, properties);
            Adjust.trackEvent(adjustEvent);
            sessionDuration = duration;


        } catch (Exception ex) {
        }

    }

    /**
     * Matches the name without regard to case against four known names, and each name has its own
     * event token.
     */
    public static void trackAuthEvent(String eventName) {
        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();

            HashMap<String, String> properties = new HashMap<String, String>();
            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

            AdjustEvent adjustEvent = null;

            if ("Login".equalsIgnoreCase(eventName)) {
                adjustEvent = new AdjustEvent("ubmdqt");
            }else if ("Signup".equalsIgnoreCase(eventName)) {
                adjustEvent = new AdjustEvent("hc2lc6");
            }else if ("Customer".equalsIgnoreCase(eventName)) {
                adjustEvent = new AdjustEvent("qxx42r");
            }else if ("Logout".equalsIgnoreCase(eventName)) {
                adjustEvent = new AdjustEvent("i3wrn3");
            }
            // A name that matches none of the four, including null, leaves the event null, so
            // nothing is sent.
            if(adjustEvent!=null) {
                addEventParameters(adjustEvent, properties);
                Adjust.trackEvent(adjustEvent);
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Dish and vendor ids go into the map before the device parameters, and the currency and price
     * go in after them.
     */
    public static void trackCartEvent(String eventName, double revenue, int dishId, int vendorId) {
        try {
            HashMap<String, String> tempProperties = new HashMap<String, String>();

            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            String currencyCode = currencyCodeFor(selectedCountryCode);
            tempProperties.put("dish_id", "" + dishId);
            tempProperties.put("vendor_id", "" + vendorId);

            HashMap<String, String> devicePropertie = DeviceInfo.addDeviceParams(tempProperties, selectedCountryCode);
            devicePropertie.put("currency", currencyCode);
            devicePropertie.put("price", "" + revenue);


            AdjustEvent adjustEvent = null;


            // AddToCart selects the first token. Any other name, including null, selects the
            // second token, so the event is always sent unless an exception occurs.
            if ("AddToCart".equalsIgnoreCase(eventName)) {
                adjustEvent = new AdjustEvent("gft3gd");

            } else {
                adjustEvent = new AdjustEvent("urklrk");
            }
            addEventParameters(adjustEvent, devicePropertie);
            Adjust.trackEvent(adjustEvent);
        } catch (Exception ex) {
        }

    }

    /**
     * Sends one revenue event for the order, but only when shoppingCart is non-null. With a null
     * cart, nothing is sent at all. Exceptions anywhere, such as a cart line without a variation,
     * are swallowed and the event is dropped.
     */
    public static void trackPurchase(double revenue, String orderId, ShoppingCart shoppingCart, String isoCurrencyCode, boolean guestSale) {
        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

            properties.put("transaction_id", orderId);

            addLocationParams(properties);


            String temp_order_id = "";

            if (shoppingCart != null) {
                if (shoppingCart.getVendor() != null) {
                    properties.put("vendor_id", "" + shoppingCart.getVendor().id);
                }
                if (shoppingCart.getProducts() != null) {
                    int c = 0;
                    JSONArray orderIds = new JSONArray();
                    // Builds a JSONArray and a hand-built JSON string from the variation ids at
                    // the same time. For ids 5 and 9, the string grows as ["5" and then ,"9"],
                    // ending as ["5","9"]. An empty product list leaves the string "".
                    for (LocalShoppingCartProduct localShoppingCartProduct : shoppingCart.getProducts()) {
                        orderIds.put("" + localShoppingCartProduct.getVariation().getId());
                        if (c == 0)
                            temp_order_id += "[\"" + localShoppingCartProduct.getVariation().getId() + "\"";
                        else if (c == shoppingCart.getProducts().size() - 1)
                            temp_order_id += ",\"" + localShoppingCartProduct.getVariation().getId() + "\"]";
                        else
                            temp_order_id += ",\"" + localShoppingCartProduct.getVariation().getId() + "\"";

                        // With exactly one product, the first and last cases coincide, so the
                        // closing bracket is added here, and id 5 gives ["5"].
                        if (c == 0 && c == shoppingCart.getProducts().size() - 1)
                            temp_order_id += "]";
                        c++;
                    }
                    properties.put("dish_ids", "" + orderIds);
                }
                // The guest_sale flag is sent as "1" or "0", not as true or false.
                properties.put("guest_sale", guestSale ? "1" : "0");

                if (shoppingCart.getPaymentType() != null) {
                    properties.put("payment", shoppingCart.getPaymentType().name);
                }

                if (shoppingCart.getVoucher() != null) {
                    properties.put("voucher", voucherToJson(shoppingCart.getVoucher()).toString());
                }

                // This put replaces the dish_ids value taken from the JSONArray above, so the
                // event carries the hand-built string. If getProducts() was null, the string is
                // "".
                properties.put("dish_ids", "" + temp_order_id);

                AdjustEvent adjustEvent = new AdjustEvent("caawr4");
                addEventParameters(adjustEvent, properties);
                // The revenue is set with the currency code from the caller, not with
                // currencyCodeFor.
                adjustEvent.setRevenue(revenue, isoCurrencyCode);
                Adjust.trackEvent(adjustEvent);
            }

        } catch (Exception ex) {
        }

    }

    /**
     * The voucher parameter holds only the typed code, so "X1" is sent as {"code":"X1"}. The
     * vendor id is added only when the cart has a vendor.
     */
    public static void trackVoucherCode(String code) {
        // The cart is read outside the try, so a failure in ShoppingCart.getInstance() reaches the caller.
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

            if (shoppingCart != null && shoppingCart.getVendor() != null) {
                properties.put("vendor_id", "" + shoppingCart.getVendor().id);
            }
            JSONObject voucher = new JSONObject();
            voucher.put("code", code);

            properties.put("voucher", voucher.toString());

            AdjustEvent adjustEvent = new AdjustEvent("rf9iev");
            addEventParameters(adjustEvent, properties);
            Adjust.trackEvent(adjustEvent);

        } catch (Exception ex) {
        }

    }

    /**
     * Unlike trackVoucherCode, the voucher comes from the cart and is converted by voucherToJson.
     * If the cart has no voucher, the event is sent without a voucher key.
     */
    public static void trackVoucherApplied() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

            if (shoppingCart != null) {
                if (shoppingCart.getVendor() != null) {
                    properties.put("vendor_id", "" + shoppingCart.getVendor().id);
                }
                if (shoppingCart.getVoucher() != null) {
                    properties.put("voucher", voucherToJson(shoppingCart.getVoucher()).toString());
                }
            }

            AdjustEvent adjustEvent = new AdjustEvent("xca8aq");
            addEventParameters(adjustEvent, properties);
            Adjust.trackEvent(adjustEvent);

        } catch (Exception ex) {
        }

    }

    /**
     * The rejection text is wrapped as {"rejection": comment} and added only when a cart exists.
     * With a null cart, the event is sent with device parameters alone.
     */
    public static void trackVoucherRejected(String comment) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        try {
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            HashMap<String, String> properties = new HashMap<String, String>();
            properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

            if (shoppingCart != null) {
                if (shoppingCart.getVendor() != null) {
                    properties.put("vendor_id", "" + shoppingCart.getVendor().id);
                }
                JSONObject voucher = new JSONObject();
                voucher.put("rejection", comment);

                properties.put("voucher", voucher.toString());
            }

            AdjustEvent adjustEvent = new AdjustEvent("dndvse");
            addEventParameters(adjustEvent, properties);
            Adjust.trackEvent(adjustEvent);

        } catch (Exception ex) {
        }

    }

    /**
     * Returns an empty or partly filled object instead of throwing. For example, a null voucher
     * fails at the first put and the empty object is returned.
     */
    public static JSONObject voucherToJson(Voucher voucher) {
        JSONObject voucherJson = new JSONObject();
        try {
            voucherJson.put("id", "" + voucher.id);
            voucherJson.put("code", voucher.code);

            voucherJson.put("type", voucher.type);
            voucherJson.put("value", voucher.amount);
        } catch (Exception e) {
        }
        return voucherJson;
    }

    /**
     * This method has no try/catch, so any failure reaches the caller. It sends two events: the
     * first without totals, and the second with totals.
     */
    public static void trackSession() {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        properties.put("duration", "" + sessionDuration);
        addLocationParams(properties);

        AdjustEvent adjustEvent = new AdjustEvent("8i9ls5");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);


        AdjustEvent adjustEvent_session = new AdjustEvent("g3lmoz");

        // addTotals writes into the same map and returns it. The first event was already sent
        // without the count keys, and only the second event carries them.
        HashMap<String, String> hash = addTotals(properties);
        addEventParameters(adjustEvent_session, hash);
        Adjust.trackEvent(adjustEvent_session);

    }

    /**
     * The query is stored as given, and location parameters are added after it.
     */
    public static void trackSearch(String query) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        properties.put("search_query", query);
        addLocationParams(properties);

        AdjustEvent adjustEvent = new AdjustEvent("7msev1");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);


    }

    /**
     * Requires a non-null list, since it iterates the list without a check and has no try/catch.
     * The call order sends the list event, then the event with totals and content ids, then the
     * item-view event from trackRestaurantViews.
     */
    public static void trackRestaurantList(List<Vendor> restaurantList, final int totalRestaurants) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        addLocationParams(properties);

        int c = 0;
        String temp_restaurant_id = "";

        // Same bracket building as in trackPurchase. Vendor ids 3, 4 and 7 give ["3","4","7"], and
        // an empty list gives "".
        for (Vendor restaurantListModel : restaurantList) {
            if (c == 0)
                temp_restaurant_id += "[\"" + restaurantListModel.id + "\"";
            else if (c == restaurantList.size() - 1)
                temp_restaurant_id += ",\"" + restaurantListModel.id + "\"]";
            else
                temp_restaurant_id += ",\"" + restaurantListModel.id + "\"";

            if (c == 0 && c == restaurantList.size() - 1)
                temp_restaurant_id += "]";
            c++;
        }
        properties.put("restaurant_ids", "" + temp_restaurant_id);
        // This is the list's toString, so the text depends on Vendor.toString.
        properties.put("restaurant_names", restaurantList.toString());
        properties.put("amount_restaurants", "" + totalRestaurants);

        AdjustEvent adjustEvent = new AdjustEvent("89pudd");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);


        AdjustEvent adjustEvent_fb = new AdjustEvent("2urtk6");
        // hash_fb is the same map as properties, so the content id and content type keys are added
        // to the map already used for the first event.
        HashMap<String, String> hash_fb = addTotals(properties);

        addRestaurantContentIds(hash_fb, restaurantList);
        hash_fb.put("fb_content_type", "product");

        addEventParameters(adjustEvent_fb, hash_fb);
        Adjust.trackEvent(adjustEvent_fb);

        trackRestaurantViews(restaurantList);
    }

    /**
     * Pairs each vendor id with the area_id already in the map. For example, ids 12 and 13 with
     * area 5 give fb_content_id "[12_5, 13_5]". Without area_id, or with an empty list, the key is
     * not written.
     */
    public static void addRestaurantContentIds(HashMap<String, String> properties, List<Vendor> restaurantList) {
        ArrayList<String> contentIds = new ArrayList<>();
        for (Vendor restaurantListModel : restaurantList) {
            if (properties.containsKey("area_id")) {
                String areaId = properties.get("area_id");
                contentIds.add(restaurantListModel.id + "_" + areaId);
            }
        }

        if (!contentIds.isEmpty()) {
            properties.put("fb_content_id", contentIds.toString());
        }
    }

    /**
     * Item ids take the form restaurant_<id>. A null list sends nothing, while an empty list still
     * sends the event with no ids.
     */
    public static void trackRestaurantViews(final List<Vendor> restaurantList) {
        AdjustEvent adjustEvent = new AdjustEvent("6b68ni");
        List<String> itemIds = new ArrayList<>();

        if (restaurantList != null) {
            for (Vendor r : restaurantList) {
                itemIds.add("restaurant_" + r.id);
            }

            AdjustItems.addItemIds(adjustEvent, itemIds, DeviceInfo.getCurrentUserId());
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Vendor parameters come only from the vendor in the current cart. With no cart vendor, both
     * events are sent without vendor keys or fb_content_id.
     */
    public static void trackRestaurantView() {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        Vendor restaurant = null;

        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            restaurant = shoppingCart.getVendor();
            addVendorParams(properties, restaurant);
        }

        addLocationParams(properties);

        AdjustEvent adjustEvent = new AdjustEvent("iptu2e");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);

        AdjustEvent adjustEvent_fb = new AdjustEvent("csyya9");

        // The content id uses the area_id set by addLocationParams, which may be the location
        // tracking id rather than the area id.
        HashMap<String, String> hash_fb = addTotals(properties);
        hash_fb.put("fb_content_type", "product");
        if (restaurant != null && hash_fb.containsKey("area_id")) {
            hash_fb.put("fb_content_id", (restaurant.id + "_" + hash_fb.get("area_id")));
        }

        addEventParameters(adjustEvent_fb, hash_fb);
        Adjust.trackEvent(adjustEvent_fb);

    }

    /**
     * The order of events matters: two parameter events go out first, and then trackDish sends the
     * item event. A null product still sends the first two events but not the third.
     */
    public static void trackDishView(Product product) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        Vendor restaurant = null;

        if (product != null) {
            properties.put("dish_id", "" + product.getId());
            properties.put("dish_name", product.name);
            ProductVariation lowestVariation = null;
            if (product.variations != null) {
                for (ProductVariation variation : product.variations) {
                    // The strict less-than keeps the first of equal prices. For prices 9.5, 7 and
                    // 7, the first 7 is chosen, and its price is sent.
                    if (lowestVariation == null || variation.price < lowestVariation.price) {
                        lowestVariation = variation;
                    }
                }
            }
            if (lowestVariation != null) {
                properties.put("price", "" + lowestVariation.price);
            }
        }

        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getVendor() != null) {

            restaurant = shoppingCart.getVendor();
            addVendorParams(properties, restaurant);
        }

        // Vendor keys are added before currency and location, so a currency or location key with
        // the same name would replace a vendor value.
        properties.put("currency", currencyCodeFor(PreferencesStore.getSelectedCountryCode()));

        addLocationParams(properties);


        AdjustEvent adjustEvent = new AdjustEvent("8u4z32");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);

        AdjustEvent adjustEvent_fb = new AdjustEvent("1r8yyu");

        HashMap<String, String> hash_fb = addTotals(properties);
        hash_fb.put("fb_content_type", "product");
        if (restaurant != null && hash_fb.containsKey("area_id")) {
            hash_fb.put("fb_content_id", restaurant.id + "_" + hash_fb.get("area_id"));
        }

        addEventParameters(adjustEvent_fb, hash_fb);
        Adjust.trackEvent(adjustEvent_fb);

        trackDish(product);
    }

    /**
     * Uses the same event token as trackRestaurantViews. The dish_ prefix on each item id is what
     * separates these items from restaurant_ items.
     */
    public static void trackDishList(final List<Product> itemList) {
        AdjustEvent adjustEvent = new AdjustEvent("6b68ni");
        List<String> itemIds = new ArrayList<>();

        if (itemList != null) {
            for (Product p : itemList) {
                itemIds.add("dish_" + p.getId());
            }

            AdjustItems.addItemIds(adjustEvent, itemIds, DeviceInfo.getCurrentUserId());
            Adjust.trackEvent(adjustEvent);
        }
    }

    /* For dish details screen */
    public static void trackDish(final Product product) {
        // Sends a single item id, dish_<id>, and does nothing for a null product.
        if (product != null) {
            AdjustEvent adjustEventDish = new AdjustEvent("8oayx2");
            AdjustItems.addItemId(adjustEventDish, "dish_" + product.getId(), DeviceInfo.getCurrentUserId());
            Adjust.trackEvent(adjustEventDish);
        }
    }

    /**
     * With a null deal, only the device and location keys are sent, and fb_content_id is left out.
     */
    public static void trackDealView(Deal deal) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);

        if (deal != null) {
            properties.put("deal_id", "" + deal.getId());
            properties.put("deal_description", deal.getDescription());
            properties.put("deal_destination", deal.getTargetType());
            properties.put("destination_id", "" + deal.getTargetId());
            properties.put("discount_type", deal.getDiscountType());
            properties.put("discount_amount", "" + deal.getDiscountAmount());
            properties.put("min_order_value", "" + deal.getMinimumOrderValue());
            properties.put("restaurant_id", "" + deal.getVendorId());

        }

        addLocationParams(properties);

        AdjustEvent adjustEvent = new AdjustEvent("uxo1ij");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);

        AdjustEvent adjustEvent_fb = new AdjustEvent("1tgubl");

        HashMap<String, String> hash_fb = addTotals(properties);
        // The content id pairs the deal's vendor id with the area, as in <vendorId>_<areaId>.
        if (hash_fb.containsKey("area_id") && deal != null) {
            hash_fb.put("fb_content_id", deal.getVendorId() + "_" + hash_fb.get("area_id"));
        }

        hash_fb.put("fb_content_type", "product");

        addEventParameters(adjustEvent_fb, hash_fb);
        Adjust.trackEvent(adjustEvent_fb);

    }

    /**
     * Sends the checkout event with the cart and location keys, then the cart item list through
     * trackCartContents.
     */
    public static void trackCheckout() {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        addCartParams(properties);
        addLocationParams(properties);

        AdjustEvent adjustEvent = new AdjustEvent("4db150");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);

        trackCartContents();
    }

    /**
     * The vendor screen was opened with the cart's vendor.
     */
    public static void trackVendorOpened() {
        // Unlike trackCheckout, this event carries no location keys and has no follow-up item
        // event.
        HashMap<String, String> properties = DeviceInfo.addDeviceParams(new HashMap<String, String>(), PreferencesStore.getSelectedCountryCode());
        addCartParams(properties);
        AdjustEvent adjustEvent = new AdjustEvent("v3nd0p");
        addEventParameters(adjustEvent, properties);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Needs a cart with both a vendor and a product list; otherwise nothing is sent.
     */
    public static void trackCartContents() {
        AdjustEvent adjustEvent = new AdjustEvent("ts4n5u");
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getVendor() != null && shoppingCart.getProducts() != null) {
            List<AdjustItem> adjItemList = new ArrayList<>();
            // The vendor goes first as a pseudo-item with price 0.01 and quantity 1, so its id
            // travels in the same item list as the dishes.
            adjItemList.add(new AdjustItem(0.01f, 1, "restaurant_" + shoppingCart.getVendor().id));

            for (LocalShoppingCartProduct item : shoppingCart.getProducts()) {
                // Entries without a product or a selected variation are skipped here.
                if (item.getProduct() != null && item.getVariation() != null) {
                    // The price is narrowed to float, and the quantity comes from the cart line.
                    adjItemList.add(new AdjustItem((float) item.getVariation().price, item.getQuantity(), "dish_" + item.getVariation().getId()));
                }
            }

            AdjustItems.addCartItems(adjustEvent, adjItemList, DeviceInfo.getCurrentUserId());
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Sends one event that carries both the detail keys and the totals, because hash_fb is the
     * same map as properties.
     */
    public static void trackDishAddedToCart(double price, int productId, String productTitle, int quantity) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        addLocationParams(properties);
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        Vendor restaurant = null;

        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            restaurant = shoppingCart.getVendor();
            addVendorParams(properties, restaurant);
        }

        properties.put("dish_id", "" + productId);
        properties.put("dish_name", productTitle);
        properties.put("price", "" + price);
        properties.put("currency", currencyCodeFor(PreferencesStore.getSelectedCountryCode()));
        properties.put("quantity", "" + quantity);

        // The totals are added before the fb_ keys. Both changes land in the single map sent
        // below.
        HashMap<String, String> hash_fb = addTotals(properties);
        AdjustEvent adjustEvent = new AdjustEvent("p8j71o");
        if (restaurant != null && hash_fb.containsKey("area_id")) {
            hash_fb.put("fb_content_id", restaurant.id + "_" + hash_fb.get("area_id"));
        }
        hash_fb.put("fb_content_type", "product");

        addEventParameters(adjustEvent, hash_fb);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackOrderPlaced(boolean isFirstOrder, double revenue, String transactionId) {
        String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
        HashMap<String, String> properties = new HashMap<String, String>();
        properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
        addCartParams(properties);
        addLocationParams(properties);

        // Sent as "true" or "false", unlike guest_sale in trackPurchase, which uses "1" and "0".
        properties.put("new_customer", "" + isFirstOrder);
        properties.put("transaction_id", transactionId);

        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null) {
            // When no payment method is selected this falls back to the payment type name, so the type must be set in that case.
            // This method has no try/catch.
            properties.put("payment_method", (shoppingCart.getSelectedPaymentMethod() != null) ? shoppingCart.getSelectedPaymentMethod() : shoppingCart.getPaymentType().name);
        }

        AdjustEvent adjustEvent = new AdjustEvent("onp4ec");
        addEventParameters(adjustEvent, properties);

        Adjust.trackEvent(adjustEvent);
    }

    /**
     * Sends one event per purchased product, each carrying the vendor, location, transaction and
     * payment keys. It then sends the item list through trackPurchaseList.
     */
    public static void trackPurchasedItems(VendorCartResult vendorCartResult, String transactionId, double vendorTrxTotal) {
        if (vendorCartResult != null) {
            // The currency comes from AppInfo.getCurrencyCodeForCountry rather than currencyCodeFor, so it can differ
            // from the value other events send.
            String isoCurrencyCode = AppInfo.getCurrencyCodeForCountry(PreferencesStore.getSelectedCountryCode());
            String selectedCountryCode = PreferencesStore.getSelectedCountryCode();
            ShoppingCart shoppingCart = ShoppingCart.getInstance();

            if (vendorCartResult.products != null && shoppingCart != null && shoppingCart.getVendor() != null) {
                // Each product starts from a new map, so keys from one product do not carry over
                // to the next.
                for (VendorCartProductResult vendorCartProductResult : vendorCartResult.products) {
                    HashMap<String, String> properties = new HashMap<String, String>();
                    properties = DeviceInfo.addDeviceParams(properties, selectedCountryCode);
                    addLocationParams(properties);
                    addVendorParams(properties, shoppingCart.getVendor());

                    properties.put("dish_id", "" + vendorCartProductResult.productId);
                    // The unit price is the line total divided by the quantity. For example, a
                    // total of 12.0 for 3 units gives 4.0.
                    properties.put("price", "" + (vendorCartProductResult.getTotalPrice() / vendorCartProductResult.quantity));
                    properties.put("currency", isoCurrencyCode);
                    properties.put("quantity", "" + vendorCartProductResult.quantity);
                    properties.put("transaction_id", transactionId);
                    properties.put("transaction_total", "" + vendorTrxTotal);
                    properties.put("payment_method", shoppingCart.getSelectedPaymentMethod() != null ? shoppingCart.getSelectedPaymentMethod() : shoppingCart.getPaymentType().name);

                    HashMap<String, String> hash_fb = addTotals(properties);
                    AdjustEvent adjustEvent = new AdjustEvent("k0r2gx");
                    hash_fb.put("fb_currency", isoCurrencyCode);
                    hash_fb.put("fb_content_type", "product");
                    if (hash_fb.containsKey("area_id")) {
                        hash_fb.put("fb_content_id", (shoppingCart.getVendor().id + "_" + hash_fb.get("area_id")));
                    }

                    addEventParameters(adjustEvent, hash_fb);
                    Adjust.trackEvent(adjustEvent);
                }
            }
        }

        // This call sits outside the null check, so it runs even for a null result.
        // trackPurchaseList checks its own inputs.
        trackPurchaseList(vendorCartResult, transactionId);
    }

    /**
     * Sends the vendor pseudo-item followed by each product, tied to transactionId. Nothing is
     * sent unless the result, its products, the cart and the cart vendor are all present.
     */
    public static void trackPurchaseList(VendorCartResult vendorCartResult, String transactionId) {
        AdjustEvent adjustEvent = new AdjustEvent("a60sde");
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (vendorCartResult != null &&
                vendorCartResult.products != null &&
                shoppingCart != null &&
                shoppingCart.getVendor() != null) {

            List<AdjustItem> itemList = new ArrayList<>();
            itemList.add(new AdjustItem(0.01f, 1, "restaurant_" + shoppingCart.getVendor().id));

            for (VendorCartProductResult item : vendorCartResult.products) {
                // Uses the same per-unit price as trackPurchasedItems, narrowed to float.
                itemList.add(new AdjustItem((float) (item.getTotalPrice() / item.quantity), item.quantity, "dish_" + item.productId));
            }

            AdjustItems.addTransactionItems(adjustEvent, itemList, transactionId, DeviceInfo.getCurrentUserId());
            Adjust.trackEvent(adjustEvent);
        }
    }

    /**
     * Adds name, id, rating, review count and payment types. It also adds the first three menu
     * categories and cuisines as names and as bracketed id strings. A null vendor adds nothing.
     */
    private static void addVendorParams(Map<String, String> properties, Vendor restaurantVo) {
        if (restaurantVo != null) {
            properties.put("restaurant_name", "" + restaurantVo.name);
            properties.put("restaurant_id", "" + restaurantVo.id);
            properties.put("payment_methods", "" + restaurantVo.paymentTypes);

            if (restaurantVo.chain != null) {
                properties.put("chain_name", "" + restaurantVo.chain.name);
                properties.put("chain_id", "" + restaurantVo.chain.id);
            }
            properties.put("avg_restaurant_rating", "" + restaurantVo.rating);
            properties.put("restaurant_reviews", "" + restaurantVo.reviewCount);

            // Only the first menu is read, so categories in later menus never reach the event.
            if (restaurantVo.menus != null && restaurantVo.menus.size() > 0) {
                Menu menu = restaurantVo.menus.get(0);

                if (menu != null && menu.getCategories() != null) {
                    // takeFirst returns a view of at most 3 categories, so a menu with 2
                    // categories sends both.
                    List<MenuCategory> firstThree = takeFirst(menu.getCategories(), 3);

                    properties.put("menu_category_names", firstThree.toString());

                    int c = 0;
                    String temp_menu_category_ids = "";
                    // With category ids 1 and 2, the text becomes ["1","2"]. An empty category
                    // list leaves it "", which is still written.
                    for (MenuCategory menuCatrgoryModel : firstThree) {
                        if (c == 0)
                            temp_menu_category_ids += "[\"" + menuCatrgoryModel.getId() + "\"";
                        else if (c == firstThree.size() - 1)
                            temp_menu_category_ids += ",\"" + menuCatrgoryModel.getId() + "\"]";
                        else
                            temp_menu_category_ids += ",\"" + menuCatrgoryModel.getId() + "\"";

                        if (c == 0 && c == firstThree.size() - 1)
                            temp_menu_category_ids += "]";
                        c++;
                    }
                    properties.put("menu_category_ids", "" + temp_menu_category_ids);
                }

            }

            // Cuisines follow the same rules as the categories: at most 3, and one id 8 gives
            // ["8"].
            if (restaurantVo.cuisines != null) {
                List<Cuisine> firstThree = takeFirst(restaurantVo.cuisines, 3);
                properties.put("cuisine_names", "" + firstThree.toString());

                int c = 0;
                String temp_cuisine_ids = "";
                for (Cuisine cuisineModel : firstThree) {
                    if (c == 0)
                        temp_cuisine_ids += "[\"" + cuisineModel.getId() + "\"";
                    else if (c == firstThree.size() - 1)
                        temp_cuisine_ids += ",\"" + cuisineModel.getId() + "\"]";
                    else
                        temp_cuisine_ids += ",\"" + cuisineModel.getId() + "\"";

                    if (c == 0 && c == firstThree.size() - 1)
                        temp_cuisine_ids += "]";
                    c++;
                }
                properties.put("cuisine_ids", temp_cuisine_ids + "");
            }
        }
    }

    /**
     * Adds vendor parameters, then one JSON entry per cart line that has a product. Lines without
     * a product are skipped and do not use up a key number.
     */
    private static void addCartParams(Map<String, String> properties) {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            addVendorParams(properties, shoppingCart.getVendor());

            if (shoppingCart.getProducts() != null) {
                int i = 0;
                for (LocalShoppingCartProduct localShoppingCartProduct : shoppingCart.getProducts()) {
                    if (localShoppingCartProduct.getProduct() != null) {
                        JSONObject json_object = new JSONObject();
                        try {
                            // Without a variation, the entry carries only currency and quantity.
                            if (localShoppingCartProduct.getVariation() != null) {
                                json_object.put("dish_id", "" + localShoppingCartProduct.getVariation().getId());
                                json_object.put("price", "" + localShoppingCartProduct.getVariation().price);
                            }
                            json_object.put("currency", currencyCodeFor(PreferencesStore.getSelectedCountryCode()));
                            json_object.put("quantity", "" + localShoppingCartProduct.getQuantity());
                            // Keys run dish_id, dish_id1, dish_id2 and so on. For three lines
                            // where the second has no product, the keys are dish_id and dish_id1.
                            String key = (i == 0) ? "dish_id" : (("dish_id") + i);
                            properties.put(key, json_object.toString());
                            i++;
                        } catch (JSONException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads city, area and language from the country data in SessionStorage. Each group is written
     * only when its part is present, and null country data adds nothing.
     */
    private static void addLocationParams(Map<String, String> properties) {
        CountryLocalData countryLocalData = SessionStorage.getCountryData();

        if (countryLocalData != null) {
            if (countryLocalData.getCity() != null) {
                properties.put("city", countryLocalData.getCity().getName());
                properties.put("city_id", "" + countryLocalData.getCity().getId());
            }
            if (countryLocalData.getArea() != null) {
                properties.put("area_id", "" + countryLocalData.getArea().getId());
                // When the location tracking id is set it overwrites the area_id just taken from the area id. Callers that
                // build fb_content_id read whichever value ends up here.
                if (countryLocalData.getArea().getLocationTrackingId() != null) {
                    properties.put("area_id", "" + countryLocalData.getArea().getLocationTrackingId());
                }
                properties.put("area_name", countryLocalData.getArea().getName());
                if (countryLocalData.getArea().getPostcode() != null) {
                    properties.put("zip_code", countryLocalData.getArea().getPostcode());
                }

                // Coordinates are written only when latitude or longitude is non-zero. If both are zero,
                // neither latitude nor longitude is sent.
                if (countryLocalData.getArea().getLatitude() != 0 || countryLocalData.getArea().getLongitude() != 0) {
                    properties.put("latitude", "" + countryLocalData.getArea().getLatitude());
                    properties.put("longitude", "" + countryLocalData.getArea().getLongitude());
                }
            }
            // The language code and the language id are written as a pair.
            if (countryLocalData.getLanguage() != null) {
                properties.put("language", "" + countryLocalData.getLanguage().getCode());
                properties.put("language_id", "" + countryLocalData.getLanguage().getId());
            }
        }
    }

    /**
     * Mutates and returns the map passed in, not a copy. Callers' hash_fb and properties are
     * therefore the same object, and later puts show up in both. A null map is replaced by a new
     * one holding only the two counts.
     */
    private static HashMap<String, String> addTotals(HashMap<String, String> properties) {
        if (properties == null) {
            properties = new HashMap<String, String>();
        }

        properties.put("amount_transactions", "" + SessionStorage.getTransactionCount());
        properties.put("amount_sessions", "" + SessionStorage.getSessionCount());

        return properties;
    }

    /**
     * Returns a subList view of the first min(size, n) elements. For example, 5 elements with n =
     * 3 give indices 0 to 2, and 2 elements give both. A negative n makes subList throw.
     */
    public static <T> List<T> takeFirst(List<T> list, int n) {
        return list.subList(0, list.size() <= n ? list.size() : n);
    }
}
