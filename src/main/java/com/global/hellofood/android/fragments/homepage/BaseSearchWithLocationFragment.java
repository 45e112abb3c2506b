/*
 * Adds current-location search to BaseSearchFragment. A LocationHandler is built on attach,
 * connected in onStart and stopped in onStop, so location requests belong between those calls.
 * getLocationAndGoToRestaurants logs an analytics event, shows loading and asks for a position.
 * The handler replies through onNewLocation, which passes the coordinates to the subclass, or
 * onError, which shows a geolocation error dialog; both hide loading.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.util.ArrayMap;

import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.fragments.dialogs.FoodpandaDialogFragment;
import com.global.hellofood.android.utils.LocationHandler;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;

import java.util.Map;

public abstract class BaseSearchWithLocationFragment extends BaseSearchFragment
        implements LocationHandler.LocationHandlerInterface {

    private LocationHandler mLocationHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needs the Activity, which is first available here, and registers this fragment for the
        // handler's callbacks.
        mLocationHandler = new LocationHandler(activity, BaseSearchWithLocationFragment.this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationHandler.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mLocationHandler.connect();
    }

    protected void getLocationAndGoToRestaurants() {

        GoogleAnalyticsManager.triggerEvent(getActivity(),
                getString(R.string.ga_search_label),
                getResources().getString(R.string.ga_current_location_label),
                getResources().getString(R.string.ga_landpage_label), 0L);

        showLoading();
        // The result arrives asynchronously through onNewLocation or onError, which take care of
        // hiding the loading indicator.
        mLocationHandler.getLocation();
    }

    protected abstract void goToRestaurantList(double latitude, double longitude);

    @Override
    public void onNewLocation(LocationHandler instance, double latitude, double longitude) {
        goToRestaurantList(latitude, longitude);
        hideLoading();
    }

    @Override
    public void onError(LocationHandler instance) {
        // The dialog is shown only while not paused and attached, because it needs getActivity()
        // and getFragmentManager(); loading is hidden in either case.
        if (!paused && getActivity() != null) {
            Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, false,
                    false, "", getActivity().getResources().getString(
                    R.string.STRING_ERROR_GEOLOCATION), "", "");

            FoodpandaDialogFragment foodpandaDialogFragment = new FoodpandaDialogFragment();
            foodpandaDialogFragment.setDialog(dialog);
            foodpandaDialogFragment.show(getFragmentManager(), "error location");
        }
        hideLoading();
    }

    /**
     * One tag holds both coordinates: latitude 1.5 and longitude 2.25 give key "location=" →
     * "location=1.5,2.25".
     */
    protected void setUrbanAirShipLongitudeAndLatitudeTag(double latitude, double longitude) {
        final String tagKey = "location=";
        final String tagValue = tagKey + String.valueOf(latitude)+","+String.valueOf(longitude);

        final Map<String, String> map = new ArrayMap<String, String>();
        map.put(tagKey, tagValue);

        UATags.updateUATags(map);

    }

}
