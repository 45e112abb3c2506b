package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.foodpanda.android.data.models.events.EventAction;
import com.global.foodpanda.android.data.models.events.LocalEvent;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * General-purpose helper methods.
 */
public abstract class AppInfo {

    /**
     * Used only by hashColor; randomLetters draws from sharedRandom instead.
     */
    private static final Random random = new Random();
    /**
     * Package-visible and not final, so replacing it changes every string randomLetters produces.
     */
    static Random sharedRandom = new Random();

    public static boolean contains(int[] array, int value) {
        if (array != null) {
            for (int item : array) {
                if (item == value) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A null countryCode falls back to the saved selection. The match ignores case, so "DE" and
     * "de" find the same country.
     */
    public static Country findCountryByCode(String countryCode, Collection<Country> countries) {
        if (countryCode == null) {
            countryCode = PreferencesStore.getSelectedCountryCode();
        }

        if ((countries == null) || (countryCode == null)) {
            return null;
        }

        for (Country country : countries) {
            if (countryCode.equalsIgnoreCase(country.getCode())) {
                return country;
            }
        }

        return null;
    }

    /**
     * @param context The context.
     * @return The detected country code, or null if detection failed; the SIM and network codes are lowercase.
     */
    public static String getCountryCode(Context context) {
        // Starts from the configuration's country, which is usually uppercase. A two-letter SIM
        // code then overrides it in lowercase.
        String locale;
        try {
            // Attempt to determine the current country code.
            locale = context.getResources().getConfiguration().locale.getCountry();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // First try the SIM card.

            final String simCode = tm.getSimCountryIso();
            if ((simCode != null) && (simCode.length() == 2)) {
                locale = simCode.toLowerCase(Locale.US);
            }

            // If we still haven't found it, try the network.
            if (((simCode == null) || (simCode.length() != 2)) && (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)) {
                String networkCode = tm.getNetworkCountryIso();
                if ((networkCode != null) && (networkCode.length() == 2)) {
                    locale = networkCode.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing telephony service, yields null rather than a partial
            // result.
            locale = null;
        }

        return locale;
    }

    public static City findCityById(int cityId, Collection<City> cities) {
        if (cities == null) { return null; }
        for (City city : cities) {
            if (city.getId() == cityId) {
                return city;
            }
        }
        return null;
    }

    public static Language findLanguageByPrefix(String prefix, Collection<Language> languages) {
        if ((languages == null) || (prefix == null)) { return null; }
        for (Language language : languages) {
            // Every language code must have at least two characters, or substring throws. "en_US"
            // matches the prefix "EN".
            if (prefix.equalsIgnoreCase(language.getCode().substring(0, 2))) {
                return language;
            }
        }
        return null;
    }

    public static Language findLanguageByCode(String code, Collection<Language> languages) {
        if ((languages == null) || (code == null)) { return null; }
        for (Language language : languages) {
            if (code.equalsIgnoreCase(language.getCode())) {
                return language;
            }
        }
        return null;
    }

    /**
     * Returns true whenever it cannot prove there are none: null config, either selection flag
     * off, or a null area. Only an enabled config with an empty or null list gives false.
     */
    public static boolean hasSubAreas(Area area, ApiConfiguration apiConfiguration) {
        if ((apiConfiguration != null) && apiConfiguration.isAreaSelectionEnabled()
                && apiConfiguration.isSubAreaSelectionEnabled() && (area != null)) {
            ArrayList<Area> subAreas = area.getSubAreas();
            return !((subAreas == null) || (subAreas.size() == 0));
        }

        return true;
    }

    /**
     * Null or empty text is returned unchanged. Space characters are kept, so "a-b c!" becomes "ab
     * c".
     */
    public static String keepLettersAndDigits(String text) {
        if (!TextUtils.isEmpty(text)) {
            int length = text.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char character = text.charAt(i);
                if (Character.isLetterOrDigit(character) || Character.isSpaceChar(character)) {
                    sb.append(character);
                }
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Removes the diacritical marks from a string.
     *
     * @param text The string being processed.
     * @return The same string without the diacritical marks.
     */
    public static String removeDiacritics(String text) {
        // NFD splits a composed letter into its base plus a combining mark, for example "é" into
        // "e" and U+0301. Dropping the marks then turns "Café" into "Cafe". Null stays null.
        String normalized = text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFD);
        if (normalized != null) {
            int length = normalized.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length; i++) {
                char character = normalized.charAt(i);
                int type = Character.getType(character);
                if ((type != Character.NON_SPACING_MARK) && (type != Character.COMBINING_SPACING_MARK) &&
                        (type != Character.ENCLOSING_MARK)) {
                    sb.append(character);
                }
            }
            normalized = sb.toString();
        }
        return normalized;
    }

    /**
     * Applies the given language and refreshes the translator.
     * Sets the application locale to the one specified in the language object.
     * This method also calls {@link Translator#reload(LoadingEvents.LoadingListener)}.
     *
     * @param language The language to apply. Can be null, in which case this method does nothing.
     * @param context  The context.
     * @return true only if the language was set; false if language was null, the language code was empty or the same as current.
     */
    @SuppressLint("NewApi")
    public static boolean applyLanguage(Language language, Context context) {
        if (language != null) {
            String languageCode = language.getLanguageCode();

            if (!TextUtils.isEmpty(languageCode)) {
                String countryCode = Language.getCountryCode(language.getCode());
                // Compares against the JVM default locale, not the resources' configuration.
                Locale oldLocale = Locale.getDefault();

                // Exit if the language is the same as what we have.
                if (TextUtils.equals(languageCode, oldLocale.getLanguage()) &&
                        TextUtils.equals(countryCode, oldLocale.getCountry())) {
                    return false;
                }

                Locale locale = new Locale(languageCode, countryCode);
                // The default locale is set before the configuration is updated and the translator
                // reloaded, so both see the new locale.
                Locale.setDefault(locale);

                Resources res = context.getResources();
                Configuration config = res.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    config.setLocale(locale);
                } else {
                    //noinspection deprecation
                    config.locale = locale;
                }
                res.updateConfiguration(config, context.getResources().getDisplayMetrics());

                // The translator gets a LoadingEvents.LoadingListener only when the context itself is one, otherwise
                // null.
                Translator.getInstance().reload(context instanceof LoadingEvents.LoadingListener ? (LoadingEvents.LoadingListener) context : null);
                return true;
            }
        }

        return false;
    }

    /**
     * Cancels all requests currently under execution which haven't been cancelled previously.
     */
    public static void cancelAllRequests() {
        // An empty filter text matches every request that is not already cancelled.
        cancelRequestsMatching("");
    }

    /**
     * Cancels all requests under execution which haven't been cancelled previously,
     * where the tag contains the specified text.
     *
     * @param url The string which should be present in a request's tag in order for it to be cancelled.
     */
    public static void cancelRequestsMatching(final String url) {
        AppSession.getComponent().cancelAll(new ImageRequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Request tags must be Strings or null; any other tag type makes this cast throw.
                // Null tags match only the empty filter.
                String requestUrl = (String) request.getTag();
                return (TextUtils.isEmpty(url) || ((requestUrl != null) && requestUrl.contains(url)))
                        && !request.isCanceled();
            }
        });
    }

    /**
     * @param tag The tag by which to find the requests to cancel.
     * @see Request#getTag()
     */
    public static void cancelRequestsByTag(final String tag) {
        AppSession.getComponent().cancelAll(new ImageRequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // tag must not be null. Requests already cancelled are skipped.
                return tag.equals(request.getTag()) && !request.isCanceled();
            }
        });
    }

