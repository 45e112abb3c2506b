/*
 * Hosts picker pages in a ViewPager inside a full-width dialog and hands the edited
 * CountryLocalData to a Listener when the flow finishes. A CountryAreaManager holds the data.
 * Country, language, city, district and area picks arrive through the listener interfaces, are
 * written into the holder, set dataChanged and page the pager forward. The holder's progress comes
 * back as EventBus events, and only those stamped with its current request id are acted on. From
 * onSaveInstanceState until onResume, stateSaved blocks adapter refreshes, back-stack pops and the
 * finish callback. Loading starts and finishes are tracked and forwarded to the activity so that
 * any left open are closed on detach.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Language;
import com.global.hellofood.android.R;

import java.lang.reflect.Field;
import de.greenrobot.event.EventBus;

public class CountryDataPickerDialog extends BaseDialogFragment implements DialogInterface.OnKeyListener, LoadingEvents.LoadingListener,
        AreaPickerFragment.Listener, CityPickerFragment.Listener, CountryPickerFragment.CountrySelectionListener,
        LanguagePickerFragment.LanguageSelectionListener, AddressSearchFragment.AreaSelectionListener {

    /**
     * Picker type to open at first; reset to 0 once applyInitialPicker has moved there.
     */
    private int initialPicker = 0;
    /**
     * Page to show or restore, kept current by the page listener and the selection handlers.
     */
    private int currentPosition = 0;

    /**
     * Set whenever a pick changes the data and passed on to onPickerFinished.
     */
    private boolean dataChanged = false;
    /**
     * Starts true, so nothing refreshes or finishes before the first onResume.
     */
    private boolean stateSaved = true;

    private Listener callback;
    /**
     * The hosting activity, which receives every loading start and finish.
     */
    private LoadingEvents.LoadingListener pickerListener;

    private CountryDataPagerAdapter pagerAdapter;
    private ViewPager pager;
    private CountryAreaManager dataHolder;
    /**
     * Counts loadings started but not yet finished, so onDetach can close them.
     */
    private ItemTracker pickerHistory = new ItemTracker();

    /**
     * displayOn becomes the initial picker type, and timeDialogTypes, when given, is handed to the
     * pager adapter. The country data is set on the instance and not in arguments, so after
     * recreation it comes from saved state.
     */
    public static CountryDataPickerDialog newInstance(CountryLocalData countryData, int displayOn, int[] timeDialogTypes) {
        CountryDataPickerDialog dialog = new CountryDataPickerDialog();
        dialog.setCountryData(countryData);
        Bundle args = new Bundle();
        args.putInt("initial_picker", displayOn);
        if (timeDialogTypes != null) {
            args.putIntArray("allowed_pickers", timeDialogTypes);
        }
        dialog.setArguments(args);
        return dialog;
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.TransparentBackgroundDialogFullWidth);

        int[] showPickers = getArguments() != null ? getArguments().getIntArray("allowed_pickers") : null;

        // Saved state wins over arguments, and current_position and data_changed come only from
        // saved state.
        if (savedInstanceState != null) {
            initialPicker = savedInstanceState.getInt("initial_picker", initialPicker);
            currentPosition = savedInstanceState.getInt("current_position", currentPosition);
            dataChanged = savedInstanceState.getBoolean("data_changed");
        } else if (getArguments() != null) {
            initialPicker = getArguments().getInt("initial_picker", initialPicker);
        }

        // A holder set through setCountryData before onCreate is kept. Otherwise one is built from
        // the saved parcel, or from getCountryData, which falls back to AppConfig while there is
        // no holder.
        if (dataHolder == null) {
            CountryLocalData countryData = savedInstanceState == null ? getCountryData() : savedInstanceState.<CountryLocalData>getParcelable(
                    "country_data");
            dataHolder = new CountryAreaManager(countryData, this, false);
        }
        pagerAdapter = new CountryDataPagerAdapter(getChildFragmentManager(), dataHolder, showPickers, initialPicker);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement LoadingListener, or this cast throws.
        pickerListener = (LoadingEvents.LoadingListener) activity;

        // A callback given through setCallback is kept; otherwise the parent fragment is tried
        // before the activity.
        if (callback == null) {
            if (getParentFragment() instanceof Listener) {
                callback = (Listener) getParentFragment();
            } else if (activity instanceof Listener) {
                callback = (Listener) activity;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here on, refreshes and finish callbacks are allowed again.
        stateSaved = false;
        if (dataHolder == null) {
            // With no data holder there is nothing to show, so the dialog closes.
            dismissAllowingStateLoss();
        } else {
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
                if (pager != null) {
                    pager.setCurrentItem(currentPosition, true);
                }
            }
        }
    }

    private void refreshPickers() {
        // Skipped between onSaveInstanceState and onResume, and onResume refreshes the adapter
        // anyway.
        if (!stateSaved && pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        // Resize mode for the soft keyboard is set only on API level 11 and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pending holder requests are cancelled before the listeners are dropped.
        dataHolder.cancelRequests();
        callback = null;

        // Drains pickerHistory by reporting the selected item as finished to the activity and
        // removing it from the tracker. It reports it as primary while any primary loads remain,
        // and loops until the count reaches zero.
        if (pickerHistory.getTotalCount() > 0) {
            while (pickerHistory.getTotalCount() > 0) {
                boolean isPrimary = pickerHistory.getPrimaryCount() > 0;
                int type = pickerHistory.getSelectedItem();
                pickerListener.onLoadingFinished(isPrimary, pickerHistory.getSelectedItem());
                pickerHistory.onLoadingFinished(isPrimary, type);
            }
        }
        pickerListener = null;
        // reset the support library's child fragment manager via reflection
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null; a missing field or denied access is rethrown as a RuntimeException.
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // On release of Back, if the current page has a child back stack, it is popped when state
        // is not saved, and the key is consumed either way. Otherwise false leaves Back to the
        // dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Fragment currentFragment = getFragmentAt(pager.getCurrentItem());
            if (currentFragment != null && currentFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                if (!stateSaved) {
                    currentFragment.getChildFragmentManager().popBackStackImmediate();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View bodyView = inflater.inflate(R.layout.country_data_picker_layout, container, false);
        pager = (ViewPager) bodyView.findViewById(R.id.pager);

        int padding = (int) getResources().getDimension(R.dimen.padding_16);
        pager.setPageMargin(padding);
        // Keeps up to five pages on each side of the current one alive.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageListener);

        return bodyView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs once the adapter is attached, so the pager can jump to the initial picker's page.
        applyInitialPicker();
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

        // The adapter is detached with the view, and onCreateView attaches it again.
        pager.setAdapter(null);
    }

    /**
     * Moves only forward, and only when the adapter has that page. For example, with the current
     * item 1, currentPosition 3 and 5 pages, it scrolls to 3; with the current item 4 it stays.
     */
    private void scrollToPending() {
        if (canShowPicker() && pager != null && currentPosition >= 0 && pager.getCurrentItem() < currentPosition &&
                pagerAdapter.getCount() > currentPosition) {
            pager.setCurrentItem(currentPosition, true);
        }
    }


    /**
     * A finished holder step refreshes the pages, retries the initial picker and catches up to a
     * pending position.
     */
    public void onEvent(TimedEvent event) {
        if (dataHolder.getRequestId() == event.timestamp && pagerAdapter != null) {
            refreshPickers();
            applyInitialPicker();
            scrollToPending();
        }
    }

    public void onEvent(AreaChangedEvent event) {
        // Index 1 means the area was updated, 2 a selection and 3 a dismissal; other indexes and
        // other request ids are ignored.
        if (dataHolder.getRequestId() == event.timestamp) {
            if (event.index == 1) {
                onAreaUpdated(event.area);
            } else if (event.index == 2) {
                handleAreaSelection(event.area, event.refreshing);
            } else if (event.index == 3) {
                handleAreaDismissal(event.area, event.refreshing);
            }
        }
    }

    private void applyInitialPicker() {
        // A position of 0 or below is not applied, so initialPicker stays pending and is retried
        // on the next TimedEvent.
        if (initialPicker > 0) {
            int position = pagerAdapter.getPositionForType(initialPicker);
            if (position > 0) {
                pager.setCurrentItem(position);
                currentPosition = position;
                initialPicker = 0;
            }
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tracked so the position survives save and restore; the keyboard is hidden on every
            // page change.
            currentPosition = position;
            AppInfo.hideKeyboard(getActivity(), pager);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set first, so no refresh or callback runs until onResume clears it.
        stateSaved = true;

        outState.putInt("initial_picker", initialPicker);
        if (pager != null) {
            // Stores the current page position under the key that onCreate reads back into
            // currentPosition.
            outState.putInt("current_position", pager.getCurrentItem());
        }
        outState.putBoolean("data_changed", dataChanged);
        // onCreate rebuilds the holder from this parcel.
        outState.putParcelable("country_data", dataHolder.getLocalData());
        super.onSaveInstanceState(outState);
    }

    private void onAreaUpdated(Area area) {
        refreshPickers();
    }

    private boolean canShowPicker() {
        // The stateSaved check keeps page changes from running after state is saved.
        return isResumed() && isAdded() && !isDetached() && !isRemoving() && getActivity() != null && !stateSaved;
    }

    private void handleAreaSelection(Area area, boolean refresh) {
        // The flow finishes only for a non-null area with the refresh flag set, a configuration
        // that does not require an address, and a callback. A true result clears the callback and
        // dismisses, so onDismiss does not call it again.
        boolean hasDistrictSelected = dataHolder.getLocalData() != null && dataHolder.getLocalData().getConfiguration() != null &&
                dataHolder.getLocalData().getConfiguration().isAddressRequired();
        if (area != null && refresh && !hasDistrictSelected && callback != null) {
            if (callback.onPickerFinished(dataHolder.getLocalData(), dataChanged)) {
                callback = null;
                dismissAllowingStateLoss();
            }
        }
    }

    private void handleAreaDismissal(Area area, boolean refresh) {
        // Same as handleAreaSelection, but without the address-required check.
        if (area != null && refresh && callback != null) {
            if (callback.onPickerFinished(dataHolder.getLocalData(), dataChanged)) {
                callback = null;
                dismissAllowingStateLoss();
            }
        }
    }

    private Fragment getFragmentAt(int position) {
        // Null for a negative position or before the adapter and pager exist.
        Fragment fragment = position >= 0 && pagerAdapter != null && pager != null ?
                pagerAdapter.instantiatePage(pager, position) : null;
        return fragment;
    }

    @Override
    public void onLoadingStarted(boolean primary, int purpose) {
        // Recorded before forwarding so that onDetach can close it.
        pickerHistory.onLoadingStarted(primary, purpose);
        if (pickerListener != null) {
            pickerListener.onLoadingStarted(primary, purpose);
        }
    }

    @Override
    public void onLoadingFinished(boolean primary, int purpose) {
        pickerHistory.onLoadingFinished(primary, purpose);
        if (pickerListener != null) {
            pickerListener.onLoadingFinished(primary, purpose);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null && getActivity().getWindow() != null && android.os.Build.VERSION.SDK_INT >=
                android.os.Build.VERSION_CODES.HONEYCOMB) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        AppInfo.hideKeyboard(getActivity(), pager);
        // Reports the finish on dismiss unless state is saved or an earlier finish already cleared
        // the callback.
        if (!stateSaved && callback != null) {
            callback.onPickerFinished(dataHolder.getLocalData(), dataChanged);
        }
    }


    public void setCountryData(CountryLocalData value) {
        // A null value or the holder's current data is ignored. Otherwise the old holder's
        // requests are cancelled, and an existing adapter is pointed at the new holder and
        // refreshed.
        if (value != null && (dataHolder == null || dataHolder.getLocalData() != value)) {
            if (dataHolder != null) {
                dataHolder.cancelRequests();
            }
            dataHolder = new CountryAreaManager(value, this, false);
            if (pagerAdapter != null) {
                pagerAdapter.setDataHolder(dataHolder);
                refreshPickers();
            }
        }
    }

    public CountryLocalData getCountryData() {
        // Before any holder exists, the app-wide data from AppConfig is returned.
        return dataHolder != null ? dataHolder.getLocalData() : AppConfig.getCountryData();
    }

    public interface Listener {

        /**
         * A true result makes the area handlers clear the callback and dismiss; onDismiss ignores
         * the result.
         */
        boolean onPickerFinished(CountryLocalData data, boolean changed);
    }


    @Override
    public void onCitySelected(City city) {
        // Cities are compared by id, and only a change is stored and refreshed. The pager always
        // moves to the page after the city picker, for example to 3 when type 2 sits at 2.
        if (city != null) {
            City previous = getCountryData().getCity();
            if (previous == null || previous.getId() != city.getId()) {
                dataChanged = true;
                dataHolder.selectCity(city, true);
                refreshPickers();
            }
            int position = pagerAdapter.getPositionForType(2) + 1;
            pager.setCurrentItem(position, true);
            AnalyticsTracker2.trackCity(city);
        }
    }

    @Override
    public void onCountrySelected(Country country) {
        CountryLocalData countryData = getCountryData();
        // The country counts as changed when there is no data, no country, a different code or no
        // configuration.
        boolean countryChanged = countryData == null || countryData.getCountry() == null || !countryData.getCountry().getCode().equals(
                country.getCode()) || countryData.getConfiguration() == null;
        // The page after the country picker is stored first. A changed country returns without
        // paging, and scrollToPending moves there when the holder's TimedEvent arrives.
        currentPosition = pagerAdapter.getPositionForType(0) + 1;
        if (countryChanged) {
            dataChanged = true;
            dataHolder.selectCountry(country);
            return;
        }
        pager.setCurrentItem(currentPosition, true);
    }

    @Override
    public void onAreaSelected(Area area) {
        // Marked changed for every outcome, including an address that is rejected.
        dataChanged = true;
        // With area lookup disabled, the address pick is handled like an area-picker choice (type
        // 4). Otherwise the holder resolves it, and a false result shows the invalid-address
        // message.
        if (dataHolder != null && dataHolder.getLocalData() != null && dataHolder.getLocalData().getConfiguration() != null &&
                !dataHolder.getLocalData().getConfiguration().isAreaLookupEnabled()) {
            onAreaSelected(area, 4);
        } else if (dataHolder != null ? dataHolder.selectArea(area) : false) {
            if (dataHolder.getLocalData() != null && dataHolder.getLocalData().getCity() != null) {
                AnalyticsTracker2.trackCityChange(dataHolder.getLocalData().getCity(), "" + area);
            }
        } else {
            AppInfo.showMessageById(getActivity(), R.string.NEXTGEN_INVALID_ADDRESS_PLEASE_TRY_A_DIFFERENT_LOCATION);
        }
    }

    @Override
    public void onLanguageSelected(Language lang) {
        // Nothing happens when the holder has no data.
        CountryLocalData data = dataHolder.getLocalData();
        if (data != null) {
            Language current = data.getLanguage();
            if (current == null || !current.equals(lang)) {
                dataChanged = true;
                dataHolder.selectLanguage(lang);
            }
            currentPosition = pagerAdapter.getPositionForType(1) + 1;
            refreshPickers();
            pager.setCurrentItem(currentPosition, true);
        }
    }

    @Override
    public void onAreaSelected(Area area, int areaType) {
        // A district is compared by id and stored with setSubArea only when it changed, then the
        // pager moves past the district picker. Any other type is always stored as the secondary
        // area, refreshed, and the pager moves past the area picker.
        if (areaType == 3) {
            Area district = dataHolder.getLocalData().getDistrict();
            if (district == null || district.getId() != area.getId()) {
                dataChanged = true;
                dataHolder.setSubArea(area, true);
            }
            currentPosition = pagerAdapter.getPositionForType(3) + 1;
            pager.setCurrentItem(currentPosition, true);
        } else {
            dataChanged = true;
            dataHolder.setSecondaryArea(area, true);
            refreshPickers();
            currentPosition = pagerAdapter.getPositionForType(4) + 1;
            pager.setCurrentItem(currentPosition, true);
        }
        if (dataHolder.getLocalData() != null && dataHolder.getLocalData().getCity() != null) {
            AnalyticsTracker2.trackCityArea(dataHolder.getLocalData().getCity(), area);
        }
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }


    @Override
    public void onCityCleared(City city) {
        if (dataHolder != null) {
            // The city is passed with false, unlike onCitySelected, which passes true.
            dataHolder.selectCity(city, false);
        }
    }

    @Override
    public void onAreaCleared(Area area, int pickerType) {
        if (dataHolder != null) {
            // Type 3 goes to the sub-area and type 4 to the secondary area; other types are
            // ignored.
            if (pickerType == 3) {
                dataHolder.setSubArea(area, false);
            } else if (pickerType == 4) {
                dataHolder.setSecondaryArea(area, false);
            }
        }
    }
}
