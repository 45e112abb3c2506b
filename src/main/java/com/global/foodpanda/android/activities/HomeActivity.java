/*
 * Hands the drawer views to NavigationDrawerController and passes lifecycle calls and state saving
 * on to it. The controller calls back onItemShown to put a page in the content frame or run a
 * dialog item, and onDrawerStateChanged when the drawer moves. The same intent handling runs in
 * onCreate and onNewIntent, so a second link into an open home also selects its page and opens a
 * reset dialog. Many callbacks only refresh the drawer items so that they match the session.
 */
package com.global.foodpanda.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.global.foodpanda.android.custom.activities.FoodPandaActivity;
import com.global.hellofood.android.R;

import unnamed.ContainerFragment;
import unnamed.LocalizedStrings;
import unnamed.MenuFragment;
import unnamed.NavigationDrawerController;
import unnamed.NavigationDrawerHelper;
import unnamed.NavigationItem;
import unnamed.ResetPasswordDialog;
import unnamed.SessionStorage;
import unnamed.TitledFragment;
import unnamed.UpdateDialogFragment;

/**
 * World B's home: the drawer of NavigationDrawerController, each item's page in the content frame.
 * The extra "initial_page" names the item shown first; "password_reset_token" (a reset e-mail's link,
 * through DeepLinkActivity) opens ResetPasswordDialog.
 */
public class HomeActivity extends FoodPandaActivity implements MenuFragment.MenuListener,
        NavigationDrawerController.NavigationListener, ContainerFragment.ChildFragmentListener,
        TitledFragment.TitleChangeListener {
    /**
     * Created in onCreate; every later callback uses it.
     */
    private NavigationDrawerController navigation;
    private DrawerLayout drawerLayout;
    private ViewGroup drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawer = (ViewGroup) findViewById(R.id.drawerWrapper);
        navigation = new NavigationDrawerController(this, (Toolbar) getToolbarContainer(), drawerLayout, drawer,
                (RecyclerView) findViewById(R.id.drawerList), this, savedInstanceState);
        navigation.restoreState(getIntent().getExtras());
        // On recreation the controller already received savedInstanceState in its constructor, so
        // only a fresh start selects an item; a missing "initial_page" is passed as -1.
        if (savedInstanceState == null) {
            navigation.selectItem(getIntent().getIntExtra("initial_page", -1), false, getIntent().getExtras());
        }
        navigation.syncDrawerState();
        showResetPassword(getIntent());
    }

    private void showResetPassword(Intent intent) {
        String token = intent.getStringExtra("password_reset_token");
        // Without the extra, no dialog is shown.
        if (token != null) {
            showDialogFragment(ResetPasswordDialog.newInstance(token), "ResetPasswordDialog");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the new intent from now on, so later reads see the new link's
        // extras instead of the first launch's.
        setIntent(intent);
        navigation.refresh();
        // Passes true here where onCreate passes false.
        navigation.selectItem(intent.getIntExtra("initial_page", -1), true, intent.getExtras());
        showResetPassword(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.onResume();
        // The update dialog check runs on every resume, not only at start.
        UpdateDialogFragment.show(SessionStorage.getForceUpdate(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        navigation.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        navigation.saveState(outState);
    }

    @Override
    public void onItemShown(NavigationItem item, boolean cleanBackstack, Bundle extras) {
        // Dialog items run their own action and leave the current page and title unchanged.
        if (item.isDialog) {
            item.onActivate(this);
        } else {
            // Each page is created fresh from the item's fragment class with the given extras and
            // is tagged with the item's tag; the toolbar title comes from the item's title
            // resource.
            Fragment page = Fragment.instantiate(this, item.fragmentClass.getName(), extras);
            replaceFragment(page, item.getTag(), false, R.id.fragmentContainer);
            setToolbarTitle(LocalizedStrings.getInstance().getTextById(this, null, null, item.titleRes));
        }
    }

    @Override
    public void onDrawerStateChanged(NavigationDrawerHelper helper, int drawerMode) {
        // an opening drawer shows the items as the session stands now (a login makes the address book available)
        if (drawerMode != 0) {
            navigation.refresh();
        }
    }

    @Override
    public void onChildFragmentAdded(Fragment parent, Fragment child) {
    }

    @Override
    public void onTitleChanged(String title, String subtitle) {
        setToolbarTitle(title);
    }

    @Override
    public void onMenuOpened() {
        drawerLayout.openDrawer(drawer);
    }

    @Override
    public void onMenuClosed() {
        drawerLayout.closeDrawer(drawer);
    }

    @Override
    public boolean shouldShowMenu() {
        return true;
    }

    @Override
    public void showRestaurants() {
        navigation.refresh();
        // Refreshes first so that the items match the current session before position 1 is
        // selected.
        navigation.selectItem(1, false, null);
    }

    @Override
    public void showLocationPicker() {
        // Selects position 0 without refreshing the items.
        navigation.selectItem(0, false, null);
    }

    public void updateOrdersBadge() {
        navigation.refresh();
    }

    @Override
    public void onCountryChanged() {
        navigation.refresh();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; with the drawer closed, back is ignored while
        // isBackNavigationBlocked is true.
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else if (!isBackNavigationBlocked()) {
            super.onBackPressed();
        }
    }
}
