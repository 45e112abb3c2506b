/*
 * Abstract checkout fragment that keeps one chosen delivery address and reports it to subclasses
 * through onAddressSelected. The address comes first from saved state, then from the shared
 * ShoppingCart, and if it is still null, from an address-list request for the cart's vendor whose
 * callback picks the first available entry. Picks from the address book (request code 3) and
 * addresses created here go through the same setSelectedAddress path, which writes the address
 * into the cart before notifying the subclass. If there is no cart when the activity is created,
 * the host activity is finished.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.global.foodpanda.android.data.models.Address;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.ShoppingCartResponse;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public abstract class AddressSelectionFragment extends BaseCheckoutLoginFragment {

    /**
     * Null until it is restored, copied from the cart or picked. Null is passed on to
     * onAddressSelected to mean that nothing is chosen.
     */
    private Address selectedAddress = null;

    public AddressSelectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Uses the same key that onSaveInstanceState writes, so a restored choice is kept and
            // onActivityCreated does not overwrite it from the cart.
            selectedAddress = savedInstanceState.getParcelable("selected_address");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a cart there is no vendor or address to choose from, so the screen closes.
        if (ShoppingCart.getInstance() == null) {
            getActivity().finish();

        } else if (selectedAddress == null) {
            // Fills from the cart only when nothing was restored, so a saved choice wins over the
            // cart's address.
            selectedAddress = ShoppingCart.getInstance().getAddress();
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Guests are notified even when the address is null. Logged-in users with no address wait
        // for the list request that onStart makes.
        if (!SessionStorage.isLoggedIn() || selectedAddress != null) {
            onAddressSelected(selectedAddress, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen either re-notifies with the known
        // address or fetches the list again.
        loadSelectedAddress();
    }

    private void loadSelectedAddress() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();

        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            if (selectedAddress == null) {
                // flushCache forces a fresh list. The callback's false flag reaches
                // onAddressSelected as saveToCart = false.
                prepareTask(new AddressListRequest(shoppingCart.getVendor().id,
                        AddressSelectionFragment.this, new AddressListCallback(false)).flushCache());

            } else {
                onAddressSelected(selectedAddress, false);
            }
        }
    }

    public Address getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * The order is: store the field, write it into the cart, notify the subclass, then set the
     * area. A null address still clears the cart's address and notifies the subclass, but setArea
     * is skipped.
     */
    private void setSelectedAddress(Address address, boolean saveToCart) {
        selectedAddress = address;

        if (ShoppingCart.getInstance() != null) {
            ShoppingCart.getInstance().setAddress(address);
        }

        onAddressSelected(address, saveToCart);

        if (address != null) {
            setArea(address.getArea());
        }
    }

    @Override
    protected void onCartUpdated(ShoppingCartResponse shoppingCartResponse, ApiError e) {
    }

    /**
     * The result is dropped once the fragment has no activity or is detached, because list
     * responses can arrive after the screen is left.
     */
    private void selectFirstAvailableAddress(ArrayList<Address> addresses, boolean saveToCart) {
        if (getActivity() != null && !isDetached()) {
            Address defaultAddress = null;

            if (addresses != null && addresses.size() > 0) {
                // Takes the first available entry in list order. For example, [unavailable A,
                // available B, available C] selects B. A null or empty list, or one with no
                // available entry, selects null.
                for (Address address : addresses) {
                    if (address.isAvailable()) {
                        defaultAddress = address;
                        break;
                    }
                }
            }

            setSelectedAddress(defaultAddress, saveToCart);
        }
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    protected void openAddressBook() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            Bundle args = AddressBookFragment.newArguments(null,
                    selectedAddress, shoppingCart.getVendor().code, shoppingCart.getVendor().id);
            Intent intent = ActivityIntents.addressBookIntent(getActivity());
            intent.putExtras(args);
            // Request code 3 is the one matched in onActivityResult.
            startActivityForResult(intent, 3);
        }
    }

    protected void createAddress() {
        // The address view's params are merged by userForm into the JSON body of the create
        // request. addressCallback handles the reply.
        TreeMap<String, String> addressData = addressView.getParams();
        prepareTask(new CreateAddressRequest(
                new JSONObject(userForm.buildParams(addressData)),
                AddressSelectionFragment.this, addressCallback).flushCache());
    }

    protected void refreshAddress() {
        // Sends at once, with no cart or vendor check, so it needs a cart that has a vendor. The
        // true flag is passed on as saveToCart.
        new AddressListRequest(
                ShoppingCart.getInstance().getVendor().id,
                AddressSelectionFragment.this,
                new AddressListCallback(true)).flushCache().send();
    }

    class AddressListCallback implements ResponseListener<ArrayList<Address>> {
        /**
         * Forwarded as the saveToCart flag. It is false for the onStart load and true for
         * refreshes and after an address is created.
         */
        private boolean replaceOnEmpty = false;

        public AddressListCallback(boolean replaceOnEmpty) {
            this.replaceOnEmpty = replaceOnEmpty;
        }

        @Override
        public void onSuccess(ArrayList<Address> addresses) {
            selectFirstAvailableAddress(addresses, replaceOnEmpty);
        }

        @Override
        public void onError(ApiError error) {
            // A failed list request while no session is logged in ends the user session.
            if (!SessionStorage.isLoggedIn()) {
                logOutUser();
            }
            if (isAdded() && !isDetached()) {
                // Passing null selects a null address, which clears the selection in the field and
                // in the cart.
                selectFirstAvailableAddress(null, replaceOnEmpty);
            }
        }
    }

    /**
     * After an address is created, the list is reloaded with saveToCart = true. The first
     * available entry is selected, which need not be the new address.
     */
    private ResponseListener<Address> addressCallback = new ResponseListener<Address>() {

        @Override
        public void onSuccess(Address address) {
            if (isAdded() && !isDetached()) {
                ShoppingCart shoppingCart = ShoppingCart.getInstance();

                if (shoppingCart != null && shoppingCart.getVendor() != null) {
                    new AddressListRequest(shoppingCart.getVendor().id, AddressSelectionFragment.this,
                            new AddressListCallback(true)).flushCache().send();
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }

        @Override
        public void onError(ApiError error) {
            // On failure, the normal load is run again before going back.
            loadSelectedAddress();
            goBack();
        }
    };

    /**
     * saveToCart is true only for selections made by callbacks built with true.
     */
    protected abstract void onAddressSelected(Address address, boolean saveToCart);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("selected_address", selectedAddress);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        // This local variable hides the field. The field changes only through
                        // setSelectedAddress, and only for an OK result that carries a non-null
                        // address.
                        Address selectedAddress = data.getExtras().getParcelable("selected_address");
                        if (selectedAddress != null) {
                            setSelectedAddress(selectedAddress, false);
                        }
                    }
                }
                break;
        }
    }
}
