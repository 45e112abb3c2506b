/*
 * Contract for a cart screen. It exposes the current cart and its error state, loading and item
 * updates, voucher checks and application, the selected index and the guest user.
 * AddressSelectionCallback and EditableCartView extend it.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.GuestUser;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;

public interface CartView {
    ShoppingCartResponse getCart();

    ApiError getCartState();

    boolean canUseVoucher(String origin);

    boolean isGuestCheckout();

    void setLoading(boolean loading);

    void updateItem(int mIndex, boolean withAnimation, int animationType);

    boolean isVoucherValid(String source);

    VoucherState getVoucherState();

    void applyVoucher(String voucher, boolean isApplying);

    void setSelectedIndex(int position);

    void setGuestUser(GuestUser user);

    boolean loadCart();
}
