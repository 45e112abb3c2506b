/*
 * Gathers, as static fields, the key strings, literal values, regular expressions, int codes and
 * user-facing messages that the rest of the program reads, so each text is written in one place.
 * Apart from the nested SearchFilters enum, whose toString returns a stored key, the class runs no
 * logic and keeps no state that changes. Fields that are static final and hold a String or int
 * literal are compile-time constants, which the Java compiler copies into every class that reads
 * them, so changing such a value takes effect only after those classes are recompiled. The
 * non-final BUNDLE_ fields and the boxed Double are read at run time instead. Many constants share
 * the same text under different names, and anything matching keys sees only the text, never the
 * constant's name.
 */
package pt.rocket.framework;

/**
 * Every member is static, so callers use Constants.NAME directly. The class still has the implicit
 * public constructor, though an instance would carry no data of its own.
 */
public class Constants {
    /**
     * Three distinct int codes. NO_ACCEPT is 2 and ACCEPT is 1, so the numeric order does not
     * follow the declaration order. Because they are final int literals, they can serve as switch
     * case labels, and a value changed here reaches other classes only after they are recompiled.
     */
    public static final int NO_ACCEPT = 2;
	public static final int ACCEPT = 1;
	public static final int DISMISS = 3;
	
    /**
     * From here on, the JSON_ strings are key names. Matching a JSON object member is
     * case-sensitive and character-exact, so a value must be kept exactly as written even where
     * its spelling or casing looks irregular. Renaming a constant is harmless, but editing its
     * text changes which member is read or written.
     */
    public static final String JSON_SMS_STATUS_TAG = "sms_status";
    public static final String JSON_LANGUAGE_CODE_TAG = "language_code";
    public static final String JSON_AREA_ID_TAG = "area_id";
    public static final String JSON_AREAS_TAG = "areas";
    /**
     * This value is upper case. A member spelled "cod" or "Cod" would not match it.
     */
    public static final String JSON_COD_TAG = "COD";
    public static final String JSON_MENU_TAG = "menu";
    public static final String JSON_MENU_ID_TAG = "menu_id";
    /**
     * The values "Menucategory", "MenusProducts", "ChoicetemplateProducts" and "Choicetemplate"
     * mix capitals and run words together. They must stay exactly as written, because they do not
     * equal their lower-case or underscored variants.
     */
    public static final String JSON_MENU_CATEGORY_TAG = "Menucategory";
    public static final String JSON_MENU_CATEGORY_ID_TAG = "menucategory_id";
    public static final String JSON_MENU_CATEGORY_TITLE_TAG = "menu_category_title";
    public static final String JSON_MENU_PRODUCTS_TAG = "MenusProducts";
    public static final String JSON_CHOICE_TEMPLATE_PRODUCTS_TAG = "ChoicetemplateProducts";
    public static final String JSON_CHOICE_TEMPLATE_TAG = "Choicetemplate";
    public static final String JSON_CHOICE_TEMPLATE_ID_TAG = "choicetemplate_id";
    public static final String JSON_CHOICE_TEMPLATE_ORDERPRODUCT_ID_TAG = "orderproduct_id";
    public static final String JSON_CHOICE_TEMPLATE_PRODUCT_ID_TAG = "product_id";
    public static final String JSON_CHOICE_TEMPLATE_PRODUCT_TAG = "choicetemplateproduct";
    /**
     * This holds "Product", while JSON_PRODUCT_TAG holds "product". The two differ only in the
     * first letter's case, so they name two separate members.
     */
    public static final String JSON_CHOICE_PRODUCT_TAG = "Product";
    public static final String JSON_TOPPINGS_TAG = "toppings";
    public static final String JSON_TOPPING_TAG = "topping";
    /**
     * JSON_TOPPING_ID_TAG, JSON_TOPPINGTEMPLATE_ID_TAG, JSON_TOPPINGTEMPLATE_PRODUCTS_ID_TAG and
     * JSON_ID_TAG all hold "id". Any of them reads the same member, so the choice of constant only
     * documents intent at the call site.
     */
    public static final String JSON_TOPPING_ID_TAG = "id";
    public static final String JSON_TOPPING_TEMPLATE_ID_TAG = "toppingtemplate_id";
    public static final String JSON_TOPPING_PRODUCT_VARIATION_TAG = "productvariation_id";
    public static final String JSON_TOPPINGTEMPLATES_TAG = "toppingtemplates";
    /**
     * JSON_TOPPINGTEMPLATE_TITLE_TAG, JSON_TITLE_TAG and JSON_COUNTRY_TITLE_TAG all hold "title",
     * and JSON_TOPPINGTEMPLATE_QUANTITY_TAG matches JSON_QUANTITY_TAG. Where the same key appears
     * at different nesting levels, the object passed in decides which level is read.
     */
    public static final String JSON_TOPPINGTEMPLATE_TITLE_TAG = "title";
    public static final String JSON_TOPPINGTEMPLATE_ID_TAG = "id";
    public static final String JSON_TOPPINGTEMPLATE_QUANTITY_MINIMUM_TAG = "quantity_minimum";
    public static final String JSON_TOPPINGTEMPLATE_QUANTITY_TAG = "quantity";
    public static final String JSON_TOPPINGTEMPLATE_POSITION_TAG = "position";
    public static final String JSON_TOPPING_TEMPLATE_PRODUCTS_TAG = "ToppingtemplateProducts";
    public static final String JSON_TOPPING_TEMPLATE_PRODUCT_TAG = "toppingtemplateproduct";
    public static final String JSON_TOPPING_TEMPLATE_TAG = "Toppingtemplate";
    public static final String JSON_TOPPINGTEMPLATE_VENDOR_ID_TAG = "vendor_id";
    public static final String JSON_TOPPINGTEMPLATE_PRODUCTS_ID_TAG = "id";
    public static final String JSON_TOPPINGTEMPLATE_PRODUCTS_PRODUCTS_ID_TAG = "product_id";
    public static final String JSON_TOPPINGTEMPLATE_PRODUCTS_PRODUCT_TAG = "Product";
    public static final String JSON_TOPPINGTEMPLATE_PRODUCTS_TOPPING_TEMPLATE_ID_TAG = "toppingtemplate_id";
    public static final String JSON_TOPPINGTEMPLATE_PRODUCTS_PRICE_TAG = "price";
    /**
     * These four keys name the members used for errors: "errors", "code", "details" and "msg".
     * JSON_ERRORCODE_TAG shares its text "code" with JSON_COUNTRY_CODE_TAG and JSON_CODE_TAG.
     */
    public static final String JSON_ERROR_TAG = "errors";
    public static final String JSON_ERRORCODE_TAG = "code";
    public static final String JSON_ERRORSDETAILS_TAG = "details";
    public static final String JSON_ERRORMESSAGE_TAG = "msg";
    public static final String JSON_SESSION_TOKEN_TAG = "session_token";
    /**
     * This has the same text "vendor_id" as JSON_TOPPINGTEMPLATE_VENDOR_ID_TAG. Both constants
     * therefore select the same member wherever they are applied to the same object.
     */
    public static final String JSON_VENDOR_ID_TAG = "vendor_id";
    public static final String JSON_VENDOR_CODE_TAG = "vendor_code";
    public static final String JSON_TOTAL_VENDORS_TAG = "total_vendors";
    public static final String JSON_CATEGORY_NAME_TAG = "category_name";
    public static final String JSON_VENDORS_TAG = "vendors";
    public static final String JSON_VENDOR_TAG = "vendor";
    public static final String JSON_VENDORS_PAYMENT_TYPES_TAG = "payment_types";
    public static final String JSON_ALLOWS_REVIEWS_TAG = "allow_reviews";
    public static final String JSON_AVERAGE_RATING_TAG = "avg_ratings";
    public static final String JSON_NUMBER_OF_RATINGS_TAG = "num_ratings";
    public static final String JSON_AREA_TITLE_TAG = "area_title";
    public static final String JSON_AREA1_TAG = "area1";
    public static final String JSON_AREA2_TAG = "area2";
    public static final String JSON_IS_DELIVERING_TAG = "is_delivering";
    public static final String JSON_MINIMUM_ORDER_VALUE_TAG = "minimum_order_value";
    public static final String JSON_CITIES_TAG = "cities";
    public static final String JSON_CITY_ID_TAG = "city_id";
    public static final String JSON_CITY_TAG = "city";
    public static final String JSON_COUNTRY_TAG = "country";
    public static final String JSON_CITY_TITLE_TAG = "city_title";
    /**
     * This country title key is just "title", with no country prefix, and the country code key is
     * just "code". The surrounding object is what ties them to a country.
     */
    public static final String JSON_COUNTRY_TITLE_TAG = "title";
    public static final String JSON_COUNTRY_CODE_TAG = "code";
    public static final String JSON_CHAIN_CODE_TAG = "chain_code";
    public static final String JSON_COUNTRY_CURRENCY_CODE_TAG = "currency_code";
    public static final String JSON_COUNTRY_IMAGE_TAG = "image";
    public static final String JSON_COUNTRY_URL_TAG = "url";
    public static final String JSON_ORDER_CODE_TAG = "order_code";
    public static final String JSON_ORDER_COMMENT_TAG = "order_comment";
    /**
     * This holds "delivery_fee", the same text as JSON_DELIVERY_FEE_TAG further down. The two
     * constants are interchangeable at run time.
     */
    public static final String JSON_SHOPPINGCARTDATA_DELIVERY_FEE_TAG = "delivery_fee";
    public static final String JSON_SHOPPINGCARTDATA_DELIVERY_FEE_AFTER_DISCOUNT_TAG = "delivery_fee_after_discount";
    public static final String JSON_MINIMUM_ORDER_VALUE_MAX_TAG = "minimum_order_value_max";
    public static final String JSON_MINIMUM_ORDER_VALUE_DEFAULT_TAG = "minimum_order_value_default";
    public static final String JSON_MINIMUM_ORDER_VALUE_STEP_TAG = "minimum_order_value_step";
    /**
     * This holds "url", as does JSON_COUNTRY_URL_TAG above.
     */
    public static final String JSON_URL_TAG = "url";
    public static final String JSON_DISABLED_TAG = "disabled";
    public static final String JSON_ACTIVE_TAG = "active";
    public static final String JSON_TITLE_TAG = "title";
    public static final String JSON_MENU_TYPE_TAG = "menu_type";
    public static final String JSON_DEVLIVERY_MENU_TYPE = "delivery";
    public static final String JSON_DESCRIPTION_TAG = "description";
    public static final String JSON_META_DESCRIPTION_TAG = "meta_description";
    public static final String JSON_META_KEYWORD_TAG = "meta_keywords";
    public static final String JSON_FEE_TAG = "fee";
    public static final String JSON_MINIMUM_VALUE_TAG = "minimum_value";
    public static final String JSON_MAXIMUM_VALUE_TAG = "maximum_value";
    public static final String JSON_SCHEDULE_TAG = "schedule";
    public static final String JSON_TYPE_TAG = "type";
    /**
     * "open" and "opened" are two different keys. Code that reads one will not see a value stored
     * under the other.
     */
    public static final String JSON_OPEN_TAG = "open";
    public static final String JSON_OPENED_TAG = "opened";
    public static final String JSON_DATE_TAG = "date";
    public static final String JSON_START_HOUR_TAG = "start_hour";
    public static final String JSON_END_HOUR_TAG = "end_hour";
    public static final String JSON_DELIVERY_TIME_TAG = "delivery_time";
    public static final String JSON_DELIVERY_FEE_TAG = "delivery_fee";
    /**
     * JSON_DELIVERING_TAG and JSON_VENDOR_DELIVERING_TAG both hold "delivering", which is
     * different from JSON_IS_DELIVERING_TAG ("is_delivering").
     */
    public static final String JSON_DELIVERING_TAG = "delivering";
    public static final String JSON_STATUS_TAG = "status";
    public static final String JSON_TRACKING_ID_TAG = "tracking_id";
    public static final String JSON_PRICE_TAG = "price";
    public static final String JSON_PRICE_AFTER_DISCOUNT_TAG = "price_after_discount";
    public static final String JSON_CONTAINER_PRICE_TAG = "container_price";
    public static final String JSON_VAT_TAG = "vat";
    public static final String JSON_VAT_INCLUDED_TAG = "vat_included";
    public static final String JSON_SERVICE_TAX_TAG = "service_tax";
    public static final String JSON_QUANTITY_TAG = "quantity";
    public static final String JSON_QUANTITY_MAXIMUM_TAG = "quantity_maximum";
    public static final String JSON_QUANTITY_MINIMUM_TAG = "quantity_minimum";
    public static final String JSON_COMMENT_TAG = "comment";
    public static final String JSON_TOPPINGS_PRICE_TAG = "toppings_price";
    public static final String JSON_SUBTOTAL_TAG = "subtotal";
    public static final String JSON_SERVICE_CHARGE_TAG = "service_charge";
    public static final String JSON_SERVICE_FEE_TAG = "service_fee";
    public static final String JSON_SERVICE_FEE_TOTAL_TAG = "service_fee_total";
    public static final String JSON_VAT_TOTAL_TAG = "vat_total";
    /**
     * The text is "servicetax_total", with no underscore between the words. It must not be written
     * as "service_tax_total", even though JSON_SERVICE_TAX_TAG does use "service_tax".
     */
    public static final String JSON_SERVICE_TAX_TOTAL_TAG = "servicetax_total";
    public static final String JSON_TOTAL_TAG = "total";
    /**
     * Capitalized as "Orderproducts". This is separate from the lower-case "order_products" held
     * by JSON_ORDER_PRODUCT_TAG and JSON_CALCULATE_CART_ORDER_INFO_ORDER_PRODUCTS_TAG.
     */
    public static final String JSON_ORDERPRODUCTS_TAG = "Orderproducts";
    public static final String JSON_DELIVERY_ADDRESS_LINE1_TAG = "delivery_address_line1";
    public static final String JSON_EMAIL_STATUS_TAG = "email_status";
    public static final String JSON_CODE_TAG = "code";
    public static final String JSON_NEWSLETTER_TAG = "newsletter";
    public static final String JSON_UPDATED_BY_TAG = "updated_by";
    public static final String JSON_FIRST_NAME_TAG = "firstname";
    public static final String JSON_LAST_NAME_TAG = "lastname";
    public static final String JSON_ORDERS_TAG = "orders";
    public static final String JSON_CREATED_AT_TAG = "created_at";
    public static final String JSON_UPDATED_AT_TAG = "updated_at";
    public static final String JSON_PAYMENTTYPE_ID_TAG = "paymenttype_id";
    public static final String JSON_ADDRESS_LINE1_TAG = "address_line1";
    public static final String JSON_ADDRESS_LINE2_TAG = "address_line2";
    public static final String JSON_ADDRESS_OTHER_TAG = "address_other";
    /**
     * This holds "Area" with a capital A. That makes it different from the lower-case keys built
     * on "area", and equal to LOCATION_AREA.
     */
    public static final String JSON_ADDRESS_AREA_TAG = "Area";
    public static final String JSON_COMPANY_TAG = "company";
    public static final String JSON_PHONE_TAG = "phone";
    public static final String JSON_LATITUDE_TAG = "latitude";
    public static final String JSON_LONGITUDE_TAG = "longitude";
    /**
     * The leading underscore is part of the key. The same holds for JSON_VEGETARIAN_TAG
     * ("_vegetarian") and JSON_DISCOUNT_TAG ("_discount").
     */
    public static final String JSON_OLD_SYSTEM_ID_TAG = "_oldsystem_id";
    
