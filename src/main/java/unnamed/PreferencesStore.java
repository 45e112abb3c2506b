/*
 * Static access layer over five SharedPreferences files, the default one plus files for abandoned
 * carts, the single saved cart, translations and reload configuration, holding settings, carts,
 * checkout responses, counters and generic keyed values. init must run first: it opens every file
 * and then moves legacy cart and translation entries out of the default file once. Many accessors
 * return null, 0 or false while a file is still null, but the generic getters and setters and the
 * reload-configuration methods use their file directly. Carts, translations and checkout responses
 * are stored as Gson JSON strings under keys that end in a country code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PreferencesStore {
    /*
	 * Default Preferences
	 */
    private static SharedPreferences defaultPrefs;

    private static SharedPreferences translationsPrefs;
    private static SharedPreferences abandonedCartPrefs;
    private static SharedPreferences savedCartPrefs;
    private static SharedPreferences reloadConfigPrefs;

    private static void cleanDeprecatedPrefs() {
        // Guarded by the cleaned_prefs flag written at the end, so the move happens only until
        // that flag is stored; reset clears the flag along with the default file.
        if (!defaultPrefs.getBoolean("cleaned_prefs", false)) {
            final Map<String, ?> AllEntries = defaultPrefs.getAll();
            final ArrayList<String> toDelete = new ArrayList<>();
            for (Map.Entry<String, ?> entry : AllEntries.entrySet()){
                String key = entry.getKey();
                String translationsKey = "translated_strings_language_%s";
                // Keeps all but the last four characters, giving the prefix
                // translated_strings_languag, which every per-country translation key contains.
                int stringLength = translationsKey.length() - 4;
                translationsKey = translationsKey.substring(0, stringLength);

                // The plain saved_cart key moves to the savedCart file, and per-country keys such
                // as saved_cart_XX move to abandonedCarts.
                if (key != null && key.contains("saved_cart")) {
                    toDelete.add(key);
                    SharedPreferences prefs = abandonedCartPrefs;
                    if (key.equals("saved_cart")) {
                        prefs = savedCartPrefs;
                    }
                    // Both target files must already be open, which is why init opens them before
                    // calling this method.
                    prefs.edit().putString(key, (String) entry.getValue()).apply();
                } else if (key != null && key.contains(translationsKey)) {
                    toDelete.add(key);
                    translationsPrefs.edit().putString(key, (String) entry.getValue()).apply();
                }
            }

            // Copied keys are removed in one editor batch after the loop, so each old entry stays
            // until every value has been copied.
            if (toDelete.size() > 0) {
                final SharedPreferences.Editor editor = defaultPrefs.edit();
                for (String key : toDelete) {
                    editor.remove(key);
                }
                editor.apply();
            }

            defaultPrefs.edit().putBoolean("cleaned_prefs", true).apply();
        }
    }

    /**
     * Must run before the reload-configuration and generic accessors, and must open the other
     * files before cleanDeprecatedPrefs writes into them.
     */
    public static void init(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        abandonedCartPrefs = context.getSharedPreferences("abandonedCarts", Context.MODE_PRIVATE);
        savedCartPrefs = context.getSharedPreferences("savedCart", Context.MODE_PRIVATE);
        translationsPrefs = context.getSharedPreferences("translations", Context.MODE_PRIVATE);
        reloadConfigPrefs = context.getSharedPreferences("reloadConfiguration", Context.MODE_PRIVATE);
        cleanDeprecatedPrefs();
    }

    /**
     * Clears four of the files; reloadConfiguration values are neither reopened nor cleared and so
     * survive a reset.
     */
    public static void reset(Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        abandonedCartPrefs = context.getSharedPreferences("abandonedCarts", Context.MODE_PRIVATE);
        savedCartPrefs = context.getSharedPreferences("savedCart", Context.MODE_PRIVATE);
        translationsPrefs = context.getSharedPreferences("translations", Context.MODE_PRIVATE);

        defaultPrefs.edit().clear().apply();
        abandonedCartPrefs.edit().clear().apply();
        savedCartPrefs.edit().clear().apply();
        translationsPrefs.edit().clear().apply();
    }

    public static String getSelectedCountryCode() {
        // Null when never set or before init; keys built from it with String.format then contain
        // the text null.
        return defaultPrefs != null ? defaultPrefs.getString("selected_country_code", null) : null;
    }

    public static String getSelectedCountryUrl() {
        // Empty string before init or when nothing was stored.
        return defaultPrefs != null ? StringPassThrough.passThrough(defaultPrefs.getString("selected_country_url", "")) : "";
    }

    /**
     * Code and URL go through one editor, so they are applied together.
     */
    public static void setSelectedCountry(String code, String url) {
        if (defaultPrefs != null) {
            defaultPrefs.edit()
                    .putString("selected_country_code", code)
                    .putString("selected_country_url", url)
                    .apply();
        }
    }

    public static HashMap<String, String> getTranslations(String countryCode) {
        HashMap<String, String> translations = null;

        if (translationsPrefs != null) {
            // Keys carry the country code, e.g. translated_strings_language_XX; null comes back
            // when nothing was stored or before init.
            String translationsKey = String.format("translated_strings_language_%s", countryCode);
            String translationsAsJson = translationsPrefs.getString(translationsKey, null);
            if (translationsAsJson != null) {
                Gson gson = new Gson();
                // TypeToken supplies the generic HashMap type, which a plain class literal cannot
                // express to Gson.
                Type type = new TypeToken<HashMap<String, String>>() {
                }.getType();
                translations = gson.fromJson(translationsAsJson, type);
            }
        }

        return translations;
    }

    public static void saveCart(String countryCode, ShoppingCart sc) {
        // Per-country carts go to abandonedCarts under saved_cart_<code>, the same key
        // readCartData and getSavedCartFor read.
        String key = String.format("saved_cart_%s", countryCode);
        writeCart(key, sc, abandonedCartPrefs);
    }

    /**
     * Reload values are kept per selected country and default to 0; these methods use
     * reloadConfigPrefs without a null check, so init must have run.
     */
    public static int getFullReloadConfiguration() {
        String key = String.format("full_reload_configuration_%s", getSelectedCountryCode());
        return reloadConfigPrefs.getInt(key, 0);
    }

    public static int getLocationReloadConfiguration() {
        String key = String.format("location_reload_configuration_%s", getSelectedCountryCode());
        return reloadConfigPrefs.getInt(key, 0);
    }

    public static void setLocationReloadConfiguration(int reload) {
        String key = String.format("location_reload_configuration_%s", getSelectedCountryCode());
        reloadConfigPrefs.edit().putInt(key, reload).apply();
    }

    public static void setFullReloadConfiguration(int reload) {
        String key = String.format("full_reload_configuration_%s", getSelectedCountryCode());
        reloadConfigPrefs.edit().putInt(key, reload).apply();
    }

    public static void setConfigurationInstalled(boolean installed) {
        reloadConfigPrefs.edit().putBoolean("is_installed_configuration", installed).apply();
    }

    public static boolean isConfigurationInstalled() {
        return reloadConfigPrefs.getBoolean("is_installed_configuration", false);
    }

    /**
     * The cart data that saveCart stored for the selected country (SaveCartTask, when the
     * restaurant is left with a cart), or null.
     */
    public static String readCartData() {
        String key = String.format("saved_cart_%s", getSelectedCountryCode());
        return abandonedCartPrefs != null ? abandonedCartPrefs.getString(key, null) : null;
    }

    /**
     * The cart of stored cart data, as readCart parses it; null for no data or data that does not
     * parse.
     */
    public static ShoppingCart toCart(String scAsJson) {
        ShoppingCart shoppingCart = null;
        if (scAsJson != null) {
            try {
                shoppingCart = new Gson().fromJson(scAsJson, ShoppingCart.class);
            } catch (Exception e) {
            }
            if (shoppingCart != null) {
                // Only a parsed cart gets restoreTransientState; a parse failure or null input
                // yields null.
                shoppingCart.restoreTransientState();
            }
        }
        return shoppingCart;
    }

    public static ShoppingCart getSavedCartFor(String countryCode) {
        String key = String.format("saved_cart_%s", countryCode);
        return readCart(key, abandonedCartPrefs);
    }

    /**
     * A null cart removes the stored saved cart instead of writing JSON null.
     */
    public static void setSavedCart(ShoppingCart sc) {
        if (sc != null) {
            writeCart("saved_cart", sc, savedCartPrefs);
        } else {
            clearSavedCart();
        }
    }

    private static void clearSavedCart() {
        if (savedCartPrefs != null) {
            savedCartPrefs.edit().remove("saved_cart").apply();
        }
    }

    public static ShoppingCart getSavedCart() {
        return readCart("saved_cart", savedCartPrefs);
    }

    private static void writeCart(String key, ShoppingCart sc, SharedPreferences prefs) {
        if (prefs != null) {
            try {
                Gson gson = new Gson();
                // An OutOfMemoryError while building the JSON is caught before putString, so the
                // previous value stays in place.
                prefs.edit().putString(key, gson.toJson(sc)).apply();
            } catch (OutOfMemoryError e) {
            }
        }
    }

    private static ShoppingCart readCart(String key, SharedPreferences prefs) {
        ShoppingCart shoppingCart = null;
        if (prefs != null) {
            String scAsJson = prefs.getString(key, null);
            if (scAsJson != null) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<ShoppingCart>() {
                    }.getType();
                    shoppingCart = gson.fromJson(scAsJson, type);
                } catch (Exception e) {
                }

                if (shoppingCart != null) {
                    shoppingCart.restoreTransientState();
                }
            }
        }
        return shoppingCart;
    }

    public static void setTranslations(String countryCode, HashMap<String, String> translations) {
        if (translationsPrefs != null) {
            String translationsKey = String.format("translated_strings_language_%s", countryCode);
            Gson gson = new Gson();
            translationsPrefs.edit().putString(translationsKey, gson.toJson(translations)).apply();
        }
    }

    /**
     * Stores the response JSON and the save time in milliseconds under two keys for the country;
     * getCheckoutTime reads the second, 0 when absent.
     */
    public static void saveCheckoutResponse(CheckoutResponse response, String countryCode) {
        if (defaultPrefs != null) {
            String key = String.format("order_checkout_%s", countryCode);
            Gson gson = new Gson();
            defaultPrefs.edit().putString(key, gson.toJson(response)).apply();
            key = String.format("order_checkout_time_%s", countryCode);
            defaultPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    public static CheckoutResponse getCheckoutResponse(String countryCode) {
        if (defaultPrefs != null) {
            String key = String.format("order_checkout_%s", countryCode);
            String responseAsJson = defaultPrefs.getString(key, null);
            if (responseAsJson != null) {
                Gson gson = new Gson();
                try {
                    Type type = new TypeToken<CheckoutResponse>() {
                    }.getType();
                    // JSON that does not parse falls through to the null return.
                    return (CheckoutResponse) gson.fromJson(responseAsJson, type);
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    public static long getCheckoutTime(String countryCode) {
        long time = 0;

        if (defaultPrefs != null) {
            String key = String.format("order_checkout_time_%s", countryCode);
            time = defaultPrefs.getLong(key, 0);
        }

        return time;
    }

    public static void clearCheckoutResponse(String countryCode) {
        if (defaultPrefs != null) {
            String key = String.format("order_checkout_%s", countryCode);
            defaultPrefs.edit().remove(key).apply();
            key = String.format("order_checkout_time_%s", countryCode);
            defaultPrefs.edit().remove(key).apply();
        }
    }

    /**
     * Increments order_status_closed, e.g. from 2 to 3, only while the popup flag is off, then
     * turns that flag on, so repeated calls count once until show_order_popup is cleared
     * elsewhere.
     */
    public static void markOrderClosed() {
        if (defaultPrefs != null) {
            int closedStatus = getOrderStatusClosed();

            if (shouldShowOrderPopup() == false) {
                final int newOrderStatusClosed = closedStatus + 1;
                defaultPrefs.edit().putInt("order_status_closed", newOrderStatusClosed).
                        apply();
                defaultPrefs.edit().putBoolean("show_order_popup", true).apply();
            }
        }
    }

    public static int getOrderStatusClosed() {
        return defaultPrefs != null ? defaultPrefs.getInt("order_status_closed", 0) : 0;
    }

    public static boolean shouldShowOrderPopup() {
        return (defaultPrefs != null) && defaultPrefs.getBoolean("show_order_popup", false);
    }

    /**
     * Opens the default file lazily from the application instance, so the callers below work even
     * before init; the other files stay null.
     */
    public static SharedPreferences getPrefs() {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(FoodpandaApplication.getInstance());
        }
        return defaultPrefs;
    }

    /**
     * The generic accessors use defaultPrefs with no null check and need init or getPrefs to have
     * run; a null value given to putString removes the key.
     */
    public static void setString(String key, String value) {
        defaultPrefs.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        return defaultPrefs.getString(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        defaultPrefs.edit().putBoolean(key, value).apply();
    }

    public static void setInt(String key, int value) {
        defaultPrefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultVal) {
        return defaultPrefs.getInt(key, defaultVal);
    }

    public static void setLong(String key, long value) {
        defaultPrefs.edit().putLong(key, value).apply();
    }

    public static long getLong(String key, int defaultVal) {
        return defaultPrefs.getLong(key, defaultVal);
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        return defaultPrefs.getBoolean(key, defaultVal);
    }

    /**
     * Stored per selected country through getPrefs, so it works even before init.
     */
    public static int getOrdersNotSeen() {
        final String countryCode = getSelectedCountryCode();
        final String keyCode = String.format("ordersNotSeen_%s", countryCode);
        return getPrefs().getInt(keyCode, 0);
    }

    public static void setOrdersNotSeen(int ordersNotSeen) {
        final String countryCode = getSelectedCountryCode();
        final String keyCode = String.format("ordersNotSeen_%s", countryCode);
        getPrefs().edit().putInt(keyCode, ordersNotSeen).apply();
        // A positive count sets firstOrderEver to 0, even after markNotFirstOrder had moved it to
        // 1.
        if (ordersNotSeen > 0) {
            getPrefs().edit().putInt("firstOrderEver", 0).apply();
        }
    }

    public static boolean isFirstOrderEver() {
        // -1 means the key was never written; only 0 counts as a first order.
        return getPrefs().getInt("firstOrderEver", -1) == 0;
    }

    public static void markNotFirstOrder() {
        if (getPrefs().getInt("firstOrderEver", -1) == 0) {
            getPrefs().edit().putInt("firstOrderEver", 1).apply();
        }
    }

    public static boolean canShowRateDialog() {
        // True until disableRateDialog stores false.
        return getPrefs().getBoolean("can_show_rate_dialog", true);
    }

    public static void disableRateDialog() {
        getPrefs().edit().putBoolean("can_show_rate_dialog", false).apply();
    }

    public static void saveAdjustInstall(String network, String adgroup, String campaign, String creative) {
        if (defaultPrefs != null) {
            setString("adjust_install_network", network);
            setString("adjust_install_adgroup", adgroup);
            setString("adjust_install_campaign", campaign);
            setString("adjust_install_creative", creative);
        }
    }

    /**
     * The map is never null: it is empty before init, and a value is null for any field never
     * saved.
     */
    public static HashMap<String, String> getAdjustInstall() {
        HashMap<String, String> values = new HashMap<>();
        if (defaultPrefs != null) {
            values.put(AnalyticsTracker.installNetworkKey, getString("adjust_install_network"));
            values.put(AnalyticsTracker.installAdgroupKey, getString("adjust_install_adgroup"));
            values.put(AnalyticsTracker.installCampaignKey, getString("adjust_install_campaign"));
            values.put(AnalyticsTracker.installCreativeKey, getString("adjust_install_creative"));
        }
        return values;
    }

    public static String getAppboyDeviceId() {
        return defaultPrefs.getString("appboy_unique_device_id", "");
    }

    public static void setAppboyDeviceId(String deviceId) {
        defaultPrefs.edit().putString("appboy_unique_device_id", deviceId).apply();
    }

    public static int getSmsAttempts() {
        // SMS and code attempt counts are kept per selected country and default to 0.
        String key = String.format("sms_attempts_%s", StringUtils.nullToEmpty(getSelectedCountryCode()));
        return defaultPrefs.getInt(key, 0);
    }

    public static void setSmsAttempts(int attempts) {
        String key = String.format("sms_attempts_%s", StringUtils.nullToEmpty(getSelectedCountryCode()));
        defaultPrefs.edit().putInt(key, attempts).apply();
    }

    /**
     * The SMS verification version a code was last requested for; 0 when none was.
     */
    public static int getLastSmsVerificationVersion() {
        return defaultPrefs.getInt("last_sms_verification_version", 0);
    }

    public static void setLastSmsVerificationVersion(int version) {
        defaultPrefs.edit().putInt("last_sms_verification_version", version).apply();
    }

    public static int getCodeAttempts() {
        String key = String.format("code_attempts_%s", StringUtils.nullToEmpty(getSelectedCountryCode()));
        return defaultPrefs.getInt(key, 0);
    }

    public static void setCodeAttempts(int attempts) {
        String key = String.format("code_attempts_%s", StringUtils.nullToEmpty(getSelectedCountryCode()));
        defaultPrefs.edit().putInt(key, attempts).apply();
    }
}
