package unnamed;

/**
 * Posted by the last onboarding page to leave onboarding for the home screen.
 */
public class NavigateHomeEvent {
}
