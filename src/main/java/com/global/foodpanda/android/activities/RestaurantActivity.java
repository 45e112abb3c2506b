/*
 * Shows one vendor's screen. It reads the vendor, area and preselection ids from the intent,
 * requests the vendor from the API and stores it in the shared ShoppingCart singleton. It then
 * swaps menu, category, product list, details, message, basket or order-status fragments into
 * restaurantContentFrame. Preselection ids are filled in from the loaded menus and reset to 0 once
 * the fragment that uses them is shown, so later navigation is not steered by them. A toolbar
 * search view filters the adapter the content fragment hands to searchList, with holderView as an
 * overlay, and searchExpanded together with displayMenuOptions decides which toolbar items show.
 * Back and up presses go to the search, then to the content fragment, then to the back stack, and
 * last to a cart check before finish() drops the cart and cancels requests tagged
 * "RestaurantActivity".
 */
package com.global.foodpanda.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.foodpanda.android.custom.views.FoodPandaTextView;
import com.global.foodpanda.android.data.models.Area;
import com.global.foodpanda.android.data.models.CheckoutResponse;
import com.global.foodpanda.android.data.models.CountryLocalData;
import com.global.foodpanda.android.data.models.checkout.LocalShoppingCartProduct;
import com.global.foodpanda.android.data.models.checkout.ShoppingCart;
import com.global.foodpanda.android.data.models.checkout.orderStatus.OrderStatusDetailsResponse;
import com.global.foodpanda.android.data.models.checkout.orderStatus.VendorOrderHistory;
import com.global.foodpanda.android.data.models.vendors.MenuCategory;
import com.global.foodpanda.android.data.models.vendors.Product;
import com.global.foodpanda.android.data.models.vendors.ProductVariation;
import com.global.foodpanda.android.data.models.vendors.Vendor;
import com.global.hellofood.android.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import unnamed.ActivityIntents;
import unnamed.ProductTracker;
import unnamed.AnalyticsTracker2;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.AppConfig;
import de.greenrobot.event.EventBus;
import unnamed.AppInfo;
import unnamed.BaseFragment;
import unnamed.BasketFragment;
import unnamed.CheckoutBasketFragment2;
import unnamed.CheckoutCallback;
import unnamed.EventMessagesDialog;
import unnamed.FilterableListAdapter;
import android.support.v4.view.MenuItemCompat;
import unnamed.MenuListFragment;
import unnamed.OrderStatusContainerFragment;
import unnamed.PreferencesStore;
import unnamed.ProductListFragment;
import unnamed.ResponseListener;
import unnamed.RestaurantBaseFragment;
import unnamed.RestaurantCategoriesFragment;
import unnamed.RestaurantDetailsFragment;
import unnamed.RestaurantListFragment;
import unnamed.SaveCartTask;
import unnamed.Translator;
import unnamed.VendorRequest;
import unnamed.WebViewFragment;

/**
 * Receives callbacks from its content fragments (menu and category selection, search data, loading
 * state, basket animations) and from checkout, and turns each into a fragment swap or a toolbar
 * update.
 */
