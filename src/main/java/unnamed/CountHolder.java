package unnamed;

/**
 * Immutable int carrier, stored in the sortingOption field.
 */
public class CountHolder {
    public final int sortingOption;

    public CountHolder(int sortingOption) {
        this.sortingOption = sortingOption;
    }
}
