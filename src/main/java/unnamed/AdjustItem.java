/*
 * Immutable line item whose final fields AdjustItems turns into a JSON object.
 */
package unnamed;

/**
 * One product line sent with an Adjust event: unit price, quantity and item id.
 */
public class AdjustItem {
    public final float price;
    public final int quantity;
    public final String id;

    public AdjustItem(float price, int quantity, String id) {
        this.price = price;
        this.quantity = quantity;
        this.id = id;
    }
}
