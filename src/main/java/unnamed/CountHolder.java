package unnamed;

/**
 * Immutable int carrier, stored in the position field.
 */
public class CountHolder {
    public final int position;

    public CountHolder(int position) {
        this.position = position;
    }
}
