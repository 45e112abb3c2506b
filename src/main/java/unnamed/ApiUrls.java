/*
 * Builds the endpoint URLs of a REST API, each by adding a path to
 * PreferencesStore.getSelectedCountryUrl(). That base is read again on every call, so a change of
 * country affects the next URL built. Query parameters are either written into a format string or
 * added through appendQuery, which picks between '?' and '&'. Location goes in through areaParam
 * as either an area id or coordinates, chosen from the country settings held in SessionStorage.
 * Many endpoints also get a nocache parameter through appendNoCache, and the class keeps no state
 * of its own.
 */
package unnamed;

import android.text.TextUtils;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;

public abstract class ApiUrls {
    public static String oauthTokenUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/oauth2/token");
    }

    public static String configurationUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/configuration";
    }

    public static String citiesUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/cities";
    }

    /**
     * Adds city_id only when the URL is non-empty and a city is given. Otherwise the URL comes
     * back unchanged, so a null city leaves geocodingUrl ending in '?'.
     */
    private static String appendCity(String url, City city) {
        return !TextUtils.isEmpty(url) && city != null ? appendQuery(url, String.format("city_id=%s", String.valueOf(city.getId()))) : url;
    }

    /**
     * Joins query onto url with the right separator: nothing when url already ends in '?', '&'
     * when it holds a '?' elsewhere, and '?' when it has none. For example, '/vouchers' plus
     * 'vendor_id=7' gives '/vouchers?vendor_id=7', and '/areas/geocoding?' plus 'city_id=3' gives
     * '/areas/geocoding?city_id=3'. A null url or an empty query returns url as it was, so an
     * empty areaParam result adds nothing.
     */
    public static String appendQuery(String url, String query) {
        if (url != null && !TextUtils.isEmpty(query)) {
            if (url.contains("?")) {
                if ("?".equalsIgnoreCase(url.substring(url.length() - 1))) {
                    url = url + query;
                } else {
                    url = url + "&" + query;
                }
            } else {
                url = url + "?" + query;
            }
        }

        return url;
    }

    /**
     * Adds a nocache parameter holding 20 letters from AppUtils.randomLetters. Because it goes
     * through appendQuery, it follows any parameters already present.
     */
    public static String appendNoCache(String url) {
        return appendQuery(url, String.format("nocache=%s", AppUtils.randomLetters(20)));
    }

    public static String geocodingUrl(City city) {
        return PreferencesStore.getSelectedCountryUrl() + appendCity("/areas/geocoding?", city);
    }

    public static String geocodingByNameUrl(City city, String name) {
        return PreferencesStore.getSelectedCountryUrl() + appendCity(String.format("/areas/geocoding?name=%1$s", name), city);
    }

    /**
     * The name is formatted in as given, with no encoding here. area_id is added only for a
     * positive areaId; for 0 or less, the URL holds just the name, the extended details flag and
     * any city_id.
     */
    public static String addressGeocodingUrl(String name, City city, int areaId) {
        String url = PreferencesStore.getSelectedCountryUrl() + appendCity(String.format("/addresses/geocoding?name=%1$s&include_extended_details=false", name), city);
        return areaId > 0 ? appendQuery(url, String.format("area_id=%s", String.valueOf(areaId))) : url;
    }

    public static String extendedDetailsUrl(String extendedDetailsId) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/addresses/extended_details?extended_details_id=%1$s", extendedDetailsId);
    }

    /**
     * The area parameter follows a literal '&', so with a null area the URL ends in '&'.
     */
    public static String vendorsUrl(Area area) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/vendors?payment_type=adyen,cod,hosted,no_payment&include=cuisines,food_characteristics,payment_types&%s", areaParam(area));
    }

    public static String discountsUrl(Area area) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/discounts?%s", areaParam(area));
    }

    public static String vendorsMetadataUrl(Area area) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/vendors/metadata?%s", areaParam(area));
    }

    /**
     * Unlike vendorsUrl, this passes the area parameter through appendQuery, so a null area adds
     * no separator.
     */
    public static String vendorUrl(int vendorId, Area area) {
        return appendQuery(PreferencesStore.getSelectedCountryUrl() + String.format("/vendors/%s?payment_type=adyen,cod,hosted,no_payment&include=product_variations,payment_types,discounts,cuisines", Integer.valueOf(vendorId)), areaParam(area));
    }

    /**
     * The area parameter is joined straight after '?', so a null area leaves the URL ending in
     * '?'.
     */
    public static String isDeliverableUrl(int vendorId, Area area) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/vendors/%s/is_deliverable?", vendorId) + areaParam(area);
    }

    public static String vendorMetadataUrl(int vendorId, Area area) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/vendors/%s/metadata?%s", Integer.valueOf(vendorId), areaParam(area));
    }

    /**
     * Returns '' for a null area. When country data and its settings are both present and
     * usesCoordinates() is false, the result is 'area_id=<id>', e.g. 'area_id=12'. In every other
     * case, including missing country data, it is the area's latitude and longitude, e.g.
     * 'latitude=1.3&longitude=103.8'.
     */
    private static String areaParam(Area area) {
        return area != null ? (SessionStorage.getCountryData() != null && SessionStorage.getCountryData().getSettings() != null && !SessionStorage.getCountryData().getSettings().usesCoordinates() ? 1 : 0) != 0 ? String.format("area_id=%s", String.valueOf(area.getId())) : String.format("latitude=%1$s&longitude=%2$s", String.valueOf(area.getLatitude()), String.valueOf(area.getLongitude())) : "";
    }

    /**
     * Parameters come in a fixed order: limit, then the area if any, then offset only when above
     * 0, then nocache last. With no area, offset 0 and limit 10, the result is
     * '<base>/orders/order_history?limit=10&nocache=<letters>'.
     */
    public static String orderHistoryUrl(Area area, int offset, int limit) {
        String url = PreferencesStore.getSelectedCountryUrl() + String.format("/orders/order_history?limit=%s", limit);
        String areaUrl = areaParam(area);
        if (!TextUtils.isEmpty(areaUrl)) {
            url = url + "&" + areaUrl;
        }

        if (offset > 0) {
            url = url + String.format("&offset=%s", offset);
        }

        return appendNoCache(url);
    }

    public static String cmsUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/cms";
    }

    public static String forgotPasswordUrl(String countryCode) {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + String.format("/customers/forgot_password/%1$s?allow_deeplink=true", countryCode));
    }

    /**
     * offset is added for any non-zero value, negatives included. Unlike the order history URL,
     * this one gets no nocache parameter.
     */
    public static String reviewsUrl(int vendorId, int limit, int offset) {
        String url = PreferencesStore.getSelectedCountryUrl() + String.format("/reviews?vendor_id=%s&limit=%s", vendorId, limit);
        if (offset != 0) {
            url = url + String.format("&offset=%s", offset);
        }

        return url;
    }

    public static String reviewsBaseUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/reviews";
    }

    public static String calculateOrderUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/orders/calculate");
    }

    /**
     * The vendor filter is added only for a positive id and comes before nocache. For example,
     * vendorId 7 gives '/customers/addresses?vendor_id=7&nocache=<letters>'.
     */
    public static String addressesUrl(int vendorId) {
        String url = PreferencesStore.getSelectedCountryUrl() + "/customers/addresses";
        return appendNoCache(vendorId > 0 ? appendQuery(url, String.format("vendor_id=%s", vendorId)) : url);
    }

    public static String vouchersUrl(int vendorId) {
        String url = PreferencesStore.getSelectedCountryUrl() + "/vouchers";
        return vendorId > 0 ? appendQuery(url, String.format("vendor_id=%s", String.valueOf(vendorId))) : url;
    }

    public static String walletBalanceUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/wallet/balance";
    }

    public static String createGuestUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers/create_guest");
    }

    public static String guestOrderUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/orders/guest_order");
    }

    public static String addressUrl(int addressId) {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + String.format("/customers/addresses/%s", Integer.valueOf(addressId)));
    }

    public static String customersUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers");
    }

    /**
     * Yields '/customers/password?include=oauth_access_token&nocache=<letters>', because
     * appendQuery sees the '?' already present when it adds the second parameter.
     */
    public static String passwordUrl() {
        String url = PreferencesStore.getSelectedCountryUrl() + "/customers/password";
        return appendNoCache(appendQuery(url, "include=oauth_access_token"));
    }

    public static String ordersUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/orders");
    }

    public static String translationsUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/translations";
    }

    public static String adyenCardsUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/payments/adyen/cards");
    }

    public static String orderPaymentUrl(String orderCode) {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + String.format("/orders/%s/payment", orderCode));
    }

    public static String oneClickUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/payments/adyen/payment_one_click");
    }

    public static String oneClickGuestUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/payments/adyen/payment_one_click_guest");
    }

    public static String adyenCardUrl(long adyenCardId) {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + String.format("/payments/adyen/cards/%s",  Long.valueOf(adyenCardId)));
    }

    public static String savedCardsUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/payments/adyen/cards");
    }

    /**
     * useAreas picks either the areas or the addresses reverse geocoding path, and both ask for a
     * single result with limit=1. The doubles are formatted with %s, so latitude 1.5 gives
     * 'latitude=1.5'.
     */
    public static String reverseGeocodingUrl(double latitude, double longitude, boolean useAreas) {
        String postfix = useAreas ? String.format("/areas/geocoding_reverse?latitude=%1$s&longitude=%2$s&limit=1", latitude, longitude) : String.format("/addresses/geocoding_reverse?latitude=%1$s&longitude=%2$s&limit=1", latitude, longitude);
        return PreferencesStore.getSelectedCountryUrl() + postfix;
    }

    public static String emailCheckUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers/email-check");
    }

    public static String socialLoginUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl()  + "/social-login");
    }

    /**
     * With includeCart true and an area in id form with id 3, the URL becomes
     * '/orders/<code>/info?include=vendor_cart&area_id=3'. With includeCart false, the area
     * parameter opens the query with '?' instead.
     */
    public static String orderInfoUrl(String orderCode, boolean includeCart, Area area) {
        String url = PreferencesStore.getSelectedCountryUrl() + String.format("/orders/%s/info", orderCode);
        if (includeCart) {
            url = appendQuery(url, "include=vendor_cart");
        }

        return appendQuery(url, areaParam(area));
    }

    public static String orderStatusUrl(String orderCode) {
        return PreferencesStore.getSelectedCountryUrl() + String.format("/orders/%s/status", orderCode);
    }

    public static String confirmationUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers/confirmation");
    }

    public static String verificationUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers/verification");
    }

    public static String mobilePhoneUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl() + "/customers/mobilephone");
    }

    public static String newsletterUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/newsletter/subscribe";
    }

    public static String resetUrl() {
        return PreferencesStore.getSelectedCountryUrl() + "/customers/reset";
    }

    public static String helpRequestUrl() {
        return appendNoCache(PreferencesStore.getSelectedCountryUrl()  + "/customers/request-help");
    }
}
