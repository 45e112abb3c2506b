/*
 * Adds no behaviour; it only passes the container fragment on to LocationProvider's constructor.
 */
package unnamed;

/**
 * LocationProvider under the name LocationFinder extends, since LocationFinder imports Android's
 * LocationProvider.
 */
public abstract class LocationResolver extends LocationProvider {

    public LocationResolver(ContainerFragment fragment) {
        super(fragment);
    }
}
