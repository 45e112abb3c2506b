/*
 * Base for home-page search screens: subclasses supply texts, data loading, city and area
 * selection and saving, while this class turns an incoming navigation context into an area lookup
 * and then a vendor search. Control runs onStart → triggerUrbanAirshipAction →
 * processNavigationContext in the subclass → goToRestaurantList(context) → area fetch →
 * goToResturantList(area) → vendor search → a results fragment or an error dialog. Each request
 * shows loading, and each success and failure callback hides it. Helper methods send city,
 * district and area values to UATags as prefixed tags.
 */
package com.global.hellofood.android.fragments.homepage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.fragments.HomePageFragment;
import com.global.hellofood.android.utils.NavigationActionContext;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UATags;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;
import pt.rocket.framework.Constants;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.VendorList;
import pt.rocket.services.ServiceManager;

public abstract class BaseSearchFragment extends HomePageFragment {

    public static final String BUNDLE_SELECTED_SUBAREA = "selected_subarea";

    public abstract void setTexts(View rootView);

    protected abstract void loadData();

    protected abstract void processNavigationContext();

    protected abstract void updateSelectedCity(City city);

    protected abstract void updateSelectedSubArea(Area subarea);

    public abstract String getSearchType();

    public abstract void saveDataToPrefs();

    public abstract void saveDataToPersistentData();

    public abstract String getFormattedAddress();

    /**
     * Snapshot of Config.COUNTRY_ID taken in onCreate before loadData runs, so subclasses already
     * have it while loading.
     */
    protected String mCurrentCountryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCurrentCountryCode = Config.COUNTRY_ID;

        loadData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The activity's intent extras are read only when no context is already set on the
        // fragment, so a context set earlier takes precedence.
        if(navigationContext == null && getActivity().getIntent().getExtras() != null) {
            navigationContext = (NavigationActionContext) getActivity().getIntent().getExtras().get(Constants.BUNDLE_NAVIGATION_ACTION_CONTEXT);
        }

        triggerUrbanAirshipAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Texts are applied again on every resume, when the view already exists.
        setTexts(getView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Selections are written to prefs when the fragment is destroyed, after the superclass has
        // run.
        saveDataToPrefs();
    }

    private void triggerUrbanAirshipAction() {
        if (navigationContext != null) {
            // action 7 opens the profile instead of a search
            if (navigationContext.getAction() == 7) {
                mListener.showProfile();
            } else {
                // After the subclass handles the context, the field is set to null; the profile
                // branch above leaves it set.
                processNavigationContext();
                navigationContext = null;
            }
        }
    }

    protected void goToRestaurantList(NavigationActionContext navigationContext) {
        // An area id of -1 means the context names no area, so the context is removed and no
        // request is made.
        if (navigationContext.getAreaId() != -1) {
            showLoading();
            pt.rocket.services.ServiceManager.AreaService().getAreaById(navigationContext.getAreaId(),
                    new BaseApiCaller.onCompletedListerner<Area>() {
                        @Override
                        public void onSuccess(Area area) {
                            // The area's city is resolved from the cached city list. If that city
                            // is not cached, the city selection stays as it is, but the area is
                            // still applied and searched.
                            City city = getCityById(area.getCityId());
                            if (city != null) {
                                updateSelectedCity(city);
                            }

                            updateSelectedSubArea(area);

                            goToResturantList(area);
                            hideLoading();
                        }

                        @Override
                        public void onFail(ApiError error) {
                            if (!paused) {
                                String errorMessage = null;
                                // An error with code 3 produces no dialog, and a null error gets
                                // the generic message. Either way the context is removed and
                                // loading is hidden, even while paused.
                                if (error != null && error.getCode() != 3) {
                                    errorMessage = error.getMessage();
                                } else if (error == null) {
                                    errorMessage = getString(R.string.STRING_ERROR_OCCURRED);
                                }

                                if (errorMessage != null) {
                                    Dialog dialog = UIUtils.createDialogMessage(getActivity(), false,
                                            false, false, "", errorMessage, "", "");

                                    dialog.show();
                                }
                            }
                            // Runs on every failure, whether or not a dialog was shown.
                            removeNavigationContext();
                            hideLoading();
                        }
                    });
        } else {
            removeNavigationContext();
        }
    }

