/*
 * Sends install and conversion events to AdX, with the country id put in front of the data.
 * initialize must run first: it stores the preinstall token in a static field that every event
 * method reads, starts the AdX connection and sends an app-start event. addToCart and
 * triggerTransactionEvent build a composite user id from customer, vendor, token and country and
 * also send the currency code.
 */
package com.global.hellofood.android.analytics.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.AdX.tag.AdXConnect;
import com.global.hellofood.android.R;
import com.global.hellofood.android.utils.PersistentData;

import java.util.Currency;
import java.util.Locale;

import pt.rocket.framework.Config;
import pt.rocket.services.ServiceManager;

public abstract class AdXTrackingManager {

	private static final String CUSTOMER_ATTRIBUTE = "Customer";
	/**
	 * Null until initialize runs; while null, events pass a null token and user ids leave out the
	 * token part.
	 */
	private static String PREINSTALL_TOKEN = null;

	public static void initialize(Context context, String preinstallToken) {
		if(context != null) {
			PREINSTALL_TOKEN = preinstallToken;
		    String sharefPreferencesName = context.getString(R.string.shared_preferences_tag);		    
		    SharedPreferences pref = context.getSharedPreferences(sharefPreferencesName, Context.MODE_PRIVATE);
		    boolean isUpdate = false;
		    // Reads false on the first launch; the flag is written true below, so every later
		    // launch reports as an update.
		    isUpdate = pref.getBoolean(context.getString(R.string.shared_preferences_update), isUpdate);
			AdXConnect.DEBUG = false;
			AdXConnect.getAdXConnectInstance(context, isUpdate, 6);
			Log.d("adx", "Iniatialized adx with isUpdate = " + isUpdate);
			pref.edit().putBoolean(context.getString(R.string.shared_preferences_update), true).commit();
			// The app-start event is sent with no country prefix.
			triggerEvent(context, context.getResources().getString(R.string.adx_app_start_label), "", false);
		}
	}
	
	/**
	 * With addCountry, additionalData becomes "<country>_<data>", or only the country id when it
	 * is null.
	 */
	public static void triggerEvent(Context context, String action, String additionalData, boolean addCountry) {
		if(addCountry) {
			AdXConnect.getAdXConnectEventInstance(context, action, getCountryCodeData(additionalData), "", PREINSTALL_TOKEN);	
		} else {
			AdXConnect.getAdXConnectEventInstance(context, action, additionalData, "", PREINSTALL_TOKEN);
		}
		
	}
	
	public static void triggerEvent(Context context, String label, String additionalData) {
		AdXTrackingManager.triggerEvent(context, label, additionalData, true);
	}


	/**
	 * Builds the user id as "<country>_<userId>_<customer code or null>[_<token>]", e.g. userId
	 * "42", code "C7" and token "T" give "<country>_42_C7_T".
	 */
	public static void addToCart(Context context, String action,
			String additionalData, String userId) {
		if (ServiceManager.CustomerService().getCustomer() != null) {
			userId += "_" + ServiceManager.CustomerService().getCustomer().getCode();
		} else {
			userId += "_null";
		}
		
		if(PREINSTALL_TOKEN != null) {
		    userId += "_" + PREINSTALL_TOKEN;
		}
		
		userId = getCountryCodeData(userId);
		
		AdXConnect.getAdXConnectEventInstance(context, action,
				additionalData, getCurrencyCode(), userId);

	}

	/**
	 * The selected country's currency is read first, but the Locale lookup on Config.COUNTRY_ID
	 * replaces it; the stored value is kept only when Currency throws IllegalArgumentException for
	 * an unknown region.
	 */
	public static String getCurrencyCode() {
		String currencyCode = "";
		if (PersistentData.getSelectedCountry() != null) {
			currencyCode = PersistentData.getSelectedCountry().getCurrencyCode();
		}
		
		try {
			Locale locale = new Locale("", Config.COUNTRY_ID);
			currencyCode = Currency.getInstance(locale).getCurrencyCode();
		} catch (IllegalArgumentException e) {
		}
			
		return currencyCode;
	}
	
	public static void triggerTransactionEvent(Context context,	String vendorName, String extraData, double orderValue) {
		// User id is "<country>_<extraData>_<vendorName>[_<token>]", and orderValue is sent as its
		// decimal string.
		String userId = extraData + "_" + vendorName;
		
		if(PREINSTALL_TOKEN != null) {
		    userId += "_" + PREINSTALL_TOKEN;
		}
		
		userId = getCountryCodeData(userId);
		AdXConnect.getAdXConnectEventInstance(context, context.getString(R.string.adx_sale_label), "" + orderValue, getCurrencyCode(), userId);
	}
	
	private static String getCountryCodeData(String data) {
		// Null data gives just the country id; anything else gives "<country>_<data>".
		return data == null ? Config.COUNTRY_ID : Config.COUNTRY_ID + "_" + data;
	}
	
	public static void triggerNewCustomerEvent(Context context, String customer) {
	    AdXConnect.getAdXConnectEventInstance(context, CUSTOMER_ATTRIBUTE, getCountryCodeData(customer), "", PREINSTALL_TOKEN);
    }

}
