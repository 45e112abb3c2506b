/*
 * Builds an address-entry form from a server-supplied list of fields, lets the user choose the
 * city and area or street location, and submits the result. onCreate restores earlier city, area,
 * sub-area, street name and postcode choices from PersistentData and requests the field
 * configuration. When the fields arrive, after loading the city list if none is cached,
 * buildDynamicForm creates one AddressLineView per field, restores cached values and wires the
 * location rows for whichever mode the configuration service reports: areas, polygons or postcode.
 * Row taps open city or area pickers, or start AdvancedPolygonSearch, and each choice updates the
 * selected* fields. saveAddress checks those selections for the active mode, and
 * createAddressRequest gathers row text and hands it to the host's CreateAddressListener or posts
 * it through the customer service.
 */
package com.global.hellofood.android.fragments.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.SparseArrayCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.global.hellofood.android.AdvancedPolygonSearch;
import com.global.hellofood.android.R;
import com.global.hellofood.android.custom.dialogs.AreaSelectionDialog;
import com.global.hellofood.android.custom.dialogs.CitySelectionDialog;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.custom.views.AddressLineView;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Log;
import pt.rocket.framework.Utils;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Area;
import pt.rocket.framework.objects.City;
import pt.rocket.framework.objects.DynamicAddress;
import pt.rocket.services.ServiceManager;

/**
 * One click listener handles the save button and all location rows; onClick tells them apart by
 * view id for the button and by view tag for the rows.
 */
public class EditAddressFragment extends FoodpandaFragment implements View.OnClickListener {

    /**
     * Argument keys read in onCreate: the first decides whether the save button is shown, the
     * second overrides its label.
     */
    public static final String SHOW_SAVE_BUTTON = "show_save_button";
    public static final String SAVE_BUTTON_TEXT = "save_button_text";

    /**
     * Argument key read into isFromCheckout in onCreate, with false as the default.
     */
    public static final String IS_FROM_CHECKOUT_KEY = "is_from_checkout";

    /**
     * Field name whose row is prefilled with mPostcode in buildDynamicForm; the match ignores
     * case.
     */
    public static final String POSTCODE_TAG = "postcode";

    /**
     * Request code that onActivityResult matches to pick out results from AdvancedPolygonSearch.
     */
    private static final int POLYGON_ADVANCED_SEARCH = 100;

    /**
     * Name of the extra area field that buildDynamicForm inserts just before the sub-area field;
     * configureAddressFieldArea also uses it as a view tag to find that row.
     */
    private static final String ADDITIONAL_AREA_TAG = "area";

    public static final String SUB_AREA_TAG = "areas";

    public static final String CITY_TAG = "city";

    /**
     * Matched as a substring, so in polygon mode any field whose name contains it counts as a
     * street line.
     */
    public static final String STREET_NAME_BASE_TAG = "address_line";

    /**
     * Row tag used in polygon mode when no visible street-line field exists.
     */
    public static final String STREET_NAME_1_TAG = "address_line1";

    private boolean isFromCheckout = false;
    private boolean showSaveButton = false;

    private String mSaveButtonText = null;

    /**
     * Sorted field configuration from the server, possibly with an inserted area entry; it stays
     * null until the request succeeds, and buildDynamicForm does nothing while it is null.
     */
    private ArrayList<DynamicAddress> mFields;

    /**
     * Null when the form has no separate main-area row; isAreaRequired, isSubAreaRequired,
     * onAreasUpdated and the pickers all branch on that.
     */
    private AddressLineView mAreaView;
    private Area mSelectedArea;

    /**
     * The sub-area row in areas and postcode modes; in polygon mode it holds the chosen
     * street-line row instead.
     */
    private AddressLineView mSubAreaView;
    private Area mSelectedSubArea;

    private AddressLineView mCityView;
    private City mSelectedCity;

    private String mStreetName;

    /**
     * Areas under the lowest key of the area registry. Null means not loaded yet, so a tap on the
     * area row starts a load; empty means the city has no main areas.
     */
    private ArrayList<Area> mAreaList;

    /**
     * Sub-areas of the chosen main area, or all areas when there is no main-area row;
     * onSubAreasUpdate refills this list in place.
     */
    private ArrayList<Area> mSubAreaList;
    /**
     * Area search result keyed by parent id; showAreaPicker and onAreasUpdatedMainAreas look up a
     * main area's children here by its id.
     */
    private SparseArrayCompat<ArrayList<Area>> mAreasRegistry;

    private String mPostcode;

    /**
     * Set by casting the activity in onAttach and cleared in onDetach; while set,
     * createAddressRequest hands values to it instead of posting them.
     */
    private CreateAddressListener mListener;

