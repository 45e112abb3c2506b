/*
 * Holds a country's configuration as Gson parses it: formatting rules, how a location is chosen,
 * form setups and feature switches. Everything is read through getters, and some values have two
 * getters with different names that return the same field. isAreaSelectionEnabled combines two
 * flags, and isTopLevel and isSubLevel compare areaLevel with fixed strings. Boolean fields
 * missing from the JSON read as false, except open.
 */
package com.global.foodpanda.android.data.models.configuration;

import com.global.foodpanda.android.data.models.Language;
import com.global.foodpanda.android.data.models.ReloadConfiguration;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The configuration of a country (GET /configuration): languages, price format, how a location
 * is chosen (city, district, area, postcode, address, coordinates), the customer form and the
 * features switched on.
 */
public class ApiConfiguration implements Serializable {
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("calling_code")
    private String callingCode;
    @SerializedName("time_zone")
    private String timeZone;
    /**
     * Has no SerializedName, so Gson reads it from the key "languages".
     */
    private ArrayList<Language> languages;
    @SerializedName("default_language_code")
    private String defaultLanguageCode;
    @SerializedName("currency_code")
    private String currencyCode;
    @SerializedName("currency_symbol")
    private String currencySymbol;
    /** "left" or "right" of the amount. */
    @SerializedName("currency_position")
    private String currencyPosition;
    @SerializedName("decimal_places")
    private int decimalPlaces;
    /**
     * Gson reads a char from a one-character JSON string. A longer string fails parsing.
     */
    @SerializedName("decimal_separator")
    private char decimalSeparator;
    @SerializedName("grouping_separator")
    private char groupingSeparator;
    /** "deny_bellow_minimum" forbids orders below the minimum order value. */
    @SerializedName("minimum_order_policy")
    private String minimumOrderPolicy;
    /**
     * Gson uses the implicit no-arg constructor, so this initializer runs and a missing is_open
     * counts as open.
     */
    @SerializedName("is_open")
    private boolean open = true;
    @SerializedName("opening_time")
    private String openingTime;
    @SerializedName("facebook_app_id")
    private String facebookAppId;
    @SerializedName("vendor_name")
    private String vendorName;
    /**
     * Kept as the server's string and returned by both getCardEncryptionKey and getEncryptionKey.
     */
    @SerializedName("card_encryption_key")
    private String cardEncryptionKey;
    @SerializedName("live_chat_department")
    private String liveChatDepartment;
    @SerializedName("sms_verification_version")
    private int smsVerificationVersion;
    /**
     * The SMS verification limits on attempts and on resends, passed through as given.
     */
    @SerializedName("sms_max_attempts")
    private int maxAttempts;
    @SerializedName("sms_max_resends")
    private int maxResends;
    @SerializedName("customer_form")
    private FormConfiguration customerForm;
    @SerializedName("address_form")
    private FormConfiguration addressForm;
    /**
     * Has no SerializedName, so Gson reads it from the key "reload".
     */
    private ReloadConfiguration reload;
    /**
     * These flags decide which location inputs the app offers.
     */
    @SerializedName("city_enabled")
    private boolean cityEnabled;
    @SerializedName("district_enabled")
    private boolean districtEnabled;
    @SerializedName("area_enabled")
    private boolean areaEnabled;
    @SerializedName("sub_area_selection_enabled")
    private boolean subAreaSelectionEnabled;
    @SerializedName("address_enabled")
    private boolean addressEnabled;
    @SerializedName("address_required")
    private boolean addressRequired;
    @SerializedName("uses_postcodes")
    private boolean postcodes;
    @SerializedName("uses_coordinates")
    private boolean coordinates;
    @SerializedName("area_lookup")
    private boolean areaLookup;
    /** Areas are listed as one level (top) or as districts holding areas (sub). */
    @SerializedName("area_level")
    private String areaLevel;
    @SerializedName("country_code_selectable")
    private boolean countryCodeSelectable;
    @SerializedName("phone_number_optional")
    private boolean phoneNumberOptional;
    @SerializedName("terms_enabled")
    private boolean termsEnabled;
    @SerializedName("terms_checked_by_default")
    private boolean termsCheckedByDefault;
    /**
     * Feature switches, each returned as parsed by its getter.
     */
    @SerializedName("new_basket_enabled")
    private boolean newBasketEnabled;
    @SerializedName("express_delivery_enabled")
    private boolean expressDeliveryEnabled;
    @SerializedName("voucher_list_enabled")
    private boolean voucherListEnabled;
    @SerializedName("wallet_enabled")
    private boolean walletEnabled;
    @SerializedName("wallet_hidden")
    private boolean walletHidden;
    @SerializedName("save_card_enabled")
    private boolean saveCardEnabled;
    @SerializedName("cvc_verification_enabled")
    private boolean cvcVerificationEnabled;
    @SerializedName("cvc_verification_required")
    private boolean cvcVerificationRequired;
    @SerializedName("live_chat_enabled")
    private boolean liveChatEnabled;
    @SerializedName("express_guarantee_enabled")
    private boolean expressGuaranteeEnabled;
    @SerializedName("cart_restriction_enabled")
    private boolean cartRestrictionEnabled;
    @SerializedName("payment_method_visible")
    private boolean paymentMethodVisible;
    /** Shown repeated once per budget level, e.g. "$$". */
    @SerializedName("budget_symbol")
    private String budgetSymbol;
    /** The money value of one wallet credit. */
    @SerializedName("credit_value")
    private double creditValue;

