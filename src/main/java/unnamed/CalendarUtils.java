/*
 * Computes time differences between calendars, such as the time left until an order status time,
 * clamped so it is never negative.
 */
package unnamed;

import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDate;

import java.util.Calendar;

public class CalendarUtils {
    public static long getUtcDifference(Calendar calendar1, Calendar calendar2) {
        // Each calendar's epoch millis has its own zone offset at that instant subtracted, so
        // calendars in the same zone give the plain time difference.
        long utc1 = calendar1.getTimeInMillis() - calendar1.getTimeZone().getOffset(calendar1.getTimeInMillis());
        long utc2 = calendar2.getTimeInMillis() - calendar2.getTimeZone().getOffset(calendar2.getTimeInMillis());

        return utc1 - utc2;
    }

    public static long getRemainingMillis(OrderStatusDate orderTimeCalendar) {
        Calendar calendar = Calendar.getInstance();
        long durationInMillis = getUtcDifference(orderTimeCalendar.getCalendar(),calendar);

        return durationInMillis>=0?durationInMillis:0;
        }
}
