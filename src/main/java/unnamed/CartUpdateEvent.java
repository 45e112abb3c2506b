package unnamed;

/**
 * Posted when the applied voucher changed the cart, so checkout screens recalculate it.
 */
public class CartUpdateEvent {
}
