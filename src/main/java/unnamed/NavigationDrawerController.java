/*
 * Builds the drawer's items, keyed by id, and keeps the drawer list and the shown screen in step.
 * A click or a selectItem call goes through showItem, which reports the item to NavigationListener
 * and marks it selected unless it is dialog-style. Availability and subtitles are recomputed on
 * refresh, resume, pause and indicator updates, then pushed to the adapter. The current item id
 * survives recreation through saveState and the constructor's savedInstanceState.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;

import com.global.hellofood.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawerController extends NavigationDrawerHelper implements NavigationAdapter.OnItemClickListener {
    /**
     * The last non-dialog item shown; dialog-style items never become current.
     */
    private NavigationItem currentItem = null;
    /**
     * Takes the current item on every shown change, so after a dialog-style item both fields name
     * the same item.
     */
    private NavigationItem previousItem = null;

    private Map<Integer, NavigationItem> items;
    private NavigationAdapter adapter;
    private AppCompatActivity activity;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private NavigationListener navigationListener;

    public NavigationDrawerController(final AppCompatActivity activity, Toolbar toolbar, DrawerLayout drawerLayout, ViewGroup drawerWrapper, RecyclerView recyclerView, NavigationListener listener, Bundle savedInstanceState) {
        super(activity, toolbar, drawerLayout, drawerWrapper, listener);
        this.activity = activity;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
        this.navigationListener = listener;

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        setupItems();
        setupAdapter();
        // Only currentItem is restored here, not the adapter's selection, and an id with no entry
        // leaves currentItem null.
        if (savedInstanceState != null) {
            int itemId = savedInstanceState.getInt("initial_page", -1);
            if (itemId != -1) {
                currentItem = items.get(itemId);
            }
        }
    }

    private void setupAdapter() {
        // Item 4, the account entry, is passed to the adapter separately, here and on every
        // update.
        adapter = new NavigationAdapter(items, items.get(4), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    // Item ids map to their positions in the drawer; id 6 is not used.
    private void setupItems() {
        items = new HashMap<>();
        items.put(0, new AddressItem(activity, 1));
        items.put(1, new RestaurantsItem(activity, 2));
        items.put(2, new DealsItem(activity, 3));
        items.put(3, new OrderHistoryItem(activity, 4));
        items.put(4, new AccountItem(activity, 5));
        items.put(5, new AddressBookItem(activity, 6));
        items.put(7, new SettingsItem(activity, 7));
        items.put(8, new LiveChatItem(activity, 8));
        items.put(9, new HelpItem(activity, 9));
        // Availability and subtitles are computed once before the adapter first receives the
        // items.
        resetItems();
    }

    private void resetItems() {
        if (items != null) {
            for (NavigationItem item : items.values()) {
                item.updateAvailability();
                item.resetSubtitle();
            }
        }
    }

    public void restoreState(Bundle extras) {
        NavigationItem restaurants = items.get(1);
        if (extras != null) {
            // Saved extras can only make RestaurantsItem available; without extras its
            // availability is recomputed from the session.
            restaurants.restoreState(extras);
        } else {
            restaurants.updateAvailability();
        }

        updateAdapter();
    }

    void updateAdapter() {
        adapter.setItems(items, items.get(4));
    }

    @Override
    public void onItemClick(NavigationItem item) {
        selectItem(item.id, false, null);
        closeDrawer();
    }

    public void selectItem(int item, boolean cleanBackstack, Bundle bundle) {
        NavigationItem navigationItem = getItem(item);
        // An unavailable item falls back to the address item, id 0, which is always available.
        if (navigationItem.isAvailable()) {
            showItem(navigationItem, cleanBackstack, bundle);
        } else {
            showItem(getDefaultItem(), cleanBackstack, bundle);
        }
    }

    private void showItem(NavigationItem item, boolean cleanBackstack, Bundle extras) {
        // Reselecting the current item does nothing; equality compares class and id.
        if (isDifferentItem(item)) {
            previousItem = currentItem;

            // The listener is called while currentItem still names the old item.
            navigationListener.onItemShown(item, cleanBackstack, extras);

            if (!item.isDialog) {
                currentItem = item;
                adapter.setSelectedItem(item.id);
            }
            item.resetSubtitle();
            updateAdapter();
        }
    }

    public int getPreviousItemId() {
        return previousItem == null ? -1 : previousItem.id;
    }

    public int getCurrentItemId() {
        return currentItem == null ? -1 : currentItem.id;
    }

    boolean isDifferentItem(NavigationItem next) {
        return currentItem == null || !currentItem.equals(next);
    }

    public NavigationItem getItem(int item) {
        NavigationItem navigationItem;
        // -1 means the default item; an id with no entry, such as 6, throws IllegalStateException.
        if (item == -1) {
            navigationItem = getDefaultItem();
        } else {
            navigationItem = items.get(item);
        }
        if (navigationItem == null) {
            throw new IllegalStateException("Invalid item type");
        }
        return navigationItem;
    }

    public NavigationItem getDefaultItem() {
        return items.get(0);
    }

    @Override
    protected void onNavigationOpened() {
    }

    public void saveState(Bundle outState) {
        if (currentItem != null) {
            // Nothing is saved when no item has been shown, so the constructor then restores
            // nothing.
            outState.putInt("initial_page", currentItem.id);
        }
    }

    public void refresh() {
        resetItems();
        updateAdapter();
    }

    public void onDataChanged() {
        updateAdapter();
    }

    public void onResume() {
        resetItems();
        updateAdapter();
    }

    public void onPause() {
        resetItems();
        updateAdapter();
    }

    @Override
    protected void setDrawerState(int state) {
        if (isDrawerOpen()) {
            PreferencesStore.markNotFirstOrder();
        }

        super.setDrawerState(state);
    }

    @Override
    protected boolean isIndicatorNeeded() {
        // The default indicator is suppressed while the notification icon is due.
        return !shouldShowNotificationIcon() && super.isIndicatorNeeded();
    }

    private boolean shouldShowNotificationIcon() {
        boolean firstOrderMade = PreferencesStore.isFirstOrderEver();
        // The notification icon shows only after a first order, with the drawer closed and no
        // indicator override.
        return firstOrderMade && !isDrawerOpen() && !hasIndicatorOverride();
    }

    @Override
    protected void setIndicatorVisible(boolean visible) {
        super.setIndicatorVisible(visible);
        if (shouldShowNotificationIcon()) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
                activity.getSupportActionBar().setHomeButtonEnabled(true);
            }
            // Replaces the toolbar icon after the superclass has set its own.
            toolbar.setNavigationIcon(R.drawable.icon_navigation_drawer_notification);
        }
    }

    @Override
    public void updateIndicator() {
        super.updateIndicator();

        resetItems();
        updateAdapter();
    }

    public List<NavigationItem> getItems() {
        // Returns a new list, so callers cannot change the controller's map; its order follows the
        // HashMap, not drawer positions.
        return new ArrayList<>(items.values());
    }

    public interface NavigationListener extends DrawerStateListener {
        /**
         * Receives every item chosen for display, dialog-style ones included, together with the
         * backstack flag and extras.
         */
        void onItemShown(NavigationItem item, boolean cleanBackstack, Bundle extras);
    }
}