    public static final String JSON_ACCEPT_CUSTOMER_INVITATIONS_TAG = "accept_customer_invitations";

    public static final String JSON_COMMISSION_TAG = "commission";
    public static final String JSON_LAST_LOGIN_TAG = "lastlogin";
    public static final String JSON_EMAIL_TAG = "email";
    public static final String JSON_COUNTRY_CODE_MOBILE_TAG = "country_code_mobile";
    public static final String JSON_CUISINE_TAG = "cuisine";
    public static final String JSON_LOGO_DIRECTORY_TAG = "logo_directory";
    public static final String JSON_LOGO_MENU_CATEGORY_DIRECTORY_TAG = "logo_menu_category_directory";
    public static final String JSON_PRODUCT_DIRECTORY_TAG = "logo_product_directory";
    public static final String JSON_ACCEPT_VOUCHER_TAG = "accept_voucher";
    public static final String JSON_HAS_CASH_ON_DELIVERY_TAG = "has_cash_on_delivery";
    public static final String JSON_HAS_ACTIVE_DELIVERY_MENU_TAG = "has_active_delivery_menu";
    public static final String JSON_ALL_DAY_TAG = "all_day";
    public static final String JSON_END_TAG = "end";
    public static final String JSON_START_TAG = "start";
    public static final String JSON_WEEKDAY_TAG = "weekday";
    /**
     * "timezone" and "timeZone" differ only in the case of one letter, so JSON_TIMEZONE_TAG and
     * JSON_TIME_ZONE_TAG name separate members.
     */
    public static final String JSON_TIMEZONE_TAG = "timezone";
    public static final String JSON_TIME_ZONE_TAG = "timeZone";
    public static final String JSON_LOCATION_TYPE_TAG = "location_type";
    /**
     * "lat", "lon" and "lng" (JSON_LNG_TAG) are three separate short keys, and each differs from
     * "latitude" and "longitude" above. Code has to use whichever spelling the object in hand
     * carries.
     */
    public static final String JSON_LAT_TAG = "lat";
    public static final String JSON_NUMBER_TAG = "number";
    public static final String JSON_LON_TAG = "lon";

