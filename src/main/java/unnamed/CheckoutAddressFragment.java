/*
 * Keeps the checkout's country and area selection in a CountryAreaManager and keeps the shopping
 * cart singleton in step with it. A confirmed choice from the country picker dialog arrives in
 * onPickerFinished. If the cart already holds a vendor and the area differs, the change is held
 * back and a delivery check runs; only a true answer applies the area and closes the picker.
 * updateArea writes the area into the cart and, when it changed, refetches the vendor for that
 * area and asks the parent fragment, cast to AddressSelectionCallback in onAttach, to reload the
 * cart. User form fields are copied into the cart on stop and written back into a fresh view.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.account.BaseAccountView;
import com.global.foodpanda.android.custom.views.account.UserFormView;
import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class CheckoutAddressFragment extends ContainerFragment implements AddressView.Listener, CountryDataPickerDialog.Listener {

    /**
     * Replaces the cart's vendor with the one fetched by sendVendorRequest, copying over the
     * extras of the vendor being replaced so they carry across an area change. Errors leave the
     * existing vendor in place.
     */
    private ResponseListener<Vendor> vendorCallback = new ResponseListener<Vendor>() {
        @Override
        public void onSuccess(Vendor vendor) {
            ShoppingCart cart = ShoppingCart.getInstance();
            if (cart != null && vendor != null) {
                if (cart.getVendor() != null) {
                    vendor.setExtras(ShoppingCart.getInstance().getVendor().getExtras());
                }
                cart.setVendor(vendor);
            }
        }

        @Override
        public void onError(ApiError apiError) {
            // Ignored
        }
    };

    /**
     * Answer to the delivery check started in canChangeArea. On true, the area from the still-open
     * picker dialog, looked up by the same "countryPicker" tag used in showCountryPicker, goes
     * through updateArea and the dialog is closed. On false or null, a message says the vendor
     * does not deliver there, the same text is sent to analytics, and the picker stays open.
     * Errors change nothing.
     */
    private ResponseListener<Boolean> deliveryCheckCallback = new ResponseListener<Boolean>() {
        @Override
        public void onSuccess(Boolean result) {
            if (result != null && result) {
                if (getChildFragmentManager() != null) {
                    CountryDataPickerDialog picker = (CountryDataPickerDialog) getChildFragmentManager().findFragmentByTag("countryPicker");
                    if (picker != null) {
                        updateArea(picker.getCountryData().getArea());
                        // Detach the listener before dismissing the picker
                        picker.setCallback(null);
                        // Dismissing with state loss allowed lets the dialog close even when the
                        // response arrives after the fragment state was saved, where a plain
                        // dismiss would throw.
                        picker.dismissAllowingStateLoss();
                    }
                }
            } else {
                AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION);
                AnalyticsTracker.trackXoRestaurantNotDelivering(LocalizedStrings.getInstance().getTextById(getActivity(), null, null, R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION));
            }
        }

        @Override
        public void onError(ApiError apiError) {
            // Ignored
        }
    };

    /**
     * Login state captured in onCreate. onStop stores form data only while the state is unchanged,
     * so a form built for one login state does not overwrite cart data after the user logged in or
     * out.
     */
    private boolean loggedIn;

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so every use checks for
     * null.
     */
    protected AddressSelectionCallback addressSelectionCallback;

    /**
     * Created in onCreate; later methods call getLocalData on it without a null check, so they
     * rely on onCreate having run.
     */
    private CountryAreaManager addressManager;

    protected AddressView addressView;

    protected UserFormView additionalUserForm;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A parent that does not implement AddressSelectionCallback throws ClassCastException
        // here; a null parent gives null.
        addressSelectionCallback = (AddressSelectionCallback) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        addressSelectionCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CountryLocalData localData = SessionStorage.getCountryData();
        loggedIn = SessionStorage.isLoggedIn();
        // With no vendor in the cart, the manager works on a copy of the session country data, or
        // on the data saved in onSaveInstanceState after recreation, so picker edits leave the
        // session object alone. With a vendor, the session object itself is passed.
        if (cartVendorId() <= 0) {
            // copy current session data if there's no saved state
            if (savedInstanceState == null) {
                if (localData != null) {
                    localData = localData.copy();
                }
            } else {
                // take last saved local data
                localData = savedInstanceState.getParcelable("local_data");
            }
        }

        addressManager = new CountryAreaManager(localData, this, false);
    }

    /**
     * Returns the cart vendor's id, or -1 when there is no cart or no vendor; callers treat only
     * values above 0 as a vendor being present.
     */
    private int cartVendorId() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        return (shoppingCart != null && shoppingCart.getVendor() != null) ? shoppingCart.getVendor().id : -1;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        addressView = (AddressView) contentView.findViewById(addressViewId());
        addressView.setup(this, null);
        additionalUserForm = (UserFormView) contentView.findViewById(userFormViewId());

        // Refills the fields from the cart's stored form data only on a fresh view; after
        // recreation the views restore their own state, which a refill would overwrite.
        if (savedInstanceState == null && ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getUserFormData() != null) {
            BaseAccountView.fillFields((ViewGroup) contentView, ShoppingCart.getInstance().getUserFormData());
        }
    }

    /**
     * Installs a picker result in the manager. For a different object, pending manager requests
     * are cancelled first, and if the area differs from the previous one (compared null-safely),
     * updateArea pushes it into the cart. No area update happens when the manager had no previous
     * data. The same object is only set again. Null does nothing.
     */
    private void applyLocalData(CountryLocalData localData) {
        if (localData != null) {
            if (addressManager.getLocalData() != localData) {
                boolean areaChanged = false;
                if (addressManager.getLocalData() != null) {
                    Area oldArea = addressManager.getLocalData().getArea();
                    if (!AppUtils.isEqualNullSafe(localData.getArea(), oldArea)) {
                        areaChanged = true;
                    }
                }
                addressManager.cancelRequests();
                addressManager.setLocalData(localData);
                // If new local data included an area change, we update it through the updateArea method
                if (areaChanged) {
                    Area newArea = addressManager.getLocalData().getArea();
                    updateArea(newArea);
                }
            } else {
                addressManager.setLocalData(localData);
            }
        }
    }

    protected int addressViewId() {
        return R.id.areaFrame;
    }

    protected int userFormViewId() {
        return R.id.additionalAddressForm;
    }

    /**
     * True when the cart has no vendor or the area is unchanged. Otherwise false, and for a
     * non-null new area a delivery check starts whose callback applies the area later; a null new
     * area is simply refused. Example: vendor 12, old area A, new area B returns false and sends a
     * check for vendor 12 and B. A null old area with a vendor also returns false.
     */
    private boolean canChangeArea(Area newArea) {
        boolean canChange = true;
        Area oldArea = addressManager.getLocalData().getArea();
        int vendorId = cartVendorId();
        if (vendorId > 0 && (oldArea == null || !oldArea.equals(newArea))) {
            canChange = false;
            if (newArea != null) {
                new CheckRestaurantDeliveringRequest(vendorId, newArea, this, deliveryCheckCallback).flushCache().send();
            }
        }
        return canChange;
    }

    /**
     * Saves the current field values into the cart so a new instance can refill them in
     * onViewCreated. With no view, null is stored, clearing earlier data.
     */
    @Override
    public void onStop() {
        super.onStop();
        ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null && SessionStorage.isLoggedIn() == loggedIn) {
            HashMap<String, String> tags = null;
            if (getView() != null) {
                tags = new HashMap<>();
                BaseAccountView.collectFields((ViewGroup) getView(), tags);
            }
            cart.setUserFormData(tags);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, but only when the cart has no vendor.
        outState.putParcelable("local_data", addressManager.getLocalData());
    }

    @Override
    public void showCountryPicker(int stepsToShow) {
        // The tag lookup stops a second picker from opening while one is shown. The picker gets a
        // copy of the local data, so the manager's data changes only when a confirmed result is
        // applied.
        CountryDataPickerDialog dialog = (CountryDataPickerDialog) getChildFragmentManager().findFragmentByTag("countryPicker");
        if (dialog == null) {

            showDialogFragment(CountryDataPickerDialog.newInstance(addressManager.getLocalData().copy(), stepsToShow, new int[]{2, 3, 4, 5}), "countryPicker", getChildFragmentManager());
        }
    }

    @Override
    public boolean onPickerFinished(CountryLocalData localData, boolean isConfirmed) {
        // Cancelled or null results return true with no change. A confirmed area that needs a
        // delivery check returns false, and deliveryCheckCallback decides later.
        boolean canChange = true;
        if (localData != null && isConfirmed) {
            // Verify the vendor delivers to the new area before applying it
            canChange = canChangeArea(localData.getArea());
            if (canChange) {
                applyLocalData(localData);
            }
        }
        return canChange;
    }

    @Override
    public void onCountryPickerDismissed() {
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Stores the area in the cart. Only when it differs from the previous cart area (a null
     * previous area counts as different) does it refetch the vendor for the new area and ask the
     * parent to reload the cart. Without a cart it does nothing.
     */
    protected void updateArea(Area newArea) {
        if (ShoppingCart.getInstance() != null) {
            Area oldArea = ShoppingCart.getInstance().getArea();
            ShoppingCart.getInstance().setArea(newArea);
            // If old area is different from the new area, it means it changed
            if (oldArea == null || !oldArea.equals(newArea)) {
                sendVendorRequest();

                if (addressSelectionCallback != null) {
                    addressSelectionCallback.loadCart();
                }
            }
        }
    }

    private void sendVendorRequest() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            // Cancelling earlier requests by the same tag keeps an older area's vendor response
            // from reaching vendorCallback after a newer one was sent.
            AppUtils.cancelRequestsByTag("vendor_request");
            VendorRequest vendorRequest = new VendorRequest(shoppingCart.getVendor().id, shoppingCart.getArea(), this, vendorCallback);
            vendorRequest.setTag("vendor_request");
            vendorRequest.send();
        }
    }

    abstract JSONObject buildRequestJson(JSONObject json);

    abstract boolean isFormValid();

    abstract String getEmail();

    /**
     * Adds the logged-in or logged-out checkout fragment that matches the session's login state,
     * and does nothing when this instance already is that subclass.
     */
    protected void refreshUserFragment() {
        if (SessionStorage.isLoggedIn()) {
            if (!(this instanceof LoggedInCheckoutFragment)) {
                addFragment(new LoggedInCheckoutFragment(), false);
            }
        } else if (!(this instanceof LoggedOutCheckoutFragment)) {
            addFragment(new LoggedOutCheckoutFragment(), false);
        }
    }

    @Override
    public CountryAreaManager getAddressManager() {
        return addressManager;
    }
}
