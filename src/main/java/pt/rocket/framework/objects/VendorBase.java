/*
 * Holds the vendor fields shared with Vendor, which fills these protected fields during its JSON
 * and Parcel setup, and exposes them through getters and a few setters. The two formatted-currency
 * getters cache their text in a field that Vendor.initialize clears before calling them.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import pt.rocket.framework.Utils;

public class VendorBase {
	protected String code;
	
	protected boolean isOpen;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public boolean isOpen() {
		return isOpen;
	}
	
	/**
	 * True when isOpen is set or the code is exactly "open_vendor"; the null check covers a vendor
	 * whose code was never set.
	 */
	public boolean isReallyOpen() {
		return isOpen || getCode()!=null && getCode().equals("open_vendor");
	}	

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<String> getCuisines() {
		return cuisines;
	}

	public ArrayList<String> getFoodCharacteristics() {
		return foodCharacteristics;
	}

	public String getDescription() {
		return description;
	}

	public int getMinDeliveryTime() {
		return minDeliveryTime;
	}

	public boolean isHasDiscount() {
		return hasDiscount;
	}

	public boolean isHasVoucher() {
		return hasVoucher;
	}

	public double getServiceCharge() {
		return serviceCharge;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	/**
	 * Formats lazily and caches the text; a fee of 0 is never formatted, so this returns null
	 * until a non-zero fee is present.
	 */
	public String getDeliveryFeeFormatted() {
		if (mDeliveryFeeFormatted==null && deliveryFee!=0) mDeliveryFeeFormatted = Utils.formatCurrency(deliveryFee);
		return mDeliveryFeeFormatted;
	}	
	
	public double getServiceFee() {
		return serviceFee;
	}

	public double getMinDeliveryValue() {
		return minDeliveryValue;
	}

		/**
		 * Unlike the delivery fee, a minimum of 0 is still formatted and cached.
		 */
		public String getMinDeliveryValueFormatted(){
			if(mMinDeliveryValueFormatted == null){
				mMinDeliveryValueFormatted = Utils.formatCurrency(minDeliveryValue);
			}
			return mMinDeliveryValueFormatted;
		}

	public String getLogoPath() {
		return logoPath;
	}

	public boolean hasHalal() {
		return hasHalal;
	}

	public String getCuisinesString() {
		return cuisineString;
	}

	public int getNumberOfRatings() {
		return numberOfRatings;
	}

	public float getAverageRating() {
		return averageRating;
	}

	protected String title;
	protected String description;
	
	protected int minDeliveryTime;

	protected double rating;

	protected boolean hasDiscount;

	protected boolean hasVoucher;

	protected double serviceCharge;

	protected double deliveryFee;
	protected String mDeliveryFeeFormatted;
	
	protected double serviceFee;

	protected double minDeliveryValue;
	protected String mMinDeliveryValueFormatted;

	protected String logoPath;

	protected int numberOfRatings = 0;
	/**
	 * Default kept until Vendor.initialize overwrites it with avg_ratings, which becomes 0 when
	 * that key is absent.
	 */
	protected float averageRating = 3.0f;

	protected boolean hasHalal;

	/**
	 * Created here so Vendor.initialize can append to these lists without a null check.
	 */
	protected ArrayList<String> cuisines = new ArrayList<String>();

	protected String cuisineString;

	protected ArrayList<String> foodCharacteristics = new ArrayList<String>();

	protected String foodCharacteristicsString;
			
}
