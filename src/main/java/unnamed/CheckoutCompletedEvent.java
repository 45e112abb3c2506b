package unnamed;

/**
 * Posted when an order was placed; screens holding the old cart reset.
 */
public class CheckoutCompletedEvent {
}
