/*
 * Builds a vendor record from a JSON object and carries it between Android components as a
 * Parcelable. initialize fills the inherited VendorBase fields plus the address, payment, schedule
 * and tax flags here, and splits comma-separated cuisine and food-characteristic strings into
 * lists. writeToParcel packs every field into one Bundle under the VendorTags keys, and the
 * private Parcel constructor reads them back under the same keys, so the two must stay in step.
 * getScheduleString and isShowServiceTax derive display values from the parsed state; the latter
 * also asks the app-wide configuration.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.services.ServiceManager;

public class Vendor extends VendorBase implements IJSONSerializable, Parcelable {
	/**
	 * menu_style value that hasProductImages treats as a menu with pictures; any other value,
	 * including the empty string initialize stores when the key is absent, means no images.
	 */
	public static final String MENU_STYLE_WITH_IMAGES = "grid_view";

	private boolean vatVisible;
	private int cityId;
	private int areaId;

	private String addressLn1;
	private String addressLn2;
	private String addressOther;
	private String postcode;

	private ArrayList<Payment> payments;

	/**
	 * Read from has_active_delivery_menu and returned boxed by hasActiveDeliveringMenus; it is
	 * separate from hasDeliveryMenuActive, which comes from another key and defaults to true.
	 */
	private boolean hasMenus;

	private ArrayList<Schedule> schedules;

	private boolean delivering;

	private boolean deleted;

	private boolean active;

	private boolean hasDeliveryMenuActive;

	private String mMenuStyle;

	private boolean mServiceTaxEnabled;
	private boolean mServiceTaxVisible;

	/**
	 * The two lists are created up front because initialize clears and refills them in place
	 * instead of replacing them.
	 */
	public Vendor() {

		payments = new ArrayList<Payment>();
		schedules = new ArrayList<Schedule>();
		this.deleted = false;

	}

	public int getCityId() {
		return cityId;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getAddressLn1() {
		return addressLn1;
	}

	public String getAddressLn2() {
		return addressLn2;
	}

	public String getAddressOther() {
		return addressOther;
	}

	public String getPostcode() {
		return postcode;
	}

	public boolean isVatVisible() {
		return vatVisible;
	}

	public boolean isDelivering() {
		return delivering;
	}

	public ArrayList<Payment> getPayments() {
		return payments;
	}

	public Boolean hasActiveDeliveringMenus() {
		return hasMenus;
	}

	public ArrayList<Schedule> getSchedules() {
		return schedules;
	}

	public void setMinimumDeliveryTime(int minDeliveryTime) {
		this.minDeliveryTime = minDeliveryTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isActive() {
		return active;
	}

	public boolean hasDeliveryMenuActive() {
		return hasDeliveryMenuActive;
	}

	public boolean hasProductImages() {
		return MENU_STYLE_WITH_IMAGES.equals(mMenuStyle);
	}

	/**
	 * The configuration lookup is reached only when both vendor flags are true, because &&
	 * short-circuits.
	 */
	public boolean isShowServiceTax() {
		return mServiceTaxEnabled //
				&& mServiceTaxVisible //
				&& ServiceManager.ConfigurationService().getConfiguration().isShowServiceTaxGlobally();
	}

	@Override
	public boolean initialize(JSONObject json) {
		// Stays false unless every step below completes; a JSONException from a malformed payment
		// or schedule element leaves the object partly filled and returns false.
		boolean initialized = false;
		try {
			code = json.optString("vendor_code", "");
			Log.i("VENDOR CODE", " " + code);
			if (code.equals("")) {
				code = json.optString("vendor_code", "");
			}			
			// isOpen takes the delivering key and falls back to is_delivering when that key is
			// missing or not a boolean, while delivering on the next line falls back to false, so
			// the two differ when only is_delivering is sent.
			isOpen = json.optBoolean(VendorTags.DELIVERING, json.optBoolean("is_delivering"));
			delivering = json.optBoolean(VendorTags.DELIVERING, false);
			cityId = json.optInt(VendorTags.CITY_ID, 0);
			areaId = json.optInt(VendorTags.AREA_ID, 0);
			title = Utils.parseHtml(json.optString(VendorTags.TITLE, ""));
			description = Utils.parseHtml(json.optString(VendorTags.DESCRIPTION, ""));
			// These two address keys are literal names that differ from ADDRESS_LN_1 and
			// ADDRESS_LN_2, which serve only as parcel keys.
			addressLn1 = json.optString("address_line1", "");
			addressLn2 = json.optString("address_line2", "");
			addressOther = json.optString(VendorTags.ADDRESS_OTHER, "");
			postcode = json.optString(VendorTags.POSTCODE, "");
			minDeliveryTime = json.optInt("minimum_delivery_time", 0);
			hasDiscount = json.optBoolean(VendorTags.HAS_DISCOUNT, false);
			hasVoucher = json.optBoolean(VendorTags.HAS_VOUCHER, false);
			serviceCharge = json.optDouble(VendorTags.SERVICE_CHARGE, 0);
			serviceFee = json.optDouble(VendorTags.SERVICE_FEE, 0);
			
			// delivery_fee wins; minimum_delivery_fee is used only when delivery_fee is absent or
			// non-numeric, and 0 when both are.
			deliveryFee = json.optDouble(VendorTags.DELIVERY_FEE, json.optDouble("minimum_delivery_fee", 0));
			// Clearing the cached text before the getter forces it to be rebuilt from the new fee;
			// a fee of 0 leaves it null because the getter formats only non-zero fees.
			mDeliveryFeeFormatted = null; getDeliveryFeeFormatted();
			
			minDeliveryValue = json.optDouble("minimum_delivery_value", 0);
			// Same reset, but the minimum value is formatted even when it is 0.
			mMinDeliveryValueFormatted = null; getMinDeliveryValueFormatted();
			
			// Defaults to true when absent, as does active below; deleted, vatVisible and both
			// service-tax flags default to false.
			hasDeliveryMenuActive = json.optBoolean("has_delivery_menu_active", true);
			logoPath = json.optString("filepath", "");
			vatVisible = json.optBoolean(VendorTags.VAT_VISIBLE, false);
			deleted = json.optBoolean(VendorTags.DELETED, false);
			active = json.optBoolean(VendorTags.ACTIVE, true);
			// optInt gives 0 when the key is absent and keeps only the integer part of a
			// fractional number, so avg_ratings 4.5 ends up as 4.0f in the float field.
			numberOfRatings = json.optInt("num_ratings");
			averageRating = json.optInt("avg_ratings");
			
			mMenuStyle = json.optString(VendorTags.MENU_STYLE);
			
			mServiceTaxEnabled = json.optBoolean(VendorTags.SERVICE_TAX_ENABLED, false);
			mServiceTaxVisible = json.optBoolean(VendorTags.SERVICE_TAX_VISIBLE, false);
						
			// Clearing before refilling stops a second initialize call from piling up payments;
			// schedules are cleared the same way below.
			payments.clear();
			
			JSONArray ja = json.optJSONArray("payment_types");
			if (ja != null) {
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					Payment oPayment = new Payment();
					// getJSONObject throws when an element is not an object, which ends the loop
					// and the rest of initialize through the catch below.
					oPayment.initialize(ja.getJSONObject(i));
					payments.add(oPayment);
				}
			}

			hasMenus = json.optBoolean("has_active_delivery_menu", false);

			schedules.clear();

			ja = json.optJSONArray("schedule");
			if (ja != null) {
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					JSONObject jo = ja.getJSONObject(i);
					Schedule oSchedule = new Schedule();
					oSchedule.initialize(jo);
					schedules.add(oSchedule);
				}
			}

			// The list is appended to without being cleared, and splitting an empty string yields
			// one empty piece, so a missing key adds a single empty entry.
			foodCharacteristicsString = json.optString("food_characteristic", "");

			String[] foodcharArray = foodCharacteristicsString.split(",");

			int foodcharArraySize = foodcharArray.length;
			for (int i = 0; i < foodcharArraySize; i++) {
				foodCharacteristics.add(foodcharArray[i]);
				// Exact, case-sensitive match on untrimmed pieces: "Halal" sets hasHalal but "
				// Halal" after a comma and space does not; nothing here sets it back to false.
				if (foodcharArray[i].equals("Halal")) {
					hasHalal = true;
				}
			}

			cuisineString = json.optString("cuisine", "");

			// Rebuilds cuisineString with a comma and space between items, e.g. "Thai,Sushi" gives
			// cuisines [Thai, Sushi] and "Thai, Sushi"; pieces are not trimmed, so input that
			// already has spaces gains a second one. An empty value skips this and leaves cuisines
			// untouched.
			if (cuisineString.length() > 0) {
				String[] cuisinesArray = cuisineString.split(",");
				int cuisinesSize = cuisinesArray.length;
				cuisineString = "";

				for (int i = 0; i < cuisinesSize; i++) {
					cuisines.add(cuisinesArray[i]);
					if (i == 0) {
						cuisineString = cuisinesArray[i];
					} else
						cuisineString += ", " + cuisinesArray[i];
				}
			}
			initialized = true;
		} catch (JSONException j) {
			j.printStackTrace();
			Log.d("orders", " error initializing the vendor: " + j.getMessage());
		}
		return initialized;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	/**
	 * Joins the start and stop hours of schedules whose type is "delivering" with " | ", e.g.
	 * 11:00-15:00 and 18:00-23:00 give "11:00 - 15:00 | 18:00 - 23:00". An all-day delivering
	 * entry returns the full-day range at once and drops pieces already joined. An empty list also
	 * gives the full-day range, while a list with no delivering entries gives an empty string.
	 */
	public String getScheduleString() {
		StringBuilder result = new StringBuilder();
		Log.d("schedule", "#schedules = " + schedules.size());
		if (schedules.size() > 0) {
			for (Schedule s : schedules) {
				if (s.getType().equals("delivering")) {
					if (s.isAllDay()) {
						Log.d("schedule", "is all day!");
						return "00:00 - 23:59";
					} else {
						// The separator is added only once something has been appended, so the
						// first range has no leading " | ".
						if (!result.toString().equals("")) {
							result.append(" | ");
						}
						Log.d("schedule", "schedule sh = " + s.getStartHour());
						result.append(s.getStartHour() + " - " + s.getStopHour());
					}
				}
			}
		}else{
			   result.append("00:00 - 23:59");
			   Log.d("result", "getScheduleString() ssd-> "+result.toString());
		}

		Log.d("result", "getScheduleString() -> "+result.toString());
		return result.toString();
	}

	/********** Parcelable ****************************************/
	/**************************************************************/

	private static class VendorTags {
		/**
		 * Keys for the Bundle that writeToParcel writes and the Parcel constructor reads. Several,
		 * such as DELIVERING, CITY_ID, TITLE, DELETED, MENU_STYLE and both service-tax keys, are
		 * also the JSON names initialize reads, so renaming one changes the JSON field it expects
		 * as well.
		 */
		public static final String CODE = "code";
		public static final String IS_OPEN = "is_open";
		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String MIN_DELIVERY_TIME = "min_delivery_time";
		public static final String RATING = "rating";
		public static final String HAS_DISCOUNT = "has_discount";
		public static final String HAS_VOUCHER = "has_voucher";
		public static final String SERVICE_CHARGE = "service_charge";
		public static final String DELIVERY_FEE = "delivery_fee";
		public static final String DELIVERY_FEE_FORMATTED = "delivery_fee_formatted";		
		public static final String SERVICE_FEE = "service_fee";
		public static final String MIN_DELIVERY_VALUE = "min_delivery_value";
		public static final String MIN_DELIVERY_VALUE_FORMATTED = "min_delivery_value_formatted";
		public static final String LOGO_PATH = "logo_path";
		public static final String NUMBER_OF_RATINGS = "number_of_ratings";
		public static final String AVERAGE_RATING = "average_rating";
		public static final String HAS_HALAL = "has_halal";
		public static final String CUISINES = "cuisines";
		public static final String CUISINE_STRING = "cuisine_string";
		public static final String FOOD_CHARACTERISTICS = "food_characteristics";
		public static final String FOOD_CHARACTERISTICS_STRING = "food_characteristics_string";
		public static final String DELIVERING = "delivering";
		public static final String CITY_ID = "city_id";
		public static final String AREA_ID = "area_id";
		public static final String ADDRESS_LN_1 = "address_ln_1";
		public static final String ADDRESS_LN_2 = "address_ln_2";
		public static final String ADDRESS_OTHER = "address_other";
		public static final String POSTCODE = "postcode";
		public static final String VAT_VISIBLE = "vat_visible";
		public static final String PAYMENTS = "payments";
		public static final String SCHEDULES = "schedules";
		public static final String HAS_MENUS = "has_menus";
		public static final String DELETED = "deleted";
		public static final String ACTIVE = "active";

		public static final String MENU_STYLE = "menu_style";

		public static final String SERVICE_TAX_ENABLED = "service_tax_enabled";
		public static final String SERVICE_TAX_VISIBLE = "service_tax_visible";
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flag is reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Putting everything in one Bundle means fields are found by key, not by write order.
		// Setting the class loader lets the Payment and Schedule lists come back as their own
		// classes.
		Bundle bundle = new Bundle();
		bundle.setClassLoader(getClass().getClassLoader());

		bundle.putString(VendorTags.CODE, this.code);
		bundle.putBoolean(VendorTags.IS_OPEN, this.isOpen);
		bundle.putString(VendorTags.TITLE, this.title);
		bundle.putString(VendorTags.DESCRIPTION, this.description);
		bundle.putInt(VendorTags.MIN_DELIVERY_TIME, this.minDeliveryTime);
		bundle.putDouble(VendorTags.RATING, this.rating);
		bundle.putBoolean(VendorTags.HAS_DISCOUNT, this.hasDiscount);
		bundle.putBoolean(VendorTags.HAS_VOUCHER, this.hasVoucher);
		bundle.putDouble(VendorTags.SERVICE_CHARGE, this.serviceCharge);
		bundle.putDouble(VendorTags.DELIVERY_FEE, this.deliveryFee);
		bundle.putString(VendorTags.DELIVERY_FEE_FORMATTED, mDeliveryFeeFormatted);
		bundle.putDouble(VendorTags.SERVICE_FEE, this.serviceFee);
		bundle.putDouble(VendorTags.MIN_DELIVERY_VALUE, this.minDeliveryValue);
		bundle.putString(VendorTags.MIN_DELIVERY_VALUE_FORMATTED, mMinDeliveryValueFormatted);
		bundle.putString(VendorTags.LOGO_PATH, this.logoPath);
		bundle.putInt(VendorTags.NUMBER_OF_RATINGS, this.numberOfRatings);
		bundle.putFloat(VendorTags.AVERAGE_RATING, this.averageRating);
		bundle.putBoolean(VendorTags.HAS_HALAL, this.hasHalal);
		bundle.putStringArrayList(VendorTags.CUISINES, this.cuisines);
		bundle.putString(VendorTags.CUISINE_STRING, this.cuisineString);
		bundle.putStringArrayList(VendorTags.FOOD_CHARACTERISTICS, this.foodCharacteristics);
		bundle.putString(VendorTags.FOOD_CHARACTERISTICS_STRING, this.foodCharacteristicsString);
		bundle.putBoolean(VendorTags.DELIVERING, this.delivering);
		bundle.putInt(VendorTags.CITY_ID, this.cityId);
		bundle.putInt(VendorTags.AREA_ID, this.areaId);
		bundle.putString(VendorTags.ADDRESS_LN_1, this.addressLn1);
		bundle.putString(VendorTags.ADDRESS_LN_2, this.addressLn2);
		bundle.putString(VendorTags.ADDRESS_OTHER, this.addressOther);
		bundle.putString(VendorTags.POSTCODE, this.postcode);
		bundle.putBoolean(VendorTags.VAT_VISIBLE, this.vatVisible);
		bundle.putParcelableArrayList(VendorTags.PAYMENTS, this.payments);
		bundle.putParcelableArrayList(VendorTags.SCHEDULES, this.schedules);
		bundle.putBoolean(VendorTags.HAS_MENUS, this.hasMenus);
		bundle.putBoolean(VendorTags.DELETED, this.deleted);
		bundle.putBoolean(VendorTags.ACTIVE, this.active);
		bundle.putString(VendorTags.MENU_STYLE, mMenuStyle);
		bundle.putBoolean(VendorTags.SERVICE_TAX_ENABLED, mServiceTaxEnabled);
		bundle.putBoolean(VendorTags.SERVICE_TAX_VISIBLE, mServiceTaxVisible);

		dest.writeBundle(bundle);
	}

	private Vendor(Parcel in) {
		// The Bundle is unpacked lazily, so setting the class loader before the first get is
		// enough for the Parcelable lists to resolve. This constructor skips the public one, so
		// payments and schedules are whatever lists the Bundle returns.
		Bundle bundle = in.readBundle();
		bundle.setClassLoader(getClass().getClassLoader());

		this.code = bundle.getString(VendorTags.CODE);
		this.isOpen = bundle.getBoolean(VendorTags.IS_OPEN);
		this.title = bundle.getString(VendorTags.TITLE);
		this.description = bundle.getString(VendorTags.DESCRIPTION);
		this.minDeliveryTime = bundle.getInt(VendorTags.MIN_DELIVERY_TIME);
		this.rating = bundle.getDouble(VendorTags.RATING);
		this.hasDiscount = bundle.getBoolean(VendorTags.HAS_DISCOUNT);
		this.hasVoucher = bundle.getBoolean(VendorTags.HAS_VOUCHER);
		this.serviceCharge = bundle.getDouble(VendorTags.SERVICE_CHARGE);
		this.deliveryFee = bundle.getDouble(VendorTags.DELIVERY_FEE);
		this.mDeliveryFeeFormatted = bundle.getString(VendorTags.DELIVERY_FEE_FORMATTED);		
		this.serviceFee = bundle.getDouble(VendorTags.SERVICE_FEE);
		this.minDeliveryValue = bundle.getDouble(VendorTags.MIN_DELIVERY_VALUE);
		this.mMinDeliveryValueFormatted = bundle.getString(VendorTags.MIN_DELIVERY_VALUE_FORMATTED);		
		this.logoPath = bundle.getString(VendorTags.LOGO_PATH);
		this.numberOfRatings = bundle.getInt(VendorTags.NUMBER_OF_RATINGS);
		this.averageRating = bundle.getFloat(VendorTags.AVERAGE_RATING);
		this.hasHalal = bundle.getBoolean(VendorTags.HAS_HALAL);
		this.cuisines = bundle.getStringArrayList(VendorTags.CUISINES);
		this.cuisineString = bundle.getString(VendorTags.CUISINE_STRING);
		this.foodCharacteristics = bundle.getStringArrayList(VendorTags.FOOD_CHARACTERISTICS);
		this.foodCharacteristicsString = bundle.getString(VendorTags.FOOD_CHARACTERISTICS_STRING);
		this.delivering = bundle.getBoolean(VendorTags.DELIVERING);
		this.cityId = bundle.getInt(VendorTags.CITY_ID);
		this.areaId = bundle.getInt(VendorTags.AREA_ID);
		this.addressLn1 = bundle.getString(VendorTags.ADDRESS_LN_1);
		this.addressLn2 = bundle.getString(VendorTags.ADDRESS_LN_2);
		this.addressOther = bundle.getString(VendorTags.ADDRESS_OTHER);
		this.postcode = bundle.getString(VendorTags.POSTCODE);
		this.vatVisible = bundle.getBoolean(VendorTags.VAT_VISIBLE);
		this.payments = bundle.getParcelableArrayList(VendorTags.PAYMENTS);
		this.schedules = bundle.getParcelableArrayList(VendorTags.SCHEDULES);
		this.hasMenus = bundle.getBoolean(VendorTags.HAS_MENUS);
		this.deleted = bundle.getBoolean(VendorTags.DELETED);
		this.active = bundle.getBoolean(VendorTags.ACTIVE);
		this.mMenuStyle = bundle.getString(VendorTags.MENU_STYLE);
		// The other getBoolean calls fall back to false as well, so a Bundle missing those keys
		// restores active and hasDeliveryMenuActive as false, not as the true that initialize
		// defaults to.
		this.mServiceTaxEnabled = bundle.getBoolean(VendorTags.SERVICE_TAX_ENABLED, false);
		this.mServiceTaxVisible = bundle.getBoolean(VendorTags.SERVICE_TAX_VISIBLE, false);
	}

	/**
	 * Android calls createFromParcel to rebuild a Vendor through the private constructor, as the
	 * Parcelable contract requires.
	 */
	public static final Parcelable.Creator<Vendor> CREATOR = new Parcelable.Creator<Vendor>() {
		@Override
		public Vendor createFromParcel(Parcel in) {
			return new Vendor(in);
		}

		@Override
		public Vendor[] newArray(int size) {
			return new Vendor[size];
		}
	};
}
