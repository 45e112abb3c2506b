package unnamed;

import java.text.DateFormat;

/**
 * Shared date formats for displayed dates.
 */
public class DateFormats {
    /** Medium date in the default locale, e.g. "Jan 12, 2016". */
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
}
