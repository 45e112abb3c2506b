/*
 * Shows a filterable list of areas for one city, acting either as the district picker or as the
 * area picker nested under a chosen district. The pick goes to a parent fragment or activity that
 * implements Listener, or else to the base class. Factory methods pack the city, district,
 * preselected item and picker type into arguments, and onCreate unpacks them before the base class
 * sets up; saved state then overrides city and district. While the view exists the fragment
 * listens on the default EventBus, where a city change reloads the list and an area change either
 * marks the selection or swaps in a new district's sub-areas. Items come from the district's own
 * sub-areas when present, otherwise from a city-areas request.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public class AreaPickerFragment extends ItemPickerFragment<Area> {

    /**
     * City whose areas are listed; it also supplies the adapter's city name and gates the
     * analytics call in onStart.
     */
    private City city;
    /**
     * For the area picker, the district whose sub-areas are listed. The district picker gets null
     * here because newDistrictInstance passes its district as the preselected item instead.
     */
    private Area district;
    // 3 = district picker, 4 = area picker
    private int type = 4;
    /**
     * Set in onAttach from the parent fragment or activity and cleared in onDetach; while null,
     * notifySelection falls back to the base class.
     */
    private Listener areaListener;

    /**
     * The given district becomes the preselected item, and the district argument stays null, so
     * loadItems requests the whole city list.
     */
    public static AreaPickerFragment newDistrictInstance(City city, Area district) {
        AreaPickerFragment fragment = new AreaPickerFragment();
        fragment.setArguments(createArgs(city, null, district, 3));
        return fragment;
    }

    /**
     * The district narrows the list to its sub-areas, and area is the preselected item.
     */
    public static AreaPickerFragment newAreaInstance(City city, Area district, Area area) {
        AreaPickerFragment fragment = new AreaPickerFragment();
        fragment.setArguments(createArgs(city, district, area, 4));
        return fragment;
    }

    /**
     * Chooses the form key and title by type: 3 gives key "district" and NEXTGEN_DISTRICT, and any
     * other value keeps "area" and NEXTGEN_AREA. The label comes from the form element when one is
     * configured, else null.
     */
    private static Bundle createArgs(City city, Area district, Area area, int type) {
        String key = "area";
        int titleId = R.string.NEXTGEN_AREA;
        if (type == 3) {
            key = "district";
            titleId = R.string.NEXTGEN_DISTRICT;
        }
        FormElement element = FormElement.findByKey(key);
        Bundle args = createArguments(area, element != null ? element.getLabel() : null, titleId);
        // createArguments may return null, so an empty bundle still carries city, district and
        // type.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("city", city);
        args.putParcelable("district", district);
        args.putInt("type", type);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getArguments() != null) {
            type = getArguments().getInt("type", type);
            city = getArguments().getParcelable("city");
            district = getArguments().getParcelable("district");
        }
        // Saved state is read after the arguments, so a city or district changed by events after
        // creation wins on recreation.
        if (savedInstanceState != null) {
            city = savedInstanceState.getParcelable("city");
            district = savedInstanceState.getParcelable("district");
        }
        super.onCreate(savedInstanceState);
        // getAdapter builds the adapter from city on its first call, so city has to be filled in
        // before this line.
        getAdapter().setEmptyEnabled(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment takes priority over the activity; if neither implements Listener,
        // notifySelection uses the base class.
        if (getParentFragment() instanceof Listener) {
            try {
                areaListener = (Listener) getParentFragment();
            } catch (ClassCastException ignore) {
            }
        } else if (activity instanceof Listener) {
            try {
                areaListener = (Listener) activity;
            } catch (ClassCastException ignore) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check keeps the fragment from being registered twice if the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Only a non-null city that differs from the current one renames the adapter and reloads.
     * Afterwards city is set to event.city in every case, so a null city clears it without a
     * reload.
     */
    public void onEvent(CityChangedEvent event) {
        if (event.city != null && (city == null || !city.equals(event.city))) {
            city = event.city;
            ((CityWithoutVendorsAdapter) getAdapter()).setCityName(city.getName());
            reloadItems();
            loadItems();
        }
        city = event.city;
    }

    /**
     * An event whose index matches this picker (see matchesEvent) marks the selection. For the
     * area picker, an index-1 event is a district change that replaces the list with the new
     * district's sub-areas, or clears it when the district is null.
     */
    public void onEvent(AreaChangedEvent event) {
        if (matchesEvent(event)) {
            setSelectedItem(event.area);
        } else if (event.index == 1 && type == 4) {
            district = event.area;
            if (district != null) {
                setItems(district.getSubAreas());
            } else {
                setItems((ArrayList<Area>) null);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        areaListener = null;
    }

    @Override
    protected void notifySelection() {
        if (areaListener != null) {
            // Passing type lets one listener tell district picks (3) from area picks (4).
            areaListener.onAreaSelected(selectedItem, type);
        } else {
            super.notifySelection();
        }
    }

    @Override
    public int getLayoutId() {
        // The picker type doubles as the value returned here.
        return type;
    }

    @Override
    public void onStart() {
        // Analytics is sent only for a city that has a name.
        if (city != null && city.getName() != null) {
            AnalyticsTracker.trackAreaListDisplay(city);
        }
        super.onStart();
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    private boolean matchesEvent(AreaChangedEvent event) {
        // The district picker follows index 1 and the area picker follows index 2; for example,
        // type 4 with index 2 gives true, and type 4 with index 1 gives false.
        return event.index == 2 && type == 4 ||
                event.index == 1 && type == 3;
    }

    @Override
    protected BaseFilterAdapter<Area> getAdapter() {
        // Created once; an empty name is used while the city is unknown.
        if (adapter == null) {
            String cityName = city != null ? city.getName() : "";
            adapter = new CityWithoutVendorsAdapter(this, cityName);
        }
        return adapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("city", city);
        outState.putParcelable("district", district);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadItems() {
        clearItems();
        // A district that already carries sub-areas is shown without any request.
        if (district != null && district.getSubAreas() != null) {
            setItems(district.getSubAreas());
        } else {
            prepareTask(new CityAreasRequest(city, this, areaCallback));
        }
    }

    /**
     * Ignores a null response or null item list. Otherwise it fills the list and then reports the
     * current selection to onAreaCleared with this picker's type.
     */
    private ResponseListener<PagedResponse<Area>> areaCallback = new ResponseListener<PagedResponse<Area>>() {
        @Override
        public void onSuccess(PagedResponse<Area> response) {
            if (response != null && response.getItems() != null) {
                if (AreaPickerFragment.this.type == 4 && AreaPickerFragment.this.district != null) {
                    // only the sub-areas of the selected district are shown; nothing is set if it is missing
                    for (Area area : response.getItems()) {
                        if (area.equals(AreaPickerFragment.this.district)) {
                            AreaPickerFragment.this.setItems(area.getSubAreas());
                            break;
                        }
                    }
                } else {
                    AreaPickerFragment.this.setItems(response.getItems());
                }
                if (AreaPickerFragment.this.areaListener != null && AreaPickerFragment.this.selectedItem != null) {
                    AreaPickerFragment.this.areaListener.onAreaCleared(AreaPickerFragment.this.selectedItem, AreaPickerFragment.this.type);
                }
            }
        }

        // Errors are ignored, and the list stays as clearItems left it.
        @Override
        public void onError(ApiError error) {
        }
    };

    /**
     * Implemented by the parent fragment or activity that hosts the picker.
     */
    public interface Listener {

        void onAreaSelected(Area area, int type);

        void onAreaCleared(Area area, int type);
    }
}
