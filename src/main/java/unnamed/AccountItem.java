/*
 * Drawer entry with id 4 that shows AccountContainerFragment; it is available only while the
 * session holds country API configuration.
 */
package unnamed;

import android.content.Context;

import com.global.hellofood.android.R;

public class AccountItem extends NavigationItem {
    public AccountItem(Context context, int position) {
        super(context, 4, position, R.string.NEXTGEN_ACCOUNT, R.drawable.account_normal, R.drawable.account_pressed, AccountContainerFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = getApiConfiguration() != null;
    }
}
