/*
 * Runs the checkout step where the user picks a delivery address and fills extra custom form
 * fields. It keeps a working copy of the country and area data in a CountryAreaManager. The flow
 * is showCountryPicker, then onPickerFinished, then validateArea. When the cart has a vendor and
 * the area changes, the new data is applied only after countryPickerCallback confirms that the
 * vendor delivers there. setCountryData pushes a changed area into the shared ShoppingCart through
 * setArea, which refetches the vendor for that area. onStop saves the form's field values into the
 * cart, and onViewCreated fills them back in.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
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

public abstract class BaseCheckoutLoginFragment extends CheckoutBaseFragment
        implements AddressView.Listener, CountryDataPickerDialog.Listener {

    protected UserFormView userForm;
    protected AddressView addressView;
    private CountryAreaManager localDataHelper;
    /**
     * Comes from the parent fragment if it implements VoucherContract.BaseCartView, otherwise from
     * the activity. The cast is unchecked, so a host that implements neither makes onAttach throw
     * ClassCastException.
     */
    protected VoucherContract.BaseCartView stepListener;
    /**
     * Login state captured in onCreate; onStop saves fields only while the current state still
     * matches it.
     */
    private boolean wasLoggedIn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof VoucherContract.BaseCartView) {
            stepListener = (VoucherContract.BaseCartView) getParentFragment();
        } else {
            stepListener = (VoucherContract.BaseCartView) getActivity();
        }
    }

    @Override
    public void onDetach() {
        // Cleared on detach; setArea checks for null before calling it, so late network callbacks
        // don't reach a detached host.
        stepListener = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CountryLocalData localData = SessionStorage.getCountryData();
        wasLoggedIn = SessionStorage.isLoggedIn();
        // getCartAreaId returns the cart vendor's id or -1. With no vendor, the manager gets
        // copy() of the session data on first creation, or the parcel saved by onSaveInstanceState
        // after a restore. With a vendor, for example id 42, the session's own object is used and
        // saved state is ignored.
        if (getCartAreaId() <= 0) {
            if (savedInstanceState == null) {
                if (localData != null) {
                    localData = localData.copy();
                }
            } else {
                localData = savedInstanceState.getParcelable(KEY_LOCAL_DATA);
            }
        }
        // The manager is built on every creation, so onSaveInstanceState and the picker can always
        // read localDataHelper, though its data may be null.
        localDataHelper = new CountryAreaManager(localData, this, false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup group,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_checkout_login_layout, group, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addressView = (AddressView) view.findViewById(getAddressViewId());
        addressView.bind(this, null);
        userForm = (UserFormView) view.findViewById(getAdditionalFormId());

        // Prefills custom fields from the values stored in the cart by onStop, only on first
        // creation and not after a state restore.
        if (savedInstanceState == null && ShoppingCart.getInstance() != null && ShoppingCart.getInstance().getUserCustomFields() != null) {
            BaseAccountView.fillFields(((ViewGroup) view), ShoppingCart.getInstance().getUserCustomFields());
        }
    }

    /**
     * Written in onSaveInstanceState and read back in onCreate only when the cart has no vendor.
     */
    private static final String KEY_LOCAL_DATA = "local_data";

    /**
     * A null argument is ignored. A different object replaces the manager's data after its pending
     * requests are cancelled, and the cart area is updated only when the area differs, compared
     * null-safe. The same object is simply set again.
     */
    private void setCountryData(CountryLocalData localData) {
        if (localData != null) {
            if (localDataHelper.getLocalData() != localData) {
                boolean areaChanged = false;

                // If the manager held no data yet, areaChanged stays false, so installing the
                // first data never touches the cart area.
                if (localDataHelper.getLocalData() != null) {
                    Area area = localDataHelper.getLocalData().getArea();
                    areaChanged = !AppUtils.isEqualNullSafe(localData.getArea(), area);
                }
                localDataHelper.cancelRequests();
                localDataHelper.setLocalData(localData);
                if (areaChanged) {
                    setArea(localDataHelper.getLocalData().getArea());
                }
            } else {
                localDataHelper.setLocalData(localData);
            }
        }

    }

    /**
     * Despite its name, this returns the cart vendor's id, or -1 when there is no cart or no
     * vendor; callers treat any value above 0 as "a vendor is in the cart".
     */
    private int getCartAreaId() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        int id = -1;
        if (shoppingCart != null) {
            if (shoppingCart.getVendor() != null) {
                id = shoppingCart.getVendor().id;
            }
        }
        return id;
    }

    /**
     * Overridable so subclasses with another layout can point at their own address view and form
     * ids.
     */
    protected int getAddressViewId() {
        return R.id.areaFrame;
    }

    protected int getAdditionalFormId() {
        return R.id.additionalAddressForm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_LOCAL_DATA, localDataHelper.getLocalData());
    }

    /**
     * Accepts at once (true) when no vendor is in the cart, or when the picked area equals the
     * current one. Otherwise it returns false. For a non-null area it then starts a delivery check
     * whose answer arrives in countryPickerCallback; a null area is simply rejected. It
     * dereferences getLocalData() without a check, so the manager must hold data.
     */
    private boolean validateArea(Area area) {
        boolean result = true;
        Area localDataArea = localDataHelper.getLocalData().getArea();
        int areaId = getCartAreaId();
        if (areaId > 0) {
            // we can go further only if area will remain in the new localData

            if (localDataArea == null || !localDataArea.equals(area)) {
                result = false;
                if (area != null) {
                    // we apparently changed area, so we check if restaurant does deliveries for this one
                    new CheckRestaurantDeliveringRequest(areaId, area,
                            this, countryPickerCallback).flushCache().send();
                }

            }
        }
        return result;
    }

    @Override
    public void onStop() {
        super.onStop();
        // update delivery address
        if (ShoppingCart.getInstance() != null &&
                SessionStorage.isLoggedIn() == wasLoggedIn) {
            // If the view is already gone, null is stored, which clears any custom fields saved
            // earlier.
            HashMap<String, String> userCustomFields = null;
            if (getView() != null) {
                userCustomFields = new HashMap<>();
                BaseAccountView.collectFieldValues(((ViewGroup) getView()), userCustomFields);
            }
            ShoppingCart.getInstance().setUserCustomFields(userCustomFields);
        }
    }

    @Override
    public void showCountryPicker(int requestCode) {
        // The tag check keeps a second picker from stacking; countryPickerCallback later finds the
        // open dialog by this same tag.
        if (getChildFragmentManager().findFragmentByTag(
                "countryPicker") == null) {
            CountryDataPickerDialog dialog = CountryDataPickerDialog
                    .newInstance(localDataHelper.getLocalData().copy(), requestCode, new int[]{
                            2,
                            3,
                            4,
                            5});

            showDialogFragment(dialog,
                    "countryPicker",
                    getChildFragmentManager());
        }
    }

    /**
     * The cart's area is always overwritten. Only an actual change, or a previous null area,
     * triggers a vendor refetch and a call to stepListener.isLoggedIn(), whose return value is
     * ignored.
     */
    protected void setArea(Area area) {

        if (ShoppingCart.getInstance() != null) {
            Area oldArea = ShoppingCart.getInstance().getArea();

            ShoppingCart.getInstance().setArea(area);
            if (oldArea == null || !oldArea.equals(area)) {

                fetchVendor();

                if (stepListener != null) {
                    stepListener.isLoggedIn();
                }
            }
        }
    }

    @Override
    public boolean onPickerFinished(CountryLocalData localData, boolean canceled) {
        boolean result = true;
        if (localData != null && canceled) {
            result = validateArea(localData.getArea());
            if (result) {
                setCountryData(localData);
            }
        }
        return result;
    }

    /**
     * A logged-in user is sent to BasketAddressFragment, unless this already is one; otherwise the
     * activity handles Back.
     */
    protected void goBack() {
        if (SessionStorage.isLoggedIn()) {
            if (!(this instanceof BasketAddressFragment)) {
                addFragment(new BasketAddressFragment(), false);
            }
        } else {
            getActivity().onBackPressed();
        }
    }

    abstract boolean isOnCheckoutFlow();


    /**
     * Keeps the previous vendor's delivery info on the freshly fetched vendor before storing it,
     * so a refetch after an area change does not drop it. Errors are ignored.
     */
    private ResponseListener<Vendor> vendorCallback = new ResponseListener<Vendor>() {

        @Override
        public void onSuccess(Vendor vendor) {
            if (ShoppingCart.getInstance() != null && vendor != null) {
                if (ShoppingCart.getInstance().getVendor() != null) {
                    vendor.setDeliveryInfo(ShoppingCart.getInstance().getVendor().getDeliveryInfo());
                }
                ShoppingCart.getInstance().setVendor(vendor);
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };

    /**
     * Does nothing when the cart has no vendor. Earlier vendor requests are cancelled by tag, so only the
     * latest area's answer is applied.
     */
    private void fetchVendor() {
        ShoppingCart shoppingCart = ShoppingCart.getInstance();
        if (shoppingCart != null && shoppingCart.getVendor() != null) {
            AppUtils.cancelRequestsByTag("vendor_request");
            ApiRequest<Vendor> vendorRequest = new VendorRequest(shoppingCart
                    .getVendor().id, shoppingCart.getArea(), this, vendorCallback);
            vendorRequest.setTag("vendor_request");
            vendorRequest.send();
        }
    }

    @Override
    public CountryAreaManager getLocalDataHelper() {
        return localDataHelper;
    }

    @Override
    public void onCountryPickerDismissed() {
        // Do nothing
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    /**
     * Handles the delivery check started in validateArea. On true it takes the data from the
     * still-open picker, applies it and dismisses the dialog with state loss allowed, because the
     * response can arrive after the state was saved. On false or null the picker stays open and a
     * message is shown and tracked.
     */
    private ResponseListener<Boolean> countryPickerCallback = new ResponseListener<Boolean>() {

        @Override
        public void onSuccess(Boolean shouldUpdate) {
            if (shouldUpdate != null && shouldUpdate) {
                // restaurant delivers to the picked area
                if (getChildFragmentManager() != null) {
                    CountryDataPickerDialog dialog = (CountryDataPickerDialog) getChildFragmentManager()
                            .findFragmentByTag("countryPicker");
                    if (dialog != null) {
                        setCountryData(dialog.getCountryData());
                        // The dialog's callback is detached before the dismiss call.
                        dialog.setCallback(null);
                        dialog.dismissAllowingStateLoss();
                    }
                }
            } else {
                // restaurant doesn't deliver to the picked area
                AppUtils.showMessageById(getActivity(),
                        R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION);
                AnalyticsTracker.trackXoRestaurantNotDelivering(LocalizedStrings
                        .getInstance().getTextById(getActivity(),
                                null, null, R.string.NEXTGEN_RESTAURANT_DOESNT_DELIVER_TO_LOCATION));
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };
}
