/*
 * Models a placed order with its payment type, totals, tracking data, line items and vendor.
 * initialize fills the scalar fields from the JSON, rebuilds the product list, and makes a new
 * Vendor from the first entry of the vendor array. The menu state changes only through
 * setMenuState.
 */
package pt.rocket.framework.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order implements IJSONSerializable {

	private double vat;

	private long timestamp;
	private int paymenttypeId;
	/**
	 * Filled by initialize. subtotal, calculatedTotal, serviceFee and minimumDeliveryValue are NaN
	 * when their keys are absent, since optDouble without a fallback returns NaN, while
	 * deliveryFee falls back to 0.
	 */
	private double totalValue, subtotal, calculatedTotal, serviceFee, deliveryFee, minimumDeliveryValue;
	private Vendor vendor;
	
	private String code;
	private String customerComment;
	
	private String deliveryAddressLine1;
	private String deliveryAddressLine2;
	private String deliveryAddressOther;
	private String deliveryAddressPostcode;
	private String deliveryAddressNumber;
	private String deliveryAddressCity;
	private String deliveryAddressCompany;
	private int deliveryAreaId;

    private String menuState = "";
	
    //tracking section
    private String statusDate;
    private int statusId;
    private String paymentStatus;
    
    //Freegift
    private String freeGift;
    
    //Delivery Time
    private int deliveryTime;

    //Tracking Information
    private String trackingIdentifier;
    private int trackingId;
    private String expectedDeliveryTime;
    
	/**
	 * Created once and reused: initialize clears and refills this same list, so a reference
	 * returned by getOrderProducts sees the new items.
	 */
	private ArrayList<ShoppingCartProduct> orderProducts = new ArrayList<ShoppingCartProduct>();

    public Order() {
        menuState = "";
    }
    
	public int getStatusId() {
		return statusId;
	}

	public String getStatusDate() {
		return statusDate;
	}
	
	public int getPaymenttypeId() {
		return paymenttypeId;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getCode() {
		return this.code;
	}

	public String getCustomerComment() {
		return customerComment;
	}

	public String getDeliveryAddressLine1() {
		return deliveryAddressLine1;
	}

	public String getDeliveryAddressLine2() {
		return deliveryAddressLine2;
	}

	public String getDeliveryAddressOther() {
		return deliveryAddressOther;
	}
	
	public String getDeliveryAddressPostcode() {
		return deliveryAddressPostcode;
	}
	
	public String getDeliveryAddressNumber() {
		return deliveryAddressNumber;
	}

	public String getDeliveryAddressCity() {
		return deliveryAddressCity;
	}

	public String getDeliveryAddressCompany() {
		return deliveryAddressCompany;
	}
	
	public int getDeliveryAreaId() {
		return deliveryAreaId;
	}
	
	public double getTotalValue() {
		return totalValue;
	}

    public double getSubtotal(){
        return subtotal;
    }

    public double getCalculatedTotal() {
		return calculatedTotal;
	}

	public double getServiceFee() {
		return serviceFee;
	}

	public double getDeliveryFee() {
		return deliveryFee;
	}

	public int getDeliveryTime() { return deliveryTime;
	}

	public double getMinimumDeliveryValue() {
		return minimumDeliveryValue;
	}

	public double getVat() {
		return vat;
	}

	public String getFreeGift() {
		return freeGift;
	}

	public String getTrackingIdentifier() {
		return trackingIdentifier;
	}

	public int getTrackingId() {
		return trackingId;
	}

	public String getExpectedDeliveryTime() {
		return expectedDeliveryTime;
	}

	public ArrayList<ShoppingCartProduct> getOrderProducts() {
		return orderProducts;
	}

	public Vendor getVendor() {
		return vendor;
	}
	public void setVendor(Vendor value) {
		this.vendor = value;
	}

    public void setMenuState(String state) {
        this.menuState = state;
    }

    public String getMenuState() {
        return this.menuState;
    }

	@Override
	public boolean initialize(JSONObject jsonObject) {
		boolean returnValue = true;
		// Returns false when parsing stops early. On a JSONException, fields read before the
		// failing key hold new values and later ones keep their old values. The required keys are
		// payment_type_id, order_code, customer_comment, total_value and vendor.
		try {
			paymenttypeId = jsonObject.getInt("payment_type_id");
			code = jsonObject.getString("order_code");
			customerComment = jsonObject.getString("customer_comment");

			// A missing or non-numeric value gives 0 here and in the other optInt calls; the
			// optString calls give an empty string.
			deliveryAreaId = jsonObject.optInt("delivery_area_id", 0);
			
			totalValue = jsonObject.getDouble("total_value");
            subtotal = jsonObject.optDouble("subtotal");
            calculatedTotal = jsonObject.optDouble("calculated_total");
			serviceFee = jsonObject.optDouble("service_fee");
			deliveryFee = jsonObject.optDouble("delivery_fee" , 0);
			deliveryTime = jsonObject.optInt("delivery_time");
			minimumDeliveryValue = jsonObject.optDouble("minimum_delivery_value");
			vat = jsonObject.optDouble("vat");
			freeGift = jsonObject.optString("free_gift");
			trackingIdentifier = jsonObject.optString("tracking_identifier");
			trackingId = jsonObject.optInt("tracking_id");
			expectedDeliveryTime = jsonObject.optString("expected_delivery_time");

			// Cleared before reading, so a second initialize does not append to the previous
			// order's items.
			orderProducts.clear();
			
			JSONArray jsonOrderProducts = null;

			// Orderproducts wins when both keys are present. isNull is true for a missing key as
			// well as an explicit null, so with neither key the list stays empty.
			if (!jsonObject.isNull("Orderproducts")) {
				jsonOrderProducts = jsonObject.getJSONArray("Orderproducts");

			}else if (!jsonObject.isNull("products")) {
				jsonOrderProducts = jsonObject.getJSONArray("products");
			}
			if (jsonOrderProducts != null){
				int orderProductsLength = jsonOrderProducts.length();
				for (int i = 0; i < orderProductsLength; i++) { 
					ShoppingCartProduct product = new ShoppingCartProduct();
					// The result of each product's initialize is not checked; the product is added
					// either way.
					product.initialize(jsonOrderProducts.getJSONObject(i));
					orderProducts.add(product);
				}
			}
			
			// The vendor must be an array and only its first element is used; an empty array
			// throws, so initialize returns false after the product list has already been rebuilt.
			JSONArray vendorArrayJSON = jsonObject.getJSONArray("vendor");
			JSONObject vendorJSON = vendorArrayJSON.getJSONObject(0);
			vendor = new Vendor();
			// A fresh Vendor is created on each call, replacing any vendor set through setVendor.
			vendor.initialize(vendorJSON);
		} catch (JSONException e) {
			e.printStackTrace();
			returnValue = false;
		}
		
		return returnValue;
	}

	@Override
	public JSONObject toJSON() {
		// Always null; orders are only read from JSON.
		return null;
	}

}
