/*
 * Keeps one process-wide instance behind getInstance, which setInstance can replace, e.g. with an
 * instance restored from a parcel. setVendors derives the cuisines and quick filters that can be
 * offered from a vendor list; init calls it first and then resolves a deep link's keys against
 * those lists. Each selection setter changes a list and posts an event on the default EventBus.
 * init posts one FiltersUpdatedEvent, clearAll posts the same events the single setters do, and
 * resetSorting clears without posting anything.
 */
package com.global.foodpanda.android.utils;

import com.global.foodpanda.android.data.models.vendors.Cuisine;
import com.global.foodpanda.android.data.models.vendors.FoodCharacteristic;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import unnamed.CountHolder;
import unnamed.DealsFlagHolder;
import unnamed.FiltersUpdatedEvent;
import unnamed.IntFlagHolder;
import unnamed.NamedFlagHolder;

/**
 * The vendor list's filters, shared by the list and the filter screen: the sort option (a string
 * resource id), price ranges 1 to 3, quick filters (the app's own and the vendors' food
 * characteristics), cuisines and a deal's tag. Each change is posted on the event bus.
 */
public class VendorFilterHandler extends GsonParcelable {
    public static final Creator<VendorFilterHandler> CREATOR = new GsonCreator<>(VendorFilterHandler.class);

    /** The app's quick filters; the keys deep links name them by, then their title resources. */
    private static final String[] QUICK_FILTER_KEYS = {"delivery", "pickup", "freedelivery", "discount", "open",
            "onlinepayment", "vouchers", "express"};
    /**
     * Parallel to QUICK_FILTER_KEYS: index i of one array belongs to index i of the other, so both
     * arrays must change together.
     */
    private static final int[] QUICK_FILTER_TITLES = {R.string.NEXTGEN_DELIVERY, R.string.NEXTGEN_PICK_UP,
            R.string.NEXTGEN_FREE_DELIVERY, R.string.NEXTGEN_HAS_DISCOUNT, R.string.NEXTGEN_IS_OPEN,
            R.string.NEXTGEN_ONLINE_PAYMENT_AVAILABLE, R.string.NEXTGEN_ACCEPT_VOUCHERS, R.string.NEXTGEN_EXPRESS_DELIVERY};
    /**
     * Parallel to SORT_TITLES by index, and used in both directions: init maps a key to a title
     * and getSortType maps a title back to its key.
     */
    private static final String[] SORT_KEYS = {"rating", "delivery_time", "delivery_fee", "minimum_order"};
    private static final int[] SORT_TITLES = {R.string.NEXTGEN_RATING, R.string.NEXTGEN_DELIVERY_TIME,
            R.string.NEXTGEN_DELIVERY_FEE, R.string.NEXTGEN_MINIMUM_ORDER};

    /**
     * Static, so it lasts as long as the process; after a process restart it stays null until
     * getInstance or setInstance runs, which is the state needsRestore reports.
     */
    private static VendorFilterHandler instance;

    private ArrayList<Vendor> vendors;
    private ArrayList<String> cuisines = new ArrayList<>();
    private ArrayList<FoodCharacteristic> quickFilters = new ArrayList<>();
    private ArrayList<String> selectedCuisines = new ArrayList<>();
    private ArrayList<FoodCharacteristic> selectedQuickFilters = new ArrayList<>();
    private ArrayList<Integer> selectedPriceRanges = new ArrayList<>();
    /**
     * NEXTGEN_DEFAULT is not in SORT_TITLES, so getSortType reports "default" for it.
     */
    private int sortingOption = R.string.NEXTGEN_DEFAULT;
    private String tagFilter;
    private int page;