public class RestaurantActivity extends FoodPandaActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, CheckoutCallback,
        RestaurantBaseFragment.RestaurantCallbacks, RestaurantListFragment.ListCallbacks, unnamed.ContainerFragment.ChildFragmentListener {
    /**
     * Shows search results; its adapter comes from the content fragment through onDataReady, and
     * both filtering and the search item's visibility read that adapter.
     */
    private ListView searchList;
    private MenuItem searchMenuItem;
    private Menu optionsMenu;
    private View basketButton;
    private TextView numberOfAddedItems;
    private View holderView;
    /**
     * Taken from the intent extra and changed through setLoading; it is combined with
     * searchExpanded so that the custom toolbar view and the menu group are never visible at the
     * same time.
     */
    private boolean displayMenuOptions;

    /**
     * Ids passed in the intent to preselect a menu, category, product or product variation
     */
    private int categoryId;
    /**
     * A value of 0 means nothing is preselected, which is also what Bundle.getInt returns for a
     * missing extra.
     */
    private int menuId;
    private int productId;
    private int productVariationId; //it keeps the id of a product variation when user intent to open up product with a variation
    /**
     * Mirrors the search action view; set by searchExpandListener and reconciled with a newly
     * inflated search item in onCreateOptionsMenu.
     */
    private boolean searchExpanded = false;
    /**
     * Holds the typed query from onStop until setupSearchView writes it back into a recreated
     * search view, after which it is nulled.
     */
    private String searchQuery;
    /**
     * When null, vendor requests and the cart fall back to the selected area of the country data.
     */
    private Area area;
    /**
     * Holds filter params while a different vendor loads through reloadWithParams; VendorCallback
     * moves them onto the vendor and replaces the field with a new empty map, and while the map is
     * non-empty the vendor message branch is skipped.
     */
    private HashMap<String, String> filterParams = new HashMap<>();
    /**
     * Used once by onVendorReady to refill the cart, then set to null so later calls do not add
     * the products again.
     */
    private OrderStatusDetailsResponse reorderDetails;
    private MenuItemCompat.OnActionExpandListener searchExpandListener = new MenuItemCompat.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            // Expanding shows the overlay so a tap outside the results can close the search
            // through onClick.
            if (holderView != null)
                holderView.setVisibility(View.VISIBLE);
            searchExpanded = true;
            // Below JELLY_BEAN_MR1 the cached menu is prepared directly so the visibility change
            // takes effect at once; otherwise the menu is invalidated and the framework calls
            // onPrepareOptionsMenu.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && optionsMenu != null)
                onPrepareOptionsMenu(optionsMenu);
            else
                supportInvalidateOptionsMenu();
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            if (holderView != null)
                holderView.setVisibility(View.GONE);
            searchExpanded = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && optionsMenu != null)
                onPrepareOptionsMenu(optionsMenu);
            else
                supportInvalidateOptionsMenu();
            return true;
        }
    };
    private View customMenuView;
    private ImageView infoButton;
    private FoodPandaTextView titleView, subTitleView;
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submitting acts like tapping the first result: the search is closed, and entry 0 of
            // the result adapter goes to the content fragment when it is a RestaurantListFragment;
            // an empty list does nothing.
            clearSearch();
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (searchList != null && searchList.getAdapter() != null && searchList.getAdapter().getCount() > 0) {
                Object item = searchList.getAdapter().getItem(0);
                if (contentFragment instanceof RestaurantListFragment)
                    ((RestaurantListFragment) contentFragment).onItemSelected(item);
            }
            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Only adapters that implement Filterable are filtered; other adapters keep showing
            // their full contents.
            if (searchList != null && searchList.getAdapter() != null && (searchList.getAdapter() instanceof Filterable))
                ((Filterable) searchList.getAdapter()).getFilter().filter(newText);
            return false;
        }
    };

    /**
     * Only the positive button does anything: the current cart goes to a SaveCartTask, then the
     * activity closes through finish().
     */
    private DialogInterface.OnClickListener cartChangeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which){
            if(DialogInterface.BUTTON_POSITIVE == which){
                ShoppingCart cart = ShoppingCart.getInstance();
                if(cart != null) {
                    SaveCartTask saveCartTask = new SaveCartTask();
                    saveCartTask.execute(cart);
                }
                finish();
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent without extras changes nothing, so the current vendor and fragments stay as
        // they are.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if(extras.containsKey("display_menu_options"))
                displayMenuOptions = extras.getBoolean("display_menu_options", false);
            // Extras are read by the short keys "v", "s", "a", "m", "k", "p" and "pv"; each
            // missing int extra comes back as 0.
            Vendor vendor = extras.getParcelable("v");
            String source = extras.getString("s");
            area = extras.getParcelable("a");
            menuId = extras.getInt("m");
            categoryId = extras.getInt("k");
            productId = extras.getInt("p");
            reorderDetails = extras.getParcelable("reorder_stuff");
            productVariationId = extras.getInt("pv");

            //we try to create a vendor from the re-order details
            if (vendor == null && reorderDetails != null) {
                vendor = new Vendor(reorderDetails.getVendorId());
            }

            //we try to make the vendor from the cart
            boolean vendorLoad = vendor != null;
            if (vendor == null) {
                vendor = getVendor();
                vendorLoad = vendor == null;
            }
            // With source "b" and no vendor anywhere, the cart saved in preferences is restored,
            // but only when it has both an area and a vendor.
            if(vendor == null && "b".equals(source)){
                final ShoppingCart cart = PreferencesStore.toCart(PreferencesStore.readCartData());
                if (cart != null && cart.getArea() != null && cart.getVendor() != null) {
                    ShoppingCart.setInstance(cart);
                    vendor = ShoppingCart.getInstance().getVendor();
                }
            }

            if (vendor != null) {
                if (!TextUtils.isEmpty(vendor.name))
                    setToolbarTitle(vendor.name);
                // Worked cases: source "b" with a vendor already in the cart gives vendorLoad
                // false, so the basket opens straight away; source "b" with an empty cart but a
                // saved cart gives vendorLoad true, so the vendor is fetched again; any other
                // source always fetches.
                if (vendorLoad || !"b".equals(source)) {
                    loadVendor(vendor);
                } else {
                    showBasketFragment(true);
                }
                // With no vendor found on any path the activity closes, and finish() also clears
                // the cart.
                AnalyticsTracker2.putParam("v", vendor.id + "");
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restaurant_activity_layout);


        /*
         * Overlay shown while searching; a click on it clears the search
         */
        holderView = findViewById(R.id.holderView);
        if (holderView != null) {
            holderView.setOnClickListener(this);
        }

        /*
         * ListView that is used to display result for search facility
         */
        searchList = (ListView) findViewById(R.id.searchList);
        if (searchList != null)
            searchList.setOnItemClickListener(this);

        // The basket button shows the running item count and opens the basket through onClick.
        basketButton = findViewById(R.id.greenButton);
        numberOfAddedItems = (TextView) findViewById(R.id.numberOfAddedItems);
        basketButton.setOnClickListener(this);

        // On recreation the intent is processed again only when no content was restored. A dialog
        // left from before is dismissed.
        if (savedInstanceState == null) {
            // When no state was saved, the launch intent is processed just as a new intent would
            // be.
            onNewIntent(getIntent());
        } else {
            DialogFragment messageDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("restaurant_dialog");
            if (messageDialog != null)
                messageDialog.dismiss();
            if (getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame) == null)
                onNewIntent(getIntent());
        }

        // The check is needed because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }

    /** A push voucher saved while the restaurant shows (VoucherUtils posts it), shown as onboarding does. */
    public void onEvent(unnamed.VoucherHolder event) {
        if (event.voucher != null)
            unnamed.VoucherDialogFragment.show(event.voucher, this, null);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the tagged requests before teardown keeps VendorCallback from running against
        // a destroyed activity.
        AppInfo.cancelRequestsMatching("RestaurantActivity");
        super.onDestroy();

        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Turns the vendor response into one of three outcomes: open an external redirect and close,
     * show the vendor message or details, or continue to normal content through onVendorReady.
     */
    class VendorCallback implements ResponseListener<Vendor> {
        private VendorCallback() {
        }

        @Override
        public void onSuccess(Vendor vendor) {
            // Responses arriving while the activity is closing are dropped, so the cart is not
            // rebuilt after finish() cleared it.
            if (vendor == null || isFinishing())
                return;

            // The cart is recreated for the returned vendor before any branch, so the redirect and
            // message branches also leave a fresh cart behind.
            setVendor(vendor);
            AnalyticsTracker2.trackVendorPage(vendor);
            // A non-empty redirectUrl opens in whatever app handles it, if one exists, and the
            // activity closes either way.
            if (vendor.redirectUrl != null && !vendor.redirectUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(vendor.redirectUrl));
                if (ActivityIntents.isIntentResolvable(getPackageManager(), intent))
                    startActivity(intent);
                finish();
            } else if (vendor.message != null && !vendor.message.isEmpty() && filterParams.isEmpty()) {
                // With active metadata the message appears in a web view; otherwise the details
                // screen is shown instead of the menus.
                if (vendor.getMetadata() != null && vendor.getMetadata().isActive())
                    showMessageFragment(vendor.message);
                else
                    showRestaurantInfo(false);
            } else {
                // Pending filter params move onto the vendor and the field gets a new map, so they
                // apply to this load only.
                vendor.setFilterParams(filterParams);
                filterParams = new HashMap<>();
                onVendorReady(vendor);
            }
        }

        @Override
        public void onError(ApiError error) {
            // Any API error closes the activity, and with it the cart.
            finish();
        }
    }

    /**
     * Only vendor.id is sent, so a Vendor built from an id alone, as onNewIntent and
     * reloadWithParams build it, is enough to load from.
     */
    private void loadVendor(Vendor vendor) {
        if(vendor==null)
            return;
        Area activityArea = area;
        if(activityArea==null && AppConfig.getCountryData()!=null){
            activityArea = AppConfig.getCountryData().getSelectedArea();
        }
        ApiRequest<Vendor> vendorRequest = new VendorRequest(vendor.id, activityArea, RestaurantActivity.this, new VendorCallback());
        // This tag must match the one passed to AppInfo.cancelRequestsMatching in finish(), so pending
        // vendor requests are dropped when the activity closes.
        vendorRequest.setTag((Object) "RestaurantActivity");
        vendorRequest.send();
    }

    /**
     * Inflates the custom title and action layout; the search and info buttons in it go to
     * onClick.
     */
    @Override
    protected void setupToolbar(Toolbar toolbar) {

        View menuLayout = LayoutInflater.from(this).inflate(R.layout.restaurant_menu_layout, getToolbarContainer(), false);
        customMenuView = menuLayout.findViewById(R.id.customMenuView);

        customMenuView.findViewById(R.id.action_search).setOnClickListener(this);
        infoButton = (ImageView) customMenuView.findViewById(R.id.action_info);
        infoButton.setOnClickListener(this);

        //update toolbar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Must come after customMenuView is assigned, because the visibility update writes to that
        // view.
        updateCustomMenuVisibility();

        titleView = (FoodPandaTextView) menuLayout.findViewById(R.id.activityTitle);
        subTitleView = (FoodPandaTextView) menuLayout.findViewById(R.id.activitySubTitle);

        toolbar.addView(menuLayout);
    }

    @Override
    protected void onStop() {
        // The query is saved here because the search view may be replaced before the activity
        // returns; setupSearchView restores it.
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchQuery = searchView.getQuery().toString();
        }
        AppInfo.hideKeyboard(this, numberOfAddedItems);
        super.onStop();
    }

    private void updateCustomMenuVisibility() {
        // Example: with searchExpanded false and displayMenuOptions true, the custom view is
        // visible and isMenuOptionsShown returns false, so the menu group is hidden.
        final boolean shouldShowCustomMenu = !searchExpanded && displayMenuOptions;
        customMenuView.setVisibility(shouldShowCustomMenu ? View.VISIBLE : View.GONE);
    }

    /**
     * The opposite state of the custom view: menu options show only while the search is expanded
     * and displayMenuOptions is true.
     */
    private boolean isMenuOptionsShown(){
        return searchExpanded && displayMenuOptions;
    }

    private void updateMenuVisibility(Menu menu) {
        if (menu != null) {
            boolean showMenuOptions = isMenuOptionsShown();
            if (showMenuOptions) {
                // While options show, the search item stays visible only when the result adapter
                // is a FilterableListAdapter with at least one item.
                boolean hasItems = searchList != null && (searchList.getAdapter() instanceof FilterableListAdapter)
                        && ((FilterableListAdapter) searchList.getAdapter()).getItems().size() > 0;
                MenuItem searchItem = menu.findItem(R.id.action_search);
                if(searchItem!=null)
                    searchItem.setVisible(hasItems);
            }
            menu.setGroupVisible(R.id.menu_group, showMenuOptions);
        }

        // The overlay follows searchExpanded every time, even when no menu is passed.
        if (holderView != null)
            holderView.setVisibility(searchExpanded ? View.VISIBLE : View.GONE);
        updateCustomMenuVisibility();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cached so that searchExpandListener can prepare it directly on older
        // platforms.
        optionsMenu = menu;
        updateMenuVisibility(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Connects the text listener to the current search view and restores any query saved in
     * onStop.
     */
    private void setupSearchView() {
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        if (searchView != null) {
            View searchPlate = searchView.findViewById(in.juspay.godel.R.id.search_plate);
            searchPlate.setBackgroundResource(R.drawable.textfield_search_white_holo_light);
            searchView.setOnQueryTextListener(queryListener);
            if (!TextUtils.isEmpty(searchQuery)) {
                // The query is set on a later turn of the main thread, after the view is attached;
                // passing false fills the field without submitting it.
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setQuery(searchQuery, false);
                        searchQuery = null;
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.restaurant_menu, menu);
        //detach the listener from the previous search item
        if (searchMenuItem != null) {
            // The old item's listener is removed so that a menu item no longer in use cannot
            // change searchExpanded.
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, null);
        }
        searchMenuItem = menu.findItem(R.id.action_search);
        // keep searchExpanded in sync with the state of the new search item
        if (searchExpanded && !MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            // expandActionView returns true when the view expanded, so searchExpanded keeps
            // whatever state the new item really reached.
            searchExpanded = MenuItemCompat.expandActionView(searchMenuItem);

        } else if (!searchExpanded && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            // collapseActionView returns true when it collapsed, so the result is negated to keep
            // searchExpanded false on success.
            searchExpanded = !MenuItemCompat.collapseActionView(searchMenuItem);
        }
        setupSearchView();
        // The listener is attached only after the expand or collapse calls above, so those calls
        // do not run it.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, searchExpandListener);
        return true;
    }

    /**
     * Returns true when the cart holds no items, so the caller may close at once; otherwise it
     * asks the user and returns false, and closing then happens in cartChangeListener.
     */
    private boolean confirmCartReplacement(){
        if(getCartItemCount() > 0) {
            String message = Translator.getInstance().getTextById(getApplicationContext(),
                    null,
                    null,
                    R.string.NEXTGEN_CHANGE_RESTAURANT_CART);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.yes, cartChangeListener)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Up is offered to the content fragment's handleUpPressed; a fragment that is not a
     * BaseFragment gets ordinary back handling.
     */
    private void handleHomePressed(){
        if(isBackNavigationBlocked())
            return;

        if(searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem))
            clearSearch(); //close search
        else{
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (f instanceof BaseFragment) {
                if (!((BaseFragment) f).handleUpPressed()) {
                    handleBackNavigation();
                }
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * With an empty back stack this is the point where the activity would close; otherwise the
     * superclass handler pops the top entry, skipping this class's override so the fragment checks
     * do not run again.
     */
    private void handleBackNavigation(){
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if(confirmCartReplacement()){
                //close activity
                finish();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order of handling: blocked navigation is ignored, an open search is closed, the content
     * fragment may consume the press, and only then does handleBackNavigation run.
     */
    @Override
    public void onBackPressed() {
        if(isBackNavigationBlocked())
            return;

        if(searchMenuItem != null && MenuItemCompat.isActionViewExpanded(searchMenuItem))
            clearSearch(); //close search
        else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
            if (f instanceof BaseFragment) {
                if (!((BaseFragment) f).handleBackPressed()) {
                    handleBackNavigation();
                }
            } else {
                handleBackNavigation();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item choice closes the search first, so a search is never left open behind a new
        // screen.
        clearSearch();

        if(item.getItemId() == android.R.id.home){
            handleHomePressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a new cart for the vendor and gives it the activity area or, failing that, the
     * selected country area, the same fallback loadVendor uses.
     */
    private void updateShoppingCart(Vendor vendor) {
        ShoppingCart.createForVendor(vendor);
        Area activityArea = area;
        if(activityArea==null && AppConfig.getCountryData()!=null){
            activityArea = AppConfig.getCountryData().getSelectedArea();
        }
        ShoppingCart.getInstance().setArea(activityArea);
        unnamed.AnalyticsEvents.setArea(ShoppingCart.getInstance().getArea());
    }

    private void setVendor(Vendor vendor) {
        updateShoppingCart(vendor);
        ProductTracker.trackVendorOpened();
        setToolbarTitle(vendor.name);
    }

    /**
     * The query is emptied before collapsing so onQueryTextChange resets the filter, and the
     * collapse runs searchExpandListener, which hides the overlay.
     */
    private void clearSearch() {
        if (searchMenuItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
            searchView.setQuery("", false);
            MenuItemCompat.collapseActionView(searchMenuItem);
        }
    }

    /**
     * Counts units, not entries: a cart with one product of quantity 2 and another of quantity 3
     * gives 5; a missing cart or product list gives 0.
     */
    private int getCartItemCount() {
        int count = 0;
        ShoppingCart cart = ShoppingCart.getInstance();

        if (cart != null && cart.getProducts() != null) {
            for (LocalShoppingCartProduct item : cart.getProducts()) {
                count += item.getQuantity();
            }
        }

        return count;
    }

    private void animateNewItemInBasket() {
        //When we add an item to basket we should always show the basket and animate
        animateBasketButton(R.anim.bounce_animation_basket_new_item_start);
    }

    @Override
    public void getVoucherState() {
        // Hides the basket button; showBasketFragment calls this last so the button is out of
        // sight while a basket screen is showing.
        basketButton.setVisibility(View.GONE);
    }

    @Override
    public void hideHeader() {
        // Plays the regular bounce, which runs only when the button was not already visible.
        animateBasketButton(R.anim.bounce_animation_basket);
    }

    /**
     * Updates the count label and shows the button, then decides whether to animate from the
     * visibility read before that change.
     */
    private void animateBasketButton(int animId) {
        Animation animation = AnimationUtils.loadAnimation(this, animId);
        int currentVisibility = basketButton.getVisibility();
        if(!isFinishing()) {
            // The count is formatted with the default locale's number format.
            String itemCount = NumberFormat.getNumberInstance().format(getCartItemCount());
            numberOfAddedItems.setText(itemCount);
            basketButton.setVisibility(View.VISIBLE);
        }
        //Kept apart from the check above: a newly added item is animated even when the activity is finishing
        if ((currentVisibility != View.VISIBLE) || (animId == R.anim.bounce_animation_basket_new_item_start))
            basketButton.startAnimation(animation);

    }

    /**
     * Reads the vendor from the cart singleton, so it returns null until a cart exists for a
     * vendor.
     */
    @Override
    public Vendor getVendor() {
        ShoppingCart cart = ShoppingCart.getInstance();
        return cart != null ? cart.getVendor() : null;

    }

    /**
     * Shows the menu list, passing any preselected menuId, without a back stack entry; menuId is
     * cleared afterwards so it is used only once.
     */
    private void showMenuFragment() {
        Bundle args = MenuListFragment.addHeaderFragment(menuId);
        Fragment fragment = Fragment.instantiate(this, MenuListFragment.class.getName(), args);
        replaceFragment(fragment , null, false, R.id.restaurantContentFrame);
        menuId = 0; //Reset menuId to stop using it
    }

    /**
     * Passes the pending categoryId so the categories screen can open that category, then clears
     * both ids.
     */
    @Override
    public void showMenu(com.global.foodpanda.android.data.models.vendors.Menu menu, boolean addToBackStack) {
        AnalyticsTracker2.putParam("m", menu.getId() + "");
        Bundle args = RestaurantCategoriesFragment.newArguments(menu.getId(), categoryId);
        Fragment restCatFragment = Fragment.instantiate(this, RestaurantCategoriesFragment.class.getName(), args);
        replaceFragment(restCatFragment, null, addToBackStack, R.id.restaurantContentFrame);
        categoryId = 0;//Reset category & menu to stop using them
        menuId = 0;
    }

    /**
     * The menuId parameter shadows the field, which is why the field is cleared through
     * this.menuId; the pending product and variation ids go to the list and are cleared too.
     */
    @Override
    public void showMenuCategory(int menuId, MenuCategory category, boolean addToBackStack) {
        if (category==null)
            return;

        AnalyticsTracker2.putParam("k", category.getId() + "");
        Bundle args = ProductListFragment.createArgs(menuId, category.getId(), productId, productVariationId);
        Fragment productListFragment = Fragment.instantiate(this, ProductListFragment.class.getName(), args);
        replaceFragment(productListFragment, null, addToBackStack, R.id.restaurantContentFrame);
        categoryId = 0;//Reset category & menu to stop using them
        this.menuId = 0;
        productId = 0;
        productVariationId = 0;
    }

    /**
     * Shows vendor details; adding it to the back stack lets back return to the previous content.
     */
    private void showRestaurantInfo(boolean addToBackStack) {
        Fragment restInfoFragment = Fragment.instantiate(this, RestaurantDetailsFragment.class.getName(), null);
        replaceFragment(restInfoFragment , null, addToBackStack, R.id.restaurantContentFrame);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cart is written to preferences before state is saved so it can be read back later
        // from PreferencesStore.
        if(ShoppingCart.getInstance() != null)
            PreferencesStore.setSavedCart(ShoppingCart.getInstance());
        super.onSaveInstanceState(outState);
        outState.putBoolean("display_menu_options", displayMenuOptions);
    }

    /**
     * The adapter handed over here is what the search filters and what updateMenuVisibility checks
     * for items.
     */
    @Override
    public void onDataReady(FilterableListAdapter<?> adapter, String query) {
        if(searchList!=null)
            searchList.setAdapter(adapter);
    }

    @Override
    public void showVendorMenus() {
        animateNewItemInBasket();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The menu is invalidated only when the value really changes, avoiding needless rebuilds.
        if(isLoading!=displayMenuOptions) {
            displayMenuOptions = isLoading;
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Chooses the basket screen from the country config and looks its tag up first, so a basket
     * that is already present is not added again.
     */
    private void showBasketFragment(boolean addToBackStack) {
        boolean add = true;
        //close search before displaying the fragment
        if(searchMenuItem!=null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            clearSearch();
        }
        CountryLocalData data = AppConfig.getCountryData();
        // When the country config enables the new basket, BasketFragment is used under the tag
        // "NewBasketFragment"; otherwise CheckoutBasketFragment2 under its own TAG.
        if (data != null && data.getConfig()!=null && data.getConfig().isNewBasketEnabled()) {
            if (getSupportFragmentManager() != null) {
                Fragment basketFragment = getSupportFragmentManager().findFragmentByTag("NewBasketFragment");
                add = basketFragment == null;
            } else {
                add = false;
            }
            if (add) {
                Fragment basketFragment = Fragment.instantiate(this, BasketFragment.class.getName(), null);
                replaceFragment(basketFragment, "NewBasketFragment", addToBackStack, R.id.restaurantContentFrame);
            }
        } else {
            if (getSupportFragmentManager() != null) {
                Fragment basketFragment = getSupportFragmentManager().findFragmentByTag(CheckoutBasketFragment2.TAG);
                add = basketFragment == null;
            } else {
                add = false;
            }
            if (add) {
                Fragment basketFragment = Fragment.instantiate(this, CheckoutBasketFragment2.class.getName(), null);
                replaceFragment(basketFragment, CheckoutBasketFragment2.TAG, addToBackStack, R.id.restaurantContentFrame);
            }
        }
        getVoucherState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.greenButton:
                showBasketFragment(true);
                break;

            case R.id.holderView:
                clearSearch();
                break;

            case R.id.action_search:
                // Expanding the item runs searchExpandListener, which updates searchExpanded and
                // the menu.
                MenuItemCompat.expandActionView(searchMenuItem);
                break;

            case R.id.action_info:
                showRestaurantInfo(true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
        //close search before displaying anything
        clearSearch();
        //find the current content fragment
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.restaurantContentFrame);
        Object item = adapterView.getAdapter().getItem(position);
        // Taps are passed on only when the content is a RestaurantListFragment; with any other
        // fragment they do nothing.
        if (contentFragment instanceof RestaurantListFragment)
            ((RestaurantListFragment) contentFragment).onItemSelected(item);
    }

    /**
     * Fills in the missing parent ids from the deepest id given, and only while menuId is 0. The
     * branches are tried in order, so a category id wins over a product id. Example: productId 42
     * with the other ids 0 sets menuId and categoryId from the first category holding product 42.
     */
    private void resolveMenuSelection(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {

        if ((menus != null) && (categoryId != 0) && (menuId == 0)) {

            resolveMenuByCategory(menus);

        } else if ((menus != null) && (categoryId == 0) && (menuId == 0) && (productId != 0)) {

            resolveCategoryByProduct(menus);

        } else if ((menus != null) && (categoryId == 0) && (menuId == 0) && (productVariationId != 0)) {

            resolveProductByVariation(menus);

        }

    }

    /**
     * The labeled block leaves all nested loops at the first match, so the first menu in iteration
     * order that holds the category wins; with no match menuId stays 0.
     */
    private void resolveMenuByCategory(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {

        resolve: {
            for (com.global.foodpanda.android.data.models.vendors.Menu menu : menus)
                for (MenuCategory category : menu.getCategories())
                    if (category.getId() == categoryId) {

                        menuId = menu.getId();
                        break resolve;

                    }
        }

    }

    private void resolveCategoryByProduct(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {

        resolve: {
            for (com.global.foodpanda.android.data.models.vendors.Menu menu : menus) {

                for (MenuCategory category : menu.getCategories())
                    for (Product product : category.getProducts())
                        if (product.getId() == productId) {

                            menuId = menu.getId();
                            categoryId = category.getId();
                            break resolve;

                        }

            }
        }

    }

    /**
     * Products without variations are skipped; a match sets the menu, category and product ids, so
     * the product list can open on that product.
     */
    private void resolveProductByVariation(Collection<com.global.foodpanda.android.data.models.vendors.Menu> menus) {

        resolve: {
            for (com.global.foodpanda.android.data.models.vendors.Menu menu : menus) {

                for (MenuCategory category : menu.getCategories())
                    for (Product product : category.getProducts())
                        if (product.variations != null)
                            for (ProductVariation productVariation : product.variations)
                                if (productVariation.getId() == productVariationId) {

                                    menuId = menu.getId();
                                    categoryId = category.getId();
                                    productId = product.getId();
                                    break resolve;

                                }

            }
        }

    }

    private void onVendorReady(Vendor vendor){

        // Without reorder details, source "b" opens the basket and any other source opens the
        // default content; neither is added to the back stack.
        if(reorderDetails == null){
            final String source = getIntent() == null || getIntent().getExtras() == null ? null : getIntent().getExtras().getString("s");
            if ("b".equalsIgnoreCase(source)) {
                showBasketFragment(false);
            } else {
                selectDefaultContent();
            }

        } else {
            // The reorder products are matched against the vendor menus as they enter the cart;
            // reorderDetails is then cleared so a reload does not add them twice.
            ShoppingCart.getInstance().addReorderProducts(reorderDetails.getOrderedProducts(), vendor.menus);
            showBasketFragment(false);
            reorderDetails = null;
        }
    }


    /**
     * Does nothing without a cart vendor. A "vendorId" param that differs from the current vendor
     * stores the params and loads that vendor; otherwise the params apply to the current vendor
     * and the content is rebuilt at once.
     */
    public void reloadWithParams(HashMap<String, String> params) {

        final ShoppingCart cart = ShoppingCart.getInstance();
        if (cart != null && cart.getVendor() != null) {
            final Vendor vendor = cart.getVendor();
            int vendorId = vendor.id;

            if(params!=null && params.containsKey("vendorId")){
                // Integer.parseInt throws NumberFormatException when the value is not a decimal
                // integer.
                vendorId = Integer.parseInt(params.get("vendorId"));
            }
            if(vendor.id != vendorId) {
                filterParams = params;
                loadVendor(new Vendor(vendorId));
            } else {
                vendor.setFilterParams(params);
                onVendorReady(vendor);
            }
        }

    }

    private void showMessageFragment(String message) {
        // The vendor message is rendered in a web view that replaces the content, with no back
        // stack entry.
        final Bundle args = WebViewFragment.createArguments(message);
        final Fragment fragment = Fragment.instantiate(this, WebViewFragment.class.getName(), args);
        replaceFragment(fragment, null, false, R.id.restaurantContentFrame);
    }

    private void selectDefaultContent() {
        Vendor vendor = getVendor();
        if(vendor != null) {
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> menus = vendor.menus;
            // Ids are resolved against all menus, including ones closed right now, before the open
            // ones are picked out.
            resolveMenuSelection(menus);
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> availableMenus = filterAvailableMenus(menus, vendor);
            final Intent intent = getIntent();
            String source = null;
            if(intent != null && intent.getExtras() != null) {
                source = intent.getExtras().getString("s");
            }
            // Source "i" always opens the details screen, whatever the menus are.
            if(source != null && "i".equals(source)) {
                showRestaurantInfo(true);
            } else if (vendor.getMetadata() != null && vendor.getMetadata().isActive()
                    && (availableMenus == null ||  availableMenus.size() != 0) && availableMenus != null) {
                if (availableMenus.size() == 1) {
                    showMenu(availableMenus.get(0), false);
                    showWarningDialog(vendor);
                } else {
                    showMenuFragment();
                    showWarningDialog(vendor);
                }
            } else {
                // Otherwise details are shown, and the no-menus message appears only when the
                // vendor is active but has no open menu.
                if (vendor.getMetadata() != null && vendor.getMetadata().isActive()) {
                    AppInfo.showMessageById(getApplicationContext(), R.string.NEXTGEN_NO_MENUS_AVAILABLE);
                }
                showRestaurantInfo(false);
            }
        }
    }

    /**
     * Shows a dialog of the enabled event names from the vendor metadata; a missing or empty list
     * shows no dialog.
     */
    private void showWarningDialog(Vendor vendor) {
        if((vendor!=null) && (vendor.getMetadata() != null)){
            ArrayList<String> warningList = AppInfo.getEnabledActionNames(vendor.getMetadata().events);
            if((warningList != null) && (!warningList.isEmpty())) {
                DialogFragment dialog = (DialogFragment) EventMessagesDialog.newInstance(warningList);
                showDialogFragment(dialog, null);
            }
        }
    }

    /**
     * Keeps only menus open in the vendor's resolved time zone; a null list gives an empty list,
     * never null.
     */
    private ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> filterAvailableMenus(
            ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> menus, Vendor vendor) {
        ArrayList<com.global.foodpanda.android.data.models.vendors.Menu> availableMenus = new ArrayList<>();
        if(menus != null){
            for(com.global.foodpanda.android.data.models.vendors.Menu menu : menus){
                if(menu.isAvailable(AppInfo.resolveTimeZone(vendor))){
                    availableMenus.add(menu);
                }
            }
        }
        return availableMenus;
    }

    @Override
    public void onCheckoutFailed() {
        // With a back stack the failure returns to the previous screen through the normal back
        // path; otherwise default content is rebuilt.
        if(getSupportFragmentManager().getBackStackEntryCount()>0) {
            onBackPressed();
        } else {
            selectDefaultContent();
        }
    }

    @Override
    public void onCheckoutSuccess(CheckoutResponse response) {
        ShoppingCart cart = ShoppingCart.getInstance();
        if(cart!=null){
            // The status screen replaces the content without a back stack entry, so back cannot
            // return to the finished checkout; with no cart nothing changes.
            Fragment statusFragment = OrderStatusContainerFragment.newInstance(response, new VendorOrderHistory(cart.getVendor()), true);
            replaceFragment(statusFragment, "OrderStatusFragment", false, R.id.restaurantContentFrame);
        }
    }

    @Override
    public void finish() {
        // Every way out of the activity passes through here, so pending vendor requests are
        // cancelled and both the in-memory cart and the saved cart are dropped.
        AppInfo.cancelRequestsMatching("RestaurantActivity");

        ShoppingCart.clear();
        //Clear the saved cart
        PreferencesStore.setSavedCart((ShoppingCart) null);
        super.finish();
    }
}