    public static final String JSON_MENU_STYLE = "menu_style";
    
    public static final String JSON_REFERENCE_CODE_TAG = "reference_code";
    public static final String JSON_TYPES_TAG = "types";
    public static final String JSON_PLATFORM_TAG = "platform";
    public static final String JSON_VERSION_TAG = "version";
    
    /**
     * Same text as JSON_VENDORS_PAYMENT_TYPES_TAG. JSON_PAYMENT_TYPE_TAG is capitalized
     * ("Paymenttype"), unlike JSON_PAYMENTTYPE_ID_TAG ("paymenttype_id").
     */
    public static final String JSON_PAYMENT_TYPES_TAG = "payment_types";
    public static final String JSON_PAYMENT_TYPE_ID_TAG = "payment_type_id";
    public static final String JSON_PAYMENT_TYPE_TAG = "Paymenttype";

    public static final String JSON_VEGETARIAN_TAG = "_vegetarian";
    public static final String JSON_FACEBOOK_ADDRESS_TAG = "facebook_address";
    public static final String JSON_BLOG_ADDRESS_TAG = "blog_address";
    public static final String JSON_TWITTER_ADDRESS_TAG = "twitter_address";
    public static final String JSON_WEBSITE_ADDRESS_TAG = "website_address";
    public static final String JSON_COUNTRY_ADDRESS_TAG = "country_address";
    public static final String JSON_ROUTE_TAG = "route";
    public static final String JSON_STREET_ADDRESS_TAG = "street_address";
    public static final String JSON_POSTAL_CODE_TAG = "postal_code";
    public static final String JSON_STREET_TAG = "street";
    public static final String JSON_POSTCODE_TAG = "postcode";
    public static final String JSON_PREMISE_ADDRESS_TAG = "premise";
    public static final String JSON_SUB_PREMISE_ADDRESS_TAG = "subpremise";
    public static final String JSON_NEIGHBORHOOD_ADDRESS_TAG = "neighborhood";
    public static final String JSON_PARK_ADDRESS_TAG = "neighborhood";
    public static final String JSON_INTERSECTION_ADDRESS_TAG = "intersection";
    public static final String JSON_STREET_NUMBER_TAG = "street_number";
    public static final String JSON_TIMESTAMP_TAG = "timestamp";
    /**
     * JSON_VENDOR_DELETED_TAG and JSON_DELETED_TAG both hold "deleted".
     */
    public static final String JSON_VENDOR_DELETED_TAG = "deleted";
    public static final String JSON_VENDOR_DELIVERING_TAG = "delivering";
    /**
     * "VendorsCuisines" and "Cuisine" are capitalized. They do not match the lower-case
     * JSON_CUISINE_TAG ("cuisine").
     */
    public static final String JSON_VENDOR_CUISINES_TAG = "VendorsCuisines";
    public static final String JSON_VENDOR_CUISINE_TAG = "Cuisine";
    
