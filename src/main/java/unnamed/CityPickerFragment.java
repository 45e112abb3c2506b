/*
 * Lists cities in a filterable picker and reports the chosen one to a parent fragment or activity
 * implementing Listener, otherwise to the base class. Cities come from a city-list request started
 * in loadItems, and once they arrive any current selection is passed to onCityCleared. While its
 * view exists the fragment listens on the default EventBus and moves its selection to the city in
 * each CityChangedEvent.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.configuration.FormElement;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public class CityPickerFragment extends ItemPickerFragment<City> {

    private Listener cityListener;

    /**
     * Label of the "city" form element if one is configured, else null.
     */
    private static String getCityFormName() {
        FormElement element = FormElement.findByKey("city");
        return element != null ? element.getLabel() : null;
    }

    public static CityPickerFragment newInstance(City city) {
        CityPickerFragment fragment = new CityPickerFragment();
        fragment.setArguments(createArguments(city, getCityFormName(), R.string.NEXTGEN_CITY));
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment is checked before the activity.
        if (getParentFragment() instanceof Listener) {
            try {
                cityListener = (Listener) getParentFragment();
            } catch (ClassCastException ignore) {
            }
        } else if (activity instanceof Listener) {
            try {
                cityListener = (Listener) activity;
            } catch (ClassCastException ignore) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Fast scroll is switched off entirely on API level 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            listView.setFastScrollAlwaysVisible(false);
            listView.setFastScrollEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEvent(CityChangedEvent event) {
        // The event's city is selected as given, even when it is null.
        setSelectedItem(event.city);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        cityListener = null;
    }

    @Override
    protected void notifySelection() {
        if (cityListener != null) {
            cityListener.onCitySelected(selectedItem);
        } else {
            super.notifySelection();
        }
    }

    @Override
    public int getLayoutId() {
        // A fixed value, where AreaPickerFragment returns its picker type.
        return 2;
    }

    @Override
    public void onStart() {
        AnalyticsTracker.trackCityListDisplay();
        super.onStart();
    }

    @Override
    protected String getScreenKey() {
        return null;
    }

    @Override
    protected BaseFilterAdapter<City> getAdapter() {
        if (adapter == null) {
            adapter = new CityAdapter(this);
        }
        return adapter;
    }

    /**
     * Puts whatever list arrives into the picker, then hands any current selection to
     * onCityCleared. Errors are ignored.
     */
    private ResponseListener<ArrayList<City>> cityCallback = new ResponseListener<ArrayList<City>>() {
        @Override
        public void onSuccess(ArrayList<City> data) {
            CityPickerFragment.this.setItems(data);
            if (CityPickerFragment.this.cityListener != null && CityPickerFragment.this.selectedItem != null) {
                cityListener.onCityCleared(CityPickerFragment.this.selectedItem);
            }
        }

        @Override
        public void onError(ApiError error) {
        }
    };

    @Override
    protected void loadItems() {
        // Clears old cities before the request, so they are not shown while the new list loads.
        clearItems();
        prepareTask(new CityListRequest(this, cityCallback));
    }

    /**
     * The host's hooks for a pick and for the selection reported after a reload.
     */
    public interface Listener {

        void onCitySelected(City city);

        void onCityCleared(City city);
    }

}
