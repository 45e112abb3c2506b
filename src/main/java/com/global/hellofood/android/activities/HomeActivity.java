package com.global.hellofood.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.hellofood.android.R;
import com.global.hellofood.android.adapters.SlidingMenuAdapter;
import com.global.hellofood.android.analytics.GoogleAnalyticsManager;
import com.global.hellofood.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.custom.fragments.FoodpandaFragment;
import com.global.hellofood.android.custom.fragments.HomePageFragment;
import com.global.hellofood.android.fragments.about.AboutFragment;
import com.global.hellofood.android.fragments.homepage.AddressSearchFragment;
import com.global.hellofood.android.fragments.homepage.RestaurantsListFragment;
import com.global.hellofood.android.fragments.homepage.SettingsFragment;
import com.global.hellofood.android.fragments.profile.CustomerProfileFragment;
import com.global.hellofood.android.utils.Appirater;
import com.global.hellofood.android.utils.LocationHandler;
import com.global.hellofood.android.utils.PersistentData;
import com.global.hellofood.android.utils.PopupActionContext;
import com.global.hellofood.android.utils.SharedPreferencesData;
import com.global.hellofood.android.utils.UATags;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pt.rocket.apicaller.BaseApiCaller;
import pt.rocket.framework.Config;
import pt.rocket.framework.Constants;
import pt.rocket.framework.Log;
import pt.rocket.framework.objects.ApiError;
import pt.rocket.framework.objects.Customer;
import pt.rocket.services.ServiceManager;

/**
 * 
 * This activity holds the drawer menu and the content frame where the home fragments are shown.
 * {@link AddressSearchFragment} is the first and default fragment loaded for this activity.
 */