    public static final String JSON_SERVICE_TAX_ENABLED = "service_tax_enabled";
    public static final String JSON_SERVICE_TAX_ENABLED_GLOBALLY = "service_tax_enabled_globally";
    /**
     * Unlike its neighbours, this holds the word "Android" rather than a key name. The key
     * "source" sits in JSON_SOURCE_TAG on the next line.
     */
    public static final String JSON_SOURCE = "Android";
    public static final String JSON_SOURCE_TAG = "source";
    public static final String JSON_PASSWORD_TAG = "password";
    public static final String JSON_AREA_OTHER = "area_other";
    /**
     * The region keys are declared in the order 4, 1, 2, 3. Only the digit in each text tells them
     * apart.
     */
    public static final String JSON_REGION4_TAG = "region4";
    public static final String JSON_REGION1_TAG = "region1";
    public static final String JSON_REGION2_TAG = "region2";
    public static final String JSON_REGION3_TAG = "region3";

    public static final String JSON_REMOTE_CODE_TAG = "remote_code";
    public static final String JSON_SPECIAL_DELIVERY_TIME_TAG = "delivery_time_special";

    /**
     * Each of these keys contains brackets as part of its text, for example "filters[text]", and
     * is used as a single key exactly as written. The same eight texts are held again by the
     * SearchFilters enum below.
     */
    public static final String JSON_FILTER_ORDER_VALUE_TAG = "filters[order_value]";
    public static final String JSON_FILTER_BUDGET_TAG = "filters[budget]";
    public static final String JSON_FILTER_TEXT_TAG = "filters[text]";
    public static final String JSON_FILTER_CUISINES_TAG = "filters[cuisines]";
    public static final String JSON_FILTER_FOOD_CHARACTERISTICS_TAG = "filters[food_characteristics]";
    public static final String JSON_FILTER_IS_OPEN_TAG = "filters[is_open]";
    public static final String JSON_FILTER_LAT_TAG = "filters[lat]";
    public static final String JSON_FILTER_LONG_TAG = "filters[lng]";
    public static final String JSON_TOTAL_VALUE_TAG = "total_value";
    public static final String JSON_MINIMUM_DELIVERY_VALUE_TAG = "minimum_delivery_value";
    public static final String JSON_MINIMUM_DELIVERY_TIME_TAG = "minimum_delivery_time";
    public static final String JSON_MINIMUM_DELIVERY_FEE_TAG = "minimum_delivery_fee";

    public static final String JSON_LNG_TAG = "lng";

    public static final String JSON_CHOICETEMPLATES_TAG = "choicetemplates";
    public static final String JSON_CHOICES_TAG = "choices";
    public static final String JSON_CHOICE_TAG = "choice";
    public static final String JSON_HALF_TYPE_TAG = "half";
    public static final String JSON_HALF_TAG = "half_type";
    public static final String JSON_HALF_POSITION_TAG = "half_position";

    /**
     * This holds "discount", while JSON_DISCOUNT_TAG holds "_discount". The leading underscore
     * makes them different members.
     */
    public static final String JSON_ORDER_PRODUCT_DISCOUNT_TAG = "discount";
    public static final String JSON_PRODUCT_ID_TAG = "product_id";
    public static final String JSON_PRODUCT_TAG = "product";
    public static final String JSON_PRODUCT_VARIATION_ID_TAG = "product_variation_id";
    public static final String JSON_ORDER_VALUE_TAG = "order_value";
    public static final String JSON_VERIFICATION_CODE_TAG = "verification_code";
    public static final String JSON_MOBILE_COUNTRY_CODE = "mobile_country_code";

    public static final String JSON_MOBILE_EXISTS_TAG = "mobile_exists";
    public static final String JSON_EMAIL_EXISTS_TAG = "email_exists";

    public static final String JSON_NEW_PASSWORD_TAG = "new_password";
    
    public static final String JSON_SHOW_MAINAREAS = "show_mainareas";
    public static final String JSON_SHOW_SEPARATE_SUBAREAS_FIELD = "show_subareas_dropdown";
    public static final String JSON_SUBAREAS_TAG = "subareas";

    /**
     * "fields", "label", "text" and "required" are generic words. The same texts can also appear
     * inside unrelated objects.
     */
    public static final String JSON_FIELDS_TAG = "fields";
    public static final String JSON_LABEL_TAG = "label";
    public static final String JSON_TEXT_TAG = "text";
    public static final String JSON_REQUIRED_TAG = "required";
    public static final String JSON_SUBTOTAL_DISCOUNT_TAG = "subtotal_discount";

    public static final String JSON_HAS_DELIVERY_ACTIVE_TAG = "has_delivery_menu_active";
    public static final String JSON_VENTURE_OPENED_TAG = "s";
    public static final String JSON_MOBILEAPP = "mobile";
    public static final String JSON_MOBILE = "mobileApp";

    public static final String JSON_CUSTOMER_MOBILE_CONFIRMATION_TAG = "customer_mobile_confirmation";
    public static final String JSON_MOBILE_CONFIRMATION_CODE_TAG = "mobile_confirmation_code";
    public static final String JSON_MOBILE_VERIFIED_TAG = "mobile_verified";
    public static final String JSON_RESEND_VERIFICATION_CODE_TAG = "resend_verification_code";
    public static final String JSON_CUSTOMER_STATUS_TAG = "customer_status";
    public static final String JSON_CUSTOMER_CODE_TAG = "customer_code";
    public static final String JSON_CUSTOMER_TOKEN_TAG = "customer_token";

    public static final String JSON_NEED_FOR_CHANGE = "need_for_change";

    public static final String JSON_CALCULATED_TOTAL_TAG = "calculated_total";
    public static final String JSON_EXPECTED_DELIVERY_TIME_TAG = "expected_delivery_time";
    public static final String JSON_PREORDER_TAG = "preorder";
    public static final String JSON_SHOW_TERMS_CHECKBOX_TAG = "show_terms_checkbox";

    public static final String COUNTRY_CODE_ERROR_TAG = "customer_mobile_country_code";

    /**
     * This holds "position", the same text as JSON_TOPPINGTEMPLATE_POSITION_TAG.
     */
    public static final String JSON_POSITION_TAG = "position";
    /**
     * This holds "statusPick", which is camel-cased unlike almost every other key here.
     * JSON_STATUS_DATA_TAG holds "status_date", which differs from the wording of its constant
     * name.
     */
    public static final String JSON_STATUS_PICK_TAG = "statusPick";
    public static final String JSON_STATUS_DATA_TAG = "status_date";
    public static final String JSON_STATUS_ID_TAG = "status_id";
    public static final String JSON_LANGUAGES_TAG = "languages";
    public static final String JSON_LANGUAGE_ID_TAG = "language_id";
    /**
     * The brackets are part of the value, so "[default]" never matches a plain "default".
     */
    public static final String JSON_DEFAULT_TAG = "[default]";
    public static final String JSON_UTC_TAG = "utc";

