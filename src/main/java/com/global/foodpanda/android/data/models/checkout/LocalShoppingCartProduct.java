/*
 * One cart line: a product, its chosen variation, the options picked per choice, a quantity, and
 * validation errors that cart code sets. Its identity comes from getIdentifier, which joins the
 * variation id to the serialized toppings. equals, hashCode and the cart's merging all use that
 * identifier, so quantity and product do not count. toJson builds the request form of the line,
 * and isMissingRequiredOptions checks the picks against the variation's minimums.
 */
package com.global.foodpanda.android.data.models.checkout;

import com.global.foodpanda.android.data.models.vendors.Choice;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.utils.GsonCreator;
import com.global.foodpanda.android.utils.GsonParcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A cart line: a product in one variation with its picked toppings and a quantity.
 */
public class LocalShoppingCartProduct extends GsonParcelable {
    public static final Creator<LocalShoppingCartProduct> CREATOR = new GsonCreator<>(LocalShoppingCartProduct.class);

    private Product product;
    private ProductVariation variation;
    private ArrayList<CartChoice> choices;
    /**
     * A new line counts once; the cart changes this through setQuantity.
     */
    private int quantity = 1;
    /** Problems the last cart calculation reported for this line (e.g. it is unavailable). */
    private ArrayList<String> validationErrors = new ArrayList<>();

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public ProductVariation getVariation() {
        return variation;
    }

    public void setVariation(ProductVariation variation) {
        this.variation = variation;
    }

    public ArrayList<CartChoice> getChoices() {
        return choices;
    }

    public void setChoices(ArrayList<CartChoice> choices) {
        this.choices = choices;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public ArrayList<String> getValidationErrors() {
        return validationErrors;
    }

    /** Same variation and toppings give the same identifier: such lines are one line. */
    public String getIdentifier() {
        // The order of the toppings matters: the same options in another order give another
        // identifier. E.g. variation 12 with no choices gives "12:[]", and a null variation uses
        // 0.
        return (variation != null ? variation.getId() : 0) + ":" + toppingsJson();
    }

    /** True when a required choice of the variation has fewer toppings than its minimum. */
    public boolean isMissingRequiredOptions() {
        // Without a variation, or without choices on it, nothing can be missing.
        if (variation == null || variation.getChoices() == null) {
            return false;
        }
        for (Choice choice : variation.getChoices()) {
            int picked = 0;
            if (choices != null) {
                for (CartChoice cartChoice : choices) {
                    // The count is the largest of the three lists, so a choice with a minimum of 1
                    // is met by one option on either half alone. When several entries match, the
                    // last one wins.
                    if (cartChoice.matches(choice)) {
                        picked = Math.max(cartChoice.getOptions().size(),
                                Math.max(cartChoice.getFirstHalfOptions().size(), cartChoice.getSecondHalfOptions().size()));
                    }
                }
            }
            // E.g. a minimum of 2 with one option picked reports missing. A choice with no entry
            // in choices counts as 0 picked.
            if (picked < choice.getMinQuantity()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasMissingRequiredOptions() {
        return isMissingRequiredOptions();
    }

    /** {"variation_id", "quantity", "toppings": [{"id", "options": [{"id", "type"}]}]}. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A line without a variation is sent with id 0.
        json.put("variation_id", variation != null ? variation.getId() : 0);
        json.put("quantity", quantity);
        // This is the same array that forms the identifier.
        json.put("toppings", toppingsJson());
        return json;
    }

    private JSONArray toppingsJson() {
        JSONArray toppings = new JSONArray();
        if (choices != null) {
            for (CartChoice choice : choices) {
                JSONArray options = new JSONArray();
                // The type sent comes from the list, not from CartOption.type: everything in the
                // general list goes as "full", and the half lists go as "left" and "right".
                addOptions(options, choice.getOptions(), "full");
                addOptions(options, choice.getFirstHalfOptions(), "left");
                addOptions(options, choice.getSecondHalfOptions(), "right");
                try {
                    toppings.put(new JSONObject().put("id", choice.getId()).put("options", options));
                } catch (JSONException ignored) {
                }
            }
        }
        return toppings;
    }

    private static void addOptions(JSONArray into, ArrayList<CartOption> options, String type) {
        for (CartOption option : options) {
            try {
                // getOption is non-null, because the CartOption constructor already read from the
                // Option it was given.
                into.put(new JSONObject().put("id", option.getOption().id).put("type", type));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two lines with the same variation and toppings are equal even when their quantities
        // differ, so list remove and contains on the cart match them.
        return o instanceof LocalShoppingCartProduct && getIdentifier().equals(((LocalShoppingCartProduct) o).getIdentifier());
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }
}
