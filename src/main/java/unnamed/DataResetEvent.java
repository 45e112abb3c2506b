package unnamed;

/**
 * Posted when the country data was replaced, so pickers reload from the fresh data.
 */
public class DataResetEvent {
}
