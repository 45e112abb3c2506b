/*
 * Holds one restaurant as Gson reads it from JSON, with plain getters over the fields and small
 * value objects (Location, DeliveryOptions, ExpressDelivery, Configuration) built fresh from the
 * flags on each call. It parcels through GsonParcelable and its GsonCreator CREATOR, so the whole
 * object travels as one JSON string, including the unannotated deliveryInfo and extras fields.
 * DeliveryInfo is the only derived value that is cached: it is built on first read from the open
 * flag, the express flag, the minimum order amount and the schedules, unless it was set
 * beforehand. Equality and hashing go by id alone.
 */
package com.global.foodpanda.android.data.models.vendors;

import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppUtils;

/**
 * A restaurant as /vendors sends it (its menus, payment types and deals only in the single-vendor
 * answer), plus the metadata and deep-link parameters the app attaches later.
 */
public class Vendor extends GsonParcelable {
    /**
     * Rebuilds a Vendor from the single JSON string that writeToParcel wrote; Gson fills each
     * field by its serialized name.
     */
    public static final Creator<Vendor> CREATOR = new GsonCreator<>(Vendor.class);

    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("message")
    public String message;
    @SerializedName("redirection_url")
    public String redirectUrl;
    @SerializedName("address")
    public String addressLine1;
    @SerializedName("address_line2")
    public String addressLine2;
    @SerializedName("city")
    public City city;
    @SerializedName("latitude")
    public Double latitude;
    @SerializedName("longitude")
    public Double longitude;
    /**
     * Read only through getLocation.
     */
    @SerializedName("time_zone")
    private String timeZone;
    @SerializedName("logo")
    public String logoUrl;
    @SerializedName("hero_image")
    private String imageUrl;
    @SerializedName("analytics_tag")
    public String analyticsTag;
    @SerializedName("rating")
    public double rating;
    @SerializedName("review_number")
    public int reviewCount;
    @SerializedName("score")
    public double score;
    @SerializedName("chain")
    public Chain chain;
    @SerializedName("rank")
    public Rank rank;
    @SerializedName("budget")
    private int budget;
    @SerializedName("is_open")
    private boolean open;
    @SerializedName("is_new")
    public boolean isNew;
    @SerializedName("is_promoted")
    public boolean isPromoted;
    @SerializedName("is_halal")
    private boolean halal;
    @SerializedName("is_deprioritized")
    public boolean deprioritized;
    @SerializedName("is_delivery_enabled")
    private boolean delivery;
    @SerializedName("is_pickup_enabled")
    private boolean pickup;
    @SerializedName("is_express_delivery_enabled")
    private boolean express;
    @SerializedName("is_cart_restricted")
    private boolean cartRestricted;
    @SerializedName("is_voucher_enabled")
    private boolean voucherEnabled;
    @SerializedName("voucher_settings")
    public VoucherSettings voucherSettings;
    @SerializedName("is_comment_enabled")
    public boolean commentsEnabled;
    @SerializedName("allows_comments")
    public boolean allowsComments;
    @SerializedName("minimum_delivery_time")
    public int deliveryTime;
    @SerializedName("minimum_pickup_time")
    public int pickupTime;
    @SerializedName("express_delivery_time")
    public int expressDeliveryTime;
    @SerializedName("express_guarantee_value")
    public double expressGuaranteeValue;
    @SerializedName("minimum_delivery_fee")
    public double deliveryFee;
    @SerializedName("minimum_order_amount")
    public double minimumOrderAmount;
    @SerializedName("minimum_order_value")
    public double minimumOrderValue;
    @SerializedName("minimum_order")
    public double minimumOrder;
    @SerializedName("maximum_order_value")
    public double maxOrderValue;
    @SerializedName("maximum_order_amount")
    public double maximumOrderAmount;
    @SerializedName("maximum_express_order_amount")
    public double maxExpressOrderAmount;
    @SerializedName("cuisines")
    public ArrayList<Cuisine> cuisines;
    @SerializedName("food_characteristics")
    public ArrayList<FoodCharacteristic> foodCharacteristics;
    @SerializedName("payment_types")
    public ArrayList<PaymentType> paymentTypes;
    @SerializedName("discounts")
    public ArrayList<Deal> deals;
    @SerializedName("menus")
    public ArrayList<Menu> menus;
    /**
     * Handed by reference to the DeliveryInfo that getDeliveryInfo builds, so both see the same
     * list.
     */
    @SerializedName("schedules")
    private ArrayList<VendorOpening> openings;
    @SerializedName("metadata")
    private MetaData metadata;
    private DeliveryInfo deliveryInfo;
    /**
     * Like deliveryInfo, it is parcelled under its field name, so deep-link parameters stay with
     * the vendor across Intents.
     */
    private HashMap<String, String> extras;

    /**
     * Every other field stays at its default, so a vendor built this way reports closed, no
     * delivery and no discount until it is filled.
     */
    public Vendor(int id) {
        this.id = id;
    }