    /**
     * These three are shared by every call to formatPrice and are mutated on each call.
     */
    private static DecimalFormatSymbols decimalSymbols;
    private static String cachedLanguage = null;
    private static DecimalFormat decimalFormat;

    /**
     * Formats the given price according to {@link ApiConfiguration}.
     *
     * @param price The price to be formatted; can be 0, null or negative.
     * @return The formatted price, or null if no ApiConfiguration is found or if currency is not set.
     */
    public static String formatPrice(Double price) {
        ApiConfiguration apiConfiguration = AppConfig.getCountryData().getApiConfiguration();

        // Null and negative prices are formatted as 0. This happens before the configuration
        // check, which may still return null.
        if ((price == null) || (price < 0)) {
            price = 0d;
        }

        if ((apiConfiguration == null) || (apiConfiguration.getCurrencySymbol() == null)) {
            return null;
        }

        // The symbols and format are rebuilt only when the default language changes, for example
        // after applyLanguage.
        if ((decimalSymbols == null) || !Locale.getDefault().getLanguage().equals(cachedLanguage)) {
            decimalSymbols = DecimalFormatSymbols.getInstance(Locale.getDefault());
            cachedLanguage = Locale.getDefault().getLanguage();
            decimalFormat = new DecimalFormat();
        }

        decimalSymbols.setCurrencySymbol(apiConfiguration.getCurrencySymbol());

        // A '\0' separator in the configuration means the locale's own separator is kept.
        if (apiConfiguration.getDecimalSeparator() != '\0') {
            decimalSymbols.setDecimalSeparator(apiConfiguration.getDecimalSeparator());
        }

        if (apiConfiguration.getGroupingSeparator() != '\0') {
            decimalSymbols.setGroupingSeparator(apiConfiguration.getGroupingSeparator());
        }

        int decimalPlaces = apiConfiguration.getDecimalPlaces();
        // decimalPlaces 0 or less gives "#,###". With 2 the pattern becomes "#,##0.00", so 1234.5
        // becomes "1,234.50".
        String modifier = "#,###"; // just a normal thousand separated number
        if (decimalPlaces > 0) {
            modifier = "#,##0."; // thousand separated number with decimals following..
            while (decimalPlaces > 0) {
                modifier = modifier + "0"; // add 0s for decimals needed
                decimalPlaces = decimalPlaces - 1;
            }
        }

        decimalFormat.applyPattern(modifier);
        decimalFormat.setDecimalFormatSymbols(decimalSymbols);

        String formattedPrice = decimalFormat.format(price);
        // Drops an all-zero fraction, so "12.00" becomes "12" and, with one decimal place, "12.0"
        // becomes "12". "1,234.50" is kept as is.
        if (formattedPrice.endsWith(apiConfiguration.getDecimalSeparator() + "00")) {
            formattedPrice = formattedPrice.substring(0, formattedPrice.length() - 3);
        } else if (formattedPrice.endsWith(apiConfiguration.getDecimalSeparator() + "0")) {
            formattedPrice = formattedPrice.substring(0, formattedPrice.length() - 2);
        }

        // Only "right", in any case, puts the symbol after the number: "12 X". Anything else,
        // including null, gives "X 12".
        if ("right".equalsIgnoreCase(apiConfiguration.getCurrencyPosition())) {
            formattedPrice = formattedPrice + " " + apiConfiguration.getCurrencySymbol();
        } else {
            formattedPrice = apiConfiguration.getCurrencySymbol() + " " + formattedPrice;
        }

        return formattedPrice;
    }

