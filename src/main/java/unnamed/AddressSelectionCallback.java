/*
 * Cart view callback that receives the chosen Address together with the full address list.
 */
package unnamed;

import com.global.foodpanda.android.data.models.Address;

import java.util.ArrayList;

public interface AddressSelectionCallback extends CartView {
    void onAddressSelected(Address address, ArrayList<Address> addresses);
}
