package unnamed;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;

/**
 * Pairs a shopping cart response with an ApiError in one immutable object.
 */
public class CartResponseHolder {
    public final ShoppingCartResponse cartResponse;
    public final ApiError cart;

    public CartResponseHolder(ShoppingCartResponse cartResponse, ApiError cart) {
        this.cartResponse = cartResponse;
        this.cart = cart;
    }
}
