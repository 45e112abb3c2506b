/*
 * Immutable carrier of one boolean enabled flag.
 */
package unnamed;

public class EnabledHolder {
    public final boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
