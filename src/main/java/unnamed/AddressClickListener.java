/*
 * Callback for a tapped address row, which receives the row's adapter position.
 */
package unnamed;

/**
 * Receives the position of the address row the user tapped.
 */
public interface AddressClickListener {
    void onAddressClicked(int position);
}
