/*
 * Lets the user pick a sort order, up to three price ranges, quick filters and cuisines for the
 * vendor list. All choices live in the shared VendorFilterHandler instance, and the views here
 * only mirror it and write changes back. onCreate puts back a handler parcelled by
 * onSaveInstanceState when the handler reports that it needs restoring. onCreateView builds every
 * control from the handler's current state and registers with EventBus. From then until
 * onDestroyView, each FiltersUpdatedEvent rebuilds the quick filter and cuisine checkboxes. The
 * Clear All menu item resets the handler and then re-syncs each group of views to it.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.foodpanda.android.custom.views.CheckableLinearLayout;
import com.global.foodpanda.android.custom.views.FilterCheckbox;
import com.global.foodpanda.android.custom.views.FlowLayout;
import com.global.foodpanda.android.custom.views.RadioLinearLayout;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.utils.VendorFilterHandler;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

public class VendorFilterFragment extends ContainerFragment implements View.OnClickListener {

    private RadioLinearLayout sortingGroup;
    private CheckableLinearLayout firstCurrencyOption;
    private CheckableLinearLayout secondCurrencyOption;
    private CheckableLinearLayout thirdCurrencyOption;
    private TextView firstCurrencyLabel;
    private TextView secondCurrencyLabel;
    private TextView thirdCurrencyLabel;
    private FlowLayout quickFiltersLayout;
    private FlowLayout cuisinesLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is restored on a first start, and also not when
        // VendorFilterHandler.needsRestore() is false. In that case the existing instance is kept.
        if (savedInstanceState != null) {

            // restore the saved filter handler when needed
            if (VendorFilterHandler.needsRestore()) {
                VendorFilterHandler vendorFilterHandler =
                        savedInstanceState.getParcelable("handler");
                VendorFilterHandler.setInstance(vendorFilterHandler);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_filters_layout, container, false);

        sortingGroup = (RadioLinearLayout) rootView.findViewById(R.id.sortingView);
        // Each of the five sort rows is a checkable item in one radio group. The listener maps the
        // checked row id to a sort label string resource and stores it in the handler.
        sortingGroup.setOnCheckedChangeListener(createSortingListener());
        selectSortingOption();

        ((CheckableLinearLayout) rootView.findViewById(R.id.sorting_default)).setHasRadioBehaviour(true);
        ((CheckableLinearLayout) rootView.findViewById(R.id.sorting_rating)).setHasRadioBehaviour(true);
        ((CheckableLinearLayout) rootView.findViewById(R.id.sorting_delivery_time)).setHasRadioBehaviour(true);
        ((CheckableLinearLayout) rootView.findViewById(R.id.sorting_delivery_fee)).setHasRadioBehaviour(true);
        ((CheckableLinearLayout) rootView.findViewById(R.id.sorting_min_order)).setHasRadioBehaviour(true);

        // The three price options act only through onClick, which toggles ranges 1, 2 and 3 in the
        // handler. Their checked look is set from the handler by updateCurrencySelection.
        firstCurrencyOption = (CheckableLinearLayout) rootView.findViewById(R.id.filter_first_currency);
        firstCurrencyOption.setOnClickListener(this);
        secondCurrencyOption = (CheckableLinearLayout) rootView.findViewById(R.id.filter_second_currency);
        secondCurrencyOption.setOnClickListener(this);
        thirdCurrencyOption = (CheckableLinearLayout) rootView.findViewById(R.id.filter_third_currency);
        thirdCurrencyOption.setOnClickListener(this);

        firstCurrencyLabel = (TextView) rootView.findViewById(R.id.firstCurrency);
        secondCurrencyLabel = (TextView) rootView.findViewById(R.id.secondCurrency);
        thirdCurrencyLabel = (TextView) rootView.findViewById(R.id.thirdCurrency);
        updateCurrencyLabels();
        updateCurrencySelection();

        quickFiltersLayout = (FlowLayout) rootView.findViewById(R.id.quick_filters_flow_layout);
        cuisinesLayout = (FlowLayout) rootView.findViewById(R.id.cusines_flow_layout);
        // Both flow layouts are filled from the handler's lists as they are now. Lists that change
        // later reach this screen through onEvent.
        populateQuickFilters(VendorFilterHandler.getInstance().getQuickFilters());
        populateCuisines(VendorFilterHandler.getInstance().getCuisines());

        // Registration is guarded because onCreateView can run again for the same fragment.
        // onDestroyView removes it, so events only arrive while a view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.filter_activity_menu, menu);
        MenuItem item = menu.findItem(R.id.action_filter);
        // The single menu action is relabelled with the translated Clear All text.
        item.setTitle(Translator.getInstance().getTextById(getActivity(), null, null, R.string.NEXTGEN_CLEAR_ALL));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The handler is cleared first. The re-sync calls then read the cleared state: the
            // sort falls back to the default row and every price option is unchecked. Cuisine and
            // quick filter boxes are unchecked one by one.
            VendorFilterHandler.getInstance().clearAll();
            selectSortingOption();
            updateCurrencySelection();
            uncheckCuisines();
            uncheckQuickFilters();
        } else if (item.getItemId() == android.R.id.home && getActivity() != null) {
            getActivity().finish();
        }

        // The result of super is returned in both cases, so handling here does not mark the item
        // as consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only FilterCheckbox children are touched, and a layout that is not yet created is skipped.
     */
    private void uncheckCuisines() {
        if (cuisinesLayout != null) {
            int childCount = cuisinesLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = cuisinesLayout.getChildAt(i);
                if (childAt instanceof FilterCheckbox) {
                    ((FilterCheckbox) childAt).setChecked(false);
                }
            }
        }
    }

    /**
     * Mirrors uncheckCuisines for the quick filter layout.
     */
    private void uncheckQuickFilters() {
        if (quickFiltersLayout != null) {
            int childCount = quickFiltersLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = quickFiltersLayout.getChildAt(i);
                if (childAt instanceof FilterCheckbox) {
                    ((FilterCheckbox) childAt).setChecked(false);
                }
            }
        }
    }

    private RadioLinearLayout.OnCheckedChangeListener createSortingListener() {
        return new RadioLinearLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioLinearLayout group, int checkedId) {
                // An id that matches none of the five rows leaves the handler's sort option
                // unchanged.
                if (checkedId == R.id.sorting_default) {
                    VendorFilterHandler.getInstance().setSortingOption(R.string.NEXTGEN_DEFAULT);
                } else if (checkedId == R.id.sorting_rating) {
                    VendorFilterHandler.getInstance().setSortingOption(R.string.NEXTGEN_RATING);
                } else if (checkedId == R.id.sorting_delivery_time) {
                    VendorFilterHandler.getInstance().setSortingOption(R.string.NEXTGEN_DELIVERY_TIME);
                } else if (checkedId == R.id.sorting_delivery_fee) {
                    VendorFilterHandler.getInstance().setSortingOption(R.string.NEXTGEN_DELIVERY_FEE);
                } else if (checkedId == R.id.sorting_min_order) {
                    VendorFilterHandler.getInstance().setSortingOption(R.string.NEXTGEN_MINIMUM_ORDER);
                }
            }
        };
    }

    /**
     * The reverse of the sorting listener: it turns the stored label resource back into a row id.
     * Any value not listed, including one never set, checks the default row.
     */
    private void selectSortingOption() {
        int sortingName = VendorFilterHandler.getInstance().getSortingOption();
        int checkedId = R.id.sorting_default;
        if (sortingName == R.string.NEXTGEN_RATING) {
            checkedId = R.id.sorting_rating;
        } else if (sortingName == R.string.NEXTGEN_DELIVERY_TIME) {
            checkedId = R.id.sorting_delivery_time;
        } else if (sortingName == R.string.NEXTGEN_DELIVERY_FEE) {
            checkedId = R.id.sorting_delivery_fee;
        } else if (sortingName == R.string.NEXTGEN_MINIMUM_ORDER) {
            checkedId = R.id.sorting_min_order;
        }
        sortingGroup.check(checkedId);
    }

    private void updateCurrencyLabels() {
        // The country's currency symbol is repeated once, twice and three times for the three
        // price levels. For example, "€" gives "€", "€€" and "€€€". A null or empty symbol is
        // replaced with "$".
        String currencySign = AppConfig.getCountryDataOrDefault().getConfiguration().getCurrencySymbol();
        if (TextUtils.isEmpty(currencySign)) {
            currencySign = "$";
        }
        firstCurrencyLabel.setText(currencySign);
        secondCurrencyLabel.setText(currencySign + currencySign);
        thirdCurrencyLabel.setText(currencySign + currencySign + currencySign);
    }

    private void updateCurrencySelection() {
        // Range ids 1, 2 and 3 map to the three options, and other ids are ignored. A null or
        // empty list unchecks all three.
        ArrayList<Integer> currencyIds = VendorFilterHandler.getInstance().getSelectedPriceRanges();
        if (currencyIds != null && !currencyIds.isEmpty()) {
            for (Integer currencyId : currencyIds) {
                switch (currencyId) {
                    case 1:
                        firstCurrencyOption.setChecked(true);
                        break;
                    case 2:
                        secondCurrencyOption.setChecked(true);
                        break;
                    case 3:
                        thirdCurrencyOption.setChecked(true);
                        break;
                }
            }
        } else {
            firstCurrencyOption.setChecked(false);
            secondCurrencyOption.setChecked(false);
            thirdCurrencyOption.setChecked(false);
        }
    }

    /**
     * Attached to the quick filter checkboxes. It casts the box's tag to Integer and passes it,
     * with the new checked state, to setQuickFilterChecked.
     */
    private CompoundButton.OnCheckedChangeListener currencyListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Integer currencySign = (Integer) buttonView.getTag();
            VendorFilterHandler.getInstance().setQuickFilterChecked(currencySign, isChecked);
        }
    };

    /**
     * Attached to the cuisine checkboxes. The tag holds the cuisine name set in populateCuisines.
     */
    private CompoundButton.OnCheckedChangeListener cuisineListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String cuisineName = (String) buttonView.getTag();
            VendorFilterHandler.getInstance().setCuisineChecked(cuisineName, isChecked);
        }
    };

    private void populateQuickFilters(ArrayList<FoodCharacteristic> quickFilters) {

        // Old boxes are removed first, so repeated calls from onEvent never duplicate entries. A
        // null list leaves the layout empty.
        quickFiltersLayout.removeAllViews();
        if (quickFilters == null) {
            return;
        }

        for (FoodCharacteristic characteristic : quickFilters) {
            FilterCheckbox quickFilter = (FilterCheckbox) LayoutInflater
                    .from(getActivity()).inflate(R.layout.filters_option_layout,
                            quickFiltersLayout, false);
            // A filter without a name shows its id text through setCustomText instead.
            if (characteristic.getName() == null) {
                quickFilter.setCustomText(characteristic.getId());
            } else {
                quickFilter.setText(characteristic.getName());
            }
            quickFilter.setAllCaps(true);
            quickFilter.setTag(characteristic.getId());
            quickFilter.setId(AppInfo.hashColor(null));
            quickFilter.setOnClickListener(this);
            ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(12, 8);

            // The checked state is set before the change listener is attached, so syncing the
            // initial state does not write back into the handler. A box is checked when the
            // characteristic is found in the handler's selected quick filters.
            quickFilter.setChecked(VendorFilterHandler.getInstance().getSelectedQuickFilters().contains(characteristic));
            quickFilter.setOnCheckedChangeListener(currencyListener);

            quickFiltersLayout.addView(quickFilter, params);
        }
    }

    private void populateCuisines(ArrayList<String> cuisines) {
        cuisinesLayout.removeAllViews();
        // A null list leaves the layout empty, and each cuisine string becomes one box. The box is
        // checked when the string is already in the handler's selected cuisines.
        if (cuisines != null) {
            for (String cuisine : cuisines) {
                FilterCheckbox filter = (FilterCheckbox) LayoutInflater.from(getActivity())
                        .inflate(R.layout.filters_option_layout, cuisinesLayout, false);
                filter.setText(cuisine);
                filter.setAllCaps(true);
                filter.setTag(cuisine);
                filter.setId(AppInfo.hashColor(null));
                filter.setOnClickListener(this);
                ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(12, 8);

                // As with quick filters, the state is set before the listener is attached, so that
                // it is not echoed back into the handler.
                filter.setChecked(VendorFilterHandler.getInstance().getSelectedCuisines().contains(cuisine));
                filter.setOnCheckedChangeListener(cuisineListener);

                cuisinesLayout.addView(filter, params);
            }
        }
    }

    /**
     * Called by EventBus for each posted FiltersUpdatedEvent while registered. It rebuilds both
     * checkbox groups from the handler's current lists.
     */
    public void onEvent(FiltersUpdatedEvent event) {
        populateCuisines(VendorFilterHandler.getInstance().getCuisines());
        populateQuickFilters(VendorFilterHandler.getInstance().getQuickFilters());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole handler is parcelled under "handler", the key onCreate reads when restoring.
        outState.putParcelable("handler", VendorFilterHandler.getInstance());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getScreenKey() {
        return "Vendor Filter Screen";
    }

    @Override
    public void onClick(View v) {
        // Only the three price option ids act here. Other views routed to this listener, such as
        // the filter checkboxes, match no case and do nothing.
        switch (v.getId()) {
            case R.id.filter_first_currency:
                VendorFilterHandler.getInstance().togglePriceRange(Integer.valueOf(1));
                break;
            case R.id.filter_second_currency:
                VendorFilterHandler.getInstance().togglePriceRange(Integer.valueOf(2));
                break;
            case R.id.filter_third_currency:
                VendorFilterHandler.getInstance().togglePriceRange(Integer.valueOf(3));
                break;
        }
    }
}
