/*
 * Builds push-notification tags describing the device, the user and the last cart, and merges them
 * into the tag set held by the Urban Airship PushManager. Each constant is a tag prefix, and a tag
 * is that prefix with a value appended. setInitialTags, updateUserTags and updateUATagPrice each
 * build a map from prefix to full tag and pass it to updateUATags. That method drops any stored
 * tag containing a prefix whose new tag differs, adds the new non-empty tags and writes the whole
 * set back. Values kept across app runs, such as the random id and the order count, are read from
 * SharedPreferencesData.
 */
package com.global.hellofood.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.global.hellofood.android.analytics.tracking.AdXTrackingManager;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

public abstract class UATags {
	public final static String GEOLOCATION = "localization_";
	public final static String TIMEZONE = "time_zone_";
	public final static String COUNTRY = "country=";
	public final static String CITY = "city_name=";
	public final static String CITY_ID = "city_id=";
	public final static String LOCATION_GEOCODE = "location=";
	public final static String DISTRICT_ID = "district_id=";
	public final static String DISTRICT_NAME = "district_name=";
	public final static String AREA_ID = "area_id=";
	public final static String AREA_NAME = "area_name=";
	public final static String LANGUAGE_APP = "language_app_";
	public final static String LANGUAGE_DEVICE = "language_device_";
	public final static String OPENS_COUNTER = "app_counter=";
	public final static String FIRST_OPEN_DATE = "app_installed=";
	public final static String DEVICE_MODEL = "device_model_";
	public final static String VENDOR_VISIT = "vendor_visit=";
	/**
	 * The %s placeholder must be filled with String.format before use, so the prefix itself
	 * changes with the argument.
	 */
	public final static String MOST_ORDERED_VENDOR = "orders_vendor_%s=";
	public final static String LAST_VENDOR_ORDERED = "last_successful_vendor=";
	public final static String LAST_ORDER_LOCATION = "last_order_place=";
	public final static String LAST_ORDER_DATE = "last_succesful_date=";
	public final static String LAST_ORDER_HOUR = "last_succesful_hour=";
	public final static String VENDOR_ORDERED = "vendor_order=";
	public final static String LAST_ABANDONED_CART_DATE = "last_aband_day=";
	public final static String LAST_ABANDONED_CART_HOUR = "last_aband_hour=";
	public final static String LAST_ABANDONED_VENDOR_ID = "last_aband_vendor_id=";
	public final static String LAST_ABANDONED_VENDOR_NAME = "last_aband_vendor_name=";
	public final static String LAST_ABANDONED_PRODUCT_ID = "last_aband_product_id=";
	public final static String LAST_ABANDONED_PRODUCT_NAME = "last_aband_product_name=";
	public final static String ABANDONED_CART = "abandoned_cart";
	/**
	 * updateUATagPrice fills %s with the currency code, so each currency has its own cart-amount
	 * tag and changing currency leaves the tag for the other currency in place.
	 */
	public final static String LAST_CART_AMOUNT = "last_cart_amount_%s=";
	public final static String CATEGORY_ORDERED = "category_order=";
	public final static String MOST_ORDERED_CATEGORY = "orders_category_%s=";
	public final static String NUMBER_ORDERS = "number_orders=";
	public final static String ORDER_STATUS = "user_order=";
	public final static String STATUS = "user_status=";
	public final static String STATUS_STARTED = "started";
	public final static String STATUS_CUSTOMER = "customer";
	public final static String STATUS_CHECKOUT = "checkout";
	public final static String STATUS_POTENTIAL = "potential";
	public final static String REGISTRATION = "registered=";
	public static final String REGISTRATION_STARTED_VALUE = "started";
	public static final String REGISTRATION_NO_VALUE = "not";
	public static final String REGISTRATION_FINAL_VALUE = "done";
	public final static String SYSTEM_NOTIFICATIONS = "notifications_enabled_";
	public static final String UA_SDK_VERSION = "SDK_";
	public final static String RANDOM_ID = "rand_";
	public final static String DEVICE_ID = "device_id_";
	public final static String DEVICE_TOKEN = "device_token_";
	public final static String EMAIL = "email=";
	public final static String NAME = "user_name=";
	public final static String LAST_FILTER_USED = "last_filter=";
	public final static String FILTER_USED = "filter_";
	public final static String LAST_TIME_CONNECTION = "last_hour_";
	public final static String LAST_DAY_CONNECTION = "last_day_";
	public final static String VERSION = "device_OS_";
	public final static String APP_VERSION = "version_";
	public final static String LOGIN_ALIAS = "user_code=";
	public final static String DEVICE_COUNTRY_CODE = "application_";
	public static final String UA_TAG_ENABLED_VALUE = "Y";
	public static final String UA_TAG_DISABLED_VALUE = "N";
	/**
	 * Positional format that joins two values with an underscore, for example "a" and "b" give
	 * "a_b".
	 */
	public static final String GEOLOCATION_FORMAT = "%1$s_%2$s";

