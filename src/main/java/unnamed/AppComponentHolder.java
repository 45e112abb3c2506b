/*
 * Process-wide static slot for one ImageRequestQueue; getInstance returns null until setInstance
 * stores one.
 */
package unnamed;

public class AppComponentHolder {
    private static ImageRequestQueue instance;

    public static ImageRequestQueue getInstance() { return instance; }

    public static void setInstance(final ImageRequestQueue instance) {
        AppComponentHolder.instance = instance;
    }

}
