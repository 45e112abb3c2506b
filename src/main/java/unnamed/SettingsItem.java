/*
 * Drawer entry with id 7 that shows SettingsFragment; it is available only while the session holds
 * country API configuration.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class SettingsItem extends NavigationItem {
    public SettingsItem(Context context, int position) {
        super(context, 7, position, R.string.NEXTGEN_SETTINGS, R.drawable.settings_normal, R.drawable.settings_pressed, SettingsFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = getApiConfiguration() != null;
    }
}