public class HomeActivity extends FoodPandaActivity implements AdapterView.OnItemClickListener,
        HomePageFragment.HomeActivityActions, View.OnClickListener {

    // *** CONSTANTS *** //
    public static final String INITIAL_PAGE = "initial_page";
    /**
     * Each of these tags is used twice: as a key in mDrawerItems and as the fragment-manager tag
     * given to the fragment it opens. One tag string therefore finds both the drawer row and its
     * live fragment. LOGOUT_ITEM is a key only, because no fragment is ever added under it.
     */
    public static final String ABOUT_ITEM = "AboutFragment";
    public static final String ADDRESS_ITEM = "AddressSearchFragment";
    public static final String PROFILE_ITEM = "CustomerProfileFragment";
    public static final String SETTINGS_ITEM = "SettingsFragment";
    public static final String LOGOUT_ITEM = "LOGOUT";
    public static final String RESTAURANTS_ITEM = "RestaurantsListFragment";

    /**
     * This class will hold the information for every item in the drawer list.
     * 
     * 
     */
    public class ItemInfo {
        /**
         * The visible flag is changed in place after construction. The drawer shows such a change
         * only after mDrawerAdapter.notifyDataSetChanged().
         */
        public ItemInfo(int name, int image, Class<? extends Fragment> _class, String tag, boolean value) {
            nameResource = name;
            imageResource = image;
            fragmentClass = _class;
            TAG = tag;
            visible = value;
        }

        public int nameResource;
        public int imageResource;
        public Class<? extends Fragment> fragmentClass;
        public String TAG;
        public boolean visible;
    };// close inner class

    // *** MEMBER ATTRIBUTES *** //
    /** The drawer layout. */
    private DrawerLayout mDrawerLayout;

    /** The drawer adapter. */
    private SlidingMenuAdapter mDrawerAdapter;

    /** The drawer toggle. */
    private ActionBarDrawerToggle mDrawerToggle;

    /** The title. */
    private CharSequence mTitle;

    /** The drawer title. */
    private CharSequence mDrawerTitle;

    /** Map of drawer items. */
    private HashMap<String, ItemInfo> mDrawerItems;
    /**
     * Holds the same ItemInfo instances as mDrawerItems, in drawer row order, and is handed to the
     * adapter. A change made through the map therefore changes the row the adapter reads.
     */
    private ArrayList<ItemInfo> mDrawerItemsList;

    /**
     * Tag of the content fragment detached by the last switch in setSelectedItem. showLastFragment
     * uses it once and then clears it.
     */
    private String mPreviousTag;

    // *** VIEW ATTRIBUTES *** //
    private ListView mDrawerList;
    private TextView mTitleTextView;
    private View mTitleImage;

    // *** OVERRIDDEN MEMBER FUNCTIONS *** //
    @Override
    protected void onResume() {
        super.onResume();

        // The customer may have logged in or out while another activity was in front, so the
        // logout row is recomputed before the drawer redraws.
        updateLogOutItem();
        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsManager.setCampaign(this, null, null);
        setContentView(R.layout.sliding_home_activity_layout);

        useCountingForProgress = true;

        // Title views: a text title or a title image
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mTitleImage = findViewById(R.id.titleImageView);
        // This is initializing the drawer and its options.
        initDrawer();

        // This is the drawer toggle button.
        findViewById(R.id.home).setOnClickListener(this);
        // This is the log out button.
        findViewById(R.id.logoutButton).setOnClickListener(this);
        // This is the filter button.
        findViewById(R.id.filterButton).setOnClickListener(this);

        // Selects the initial fragment if none available yet
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation, the fragment manager has already
            // restored whatever content was showing, and selecting the address row here would
            // switch away from it.
            setSelectedItem(mDrawerItems.get(ADDRESS_ITEM));
        }

        initializeAnalyticsManager();

        setUrbanAirshipSessionTags();

        Appirater.appLaunched(this);

        showPushPopup();
    }

    /** Shows the popup an opened push brought (title, message, buttons; OK opens its link), once. */
    private void showPushPopup() {
        PopupActionContext popup = getIntent().getParcelableExtra(Constants.BUNDLE_POPUP_ACTION_CONTEXT);
        if (popup != null) {
            getIntent().removeExtra(Constants.BUNDLE_POPUP_ACTION_CONTEXT);
            popup.showDialog(this);
        }
    }

    /**
     * Pushes session tags on every launch. The date and hour formats give, for example,
     * "last_day_05/03/2015" and "last_hour_14:07". Each map key is the prefix its tag value starts
     * with.
     */
    private void setUrbanAirshipSessionTags() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String lastDayTag = "last_day_" + dateFormat.format(date);
        String lastTimeTag = "last_hour_" + hourFormat.format(date);
        String statusTag = "user_status=started";

        // Incremented before it is read, so the tag carries the count that includes this launch.
        // If the stored value becomes 3, the tag is "app_counter=3".
        SharedPreferencesData.increaseValueForKey("app_counter=");
        int counter = SharedPreferencesData.getIntValueForKey("app_counter=");
        String opensTag = "app_counter=" + String.valueOf(counter);

        Map<String, String> updateTags = new ArrayMap<>();
        updateTags.put("last_day_", lastDayTag);
        updateTags.put("last_hour_", lastTimeTag);
        updateTags.put("user_status=", statusTag);
        updateTags.put("app_counter=", opensTag);
        UATags.updateUATags(updateTags);


        // A new handler is made on each create. mLocationListener stops it after the first fix or
        // the first error, so the location is sampled once.
        LocationHandler handler = new LocationHandler(getApplicationContext(), mLocationListener);
        handler.connect();
        handler.getLocation();

    }

    private LocationHandler.LocationHandlerInterface mLocationListener = new LocationHandler.LocationHandlerInterface() {

        @Override
        public void onNewLocation(LocationHandler instance, double latitude, double longitude) {
            // We use the location only to get it, and then we stop the Handler
            instance.stop();

            Map<String, String> updateTags = new ArrayMap<>();
            // String.valueOf(double) does not depend on the locale, so the decimal point is always
            // '.'. For example, 38.7 and -9.14 give "localization_38.7_-9.14".
            String locationTag = String.format("%1$s_%2$s", String.valueOf(latitude), String.valueOf(longitude));
            locationTag = "localization_" + locationTag;
            updateTags.put("localization_", locationTag);

            UATags.updateUATags(updateTags);
        }

        @Override
        public void onError(LocationHandler instance) {
            instance.stop();
        }
    };

    /**
     * The listener captures HomeActivity.this to reach resources and the fragment manager while
     * reporting retries and errors.
     */
    private void initializeAnalyticsManager() {
        ServiceManager.setOnFailListener(new ServiceManager.OnFailListener() {
            @Override
            public void onRetry(String apiCall, String label) {
                Log.d("analytics", "Retrying for " + apiCall + " reason: " + label);
                String event = Config.COUNTRY_URL + apiCall;
                GoogleAnalyticsManager.triggerEvent(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.ga_retry_label), event, label, 1L);
            }

            @Override
            public void onError(String apiCall, String label) {
                Log.d("analytics", "Error for " + apiCall + " reason: " + label);
                String event = Config.COUNTRY_URL + apiCall;
                String extraInfo = "";
                // For the two search calls, the label is extended with the search type and address
                // from the address fragment. If that fragment is not found, extraInfo stays empty.
                if (apiCall.equals("vendor/search") || apiCall.equals("area/search")) {
                    AddressSearchFragment fragment = (AddressSearchFragment) getSupportFragmentManager().findFragmentByTag(ADDRESS_ITEM);
                    if (fragment != null) {
                        String address = fragment.getFormattedAddress();
                        String type = fragment.getSearchType();
                        extraInfo = type + " VendorSearch Error: " + label + "-" + address;
                    }
                } else {
                    extraInfo = label;
                }
                String errorLabel = getString(R.string.ga_error_label);
                GoogleAnalyticsManager.triggerEvent(HomeActivity.this, errorLabel, event, extraInfo, 1L);
            }
        });
    }

    /**
     * This function initializes and shows the drawer.
     */
    private void initDrawer() {
        // This is initializing the drawer items and its actions.
        initDrawerItems();

        // Initialize variables
        mTitle = mDrawerTitle = getTitle();

        // This is setting the drawer layout and the list view for the drawer list.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.leftDrawerListView);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // This is instantiating the drawer adapter with the drawer items and its actions and add's the adapter to the drawer list.
        mDrawerAdapter = new SlidingMenuAdapter(mDrawerItemsList);
        // The adapter reads mDrawerItemsList directly. Any change to an item's visibility must be
        // followed by notifyDataSetChanged.
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);

        // The toggle switches the action bar title between the drawer title and the current title.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.open_navigation_drawer, R.string.close_navigation_drawer) {

            // While the drawer is open, the action bar shows mDrawerTitle. Closing the drawer puts
            // back the last title passed to setTitle.
            @Override
            public void onDrawerClosed(View drawerView) {
                mActionBar.setTitle(mTitle);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mActionBar.setTitle(mDrawerTitle);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPostCreate(android.os.Bundle)
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home selection to open or close the drawer. Only unhandled items
        // reach the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Update visibility for countrys items.
     */
    private void updateCountryItemsVisibility(boolean value) {
        // The address row is never touched, so the drawer always keeps at least one visible row.
        if (mDrawerItemsList != null) {
            for (ItemInfo item : mDrawerItemsList) {
                if (!item.TAG.equals(ADDRESS_ITEM)) {
                    item.visible = value;
                }
            }
        }
    }

    /**
     * This method will control the visibility of the logout button.
     */
    private void updateLogOutItem() {

        ItemInfo logoutItem = mDrawerItems.get(LOGOUT_ITEM);

        if (logoutItem != null) {

            Customer customer = ServiceManager.CustomerService().getCustomer();
            /*
             * If there is some customer's data on the apk, we will show the logout button.
             * Otherwise, we will hide the logout button because the user was not logged in.
             */
            if (customer != null) {
                logoutItem.visible = true;
            } else {
                logoutItem.visible = false;
            }

        }
    }

    /**
     * This method will initialize the map with every drawer item available and initialize the array with the items that are visible
     * on the drawer menu.
     */
    private void initDrawerItems() {

        // Insertion order is drawer order: address, profile, about, settings, restaurants, logout.
        mDrawerItems = new HashMap<String, ItemInfo>();
        mDrawerItemsList = new ArrayList<ItemInfo>();

        // This is initializing and adding the drawer items and their actions.
        ItemInfo addressItem = new ItemInfo(R.string.STRING_ADDRESS, R.drawable.ico_address, AddressSearchFragment.class, ADDRESS_ITEM, true);
        mDrawerItems.put(ADDRESS_ITEM, addressItem);
        mDrawerItemsList.add(addressItem);

        ItemInfo profileItem = new ItemInfo(R.string.STRING_INITIAL_TAB2, R.drawable.selector_profile, CustomerProfileFragment.class, PROFILE_ITEM, true);
        mDrawerItems.put(PROFILE_ITEM, profileItem);
        mDrawerItemsList.add(profileItem);

        ItemInfo aboutItem = new ItemInfo(R.string.STRING_INITIAL_TAB3, R.drawable.selector_info, AboutFragment.class, ABOUT_ITEM, true);
        mDrawerItems.put(ABOUT_ITEM, aboutItem);
        mDrawerItemsList.add(aboutItem);

        ItemInfo settingsItem = new ItemInfo(R.string.STRING_PROFILE_SETTINGS_LABEL, R.drawable.ico_settings, SettingsFragment.class, SETTINGS_ITEM, true);
        mDrawerItems.put(SETTINGS_ITEM, settingsItem);
        mDrawerItemsList.add(settingsItem);

		/*
         * This row is for the search results; it is only visible if the restaurants list fragment already exists.
		 */
        Fragment restaurantFragment = getSupportFragmentManager().findFragmentByTag(RESTAURANTS_ITEM);
        // The results row starts visible only when a restaurants fragment already exists in the
        // fragment manager, as after recreation. Otherwise addSearchFragment reveals it.
        boolean visibility = (restaurantFragment != null);

        ItemInfo restaurantItem = new ItemInfo(R.string.restaurant_list, R.drawable.selector_ico_rests, RestaurantsListFragment.class, RESTAURANTS_ITEM,
                visibility);
        mDrawerItems.put(RESTAURANTS_ITEM, restaurantItem);
        mDrawerItemsList.add(restaurantItem);

		/*
		 * This row is the last button on the left menu, that is the logout button. We will check if there is some customer's data to
		 * show or hide the log out button.
		 */
        ItemInfo logoutItem = new ItemInfo(R.string.STRING_LOGOUT, R.drawable.logout_selector, null, LOGOUT_ITEM, true);
        mDrawerItems.put(LOGOUT_ITEM, logoutItem);
        mDrawerItemsList.add(logoutItem);

        // With no country selected, every row except address is hidden. updateLogOutItem then runs
        // afterwards, so the logout row ends up following the customer state alone.
        if (Config.COUNTRY_ID.length() == 0) {
            updateCountryItemsVisibility(false);
        }

        updateLogOutItem();

    }

    /**
     * Shows the menu item.
     * 
     * @param item
     *            The item info.
     */
    private void setSelectedItem(ItemInfo item) {
        setSelectedItem(item, false);
    }

    /**
     * Shows the menu item.
     * 
     * @param item
     *            The item info
     * @param forceReload
     *            if the selected fragment should be forced to update
     */
    private void setSelectedItem(ItemInfo item, boolean forceReload) {
        // A tag with no drawer entry gives null here. Nothing is switched, and the drawer stays as
        // it is.
        if (item != null) {

            // The logout row has no fragment class. Choosing it logs out and leaves the current
            // content, highlight and title unchanged.
            if (item.TAG.equals(LOGOUT_ITEM)) {
                // logout
                onLogoutClicked();
            } else {
                // existing fragment or create it?
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(item.TAG);
                Fragment topFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
                // The same fragment is already shown and a reload is requested. Detaching and
                // attaching it in one transaction rebuilds its view.
                if (topFragment != null && topFragment == fragment && forceReload) {
                    // force fragment to reset with the new data
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.detach(topFragment);
                    ft.attach(fragment);
                    ft.commit();
                } else if (topFragment == null || topFragment != fragment) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    if (topFragment != null) {
                        mPreviousTag = topFragment.getTag();
                        // Hide current fragment
                        ft.detach(topFragment);
                    }
                    if (fragment == null) {
                        // A fragment is created once per tag. Later selections reattach the
                        // detached instance found by tag, so it keeps its state.
                        fragment = FoodpandaFragment.instantiate(this, item.fragmentClass.getName());
                        ft.add(R.id.contentFrame, fragment, item.TAG);
                    }
                    // Show next fragment
                    ft.attach(fragment);
                    ft.commit();
                }

                // Highlight the selected item and update the title
                int index = mDrawerAdapter.getItemPosition(item);
                mDrawerList.setItemChecked(index, true);
                setTitle(getString(item.nameResource));
            }

            // Closes the drawer for every non-null item, including logout.
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Stored so that onDrawerClosed can put this title back.
        mTitle = title;
        mActionBar.setTitle(mTitle);
    }

    /*
     * (non-Javadoc)
     * @see com.global.hellofood.android.custom.activities.FoodPandaActivity#getActivityName()
     */
    @Override
    protected String getActivityName() {
        // TODO Get proper name
        return null;
    }

    // *** INTERFACE FUNCTIONS *** //

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setSelectedItem(mDrawerAdapter.getItem(position));
    }

    /*
     * (non-Javadoc)
     * @see com.global.hellofood.android.custom.fragments.HomePageFragment.HomeActivityActions#showLastFragment()
     */
    @Override
    public void showLastFragment() {

        // Returns one step only. setSelectedItem records the current tag in mPreviousTag, and the
        // next line clears it, so a second call without a new switch falls through to
        // onBackPressed.
        if (mPreviousTag != null) {

            ItemInfo item = mDrawerItems.get(mPreviousTag);

            setSelectedItem(item);
            mPreviousTag = null;
        } else {
            onBackPressed();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.home:
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }
                break;

            case R.id.logoutButton:
                onLogoutClicked();
                break;

            case R.id.filterButton:
                // The cast expects any fragment in contentFrame to be a HomePageFragment.
                HomePageFragment homeFragment = (HomePageFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
                if (homeFragment != null) {
                    homeFragment.onFilterClicked();
                }
                break;

            default:
                break;
        }

    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {

        // Back from any other content goes to the address fragment first. Only from the address
        // fragment, or from an empty frame, does it leave. For example, about, then Back shows
        // address, then Back leaves.
        Fragment currentContentFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (currentContentFragment != null && !currentContentFragment.getTag().equals(ADDRESS_ITEM)) {
            if (mDrawerItems != null) {
                setSelectedItem(mDrawerItems.get(ADDRESS_ITEM));
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Filters are cleared for the new search. Any earlier results fragment is removed rather than
     * reused. The current content is detached, not removed, so the drawer can reattach it. Unlike
     * setSelectedItem, this does not record mPreviousTag or change the title.
     */
    @Override
    public void addSearchFragment(RestaurantsListFragment restFragment) {
        // Clear old filters
        PersistentData.clearFilters();

        // Just in case remove old one
        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(RESTAURANTS_ITEM);

        Fragment currentContentFragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.detach(currentContentFragment);
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }

        // make restaurants list view to show up

        ItemInfo restaurantItem = mDrawerItems.get(RESTAURANTS_ITEM);
        // From here the results row stays visible until countryChanged hides it.
        restaurantItem.visible = true;
        mDrawerAdapter.notifyDataSetChanged();

        // Highlight the selected item
        int index = mDrawerAdapter.getItemPosition(restaurantItem);
        mDrawerList.setItemChecked(index, true);

        ft.add(R.id.contentFrame, restFragment, RESTAURANTS_ITEM);
        ft.commit();
    }

    @Override
    public void setCurrentTitle(String title) {
        // The text title and the title image are kept mutually exclusive.
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(title);
        }

        if (mTitleImage != null) {
            mTitleImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCurrentTitleImage() {
        if (mTitleTextView != null) {
            mTitleTextView.setVisibility(View.GONE);
        }
        if (mTitleImage != null) {
            mTitleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new country shows all rows, then hides the results row and drops its fragment, because
     * those results belong to the previous country.
     */
    @Override
    public void countryChanged() {
        // update menu items for country
        updateCountryItemsVisibility(true);

        if (mDrawerItems != null) {
            ItemInfo restItem = mDrawerItems.get(RESTAURANTS_ITEM);
            if (restItem != null) {
                restItem.visible = false;
            }

            // Must follow updateCountryItemsVisibility(true), which also forced the logout row
            // visible. This call sets it back from the customer state.
            updateLogOutItem();
        }

        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }

        Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(RESTAURANTS_ITEM);
        if (oldFragment != null) {
            // Allowing state loss lets this commit run even after the instance state has been
            // saved, instead of throwing.
            getSupportFragmentManager().beginTransaction().remove(oldFragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void setLogoutButtonVisibility(boolean logoutVisibility) {
        int visibility = View.GONE;
        if (logoutVisibility) {
            visibility = View.VISIBLE;
        }
        // logout button
        findViewById(R.id.logoutButton).setVisibility(visibility);
    }

    @Override
    public void setFilterButtonVisibility(boolean filters) {
        int visibility = View.GONE;
        ImageView filterButton = (ImageView) findViewById(R.id.filterButton);
        if (filters) {
            visibility = View.VISIBLE;
            // get proper flag state
            int resourceImage = R.drawable.selector_filter;
            // The icon reflects whether filters are active. It is updated only when the button is
            // shown.
            if (PersistentData.getFilterFlag()) {
                resourceImage = R.drawable.btn_filter_selected;
            }
            filterButton.setImageResource(resourceImage);
        }

        filterButton.setVisibility(visibility);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Show new loaded fragment
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Copies the new extras into the intent returned by getIntent(), so later reads of
            // getIntent() see them.
            getIntent().putExtras(intent);
            showPushPopup();
            if (bundle.containsKey(INITIAL_PAGE)) {
                String intialKey = bundle.getString(INITIAL_PAGE);
                ItemInfo item = mDrawerItems.get(intialKey);
                // Forces a reload so that a fragment already on screen is rebuilt for the new
                // intent.
                setSelectedItem(item, true);
            }
        }

    }

    @Override
    public void showProfile() {
        setSelectedItem(mDrawerItems.get(PROFILE_ITEM));
    }

    @Override
    public void setCurrentFragment(String tag) {
        if (mDrawerItems != null && tag != null) {
            setSelectedItem(mDrawerItems.get(tag));
        }
    }

    /**
     * Once the logout action is performed, we update the drawer and notify the current fragment.
     */
    private void logoutFinished() {

        // We also update UA Tags for this user
        UATags.updateUserTags();

        // The fragment is looked up before the drawer refresh and is notified only after the
        // logout row has been updated.
        HomePageFragment fragment = (HomePageFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        updateLogOutItem();

        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }

        if (fragment != null) {
            fragment.onUserLoggedOut();
        }

    }

    /**
     * This will trigger the perform logout process.
     */
    private void onLogoutClicked() {

        showLoading();

        // Success and failure end the same way. The drawer is refreshed from the local customer
        // state, and the loading shown above is hidden, even if the server call fails.
        ServiceManager.CustomerService().logout(new BaseApiCaller.onCompletedListerner<Boolean>() {

            @Override
            public void onSuccess(Boolean obj) {
                logoutFinished();
                hideLoading();
            }

            @Override
            public void onFail(ApiError obj) {
                logoutFinished();
                hideLoading();
            }
        });
    }
}
