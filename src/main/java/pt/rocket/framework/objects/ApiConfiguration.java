/*
 * Parses the API configuration JSON into number-format, location, feature-flag and image-directory
 * settings, and decides which language the app runs in. initialize reads the fields, rebuilds
 * languageList, then calls getUserLanguage and matchLanguage in that order: the first checks
 * candidates against languageList, and the second reverse-maps the chosen code. The choice draws
 * on a stored preference, the device Locale, the static languageBroker table and the offered
 * languages, falling back to the server's language_code and turning on allowLanguageSelection.
 * Apart from a few setters, instances are filled only by initialize.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Config;
import pt.rocket.framework.Log;
import pt.rocket.services.ServiceManager;

/**
 * This class represents the configuration of the API that the application is
 * working.
 * 
 * 
 */
public class ApiConfiguration implements IJSONSerializable {

    private static String TAG = "ApiConfiguration";

    private String timeZone;
    private String currencySymbol;
    /**
     * Both separators hold the first character of the matching JSON string, or a space when it is
     * absent or empty.
     */
    private Character thousandsSeparator;
    private Character decimalSeparator;
    private int numberDecimalDigits;
    private boolean currencySymbolRight;
    /**
     * These start as empty strings, not null, before initialize runs.
     */
    private String locationType = "";
    private String locationGroupType = "";
    private String minimumOrderValue;
    private String phone = "";
    private String countryCodeMobile = "";

    private boolean hasTerms = false;

    // Language
    private String languageCode = "";
    /**
     * Broker-format code chosen by getUserLanguage, such as "BR_br", or language_code when the
     * choice isn't offered.
     */
    private String language = "";
    /**
     * Two-letter key from matchLanguage, e.g. "pt" when language is "BR_br", since the broker key
     * for "BR_br" is "BR_pt"; empty if no broker value matches.
     */
    private String realLanguage = "";

    private String vendorLogoDirectory = "";
    private String productBaseDirectory = "";
    private String logoMenuCategoryDirectory = "";

    // Language broker

    private static final HashMap<String, String> languageBroker = new HashMap<String, String>();

    
    static {
        
        // Maps "COUNTRY_language" built from the device Locale to the code the API's language list
        // uses; many values keep the country and change only the part after the underscore, e.g.
        // "MX_es" -> "MX_mx". matchLanguage reads it backwards, value to key.
        languageBroker.put("AR_es", "AR_ar");
        languageBroker.put("BR_pt", "BR_br");
        languageBroker.put("BR_es", "BR_es");
        languageBroker.put("BR_en", "BR_en");
        languageBroker.put("CL_es", "CL_cl");
        languageBroker.put("CO_es", "CO_co");
        languageBroker.put("CZ_cs", "CZ_cz");
        languageBroker.put("CZ_en", "CZ_en");
        languageBroker.put("GH_en", "GH_en");
        languageBroker.put("HU_hu", "HU_hu");
        languageBroker.put("IN_en", "IN_en");
        languageBroker.put("ID_en", "ID_en");
        languageBroker.put("ID_id", "ID_id");
        languageBroker.put("CI_fr", "CI_fr");
        languageBroker.put("KE_en", "KE_en");
        languageBroker.put("MY_en", "MY_en");
        languageBroker.put("MY_ms", "MY_my");
        languageBroker.put("MY_zh", "MY_ch");
        languageBroker.put("MX_es", "MX_mx");
        languageBroker.put("MA_fr", "MA_fr");
        languageBroker.put("NG_en", "NG_en");
        languageBroker.put("PK_en", "PK_en");
        languageBroker.put("PE_es", "PE_pe");
        languageBroker.put("PL_pl", "PL_en");
        languageBroker.put("RO_ro", "RO_ro");
        languageBroker.put("RU_en", "RU_en");
        languageBroker.put("RU_ru", "RU_ru");
        languageBroker.put("UA_en", "UA_en");
        languageBroker.put("UA_ru", "UA_ru");
        languageBroker.put("SA_en", "SA_en");
        languageBroker.put("SA_ar", "SA_sa");
        languageBroker.put("SN_fr", "SN_fr");
        languageBroker.put("SG_en", "SG_en");
        languageBroker.put("ZA_en", "ZA_en");
        languageBroker.put("TW_en", "TW_en");
        languageBroker.put("TW_zh", "TW_tw");
        languageBroker.put("TH_en", "TH_en");
        languageBroker.put("TH_th", "TH_th");
        languageBroker.put("UA_uk", "UA_ua");
        languageBroker.put("AE_en", "AE_en");
        languageBroker.put("VE_es", "VE_ve");
        languageBroker.put("AE_ar", "AE_ae");
        languageBroker.put("VN_en", "VN_en");
        languageBroker.put("VN_vi", "VN_vn");
        // A repeated key replaces the earlier value, so the map ends with "SA_ar" -> "SA_ar"
        // rather than "SA_sa"; the "SA_en" line below stores the same value again.
        languageBroker.put("SA_ar", "SA_ar");
        languageBroker.put("SA_en", "SA_en");
        
    };

