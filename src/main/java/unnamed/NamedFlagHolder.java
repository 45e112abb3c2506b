/*
 * Immutable pair of a name string and an active flag.
 */
package unnamed;

public class NamedFlagHolder {
    public final String name;
    public final boolean active;

    public NamedFlagHolder(String name, boolean active) {
        this.name = name;
        this.active = active;
    }
}
