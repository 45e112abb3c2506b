package com.global.hellofood.android.fragments.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.global.hellofood.android.AdvancedSearchActivity;
import com.global.hellofood.android.R;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.dialogs.CitySelectionDialog;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.services.ServiceManager;

/**
 * Fragment to allow an user to search for vendors around the location he has
 * selected before.
 */
public class SearchByAreaFragment extends BaseSearchFragment implements View.OnClickListener {

    private City mCurrentCity;

    private Area mCurrentArea;

    private Area mCurrentSubArea;

    private ViewGroup mCityField;

    private ViewGroup mAreaField;

    private ViewGroup mSubareaField;

    private TextView mCityTextField;

    private TextView mAreaTextField;

    private TextView mSubareaTextField;

    private TextView mCityLabelTextView;

    private TextView mAreaLabelTextView;

    private TextView mSubAreaLabelTextView;

    /**
     * Request codes tell onActivityResult whether the picker returned an area or a subarea.
     */
    private static final int ADVANCED_SEARCH_CODE_SUB_AREA = 99;

    private static final int ADVANCED_SEARCH_CODE_AREA = 101;

    private static final int ACTION_NOTHING = 0;

    private static final int ACTION_SEARCH_AREA = 1;

    private static final int ACTION_SEARCH_SUB_AREA = 2;

    /**
     * Empty objects keep the selection fields non-null until loadData or a selection replaces
     * them.
     */
    public SearchByAreaFragment() {
        mCurrentCity = new City();
        mCurrentArea = new Area();
        mCurrentSubArea = new Area();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.component_search_vendors_by_area, null);

        initiateFields(view);

        setListeners(view);
        
        updateAreas();
        
