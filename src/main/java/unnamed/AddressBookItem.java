/*
 * Dialog-style drawer entry with id 5 and no fragment class; choosing it launches the address book
 * activity instead of swapping fragments.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.global.hellofood.android.R;

public class AddressBookItem extends NavigationItem {
    public AddressBookItem(Context context, int position) {
        super(context, 5, position, R.string.NEXTGEN_ADDRESS_BOOK, R.drawable.location_normal, R.drawable.location_pressed, null, true);
    }

    @Override
    public void updateAvailability() {
        // Needs both country API configuration and a logged-in session.
        available = getApiConfiguration() != null && SessionStorage.isLoggedIn();
    }

    @Override
    public void onActivate(Activity activity) {
        activity.startActivity(ActivityIntents.addressBookIntent(activity));
    }
}
