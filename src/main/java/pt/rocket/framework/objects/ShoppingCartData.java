/*
 * Holds a shopping cart's money totals, voucher details, product lines and cart-level discount,
 * all filled from one cart JSON object by initialize. initialize parses the scalar totals and
 * rebuilds the product list from order_products. It then hands the same JSON object to the shared
 * ShoppingCartDiscount, which reads its own fields from it. Parceling carries only the total
 * value, the discount flag, the discount and the two voucher strings. An instance rebuilt from a
 * Parcel therefore has no product list and none of the other totals.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;

/**
 * Holds the shopping cart data
 *
 */
public class ShoppingCartData implements IJSONSerializable, Parcelable {
    public static final String VOUCHER_TYPE_FREE_GIFT = "free_gift";

    private Double serviceFee;
    private Double serviceFeeTotal;
    private Double deliveryFee;
    private Double deliveryTime;
    private Double vat;
    private boolean hasDiscount;
    private Double subTotalAfterProductDiscount;
    private Double subTotal;
    private Double voucherDiscount;
    private Double subtotalAfterVoucher;
    private Double totalValue;
    private Double vatTotal;
    private double minimumDeliveryValue;
    private double serviceTax;
    private double serviceTaxTotal;

    private ArrayList<ShoppingCartProduct> products;
    private ShoppingCartDiscount discount;
    private String voucherType;
    private String voucherText;
    private Double subTotlaBeforeDiscount;
    private Double totalContainerPrice;

    /**
     * Each Double that initialize reads as required starts at Constants.DEFAULT_VALUE_FLOAT. The
     * list and discount exist up front so that initialize can call products.clear() and
     * discount.initializeForCart() on a fresh object.
     */
    public ShoppingCartData() {
        serviceFee = Constants.DEFAULT_VALUE_FLOAT;
        deliveryFee = Constants.DEFAULT_VALUE_FLOAT;
        deliveryTime = Constants.DEFAULT_VALUE_FLOAT;
        vat = Constants.DEFAULT_VALUE_FLOAT;
        hasDiscount = false;
        subTotalAfterProductDiscount = Constants.DEFAULT_VALUE_FLOAT;
        subTotal = Constants.DEFAULT_VALUE_FLOAT;
        voucherDiscount = Constants.DEFAULT_VALUE_FLOAT;
        subtotalAfterVoucher = Constants.DEFAULT_VALUE_FLOAT;
        totalValue = Constants.DEFAULT_VALUE_FLOAT;
        vatTotal = Constants.DEFAULT_VALUE_FLOAT;
        minimumDeliveryValue = Constants.DEFAULT_VALUE_FLOAT;
        products = new ArrayList<>();
        discount = new ShoppingCartDiscount();
        voucherType = "";
        voucherText = "";
    }

    public Double getServiceFee() {
        return serviceFee;
    }

    public Double getDeliveryFee() {
        return deliveryFee;
    }

    public Double getDeliveryTime() {
        return deliveryTime;
    }

    public Double getVat() {
        return vat;
    }

    public boolean isHasDiscount() {
        return hasDiscount;
    }

    public double getMinimumDeliveryValue() {
        return minimumDeliveryValue;
    }

    public Double getSubTotalAfterProductDiscount() {
        return subTotalAfterProductDiscount;
    }

    public Double getSubTotal() {
        return subTotal;
    }
    
    public Double getSubTotlaBeforeDiscount() {
		return subTotlaBeforeDiscount;
	}

    public Double getVoucherDiscount() {
        return voucherDiscount;
    }

    public Double getSubtotalAfterVoucher() {
        return subtotalAfterVoucher;
    }

    public Double getTotalValue() {
        return totalValue;
    }

    public Double getVatTotal() {
        return vatTotal;
    }

    public Double getServiceFeeTotal() {
        return serviceFeeTotal;
    }

    public double getServiceTax() {
        return serviceTax;
    }

    public void setServiceTax(double serviceTax) {
        this.serviceTax = serviceTax;
    }

    public double getServiceTaxTotal() {
        return serviceTaxTotal;
    }

    public void setServiceTaxTotal(double serviceTaxTotal) {
        this.serviceTaxTotal = serviceTaxTotal;
    }

    public void setProducts(ArrayList<ShoppingCartProduct> shoppingCartProducts) {
        products = shoppingCartProducts;
    }

    public ArrayList<ShoppingCartProduct> getProducts() {
        return products;
    }

    public ShoppingCartDiscount getDiscount() {
        return discount;
    }
    /**
     * 
     * @return the total container price
     */
    public Double getTotalContainerPrice() {
        return totalContainerPrice;
    }

    public String getVoucherType() {
        return voucherType;
    }

    public String getVoucherText() {
        return voucherText;
    }