    // Language list
    private ArrayList<Language> languageList = new ArrayList<Language>();

    /**
     * Only ever set to true, by getUserLanguage when a chosen code isn't offered; nothing in this
     * class sets it back to false, even on a later initialize.
     */
    private boolean allowLanguageSelection = false;

    private boolean allowReviews = false;

    private String googleApiKey;

    private boolean customerMobileConfirmation;

    private String ratingNamePolicy = "";

    private boolean showMainAreas = false;

    /**
     * Defaults to true, unlike the other display flags; initialize keeps that default when the key
     * is absent.
     */
    private boolean showSubAreasDropDown = true;

    private boolean showServiceTaxGlobally = false;

    public String getTimeZone() {
        return this.timeZone;
    }

    public String getCurrencySymbol() {
        return this.currencySymbol;
    }

    public Character getThousandsSeparator() {
        return this.thousandsSeparator;
    }

    public Character getDecimalSeparator() {
        return this.decimalSeparator;
    }

    public int getNumberDecimalDigits() {
        return this.numberDecimalDigits;
    }

    public boolean getCurrencySymbolRight() {
        return this.currencySymbolRight;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getLocationGroupType() {
        return locationGroupType;
    }

    /**
     * Returns the minimum order value
     * 
     * @return the minimum order value
     */
    public String getMinimumOrderValue() {
        return minimumOrderValue;
    }

    /**
     * Returns the phone number
     * 
     * @return the phone number
     */
    public String getPhone() {
        return phone;
    }

    /**
     * Returns the country code prefix for mobile phones
     * 
     * @return the country code prefix for mobile phones
     */
    public String getCountryCodeMobile() {
        return countryCodeMobile;
    }

    /**
     * Informs whether the user needs to check a terms and conditions checkbox.
     * 
     * @return true if the user needs to check a terms and conditions checkbox,
     *         false otherwise
     */
    public boolean hasTermsAndConditions() {
        return hasTerms;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguage() {
        return language;
    }

    public String getRealLanguage() {
        return realLanguage;
    }

    /**
     * Returns the shared static map itself, so a caller's change affects every instance and later
     * language choices.
     */
    public HashMap<String, String> getLanguageBroker() {
        return languageBroker;
    }

    /**
     * Changes only realLanguage; language keeps the code chosen during initialize.
     */
    public void setRealLanguage(String language) {

        realLanguage = language;

    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the two-letter key of the current language
     * 
     * @return the two-letter key of the current language
     */
    public String getLanguageKey() {
        String langKey;

        // After initialize, language holds a broker-format code, so e.g. "BR_br" gives "br".
        langKey = getLanguageKey(language);

        return langKey;

    }

    public String getLanguageKey(String language) {

        String langKey;

        // Take the two characters after the underscore, e.g. "BR_pt" -> "pt"
        if (language.contains("_")) {

            // Needs at least two characters after the first underscore, otherwise substring throws
            // StringIndexOutOfBoundsException; characters after those two are ignored, e.g.
            // "ZH_tw_x" gives "tw".
            langKey = language.substring(language.indexOf("_") + 1, language.indexOf("_") + 3);

        } else {
            // A code without an underscore, such as "pt", comes back unchanged.
            langKey = language;
        }

        return langKey;

    }

    /**
     * Returns the directory of the logos of the vendors
     * 
     * @return the vendorLogoDirectory
     */
    public String getVendorLogoDirectory() {
        return vendorLogoDirectory;
    }

    public String getProductImagesDirectory() {
        return productBaseDirectory;
    }

    public String getCategoryImagesDirectory() {
        return logoMenuCategoryDirectory;
    }

    public boolean getLanguageSelectionState() {
        return allowLanguageSelection;
    }

    public ArrayList<Language> getLanguageList() {
        return languageList;
    }

    /**
     * Returns the Google Places API key
     * 
     * @return the Google Places API key
     */
    public String getGoogleApiKey() {
        return googleApiKey;
    }

    /**
     * Returns whether customer mobile confirmation is needed
     * 
     * @return the boolean
     */
    public boolean getCustomerMobileConfirmation() {
        return customerMobileConfirmation;
    }

    /**
     * Returns whether reviews are allowed
     * 
     * @return whether reviews are allowed
     */
    public boolean isAllowReviews() {
        return allowReviews;
    }

    /**
     * Returns the rating name policy
     * 
     * @return the rating name policy
     */
    public String getRatingNamePolicy() {
        return ratingNamePolicy;
    }

    /**
     * Returns whether to show main areas
     * 
     * @return whether to show main areas
     */
    public boolean isShowMainAreas() {
        return showMainAreas;
    }

    /**
     * Sets whether to show main areas
     * 
     * @param showMainAreas
     *            the value to set
     */
    public void setShowMainAreas(boolean showMainAreas) {
        this.showMainAreas = showMainAreas;
    }

    /**
     * Returns whether to show subareas as a drop down
     * 
     * @return whether to show subareas as a drop down
     */
    public boolean isShowSubAreasDropDown() {
        return showSubAreasDropDown;
    }

    /**
     * Sets whether to show subareas as a drop down
     * 
     * @param showSubAreasDropDown
     *            the value to set
     */
    public void setShowSubAreasDropDown(boolean showSubAreasDropDown) {
        this.showSubAreasDropDown = showSubAreasDropDown;
    }

    /**
     * Returns whether to show service tax globally
     * 
     * @return whether to show service tax globally
     */
    public boolean isShowServiceTaxGlobally() {
        return showServiceTaxGlobally;
    }

    /**
     * Sets whether to show service tax globally
     * 
     * @param showServiceTaxGlobally
     *            the value to set
     */
    public void setShowServiceTaxGlobally(boolean showServiceTaxGlobally) {
        this.showServiceTaxGlobally = showServiceTaxGlobally;
    }

    /**
     * Complete the data for the object from a json object
     * 
     * @param jsonObject
     *            The json object with the data
     * @return true whether everything was right and false otherwise.
     */
    @Override
    public boolean initialize(JSONObject jsonObject) {

        // The getString keys (location_group_type, timezone, the three logo directories,
        // language_code) and the "languages" array are required: a missing one jumps to the catch,
        // returns false and leaves every later field with its earlier value.
        try {

            locationType = jsonObject.optString("location_type", "");
            locationGroupType = jsonObject.getString("location_group_type");
            countryCodeMobile = jsonObject.optString("country_code_mobile", "");
            hasTerms = jsonObject.optBoolean("show_terms_checkbox", false);
            timeZone = jsonObject.getString("timezone");
            currencySymbol = jsonObject.optString("currency_symbol", "");

            decimalSeparator = ' ';
            thousandsSeparator = ' ';

            String thousandSeparatorString = jsonObject.optString("nf_thousands_separator", "");
            // e.g. "." gives '.', ".," keeps only '.', and "" gives a space.
            thousandsSeparator = (thousandSeparatorString.length() > 0 ? thousandSeparatorString
                    .toCharArray()[0] : ' ');
            String decimalSeparatorString = jsonObject.optString("nf_decimal_separator", "");
            decimalSeparator = (decimalSeparatorString.length() > 0 ? decimalSeparatorString
                    .toCharArray()[0] : ' ');
            // Two decimal digits when the key is absent.
            numberDecimalDigits = jsonObject.optInt("nf_decimal_digits", 2);
            // Without a default, a missing key reads as false.
            currencySymbolRight = jsonObject.optBoolean("currency_symbol_right");
            vendorLogoDirectory = jsonObject.getString("logo_directory");
            productBaseDirectory = jsonObject.getString("logo_product_directory");
            logoMenuCategoryDirectory = jsonObject.getString("logo_menu_category_directory");
            // Kept as text; "0.0" when the key is absent.
            minimumOrderValue = jsonObject.optString("minimum_order_value", "0.0");
            googleApiKey = jsonObject.optString("gplaces_api_key", "");
            showMainAreas = jsonObject.optBoolean("show_mainareas", false);
            showSubAreasDropDown = jsonObject.optBoolean("show_subareas_dropdown", true);
            customerMobileConfirmation = jsonObject.optBoolean("customer_mobile_confirmation",
                    false);
            showServiceTaxGlobally = jsonObject.optBoolean("service_tax_enabled_globally", false);
            allowReviews = jsonObject.optBoolean("allow_reviews", false);
            ratingNamePolicy = jsonObject.optString("name_policy", "field");
            // Logs only whether a key was received, not its value.
            Log.i("GOOGLE API KEY ", " => " + (googleApiKey.length() > 0 ? "set" : "empty"));
            languageCode = jsonObject.getString("language_code");

            // Rebuilt on each call so an earlier list is dropped; it must be filled before
            // getUserLanguage, which checks candidates against it.
            languageList = new ArrayList<Language>();

            JSONArray languages = jsonObject.getJSONArray("languages");
            int size = languages.length();
            for (int i = 0; i < size; i++) {
                Language language = new Language();
                JSONObject languageJSON = languages.getJSONObject(i);
                language.initialize(languageJSON);
                languageList.add(language);
            }

            // language_code is the fallback whenever the preferred or device language isn't
            // offered.
            language = getUserLanguage(languageCode);

            Log.i(" LANG ON START  ", "------------------ >>>>>> " + language);
            // Must run after language is set, since it reverse-looks-up that code in
            // languageBroker.
            realLanguage = matchLanguage(language);

            Log.i(" REAL LANG ON START  ", "------------------ >>>>>> " + realLanguage);
        } catch (JSONException e) {

            e.printStackTrace();
            return false;

        }

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pt.rocket.framework.objects.IJSONSerializable#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        return null;
    }

    /**
     * Picks the broker-format code to use. A non-empty stored preference under "PREFS_LANG_CODE"
     * plus Config.COUNTRY_ID is kept if languageList offers it. Otherwise the device Locale builds
     * a key such as "BR_pt": a broker hit gives its value, checked against languageList; a miss
     * searches the broker for Config.COUNTRY_ID, an underscore and the device language, checked
     * against ConfigurationService's languages. A code not offered becomes languageCode and sets
     * allowLanguageSelection.
     */
    private String getUserLanguage(String languageCode) {

        String languageService = ServiceManager.getSharedPreferences().getString(
                "PREFS_LANG_CODE" + Config.COUNTRY_ID, "");

        String lang = languageService;

        if (languageService.equals("")) {

            // e.g. a device set to Brazil and Portuguese gives "BR_pt", which the broker maps to
            // "BR_br".
            String countryLang = Locale.getDefault().getCountry() + "_"
                    + Locale.getDefault().getLanguage();

            Log.i(TAG, "countryLang " + countryLang);

            if (!languageBroker.containsKey(countryLang)) {

                String countryCode;

                // Takes the device language, e.g. "en", to pair with Config.COUNTRY_ID in place of
                // the device country.
                countryCode = Locale.getDefault().getLanguage();

                Iterator<Map.Entry<String, String>> iterator = languageBroker.entrySet().iterator();
                // If no key matches, lang stays the empty preference string, which then matches no
                // offered code unless one is empty, so languageCode is used.
                while (iterator.hasNext()) {
                    Map.Entry pairs = (Map.Entry) iterator.next();
                    Log.i(TAG,
                            " KEY " + pairs.getKey() + " = " + pairs.getValue() + " "
                                    + pairs.getKey().toString().substring(3, 5));
                    if (pairs.getKey().toString()
                            .equals(Config.COUNTRY_ID + "_" + countryCode)) {
                        lang = languageBroker.get(pairs.getKey());
                        break;
                    }
                }

                Log.i(TAG, " lang " + lang);
                // This branch checks the list from ServiceManager.ConfigurationService(), while
                // the other two check languageList parsed by initialize.
                ArrayList<Language> languages = ServiceManager.ConfigurationService()
                        .getLanguages();

                boolean isLangOnLanguages = false;

                for (Language language : languages) {

                    // Matching ignores case, so "br_br" and "BR_br" count as equal.
                    if (language.getCode().equalsIgnoreCase(lang)) {
                        isLangOnLanguages = true;
                    }

                }

                if (!isLangOnLanguages) {

                    lang = languageCode;
                    allowLanguageSelection = true;

                }

            } else {

                Log.i(TAG, "LANGUAGE BROKER CONTAINS THIS AND ENTERED HERE ");
                // e.g. "MY_zh" maps straight to "MY_ch".
                lang = languageBroker.get(countryLang);

                boolean isLangOnLanguageList = false;

                for (Language language : languageList) {

                    if (language.getCode().equalsIgnoreCase(lang)) {
                        isLangOnLanguageList = true;
                    }

                }

                if (!isLangOnLanguageList) {
                    lang = languageCode;
                    allowLanguageSelection = true;
                }

            }

        } else {

            // A stored preference is used only while the current languageList still offers it.
            boolean isLangOnLanguageList = false;

            for (Language language : languageList) {

                if (language.getCode().equalsIgnoreCase(lang)) {
                    isLangOnLanguageList = true;
                }

            }

            if (!isLangOnLanguageList) {
                lang = languageCode;
                allowLanguageSelection = true;
            }

        }

        Log.i(TAG, " ALLOW LANGUAGE SELECTION " + allowLanguageSelection);

        return lang;

    }


    /**
     * Reverse lookup: finds the broker key whose value equals the chosen code and returns that
     * key's two-letter part, e.g. "TW_tw" -> "TW_zh" -> "zh". If no value matches, for instance a
     * languageCode fallback that isn't a broker value, it returns "".
     */
    private String matchLanguage(String language) {

        String realLang = "";

        for (Map.Entry<String, String> entry : languageBroker.entrySet()) {

            if (entry.getValue().equals(language)) {

                // getLanguageKey(String) reads no instance fields, so going through the
                // configuration returned by ServiceManager gives the same key as calling it here.
                realLang = ServiceManager.ConfigurationService().getConfiguration()
                        .getLanguageKey(entry.getKey());
                break;
            }
        }

        return realLang;
    }

}
