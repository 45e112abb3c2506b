/*
 * A process-wide cart held in one static instance, with state for a single vendor: lines, voucher,
 * expedition type, area, address, payment choice, change amount, comment, a pending order code and
 * form data. createForVendor keeps the instance when the vendor id is unchanged and otherwise
 * starts over; addProduct merges lines by identifier. toJson and toCheckoutJson build the request
 * bodies. updateFromResponse or isValidFor store a calculation in the transient lastResponse,
 * which the static wallet and delivery checks read. Call restoreTransientState after loading a
 * saved cart, because products may be null then.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.PaymentType;
import com.global.foodpanda.android.data.models.vendors.Menu;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConfig;
import unnamed.CartPriceCalculator;

/**
 * The cart of the vendor being ordered from (one at a time): its lines, voucher, expedition type,
 * area and address, payment and the user's checkout form. Saved as Gson JSON in the preferences;
 * sent as JSON to /orders/calculate and with the checkout.
 */
public class ShoppingCart {
    /**
     * The only cart. It is null until set or created and again after clear, so every static check
     * below tests it first.
     */
    private static ShoppingCart instance;

    private Vendor vendor;
    private ArrayList<LocalShoppingCartProduct> products = new ArrayList<>();
    private Voucher voucher;
    /**
     * The value sent as expedition_type. Only "delivery" and "pickup" are set here, and delivery
     * is the default.
     */
    private String deliveryType = "delivery";
    private Area area;
    private Address address;
    private PaymentType paymentType;
    private String selectedPaymentMethod;
    /**
     * -1 means no change amount was given; toCheckoutJson sends change_for only when the value is
     * 0 or more.
     */
    private double changeFor = -1;
    private String comment;
    private String orderCode;
    /**
     * Both maps are stored as passed, not copied, so the caller and the cart share them.
     */
    private HashMap<String, String> userCustomFields;
    private HashMap<String, String> userFormData;
    /** The last calculation of this cart; not saved. */
    private transient ShoppingCartResponse lastResponse;

    /**
     * The no-argument constructor leaves vendor null and keeps the defaults above, which is the
     * state a restored cart starts from.
     */
    public ShoppingCart() {
    }

    private ShoppingCart(Vendor vendor) {
        this.vendor = vendor;
    }

    /**
     * getInstance, getCurrent and getCart all read the same static field and return null when no
     * cart exists.
     */
    public static ShoppingCart getInstance() {
        return instance;
    }

    public static ShoppingCart getCurrent() {
        return instance;
    }

    public static ShoppingCart getCart() {
        return instance;
    }

    /**
     * Replaces the cart as a whole. A restored cart should go through restoreTransientState, so
     * that lastResponse and products are in a known state.
     */
    public static void setInstance(ShoppingCart cart) {
        instance = cart;
    }

    public static void clear() {
        instance = null;
    }

    /** Keeps the cart when it already is this vendor's, else starts an empty one for it. */
    public static void createForVendor(Vendor vendor) {
        // A null on either side starts a new cart, and the old lines are lost. With matching ids,
        // only the vendor object is replaced, and lines, voucher and payment stay. E.g. with a
        // cart for vendor 5, opening vendor 5 again keeps it, while opening vendor 8 empties it.
        if (instance == null || instance.vendor == null || vendor == null || instance.vendor.id != vendor.id) {
            instance = new ShoppingCart(vendor);
        } else {
            instance.vendor = vendor;
        }
    }