	public static final String DAY_FORMAT_PATTERN = "dd/MM/yyyy";
	public static final String HOUR_FORMAT_PATTERN = "HH:mm";
	
	/**
	 * Ascending bucket bounds for updateUATagPrice; each adjacent pair forms one range, so the
	 * values must stay sorted for the search there to pick the right bucket.
	 */
	public static final int [] CART_AMOUNT_STEPS = {0, 20, 50, 100, 200, 500, 1000, 3000, 7000, 15000, 25000};
	
	/**
	 * Keys are tag prefixes and values are complete tags; a null map does nothing. A null or empty
	 * value still removes the matching stored tag but adds nothing, which is how a prefix gets
	 * cleared.
	 */
	public static void updateUATags(Map<String, String> uaTags) {
		if(uaTags != null) {
			ArrayList<String> toRemoveTags = new ArrayList<String>();
			
			Set<String> pushTags = PushManager.shared().getTags();
			
			//verify if the tags should be removed
			for(String tag : pushTags) {
				// Only the first key found inside the tag is checked, because of the break below;
				// matching uses contains, so a key anywhere in the tag counts, not just at its
				// start.
				for(String key : uaTags.keySet()) {
					if(tag.contains(key)) {
						// A stored tag equal to its new value is kept, so re-sending an unchanged
						// tag leaves the set as it was; for example "registered=done" stays if the
						// new value is also "registered=done".
						if(!tag.equals(uaTags.get(key))) {
							toRemoveTags.add(tag);
						}
						break;
					}
				}
			}
			
			//remove the old tags
			for(String tag : toRemoveTags) {
				pushTags.remove(tag);
			}
			
			//add the new ones
			for(Map.Entry<String, String> entry : uaTags.entrySet()) {
				if(entry.getValue() != null && entry.getValue().length() > 0) {
					pushTags.add(entry.getValue()); 
				}
			}
			
			// The whole merged set is written back, so tags whose prefixes are absent from the map
			// survive untouched.
			PushManager.shared().setTags(pushTags);
		}
	}
	
	/**
	 * Puts the price into the half-open range [step, next step) from CART_AMOUNT_STEPS. For
	 * example 75 stops at i=3 (75 < 100) and gives the range "50-100"; 10 stops at i=1 and gives
	 * "0-20". Any price of 25000 or more finds no index and gives "+25000".
	 */
	public static void updateUATagPrice(double lastCartPrice) {
		int index = -1;
		
		// Starting at 1 lets index - 1 below always be a valid lower bound.
		for(int i = 1; i < CART_AMOUNT_STEPS.length; i ++) {
			if(lastCartPrice < CART_AMOUNT_STEPS[i]) {
				index = i;
				break;
			}
		}
		
		String tagName = String.format(UATags.LAST_CART_AMOUNT, AdXTrackingManager.getCurrencyCode());
		
		String tag = tagName;
		
		if(index > 0) {
			tag = tag +  String.valueOf(CART_AMOUNT_STEPS[index - 1]) + "-" + String.valueOf(CART_AMOUNT_STEPS[index]);
		}else {
			tag = tag + "+" + CART_AMOUNT_STEPS[CART_AMOUNT_STEPS.length - 1];
		}
		
		Map<String, String> uaTags = new ArrayMap<String, String>();
		// The key is the formatted prefix, so an earlier cart-amount tag in the same currency is
		// replaced.
		uaTags.put(tagName, tag);
		
		UATags.updateUATags(uaTags);
	}
	
	/**
	 * Sets the registration, e-mail and name tags from the current customer and sets the push
	 * alias to the customer code. With no customer the registration tag becomes "registered=not",
	 * the alias becomes "not-registered", and the null e-mail and name values clear any stored
	 * e-mail and name tags.
	 */
	public static void updateUserTags() {
		String tagName = null, alias;
		
		final Customer customer = ServiceManager.CustomerService().getCustomer();
		String tagValue = UATags.REGISTRATION_NO_VALUE;
		String email = null;
		String userName = null;
		
		if(customer != null) {
			tagValue = UATags.REGISTRATION_FINAL_VALUE;
			email = UATags.EMAIL + customer.getEmail();
			userName = UATags.NAME + customer.getFirstName();
			alias = customer.getCode();			
		}else {
			alias = "not-registered";
		}
		
		tagName = UATags.REGISTRATION + tagValue;			
		
		// The alias is set only when PushManager and its preferences exist; the tag update below
		// runs either way.
		if(PushManager.shared() != null && PushManager.shared().getPreferences() != null) {
			PushManager.shared().getPreferences().setAlias(alias);
		}
		
		Map<String, String> uaTags = new ArrayMap<String, String>();
		uaTags.put(UATags.REGISTRATION, tagName);
		uaTags.put(UATags.EMAIL, email);
		uaTags.put(UATags.NAME, userName);
		
		updateUATags(uaTags);
	}
	
