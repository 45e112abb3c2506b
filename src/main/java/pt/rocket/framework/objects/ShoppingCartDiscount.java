/*
 * Describes one discount, parsed either from a discount JSON object by initialize or from a cart
 * object's discount fields by initializeForCart, and passed between Android components as a
 * Parcelable. The two parse methods read the same keys except for the amount, which comes from
 * discount_amount or discount_value respectively. The static calculateNewPrice overloads apply a
 * discount to one product or product variation, but only when the discount targets that item.
 * Several ShoppingCartDiscountTags constants serve as both JSON keys and Bundle keys, so renaming
 * one changes both formats.
 */
package pt.rocket.framework.objects;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ShoppingCartDiscount implements IJSONSerializable, Parcelable {
    public static final String DISCOUNT_TYPE_PERCENTAGE = "percentage";
    public static final String DISCOUNT_TYPE_AMOUNT = "amount";
    public static final String DISCOUNT_TYPE_NO_DELIVERY_FEE = "free-delivery";
    public static final String DISCOUNT_TYPE_FREE_GIFT = "text_freegift";

    public static final String CONDITION_TYPE_MENU = "menu";
    public static final String CONDITION_TYPE_MENU_CATEGORY = "menucategory";

    public static final String CONDITION_TYPE_PRODUCT = "product";
    public static final String CONDITION_TYPE_PRODUCT_VARIATION = "productvariation";
    public static final String CONDITION_TYPE_VENDOR = "vendor";
    public static final String CONDITION_TYPE_NONE = "none";
    public static final String CONDITION_TYPE_MULTIPLE_VENDORS = "multiple_vendors";

    private String title;
    private String type;
    private Double amount;
    private String description;
    private String conditionType;
    private int conditionObjectId;
    private String discountTitle;
    private int mId;
    private int productId;
    private int menuCategoryId;

    /**
     * An unparsed discount is a zero amount-type discount with an empty condition. discountTitle
     * stays null and the id fields stay 0.
     */
    public ShoppingCartDiscount() {
        title = "";
        type = DISCOUNT_TYPE_AMOUNT;
        amount = 0.0;
        description = "";
        conditionType = "";
        conditionObjectId = 0;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public Double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getConditionType() {
        return conditionType;
    }

    public int getConditionObjectId() {
        return conditionObjectId;
    }

    public String getDiscountTitle() {
        return discountTitle;
    }

    public int getProductId() {
        return productId;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getMenuCategoryId() {
        return menuCategoryId;
    }

    @Override
    public boolean initialize(JSONObject jsonObject) {
        this.title = jsonObject.optString(ShoppingCartDiscountTags.TITLE);
        // A missing discount_type falls back to the condition constant none, which matches no
        // DISCOUNT_TYPE value, so calculateNewPrice leaves prices unchanged for such a discount.
        this.type = jsonObject.optString("discount_type", ShoppingCartDiscount.CONDITION_TYPE_NONE);
        this.amount = jsonObject.optDouble("discount_amount");
        this.description = jsonObject.optString(ShoppingCartDiscountTags.DESCRIPTION);
        // condition_type is used when present, otherwise discount_condition_type, and none when
        // both are missing. The inner lookup runs every time but only matters for a missing
        // condition_type.
        this.conditionType = jsonObject.optString(ShoppingCartDiscountTags.CONDITION_TYPE, jsonObject.optString("discount_condition_type", CONDITION_TYPE_NONE));
        this.conditionObjectId = jsonObject.optInt(ShoppingCartDiscountTags.CONDITION_OBJECT_ID);
        this.discountTitle = jsonObject.optString("discount_text");
        this.mId = jsonObject.optInt(ShoppingCartDiscountTags.ID);
        this.productId = jsonObject.optInt(ShoppingCartDiscountTags.PRODUCT_ID);
        this.menuCategoryId = jsonObject.optInt("menucategory_id");

        return true;
    }

    /**
     * Initializes the discount from the discount fields of a shopping cart
     * object.
     * 
     * @param jsonObject
     *            - the shopping cart object
     * @return always true
     */
    public boolean initializeForCart(JSONObject jsonObject) {
        this.title = jsonObject.optString(ShoppingCartDiscountTags.TITLE);
        this.type = jsonObject.optString("discount_type", ShoppingCartDiscount.CONDITION_TYPE_NONE);
        // The only difference from initialize is that the cart object carries the amount under
        // discount_value.
        this.amount = jsonObject.optDouble("discount_value");
        this.description = jsonObject.optString(ShoppingCartDiscountTags.DESCRIPTION);
        this.conditionType = jsonObject.optString(ShoppingCartDiscountTags.CONDITION_TYPE, jsonObject.optString("discount_condition_type", CONDITION_TYPE_NONE));
        this.conditionObjectId = jsonObject.optInt(ShoppingCartDiscountTags.CONDITION_OBJECT_ID);
        this.discountTitle = jsonObject.optString("discount_text");
        this.mId = jsonObject.optInt(ShoppingCartDiscountTags.ID);
        this.productId = jsonObject.optInt(ShoppingCartDiscountTags.PRODUCT_ID);
        this.menuCategoryId = jsonObject.optInt("menucategory_id");

        return true;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    /**
     * Starts from the product's getMinimumPrice and changes it only when the condition type is
     * product and the condition object id equals the product id. Amount subtracts: 10.0 minus 2.5
     * gives 7.5. Percentage scales: 10.0 at 20 gives 10.0 * (1 - 0.2) = 8.0. Any other type, such
     * as free-delivery, returns the price as is. The result is not clamped, so 2.0 minus 5.0 gives
     * -3.0.
     */
    public static double calculateNewPrice(ShoppingCartDiscount discount, Product product) {
        double price = product.getMinimumPrice();

        if (discount.getConditionObjectId() == product.getId() && discount.getConditionType().equals(CONDITION_TYPE_PRODUCT)) {
            if (discount.getType().equals(DISCOUNT_TYPE_AMOUNT)) {
                price -= discount.getAmount();
            } else if (discount.getType().equals(DISCOUNT_TYPE_PERCENTAGE)) {
                price *= (1 - (discount.getAmount() / 100));
            }
        }

        return price;
    }

    /**
     * Follows the same rule as the product overload, but the condition type must be
     * productvariation, the id must match the variation, and the base price is
     * getProductVariationPrice.
     */
    public static double calculateNewPrice(ShoppingCartDiscount discount, ProductVariation productVariation) {
        double price = productVariation.getProductVariationPrice();

        if (discount.getConditionObjectId() == productVariation.getId() && discount.getConditionType().equals(CONDITION_TYPE_PRODUCT_VARIATION)) {
            if (discount.getType().equals(DISCOUNT_TYPE_AMOUNT)) {
                price -= discount.getAmount();
            } else if (discount.getType().equals(DISCOUNT_TYPE_PERCENTAGE)) {
                price *= (1 - (discount.getAmount() / 100));
            }
        }

        return price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // All ten fields go into one Bundle under the tag keys, so the Parcel constructor reads
        // them back by name in any order. amount is unboxed here, and after either parse method it
        // holds a number, possibly NaN, which the Bundle keeps.
        Bundle bundle = new Bundle();
        bundle.setClassLoader(getClass().getClassLoader());
        bundle.putString(ShoppingCartDiscountTags.TITLE, this.title);
        bundle.putString(ShoppingCartDiscountTags.TYPE, this.type);
        bundle.putDouble(ShoppingCartDiscountTags.AMOUNT, this.amount);
        bundle.putString(ShoppingCartDiscountTags.DESCRIPTION, this.description);
        bundle.putString(ShoppingCartDiscountTags.CONDITION_TYPE, this.conditionType);
        bundle.putInt(ShoppingCartDiscountTags.CONDITION_OBJECT_ID, this.conditionObjectId);
        bundle.putString(ShoppingCartDiscountTags.DISCOUNT_TITLE, this.discountTitle);
        bundle.putInt(ShoppingCartDiscountTags.ID, this.mId);
        bundle.putInt(ShoppingCartDiscountTags.PRODUCT_ID, this.productId);
        bundle.putInt(ShoppingCartDiscountTags.MENU_CATEGORY_ID, this.menuCategoryId);
        out.writeBundle(bundle);
    }

    // private constructor
    private ShoppingCartDiscount(Parcel in) {
        // Restores each field written by writeToParcel. A key missing from the bundle yields null
        // for strings and 0 for numbers.
        Bundle bundle = in.readBundle();
        bundle.setClassLoader(getClass().getClassLoader());
        this.title = bundle.getString(ShoppingCartDiscountTags.TITLE);
        this.type = bundle.getString(ShoppingCartDiscountTags.TYPE);
        this.amount = bundle.getDouble(ShoppingCartDiscountTags.AMOUNT);
        this.description = bundle.getString(ShoppingCartDiscountTags.DESCRIPTION);
        this.conditionType = bundle.getString(ShoppingCartDiscountTags.CONDITION_TYPE);
        this.conditionObjectId = bundle.getInt(ShoppingCartDiscountTags.CONDITION_OBJECT_ID);
        this.discountTitle = bundle.getString(ShoppingCartDiscountTags.DISCOUNT_TITLE);
        this.mId = bundle.getInt(ShoppingCartDiscountTags.ID);
        this.productId = bundle.getInt(ShoppingCartDiscountTags.PRODUCT_ID);
        this.menuCategoryId = bundle.getInt(ShoppingCartDiscountTags.MENU_CATEGORY_ID);
    }

    /**
     * TITLE, DESCRIPTION, CONDITION_TYPE, CONDITION_OBJECT_ID, ID and PRODUCT_ID double as the
     * JSON keys the parse methods read. TYPE, AMOUNT, DISCOUNT_TITLE and MENU_CATEGORY_ID serve
     * only as Bundle keys, since the JSON uses discount_type, discount_amount or discount_value,
     * discount_text and menucategory_id.
     */
    private static class ShoppingCartDiscountTags {
        public static final String TITLE = "title";
        public static final String TYPE = "type";
        public static final String AMOUNT = "amount";
        public static final String DESCRIPTION = "description";
        public static final String CONDITION_TYPE = "condition_type";
        public static final String CONDITION_OBJECT_ID = "condition_object_id";
        public static final String DISCOUNT_TITLE = "discount_title";
        public static final String ID = "id";
        public static final String PRODUCT_ID = "product_id";
        public static final String MENU_CATEGORY_ID = "menu_category_id";
    }

    /**
     * Android, and ShoppingCartData's Parcel constructor through getParcelable, use this creator
     * to rebuild a discount.
     */
    public static final Parcelable.Creator<ShoppingCartDiscount> CREATOR = new Parcelable.Creator<ShoppingCartDiscount>() {
        @Override
        public ShoppingCartDiscount createFromParcel(Parcel in) {
            return new ShoppingCartDiscount(in);
        }

        @Override
        public ShoppingCartDiscount[] newArray(int size) {
            return new ShoppingCartDiscount[size];
        }
    };
}