    public static VendorFilterHandler getInstance() {
        if (instance == null) {
            // Created on first use with no vendors and empty selections.
            instance = new VendorFilterHandler();
        }
        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    public static boolean needsRestore() {
        return instance == null;
    }

    public static void setInstance(VendorFilterHandler handler) {
        instance = handler;
    }

    /**
     * Takes a new vendor list with the selections a deep link gives (cuisine names, quick filter
     * keys, food characteristic ids, sort key and price ranges); null selects nothing.
     */
    public void init(ArrayList<Vendor> vendors, ArrayList<String> cuisineNames, ArrayList<String> quickFilterKeys,
                     ArrayList<String> characteristicIds, String sort, ArrayList<String> budgets) {
        // Runs first so that quickFilters already holds the vendors' characteristics when the ids
        // below are matched.
        setVendors(vendors);
        selectedCuisines = cuisineNames != null ? new ArrayList<>(cuisineNames) : new ArrayList<String>();
        selectedQuickFilters = new ArrayList<>();
        if (quickFilterKeys != null) {
            for (int i = 0; i < QUICK_FILTER_KEYS.length; i++) {
                if (quickFilterKeys.contains(QUICK_FILTER_KEYS[i])) {
                    // Each known key becomes a new FoodCharacteristic of its title, e.g. "pickup"
                    // gives NEXTGEN_PICK_UP; unknown keys are ignored.
                    selectedQuickFilters.add(new FoodCharacteristic(QUICK_FILTER_TITLES[i]));
                }
            }
        }
        if (characteristicIds != null) {
            for (FoodCharacteristic characteristic : quickFilters) {
                // Ids are compared as strings, e.g. "12" matches a characteristic whose id prints
                // as 12.
                if (characteristicIds.contains(String.valueOf(characteristic.getId()))) {
                    selectedQuickFilters.add(characteristic);
                }
            }
        }
        selectedPriceRanges = new ArrayList<>();
        if (budgets != null) {
            for (String budget : budgets) {
                // A budget that is not numeric throws NumberFormatException partway through, after
                // the earlier selections have already been replaced.
                selectedPriceRanges.add(Integer.valueOf(budget));
            }
        }
        sortingOption = R.string.NEXTGEN_DEFAULT;
        // An unknown or null sort key leaves NEXTGEN_DEFAULT; "delivery_fee" gives
        // NEXTGEN_DELIVERY_FEE.
        for (int i = 0; i < SORT_KEYS.length; i++) {
            if (SORT_KEYS[i].equals(sort)) {
                sortingOption = SORT_TITLES[i];
            }
        }
        tagFilter = null;
        // Posted once for the whole change instead of the per-selection events.
        EventBus.getDefault().post(new FiltersUpdatedEvent());
    }

    public ArrayList<Vendor> getVendors() {
        return vendors;
    }

    /** Also gathers the cuisines and food characteristics the vendors offer. */
    public void setVendors(ArrayList<Vendor> vendors) {
        this.vendors = vendors;
        // Both offer lists are rebuilt while the selections are left as they are, so a selection
        // can name a cuisine that is no longer offered.
        cuisines = new ArrayList<>();
        quickFilters = new ArrayList<>();
        // The app's eight quick filters always come first, in QUICK_FILTER_TITLES order, followed
        // by the vendors' characteristics in the order they are first seen.
        for (int title : QUICK_FILTER_TITLES) {
            quickFilters.add(new FoodCharacteristic(title));
        }
        if (vendors != null) {
            for (Vendor vendor : vendors) {
                if (vendor.cuisines != null) {
                    for (Cuisine cuisine : vendor.cuisines) {
                        if (cuisine.getName() != null && !cuisines.contains(cuisine.getName())) {
                            cuisines.add(cuisine.getName());
                        }
                    }
                }
                if (vendor.foodCharacteristics != null) {
                    for (FoodCharacteristic characteristic : vendor.foodCharacteristics) {
                        // contains uses FoodCharacteristic's equals to skip repeats across
                        // vendors.
                        if (!quickFilters.contains(characteristic)) {
                            quickFilters.add(characteristic);
                        }
                    }
                }
            }
        }
        // Sorts in natural String order, which is case-sensitive, so uppercase names come before
        // lowercase ones.
        Collections.sort(cuisines);
    }

    public ArrayList<String> getCuisines() {
        return cuisines;
    }

    public ArrayList<FoodCharacteristic> getQuickFilters() {
        return quickFilters;
    }

    /**
     * Returns the live list; changes made through it take effect but post no event.
     */
    public ArrayList<String> getSelectedCuisines() {
        return selectedCuisines;
    }

    public ArrayList<String> getCuisineFilters() {
        return selectedCuisines;
    }

    public ArrayList<FoodCharacteristic> getSelectedQuickFilters() {
        return selectedQuickFilters;
    }

    public ArrayList<FoodCharacteristic> getCharacteristicFilters() {
        return selectedQuickFilters;
    }

    public ArrayList<Integer> getSelectedPriceRanges() {
        return selectedPriceRanges;
    }

    public ArrayList<Integer> getBudgetFilters() {
        return selectedPriceRanges;
    }

    public void setCuisineChecked(String cuisine, boolean checked) {
        // Removing first keeps a cuisine from appearing twice when it is checked again.
        selectedCuisines.remove(cuisine);
        if (checked) {
            selectedCuisines.add(cuisine);
        }
        EventBus.getDefault().post(new NamedFlagHolder(cuisine, checked));
    }

    public void setQuickFilterChecked(Integer id, boolean checked) {
        for (FoodCharacteristic characteristic : quickFilters) {
            // Looks only among the offered quick filters; an id that is not there changes nothing,
            // but the event is still posted.
            if (characteristic.getId().equals(id)) {
                selectedQuickFilters.remove(characteristic);
                if (checked) {
                    selectedQuickFilters.add(characteristic);
                }
            }
        }
        // The event carries the number of selected quick filters, not the id.
        EventBus.getDefault().post(new IntFlagHolder(selectedQuickFilters.size(), checked));
    }

    public void togglePriceRange(Integer range) {
        // range is an Integer, so remove takes the object overload and removes by value; with an
        // int it would remove by index. E.g. [1, 3] toggled with 3 gives [1], and toggled with 2
        // gives [1, 3, 2].
        if (!selectedPriceRanges.remove(range)) {
            selectedPriceRanges.add(range);
        }
        EventBus.getDefault().post(new DealsFlagHolder());
    }

    public int getSortingOption() {
        return sortingOption;
    }

    public int getSortOption() {
        return sortingOption;
    }

    public int getSortMode() {
        return sortingOption;
    }

    /** The sort key, "default" when unsorted. */
    public String getSortType() {
        // The reverse of the lookup in init.
        for (int i = 0; i < SORT_TITLES.length; i++) {
            if (SORT_TITLES[i] == sortingOption) {
                return SORT_KEYS[i];
            }
        }
        return "default";
    }

    public void setSortingOption(int sortingOption) {
        this.sortingOption = sortingOption;
        // The event carries the new sort option.
        EventBus.getDefault().post(new CountHolder(sortingOption));
    }

    /** The list's clear: drops the selections the list reads back, and the sorting. */
    public void resetSorting() {
        // Clears the same state as clearAll but posts no events, so listeners are not told.
        selectedCuisines.clear();
        selectedQuickFilters.clear();
        selectedPriceRanges.clear();
        tagFilter = null;
        sortingOption = R.string.NEXTGEN_DEFAULT;
    }

    public String getTagFilter() {
        return tagFilter;
    }

    /** A deal of several vendors lists those with a discount under its tag. */
    public void setDealFilter(String tag) {
        tagFilter = tag;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public String getBudgetFilter() {
        // Uses list formatting, e.g. "[1, 3]", or "[]" when nothing is selected.
        return selectedPriceRanges.toString();
    }

    public String getCuisineFilter() {
        return selectedCuisines.toString();
    }

    public String getQuickFilter() {
        StringBuilder text = new StringBuilder();
        for (FoodCharacteristic characteristic : selectedQuickFilters) {
            // Joins with commas and no spaces; a characteristic without a name contributes its id,
            // e.g. Vegan and an unnamed 5 give "Vegan,5".
            text.append(text.length() > 0 ? "," : "").append(characteristic.getName() != null ? characteristic.getName() : characteristic.getId());
        }
        return text.toString();
    }

    /** Drops every selection and the sorting. */
    public void clearAll() {
        selectedCuisines.clear();
        selectedQuickFilters.clear();
        selectedPriceRanges.clear();
        tagFilter = null;
        // Goes through the setter so a CountHolder is posted too, followed by the three events the
        // single setters post, carrying empty values.
        setSortingOption(R.string.NEXTGEN_DEFAULT);
        EventBus.getDefault().post(new NamedFlagHolder(null, false));
        EventBus.getDefault().post(new IntFlagHolder(0, false));
        EventBus.getDefault().post(new DealsFlagHolder());
    }
}
