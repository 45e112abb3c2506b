/*
 * Country picker built on ItemPickerFragment. loadItems sends a country list request whose
 * callback fills the list through setItems. A tap is reported to a CountrySelectionListener found
 * on the parent fragment or activity, or otherwise through the base class's listener. Empty event
 * handlers stop the base class from reloading on language changes and data resets.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

import com.global.foodpanda.android.data.models.Country;
import com.global.hellofood.android.R;

import java.util.ArrayList;

public class CountryPickerFragment extends ItemPickerFragment<Country> {

    private CountrySelectionListener countryListener;

    /**
     * Errors are ignored, so the list keeps its current items, which are none on the first load.
     */
    private ResponseListener<ArrayList<Country>> countriesCallback = new ResponseListener<ArrayList<Country>>() {
        @Override
        public void onSuccess(ArrayList<Country> result) {
            setItems(result);
        }

        @Override
        public void onError(ApiError exception) {
        }
    };

    /**
     * The given country becomes the preselected item; the title string is null, so the header uses
     * the string resource id.
     */
    public static CountryPickerFragment newInstance(Country countries) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        fragment.setArguments(createArguments(countries, null, R.string.NEXTGEN_COUNTRY));
        return fragment;
    }

    public interface CountrySelectionListener {
        void onCountrySelected(Country country);
    }

    @Override
    protected void loadItems() {
        // The request is handed to prepareTask; countriesCallback puts the result into the list.
        prepareTask(new CountryListRequest(this, countriesCallback));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment is preferred over the activity; the listener stays null if neither
        // implements the interface.
        if (getParentFragment() instanceof CountrySelectionListener) {
            try {
                countryListener = (CountrySelectionListener) getParentFragment();
            } catch (ClassCastException e) {
            }
        } else {
            if (activity instanceof CountrySelectionListener) {
                try {
                    countryListener = (CountrySelectionListener) activity;
                } catch (ClassCastException e) {
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        countryListener = null;
    }

    /**
     * These empty overrides replace the base reloadItems calls, so the country list is not
     * reloaded on these events.
     */
    @Override
    public void onEvent(LanguageChangedEvent ignore) {
    }

    @Override
    public void onEvent(DataResetEvent ignore) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the dialog window when the soft keyboard opens, so the keyboard does not cover
        // the list.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void notifySelection() {
        if (countryListener != null) {
            countryListener.onCountrySelected(selectedItem);
        } else {
            // notify parent
            super.notifySelection();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected String getScreenKey() {
        return null;
    }
}