    /** Saved carts come without the transient state; nothing calculated is trusted after a restore. */
    public void restoreTransientState() {
        // Clearing the response makes isFreeDelivery, isWalletUsed and isWalletPayment false until
        // a new calculation arrives.
        lastResponse = null;
        if (products == null) {
            products = new ArrayList<>();
        }
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public ArrayList<LocalShoppingCartProduct> getProducts() {
        return products;
    }

    /**
     * Needs products to be non-null, which restoreTransientState ensures after a restore.
     */
    public boolean isEmpty() {
        return products.isEmpty();
    }

    public LocalShoppingCartProduct findProduct(String identifier) {
        // A linear scan comparing identifiers. addProduct never adds a second line with an
        // identifier that is already present.
        for (LocalShoppingCartProduct product : products) {
            if (product.getIdentifier().equals(identifier)) {
                return product;
            }
        }
        return null;
    }

    public LocalShoppingCartProduct getProduct(String identifier) {
        return findProduct(identifier);
    }

    /** An equal line (same variation and toppings) gets the quantity added instead. */
    public boolean addProduct(LocalShoppingCartProduct product) {
        // Lines without a variation are refused, and false tells the caller that nothing changed.
        if (product == null || product.getVariation() == null) {
            return false;
        }
        LocalShoppingCartProduct same = findProduct(product.getIdentifier());
        if (same != null) {
            // Merging adds the new line's quantity to the existing one, e.g. 2 in the cart plus 1
            // added gives 3. The passed object is then not stored.
            same.setQuantity(same.getQuantity() + product.getQuantity());
        } else {
            products.add(product);
        }
        return true;
    }

    public void removeProduct(LocalShoppingCartProduct product) {
        // Removes the first line that is equal by identifier, which need not be the same object.
        products.remove(product);
    }

    /** A quantity below 1 removes the line. */
    public void setQuantity(LocalShoppingCartProduct product, int quantity) {
        // E.g. 0 or -1 removes the line, while 1 or more replaces its quantity.
        if (quantity < 1) {
            removeProduct(product);
        } else {
            product.setQuantity(quantity);
        }
    }

    public void updateQuantity(LocalShoppingCartProduct product, int quantity) {
        setQuantity(product, quantity);
    }

    /** Adds an earlier order's lines again, found by variation in the vendor's menus. */
    public void addReorderProducts(ArrayList<VendorCartProductResult> ordered, ArrayList<Menu> menus) {
        if (ordered == null || menus == null) {
            return;
        }
        for (VendorCartProductResult line : ordered) {
            // Lines whose variation is no longer in the menus are skipped without any signal.
            Product product = CartPriceCalculator.findProductByVariationId(line.variationId, menus);
            ProductVariation variation = CartPriceCalculator.findVariation(product, line.variationId);
            if (variation != null) {
                // Reordered lines carry no toppings, so they merge with an existing plain line of
                // the same variation.
                LocalShoppingCartProduct item = new LocalShoppingCartProduct();
                item.setProduct(product);
                item.setVariation(variation);
                // Quantities below 1 from the old order are raised to 1.
                item.setQuantity(Math.max(1, line.quantity));
                addProduct(item);
            }
        }
    }

    /** Marks the lines the calculation reports unavailable; true when there is any. */
    public boolean updateFromResponse(ShoppingCartResponse response) {
        // The response is stored even when null, which clears the calculated state that the static
        // checks use.
        lastResponse = response;
        boolean unavailable = false;
        if (response != null && response.vendorCarts != null && !response.vendorCarts.isEmpty()) {
            // Earlier "unavailable" marks are cleared first, so a line that is available again
            // loses its mark; other validation errors are kept. A response without vendor carts
            // skips all of this and leaves the marks as they were.
            for (LocalShoppingCartProduct product : products) {
                product.getValidationErrors().remove("unavailable");
            }
            // Only the first vendor cart of the response is read, since this cart holds a single
            // vendor.
            for (VendorCartProductResult line : response.vendorCarts.get(0).products) {
                if (!line.isAvailable) {
                    for (LocalShoppingCartProduct product : products) {
                        // Matching is by variation id, so every line of that variation is marked,
                        // whatever its toppings. The contains check stops a line from getting the
                        // mark twice. Lines added through addProduct always have a variation.
                        if (product.getVariation().getId() == line.variationId && !product.getValidationErrors().contains("unavailable")) {
                            product.getValidationErrors().add("unavailable");
                        }
                    }
                    unavailable = true;
                }
            }
        }
        return unavailable;
    }

    /** True when the calculation priced exactly these lines and all of them are available. */
    public boolean isValidFor(ShoppingCartResponse response) {
        // Stores the response as lastResponse, as updateFromResponse does, but sets no marks.
        lastResponse = response;
        if (response == null || response.vendorCarts == null || response.vendorCarts.isEmpty()) {
            return false;
        }
        ArrayList<VendorCartProductResult> lines = response.vendorCarts.get(0).products;
        // Lines are compared by count only. E.g. 3 local lines against 2 priced lines fails here.
        if (lines.size() != products.size()) {
            return false;
        }
        for (VendorCartProductResult line : lines) {
            if (!line.isAvailable) {
                return false;
            }
        }
        return true;
    }

    public double getSubtotal() {
        double sum = 0;
        for (LocalShoppingCartProduct product : products) {
            // A local sum that applies no voucher or wallet credits, taken from
            // CartPriceCalculator.productTotal for each line.
            sum += CartPriceCalculator.productTotal(product);
        }
        return sum;
    }

    /** The local total: the lines plus the delivery fee when delivered. */
    public double getTotal() {
        // Pickup, or a cart without a vendor, adds no fee. E.g. a subtotal of 12.50 with a
        // deliveryFee of 2.00 gives 14.50 for delivery and 12.50 for pickup.
        return getSubtotal() + ("delivery".equals(deliveryType) && vendor != null ? vendor.deliveryFee : 0);
    }

    public boolean isPriceHidden() {
        // True exactly when isEmpty is true.
        return products.isEmpty();
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public static boolean hasDiscount() {
        // Only checks that a voucher is attached to the current cart, not that any calculation
        // accepted it.
        return instance != null && instance.voucher != null;
    }

    /** The last calculation charges no delivery fee. */
    public static boolean isFreeDelivery() {
        // A missing fee and a zero fee in the last calculation both count as free; without a
        // calculation the result is false.
        return instance != null && instance.lastResponse != null
                && (instance.lastResponse.deliveryFee == null || instance.lastResponse.deliveryFee == 0);
    }

    /** The last calculation pays part of the order with wallet credits. */
    public static boolean isWalletUsed() {
        // Any positive amount of redeemed credits counts. E.g. 5 credits on a total of 20 means
        // the wallet is used, but it is not a wallet payment.
        return instance != null && instance.lastResponse != null && instance.lastResponse.creditsRedeemed > 0;
    }

    public static boolean isWalletApplied() {
        return isWalletUsed();
    }

    /** Credits pay the whole order. */
    public static boolean isWalletPayment() {
        // isWalletUsed has already ruled out a null instance and a null lastResponse, so this
        // dereference cannot fail. Only a payable amount of exactly 0 counts as paid by credits.
        return isWalletUsed() && instance.lastResponse.payableAmount == 0;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public String getExpeditionType() {
        return deliveryType;
    }

    /**
     * Switching type changes getTotal and the expedition_type of the next request, but leaves
     * lastResponse as it was.
     */
    public void selectDelivery() {
        deliveryType = "delivery";
    }

    public void selectPickup() {
        deliveryType = "pickup";
    }

    public Vendor.DeliveryInfo getDeliveryInfo() {
        // Null when no vendor is set.
        return vendor != null ? vendor.getDeliveryInfo() : null;
    }

    public Area getArea() {
        return area;
    }

    public Area getDeliveryArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public Address getAddress() {
        return address;
    }

    public Address getSelectedAddress() {
        return address;
    }

    public Address getDeliveryAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setSelectedAddress(Address address) {
        this.address = address;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public PaymentType getPaymentMethod() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentMethod(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    /** The way an online payment is made (e.g. a new or a saved card). */
    public void setPaymentMethod(String method) {
        // This String overload stores the online method name, which toCheckoutJson sends as
        // payment_method; the PaymentType overloads set paymentType instead. A literal null
        // argument is ambiguous between the overloads and must be cast.
        this.selectedPaymentMethod = method;
    }

    public String getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    /** What a cash payment is to be changed for; negative when not given. */
    public double getChangeFor() {
        return changeFor;
    }

    public double getChangeAmount() {
        return changeFor;
    }

    public void setChangeFor(double changeFor) {
        this.changeFor = changeFor;
    }

    public void setChangeAmount(double changeFor) {
        this.changeFor = changeFor;
    }

    public String getComment() {
        return comment;
    }

    public String getComments() {
        return comment;
    }

    public String getCustomerComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComments(String comment) {
        this.comment = comment;
    }

    /** The code of an order placed from this cart and not paid: the next checkout replaces it. */
    public void setOrderCode(String orderCode) {
        // toJson does not send this code; it is read back only through getOutdatedOrderCode.
        this.orderCode = orderCode;
    }

    public String getOutdatedOrderCode() {
        return orderCode;
    }

    public boolean isGuestCheckout() {
        // Reads the global login state, not anything stored in this cart.
        return !AppConfig.isLoggedIn();
    }

    public HashMap<String, String> getUserCustomFields() {
        return userCustomFields;
    }

    public HashMap<String, String> getCustomerFields() {
        return userCustomFields;
    }

    public void setUserCustomFields(HashMap<String, String> fields) {
        this.userCustomFields = fields;
    }

    public void setItems(HashMap<String, String> fields) {
        this.userCustomFields = fields;
    }

    public HashMap<String, String> getUserFormData() {
        return userFormData;
    }

    public void setUserFormData(HashMap<String, String> data) {
        this.userFormData = data;
    }

    /**
     * This static variant writes to the current cart and does nothing when there is none.
     */
    public static void setFormData(HashMap<String, String> data) {
        if (instance != null) {
            instance.userFormData = data;
        }
    }

    public String getTrackingData() {
        // Builds a new calculation body each call and turns it into text with the same content as
        // toJson.
        return toJson().toString();
    }

    /**
     * The body of /orders/calculate: {"vendor_id", "expedition_type", "area_id", "products": [...],
     * "vouchers": [code], "payment_type_id"}.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // A missing vendor is sent as vendor_id 0, and area_id is left out when no area is
            // set.
            json.put("vendor_id", vendor != null ? vendor.id : 0);
            json.put("expedition_type", deliveryType);
            if (area != null) {
                json.put("area_id", area.getId());
            }
            JSONArray lines = new JSONArray();
            for (LocalShoppingCartProduct product : products) {
                lines.put(product.toJson());
            }
            json.put("products", lines);
            if (voucher != null) {
                // Only one voucher is ever sent, as a one-element array.
                withVoucher(json, voucher.code);
            }
            if (paymentType != null) {
                // The id goes as a string, unlike vendor_id, which is sent as a number.
                json.put("payment_type_id", Integer.toString(paymentType.id));
            }
        } catch (JSONException ignored) {
        }
        // When a put throws, the remaining steps are skipped and the partly built object is
        // returned.
        return json;
    }

    public JSONObject toJsonObject() {
        return toJson();
    }

    /** The cart part of the checkout body, with the cash amount to change for when given. */
    public JSONObject toCheckoutJson() {
        // Starts from a new toJson body, so the checkout repeats the calculation fields.
        JSONObject json = toJson();
        try {
            // E.g. -1 is left out, while 0 and 50.0 are sent.
            if (changeFor >= 0) {
                json.put("change_for", changeFor);
            }
            if (selectedPaymentMethod != null) {
                json.put("payment_method", selectedPaymentMethod);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject withVoucher(JSONObject json, String code) {
        try {
            // Overwrites any vouchers already in the object with the single code, and returns the
            // same object so calls can be chained.
            json.put("vouchers", new JSONArray().put(code));
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static JSONObject withVoucherCode(JSONObject json, String code) {
        return withVoucher(json, code);
    }
}