        return view;
    }

    /**
     * Reference fields from component
     * 
     * @param v the inflated component view
     */
    private void initiateFields(final View v) {
        mCityField = (ViewGroup) v.findViewById(R.id.cityContainer);
        mCityTextField = (TextView) mCityField.findViewById(R.id.fieldTextView);
        mCityLabelTextView = (TextView) mCityField.findViewById(R.id.labelTextView);

        mAreaField = (ViewGroup) v.findViewById(R.id.areasContainer);
        mAreaTextField = (TextView) mAreaField.findViewById(R.id.fieldTextView);
        mAreaLabelTextView = (TextView) mAreaField.findViewById(R.id.labelTextView);

        mSubareaField = (ViewGroup) v.findViewById(R.id.subareasContainer);
        mSubareaTextField = (TextView) mSubareaField.findViewById(R.id.fieldTextView);
        mSubAreaLabelTextView = (TextView) mSubareaField.findViewById(R.id.labelTextView);

        mCityLabelTextView.setText(R.string.register_city);
        mAreaLabelTextView.setText(R.string.STRING_DISTRICT);
        mSubAreaLabelTextView.setText(R.string.STRING_AREA);

        mCityTextField.setHint(R.string.choose_city_label);
        mAreaTextField.setHint(R.string.STRING_CHOOSE_DISTRICT);
        mSubareaTextField.setHint(R.string.choose_area_label);
    }

    private void setListeners(final View v) {
        mCityField.setOnClickListener(this);
        mAreaField.setOnClickListener(this);
        mSubareaField.setOnClickListener(this);
        v.findViewById(R.id.search_button).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Computed once from the area selected before this click, for the search and subarea
        // branches below.
        final boolean isSubAreaRequired = PersistentData.isSubAreaRequired(mCurrentArea);
        switch (v.getId()){

        case R.id.cityContainer:            
            showCitySelectionDialog();
            Log.d("search"," city click");
            break;            
        case R.id.search_button:
            // A null city or area, a city id of -100 or an invalid area id all block the search
            // with the same toast.
            if(mCurrentCity == null || mCurrentArea == null
                    || mCurrentCity.getId() == -100 || mCurrentArea.getId() == Area.INVALID_ID){
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG)
                        .show();
            } else {
                // A chosen subarea always wins over its area. Without one, the area is searched
                // only if the area needs no subarea.
                if(mCurrentSubArea.getId() == Area.INVALID_ID){
                    if(isSubAreaRequired) {
                        // they don't have one selected so we show the error.
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.STRING_ERROR_POSTCODE),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // they don't have subarea selected so we simply use the area in the search
                        processSearchClick(mCurrentArea); 
                    }
                } else {
                    // we have a subarea selected so we can use that in the search.
                    processSearchClick(mCurrentSubArea);
                }
            }
            break;
        case R.id.areasContainer:
            if(mCurrentCity == null || mCurrentCity.getId() == -100){      
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.STRING_ERROR_POSTCODE),
                        Toast.LENGTH_LONG).show();
                
            } else {
                ArrayList<Area> areaList = PersistentData.getAreaList();
                if(areaList == null || areaList.size() == 0) {
                    getAreasForCity(mCurrentCity.getId(), ACTION_SEARCH_AREA);
                } else if(areaList.size() == 1) {
                   // Only one available area, so we just set it and don't let
                   // them pick from a future list.
                   if(mCurrentArea != null && (mCurrentArea.getId() == areaList.get(0).getId())) {
                       // Nothing to do, the current selected one leads to the same with the one from webservice. 
                   } else {
                       // Default one or we have changed, so we set the new one.
                       setSelectedArea(areaList.get(0));
                   }
                } else {
                    // Advanced Search needed for Area.
                    final Intent advancedSearch = new Intent(getActivity(), AdvancedSearchActivity.class);
                    startActivityForResult(advancedSearch, ADVANCED_SEARCH_CODE_AREA);
                }
            }
            break;
        case R.id.subareasContainer:
            // A tap on a field that needs no subarea only restores the "not required" text and
            // never opens a picker.
            if(!isSubAreaRequired){
                if(!mSubareaTextField.getText().toString().equals(getString(R.string.STRING_NOT_REQUIRED))){
                    mSubareaTextField.setText(R.string.STRING_NOT_REQUIRED);
                }
            } else {
                if(mCurrentCity == null || mCurrentArea == null
                        || mCurrentCity.getId() == -100 || mCurrentArea.getId() == Area.INVALID_ID){
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.STRING_ERROR_POSTCODE), Toast.LENGTH_LONG)
                            .show();
                } else {
                    ArrayList<Area> subAreaList = PersistentData.getSubareaList();
                    if(subAreaList == null || subAreaList.size() == 0) {
                        getAreasForCity(mCurrentCity.getId(), ACTION_SEARCH_SUB_AREA);
                    } else if(subAreaList.size() == 1) {
                       // Only one available subarea, so we just set it and don't let
                       // them pick from a future list.
                       if(mCurrentSubArea != null &&
                               !mCurrentSubArea.getTitle()
                               .equals(subAreaList.get(0).getTitle())) {
                           setSelectedSubArea(subAreaList.get(0));
                       }
                    } else {
                        // Advanced Search needed for subArea.
                        final Intent advancedSearch = new Intent(getActivity(), AdvancedSearchActivity.class);
                        // "is_subarea" makes the shared picker activity list subareas instead of
                        // areas.
                        advancedSearch.putExtra("is_subarea", true);
                        startActivityForResult(advancedSearch, ADVANCED_SEARCH_CODE_SUB_AREA);
                    }
                }
            }
            break;
            default: 
                break;
        }
        
    }
    
    /**
     * Method to set the currently selected {@link City}. In case we have
     * changed City, we reset all other selected areas. And if the city is null
     * we will reset all as well.
     * 
     * @param city the selected city
     */
    private void setSelectedCity(City city) {
        // A null city becomes an empty City, so the title, id and tag updates below never see
        // null.
        if(city == null) {
            city = new City();
        }
        
        setCityField(city.getTitle());
        // On a city change the cached area list is dropped, so the next tap on the area field
        // finds it empty and fetches areas for the new city. setSelectedArea runs while
        // mCurrentCity still holds the old city.
        if(mCurrentCity == null  || (mCurrentCity.getId() != city.getId())){
            // we have changed city so we need to reset all areas and subarea.
            setSelectedArea(new Area());
            PersistentData.saveAreaList(null, mCurrentArea);
        }
        
        mCurrentCity = city;
        updateCityUATags(mCurrentCity);
    }
    
    /**
     * Method to set the currently selected {@link Area}. In case we have
     * changed Area, we reset all other selected areas. And if the Area is null
     * we will reset all as well.
     * 
     * @param area the selected area
     */
    private void setSelectedArea(Area area) {
        // A null area becomes an empty Area, so mCurrentArea is never left null by this method.
        if(area == null) {
            area = new Area();
        }
        
        // The subarea is reset only when the area id really changes. If the registry lists exactly
        // one subarea for the new area, that subarea is preselected; otherwise an empty Area is
        // selected.
        if(mCurrentArea == null || (mCurrentArea.getId() != area.getId())){
            // we have changed area so we need to reset the subarea.
            // And populate list of subareas.
            SparseArrayCompat<ArrayList<Area>> areaSubAreaRegistry = PersistentData.getAreaSubAreaRegistry();
            if(areaSubAreaRegistry != null && areaSubAreaRegistry.size() > 0) {
                ArrayList<Area> subAreas = areaSubAreaRegistry.get(area.getId());
                Area defaultSubArea = null;
                if(subAreas != null && subAreas.size() == 1) {
                    defaultSubArea = subAreas.get(0);
                } else {
                    defaultSubArea = new Area();
                }
                PersistentData.saveSubareaList(subAreas, defaultSubArea);
                setSelectedSubArea(defaultSubArea);
            } else {
                PersistentData.saveSubareaList(null, null);
            }
        } 
        mCurrentArea = area;
        setAreaField(mCurrentArea.getTitle());
        updateDistrictUATags(mCurrentArea);
    }
    
    /**
     * Method to set the current subarea.
     * @param subArea the selected subarea
     */
    private void setSelectedSubArea(Area subArea) {
        // A null subarea becomes an empty Area, so mCurrentSubArea is never left null by this
        // method.
        if(subArea == null) {
            subArea = new Area();
        } 
        mCurrentSubArea = subArea;
        setSubAreaField(mCurrentSubArea.getTitle());
        updateAreaUATags(mCurrentSubArea);
    }
    
    /**
     * Method called to launch the city selection dialog, only in case we have
     * valid data for city selection, a list of cities that is bigger than 1.
     */
    private void showCitySelectionDialog() {
        final ArrayList<City> cityList = PersistentData.getCityList();
        // The dialog opens only for two or more cities; a single city is selected automatically in
        // updateAreas.
        if(cityList != null && cityList.size() > 1) {
            final CitySelectionDialog dialogCitySpinner = new CitySelectionDialog(getActivity(), cityList, new CitySelectionDialog.OnCitySelectedListener() {
                
                @Override
                public void onItemSelected(final City item) {
                    // The previous area registry is cleared first, before any of the resets below
                    // read it. Picking the city that is already selected changes nothing.
                    if(item == null || (mCurrentCity == null || (item.getId() != mCurrentCity.getId()))) {
                        // we have chosen another city, so just invalidate previous areas
                        setAreaSubAreaRegistry(null);
                        
                        setSelectedCity(item);
                        setSelectedArea(new Area());
                        setSelectedSubArea(new Area());
                        // ACTION_NOTHING only fills the area cache and auto-selects a single area;
                        // it never opens the picker.
                        getAreasForCity(item.getId(), ACTION_NOTHING);
                    }
                }
            });
            
            // Preselect the current city only when a real one (id other than -100) is set.
            if(mCurrentCity != null && mCurrentCity.getId() != -100) {
                dialogCitySpinner.setSelectedItem(mCurrentCity);
            }
            dialogCitySpinner.show();
        }
    }
    
    /**
     * Method to called for setting the UI.
     * 
     * @param text the city title
     */
    private void setCityField(String text) {
        // An empty title shows the plain icon; a filled one shows the "completed" variant.
        int drawableResource = R.drawable.ico_fieldtwo_completed;
        if (text == null || text.length() == 0) {
            // default value
            text = "";
            drawableResource = R.drawable.ico_fieldtwo;
        }
        mCityLabelTextView.setCompoundDrawablesWithIntrinsicBounds(drawableResource, 0, 0, 0);
        mCityTextField.setText(text);
    }
    
    /**
     * Method to set the UI rules.
     * @param text the area title
     */
    private void setAreaField(String text) {
        // Field numbering depends on city visibility. With the city field shown, area is field
        // three and subarea field four; with it hidden, each shifts down by one.
        int drawableResource = isCityFieldVisible() ? R.drawable.ico_fieldthree_completed
                : R.drawable.ico_fieldtwo_completed;
        if (text == null || text.length() == 0) {
            // default value
            text = "";
            if (isCityFieldVisible()) {
                drawableResource = R.drawable.ico_fieldthree;
            } else {
                drawableResource = R.drawable.ico_fieldtwo;
            }
        }
        mAreaTextField.setText(text);
        mAreaLabelTextView
        .setCompoundDrawablesWithIntrinsicBounds(drawableResource, 0, 0, 0);
    }
    
    /**
     * Method to set the UI rules.
     * @param text the subarea title
     */
    private void setSubAreaField(String text) {
        int drawableResource = isCityFieldVisible() ? R.drawable.ico_fieldfour_completed
                : R.drawable.ico_fieldthree_completed;
        if (text == null || text.length() == 0) {
            // default value
            text = "";
            if (isCityFieldVisible()) {
                drawableResource = R.drawable.ico_fieldfour;
            } else {
                drawableResource = R.drawable.ico_fieldthree;
            }
        }
        mSubareaTextField.setText(text);
        mSubAreaLabelTextView
        .setCompoundDrawablesWithIntrinsicBounds(drawableResource, 0, 0, 0);
    }
    
    /**
     * Method to be used to check the visibility of the city field, which
     * decides the numbering of the following fields.
     */
    private boolean isCityFieldVisible() {
        return mCityField.getVisibility() == View.VISIBLE;
    }
    
    private void getAreasForCity(final int cityId, final int finishAction){
        showLoading();
        final boolean isLoading = ServiceManager.AreaService().allAreaSearch(cityId, new BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

            @Override
            public void onSuccess(final SparseArrayCompat<ArrayList<Area>> registry) {
               
                // The area and subarea lists are read back from PersistentData after the registry
                // is stored, so they reflect this response.
                setAreaSubAreaRegistry(registry);
                
                ArrayList<Area> areas = PersistentData.getAreaList();
                int areaListSize = areas.size();
                Log.i("NUMBER OF AREAS", " IS " +areaListSize);
                
                ArrayList<Area> subAreas  = PersistentData.getSubareaList();
                int subAreaListSize = subAreas.size();  
                Log.i("NUMBER OF SUB AREAS", " IS " +subAreaListSize);
                
                // A single valid area is selected automatically, whatever finishAction is.
                if(areaListSize == 1 && areas.get(0) != null && (areas.get(0).getId() != Area.INVALID_ID)){
                    Area area = areas.get(0);
                    setSelectedArea(area);
                }
                
                // The picker opens only when the fetch came from a tap on that field; a background
                // fetch just caches the list.
                if(areaListSize > 1){
                    if(finishAction == ACTION_SEARCH_AREA){
                        // Advanced Search needed for Area.
                        final Intent advancedSearch = new Intent(getActivity(), AdvancedSearchActivity.class);
                        startActivityForResult(advancedSearch, ADVANCED_SEARCH_CODE_AREA);
                    } 
                }
                
                if(subAreaListSize > 1){
                    if(finishAction == ACTION_SEARCH_SUB_AREA){
                        final Intent advancedSearch = new Intent(getActivity(), AdvancedSearchActivity.class);
                        advancedSearch.putExtra("is_subarea", true);
                        startActivityForResult(advancedSearch, ADVANCED_SEARCH_CODE_SUB_AREA);
                    }
                }

                // Setting fields
                setTexts(getView());
                hideLoading();
                
            }

            @Override
            public void onFail(ApiError error) {
                // Process the fail message (Error)
                if(!paused){
                    Dialog errorDialog = UIUtils.createDialogMessage(getActivity(), false, false, false, "",
                            getActivity().getResources().getString(R.string.STRING_ERROR_OCCURRED), "", "");
                    errorDialog.show();
                }
                hideLoading();
            }
        });
        // When the service reports that no request is in flight, no callback will hide the
        // spinner, so it is hidden here.
        if(!isLoading){
            hideLoading();
        }
    }
    
    @Override
    public String getFormattedAddress(){
        String area;
        
        // The subarea title is used when one is set, else the area title. For example, subarea
        // "Sub" in city "Town" gives "Sub, Town"; an empty area title gives just "Town".
        if(mCurrentSubArea == null || mCurrentSubArea.getId() == Area.INVALID_ID){
            area = mCurrentArea.getTitle();
        } else {
            area = mCurrentSubArea.getTitle();
        }
        
        if (mCityTextField.getText().toString() != null) {
            if (area.equals("")) {
                area = mCityTextField.getText().toString();
            } else {
                area = area + ", " + mCityTextField.getText().toString();
            }
        }
        return area;
    }
    
    @Override
    public void loadData() {
        
        Log.d("data", "loading the data in " + mCurrentCountryCode);
        
        // The city, area and subarea are loaded in that order, and the fields are read back only
        // after all three loads.
        PersistentData.loadPostcode(mCurrentCountryCode);
        // 1. We load the selected city.
        PersistentData.loadSelectedCity(mCurrentCountryCode);
        // 2. We load the selected area.
        PersistentData.loadSelectedArea(mCurrentCountryCode);
        // 3. We load the selected subarea.
        PersistentData.loadSelectedSubArea(mCurrentCountryCode);
        
        mCurrentCity = PersistentData.getSelectedCity();
        mCurrentArea = PersistentData.getSelectedArea();
        mCurrentSubArea = PersistentData.getSelectedSubArea();
    }
    
    @Override
    public void saveDataToPersistentData() {
        // The old city must be read before setSelectedCity overwrites it, or the change check
        // below would never fire.
        final City oldCity = PersistentData.getSelectedCity();
        
        PersistentData.setSelectedCity(mCurrentCountryCode, mCurrentCity, true);
        
        if(oldCity == null || (oldCity.getId() != mCurrentCity.getId())){
            // we have changed city so we need to reset all areas and subarea
            PersistentData.setSelectedArea(mCurrentCountryCode, new Area(), true);
            // Force a nulling of the area and subarea lists so on the next check for their size we trigger a network call.
            PersistentData.saveAreaList(null, null);
        }
        
        PersistentData.setSelectedArea(mCurrentCountryCode, mCurrentArea, true);
        PersistentData.setSelectedSubArea(mCurrentCountryCode, mCurrentSubArea, true);
    }
    
    @Override
    public void saveDataToPrefs() {
        SharedPreferencesData.saveSelectedCity(mCurrentCountryCode, mCurrentCity);
        SharedPreferencesData.saveSelectedArea(mCurrentCountryCode, mCurrentArea);
        SharedPreferencesData.saveSelectedSubArea(mCurrentCountryCode, mCurrentSubArea);
    }
    
    @Override
    protected String getScreenName() {
        return null;
    }

    private void processSearchClick(Area area){
        // send the analytics event and go to the restaurant list with the corresponding area or subarea
        GoogleAnalyticsManager.triggerEvent(getActivity(), getString(R.string.ga_search_label),
                getResources().getString(R.string.ga_area_city_label),
                getResources().getString(R.string.ga_landpage_label), 0L);
        goToResturantList(area);
    }
    
    /**
     * Method to check which areas are set and set there value on the TextView fields.
     */
    private void updateAreas() {
        // A single city is selected without asking. Areas are then fetched in the background only
        // if none are cached for a selected city.
        final ArrayList<City> mCityList = PersistentData.getCityList();
        if(mCityList != null && mCityList.size() > 0) {
            if(mCityList.size() > 1){
                mCityField.setEnabled(true);
            } else {
                // We have one city so we use that one in the selection.
                City currentCity = mCityList.get(0);
                setSelectedCity(currentCity);
            }
        }
        
        final ArrayList<Area> mAreaList = PersistentData.getAreaList();
        if(mCurrentCity != null && mCurrentCity.getId() != -100) {
            if(mAreaList == null || mAreaList.size() == 0) {
                getAreasForCity(mCurrentCity.getId(), ACTION_NOTHING);
            }
        }
    }
    
    @Override
    public void processNavigationContext() {
        
        Log.d("component_area", "handling the navigation");
        if(navigationContext == null){
            Log.d("component_area", "is null");
        } else {
            Log.d("navigation", "navigation context = " + navigationContext);
            // Navigation contexts with action 1 are not handled by this screen and are discarded.
            if(navigationContext.getAction() != 1){
                goToRestaurantList(navigationContext);
            } else {
                // we don't handle this, so we remove the navigation context
                removeNavigationContext();
            }
        }
    }

    @Override
    public void setTexts(View view) {

        // Check before adding to avoid rotation bugs.
        if(!isAdded()) {
            return;
        }
        
        if(mCurrentCity != null && mCurrentCity.getId() != -100){
            setCityField(mCurrentCity.getTitle());
        } else {
            setCityField("");
        }
        
        final Area newArea = mCurrentArea;
        if (newArea != null && newArea.getId() != Area.INVALID_ID) {
            setAreaField(newArea.getTitle());
        } else {
            setAreaField("");
        }
        
        boolean isSubAreaRequired = PersistentData.isSubAreaRequired(mCurrentArea);
        if(!isSubAreaRequired){
            setSubAreaField(getString(R.string.STRING_NOT_REQUIRED));            
        } else {
            Area newSubArea = mCurrentSubArea;
            if(newSubArea != null && newSubArea.getId() != Area.INVALID_ID){
                setSubAreaField(newSubArea.getTitle());
            } else {
                setSubAreaField("");
            }
        }
    }

    @Override
    public String getSearchType() {
        return "Area";
    }

    private void goToArea(Area searchedArea) {
        // The address is built from the current fields before the selection is persisted and the
        // list fragment is added.
        final String formattedAddress = getFormattedAddress();
        saveDataToPersistentData();
        RestaurantsListFragment restaurantListFragment = RestaurantsListFragment.getInstance(false, formattedAddress, searchedArea);
        mListener.addSearchFragment(restaurantListFragment);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Both request codes read the same "selected_subarea" extra. Under the area code it is
        // applied as the area, and the restaurant list opens at once only when that area needs no
        // subarea; under the subarea code the list always opens.
        super.onActivityResult(requestCode, resultCode, data);
        
        if((requestCode == ADVANCED_SEARCH_CODE_AREA || requestCode == ADVANCED_SEARCH_CODE_SUB_AREA)
                && resultCode == Activity.RESULT_OK && (data != null) && (data.getExtras() != null)) {
            Bundle extras = data.getExtras();
            if(extras.containsKey("selected_subarea")){
                final Area selectedArea = (Area) extras.getParcelable("selected_subarea");
                if(requestCode == ADVANCED_SEARCH_CODE_AREA) {
                    setSelectedArea(selectedArea);
                    if (!PersistentData.isSubAreaRequired(selectedArea)) {
                        goToArea(selectedArea);
                    }
                } else {
                    setSelectedSubArea(selectedArea);
                    goToArea(selectedArea);
                }
            }
        }
    }
    
    /**
     * Method to be used to set the area list resource.
     * 
     * @param registry the areas mapped to their subareas
     */
    private void setAreaSubAreaRegistry(final SparseArrayCompat<ArrayList<Area>> registry) {
        // The current area and subarea are passed along with the registry.
        PersistentData.setAreaSubAreaRegistry(registry, mCurrentArea, mCurrentSubArea);
    }

    /**
     * The subarea is shown at once, and its parent area is then fetched by id. setSelectedArea may
     * reset the subarea when the area id changes, so the subarea is set again afterwards. When the
     * fragment is detached, only PersistentData is updated.
     */
    @Override
    protected void updateSelectedSubArea(final Area subArea) {
        setSelectedSubArea(subArea);
        
        ServiceManager.AreaService().getAreaById(subArea.getAreaId() ,new BaseApiCaller.onCompletedListerner<Area>() {

            @Override
            public void onSuccess(final Area area) {
                if(isAdded()) {
                    setSelectedArea(area);
                    setSelectedSubArea(subArea);
                } else {
                    PersistentData.setSelectedArea(area);
                    PersistentData.setSelectedSubArea(subArea);
                }
            }

            @Override
            public void onFail(final ApiError error) {
            }});
    }
    
    @Override
    protected void updateSelectedCity(final City city) {
        setSelectedCity(city);
    }

}