    /**
     * Sorts the given list in place and returns the same instance; null is returned as null.
     */
    public static ArrayList<Vendor> sortVendors(ArrayList<Vendor> vendors, int orderBy) {
        if (vendors != null) {
            Collections.sort(vendors, vendorComparator(orderBy));
        }
        return vendors;
    }

    /**
     * Compare two vendors by either rating, minimum order, delivery time or delivery fee.
     * Closed vendors and deprioritized vendors are always placed after the others.
     *
     * @param orderBy One of {@link R.string#NEXTGEN_RATING}, {@link R.string#NEXTGEN_MINIMUM_ORDER},
     *                {@link R.string#NEXTGEN_DELIVERY_TIME} or {@link R.string#NEXTGEN_DELIVERY_FEE}.
     * @return The comparator.
     */
    private static Comparator<Vendor> vendorComparator(final int orderBy) {
        return new Comparator<Vendor>() {
            @Override
            public int compare(Vendor lhs, Vendor rhs) {
                // Weights: open 0, closed 1, deprioritized 3. So the order is open, closed,
                // deprioritized open (3), then deprioritized closed (4).
                int lhsPriority = 0, rhsPriority = 0;

                // A null vendor compares equal to anything.
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }

                lhsPriority += lhs.isOpen() ? 0 : 1;
                lhsPriority += lhs.deprioritized ? 3 : 0;

                rhsPriority += rhs.isOpen() ? 0 : 1;
                rhsPriority += rhs.deprioritized ? 3 : 0;
                if (lhsPriority != rhsPriority) {
                    return Integer.valueOf(lhsPriority).compareTo(rhsPriority); // closed vendors always last
                }

                switch (orderBy) {
                    case R.string.NEXTGEN_RATING:
                        // Rating is the only key sorted descending, since rhs is compared against
                        // lhs. The other keys sort ascending.
                        return Double.valueOf(rhs.rating).compareTo(lhs.rating);

                    case R.string.NEXTGEN_MINIMUM_ORDER:
                        return Double.valueOf(lhs.minimumOrder).compareTo(rhs.minimumOrder);

                    case R.string.NEXTGEN_DELIVERY_TIME:
                        return Integer.valueOf(lhs.deliveryTime).compareTo(rhs.deliveryTime);

                    case R.string.NEXTGEN_DELIVERY_FEE:
                        return Double.valueOf(lhs.deliveryFee).compareTo(rhs.deliveryFee);

                    // An unknown orderBy leaves vendors grouped only by priority. Collections.sort
                    // is stable, so the input order is kept within each group.
                    default:
                        return 0;
                }
            }
        };
    }

    /**
     * Used to verify that a text has at least 4 characters.
     *
     * @param text The text to check.
     * @return true if the text has at least 4 characters, false otherwise.
     */
    public static boolean hasMinimumLength(String text) {
        return (text != null) && (text.length() >= 4);
    }

    /**
     * Creates an MD5 hash string from a given string.
     *
     * @param inputString The input string.
     * @return The MD5 string.
     */
    public static String md5Hex(String inputString) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input may hash differently
            // across platforms. Null input throws.
            digest.update(inputString.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte byteResult : messageDigest) {
                // Masking with 0xFF avoids sign extension. Padding keeps two digits per byte, for
                // example 0x0A becomes "0a", giving 32 lowercase hex characters.
                String byteString = Integer.toHexString(0xFF & byteResult);
                while (byteString.length() < 2) {
                    byteString = "0" + byteString;
                }
                hexString.append(byteString);
            }

            result = hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
            // If MD5 is unavailable, the empty string is returned.
            nsae.printStackTrace();
        }

        return result;
    }

    /**
     * Returns true if the two lists contain the same elements, in the same order.
     *
     * @param list1 A list of elements.
     * @param list2 Another list of elements.
     * @param <T>   The type of the elements in the list.
     * @return true if both lists have the same elements.
     */
    public static <T> boolean sameElements(List<T> list1, List<T> list2) {
        boolean result = false;

        // Both null counts as the same; only one null does not.
        if ((list1 == null) || (list2 == null)) {
            if ((list1 == null) && (list2 == null)) {
                result = true;
            }
        } else if (list1.size() == list2.size()) {
            int i = 0;
            for (T list1Item : list1) {
                // Elements of list1 must be non-null, because equals is called on them.
                if (!list1Item.equals(list2.get(i))) {
                    return false;
                }

                ++i;
            }

            result = list1.containsAll(list2);
        }

        return result;
    }

    /**
     * Shows a toast message which was first translated.
     *
     * @param context The context in which to display the toast.
     * @param id      The language identifier.
     */
    public static void showMessageById(Context context, int id) {
        if (context == null) { return; }
        showToast(context, Translator.getInstance().getTextById(context, null, null, id));
    }

    /**
     * Shows a toast message which was first translated, and then formatted as {@link String#format(String, Object...)} would.
     * Useful when you want to translate first, and then format.
     *
     * @param context The context in which to display the toast.
     * @param id      The language identifier.
     * @param format  The format arguments.
     */
    public static void showFormattedMessageById(Context context, int id, Object... format) {
        if (context == null) { return; }
        showToast(context, Translator.getInstance().getTextByIdFormatted(context, null, null, id, format));
    }

    /**
     * Shows the given text in a toast, if the content is valid.
     *
     * @param context The context.
     * @param text    The text to show in the toast.
     */
    /**
     * A new id for a view built in code; callers pass null.
     */
    public static int generateViewId(View view) {
        return View.generateViewId();
    }

    public static void showToast(Context context, String text) {
        if ((context != null) && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the keyboard for the focused field. Does not hide the keyboard beforehand.
     *
     * @param context The context.
     * @param view    The view on which to show the keyboard; must be editable.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) { return; }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard.
     *
     * @param context The context.
     * @param view    The view on which the keyboard is currently visible.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) { return; }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns the ID of a string from {@link keys.Values} by its name.
     *
     * @param name The name of the string.
     * @return The ID of the string, or -1 if no such string was found.
     */
    public static int getIdByName(String name) {
        try {
            // Reads a public static int field by reflection. A missing field, a field that is not
            // an int, or a null name all give -1.
            return R.string.class.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Finds which time zone to use as the standard one for the given vendor.
     * Prioritizes the vendor's time zone, and if not set, defaults to the API one.
     *
     * @param vendor The vendor object or null for the API one. Ignored if it has no time zone set.
     * @return The time zone to use.
     */
    public static String resolveTimeZone(Vendor vendor) {
        // Precedence is vendor zone, then API configuration zone, then the device default ID, so a
        // zone ID string is always returned.
        if ((vendor != null) && (vendor.getLocation() != null) && (vendor.getLocation().timeZone != null)) {
            return vendor.getLocation().timeZone;
        }

        return (AppConfig.getCountryData() != null) && (AppConfig.getCountryData().getApiConfiguration() != null)
                && (AppConfig.getCountryData().getApiConfiguration().getTimeZone() != null) ?
                AppConfig.getCountryData().getApiConfiguration().getTimeZone() :
                TimeZone.getDefault().getID();
    }

    /**
     * Checks if a mobile number is valid, using the {@code mobile_number} form element set from the backend.
     * If no validation_regex has been set, the number will be considered valid upon not being empty.
     *
     * @param mobileNumber The mobile number to be checked.
     * @return true if the number is not empty and if it matches the local phone number, false otherwise.
     */
    public static boolean isValidMobileNumber(String mobileNumber) {
        // an empty number is never valid
        boolean isValid = !((mobileNumber == null) || (mobileNumber.length() == 0));

        // Without a full configuration, any non-empty number is accepted.
        if (isValid && (AppConfig.getCountryData() != null) && (AppConfig.getCountryData().getApiConfiguration() != null)
                && (AppConfig.getCountryData().getApiConfiguration().getCustomerForm() != null)
                && (AppConfig.getCountryData().getApiConfiguration().getCustomerForm().getElements() != null)) {

            // Once a configuration exists, the number is valid only if a "mobile_number" element
            // is present. If several are present, the last one decides.
            isValid = false;
            for (FormElement formElement : AppConfig.getCountryData().getApiConfiguration().getCustomerForm().getElements()) {
                if ("mobile_number".equalsIgnoreCase(formElement.getName())) {
                    if (formElement.getValidationRegex() != null) {
                        // matches() requires the whole number to fit the regex, not just a part of
                        // it.
                        isValid = Pattern.compile(formElement.getValidationRegex()).matcher(mobileNumber).matches();
                    } else {
                        // no validation_regex is set so the field is valid
                        isValid = true;
                    }
                }
            }
        }

        return isValid;
    }

    /**
     * Finds whichever object in the collection has the specified count equal to given.
     *
     * @param items The collection of objects.
     * @param count The count by which to find the object, and for which {@link Countable#getCount()} must return the same result.
     * @param <T>   The type of the objects.
     * @return The found object, or null if none was found.
     */
    public static <T extends Countable> T findById(List<T> items, int count) {
        if (items == null) { return null; }

        for (T item : items) {
            // Returns the first match in list order.
            if (item.getCount() == count) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the string from the specified list that matches the given text, ignoring case.
     * If several match, the last one is returned.
     *
     * @param strings The list of strings to look through.
     * @param text    The text to ignore case matching.
     * @return The string in the list of strings that matched the given text, or null if none was found.
     */
    public static String findIgnoreCase(ArrayList<String> strings, String text) {
        String result = null;
        // strings must not be null. A null text never matches.
        for (String item : strings) {
            if (item.equalsIgnoreCase(text)) {
                result = item;
            }
        }

        return result;
    }

    /**
     * Sends a forced configuration request for the current country.
     *
     * @param localeHost The locale host.
     */
    public static void showDialog(LoadingEvents.LoadingListener localeHost) {
        if ((AppConfig.getCountryData() == null) || (AppConfig.getCountryData().getCountry() == null)) {
            return;
        }

        // The configuration is requested for the currently selected country with a forced refresh.
        new ConfigurationRequest(localeHost, true, AppConfig.getCountryData().getCountry().getCode())
                .setForceRefresh(true)
                .send();
    }

    /**
     * Compares two objects, and allows for null to be passed as argument, in which case the result is boolean
     * of whether the first is null as well.
     *
     * @param o1 The first object.
     * @param o2 The second object.
     * @return true if both objects are null or equal as per {@link Object#equals(Object)}.
     */
    public static boolean isEqualNullSafe(Object o1, Object o2) {
        return ((o1 == null) && (o2 == null)) || ((o1 != null) && o1.equals(o2));
    }

    /**
     * Returns the correct currency code for a country.
     * The precedence is {@link ApiConfiguration#getCurrencyCode()}, followed if needed by {@link Currency#getCurrencyCode()}
     * with the locale {@code new Locale("", countryCode)}.
     *
     * @param countryCode The 2-letter country code.
     * @return The correct currency code, or null if no such currency exists.
     */
    public static String getCurrencyCodeForCountry(String countryCode) {
        String currencyCode = null;

        try {
            if ((AppConfig.getCountryData() != null) && (AppConfig.getCountryData().getApiConfiguration() != null)) {
                currencyCode = AppConfig.getCountryData().getApiConfiguration().getCurrencyCode();
            }

            if (currencyCode == null) {
                // Used only when the API configuration gives no code. An unsupported country code
                // throws IllegalArgumentException, which leaves the result null.
                currencyCode = Currency.getInstance(new Locale("", countryCode)).getCurrencyCode();
            }
        } catch (IllegalArgumentException iae) {
            // when Currency.getInstance fails because countryCode is not a supported country code
        }

        return currencyCode;
    }

    /**
     * Hashes the input string into a color.
     *
     * @param text The text to hash into a color.
     * @return The color corresponding to the text.
     */
    @SuppressLint("NewApi")
    public static int hashColor(String text) {
        // Empty text gives a random value in [0, 0x00FFFFFF), so its top byte is 0. Non-empty text
        // is stable for the same text and uses all 32 bits of the hash, including the top byte.
        return TextUtils.isEmpty(text) ? random.nextInt(0x00FFFFFF) : Math.abs(text.hashCode());
    }

    /**
     * Generates a string of characters of the specified length.
     *
     * @param length The number of characters to generate.
     * @return The generated string, or an empty string if length is 0, or a randomized string of letters (upper and/or lower case).
     */
    public static String randomLetters(int length) {
        // length must not be negative, or the StringBuilder constructor throws. 0 gives "".
        final String lettersAndDigits = "abcdefghijklmnoperstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

        StringBuilder result = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            result.append(lettersAndDigits.charAt(sharedRandom.nextInt(lettersAndDigits.length())));
        }

        return result.toString();
    }

    /**
     * Returns a list with the names of all enabled actions of the given events.
     *
     * @param events A list of events.
     * @return The list of action names, or null if events is null.
     */
    public static ArrayList<String> getEnabledActionNames(ArrayList<LocalEvent> events) {
        // Returns null only for null events. Events with no actions are skipped, and duplicate
        // names are kept.
        ArrayList<String> actions = null;
        if (events != null) {
            actions = new ArrayList<>();
            for (LocalEvent event : events) {
                if (event.getActions() != null) {
                    for (EventAction action : event.getActions()) {
                        if (action.isEnabled()) {
                            actions.add(action.getName());
                        }
                    }
                }
            }
        }

        return actions;
    }

    /**
     * Returns the current app's version name, from the {@code versionName} attribute in the AndroidManifest.xml.
     *
     * @return The current app version name, or empty if failed (will not happen if a real package is used).
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            // Reads this application's own package, so a missing package is not expected here.
            versionName = FoodpandaApplication.getInstance().getPackageManager().getPackageInfo(FoodpandaApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing; this will never be thrown; the package will be valid
        }

        return versionName;
    }
}
