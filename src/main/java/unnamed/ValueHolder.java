/*
 * Immutable carrier of a single int value.
 */
package unnamed;

public class ValueHolder {
    public final int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
