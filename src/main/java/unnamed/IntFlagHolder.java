/*
 * Immutable pair of an int count and a visible flag.
 */
package unnamed;

public class IntFlagHolder {
    public final int count;
    public final boolean visible;

    public IntFlagHolder(int count, boolean visible) {
        this.count = count;
        this.visible = visible;
    }
}
