/*
 * A dish deserialized through ParsedModel.Factory, parcelled by GsonCreator and identified by id
 * for equals, hashCode and getCount. All its price getters read the first variation, so a product
 * with several variations shows a "from" price. getCharacteristics replaces a missing list with an
 * empty one, and onParsed copies the half-and-half pricing mode into purchaseMode.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.global.foodpanda.android.utils.ParsedModel;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.Countable;

/**
 * A dish of a menu category. Its prices are those of its variations.
 */
@JsonAdapter(ParsedModel.Factory.class)
public class Product extends GsonParcelable implements Countable, ParsedModel {
    public static final Creator<Product> CREATOR = new GsonCreator<>(Product.class);

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("is_popular")
    public boolean popular;
    @SerializedName("is_express_disabled")
    public boolean expressDisabled;
    /** How the two halves' topping prices combine: "A" averages, "B" takes the larger, else both add. */
    @SerializedName("half_half_pricing_mode")
    public String pricingMode;
    /**
     * Transient, so Gson neither reads nor writes it by default; onParsed fills it from
     * pricingMode, and it is lost whenever the product goes back through JSON.
     */
    public transient String purchaseMode;
    @SerializedName("product_variations")
    public ArrayList<ProductVariation> variations;
    /** Ids of the choices picked separately for each half. */
    @SerializedName("half_half_choice_ids")
    private ArrayList<Integer> halfChoiceIds;
    @SerializedName("fixed_price")
    private String fixedPrice;
    @SerializedName("base_unit_price")
    private double baseUnitPrice;
    @SerializedName("quantity_per_unit")
    private int quantityPerUnit;
    @SerializedName("is_cart_restricted")
    private boolean cartRestricted;
    /** null when unknown. */
    @SerializedName("is_vegetarian")
    private Boolean vegetarian;
    @SerializedName("spiciness")
    private int spiciness;
    @SerializedName("characteristics")
    private List<ProductCharacteristic> characteristics;
    /**
     * Has no SerializedName, so Gson fills it only from a key spelled categoryName; otherwise it
     * is set through setCategoryName.
     */
    private String categoryName;

    public int getId() {
        return id;
    }

    @Override
    public void onParsed() {
        // Makes purchaseMode, which Gson skips, start out equal to pricingMode.
        purchaseMode = pricingMode;
    }

    @Override
    public int getCount() {
        return id;
    }

    public String getTitle() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasDescription() {
        return description != null && description.length() > 0;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean hasImage() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public boolean isVegetarian() {
        // Compared through the Boolean constants, so a null, meaning unknown, is neither
        // vegetarian nor non-vegetarian.
        return Boolean.TRUE.equals(vegetarian);
    }

    public boolean isNonVegetarian() {
        return Boolean.FALSE.equals(vegetarian);
    }

    public int getSpiciness() {
        return spiciness;
    }

    public List<ProductCharacteristic> getCharacteristics() {
        return characteristics != null ? characteristics : new ArrayList<ProductCharacteristic>();
    }

    public boolean isCharacteristicsEmpty() {
        // Empty only when there are no characteristics and spiciness is neither of the two listed
        // values.
        return getCharacteristics().isEmpty() && spiciness != 1009 && spiciness != 1010;
    }

    public ArrayList<Integer> getChoiceSettings() {
        // Returns the half-and-half choice id list as it is, or null when it is absent.
        return halfChoiceIds;
    }

    public boolean isSoldByQuantity() {
        // E.g. a quantityPerUnit of 250 makes the product sold by quantity; 0 or a negative value
        // does not.
        return quantityPerUnit > 0;
    }

    public double getBaseUnitPrice() {
        return baseUnitPrice;
    }

    public int getQuantityPerUnit() {
        return quantityPerUnit;
    }

    public boolean hasFixedPrice() {
        // An empty string counts as no fixed price, the same as null.
        return fixedPrice != null && fixedPrice.length() > 0;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public boolean isCartRestricted() {
        return cartRestricted;
    }

    public boolean hasPrice() {
        // getCurrentPrice, hasOldPrice and getOldPrice read variations.get(0), so hasPrice must be
        // true before they are called.
        return variations != null && !variations.isEmpty();
    }

    /** Several variations: the prices shown are "from" the first one. */
    public boolean hasFromPrice() {
        return variations != null && variations.size() > 1;
    }

    public String getCurrentPrice() {
        return AppUtils.formatPrice(variations.get(0).price);
    }

    public boolean hasOldPrice() {
        ProductVariation first = variations.get(0);
        // E.g. a price of 8.50 with an originalPrice of 10.00 shows an old price. An originalPrice
        // of 0 means none was given, and equal values also show none.
        return first.originalPrice != 0 && first.originalPrice != first.price;
    }

    public String getOldPrice() {
        return AppUtils.formatPrice(variations.get(0).originalPrice);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, matching hashCode and getCount.
        return o instanceof Product && ((Product) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
