package unnamed;

/**
 * getInstance returns null until setInstance has been called.
 */
public class AppComponentHolder {
    private static AppComponent instance;

    public static AppComponent getInstance() { return instance; }

    public static void setInstance(final AppComponent instance) {
        AppComponentHolder.instance = instance;
    }

}
