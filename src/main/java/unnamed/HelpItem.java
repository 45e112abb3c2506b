/*
 * Drawer entry with id 9 that shows HelpListFragment, available only once the session holds
 * country API configuration.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class HelpItem extends NavigationItem {
    public HelpItem(Context context, int position) {
        super(context, 9, position, R.string.NEXTGEN_INFO, R.drawable.help_normal, R.drawable.help_pressed, HelpListFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = getApiConfiguration() != null;
    }
}