    public static final String JSON_GROUP_TAG = "group";
    public static final String JSON_GROUP_ID_TAG = "group_id";
    public static final String JSON_INSTRUCTIONS_TAG = "instructions";
    public static final String JSON_FOODCHARACTERISTICS_TAG = "food_characteristic";
    public static final String JSON_MENU_OPTIONALS_TAG = "menu_optionals";
    public static final String JSON_NAME_POLICY_TAG = "name_policy";
    public static final String JSON_FAQ_TAG = "faq";
    public static final String JSON_ANSWER_TAG = "answer";
    public static final String JSON_QUESTION_TAG = "question";
    public static final String JSON_CAT_TAG = "cat";
    public static final String JSON_LANG_TAG = "lang";
    public static final String JSON_INDEXES_TAG = "indexes";

    public static final String JSON_LOCATION_GROUP_DEFAULT_TAG = "location_group_default";
    public static final String JSON_LOCATION_GROUP_TYPE_TAG = "location_group_type";
    public static final String JSON_CONFIGURATION_TAG = "configuration";
    public static final String JSON_CONFIGURATION_PAYMENTS_TAG = "payments";
    public static final String JSON_PRODUCTS_TAG = "products";

    /**
     * Every user of this constant shares this one int, 15000. Its unit is decided by the API it is
     * passed to, not here.
     */
    public static final int SOCKET_TIMEOUT = 15000;

    /**
     * Key texts in two styles: upper case with underscores ("USER_CODE") and mixed case
     * ("isUpdate", "didorder"). If an entry was stored under one of these texts, editing the value
     * means a lookup under the new text no longer finds it.
     */
    public static final String SHARED_USER_REGISTERED_TOKEN = "USER_REGISTERED";
    public static final String SHARED_CUSTOMER_ORDER_NUMBER = "didorder";
    public static final String SHARED_PREFS_ID = "FOODPANDA";
    public static final String SHARED_PREFS_USER_CODE = "USER_CODE";
    public static final String SHARED_PREFS_USER_TOKEN = "USER_TOKEN";
    public static final String SHARED_PREFS_LANGUAGE = "PREFS_LANG_CODE";
    public static final String SHARED_PREFS_LANGUAGE_CODE = "PREFS_LANGUAGE_CODE";
    
    public static final String SHARED_PREFERENCES_TAG = "preferences";
    public static final String SHARED_PREFERENCES_UPDATE = "isUpdate";
    public static final String SHARED_ENABLE_NOTIFICATIONS = "ENABLE_NOTIFICATIONS";

    /**
     * The BUNDLE_ fields in this group are not final, so they are not compile-time constants. They
     * cannot be used as switch case labels, and readers see whatever value the field holds when
     * they run.
     */
    public static String BUNDLE_AREA_ID = "area_id";

    public static String BUNDLE_CLASS_NAME_TAG = "class_name";
    public static String BUNDLE_SIMPLE_CLASS_NAME_TAG = "simple_class_name";
    public static String BUNDLE_VENDOR_ID = "area_id";
    public static String BUNDLE_MENU_ID = "menu_id";
    
    public static String BUNDLE_CMSPAGE_INDEX_TAG = "cms_page_index";
    public static String BUNDLE_JSON_CMSPAGE_TAG = "json_cms_page";
    
    /**
     * Among the nearby bundle keys, this one alone is final, so it alone is a compile-time
     * constant and can be used as a case label.
     */
    public static final String BUNDLE_SHOW_LOGOUT = "SHOW_LOGOUT";
    public static String BUNDLE_READ_ONLY = "read_only";
    public static String BUNDLE_NAVIGATION_ACTION_CONTEXT = "navigation_action_context";
    public static String BUNDLE_POPUP_ACTION_CONTEXT = "popup_action_context";
    
    
    /**
     * The ACTION_ strings are plain lower-case words. ACTION_PAST_ORDERS holds "orders", which
     * differs from its constant name, so any comparison depends on that text and not on the name.
     */
    public static final String ACTION_AREA = "area";
    public static final String ACTION_MENU = "menu";
    public static final String ACTION_VENDOR = "vendor";
    public static final String ACTION_CATEGORY = "category";
    public static final String ACTION_DEALS = "deals";
    public static final String ACTION_GEOLOCATION = "geolocation";
    public static final String ACTION_NONE = "none";
    public static final String ACTION_PAST_ORDERS = "orders";
    
    /**
     * Five keys sharing the "linkalert_" prefix, for an alert's title, message, link and two
     * button labels.
     */
    public static final String ACTION_LINK_ALERT_TITLE = "linkalert_title";
    public static final String ACTION_LINK_ALERT_MESSAGE = "linkalert_message";
    public static final String ACTION_LINK_ALERT_LINK = "linkalert_link";
    public static final String ACTION_LINK_ALERT_OK_BUTTON = "linkalert_okbutton";
    public static final String ACTION_LINK_ALERT_CANCEL_BUTTON = "linkalert_cancelbutton";
    
    /**
     * Accepts 6 to 32 ASCII digits. The pattern ends in "$" but has no "^". Under String.matches
     * the whole input must fit anyway, so "123456" passes, while "12345" (too short) and
     * "ab123456" fail. Under Matcher.find, "ab123456" would match its trailing six digits.
     */
    public static final String REGEX_REFCODE = "[0-9]{6,32}$";
    /**
     * One or more ASCII digits and nothing else when used with String.matches. So "5551234"
     * passes, while "+351 555" fails on the plus sign and the space. The empty string also fails,
     * because "+" needs at least one digit.
     */
    public static final String REGEX_TELEPHONE = "[0-9]+";
    public static final String REGEX_EMAIL = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";

    /**
     * JSON_REGISTER_CART_VOUCHER_CODE_TAG, JSON_CALCULATE_CART_VOUCHER_TAG and
     * JSON_VOUCHER_CODE_TAG all hold "voucher_code". JSON_REGISTER_CART_ORDER_ADDRESS_ID_TAG
     * ("address_id") differs from JSON_ADDRESS_ID_TAG ("addressId") only in style.
     */
    public static final String JSON_REGISTER_CART_ORDER_ADDRESS_ID_TAG = "address_id";
    public static final String JSON_REGISTER_CART_PAYMENT_ORDER_ID_TAG = "payment_order_id";
    public static final String JSON_REGISTER_CART_VOUCHER_CODE_TAG = "voucher_code";

    public static final String JSON_NAME_TAG = "name";
    public static final String JSON_VISIBLE_TAG = "visible";
    public static final String JSON_VAT_VISIBLE_TAG = "vat_visible";
    public static final String JSON_SERVICE_TAX_VISIBLE = "service_tax_visible";

