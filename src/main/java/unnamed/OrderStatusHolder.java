/*
 * Immutable wrapper holding one OrderStatusDetailsResponse in a final public field.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;

public class OrderStatusHolder {
    public final OrderStatusDetailsResponse statusResponse;

    public OrderStatusHolder(OrderStatusDetailsResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
