package unnamed;

/**
 * Posted by an onboarding page that asks for the location permission.
 */
public class LocationPermissionEvent {
}