    public String getCountryCode() { return countryCode; }
    public String getCallingCode() { return callingCode; }
    public String getTimeZone() { return timeZone; }
    public ArrayList<Language> getLanguages() { return languages; }
    public String getDefaultLanguageCode() { return defaultLanguageCode; }
    public String getCurrencyCode() { return currencyCode; }
    public String getCurrencySymbol() { return currencySymbol; }
    public String getCurrencyPosition() { return currencyPosition; }
    public int getDecimalPlaces() { return decimalPlaces; }
    public char getDecimalSeparator() { return decimalSeparator; }
    public char getGroupingSeparator() { return groupingSeparator; }
    public String getMinimumOrderPolicy() { return minimumOrderPolicy; }
    /**
     * Returns the same policy string as getMinimumOrderPolicy.
     */
    public String getBelowMinimumPolicy() { return minimumOrderPolicy; }
    public boolean isOpen() { return open; }
    public String getOpeningTime() { return openingTime; }
    public String getFacebookAppId() { return facebookAppId; }
    /** Facebook login is offered when the country has a Facebook app. */
    public String getFacebookConfig() { return facebookAppId; }
    public String getVendorName() { return vendorName; }
    public String getCardEncryptionKey() { return cardEncryptionKey; }
    /**
     * Returns the same key as getCardEncryptionKey.
     */
    public String getEncryptionKey() { return cardEncryptionKey; }
    public String getLiveChatDepartment() { return liveChatDepartment; }
    public int getSmsVerificationVersion() { return smsVerificationVersion; }
    public int getMaxAttempts() { return maxAttempts; }
    public int getMaxResends() { return maxResends; }
    /**
     * Returns the customer form, the same as getCustomerForm.
     */
    public FormConfiguration getFormConfiguration() { return customerForm; }
    public FormConfiguration getCustomerForm() { return customerForm; }
    public FormConfiguration getAddressForm() { return addressForm; }
    public ReloadConfiguration getReloadConfiguration() { return reload; }
    public boolean isCityEnabled() { return cityEnabled; }
    public boolean isDistrictEnabled() { return districtEnabled; }
    public boolean isAreaEnabled() { return areaEnabled; }
    /**
     * True if either areas or districts are enabled. For example, districtEnabled true and
     * areaEnabled false gives true.
     */
    public boolean isAreaSelectionEnabled() { return areaEnabled || districtEnabled; }
    public boolean isSubAreaSelectionEnabled() { return subAreaSelectionEnabled; }
    public boolean isAddressEnabled() { return addressEnabled; }
    public boolean isAddressRequired() { return addressRequired; }
    public boolean usesPostcodes() { return postcodes; }
    public boolean usesCoordinates() { return coordinates; }
    public boolean usesAreaLookup() { return areaLookup; }
    /**
     * Returns the same flag as usesAreaLookup.
     */
    public boolean isAreaLookupEnabled() { return areaLookup; }
    /**
     * A null or unrecognised areaLevel makes both isTopLevel and isSubLevel false. The string is
     * placed first in equals so that a null areaLevel does not throw.
     */
    public boolean isTopLevel() { return "top".equals(areaLevel); }
    public boolean isSubLevel() { return "sub".equals(areaLevel); }
    public boolean isCountryCodeSelectable() { return countryCodeSelectable; }
    /**
     * Returns the same flag as isCountryCodeSelectable.
     */
    public boolean isCountryCodeChangeable() { return countryCodeSelectable; }
    public boolean isPhoneNumberOptional() { return phoneNumberOptional; }
    public boolean isTermsEnabled() { return termsEnabled; }
    /**
     * Returns the same flag as isTermsEnabled.
     */
    public boolean isTermsVisible() { return termsEnabled; }
    public boolean isTermsCheckedByDefault() { return termsCheckedByDefault; }
    /**
     * Returns the same flag as isTermsCheckedByDefault.
     */
    public boolean isTermsPreChecked() { return termsCheckedByDefault; }
    public boolean isNewBasketEnabled() { return newBasketEnabled; }
    public boolean isExpressDeliveryEnabled() { return expressDeliveryEnabled; }
    public boolean isVoucherListEnabled() { return voucherListEnabled; }
    public boolean isWalletEnabled() { return walletEnabled; }
    public boolean isWalletHidden() { return walletHidden; }
    public boolean isSaveCardEnabled() { return saveCardEnabled; }
    public boolean isCvcVerificationEnabled() { return cvcVerificationEnabled; }
    public boolean isCvcVerificationRequired() { return cvcVerificationRequired; }
    public boolean isLiveChatEnabled() { return liveChatEnabled; }
    /**
     * Returns expressDeliveryEnabled, the same value as isExpressDeliveryEnabled.
     */
    public boolean isExpressAllowed() { return expressDeliveryEnabled; }
    /**
     * Returns walletEnabled, so credits are allowed exactly when the wallet is enabled.
     */
    public boolean isCreditsAllowed() { return walletEnabled; }
    public boolean isExpressGuaranteeEnabled() { return expressGuaranteeEnabled; }
    public boolean isCartRestrictionEnabled() { return cartRestrictionEnabled; }
    public boolean isPaymentMethodVisible() { return paymentMethodVisible; }
    public String getBudgetSymbol() { return budgetSymbol; }
    public double getCreditValue() { return creditValue; }
}
