/*
 * Drawer entry with id 1 that shows RestaurantsFragment, available only once a country area is
 * chosen or when saved state carries one.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;

public class RestaurantsItem extends NavigationItem {
    public RestaurantsItem(Context context, int position) {
        super(context, 1, position, R.string.NEXTGEN_RESTAURANTS, R.drawable.restaurants_normal, R.drawable.restaurants_pressed, RestaurantsFragment.class, false);
    }

    @Override
    public void updateAvailability() {
        available = hasRestaurants();
    }

    private boolean hasRestaurants() {
        CountryLocalData countryData = SessionStorage.getCountryData();
        return countryData != null && countryData.getArea() != null;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Only ever raises availability: an item that is already available stays so, and a saved
        // Bundle with a non-null "a" parcelable makes it available.
        if (!available && bundle != null) {
            available = bundle.getParcelable("a") != null;
        }
    }
}
