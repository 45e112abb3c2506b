/*
 * Drawer entry with id 0 that shows AddressFragment; it is always available, and the controller
 * returns it as its default item.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class AddressItem extends NavigationItem {
    public AddressItem(Context context, int position) {
        super(context, 0, position, R.string.NEXTGEN_ADDRESS, R.drawable.location_normal, R.drawable.location_pressed, AddressFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = true;
    }
}
