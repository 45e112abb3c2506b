/*
 * Drawer entry with id 2 that shows DealsFragment, available only while country API configuration
 * is present in the session.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class DealsItem extends NavigationItem {
    public DealsItem(Context context, int position) {
        super(context, 2, position, R.string.NEXTGEN_DEALS, R.drawable.deals_normal, R.drawable.deals_pressed, DealsFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = getApiConfiguration() != null;
    }
}
