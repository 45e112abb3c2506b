package unnamed;

/**
 * Posted when the vendor list was reloaded for another page of results.
 */
public class PageChangedEvent {
}
