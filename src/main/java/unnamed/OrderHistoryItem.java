/*
 * Drawer entry with id 3 that shows ReorderFragment, with a subtitle counting orders not yet seen.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class OrderHistoryItem extends NavigationItem {
    public OrderHistoryItem(Context context, int position) {
        super(context, 3, position, R.string.NEXTGEN_ORDER_HISTORY, R.drawable.history_normal, R.drawable.history_pressed, ReorderFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = getApiConfiguration() != null;
    }

    @Override
    public void resetSubtitle() {
        int ordersToReview = PreferencesStore.getOrdersNotSeen();
        // Guests see at most 1, so 3 unseen orders while logged out give the subtitle "1"; zero or
        // fewer clears the subtitle.
        if (ordersToReview > 1 && !SessionStorage.isLoggedIn()) {
            ordersToReview = 1;
        }

        if (ordersToReview > 0) {
            subtitle = String.valueOf(ordersToReview);
        } else {
            subtitle = "";
        }
    }
}
