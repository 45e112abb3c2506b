package unnamed;

/**
 * Posted when the budget (deals) filters of the vendor filter handler changed.
 */
public class DealsFlagHolder {
}
