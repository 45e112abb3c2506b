/*
 * Immutable carrier of a single int index.
 */
package unnamed;

public class IndexHolder {
    public final int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