    /**
     * This holds "mobile", the same text as JSON_MOBILEAPP.
     */
    public static final String JSON_MOBILE_NUMBER_TAG = "mobile";
    public static final String JSON_ID_TAG = "id";
    public static final String JSON_VALID_ADDRESS_TAG = "valid_address";
    public static final String JSON_SHOW_CHANGE_FOR_TAG = "show_change_for";

    /**
     * Three keys with the "nf_" prefix, carrying the decimal digit count and the thousands and
     * decimal separators.
     */
    public static final String JSON_NUMBER_DECIMAL_DIGITS_TAG = "nf_decimal_digits";
    public static final String JSON_THOUSANDS_SEPARATOR_TAG = "nf_thousands_separator";
    public static final String JSON_DECIMAL_SEPARATOR_TAG = "nf_decimal_separator";
    public static final String JSON_CALCULATE_CART_ORDER_INFO_CHANGE_FOR_TAG = "change_for";

    /**
     * These texts match field names found in Google geocoding and Places responses, such as
     * "results", "address_components" with "long_name" and "types", and "geometry" then "location"
     * then "lat" and "lng". They must keep that exact spelling, including the "ADMNISTRATIVE"
     * constant names, whose values are spelled "administrative".
     */
    public static final String JSON_GOOGLE_REFERENCE_TAG = "reference";
    public static final String JSON_GOOGLE_API_KEY = "gplaces_api_key";
    public static final String JSON_GOOGLE_DESCRIPTION_TAG = "description";
    public static final String JSON_GOOGLE_RESULTS_TAG = "results";
    public static final String JSON_GOOGLE_ADMNISTRATIVE_LEVEL_1_TAG = "administrative_area_level_1";
    public static final String JSON_GOOGLE_ADMNISTRATIVE_LEVEL_2_TAG = "administrative_area_level_2";
    public static final String JSON_GOOGLE_ADMNISTRATIVE_LEVEL_3_TAG = "administrative_area_level_3";
    public static final String JSON_GOOGLE_COMPONENTS_TAG = "address_components";
    public static final String JSON_GOOGLE_SUB_LOCALITY_TAG = "sublocality";
    public static final String JSON_GOOGLE_LOCALITY_TAG = "locality";
    public static final String JSON_GOOGLE_LONG_NAME_TAG = "long_name";
    public static final String JSON_GOOGLE_RESULT_TAG = "result";
    public static final String JSON_GOOGLE_GEOMETRY_TAG = "geometry";
    public static final String JSON_GOOGLE_LOCATION_TAG = "location";
    public static final String JSON_GOOGLE_LOCATION_TYPE_TAG = "location_type";
    public static final String JSON_GOOGLE_LATITUDE_TAG = "lat";
    public static final String JSON_GOOGLE_LONGITUDE_TAG = "lng";
    public static final String JSON_GOOGLE_NAME_TAG = "name";
    public static final String JSON_GOOGLE_TYPES_TAG = "types";

    public static final String JSON_BUDGET_TAG = "budget";
    /**
     * "currency_symbol_right" and "currency_symbol" are two separate keys, distinguished only by
     * the suffix.
     */
    public static final String JSON_CURRENCY_SYMBOL_RIGHT_TAG = "currency_symbol_right";
    public static final String JSON_CURRENCY_SYMBOL_TAG = "currency_symbol";

    public static final String JSON_TOPPINGS_PRICE_PARTIALs_TAG = "toppings_price_partials";

    public static final String JSON_CUSTOMER_NAME_TAG = "customer_name";
    public static final String JSON_CUSTOMER_COMMENT_TAG = "customer_comment";

    /**
     * This holds "addresses", and the single-address key below holds "customers_address_id", with
     * the plural "customers". JSON_CUSTOMER_SINGLE_ADDRESS_ID_TAG holds "customer_address_id",
     * without the "s". The two do not match each other.
     */
    public static final String JSON_CUSTOMER_ADDRESSESES_TAG = "addresses";
    public static final String JSON_CUSTOMER_ADDRESS_ID_TAG = "customers_address_id";

    public static final String URBAN_AIRSHIP_NOT_REGISTERED_TAG = "not-registered";
    public static final String JSON_HAS_VOUCHER_TAG = "has_voucher";
    public static final String JSON_HAS_DISCOUNT_TAG = "has_discount";

    public static final String JSON_VENDOR_COMMENT_TAG = "vendor_comment";
    public static final String JSON_INTERNAL_COMMENT_TAG = "internal_comment";
    public static final String JSON_VALID_TAG = "valid";
    public static final String JSON_DELIVERY_ADDRESS_POSTCODE_TAG = "delivery_address_postcode";
    public static final String JSON_DELIVERY_ADDRESS_CITY_TAG = "delivery_address_city";
    public static final String JSON_DELIVERY_ADDRESS_COMPANY_TAG = "delivery_address_company";
    public static final String JSON_DELIVERY_ADDRESS_OTHER_TAG = "delivery_address_other";
    public static final String JSON_DELIVERY_ADDRESS_LINE2_TAG = "delivery_address_line2";
    public static final String JSON_DELIVERY_ADDRESS_NUMBER_TAG = "delivery_address_number";
    public static final String JSON_DELIVERY_AREA_ID_TAG = "delivery_area_id";
    public static final String JSON_EXPEDITION_TYPE_TAG = "expedition_type";
    public static final String JSON_TRACKING_IDENTIFIER_TAG = "tracking_identifier";
    public static final String JSON_ADDRESS_ID_TAG = "addressId";
    public static final String JSON_ACCEPT_DISCOUNT_TAG = "accept_discount";
    public static final String JSON_CUSTOMER_SINGLE_ADDRESS_ID_TAG = "customer_address_id";

    public static final String JSON_CUSTOMER_TAG = "customer";
    /**
     * "product_variation_id" is also held by JSON_PRODUCT_VARIATION_ID_TAG, and "quantity",
     * "half", "choices" and "toppings" below repeat texts defined earlier. Sharing a value lets
     * either constant be used.
     */
    public static final String JSON_CALCULATE_CART_PRODUCT_VARIATION_ID_TAG = "product_variation_id";

    public static final String JSON_CALCULATE_CART_VOUCHER_TAG = "voucher_code";
    public static final String JSON_CALCULATE_CART_QUANTITY_TAG = "quantity";
    public static final String JSON_CALCULATE_CART_CHOICE_TEMPLATE_PRODUCT_ID_TAG = "choice_template_product_id";
    public static final String JSON_CALCULATE_CART_TOPPING_TEMPLATE_PRODUCT_ID_TAG = "topping_template_product_id";
    public static final String JSON_CALCULATE_CART_HALF_TAG = "half";
    public static final String JSON_CALCULATE_CART_CHOICES_TAG = "choices";
    public static final String JSON_CALCULATE_CART_LEFT_TAG = "left";
    public static final String JSON_CALCULATE_CART_RIGHT_TAG = "right";
    public static final String JSON_CALCULATE_CART_TOPPINGS_TAG = "toppings";