    @Override
    public boolean initialize(JSONObject jsonObject) {
        try {
            // optString with a default covers a missing key, and the string is then parsed: a JSON
            // number 2.5 arrives as "2.5" and parses back to 2.5.
            this.serviceFee = Double.parseDouble(jsonObject.optString("service_fee", "0.0"));
            this.serviceFeeTotal = Double.parseDouble(jsonObject.optString("service_fee_total", "0.0"));
            
            serviceTax = jsonObject.optDouble("service_tax", 0.0);
            serviceTaxTotal = jsonObject.optDouble("servicetax_total", 0.0);
            // Without a fallback, optDouble yields NaN when the key is absent or not numeric, and
            // that NaN is stored as the delivery fee.
            this.deliveryFee = jsonObject.optDouble("delivery_fee_after_discount");
            this.deliveryTime = Double.parseDouble(jsonObject.getString("delivery_time"));
            this.vat = Double.parseDouble(jsonObject.getString("vat"));
            this.voucherType = jsonObject.optString("voucher_type");
            this.voucherText = jsonObject.optString("voucher_text");
            this.hasDiscount = jsonObject.optBoolean("has_discount");
            this.subTotalAfterProductDiscount = Double.parseDouble(jsonObject.getString("subtotal_after_discount"));
            this.subTotal = Double.parseDouble(jsonObject.getString("subtotal"));
            this.subtotalAfterVoucher = Double.parseDouble(jsonObject.getString("subtotal_after_voucher"));
            this.totalValue = Double.parseDouble(jsonObject.getString("total_value"));
            this.vatTotal = Double.parseDouble(jsonObject.getString("vat_total"));
            // Logs NaN when container_price is absent, while the stored total below falls back to
            // 0.
            Log.d("container price", "" + jsonObject.optDouble("container_price"));
            this.totalContainerPrice = Double.parseDouble(jsonObject.optString("container_price", "0"));

            // The default applies only to a missing key. A present empty string would make
            // parseDouble throw, so it is swapped for 0.0 first.
            String delivValue = jsonObject.optString("minimum_delivery_value", "0.0");
            if(delivValue.equals("")) {
            	delivValue = "0.0";
            }
            this.minimumDeliveryValue = Double.parseDouble(delivValue);
            this.voucherDiscount = jsonObject.getDouble("voucher_discount");
            Log.d("checkout", "voucher discount = " + this.voucherDiscount + " voucherVat = " + this.vatTotal);
            // Clearing makes a repeated initialize replace the products rather than append to
            // them. Because this runs after the required keys above, an earlier failure leaves the
            // old products in place.
            this.products.clear();
            JSONArray productsArray = jsonObject.getJSONArray("order_products");
            // Each order_products element becomes one ShoppingCartProduct in array order. A
            // non-object element throws and ends the loop with the products read so far.
            for (int i = 0; i < productsArray.length(); i++) {
                ShoppingCartProduct cp = new ShoppingCartProduct();
                cp.initialize(productsArray.getJSONObject(i));
                this.products.add(cp);
            }

            // Discount fields are read from the cart object itself, and only when every required
            // key above parsed.
            this.discount.initializeForCart(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service_fee", serviceFee);
            jsonObject.put("delivery_fee", deliveryFee);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putDouble(ScheduleTags.TOTAL_VALUE, this.totalValue);
        bundle.putBoolean(ScheduleTags.HAS_DISCOUNT, this.hasDiscount);
        // The nested discount is rebuilt through ShoppingCartDiscount.CREATOR on read.
        bundle.putParcelable(ScheduleTags.DISCOUNT, this.discount);
        bundle.putString(ScheduleTags.VOUCHER_TEXT, this.voucherText);
        bundle.putString(ScheduleTags.VOUCHER_TYPE, this.voucherType);
        out.writeBundle(bundle);
    }

    // private constructor
    private ShoppingCartData(Parcel in) {
        // Only the five bundled fields are restored. products and the other Double totals stay
        // null, and the double fields stay 0.
        Bundle bundle = in.readBundle();
        // The class loader must be set before getParcelable so the bundle can find
        // ShoppingCartDiscount when unpacking the nested discount.
        bundle.setClassLoader(getClass().getClassLoader());
        this.totalValue = bundle.getDouble(ScheduleTags.TOTAL_VALUE);
        this.hasDiscount = bundle.getBoolean(ScheduleTags.HAS_DISCOUNT);
        this.discount = (ShoppingCartDiscount)bundle.getParcelable(ScheduleTags.DISCOUNT);
        this.voucherText = bundle.getString(ScheduleTags.VOUCHER_TEXT);
        this.voucherType = bundle.getString(ScheduleTags.VOUCHER_TYPE);
    }

    /**
     * writeToParcel and the Parcel constructor share these keys, and both sides must use the same
     * constant for a value to round-trip.
     */
    private static class ScheduleTags {
        public static final String TOTAL_VALUE = "total_value";
        public static final String HAS_DISCOUNT = "has_discount";
        public static final String DISCOUNT = "discount";
        public static final String VOUCHER_TEXT = "voucher_text";
        public static final String VOUCHER_TYPE = "voucher_type";
    }

    public static final Parcelable.Creator<ShoppingCartData> CREATOR = new Parcelable.Creator<ShoppingCartData>() {
        @Override
        public ShoppingCartData createFromParcel(Parcel in) {
            return new ShoppingCartData(in);
        }

        @Override
        public ShoppingCartData[] newArray(int size) {
            return new ShoppingCartData[size];
        }
    };
}