	/**
	 * Avoids repeating the maker when the model string already starts with it: maker "M" with
	 * model "M X1" gives "M X1", while model "X1" gives "M X1".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	/**
	 * Collects tags for the device language, Android id, time zone, push id, OS and app version,
	 * model, notification setting, SIM country, random id, first-open date and order status, then
	 * merges them in one updateUATags call. It expects PushManager.shared() and its preferences to
	 * be available, since the notification step reads them without a check.
	 */
	public static void setInitialTags(Context context) {
		String tagName = null;
		boolean tagValue;
		
		Map<String, String> tags = new ArrayMap<String, String>();
		
		//SET THE DEVICE TAGS
		String languageCode = Locale.getDefault().getLanguage();
		tagName = LANGUAGE_DEVICE + languageCode;
		tags.put(UATags.LANGUAGE_DEVICE, tagName);
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		tagName = DEVICE_ID + deviceId;
		tags.put(UATags.DEVICE_ID, tagName);
		
		TimeZone timeZone = TimeZone.getDefault();
		// The time zone name is always rendered in English, so the tag does not change with the
		// device language.
		tagName = TIMEZONE + timeZone.getDisplayName(Locale.ENGLISH);
		tags.put(UATags.TIMEZONE, tagName);
		
		String deviceToken = null;
		
		// The device-token tag is only added once PushManager has an APID; without one, any stored
		// device-token tag is left as it is.
		if(PushManager.shared() != null && PushManager.shared().getAPID() != null) {
			deviceToken = PushManager.shared().getAPID();
			tagName = UATags.DEVICE_TOKEN + deviceToken;
			tags.put(UATags.DEVICE_TOKEN, tagName);
		}
		
		tagName = UATags.VERSION + android.os.Build.VERSION.RELEASE; 
		tags.put(UATags.VERSION, tagName);
		
		//get the app version
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			tagName = UATags.APP_VERSION + packageInfo.versionName;
			tags.put(UATags.APP_VERSION, tagName);
		} catch (PackageManager.NameNotFoundException e) {

		}
		
		String deviceModel = getDeviceName();
		tagName = DEVICE_MODEL + deviceModel;
		tags.put(UATags.DEVICE_MODEL, tagName);
		
		tagName = UATags.UA_SDK_VERSION + "3.2.0";
		tags.put(UATags.UA_SDK_VERSION, tagName);
		
		tagValue = PushManager.shared().getPreferences().isPushEnabled();		

		if(tagValue) {
			tagName = UATags.SYSTEM_NOTIFICATIONS + UATags.UA_TAG_ENABLED_VALUE;
		}else {
			tagName = UATags.SYSTEM_NOTIFICATIONS + UATags.UA_TAG_DISABLED_VALUE;
		}
		tags.put(UATags.SYSTEM_NOTIFICATIONS, tagName);
		
		TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = teleManager.getSimCountryIso().toUpperCase(Locale.getDefault());
		if(country != null && country.length() > 0) {
			tagName = DEVICE_COUNTRY_CODE + country;
			tags.put(DEVICE_COUNTRY_CODE, tagName);
		}
		
		//Random id
		tagName = SharedPreferencesData.getStringValueForKey(UATags.RANDOM_ID);
		if(tagName == null) {
			Random rand = new Random();
			// nextInt(101) gives a value from 0 to 100 inclusive.
			int val = rand.nextInt(101);
			tagName = String.valueOf(val);
			SharedPreferencesData.saveValueForKey(UATags.RANDOM_ID, tagName);
			tagName = UATags.RANDOM_ID + tagName;
			
			tags.put(UATags.RANDOM_ID, tagName);
			
		}
		
		int counts = SharedPreferencesData.getIntValueForKey(UATags.OPENS_COUNTER);
		
		// The counter is only read here; the first-open date tag is sent while it is still 0,
		// using the device's locale date format.
		if(counts == 0) {
			Calendar cal = Calendar.getInstance();
			java.text.DateFormat formatter = DateFormat.getDateFormat(context);
			String dateString = formatter.format(cal.getTime());
			tagName = UATags.FIRST_OPEN_DATE + dateString;
			tags.put(UATags.FIRST_OPEN_DATE, tagName);
		}
		
		int orders = SharedPreferencesData.getIntValueForKey(UATags.NUMBER_ORDERS);
		
		tagName = UATags.ORDER_STATUS;
		
		// Any nonzero stored order count gives "user_order=Y", and zero gives "user_order=N".
		if(orders == 0) {
			tagName = tagName + UATags.UA_TAG_DISABLED_VALUE;
		}else {
			tagName = tagName + UATags.UA_TAG_ENABLED_VALUE;
		}

		tags.put(UATags.ORDER_STATUS, tagName);
		
		updateUATags(tags);
	}
	
}
