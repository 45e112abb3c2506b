package unnamed;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Helper class for handling a navigation drawer state.
 * By default, will allow toolbar navigation events to open the drawer, or close it if it is already opened.
 */
public abstract class NavigationDrawerHelper {

    public interface DrawerStateListener {
        /**
         * Callback method for tracking navigation drawer states.
         *
         * @param helper     The drawer helper.
         * @param drawerMode One of the following:
         *                   <ol start="0">
         *                   <li>the drawer is closed</li>
         *                   <li>the drawer is completely open</li>
         *                   <li>the drawer is partially open, while opening or shutting</li>
         *                   </ol>
         */
        void onDrawerStateChanged(NavigationDrawerHelper helper, int drawerMode);
    }

    private final DrawerLayout drawerLayout;
    private final View contentView;
    protected final ActionBarDrawerToggle drawerToggle;
    private final DrawerStateListener listener;

    private boolean indicatorEnabled = true, indicatorOverride;
    private int drawerState;

    /**
     * @param activity      The activity.
     * @param toolbar       The toolbar.
     * @param drawerLayout  The drawer layout.
     * @param contentView   The content frame; must be a component inside the drawer layout; see {@link DrawerLayout#openDrawer(View)} and {@link DrawerLayout#closeDrawer(View)}.
     * @param stateListener Listener for drawer state changes.
     */
    public NavigationDrawerHelper(AppCompatActivity activity, Toolbar toolbar, DrawerLayout drawerLayout, View contentView,
                                  DrawerStateListener stateListener) {
        this.listener = stateListener;
        this.drawerLayout = drawerLayout;
        this.contentView = contentView;
        this.drawerToggle = new ActionBarDrawerToggle(activity, this.drawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // 1 = completely open, 2 = partially open, 0 = closed
                int mode = slideOffset == 1 ? 1 : slideOffset > 0 ? 2 : 0;
                if (mode != drawerState) {
                    setDrawerState(mode);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // called when a drawer's position changes to completely open
                onNavigationOpened();
            }
        };
        this.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // called when the user clicks the navigation indicator
                if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
            }
        });

        // Registered last, once the toggle is fully built, so slide events reach onDrawerSlide.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public boolean isDrawerOpen() {
        // A partially open drawer (state 2) also counts as open.
        return drawerState != 0;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(contentView);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(contentView);
    }

    /**
     * Sets the drawer state and updates {@link #drawerToggle}.
     *
     * @param mode 0 when closed, 1 when completely open, 2 when partially open.
     */
    protected void setDrawerState(int mode) {
        drawerState = mode;
        // When the indicator is needed, the listener is notified before it is shown. Otherwise it
        // is hidden before the listener is notified.
        if (isIndicatorNeeded()) {
            listener.onDrawerStateChanged(this, drawerState);
            setIndicatorVisible(true);
        } else {
            setIndicatorVisible(false);
            listener.onDrawerStateChanged(this, drawerState);
        }
    }

    /**
     * @return true if the indicator is requested and it can be shown.
     */
    protected boolean isIndicatorNeeded() {
        // A partially open drawer always shows the indicator. Otherwise an override hides it;
        // without one, it shows when enabled or when the drawer is fully open.
        return drawerState == 2 ||
                !indicatorOverride && (indicatorEnabled || drawerState == 1);
    }

    /**
     * Updates the drawer toggle indicator.
     *
     * @param visible Whether the indicator is visible.
     */
    protected void setIndicatorVisible(boolean visible) {
        drawerToggle.setDrawerIndicatorEnabled(visible);
    }

    /**
     * Updates the state of the drawer indicator by re-applying the last value.
     */
    public void updateIndicator() {
        setIndicatorVisible(isIndicatorNeeded());
    }

    /**
     * @return Whether the indicator is overridden.
     */
    public boolean hasIndicatorOverride() {
        return indicatorOverride;
    }

    /**
     * Synchronizes the indicator with the current state of the drawer.
     *
     * @see ActionBarDrawerToggle#syncState()
     */
    public void syncDrawerState() {
        drawerToggle.syncState();
    }

    protected abstract void onNavigationOpened();

    public void onConfigChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }
}
