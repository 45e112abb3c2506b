/*
 * Lets the user enter or locate a delivery address. The AddressView collects the input, a
 * CountryAreaManager holds the current country data, and a LocationProvider supplies device
 * coordinates. The location client is created in onCreate, connected in onStart, stopped in onStop
 * and cleared in onDestroy, so location callbacks are expected between those calls. A country
 * picked in the child dialog replaces the manager's data and rechecks the address. The
 * show-restaurants button validates the address and, when it passes, asks the listener to show
 * restaurants.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.views.address.AddressView;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.hellofood.android.R;
import de.greenrobot.event.EventBus;

/**
 * Fragment to search address manually, select address from search result and handle location search results.
 */
public class AddressFragment extends MenuFragment implements AddressView.Listener, CountryDataPickerDialog.Listener,
        LocationProvider.LocationListener2 {

    private AddressView addressView;

    /**
     * Holds the country data that the address is checked against. It is replaced through
     * setLocalData on reset events and picker results, and it receives coordinates from
     * onLocationFound.
     */
    private CountryAreaManager basketManager;

    private LocationProvider locationClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt on every create from the app's current country data, with this fragment passed
        // as its owner.
        basketManager = new CountryAreaManager(AppConfig.getCountryData(), this, true);

        // The null check keeps an existing client. onDestroy clears the field, so the next create
        // builds a fresh client.
        if (locationClient == null) {
            locationClient = LocationProvider.create(this);
        }

        ProductTracker.trackSession();

        // The guard avoids registering twice, which EventBus rejects. The matching unregister is
        // in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here and stopping in onStop limits location work to the started state.
        locationClient.connect();
    }

    @Override
    public void onStop() {
        // A lookup still running at stop would leave the locating indicator shown, so it is closed
        // first.
        if (locationClient.isActive()) {
            onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }

        if (requestPermissions(LocationProvider.LOCATION_PERMISSIONS, false)) {
            locationClient.stop(false);
        }

        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.address_layout_fragment, container, false);

        addressView = (AddressView) rootView.findViewById(R.id.address_search_address_view);

        final View showResultsButton = rootView.findViewById(R.id.address_view_show_restaurants_button);
        // Registers this fragment as the view's listener before the click handlers are attached.
        addressView.setup(this, null);

        addressView.setOnLocateClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        showResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelectedAddress(true);
            }
        });

        AppInfo.showDialog(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh screen, with no saved state, resets the address view. After recreation, the
        // restored contents are kept.
        restoreAddressView(savedInstanceState);
        VendorReviewDialog.show("search", this);
    }

    /**
     * Reloads the manager with the app's current country data after a DataResetEvent, so later
     * checks use the new data.
     */
    public void onEvent(DataResetEvent event) {
        basketManager.setLocalData(AppConfig.getCountryData());
    }

    private void requestLocation() {
        locationClient.requestLocation(this);
    }

    @Override
    public void showCountryPicker(final int type) {
        // Before the picker opens, a running lookup is stopped and its locating indicator closed,
        // so the indicator does not stay up behind the picker.
        if (locationClient.isActive()) {
            if (requestPermissions(LocationProvider.LOCATION_PERMISSIONS, false)) {
                locationClient.stop(false);
            }
            onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
        }

        final int[] searchTypes = { 2, 3, 4, 5 };

        // Looking up the tag first keeps a repeated tap from stacking a second picker on top of
        // one already shown.
        CountryDataPickerDialog fragment = (CountryDataPickerDialog) getChildFragmentManager().findFragmentByTag("countryPicker");
        if (fragment == null) {
            fragment = CountryDataPickerDialog.newInstance(basketManager.getLocalData(), type, searchTypes);
            showDialogFragment(fragment, "countryPicker", getChildFragmentManager());
        }
    }

    @Override
    protected String getScreenKey() {
        return "Select Location Screen";
    }

    public void restoreAddressView(Bundle savedInstanceState) {
        if (savedInstanceState == null && addressView != null) {
            addressView.reset();
        }
    }

    /**
     * The method does nothing until the view exists and the country data has a configuration. For
     * example, validate() returning 0 or -1 leads to showRestaurants. A positive id is shown as a
     * message only when showMessage is true, as on the button tap.
     */
    protected void updateSelectedAddress(boolean showMessage) {
        if (addressView != null && basketManager.getLocalData() != null && basketManager.getLocalData().getConfiguration() != null) {
            // a positive result is the id of the message to show
            final int error = addressView.validate();
            if (error <= 0) {
                if (listener != null) {
                    listener.showRestaurants();
                }
            } else if (showMessage) {
                AppInfo.showMessageById(getActivity(), error);
            }
        }
    }

    @Override
    public String getTitle(Context context) {
        return Translator.getInstance().getTextById(context, null, titleCallback, R.string.NEXTGEN_ADDRESS);
    }

    @Override
    public void onCountryPickerDismissed() {
        // The tag check skips the silent recheck while a picker is still attached.
        if (getChildFragmentManager().findFragmentByTag("countryPicker") == null) {
            updateSelectedAddress(false);
        }
    }

    @Override
    public CountryAreaManager getAddressManager() {
        return basketManager;
    }

    @Override
    public void onLocationCleared(LocationProvider provider) {
        // The error message is shown only while the screen is visible and resumed, but the loading
        // state is closed in every case.
        if (isVisible() && isResumed()) {
            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_ERROR_LOCATING);
            AnalyticsTracker.trackGpsError();
        }

        onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that onCreate builds a new client next time.
        locationClient = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onLocationFound(LocationProvider provider, final double latitude, final double longitude) {
        // The manager gets the raw coordinates, and loading ends right away; the address is not
        // validated here.
        basketManager.updateLocation(latitude, longitude);
        onLoadingFinished(false, R.string.NEXTGEN_OBTAINING_YOUR_LOCATION);
    }

    @Override
    public void onDialogRequired(DialogFragment dialog) {
        if (isAdded() && !isDetached() && getChildFragmentManager() != null) {
            showDialogFragment(dialog, "Location Updates", getChildFragmentManager());
        }
    }

    /**
     * Only an applied pick changes data. Pending requests are cancelled only when the item is a
     * different, non-null object, so picking the same data keeps them. A CheckoutCompletedEvent is
     * posted either way, and true is always returned.
     */
    @Override
    public boolean onPickerFinished(CountryLocalData item, final boolean apply) {
        if (apply) {
            if (item != basketManager.getLocalData() && item != null) {
                basketManager.cancelRequests();
            }
            basketManager.setLocalData(item);
            updateSelectedAddress(false);
        }

        EventBus.getDefault().post(new CheckoutCompletedEvent());
        return true;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the location client can continue once the permission answer arrives.
        locationClient.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
