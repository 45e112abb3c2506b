package unnamed;

/**
 * Posted when the vendor filter handler got new cuisines and quick filters.
 */
public class FiltersUpdatedEvent {
}
