/*
 * Timestamped event carrying an Area, a refreshing flag taken from the refresh argument, and an
 * index.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Area;

public class AreaChangedEvent extends TimedEvent {
    public final Area area;
    public final boolean refreshing;
    public final int index;

    public AreaChangedEvent(Area area, boolean refresh, int index, long timestamp) {
        super(timestamp);
        this.area = area;
        this.refreshing = refresh;
        this.index = index;
    }
}
