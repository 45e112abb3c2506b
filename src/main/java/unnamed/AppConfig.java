/*
 * Holds the current country's configuration and the user state in static fields, and stores them
 * in PreferencesStore as Gson JSON strings, many under a fixed key prefix plus a country code.
 * Switching country goes through loadCountryData. It saves the outgoing country via
 * setCountryData, drops cached customers, loads OAuth data into AppSession and refills customer
 * data. Most getters fill their field from storage on first use and return the cached value
 * afterwards, while setters update both the field and the stored value. Customer and guest data
 * move from an older flat-map key to "_wallet_" keys the first time they are read.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.OAuthData;
import com.global.foodpanda.android.data.models.account.UserData;
import com.global.foodpanda.android.data.models.checkout.LastOrder;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import de.greenrobot.event.EventBus;

public class AppConfig {
    /**
     * Configuration for the current country, set by loadCountryData or setCountryData; null until
     * then and after clearCache.
     */
    private static CountryLocalData countryData;
    private static UserData customerData;
    private static UserData guestCustomerData;
    /**
     * Boxed so that null means the value has not yet been read from PreferencesStore; the getter
     * fills it on first use.
     */
    private static Boolean shouldDownloadImages;
    private static Boolean appInstalled;
    private static HashMap<String, List<String>> enabledCreditCards;
    private static HashMap<String, String> forceUpdateMap;
    private static String googleToken;
    /**
     * Zero means not set in this process, so getSessionTimestamp falls back to the stored value.
     */
    private static long sessionTimestamp;

    /**
     * With a country code, loads that country (reusing cached data when the code matches) and the
     * customer for the selected country, then stores false for the configuration-installed flag; a
     * null code only stores true.
     */
    public static void loadConfiguration(String countryCode) {
        if (countryCode != null) {
            countryData = loadCountryData(countryCode);

            getCustomerData();
            PreferencesStore.setConfigurationInstalled(false);
        }
        else{
            PreferencesStore.setConfigurationInstalled(true);

        }
    }

    /**
     * Clears the country, customer, guest and force-update caches; the image, install,
     * credit-card, token and session fields keep their values, and nothing in PreferencesStore is
     * removed.
     */
    public static void clearCache() {
        countryData = null;
        customerData = null;
        guestCustomerData = null;
        forceUpdateMap = null;
    }

    public static void clearLocationSelection() {
        if (countryData != null) {
            countryData.setCity((City) null);
            countryData.setArea((Area) null);
            countryData.setAreas(null);
            countryData.setCities(null);
            // The object is passed back to itself, so setCountryData sees the same country and
            // does not save; the cleared selection stays in memory until saveCountryData runs.
            setCountryData(countryData);
        }
    }

    public static CountryLocalData getCountryData() {
        return countryData;
    }

    /**
     * Returns a new empty object on each call while nothing is loaded; it is not stored, so
     * changes made to it are lost.
     */
    public static CountryLocalData getCountryDataOrDefault(){
        if(countryData!=null)
        return countryData; else{
            return new CountryLocalData();
        }
    }

    /**
     * Replacing a country with null or with a different country first writes the outgoing one to
     * storage. For example, swapping an object for code A for one with code B saves A under
     * configuration_A before the field changes.
     */
    public static void setCountryData( CountryLocalData value ) {
        // persist the previous country before it is replaced by another one
        if ( countryData != null && countryData.getCountry() != null &&
             (value == null || !countryData.getCountry().equals(value.getCountry())) )
        {
            saveCountryData();
        }

        countryData = value;
    }

    /**
     * Serializes the whole current country object under configuration_ plus its country code;
     * nothing is written when no country is loaded. The elapsed time goes to Logger.logSimple.
     */
    public static void saveCountryData() {
        long time = System.currentTimeMillis();
        if (countryData != null && countryData.getCountry() != null) {
            Gson gson = new Gson();
            //save data for selected country
                String countryDataJsonString = gson.toJson(countryData);
                String key = String.format("configuration_%s", countryData.getCountry().getCode());
                PreferencesStore.setString(key, countryDataJsonString);
        }

        Logger.logSimple("save time " + (System.currentTimeMillis() - time));
    }

    public static CountryLocalData loadCountryData(String countryCode) {
        long time = System.currentTimeMillis();

        CountryLocalData data;

        // A cached country with the same code, compared ignoring case, is returned as is with no
        // reload or side effects. countryCode must be non-null whenever a country is cached,
        // because equalsIgnoreCase is called on it.
        if (countryData != null && countryData.getCountry() != null && countryData.getCountry().getCode() != null &&
            countryCode.equalsIgnoreCase(countryData.getCountry().getCode())) {
            data = countryData;
        }

        else {
            // Customer and guest caches belong to the previous country, so they are dropped before
            // the new country's data is read.
            resetUserCache();

            String key = String.format("configuration_%s", countryCode);
            String countryDataString = PreferencesStore.getString(key);
            if (countryDataString != null) {
                Gson gson = new Gson();
                data = gson.fromJson(countryDataString, CountryLocalData.class);
            } else {
                data = null;
            }

            // With nothing stored, the country starts from an empty CountryLocalData, so this
            // method does not return null.
            if (data == null) {
                data = new CountryLocalData();
            }

            // OAuth data comes from the code passed in, while getCustomerData reads the code
            // selected in PreferencesStore, so the loaded customer matches this country only when
            // that code is the selected one.
            AppSession.setOauthData(loadOAuthData(countryCode));
            getCustomerData();

            // Passing null makes setCountryData save the outgoing country first; the direct
            // assignment after it installs the new data without another save check.
            setCountryData(null);
            countryData = data;

            Logger.logSimple("load time " + (System.currentTimeMillis() - time));
        }

        return data;
    }

    /**
     * Reads the customer field directly rather than through getCustomerData, so a customer not yet
     * loaded counts as logged out. A cached customer without valid OAuth data triggers logout,
     * which clears the stored customer and token as a side effect of this check.
     */
    public static boolean isLoggedIn() {
        boolean isLogged = false;


        OAuthData oauth = AppSession.getOauthData();
        if ( customerData != null && customerData.data != null && oauth != null && oauth.isValid() ) {
            isLogged = true;
        }
        else if ( customerData != null && customerData.data != null ) {
            logout();
        }
        return isLogged;
    }

    public static OAuthData loadOAuthData(String countryCode) {
        // load oauth data

        String key = String.format("customer_auth_%s", countryCode);
        String oauthDataString = PreferencesStore.getString(key);
        OAuthData oauthData = null;
        if (oauthDataString != null) {
            Gson gson = new Gson();
            oauthData = gson.fromJson(oauthDataString, OAuthData.class);
        }

        return oauthData;
    }

    /**
     * A null oauthData writes a null string, which clears the stored value; a null country code
     * writes nothing.
     */
    public static void saveOAuthData(String countryCode, OAuthData oauthData) {
        // save oauth data
        if (countryCode != null) {
            String key = String.format("customer_auth_%s", countryCode);
            String oauthDataString = null;
            if (oauthData != null) {
                Gson gson = new Gson();
                oauthDataString = gson.toJson(oauthData);
            }
            PreferencesStore.setString(key, oauthDataString);
        }
    }

    /**
     * Writes under the wallet key for the selected country and refreshes the cache; a null
     * customer or no selected country leaves both untouched, unlike saveGuestCustomerData.
     */
    public static void saveCustomerData(UserData customer){
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if (countryCode != null && customer != null) {
            String key = String.format("customer_data_wallet_%s", countryCode);
            String customerDataString = new Gson().toJson(customer);
            PreferencesStore.setString(key, customerDataString);

            customerData = customer;
        }
    }
    /**
     * Reads the older storage format, a flat JSON object of string values parsed into a sorted map
     * and wrapped in a UserData; returns null when the key holds nothing.
     */
    private static UserData readCustomerData(String key) {
        UserData customer = null;
        String customerDataString = PreferencesStore.getString(key);
        if (customerDataString != null) {
            // stored as a flat string map
            Gson gson = new Gson();
            TreeMap<String,String> data = gson.fromJson(customerDataString, new TypeToken<TreeMap<String,String>>(){}.getType());
            customer = new UserData ( data );
        }
        return customer;
    }

    private static UserData loadCustomerData(String countryCode) {
        // load customer data

        // load old data and clean it at the first time
        UserData customerData = readCustomerData(String.format("customer_data_%s",
                countryCode));
        // Migrates old-format data once: the old key is cleared and the customer is rewritten
        // under the wallet key, so later reads find the wallet entry. saveCustomerData uses the
        // selected country, not countryCode, so the two must match for the data to stay under the
        // same code.
        if (customerData != null) {
            PreferencesStore.setString(String.format("customer_data_%s",
                    countryCode), null);
            saveCustomerData(customerData);
        }

        return customerData;
    }

    private static UserData loadGuestCustomerData(String countryCode) {
        // load guest customer data

        // load old data and clean it at the first time
        UserData guestCustomerData = readCustomerData(String.format("guest_customer_data_%s",
                countryCode));
        // Same one-time migration as for customers, moving the guest from the old key to the guest
        // wallet key of the selected country.
        if (guestCustomerData != null) {
            PreferencesStore.setString(String.format("guest_customer_data_%s",
                    countryCode), null);
            saveGuestCustomerData(guestCustomerData);
        }

        return guestCustomerData;
    }

    // Facebook

    public static void saveFacebookId(String facebookId){
        // Null is stored as an empty string; without a selected country nothing is saved.
        facebookId = StringUtils.nullToEmpty(facebookId);
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if(countryCode!=null){
            PreferencesStore.setString(String.format("facebook_id_%s",countryCode), facebookId);
        }
    }

    private static void clearFacebookId() {
        saveFacebookId("");
    }



    public static String getFacebookId() {
        String countryCode = PreferencesStore.getSelectedCountryCode();
        String id = null;
        if (countryCode != null) {
            id = PreferencesStore.getString(String.format("facebook_id_%s", countryCode));
        }
        // Never returns null: a missing country or stored value gives an empty string.
        return StringUtils.nullToEmpty(id);
    }

    /**
     * Clears both the old and the wallet keys, so a later getCustomerData cannot reload the
     * customer through the migration path. Then blanks the stored id for the same country.
     */
    private static void clearCustomerData() {
        // clear customer data

        customerData = null;
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if (countryCode != null) {
            PreferencesStore.setString(String.format("customer_data_%s", countryCode), null);
            PreferencesStore.setString(String.format("customer_data_wallet_%s", countryCode), null);
        }
        clearFacebookId();
    }
    /**
     * Memory only; stored customer and guest data stay, and the getters reload them for the
     * selected country.
     */
    private static void resetUserCache() {

        customerData = null;
        guestCustomerData = null;
    }

    public static void logout() {
        // clear customer and oauth data

        UserData customerData = getCustomerData();
        if ( customerData != null && customerData.data != null) {
            AnalyticsTracker2.trackLogout(customerData.data.get("id"));
        }

        AppSession.setOauthData(null);
        AppConfig.saveOAuthData(PreferencesStore.getSelectedCountryCode(), null);
        clearCustomerData();

        PreferencesStore.setOrdersNotSeen(0);
    }

    public static void clearFirstOrderFlag() {
        PreferencesStore.setBoolean("customer_first_order", false);
    }

    /**
     * Defaults to true until clearFirstOrderFlag has stored false.
     */
    public static boolean isFirstOrder() {
        boolean firstOrder = true;
        firstOrder = PreferencesStore.getBoolean("customer_first_order", firstOrder);
        return firstOrder;
    }

    public static int getTransactionCount() {
        int count = 0;
        count = PreferencesStore.getInt("amount_transactions", count);
        return count;
    }

    public static void setTransactionCount(int count) {
        PreferencesStore.setInt("amount_transactions", count);
    }

    public static int getSessionCount() {
        int count = 0;
        count = PreferencesStore.getInt("amount_sessions", count);
        return count;
    }

    public static void setSessionCount(int count) {
        PreferencesStore.setInt("amount_sessions", count);
    }

    public static long getSessionTimestamp() {
        // A field value of 0 causes a storage read on every call, so a timestamp of 0 is never
        // served from memory.
        return sessionTimestamp == 0 ? PreferencesStore.getLong("session_timestamp", 0) : sessionTimestamp;
    }

    public static void setSessionTimestamp(long timestamp) {
        sessionTimestamp = timestamp;
        PreferencesStore.setLong("session_timestamp", timestamp);
    }

    public static void setCustomerFlag(boolean value) {
        PreferencesStore.setBoolean("customer_id", value);
    }

    /**
     * A null customer removes the stored guest and clears the cache, unlike saveCustomerData;
     * without a selected country neither changes.
     */
    public static void saveGuestCustomerData(UserData customer){
        String countryCode = PreferencesStore.getSelectedCountryCode();

        if ( countryCode != null ) {

            String key = String.format("guest_customer_data_wallet_%s",countryCode);
            if(customer!=null) {
                String customerDataString = new Gson().toJson(customer);
                PreferencesStore.setString(key, customerDataString);
            }

            else{
                PreferencesStore.setString(key,null);
            }

            guestCustomerData = customer;
        }
    }

    /**
     * Reloads when the cache or its data map is null and a country is selected: a stored wallet
     * entry is parsed directly, otherwise the old-format key is migrated. With no selected country
     * the cached field, possibly null, is returned unchanged.
     */
    public static UserData getCustomerData() {
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if ( (AppConfig.customerData == null || AppConfig.customerData.data == null)
                && countryCode != null) {

            Gson gson = new Gson();
            String customerDataString = PreferencesStore.getString(String.format("customer_data_wallet_%s", countryCode));

            if(TextUtils.isEmpty(customerDataString))
                customerData = loadCustomerData(countryCode);

            else
                customerData = gson.fromJson(customerDataString,UserData.class);
        }

        return customerData;
    }

    /**
     * Same lookup order as getCustomerData, using the guest wallet key and then the old guest key.
     */
    public static UserData getGuestCustomerData() {
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if (( guestCustomerData == null || guestCustomerData.data == null) && countryCode!=null) {
            Gson gson = new Gson();
            String customerDataString = PreferencesStore.getString(String.format("guest_customer_data_wallet_%s", countryCode));
            if (TextUtils.isEmpty(customerDataString)) {

                guestCustomerData = loadGuestCustomerData(countryCode);
            } else {

                guestCustomerData = gson.fromJson(customerDataString, UserData.class);
            }
        }
            return guestCustomerData;
    }

    public static void setShouldDownloadImages(boolean shouldDownloadImages) {
        AppConfig.shouldDownloadImages = shouldDownloadImages;
        PreferencesStore.setBoolean("should_download_images", shouldDownloadImages);
    }


    /**
     * Defaults to true when nothing is stored; the result is cached in the field after the first
     * read.
     */
    public static boolean isShouldDownloadImages() {
        if (shouldDownloadImages == null) {
            shouldDownloadImages = PreferencesStore.getBoolean("should_download_images", true);
        }
        return shouldDownloadImages;
    }
    public static boolean isAppInstalled(){
        if(appInstalled==null) {
            appInstalled = PreferencesStore.getBoolean("app_installed", false);
        }
        return appInstalled;
    }
    public static void setAppInstalled(boolean b){
        appInstalled = b;
        PreferencesStore.setBoolean("app_installed",appInstalled);
    }
    public static void setEnabledCreditCards(HashMap<String, List<String>> enabledCreditCards) {
        AppConfig.enabledCreditCards = enabledCreditCards;
        PreferencesStore.setString("enabled_credit_card",new Gson().toJson(enabledCreditCards));
    }

    /**
     * Parses the stored JSON once into the cache. When nothing is stored, a new empty map is
     * returned each time and the field stays null, so later calls read storage again.
     */
    public static HashMap<String, List<String>> getEnabledCreditCards() {
        if (enabledCreditCards== null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, List<String>>>() {
            }.getType();
            String enabledCreditCardsString = PreferencesStore.getString("enabled_credit_card");
            if (enabledCreditCardsString != null) {
                enabledCreditCards = gson.fromJson(enabledCreditCardsString, type);
            }
        }
        return enabledCreditCards!=null?enabledCreditCards:new HashMap<String, List<String>>();
        }
    public static void setForceUpdate(HashMap<String, String> forceUpdate) {
        forceUpdateMap = forceUpdate;
        PreferencesStore.setString("force_update",new Gson().toJson(forceUpdateMap));
    }

    /**
     * Unlike getEnabledCreditCards, returns null when nothing has been stored.
     */
    public static HashMap<String,String> getForceUpdate() {
        if (forceUpdateMap== null) {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            String forceUpdateString = PreferencesStore.getString("force_update");
            if (forceUpdateString != null) {
                forceUpdateMap = gson.fromJson(forceUpdateString, type);
            }
        }

        return forceUpdateMap;
    }
    /**
     * Expired once more than 86,400,000 ms (one day) have passed since the stored update time;
     * with no stored time the default 0 makes the token expired on first check.
     */
    public static boolean isGoogleTokenExpired(){
        long last_update_time = PreferencesStore.getLong("google_token_update_time",0);
        long delta = System.currentTimeMillis()-last_update_time;
        long oneDay = 24*60*60*1000;
        if(delta>oneDay){
            return true;
        } else{
            return false;
        }
    }

    public static LastOrder getLastOrder(){
        String countryCode = PreferencesStore.getSelectedCountryCode();
        String lastOrderJson = PreferencesStore.getString(String.format("last_order_%s", countryCode));

        if(lastOrderJson!=null){
            return  new Gson().fromJson(lastOrderJson, LastOrder.class);
        }
        else{
            return null;
        }
    }

    public static void saveLastOrder(LastOrder lastOrder){
        String countryCode = PreferencesStore.getSelectedCountryCode();
        if (countryCode != null) {
            String key = String.format("last_order_%s", countryCode);
            String lastOrderString = null;
            if(lastOrder!=null) {
                lastOrderString = new Gson().toJson(lastOrder);
            }
            PreferencesStore.setString(key,lastOrderString);
        }
    }
    /**
     * Returns the cached or stored token at once; a refresh runs on a new thread and only affects
     * later calls. The update time is stored before the thread starts, so calls within the next
     * day start no second refresh even when this one fails.
     */
    public static String getGoogleToken(){
        if(googleToken==null) {
            googleToken = PreferencesStore.getStringOrDefault("google_token", null);
        }

        // refresh the token in the background at most once a day
        if(isGoogleTokenExpired()){
            PreferencesStore.setLong("google_token_update_time", System.currentTimeMillis());
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty("YOUR_CLIENT_ID.apps.googleusercontent.com")) {
                            googleToken = GoogleTokenProvider.getToken(FoodpandaApplication.getInstance(), "YOUR_CLIENT_ID.apps.googleusercontent.com");
                            if (googleToken != null) {
                                Log.v("GOOGLE_NOW", "TOKEN correctly set");
                                PreferencesStore.setString("google_token", googleToken);
                            }
                        }
                    } catch (IOException e) {

                    } catch (GoogleTokenProvider.GoogleAuthUnavailableException e) {

                    } catch (GoogleTokenProvider.GoogleTokenException e) {

                    } catch (GoogleTokenProvider.GoogleAuthRecoverableException e) {
                        // A recoverable error that carries a message clears the stored token and
                        // posts an ErrorEvent on the default EventBus; the in-memory token keeps
                        // its previous value.
                        String errorMessage = e.getErrorMessage();
                        if(errorMessage!=null) {
                            PreferencesStore.setString("google_token",null);
                            EventBus.getDefault().post(new ErrorEvent(errorMessage));
                        }
                    } catch (GoogleTokenProvider.GoogleAuthTransientException e) {

                    }
                }
            });
            t.start();

        }
        Log.v("GOOGLE_NOW","TOKEN "+(googleToken != null ? "set" : "null"));
        return googleToken;
    }
    /**
     * Stores the list as JSON under vendor_list_ plus the selected country. A null list leaves the
     * stored value unchanged, as does an OutOfMemoryError during serialization, which is caught.
     */
    public static void saveVendorList(ArrayList<Vendor> vendors){
        try {
            String countryCode = PreferencesStore.getSelectedCountryCode();
            String key = String.format("vendor_list_%s", countryCode);
            if(vendors!=null) {
                PreferencesStore.setString(key, new Gson().toJson(vendors));

            }
        }
        catch (OutOfMemoryError e){
        }
    }
    /**
     * Starts with an empty list, which is returned when nothing is stored, when parsing throws, or
     * when memory runs out.
     */
    public static ArrayList<Vendor> getVendorList(){
        ArrayList<Vendor> vendors = new ArrayList<>();
        try {
            String countryCode = PreferencesStore.getSelectedCountryCode();

            String vendorsJson = PreferencesStore.getString(String.format("vendor_list_%s", countryCode));
            if (vendorsJson != null) {
                Gson gson = new Gson();
                try {
                    vendors = gson.fromJson(vendorsJson, new TypeToken<ArrayList<Vendor>>() {
                    }.getType());
                } catch (Exception e) {

                }
            }
        }
        catch (OutOfMemoryError e){

        }

            return vendors;
    }
}