    /**
     * Every child is an AddressLineView: saveData, loadCacheData and createAddressRequest cast
     * each child without a check.
     */
    private ViewGroup mFieldsHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the flags stay false and the button text stays
        // null.
        if (getArguments() != null) {
            isFromCheckout = getArguments().getBoolean(IS_FROM_CHECKOUT_KEY, false);
            showSaveButton = getArguments().getBoolean(SHOW_SAVE_BUTTON, false);
            mSaveButtonText = getArguments().getString(SAVE_BUTTON_TEXT);
        }
        // Restores the last location choices before the fields load, so the configure methods can
        // show them on the first build.
        mSelectedCity = PersistentData.getSelectedCity();
        mSelectedArea = PersistentData.getSelectedArea();
        mStreetName = PersistentData.getStreetName();
        mSelectedSubArea = PersistentData.getSelectedSubArea();
        mPostcode = PersistentData.getSelectedPostcode();
        // Starts the field request; the form is built in its callback or in onCreateView,
        // whichever finds both the fields and the view ready.
        getFields();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement CreateAddressListener makes this cast throw
        // ClassCastException.
        mListener = (CreateAddressListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_edit_address, null);

        mFieldsHolder = (ViewGroup) view.findViewById(R.id.dynamic_form_container);

        mFieldsHolder.setVisibility(View.VISIBLE);
        Button saveButton = (Button) view.findViewById(R.id.edit_address_save_button);
        saveButton.setOnClickListener(this);
        if (mSaveButtonText != null) {
            saveButton.setText(mSaveButtonText);
        }
        if (showSaveButton) {
            saveButton.setVisibility(View.VISIBLE);
        }
        else {
            saveButton.setVisibility(View.GONE);
        }
        // If the fields have not arrived yet, mFields is null and this returns at once; the
        // network callback builds the form later.
        buildDynamicForm();
        return view;
    }

    /**
     * Stores each row's text under its field name, plus the chosen area, sub-area and city, for
     * loadCacheData to restore; before the view exists it does nothing.
     */
    public void saveData() {
        if (mFieldsHolder != null) {
            int count = mFieldsHolder.getChildCount();

            // Cleared first, so values of fields that are no longer in the form do not survive.
            PersistentData.clearAddressData();
            for (int i = 0; i < count; i++) {
                AddressLineView val = (AddressLineView) mFieldsHolder.getChildAt(i);
                PersistentData.addAddressValue(val.getAddress().getName(), val.getText().toString());
            }
            PersistentData.setSavedAddressArea(mSelectedArea);
            PersistentData.setSavedAddressSubArea(mSelectedSubArea);
            PersistentData.setSavedAddressCity(mSelectedCity);
        }
    }

    /**
     * Reverse of saveData: rows take cached text only where a value exists, and saved selections
     * replace the ones from onCreate only when valid, so an area id of Area.INVALID_ID, a city id
     * of -100 or an empty street name keeps the earlier value.
     */
    private void loadCacheData() {
        if (mFieldsHolder != null) {
            int count = mFieldsHolder.getChildCount();
            HashMap<String, String> data = PersistentData.getSavedAddressValues();
            if (data != null) {

                for (int i = 0; i < count; i++) {
                    AddressLineView val = (AddressLineView) mFieldsHolder.getChildAt(i);
                    // A cached value here also replaces a postcode prefilled by buildDynamicForm,
                    // because this runs after the prefill.
                    String cachedValue = data.get(val.getAddress().getName());

                    if (cachedValue != null) {
                        val.setText(cachedValue);
                    }
                }
            }
            Area savedArea = PersistentData.getSavedAddressArea();
            if (savedArea != null && savedArea.getId() != Area.INVALID_ID) {
                mSelectedArea = savedArea;
            }

            Area savedSubArea = PersistentData.getSavedAddressSubArea();
            if (savedSubArea != null && savedSubArea.getId() != Area.INVALID_ID) {
                mSelectedSubArea = savedSubArea;
            }

            City savedCity = PersistentData.getSavedAddressCity();
            if (savedCity != null && savedCity.getId() != -100) {
                mSelectedCity = savedCity;
            }

            String savedStreetName = PersistentData.getSavedAddressStreetName();
            if (savedStreetName != null && savedStreetName.length() > 0) {
                mStreetName = savedStreetName;
            }
        }
    }

    /**
     * Rebuilds every row from scratch and may run twice, once from onCreateView and once from the
     * field callback, which is why existing rows are removed first.
     */
    private void buildDynamicForm() {

        if (mFieldsHolder == null || mFields == null) {
            return;
        }
        Context context = mFieldsHolder.getContext();
        mFieldsHolder.removeAllViews();

        // The extra area field is added only in areas mode, and only when the configuration
        // enables the sub-area drop-down.
        boolean showDropDownSiblingAreas = ServiceManager.ConfigurationService().getConfiguration()
                .isShowSubAreasDropDown()
                && ServiceManager.ConfigurationService().isLocationAreas();
        if (showDropDownSiblingAreas) {
            // The scan leaves index at the sub-area field's position, or at mFields.size() if
            // there is none. For example, with [address_line1, areas, city] index is 1; entry 0 is
            // not named area, so the new field goes in at 1, giving [address_line1, area, areas,
            // city]. With no sub-area field, the new field is appended.
            int index = 0;
            for (DynamicAddress field : mFields) {
                if (SUB_AREA_TAG.equals(field.getName())) {
                    break;
                }
                index++;
            }

            // Only the entry just before the sub-area field is checked; because mFields is changed
            // in place, a second build finds the inserted field there and does not add another.
            DynamicAddress extraField = index > 0 ? mFields.get(index - 1) : null;
            boolean exists = extraField != null
                    && ADDITIONAL_AREA_TAG.equals(extraField.getName());

            if (!exists) {
                DynamicAddress mainArea = new DynamicAddress();
                mainArea.setLabel(getString(R.string.STRING_AREA));
                mainArea.setName(ADDITIONAL_AREA_TAG);
                mainArea.setRequired(true);
                mainArea.setVisible(true);
                mFields.add(index, mainArea);
            }
        }
        // One row per configured field, including fields marked invisible.
        for (DynamicAddress address : mFields) {

            AddressLineView row = new AddressLineView(context, address);
            mFieldsHolder.addView(row);

            // Only a visible postcode row is prefilled.
            if (mPostcode != null && address.getName().equalsIgnoreCase(POSTCODE_TAG)
                    && address.getVisibility() == true) {
                row.setText(mPostcode);
            }
        }

        // Cached selections are restored before the rows are configured, so the configure methods
        // show the restored city and areas.
        loadCacheData();

        configureAddressFields();
    }

    /**
     * Shows the loading indicator until the field request resolves; when a city request is also
     * needed, the indicator is hidden as soon as that request starts, not when it ends.
     */
    private void getFields() {
        showLoading();
        ServiceManager.ConfigurationService().getDynamicFormConfig(
                new BaseApiCaller.onCompletedListerner<ArrayList<DynamicAddress>>() {

                    @Override
                    public void onSuccess(ArrayList<DynamicAddress> result) {
                        Log.i("GOT ARRAY WITH", " SIZE = " + result.size());
                        mFields = result;
                        // Uses DynamicAddress's natural ordering; buildDynamicForm relies on this
                        // order when it places the extra area field.
                        Collections.sort(mFields);

                        // The city list is fetched only when none is stored; in both branches the
                        // form is built only after a city list is available.
                        if (PersistentData.getCityList().size() == 0) {
                            ServiceManager.AreaService().getAllCities(
                                    new BaseApiCaller.onCompletedListerner<ArrayList<City>>() {

                                        @Override
                                        public void onSuccess(ArrayList<City> result) {

                                            PersistentData.setCityList(result, mSelectedCity);

                                            buildDynamicForm();
                                        }

                                        @Override
                                        public void onFail(ApiError exception) {
                                            // The dialog appears only while attached and not
                                            // paused; buildDynamicForm is not called, so the form
                                            // stays empty.
                                            if (getActivity() != null && !paused) {
                                                Dialog dialog = UIUtils
                                                        .createDialogMessage(
                                                                getActivity(),
                                                                false,
                                                                false,
                                                                false,
                                                                "",
                                                                getResources()
                                                                        .getString(
                                                                                R.string.STRING_TIMEOUT),
                                                                "", "");
                                                dialog.show();
                                            }
                                        }

                                    });
                        }
                        else {
                            buildDynamicForm();
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFail(ApiError exception) {

                        // On a failed field request mFields stays null, so any later
                        // buildDynamicForm call also returns early.
                        if (getActivity() != null && !paused) {
                            Dialog dialog = UIUtils.createDialogMessage(getActivity(), false, false,
                                    false, "", getResources().getString(R.string.STRING_TIMEOUT),
                                    "", "");
                            dialog.show();
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * The modes are checked in this order and only the first match is configured; if none matches,
     * the rows stay plain, with no pickers.
     */
    private void configureAddressFields() {
        if (ServiceManager.ConfigurationService().isLocationAreas()) {
            configureAddressFieldArea();
        }
        else if (ServiceManager.ConfigurationService().isLocationPolygons()) {
            configureAddressFieldPolygon();
        }
        else if (ServiceManager.ConfigurationService().isLocationPostcode()) {
            configureAddressFieldPostcode();
        }
    }

    /**
     * The city row becomes a non-editable tap target; its text is set only for a city whose id is
     * not -100.
     */
    private void configureCityField() {
        mCityView = (AddressLineView) mFieldsHolder.findViewWithTag(CITY_TAG);
        if (mCityView != null) {
            mCityView.setVisibility(View.VISIBLE);
            if (mSelectedCity != null && mSelectedCity.getId() != -100) {
                mCityView.setText(mSelectedCity.getTitle());
                mCityView.setEnabled(shouldViewBeEnabled());
            }

            mCityView.setNotEditable();
            mCityView.setOnClickListener(this);
        }
    }

    /**
     * In polygon mode one street-line row becomes a tappable, non-editable entry point to
     * AdvancedPolygonSearch and is kept in mSubAreaView.
     */
    private void configureAddressFieldPolygon() {

        configureCityField();

        boolean found = false;
        String tag = null;
        String fallBackTag = null;

        // Prefer the first required visible street line, otherwise the first visible one
        for (DynamicAddress dynamicField : mFields) {
            if (!dynamicField.getName().contains(STREET_NAME_BASE_TAG)) {
                continue;
            }

            if (dynamicField.getRequired() == true && dynamicField.getVisibility() == true) {
                found = true;
                tag = dynamicField.getName();
                fallBackTag = tag;
                break;
            }
            else if (dynamicField.getVisibility() == true && !found) {
                found = true;
                tag = dynamicField.getName();
            }
        }

        // The chosen tag falls back from the first required visible line, to the first visible
        // line, to STREET_NAME_1_TAG. Example: address_line1 is visible and optional,
        // address_line2 is visible and required; the loop first sets tag to address_line1, then
        // breaks on address_line2, so fallBackTag is address_line2.
        if (fallBackTag == null) {
            fallBackTag = tag;
            if (fallBackTag == null) {
                fallBackTag = STREET_NAME_1_TAG;
            }
        }

        mSubAreaView = (AddressLineView) mFieldsHolder.findViewWithTag(fallBackTag);
        if (mSubAreaView != null) {
            // Fills the row with the street name, or with the sub-area title when there is no
            // street name.
            populateAddress(mSubAreaView);
            mSubAreaView.setNotEditable();
            mSubAreaView.setOnClickListener(this);
        }
    }

    /**
     * Areas mode wires three tap targets: the city row, the optional main-area row and the
     * sub-area row.
     */
    private void configureAddressFieldArea() {
        configureCityField();
        mSubAreaView = (AddressLineView) mFieldsHolder.findViewWithTag(SUB_AREA_TAG);

        mAreaView = (AddressLineView) mFieldsHolder.findViewWithTag(ADDITIONAL_AREA_TAG);
        if (mAreaView != null) {
            mAreaView.setVisibility(View.VISIBLE);
            mAreaView.setNotEditable();
            mAreaView.setOnClickListener(this);
            updateAreaField(mAreaView, mSelectedArea);
        }

        if (mSubAreaView != null) {
            mSubAreaView.setVisibility(View.VISIBLE);
            // Set to an empty list rather than null, so a tap on the sub-area row does not start
            // its own load; the search below fills the list once a city is known.
            mSubAreaList = new ArrayList<Area>();
            mSubAreaView.setNotEditable();
            mSubAreaView.setOnClickListener(this);

            if (mSelectedCity != null && mSelectedCity.getId() != -100) {
                updateAreasList(mSelectedCity.getId());
            }

            updateAreaField(mSubAreaView, mSelectedSubArea);
        }
    }

    /**
     * The main area counts as required unless there is no main-area row, or unless a city is
     * chosen and its loaded area list is empty. Example: city id 5 with mAreaList empty gives
     * false; with mAreaList still null it gives true.
     */
    private boolean isAreaRequired() {
        return mAreaView != null
                && (mSelectedCity == null || mSelectedCity.getId() == -100
                        || mAreaList == null || mAreaList.size() != 0);
    }

    /**
     * With a main-area row: if no area is chosen, this follows isAreaRequired; if one is chosen,
     * it is true only when that area's sub-area list is non-empty. Without a main-area row it uses
     * the same rule as isAreaRequired, applied to the sub-area list.
     */
    private boolean isSubAreaRequired() {
        if (mAreaView != null) {
            if (mSelectedArea == null || mSelectedArea.getId() == Area.INVALID_ID) {
                return isAreaRequired();
            }
            else if (mSubAreaList != null && mSubAreaList.size() != 0) {
                return true;
            }
        }
        else {
            return mSelectedCity == null || mSelectedCity.getId() == -100
                    || mSubAreaList == null || mSubAreaList.size() != 0;
        }
        return false;
    }

    /**
     * A valid area shows its title. Otherwise, once a city is chosen, the row shows a disabled
     * not-required label when its level is not required, or blank and enabled when it is; with no
     * chosen city the row's text is left unchanged.
     */
    private void updateAreaField(AddressLineView areaField, Area area) {
        if (area != null && area.getId() != Area.INVALID_ID) {
            areaField.setText(area.getTitle());
            areaField.setEnabled(shouldViewBeEnabled());
        }
        else {

            if (mSelectedCity != null && mSelectedCity.getId() != -100) {
                if (areaField.getAddress().getName().equals(ADDITIONAL_AREA_TAG) == true
                        && this.isAreaRequired() == false) {
                    areaField.setText(getString(R.string.STRING_NOT_REQUIRED));
                    areaField.setEnabled(false);
                }
                else if (areaField.getAddress().getName().equals(SUB_AREA_TAG) == true
                        && this.isSubAreaRequired() == false) {
                    areaField.setText(getString(R.string.STRING_NOT_REQUIRED));
                    areaField.setEnabled(false);
                }
                else {
                    areaField.setText("");
                    areaField.setEnabled(true);
                }
            }
        }
    }

    private void configureAddressFieldPostcode() {
        configureCityField();

        mSubAreaView = (AddressLineView) mFieldsHolder.findViewWithTag(SUB_AREA_TAG);
        if (mSubAreaView != null) {
            mSubAreaView.setVisibility(View.VISIBLE);
            if (mPostcode != null && mPostcode.length() > 0) {
                mSubAreaView.setText(mPostcode);
                mSubAreaView.setEnabled(shouldViewBeEnabled());
            }
        }
    }

    /**
     * Always returns true, so each setEnabled(shouldViewBeEnabled()) call enables its row.
     */
    private boolean shouldViewBeEnabled() {
        return true;
    }

    /**
     * Text is picked in this order: street name, then the selected sub-area's title, then an empty
     * string.
     */
    private void populateAddress(AddressLineView tf) {

        String text = mStreetName;

        if (text == null || text.length() == 0) {

            text = mSelectedSubArea.getTitle();
        }

        if (text == null) {
            text = "";
        }

        tf.setText(text);

        if (!text.equals("")) {
            tf.setEnabled(shouldViewBeEnabled());
        }
        else {
            tf.setEnabled(true);
        }
    }

    /**
     * Copies the result into the existing list instead of replacing it. A single entry is selected
     * automatically, and a null result leaves the list as it was; in every case the sub-area row
     * is refreshed.
     */
    private void onSubAreasUpdate(ArrayList<Area> result) {
        if (result != null) {
            if (mSubAreaList == null) {
                mSubAreaList = new ArrayList<Area>();
            }

            mSubAreaList.clear();
            mSubAreaList.addAll(result);

            if (mSubAreaList.size() == 1) {
                mSelectedSubArea = mSubAreaList.get(0);

            }
        }
        updateAreaField(mSubAreaView, mSelectedSubArea);
    }

    /**
     * The main areas are the entries under the key returned by Utils.getLowestId. A single main
     * area is selected automatically, and when an area is selected its children from the registry
     * become the sub-area list.
     */
    private void onAreasUpdatedMainAreas(SparseArrayCompat<ArrayList<Area>> result) {
        mAreasRegistry = result;
        if (mAreaList == null) {
            mAreaList = new ArrayList<Area>();
        }

        mAreaList.clear();

        int parentId = Utils.getLowestId(result);

        if (mAreasRegistry.get(parentId) != null) {
            mAreaList.addAll(mAreasRegistry.get(parentId));
        }

        if (mAreaList.size() == 1) {
            mSelectedArea = mAreaList.get(0);
        }

        if (mSelectedArea != null && mSelectedArea.getId() != Area.INVALID_ID) {
            onSubAreasUpdate(mAreasRegistry.get(mSelectedArea.getId()));
        }

        updateAreaField(mAreaView, mSelectedArea);

    }

    /**
     * With a main-area row the registry is split into two levels; without one,
     * UIUtils.sparseArrayToList flattens it into a single sub-area list. A null result changes
     * nothing.
     */
    private void onAreasUpdated(SparseArrayCompat<ArrayList<Area>> result) {

        if (result != null) {
            if (mAreaView != null) {
                onAreasUpdatedMainAreas(result);
            }
            else {
                onSubAreasUpdate(UIUtils.sparseArrayToList(result));
            }
        }
    }

    /**
     * Looks up the areas of a city, and does nothing for city id -100. The first argument is the
     * negation of showMainAreas, which is true when the configuration asks for main areas or when
     * the form has a main-area row.
     */
    public void updateAreasList(int cityId) {
        if (cityId != -100) {
            showLoading();
            boolean showMainAreas = ServiceManager.ConfigurationService().getConfiguration()
                    .isShowMainAreas();
            showMainAreas = showMainAreas || mAreaView != null;
            ServiceManager.AreaService()
                    .areaSearch(
                            !showMainAreas,
                            "",
                            cityId,
                            -1,
                            new BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

                                @Override
                                public void onSuccess(
                                        SparseArrayCompat<ArrayList<Area>> areaRegistry) {
                                    onAreasUpdated(areaRegistry);
                                    hideLoading();
                                }

                                @Override
                                public void onFail(ApiError exception) {
                                    if (getActivity() != null && !paused) {
                                        String message = getString(R.string.STRING_ERROR_OCCURRED);

                                        // A message from the server is shown instead of the
                                        // generic error text when one is present.
                                        if (exception != null && exception.getMessage() != null) {
                                            message = exception.getMessage();
                                        }
                                        
                                        Dialog dialog = UIUtils.createDialogMessage(getActivity(),
                                                false, false, false, "", message, "", "");
                                        dialog.show();
                                    }
                                    hideLoading();
                                }
                            });
        }
    }

    /**
     * Null, not empty, marks the lists as not loaded, so the pickers know to request them again.
     */
    private void clearAreasLists() {
        mAreasRegistry = null;
        mAreaList = null;
        mSubAreaList = null;
    }

    /**
     * Acts only when the id differs or either city is null. In areas mode it clears both area
     * levels, resets their rows and reloads areas for the new city; in other modes updateSubArea
     * clears the sub-area or street row with an empty street name.
     */
    private void updateSelectedCity(City selectedCity) {
        if (selectedCity == null || mSelectedCity == null
                || mSelectedCity.getId() != selectedCity.getId()) {
            mSelectedCity = selectedCity;
            mCityView.setText(mSelectedCity.getTitle());

            if (ServiceManager.ConfigurationService().isLocationAreas()) {
                clearAreasLists();
                mSelectedSubArea = new Area();
                mSubAreaView.setText("");
                mSubAreaView.setEnabled(true);
                if (mAreaView != null) {
                    mSelectedArea = new Area();
                    mAreaView.setText("");
                    mAreaView.setEnabled(true);
                }
                updateAreasList(mSelectedCity.getId());
            }
            else {
                updateSubArea(new Area(), "");
            }
        }
    }

    /**
     * With more than one city a picker dialog opens. With exactly one, that city is applied unless
     * it is already selected. A null or empty list does nothing.
     */
    private void showCityPicker() {
        if (PersistentData.getCityList() != null && PersistentData.getCityList().size() > 1) {
            CitySelectionDialog citySpinner = new CitySelectionDialog(getActivity(),
                    PersistentData.getCityList(), new CitySelectionDialog.OnCitySelectedListener() {

                        @Override
                        public void onItemSelected(City city) {

                            if (city != null) {
                                updateSelectedCity(city);
                            }
                        }
                    });

            if (mSelectedCity != null) {
                citySpinner.setSelectedItem(mSelectedCity);
            }

            citySpinner.show();
        }
        else if (PersistentData.getCityList() != null && PersistentData.getCityList().size() > 0) {
            City firstCity = PersistentData.getCityList().get(0);
            if (mSelectedCity == null || mSelectedCity.getId() != firstCity.getId()) {
                updateSelectedCity(firstCity);
            }
        }
    }

    /**
     * A dialog opens only when there is more than one sub-area; a single one was already selected
     * by onSubAreasUpdate. A null list starts a load only if there is no main-area row, or if the
     * main areas are also unloaded, and only for a chosen city whose id is not -100.
     */
    private void showSubAreaPicker() {
        if (mSubAreaList != null && mSubAreaList.size() > 1) {
            AreaSelectionDialog areaSpinner = new AreaSelectionDialog(getActivity(), mSubAreaList,
                    new AreaSelectionDialog.OnAreaSelectedListener() {

                        @Override
                        public void onItemSelected(Area area) {
                            mSelectedSubArea = area;
                            updateAreaField(mSubAreaView, mSelectedSubArea);
                        }
                    }, getString(R.string.choose_area_label));

            if (mSelectedSubArea != null) {
                areaSpinner.setSelectedItem(mSelectedSubArea);
            }
            areaSpinner.show();
        }
        else if (mSubAreaList == null) {
            boolean proceed = false;
            if (mAreaView != null && mAreaList == null) {
                proceed = true;
            }
            else if (mAreaView == null) {
                proceed = true;
            }

            if (proceed && mSelectedCity != null && mSelectedCity.getId() != -100) {
                updateAreasList(mSelectedCity.getId());
            }
        }
    }

    /**
     * Picking a main area clears the sub-area selection and list first, then refills the sub-areas
     * from mAreasRegistry using the new area's id, so mSelectedArea must be set before that
     * lookup.
     */
    private void showAreaPicker() {
        if (mAreaList != null && mAreaList.size() > 1) {
            AreaSelectionDialog areaSpinner = new AreaSelectionDialog(getActivity(), mAreaList,
                    new AreaSelectionDialog.OnAreaSelectedListener() {

                        @Override
                        public void onItemSelected(Area area) {

                            mSelectedSubArea = new Area();
                            if (mSubAreaList != null) {
                                mSubAreaList.clear();
                            }
                            mSelectedArea = area;
                            updateAreaField(mAreaView, mSelectedArea);
                            onSubAreasUpdate(mAreasRegistry.get(mSelectedArea.getId()));
                        }
                    }, getString(R.string.STRING_CHOOSE_DISTRICT));

            if (mSelectedArea != null) {
                areaSpinner.setSelectedItem(mSelectedArea);
            }
            areaSpinner.show();
        }
        else if (mAreaList == null && mSelectedCity != null
                && mSelectedCity.getId() != -100) {
            updateAreasList(mSelectedCity.getId());
        }
    }

    /**
     * The save button is recognised by its id and the rows by their tags. The polygon check is a
     * separate if, not part of the else-if chain, so in polygon mode a tap on the row held in
     * mSubAreaView opens the search.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_address_save_button) {
            saveAddress();
        }
        else {
            if (CITY_TAG.equals(v.getTag())) {
                showCityPicker();
            }
            else if (SUB_AREA_TAG.equals(v.getTag())) {
                if (ServiceManager.ConfigurationService().isLocationAreas()) {
                    showSubAreaPicker();
                }
            }
            else if (ADDITIONAL_AREA_TAG.equals(v.getTag())) {
                if (mAreaView != null) {
                    showAreaPicker();
                }
            }

            if (mSubAreaView != null && v.getTag() != null
                    && ServiceManager.ConfigurationService().isLocationPolygons()) {

                // Compares tags, so any view carrying the same tag as that row starts the search.
                if (mSubAreaView.getTag().equals(v.getTag())) {
                    Intent advancedSearch = new Intent(getActivity(), AdvancedPolygonSearch.class);
                    // The current row text travels as current_address, and the city only when its
                    // id is not -100; the result comes back to onActivityResult with
                    // POLYGON_ADVANCED_SEARCH.
                    advancedSearch.putExtra("current_address", mSubAreaView.getText().toString());
                    if (mSelectedCity != null && mSelectedCity.getId() != -100) {
                        advancedSearch.putExtra(CITY_TAG, mSelectedCity);
                    }
                    startActivityForResult(advancedSearch, POLYGON_ADVANCED_SEARCH);
                }

            }
        }
    }

    /**
     * A null street name makes the row show the area title; an empty string clears the row.
     */
    private void updateSubArea(Area area, String streetName) {
        mSelectedSubArea = area;

        if (mSubAreaView != null) {
            if (streetName != null) {
                mSubAreaView.setText(streetName);
            }
            else {
                mSubAreaView.setText(mSelectedSubArea.getTitle());
            }
        }
    }

    /**
     * createAddress receives the collected form values in place of this fragment's own request;
     * addressCreated is called after that request succeeds.
     */
    public interface CreateAddressListener {
        void createAddress(HashMap<String, String> values);

        void addressCreated();
    }

    /**
     * Nothing changes unless selected_subarea is present; the returned city is applied only
     * together with an area.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == POLYGON_ADVANCED_SEARCH && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                Area area = null;
                String streetName = null;
                City currentCity = null;

                if (extras.containsKey("selected_subarea")) {
                    area = extras.getParcelable("selected_subarea");
                }

                if (extras.containsKey("street_name")) {
                    streetName = extras.getString("street_name");
                }
                
                if (extras.containsKey("city")) {
                    currentCity = extras.getParcelable("city");
                }

                if (area != null) {
                    updateSubArea(area, streetName);
                    if(currentCity != null) {
                        mSelectedCity = currentCity;
                        if(mCityView != null) {
                            mCityView.setText(mSelectedCity.getTitle());
                        }
                    }
                }
            }
        }
    }

    /**
     * Validates the location for the active mode. Any non-null emptyField ends in an is-mandatory
     * toast. Polygon mode needs a sub-area with both coordinates unequal to Area.INVALID_LOCATION,
     * and sends area_id only when the id is valid. Postcode mode validates asynchronously. Areas
     * mode checks the sub-area first, then the main area; when neither is required, nothing is
     * sent and no toast appears.
     */
    public void saveAddress() {
        String emptyField = null;
        HashMap<String, String> values = new HashMap<String, String>();
        if (mSelectedCity != null) {
            values.put("city_id", "" + mSelectedCity.getId());
        }
        if (ServiceManager.ConfigurationService().isLocationPolygons()) {
            if (mSelectedSubArea != null
                    && mSelectedSubArea.getLatitude() != Area.INVALID_LOCATION
                    && mSelectedSubArea.getLongitude() != Area.INVALID_LOCATION) {

                values.put("lat", "" + mSelectedSubArea.getLatitude());
                values.put("lng", "" + mSelectedSubArea.getLongitude());

                if (mSelectedSubArea.getId() != Area.INVALID_ID) {
                    values.put("area_id", "" + mSelectedSubArea.getId());
                }
                createAddressRequest(values);
            }
            else {

                emptyField = "";
                if (mSubAreaView != null) {
                    emptyField = mSubAreaView.getAddress().getLabel();
                }
            }
        }
        else if (ServiceManager.ConfigurationService().isLocationPostcode()) {

            // In postcode mode the sub-area row holds the postcode the user typed.
            validatePostCodeAndCreateAddress(mSubAreaView.getText().toString());

        }
        else if (ServiceManager.ConfigurationService().isLocationAreas()) {
            if (isSubAreaRequired()) {

                if (mSelectedSubArea != null && mSelectedSubArea.getId() != Area.INVALID_ID) {
                    values.put("area_id", "" + mSelectedSubArea.getId());
                    createAddressRequest(values);
                }
                else {
                    emptyField = "";
                    if (mSubAreaView != null) {
                        emptyField = mSubAreaView.getAddress().getLabel();
                    }
                }
            }
            else if (isAreaRequired()) {
                if (mSelectedArea != null && mSelectedArea.getId() != Area.INVALID_ID) {
                    values.put("area_id", "" + mSelectedArea.getId());
                    createAddressRequest(values);
                }
                else {
                    emptyField = "";
                    if (mAreaView != null) {
                        emptyField = mAreaView.getAddress().getLabel();
                    }

                }
            }
        }

        // A missing row leaves emptyField as an empty string, so the toast still appears with
        // empty quotes. Example: label Area gives 'Area ' followed by the mandatory text.
        if (emptyField != null) {
            emptyField = "'" + emptyField + "' "
                    + getResources().getString(R.string.STRING_IS_MANDATORY);
            Toast.makeText(getActivity(), emptyField, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Walks the rows in order: the first required, visible, empty row stops the request with a
     * toast, and each non-empty row adds its text under its field name. A row named city_id or
     * area_id would replace the value passed in.
     */
    private void createAddressRequest(HashMap<String, String> values) {
        if (values == null || mFieldsHolder == null) {
            return;
        }

        int size = mFieldsHolder.getChildCount();

        String emptyField = null;

        AddressLineView iterator = null;
        for (int i = 0; i < size; i++) {

            iterator = (AddressLineView) mFieldsHolder.getChildAt(i);

            DynamicAddress dynamicField = iterator.getAddress();

            // Example: a required visible street row with text Main and an optional empty floor
            // row: the street is added, the floor is skipped and no toast is shown.
            if (dynamicField.getRequired() == true && dynamicField.getVisibility() == true
                    && iterator.getText().length() == 0) {
                emptyField = dynamicField.getLabel();
                break;
            }
            else if (iterator.getText().length() > 0) {
                values.put(dynamicField.getName(), iterator.getText().toString());
            }

        }

        if (emptyField != null) {
            emptyField = "'" + emptyField + "' "
                    + getResources().getString(R.string.STRING_IS_MANDATORY);
            Toast.makeText(getActivity(), emptyField, Toast.LENGTH_LONG).show();
            return;
        }

        if(mListener != null) {
            mListener.createAddress(values);
            return;
        }
        createAddress(values);
    }

    /**
     * Posts the values through the customer service; the success toast appears only when not
     * paused, and a failure toast only when attached and not paused.
     */
    private void createAddress(HashMap<String, String> values) {
        showLoading();
        ServiceManager.CustomerService().createAddress(values, new BaseApiCaller.onCompletedListerner<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                if (!paused) {

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.STRING_CREATING_ADDRESS),
                            Toast.LENGTH_LONG).show();
                }
                hideLoading();

                if (mListener != null) {

                    mListener.addressCreated();
                }
            }

            @Override
            public void onFail(ApiError exception) {
                hideLoading();
                if (!paused && getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.error_creating_address,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * On success, the first area in the list under the registry's first key becomes the selected
     * sub-area, and its id is sent as area_id with city_id through createAddressRequest, so the
     * row checks still apply. An empty result shows the invalid-postcode toast.
     */
    private void validatePostCodeAndCreateAddress(final String postcode) {
        showLoading();

        ServiceManager.AreaService().validatePostcode(postcode,
                new BaseApiCaller.onCompletedListerner<SparseArrayCompat<ArrayList<Area>>>() {

                    @Override
                    public void onSuccess(SparseArrayCompat<ArrayList<Area>> result) {

                        if (result != null && result.size() > 0) {
                            int key = result.keyAt(0);
                            ArrayList<Area> resultList = result.get(key);

                            Area validatedArea = resultList.get(0);

                            mSelectedSubArea = validatedArea;

                            HashMap<String, String> values = new HashMap<String, String>();
                            if (mSelectedCity != null) {
                                values.put("city_id", "" + mSelectedCity.getId());
                            }
                            values.put("area_id", "" + validatedArea.getId());

                            createAddressRequest(values);
                        }
                        else {
                            Toast.makeText(getActivity(),
                                    getString(R.string.invalid_postcode),
                                    Toast.LENGTH_LONG).show();
                        }

                        hideLoading();
                    }

                    @Override
                    public void onFail(ApiError exception) {
                        hideLoading();
                        
                        if (getActivity() != null && !paused) {
                            // Error code 3 from the area service is reported as an invalid
                            // postcode; any other failure shows the server message or the generic
                            // error text in a dialog.
                            if (ServiceManager.AreaService().getError().getCode() == 3) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.invalid_postcode),
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                String message = getString(R.string.STRING_ERROR_OCCURRED);

                                if (exception != null && exception.getMessage() != null
                                        && exception.getMessage().length() > 0) {
                                    message = exception.getMessage();
                                }
                                Dialog dialog = UIUtils.createDialogMessage(getActivity(), 0, false, false, false, "",
                                        message, "", "");
                                dialog.show();
                            }
                        }
                    }
                });
    }

    /**
     * Returns null as this screen's name.
     */
    @Override
    protected String getScreenName() {
        return null;
    }
}
