package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.global.foodpanda.android.FoodpandaApplication;
import com.global.foodpanda.android.activities.DeepLinkActivity;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.City;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.Review;
import com.global.foodpanda.android.data.models.VendorsResponse;
import com.global.foodpanda.android.data.models.vendors.Banner;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.MetaData;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.foodpanda.android.utils.VendorFilterHandler;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import de.greenrobot.event.EventBus;

/**
 * Vendor List fragment.
 */
public class VendorListFragment extends MenuFragment implements AdapterView.OnItemClickListener, VendorListListener,
        BannerListener {

    /**
     * Last applied vendors response. Null means nothing is loaded yet, and onStart then sends a
     * full search instead of only a metadata refresh.
     */
    private VendorsResponse vendorsResponse;

    /**
     * True only when the fragment is recreated from saved state, and it is never reset. It makes
     * vendorsCallback keep the restored filters instead of clearing them.
     */
    private boolean restoringState;

    /**
     * -1 means no category. A real id is applied once by selectCategory, which then resets it to
     * -1.
     */
    private int categoryId = -1;

    /**
     * Area whose vendors are shown. It can differ from the country's current area, and getTitle
     * relies on that difference.
     */
    private Area area;

    /**
     * Country area as last seen by this fragment. onStart compares it with the session's area to
     * detect an area change made elsewhere.
     */
    private Area savedArea;

    /**
     * Language code captured in updateVendors. onStart reloads when the session language no longer
     * matches it.
     */
    private String initialLanguage;

    private VendorListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (null != savedInstanceState) {
            restoringState = true;
            // These keys must match the ones written in onSaveInstanceState.
            area = savedInstanceState.getParcelable("a");
            savedArea = savedInstanceState.getParcelable("saved_area");
            initialLanguage = savedInstanceState.getString("initial_language");

            // restore filter handler
            if (!VendorFilterHandler.hasInstance()) {
                VendorFilterHandler.setInstance((VendorFilterHandler) savedInstanceState
                        .getParcelable("filter_handler"));
            }

        } else {
            // verify if filter handler isn't available
            if (!VendorFilterHandler.hasInstance()) {
                // An empty handler is needed because onViewCreated reads filters from
                // VendorFilterHandler.getInstance() without checking it.
                VendorFilterHandler.getInstance().init(null, null, null, null, null, null);
            }

            // pre-select category if needed.
            if (null != getArguments()) {
                area = getArguments().getParcelable("a");
                categoryId = getArguments().getInt("cn", -1);
                // Removed after reading so the pre-selected category from the arguments is applied
                // only once.
                getArguments().remove("cn");
            }
        }

        // fall back to the country's current area if none is set
        if (null != SessionStorage.getCountryData()) {
            // Without an argument or saved area, the country's current area is used. It stays null
            // if there is no country data.
            if (null == area) {
                area = SessionStorage.getCountryData().getArea();
            }
            if (null == savedArea) {
                savedArea = SessionStorage.getCountryData().getArea();
            }
        }

        // Created here rather than in onCreateView so the adapter and its filter state outlive
        // view recreation.
        adapter = new VendorListAdapter(null, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vendor_list_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(android.R.id.list);
        // Uses the application context so the layout manager holds no reference to the activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(FoodpandaApplication.getInstance());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        AppUtils.setupFragment(this);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // set current filters to adapter to fill filter box properly
        adapter.setCuisineFilters(VendorFilterHandler.getInstance().getCuisineFilters());
        adapter.setCharacteristicFilters(VendorFilterHandler.getInstance().getCharacteristicFilters());
        adapter.setBudgetFilters(VendorFilterHandler.getInstance().getBudgetFilters());
        adapter.setTagFilter(VendorFilterHandler.getInstance().getTagFilter());

        // select category if given
        selectCategory(categoryId);

        // onViewCreated can run again after onDestroyView. EventBus rejects a second registration
        // of the same subscriber, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        VendorReviewDialog.show("search", this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events are received only while the view exists, because they update the adapter's filter
        // box.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.trackRestaurantListDisplay();

        // verify if area has been changed
        boolean areaChanged = false;
        CountryLocalData countryData = SessionStorage.getCountryData();

        // The area was changed elsewhere. Both fields take the new area, so this branch does not
        // fire again on the next start.
        if (null != countryData && null != countryData.getArea() && !countryData.getArea().equals(savedArea)) {
            area = countryData.getArea();
            savedArea = area;
            reloadVendors();
            areaChanged = true;
        }

        // A language change can rename areas. savedArea is refreshed, and area takes the renamed
        // object only when it is the same area.
        if (null != countryData && null != countryData.getLanguage() && null != countryData.getLanguage().getCode()
                && !countryData.getLanguage().getCode().equals(initialLanguage)) {
            // update saved area as it may have changed area name as well.
            savedArea = countryData.getArea();
            // area name may have changed.
            if (null != savedArea && savedArea.equals(area)) {
                area = savedArea;
            }
            reloadVendors();
            areaChanged = true;
        }

        if (areaChanged) {
            // if area changed set null as parameter to vendors request because request will also be fired.
            updateVendors((VendorsResponse) null, null != vendorsResponse && null != vendorsResponse.getVendors());
        }

        if (null != area) {
            AnalyticsTracker2.putLocationParams(area);
            // async reload vendor based on area.
            // Don't send vendors request, if vendors are already loaded.
            if (null == vendorsResponse || null == vendorsResponse.getVendors()
                    || vendorsResponse.getVendors().isEmpty()) {
                // Full search when nothing or an empty list is loaded. Otherwise only the metadata
                // of the loaded vendors is refreshed and filters are kept.
                new VendorsSearchRequest(area, this, vendorsCallback).flushCache().send();
            } else {
                // refresh individual vendors.
                new VendorsMetadataRequest(area, vendorsResponse, this, silentVendorsCallback).send();
            }
        }
    }

    private void reloadVendors() {
        if (null != area) {
            new VendorsSearchRequest(area, this, vendorsCallback).flushCache().send();
        }
    }

    private ResponseListener<VendorsResponse> vendorsCallback = new ResponseListener<VendorsResponse>() {

        @Override
        public void onSuccess(VendorsResponse response) {
            // Responses that arrive after the fragment has left its activity are dropped.
            if (!isAdded() || isDetached() || null == response) {
                return;
            }

            if (response.getVendors().size() == 0) {
                AnalyticsTracker.trackNoRestaurantInArea();
            }
            // update view by clearing the filters
            updateVendors(response, !restoringState);

            AnalyticsTracker2.trackVendorList(response.getVendors());
        }

        @Override
        public void onError(ApiError error) {
            handleError(error);
        }
    };

    private ResponseListener<VendorsResponse> silentVendorsCallback = new ResponseListener<VendorsResponse>() {

        @Override
        public void onSuccess(VendorsResponse response) {
            // update view by keeping the page position and filter settings.
            updateVendors(response, false);
        }

        @Override
        public void onError(ApiError error) {
            handleError(error);
        }
    };

    /**
     * Handle vendors data error. This method tries to reset area data with given info to try to load valid
     * vendors.
     */
    private void handleError(ApiError error) {
        // Only ApiObjectDoesNotExistException is handled; every other error is ignored. "area_id"
        // is checked first, so a message naming both ids resets only the sub and secondary areas.
        if (error instanceof ApiErrorResponse) {
            ApiErrorResponse errorResponse = (ApiErrorResponse) error;
            if ("ApiObjectDoesNotExistException".equals(errorResponse.getExceptionType())) {
                // some area data doesn't exists/meaningful. So, lets remove them and retry load vendors.
                if (null != errorResponse.getDeveloperMessage()
                        && errorResponse.getDeveloperMessage().contains("area_id")) {
                    // sub area setting may not be valid
                    CountryAreaManager areaManager = new CountryAreaManager(this, false);
                    areaManager.setSubArea(null, true);
                    areaManager.setSecondaryArea(null, true);
                } else if (null != errorResponse.getDeveloperMessage()
                        && errorResponse.getDeveloperMessage().contains("city_id")) {
                    // city setting may not be valid
                    CountryAreaManager areaManager = new CountryAreaManager(this, false);
                    areaManager.selectCity((City) null, true);
                }
            }
        }
    }

    /**
     * Handle areaChangedEvent.
     *
     * @param evt the AreaChangedEvent
     */
    public void onEvent(AreaChangedEvent evt) {
        // An equal area may still carry updated fields such as its name. The references are
        // swapped to the new object and vendors are reloaded.
        CountryLocalData countryData = SessionStorage.getCountryData();

        if (null != countryData && null != countryData.getArea()) {
            if (countryData.getArea().equals(savedArea)) {
                savedArea = countryData.getArea();
            }

            if (countryData.getArea().equals(area)) {
                area = countryData.getArea();
                reloadVendors();
            }
        } else {
            // With no country area left there is nothing to list, so the screen is left.
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("saved_area", savedArea);
        outState.putParcelable("a", area);
        outState.putString("initial_language", initialLanguage);
        outState.putParcelable("filter_handler", VendorFilterHandler.getInstance());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items exist only when onCreateOptionsMenu ran while this fragment was visible.
        if (isVisible()) {
            updateMenuItemVisibility(menu, R.id.action_filter);
            updateMenuItemVisibility(menu, R.id.action_search);
        }
    }

    private void updateMenuItemVisibility(Menu menu, int menuItem) {
        // Campaign mode hides both search and filter.
        boolean campaignModeEnabled = CampaignMode.isEnabled();
        MenuItem item = menu.findItem(menuItem);
        if (null != item) {
            item.setVisible(!campaignModeEnabled);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isVisible()) {
            inflater.inflate(R.menu.restaurant_list_menu, menu);
        }
    }

    /**
     * Open vendor filter screen.
     */
    private void openFilter() {
        Intent intent = ActivityIntents.filterIntent(getActivity());
        // The activity starts only if something resolves the intent, so startActivity cannot fail
        // for lack of a handler.
        if (ActivityIntents.isIntentResolvable(getActivity().getPackageManager(), intent)) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.stay);
            AnalyticsTracker.trackFilterClicked();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(ActivityIntents.searchRestaurantIntent(getActivity(), area));
                getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.stay);

                AnalyticsTracker.trackSearchClicked();
                break;

            case R.id.action_filter:
                openFilter();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to be called to refresh cuisines filter.
     *
     * @param cuisineFilters the array list of cuisine ids.
     */
    private void setCuisineFilters(ArrayList<String> cuisineFilters) {
        if (adapter != null) {
            adapter.setCuisineFilters(cuisineFilters);
        }
    }

    /**
     * Method to be called to set selected deals filters.
     *
     * @param categoryIdFilters the selected deal category ids.
     */
    private void setCategoryIds(ArrayList<Integer> categoryIdFilters) {
        if (adapter != null) {
            adapter.setBudgetFilters(categoryIdFilters);
        }
    }

    /**
     * Method to be called to refresh characteristic filters.
     *
     * @param characteristicFilters the array list of characteristic ids.
     */
    private void setCharacteristicFilters(ArrayList<FoodCharacteristic> characteristicFilters) {
        if (adapter != null) {
            adapter.setCharacteristicFilters(characteristicFilters);
        }
    }

    /**
     * Method to be called to refresh category filter.
     *
     * @param categoryId the selected category id.
     */
    private void selectCategory(int categoryId) {
        // call adapter select category
        if (adapter != null) {
            // Without an adapter the id stays in categoryId and is applied later from
            // onViewCreated.
            adapter.setRankFilter(categoryId);
            this.categoryId = -1;
        }
    }

    /**
     * Method to be called to refresh query filter.
     *
     * @param query the search query.
     */
    private void setQuery(String query) {
        if (adapter != null) {
            adapter.setTagFilter(query);
        }
    }

    /**
     * Set new vendors data and update filter data as needed.
     *
     * @param vendorsResponse the new vendors data.
     */
    private void updateVendors(VendorsResponse vendorsResponse, boolean clearFilters) {

        // Refreshed on every update, so onStart compares against the language of the last data
        // shown.
        if (null != SessionStorage.getCountryData() && null != SessionStorage.getCountryData().getLanguage()) {
            // store default language during app lifecycle. This will be helpful to detect unexpectedly
            // occurred language change.
            initialLanguage = SessionStorage.getCountryData().getLanguage().getCode();
        }

        // Must be assigned before filterVendors, which reads this field rather than the parameter.
        this.vendorsResponse = vendorsResponse;
        ArrayList<Vendor> vendors = null;

        if (null != vendorsResponse) {
            vendors = vendorsResponse.getVendors();
        }

        int sortMode = VendorFilterHandler.getInstance().getSortMode();
        filterVendors(sortMode);

        if (null != adapter) {
            // update labels
            if (null != vendorsResponse) {
                adapter.setLabels(AppUtils.toLabels(vendorsResponse.getLabels()));
                adapter.setBanner(vendorsResponse.getBanner());
                if (vendorsResponse.getBanner() != null) {
                    AnalyticsTracker.trackDealsDisplayed();
                }
            } else {
                adapter.setLabels(null);
                adapter.setBanner((Banner) null);
            }
        }

        // Argument extras are read and removed, so deep-link filters apply only to the first load.
        // Later clears start from empty filters.
        if (clearFilters) {
            ArrayList<String> cuisineBundle = null;
            ArrayList<String> quickFilterBundle = null;
            ArrayList<String> characteristicBundle = null;
            boolean onlineBundle = false;
            boolean deliveryBundle = false;
            String sort = null;
            ArrayList<String> budgetBundle = null;

            // clear filters and select default option
            ArrayList<String> quickFilters = new ArrayList<String>();

            if (null != getArguments()) {
                cuisineBundle = getArguments().getStringArrayList("f");
                getArguments().remove("f");
                quickFilterBundle = getArguments().getStringArrayList("qf");
                getArguments().remove("qf");
                characteristicBundle = getArguments()
                        .getStringArrayList("fc");
                getArguments().remove("fc");
                // Missing booleans read as false, so no quick filter is added for them.
                onlineBundle = getArguments().getBoolean("op");
                getArguments().remove("op");
                deliveryBundle = getArguments().getBoolean("fd");
                getArguments().remove("fd");
                sort = getArguments().getString("srt");
                getArguments().remove("srt");
                budgetBundle = getArguments().getStringArrayList("bt");
                getArguments().remove("bt");
            }

            if (null != quickFilterBundle) {
                quickFilters.addAll(quickFilterBundle);
            }

            // These flags are appended after the explicit quick filters. For example, qf=["x"]
            // with op=true and fd=true gives ["x", "onlinepayment", "delivery"].
            if (onlineBundle) {
                quickFilters.add("onlinepayment");
            }

            if (deliveryBundle) {
                quickFilters.add("delivery");
            }

            // Receives the unsorted list from the response, which is null when the response was
            // null.
            VendorFilterHandler.getInstance().init(vendors, cuisineBundle, quickFilters, characteristicBundle, sort,
                    budgetBundle);
        }
    }

    @Override
    protected String getScreenKey() {
        return "Restaurants List Screen";
    }

    /**
     * Handle event method to update filter when cuisine filter is removed by user.
     *
     * @param namedFlagHolderEvent the event which holds updated cuisine list.
     */
    public void onEvent(NamedFlagHolder namedFlagHolderEvent) {
        setCuisineFilters(VendorFilterHandler.getInstance().getCuisineFilters());
    }

    /**
     * Handle event method to update filter when characteristic filter is removed by the user.
     *
     * @param intFlagHolderEvent the event which holds updated characteristic list.
     */
    public void onEvent(IntFlagHolder intFlagHolderEvent) {
        setCharacteristicFilters(VendorFilterHandler.getInstance().getCharacteristicFilters());
    }

    /**
     * Handle event method to update filter when category filter is removed by the user.
     *
     * @param dealsFlagHolderEvent the event which holds updated deal category list.
     */
    public void onEvent(DealsFlagHolder dealsFlagHolderEvent) {
        setCategoryIds(VendorFilterHandler.getInstance().getBudgetFilters());
    }

    /**
     * Handle sorting change event by filtering the current vendor data again.
     *
     * @param countHolder CountHolder event holding new sort type
     */
    public void onEvent(CountHolder countHolder) {
        filterVendors(countHolder.sortingOption);
    }

    /**
     * Handle index holder event when filter tab is removed.
     *
     * @param holder the IndexHolder event.
     */
    public void onEvent(IndexHolder holder) {
        // Index 0 clears cuisine, characteristic and query filters, but not budget or category.
        // Unknown indexes are ignored.
        switch (holder.index) {
            case 0: // clear all filters

                // clear cuisine filters
                setCuisineFilters((ArrayList<String>) null);

                // clear characteristic filters
                setCharacteristicFilters(null);

                // clear query filter
                setQuery((String) null);

                break;
            case 1: // clear cuisine filter
                // clear cuisines
                setCuisineFilters((ArrayList<String>) null);

                break;
            case 2: // clear characteristic filter
                setCharacteristicFilters(null);
                break;
            default:
                break;
        }
    }

    /**
     * Filter vendor data as per the given sort type.
     *
     * @param sortType the sort type.
     */
    private void filterVendors(int sortType) {
        // clone vendors
        ArrayList<Vendor> vendorsClone = null;

        if (null != vendorsResponse && null != vendorsResponse.getVendors()) {
            // ArrayList.clone copies the list but not the vendors, so sorting leaves the
            // response's order intact while vendor objects stay shared.
            vendorsClone = (ArrayList<Vendor>) vendorsResponse.getVendors().clone();
            AppUtils.sortVendors(vendorsClone, sortType);
        }

        updateVendorList(vendorsClone);
    }

    private void updateVendorList(ArrayList<Vendor> vendorsClone) {
        // Receives null when no vendors are loaded.
        VendorFilterHandler.getInstance().setVendors(vendorsClone);
        if (null != adapter) {
            adapter.reloadVendors();
        }
    }

    @Override
    public String getTitle(Context context) {
        String title = null;

        CountryLocalData countryData = SessionStorage.getCountryData();
        Area countryArea = null;

        if (null != countryData) {
            countryArea = countryData.getArea();
        }

        // The area's name is shown only when the area differs from the country's area. An empty
        // name falls back to the generic restaurants text.
        if (null != area && !area.equals(countryArea)) {
            // use area's name
            if (TextUtils.isEmpty(area.getName())) {
                title = LocalizedStrings.getInstance().getTextById(context,
                        null,
                        titleCallback,
                        R.string.NEXTGEN_RESTAURANTS);
            } else {
                title = area.getName();
            }
        } else if (null != countryData && null != countryData.getCountry()) {
            // use country name
            title = countryData.getCountry().getName();
        } else {
            // use default title
            title = LocalizedStrings.getInstance().getTextById(context,
                    null,
                    titleCallback,
                    R.string.NEXTGEN_RESTAURANTS);
        }

        return title;

    }

    @Override
    public String getSubtitle(Context context) {
        String subtitle = null;

        // Prefers the display name and falls back to toString, for both the fragment's area and
        // the country's area.
        if (null == area) {
            CountryLocalData country = SessionStorage.getCountryData();
            // try to get area from country data
            if (null != country && null != country.getArea()) {
                Area countryArea = country.getArea();
                if (null != countryArea.getDisplayName()) {
                    subtitle = countryArea.getDisplayName();
                } else {
                    subtitle = country.getArea().toString();
                }
            }
        } else {
            // use given area
            if (null != area.getDisplayName()) {
                subtitle = area.getDisplayName();
            } else {
                subtitle = area.toString();
            }
        }

        return subtitle;
    }

    /**
     * Open vendor activity for the vendor.
     *
     * @param vendor The vendor.
     */
    private void openVendor(Vendor vendor) {
        Intent intent = ActivityIntents.vendorIntent(getActivity(), vendor, area);
        if (ActivityIntents.isIntentResolvable(getActivity().getPackageManager(), intent)) {
            startActivity(intent);
        }
    }

    @Override
    public void onVendorClick(int position) {
        Vendor vendor = adapter.getVendorAt(position);
        // Positions without a vendor are ignored.
        if (vendor != null) {
            trackVendorClick(position, vendor);
        }
    }

    private void trackVendorClick(int position, Vendor vendor) {
        MetaData metaData = vendor.getMetaData();

        // Counted as not premium when metadata is missing.
        boolean premium = metaData != null && metaData.premium;
        AnalyticsTracker2.trackVendorClick(
                String.valueOf(vendor.id),
                vendor.getName(),
                position,
                vendor.analyticsTag,
                premium);
        openVendor(vendor);
    }

    @Override
    public void showReviews(int position) {
        Vendor vendor = adapter.getVendorAt(position);
        // The dialog opens with an empty list and loads its own pages, using reviewCount as the
        // first total.
        if (vendor != null && vendor.reviewCount > 0) {
            FragmentManager manager = getChildFragmentManager();

            ReviewsDialog fragment = ReviewsDialog.newInstance(
                    new ArrayList<Review>(),
                    vendor.reviewCount,
                    vendor.id);
            showDialogFragment(fragment, "ReviewsDialogFragment", manager);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        Object object = adapter.getAdapter().getItem(position);

        if (object instanceof Vendor) {
            openVendor((Vendor) object);
        }
    }

    @Override
    public boolean handleBackPressed() {
        boolean consumed = false;
        FragmentManager fragmentManager = getFragmentManager();
        // Returns false in every other case so the caller handles back itself.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0 && !hasBackStackEntries()) {
            // try to pop top child fragment
            consumed = fragmentManager.popBackStackImmediate();
        }

        return consumed;
    }

    @Override
    public void onVendorSelected(FourStrings strings) {
        // Both vendor name and address must be non-empty before a suggestion is sent.
        boolean hasParams = true;
        String vendor = strings.getFirstText();
        if (null == vendor || vendor.isEmpty()) {
            hasParams = false;
        }

        String vendorAddress = strings.getSecondText();
        if (null == vendorAddress || vendorAddress.isEmpty()) {
            hasParams = false;
        }

        if (hasParams) {
            // send restaurant suggestion
            FeedbackUtils.sendRestaurantSuggestion(getActivity(), strings);
        } else {
            // show missing data error message
            AppUtils.showMessageById(getActivity(), R.string.NEXTGEN_ERROR_REQUIRED_DATA_MISSING);
        }
    }

    /**
     * Clears all filters and resets sorting.
     */
    @Override
    public void onClearBanners() {
        // clear data set categories
        setCategoryIds((ArrayList<Integer>) null);

        // clear cuisine filters
        setCuisineFilters((ArrayList<String>) null);

        // clear characteristic filters
        setCharacteristicFilters(null);

        // clear category filter
        selectCategory(-1);

        // clear query filter
        setQuery((String) null);

        // reset sort settings to top sort
        VendorFilterHandler.getInstance().resetSorting();
    }

    @Override
    public void onBannerSelected(Banner banner) {
        if (null == banner) {
            return;
        }

        // The banner's query is appended unchanged to a fixed base link.
        Uri deepLink = Uri.parse("http://app.example/push?" + banner.getDeepLinkQuery());

        AnalyticsTracker.trackDealsClicked();

        Intent intent = new Intent(getActivity(), DeepLinkActivity.class);
        intent.setData(deepLink);
        intent.putExtra("application", true);
        // CLEAR_TOP with SINGLE_TOP reuses a DeepLinkActivity already in the task instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    @Override
    public void onPageChanged(int page) {
        // The page is stored before the event is posted, so subscribers read the new page.
        VendorFilterHandler.getInstance().setPage(page);
        EventBus.getDefault().post(new PageChangedEvent());
    }

    @Override
    public void onEmpty() {
        openFilter();
    }

    @Override
    public void onRestore(Bundle state) {
        super.onRestore(state);

        if (null != state) {
            Area savedRestoreArea = state.getParcelable("a");

            // Only a different area counts. The list is cleared, and filters are reset only if
            // vendors had been loaded.
            if (null != savedRestoreArea && !savedRestoreArea.equals(area)) {
                area = savedRestoreArea;
                updateVendors((VendorsResponse) null, null != vendorsResponse && null != vendorsResponse.getVendors());
            }
        }
    }
}
