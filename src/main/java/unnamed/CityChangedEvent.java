/*
 * Timestamped event carrying a City and the fromUser flag its creator sets.
 */
package unnamed;

import com.global.foodpanda.android.data.models.City;

public class CityChangedEvent extends TimedEvent {
    public final City city;
    public final boolean fromUser;

    public CityChangedEvent(City city, boolean fromUser, long timestamp) {
        super(timestamp);
        this.city = city;
        this.fromUser = fromUser;
    }

}
