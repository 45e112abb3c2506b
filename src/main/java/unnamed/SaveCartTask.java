/*
 * Background task that stores a shopping cart as the abandoned cart of the currently selected
 * country through PreferencesStore.saveCart. Only the last cart passed to execute is saved, and a
 * call without carts does nothing.
 */
package unnamed;

import android.os.AsyncTask;

import com.global.foodpanda.android.data.models.checkout.ShoppingCart;

public class SaveCartTask extends AsyncTask<ShoppingCart, Void, Void> {

    @Override
    protected Void doInBackground(ShoppingCart... params) {
        return saveCart(params);
    }
    
    protected Void saveCart(ShoppingCart... params) {
        if (params != null){
            if (params.length > 0) {
                ShoppingCart shoppingCart = params[params.length - 1];
                PreferencesStore.saveCart(PreferencesStore.getSelectedCountryCode(), shoppingCart);
            }
        }
        return null;
    }
}