    public static final String JSON_VOUCHER_CODE_TAG = "voucher_code";

    /**
     * As with the filter keys, the brackets are part of each key's text, for example
     * "order_info[vendor_id]". The last key in this group, "order_products", has no brackets.
     */
    public static final String JSON_CALCULATE_CART_ORDER_INFO_VENDOR_ID_TAG = "order_info[vendor_id]";
    public static final String JSON_CALCULATE_CART_ORDER_INFO_LAT_TAG = "order_info[lat]";
    public static final String JSON_CALCULATE_CART_ORDER_INFO_LONG_TAG = "order_info[lng]";
    public static final String JSON_CALCULATE_CART_ORDER_INFO_AREA_ID_TAG = "order_info[area_id]";
    public static final String JSON_CALCULATE_CART_ORDER_INFO_ORDER_PRODUCTS_TAG = "order_products";
    
    public static final String JSON_MENU_COUNT_TAG = "menu_count";

    public static final String JSON_STOP_HOUR_TAG = "stop_hour";

    /**
     * "discount_text" sits under a constant named TITLE, so code has to go by the value.
     * JSON_DATA_TAG is a plain "data" and is not tied to discounts by its text.
     */
    public static final String JSON_DISCOUNTS_TAG = "discounts";
    public static final String JSON_DISCOUNT_TITLE_TAG = "discount_text";
    public static final String JSON_DISCOUNT_AMOUNT_TAG = "discount_amount";
    public static final String JSON_DISCOUNT_CONDITION_TYPE_TAG = "discount_condition_type";
    public static final String JSON_DISCOUNT_PRICE_TAG = "discount_price";
    public static final String JSON_DATA_TAG = "data";
    public static final String JSON_DISCOUNT_TAG = "_discount";

    public static final String JSON_FILENAME_TAG = "filename";
    public static final String JSON_FILEPATH_TAG = "filepath";
    public static final String JSON_FOLDERPATH_TAG = "filefolder";
    public static final String JSON_TOTAL_PRICE_TAG = "total_price";

    public static final String JSON_HOUR_TAG = "hour";

    public static final String JSON_SORT_TAG = "sort";

    /**
     * JSON_SUBTOTAL_AFTER_PRODUCTS_DISCOUNT_TAG holds "subtotal_after_discount", without
     * "products", even though its two neighbours include "products" in their texts.
     */
    public static final String JSON_SUBTOTAL_PRODUCTS_DISCOUNT_TAG = "subtotal_products_discount";
    public static final String JSON_SUBTOTAL_BEFORE_PRODUCTS_DISCOUNT_TAG = "subtotal_before_products_discount";
    public static final String JSON_SUBTOTAL_AFTER_PRODUCTS_DISCOUNT_TAG = "subtotal_after_discount";

    public static final String JSON_SUBTOTAL_AFTER_VOUCHER_TAG = "subtotal_after_voucher";

    public static final String JSON_SUBTOTAL_TO_DELIVERY_CONDITION_TAG = "subtotal_to_delivery_condition";
    public static final String JSON_DELIVERY_FEE_CONDITION_TAG = "delivery_fee_condition";

    public static final String JSON_PAYMENTS_TAG = "payments";

    public static final String JSON_PAYMENT_STATUS_TAG = "payment_status";

    public static final String JSON_OPTIONALS_TAG = "optionals";

    public static final String JSON_RATING_TAG = "rating";

    public static final String JSON_ORDER_PRODUCT_TAG = "order_products";

    public static final String JSON_CONDITION_TYPE_TAG = "condition_type";
    public static final String JSON_CONDITION_OBJECT_ID_TAG = "condition_object_id";

    public static final String JSON_DISCOUNT_VALUE_TAG = "discount_value";

    public static final String JSON_FREE_GIFT_TAG = "free_gift";

    public static final String JSON_EXTRA_INFO_TAG_TAG = "extra_info";

    /**
     * JSON_VARIATION_TITLE_TAG and JSON_PRODUCT_VARIATION_TITLE_TAG both hold
     * "product_variation_title".
     */
    public static final String JSON_VARIATION_TITLE_TAG = "product_variation_title";
    public static final String JSON_DELETED_TAG = "deleted";

    public static final String JSON_PRODUCT_VARIATIONS_TAG = "product_variations";
    public static final String JSON_PRODUCT_VARIATION_TITLE_TAG = "product_variation_title";

    /**
     * This holds the short text "utm" and does not share the JSON_ prefix of the keys around it.
     */
    public static final String UTM_CAMPAIGN_TAG = "utm";

    public static final String JSON_PRODUCT_TITLE_TAG = "product_title";

    public static final String JSON_GROSS_PROFIT_TAG = "gross_profit";

    /**
     * "discount_type" is the key. The next two constants hold the plain words "amount" and
     * "percentage".
     */
    public static final String JSON_DISCOUNT_TYPE_TAG = "discount_type";
    public static final String JSON_DISCOUNT_TYPE_AMOUNT_TAG = "amount";
    public static final String JSON_DISCOUNT_TYPE_PERCENTAGE_TAG = "percentage";
    
	public static final String JSON_CHAIN_ID_TAG = "chain_id";
	public static final String JSON_CHAIN_TITLE_TAG = "chain_title";

    
    /**
     * Three lower-case policy texts. "deny_bellow_minimum" must keep that exact spelling for any
     * comparison against it to match.
     */
    public static final String MINIMUM_ORDER_NO_CONFIRMATION = "no_confirmation";
    public static final String MINIMUM_ORDER_ALWAYS_ASK = "always_ask";
    public static final String MINIMUM_ORDER_DENY_BELOW_MINIMIM = "deny_bellow_minimum";

    /**
     * Capitalized location words, some run together ("UnknownSearch"). LOCATION_AREA equals
     * JSON_ADDRESS_AREA_TAG.
     */
    public static final String LOCATION_ADDRESSES = "Addresses";
    public static final String LOCATION_AREA = "Area";
    public static final String LOCATION_PLACES = "Places";
    public static final String LOCATION_POSTCODE = "Postcode";
    public static final String LOCATION_UNKNOWN_SEARCH = "UnknownSearch";
    
    /**
     * This holds "Halal" with a capital H, so a case-sensitive comparison will not match "halal".
     */
    public static final String HALAL_TAG = "Halal";

    /**
     * Declared as a boxed Double, not a primitive, so it is not a compile-time constant. Compare
     * it with equals or after unboxing, because == between two Double objects compares references,
     * not values.
     */
    public static final Double DEFAULT_VALUE_FLOAT = 0.00;
	
