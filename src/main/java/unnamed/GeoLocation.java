/*
 * Plain mutable holder of a latitude and a longitude in degrees; both stay 0.0 until set.
 */
package unnamed;

/**
 * A position in degrees, looked up as an area.
 */
public class GeoLocation {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
