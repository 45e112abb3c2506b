/*
 * Keeps the checkout's selected delivery address in step across this fragment, the shared
 * ShoppingCart and the screen. The selection comes from saved state if present, otherwise from the
 * cart in onActivityCreated. On each start, the selection is either shown or, when there is none,
 * loaded from the vendor's address list, whose default entry is chosen. Creating an address
 * reloads that list with refresh set, and subclasses see the outcome through showAddress(address,
 * true). AddressHolder events also set the selection while the view exists.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;
import de.greenrobot.event.EventBus;

/**
 * Implements default functionality for fragments with addresses.
 *
 */
public abstract class BaseAddressFragment extends CheckoutAddressFragment {

    /**
     * Carries the refresh flag from the request to onAddressesLoaded. The flag is true only for
     * lists reloaded after an address is created or from placeOrder.
     */
    class AddressListCallback implements ResponseListener<ArrayList<Address>> {
        private boolean refresh = false;

        public AddressListCallback(boolean refresh) {
            this.refresh = refresh;
        }
        @Override
        public void onSuccess(ArrayList<Address> response) {
            onAddressesLoaded(response, refresh);
        }

        @Override
        public void onError(ApiError error) {
            // A failure while no user is logged in triggers a logout. A detached fragment ignores
            // the failure; an attached one applies a null selection.
            if (!AppConfig.isLoggedIn()) {
	            logOutUser();
            }

            if (isAdded() && !isDetached()) {
                onAddressesLoaded(null, refresh);
            }
        }
    }

    private ResponseListener<Address> userAddressCallback = new ResponseListener<Address>() {

        @Override
        public void onSuccess(final Address response) {
            if (isAdded() && !isDetached()) {
                final ShoppingCart ShoppingCart = com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance();

                if (ShoppingCart != null && ShoppingCart.getVendor() != null) {

                    // After a successful create, the list is requested again with flushCache and
                    // refresh true, and its default entry becomes the selection.
                    new AddressListRequest(ShoppingCart.getVendor().id, BaseAddressFragment.this, new AddressListCallback(true)).flushCache().send();
                }
                
                else if (getActivity() != null) {
                    // Without a cart vendor the list cannot be requested, so the activity closes.
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onError(ApiError error) {

            // On a create failure, the parent moves to index 2, and this class's fetchAddress and
            // refreshUserFragment run again.
            if (addressSelectionCallback != null) {
                addressSelectionCallback.setSelectedIndex(2);
            }
            fetchAddress();
            refreshUserFragment();
        }
    };

    private Address selectedAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the selection that onSaveInstanceState stored under selected_address.
            selectedAddress = savedInstanceState.getParcelable("selected_address");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ShoppingCart ShoppingCart = com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance();
        // A missing cart closes the activity. Otherwise the cart's address is used only when
        // nothing was restored, so a saved selection wins.
        if (ShoppingCart == null) {
            getActivity().finish();
        }

        else if (selectedAddress == null) {
            selectedAddress = com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance().getSelectedAddress();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the current selection, which may still be null, before any list request returns.
        showAddress(selectedAddress, false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fetchAddress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected abstract void showAddress(Address address, boolean refresh);

    /**
     * Fetches the addresses from the server, or shows the already selected address.
     */
    private void fetchAddress() {
        // Does nothing without a cart vendor. With no selection, it queues the list request
        // through prepareTask with refresh false; otherwise it shows the selection again.
        ShoppingCart cart = com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance();

        if (cart != null && cart.getVendor() != null) {
            if (selectedAddress == null) {
                prepareTask(new AddressListRequest(cart.getVendor().id, this, new AddressListCallback(false)));
            }
            else {
                showAddress(selectedAddress, false);
            }
        }
    }

    /**
     * Gets the currently selected address.
     * @return the currently selected address
     */
    public Address cartVendorId() {
        return selectedAddress;
    }

    /**
     * Sets the currently selected {@link Address} instance.
     * @param address new selected address
     */
    private void setSelectedAddress(final Address address, boolean refresh) {
        // The cart is updated before the view. updateArea runs only for a non-null address.
        this.selectedAddress = address;

        if (ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setSelectedAddress(address);
        }

        showAddress(address, refresh);
        if (address != null) {
            updateArea(address.getArea());
        }
    }

    /**
     * Called when the address list is fetched from the server; selects the default address.
     * @param items received address list
     */
    private void onAddressesLoaded(final ArrayList<Address> items, final boolean refresh) {
        // Only an entry flagged isDefault is chosen, and the first such entry wins. A null, empty
        // or default-less list selects null, which also clears the cart's address. For example, a
        // list of three with the second marked default selects the second.
        if (getActivity() != null && !isDetached()) {
            Address selectedAddress = null;
            if (items != null && items.size() > 0) {
                for (Address item : items) {
                    if (item.isDefault()) {
                        selectedAddress = item;
                        break;
                    }
                }
            }

            setSelectedAddress(selectedAddress, refresh);
        }
    }

    /**
     * Passes the selected address to the parent.
     */
    protected void sendVendorRequest() {
        // Passes null in place of an address list.
        addressSelectionCallback.onAddressSelected(selectedAddress, null);
    }

    protected void submitAddress() {
        // Merges the address form's parameters into additionalUserForm's values and sends them as
        // JSON. userAddressCallback handles the reply.
        final TreeMap<String, String> params = addressView.getParams();

        prepareTask(new CreateAddressRequest(new JSONObject(additionalUserForm.getValues(params)), this, userAddressCallback).flushCache());
    }

    protected void placeOrder() {
        // Expects a cart with a vendor. Reloads the list with refresh true.
        new AddressListRequest(com.global.foodpanda.android.data.models.checkout.ShoppingCart.getInstance().getVendor().id, this, new AddressListCallback(true)).flushCache().send();
    }

    public void onEvent(AddressHolder addressHolder) {
        // Sets the selection without refresh.
        setSelectedAddress(addressHolder.address, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("selected_address", selectedAddress);
        super.onSaveInstanceState(outState);
    }
}
