/*
 * Groups two view contracts. BaseCartView exposes guest and login state, the cart and its error
 * data. VoucherView extends it with voucher code entry, the applying state, clearing, results,
 * usability checks and the voucher state.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;
import com.global.foodpanda.android.data.models.checkout.VoucherState;

public abstract class VoucherContract {
    public interface VoucherView extends BaseCartView {
        void setVoucherCode(String code);

        void setApplying(boolean apply);

        void clearVoucher();

        void showVoucherResult(CheckoutBaseFragment originSource);

        boolean isVoucherUsable(String source);

        VoucherState getVoucherState();
    }

    public interface BaseCartView {

        boolean isGuest();

        boolean isLoggedIn();

        ShoppingCartResponse getCart();

        ApiErrorResponse getCartData();
    }
}