    protected void goToResturantList(final Area area) {
        showLoading();
        HashMap<String, String> searchFilters = new HashMap<String, String>();
        // With no area the filter map stays empty and the search has no area filter; area id 42 is
        // sent as the string "42".
        if (area != null) {
            searchFilters.put("area_id", "" + area.getId());
        }

        pt.rocket.services.ServiceManager.SearchVendorService().search(searchFilters, true,
                new BaseApiCaller.onCompletedListerner<VendorList>() {
                    @Override
                    public void onSuccess(VendorList vendorList) {
                        // Only a non-empty result opens the list. The address is read and the
                        // selection saved before the results fragment is built with that address
                        // and area.
                        if (vendorList.getTotalVendors() > 0) {
                            String address = getFormattedAddress();
                            saveDataToPersistentData();
                            RestaurantsListFragment restaurantsListFragment = RestaurantsListFragment.getInstance(false, address, area);
                            mListener.addSearchFragment(restaurantsListFragment);
                        } else {
                            Dialog dialog = UIUtils.createDialogMessage(getActivity(), false,
                                    false, false, "",
                                    getActivity().getResources().getString(
                                            R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
                            dialog.show();
                            // An empty result also drops the navigation context, as the failure
                            // path does.
                            removeNavigationContext();
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        if (!paused) {
                            Dialog dialog = null;
                            // Unlike the area lookup, a code-3 or null error here still shows a
                            // dialog, using the postcode-not-found message.
                            if (error != null && error.getCode() != 3) {
                                dialog = UIUtils.createDialogMessage(getActivity(), false, false,
                                        false, "", error.getMessage(), "", "");
                            } else {
                                dialog = UIUtils.createDialogMessage(getActivity(), false, false,
                                        false, "", getActivity().getResources().getString(
                                        R.string.STRING_ERROR_POSTCODE_NOT_FOUND), "", "");
                            }
                            dialog.show();
                        }
                        // Context removal and hideLoading happen even when paused, so only the
                        // dialog is skipped.
                        removeNavigationContext();
                        hideLoading();
                    }
                });
    }

    /**
     * Linear scan of the cached cities. Returns null when no list is cached or no id matches.
     */
    protected City getCityById(int cityId) {
        ArrayList<City> cities = PersistentData.getCityList();
        if (cities != null) {
            for (City city : cities) {
                if (city.getId() == cityId) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * A null city is replaced by a default City, so both tags are still sent with its default
     * title and id. Each map key is the prefix and each value repeats it; city id 12 gives key
     * "city_id=" → "city_id=12".
     */
    protected void updateCityUATags(City city) {
        if (city == null) {
            city = new City();
        }
        final String cityNameKey = "city_name=";
        final String cityNameValue = cityNameKey+city.getTitle();

        final String cityIdKey = "city_id=";
        final String cityIdValue = cityIdKey+city.getId();

        final Map<String, String> map = new ArrayMap<String, String>();
        map.put(cityNameKey, cityNameValue);
        map.put(cityIdKey, cityIdValue);

        UATags.updateUATags(map);
    }

    /**
     * Same pattern as updateCityUATags, with district_ prefixes taken from an Area; a null area
     * uses a default Area.
     */
    protected void updateDistrictUATags(Area area) {
        if (area == null) {
            area = new Area();
        }
        final String districtNameKey = "district_name=";
        final String districtNameValue = districtNameKey+area.getTitle();

        final String districtIdKey = "district_id=";
        final String districtIdValue = districtIdKey+area.getId();

        final Map<String, String> map = new ArrayMap<String, String>();
        map.put(districtNameKey, districtNameValue);
        map.put(districtIdKey, districtIdValue);

        UATags.updateUATags(map);

    }

    /**
     * Same pattern again, with area_ prefixes; for example, area id 7 gives key "area_id=" →
     * "area_id=7".
     */
    protected void updateAreaUATags(Area area) {
        if (area == null) {
            area = new Area();
        }
        final String areaNameKey = "area_name=";
        final String areaNameValue = areaNameKey+area.getTitle();

        final String areaIdKey = "area_id=";
        final String areaIdValue = areaIdKey+area.getId();

        final Map<String, String> map = new ArrayMap<String, String>();
        map.put(areaNameKey, areaNameValue);
        map.put(areaIdKey, areaIdValue);

        UATags.updateUATags(map);

    }
}
