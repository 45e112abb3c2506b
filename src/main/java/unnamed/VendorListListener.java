/*
 * Callbacks from the vendor list to its host, keyed by row position.
 */
package unnamed;

/**
 * Receives the vendor list's row clicks and gets the first say on back.
 */
public interface VendorListListener {
    void onVendorClick(int position);

    void showReviews(int position);

    boolean handleBackPressed();
}