    /**
     * Six user-facing messages. Each "\n" starts a new line when shown, and the message numbered 4
     * has "\n\n", which leaves a blank line before its last sentence.
     */
    public static final String ERROR_MESSAGE_CODE_0 = "There was an error on the server.\nPlease retry your action.";
    public static final String ERROR_MESSAGE_CODE_1 = "Your session has expired.\nPlease re-open the application to continue.";
    public static final String ERROR_MESSAGE_CODE_2 = "There was an error contacting the server.\nPlease try again later.";
    public static final String ERROR_MESSAGE_CODE_3 = "Your request returned no results form the server.\nPlease change your query.";
    public static final String ERROR_MESSAGE_CODE_4 = "Internal error.\nA parameter is missing.\n\nPlease contact support.";
    public static final String ERROR_MESSAGE_CODE_5 = "Oops! The panda had a hiccup. Please try again.";

    public static final String VENDOR_GROUP = "vendor_group";

    /**
     * Two lower-case page type words, "faq" and "generic". CMS_PAGETYPE_FAQ has the same text as
     * JSON_FAQ_TAG.
     */
    public static final String CMS_PAGETYPE_FAQ = "faq";
    public static final String CMS_PAGETYPE_GENERIC = "generic";

    public static final int DEFAULT_VALUE = -1;


    public static final String EMPTY_STRING = "";
    public static final String API_VERSION_NUMBER_TAG = "2.0";
    public static final String trueConstant = "1";
    
    /**
     * Each constant carries a key string. Its toString returns that key, so concatenation and
     * String.valueOf produce, for example, "filters[lng]" for LONG. name() still returns "LONG",
     * and valueOf works only with the constant names: valueOf("LONG") succeeds, while
     * valueOf("filters[lng]") throws IllegalArgumentException. START and END hold "start" and
     * "end", the same texts as JSON_START_TAG and JSON_END_TAG.
     */
    public enum SearchFilters {
        ORDER_VALUE("filters[order_value]"),
        TEXT("filters[text]"),
        CUISINES("filters[cuisines]"),
        FOOD_CHARACTERISTICS("filters[food_characteristics]"),
        IS_OPEN("filters[is_open]"),
        BUDGET("filters[budget]"),
        LAT("filters[lat]"),
        LONG("filters[lng]"),
        START("start"),
        END("end")
        ;

        /**
         * Set once per constant when the enum is initialized, and never changed afterwards.
         */
        private final String text;

        /**
         * Runs once for each listed constant, with the text in its parentheses. Enum constructors
         * are private whether or not they are marked, so no other constants can be built.
         */
        private SearchFilters(final String text) {
            this.text = text;
        }

        /**
         * Overriding toString means string conversion of a SearchFilters value yields its key text
         * rather than its name.
         */
        @Override
        public String toString() {
            return text;
        }
    }
    
    
	/**
	 * Like the earlier BUNDLE_ group, these fields are not final, so each is read at run time and
	 * cannot be used as a case label. BUNDLE_LAT_TAG and BUNDLE_LONG_TAG hold "latitude" and
	 * "longitude", the same texts as JSON_LATITUDE_TAG and JSON_LONGITUDE_TAG.
	 */
	public static String BUNDLE_AREA_TAG = "area";
	public static String BUNDLE_SEARCH_CURRENT_LOCATION_ID_TAG = "current_location";
	public static String BUNDLE_CITY_AREA_TAG = "city_area";
	public static String BUNDLE_FORCE_CALL_TAG = "force_call";
	public static String BUNDLE_LAT_TAG = "latitude";
	public static String BUNDLE_LONG_TAG = "longitude";
	public static String BUNDLE_VENDOR_ID_TAG = "vendor_id";
	public static String BUNDLE_VENDOR_TITLE_TAG = "vendor_title";
	public static String BUNDLE_VENDOR_CUISINE_TAG = "vendor_cuisine";
	public static String BUNDLE_VENDOR_HALAL_TAG = "vendor_halal";
	public static String BUNDLE_VENDOR_DESCRIPTION_TAG = "vendor_description";
	public static String BUNDLE_VENDOR_DELIVERY_FEE_TAG = "vendor_delivery_fee";
	public static String BUNDLE_VENDOR_MINIMUM_VALUE_TAG = "vendor_minimum_value";
	public static String BUNDLE_VENDOR_DELIVERY_TIME_TAG = "vendor_delivery_time";
	/**
	 * "menu_category_name" belongs to this bundle group. BUNDLE_MENU_CATEGORY_INDEX_TAG and
	 * BUNDLE_MENU_CATEGORY_ID_TAG below use different texts, so the three never collide.
	 */
	public static String BUNDLE_MENU_CATEGORY_NAME_TAG = "menu_category_name";
	
	public static String BUNDLE_VENDOR_ADDRESS_TAG = "vendor_address";
	public static String BUNDLE_VENDOR_IS_OPEN_TAG = "vendor_open";
	/**
	 * The text "open_all_day" does not start with "vendor_", unlike BUNDLE_VENDOR_IS_OPEN_TAG just
	 * above, which holds "vendor_open".
	 */
	public static String BUNDLE_VENDOR_IS_OPEN_ALL_DAY = "open_all_day";
	public static String BUNDLE_SCHEDULE_STRING = "schedule_string";
	
	public static String BUNDLE_MENU_CATEGORY_INDEX_TAG = "menu_category_index";
	public static String BUNDLE_MENU_CATEGORY_ID_TAG = "menu_category_id";
	
	public static String BUNDLE_VENDOR_LOGO_TAG = "vendor_logo";
	
	public static String BUNDLE_VENDOR_IS_DELIVERING_TAG = "vendor_delivering";
	
	public static String BUNDLE_PRODUCT_NAME_TAG = "product_name";
	public static String BUNDLE_PRODUCT_DESCRIPTION_TAG = "product_description";
	/**
	 * This value is upper case ("PRODUCT_VARIATION_ID"), unlike the lower-case bundle keys around
	 * it. It has to be used exactly as written.
	 */
	public static String BUNDLE_PRODUCT_VARIATION_ID_TAG = "PRODUCT_VARIATION_ID";

	/**
	 * This holds "has_discount", the same text as JSON_HAS_DISCOUNT_TAG.
	 */
	public static String BUNDLE_VENDOR_HAS_DISCOUNT_TAG = "has_discount";
	
	/**
	 * The key "login_origin" is lower case, while BUNDLE_LOGIN_CHECKOUT and BUNDLE_LOGIN_PROFILE
	 * hold the upper-case words "CHECKOUT" and "PROFILE".
	 */
	public static String BUNDLE_LOGIN_ORIGIN_TAG = "login_origin";
	public static String BUNDLE_LOGIN_CHECKOUT = "CHECKOUT";
	public static String BUNDLE_LOGIN_PROFILE = "PROFILE";
	
	public static String BUNDLE_ADDRESS_TAG = "address";
	
	public static String BUNDLE_MOVETONEXTSTEP_TAG = "move_to_next_step";
	
	/**
	 * This holds "customer_comment", the same text as JSON_CUSTOMER_COMMENT_TAG.
	 */
	public static String BUNDLE_CUSTOMER_COMMENT = "customer_comment";

}
