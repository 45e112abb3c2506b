/*
 * Immutable wrapper holding one PushVoucher in a final public field.
 */
package unnamed;

import com.global.foodpanda.android.data.models.PushVoucher;

public class VoucherHolder {
    public final PushVoucher voucher;

    public VoucherHolder(PushVoucher voucher) {
        this.voucher = voucher;
    }
}