    /**
     * Copies only the id, code, name and logo from an order history entry, which is enough for
     * equals, hashCode and toString; every other field stays at its default.
     */
    public Vendor(VendorOrderHistory order) {
        this.id = order.id;
        this.code = order.code;
        this.name = order.name;
        this.logoUrl = order.logoUrl;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getBudget() {
        return budget;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isClosed() {
        // Always the inverse of isOpen; there is no third state.
        return !open;
    }

    public boolean isHalal() {
        return halal;
    }

    public boolean hasDelivery() {
        return delivery;
    }

    public boolean hasDiscount() {
        // A null deal list and an empty one both count as no discount.
        return deals != null && !deals.isEmpty();
    }

    public boolean hasOnlinePayment() {
        // Returns true as soon as one payment type reports online payment; a null list gives
        // false.
        if (paymentTypes != null) {
            for (PaymentType type : paymentTypes) {
                if (type.isOnlinePayment()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The vendor's "no_payment" type (orders paid in full by voucher or credits), or null. */
    public PaymentType getNoPaymentMethod() {
        if (paymentTypes != null) {
            for (PaymentType type : paymentTypes) {
                // The comparison ignores case, so "NO_PAYMENT" also matches, and the first match
                // wins.
                if ("no_payment".equalsIgnoreCase(type.code)) {
                    return type;
                }
            }
        }
        return null;
    }

    public boolean acceptsVouchers() {
        return voucherEnabled;
    }

    public boolean isVoucherAllowed() {
        return voucherEnabled;
    }

    public boolean isVoucherEnabled() {
        return voucherEnabled;
    }

    /** The cuisine names joined with ", ". */
    public String getCuisines() {
        StringBuilder text = new StringBuilder();
        if (cuisines != null) {
            for (Cuisine cuisine : cuisines) {
                // The separator is added only once the text is non-empty, e.g. Pizza then Italian
                // gives "Pizza, Italian"; a null or empty list gives "".
                text.append(text.length() > 0 ? ", " : "").append(cuisine.getName());
            }
        }
        return text.toString();
    }

    public String getCuisinesText() {
        return getCuisines();
    }

    public String getFormattedDeliveryFee() {
        // Formats the value Gson read from minimum_delivery_fee.
        return AppUtils.formatPrice(deliveryFee);
    }

    public String getDeliveryFeeText() {
        return getFormattedDeliveryFee();
    }

    public String getMinimumOrderText() {
        // Formats minimum_order_amount; the minimum_order_value and minimum_order fields are not
        // read here.
        return AppUtils.formatPrice(minimumOrderAmount);
    }

    public Location getLocation() {
        return new Location(timeZone);
    }

    public DeliveryOptions getDeliveryOptions() {
        // Built fresh from the three flags on every call, so it always reflects the current
        // fields.
        return new DeliveryOptions(delivery, pickup, express);
    }

    public DeliveryOptions getDeliverySettings() {
        return getDeliveryOptions();
    }

    public ExpressDelivery getExpressDelivery() {
        return new ExpressDelivery(express);
    }

    public ExpressDelivery getExpressSettings() {
        return getExpressDelivery();
    }

    public Configuration getConfiguration() {
        return new Configuration(cartRestricted);
    }

    /** Until set from another load of this vendor, built from this vendor's own fields. */
    public DeliveryInfo getDeliveryInfo() {
        // Built once and cached, so later changes to open, express or the minimum order do not
        // show up in it; the schedules list is shared with the vendor.
        if (deliveryInfo == null) {
            deliveryInfo = new DeliveryInfo(open, express, minimumOrderAmount, openings);
        }
        return deliveryInfo;
    }

    public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
        // Replaces the cached value; passing null makes the next getDeliveryInfo rebuild it from
        // the fields.
        this.deliveryInfo = deliveryInfo;
    }

    public MetaData getMetadata() {
        return metadata;
    }

    public MetaData getMetaData() {
        return metadata;
    }

    public void setMetadata(MetaData metadata) {
        this.metadata = metadata;
    }

    /** Deep-link parameters (menu, category, product...) for the next opening of this vendor. */
    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }

    public void setFilterParams(HashMap<String, String> params) {
        // Writes the same extras field as setExtras, so whichever call comes last wins.
        this.extras = params;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id decides, so two loads of the same vendor that hold different data are equal,
        // and List.contains and remove treat them as one.
        return o instanceof Vendor && ((Vendor) o).id == id;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids always give equal hashes.
        return id;
    }

    @Override
    public String toString() {
        // Returns the name, which is null for a vendor built from an id alone.
        return name;
    }

    public static class Chain implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }

    public static class Rank implements Serializable {
        @SerializedName("value")
        public int value;
    }

    public static class VoucherSettings implements Serializable {
        @SerializedName("is_visible")
        public boolean visible;
        @SerializedName("show_voucher_list")
        public boolean showVoucherList;
    }

    public static class Location {
        public final String timeZone;

        Location(String timeZone) {
            this.timeZone = timeZone;
        }
    }

    public static class Configuration {
        public final boolean cartRestricted;

        Configuration(boolean cartRestricted) {
            this.cartRestricted = cartRestricted;
        }
    }

    public static class ExpressDelivery {
        public final boolean enabled;

        ExpressDelivery(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /** Which expedition types the vendor offers; each under the names its callers use. */
    public static class DeliveryOptions {
        /**
         * All three delivery names hold the same value, and so do the four pickup names.
         */
        public final boolean hasDelivery, deliveryAvailable, deliveryEnabled;
        public final boolean hasPickup, pickupAvailable, pickupEnabled, pickUp;
        public final boolean expressDelivery;

        DeliveryOptions(boolean delivery, boolean pickup, boolean express) {
            hasDelivery = deliveryAvailable = deliveryEnabled = delivery;
            hasPickup = pickupAvailable = pickupEnabled = pickUp = pickup;
            expressDelivery = express;
        }
    }

    public static class DeliveryInfo implements Serializable {
        public boolean open;
        public boolean expressDelivery;
        public double minimumOrderAmount;
        public ArrayList<VendorOpening> openings;

        /**
         * Package-private; within this class it is built only by getDeliveryInfo.
         */
        DeliveryInfo(boolean open, boolean expressDelivery, double minimumOrderAmount, ArrayList<VendorOpening> openings) {
            this.open = open;
            this.expressDelivery = expressDelivery;
            this.minimumOrderAmount = minimumOrderAmount;
            this.openings = openings;
        }

        public boolean isOpen() {
            return open;
        }
    }
}
