/*
 * Immutable pair of a cart response and an ApiError, passed together as one result.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;

public class CartResponseHolder {
    public final ShoppingCartResponse cartResponse;
    public final ApiError error;

    public CartResponseHolder(ShoppingCartResponse cartResponse, ApiError error) {
        this.cartResponse = cartResponse;
        this.error = error;
    }
}
