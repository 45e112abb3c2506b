package unnamed;

/**
 * Posted by an onboarding page to move the pager to the next page.
 */
public class NextPageEvent {
}
