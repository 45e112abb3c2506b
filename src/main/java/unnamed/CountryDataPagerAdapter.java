/*
 * Builds an ordered list of picker pages (country, language, city, district, area or postcode,
 * address) from the configuration and local data in a CountryAreaManager, and manages their
 * fragments itself. pageTypes maps each pager position to a page type; it is rebuilt on
 * construction and on each notifyDataSetChanged. instantiateItem and destroyItem add and remove
 * fragments in one shared FragmentTransaction, and finishUpdate commits it. Each fragment keeps
 * its position in its arguments. getItemPosition compares that position with where the fragment's
 * type now sits and flags moved pages with "destroy", so destroyItem drops their saved state.
 * saveState and restoreState carry saved states and live fragments across re-creation.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.global.foodpanda.android.data.models.Country;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.configuration.ApiConfiguration;

import java.util.ArrayList;

public class CountryDataPagerAdapter extends BasePagerAdapter {

    private final FragmentManager fragmentManager;
    private CountryAreaManager dataHolder;

    /**
     * Compared with 4 when a postcode page is created and with 5 when an address page is created,
     * and passed on as a boolean flag.
     */
    private int mode = 0;

    /**
     * Opened lazily by instantiateItem or destroyItem, committed and cleared by finishUpdate.
     */
    private FragmentTransaction curTransaction = null;

    /**
     * Both lists are indexed by pager position and padded with nulls up to the highest index used.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment currentFragment = null;
    /**
     * Null allows every page type; otherwise only the listed types enter pageTypes.
     */
    private int[] allowedTypes;

    private ArrayList<Integer> pageTypes;


    public CountryDataPagerAdapter(FragmentManager fragmentManager
            , CountryAreaManager oDataHolder, int[] types, int mode) {
        this.fragmentManager = fragmentManager;
        dataHolder = oDataHolder;
        allowedTypes = types;
        this.mode = mode;
        rebuildPageTypes();
    }

    public Fragment instantiatePage(ViewGroup container, int position) {

        Fragment f;

        // Inside a pager update the fragment joins the open transaction. Otherwise it is wrapped
        // in its own update so that finishUpdate commits it and runs it at once.
        if (curTransaction != null) {
            f = (Fragment) instantiateItem(container, position);
        } else {

            startUpdate(container);

            f = (Fragment) instantiateItem(container, position);

            finishUpdate(container);
        }

        return f;
    }

    /**
     * Position maps to a page type through pageTypes. Returns null past the end of the list or
     * without local data, except for the country page. The "position" argument stored here is what getItemPosition compares
     * later.
     */
    public Fragment createFragment(int key) {

        HeaderDialogFragment f = null;

        if (pageTypes != null && key < pageTypes.size() && dataHolder != null && (dataHolder
                .getLocalData() != null || pageTypes.get(key) == 0)) {

            // Past the guard, data can be null only for type 0, so the other cases can use it
            // directly.
            CountryLocalData data = dataHolder.getLocalData();

            // page types: 0 country, 1 language, 2 city, 3 district, 4 area, 5 address
            switch (pageTypes.get(key)) {
                case 0: {
                    Country country = null;
                    if (data != null && data.getCountry() != null) {
                        country = new Country(data.getCountry());
                    }
                    f = CountryPickerFragment.newInstance(country);
                    break;
                }
                case 1: {
                    f = LanguagePickerFragment.newInstance(data.getLanguage());
                    break;
                }
                case 2: {
                    f = CityPickerFragment.newInstance(data.getCity());
                    break;
                }

                case 3: {
                    f = AreaPickerFragment.newDistrictInstance(data.getCity(), data.getDistrict());
                    break;
                }
                case 4: {
                    // May give null when there is no configuration, and then no position argument
                    // is stored.
                    f = createConfigFragment(data);
                    break;
                }
                case 5: {
                    String address = null;
                    if (data.getAddress() != null) {
                        // When the global configuration uses postcodes, the address page starts
                        // from the address text; otherwise it starts from the address's
                        // toString().
                        if (AppConfig.getCountryData() != null && AppConfig.getCountryData()
                                .getConfiguration() != null && AppConfig.getCountryData().getConfiguration()
                                .usesPostcodes()) {
                            address = data.getAddress().getAddressText();
                        } else {
                            address = data.getAddress().toString();
                        }
                    }
                    f = AddressSearchFragment.newInstance(address, data.getCity(), data.getArea(),
                            mode == 5);
                    break;
                }
            }

            if (f != null) {
                Bundle bundle = f.getArguments();
                // A fragment created without arguments gets a new Bundle, so the position always
                // has somewhere to go.
                if (bundle == null) {
                    bundle = new Bundle();
                    f.setArguments(bundle);
                }

                bundle.putInt("position", key);
            }

        }

        return f;
    }

    private HeaderDialogFragment createConfigFragment(CountryLocalData data) {

        HeaderDialogFragment f = null;

        if (data != null) {

            ApiConfiguration cnf = data.getConfiguration();
            if (cnf != null) {
                // The same page type 4 becomes a postcode page or an area picker depending on the
                // configuration. getItemPosition later checks this class against the current
                // setting.
                if (cnf.usesPostcodes()) {
                    String pc = null;
                    if (data.getArea() != null)
                        pc = data.getArea().toString();

                    f = PostcodeSelectionFragment.newInstance(pc, data.getCity(), data.getArea(),
                            mode == 4);
                } else {
                    f = AreaPickerFragment.newAreaInstance(data.getCity(), data.getDistrict()
                            , data.getArea());
                }
            }
        }

        return f;
    }

    private boolean isTypeAllowed(int type) {

        boolean allow = true;
        if (allowedTypes != null) {
            allow = false;
            // A linear search; a duplicate in allowedTypes changes nothing.
            for (int check : allowedTypes) {
                if (check == type) {
                    allow = true;
                    break;
                }
            }
        }

        return allow;
    }

    private void addPageType(int type) {
        if (isTypeAllowed(type)) {
            if (pageTypes == null) {
                pageTypes = new ArrayList<Integer>();
            }
            // Types are appended in call order, so the order of calls in rebuildPageTypes fixes
            // each page's position.
            pageTypes.add(type);
        }
    }

    @Override
    public int getCount() {
        // Never null after the constructor, since rebuildPageTypes always creates the list.
        return pageTypes.size();
    }

    private void rebuildPageTypes() {
        if (pageTypes == null) {
            pageTypes = new ArrayList<Integer>();
        } else {
            pageTypes.clear();
        }

        // The country page comes first whenever it is allowed, even without local data or
        // configuration.
        addPageType(0);

        CountryLocalData data = dataHolder.getLocalData();

        if (data != null && data.getConfiguration() != null) {

            ApiConfiguration cnf = data.getConfiguration();

            // The language page appears only when there is more than one language to choose from.
            if (cnf.getLanguages() != null && cnf.getLanguages().size() > 1) {
                addPageType(1);
            }

            if (cnf.isCityEnabled()) {
                addPageType(2);
            }

            // Later pages wait for a chosen city, unless cities are disabled. For example, with
            // two languages, cities and areas enabled, a city chosen, districts off, and addresses
            // enabled but no area chosen, the list is [0, 1, 2, 4]. With allowedTypes {0, 2, 4} it
            // becomes [0, 2, 4].
            if (data.getCity() != null || !cnf.isCityEnabled()) {
                if (cnf.isDistrictEnabled()) {
                    addPageType(3);

                    // With districts, the area page needs a chosen district that has sub-areas,
                    // and the address page also needs a chosen area.
                    if (data.getDistrict() != null && AppInfo.hasSubAreas(data.getDistrict(), cnf)) {
                        addPageType(4);
                        if (cnf.isAddressEnabled()) {
                            if (data.getArea() != null) {
                                addPageType(5);
                            }
                        }
                    }
                } else if (cnf.isAreaEnabled()) {
                    addPageType(4);
                    if (cnf.isAddressEnabled()) {
                        if (data.getArea() != null) {
                            addPageType(5);
                        }
                    }
                } else if (cnf.isAddressEnabled()) {
                    addPageType(5);
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before super so that the getCount and getItemPosition calls the pager makes on
        // notification see the new page order.
        rebuildPageTypes();
        super.notifyDataSetChanged();
    }

    public int getPositionForType(int type) {
        if (pageTypes == null)
            getCount();

        if (pageTypes != null) {
            int index = 0;
            for (Integer key : pageTypes) {
                if (key.intValue() == type) {
                    return index;
                }
                index++;
            }
        }
        // no position
        return -2;
    }

    public void setDataHolder(CountryAreaManager dataHolder) {
        // pageTypes is not rebuilt here; the new holder affects the page order only at the next
        // notifyDataSetChanged.
        this.dataHolder = dataHolder;
    }

    @Override
    public int getItemPosition(Object object) {

        // -2: no position, -1: unchanged
        int position = -2;

        if (object instanceof HeaderDialogFragment) {
            HeaderDialogFragment f = (HeaderDialogFragment) object;
            // The fragment's layout id is used as its page type to find where that type sits now.
            int typePosition = getPositionForType(f.getLayoutId());

            Bundle bundle = f.getArguments();
            if (bundle != null) {
                int oldPosition = bundle.getInt("position", -1);

                // A type 4 page whose class does not match the current postcode setting is dropped
                // even if its position is unchanged.
                if (f.getLayoutId() == 4) {

                    boolean valid = false;
                    if (dataHolder != null && dataHolder.getLocalData() != null && dataHolder
                            .getLocalData().getConfiguration() != null) {
                        //noinspection ConstantConditions
                        if (dataHolder.getLocalData().getConfiguration().usesPostcodes()) {
                            valid = f instanceof PostcodeSelectionFragment;
                        } else {
                            valid = f instanceof AreaPickerFragment;
                        }
                    }

                    if (!valid) {
                        bundle.putBoolean("destroy", true);
                        return -2;
                    }
                }

                // For example, a type 4 page created at position 2 stays put while type 4 is still
                // at 2. If the language page is removed, type 4 moves to 1; the fragment is then
                // flagged and returned as -2, so the pager destroys it and asks for a new one.
                // Fragments without arguments, and other classes, return -2 unflagged.
                if (typePosition == oldPosition) {
                    position = -1;
                } else {
                    bundle.putBoolean("destroy", true);
                }
            }
        }

        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // If we already have this item instantiated, there is nothing
        // to do.  This can happen when we are restoring the entire pager
        // from its saved state, where the fragment manager has already
        // taken care of restoring the fragments we previously had instantiated.

        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }

        // One transaction collects all adds and removes of a pager update until finishUpdate.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Fragment f = createFragment(position);
        Logger.logWarning("CountryDataPickerAdapter",
                "Adding item #" + position + ": f=" + f);
        // Saved state is applied before the fragment is added, so it starts from its earlier
        // state.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                f.setInitialSavedState(fss);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }

        // New pages start hidden; setPrimaryItem turns on menu visibility and the user-visible
        // hint for the current page only.
        f.setMenuVisibility(false);
        f.setUserVisibleHint(false);
        fragments.set(position, f);
        curTransaction.add(container.getId(), f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        Fragment f = (Fragment) object;

        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        Logger.logWarning("CountryDataPickerAdapter", "Removing item #" + position + ": f=" + object
                + " v=" + ((Fragment) object).getView());

        Bundle bundle = ((Fragment) object).getArguments();
        boolean destroy = false;
        if (bundle != null) {
            destroy = bundle.getBoolean("destroy", false);
        }
        // A flagged fragment loses its saved state, so the page rebuilt at this position starts
        // fresh instead of restoring state from a different page type.
        if (destroy) {
            if (savedStates.size() > position) {
                if (savedStates.get(position) != null) {
                    savedStates.set(position, null);
                }
            }
        } else {
            while (savedStates.size() <= position) {
                savedStates.add(null);
            }
            // Unflagged pages keep their instance state by position for instantiateItem to reuse.
            savedStates.set(position, fragmentManager.saveFragmentInstanceState(f));
        }
        fragments.set(position, null);

        curTransaction.remove(f);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        // Only a change of primary page flips the flags, hiding the previous page and showing the
        // new one.
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);

                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);

                fragment.setUserVisibleHint(true);
            }

            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Clearing the field makes the next instantiateItem or destroyItem open a fresh
            // transaction. executePendingTransactions runs the commit at once, so the fragments
            // are attached when this returns.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A page matches a view only when that view is the fragment's root view.
        return ((Fragment) o).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // Returns null when there are neither saved states nor live fragments.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                // Each live fragment is stored under "f" plus its position, which restoreState
                // parses back into an index.
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable fs : fss) {
                    savedStates.add((Fragment.SavedState) fs);
                }
            }
            Iterable<String> keys = bundle.keySet();
            for (String key : keys) {
                // Only fragment keys start with "f"; the "states" key does not, so it is never
                // parsed as an index.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    try {
                        Fragment f = fragmentManager.getFragment(bundle, key);
                        if (f != null) {
                            while (fragments.size() <= index) {
                                fragments.add(null);
                            }
                            f.setMenuVisibility(false);
                            fragments.set(index, f);
                        } else {
                            Logger.logError("CountryDataPickerAdapter", "Bad fragment at key " + key);
                        }
                    } catch (IllegalStateException e) {
                        Logger.logError("CountryDataPickerAdapter", "Bad fragment at key " + key);
                    } catch (NullPointerException e) {
                        Logger.logVerbose("CountryDataPickerAdapter",
                                "Fragment manager not initialised ");
                    }
                }
            }
        }
    }
}
