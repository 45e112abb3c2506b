/*
 * Static helper returning its string argument unchanged, null included.
 */
package unnamed;

/**
 * Returns strings unchanged.
 */
public abstract class StringPassThrough {

    public static String passThrough(String value) {
        return value;
    }

}
