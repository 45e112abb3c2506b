/*
 * Restaurant callbacks plus checkout success, which carries the response, and checkout failure.
 */
package unnamed;

import com.global.foodpanda.android.data.models.CheckoutResponse;

public interface CheckoutCallback extends RestaurantBaseFragment.RestaurantCallbacks {

    void onCheckoutSuccess(CheckoutResponse response);

    void onCheckoutFailed();
}
